// Stand-in for EMI's EmiIngredient: what a slot shows.
package dev.emi.emi.api.stack;

public interface EmiIngredient {
}

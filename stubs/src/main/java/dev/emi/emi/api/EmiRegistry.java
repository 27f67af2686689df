// Stand-in for EMI's registry: keeps the categories and recipes that plugins add, and prints each recipe page as text.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

public final class EmiRegistry {
	private final List<EmiRecipeCategory> categories = new ArrayList<>();
	private final List<EmiRecipe> recipes = new ArrayList<>();

	public void addCategory(EmiRecipeCategory category) {
		categories.add(category);
	}

	public void addRecipe(EmiRecipe recipe) {
		recipes.add(recipe);
	}

	/**
	 * EMI's EmiRegistry is an interface with no page printing; this stub renders each category's
	 * recipes as text.
	 */
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		for (EmiRecipeCategory category : categories) {
			out.append("Category ").append(category).append('\n');
			for (EmiRecipe recipe : recipes) {
				if (recipe.getCategory() != category) {
					continue;
				}
				WidgetHolder widgets = new WidgetHolder();
				recipe.addWidgets(widgets);
				out.append("  Recipe ").append(recipe.getId()).append(' ').append(recipe.getDisplayWidth()).append('x').append(recipe.getDisplayHeight())
					.append(" outputs ").append(recipe.getOutputs()).append('\n').append(widgets);
			}
		}
		return out.toString();
	}
}

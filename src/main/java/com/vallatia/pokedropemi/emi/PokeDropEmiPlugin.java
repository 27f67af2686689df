/*
 * Registers one EMI category for Pokémon drops and turns every entry from PokeDropRepository into
 * a PokeDropEmiRecipe shown under it. The category is built once, when the class loads, and its
 * icon is resolved at that moment. During registration the repository is marked dirty first, then
 * the category is added, and only then are the entries read and each one wrapped as a recipe.
 */
package com.vallatia.pokedropemi.emi;

import com.vallatia.pokedropemi.PokeDropEMI;
import com.vallatia.pokedropemi.drop.PokeDropRepository;

import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class PokeDropEmiPlugin implements EmiPlugin {
    /**
     * Static and shared with PokeDropEmiRecipe.getCategory, so every recipe reports this same
     * category instance.
     */
    public static final EmiRecipeCategory POKEDROPS_CATEGORY = new EmiRecipeCategory(
            PokeDropEMI.id("pokedrops"),
            categoryIcon()
    );

    private static EmiStack categoryIcon() {
        class_1792 pokeBall = class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "poke_ball"));
        // The registry returns air when the poke ball item isn't present, so use a vanilla item instead
        if (pokeBall == class_1802.field_8162) {
            return EmiStack.of(class_1802.field_8777);
        }
        return EmiStack.of(pokeBall);
    }

    @Override
    public void register(EmiRegistry registry) {
        // Runs before getEntries, which is read a few lines below in the same call.
        PokeDropRepository.markDirty();

        registry.addCategory(POKEDROPS_CATEGORY);

        PokeDropRepository.getEntries().forEach(entry ->
                registry.addRecipe(new PokeDropEmiRecipe(entry))
        );
    }
}

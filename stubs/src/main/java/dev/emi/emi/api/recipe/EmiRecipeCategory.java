// Stand-in for EMI's EmiRecipeCategory: an id, an icon, and the name EMI translates from "emi.category.<namespace>.<path>".
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class EmiRecipeCategory {
	private final class_2960 id;
	private final EmiStack icon;

	public EmiRecipeCategory(class_2960 id, EmiStack icon) {
		this.id = id;
		this.icon = icon;
	}

	public class_2561 getName() {
		return class_2561.method_43471("emi.category." + id.method_12836() + "." + id.method_12832().replace('/', '.'));
	}

	@Override
	public String toString() {
		return id + " \"" + getName().getString() + "\" icon " + icon;
	}
}

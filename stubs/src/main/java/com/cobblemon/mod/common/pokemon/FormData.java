// Stand-in for Cobblemon's FormData: a form's name, primary type and drop table (the species' own when the form has none).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.drop.DropTable;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.Locale;

public final class FormData {
	private final String name;
	private final ElementalType primaryType;
	private final DropTable drops;

	public FormData(String name, ElementalType primaryType, DropTable drops) {
		this.name = name;
		this.primaryType = primaryType;
		this.drops = drops;
	}

	public String getName() {
		return name;
	}

	public ElementalType getPrimaryType() {
		return primaryType;
	}

	public DropTable getDrops() {
		return drops;
	}

	public String formOnlyShowdownId() {
		return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
	}
}

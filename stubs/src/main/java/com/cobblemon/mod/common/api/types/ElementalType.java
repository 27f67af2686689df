// Stand-in for Cobblemon's ElementalType: a type known by its name.
package com.cobblemon.mod.common.api.types;

public final class ElementalType {
	private final String name;

	public ElementalType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

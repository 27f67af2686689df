/*
 * Describes one species or form that has drops, with its id, display names, sort keys and item
 * drops.
 */
package com.vallatia.pokedropemi.drop;

import java.util.List;

import net.minecraft.class_2960;

public record PokeDropEntry(
	class_2960 id,
	String displayNameTranslationKey,
	String fallbackDisplayName,
	String formName,
	String sortName,
	int dexNumber,
	List<PokeDrop> drops
) {
}

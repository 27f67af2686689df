/*
 * Holds one droppable item with its amount range, chance and source/condition keys, plus every
 * variant merged for that item; the top-level fields mirror one chosen variant. The variant list
 * is never empty, because a null or empty list is replaced by one variant built from the top-level
 * fields.
 */
package com.vallatia.pokedropemi.drop;

import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.class_2960;

public record PokeDrop(
	class_2960 itemId,
	EmiStack stack,
	int minAmount,
	int maxAmount,
	float chancePercent,
	String sourceTranslationKey,
	String conditionTranslationKey,
	String conditionArgument,
	List<PokeDropVariant> variants
) {
	public PokeDrop {
		// A non-empty list is stored as an immutable copy, so later edits to the caller's list
		// cannot change this drop.
		variants = variants == null || variants.isEmpty()
			? List.of(new PokeDropVariant(
				minAmount,
				maxAmount,
				chancePercent,
				sourceTranslationKey,
				conditionTranslationKey,
				conditionArgument
			))
			: List.copyOf(variants);
	}

	public PokeDrop(
		class_2960 itemId,
		EmiStack stack,
		int minAmount,
		int maxAmount,
		float chancePercent,
		String sourceTranslationKey,
		String conditionTranslationKey,
		String conditionArgument
	) {
		this(
			itemId,
			stack,
			minAmount,
			maxAmount,
			chancePercent,
			sourceTranslationKey,
			conditionTranslationKey,
			conditionArgument,
			List.of(new PokeDropVariant(
				minAmount,
				maxAmount,
				chancePercent,
				sourceTranslationKey,
				conditionTranslationKey,
				conditionArgument
			))
		);
	}

	public boolean hasCondition() {
		return conditionTranslationKey != null && !conditionTranslationKey.isBlank();
	}

	/**
	 * Returns the first variant without a condition, otherwise the first one; get(0) cannot fail
	 * because the constructor guarantees at least one variant.
	 */
	public PokeDropVariant primaryVariant() {
		for (PokeDropVariant variant : variants) {
			if (!variant.hasCondition()) {
				return variant;
			}
		}

		return variants.get(0);
	}

	/**
	 * Any second variant counts, even one that differs only in its source key.
	 */
	public boolean hasMultipleUsefulVariants() {
		return variants.size() > 1;
	}
}

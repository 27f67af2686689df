/*
 * One way an item can drop: an amount range, a chance percent, and translation keys for the source
 * and an optional condition. A null or blank condition key counts as unconditioned, and comparing
 * by amount and chance ignores both keys.
 */
package com.vallatia.pokedropemi.drop;

public record PokeDropVariant(
	int minAmount,
	int maxAmount,
	float chancePercent,
	String sourceTranslationKey,
	String conditionTranslationKey,
	String conditionArgument
) {
	public boolean hasCondition() {
		return conditionTranslationKey != null && !conditionTranslationKey.isBlank();
	}

	public boolean isNormalCobblemonSource() {
		// Matches the source key that extractDrops gives to item entries read from drop tables.
		return "tooltip.pokedropemi.source.cobblemon".equals(sourceTranslationKey);
	}

	public boolean sameAmountAndChance(PokeDropVariant other) {
		return other != null
			&& minAmount == other.minAmount
			&& maxAmount == other.maxAmount
			&& Math.abs(chancePercent - other.chancePercent) < 0.0001f;
	}
}

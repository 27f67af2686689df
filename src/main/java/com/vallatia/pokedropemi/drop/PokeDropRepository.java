/*
 * Builds and caches the drop entries for every implemented species, and for each form whose drop
 * table is a different object from the species' table. Each entry's drops come from the drop
 * table, then from spawn-pool extras, then from compat extras, and spawn-pool extras are merged by
 * item id so one item yields one PokeDrop carrying its variants. getEntries rebuilds lazily after
 * markDirty sets the flag. Both methods are synchronized, and the volatile fields let markDirty
 * set the flag without taking the lock. Entries are ordered by dex number, then by lowercase name.
 */
package com.vallatia.pokedropemi.drop;

import com.cobblemon.mod.common.api.drop.DropEntry;
import com.cobblemon.mod.common.api.drop.DropTable;
import com.cobblemon.mod.common.api.drop.ItemDropEntry;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.vallatia.pokedropemi.PokeDropEMI;
import com.vallatia.pokedropemi.compat.ExtraDropCompat;
import com.vallatia.pokedropemi.compat.SpawnPoolExtraDrops;

import dev.emi.emi.api.stack.EmiStack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kotlin.ranges.IntRange;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class PokeDropRepository {
	private static final class_2960 AIR_ID = class_2960.method_60654("minecraft:air");

	/**
	 * Starts true so the first getEntries call builds the list; rebuild clears it after
	 * publishing.
	 */
	private static volatile boolean dirty = true;
	/**
	 * Always replaced as a whole with an immutable copy and never mutated.
	 */
	private static volatile List<PokeDropEntry> cachedEntries = List.of();

	private PokeDropRepository() {
	}

	public static void markDirty() {
		dirty = true;
	}

	public static synchronized List<PokeDropEntry> getEntries() {
		if (dirty) {
			rebuild();
		}

		return cachedEntries;
	}

	public static synchronized void rebuild() {
		List<PokeDropEntry> built = new ArrayList<>();

		for (Species species : PokemonSpecies.INSTANCE.getSpecies()) {
			if (!species.getImplemented()) {
				continue;
			}

			addSpeciesEntry(built, species);

			for (FormData form : species.getForms()) {
				// These are reference checks: the standard form, and any form sharing the species'
				// very same table object, are already covered by the species entry. A form with an
				// equal but separate table still gets its own entry.
				if (form == species.getStandardForm() || form.getDrops() == species.getDrops()) {
					continue;
				}

				addFormEntry(built, species, form);
			}
		}

		// With the same dex number the species entry sorts first, because its sortName is a prefix
		// of each form's, e.g. "raichu" before "raichu alola".
		built.sort(Comparator.comparingInt(PokeDropEntry::dexNumber).thenComparing(PokeDropEntry::sortName));
		cachedEntries = List.copyOf(built);
		dirty = false;
		PokeDropEMI.LOGGER.info("Built {} PokeDrops EMI entries.", cachedEntries.size());
	}

	private static void addSpeciesEntry(List<PokeDropEntry> built, Species species) {
		// Table drops go in first, so their variants stay at the front of each item's variant list
		// when extras are merged in.
		List<PokeDrop> drops = new ArrayList<>(extractDrops(species.getDrops()));
		addSpawnPoolDrops(species, drops);
		ExtraDropCompat.addKnownExtraDrops(species, drops);

		// A species with no drops from any source gets no entry.
		if (drops.isEmpty()) {
			return;
		}

		class_2960 speciesId = species.getResourceIdentifier();
		int dex = species.getNationalPokedexNumber();
		// The id joins namespace and path, e.g. "Ns:Foo" becomes "pokedrops/ns_foo". A null
		// formName marks this as the species entry.
		built.add(new PokeDropEntry(
			PokeDropEMI.id("pokedrops/" + sanitize(speciesId.method_12836() + "_" + speciesId.method_12832())),
			speciesTranslationKey(speciesId),
			species.getName(),
			null,
			species.getName().toLowerCase(Locale.ROOT),
			dex,
			freezeDrops(drops)
		));
	}

	private static void addFormEntry(List<PokeDropEntry> built, Species species, FormData form) {
		List<PokeDrop> drops = new ArrayList<>(extractDrops(form.getDrops()));
		// Spawn-pool lookups use the species, not the form, so each form receives the same
		// spawn-pool extras as its species.
		addSpawnPoolDrops(species, drops);
		ExtraDropCompat.addKnownExtraDrops(species, form, drops);

		if (drops.isEmpty()) {
			return;
		}

		class_2960 speciesId = species.getResourceIdentifier();
		int dex = species.getNationalPokedexNumber();
		String formName = form.getName();
		// The id gains the form's showdown id as a suffix, so each form's id differs from its
		// species' id; the display keys stay the species'.
		built.add(new PokeDropEntry(
			PokeDropEMI.id("pokedrops/" + sanitize(speciesId.method_12836() + "_" + speciesId.method_12832() + "_" + form.formOnlyShowdownId())),
			speciesTranslationKey(speciesId),
			species.getName(),
			formName,
			(species.getName() + " " + formName).toLowerCase(Locale.ROOT),
			dex,
			freezeDrops(drops)
		));
	}

	private static void addSpawnPoolDrops(Species species, List<PokeDrop> drops) {
		class_2960 speciesId = species.getResourceIdentifier();
		// The spawn pool is queried by id path and by display name. A drop returned by both
		// lookups collapses into one, because exact duplicate variants are skipped when merging.
		mergeDrops(drops, SpawnPoolExtraDrops.getDropsForPokemon(speciesId.method_12832()));
		mergeDrops(drops, SpawnPoolExtraDrops.getDropsForPokemon(species.getName()));
	}

	private static List<PokeDrop> extractDrops(DropTable table) {
		// A null table and an empty table both give an empty list.
		if (table == null || table.getEntries().isEmpty()) {
			return List.of();
		}

		List<PokeDrop> drops = new ArrayList<>();
		for (DropEntry entry : table.getEntries()) {
			if (entry instanceof ItemDropEntry itemDrop) {
				class_2960 itemId = itemDrop.getItem();
				class_1792 item = class_7923.field_41178.method_10223(itemId);
				// Unknown ids resolve to air; skip them unless air was really requested
				if (item == class_1802.field_8162 && !AIR_ID.equals(itemId)) {
					continue;
				}

				IntRange range = itemDrop.getQuantityRange();
				int minAmount;
				int maxAmount;
				// A quantity range, when present, takes priority over the single quantity, and
				// negative values are clamped to 0.
				if (range != null) {
					minAmount = Math.max(0, range.getFirst());
					maxAmount = Math.max(0, range.getLast());
				} else {
					minAmount = Math.max(0, itemDrop.getQuantity());
					maxAmount = Math.max(0, itemDrop.getQuantity());
				}

				// The shown stack holds the maximum amount, but at least one item: a range of 0..3
				// gives min 0, max 3 and a stack of 3, while quantity 0 gives 0..0 and a stack of
				// 1.
				int displayAmount = Math.max(1, maxAmount);
				float chancePercent = itemDrop.getPercentage();
				EmiStack emiStack = EmiStack.of(new class_1799(item, displayAmount));
				// The condition is null, so this variant counts as unconditioned when merging.
				mergeDrop(drops, new PokeDrop(
					itemId,
					emiStack,
					minAmount,
					maxAmount,
					chancePercent,
					"tooltip.pokedropemi.source.cobblemon",
					null,
					null
				));
				// The continue stops an ItemDropEntry from also being tried through reflection.
				continue;
			}

			PokeDrop reflectedDrop = tryExtractItemStackDrop(entry);
			if (reflectedDrop != null) {
				mergeDrop(drops, reflectedDrop);
			}
		}

		// The result is immutable, so the callers wrap it in an ArrayList before adding extras.
		return List.copyOf(drops);
	}

	/**
	 * Other entry types are read through a public no-arg getStack found by reflection. A missing
	 * method, a non-stack result or an empty stack yields null, and only reflective exceptions are
	 * swallowed.
	 */
	private static PokeDrop tryExtractItemStackDrop(DropEntry entry) {
		try {
			Method getStack = entry.getClass().getMethod("getStack");
			Object value = getStack.invoke(entry);
			if (!(value instanceof class_1799 stack) || stack.method_7960()) {
				return null;
			}

			class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
			// The stack count becomes a fixed amount of at least 1, used for both min and max.
			int amount = Math.max(1, stack.method_7947());
			float chancePercent = entry.getPercentage();
			EmiStack emiStack = EmiStack.of(stack.method_7972());
			return new PokeDrop(
				itemId,
				emiStack,
				amount,
				amount,
				chancePercent,
				"tooltip.pokedropemi.source.dynamic",
				null,
				null
			);
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}

	private static void mergeDrops(List<PokeDrop> target, List<PokeDrop> extraDrops) {
		for (PokeDrop extraDrop : extraDrops) {
			mergeDrop(target, extraDrop);
		}
	}

	/**
	 * A linear search by item id keeps at most one PokeDrop per item, and a merged drop keeps the
	 * position of the first occurrence.
	 */
	private static void mergeDrop(List<PokeDrop> target, PokeDrop candidate) {
		for (int i = 0; i < target.size(); i++) {
			PokeDrop existing = target.get(i);
			if (existing.itemId().equals(candidate.itemId())) {
				target.set(i, mergeSameItem(existing, candidate));
				return;
			}
		}

		target.add(candidate);
	}

	private static PokeDrop mergeSameItem(PokeDrop existing, PokeDrop candidate) {
		List<PokeDropVariant> variants = new ArrayList<>(existing.variants());

		for (PokeDropVariant candidateVariant : candidate.variants()) {
			if (shouldSkipVariant(variants, candidateVariant)) {
				continue;
			}

			// An unconditioned candidate drops any conditioned variants with the same amounts and
			// chance. For example, existing [1-2 @50% with a condition] plus a candidate [1-2 @50%
			// without one] leaves just [1-2 @50% without a condition]. In the reverse order,
			// shouldSkipVariant rejects the conditioned candidate.
			if (!candidateVariant.hasCondition()) {
				variants.removeIf(variant -> variant.hasCondition() && candidateVariant.sameAmountAndChance(variant));
			}

			variants.add(candidateVariant);
		}

		PokeDropVariant primary = choosePrimaryVariant(variants);
		EmiStack displayStack = chooseDisplayStack(existing, candidate, variants);

		// The top-level fields are re-derived from the primary variant so they track the merged
		// list.
		return new PokeDrop(
			existing.itemId(),
			displayStack,
			primary.minAmount(),
			primary.maxAmount(),
			primary.chancePercent(),
			primary.sourceTranslationKey(),
			primary.conditionTranslationKey(),
			primary.conditionArgument(),
			variants
		);
	}

	private static boolean shouldSkipVariant(List<PokeDropVariant> existingVariants, PokeDropVariant candidate) {
		for (PokeDropVariant existing : existingVariants) {
			if (isExactSameVariant(existing, candidate)) {
				return true;
			}

			if (candidate.hasCondition() && !existing.hasCondition() && candidate.sameAmountAndChance(existing)) {
				return true;
			}
		}

		return false;
	}

	private static boolean isExactSameVariant(PokeDropVariant left, PokeDropVariant right) {
		return left.minAmount() == right.minAmount()
			&& left.maxAmount() == right.maxAmount()
			&& Math.abs(left.chancePercent() - right.chancePercent()) < 0.0001f
			&& stringEquals(left.sourceTranslationKey(), right.sourceTranslationKey())
			&& stringEquals(left.conditionTranslationKey(), right.conditionTranslationKey())
			&& stringEquals(left.conditionArgument(), right.conditionArgument());
	}

	/**
	 * Null-safe equality: two nulls match, and null never matches a non-null string.
	 */
	private static boolean stringEquals(String left, String right) {
		if (left == null) {
			return right == null;
		}

		return left.equals(right);
	}

	private static PokeDropVariant choosePrimaryVariant(List<PokeDropVariant> variants) {
		for (PokeDropVariant variant : variants) {
			if (!variant.hasCondition()) {
				return variant;
			}
		}

		// The list cannot be empty here, because every merge adds the candidate after removeIf
		// runs.
		return variants.get(0);
	}

	/**
	 * The candidate's stack wins only when its amount equals the largest variant maximum and is at
	 * least the existing one. For example, existing max 2, candidate max 5 and variant max 5 pick
	 * the candidate. Ties also go to the candidate.
	 */
	private static EmiStack chooseDisplayStack(PokeDrop existing, PokeDrop candidate, List<PokeDropVariant> variants) {
		int maxAmount = variants.stream()
			.mapToInt(PokeDropVariant::maxAmount)
			.max()
			.orElse(existing.maxAmount());

		int existingDisplayAmount = Math.max(1, existing.maxAmount());
		int candidateDisplayAmount = Math.max(1, candidate.maxAmount());
		int targetDisplayAmount = Math.max(1, maxAmount);

		if (candidateDisplayAmount == targetDisplayAmount && candidateDisplayAmount >= existingDisplayAmount) {
			return candidate.stack().copy();
		}

		return existing.stack().copy();
	}

	private static List<PokeDrop> freezeDrops(List<PokeDrop> drops) {
		// Sorts the caller's list in place by the id string, e.g. "a:apple" before "a:bone", then
		// freezes it.
		drops.sort(Comparator.comparing(drop -> drop.itemId().toString()));
		return List.copyOf(drops);
	}

	private static String speciesTranslationKey(class_2960 speciesId) {
		// Only the id path is used, so the namespace never reaches the key.
		return "cobblemon.species." + speciesId.method_12832() + ".name";
	}

	private static String sanitize(String value) {
		// Lowercases the value and turns every character outside a-z, 0-9, _ . / - into "_", e.g.
		// "A:B C" becomes "a_b_c".
		return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_./-]", "_");
	}
}

/*
 * Adds Tera shard drops to a species' or form's drop list, but only while the mega_showdown mod is
 * loaded. The primary type object is turned into text by resolveTypeId and then reduced to a bare
 * type name by normalizeTypeId. That name is turned into mega_showdown item ids, and a drop is
 * appended for each id that is registered and not already in the list. The caller's list is
 * changed in place.
 */
package com.vallatia.pokedropemi.compat;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.vallatia.pokedropemi.drop.PokeDrop;

import dev.emi.emi.api.stack.EmiStack;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ExtraDropCompat {
	private static final String MEGA_SHOWDOWN_MOD_ID = "mega_showdown";
	private static final String MEGA_SHOWDOWN_NAMESPACE = "mega_showdown";
	private static final class_2960 AIR_ID = class_2960.method_60654("minecraft:air");
	/**
	 * Both chances are percentages, handed to PokeDrop as chancePercent.
	 */
	private static final float MEGA_SHOWDOWN_TERA_SHARD_CHANCE = 10.0F;
	private static final float MEGA_SHOWDOWN_STELLAR_SHARD_CHANCE = 1.0F;
	private static final String MEGA_SHOWDOWN_SOURCE_KEY = "tooltip.pokedropemi.source.mega_showdown";

	private ExtraDropCompat() {}

	public static void addKnownExtraDrops(Species species, List<PokeDrop> drops) {
		addMegaShowdownTeraDrops(resolveTypeId(species.getPrimaryType()), drops);
	}

	/**
	 * Same as the species overload, but it reads the form's primary type, so a form whose type
	 * differs gets matching shards.
	 */
	public static void addKnownExtraDrops(Species species, FormData form, List<PokeDrop> drops) {
		addMegaShowdownTeraDrops(resolveTypeId(form.getPrimaryType()), drops);
	}

	private static void addMegaShowdownTeraDrops(String primaryTypeId, List<PokeDrop> drops) {
		// A missing mod or an empty type leaves the list untouched.
		if (!FabricLoader.getInstance().isModLoaded(MEGA_SHOWDOWN_MOD_ID) || primaryTypeId == null || primaryTypeId.isBlank()) {
			return;
		}

		String normalizedType = normalizeTypeId(primaryTypeId);
		if (normalizedType == null || normalizedType.isBlank()) {
			return;
		}

		// A primary type that resolves to "cobblemon:fire" becomes "fire". This adds
		// mega_showdown:fire_tera_shard at 10%, then mega_showdown:stellar_tera_shard at 1%. The
		// stellar shard does not depend on the type.
		addItemDropIfRegistered(drops, class_2960.method_60655(MEGA_SHOWDOWN_NAMESPACE, normalizedType + "_tera_shard"), MEGA_SHOWDOWN_TERA_SHARD_CHANCE, MEGA_SHOWDOWN_SOURCE_KEY);
		addItemDropIfRegistered(drops, class_2960.method_60655(MEGA_SHOWDOWN_NAMESPACE, "stellar_tera_shard"), MEGA_SHOWDOWN_STELLAR_SHARD_CHANCE, MEGA_SHOWDOWN_SOURCE_KEY);
	}

	// Tries the known accessor names of Cobblemon's elemental type reflectively, falling back to toString().
	private static String resolveTypeId(Object elementalType) {
		// A null type yields null, and the caller then adds nothing.
		if (elementalType == null) {
			return null;
		}

		String reflected = tryStringMethod(elementalType, "getShowdownId");
		if (reflected != null) {
			return reflected;
		}

		reflected = tryStringMethod(elementalType, "getName");
		if (reflected != null) {
			return reflected;
		}

		reflected = tryStringMethod(elementalType, "getId");
		if (reflected != null) {
			return reflected;
		}

		reflected = tryStringMethod(elementalType, "getIdentifier");
		if (reflected != null) {
			return reflected;
		}

		reflected = tryStringMethod(elementalType, "getResourceIdentifier");
		if (reflected != null) {
			return reflected;
		}

		return elementalType.toString();
	}

	/**
	 * Returns null when the method does not exist, cannot be invoked or returns null, so
	 * resolveTypeId moves on to the next name.
	 */
	private static String tryStringMethod(Object target, String methodName) {
		try {
			Method method = target.getClass().getMethod(methodName);
			Object value = method.invoke(target);
			if (value == null) {
				return null;
			}
			// Id results are reduced to their path, so the namespace does not reach
			// normalizeTypeId.
			if (value instanceof class_2960 id) {
				return id.method_12832();
			}
			return value.toString();
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}

	/**
	 * Lowercases the text, drops any namespace and keeps only letters, so "Cobblemon:Fire "
	 * becomes "fire". It then returns the first known type contained in the result, checking in
	 * list order, so "elementaltypewater" becomes "water". Text matching no type is returned as it
	 * stands, and an empty result makes the caller stop.
	 */
	private static String normalizeTypeId(String rawType) {
		String value = rawType.toLowerCase(Locale.ROOT).trim();
		if (value.contains(":")) {
			value = value.substring(value.indexOf(':') + 1);
		}

		value = value.replaceAll("[^a-z]", "");
		String[] knownTypes = {
			"normal", "fire", "water", "electric", "grass", "ice",
			"fighting", "poison", "ground", "flying", "psychic", "bug",
			"rock", "ghost", "dragon", "dark", "steel", "fairy"
		};
		for (String type : knownTypes) {
			if (value.equals(type) || value.contains(type)) {
				return type;
			}
		}
		return value;
	}

	private static void addItemDropIfRegistered(List<PokeDrop> drops, class_2960 itemId, float chancePercent, String sourceTranslationKey) {
		// Matching is by exact item id, so a shard already in the list is never added twice.
		if (containsItem(drops, itemId)) {
			return;
		}

		class_1792 item = class_7923.field_41178.method_10223(itemId);
		// A lookup that comes back as field_8162 for any id other than minecraft:air is treated as
		// unregistered and skipped. This way a type with no shard item adds nothing.
		if (item == class_1802.field_8162 && !AIR_ID.equals(itemId)) {
			return;
		}

		EmiStack stack = EmiStack.of(new class_1799(item, 1));
		// Always a single item with no condition key or argument.
		drops.add(new PokeDrop(itemId, stack, 1, 1, chancePercent, sourceTranslationKey, null, null));
	}

	private static boolean containsItem(List<PokeDrop> drops, class_2960 itemId) {
		for (PokeDrop drop : drops) {
			if (drop.itemId().equals(itemId)) {
				return true;
			}
		}
		return false;
	}
}

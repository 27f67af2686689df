/*
 * Builds a table of extra drops from the JSON resources under spawn_pool_world, keyed by a
 * normalized Pokémon name. It is read through getDropsForPokemon. Each reload parses every file
 * into a fresh local map and makes each list and the map immutable. It then publishes the result
 * with one write to a volatile field, so readers see either the whole old table or the whole new
 * one. Inside each spawn entry, the drop entries become PokeDrop records. Each record carries a
 * quantity range, a chance and a tooltip condition derived from the spawn's biomes or dimensions.
 */
package com.vallatia.pokedropemi.compat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallatia.pokedropemi.PokeDropEMI;
import com.vallatia.pokedropemi.drop.PokeDrop;

import dev.emi.emi.api.stack.EmiStack;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_7923;

public final class SpawnPoolExtraDrops {
	private static final class_2960 AIR_ID = class_2960.method_60654("minecraft:air");
	private static final String SOURCE_KEY = "tooltip.pokedropemi.source.spawn_pool_world";
	/**
	 * Starts empty, so lookups before the first reload return no drops.
	 */
	private static volatile Map<String, List<PokeDrop>> dropsByPokemonKey = Map.of();

	private SpawnPoolExtraDrops() {}

	public static void reload(class_3300 manager) {
		Map<String, List<PokeDrop>> parsed = new HashMap<>();
		// Only paths ending in .json are read.
		Predicate<class_2960> filter = id -> id.method_12832().endsWith(".json");
		manager.method_14488("spawn_pool_world", filter)
			.forEach((id, resource) -> parseSpawnPoolResource(id, resource, parsed));

		Map<String, List<PokeDrop>> frozen = new HashMap<>();
		// Copies each list, then the map, so later edits to parsed cannot reach readers.
		parsed.forEach((key, value) -> frozen.put(key, List.copyOf(value)));
		dropsByPokemonKey = Map.copyOf(frozen);

		int totalDrops = frozen.values().stream().mapToInt(List::size).sum();
		PokeDropEMI.LOGGER.info("Loaded {} spawn_pool_world extra PokeDrops from {} Pokemon keys.", totalDrops, frozen.size());
	}

	public static List<PokeDrop> getDropsForPokemon(String pokemonNameOrId) {
		if (pokemonNameOrId == null || pokemonNameOrId.isBlank()) {
			return List.of();
		}
		// The lookup text goes through the same normalization as the stored keys, so
		// "Cobblemon:Pikachu" and "pikachu" find the same entry.
		List<PokeDrop> drops = dropsByPokemonKey.get(normalizePokemonKey(pokemonNameOrId));
		// An unknown Pokémon gets an empty list, never null.
		return drops == null ? List.of() : drops;
	}

	private static void parseSpawnPoolResource(class_2960 resourceId, class_3298 resource, Map<String, List<PokeDrop>> parsed) {
		// A failure anywhere in one file is logged and only that file is skipped. Spawns from that
		// file that were added to parsed before the failure stay in the table.
		try (Reader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
			JsonElement rootElement = JsonParser.parseReader(reader);
			if (!rootElement.isJsonObject()) {
				return;
			}

			JsonObject root = rootElement.getAsJsonObject();
			JsonArray spawns = getArray(root, "spawns");
			if (spawns == null) {
				return;
			}

			for (JsonElement spawnElement : spawns) {
				if (!spawnElement.isJsonObject()) {
					continue;
				}

				JsonObject spawn = spawnElement.getAsJsonObject();
				String pokemon = getString(spawn, "pokemon", null);
				JsonObject drops = getObject(spawn, "drops");
				// A spawn needs both a non-blank pokemon and a drops object, or it is skipped.
				if (pokemon == null || pokemon.isBlank() || drops == null) {
					continue;
				}

				// One condition is shared by every drop of this spawn.
				ConditionDescriptor condition = describeCondition(getObject(spawn, "condition"));
				List<PokeDrop> parsedDrops = parseDrops(drops, condition);
				if (parsedDrops.isEmpty()) {
					continue;
				}

				// Spawns that name the same Pokémon, in one file or across files, append to one
				// list. Repeated items are not merged.
				parsed.computeIfAbsent(normalizePokemonKey(pokemon), ignored -> new ArrayList<>()).addAll(parsedDrops);
			}
		} catch (Exception exception) {
			PokeDropEMI.LOGGER.warn("Failed to parse spawn_pool_world drops from {}", resourceId, exception);
		}
	}

	private static List<PokeDrop> parseDrops(JsonObject dropsObject, ConditionDescriptor condition) {
		JsonArray entries = getArray(dropsObject, "entries");
		if (entries == null || entries.isEmpty()) {
			return List.of();
		}

		List<PokeDrop> drops = new ArrayList<>();
		for (JsonElement entryElement : entries) {
			if (!entryElement.isJsonObject()) {
				continue;
			}

			JsonObject entry = entryElement.getAsJsonObject();
			String itemIdText = getString(entry, "item", null);
			if (itemIdText == null || itemIdText.isBlank()) {
				continue;
			}

			class_2960 itemId;
			try {
				// Text that fails to parse as an id is skipped, not treated as a file error.
				itemId = class_2960.method_60654(itemIdText);
			} catch (Exception ignored) {
				continue;
			}

			class_1792 item = class_7923.field_41178.method_10223(itemId);
			if (item == class_1802.field_8162 && !AIR_ID.equals(itemId)) {
				continue;
			}

			int[] quantity = parseQuantity(entry);
			int minAmount = quantity[0];
			int maxAmount = quantity[1];
			// The stack shows the upper amount but at least 1, so a "0-0" range still shows one
			// item.
			int displayAmount = Math.max(1, maxAmount);
			// A missing or unreadable percentage means the drop is certain (100).
			float chancePercent = getFloat(entry, "percentage", 100.0F);
			EmiStack stack = EmiStack.of(new class_1799(item, displayAmount));
			drops.add(new PokeDrop(itemId, stack, minAmount, maxAmount, chancePercent, SOURCE_KEY, condition.translationKey(), condition.argument()));
		}

		return drops;
	}

	/**
	 * "2-5" gives {2,5}. "5-2" gives {5,5}, because max is raised to min. A negative min is
	 * clamped to 0. Text that does not split into exactly two numbers falls back to quantity: "-3"
	 * splits into an empty part and "3", and "1-2-3" has three parts. The fallback quantity is at
	 * least 1, so a missing or 0 quantity gives {1,1}.
	 */
	private static int[] parseQuantity(JsonObject entry) {
		String quantityRange = getString(entry, "quantityRange", null);
		if (quantityRange != null && !quantityRange.isBlank()) {
			String[] parts = quantityRange.trim().split("-");
			if (parts.length == 2) {
				try {
					int min = Math.max(0, Integer.parseInt(parts[0].trim()));
					int max = Math.max(min, Integer.parseInt(parts[1].trim()));
					return new int[] {min, max};
				} catch (NumberFormatException ignored) {
				}
			}
		}

		int quantity = Math.max(1, getInt(entry, "quantity", 1));
		return new int[] {quantity, quantity};
	}

	private static ConditionDescriptor describeCondition(JsonObject condition) {
		if (condition == null) {
			return ConditionDescriptor.none();
		}

		JsonArray biomes = getArray(condition, "biomes");
		JsonArray dimensions = getArray(condition, "dimensions");
		// The nether check wins over the lists. Otherwise biomes win over dimensions, and neither
		// gives no condition.
		if (onlyNetherBiomes(biomes) || onlyNetherDimensions(dimensions)) {
			return new ConditionDescriptor("tooltip.pokedropemi.condition.only_nether", null);
		}
		if (biomes != null && !biomes.isEmpty()) {
			return new ConditionDescriptor("tooltip.pokedropemi.condition.biomes", cleanConditionList(biomes));
		}
		if (dimensions != null && !dimensions.isEmpty()) {
			return new ConditionDescriptor("tooltip.pokedropemi.condition.dimensions", cleanConditionList(dimensions));
		}
		return ConditionDescriptor.none();
	}

	/**
	 * A value passes if it contains "nether", case-insensitively, and non-string elements are
	 * ignored. ["#minecraft:is_nether", "minecraft:nether_wastes"] gives true, adding
	 * "minecraft:plains" gives false, and an empty array gives false.
	 */
	private static boolean onlyNetherBiomes(JsonArray biomes) {
		if (biomes == null) {
			return false;
		}
		boolean nether = false;
		for (JsonElement element : biomes) {
			if (!element.isJsonPrimitive()) {
				continue;
			}
			String value = element.getAsString().toLowerCase(Locale.ROOT);
			if (!value.equals("#minecraft:is_nether") && !value.contains("nether")) {
				return false;
			}
			nether = true;
		}
		return nether;
	}

	/**
	 * Same rule as for biomes, applied to dimension names.
	 */
	private static boolean onlyNetherDimensions(JsonArray dimensions) {
		if (dimensions == null) {
			return false;
		}
		boolean nether = false;
		for (JsonElement element : dimensions) {
			if (!element.isJsonPrimitive()) {
				continue;
			}
			String value = element.getAsString().toLowerCase(Locale.ROOT);
			if (!value.equals("minecraft:the_nether") && !value.contains("nether")) {
				return false;
			}
			nether = true;
		}
		return nether;
	}

	private static String cleanConditionList(JsonArray array) {
		List<String> values = new ArrayList<>();
		for (JsonElement element : array) {
			if (!element.isJsonPrimitive()) {
				continue;
			}
			values.add(cleanConditionValue(element.getAsString()));
		}
		return String.join(", ", values);
	}

	/**
	 * Removes a leading "#" and the namespace, then turns underscores into spaces.
	 * "#minecraft:is_overworld" becomes "is overworld", and blank text becomes "?".
	 */
	private static String cleanConditionValue(String value) {
		if (value == null || value.isBlank()) {
			return "?";
		}
		String cleaned = value;
		if (cleaned.startsWith("#")) {
			cleaned = cleaned.substring(1);
		}
		if (cleaned.contains(":")) {
			cleaned = cleaned.substring(cleaned.indexOf(':') + 1);
		}
		return cleaned.replace('_', ' ');
	}

	private static JsonObject getObject(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
	}

	private static JsonArray getArray(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
	}

	private static String getString(JsonObject object, String key, String fallback) {
		JsonElement element = object.get(key);
		return element != null && element.isJsonPrimitive() ? element.getAsString() : fallback;
	}

	/**
	 * A value that is not a number falls back instead of failing the whole file.
	 */
	private static int getInt(JsonObject object, String key, int fallback) {
		JsonElement element = object.get(key);
		if (element != null && element.isJsonPrimitive()) {
			try {
				return element.getAsInt();
			} catch (NumberFormatException ignored) {
				return fallback;
			}
		}
		return fallback;
	}

	private static float getFloat(JsonObject object, String key, float fallback) {
		JsonElement element = object.get(key);
		if (element != null && element.isJsonPrimitive()) {
			try {
				return element.getAsFloat();
			} catch (NumberFormatException ignored) {
				return fallback;
			}
		}
		return fallback;
	}

	// Strips the namespace and any trailing property list ("name key=value ...") before reducing to [a-z0-9].
	private static String normalizePokemonKey(String rawPokemon) {
		// Without "=", spaces are kept until the last step, so "Mr. Mime" becomes "mrmime".
		// "cobblemon:Vulpix region=alolan" is cut at the first space and becomes "vulpix", so
		// every variant written this way shares the base name's drops.
		String value = rawPokemon.toLowerCase(Locale.ROOT).trim();
		if (value.contains(":")) {
			value = value.substring(value.indexOf(':') + 1);
		}
		if (value.contains("=")) {
			int firstSpace = value.indexOf(' ');
			if (firstSpace > 0) {
				value = value.substring(0, firstSpace);
			}
		}
		return value.replaceAll("[^a-z0-9]", "");
	}

	/**
	 * The translation key and argument are copied into each PokeDrop. none() supplies null for
	 * both.
	 */
	private record ConditionDescriptor(String translationKey, String argument) {
		static ConditionDescriptor none() {
			return new ConditionDescriptor(null, null);
		}
	}
}

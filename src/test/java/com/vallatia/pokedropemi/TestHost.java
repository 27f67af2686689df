/*
 * Shared setup for the drop tests. A static block registers the item ids the tests use and then
 * runs every main entrypoint, once per JVM. The other helpers build species and spawn pool JSON as
 * "path=json" strings, write them under a folder, and reload species and reload listeners from it.
 * Finders then pick out entries and drops by id.
 */
package com.vallatia.pokedropemi;

import com.vallatia.pokedropemi.drop.PokeDrop;
import com.vallatia.pokedropemi.drop.PokeDropEntry;
import com.vallatia.pokedropemi.drop.PokeDropRepository;

import host.ExampleHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_7923;

final class TestHost {
	static {
		// Only the fire and stellar tera shards are registered; the Pikachu test relies on no
		// electric shard existing.
		for (String id : List.of("coal", "apple", "charcoal", "snowball", "mega_showdown:fire_tera_shard", "mega_showdown:stellar_tera_shard")) {
			class_7923.field_41178.register(class_2960.method_60654(id), new class_1792());
		}
		// test:item_0 to test:item_12 makes thirteen items, enough for the page test's 13 drops.
		for (int i = 0; i < 13; i++) {
			class_7923.field_41178.register(class_2960.method_60655("test", "item_" + i), new class_1792());
		}
		// Runs after the items exist. A static block runs once per class load, so the mod starts
		// once for all tests.
		FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
	}

	private TestHost() {}

	// Each file is "path=json", with ' for ".
	static void write(Path root, String... files) throws IOException {
		for (String file : files) {
			// Splits at the first '='. Every apostrophe becomes a double quote, so the JSON text
			// cannot hold a literal apostrophe, and an existing file is overwritten.
			Path path = root.resolve(file.substring(0, file.indexOf('=')));
			Files.createDirectories(path.getParent());
			Files.writeString(path, file.substring(file.indexOf('=') + 1).replace('\'', '"'));
		}
	}

	static class_3300 load(Path root, String... files) throws IOException {
		write(root, files);
		// The manager reads everything under root, including files written earlier in the same
		// test.
		class_3300 manager = new class_3300(root);
		ExampleHost.reload(manager);
		return manager;
	}

	static String species(String name, int dex, String type, String entries) {
		// Every species is marked implemented. The file name is the lowercased name, and an empty
		// entries string gives an empty table.
		return "data/cobblemon/species/" + name.toLowerCase() + ".json={'implemented':true,'name':'" + name + "','nationalPokedexNumber':" + dex
			+ ",'primaryType':'" + type + "','drops':{'entries':[" + entries + "]}}";
	}

	static String spawnPool(String... spawns) {
		// All spawns go into one pool.json, so a second call in the same test replaces the first.
		return "data/cobblemon/spawn_pool_world/pool.json={'spawns':[" + String.join(",", spawns) + "]}";
	}

	static String spawn(String pokemon, String condition, String entries) {
		// A null condition omits the condition object; otherwise the fragment is placed inside its
		// braces as written.
		return "{'pokemon':'" + pokemon + "'," + (condition == null ? "" : "'condition':{" + condition + "},") + "'drops':{'entries':[" + entries + "]}}";
	}

	static PokeDropEntry entry(String speciesPath) {
		// Throws, failing the test, if no entry has the path 'pokedrops/' plus the given one.
		return PokeDropRepository.getEntries().stream()
			.filter(entry -> entry.id().method_12832().equals("pokedrops/" + speciesPath))
			.findFirst()
			.orElseThrow();
	}

	static List<String> entryPaths() {
		return PokeDropRepository.getEntries().stream().map(entry -> entry.id().method_12832()).toList();
	}

	static List<String> itemIds(List<PokeDrop> drops) {
		return drops.stream().map(drop -> drop.itemId().toString()).toList();
	}

	static PokeDrop drop(PokeDropEntry entry, String itemId) {
		// Returns the first drop with that item id; throws when there is none.
		return entry.drops().stream().filter(drop -> drop.itemId().toString().equals(itemId)).findFirst().orElseThrow();
	}
}

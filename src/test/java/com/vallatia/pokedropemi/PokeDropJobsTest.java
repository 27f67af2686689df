/*
 * Checks the path from data files to EMI pages. TestHost.load writes species and spawn pool JSON
 * into a temporary folder, then reloads species and the registered reload listeners. The tests
 * then read PokeDropRepository, SpawnPoolExtraDrops or the page text from ExampleHost.emiPages. A
 * species reload reaches the drop list through the PokemonSpecies observable, which the first test
 * checks by reloading species alone. The mega_showdown flag is global loader state, so the test
 * that sets it resets it in finally.
 */
package com.vallatia.pokedropemi;

import static com.vallatia.pokedropemi.TestHost.drop;
import static com.vallatia.pokedropemi.TestHost.entry;
import static com.vallatia.pokedropemi.TestHost.load;
import static com.vallatia.pokedropemi.TestHost.spawn;
import static com.vallatia.pokedropemi.TestHost.spawnPool;
import static com.vallatia.pokedropemi.TestHost.species;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.vallatia.pokedropemi.compat.SpawnPoolExtraDrops;
import com.vallatia.pokedropemi.drop.PokeDrop;
import com.vallatia.pokedropemi.drop.PokeDropEntry;
import com.vallatia.pokedropemi.drop.PokeDropRepository;

import host.ExampleHost;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PokeDropJobsTest {
	@TempDir
	Path root;

	@Test
	void modStartRegistersListenerAndSpeciesChangeMarksDropListDirty() throws IOException {
		// Loading runs the mod's start-up, which must have registered the spawn pool listener
		// under this id.
		class_3300 manager = load(root, species("Bulbasaur", 1, "grass", "{'item':'apple'}"));
		assertTrue(ResourceManagerHelper.get(class_3264.field_14190).getListeners().stream()
			.anyMatch(listener -> listener.getFabricId().equals(PokeDropEMI.id("spawn_pool_extra_drops"))));
		assertEquals(1, PokeDropRepository.getEntries().size());

		// Charmander is written next to Bulbasaur and only the species registry reloads, with no
		// listener pass. The count still rises to 2, so the species observable alone must mark the
		// drop list dirty.
		TestHost.write(root, species("Charmander", 4, "fire", "{'item':'coal'}"));
		PokemonSpecies.INSTANCE.reload(manager);
		assertEquals(2, PokeDropRepository.getEntries().size());
	}

	@Test
	void spawnPoolReloadGivesPokemonDrops() throws IOException {
		// The namespaced key 'cobblemon:charmander' is queried below as 'Charmander'. Quantity 2
		// gives a max amount of 2, and the expected source key ends in spawn_pool_world, the
		// folder the pool was written to.
		load(root, spawnPool(spawn("cobblemon:charmander", null, "{'item':'minecraft:coal','quantity':2,'percentage':30}")));

		List<PokeDrop> drops = SpawnPoolExtraDrops.getDropsForPokemon("Charmander");
		assertEquals(1, drops.size());
		assertEquals("minecraft:coal", drops.get(0).itemId().toString());
		assertEquals(2, drops.get(0).maxAmount());
		assertEquals(30.0F, drops.get(0).chancePercent());
		assertEquals("tooltip.pokedropemi.source.spawn_pool_world", drops.get(0).sourceTranslationKey());
	}

	@Test
	void dropListHoldsSpeciesInDexOrderWithSpawnPoolDrops() throws IOException {
		// Charmander (dex 4) is written before Bulbasaur (dex 1) but is expected second. Its spawn
		// pool coal joins its species charcoal.
		load(root, species("Charmander", 4, "fire", "{'item':'charcoal','quantityRange':'1-2','percentage':10}"),
			species("Bulbasaur", 1, "grass", "{'item':'apple'}"),
			spawnPool(spawn("charmander", null, "{'item':'coal'}")));

		List<PokeDropEntry> entries = PokeDropRepository.getEntries();
		assertEquals(List.of("pokedrops/cobblemon_bulbasaur", "pokedrops/cobblemon_charmander"), TestHost.entryPaths());
		PokeDrop charcoal = drop(entries.get(1), "minecraft:charcoal");
		// Math.round turns the float chance into an int, so the expected List.of(1, 2, 10) of
		// Integers can match.
		assertEquals(List.of(1, 2, 10), List.of(charcoal.minAmount(), charcoal.maxAmount(), Math.round(charcoal.chancePercent())));
		assertEquals("tooltip.pokedropemi.source.spawn_pool_world", drop(entries.get(1), "minecraft:coal").sourceTranslationKey());
	}

	@Test
	void megaShowdownAddsTeraShardsOfThePrimaryType() throws IOException {
		FabricLoader.getInstance().setModLoaded("mega_showdown", true);
		try {
			load(root, species("Charmander", 4, "fire", "{'item':'coal'}"));
			PokeDropEntry charmander = entry("cobblemon_charmander");
			// Charmander's primary type is fire, so its fire shard is expected at 10% and the
			// stellar shard at 1%.
			assertEquals(10.0F, drop(charmander, "mega_showdown:fire_tera_shard").chancePercent());
			assertEquals(1.0F, drop(charmander, "mega_showdown:stellar_tera_shard").chancePercent());
		} finally {
			FabricLoader.getInstance().setModLoaded("mega_showdown", false);
		}
	}

	@Test
	void emiPluginAddsCategoryAndOneRecipePerEntry() throws IOException {
		load(root, species("Bulbasaur", 1, "grass", "{'item':'apple'}"), species("Charmander", 4, "fire", "{'item':'coal'}"));

		String pages = ExampleHost.emiPages();
		assertTrue(pages.startsWith("Category pokedropemi:pokedrops \"PokeDrops\""), pages);
		// Splitting on the recipe line prefix gives one more piece than there are recipes, hence
		// the minus one; two species give two recipes.
		assertEquals(2, pages.split("\n  Recipe ").length - 1, pages);
	}

	@Test
	void recipePageLaysOutTitleSlotsAndTooltips() throws IOException {
		load(root, species("Charmander", 4, "fire", "{'item':'coal','quantityRange':'1-2','percentage':50}"),
			spawnPool(spawn("charmander", "'biomes':['#minecraft:is_nether']", "{'item':'coal','quantityRange':'1-2','percentage':25}")));

		String pages = ExampleHost.emiPages();
		// The closing quotes fix how much indentation the text block strips, so each line keeps
		// the leading spaces of the printed page. The slot shows the max amount 2, the species 50%
		// as the main chance, and the nether spawn's 25% as an extra line.
		assertTrue(pages.contains("""
			  Recipe pokedropemi:pokedrops/cobblemon_charmander 160x38 outputs [minecraft:coal x2]
			    text @0,1: cobblemon.species.charmander.name
			    slot @0,18: minecraft:coal x2
			      Amount: 1-2
			      Chance: 50%
			      In the Nether: 25% chance
			"""), pages);
	}
}

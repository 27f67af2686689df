/*
 * Checks how drop data from species files and spawn pools becomes per-Pokémon drop lists and EMI
 * pages. Each test writes JSON into its temporary folder with TestHost.load, which reloads the
 * shared species registry and then every registered reload listener. It then reads the result
 * through SpawnPoolExtraDrops, PokeDropRepository or the text that ExampleHost.emiPages prints.
 * Because that state is shared by all tests, each test loads before it reads. Tests that turn on
 * the global mega_showdown flag turn it off again in a finally block.
 */
package com.vallatia.pokedropemi;

import static com.vallatia.pokedropemi.TestHost.drop;
import static com.vallatia.pokedropemi.TestHost.entry;
import static com.vallatia.pokedropemi.TestHost.itemIds;
import static com.vallatia.pokedropemi.TestHost.load;
import static com.vallatia.pokedropemi.TestHost.spawn;
import static com.vallatia.pokedropemi.TestHost.spawnPool;
import static com.vallatia.pokedropemi.TestHost.species;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.drop.DropEntry;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.vallatia.pokedropemi.compat.SpawnPoolExtraDrops;
import com.vallatia.pokedropemi.drop.PokeDrop;
import com.vallatia.pokedropemi.drop.PokeDropEntry;
import com.vallatia.pokedropemi.drop.PokeDropRepository;
import com.vallatia.pokedropemi.drop.PokeDropVariant;

import host.ExampleHost;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DropRulesTest {
	/**
	 * JUnit gives each test its own empty folder, so JSON written by one test is never read by
	 * another.
	 */
	@TempDir
	Path root;

	/**
	 * Drop entry that is not an ItemDropEntry and offers only a stack and a percentage; the Eevee
	 * test expects it to be read as three apples at 20%.
	 */
	public static final class StackDropEntry implements DropEntry {
		public class_1799 getStack() {
			// The id is built the same way TestHost registers apple, so the registry lookup finds
			// that item and the stack holds 3 of it.
			return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654("apple")), 3);
		}

		@Override
		public float getPercentage() {
			return 20.0F;
		}
	}

	/**
	 * List.equals compares boxed values, so expected lists must write chances as floats such as
	 * 100.0F; 100 or 100.0 would box as Integer or Double and never match.
	 */
	private static List<Object> amountsAndChance(PokeDropVariant variant) {
		return List.of(variant.minAmount(), variant.maxAmount(), variant.chancePercent());
	}

	@Test
	void spawnPoolQuantitiesFallBackFromBadRanges() throws IOException {
		load(root, spawnPool(spawn("eevee", null, "{'item':'test:item_0','quantity':3},{'item':'test:item_1','quantityRange':'2-4','percentage':5},"
			+ "{'item':'test:item_2','quantityRange':'x-y','quantity':2},{'item':'test:item_3','quantityRange':'5-1'}")));

		// Traced expectations: item_0 has quantity 3 and no percentage, so it gives 3-3 at 100%.
		// item_1 reads 2-4 at 5%. item_2's unreadable 'x-y' falls back to its quantity 2. item_3's
		// reversed '5-1', with no quantity, gives 5-5.
		List<PokeDrop> drops = SpawnPoolExtraDrops.getDropsForPokemon("eevee");
		assertEquals(List.of(3, 3, 100.0F), amountsAndChance(drops.get(0).primaryVariant()));
		assertEquals(List.of(2, 4, 5.0F), amountsAndChance(drops.get(1).primaryVariant()));
		assertEquals(List.of(2, 2, 100.0F), amountsAndChance(drops.get(2).primaryVariant()));
		assertEquals(List.of(5, 5, 100.0F), amountsAndChance(drops.get(3).primaryVariant()));
	}

	@Test
	void spawnPoolConditionsAreNetherBiomesOrDimensions() throws IOException {
		load(root, spawnPool(
			spawn("eevee", "'dimensions':['minecraft:the_nether']", "{'item':'test:item_0'}"),
			spawn("eevee", "'biomes':['#minecraft:is_forest','minecraft:dark_forest']", "{'item':'test:item_1'}"),
			spawn("eevee", "'dimensions':['minecraft:overworld']", "{'item':'test:item_2'}"),
			spawn("eevee", "'biomes':[]", "{'item':'test:item_3'}")));

		// Expected results: a nether dimension gets its own key with no argument. Biome names lose
		// the '#' and the namespace and have underscores turned to spaces. A dimension list names
		// its dimensions, and an empty biome list counts as no condition.
		List<PokeDrop> drops = SpawnPoolExtraDrops.getDropsForPokemon("eevee");
		assertEquals("tooltip.pokedropemi.condition.only_nether", drops.get(0).conditionTranslationKey());
		assertEquals(List.of("tooltip.pokedropemi.condition.biomes", "is forest, dark forest"), List.of(drops.get(1).conditionTranslationKey(), drops.get(1).conditionArgument()));
		assertEquals(List.of("tooltip.pokedropemi.condition.dimensions", "overworld"), List.of(drops.get(2).conditionTranslationKey(), drops.get(2).conditionArgument()));
		assertNull(drops.get(3).conditionTranslationKey());
	}

	@Test
	void spawnPoolSkipsBadOrUnregisteredItemsAndNormalisesPokemonKeys() throws IOException {
		// The pokemon field carries a namespace, odd casing, an underscore and space-separated
		// properties. The items include an unreadable id and one that is not registered.
		load(root, spawnPool(spawn("cobblemon:Mr_Mime form=galar aspect=x", null, "{'item':'Bad Item!'},{'item':'test:unregistered'},{'item':'test:item_0'}")));

		// Only item_0 survives. Lookups by 'Mr. Mime' and 'mrmime' give equal lists, so case,
		// punctuation and the namespace make no difference, while a blank name finds nothing.
		List<PokeDrop> drops = SpawnPoolExtraDrops.getDropsForPokemon("Mr. Mime");
		assertEquals(List.of("test:item_0"), itemIds(drops));
		assertEquals(drops, SpawnPoolExtraDrops.getDropsForPokemon("mrmime"));
		assertTrue(SpawnPoolExtraDrops.getDropsForPokemon(" ").isEmpty());
	}

	@Test
	void sameItemDropsMergeIntoVariantsWithTheUnconditionedOnePrimary() throws IOException {
		load(root, species("Charmander", 4, "fire", "{'item':'coal','percentage':10}"), species("Bulbasaur", 1, "grass", ""),
			spawnPool(
				spawn("charmander", "'biomes':['#minecraft:is_nether']", "{'item':'coal','percentage':10}"),
				spawn("charmander", null, "{'item':'coal','percentage':30}"),
				spawn("bulbasaur", "'biomes':['minecraft:forest']", "{'item':'apple','percentage':50}"),
				spawn("bulbasaur", "'biomes':['#minecraft:is_nether']", "{'item':'apple','percentage':10}"),
				spawn("bulbasaur", null, "{'item':'apple','percentage':10}")));

		// Coal comes from the species table at 10% and from two spawns: nether at 10% and
		// unconditioned at 30%. Only two variants are expected, 10% then 30%, and the drop keeps
		// the species table's source key.
		PokeDrop coal = drop(entry("cobblemon_charmander"), "minecraft:coal");
		assertEquals(List.of(10.0F, 30.0F), coal.variants().stream().map(PokeDropVariant::chancePercent).toList());
		assertEquals("tooltip.pokedropemi.source.cobblemon", coal.sourceTranslationKey());

		// Bulbasaur's own table is empty, so apple comes only from spawns. The drop's chance is
		// the unconditioned 10% and it shows no condition, while the 50% forest spawn is kept as a
		// variant listed before it.
		PokeDrop apple = drop(entry("cobblemon_bulbasaur"), "minecraft:apple");
		assertEquals(List.of(50.0F, 10.0F), apple.variants().stream().map(PokeDropVariant::chancePercent).toList());
		assertEquals(10.0F, apple.chancePercent());
		assertNull(apple.conditionTranslationKey());
	}

	@Test
	void formsWithTheirOwnTableGetEntriesAndUnimplementedSpeciesAreSkipped() throws IOException {
		// Vulpix's Alola form has its own table and Partner has none. Mew lacks 'implemented',
		// which the species reader takes as false.
		load(root, "data/cobblemon/species/vulpix.json={'implemented':true,'name':'Vulpix','nationalPokedexNumber':37,'primaryType':'fire',"
				+ "'drops':{'entries':[{'item':'coal'}]},'forms':[{'name':'Alola','primaryType':'ice','drops':{'entries':[{'item':'snowball'}]}},{'name':'Partner'}]}",
			"data/cobblemon/species/mew.json={'name':'Mew','nationalPokedexNumber':151,'primaryType':'psychic','drops':{'entries':[{'item':'apple'}]}}");

		List<PokeDropEntry> entries = PokeDropRepository.getEntries();
		// Only the standard form and the form with its own table get entries, and Mew gets none.
		assertEquals(List.of("pokedrops/cobblemon_vulpix", "pokedrops/cobblemon_vulpix_alola"), TestHost.entryPaths());
		assertEquals("Alola", entries.get(1).formName());
		assertEquals(List.of("minecraft:snowball"), itemIds(entries.get(1).drops()));
	}

	@Test
	void dropEntriesWithAStackAreReadAndOthersSkipped() throws IOException {
		load(root, species("Eevee", 133, "normal", ""));
		// Only Eevee was loaded into a fresh folder, so the first species is Eevee. The table list
		// returned is the live one, so entries added here reach the repository once markDirty
		// forces a rebuild.
		List<DropEntry> table = PokemonSpecies.INSTANCE.getSpecies().iterator().next().getDrops().getEntries();
		table.add(new StackDropEntry());
		// A lambda entry has a percentage but no stack and is expected to be skipped.
		table.add(() -> 50.0F);
		PokeDropRepository.markDirty();

		List<PokeDrop> drops = entry("cobblemon_eevee").drops();
		assertEquals(1, drops.size());
		assertEquals(List.of(3, 3, 20.0F), amountsAndChance(drops.get(0).primaryVariant()));
		assertEquals("tooltip.pokedropemi.source.dynamic", drops.get(0).sourceTranslationKey());
	}

	@Test
	void teraShardsNeedMegaShowdownAndTheirItems() throws IOException {
		// Pikachu is given the fire type here. Without mega_showdown loaded, no tera shard is
		// added even though a fire shard is registered.
		load(root, species("Pikachu", 25, "fire", "{'item':'coal'}"));
		assertEquals(List.of("minecraft:coal"), itemIds(entry("cobblemon_pikachu").drops()));

		FabricLoader.getInstance().setModLoaded("mega_showdown", true);
		try {
			// Rewriting the same file as electric adds only the stellar shard, since TestHost
			// registers no electric shard item; the shard is expected before coal.
			load(root, species("Pikachu", 25, "electric", "{'item':'coal'}"));
			assertEquals(List.of("mega_showdown:stellar_tera_shard", "minecraft:coal"), itemIds(entry("cobblemon_pikachu").drops()));
		} finally {
			FabricLoader.getInstance().setModLoaded("mega_showdown", false);
		}
	}

	@Test
	void pagePastTwelveDropsHasAMoreDropsLineAndChancesKeepTheirFraction() throws IOException {
		// item_0 at 2.5% plus item_1 to item_12 makes 13 drops, one past twelve.
		StringBuilder entries = new StringBuilder("{'item':'test:item_0','percentage':2.5}");
		for (int i = 1; i < 13; i++) {
			entries.append(",{'item':'test:item_").append(i).append("'}");
		}
		load(root, species("Mew", 151, "psychic", entries.toString()));

		String pages = ExampleHost.emiPages();
		// The expected page is 70 high, and the fractional chance prints with two decimals as
		// 2.50%. The one drop beyond twelve is summarised in a '+1 more drops' line whose tooltip
		// lists it at 100%.
		assertTrue(pages.contains("Recipe pokedropemi:pokedrops/cobblemon_mew 160x70 "), pages);
		assertTrue(pages.contains("test:item_0 x1\n      Amount: 1\n      Chance: 2.50%\n"), pages);
		assertTrue(pages.contains("    text @0,59: +1 more drops\n    tooltip @0,59 120x10:\n      Hidden drops:\n      - Item 9 | 1 | 100%\n"), pages);
	}
}

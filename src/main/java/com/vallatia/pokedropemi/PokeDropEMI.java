/*
 * Keeps the PokeDrops cache in step with its inputs by marking it dirty at startup, after every
 * resource reload of spawn_pool_world drop data, and whenever Cobblemon's species registry
 * notifies a change. The reload listener refreshes SpawnPoolExtraDrops first, then marks the
 * repository dirty, so the next rebuild reads the fresh table.
 */
package com.vallatia.pokedropemi;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.vallatia.pokedropemi.compat.SpawnPoolExtraDrops;
import com.vallatia.pokedropemi.drop.PokeDropRepository;

import kotlin.Unit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PokeDropEMI implements ModInitializer {
	public static final String MOD_ID = "pokedropemi";
	public static final Logger LOGGER = LoggerFactory.getLogger("PokeDropEMI");

	/**
	 * Builds an id in this mod's namespace, such as the reload listener's id
	 * "pokedropemi:spawn_pool_extra_drops".
	 */
	public static class_2960 id(String path) {
		return class_2960.method_60655(MOD_ID, path);
	}

	@Override
	public void onInitialize() {
		registerSpawnPoolDropReloadListener();
		// Marks the cache dirty once even before any listener fires.
		PokeDropRepository.markDirty();
		PokemonSpecies.INSTANCE.getObservable().subscribe(Priority.NORMAL, species -> {
			PokeDropRepository.markDirty();
			LOGGER.info("Cobblemon species registry changed; PokeDrops cache marked dirty.");
			// The subscriber is a Kotlin function, so the lambda has to return Unit.
			return Unit.INSTANCE;
		});
	}

	private static void registerSpawnPoolDropReloadListener() {
		ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
			@Override
			public class_2960 getFabricId() {
				return PokeDropEMI.id("spawn_pool_extra_drops");
			}

			@Override
			public void method_14491(class_3300 manager) {
				// This order matters: marking dirty before the reload could let a rebuild read the
				// old drop table.
				SpawnPoolExtraDrops.reload(manager);
				PokeDropRepository.markDirty();
			}
		});
	}
}

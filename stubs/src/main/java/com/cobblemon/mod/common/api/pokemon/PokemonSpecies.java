// Stand-in for Cobblemon's species registry: loads data/<namespace>/species/*.json, then notifies its observable.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.reactive.SimpleObservable;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3300;

public final class PokemonSpecies {
	public static final PokemonSpecies INSTANCE = new PokemonSpecies();

	private final SimpleObservable<PokemonSpecies> observable = new SimpleObservable<>();
	private final List<Species> species = new ArrayList<>();

	private PokemonSpecies() {}

	public SimpleObservable<PokemonSpecies> getObservable() {
		return observable;
	}

	public Collection<Species> getSpecies() {
		return List.copyOf(species);
	}

	public void reload(class_3300 manager) {
		species.clear();
		manager.method_14488("species", id -> id.method_12832().endsWith(".json")).forEach((id, resource) -> {
			String path = id.method_12832();
			class_2960 speciesId = class_2960.method_60655(id.method_12836(), path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length()));
			try (Reader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
				species.add(new Species(speciesId, JsonParser.parseReader(reader).getAsJsonObject()));
			} catch (IOException exception) {
				throw new UncheckedIOException(exception);
			}
		});
		observable.emit(this);
	}
}

// Stand-in for Fabric Loader: the mods and entrypoints of the fabric.mod.json files on the class path, and the mods the host names.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FabricLoader {
	private static FabricLoader instance;

	private final Set<String> modIds = new HashSet<>();
	private final Map<String, List<String>> entrypoints = new HashMap<>();

	private FabricLoader() {
		try {
			Enumeration<URL> files = Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json");
			while (files.hasMoreElements()) {
				try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
					JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
					modIds.add(mod.get("id").getAsString());
					JsonObject points = mod.getAsJsonObject("entrypoints");
					if (points != null) {
						points.entrySet().forEach(point -> point.getValue().getAsJsonArray()
							.forEach(className -> entrypoints.computeIfAbsent(point.getKey(), key -> new ArrayList<>()).add(className.getAsString())));
					}
				}
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}

	public static synchronized FabricLoader getInstance() {
		if (instance == null) {
			instance = new FabricLoader();
		}
		return instance;
	}

	public boolean isModLoaded(String id) {
		return modIds.contains(id);
	}

	/**
	 * Fabric Loader's public API has no such setter; its set of loaded mods is fixed once loading
	 * ends.
	 */
	public void setModLoaded(String id, boolean loaded) {
		if (loaded) {
			modIds.add(id);
		} else {
			modIds.remove(id);
		}
	}

	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> created = new ArrayList<>();
		for (String className : entrypoints.getOrDefault(key, List.of())) {
			try {
				// Only plain class names work here, whereas Fabric also accepts Class::member
				// references and entries that name a language adapter.
				created.add(type.cast(Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance()));
			} catch (ReflectiveOperationException exception) {
				throw new IllegalStateException("Cannot create entrypoint " + className, exception);
			}
		}
		return created;
	}
}

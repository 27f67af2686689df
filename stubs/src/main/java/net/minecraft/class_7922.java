// Stand-in for Minecraft's DefaultedRegistry (class_7922): what was registered, and the default entry for unknown ids.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_7922<T> {
	private final Map<class_2960, T> entries = new HashMap<>();
	private final Map<T, class_2960> ids = new HashMap<>();
	private final class_2960 defaultId;

	public class_7922(class_2960 defaultId, T defaultEntry) {
		this.defaultId = defaultId;
		register(defaultId, defaultEntry);
	}

	public T register(class_2960 id, T entry) {
		// Duplicates overwrite here; Minecraft's registry throws instead.
		entries.put(id, entry);
		ids.put(entry, id);
		return entry;
	}

	public T method_10223(class_2960 id) {
		return entries.getOrDefault(id, entries.get(defaultId));
	}

	public class_2960 method_10221(T entry) {
		return ids.getOrDefault(entry, defaultId);
	}
}

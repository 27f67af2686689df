// Stand-in for Fabric API's ResourceManagerHelper: keeps the reload listeners registered for each resource type.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3264;

public final class ResourceManagerHelper {
	private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);

	private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

	private ResourceManagerHelper() {}

	public static synchronized ResourceManagerHelper get(class_3264 type) {
		return HELPERS.computeIfAbsent(type, ignored -> new ResourceManagerHelper());
	}

	/**
	 * This stub keeps duplicates; Fabric's implementation skips a listener whose id is already
	 * registered.
	 */
	public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
		listeners.add(listener);
	}

	public List<SimpleSynchronousResourceReloadListener> getListeners() {
		return List.copyOf(listeners);
	}
}

// Stand-in for Minecraft's ResourceManager (class_3300): the files under data/<namespace>/<folder>/ of one data pack folder.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public final class class_3300 {
	private final Path root;

	public class_3300(Path root) {
		this.root = root;
	}

	public Map<class_2960, class_3298> method_14488(String folder, Predicate<class_2960> filter) {
		Map<class_2960, class_3298> found = new TreeMap<>(Comparator.comparing(class_2960::toString));
		Path data = root.resolve("data");
		if (!Files.isDirectory(data)) {
			return found;
		}

		try (Stream<Path> files = Files.walk(data)) {
			files.filter(Files::isRegularFile).forEach(file -> {
				Path relative = data.relativize(file);
				// Only a one-segment folder can match here, whereas Minecraft also accepts nested
				// starting paths such as tags/items.
				if (relative.getNameCount() < 3 || !relative.getName(1).toString().equals(folder)) {
					return;
				}
				class_2960 id = class_2960.method_60655(relative.getName(0).toString(), relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/'));
				if (filter.test(id)) {
					found.put(id, new class_3298(file));
				}
			});
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		return found;
	}
}

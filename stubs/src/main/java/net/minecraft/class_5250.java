// Stand-in for Minecraft's MutableText (class_5250): translations come from the assets/<namespace>/lang/en_us.json files on the class path.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class class_5250 implements class_2561 {
	private static Map<String, String> language;

	private final String textOrKey;
	private final Object[] args;
	private final List<class_2561> siblings = new ArrayList<>();

	class_5250(String textOrKey, Object[] args) {
		this.textOrKey = textOrKey;
		this.args = args;
	}

	public class_5250 method_27692(class_124 formatting) {
		// The formatting is dropped here, while Minecraft's MutableText applies it to the text's
		// style.
		return this;
	}

	public class_5250 method_10852(class_2561 text) {
		siblings.add(text);
		return this;
	}

	@Override
	public class_5250 method_27661() {
		class_5250 copy = new class_5250(textOrKey, args);
		copy.siblings.addAll(siblings);
		return copy;
	}

	@Override
	public String getString() {
		StringBuilder text = new StringBuilder(args == null ? textOrKey : translate());
		siblings.forEach(sibling -> text.append(sibling.getString()));
		return text.toString();
	}

	private String translate() {
		String template = language().get(textOrKey);
		if (template == null) {
			return textOrKey;
		}
		Object[] resolved = Arrays.stream(args).map(arg -> arg instanceof class_2561 text ? text.getString() : arg).toArray();
		// Java's formatter is used here, whereas Minecraft parses only %s, %n$s and %% itself.
		return String.format(Locale.ROOT, template, resolved);
	}

	private static synchronized Map<String, String> language() {
		if (language != null) {
			return language;
		}

		language = new HashMap<>();
		try {
			Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources("assets");
			while (roots.hasMoreElements()) {
				URI uri = roots.nextElement().toURI();
				if ("jar".equals(uri.getScheme())) {
					try {
						FileSystems.newFileSystem(uri, Map.of());
					} catch (FileSystemAlreadyExistsException ignored) {
					}
				}
				try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(uri))) {
					for (Path namespace : namespaces) {
						// Only en_us files are read, and later roots overwrite duplicate keys,
						// while the game also loads the selected language and resource packs.
						Path lang = namespace.resolve("lang/en_us.json");
						if (Files.isRegularFile(lang)) {
							try (Reader reader = Files.newBufferedReader(lang)) {
								JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(line -> language.put(line.getKey(), line.getValue().getAsString()));
							}
						}
					}
				}
			}
		} catch (IOException | URISyntaxException exception) {
			throw new IllegalStateException(exception);
		}
		return language;
	}
}

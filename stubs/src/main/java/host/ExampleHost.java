// Example host: does the game's part for the mods on the class path through the stand-ins, then prints what EMI would show.
// Arguments: <data and resource pack folder> <item id list> [other loaded mod ids...]
package host;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;

import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_7923;

public final class ExampleHost {
	private ExampleHost() {}

	public static void main(String[] args) throws IOException {
		Path folder = Path.of(args[0]);
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {folder.toUri().toURL()}, Thread.currentThread().getContextClassLoader()));

		for (String line : Files.readAllLines(Path.of(args[1]))) {
			if (!line.isBlank()) {
				class_7923.field_41178.register(class_2960.method_60654(line.trim()), new class_1792());
			}
		}
		for (int i = 2; i < args.length; i++) {
			FabricLoader.getInstance().setModLoaded(args[i], true);
		}

		FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
		reload(new class_3300(folder));
		System.out.print(emiPages());
	}

	public static void reload(class_3300 manager) {
		PokemonSpecies.INSTANCE.reload(manager);
		ResourceManagerHelper.get(class_3264.field_14190).getListeners().forEach(listener -> listener.method_14491(manager));
	}

	public static String emiPages() {
		EmiRegistry registry = new EmiRegistry();
		FabricLoader.getInstance().getEntrypoints("emi", EmiPlugin.class).forEach(plugin -> plugin.register(registry));
		return registry.toString();
	}
}

// Stand-in for Cobblemon's Species, read from a species JSON file: name, nationalPokedexNumber, implemented, primaryType, drops, forms.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.drop.DropTable;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

public final class Species {
	private final class_2960 resourceIdentifier;
	private final String name;
	private final int nationalPokedexNumber;
	private final boolean implemented;
	private final ElementalType primaryType;
	private final DropTable drops;
	private final FormData standardForm;
	private final List<FormData> forms = new ArrayList<>();

	public Species(class_2960 resourceIdentifier, JsonObject json) {
		this.resourceIdentifier = resourceIdentifier;
		name = json.get("name").getAsString();
		nationalPokedexNumber = json.get("nationalPokedexNumber").getAsInt();
		implemented = json.has("implemented") && json.get("implemented").getAsBoolean();
		primaryType = new ElementalType(json.get("primaryType").getAsString());
		drops = new DropTable(json.getAsJsonObject("drops"));
		standardForm = new FormData("Normal", primaryType, drops);
		if (json.has("forms")) {
			json.getAsJsonArray("forms").forEach(element -> {
				JsonObject form = element.getAsJsonObject();
				forms.add(new FormData(
					form.get("name").getAsString(),
					form.has("primaryType") ? new ElementalType(form.get("primaryType").getAsString()) : primaryType,
					form.has("drops") ? new DropTable(form.getAsJsonObject("drops")) : drops
				));
			});
		}
	}

	public class_2960 getResourceIdentifier() {
		return resourceIdentifier;
	}

	public String getName() {
		return name;
	}

	public int getNationalPokedexNumber() {
		return nationalPokedexNumber;
	}

	public boolean getImplemented() {
		return implemented;
	}

	public ElementalType getPrimaryType() {
		return primaryType;
	}

	public DropTable getDrops() {
		return drops;
	}

	public FormData getStandardForm() {
		return standardForm;
	}

	public List<FormData> getForms() {
		return forms;
	}
}

// Stand-in for Cobblemon's DropTable, read from a species' "drops" object.
package com.cobblemon.mod.common.api.drop;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class DropTable {
	private final List<DropEntry> entries = new ArrayList<>();

	public DropTable(JsonObject json) {
		if (json != null && json.has("entries")) {
			json.getAsJsonArray("entries").forEach(entry -> entries.add(new ItemDropEntry(entry.getAsJsonObject())));
		}
	}

	public List<DropEntry> getEntries() {
		return entries;
	}
}

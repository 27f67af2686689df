// Stand-in for Cobblemon's ItemDropEntry: an item, a quantity or "a-b" quantityRange, and a percentage (100 by default).
package com.cobblemon.mod.common.api.drop;

import com.google.gson.JsonObject;

import kotlin.ranges.IntRange;

import net.minecraft.class_2960;

public final class ItemDropEntry implements DropEntry {
	private final class_2960 item;
	private final int quantity;
	private final IntRange quantityRange;
	private final float percentage;

	public ItemDropEntry(JsonObject json) {
		item = class_2960.method_60654(json.get("item").getAsString());
		quantity = json.has("quantity") ? json.get("quantity").getAsInt() : 1;
		if (json.has("quantityRange")) {
			String[] bounds = json.get("quantityRange").getAsString().split("-");
			quantityRange = new IntRange(Integer.parseInt(bounds[0].trim()), Integer.parseInt(bounds[bounds.length - 1].trim()));
		} else {
			quantityRange = null;
		}
		percentage = json.has("percentage") ? json.get("percentage").getAsFloat() : 100.0F;
	}

	public class_2960 getItem() {
		return item;
	}

	public int getQuantity() {
		return quantity;
	}

	public IntRange getQuantityRange() {
		return quantityRange;
	}

	@Override
	public float getPercentage() {
		return percentage;
	}
}

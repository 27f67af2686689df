// Stand-in for EMI's WidgetHolder: records the widgets a recipe page adds, and prints them as text.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2561;

public final class WidgetHolder {
	private final List<Object> widgets = new ArrayList<>();

	public void addText(class_2561 text, int x, int y, int color, boolean shadow) {
		// Color and shadow are ignored here, while EMI's holder draws the text with them.
		widgets.add("text @" + x + "," + y + ": " + text.getString());
	}

	public SlotWidget addSlot(EmiIngredient stack, int x, int y) {
		SlotWidget slot = new SlotWidget(stack, x, y);
		widgets.add(slot);
		return slot;
	}

	public void addTooltipText(List<class_2561> tooltip, int x, int y, int width, int height) {
		widgets.add("tooltip @" + x + "," + y + " " + width + "x" + height + ":" + lines(tooltip));
	}

	static String lines(List<class_2561> texts) {
		return texts.stream().map(text -> "\n      " + text.getString()).collect(Collectors.joining());
	}

	@Override
	public String toString() {
		return widgets.stream().map(widget -> "    " + widget + "\n").collect(Collectors.joining());
	}
}

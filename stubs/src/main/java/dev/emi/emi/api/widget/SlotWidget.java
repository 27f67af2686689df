// Stand-in for EMI's SlotWidget: a slot's stack, position and tooltip lines, as text.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

public final class SlotWidget {
	private final EmiIngredient stack;
	private final int x;
	private final int y;
	private final List<class_2561> tooltip = new ArrayList<>();

	public SlotWidget(EmiIngredient stack, int x, int y) {
		this.stack = stack;
		this.x = x;
		this.y = y;
	}

	public SlotWidget appendTooltip(class_2561 text) {
		tooltip.add(text);
		return this;
	}

	@Override
	public String toString() {
		return "slot @" + x + "," + y + ": " + stack + WidgetHolder.lines(tooltip);
	}
}

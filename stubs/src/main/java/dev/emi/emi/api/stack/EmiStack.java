// Stand-in for EMI's EmiStack: an item stack, printed as its registered item id and count.
package dev.emi.emi.api.stack;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_7923;

public final class EmiStack implements EmiIngredient {
	private final class_1799 stack;

	private EmiStack(class_1799 stack) {
		this.stack = stack;
	}

	/**
	 * An empty stack is kept as given here, while EMI returns EmiStack.EMPTY.
	 */
	public static EmiStack of(class_1799 stack) {
		return new EmiStack(stack);
	}

	public static EmiStack of(class_1792 item) {
		return new EmiStack(new class_1799(item, 1));
	}

	public EmiStack copy() {
		return new EmiStack(stack.method_7972());
	}

	@Override
	public String toString() {
		return class_7923.field_41178.method_10221(stack.method_7909()) + " x" + stack.method_7947();
	}
}

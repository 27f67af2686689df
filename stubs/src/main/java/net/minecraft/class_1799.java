// Stand-in for Minecraft's ItemStack (class_1799): an item (method_7909) and a count (method_7947).
package net.minecraft;

public record class_1799(class_1792 method_7909, int method_7947) {
	public boolean method_7960() {
		return method_7909 == class_1802.field_8162 || method_7947 <= 0;
	}

	public class_1799 method_7972() {
		return new class_1799(method_7909, method_7947);
	}
}

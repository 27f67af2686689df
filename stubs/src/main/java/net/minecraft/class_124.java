// Stand-in for Minecraft's Formatting (class_124): GRAY and DARK_GRAY.
package net.minecraft;

public enum class_124 {
	field_1080,
	field_1063
}

/*
 * Thin wrapper over Color.parseColor; a and parseColor are aliases that only delegate to parse.
 */
package application.khassida.touba.com;

import android.graphics.Color;

/**
 * Colour strings ("#rrggbb", "#aarrggbb" or a colour name) to colour ints.
 */
public final class ColorParser {

	/** @throws IllegalArgumentException when the string is no colour */
	public static int parse(String color) {
		// For example "#FF0000" gives 0xFFFF0000, the six-digit form getting a fully opaque alpha.
		return Color.parseColor(color);
	}

	public static int a(String color) { return parse(color); }
	public static int parseColor(String color) { return parse(color); }
}

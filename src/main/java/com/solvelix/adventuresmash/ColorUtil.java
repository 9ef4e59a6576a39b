/*
 * Converts between packed 0xRRGGBB integers and float channels in 0..255, and multiplies two
 * colors channel by channel.
 */
package com.solvelix.adventuresmash;

class ColorUtil {
	public static float red(int color) {
		return (float) (color >> 16 & 255);
	}

	public static float green(int color) {
		return (float) (color >> 8 & 255);
	}

	public static float blue(int color) {
		return (float) (color & 255);
	}

	public static float[] toComponents(int color) {
		float[] components = new float[]{0.0F, 0.0F, 0.0F};
		components[0] = red(color);
		components[1] = green(color);
		components[2] = blue(color);
		return components;
	}

	public static int packRgb(float r, float g, float b) {
		return (int) r << 16 | (int) g << 8 | (int) b;
	}

	public static float[] multiplyColors(float[] a, float[] b) {
		// Dividing by 255 turns one color into a factor: 255 keeps the other channel as it is, and
		// 128 roughly halves it (200 * 128 / 255 ≈ 100.4).
		return new float[]{a[0] * b[0] / 255.0F, a[1] * b[1] / 255.0F, a[2] * b[2] / 255.0F};
	}
}

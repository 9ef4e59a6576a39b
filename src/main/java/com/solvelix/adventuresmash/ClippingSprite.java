package com.solvelix.adventuresmash;

/**
 * A modifier kept on a widget that shows only the part of it inside a rectangle given in the
 * widget's own units, from (x, y) across (width, height); a negative extent reaches back.
 */
class ClippingSprite
{
	Widget target = null;

	public static ClippingSprite create(Widget target, int id, float x, float y, float width, float height, int rgb)
	{
		ClippingSprite clip = new ClippingSprite();
		clip.target = target;
		target.addModifier(clip);
		clip.setClip(x, y, width, height);
		return clip;
	}

	public final int setClip(float x, float y, float width, float height)
	{
		float w = target.getWidth();
		float h = target.getHeight();
		if (w <= 0.0f || h <= 0.0f || width == 0.0f || height == 0.0f)
		{
			return target.setCrop(0.0f, 0.0f, 1.0f, 1.0f);
		}
		return target.setCrop(Math.min(x, x + width) / w, Math.min(y, y + height) / h, Math.max(x, x + width) / w, Math.max(y, y + height) / h);
	}
}

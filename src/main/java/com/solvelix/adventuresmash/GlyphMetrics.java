/*
 * Holds a glyph's draw offset, size and horizontal advance.
 */
package com.solvelix.adventuresmash;

class GlyphMetrics
{
	Vector2 offset = new Vector2().self();
	Vector2 glyphSize = new Vector2().self();
	float advance = 0.0f;

	public final GlyphMetrics initDefaults()
	{
		return this;
	}
}

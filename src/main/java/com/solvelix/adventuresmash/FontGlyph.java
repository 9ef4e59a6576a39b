/*
 * One glyph, drawn either from its own texture or from a rectangle of a page, with its metrics. It
 * may hold only a file path until load fetches the texture and applies the negated offset.
 */
package com.solvelix.adventuresmash;

class FontGlyph
{
	int charCode = 0;
	Vector2 source = new Vector2().self();
	Vector2 size = new Vector2().self();
	GlyphMetrics metrics = new GlyphMetrics().initDefaults();
	SpriteFrames texture = null;
	String pendingPath = "";
	String loadedPath = "";

	public final FontGlyph initDefaults()
	{
		return this;
	}

	public final int setPath(String fileName)
	{
            pendingPath = fileName;
            return 0;
	}

	public final boolean isReady()
	{
		// Ready once the texture exists, or when no path is pending.
		return texture != null || pendingPath.compareTo("") == 0;
	}

	public final int load()
	{
            if(isReady() == false) {
                texture = GlMatrix.loadTexture(pendingPath, 1, SpriteFrames.counter);
                texture.setOffset(-metrics.offset.x, -metrics.offset.y);
                loadedPath = pendingPath;
                pendingPath = "";
            }
            return 0;
	}
}

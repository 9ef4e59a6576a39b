/*
 * A bitmap font with three glyph layers, body, front and shadow, each a table indexed by character
 * code. Glyph data comes from descriptor text in one of two formats. loadLegacyDescriptor parses
 * the flat comma format, which has one texture per glyph, and passes P1 data to
 * loadSheetDescriptor, which cuts glyphs out of shared page textures. Drawing runs from drawAt
 * through drawLayer to drawTextAll, which paints the shadow, body and front passes at one
 * position. The scratch vector adds extra spacing: x between glyphs and y between lines.
 */
package com.solvelix.adventuresmash;

class BitmapFont
{
	FontGlyph[] bodyGlyphs = new FontGlyph[0];
	FontGlyph[] frontGlyphs = new FontGlyph[0];
	FontGlyph[] shadowGlyphs = new FontGlyph[0];
	/**
	 * Shared glyph sheets indexed by page number; only the sheet format fills them.
	 */
	SpriteFrames[] pages = new SpriteFrames[0];
	/**
	 * Extra spacing added per glyph (x) and per line (y); getScratch creates it on first use.
	 */
	Vector2 scratch = null;
	boolean filtering = true;
	boolean wrapping = true;

	public final int loadSheetDescriptor(String data, String path, boolean flush)
	{
            // The token before the first comma picks the page file separator: P1 gives '.', P1.01
            // gives '_P_', and anything else gives none.
            String tagCode = StringUtils.substringRange(data, 0, data.indexOf(",", 0));
            String suffix = "";
            if(tagCode.compareTo("P1") == 0) {
                suffix = ".";
            } else if(tagCode.compareTo("P1.01") == 0) {
                suffix = "_P_";
            }
            data = StringUtils.substringFrom(data, data.indexOf(",", 0) + 1);
            // The work tables cover every 16-bit code and 256 pages, and they are trimmed to the
            // highest index seen once parsing ends.
            bodyGlyphs = new FontGlyph[65536];
            frontGlyphs = new FontGlyph[65536];
            shadowGlyphs = new FontGlyph[65536];
            pages = new SpriteFrames[256];
            int maxPage = 0;
            int maxChar = 0;
            if(path.toLowerCase().endsWith(".txt")) {
                path = StringUtils.substringRange(path, 0, -4);
            }

            // Entries are separated by semicolons. Each holds: code, style B/F/S, page, source x
            // and y, source width and height, a field not read here, offset x and y, glyph width
            // and height, and advance.
            String[] chars = StringUtils.split(data, ";");
            for(int entryIndex = 0; entryIndex < StringUtils.arrayLength(chars); entryIndex++) {
                String p = chars[entryIndex];
                String[] parts = StringUtils.split(p, ",");
                // An entry with fewer than two fields ends the parse, which lets a trailing
                // semicolon close the list.
                if(StringUtils.arrayLength(parts) < 2) {
                    break;
                }
                int index = Integer.parseInt(parts[0].trim());
                if(maxChar < index) {
                    maxChar = index;
                }
                String style = parts[1];
                FontGlyph glyph = null;
                if(style.compareTo("B") == 0) {
                    bodyGlyphs[index] = new FontGlyph().initDefaults();
                    glyph = bodyGlyphs[index];
                } else if(style.compareTo("F") == 0) {
                    frontGlyphs[index] = new FontGlyph().initDefaults();
                    glyph = frontGlyphs[index];
                } else if(style.compareTo("S") == 0) {
                    shadowGlyphs[index] = new FontGlyph().initDefaults();
                    glyph = shadowGlyphs[index];
                }

                glyph.charCode = Integer.parseInt(parts[2].trim());
                // Each page texture is loaded only once; with path fonts/a.txt, tag P1 and page 0
                // the file is fonts/a.0.png.
                if(pages[glyph.charCode] == null) {
                    pages[glyph.charCode] = GlMatrix.loadTexture(path + suffix + String.valueOf(glyph.charCode) + ".png", 1, SpriteFrames.counter);
                    if(maxPage < glyph.charCode) {
                        maxPage = glyph.charCode;
                    }
                }
                glyph.source.x = Integer.parseInt(parts[3].trim());
                glyph.source.y = Integer.parseInt(parts[4].trim());
                glyph.size.x = Integer.parseInt(parts[5].trim());
                glyph.size.y = Integer.parseInt(parts[6].trim());

                glyph.metrics.offset.x = Integer.parseInt(parts[8].trim());
                glyph.metrics.offset.y = Integer.parseInt(parts[9].trim());
                glyph.metrics.glyphSize.x = Integer.parseInt(parts[10].trim());
                glyph.metrics.glyphSize.y = Integer.parseInt(parts[11].trim());
                glyph.metrics.advance = Integer.parseInt(parts[12].trim());

            }
            bodyGlyphs = (FontGlyph[])StringUtils.copyRange(bodyGlyphs, 0, maxChar + 1);
            frontGlyphs = (FontGlyph[])StringUtils.copyRange(frontGlyphs, 0, maxChar + 1);
            shadowGlyphs = (FontGlyph[])StringUtils.copyRange(shadowGlyphs, 0, maxChar + 1);
            pages = (SpriteFrames[])StringUtils.copyRange(pages, 0, maxPage + 1);

            return 0;
	}

	public int loadLegacyDescriptor(String data, String path, boolean flush)
	{
		// Data starting with P1 is the sheet format; anything else is read as the flat legacy
		// list.
		if (!data.startsWith("P1"))
		{
			String[] parts = StringUtils.split(data, ",");

			bodyGlyphs = new FontGlyph[65536];
			frontGlyphs = new FontGlyph[65536];
			shadowGlyphs = new FontGlyph[65536];
			if (path.toLowerCase().endsWith(".txt"))
			{
				path = StringUtils.substringRange(path, 0, -4);
			}

			int charCode = 0;
			int maxChar = 0;
			// Each legacy record is eleven fields: code, tag, three skipped fields, five metrics
			// and one more skipped field. An empty code field stops the loop.
			for (int i = 0; i < StringUtils.arrayLength(parts);)
			{
				String p = parts[i];
				if (p.trim().compareTo("") == 0)
				{
					break;
				}

				charCode = Integer.parseInt(p.trim());
				if (maxChar < charCode)
				{
					maxChar = charCode;
				}
				i++;
				String tag = parts[i];
				i++;
				if (tag.compareTo("{BR") == 0)
				{
					// Border glyph
					i += 3;
					bodyGlyphs[charCode] = new FontGlyph().initDefaults();

					bodyGlyphs[charCode].metrics.offset.x = Integer.parseInt(parts[i].trim());
					bodyGlyphs[charCode].metrics.offset.y = Integer.parseInt(parts[i + 1].trim());
					bodyGlyphs[charCode].metrics.glyphSize.x = Integer.parseInt(parts[i + 2].trim());
					bodyGlyphs[charCode].metrics.glyphSize.y = Integer.parseInt(parts[i + 3].trim());
					bodyGlyphs[charCode].metrics.advance = Integer.parseInt(parts[i + 4].trim());
					// Without flush, the texture loads now with the negated offset baked in. With
					// flush, only the path is stored, and FontGlyph.load fetches it on first draw.
					if (!flush)
					{
						bodyGlyphs[charCode].texture = GlMatrix.loadTexture(path + "_BORDER_" + String.valueOf(charCode) + ".png", 1, SpriteFrames.counter);
						bodyGlyphs[charCode].texture.setOffset(-bodyGlyphs[charCode].metrics.offset.x, -bodyGlyphs[charCode].metrics.offset.y);
					}
					else
					{
						bodyGlyphs[charCode].setPath(path + "_BORDER_" + String.valueOf(charCode) + ".png");
					}
					i += 6;
				}
				else if (tag.compareTo("{SH") == 0)
				{
					// Shadow glyph
					i += 3;
					shadowGlyphs[charCode] = new FontGlyph().initDefaults();
					shadowGlyphs[charCode].metrics.offset.x = Integer.parseInt(parts[i].trim());
					shadowGlyphs[charCode].metrics.offset.y = Integer.parseInt(parts[i + 1].trim());
					shadowGlyphs[charCode].metrics.glyphSize.x = Integer.parseInt(parts[i + 2].trim());
					shadowGlyphs[charCode].metrics.glyphSize.y = Integer.parseInt(parts[i + 3].trim());
					shadowGlyphs[charCode].metrics.advance = Integer.parseInt(parts[i + 4].trim());
					String glyphPath = path + "_SHADOW_" + String.valueOf(charCode) + ".png";
					if (!flush)
					{
						shadowGlyphs[charCode].texture = GlMatrix.loadTexture(glyphPath, 1, SpriteFrames.counter);
						shadowGlyphs[charCode].texture.setOffset(-shadowGlyphs[charCode].metrics.offset.x, -shadowGlyphs[charCode].metrics.offset.y);
					}
					else
					{
						shadowGlyphs[charCode].setPath(glyphPath);
					}
					i += 6;
				}
				else if (tag.compareTo("{FC") == 0)
				{
					// Common glyph
					i += 3;
					frontGlyphs[charCode] = new FontGlyph().initDefaults();
					frontGlyphs[charCode].metrics.offset.x = Integer.parseInt(parts[i].trim());
					frontGlyphs[charCode].metrics.offset.y = Integer.parseInt(parts[i + 1].trim());
					frontGlyphs[charCode].metrics.glyphSize.x = Integer.parseInt(parts[i + 2].trim());
					frontGlyphs[charCode].metrics.glyphSize.y = Integer.parseInt(parts[i + 3].trim());
					frontGlyphs[charCode].metrics.advance = Integer.parseInt(parts[i + 4].trim());
					if (!flush)
					{
						frontGlyphs[charCode].texture = GlMatrix.loadTexture(path + "_" + String.valueOf(charCode) + ".png", 1, SpriteFrames.counter);
						frontGlyphs[charCode].texture.setOffset(-frontGlyphs[charCode].metrics.offset.x, -frontGlyphs[charCode].metrics.offset.y);
					}
					else
					{
						frontGlyphs[charCode].setPath(path + "_" + String.valueOf(charCode) + ".png");
					}
					i += 6;
				}
				else
				{
					StringUtils.logMessage("Error loading font! Char = " + String.valueOf(charCode));
				}
			}
			// Tables are cut to one past the highest code parsed.
			bodyGlyphs = (FontGlyph[])StringUtils.copyRange(bodyGlyphs, 0, maxChar + 1);
			frontGlyphs = (FontGlyph[])StringUtils.copyRange(frontGlyphs, 0, maxChar + 1);
			shadowGlyphs = (FontGlyph[])StringUtils.copyRange(shadowGlyphs, 0, maxChar + 1);
		}
		else
		{
			loadSheetDescriptor(data, path, flush);
		}
            return 0;
	}

	/**
	 * The lookup result is parsed as descriptor text, and the font name serves as the texture base
	 * path. flush is always true, so glyph textures load while drawing. An empty lookup is logged
	 * and is still parsed.
	 */
	public final BitmapFont loadFont(String defName)
	{
		String path = FontLookup.find(defName);

		if (path.compareTo("") == 0)
		{
			StringUtils.logMessage("FONT " + defName + " WAS NOT FOUND!!!");
		}
		loadLegacyDescriptor(path, defName, true);
		return this;
	}

	public final Vector2 getScratch()
	{
                if(scratch == null) {
                    scratch = new Vector2().self();
                }
                return scratch;
	}

	public final void setScratch(Vector2 value)
	{
		scratch = value;
	}

	public final boolean isFiltering()
	{
		return filtering;
	}

	public final int setFiltering(boolean value)
	{
		filtering = value;
		return 0;
	}

	public final boolean isWrapping()
	{
		return wrapping;
	}

	public final int setWrapping(boolean value)
	{
		wrapping = value;
		return 0;
	}

	public final FontGlyph[] getFrontGlyphs()
	{
		return frontGlyphs;
	}

	public final int setFrontGlyphs(FontGlyph[] value)
	{
		frontGlyphs = value;
		return 0;
	}

	/**
	 * Taken from the space glyph's glyphSize.y; returns 0 when the font has no space glyph.
	 */
	public int spaceWidth()
	{
		return frontGlyphs[32] == null ? 0 : (int)frontGlyphs[32].metrics.glyphSize.y;
	}

	/**
	 * Measures characters start to end, 1-based and inclusive. Each glyph adds its advance plus
	 * scratch.x, and at a line's end the last glyph's advance is swapped for its width and one
	 * spacing is dropped. Example: two glyphs with advance 10, width 8 and spacing 1 give 11 + 11
	 * - 10 + 8 - 1 = 19. Returns the widest line, or the first line alone when firstLineOnly is
	 * set.
	 */
	public final float measureLine(String text, int start, int end, boolean firstLineOnly)
	{
		float result = 0.0f;
		float w = 0.0f;
		char lastChar = 0;

		for (int i = start; i <= end; i++)
		{
			char charCode = text.charAt(i - 1);
			if (charCode < 0 || charCode >= StringUtils.arrayLength(frontGlyphs) || charCode == '\n' || charCode == '\r')
			{
				if (charCode == '\n')
				{
					if (MathUtil.abs(result) < MathUtil.abs(w))
					{
						result = w - getScratch().x - frontGlyphs[lastChar].metrics.advance + frontGlyphs[lastChar].metrics.glyphSize.x;
					}
					if (firstLineOnly)
					{
						return result;
					}
					w = 0.0f;
					lastChar = charCode;
				}
			}
			else if (frontGlyphs[charCode] != null)
			{
				w = w + frontGlyphs[charCode].metrics.advance + getScratch().x;
				lastChar = charCode;
			}
		}

		// A trailing space keeps its full advance and is not trimmed to its glyph width.
		if (lastChar >= 0 && lastChar < StringUtils.arrayLength(frontGlyphs) && lastChar != ' ' && frontGlyphs[lastChar] != null)
		{
			w = w - frontGlyphs[lastChar].metrics.advance + frontGlyphs[lastChar].metrics.glyphSize.x;
		}
		result = (MathUtil.abs(result) < MathUtil.abs(w)) ? w - getScratch().x : result;
		return result;
	}

	public final float measure(String text)
	{
		return measureLine(text, 1, text.length(), false);
	}

	/**
	 * Draws characters start to howMany, 1-based and inclusive, from the given table; -1 or a
	 * count past the end means the rest of the text. justify 1 draws from x, 2 centres the line on
	 * x and 3 ends the line at x.
	 */
	public int drawText(String text, float x, float y, FontGlyph[] glyphs, int justify, int start, int howMany)
	{
            int shiftX = 0;
            if(howMany == -1 || howMany > text.length()) {
                howMany = text.length();
            }
            // The shift is measured with firstLineOnly, so only the line being drawn counts.
            if(justify != 1) {
                int end;
                if(howMany != -1) {
                    end = howMany;
                } else {
                    end = text.indexOf("\n", start);
                }
                if(end < 0 || end > howMany) {
                    end = howMany;
                }
                if(justify == 2) {
                    shiftX = (int)(measureLine(text, start, end, true) / 2.0f);
                } else if(justify == 3) {
                    shiftX = (int)measureLine(text, start, end, true);
                }
            }
            float cx = x;
            for(int i = start; i <= howMany; i++) {
                int ch = text.charAt(i-1);
                if(ch < 0 || ch >= StringUtils.arrayLength(glyphs)) {
                    continue;
                }

                // A newline draws the rest through a recursive call one line lower, spaced by the
                // space glyph's height plus scratch.y, so each line is justified on its own.
                if(ch == 10) {
                    drawText(text, x, y + (frontGlyphs[32].metrics.glyphSize.y + getScratch().y), glyphs, justify, i + 1, howMany);
                    return 0;
                }

                if(glyphs[ch] != null) {
                    if(glyphs[ch].isReady() == false) {
                        glyphs[ch].load();
                    }

                    // A glyph with its own texture already carries its offset. Sheet glyphs are
                    // cut from their page at the source rectangle and offset by hand.
                    if(glyphs[ch].texture != null) {
                        GlMatrix.draw(glyphs[ch].texture, cx - shiftX, y, 0);
                    } else if (glyphs[ch].charCode >= 0 && glyphs[ch].charCode < StringUtils.arrayLength(pages)) {
                        GlMatrix.draw(pages[glyphs[ch].charCode], cx + -shiftX + glyphs[ch].metrics.offset.x, y + glyphs[ch].metrics.offset.y, (int)glyphs[ch].source.x, (int)glyphs[ch].source.y, (int)glyphs[ch].size.x, (int)glyphs[ch].size.y, 0);
                    }

                    // The advance always comes from the front table, so the shadow and body passes
                    // stay aligned with the front pass.
                    cx += (frontGlyphs[ch].metrics.advance + getScratch().x);
                }
            }

            return 0;
	}

	/**
	 * type 1 selects body glyphs, 0 selects front glyphs and any other value selects shadow
	 * glyphs.
	 */
	public final int drawTextSet(String text, float x, float y, int type, int justify, int start, int howMany)
	{
		if (type == 1)
		{
			drawText(text, x, y, bodyGlyphs, justify, start, howMany);
		}
		else if (type == 0)
		{
			drawText(text, x, y, frontGlyphs, justify, start, howMany);
		}
		else
		{
			drawText(text, x, y, shadowGlyphs, justify, start, howMany);
		}
		return 0;
	}

	public final int drawTextAll(String text, float x, float y, int justify, int start, int howMany)
	{
            // Passes are painted back to front: shadow when wrapping is on, body when filtering is
            // on, and front in every case.
            if(isWrapping()) {
                drawTextSet(text, x, y, 2, justify, start, howMany);
            }

            if(isFiltering()) {
                drawTextSet(text, x, y, 1, justify, start, howMany);
            }

            drawTextSet(text, x, y, 0, justify, start, howMany);
            return 0;
    }

	public final int drawLayer(String text, float x, float y, int justify)
	{
		// Start 1 and count -1 draw the whole text.
		drawTextAll(text, x, y, justify, 1, -1);
		return 0;
	}

	public final int drawAt(String text, float x, float y)
	{
		drawLayer(text, x, y, 1);
		return 0;
	}

	public final SpriteFrames[] getPages()
	{
		return pages;
	}

	public final int setPages(SpriteFrames[] value)
	{
		pages = value;
		return 0;
	}

	public final FontGlyph[] getBodyGlyphs()
	{
		return bodyGlyphs;
	}

	public final int setBodyGlyphs(FontGlyph[] value)
	{
		bodyGlyphs = value;
		return 0;
	}

	public final FontGlyph[] getShadowGlyphs()
	{
		return shadowGlyphs;
	}

	public final int setShadowGlyphs(FontGlyph[] value)
	{
		shadowGlyphs = value;
		return 0;
	}
}

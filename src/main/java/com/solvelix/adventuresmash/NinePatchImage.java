/*
 * Pooled widget that draws a texture as a nine-patch. setSlices turns four split points into six
 * fractions, and layoutQuads cuts the texture into corner, edge and center quads sized to the
 * widget; applyTexture later draws those quads one by one. setImagePath and loadTexture retain the
 * new texture and release the old one, and reset releases it again before the object goes back to
 * pool 23. Layout runs again on width changes, on every update, when the display scale is
 * refreshed, and on refresh while a load is still pending. Quads come from PooledQuad's shared
 * pool and go back to it.
 */
package com.solvelix.adventuresmash;

class NinePatchImage extends Widget {
	/**
	 * Path passed to TextureLoader; when it is empty, loadTexture leaves texture null.
	 */
	String imagePath = "";


	/**
	 * Retained by loadTexture and released before it is replaced or when reset runs.
	 */
	Texture texture = null;
	/**
	 * Set when a texture is loaded and cleared by layoutQuads once that texture is no longer
	 * loading, so onRefresh retries layout only until then.
	 */
	boolean textureLoaded = false;
	/**
	 * Quads of the current layout in draw order: top row, then each middle row, then the bottom
	 * row, each from left to right.
	 */
	QuadPool quads = new QuadPool().init();
	/**
	 * Smaller of the two values given to setScale. It starts at 0, and layoutQuads does nothing
	 * while it is 0 or less.
	 */
	float scale = 0.0F;
	/**
	 * Shares of the texture width for the left, center and right columns, which sum to 1 after
	 * setSlices; the three fields below do the same for rows.
	 */
	float leftFraction = 0.0F;
	float centerFraction = 0.0F;
	float rightFraction = 0.0F;
	float topFraction = 0.0F;
	float centerVFraction = 0.0F;
	float bottomFraction = 0.0F;
	/**
	 * Bit 1 set skips the center tiles of the middle rows, leaving the middle empty.
	 */
	int flags = 0;


	public final NinePatchImage withId(final int ordinal) {
		super.setPoolId(ordinal);
		return this;
	}


	/**
	 * Reuses a free instance from pool 23 when there is one, otherwise makes a new one tagged with
	 * that id.
	 */
	public static Object obtain() {
		ObjectPool p = PooledObject.poolAt(23);
		return p.size() > 0 ? p.pop() : new NinePatchImage().withId(23);
	}


	@Override
	public final float getWidth() {
		return super.getWidth();
	}


	/**
	 * Hands every quad back to PooledQuad's shared pool before emptying the list, so no quad from
	 * an earlier layout may be kept.
	 */
	public final int clearQuads() {
		if(this.quads != null) {
			int count = this.quads.size();
			for(int i = 0; i < count; ++i) {
				this.quads.get(i).recycle();
			}

			this.quads.clear();
		}
		return 0;
	}


	@Override
	public final float getHeight() {
		return super.getHeight();
	}


	/**
	 * A width change lays out the quads again at once.
	 */
	@Override
	public final int setWidth(final float value) {
		super.setWidth(value);
		this.layoutQuads();
		return 0;
	}


	/**
	 * Rounds half up by adding 0.5 and truncating: 23.5 gives 24 and 23.4 gives 23. Truncation
	 * goes toward zero, so -0.7 gives 0.
	 */
	public final float roundPixel(final float value) {
		return (int)(0.5F + value);
	}


	// Corners keep their size; edges and center are tiled to fill the widget.
	public final int layoutQuads() {
		// Old quads are recycled first, so every early return below leaves nothing to draw.
		this.clearQuads();
		// While the texture is still loading, textureLoaded stays set, so onRefresh calls back
		// here until loading ends.
		if(this.texture == null || this.texture.isLoading()) {
			return 0;
		}
		this.textureLoaded = false;
		if(this.texture.isEmpty() || this.scale <= 0.0F) {
			return 0;
		}
		float displayWidth = this.getWidth();
		float displayHeight = this.getHeight();
		if(displayWidth <= 0.0F || displayHeight <= 0.0F) {
			return 0;
		}
		float textureWidth = this.texture.getWidth();
		float textureHeight = this.texture.getHeight();
		if(textureWidth <= 0.0F || textureHeight <= 0.0F) {
			return 0;
		}
		// Source sizes in texture pixels. For example, a texture 100 pixels wide with fractions
		// 0.25, 0.5 and 0.25 gives 25, 50 and 25.
		float patchLeftWidth = this.roundPixel(this.leftFraction * textureWidth);
		float patchCenterWidth = this.roundPixel(this.centerFraction * textureWidth);
		float patchRightWidth = this.roundPixel(this.rightFraction * textureWidth);
		float patchTopHeight = this.roundPixel(this.topFraction * textureHeight);
		float patchCenterHeight = this.roundPixel(this.centerVFraction * textureHeight);
		float patchBottomHeight = this.roundPixel(this.bottomFraction * textureHeight);
		// Texture x and y where the right column and the bottom row begin: 100 - 25 = 75 in the
		// same example.
		float textureCenterWidth = textureWidth - patchRightWidth;
		float textureCenterHeight = textureHeight - patchBottomHeight;
		float targetLeftWidth = this.roundPixel(this.scale * textureWidth * this.leftFraction);
		float targetCenterWidth = this.roundPixel(this.scale * textureWidth * this.centerFraction);
		float targetRightWidth = this.roundPixel(textureWidth * this.scale * this.rightFraction);
		float targetTopHeight = this.roundPixel(this.scale * textureHeight * this.topFraction);
		float targetCenterHeight = this.roundPixel(this.scale * textureHeight * this.centerVFraction);
		float targetBottomHeight = this.roundPixel(this.scale * textureHeight * this.bottomFraction);
		// Columns are the two corners plus as many center tiles as fit, rounded. At scale 1, a
		// widget 280 wide gives (280 - 50) / 50 = 4.6, which rounds to 5, plus 2 = 7.
		int patchColumns = (int)(this.roundPixel((displayWidth - (targetLeftWidth + targetRightWidth)) / targetCenterWidth) + 2.0F);
		int patchRows = (int)(this.roundPixel((displayHeight - (targetTopHeight + targetBottomHeight)) / targetCenterHeight) + 2.0F);
		// When no center tile fits, only the corners remain and the center width drops out of the
		// totals below; a width of 60 gives 0.2, which rounds to 0.
		if(patchColumns <= 2) {
			patchColumns = 2;
			targetCenterWidth = 0.0F;
		}
		if(patchRows <= 2) {
			patchRows = 2;
			targetCenterHeight = 0.0F;
		}
		int centerColumns = patchColumns - 2;
		int centerRows = patchRows - 2;
		// Stretch factor that makes the tiles fill the widget: 280 / (5 * 50 + 25 + 25) = 0.933.
		// In the width-60 case it is 60 / 50 = 1.2, so each corner becomes 30.
		float scaleX = displayWidth / (centerColumns * targetCenterWidth + targetLeftWidth + targetRightWidth);
		float scaleY = displayHeight / (centerRows * targetCenterHeight + targetTopHeight + targetBottomHeight);
		// Rounding each tile can miss the widget size: 23 + 5 * 47 + 23 = 281 for a width of 280,
		// so setContentScale below scales the drawing by 280 / 281.
		float leftWidth = this.roundPixel(targetLeftWidth * scaleX);
		float centerWidth = this.roundPixel(targetCenterWidth * scaleX);
		float rightWidth = this.roundPixel(scaleX * targetRightWidth);
		float topHeight = this.roundPixel(targetTopHeight * scaleY);
		float centerHeight = this.roundPixel(targetCenterHeight * scaleY);
		float bottomHeight = this.roundPixel(targetBottomHeight * scaleY);
		float totalWidth = centerColumns * centerWidth + leftWidth + rightWidth;
		float totalHeight = centerRows * centerHeight + topHeight + bottomHeight;
		this.setContentScale(displayWidth / totalWidth, displayHeight / totalHeight);
		float leftX = 0.0F;
		float topY = 0.0F;
		float centerX = leftX + leftWidth;
		float rightX = leftX + totalWidth - rightWidth;
		float centerY = topY + topHeight;
		float bottomY = topY + totalHeight - bottomHeight;
		// Drawn size divided by source size for each tile, passed as each quad's third and fourth
		// values.
		float leftU = leftWidth / patchLeftWidth;
		float centerU = centerWidth / patchCenterWidth;
		float rightU = rightWidth / patchRightWidth;
		float topV = topHeight / patchTopHeight;
		float centerV = centerHeight / patchCenterHeight;
		float bottomV = bottomHeight / patchBottomHeight;
		// Each quad takes its position in the widget, the ratios above, then its source rectangle
		// in texture pixels.
		this.quads.add(PooledQuad.create(0.0F, 0.0F, leftU, topV, 0.0F, 0.0F, patchLeftWidth, patchTopHeight));

		int x;
		for(x = 0; x < centerColumns; ++x) {
			this.quads.add(PooledQuad.create(centerX + x * centerWidth, 0.0F, centerU, topV, patchLeftWidth, 0.0F, patchCenterWidth, patchTopHeight));
		}

		this.quads.add(PooledQuad.create(rightX, 0.0F, rightU, topV, textureCenterWidth, 0.0F, patchRightWidth, patchTopHeight));
		x = 0;
		// x is reused here as a flag; 1 means the middle rows skip their center tiles.
		if((this.flags & 1) == 1) {
			x = 1;
		}

		for(int y = 0; y < centerRows; ++y) {
			float script = centerY + y * centerHeight;
			this.quads.add(PooledQuad.create(0.0F, script, leftU, centerV, 0.0F, patchTopHeight, patchLeftWidth, patchCenterHeight));
			if(x == 0) {
				for(int z = 0; z < centerColumns; ++z) {
					this.quads.add(PooledQuad.create(centerX + z * centerWidth, script, centerU, centerV, patchLeftWidth, patchTopHeight, patchCenterWidth, patchCenterHeight));
				}
			}

			this.quads.add(PooledQuad.create(rightX, script, rightU, centerV, textureCenterWidth, patchTopHeight, patchRightWidth, patchCenterHeight));
		}

		this.quads.add(PooledQuad.create(0.0F, bottomY, leftU, bottomV, 0.0F, textureCenterHeight, patchLeftWidth, patchBottomHeight));

		for(x = 0; x < centerColumns; ++x) {
			this.quads.add(PooledQuad.create(centerX + x * centerWidth, bottomY, centerU, bottomV, patchLeftWidth, textureCenterHeight, patchCenterWidth, patchBottomHeight));
		}

		this.quads.add(PooledQuad.create(rightX, bottomY, rightU, bottomV, textureCenterWidth, textureCenterHeight, patchRightWidth, patchBottomHeight));
		this.markDirty(false);
		return 0;
	}


	@Override
	public final int onUpdate(final float dt) {
		super.onUpdate(dt);
		this.layoutQuads();
		return 0;
	}


	/**
	 * Releases any earlier texture before loading, so the widget keeps one retained texture at a
	 * time. A widget that is still 0 by 0 takes the texture's size through setSize; otherwise, or
	 * when there is no texture, the quads are laid out again here.
	 */
	public final int loadTexture() {
		if(this.texture != null) {
			this.texture.release();
		}

		this.texture = null;
		if(this.imagePath.length() != 0) {
			this.texture = TextureLoader.load(this.imagePath, false, true);
			this.texture.retain();
			this.textureLoaded = true;
		}

		if(this.getWidth() == 0.0F && this.getHeight() == 0.0F) {
			if(this.texture != null) {
				this.setSize(this.texture.getWidth(), this.texture.getHeight());
			}
			else {
				this.layoutQuads();
			}
		}
		else {
			this.layoutQuads();
		}

		return 0;
	}


	public final int setImagePath(final String path) {
		this.imagePath = path;
		this.loadTexture();
		return 0;
	}


	/**
	 * Clamps the splits, then stores them as fractions. Left is held between 0.1 and 0.8; right
	 * must exceed left (otherwise it becomes left + 0.1) and is capped at 0.95. Top and bottom
	 * follow the same rules, with a cap of 0.9 on bottom. For example, splits of 0.05 and 0.05
	 * become 0.1 and 0.2, giving fractions 0.1, 0.1 and 0.8.
	 */
	public final int setSlices(final float horizontalSplit, final float rightSplit, final float verticalSplit, final float bottomSplit, final float scale, final float cornerScale) {
		float left = horizontalSplit;
		float right = rightSplit;
		float top = verticalSplit;
		float bottom = bottomSplit;
		if(horizontalSplit < 0.1F) {
			left = 0.1F;
		}

		if(left > 0.8F) {
			left = 0.8F;
		}

		if(right <= left) {
			right = left + 0.1F;
		}

		if(right > 0.95F) {
			right = 0.95F;
		}

		if(verticalSplit < 0.1F) {
			top = 0.1F;
		}

		if(top > 0.8F) {
			top = 0.8F;
		}

		if(bottomSplit <= top) {
			bottom = top + 0.1F;
		}

		if(bottom > 0.9F) {
			bottom = 0.9F;
		}

		this.leftFraction = left;
		this.centerFraction = right - left;
		this.rightFraction = 1.0F - right;
		this.topFraction = top;
		this.centerVFraction = bottom - top;
		this.bottomFraction = 1.0F - bottom;
		// The scale is set before layout because layoutQuads does nothing while it is 0 or less.
		this.setScale(scale, cornerScale);
		this.layoutQuads();
		return 0;
	}


	/**
	 * Keeps the smaller of the two values so both axes scale alike; 1.5 and 2 give 1.5.
	 */
	public final int setScale(final float horizontal, final float vertical) {
		if(horizontal < vertical) {
			this.scale = horizontal;
		}
		else {
			this.scale = vertical;
		}

		return 0;
	}


	/**
	 * Base init runs first, and the image loads before setSlices so that the final layout uses the
	 * new texture. repeatType becomes flags and worldWidth the depth; textureCenterWidth through
	 * alignMask are the splits, and alignment with clipLeft is the scale pair.
	 */
	public final int init(final Widget parent, final int flags, final Widget2 layout, final String effectName, final int repeatType, final float textureCenterWidth, final float duration, final float darkness, final float alignMask, final float alignment, final float clipLeft, final int worldWidth) {
		super.init(parent, flags, layout, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0, 1.0F, 16777215);
		this.setImagePath(effectName);
		this.flags = repeatType;
		this.setDepth(worldWidth);
		this.setSlices(textureCenterWidth, duration, darkness, alignMask, alignment, clipLeft);
		return 0;
	}


	public static NinePatchImage create(final Widget parent, final int flags, final Widget2 layout, final String effectName, final int repeatType, final float textureCenterWidth, final float duration, final float darkness, final float alignMask, final float alignment, final float clipLeft, final int worldWidth) {
		// Takes a pooled or new instance and runs init on it, overwriting the values reset left
		// behind.
		NinePatchImage result = StringUtils.cast(NinePatchImage.class, obtain());
		result.init(parent, flags, layout, effectName, repeatType, textureCenterWidth, duration, darkness, alignMask, alignment, clipLeft, worldWidth);
		return result;
	}


	/**
	 * Clears the instance before pooling: releases the texture, recycles the quads, sets scale
	 * back to 1 and clears flags.
	 */
	@Override
	public final int reset() {
		this.imagePath = "";
		if(this.texture != null) {
			this.texture.release();
		}

		this.texture = null;
		this.textureLoaded = false;
		this.scale = 1.0F;
		this.flags = 0;
		this.clearQuads();
		return 0;
	}


	@Override
	public final int onRefresh(final float step) {
		// Lays out again only while a load is pending; see textureLoaded.
		if(this.textureLoaded) {
			this.layoutQuads();
		}
		return 0;
	}


	@Override
	public final int refreshFromParent() {
		super.refreshFromParent();
		// Takes the display's scale, smaller axis first, and lays out again; without a display the
		// old scale stays.
		if(this.getDisplay() != null) {
			this.setScale(this.getDisplay().getScaleX(), this.getDisplay().getScaleY());
			this.layoutQuads();
		}
		return 0;
	}


	@Override
	public final int applyBounds() {
		// Rounds the draw position so that the quads land on whole pixels.
		Renderer.translate(this.roundPixel(this.getDrawX()), this.roundPixel(this.getDrawY()));
		return 0;
	}


	/**
	 * Draws each quad from the current texture in list order; nothing is drawn without both quads
	 * and a texture.
	 */
	public final int applyTexture() {
		if(this.quads != null && this.texture != null) {
			int count = this.quads.size();

			for(int i = 0; i < count; ++i) {
				this.quads.get(i).drawTo(this.texture);
			}
		}
		return 0;
	}


	@Override
	public final int onTextureChanged() {
		if(this.texture != null) {
			this.applyTexture();
		}
		return 0;
	}
}

package com.solvelix.adventuresmash;

/**
 * One image region of an AtlasSource, drawn at a position with its own and its parent's rotation
 * and scale.
 */
interface Sprite
{
	int getWidth();

	int getHeight();

	int getOffsetX();

	int getOffsetY();

	int getRegionWidth();

	int getRegionHeight();

	boolean isLoaded();

	void draw(float x, float y, float rotation, float scaleX, float scaleY, float parentRotation, float parentScaleX, float parentScaleY, float offsetX, float offsetY, float[] vertices);
}

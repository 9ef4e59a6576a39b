/*
 * Holds per-draw sprite state: two sprite frame sets, frame index and count, scale, offset,
 * rotation, colour, blend mode, UV bounds and a 192-float vertex buffer. flush pushes the current
 * GlMatrix transform to the device only when dirty is non-zero, then clears the flag.
 */
package com.solvelix.adventuresmash;

class RenderState
{
	public final RenderState self()
	{
		return RenderState.this;
	}

	SpriteFrames textureA;
	SpriteFrames textureB;
	int frameIndex;
	int frameCount;
	float scaleX;
	float offsetX;
	float offsetY;
	float scaleY;
	float rotation;
	float alpha;
	int tileX;
	int dirty;
	float colorR;
	float colorG;
	float colorB;
	float colorA;
	int blendMode;
	float uMin;
	float vMin;
	float uMax;
	float vMax;
	float[] vertices;

	RenderState()
	{
		RenderState.this.textureA = null;
		RenderState.this.textureB = null;
		RenderState.this.frameIndex = 0;
		RenderState.this.frameCount = 0;
		RenderState.this.scaleX = 1.0F;
		RenderState.this.offsetX = 0.0F;
		RenderState.this.offsetY = 0.0F;
		RenderState.this.scaleY = 1.0F;
		RenderState.this.rotation = 0.0F;
		RenderState.this.alpha = 0.0F;
		RenderState.this.tileX = 0;
		RenderState.this.dirty = 0;
		RenderState.this.colorR = 0.0F;
		RenderState.this.colorG = 0.0F;
		RenderState.this.colorB = 0.0F;
		RenderState.this.colorA = 0.0F;
		RenderState.this.blendMode = 0;
		RenderState.this.uMin = 0.0F;
		RenderState.this.vMin = 0.0F;
		RenderState.this.uMax = 0.0F;
		RenderState.this.vMax = 0.0F;
		RenderState.this.vertices = new float[192];
	}

	public final int flush()
	{
		// Any non-zero dirty value triggers the push of the current matrix's six values: ix, iy,
		// jx, jy, tx and ty.
		if (RenderState.this.dirty != 0)
		{
			GlMatrix.device.setMatrix(GlMatrix.current.ix, GlMatrix.current.iy, GlMatrix.current.jx, GlMatrix.current.jy, GlMatrix.current.tx, GlMatrix.current.ty);
			RenderState.this.dirty = 0;
		}
		return 0;
	}
}

/*
 * Reusable quad record with one static free list. obtain pops a quad from that list or makes a new
 * one, create fills all eight values, and recycle pushes the quad back. drawTo passes the values
 * to Texture.draw, truncating x, y, width and height to ints.
 */
package com.solvelix.adventuresmash;

class PooledQuad {
	/**
	 * Shared by every quad; NinePatchImage.clearQuads returns its quads here.
	 */
	static QuadPool pool = new QuadPool().init();
	float u = 0.0F;
	float v = 0.0F;
	float uRange = 0.0F;
	float vRange = 0.0F;
	float x = 0.0F;
	float y = 0.0F;
	float width = 0.0F;
	float height = 0.0F;


	/**
	 * The caller must drop its reference, since a later obtain may hand out the same object again.
	 */
	public final int recycle() {
		pool.add(this);
		return 0;
	}


	public final PooledQuad self() {
		return this;
	}


	public static PooledQuad obtain() {
		if(pool.isEmpty()) {
			return new PooledQuad().self();
		}
		return pool.pop();
	}


	public final int set(final float u, final float v, final float uRange, final float vRange, final float x, final float y, final float width, final float height) {
		this.u = u;
		this.v = v;
		this.uRange = uRange;
		this.vRange = vRange;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		return 0;
	}


	public static PooledQuad create(final float u, final float v, final float uRange, final float vRange, final float x, final float y, final float width, final float height) {
		PooledQuad result = obtain();
		result.set(u, v, uRange, vRange, x, y, width, height);
		return result;
	}


	public final int drawTo(final Texture target) {
		target.draw(this.u, this.v, (int)this.x, (int)this.y, (int)this.width, (int)this.height, 0.0F, this.uRange, this.vRange);
		return 0;
	}
}

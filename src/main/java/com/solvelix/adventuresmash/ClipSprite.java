/*
 * Draws one diagonal line across a box given by two corner points, and recycles its instances
 * through object pool slot 8. create takes an instance from obtain, then init places it with
 * setClip and sets its alignment. setClip turns the two corners into a top-left position and a
 * positive size. It also records in flipped whether exactly one axis arrived reversed. draw reads
 * flipped to choose which diagonal to draw, and reset clears it for reuse.
 */
package com.solvelix.adventuresmash;

class ClipSprite
	extends Widget
{	
	// Instance Data
	boolean flipped = false;
		
	/**
	 * Pops an instance from pool slot 8 if that pool holds any. Otherwise it builds a new one and
	 * tags it with pool type 8, the same slot this method pops from.
	 */
	public static Object obtain()
	//----------------------------------------------------------------------------
	{
		// Reuse a pooled instance when one is available
		ObjectPool pool = PooledObject.poolAt(8);

		if (pool.size() > 0)
			return pool.pop();

		return new ClipSprite().setFrame(8);
	}

	public static ClipSprite create(Widget parent, int id, float minX, float minY, float maxX, float maxY, int align)
	//----------------------------------------------------------------------------
	{
		// obtain returns Object, so the result is cast before the bounds are applied.
		ClipSprite sprite = StringUtils.cast(ClipSprite.class, obtain());
		sprite.init(parent, id, minX, minY, maxX, maxY, align);
		return sprite;
	}

	public final int init(Widget parent, int id, float minX, float minY, float maxX, float maxY, int align)
	//----------------------------------------------------------------------------
	{
		// The base widget starts with zero geometry; setClip below sets the real position and size
		// from the corners.
		super.init(parent, id, 0,0, 0,0, 0,0, 1,1, 0, 0, 1.0f, 0xffffff);
		
		setClip(minX, minY, maxX, maxY);
		
		setAlignment(align);
		
		return 0;
	}

///////////////////////////////////////////////////////////////////////////////

	public final ClipSprite setFrame(int containerId)
	//----------------------------------------------------------------------------
	{
		super.setPoolType(containerId);
	
		return this;
	}
	
	@Override
	public final int draw()
	//----------------------------------------------------------------------------
	{			
		// Diagonal from one corner of the bounds to the opposite one
		if (flipped)
			GlMatrix.drawLine(0, getHeight(), getWidth(), 0);
		else
			GlMatrix.drawLine(0,0, getWidth(), getHeight());
			
		return 0;
	}

	/**
	 * Accepts the corners in any order. Example: minX=10, maxX=50, minY=40, maxY=0 gives x=10,
	 * y=0, size 40x40 and zone=1, so flipped is true. draw then goes from (0,40) to (40,0), which
	 * joins the given corners (10,40) and (50,0). When both axes are reversed, zone=2 and the
	 * normal diagonal already joins the given corners.
	 */
	public final int setClip(float minX, float minY, float maxX, float maxY)
	//----------------------------------------------------------------------------
	{
		int x, y, zone = 0;
		
		// Equal coordinates take the else branch and count as reversed; that axis then has zero
		// size, so both diagonals coincide.
		if (minX < maxX)
			x = (int)minX;
		else
		{
			x = (int)maxX;
			zone++;
		}
		
		if (minY < maxY)
			y = (int)minY;
		else
		{
			y = (int)maxY;
			zone++;
		}
				
		// The position is truncated to int, but the size uses the unrounded float differences.
		setPosition(x,y);
		setSize(MathUtil.abs(minX-maxX), MathUtil.abs(minY-maxY));
		
		// Exactly one reversed axis means the other diagonal
		if (zone == 1)
			flipped = true;
		else
			flipped = false;
		
		return 0;
	}

	/**
	 * A pooled instance restarts with the normal diagonal; the next setClip sets flipped again
	 * anyway.
	 */
	@Override
	public final int reset()
	//----------------------------------------------------------------------------
	{
		flipped = false;
		
		return 0;
	}
}

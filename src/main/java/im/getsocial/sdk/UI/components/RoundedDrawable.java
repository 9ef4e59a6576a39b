package im.getsocial.sdk.UI.components;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * ShapeDrawable filled with one color, with corners rounded according to ROUND_TYPE.
 */
public class RoundedDrawable extends ShapeDrawable{

	public static enum ROUND_TYPE
	{
		ROUNDED,
		ROUNDED_TOP,
		ROUNDED_BOTTOM,
		ROUNDED_LEFT,
		ROUNDED_RIGHT,
		NONE,

	}
	private int color;
	/**
	 * Used by the two-argument constructor, which rounds all four corners.
	 */
	private ROUND_TYPE type = ROUND_TYPE.ROUNDED;
	private float radius;

	/**
	 * wrapper constructor of {@link ShapeDrawable} that uses given color filler for all radii
	 *
	 * @param color
	 * @param radius
	 */
	public RoundedDrawable(int color, float radius) {
		this.color = color;
		this.radius = radius;
		init();
	}

	/**
	 * wrapper constructor of {@link ShapeDrawable} that allows user to construct a round rect drawable with any roundtype
	 *
	 * @param color
	 * @param radius
	 * @param type
	 */
	public RoundedDrawable(int color, float radius, ROUND_TYPE type) {
		this.color = color;
		this.type = type;
		this.radius = radius;
		init();
	}

	/**
	 * initializes the drawable by constructing shape using {@link RoundRectShape} and type and color both passed into constructor
	 */
	private void init()
	{
		// Null inset and inner radii give a solid shape with no hole.
		RoundRectShape r = new RoundRectShape(generateRadii(type), null, null);
		setShape(r);
		getPaint().setColor(color);
	}

	/**
	 * Analyzes type parameters and then generates a radii array as defined by RoundrectShape spec
	 *
	 * @param type - ROUNDING TYPE
	 * @return - radii array
	 */
	private float[] generateRadii(ROUND_TYPE type)
	{
		// Each case fills the eight values RoundRectShape takes: x/y radius pairs for top-left,
		// top-right, bottom-right and bottom-left. Example: ROUNDED_RIGHT with radius 8 gives
		// {0,0,8,8,8,8,0,0}.
		float[] r = new float[8];
		switch (type)
		{
			case ROUNDED:
			{
				r = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
				break;
			}

			case ROUNDED_TOP:
			{
				r = new float[] {radius, radius, radius, radius, 0, 0, 0, 0};
				break;
			}

			case  ROUNDED_BOTTOM:
			{
				r = new float[] {0, 0, 0, 0, radius, radius, radius, radius};
				break;
			}

			case ROUNDED_RIGHT:
			{
				r = new float[] {0, 0, radius, radius, radius, radius, 0, 0};
				break;
			}

			case ROUNDED_LEFT:
			{
				r = new float[] {radius, radius, 0, 0, 0, 0, radius, radius};
				break;
			}
		}
		return r;
	}
}

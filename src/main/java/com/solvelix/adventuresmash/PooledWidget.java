/*
 * A widget that is reused through shared pool slot 11 and renders by clipping to its own size.
 * obtainPooled takes a freed instance when that slot holds one, or else builds a new one tagged
 * with index 11. Each create overload then runs the matching setup. Both setups reset the base
 * widget with fixed default scale, alpha and colour values and set the given lifetime.
 */
package com.solvelix.adventuresmash;

class PooledWidget extends Widget
{
    public final PooledWidget withIndex(int index)
    {
        super.setPoolIndex(index);
        return this;
    }

	public static Object obtainPooled()
	{
        ObjectPool slot = PooledObject.poolAt(11);
        return slot.count() > 0 ? slot.take() : new PooledWidget().withIndex(11);
	}
	
	public final int setup(Widget parent, int tag, float x, float y, float width, float height, int lifetime)
	{
		super.init(parent, tag, x, y, width, height, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 0xFFFFFF);
		setLifetime(lifetime);
		return 0;
	}
	
	public final int setup(Widget parent, int tag, Widget2 info, int lifetime)
	{
		super.initFromLayout(parent, tag, info, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 0xFFFFFF);
		setLifetime(lifetime);
		return 0;
	}
	
	@Override
	public final int render()
	{
		// Sets a clip from its origin to its current width and height; it draws nothing itself.
		GlMatrix.setClip(0.0f, 0.0f, getWidth(), getHeight());
		return 0;
	}

    public static PooledWidget create(Widget parent, int tag, float x, float y, float width, float height, int lifetime)
    {
        PooledWidget obj = StringUtils.cast(PooledWidget.class, obtainPooled());
        obj.setup(parent, tag, x, y, width, height, lifetime);
        return obj;
    }

    public static PooledWidget create(Widget parent, int tag, Widget2 info, int lifetime)
    {
        PooledWidget obj = StringUtils.cast(PooledWidget.class, obtainPooled());
        obj.setup(parent, tag, info, lifetime);
        return obj;
    }
}

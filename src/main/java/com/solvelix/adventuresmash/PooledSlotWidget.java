/*
 * A touchable slot widget drawn from object pool 5. create takes a pooled instance or makes a new
 * one, then layout attaches it to a parent and rect. clearState returns the indexes to -1 and the
 * offsets to zero. draw sizes the widget from its rect plus the extra offsets and gives each child
 * its own sub-rect. onTouch sends a packed code and two indexes to EffectPlayer.
 */
package com.solvelix.adventuresmash;

class PooledSlotWidget extends Widget {
	/**
	 * -1 means unset, and clearState restores it.
	 */
	int slotIndex = -1;
	int rowIndex = -1;
	int colIndex = -1;
	boolean dirty = true;
	boolean pressed = false;
	float offsetX = 0.0F;
	float extraX = 0.0F;
	float extraY = 0.0F;

	@Override
	public final int clearState() {
		this.dirty = true;
		this.pressed = false;
		this.offsetX = 0.0F;
		this.colIndex = -1;
		this.slotIndex = -1;
		this.rowIndex = -1;
		this.extraX = 0.0F;
		this.extraY = 0.0F;
		return 0;
	}

	@Override
	public final int onTouch(float touchX, float touchY) {
		// A set row index selects the row branch. Otherwise the code packs the grandparent's depth
		// and sends the slot index.
		if (this.rowIndex > -1) {
			if (hitTest(touchX, touchY, 0.0F, 0.0F)) {
				// The packed value combines 100 with the row's template id.
				int packedValue = ShortPacker.pack(100, this.rowIndex);
				EffectPlayer.play(packedValue, TouchEvent.fromIndex(getColIndex()), TouchEvent.fromIndex(this.rowIndex),
						     getUserData());
			}
		} else if (hitTest(touchX, touchY, 0.0F, 0.0F)) {
			int packedValue = ShortPacker.pack(100, getParentWidget().getParentWidget().getDepth());
			EffectPlayer.play(packedValue, TouchEvent.fromIndex(getColIndex()), TouchEvent.fromIndex(this.slotIndex),
						     getUserData());
		}
		return 0;
	}

	@Override
	public final int draw(Widget2 drawRect, float deltaTime) {
		setSize(drawRect.getWidth(), drawRect.getHeight());
		setPosition(drawRect.getX() + this.extraX, drawRect.getY() + this.extraY);
		ChainedSubtractorH subtractor = getChildren();
		// Children without a matching sub-rect in drawRect are only resized to the whole rect, not
		// drawn.
		if (subtractor != null) {
			IntLinkCursorE cursor = subtractor.keys().iterator();
			while (cursor.hasNext()) {
				int childId = cursor.nextValue();
				Widget childWidget = subtractor.get(childId);
				Widget2 childArea = drawRect.findChild(childId, false);
				if (childArea != null) {
					childWidget.draw(childArea, deltaTime);
				} else {
					childWidget.setSize(drawRect.getWidth(), drawRect.getHeight());
				}
			}
		}
		return 0;
	}

	// The item's place along its list, which draw adds to the row's layout place again.
	@Override
	public final int setExtraX(float x) {
		this.extraX = x;
		return super.setExtraX(x);
	}

	@Override
	public final int setExtraY(float y) {
		this.extraY = y;
		return super.setExtraY(y);
	}

	public final int getSlotIndex() {
		return this.slotIndex;
	}

	public final int setSlotIndex(int slotIndex) {
		this.slotIndex = slotIndex;
		return 0;
	}

	public final int getRowIndex() {
		return this.rowIndex;
	}

	public final int setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
		return 0;
	}

	public final int getColIndex() {
		return this.colIndex;
	}

	public final int setColIndex(int colIndex) {
		this.colIndex = colIndex;
		return 0;
	}

	public final PooledSlotWidget withCapacity(int poolId) {
		super.initPool(poolId);
		return this;
	}

	/**
	 * Reuses a pooled instance when pool 5 holds one; otherwise it makes a new one tagged for pool
	 * 5.
	 */
	public static Object obtain() {
		ObjectPool pool = PooledObject.poolAt(5);
		if (pool.count() > 0) {
			return pool.take();
		}
		return new PooledSlotWidget().withCapacity(5);
	}

	public final int layout(Widget parent, int index, Widget2 rect) {
		super.initWidget(parent, index, rect, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0, 1.0F, 16777215);
		setTouchEnabled(true);
		return 0;
	}

	public static PooledSlotWidget create(Widget parentWidget, int index, Widget2 parentRect) {
		// obtain returns Object, so the result is cast back before layout runs.
		PooledSlotWidget widget = StringUtils.cast(PooledSlotWidget.class, PooledSlotWidget.obtain());
		widget.layout(parentWidget, index, parentRect);
		return widget;
	}
};

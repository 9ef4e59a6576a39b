/*
 * Groups map items (level nodes, labels, entities, markers, tiles) under one world-map label and
 * shows or hides their sprites together. attach takes a label from WorldMap.instance if none is
 * held, sets its position and text, then creates sprites for every tracked item. release removes
 * those sprites in the same order and gives the label back. The add methods take an item out of
 * its list and the remove methods put one in, each changing the item's sprite only while a label
 * is held.
 */
package com.solvelix.adventuresmash;

class UiWidget {
	float posX = 0.0F;
	float posY = 0.0F;
	String label = "";


	int depth = 0;
	RemovableArray components = new RemovableArray().self();
	/**
	 * Non-null exactly while attached; the add and remove methods check it to decide whether to
	 * touch sprites.
	 */
	Widget handle = null;
	RemovableClearableArray controls = new RemovableClearableArray().self();
	RemovableSetArray overlays = new RemovableSetArray().self();
	RemovableListArray sprites = new RemovableListArray().self();
	TimerList timers = new TimerList().init();


	/**
	 * Items stay in their lists while their sprites are removed, so a later attach shows them
	 * again.
	 */
	public final int release() {
		ComponentIterator c = this.components.toList();
		while(c.hasNext()) {
			c.next().removeSprite();
		}

		TimerIterator ti = this.timers.iterator();
		while(ti.hasNext()) {
			ti.next().release();
		}

		ControlIterator di = this.controls.toList();
		while(di.hasNext()) {
			di.next().disposeSprite(false);
		}

		OverlayIterator oi = this.overlays.toSet();
		while(oi.hasNext()) {
			oi.next().removeSprite();
		}

		SpriteIterator s = this.sprites.toList();
		while(s.hasNext()) {
			s.next().dispose();
		}

		if(this.handle != null) {
			WorldMap.instance.addLabel(this.handle);
			this.handle = null;
		}
		return 0;
	}


	public final int tick(final float dt) {
		return 0;
	}


	/**
	 * Takes d out of controls; if a label is held, d's sprite is also disposed with allowPressed
	 * passed through.
	 */
	public final int addControl(final MapEntity d, final boolean allowPressed) {
		this.controls.removeAll(d);
		if(this.handle != null) {
			d.disposeSprite(allowPressed);
		}
		return 0;
	}


	public final int addTimer(final MapLabel t) {
		this.timers.removeAll(t);
		if(this.handle != null) {
			t.release();
		}
		return 0;
	}


	public final int addComponent(final MapLevelNode c) {
		this.components.removeAll(c);
		if(this.handle != null) {
			c.removeSprite();
		}
		return 0;
	}


	public final int addOverlay(final MapMarker o) {
		this.overlays.removeAll(o);
		if(this.handle != null) {
			o.removeSprite();
		}
		return 0;
	}


	public final int addSprite(final BoardTile s) {
		this.sprites.removeAll(s);
		if(this.handle != null) {
			s.dispose();
		}
		return 0;
	}


	/**
	 * The label and position are read only when attach takes a new label, so changes made while
	 * attached show only after release and attach.
	 */
	public final int setLabel(final String t) {
		this.label = t;
		return 0;
	}


	public final UiWidget setPosition(final float x, final float y) {
		this.posX = x;
		this.posY = y;
		return this;
	}


	/**
	 * Every call runs the create step on all items, even when already attached.
	 */
	public final int attach() {
		if(this.handle == null) {
			this.handle = WorldMap.instance.obtainLabel();
			this.handle.setPosition(WorldMap.instance.toScreenX(this.posX), WorldMap.instance.toScreenY(this.posY));
			this.handle.setText(this.label);
		}
		ComponentIterator c = this.components.toList();
		while(c.hasNext()) {
			c.next().addSprite();
		}

		TimerIterator ti = this.timers.iterator();
		while(ti.hasNext()) {
			ti.next().createSprite();
		}

		ControlIterator di = this.controls.toList();
		while(di.hasNext()) {
			di.next().createSprite(false);
		}

		OverlayIterator oi = this.overlays.toSet();
		while(oi.hasNext()) {
			oi.next().addSprite();
		}

		SpriteIterator s = this.sprites.toList();
		while(s.hasNext()) {
			s.next().activate();
		}
		return 0;
	}


	/**
	 * Puts d into controls and, if a label is held, creates its sprite at once.
	 */
	public final int removeControl(final MapEntity d, final boolean includePressed) {
		this.controls.add(d);
		if(this.handle != null) {
			d.createSprite(includePressed);
		}
		return 0;
	}


	public final int removeTimer(final MapLabel t) {
		this.timers.add(t);
		if(this.handle != null) {
			t.createSprite();
		}
		return 0;
	}


	public final int removeComponent(final MapLevelNode c) {
		this.components.add(c);
		if(this.handle != null) {
			c.addSprite();
		}
		return 0;
	}


	public final int removeOverlay(final MapMarker o) {
		this.overlays.add(o);
		if(this.handle != null) {
			o.addSprite();
		}
		return 0;
	}


	public final int removeSprite(final BoardTile s) {
		this.sprites.add(s);
		if(this.handle != null) {
			s.activate();
		}
		return 0;
	}
}

/*
 * Icon-bar button that shows the count of booster slot 1; filter builds it as a frame, a sprite
 * and a text element with id 112. onUpdate enables the button once it is hidden and power 1 is
 * usable, and rewrites the text only when the count differs from shuffleCount.
 */
package com.solvelix.adventuresmash;

class ShuffleButton extends SceneNode {
	int shuffleCount;

	public ShuffleButton() {
		// Starts at -1 so the first active update with a nonnegative count writes the text.
		this.shuffleCount = -1;
	}

	@Override
	public final int onUpdate(float delta) {
		if(!this.isVisible() && IconBarScene.canUsePower(1)) {
			this.setEnabled(true);
		}

		if(this.isActive()) {
			int count = GameState.getBoosterSlot(1).getCount();
			if(this.shuffleCount != count) {
				this.shuffleCount = count;
				Widget graphic = this.getGraphic();
				if(graphic != null) {
					graphic.findElement(112, true).setText(String.valueOf(this.shuffleCount));
				}
			}
		}

		return 0;
	}

	public final ShuffleButton configure(SceneNode parent) {
		super.attachTo(parent, 512, "shuffle");
		this.setKind(4);
		this.addFlags(1);
		this.setFrame(110);
		this.setEnabled(false);
		return this;
	}

	@Override
	public final Widget2 filter(Widget2 parent, boolean selected) {
		Widget2 frame = Widget2.frame(parent, 0.0F, -2.0F, 74.0F, 74.0F, 126, 110).setSolid(false);
		Widget2 icon = Widget2.sprite(frame, 0.0F, 0.0F, 74.0F, 74.0F, 0, 111, "art/iconbar_shuffle", "button_1", true, 0.0F, false).setPivot(0.5F, 0.5F);
		Widget2.text(icon, 2.0F, -2.0F, 32.0F, 32.0F, 20, 112, "", "hdr", 24.0F, 16777215, 7, 0, false);
		return frame;
	}
}

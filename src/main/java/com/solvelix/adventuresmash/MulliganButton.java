package com.solvelix.adventuresmash;

class MulliganButton extends SceneNode {
	/**
	 * Starts at -1 so the first active update writes the label for any non-negative count.
	 */
	int lastValue = -1;


	@Override
	public final int onUpdate(final float dt) {
		if(!isVisible()) {
			if(IconBarScene.canUsePower(3)) {
				setEnabled(true);
			}
		}
		if(isActive()) {
			int current = GameState.getBoosterSlot(3).getCount();
			// The label is rewritten only when the slot 3 count changes.
			if(lastValue != current) {
				lastValue = current;
				Widget w = getGraphic();
				if(w != null) {
					// 142 is the text id that filter creates on the icon image.
					w.findLabel(142, true).setText(String.valueOf(lastValue));
				}
			}
		}
		return 0;
	}


	public final MulliganButton setup(final SceneNode parent) {
		attachTo(parent, 2048, "mulligan");
		setKind(4);
		addFlags(1);
		// Frame 140 matches the group id built in filter.
		setFrame(140);
		setEnabled(false);
		return this;
	}


	@Override
	public final Widget2 filter(final Widget2 parent, final boolean useParent) {
		Widget2 selectorID = Widget2.addGroup(parent, 0.0F, -2.0F, 74.0F, 74.0F, 126, 140).setInteractive(false);
		Widget2 pictureID = Widget2.addImage(selectorID, 0.0F, 0.0F, 74.0F, 74.0F, 0, 141, "art/iconbar_mulligan", "button_1", true, 0.0F, false).setPivot(0.5F, 0.5F);
		Widget2.addText(pictureID, 2.0F, -2.0F, 32.0F, 32.0F, 20, 142, "", "hdr", 24.0F, 16777215, 7, 0, false);
		return selectorID;
	}
}

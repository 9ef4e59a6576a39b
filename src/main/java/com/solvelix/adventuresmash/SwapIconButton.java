/*
 * Icon-bar button for booster slot 0 that shows the slot's count. configure attaches it as "swap"
 * and disabled, and filter builds a group (130), an image (131) and a count label (132). While the
 * button is not visible, onUpdate enables it once power 0 can be used. While it is active,
 * onUpdate rewrites the label only when the count changes.
 */
package com.solvelix.adventuresmash;

class SwapIconButton extends SceneNode {
	/**
	 * Starting at -1 makes the first active update write the label for any count from 0 up.
	 */
	int lastValue = -1;


	@Override
	public final int onUpdate(final float dt) {
		if(!isVisible()) {
			if(IconBarScene.canUsePower(0)) {
				setEnabled(true);
			}
		}
		if(isActive()) {
			int current = GameState.getBoosterSlot(0).getCount();
			if(lastValue != current) {
				lastValue = current;
				Widget w = getGraphic();
				if(w != null) {
					w.findLabel(132, true).setText(String.valueOf(lastValue));
				}
			}
		}
		return 0;
	}


	public final SwapIconButton configure(final SceneNode parent) {
		attachTo(parent, 256, "swap");
		setKind(4);
		addFlags(1);
		setFrame(130);
		setEnabled(false);
		return this;
	}


	@Override
	public final Widget2 filter(final Widget2 parent, final boolean useParent) {
		Widget2 selectorID = Widget2.addGroup(parent, 0.0F, -2.0F, 74.0F, 74.0F, 126, 130).setInteractive(false);
		Widget2 pictureID = Widget2.addImage(selectorID, 0.0F, 0.0F, 74.0F, 74.0F, 0, 131, "art/iconbar_swap", "button_1", true, 0.0F, false).setPivot(0.5F, 0.5F);
		Widget2.addText(pictureID, 2.0F, -2.0F, 32.0F, 32.0F, 20, 132, "", "hdr", 24.0F, 16777215, 7, 0, false);
		return selectorID;
	}
}

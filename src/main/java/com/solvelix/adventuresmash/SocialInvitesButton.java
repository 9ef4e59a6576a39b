/*
 * A button that starts disabled and enables itself once ServiceFacade is initialized and
 * GameState.getLevelCapped(false) is positive.
 */
package com.solvelix.adventuresmash;

class SocialInvitesButton extends SceneNode {

	@Override
	public Widget2 filter(Widget2 rect, boolean safeArea) {
		Widget2 container = Widget2.addContainer(rect, 0.0f, 0.0f, 106.0f, 100.0f, 24, 440).setInteractive(false);
		Widget2.addSprite(container, 0.0f, 0.0f, 106.0f, 106.0f, 24, 441,
				"art/button_invite", "button_1", true, 0.0f, false).setPivot(0.5f, 0.5f);
		return container;
	}

	public SocialInvitesButton init(SceneNode parent) {
		super.attachTo(parent, 65536, "get social invites");
		setFrame(440);
		setEnabled(false);
		return this;
	}

	@Override
	public int onUpdate(float deltaTime) {
		// Checked on every onUpdate call while hidden, so the button appears on the first call
		// where both conditions hold.
		if (!isVisible() && ServiceFacade.initialized && GameState.getLevelCapped(false) > 0) {
			setEnabled(true);
		}
		return 0;
	}
};

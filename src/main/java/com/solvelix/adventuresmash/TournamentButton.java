/*
 * A scene node that draws a tournament button with a countdown to the next tournament, a NEXT tag,
 * and a NEW tag that jiggles the button once after it has stayed ready for a while. setup
 * registers the node and leaves it disabled, and filter builds the widget tree whose ids 201 to
 * 204 onUpdate looks up on each call. onEvent and onFrame re-enable a hidden node; the first also
 * hides the button and plays an animation, and the second marks the tutorial done.
 */
package com.solvelix.adventuresmash;

class TournamentButton extends SceneNode {
	/**
	 * Seconds of frame time left before a ready refresh triggers the jiggle; it counts down only
	 * while a refresh is ready and is reset to 10 when one is not.
	 */
	float jiggleTimer;

	public TournamentButton() {
		this.jiggleTimer = 10.0f;
	}

	@Override
	public final int onUpdate(final float delta) {
		if (!this.isVisible() && GameState.isTutorialDone()) {
			this.setEnabled(true);
		}

		if (this.isActive()) {
			final Widget graphic = this.getGraphic();
			if (graphic != null) {
				final Widget button = graphic.findButton(201, false);
				final Widget nextLabel = button.findText(202, false);
				final Widget timerLabel = graphic.findText(203, false);
				if (TournamentManager.getNextId().length() == 0) {
					nextLabel.setVisible(false);
					timerLabel.setVisible(false);
				} else {
					// Time left is the next tournament time minus MiscUtils.getFlags(); zero or
					// less hides both labels just like having no next id.
					final int remaining = TournamentManager.getNextTime() - MiscUtils.getFlags();
					if (remaining <= 0) {
						nextLabel.setVisible(false);
						timerLabel.setVisible(false);
					} else {
						timerLabel.setVisible(true);
						nextLabel.setVisible(!TournamentManager.isNextStart());
						timerLabel.setText(MiscUtils.formatTime(remaining, true, true));
					}
				}

				if (TournamentManager.refreshReady()) {
					button.findText(204, false).setVisible(true);
					// The guard stops the countdown once it crosses zero, so the shake fires a
					// single time, e.g. after about 625 calls at a 0.016 delta, until readiness
					// lapses and resets it.
					if (this.jiggleTimer > 0.0f) {
						this.jiggleTimer -= delta;
						if (this.jiggleTimer <= 0.0f) {
							button.addShake("suggested_move_jiggle", 0.1f, 0.05f);
						}
					}
				} else {
					button.findText(204, false).setVisible(false);
					this.jiggleTimer = 10.0f;
				}
			}
		}

		return 0;
	}

	@Override
	public final int onEvent(final int event) {
		if (!this.isVisible()) {
			this.setEnabled(true);
		}

		if (this.getGraphic() != null) {
			final Widget button = this.getGraphic().findButton(201, false);
			button.setVisible(false);
			button.playAnimation("", 0.25f, false).setSpeed(0.9f);
		}

		return 0;
	}

	public final TournamentButton setup(final NodeScene nodeScene) {
		super.attachToScene(nodeScene, 4096, "tournaments");
		this.setKind(5);
		this.setFrame(200);
		this.setEnabled(false);
		return this;
	}

	@Override
	public final Widget2 filter(final Widget2 parent, final boolean flag) {
		final Widget2 container = Widget2.addGroup(parent, 0.0f, 4.0f, 106.0f, 106.0f, 116, 200).setTouchable(false);
		final Widget2 button = Widget2.addButton(container, 0.0f, 2.0f, 106.0f, 106.0f, 0, 201, "art/tournaments/button_tournament", "button_1", true, 0.0f, false).setAnchor(0.5f, 0.5f);

		Widget2.addLabel(button, -3.0f, 25.0f, 106.0f, 18.0f, 24, 202, "NEXT", "hdr", 18.0f, 16777215, 9, 0, false);

		Widget2.addLabel(button, -3.0f, 25.0f, 106.0f, 18.0f, 24, 204, "NEW", "hdr", 18.0f, 16777215, 9, 0, false);

		Widget2.addLabel(container, -3.0f, -5.0f, 106.0f, 18.0f, 28, 203, "", "hdr", 18.0f, 16777215, 9, 0, false);

		return container;
	}

	@Override
	public final int onFrame(final int frame) {
		if (!this.isVisible()) {
			this.setEnabled(true);
		}

		GameState.setTutorialDone(true);
		return 0;
	}
}

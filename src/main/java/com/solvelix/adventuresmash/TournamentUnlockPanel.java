package com.solvelix.adventuresmash;

/**
 * Popup on the map and the chapter select once tournaments open to the player (GameState
 * canShowCard). It is shown once: showing it marks the tournament intro done. PLAY (40) opens the
 * tournament list; the red X (20), a tap outside (1) and back close it.
 */
class TournamentUnlockPanel extends BaseScreen {
	boolean dismissed = false;

	public final TournamentUnlockPanel show() {
		super.setScreenName("tournament unlock");
		this.initScreen();
		GameState.setTutorialDone(true);
		ScreenManager.push(this);
		IconBarScene.setBadge(-1, false);
		return this;
	}

	@Override
	public final int onMessage(int messageId, TouchEvent source, TouchEvent target) {
		if (!this.dismissed) {
			if (messageId == 40) {
				SoundSettings.playSound("button_1", 0, 0, false);
				this.dismiss();
				new TournamentListScreen().enter();
			} else if (messageId == 20 || messageId == 1) {
				this.dismiss();
			}
		}
		return 0;
	}

	@Override
	public final int buildLayout() {
		Widget2 root = this.getLandscapeRoot();
		Widget2.addShape(root, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, 0).setAlpha(0.3f).setTouchable(false);
		Widget2.addShape(root, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, "", "", false, 0.0f, false);
		Widget2 panel = Widget2.addShape(root, 0.0f, 0.0f, 520.0f, 320.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215)
				.setTouchable(false);
		Widget2.addShape(panel, -90.0f, 20.0f, 128.0f, 128.0f, 8, 30, "art/tournaments/button_tournament", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addShape(panel, -2.0f, 35.0f, 520.0f, 40.0f, 26, 31, "TOURNAMENTS UNLOCKED!", "hdr", 37.0f, 16777215, 9, 0, false);
		Widget2.addShape(panel, -10.0f, -10.0f, 60.0f, 60.0f, 114, 20, "art/redx", "button_1", true, 0.25f, false).setOrigin(0.5f, 0.5f);
		Widget2 button = Widget2.addShape(panel, 0.0f, 30.0f, 250.0f, 80.0f, 28, 40, "art/button_green", "button_1", true, 0.0f, true)
				.setOrigin(0.5f, 0.5f);
		Widget2.addShape(button, 0.0f, 0.0f, 250.0f, 80.0f, 0, 40, "PLAY", "hdr", 32.0f, 16777215, 9, 0, false);
		root = this.getOverlayRoot();
		Widget2.addShape(root, 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, 0).setAlpha(0.3f).setTouchable(false);
		Widget2.addShape(root, 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, "", "", false, 0.0f, false);
		// The portrait view is narrower: the panel stands 40 right of the centre, so that the icon
		// 90 left of it stays in the view.
		Widget2.addShape(root, 40.0f, 0.0f, 520.0f, 320.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setTouchable(false).attachTo(panel, true);
		return 0;
	}

	public final int dismiss() {
		if (!this.dismissed) {
			this.dismissed = true;
			IconBarScene.showButton(-1, false);
			ScreenManager.pop(this);
		}
		return 0;
	}

	@Override
	public final boolean onBackPressed() {
		this.dismiss();
		return true;
	}
}

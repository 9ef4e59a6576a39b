/*
 * Shows a modal that asks the player to allow notifications. show builds and pushes the screen;
 * onMessage records a Yes or Close answer through AnalyticsManager.getConfig and then calls allow
 * or dismiss. dismiss starts the hide animations, and update pops the screen once the close button
 * is no longer shown. Until dismissal a countdown from 1.0 runs in update and, when it expires,
 * deactivates child 1 and animates child 20.
 */
package com.solvelix.adventuresmash;

class NotifyDialog extends BaseScreen {
	static ChainedSubtractorF screenLayer;
	Widget allowButton = null;
	Widget closeButton = null;
	boolean dismissed = false;
	/**
	 * Reduced by update's delta while not dismissed; the expiry step runs only on the call that
	 * first takes it to 0 or below.
	 */
	float timeRemaining = 1.0f;
	/**
	 * Set to true by allow before the dialog dismisses itself.
	 */
	boolean allowed = false;

	/**
	 * Once dismissed, each call checks whether the close button is still shown and pops the screen
	 * only after it is not, so the hide animation can finish first.
	 */
	@Override
	public final int update(float delta) {
		if (this.dismissed) {
			if (!this.closeButton.isShown(0)) {
				ScreenManager.pop(this, true);
			}
		} else if (this.timeRemaining > 0.0f) {
			this.timeRemaining -= delta;
			if (this.timeRemaining <= 0.0f) {
				this.getChild(1, true).setActive(false);
				this.getChild(20, true).setLabelAnim("", 0.25f, false);
			}
		}

		return 0;
	}

	/**
	 * Ignores every message after dismissal, so repeated taps cannot log twice. Ids 20 and 1, the
	 * values given to the red X and the full-screen layers in buildLayout, record Close and
	 * dismiss; 40, the YES button, records Yes and allows; any other id does nothing.
	 */
	@Override
	public final int onMessage(int messageId, TouchEvent source, TouchEvent target) {
		if (!this.dismissed) {
			if (messageId != 20 && messageId != 1) {
				if (messageId == 40) {
					AnalyticsManager.getConfig("AllowNotifications").addStringArg("Response", "Yes").show();
					this.allow();
				}
			} else {
				AnalyticsManager.getConfig("AllowNotifications").addStringArg("Response", "Close").show();
				this.dismiss();
			}
		}

		return 0;
	}

	/**
	 * initScreen has to come before the findWidget calls, which look up widgets it creates; the
	 * screen is pushed only after the buttons and child 1 are set up. Returns this so the call can
	 * be chained.
	 */
	public final NotifyDialog show() {
		super.setScreenName("notify dialog");
		this.initScreen();
		this.applyOrientation();
		this.allowButton = this.findWidget(10, false);
		this.closeButton = this.findWidget(1, false);
		this.allowButton.setVisible(true);
		this.allowButton.setLabel("", 0.25f);
		this.closeButton.setLabelAnim("", 0.25f, false);
		this.getChild(1, true).setActive(true);
		ScreenManager.push(this);
		GameState.touchCcTime();
		IconBarScene.setBadge(-1, false);
		return this;
	}

	/**
	 * Builds a 960 by 640 landscape layout and a 640 by 960 portrait one; the portrait panel is
	 * attached to the landscape panel through attachTo(panel, true) before the final updateLayout.
	 */
	@Override
	public final int buildLayout() {
		Widget2 root = this.getLandscapeRoot();
		Widget2.addShape(root, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, 0).setAlpha(0.3f).setTouchable(false);
		Widget2.addShape(root, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, "", "", false, 0.0f, false);
		Widget2 panel = Widget2.addShape(root, 0.0f, 0.0f, 520.0f, 280.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215)
				.setTouchable(false);
		Widget2.addShape(panel, 6.0f, 6.0f, 520.0f, 320.0f, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setDepth(-1);
		Widget2.addShape(panel, -90.0f, 20.0f, 128.0f, 100.0f, 8, 30, "art/totem", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addShape(panel, -10.0f, -10.0f, 60.0f, 60.0f, 114, 20, "art/redx", "button_1", true, 0.25f, false)
				.setOrigin(0.5f, 0.5f).setTouchable(false);
		Widget2.addShape(panel, -2.0f, 35.0f, 520.0f, 40.0f, 26, 31, "ALLOW NOTIFICATIONS?", "hdr", 37.0f, 16777215, 9, 0, false);
		Widget2.addShape(panel, 0.0f, -20.0f, 470.0f, 140.0f, 30, 32, "Know when your lives are full\r or the next chapter unlocks!", "hdr", 30.0f, 0, 4, 0, true);
		Widget2.addShape(panel, -10.0f, -10.0f, 60.0f, 60.0f, 114, 20, "art/redx", "button_1", true, 0.25f, false).setOrigin(0.5f, 0.5f);
		Widget2 button = Widget2.addShape(panel, 0.0f, 30.0f, 250.0f, 80.0f, 28, 40, "art/button_green", "button_1", true, 0.0f, true)
				.setOrigin(0.5f, 0.5f);
		Widget2.addShape(button, 0.0f, 0.0f, 250.0f, 80.0f, 0, 40, "YES!", "hdr", 32.0f, 16777215, 9, 0, false);
		root = this.getOverlayRoot();
		Widget2.addShape(root, 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, 0).setAlpha(0.3f).setTouchable(false);
		Widget2.addShape(root, 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, "", "", false, 0.0f, false);
		Widget2.addShape(root, 0.0f, 0.0f, 520.0f, 320.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setTouchable(false).attachTo(panel, true);
		this.updateLayout(0.0f);
		return 0;
	}

	@Override
	public final ChainedSubtractorF getScreenLayer() {
		return screenLayer;
	}

	/**
	 * The dismissed flag makes this run once; later calls, and messages in onMessage, are ignored.
	 */
	public final int dismiss() {
		if (!this.dismissed) {
			this.dismissed = true;
			IconBarScene.showButton(-1, false);
			this.allowButton.setLabelFast("", 0.25f);
			this.closeButton.setLabelAnim("", 0.25f, false, false);
		}

		return 0;
	}

	/**
	 * The back key dismisses the dialog without the Close record that the buttons send.
	 */
	@Override
	public final boolean onBackPressed() {
		this.dismiss();
		return true;
	}

	/**
	 * Clears the cache and the cc time before dismissing; unlike Close, it does not keep the time
	 * set by show.
	 */
	public final int allow() {
		this.allowed = true;
		MainGame.clearCache();
		GameState.clearCcTime();
		this.dismiss();
		return 0;
	}
}

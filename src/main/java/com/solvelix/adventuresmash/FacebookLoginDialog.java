/*
 * Shows a "connecting" panel and runs a timed login state machine in tick, then animates itself
 * out and removes itself. The static isOpen flag allows only one live dialog; a second show, or
 * show without a connection, adds an instance already marked done so tick removes it.
 */
package com.solvelix.adventuresmash;

class FacebookLoginDialog extends BaseScreen {

	boolean loginDone;
	/**
	 * 0 idle, 1 short delay, 2 waiting for the login result, 3 pause, 4 waiting for friend
	 * entries, 5 final pause.
	 */
	int loginStage;
	/**
	 * Seconds spent in the current stage; it is not reset from stage 1 to 2, so the 30 s limit
	 * counts from show.
	 */
	float stageTimer;

	/**
	 * Shared by all instances; set by show and cleared when the login finishes or no connection is
	 * found.
	 */
	static boolean isOpen;
	static ChainedSubtractorF sharedScreen;

	{
		loginDone = false;
		loginStage = 0;
		stageTimer = 0;
	}

	@Override
	public final int tick(float deltaTime) {
		if (loginDone) {
			final Widget card = findActor(1, false);
			if (!card.isRunning(0))
				ScreenManager.removeScreen(this, true);
		} else {
			stageTimer += deltaTime;
			switch (loginStage) {
			case 1:
				// Example: after 0.3 s the dialog asks GameState to unlock and starts waiting.
				if (stageTimer >= 0.3f) {
					loginStage = 2;
					GameState.tryUnlockAll();
				}
				break;
			case 2:
				// && binds before ||, so the stage ends when neither flag is set, or after 30 s
				// whatever their state.
				if (!GameState.isOnlineLevel() && !GameState.isSyncPending() || stageTimer >= 30.0f) {
					if (FacebookSession.isLoggedIn()) {
						AnalyticsManager.trackEvent("Login Facebook Success");
						loginStage = 3;
						stageTimer = 0;
					} else {
						// Reports the session's error codes, and the dialog closes without the
						// later stages.
						AnalyticsManager.getConfig("Login Facebook Error")
								.addIntArg("ErrorCode", FacebookSession.getErrorCode())
								.addIntArg("ErrorSubCode", FacebookSession.getErrorSubCode())
								.addIntArg("ErrorCategory", FacebookSession.getErrorCategory()).show();
						loginStage = 0;
						loginDone = true;
					}
				}
				break;
			case 3:
				if (stageTimer >= 1.0f) {
					loginStage = 4;
					stageTimer = 0;
				}
				break;
			case 4:
				// Ends after 15 s even if friend entries never arrive.
				if (stageTimer >= 15.0f || !FacebookSession.isFriendEntriesPending()) {
					loginStage = 5;
					stageTimer = 0;
				}
				break;
			case 5:
				if (stageTimer >= 1.0f)
					loginDone = true;
				break;
			default:
				break;
			}
			// Runs in the same tick that set loginDone, so the panel and backing animate out
			// before removal.
			if (loginDone) {
				final Widget panel = findWidget(100, false);
				MoveTowardsAction.create(panel, 0.25f, 65538);
				final Widget backing = findActor(1, false);
				AnimUtil.tween(backing, 0, 0.25f, 2);
				isOpen = false;
			}
		}
		return 0;
	}

	@Override
	public final int buildLayout() {
		final Widget2 rootWidget = getRootWidget();
		Widget2.addRect(rootWidget, 0, 0, 960, 640, 0, 1, 0);
		Widget2.addButton(rootWidget, 0, 0, 960, 640, 0, 2, "", "", false, 0, false);
		final Widget2 dialog = Widget2.addPanel(rootWidget, 0, 0, 400, 254, 126, 100, "art/panel", 0, 0.5f, 0.5f, 1, 1,
				16777215).setVisible(false);
		Widget2.addText(dialog, 0, -45, 400, 64, 30, 110, "CONNECTING TO FACEBOOK...", "hdr", 32, 0, 4, 0, true);
		Widget2.addImage(dialog, 0, 45, 64, 64, 30, 120, "art/spinner2", -1, 0.5f, 0.5f, 1, 1);
		final Widget2 overlay = getOverlayRoot();
		Widget2.addRect(overlay, 0, 0, 640, 960, 0, 1, 0);
		Widget2.addButton(overlay, 0, 0, 640, 960, 0, 2, "", "", false, 0, false);
		Widget2.addPanel(overlay, 0, 0, 400, 254, 126, 100, "art/panel", 0, 0.5f, 0.5f, 1, 1, 16777215).linkTo(dialog,
				true).setVisible(false);
		applyLayout(0);
		return 0;
	}

	@Override
	public final ChainedSubtractorF getScreen() {
		return FacebookLoginDialog.sharedScreen;
	}

	public final FacebookLoginDialog show() {
		setScreenName("FacebookConnectDialog");
		if (isOpen) {
			loginDone = true;
			ScreenManager.addScreen(this);
		} else {
			isOpen = true;
			if (!ConnectionManager.isReady()) {
				new YesNoScene().setup("Please check your internet connection", "OK", -1, "", -1);
				loginDone = true;
				isOpen = false;
				ScreenManager.addScreen(this);
			} else {
				resetContent();
				initLayout();
				findWidget(100, false).setVisible(true);
				Animations.fadeIn(findWidget(100, false), 0.25f, 65538);
				final Widget backing = findActor(1, false);
				backing.setAlpha(0);
				AnimUtil.tween(backing, 0.66f, 0.25f, 2);
				WheelSpinTween.obtain(findNode(120, true), 1.0f, -1);
				ScreenManager.showScreen(this);
				loginStage = 1;
			}
		}
		return this;
	}

	@Override
	public final boolean onBackPressed() {
		return true;
	}
}

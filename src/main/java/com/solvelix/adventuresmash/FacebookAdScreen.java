/*
 * Shows a "connect to Facebook" dialog that offers 300 coins and hands the actual login to
 * FacebookLoginDialog. showConnectPopup either skips the dialog and queues itself already
 * dismissed (outside game mode), or builds the layout, animates it in and dispatches event 1012,
 * which onEventFired turns into rewardPending. While showing, tick polls three GameState flags and
 * reacts only when they change: it expands the busy overlay, claims the reward or closes. close
 * animates out and sets dismissed, after which tick removes the screen once widget 1 stops
 * animating. onResume drops a pending reward that was never claimed.
 */
package com.solvelix.adventuresmash;

class FacebookAdScreen extends BaseScreen {

	/**
	 * Set from showConnectPopup's argument; when true, tick tracks "Facebook Popup Success" once
	 * the session becomes ready.
	 */
	boolean manualLogin;
	/**
	 * True from a manual popup until the connect button is first pressed, so "Facebook Popup
	 * Clicked" is tracked at most once per popup.
	 */
	boolean popupOpen;
	/**
	 * Once true, setExpanded, close and claimReward do nothing, and tick only waits to remove the
	 * screen.
	 */
	boolean dismissed;
	Widget dialogView;
	boolean rewardPending;
	boolean rewardClaimed;
	/**
	 * Last seen GameState values; tick compares against them so its reaction runs only on a
	 * change, not every frame.
	 */
	boolean lastLoggedIn;
	boolean lastFbOk;
	boolean lastLoginAction;
	/**
	 * Whether the busy overlay is shown; lets setExpanded skip repeated requests for the same
	 * state.
	 */
	boolean expanded;

	static ChainedSubtractorF sharedScreen;

	{
		manualLogin = false;
		popupOpen = false;
		dismissed = false;
		dialogView = null;
		rewardPending = false;
		rewardClaimed = false;
		lastLoggedIn = false;
		lastFbOk = false;
		lastLoginAction = false;
		expanded = false;
	}

	/**
	 * Example: with online level false, sync not pending and online ready true, a pending reward
	 * is claimed; without one the screen closes and returns early, skipping the fades below.
	 */
	@Override
	public final int tick(float deltaTime) {
		if (dismissed) {
			final Widget card = findActor(1, false);
			// Keeps the screen until widget 1 finishes its tween, so the fade-out started by close
			// stays visible.
			if (!card.isRunning(0))
				ScreenManager.removeScreen(this, true);
		} else {
			if (isShowing()) {
				if (lastLoggedIn != GameState.isOnlineLevel() || lastFbOk != GameState.isOnlineReady()
						|| lastLoginAction != GameState.isSyncPending()) {
					lastLoggedIn = GameState.isOnlineLevel();
					lastFbOk = GameState.isOnlineReady();
					// Stores sync pending only when there are no friends, so a sync with friends
					// already loaded does not expand the overlay.
					lastLoginAction = GameState.isSyncPending() && GameState.getFriendCount() == 0;
					if (lastLoggedIn || lastLoginAction)
						setExpanded(true);
					else {
						if (lastFbOk) {
							if (manualLogin)
								AnalyticsManager.trackEvent("Facebook Popup Success");
							if (!rewardPending) {
								close();
								return 0;
							} else
								claimReward();
						} else
							setExpanded(false);
					}
				}
				findActor(1, false).fadeTo("", 0.25f, false);
				final Widget dialog = findWidget(10, false);
				dialog.fadeTo("", 0.25f, false);
			}
		}
		return 0;
	}

	@Override
	public final int onButton(int id, TouchEvent eventA, TouchEvent eventB) {
		switch (id) {
		// Id 31 is the connect button, its Facebook icon and its label, so a press on any of them
		// lands here.
		case 31:
			if (popupOpen) {
				AnalyticsManager.trackEvent("Facebook Popup Clicked");
				popupOpen = false;
			}
			final Widget backing = findActor(1, false);
			backing.fadeTo("", 0.25f, false, false);
			final Widget dialogView = findWidget(10, false);
			dialogView.fadeTo("", 0.25f, false, false);
			// The ad dialog is faded but not closed, so it is still there when the login dialog
			// finishes and tick reacts to the new state.
			new FacebookLoginDialog().show();
			break;
		// 20 is the red X and 2 the full-screen button behind the dialog, so tapping outside also
		// closes.
		case 20:
		case 2:
			close();
			break;
		default:
			break;
		}
		return 0;
	}

	public final FacebookAdScreen showConnectPopup(boolean shouldOpen) {
		setScreenName("FACEBOOK CONNECT_AD");
		manualLogin = shouldOpen;
		if (shouldOpen) {
			AnalyticsManager.trackEvent("Facebook Popup Presented");
			popupOpen = true;
		} else {
			AnalyticsManager.trackEvent("Login Facebook Click");
		}
		// Outside game mode the login dialog opens directly; this screen is added already
		// dismissed so tick removes it without showing it.
		if (!GameState.isGameMode()) {
			new FacebookLoginDialog().show();
			dismissed = true;
			ScreenManager.addScreen(this);
		} else {
			resetContent();
			initLayout();
			dialogView = findWidget(10, false);
			dialogView.setVisible(true);
			final Widget panel = dialogView;
			Animations.fadeIn(panel, 0.25f, 65538);
			final Widget card = findActor(1, false);
			AnimUtil.tween(card, 1.0f, 0.25f, 65538);
			ScreenManager.showScreen(this);
			// Spins the spinner node 101; setExpanded and close switch its auto update on and off.
			WheelSpinTween.obtain(findNode(101, true), 1.0f, -1);
			IconBarScene.showButton(80, true);
			IconBarScene.hideBadge(getDepth());
			GameState.incrementDaily();
			// Event 1012 is the id onEventFired turns into rewardPending, marking that the coin
			// offer was shown.
			getDispatcher().dispatch(1012);
		}
		return this;
	}

	@Override
	public final int onEventFired(int id, TouchEvent catchOnly, TouchEvent eventA, TouchEvent eventB) {
		switch (id) {
		case 1012:
			rewardPending = true;
			break;
		default:
			break;
		}
		return 0;
	}

	@Override
	public final int buildLayout() {
		final Widget2 rootWidget = getRootWidget();
		Widget2.addRect(rootWidget, 0, 0, 960, 640, 0, 1, 0).setVisible(false).setAlpha(0.66f);
		Widget2.addButton(rootWidget, 0, 0, 960, 640, 0, 2, "", "", false, 0, false);
		Widget2.addRect(rootWidget, 0, 0, 960, 640, 0, 100, 0).setVisible(false);
		final Widget2 dialog = Widget2.addPanel(rootWidget, 0, 0, 540, 400, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1, 1,
				16777215).setVisible(false);
		final Widget2 shadow = Widget2.addPanel(dialog, 6, 6, 540, 400, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1, 1,
				16777215);
		shadow.setDepth(-1);
		Widget2.addButton(dialog, -10, -10, 60, 60, 114, 20, "art/redx", "button_1", true, 0.25f, false).setPivot(0.5f,
				0.5f);
		final Widget2 header = Widget2.addImage(dialog, 0, 24, 512, 128, 26, 21, "art/newitem_banner", -1, 0, 0, 1, 1);
		Widget2.addText(header, 0, -22, 512, 80, 30, 21, "PLAY WITH FRIENDS!", "hdr", 36, 16777215, 7, 0, false);
		Widget2.addText(dialog, 0, 152, 500, 60, 26, 30,
				"Connect to Facebook to chat with others & compete with friends on leaderboards!", "txt", 24, 0, 4, 0,
				true);
		Widget2.addText(header, 0, 182, 440, 40, 26, 23, "+", "txt", 35, 16777215, 9, 0, false);
		final Widget2 panelReward = Widget2.addGroup(dialog, 0, 227, 440, 80, 26, 41);
		Widget2.addImage(panelReward, 45, -40, 100, 100, 0, 0, "art/coins2", -1, 0, 0, 1, 1);
		Widget2.addText(panelReward, 145, -3, 360, 80, 0, 41, "Get 300 free coins!", "txt", 24, 0, 4, 1, false);
		Widget2.addImage(dialog, 0, 227, 80, 80, 26, 40, "", -1, 0, 0, 1, 1);
		final Widget2 btnConnect = Widget2.addButton(dialog, 0, 290, 350, 80, 26, 31, "art/button_2", "button_1", true,
				0, true).setPivot(0.5f, 0.5f);
		Widget2.addImage(btnConnect, 30, 20, 40, 40, 0, 31, "art/facebook", -1, 0, 0, 1, 1);
		Widget2.addText(btnConnect, 0, 0, 350, 80, 0, 31, "CONNECT!", "hdr", 32, 16777215, 9, 0, false);
		final Widget2 busy = Widget2.addImage(dialog, 0, 0, 64, 64, 30, 101, "art/spinner2", -1, 0.5f, 0.5f, 1, 1);
		busy.setVisible(false);
		final Widget2 overlay = getOverlayRoot();
		Widget2.addRect(overlay, 0, 0, 640, 960, 0, 1, 0).setAlpha(0.66f);
		Widget2.addButton(overlay, 0, 0, 640, 960, 0, 2, "", "", false, 0, false);
		Widget2.addRect(overlay, 0, 0, 960, 640, 0, 100, 0).setVisible(false);
		Widget2.addPanel(overlay, 0, 0, 540, 400, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1, 1, 16777215).linkTo(dialog,
				true).setVisible(false);
		applyLayout(0);
		return 0;
	}

	/**
	 * Expanding tweens the busy dimmer 100 to alpha 0.33 and starts the spinner; collapsing tweens
	 * it to 0 and stops it. A call with the current state, or after dismissal, does nothing.
	 */
	public final int setExpanded(boolean shouldEnable) {
		if (!dismissed && expanded != shouldEnable) {
			expanded = shouldEnable;
			if (expanded) {
				AnimUtil.tween(findActor(100, false), 0.33f, 0.33f, 65538);
				findNode(101, true).setAutoUpdate(true);
				setBackgroundShown(false);
			} else {
				AnimUtil.tween(findActor(100, false), 0, 0.25f, 131074);
				findNode(101, true).setAutoUpdate(false);
				setBackgroundShown(true);
			}
		}
		return 0;
	}

	@Override
	public final ChainedSubtractorF getScreen() {
		return FacebookAdScreen.sharedScreen;
	}

	/**
	 * Guarded by dismissed, so repeated calls from the buttons, back press, tick or claimReward
	 * animate out only once.
	 */
	public final int close() {
		if (!dismissed) {
			setBackgroundShown(false);
			AnimUtil.tween(findActor(100, false), 0, 0.25f, 131074);
			findNode(101, true).setAutoUpdate(false);
			expanded = false;
			MoveTowardsAction.create(findWidget(10, false), 0.25f, 65538);
			AnimUtil.tween(findActor(1, false), 0, 0.25f, 2);
			IconBarScene.setBadge(80, true);
			IconBarScene.refreshBar();
			dismissed = true;
		}
		return 0;
	}

	@Override
	public final boolean onBackPressed() {
		close();
		return true;
	}

	/**
	 * Spawns the 300-coin award at the position and size of the coin slot 40 before hiding it,
	 * then closes; after dismissal nothing is awarded.
	 */
	public final int claimReward() {
		if (!dismissed) {
			rewardClaimed = true;
			final Widget coins = dialogView.getChildEffect(40, true);
			IconBarScene.spawnCoinButton(300, coins.getX(), coins.getY(), coins.getWidth(), coins.getHeight());
			coins.setVisible(false);
			close();
		}
		return 0;
	}

	@Override
	public final int onResume() {
		if (rewardPending && !rewardClaimed) {
			rewardPending = false;
		}
		super.onResume();
		return 0;
	}
}

/*
 * A modal game-over screen for a lost tournament level. show builds the panel, pops it in over a
 * fading backdrop and pushes the screen, and in standard mode it also opens a leaderboard and
 * takes a life. update shows the level tip once the pop-in ends. The red X, DONE or back key call
 * endGame, which fades everything out and leaves the game, after which update closes the screen
 * once the panel stops animating.
 */
package com.solvelix.adventuresmash;

class TournamentLostScreen extends BaseScreen {
	BattleScreen    game;
	int level;
	Widget root;
	boolean ended;
	/**
	 * Makes showLossMessage run once, on the first update after the pop-in has finished.
	 */
	boolean introPending;

	public TournamentLostScreen() {
		this.game = null;
		this.level = 0;
		this.root = null;
		this.ended = false;
		this.introPending = true;
	}

	@Override
	public final int update(float delta) {
		if (this.ended) {
			// Waits for the fade started in endGame to finish before closing.
			if (!this.root.isAnimating(0)) {
				ScreenManager.close(this, true);
			}
		} else if (this.introPending && !this.root.isAnimating(0)) {
			this.showLossMessage();
			this.introPending = false;
		}

		return 0;
	}

	@Override
	public final int onEvent(final int event, final TouchEvent source, final TouchEvent target) {
		// Ids 31 and 32 are the red X and DONE buttons built in buildLayout; once ended, further
		// taps are ignored.
		if (!this.ended && (event == 31 || event == 32)) {
			this.endGame();
		}

		return 0;
	}

	public final TournamentLostScreen show(final BattleScreen game) {
		super.setScreenName("TournamentGameLost");
		this.game = game;
		this.level = game.getLevelData().levelNumber;
		game.setAnimationLock(true);
		TutorialLayer.stopIfActive();
		this.buildLayout();
		this.applyLayout();
		(this.root = this.findWidget(10, false)).setVisible(false);
		Animations.popIn(this.root, 0.25f, 65538);
		final Widget backdrop = this.findActor(1, false);
		backdrop.setAlpha(0.0f);
		AnimUtil.fadeTo(backdrop, 0.66f, 0.25f, 2);
		SoundManager.playNamed("music_level_lose", 0, 1.0f, 10, false, false);
		ScreenManager.push(this);
		// Raised two steps above the screen so the panel draws over its own backdrop; endGame
		// lowers it back before fading.
		this.root.setDepth(this.getDepth() + 2);
		if (game.isStandardMode()) {
			new LeaderboardScreen().open(this, game.getLevelData().levelNumber, true, false);
		}

		if (game.isStandardMode()) {
			GameState.loseLife();
		}

		return this;
	}

	public final int buildLayout() {
		// Landscape layout; the portrait one copies the panel from it.
		final Widget2 landscape = this.getLandscapeLayout();
		Widget2.addRect(landscape, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, 0);
		final Widget2 panel = Widget2.addImage(landscape, 0.0f, 0.0f, 400.0f, 200.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setTouchable(false);
		Widget2.addImage(panel, 6.0f, 6.0f, 400.0f, 200.0f, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setZOrder(-1);
		Widget2.addLabel(panel, 0.0f, 33.0f, 400.0f, 40.0f, 0, 20, "GAME OVER", "hdr", 40.0f, 0, 4, 0, false);
		Widget2.addButton(panel, -10.0f, -10.0f, 60.0f, 60.0f, 18, 31, "art/redx", "button_1", true, 0.25f, false).setAnchor(0.5f, 0.5f);
		final Widget2 doneButton = Widget2.addButton(panel, 0.0f, 30.0f, 250.0f, 80.0f, 28, 32, "art/button_2", "button_1", true, 0.0f, true).setAnchor(0.5f, 0.5f);
		Widget2.addLabel(doneButton, 0.0f, 0.0f, 250.0f, 80.0f, 0, 32, "DONE", "hdr", 32.0f, 16777215, 9, 0, false);
		// Frame 100 is the spot showLossMessage hands to TipScroll.createFromSign as the tip's
		// placement.
		panel.addFrame(35.0f, -150.0f, 460.0f, 130.0f, 28, 100, null);
		final Widget2 portrait = this.getPortraitLayout();
		Widget2.addRect(portrait, 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, 0);
		Widget2.addImage(portrait, 0.0f, 0.0f, 400.0f, 200.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setTouchable(false).copyFrom(panel, true);
		this.setAlpha(0.0f);
		return 0;
	}

	@Override
	public final boolean onBackPressed() {
		this.endGame();
		return true;
	}

	public final int showLossMessage() {
		final Widget widget = this.findWidget(10, false);
		final TipScroll tipScroll = TipScroll.createFromSign(widget, widget.getLayout().findChild(100, false), this.game.getLevelData(), true);
		tipScroll.setVisible(false);
		// Created hidden and then faded in over 0.25 s so it appears after the panel.
		AnimUtil.fadeTo(tipScroll, 1.0f, 0.25f, 65538);
		return 0;
	}

	public final int endGame() {
		// Guarded so repeated taps or back presses release the lock and leave the game only once.
		if (!this.ended) {
			EffectPlayer.trigger(1007, null, null, null);
			this.game.setAnimationLock(false);
			this.setInputEnabled(false);
			this.root.setDepth(this.getDepth());
			AnimUtil.fadeTo(this.findActor(1, false), 0.0f, 0.25f, 2);
			AnimUtil.fadeTo(this.root, 0.0f, 0.25f, 2);
			this.game.leaveGame();
			this.ended = true;
		}

		return 0;
	}
}

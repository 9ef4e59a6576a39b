/*
 * A victory screen for a tournament level that runs as a timed state machine driven by update and
 * setState. begin gathers rewards, reads the score, builds the panel and enters state 1: the panel
 * pops in (1), the banner flashes (2), stars are awarded one at a time at 0.8 s intervals while
 * the score meets each threshold (3), a short pause follows (4), and then the score, particles and
 * leaderboard are revealed (5). DONE, back, or events 30 and 2 move to state 6, which fades out,
 * flies each reward icon to the icon bar and closes once the panel stops animating. While the
 * tournament reports progress, a rank spinner is shown and the rewards are merged again.
 */
package com.solvelix.adventuresmash;

class TournamentWonScreen extends BaseScreen {
	Tournament tournament;
	int levelIndex;
	BattleScreen game;
	Level config;
	/**
	 * Its flag is printed as the rank in label 82; update shows PENDING instead when the flag is 0
	 * or less.
	 */
	ScoreSubmitter rank;
	/**
	 * Rewards merged by type; item i is drawn in panel group 51 + i.
	 */
	RewardList rewardItems;
	int score;
	Widget root;
	/**
	 * Set in begin while the tournament reports progress for this level; update clears it once
	 * that ends and then fills in the rank and rewards.
	 */
	boolean newLevelUnlocked;
	/**
	 * Current step, 0 to 6, of the sequence; change it only through setState, which runs each
	 * step's entry actions.
	 */
	int state;
	/**
	 * Countdown in seconds for states 2 to 4, reduced by update's delta.
	 */
	float timer;
	/**
	 * Stars awarded so far, 0 to 3; it is also the index of the next threshold in config.stars.
	 */
	int starCount;
	/**
	 * Set when a star's fly-in starts; update waits for that star image to stop animating and then
	 * plays its burst.
	 */
	boolean star1Pending;
	boolean star2Pending;
	boolean star3Pending;

	public TournamentWonScreen() {
		this.tournament = null;
		this.levelIndex = 0;
		this.game = null;
		this.config = null;
		this.rank = null;
		this.rewardItems = new RewardList().init();
		this.score = 0;
		this.root = null;
		this.newLevelUnlocked = false;
		this.state = 0;
		this.timer = 0.0f;
		this.starCount = 0;
		this.star1Pending = false;
		this.star2Pending = false;
		this.star3Pending = false;
	}

	@Override
	public final int update(final float delta) {
		// Runs once, when progress ends: it stops the spinner, shows the rank text, merges any
		// rewards the tournament now holds and slides the slots to their new places over 0.25 s.
		if (this.newLevelUnlocked && !this.tournament.hasProgress(this.levelIndex)) {
			this.newLevelUnlocked = false;
			this.root.findImage(83, false).playAnimation("", 0.25f, false, false);
			this.root.findText(82, false).playAnimation("", 0.25f, false);
			if (this.rank.flag > 0) {
				this.root.findText(82, false).setText("LEVEL RANK #" + this.rank.flag);
			} else {
				this.root.findText(82, false).setText("LEVEL RANK PENDING");
			}

			this.applyRewards();
			this.layoutRewards(0.25f);
		}

		if (this.star1Pending && !this.root.findImage(70, false).isAnimating(0)) {
			this.showRewardBurst(this.root.findImage(70, false), 1);
			this.star1Pending = false;
		}

		if (this.star2Pending && !this.root.findImage(71, false).isAnimating(0)) {
			this.showRewardBurst(this.root.findImage(71, false), 2);
			this.star2Pending = false;
		}

		if (this.star3Pending && !this.root.findImage(72, false).isAnimating(0)) {
			this.showRewardBurst(this.root.findImage(72, false), 3);
			this.star3Pending = false;
		}

		final int state = this.state;
		if (state == 1) {
			if (!this.root.isAnimating(0)) {
				this.setState(2);
			}
		} else if (state == 2) {
			this.timer -= delta;
			if (this.timer < 0.0f) {
				this.setState(3);
			}
		} else if (state == 3) {
			this.timer -= delta;
			if (this.timer < 0.0f) {
				// A nonzero result means no star was awarded, so the sequence moves on after 0.2
				// s; otherwise it retries after 0.8 s. E.g. thresholds 100, 200, 300 and a score
				// of 250 give stars on the first tick and 0.8 s later, then state 4 a further 0.8
				// s after that.
				if (this.tryAwardStar(false) != 0) {
					this.setState(4);
					this.timer = 0.2f;
				} else {
					this.timer = 0.8f;
				}
			}
		} else if (state == 4) {
			this.timer -= delta;
			if (this.timer < 0.0f) {
				this.setState(5);
			}
		} else if (state != 5 && state == 6 && !this.root.isAnimating(0)) {
			ScreenManager.close(this, true);
		}

		return 0;
	}

	public final int setState(final int newState) {
		// Entry actions run only on a real change, so setting the current state again does
		// nothing.
		if (this.state != newState) {
			// Closing always passes through the score reveal first.
			if (newState == 6 && this.state != 5) {
				this.setState(5);
			}

			this.state = newState;
			if (this.state == 1) {
				Animations.popIn(this.root, 0.4f, 65538);
				AnimUtil.fadeTo(this.findActor(1, false), 0.66f, 0.4f, 65538);
			} else if (this.state == 2) {
				TimedSprite.spawn(this.root.findText(20, true), 1, 1.5f, 0.4f, 16777215, 0);
				this.timer = 0.3f;
			} else if (this.state == 3) {
				this.timer = 0.0f;
			} else if (this.state == 5) {
				// Passing true awards at once every remaining star the score earns, which covers a
				// jump to state 6 that skips state 3.
				this.tryAwardStar(true);
				final Widget scoreText = this.root.findText(80, false);
				final Widget2 layout = scoreText.getLayout();
				scoreText.setText(MiscUtils.formatWithCommas(this.score));
				TimedSprite.spawn(scoreText, 1, 1.8f, 0.4f, 16777215, 0);
				// Particles are centred on the score label and scaled to 1.5 times its layout
				// scale.
				final LevelScene scoreParticles = LevelScene.createAt(scoreText, 0, scoreText.getWidth() / 2.0f, scoreText.getHeight() / 2.0f, "particles/victoryscore", layout.getScaleX() * 1.5f, layout.getScaleY() * 1.5f);
				scoreParticles.setAutoReset(true);
				scoreParticles.setLayer(-1);
				// Fireworks and their sound play only with all three stars.
				if (this.starCount == 3) {
					final LevelScene fireworks = LevelScene.createAt(this.root, 0, scoreText.getWorldX(), scoreText.getWorldY(), "particles/victory4", layout.getScaleX() * 1.3f, layout.getScaleY() * 1.3f);
					fireworks.setAutoReset(true);
					fireworks.setLayer(1);
					fireworks.setDelay(0.6f);
					SoundSettings.playSoundAt("fireworks_victory4", 0.6f, 0, 0, false);
				}

				new Leaderboard2().init(this, this.tournament);
				// Moves the panel to frame 11 of whichever layout is active.
				this.root.transitionTo(this.getActiveLayout().findChild(11, true), 0.25f);
				SoundSettings.playSound("fireworks_short", 0, 0, false);
				final Widget doneButton = this.root.findButton(301, true);
				if (doneButton != null) {
					doneButton.setEnabled(true);
				}
			} else if (this.state == 6) {
				EffectPlayer.trigger(1007, null, null, null);
				this.setInputEnabled(false);
				this.root.setDepth(this.getDepth());
				AnimUtil.fadeTo(this.findActor(1, false), 0.0f, 0.25f, 2);
				AnimUtil.fadeTo(this.findWidget(10, false), 0.0f, 0.25f, 2);
				// Each reward flies from its slot icon's screen rectangle to the icon bar; types
				// 3, 1 and 2 use their own spawners, while types 4 to 7 pass the icon's image to
				// the generic one.
				final int rewardCount = this.rewardItems.count();
				if (rewardCount > 0) {
					for (int i = 0; i < rewardCount; ++i) {
						final RewardItem reward = this.rewardItems.get(i);
						final Widget icon = this.root.findGroup(i + 51, false).findImage(61, false);
						if (reward.type == 3) {
							IconBarScene.spawnTicketButton(reward.count, icon.getScreenX(), icon.getScreenY(), icon.getScreenWidth(), icon.getScreenHeight());
						} else if (reward.type == 1) {
							IconBarScene.spawnCoinButton(reward.count, icon.getScreenX(), icon.getScreenY(), icon.getScreenWidth(), icon.getScreenHeight());
						} else if (reward.type == 2) {
							IconBarScene.spawnLivesButton(reward.count, icon.getScreenX(), icon.getScreenY(), icon.getScreenWidth(), icon.getScreenHeight());
						} else if (reward.type == 4) {
							IconBarScene.spawnButton(reward.count, icon.getImage(), icon.getScreenX(), icon.getScreenY(), icon.getScreenWidth(), icon.getScreenHeight());
						} else if (reward.type == 5) {
							IconBarScene.spawnButton(reward.count, icon.getImage(), icon.getScreenX(), icon.getScreenY(), icon.getScreenWidth(), icon.getScreenHeight());
						} else if (reward.type == 6) {
							IconBarScene.spawnButton(reward.count, icon.getImage(), icon.getScreenX(), icon.getScreenY(), icon.getScreenWidth(), icon.getScreenHeight());
						} else if (reward.type == 7) {
							IconBarScene.spawnButton(reward.count, icon.getImage(), icon.getScreenX(), icon.getScreenY(), icon.getScreenWidth(), icon.getScreenHeight());
						}
					}
				}

				// Released last, matching the lock taken in begin.
				this.game.setAnimationLock(false);
			}
		}

		return 0;
	}

	public final int addReward(final int type, final int count) {
		// Merges by type: the first item with the same type gains the count, otherwise a new item
		// is appended. E.g. adding (1, 50) and then (1, 25) leaves one type-1 item with count 75.
		final RewardListView iterator = this.rewardItems.toView();
		while (iterator.hasNext()) {
			final RewardItem rewardItem = iterator.next();
			if (rewardItem.type == type) {
				rewardItem.count += count;
				return 0;
			}
		}

		this.rewardItems.add(new RewardItem().setValues(type, count));
		return 0;
	}

	@Override
	public final int onEvent(final int event, final TouchEvent source, final TouchEvent target) {
		// 301 is the DONE button built in buildLayout, and onBackPressed sends it too; each event
		// starts the close and opens the tournament scene.
		if (event == 301 || event == 30 || event == 2) {
			this.setState(6);
			new TournamentScene().open(this.tournament);
		}

		return 0;
	}

	public final int showStarAward(final Widget star, final int index) {
		if (star != null) {
			star.getLayout();
			star.setImage("art/star");
			star.setAlpha(0.0f);
			// Each star starts transparent and at scale 15, offset by an anchor chosen per star,
			// then fades in over 0.1 s while two 0.4 s tweens run toward 1, 1 and 0.5, 0.5.
			star.setScale(15.0f, 15.0f);
			if (index == 1) {
				star.setAnchor(1.5f, 1.3f);
				this.star1Pending = true;
			} else if (index == 2) {
				star.setAnchor(0.0f, 1.5f);
				this.star2Pending = true;
			} else if (index == 3) {
				star.setAnchor(-1.5f, 1.3f);
				this.star3Pending = true;
			}

			AnimUtil.fadeTo(star, 1.0f, 0.1f, 2);
			MoveAction.createFor(star, 1.0f, 1.0f, 0.4f, 2);
			NodeMover.createMover(star, 0.5f, 0.5f, 0.4f, 2);
			// Plays get_stars_01 to get_stars_03 by index; stopWinSounds stops them by the same
			// names.
			SoundSettings.playSoundAt("get_stars_0" + index, 0.333f, 0, 0, false);
		}

		return 0;
	}

	// Returns 0 only when a star was awarded without chaining further stars.
	public final int tryAwardStar(boolean tryAwardStar) {
		// The next star's threshold is config.stars[starCount]. With chaining on, the recursion
		// keeps awarding until a threshold is missed or three stars are shown, e.g. a score of 250
		// against 100, 200, 300 awards stars 1 and 2 in one call.
		if (this.starCount < 3 && this.score >= this.config.stars[this.starCount]) {
			this.showStarAward(this.root.findImage(this.starCount + 70, false), this.starCount + 1);
			++this.starCount;
			if (tryAwardStar) {
				this.tryAwardStar(tryAwardStar);
			} else {
				tryAwardStar = false;
			}
		} else {
			tryAwardStar = true;
		}

		return tryAwardStar ? 1 : 0;
	}

	public final TournamentWonScreen begin(final BattleScreen game, final Tournament tournament, final int levelIndex) {
		super.setScreenName("TournamentGameWon");
		this.tournament = tournament;
		this.levelIndex = levelIndex;
		this.game = game;
		this.config = game.getLevelData();
		// rank must be set before buildLayout, which prints rank.flag into label 82.
		this.rank = tournament.getLevel(levelIndex);
		// Reads game and tournament, so it must follow their assignment.
		this.applyRewards();
		game.setAnimationLock(true);
		TutorialLayer.stopIfActive();
		// This engine count is the score compared against config.stars.
		this.score = game.getEngine().getFlagCount();
		this.buildLayout();
		this.applyLayout();
		this.root = this.findWidget(10, false);
		ScreenManager.push(this);
		// Keeps the panel above the screen's own depth; state 6 lowers it again before fading.
		this.root.setDepth(this.getDepth() + 2);
		SoundSettings.playOneShot("music_level_win", 0, false);
		SoundManager.playNamed("music_level_win", 0, 1.0f, 11, false, false);
		// While progress is pending, the rank text is hidden and a spinner turns in its place
		// until update sees the progress end.
		if (tournament.hasProgress(levelIndex)) {
			this.newLevelUnlocked = true;
			WheelSpinTween.obtain(this.root.findImage(83, false), 1.0f, -1);
			this.root.findImage(83, false).setVisible(true);
			this.root.findText(82, false).setVisible(false);
		}

		// A zero duration places the reward slots instantly before setState(1) pops the panel in.
		this.layoutRewards(0.0f);
		this.setState(1);
		return this;
	}

	public final int showRewardBurst(final Widget star, final int index) {
		if (star != null) {
			final Widget2 layout = star.getLayout();
			if (layout != null) {
				final LevelScene explosion = LevelScene.createAt(star, 0, star.getWidth() / 2.0f, star.getHeight() / 2.0f, "particles/whip_explode", layout.getScaleX() * 2.0f, layout.getScaleY() * 2.0f);
				explosion.setAutoReset(true);
				explosion.setLayer(1);
				final LevelScene shards = LevelScene.createAt(star, 0, star.getWidth() / 2.0f, star.getHeight() / 2.0f, "particles/victoryshards", layout.getScaleX() * 1.3f, layout.getScaleY() * 1.3f);
				shards.setAutoReset(true);
				shards.setLayer(2);
				BlinkingSprite.create(this.root, 4, 0.015f, 0.0f, 0.015f, 0);
				final Widget scoreText = this.root.findText(80, false);
				// Shows the threshold just reached, e.g. index 2 displays config.stars[1], until
				// state 5 writes the final score.
				scoreText.setText(MiscUtils.formatWithCommas(this.config.stars[index - 1]));
				TimedSprite.spawn(scoreText, 1, 1.2f, 0.4f, 16777215, 131072);
			}
		}

		return 0;
	}

	public final int layoutRewards(final float duration) {
		int count = this.rewardItems.count();
		// Capped at 7 because the panel has only slot groups 51 to 57.
		if (count > 7) {
			count = 7;
		}

		if (count > 0) {
			float offset;
			// The offset equals (count + 1) / 2, centring the row: the header goes to the offset
			// and the slots to offset - 1, offset - 2 and so on. E.g. 3 rewards put the header at
			// 2.0 and the slots at 1.0, 0.0 and -1.0.
			if (count == 1) {
				offset = 1.0f;
			} else if (count == 2) {
				offset = 1.5f;
			} else if (count == 3) {
				offset = 2.0f;
			} else if (count == 4) {
				offset = 2.5f;
			} else if (count == 5) {
				offset = 3.0f;
			} else if (count == 6) {
				offset = 3.5f;
			} else if (count == 7) {
				offset = 4.0f;
			} else {
				offset = 0.0f;
			}

			final Widget header = this.root.findGroup(50, false);
			NodeMover.createMover(header, offset, 0.0f, duration, 2);
			header.playAnimation("", 0.25f, false);
			header.setPriority(100);
			float slotOffset = offset - 1.0f;
			for (int i = 0; i < count; ++i) {
				final RewardItem reward = this.rewardItems.get(i);
				final Widget slot = this.root.findGroup(i + 51, false);
				slot.findImage(61, false).setImage(reward.getIconPath());
				// Types 1 to 3 write their count to the full-size label 63; other types use the
				// smaller label 62.
				if (reward.type == 1 || reward.type == 3 || reward.type == 2) {
					slot.findText(63, false).setText(String.valueOf(reward.count));
				} else {
					slot.findText(62, false).setText(String.valueOf(reward.count));
				}

				NodeMover.createMover(slot, slotOffset, 0.0f, duration, 2);
				slot.playAnimation("", 0.25f, false);
				slotOffset -= 1.0f;
			}
		}

		return 0;
	}

	public final int applyRewards() {
		if (this.rewardItems.isEmpty() && this.game.getScore2() == 0) {
			this.addReward(3, 1);
		}

		for (int rewardCount = this.tournament.getRewardCount(), i = 0; i < rewardCount; ++i) {
			final RewardItem reward = this.tournament.getReward(i);
			if (reward != null) {
				this.addReward(reward.type, reward.count);
			}
		}

		// applyRewards is called from begin and again from update, so the tournament's list is
		// cleared after each drain and the second call merges only what it holds by then.
		this.tournament.clearRewards();
		return 0;
	}

	@Override
	public final boolean onBackPressed() {
		this.onEvent(301, null, null);
		return true;
	}

	public final int buildLayout() {
		// Landscape layout; the portrait one copies the panel from it.
		final Widget2 landscape = this.getLandscapeLayout();
		Widget2.addRect(landscape, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, 0).setTouchable(false);
		final Widget2 panel = Widget2.addImage(landscape, 0.0f, 0.0f, 460.0f, 525.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setTouchable(false);
		Widget2.addImage(panel, 6.0f, 6.0f, 460.0f, 525.0f, 0, 12, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setZOrder(-1);
		final Widget2 banner = Widget2.addSprite(panel, 0.0f, 24.0f, 512.0f, 128.0f, 26, 20, "art/newitem_banner", -1, 0.0f, 0.0f, 1.0f, 1.0f).setAnchor(0.5f, 0.75f);
		Widget2.addLabel(banner, 0.0f, -22.0f, 512.0f, 80.0f, 30, 20, "VICTORY!", "hdr", 48.0f, 16777215, 9, 0, false).setAnchor(0.5f, 0.5f);
		// Dark stars 40 to 42 sit behind empty sprites 70 to 72 at the same spots; showStarAward
		// fills in the latter.
		Widget2.addSprite(panel, -115.0f, 120.0f, 130.0f, 130.0f, 24, 40, "art/darkstar", -1, 0.0f, 0.0f, 1.0f, 1.0f).setAnchor(0.5f, 0.5f);
		Widget2.addSprite(panel, 0.0f, 95.0f, 130.0f, 130.0f, 24, 41, "art/darkstar", -1, 0.0f, 0.0f, 1.0f, 1.0f).setAnchor(0.5f, 0.5f);
		Widget2.addSprite(panel, 115.0f, 120.0f, 130.0f, 130.0f, 24, 42, "art/darkstar", -1, 0.0f, 0.0f, 1.0f, 1.0f).setAnchor(0.5f, 0.5f);
		Widget2.addSprite(panel, -115.0f, 120.0f, 130.0f, 130.0f, 24, 70, "", -1, 0.0f, 0.0f, 1.0f, 1.0f).setAnchor(0.5f, 0.5f);
		Widget2.addSprite(panel, 0.0f, 95.0f, 130.0f, 130.0f, 24, 71, "", -1, 0.0f, 0.0f, 1.0f, 1.0f).setAnchor(0.5f, 0.5f);
		Widget2.addSprite(panel, 115.0f, 120.0f, 130.0f, 130.0f, 24, 72, "", -1, 0.0f, 0.0f, 1.0f, 1.0f).setAnchor(0.5f, 0.5f);
		final Widget2 doneButton = Widget2.addButton(panel, 0.0f, 30.0f, 175.0f, 80.0f, 28, 301, "art/button_2", "button_1", false, 0.0f, true).setAnchor(0.5f, 0.5f);
		Widget2.addLabel(doneButton, 0.0f, 0.0f, 175.0f, 80.0f, 0, 301, "DONE", "hdr", 32.0f, 16777215, 9, 0, false);
		Widget2.addLabel(panel, 0.0f, 249.0f, 160.0f, 60.0f, 26, 80, "", "hdr", 48.0f, 16777215, 9, 0, false).setAnchor(0.5f, 0.5f);

		Widget2.addLabel(panel, 0.0f, 307.0f, 380.0f, 30.0f, 26, 82, "LEVEL RANK #" + this.rank.flag, "hdr", 28.0f, 0, 4, 0, false);
		Widget2.addSprite(panel, 0.0f, 303.0f, 32.0f, 32.0f, 26, 83, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).setTouchable(false).setVisible(false);

		// Group 50 holds the plus sign that leads the reward row; layoutRewards slides it along
		// with the slots.
		final Widget2 header = Widget2.addGroup(panel, 0.0f, 343.0f, 70.0f, 70.0f, 26, 50).setTouchable(false);
		Widget2.addSprite(header, 0.0f, 0.0f, 70.0f, 70.0f, 30, 61, "", -1, 0.0f, 0.0f, 1.0f, 1.0f).setAnchor(0.5f, 0.5f);
		Widget2.addLabel(header, 0.0f, 0.0f, 70.0f, 70.0f, 30, 62, "+", "hdr", 40.0f, 16777215, 9, 2, false);
		// Slot 51 is the template, and 52 to 57 copy it, giving the seven slots that layoutRewards
		// and state 6 index as 51 + i.
		final Widget2 slotTemplate = Widget2.addGroup(panel, 0.0f, 343.0f, 70.0f, 70.0f, 26, 51).setTouchable(false);
		Widget2.addSprite(slotTemplate, 0.0f, 0.0f, 70.0f, 70.0f, 30, 61, "", -1, 0.0f, 0.0f, 1.0f, 1.0f).setAnchor(0.5f, 0.5f);
		Widget2.addLabel(slotTemplate, -2.0f, 0.0f, 70.0f, 70.0f, 30, 63, "", "hdr", 24.0f, 16777215, 9, 0, false);
		Widget2.addLabel(slotTemplate, 5.0f, 0.0f, 50.0f, 24.0f, 20, 62, "", "hdr", 24.0f, 16777215, 9, 2, false);
		Widget2.addGroup(panel, 0.0f, 343.0f, 70.0f, 70.0f, 26, 52).setTouchable(false).copyFrom(slotTemplate, true);
		Widget2.addGroup(panel, 0.0f, 343.0f, 70.0f, 70.0f, 26, 53).setTouchable(false).copyFrom(slotTemplate, true);
		Widget2.addGroup(panel, 0.0f, 343.0f, 70.0f, 70.0f, 26, 54).setTouchable(false).copyFrom(slotTemplate, true);
		Widget2.addGroup(panel, 0.0f, 343.0f, 70.0f, 70.0f, 26, 55).setTouchable(false).copyFrom(slotTemplate, true);
		Widget2.addGroup(panel, 0.0f, 343.0f, 70.0f, 70.0f, 26, 56).setTouchable(false).copyFrom(slotTemplate, true);
		Widget2.addGroup(panel, 0.0f, 343.0f, 70.0f, 70.0f, 26, 57).setTouchable(false).copyFrom(slotTemplate, true);
		// Frame 11 is the target of the panel's transition in state 5.
		landscape.addFrame(345.0f, 0.0f, 460.0f, 525.0f, 614, 11, null).copyFrom(panel, true);
		final Widget2 portrait = this.getPortraitLayout();
		Widget2.addRect(portrait, 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, 0);
		Widget2.addImage(portrait, 0.0f, 0.0f, 460.0f, 525.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).copyFrom(panel, true).setTouchable(false);
		portrait.addFrame(0.0f, 0.0f, 460.0f, 525.0f, 126, 11, null).copyFrom(panel, true);
		this.setAlpha(0.0f);
		return 0;
	}

	@Override
	public final int stopWinSounds() {
		// Stops by name each sound this screen starts: the star chimes, both fireworks sounds and
		// the win music.
		SoundSettings.stopSound("get_stars_01", 0);
		SoundSettings.stopSound("get_stars_02", 0);
		SoundSettings.stopSound("get_stars_03", 0);
		SoundSettings.stopSound("fireworks_short", 0);
		SoundSettings.stopSound("fireworks_victory4", 0);
		SoundSettings.stopSound("music_level_win", 0);
		return 0;
	}
}

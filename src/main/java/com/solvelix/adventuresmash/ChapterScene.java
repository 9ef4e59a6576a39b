/*
 * Runs the attic chapter-select screen: a horizontal snap list of relic and chapter tiles with two
 * animated characters standing in front of it, plus an optional friends list and a connect button.
 * A numeric state machine drives it: setState stores a state and a delay, update counts the delay
 * down, and advanceState then runs that state's entry step, which usually schedules the next
 * state. The first-time intro runs through states 0 to 16 and settles in the picker state 30, from
 * which chapter taps lead through 40, 41 or 31 to a download screen, a cinematic or the map.
 * refreshChapters derives the current, next and unlocked chapters from GameState, and applyState
 * paints each list item from them and from characterState, animating only while refreshing is set.
 */
package com.solvelix.adventuresmash;

class ChapterScene extends BaseScreen implements Interactive 
{
	/**
	 * Shared by all instances; getScene returns it.
	 */
	static ChainedSubtractorF sceneInfo;
	/**
	 * Static, so once count has run it stays false for the rest of the process. While it is true,
	 * enter preloads the map and game screens, and an entry with no selected chapter plays the
	 * intro.
	 */
	static boolean firstEntry = true;
	
	/**
	 * Set from enter's skipIntro; when true, count starts the intro at state 0 instead of going
	 * straight to the picker state 30.
	 */
	boolean restored = false;
	/**
	 * Stays -1 until count picks 0 or 30, and update runs none of its state-driven steps while it
	 * is -1. States 0 to 16 are the intro, 30 is the idle picker, and 31, 40, 41, 60 and 61 lead
	 * out of the screen.
	 */
	int state = -1;
	/**
	 * The character id read in enter just before it is zeroed. State 31 stores targetChapter
	 * there, so a positive value is one more than the chapter index to reselect.
	 */
	int savedChapter = 0;
	/**
	 * Set by refreshChapters when the last opened chapter is shown as still to unlock; count then
	 * plays the unlock reveal and clears it.
	 */
	boolean advancing = false;
	
	/**
	 * Highest opened chapter index: the stage limit minus one.
	 */
	int currentChapter = -1;
	int chapterCount = 0;
	/**
	 * Chapter shown with the UNLOCK label and its level range, or -1 for none.
	 */
	int nextChapter = -1;
	/**
	 * Chapter that gets the ENTER label and the animated unlock reveal, or -1 for none.
	 */
	int unlockedChapter = -1;
	/**
	 * Per-chapter totals from GameState.getStageLifeTotal, shown as that total over three times
	 * the chapter's level count.
	 */
	int[] chapterSolved = StringUtils.emptyInts;
	/**
	 * Chapter index that setControls jumps the list to, or -1 for no jump.
	 */
	int selectedChapter = -1;
	
	Widget leftButton = null;
	SpineActor leftCharacter = null;
	Widget rightButton = null;
	SpineActor rightCharacter = null;
	/**
	 * List index of chapter 0. It is 4 when setControls adds the three entrance items, otherwise
	 * 1; characterOffset - 1 is always the relic item 17 just before the chapters.
	 */
	int characterOffset = 0;
	/**
	 * List position recorded right after setControls jumps to the selected chapter.
	 */
	float itemWidth = 0.0f;
	
	SoundInstance ambientSound = null;
	
	/**
	 * Seconds left before update calls advanceState for the current state; 0 means nothing is
	 * pending.
	 */
	float pendingDelay = 0.0f;
	/**
	 * Counts down one second from state 0. 'Intro Play Presented' is sent when it expires, or by
	 * state 1 if PLAY is tapped first; both paths zero the timer, so the event goes out once.
	 */
	float introTimer = 0.0f;
	
	/**
	 * Lighting mode: 0 backdrop off, 1 backdrop fading to 0.6, 4 backdrop at 0.6 at once, 2
	 * backdrop fading out, 3 backdrop off with the flashlight on.
	 */
	int characterState = 0;
	Widget flashlightNode = null;
	Widget flashlightCutout = null;
	Widget flashlightBeam = null;
	
	/**
	 * True only around the list refreshes in setCharacterState, advanceChapter and count, so
	 * applyState takes its animated branch only then.
	 */
	boolean refreshing = false;
	SoundInstance magicChimes = null;
	float fidgetTimer = 0.0f;
	/**
	 * Last-seen online flags. update compares them each frame in state 30 and re-fades the connect
	 * button and the friends list only when one of them changes.
	 */
	boolean signedIn = false;
	boolean connected = true;
	/**
	 * One row per friend for list 60, in rebuildChapterList's order; applyState reads them by item
	 * index.
	 */
	TextRecordList chapterRecords = new TextRecordList().init();
	
	/**
	 * Chapter number handed to gotoChapter; state 31 stores it as the character id.
	 */
	int targetChapter = 0;
	CinematicScene cinematic = null;
	boolean skipped = false;
	
	float labelWidth = 0.0f;
	/**
	 * Counts down in state 30 before one follow-up popup. count sets 0.4, onIdle sets 0.1, and
	 * count sets -1 after an unlock reveal so that no popup runs.
	 */
	float exitTimer = 0.0f;
	
	/**
	 * The entrance item (type 12) last bound by applyState. tick clears it every frame, so the
	 * flashlight clip follows it only while that item is being bound.
	 */
	Widget cameraTarget = null;
	boolean ready = false;
	
	/**
	 * Taps on the tiki mask relic for this instance.
	 */
	int tikiMaskCount = 0;
	

	/**
	 * Sends the state id through the feedback bridge; enter and every real state change call it.
	 */
	public final int logState () {
		HockeyAppBridge.sendFeedback("ChapterScene state=" + String.valueOf(state));
		return 0;
	}
	
	/**
	 * Each frame this runs, in order: the state 30 sync of the online widgets and the unlock
	 * check, the pending-delay countdown, the waiting checks for states 0, 10, 30 and 40, and the
	 * popup timer.
	 */
	@Override
	public final int update (float dt) {
		if (state != -1) {
			if (state == 30) {
				boolean doReload = GameState.getFlagB();
				boolean doScroll = getScroll(60, false).isVisible();
				// The connect button (81) shows only while all three flags are false, and the
				// friends list (60) only while signed in and not ready. Fades run only when a flag
				// changes.
				if (connected != GameState.isOnlineLevel() || signedIn != GameState.isOnlineReady() || ready != (GameState.isSyncPending() && GameState.getFriendCount() == 0)) {
					connected = GameState.isOnlineLevel();
					signedIn = GameState.isOnlineReady();
					ready = GameState.isSyncPending() && GameState.getFriendCount() == 0;
					if (signedIn || connected || ready) {
						AnimUtil.fade(getSpine(81, false), 0.0f, 0.4f, 131074);
					} else if (state >= 30) {
						AnimUtil.fade(getSpine(81, false), 1.0f, 0.4f, 65538);
						refreshCoins();
					}
					
					if (!signedIn || ready) {
						if (getScroll(60, false).isVisible()) {
							AnimUtil.fade(getScroll(60, false), 0.0f, 0.4f, 131074);
							doScroll = false;
						}
					} else if (state >= 30 && !getScroll(60, false).isVisible()) {
						AnimUtil.fade(getScroll(60, false), 1.0f, 0.4f, 65538);
						doScroll = true;
					}
					
					// A friends list that has just become visible is always rebuilt on this frame.
					if (doScroll) {
						doReload = true;
					}
				}
				if (doReload && doScroll) {
					rebuildChapterList();
				}
				// Only once the camera is at rest: if the unlock timer is active and the stage
				// limit has caught up with the current stage, the pending chapter is revealed.
				if (isReadyState() && GameState.isUnlockTimerActive()) {
					GameState.resetIdleTimer();
					if (GameState.getStageLimit() == GameState.getCurrentStage()) {
						advanceChapter(GameState.getStageLimit());
					}
				}
			}
			// While a delay is pending, none of the waiting checks below run. When it expires,
			// advanceState runs the current state's entry step.
			if (pendingDelay > 0.0f) {
				pendingDelay -= dt;
				if (pendingDelay <= 0.0f) {
					pendingDelay = 0.0f;
					advanceState();
				}
			} else {
				// State 0 waits for both skeletons to load before the PLAY button fades in and
				// spinner 1 hides.
				if (state == 0 && !getSpine(92, false).isVisible() && canPlayIntro()) {
					AnimUtil.fade(getSpine(92, false), 1.0f, 0.75f, 65538);
					getActor(1, false).setVisible(false);
					if (canAdvance()) {
						runStep(true);
					}
				}
				if (state == 30 || state == 10) {
					updateFidget(dt);
				}
				// If the stage limit changed while idle, the list is rebuilt. refreshChapters may
				// lower currentChapter while advancing, so it is set again afterwards; for
				// example, a stage limit of 3 leaves currentChapter at 2.
				if (state == 30 && currentChapter != GameState.getStageLimit() - 1) {
					reloadChapters(true);
					currentChapter = GameState.getStageLimit() - 1;
				}
				// State 40 waits until GameState is in its zero state, or is neither online nor
				// syncing. A missing chapter then goes to the download state 41; otherwise the
				// screen moves to 31 after half a second.
				if (state == 40) {
					if (GameState.isZeroState() || (!GameState.isOnlineLevel() && !GameState.isSyncPending())) {
						if (WorldMap.getInstance() == null) {
							WorldMap.ensureInstance();
						}
						if (MainGame.isChapterMissing(targetChapter)) {
							getActor(80, false).setVisible(false);
							setState(41, 0.0f);
						} else {
							setState(31, 0.5f);
						}
					}
				}
			}
		}
		// On expiry, and only if the camera is at rest, the first true check in this chain opens
		// its screen, so at most one popup shows per expiry. If the camera is still moving,
		// nothing shows and the timer stays at 0 until count or onIdle sets it again.
		if (state == 30 && exitTimer > 0.0f) {
			exitTimer -= dt;
			if (exitTimer <= 0.0f) {
				exitTimer = 0.0f;
				if (isReadyState()) {
					if (GameState.hasTasks()) {
						new TournamentOutcome().showOutcome();
					} else if (GameState.canShowCard()) {
						new TournamentUnlockPanel().show();
					} else if (GameState.isWheelEnabled()) {
						new WheelScene().enter();
					} else if (GameState.isDailyBonusDue()) {
						new FacebookAdScreen().showConnectPopup(true);
					} else if (GameState.shouldShowReward()) {
						new RatingScreen().show();
					} else if (GameState.shouldShowSomething()) {
						new NotifyDialog().show();
					} else if (GameState.shouldShowPush()) {
						EffectPlayer.play(1500, null, null, null);
					} else if (OfferManager.showFirstOffer() != 0) {
						
					}
				}
			}
		}
		// The screen's per-frame step, which BaseScreen.update runs where a screen keeps it: the
		// characters follow the list (updateLabels) and the flashlight its clip.
		tick(dt);
		return 0;
	}

	/**
	 * Places character widget widgetId over slot slotId of the entrance group, shifted by x, the
	 * negated list position, so the characters scroll with the tiles. y adds the offsets of the
	 * slot, group 12 and group 10.
	 */
	public final int layoutLabel (float x, int widgetId, int slotId) {
		Widget chapterButton = getWidget(widgetId, false);
			
		Widget2 rootGroupNode = getActiveLayout().findChild(10, true);
		Widget2 rootSlot = rootGroupNode.findChild(12, true);
		Widget2 slotValue = rootSlot.findSlot(slotId, false);
		
		// labelWidth is recomputed only for offsets 1 and 2. For any other offset, such as the 4
		// that setControls(true) sets, it keeps its last value, which starts at 0. With offset 1
		// and group widths of 960 and 346.875, it is 960 + 2 × 346.875 = 1653.75.
		if (characterOffset == 1) {
			labelWidth = getActiveLayout().findChild(12, true).getWidth() + 2.0f * getActiveLayout().findChild(15, true).getWidth();	
		} else if (characterOffset == 2) {
			labelWidth = getActiveLayout().findChild(12, true).getWidth() + getActiveLayout().findChild(15, true).getWidth();			
		}

		// Example: x = -500, labelWidth 0 and a slot offset of 300 put the widget at -200.
		float x1 = x - labelWidth + slotValue.getOffsetX();
		float y1 = slotValue.getOffsetY();
		
		float y2 = y1 + rootSlot.getOffsetY();
		float y3 = y2 + rootGroupNode.getOffsetY();
		chapterButton.setPosition(x1, y3);

		return 0;
	}

	/**
	 * Applies a lighting mode once per change: it sets backdrop 90 and the flashlight for the
	 * mode, then refreshes the main list so applyState animates each item into it. Passing the
	 * current value again does nothing.
	 */
	public final int setCharacterState (int newState) {
		if (characterState != newState) {
			characterState = newState;
			if (characterState == 0) {
				getBackdrop(90, false).setOpacity(0.0f);
				getBackdrop(90, false).setVisible(false);
				setFlashlight(false);
			} else if (characterState == 1) {
				AnimUtil.fade(getBackdrop(90, false), 0.6f, 0.75f, 65538);
				setFlashlight(false);
			} else if (characterState == 4) {
				getBackdrop(90, false).setOpacity(0.6f);
				getBackdrop(90, false).setVisible(true);
				setFlashlight(false);
			} else if (characterState == 2) {
				AnimUtil.fade(getBackdrop(90, false), 0.0f, 0.75f, 131074);
				setFlashlight(false);
			} else if (characterState == 3) {
				getBackdrop(90, false).setOpacity(0.0f);
				getBackdrop(90, false).setVisible(false);
				setFlashlight(true);
			}
			// The flag must be raised only for this refresh; item binding at any other time takes
			// applyState's immediate branch.
			refreshing = true;
			getScroll(10, false).refresh();
			refreshing = false;
		}
		return 0;
	}

	/**
	 * With delay 0, state 40's entry step (spinner 80) runs at once, and update then waits for
	 * sync before the screen leaves.
	 */
	public final int gotoChapter (int chapter, float delay) {
		targetChapter = chapter;
		setState(40, delay);
		return 0;
	}

	/**
	 * Handles widget taps by id (crowd). For chapter tiles, fossils carries the item index
	 * (getInt) and the value compared with the chapter markers (getValue).
	 */
	@Override
	public final int onEvent (int crowd, TouchEvent fossils, TouchEvent handWrittenNotes2) {
		// A non-empty string from widget 63 becomes the service user id.
		if (crowd == 63) {
			String temp = handWrittenNotes2.getString();
			if (temp.length()!=0) {
				ServiceFacade.setUserId(temp);
			}
		} else if (crowd == 23 && state == 30) {
			PooledSlotWidget button = this.<SnapScrollList>getScroll(10, false).findActiveView(fossils.getInt(), 19);
			if (button != null) {
				this.<SnapScrollList>getScroll(10, false).scrollToItem(characterOffset + fossils.getInt(), false, 0.5f, 0.5f);
				if (fossils.getValue() <= currentChapter) {
					SoundSettings.playSound("button_1", 0, 0, false);
					TimedSprite.spawn(button.getText(44, false), 1, 1.1f, 0.3f, 0xffffff, 131072);
					AnimUtil.fade(button.getText(44, false), 0.0f, 0.3f, 131072).setDelay(0.2f);
					gotoChapter(fossils.getInt() + 1, 0.5f);
				} else if (fossils.getValue() == nextChapter) {
					SoundSettings.playSound("button_1", 0, 0, false);
					new ChapterUnlockPanel().init(this, BoardRules.getChapterClamped(nextChapter).first - 1);
				} else if (fossils.getValue() > 0 && SoundSettings.playSound("invalid_move", 0, 0, false) != null) {
				}
			}
		} else if (crowd == 50) {
			if (GameState.getStarsSpent() != 1) {
				this.<SnapScrollList>getScroll(10, false).scrollToItem(characterOffset - 1, false, 0.5f, 0.5f);
				SoundSettings.playSound("button_1", 0, 0, false);
				GameState.setLifeCount(1);
				flipCharacter();
				if (state == 10) {
					setState(15, 0.0f);
				}
			}
		} else if (crowd == 51) {
			if (GameState.getStarsSpent() != 2) {
				this.<SnapScrollList>getScroll(10, false).scrollToItem(characterOffset - 1, false, 0.5f, 0.5f);
				SoundSettings.playSound("button_1", 0, 0, false);
				GameState.setLifeCount(2);
				flipCharacter();
				if (state == 10) {
					setState(15, 0.0f);
				}
			}
		} else if (crowd == 81) {
			new FacebookAdScreen().showConnectPopup(false);
		} else if (crowd == 92) {
			setState(1, 0.0f);
		} else if (crowd == 33) {
			// Taps one to three blink the mask with counts 2, 4 and 6. The counter is never reset,
			// so every tap from the fourth on opens the credits.
			if (state == 30) {
				Widget parent = getActor(33, true);
				if (parent != null) {
					this.<SnapScrollList>getScroll(10, false).scrollToItem(characterOffset - 1, false, 0.5f, 0.5f);
					tikiMaskCount++;
					if (tikiMaskCount < 4) {
						BlinkingSprite.create(parent, tikiMaskCount * 2, 0.05f, 0.0f, 0.025f, 0);
						SoundSettings.playSound("tiki_mask", 0, 0, false);
					} else {
						BlinkingSprite.create(parent, 2, 0.05f, 0.0f, 0.025f, 0);
						SoundSettings.playSound("tiki_mask", 0, 0, false);
						new CreditsScreen().showCredits();
					}
				}
			}
		} else if (crowd == 110) {
			new WheelScene().enter();
		}

		return 0;
	}

	/**
	 * The camera is the main list: the intro pans and the chapter picks scroll it, and its view
	 * is what the flashlight clip is measured in.
	 */
	public final SnapScrollList getCamera () {
		return this.<SnapScrollList>getScroll(10, false);
	}

	/**
	 * The camera is at rest when no scroll animation, snap or fling moves it.
	 */
	public final boolean isReadyState () {
		SnapScrollList camera = getCamera();
		return camera.animDuration <= 0.0f && camera.snapDirection == 0 && !camera.isSettling();
	}

	/**
	 * True while a timed scroll animation runs; callers then use runStep(true) to land it at once.
	 */
	public final boolean canAdvance () {
		return getCamera().animDuration > 0.0f;
	}

	/**
	 * Ends the camera's motion: toEnd lands a running scroll animation or snap on its target at
	 * once, otherwise the list stays where it is.
	 */
	public final int runStep (boolean toEnd) {
		SnapScrollList camera = getCamera();
		if (toEnd && camera.animDuration > 0.0f) {
			camera.setPosition(camera.animTarget);
		} else if (toEnd && camera.snapDirection != 0) {
			camera.setPosition(camera.snapTarget);
		}
		// All motion fields are cleared in either case, so afterwards isReadyState holds unless
		// the list is still settling.
		camera.animDuration = 0.0f;
		camera.snapDirection = 0;
		camera.snapTarget = -1f;
		camera.stopScrolling();
		return 0;
	}

	/**
	 * The intro can start once both characters' skeletons have loaded.
	 */
	public final boolean canPlayIntro () {
		return leftCharacter.isDone() && rightCharacter.isDone();
	}

	public final int setCameraTarget (Widget firstPanel) {
		cameraTarget = firstPanel;
		return 0;
	}

	/**
	 * Binds one list item, given its index, its type and whether it is centred; centred items are
	 * left alone. With refreshing set, it animates items into characterState; otherwise it sets
	 * the end states directly and fills in chapter tiles and friend rows.
	 */
	@Override
	public final int applyState (PooledSlotWidget scroll, int index, int itemType, boolean isCentered) {
		// Any bound entrance item becomes the flashlight's reference, even a centred one.
		if (itemType == 12) {
			setCameraTarget(scroll);
		}
		if (!isCentered) {
			if (refreshing) {
				// Type 12 is the entrance, types 14 to 17 are relic tiles and type 19 is the
				// chapter tile; in each, child 48 is the shadow layer.
				if (itemType == 12) {
					Widget tile = scroll.getEffect(48, false);
					if (characterState == 4) {
						tile.setOpacity(0);
						tile.setVisible(false);
					} else if (characterState == 3) {
						tile.setOpacity(0.6f);
						tile.setVisible(true);
						scroll.getEffect(47, false).setVisible(false);
					} else if (characterState == 2) {
						tile.setOpacity(0.6f);
						tile.setVisible(true);
						scroll.getEffect(47, false).setVisible(false);
					} else if (characterState == 0) {
						// Mode 0 fades shadows out slowly (4.75 s); mode 1 fades them in 0.75 s.
						AnimUtil.fade(tile, 0.0f, 4.75f, 131074);
					} else {
						AnimUtil.fade(tile, 0.0f, 0.75f, 131074);
					}
				} else if (itemType == 14 || itemType == 15 || itemType == 16 || itemType == 17) {
					Widget node = scroll.getNode(48, false);
					if (characterState == 3) {
						AnimUtil.fade(node, 0.0f, 0.15f, 131072).setDelay(0.01f);
					} else if (characterState == 4) {
						node.setOpacity(0.6f);
						node.setVisible(true);
					} else if (characterState == 2) {
						node.setOpacity(0.6f);
						node.setVisible(true);
					} else if (characterState == 0) {
						AnimUtil.fade(node, 0.0f, 4.75f, 131074);
					} else {
						AnimUtil.fade(node, 0.0f, 0.75f, 131074);
					}
				} else if (itemType == 19) {
					Widget node = scroll.getNode(48, false);
					if (characterState == 3) {
						node.setOpacity(0.0f);
						node.setVisible(false);
						scroll.getEffect(43, false).setVisible(false);
					} else if (characterState == 2) {
						node.setOpacity(0.6f);
						node.setVisible(true);
						scroll.getEffect(43, false).setVisible(false);
					} else if (characterState == 0) {
						// Mode 0 reveals chapters. Locked ones get the plain tile and a lock
						// fading in over 4 s; opened ones get the glow tile, their lock fades and
						// moves off, and their particles start.
						if (index > currentChapter) {
							AnimUtil.fade(node, 0.0f, 4.75f, 131074);
							AnimUtil.fade(scroll.getEffect(20, false), 1.0f, 0.75f, 65538);
							AnimUtil.fade(scroll.getEffect(21, false), 0.0f, 0.75f, 131074);
							AnimUtil.fade(scroll.getEffect(43, false), 1.0f, 4.0f, 65538);
							scroll.getPanel(42, false).setVisible(false);
						} else {
							AnimUtil.fade(node, 0.0f, 3.75f, 131074);
							AnimUtil.fade(scroll.getEffect(20, false), 0.0f, 4.75f, 131074);
							AnimUtil.fade(scroll.getEffect(21, false), 1.0f, 4.75f, 65538);
							AnimUtil.fade(scroll.getEffect(43, false), 0.0f, 0.75f, 131074);
							MoveAction.createFor(scroll.getEffect(43, false), 2.0f, 2.0f, 0.75f, 2);
							scroll.getPanel(42, false).setVisible(true);
							// The unlocked chapter also blinks, swaps to its colour picture, emits
							// painting particles centred on group 19 and plays the unlock sound.
							// From state 30 on, its UNLOCK and level labels give way to ENTER
							// after one second.
							if (index == unlockedChapter) {
								Widget chapterButton = scroll.getButton(23, false);
								BlinkingSprite.create(chapterButton, 16, 0.01f, 0.0f, 0.02f, 131072);
								chapterButton.setText("art/pic_ch" + String.valueOf(index + 1) + ".png");
								Widget2 effectGroupNode2 = getActiveLayout().findChild(19, true);
								LevelScene tileFX = LevelScene.createAt(chapterButton, 0, chapterButton.getBaseWidth() / 2.0f, chapterButton.getBaseHeight() / 2.0f, "particles/painting3", effectGroupNode2.getCenterX(), effectGroupNode2.getCenterY());
								tileFX.setFlipped(false);
								tileFX.setAutoReset(true);
								tileFX.setLayer(4);
								SoundManager.playNamed("unlock_chapter", 0, 1, 3, false, false);
								if (state >= 30) {
									AnimUtil.fade(scroll.getText(45, false), 0.0f, 0.75f, 131074);
									AnimUtil.fade(scroll.getText(49, false), 0.0f, 0.75f, 131074);
									AnimUtil.fade(scroll.getText(44, false), 1.0f, 0.75f, 65538).setDelay(1.0f);
								}
							}
						}
					} else {
						AnimUtil.fade(node, 0.0f, 0.75f, 131074);
					}
				}
			} else {
				// Immediate binding: the same end states as above, with no animation.
				if (itemType == 12) {
					Widget tile = scroll.getEffect(48, false);
					if (characterState == 3) {
						tile.setOpacity(0.6f);
						tile.setVisible(true);
						scroll.getEffect(47, false).setVisible(false);
					} else if (characterState == 2) {
						tile.setOpacity(0.6f);
						tile.setVisible(true);
						scroll.getEffect(47, false).setVisible(false);
					} else if (characterState == 4) {
						tile.setOpacity(0.0f);
						tile.setVisible(false);
					}
				} else if (itemType == 14 || itemType == 15 || itemType == 16 || itemType == 17) {
					Widget node = scroll.getNode(48, false);
					if (characterState == 3) {
						node.setOpacity(0.0f);
						node.setVisible(false);
					} else if (characterState == 2) {
						node.setOpacity(0.6f);
						node.setVisible(true);
					}
				} else if (itemType == 19) {
					// Particles (42) are hidden and made inactive first; mode 0 shows them again
					// below for opened chapters. The palette relic (35) appears only on the tile
					// with index 1.
					scroll.getPanel(42, false).setActive(false);
					scroll.getPanel(42, false).setVisible(false);
					if (index == 1) {
						scroll.getEffect(35, false).setVisible(true);
					}
					Widget node = scroll.getNode(48, false);
					if (characterState == 3) {
						node.setOpacity(0.0f);
						node.setVisible(false);
					} else if (characterState == 2) {
						node.setOpacity(0.6f);
						node.setVisible(true);
					} else if (characterState == 0) {
						if (index <= currentChapter) {
							scroll.getEffect(20, false).setVisible(false);
							scroll.getEffect(21, false).setVisible(true);
							scroll.getPanel(42, false).setVisible(true);
						}
					}
					Widget chapterButton = scroll.getButton(23, false);
					Widget frame1 = chapterButton.getBar(1, false);
					Widget frame2 = chapterButton.getBar(2, false);
					Widget chapterName = scroll.getText(40, false);
					Widget locked = scroll.getEffect(41, false);
					Widget chapterSolved = scroll.getText(41, false);
					Widget star = scroll.getText(44, false);
					Widget oldStar = scroll.getText(45, false);
					
					Widget levels = scroll.getText(49, false);
					Widget sign = scroll.getEffect(43, false);
					sign.setScale(1.0f, 1.0f);

					// Chapter names and both frame bars show only from index 9 on; frame 1 is
					// lighter for opened chapters.
					chapterName.setText(BoardRules.getChapterClamped(index).name);
					chapterName.setVisible(index > 8);
					frame1.setVisible(index > 8);
					frame2.setVisible(index > 8);

					if (index <= currentChapter) {
						frame1.setTint(0xcccccc);
					} else {
						frame1.setTint(0x777777);
					}
					
					chapterButton.setIndex(index);
					// The orbit pulse is added only when it is missing, so rebinding a tile does
					// not stack pulses.
					if (!star.hasAnimation(65544)) {
						PulsingSprite.createOrbit(star, 0.02f, 1, 0);
					}
					if (!oldStar.hasAnimation(65544)) {
						PulsingSprite.createOrbit(oldStar, 0.02f, 1, 0);
					}

					// The first matching look wins. nextChapter shows UNLOCK and its 1-based level
					// range (first 24 and last 35 read Levels 25 to 36) on the grey picture.
					// unlockedChapter shows ENTER on the colour picture. Later chapters are grey,
					// with the lock only in mode 0. Opened chapters show the star and the solved
					// total.
					if (index == nextChapter) {
						locked.setVisible(false);
						chapterSolved.setVisible(false);
						sign.setVisible(true);
						oldStar.setVisible(true);
						levels.setVisible(true);
						IndexRange chapterRange = BoardRules.getChapterClamped(index);
						levels.setText("Levels " + String.valueOf(chapterRange.first + 1) + " to " + String.valueOf(chapterRange.last + 1));
						star.setVisible(false);
						chapterButton.setText("art/pic_ch" + String.valueOf(index + 1) + "_2.png");
					} else if (index == unlockedChapter) {
						locked.setVisible(false);
						chapterSolved.setVisible(false);
						sign.setVisible(false);
						oldStar.setVisible(false);
						levels.setVisible(false);
						star.setVisible(true);
						chapterButton.setText("art/pic_ch" + String.valueOf(index + 1) + ".png");
					} else if (index > currentChapter) {
						locked.setVisible(false);
						chapterSolved.setVisible(false);
						if (characterState == 0) {
							sign.setVisible(true);
						} else {
							sign.setVisible(false);
						}
						oldStar.setVisible(false);
						levels.setVisible(false);
						star.setVisible(false);
						chapterButton.setText("art/pic_ch" + String.valueOf(index + 1) + "_2.png");
					} else {
						locked.setVisible(true);
						chapterSolved.setVisible(true);
						sign.setVisible(false);
						// Example: 20 solved in a 12-level chapter reads 20/36.
						chapterSolved.setText(String.valueOf(this.chapterSolved[index]) + "/" + String.valueOf(BoardRules.getChapterClamped(index).length() * 3));
						oldStar.setVisible(false);
						levels.setVisible(false);
						star.setVisible(false);
						chapterButton.setText("art/pic_ch" + String.valueOf(index + 1) + ".png");
					}
				} else if (itemType == 63) {
					// The chat label and icon show only when the service has started, the friend
					// has a save and the row is not the player's own id. A missing record clears
					// the label.
					TextRecord textRecord = chapterRecords.get(index);
					if (textRecord != null) {
						scroll.getEffect(65, false).setText(textRecord.tooltip);
						scroll.getText(67, false).setText(String.valueOf(textRecord.rank));
						scroll.getText(68, false).setText(textRecord.caption);
						scroll.getText(68, false).setEnabled(true);
						if (!ServiceFacade.started || textRecord.subtitle.length()==0 || textRecord.title.compareTo(GameState.getFbId())==0) {
							scroll.setLabel("");
							scroll.getEffect(69, false).setVisible(false);
						} else {
							scroll.setLabel(textRecord.subtitle);
							scroll.getEffect(69, false).setVisible(true);
						}
					} else {
						scroll.setLabel("");
					}						
				}
			}
		}
		return 0;
	}

	/**
	 * Derives the chapter markers from GameState. currentChapter is the stage limit minus one, and
	 * nextChapter is the current stage minus one when that lies further on; for example, limit 3
	 * and stage 5 give 2 and 4.
	 */
	public final int refreshChapters (boolean update) {
		advancing = false;
		currentChapter = GameState.getStageLimit() - 1;
		chapterCount = GameState.getMaxStage();
		int limit = GameState.getCurrentStage() - 1;
		if (limit > currentChapter) {
			nextChapter = limit;
		} else {
			nextChapter = -1;
		}
		int level = GameState.getLevelCapped(false);
		IndexRange range = BoardRules.findChapter(level);
		// On the first level of a chapter, if the booster-stars bonus is below currentChapter, the
		// last opened chapter is shown as still to unlock and advancing is set so count can reveal
		// it. For example, current 3 with bonus 2 gives next 3 and current 2.
		if (range.isFirst(level)) {
			if (GameState.getBoosterStarsBonus() < currentChapter) {
				nextChapter = currentChapter;
				currentChapter--;
				advancing = true;
			}
			unlockedChapter = range.index;
			// unlockedChapter is the chapter of that first level, or -1 when its number equals the
			// hint cap.
			if (unlockedChapter + 1 == GameState.getHintCap()) {
				unlockedChapter = -1;
			}
		}
		// Resized to chapterCount before filling, so every chapter tile index applyState receives
		// has an entry.
		chapterSolved = (int[])StringUtils.resizeArray(chapterSolved, chapterCount, int.class);
		for (int i = 0; i < chapterCount; i++) {
			chapterSolved[i] = GameState.getStageLifeTotal(i);
		}
		if (update) {
			// Selection order: with no character chosen, -1. A pending next or unlocked chapter
			// wins when advancing or when nothing was saved. Next comes the saved chapter
			// (savedChapter 3 selects index 2), and last currentChapter.
			if (GameState.getStarsSpent() == 0) {
				selectedChapter = -1;
			} else if (nextChapter >= 0 && (advancing || savedChapter <= 0)) {
				selectedChapter = nextChapter;
			} else if (unlockedChapter >= 0 && (advancing || savedChapter <= 0)) {
				selectedChapter = unlockedChapter;
			} else if (savedChapter > 0) {
				selectedChapter = savedChapter - 1;
			} else {
				selectedChapter = currentChapter;
			}
		}
		return 0;
	}

	/**
	 * Prepares the screen before count shows it: it reads and clears the saved chapter, computes
	 * the markers, keeps the chapter sprite sheets loaded, builds the layouts, wires up the
	 * characters and messages, and lays out the list for either the intro or the picker.
	 */
	public final ChapterScene enter (boolean activate, boolean skipIntro, boolean hide) {
		super.setTitle("Chapter");
		restored = skipIntro;
		// A return with no character chosen calls setLifeCount(1), the same call the left marker
		// makes; a first entry or a replayed intro skips this.
		if (!firstEntry && GameState.getStarsSpent() == 0 && !skipIntro) {
			GameState.setLifeCount(1);
		}
		logState();
		IconBarScene.relayoutBar();
		GameState.resetIdleTimer();
		// Must run before refreshChapters(true), which reads savedChapter. The id stays zeroed
		// until state 31 stores the next chapter.
		savedChapter = GameState.getCharacterId();
		refreshChapters(true);
		int stageCount = GameState.getMaxStage();
		// Sheets are numbered from 1 (ch1.json up to the stage count); any that fail to load are
		// skipped.
		for (int i = 1; i <= stageCount; i++) {
			Texture texture = TextureLoader.load("spritesheet/", "ch" + String.valueOf(i) + ".json");
			if (texture != null) {
				texture.setPersistent(true);
			}
		}
		GameState.setCharacterId(0);
		setCameraTarget((Widget)null);
		buildRoot();
		
		// The marker (child 56) and the skeleton (child 57) of the two character widgets declared
		// in buildLayout.
		leftButton = getWidget(50, false).getEffect(56, false);
		leftCharacter = getWidget(50, false).findSpine(57, false);
		rightButton = getWidget(51, false).getEffect(56, false);
		rightCharacter = getWidget(51, false).findSpine(57, false);
		
		ScreenManager.register(this);
		// Of these ids, onMessage acts on 1011, 1300 and 401.
		getEventHub().subscribe(1203);
		getEventHub().subscribe(1204);
		getEventHub().subscribe(401);
		getEventHub().subscribe(1300);
		getEventHub().subscribe(1011);
		
		WheelSpinTween.obtain(getActor(1, false), 1.0f, -1);
		WheelSpinTween.obtain(getActor(80, false), 1.0f, -1);
		// The camera starts disabled; stepTime enables it while no character is chosen.
		getCamera().setEnabled(false);

		boolean frame = false;
		if (!hide) {
			// The load dialog gets frame set unless the current screen's kind is Load.
			frame = BaseScreen.getCurrent() == null || BaseScreen.getCurrent().getKind().compareTo("Load") != 0;
			new Overlay().showLoadDialog(this, activate, frame, null, false);
		}
		if (ChapterScene.firstEntry) {
			MainGame.preloadScreen("map");
			MainGame.preloadScreen("game");
		}
		SoundSettings.playOneShot("amb_attic", 0, true);
		SoundSettings.playOneShot("magic_chimes", 0, true);
		// This test matches count's intro test (restored, or a first entry with nothing selected),
		// so the intro gets the long list with the three entrance items. Keep the two tests in
		// step.
		if (skipIntro || (ChapterScene.firstEntry && selectedChapter < 0)) {
			setControls(true);
			leftCharacter.setEnabled(false);
			rightCharacter.setEnabled(false);
			SoundSettings.playOneShot("text_whoosh", 0, false);
			SoundSettings.playOneShot("attic_light_switch", 0, false);
			SoundSettings.playOneShot("attic_rattle", 0, false);
			SoundSettings.playOneShot("attic_shh", 0, false);
			SoundSettings.playOneShot("unlock_chapter", 0, false);
		} else {
			// Without the intro, the list starts at the relic item and the logo (91) is hidden.
			setControls(false);
			getActor(91, false).setVisible(false);
		}
		
		return this;
	}

	@Override
	public final int onMessage (int crowd, TouchEvent fossils, TouchEvent handWrittenNotes2, TouchEvent signEtc) {
		// 1011 rebuilds the short list in state 30. 1300 jumps to the first chapter at level 0 and
		// reloads a visible friends list. 401 with 'on' shows the flashlight cutout; any other
		// string shows the beam rectangle instead.
		if (crowd == 1011) {
			if (state == 30) {
				setControls(false);
			}
		} else if (crowd == 1300) {
			if (GameState.getLevelCapped(false)==0 && state >= 30) {
				this.<SnapScrollList>getScroll(10, false).scrollToItem(characterOffset, true, 0.5f, 0.5f);
			}
			if (getScroll(60, false).isVisible()) {
				rebuildChapterList();
			}
		} else if (crowd == 401 && fossils.hasString()) {
			if (fossils.getString().compareTo("on") == 0) {
				setFlashlightVisible(true);
			} else {
				setFlashlightVisible(false);
			}
		}
		return 0;
	}

	@Override
	public final int buildLayout () {
		// Declares two widget trees with the same ids: a 960 by 640 root and a 640 by 960
		// alternate whose list group (10) attaches to the first one, so both show the same tiles.
		// Group 12 is the entrance backdrop, groups 15, 16, 17 and 14 are relic tiles, 19 is the
		// chapter tile template and 22 is a coming-soon tile.
		Widget2 root = getRootLayout();
		Widget2 fbConnect = Widget2.add(root, 0, 100, 350, 80, 124, 81, "art/button_2", "button_1", true, 0, true).setOrigin(0.5f, 0.5f).setVisible(false).setDepth(2);
		Widget2.add(fbConnect, 30, 20, 40, 40, 0, 81, "art/facebook", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.add(fbConnect, 0, 0, 350, 80, 0, 81, "CONNECT!", "hdr", 32, 0xffffff, 9, 0, false);
		Widget2 fbReward = Widget2.add(fbConnect, -15, -13, 80, 80, 18, 82, "art/more", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false);
		Widget2.add(fbReward, 20, 11, 20, 20, 30, 1, "art/coin", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.add(fbReward, -12, 11, 80, 40, 30, 2, "300", "hdr", 18, 0xffffff, 9, 0, false);
		Widget2.add(fbReward, -1, -10, 80, 40, 30, 3, "FREE", "hdr", 20, 0xffffff, 9, 0, false);
		Widget2 chapterRoot = Widget2.add(root, 0, -80, 960, 640, 0, 10, true).setVisible(false);
		// Shadow children (48) start hidden; applyState fades them in and out per lighting mode.
		Widget2 chapterBackdrop = Widget2.addGroup(chapterRoot, 0, 0, 960, 960, 102, 12);
			Widget2.add(chapterBackdrop, 0, -127.5f, 960, 768.75f, 0, 20, "art/attic_entrance.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(chapterBackdrop, 0, 641.25f, 960, 446.25f, 0, 46, "art/attic_entrance2.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic().setDepth(1);
			Widget2.add(chapterBackdrop, 265, 551.5f, 386.25f, 90, 0, 47, "art/attic_entrance_dark.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(chapterBackdrop, 0, -127.5f, 960.1f, 1215, 0, 48, "art/attic_entrance_shadow1.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic().setDepth(2).setVisible(false);
			// Slots 52 and 53 anchor the two character widgets for layoutLabel.
			chapterBackdrop.addChild(1756, 145, 1, 1, 6, 52, null);
			chapterBackdrop.addChild(1903, 145, 1, 1, 6, 53, null);
		Widget2 TC1 = Widget2.addGroup(chapterRoot, 0, 0, 346.875f, 960, 102, 15);
			Widget2.add(TC1, 0, -127.5f, 346.875f, 1215, 0, 20, "art/attic_tile.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(TC1, 0, -127.5f, 346.875f, 1215, 0, 48, 0).setStatic().setDepth(2).setVisible(false);
			Widget2.add(TC1, 0, 320, 179, 179, 24, 31, "art/relic_swords.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
		Widget2 TC2 = Widget2.addGroup(chapterRoot, 0, 0, 346.875f, 960, 102, 16);
			Widget2.add(TC2, 0, -127.5f, 346.875f, 1215, 0, 20, "art/attic_tile.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(TC2, 0, -127.5f, 346.875f, 1215, 0, 48, 0).setStatic().setDepth(2).setVisible(false);
			Widget2.add(TC2, 15, 230, 210, 150, 8, 30, "art/relic_flag.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(TC2, 10, 546, 80, 55, 16, 32, "art/relic_phaser.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(TC2, 0, 600, 309, 46, 8, 36, "art/relic_rug.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
		Widget2 TC3 = Widget2.addGroup(chapterRoot, 0, 0, 346.875f, 960, 102, 17);
			Widget2.add(TC3, 0, -127.5f, 346.875f, 1215, 0, 20, "art/attic_tile.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(TC3, 0, -127.5f, 346.875f, 1215, 0, 48, 0).setStatic().setDepth(2).setVisible(false);
			Widget2.add(TC3, -10, 180, 249, 188, 24, 33, "art/relic_planets.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(TC3, 0, 539, 67, 78, 16, 34, "art/relic_paintcan.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(TC3, 0, 477, 169, 130, 24, 37, "art/relic_totem.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(TC3, -10, 180, 170, 202, 24, 33, "", "", false, 0.0f, false);
		Widget2 TC4 = Widget2.addGroup(chapterRoot, 0, 0, 346.875f, 960, 102, 14);
			Widget2.add(TC4, 0, -127.5f, 346.875f, 1215, 0, 20, "art/attic_tile.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(TC4, 0, -127.5f, 346.875f, 1215, 0, 48, 0).setStatic().setDepth(2).setVisible(false);
		Widget2 TC5 = Widget2.addGroup(chapterRoot, 0, 0, 346.875f, 960, 102, 19);
			Widget2.add(TC5, 0, -127.5f, 346.875f, 1215, 0, 20, "art/attic_tile.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(TC5, 0, -127.5f, 346.875f, 1215, 0, 21, "art/attic_tile_glow.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic().setVisible(false);
			Widget2.add(TC5, 0, -127.5f, 346.875f, 1215, 0, 48, 0).setStatic().setVisible(false);
			// Chapter button 23; its bars 1 and 2 are the frames applyState shows from index 9 on.
			Widget2 newTile = Widget2.add(TC5, 0, 0, 346.875f, 346.875f, 30, 23, "", "", false, 0.0f, false).setOrigin(0.5f, 0.5f);
				Widget2.add(newTile, 0, 10, 250, 250, 30, 1, 125269879);
				Widget2.add(newTile, 0, 10, 210, 210, 30, 2, 53687091);
			Widget2.add(TC5, 0, 100, 346.875f, 24, 30, 40, "", "hdr", 24, 0xffffff, 2, 4, false).setVisible(false);
			Widget2.add(TC5, -50, 135, 65, 64.5f, 30, 41, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
			Widget2.add(TC5, 52, 141, 150, 34, 30, 41, "", "hdr", 32, 0xffffff, 9, 1, true);
			// The lock stands in the tile's middle under its UNLOCK label, which reads over it.
			Widget2.add(TC5, 0, 0, 128, 128, 30, 43, "art/locked.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic().setVisible(false).setOrigin(0.5f, 0.5f);
			Widget2.add(TC5, 0, 0, 200, 44, 30, 44, "ENTER", "hdr", 40, 0xffffff, 9, 0, true).setOrigin(0.5f, 0.5f);
			Widget2.add(TC5, 0, 0, 200, 44, 30, 45, "UNLOCK", "hdr", 40, 0xffffff, 9, 0, true).setOrigin(0.5f, 0.5f);
			Widget2.add(TC5, 0, 144, 300, 30, 30, 49, "", "hdr", 28, 0xffffff, 9, 0, true).setOrigin(0.5f, 0.5f);
			Widget2.add(TC5, 0, 0, 0.7f, 0.7f, 30, 42, "particles/painting2");
			Widget2.add(TC5, 0, 552, 66, 65, 8, 35, "art/relic_palette.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic().setVisible(false);
		Widget2 TC6 = Widget2.addGroup(chapterRoot, 0, 0, 346.875f, 960, 102, 22);
			Widget2.add(TC6, 0, -127.5f, 346.875f, 1215, 0, 20, "art/attic_tile.png", -1, 0.0f, 0.0f, 1.0f, 1.0f).setStatic();
			Widget2.add(TC6, 0, 0, 346.875f, 346.875f, 30, 23, "art/pic_comingsoon.png", "", false, 0.0f, false).setOrigin(0.5f, 0.5f);
		// Character widgets 50 and 51 each hold marker 56, skeleton 57 and a tap area with the
		// widget's own id, which onEvent handles. Only the first has pointer 58, which is used in
		// state 10.
		Widget2 lukeTurn = Widget2.add(root, 0, 0, 223, 50, 96, 50).setOrigin(0.5f, 0.5f);
			Widget2.add(lukeTurn, 0, 0, 178, 35, 30, 56, "art/turn_indicator", -1, 0.0f, 0.0f, 1.0f, 1.0f);
			Widget2.add(lukeTurn, 0, 0, 0.6f, 0.6f, 30, 57, "luke", "luke", "causal_idle", "casual_luke");
			Widget2.add(lukeTurn, 0, -25, 140, 260, 28, 50, "", "", false, 0.0f, false).setOrigin(0.5f, 0.5f);
			Widget2.add(lukeTurn, 120, -180, 70, 70, 30, 58, "art/pointer", -1, 0.0f, 0.0f, 1.0f, 1.0f).setRotation(135).setVisible(false).setDepth(2);
		Widget2 girlTurn = Widget2.add(root, 0, 0, 223, 50, 96, 51).setOrigin(0.5f, 0.5f);
			Widget2.add(girlTurn, 0, 0, 178, 35, 30, 56, "art/turn_indicator", -1, 0.0f, 0.0f, 1.0f, 1.0f);
			Widget2.add(girlTurn, 0, 0, 0.6f, 0.6f, 30, 57, "luke", "luke", "causal_idle", "casual_girl");
			Widget2.add(girlTurn, 0, -25, 140, 260, 28, 51, "", "", false, 0.0f, false).setOrigin(0.5f, 0.5f);
		// Friends overlay 60 with row template 63: picture 65, rank 67, name 68 and chat icon 69.
		Widget2 portraitOverlay = Widget2.add(root, 0, 100, 960, 114, 68, 60, true).setVisible(false).setDepth(2);
		Widget2 portraitCard = Widget2.addGroup(portraitOverlay, 0, 0, 78, 93, 96, 63);
			Widget2.add(portraitCard, 0, 0, 78, 14, 0, 67, "", "hdr", 20, 0xffffff, 1, 0, false);
			Widget2.add(portraitCard, 7, 19, 64, 64, 0, 65, 0).setAlpha(0.6f);
			Widget2.add(portraitCard, 7, 19, 64, 64, 0, 65, "art/portrait1", -1, 0.0f, 0.0f, 1.0f, 1.0f);
			Widget2.add(portraitCard, 4, 16, 70, 70, 0, 66, "art/frame_border", -1, 0.0f, 0.0f, 1.0f, 1.0f);
			Widget2.add(portraitCard, -1, 87, 83, 24, 0, 68, "", "hdr", 20, 0xffffff, 1, 0, false);
			Widget2.add(portraitCard, -1, 14, 24, 24, 18, 69, "art/chat_icon", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		// Spinners 1 and 80, dark backdrop 90, logo 91, PLAY 92, intro text 94, choose panel 93,
		// and button 110, which onEvent opens the wheel from.
		Widget2.add(root, 0, 6, 64, 64, 124, 1, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).setVisible(false).setDepth(3);
		Widget2.add(root, 0, 0, 64, 64, 126, 80, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).setVisible(false).setDepth(3);
		Widget2.add(root, 0, 0, 960, 640, 0, 90, 0).setDepth(2).setVisible(false);
		Widget2.add(root, 0, -30, 480, 237, 126, 91, "art/logo3.png", 0xffffff, 0.5f, 0.5f, 1.0f, 1.0f).setStatic().setDepth(3);
		Widget2 playButton = Widget2.add(root, 0, 4, 219, 100, 124, 92, "art/button_2", "button_1", true, 0, true).setOrigin(0.5f, 0.5f).setVisible(false).setDepth(3);
		Widget2.add(playButton, 0, 0, 219, 100, 0, 92, "PLAY", "hdr", 40, 0xffffff, 9, 0, false).setDepth(3);
		Widget2.add(root, 0, 0, 625, 120, 30, 94, "What they discovered in the attic was their secret...", "hdr", 40, 0xffffff, 2, 0, true).setVisible(false).setDepth(4);
		Widget2 choosePanel = Widget2.add(root, 0, -250, 470, 80, 126, 93, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xffffff).setVisible(false).setDepth(3);
		Widget2.add(choosePanel, 0, 0, 470, 80, 30, 93, "Choose your adventurer!", "hdr", 32, 0, 4, 0, true);
		Widget2.add(root, 0, -5, 90, 90, 96, 110, "art/developer/dwof_icon", "button_1", true, 0, false).setOrigin(0.5f, 0.5f).setVisible(false);
		Widget2 rootAlt = getRootLayoutAlt();
		Widget2 fbConnect2 = Widget2.add(rootAlt, 0, 120, 350, 80, 124, 81, "art/button_2", "button_1", true, 0, true).setOrigin(0.5f, 0.5f).setVisible(false).setDepth(2);
		Widget2.add(fbConnect2, 30, 20, 40, 40, 0, 81, "art/facebook", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.add(fbConnect2, 0, 0, 350, 80, 0, 81, "CONNECT!", "hdr", 32, 0xffffff, 9, 0, false);
		Widget2 fbReward2 = Widget2.add(fbConnect2, -15, -15, 80, 80, 18, 82, "art/more", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false);
		Widget2.add(fbReward2, 20, 11, 20, 20, 30, 1, "art/coin", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.add(fbReward2, -12, 11, 80, 40, 30, 2, "300", "hdr", 18, 0xffffff, 9, 0, false);
		Widget2.add(fbReward2, -1, -10, 80, 40, 30, 3, "FREE", "hdr", 20, 0xffffff, 9, 0, false);
		// Attached to the first tree's list group rather than built again.
		Widget2.add(rootAlt, 0, 0, 640, 960, 0, 10, true).setVisible(false).attachTo(chapterRoot, false);
		Widget2 lukeTurn2 = Widget2.add(rootAlt, 0, 0, 223, 50, 96, 50).setOrigin(0.5f, 0.5f);
			Widget2.add(lukeTurn2, 0, 0, 178, 40, 30, 56, "art/turn_indicator", -1, 0.0f, 0.0f, 1.0f, 1.0f);
			Widget2.add(lukeTurn2, 0, 0, 0.6f, 0.6f, 30, 57, "luke", "luke", "causal_idle", "casual_luke");
			Widget2.add(lukeTurn2, 0, -25, 140, 260, 28, 50, "", "", false, 0.0f, false).setOrigin(0.5f, 0.5f);
			Widget2.add(lukeTurn2, 120, -180, 70, 70, 30, 58, "art/pointer", -1, 0.0f, 0.0f, 1.0f, 1.0f).setRotation(135).setVisible(false).setDepth(2);
		Widget2 girlTurn2 = Widget2.add(rootAlt, 0, 0, 223, 50, 96, 51).setOrigin(0.5f, 0.5f);
			Widget2.add(girlTurn2, 0, 0, 178, 40, 30, 56, "art/turn_indicator", -1, 0.0f, 0.0f, 1.0f, 1.0f);
			Widget2.add(girlTurn2, 0, 0, 0.6f, 0.6f, 30, 57, "luke", "luke", "causal_idle", "casual_girl");
			Widget2.add(girlTurn2, 0, -25, 140, 260, 28, 51, "", "", false, 0.0f, false).setOrigin(0.5f, 0.5f);
		Widget2 portraitOverlay2 = Widget2.add(rootAlt, 0, 120, 640, 114, 68, 60, true).setVisible(false).setDepth(2);
		Widget2 portraitCard2 = Widget2.addGroup(portraitOverlay2, 0, 0, 78, 93, 96, 63);
		// The alternate row template takes its children from the first one.
		portraitCard2.attachTo(portraitCard, true);
		Widget2.add(rootAlt, 0, 6, 64, 64, 124, 1, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).setVisible(false).setDepth(3);
		Widget2.add(rootAlt, 0, 0, 64, 64, 126, 80, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).setVisible(false).setDepth(3);
		Widget2.add(rootAlt, 0, 0, 640, 960, 0, 90, 0).setDepth(2).setVisible(false);
		Widget2.add(rootAlt, 0, 0, 480, 237, 126, 91, "art/logo3.png", 0xffffff, 0.5f, 0.5f, 1.0f, 1.0f).setStatic().setDepth(3);
		Widget2 playButton2 = Widget2.add(rootAlt, 0, 4, 219, 100, 124, 92, "art/button_2", "button_1", true, 0, true).setOrigin(0.5f, 0.5f).setVisible(false).setDepth(3);
		Widget2.add(playButton2, 0, 0, 219, 100, 0, 92, "PLAY", "hdr", 40, 0xffffff, 9, 0, false).setDepth(3);
		Widget2.add(rootAlt, 0, 0, 520, 120, 30, 94, "What they discovered in the attic was their secret...", "hdr", 32, 0xffffff, 2, 0, true).setVisible(false).setDepth(4);
		Widget2 choosePanel2 = Widget2.add(rootAlt, 0, -200, 470, 80, 126, 93, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xffffff).setVisible(false).setDepth(3);
		Widget2.add(choosePanel2, 0, 0, 470, 80, 30, 93, "Choose your adventurer!", "hdr", 32, 0, 4, 0, true);
		Widget2.add(rootAlt, 0, -5, 90, 90, 96, 110, "art/developer/dwof_icon", "button_1", true, 0, false).setOrigin(0.5f, 0.5f).setVisible(false);
		updateLayout(0.0f);
		return 0;
	}

	/**
	 * cameraTarget is cleared before the base step, so only an entrance item bound during that
	 * step positions the flashlight.
	 */
	@Override
	public final int tick (float delta) {
		// Sends 'Intro Play Presented' one second after state 0, unless state 1 has already sent
		// it and zeroed the timer.
		if (introTimer > 0.0f) {
			introTimer -= delta;
			if (introTimer <= 0.0f) {
				introTimer = 0.0f;
				AnalyticsManager.trackEvent("Intro Play Presented");
			}
		}
		setCameraTarget((Widget)null);
		super.tick(delta);
		updateLabels();
		updateFlashlight();
		return 0;
	}

	/**
	 * Plays the unlock reveal: the pending next chapter becomes the unlocked one, current follows
	 * the current stage, and an animated refresh lets applyState run the reveal. count repeats
	 * these steps inline when advancing.
	 */
	public final int advanceChapter (int chapterIndex) {
		unlockedChapter = nextChapter;
		currentChapter = GameState.getCurrentStage() - 1;
		nextChapter = -1;
		GameState.setBonusBlocks(unlockedChapter);
		refreshing = true;
		getScroll(10, false).refresh();
		refreshing = false;
		updateCharacters();
		return 0;
	}

	/**
	 * Changes state once; a repeated id is ignored, so its step and delay do not restart. A delay
	 * of zero or less runs the entry step at once, which re-enters here when that step calls
	 * setState. A positive delay is left to update, and a camera at rest is cleared first.
	 */
	public final int setState (int stateId, float dt) {
		if (state != stateId) {
			state = stateId;
			logState();
			pendingDelay = dt;
			if (dt > 0.0f) {
				if (isReadyState()) {
					runStep(false);
				}
			} else {
				advanceState();
			}
		}
		return 0;
	}

	/**
	 * Rebuilds the main list. With withiif, entrance 12 and relic tiles 15 and 16 come first; then
	 * relic 17, one chapter tile per chapter, and tile 14 last. With withiif and 5 chapters: items
	 * 0 to 2, then 3 for relic 17, 4 to 8 for chapters, and 9 for tile 14, so chapter i sits at
	 * characterOffset + i.
	 */
	public final int setControls (boolean withiif) {
		SnapScrollList rootScroll = getScroll(10, false);
		rootScroll.setEnabled(true);
		rootScroll.clearLayoutInfo();
		if (withiif) {
			rootScroll.insertItems(12, 1, -1);
			rootScroll.insertItems(15, 1, -1);
			rootScroll.insertItems(16, 1, -1);
			characterOffset = 4;
		} else {
			characterOffset = 1;
		}
		rootScroll.insertItems(17, 1, -1);
		rootScroll.insertItems(19, chapterCount, -1);
		rootScroll.insertItems(14, 1, -1);
		rootScroll.reset(false);
		// With a selected chapter, the list jumps to it at once and the position is kept in
		// itemWidth.
		if (selectedChapter > -1) {
			rootScroll.scrollToItem(characterOffset + selectedChapter, true, 0.5f, 0.6f);
			itemWidth = rootScroll.getPosition();
			rootScroll.reset(false);
		}
		return 0;
	}

	/**
	 * Every six seconds plus randomFloat(4), one character chosen by a coin flip plays
	 * fidget_causal1, 2 or 3, then returns to its idle loop.
	 */
	public final int updateFidget (float dt) {
		fidgetTimer -= dt;
		if (fidgetTimer <= 0.0f) {
			fidgetTimer = 6.0f + RandomUtil.randomFloat(4);
			SpineActor parent;
			if (RandomUtil.randomFloat(2.0f) < 1.0f) {
				parent = rightCharacter;
			} else {
				parent = leftCharacter;
			}
			parent.playAnimation("fidget_causal" + String.valueOf((int)(RandomUtil.randomFloat(3.0f) + 1.0f)), false, 0.2f, false);
			parent.setAnimation("causal_idle", true, 0.2f, false);
		}
		return 0;
	}

	/**
	 * Scrolls to the chapter; 0.3 s later, state 60 calls gotoChapter with the same value, with no
	 * +1 added as a tile tap does.
	 */
	public final int selectChapter (int chapterIndex) {
		this.<SnapScrollList>getScroll(10, false).scrollToItem(characterOffset + chapterIndex, false, 0.5f, 0.6f);
		targetChapter = chapterIndex;
		setState(60, 0.3f);
		return 0;
	}

	/**
	 * Builds the flashlight once, under the right character, then shows or hides it. If attaching
	 * to the 'flashlight' point fails, the references are dropped, so the next call builds it
	 * again.
	 */
	public final int setFlashlight (boolean turnOn) {
		if (flashlightNode == null) {
			flashlightNode = Widget.create(rightCharacter, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 0xffffff);
			flashlightCutout = Widget.create(flashlightNode, 0, 0.0f, 0.0f, 0.0f, 0.0f, "art/flashlight_cutout.png", 0xffffff, 0.0f, 0.0f, 1.0f, 1.0f, true);
			flashlightCutout.setSize(614.0f, 426.0f);
			flashlightCutout.setOrigin(0.0f, 0.5f);
			flashlightCutout.setVisible(false);
			Widget flashlightGlow = Widget.create(flashlightCutout, 0, 0.0f, 0.0f, 0.0f, 0.0f, "art/flashlight_additive.png", 0xffffff, 0.0f, 0.0f, 1.0f, 1.0f, true);
			flashlightGlow.setSize(614.0f, 426.0f);
			flashlightGlow.setAdditive(true);
			flashlightGlow.setAlpha(0.25f);
			float w = flashlightCutout.getBaseWidth();
			float h = flashlightCutout.getBaseHeight();
			float hh = -h / 2.0f;
			float hh2 = h / 2.0f;
			// Eight rectangles around the beam darken everything outside it; the centre one is the beam itself.
			Widget.addRect(flashlightNode, 10, -4800.0f, hh - 3200.0f, 4800.0f, 3200.0f, 0);
			Widget.addRect(flashlightNode, 11, 0.0f, hh - 3200.0f, w, 3200.0f, 0);
			Widget.addRect(flashlightNode, 12, w, hh - 3200.0f, 4800.0f, 3200.0f, 0);
			// The middle-row side strips reach a quarter unit into the beam area: one is 4800.25
			// wide, and the other starts at w - 0.25.
			Widget.addRect(flashlightNode, 13, -4800.0f, hh, 4800.25f, h, 0);
			flashlightBeam = Widget.addRect(flashlightNode, 14, 0.0f, hh, w, h, 0);
			Widget.addRect(flashlightNode, 15, w - 0.25f, hh, 4800.0f, h, 0);
			Widget.addRect(flashlightNode, 16, -4800.0f, hh2, 4800.0f, 3200.0f, 0);
			Widget.addRect(flashlightNode, 17, 0.0f, hh2, w, 3200.0f, 0);
			Widget.addRect(flashlightNode, 18, w, hh2, 4800.0f, 3200.0f, 0);
			// Drawn on layer 3 at 0.6 opacity, the same 0.6 the shadows and backdrop use.
			flashlightNode.setLayer(3);
			flashlightNode.setOpacity(0.6f);
			if (!rightCharacter.attachNode(flashlightNode, "flashlight", "flashlight", 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, true, false)) {
				flashlightNode = null;
				flashlightCutout = null;
				flashlightBeam = null;
			}
		}
		if (flashlightNode != null) {
			flashlightNode.setVisible(turnOn);
		}
		return 0;
	}

	@Override
	public final ChainedSubtractorF getScene () {
		return sceneInfo;
	}

	@Override
	public final float stepTime (float delta) {
		float dt;
		if (GameState.getStarsSpent() == 0) {
			getCamera().setEnabled(true);
			dt = 0.0f;
		} else {
			dt = super.stepTime(delta);
		}
		return dt;
	}

	/**
	 * Shows the connect button's reward badge (82) only in game mode.
	 */
	public final int refreshCoins () {
		getActor(82, true).setVisible(GameState.isGameMode());
		return 0;
	}

	/**
	 * The cutout image and the beam rectangle swap, one showing while the other hides. Before
	 * setFlashlight has built them, this does nothing.
	 */
	public final int setFlashlightVisible (boolean flashlightVisible) {
		if (flashlightCutout != null) {
			flashlightCutout.setVisible(flashlightVisible);
			flashlightBeam.setVisible(!flashlightVisible);
		}
		return 0;
	}

	/**
	 * Recomputes the markers. true also rebuilds the short list (offset 1) with the new selection;
	 * false only rebinds the existing items.
	 */
	public final int reloadChapters (boolean withLuke) {
		refreshChapters(withLuke);
		if (withLuke) {
			setControls(false);
		} else {
			getScroll(10, false).refresh();
		}
		return 0;
	}

	@Override
	public final boolean canPause () {
		return false;
	}

	/**
	 * Sorts friends by colour index, inserting each before the first larger one, so ties keep
	 * their GameState order (5, 2, 5 ends as 2, 5, 5). It then makes one row record per friend and
	 * rebuilds list 60 with one row each.
	 */
	public final int rebuildChapterList () {
		FriendList friends = new FriendList().init();
		int count = GameState.getFriendCount();

		for (int i = 0; i < count; i++) {
			FriendProfile friend = GameState.getFriendAt(i);
			boolean added = false;

			for (int j = 0; j < friends.size(); j++) {
				FriendProfile friendAt = friends.get(j);
				if (friend.getColorIndex() < friendAt.getColorIndex()) {
					friends.insertAt(j, friend);
					added = true;
					break;
				}
			}

			if (!added) {
				friends.add(friend);
			}
		}

		friends.size();
		chapterRecords.clear();

		FriendIterator iterator = friends.iterator();
		while (iterator.hasNext()) {
			FriendProfile friend = iterator.next();
			TextRecord textRecord = new TextRecord().getSelf();
			textRecord.title = friend.getFacebookId();
			textRecord.subtitle = friend.getGameSave();
			textRecord.caption = friend.getName();
			textRecord.tooltip = friend.getPictureUrl();
			textRecord.rank = friend.getColorIndex();
			// Rank is the colour index plus one, capped at the max level: with a max of 100, 99
			// becomes 100 and 100 stays 100.
			if (textRecord.rank < GameState.getMaxLevel()) {
				++textRecord.rank;
			}

			chapterRecords.add(textRecord);
		}

		SnapScrollList listScroll = getScroll(60, false);
		listScroll.clearLayoutInfo();
		listScroll.insertItems(63, chapterRecords.count(), -1);
		listScroll.reset(false);
		return 0;
	}

	/**
	 * Showing uses update's rule (all online flags false, from state 30 on); hiding always fades
	 * the button out.
	 */
	@Override
	public final int setGlowVisible (boolean glow) {
		if (glow) {
			if (!signedIn && !connected && !ready && state >= 30) {
				AnimUtil.fade(getSpine(81, false), 1.0f, 0.4f, 65538);
				refreshCoins();
			}
		} else {
			AnimUtil.fade(getSpine(81, false), 0.0f, 0.4f, 131074);
		}
		return 0;
	}

	/**
	 * Entry step of the current state. Each intro step schedules the next with a delay, so the
	 * whole intro is a chain of timed setState calls.
	 */
	public final int advanceState () {
		if (state == 0) {
			// Intro start: dark backdrop, no chapter markers, the list at its start and fading in.
			// update shows PLAY once the skeletons have loaded.
			introTimer = 1.0f;
			setCharacterState(4);
			setFlashlightVisible(false);
			getScroll(10, false).setInputEnabled(true);
			currentChapter = -1;
			unlockedChapter = -1;
			nextChapter = -1;
			this.<SnapScrollList>getScroll(10, false).scrollToFraction(0, 0.5f, 0.0f);
			AnimUtil.fade(getScroll(10, false), 1.0f, 0.75f, 65538);
		} else if (state == 1) {
			if (introTimer > 0.0f) {
				introTimer = 0.0f;
				AnalyticsManager.trackEvent("Intro Play Presented");
			}
			AnalyticsManager.trackEvent("Intro Play Click");
			this.<SnapScrollList>getScroll(10, false).scrollToItem(0, false, 0.5f, 5.0f);
			AnimUtil.fade(getSpine(92, false), 0.0f, 0.75f, 131074);
			AnimUtil.fade(getActor(91, false), 0.0f, 0.75f, 131074);
			AnimUtil.fade(getWidget(94, false), 1.0f, 0.75f, 65538).setDelay(1.5f);
			AnimUtil.fade(getWidget(94, false), 0.0f, 0.75f, 131074).setDelay(5.0f);
			SoundManager.playDirect("text_whoosh", 1.5f, 3, 0, false);
			MusicController2.playTrack("", true);
			setState(2, 5.75f);
			SoundManager.playDirect("attic_rattle", 2.75f, 3, 0, false);
			SoundManager.playDirect("attic_shh", 5.25f, 3, 0, false);
		} else if (state == 2) {
			setCharacterState(3);
			SoundSettings.playSound("attic_light_switch", 0, 0, false);
			MusicController2.playTrack("attic_music", true);
			rightCharacter.setEnabled(true);
			rightCharacter.playAnimation("ladder_attic_1st", false, 0.0f, false);
			rightCharacter.setAnimation("causal_idle", true, 0.2f, false);
			rightCharacter.setSpeed(1.5f);
			setState(3, 0.5f);
		} else if (state == 3) {
			leftCharacter.setEnabled(true);
			leftCharacter.playAnimation("ladder_attic_2nd", false, 0.0f, false);
			leftCharacter.setAnimation("causal_idle", true, 0.2f, false);
			setState(4, 3.0f);
		} else if (state == 4) {
			this.<SnapScrollList>getScroll(10, false).scrollToItem(1, false, 0.5f, 5.0f);
			setState(5, 7.0f);
		} else if (state == 5) {
			this.<SnapScrollList>getScroll(10, false).scrollToItem(characterOffset, false, 0.5f, 7.0f);
			setState(7, 11.0f);
		} else if (state == 7) {
			setFlashlight(false);
			setCharacterState(2);
			setState(8, 0.25f);
		} else if (state == 8) {
			currentChapter = 0;
			unlockedChapter = 0;
			nextChapter = -1;
			GameState.setBonusBlocks(0);
			setCharacterState(0);
			leftCharacter.playAnimation("surprise", false, 0.2f, false);
			leftCharacter.setAnimation("causal_idle", true, 0.2f, false);
			rightCharacter.playAnimation("surprise_girl", false, 0.2f, false);
			rightCharacter.setAnimation("causal_idle", true, 0.2f, false);
			magicChimes = SoundManager.playNamed("magic_chimes", 0, 1, 3, true, true);
			setState(9, 2.0f);
		} else if (state == 9) {
			this.<SnapScrollList>getScroll(10, false).scrollToItem(characterOffset - 1, false, 0.5f, 1.5f);
			setState(10, 1.5f);
			fidgetTimer = 2.0f;
			MusicController2.playTrack("music_play", true);
		} else if (state == 10) {
			AnalyticsManager.trackEvent("Intro Select Presented");
			if (canAdvance()) {
				runStep(true);
			}
			Animations.play(getWidget(93, false), 0.5f, 65538);
			Widget parent = getWidget(50, false).getEffect(58, false);
			AnimUtil.fade(parent, 1.0f, 0.5f, 65538);
			BlinkingSprite.create(parent, 0, 0.05f, 0.05f, 0.75f, 196608);
		} else if (state == 15) {
			AnalyticsManager.trackEvent("Intro Select Click");
			MoveTowardsAction.create(getWidget(93, false), 0.5f, 65538);
			getScroll(10, false).setInputEnabled(false);
			this.<SnapScrollList>getScroll(10, false).scrollToItem(characterOffset, false, 0.5f, 2.0f);
			setState(16, 2.0f);
			AnimUtil.fade(getWidget(50, false).getEffect(58, false), 0.0f, 0.5f, 131074);
		} else if (state == 16) {
			SoundSettings.stopSound("text_whoosh", 0);
			SoundSettings.stopSound("attic_light_switch", 0);
			SoundSettings.stopSound("attic_rattle", 0);
			SoundSettings.stopSound("attic_shh", 0);
			SoundSettings.stopSound("unlock_chapter", 0);
			IconBarScene.showButton(7991530, false);
			if (!signedIn && !connected) {
				Animations.play(getSpine(81, false), 0.4f, 131072);
				refreshCoins();
			}
			reloadChapters(false);
			if (canAdvance()) {
				runStep(true);
			}
			setState(30, 0.0f);
		} else if (state == 30) {
			getScroll(10, false).setVisible(true);
			if (signedIn && !getScroll(60, false).isVisible()) {
				AnimUtil.fade(getScroll(60, false), 1.0f, 0.75f, 65538);
				rebuildChapterList();
			}
			while (!isReadyState()) {
				runStep(true);
			}
		} else if (state == 31) {
			boolean raised = GameState.setBonusKeys(targetChapter);
			if (raised) {
				if (targetChapter == 1) {
					AnalyticsManager.trackEvent("Intro Chapter 1 Enter");
				}
				AnalyticsManager.getConfig("Started Chapter").addIntArg("chapter", targetChapter).addIntArg("character", GameState.getStarsSpent()).show();
			}
			GameState.setCharacterId(targetChapter);
			int level = GameState.getLevelCapped(false);
			IndexRange range = BoardRules.findChapter(level);
			if (cinematic != null) {
				cinematic.finishScene();
				cinematic = null;
			} else if (raised && range.isFirst(level) && range.index + 1 == GameState.getCharacterId()) {
				new CinematicScene().playMovie("cinematic_" + String.valueOf(GameState.getCharacterId()) + "_1", "map", true, true, false);
			} else {
				new MapScene().enter(true);
			}
			setState(61, 0.0f);
		} else if (state == 61) {
			getActor(1, false).setVisible(false);
			getActor(80, false).setVisible(false);
			AnimUtil.fade(getScroll(60, true), 0.0f, 0.75f, 131074);
			AnimUtil.fade(getSpine(81, true), 0.0f, 0.75f, 131074);
		} else if (state == 32) {
			new CinematicScene().playMovie("cin0", "map", true, false, false);
		} else if (state == 40) {
			if (!skipped) {
				AnimUtil.fade(getActor(80, false), 1, 0.3f, 65536);
			}
		} else if (state == 60) {
			gotoChapter(targetChapter, 0);
		} else if (state == 41) {
			new DownloadChapterScreen().start(this, targetChapter);
		}
		return 0;
	}

	/**
	 * On success, spinner 80 shows and the screen leaves through state 31; on failure it returns
	 * to the picker.
	 */
	public final int onTransition (boolean success) {
		if (success) {
			AnimUtil.fade(getActor(80, false), 1.0f, 0.3f, 65536);
			setState(31, 0);
		} else {
			setState(30, 0);
		}
		return 0;
	}

	/**
	 * Restores the skins and normal speed after the intro's faster climb, and shows only the
	 * chosen character's marker: 1 left, 2 right, otherwise none.
	 */
	public final int updateCharacters () {
		rightCharacter.setEventPrefix("f_");
		leftCharacter.setSkin("casual_luke");
		rightCharacter.setSkin("casual_girl");
		rightCharacter.setSpeed(1.0f);
		if (GameState.getStarsSpent() == 1) {
			leftButton.setVisible(true);
			rightButton.setVisible(false);
		} else if (GameState.getStarsSpent() == 2) {
			leftButton.setVisible(false);
			rightButton.setVisible(true);
		} else {
			leftButton.setVisible(false);
			rightButton.setVisible(false);
		}
		return 0;
	}

	/**
	 * Passes the negated list position, so both characters move against the scroll together with
	 * the tiles.
	 */
	public final int updateLabels () {
		float amount = -this.<SnapScrollList>getScroll(10, false).getPosition();
		layoutLabel(amount, 50, 52);
		layoutLabel(amount, 51, 53);
		return 0;
	}

	/**
	 * Shows and starts the screen: sounds and music, state 30 for a returning visit or state 0 for
	 * the intro, the characters and labels, the tournament state, and then either the unlock
	 * reveal or a short popup timer.
	 */
	@Override
	public final int count () {
		setVisible(true);
		GameState.maybeSync(0);
		ambientSound = SoundManager.playNamed("amb_attic", 0, 1, 4, true, true);
		// Mirrors enter's intro test, which chose the matching list layout.
		if (!restored && (!firstEntry || selectedChapter >= 0)) {
			magicChimes = SoundManager.playNamed("magic_chimes", 0, 1, 4, true, true);
			MusicController2.queueTrack("music_start", true);
			IconBarScene.showButton(7991530, false);
			setState(30, 0);
		} else {
			MusicController2.queueTrack("music_play", true);
			setState(0, 0);
		}
		ChapterScene.firstEntry = false;
		updateCharacters();
		updateLabels();
		TournamentManager.setStateEnded();
		if (TournamentManager.isClosing()) {
			TournamentManager.setClosing(false);
			new TournamentListScreen().enter();
		}
		// The same steps as advanceChapter, without updateCharacters; exitTimer -1 keeps the popup
		// chain from running after the reveal.
		if (advancing) {
			unlockedChapter = nextChapter;
			currentChapter = GameState.getCurrentStage() - 1;
			nextChapter = -1;
			GameState.setBonusBlocks(unlockedChapter);
			refreshing = true;
			getScroll(10, false).refresh();
			refreshing = false;
			advancing = false;
			exitTimer = -1.0f;

		} else {
			exitTimer = 0.4f;
		}
		IconBarScene.setLabels("", "all");
		return 0;
	}

	/**
	 * Releases the two sound handles, stops each named sound this screen plays, and fires the set
	 * of animation names used here at both skeletons.
	 */
	@Override
	public final int onExit () {
		if (magicChimes != null) {
			magicChimes.isActive();
			magicChimes.recycle();
			magicChimes = null;
		}
		if (ambientSound != null) {
			ambientSound.isActive();
			ambientSound.recycle();
			ambientSound = null;
		}
		SoundSettings.stopSound("amb_attic", 0);
		SoundSettings.stopSound("magic_chimes", 0);
		SoundSettings.stopSound("tiki_mask", 0);
		SoundSettings.stopSound("text_whoosh", 0);
		SoundSettings.stopSound("attic_light_switch", 0);
		SoundSettings.stopSound("attic_rattle", 0);
		SoundSettings.stopSound("attic_shh", 0);
		SoundSettings.stopSound("unlock_chapter", 0);
		SortedStringMapB sortedStringMapB = new SortedStringMapB().reset();
		sortedStringMapB.put("fidget_causal1", true);
		sortedStringMapB.put("fidget_causal2", true);
		sortedStringMapB.put("fidget_causal3", true);
		sortedStringMapB.put("causal_idle", true);
		sortedStringMapB.put("casual_flip", true);
		sortedStringMapB.put("ladder_attic_1st", true);
		sortedStringMapB.put("ladder_attic_2nd", true);
		sortedStringMapB.put("surprise", true);
		sortedStringMapB.put("surprise_girl", true);
		leftCharacter.fireEvent(sortedStringMapB);
		rightCharacter.fireEvent(sortedStringMapB);
		return 0;
	}

	/**
	 * Reports whether the camera is enabled, which stepTime switches on while no character is
	 * chosen.
	 */
	@Override
	public final boolean isEmpty () {
		return getCamera().isEnabled();
	}

	/**
	 * Clips the darkening so it starts at the entrance item's right edge, in the node's
	 * coordinates: an item at x 200 and 960 wide, with the node at x 300, gives clip x 860. The
	 * clip is ten views wide and tall, at y equal to minus the view height; with no bound entrance
	 * item the clip is removed.
	 */
	public final int updateFlashlight () {
		if (flashlightNode != null) {
			if (cameraTarget != null) {
				float x = cameraTarget.getX() + cameraTarget.getWidth() - flashlightNode.getX();
				float y = -getCamera().getViewHeight();
				float w = getCamera().getViewWidth() * 10.0f;
				float h = getCamera().getViewHeight() * 10.0f;
				flashlightNode.setClip(x, y, w, h);
			} else {
				flashlightNode.clearClip();
			}
		}
		return 0;
	}

	/**
	 * In the intro's selection states, the list snaps back at once to the relic item before the
	 * chapters.
	 */
	@Override
	public final int onResume () {
		if (state == 9 || state == 10) {
			this.<SnapScrollList>getScroll(10, false).scrollToItem(characterOffset - 1, true, 0.5f, 1.5f);
		}
		updateLabels();
		return 0;
	}

	/**
	 * When this screen is active and visible, the popup chain runs 0.1 s later if the state is 30.
	 */
	@Override
	public final int onIdle () {
		if (isActiveScene() && isVisibleScene()) {
			exitTimer = 0.1f;
		}
		return 0;
	}
	
	/**
	 * Plays the flip on the chosen character and idles the other. A fidget due within 2 s is
	 * pushed back by 2 s, so 0.5 becomes 2.5.
	 */
	public final int flipCharacter () {
		if (fidgetTimer < 2.0f) {
			fidgetTimer += 2.0f;
		}
		if (GameState.getStarsSpent() == 1) {
			leftButton.setVisible(true);
			rightButton.setVisible(false);
			leftCharacter.playAnimation("casual_flip", false, 0.2f, false);
			leftCharacter.setAnimation("causal_idle", true, 0.2f, false);
			rightCharacter.playAnimation("causal_idle", true, 0.2f, false);
		} else if (GameState.getStarsSpent() == 2) {
			leftButton.setVisible(false);
			rightButton.setVisible(true);
			rightCharacter.playAnimation("casual_flip", false, 0.2f, false);
			rightCharacter.setAnimation("causal_idle", true, 0.2f, false);
			leftCharacter.playAnimation("causal_idle", true, 0.2f, false);
		} else {
			leftButton.setVisible(false);
			rightButton.setVisible(false);
		}
		return 0;
	}
}

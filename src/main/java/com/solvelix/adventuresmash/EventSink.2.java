package com.solvelix.adventuresmash;

class EventSink extends BaseScreen implements GameHost, Interactive, Scoped {
	static EventSink s_instance;
	static int count;
	LoadDialog overlay = null;
	Tournament animator = null;
	int levelIndex = 0;
	int levelNumber = 0;
	TrialData target = null;
	String caption = "";
	int chapterBonus = 0;
	boolean paused = false;
	boolean finished = false;
	int levelStep = 0;
	LevelData level = null;
	boolean skipIntro = false;
	int pendingValue = 0;
	Game m_board2 = null;
	Position bannerPos = new Position().reset();
	Position bannerSize = new Position().reset();
	Widget hudPanel = null;
	float tileSize = 0.0F;
	int selectedColumn = -1;
	float hoverTime = 0.0F;
	int hoverSlot = -1;
	float m_dragX = 0.0F;
	float originX = 0.0F;
	float originY = 0.0F;
	Widget enemyHealthBar = null;
	TileBoard board = null;
	Gear[][] sideItems = new Gear[2][];
	int abilityCount = 0;
	BattleActor[] effects = new BattleActor[0];
	int bonusTotal = 0;
	int[] selectionIds = new int[2];
	int cooldown = 0;
	Widget abilityPanel = null;
	boolean stateUnlocked = false;
	int state = 0;
	int allowedState = 0;
	int m_pendingSlot = -1;
	int[] powerIds = new int[3];
	Gear selectedItem = null;
	int phase = 0;
	Combatant activeCombatant = null;
	int pendingItem = -1;
	Gear activeAbility = null;
	int abilityStep = 0;
	int abilityLevel = 0;
	boolean[] tutorialTriggered = new boolean[2];
	float pendingDelay = 0.0F;
	int targetX = -1;
	int targetY = -1;
	boolean dragging = false;
	float bannerTimer = 0.0F;
	TileBoard banner = null;
	float stateTimer = 0.0F;
	IntroAnimation animation = null;
	float zoom = 1.0F;
	float startZoom = 0.0F;
	boolean autoPlay = true;
	float endDelay = 0.0F;
	float introDelay = 0.0F;
	float introDuration = 0.0F;
	String stoneTokenKey = "token_stone";
	boolean stoneUsed = false;
	MusicLayer activeLayer = null;
	int tokenCount = 0;
	SpineEvent[] buttons = new SpineEvent[2];
	Popup popup = null;
	boolean awaitingInput = false;
	boolean skipRequested = false;
	int introState = -1;
	float skipCooldown = 0.0F;
	float introTimer = 0.0F;
	float scriptTimer = 0.0F;
	int scriptIndex = -1;
	boolean enemyArtShown = false;

	public final float getScale() {
		return this.tileSize;
	}

	public final int addBonus(int amount) {
		this.bonusTotal += amount;
		return 0;
	}

	/**
	 * Stores the button id (slot index + 490), which is the form onPowerButton compares against
	 * and setState(42) shakes. If the card sits in several slots, each match is collected and the
	 * last one wins.
	 */
	public final int selectCard(int cardId, int slot) {
		for (int i = 0; i < ArrayUtil.length((Object) this.powerIds); i++) {
			if (this.powerIds[i] == cardId) {
				this.m_board2.getScene().addCollected(cardId, slot);
				this.m_pendingSlot = i + 490;
				this.setState(42);
			}
		}

		return 0;
	}

	/**
	 * Slots past the player list or without a character fall back to fixed defaults; the slot is
	 * only checked against the upper bound.
	 */
	public final int getSlotAttack(int slot, boolean attack) {
		return slot < ArrayUtil.length(this.level.players) && this.level.players[slot].character != null ? (
				attack ? this.level.players[slot].character.attackOffset : this.level.players[slot].character.offset
		) : -34;
	}

	public final float getSlotScale(int slot, boolean attack) {
		return slot < ArrayUtil.length(this.level.players) && this.level.players[slot].character != null ? (
				attack ? this.level.players[slot].character.attackScale : this.level.players[slot].character.scale
		) : 1.0F;
	}

	public final int setDragX(float dragX) {
		this.m_dragX = dragX;
		return 0;
	}

	public final int finishTurn(boolean allowQuit) {
		this.setAnimationLock(false);

		if (this.state == 22) {
			SidePanel portrait = this.findSidePanel(801, true);
			if (portrait != null) {
				SlideOutAction.start(portrait, 0.3F, 262152);
			}
		} else {
			SidePanel portrait = this.findSidePanel(802, true);
			if (portrait != null) {
				SlideOutAction.start(portrait, 0.3F, 524296);
			}
		}

		this.getEngine();
		// Leaves at once before the battle has properly begun (state below 21 with no animator or
		// state below 10), in mode 25, or once finished; otherwise asks to confirm, quits an
		// incomplete level, or logs a completed one before leaving.
		if (this.state < 21 && (this.animator == null || this.state < 10) || this.m_board2.getScene().getMode() == 25 || this.finished) {
			if (this.state < 21) {
				this.showTutorial();
			}
		} else {
			if (allowQuit) {
				new QuitDialog().show(this);
				return 0;
			}

			if (!this.m_board2.getScene().isLevelComplete()) {
				this.quitGame();
				return 0;
			}

			this.m_board2.getScene().logLevelOver(false, 0, 0);
		}

		// Lost lives are cleared before leaving on every path that reaches here; the confirm and
		// quit paths return earlier and skip this.
		GameState.clearLostLives();
		this.leaveLevel();
		return 0;
	}

	/**
	 * Only the first two goals are searched; goal i maps to child 230 + i of panel 470.
	 */
	public final Widget findSlotGroup(int goalType) {
		Widget root = this.findPanel(470, false);

		int goalCount = ArrayUtil.length(this.level.goals);
		for (int i = 0; i < 2; i++) {
			if (i < goalCount && this.level.goals[i].type == goalType) {
				return root.findChild(i + 230, false)
						.findImage(232, false);
			}
		}

		return null;
	}

	public final Board getEngine() {
		return this.m_board2.getScene();
	}

	public final int getSelectedColumn() {
		return this.selectedColumn;
	}

	/**
	 * Intro steps: -1 picks a named timeline (635), a script (630) or neither (640); 640 slides
	 * the side panels in and moves to 625; 625 starts the battle and parks on 696, which the outer
	 * check skips from then on. Any other value falls back to state 2.
	 */
	public final int updateDialogue(float dt) {
		if (this.introState != 696) {
			this.skipCooldown -= dt;
			int skipNow;
			if (this.skipRequested && this.skipCooldown <= 0.0F) {
				skipNow = 1;
			} else {
				skipNow = 0;
			}

			// A request is consumed every frame, so one made while skipCooldown is still positive
			// is dropped, not deferred.
			this.skipRequested = false;
			// a granted skip request fast-forwards the rest of the intro
			if (skipNow != 0) {
				this.skipIntro = true;
				skipNow = 0;
			}

			// While skipIntro is set, each step continues the loop instead of returning, so the
			// rest of the intro runs within a single frame.
			while (true) {
				int step = this.introState;
				if (step == -1) {
					if (this.level.introName.length() != 0) {
						this.introState = 635;
						this.introTimer = this.findTimeline(635, true).getDuration();
						if (!this.skipIntro) {
							return 0;
						}
					} else {
						this.findLabel(680, true).setText(String.valueOf(this.level.index + 1) + ". " + MiscUtils.toUpper(this.level.title));
						SlideInAction.start(this.findLabel(680, true), 0.3F, 65552);
						// An empty script goes straight to 640, so the 630 branch can always read
						// at least one action.
						if (this.level.script.size() == 0) {
							this.introState = 640;
							continue;
						}

						this.introState = 630;
					}
				} else {
					if (step == 630) {
						// While waiting, scriptTimer does not advance, so the wait does not eat
						// into the next action's delay.
						if (!this.isWaiting()) {
							this.scriptTimer += dt;
							while (true) {
								// scriptIndex starts at -1, so scriptIndex + 1 is the next action
								// not yet run.
								DialogAction action = this.level.script.get(this.scriptIndex + 1);
								if (!(this.scriptTimer >= action.delay) && !this.skipIntro && skipNow == 0) {
									break;
								}

								switch (action.type) {
									case 4:
										this.runMoveAction(action);
										break;
									case 5:
										this.runMoveAction(action);
										break;
									case 6:
										this.runMoveAction(action);
										break;
									case 7:
										this.runAttackAction(action);
										break;
									case 8:
										this.runAttackAction(action);
										break;
									case 9:
										this.runAttackAction(action);
										break;
									case 10:
										this.runDamageAction(action);
										break;
									case 11:
										this.runDamageAction(action);
										break;
									case 12:
										this.runDamageAction(action);
										break;
									case 1:
										this.runSpeechAction(action);
										break;
									case 2:
										this.runSpeechAction(action);
										break;
									case 3:
										this.runSpeechAction(action);
										break;
									case 14:
										if (!this.skipIntro) {
											ImageWidget image = this.findImage(2, true);
											if (action.param.length() != 0) {
												image.setImage("art/" + action.param);
												FadeAction.start(image, 1.0F, 0.5F, 65536);
											} else {
												FadeAction.start(image, 0.0F, 0.5F, 131072);
											}
										}
										break;
									case 15:
										if (!this.skipIntro) {
											this.playFocusEffect(false);
										}
										break;
									case 13:
										if (!this.skipIntro) {
											SoundPlayer.play(action.param, 2, 0, false);
										}
										break;
									case 16:
										if (!this.skipIntro) {
											Sprite sprite = this.findSprite(695, true);
											sprite.setFrame(action.frame);
											sprite.setActive(true);
											sprite.setAlpha(1.0F);
											FadeAction.start(sprite, 0.0F, 0.33F, 131072);
										}
										break;
								}

								// Delays are relative to the previous action because the timer
								// restarts after each one; delays of 0.5, 1.0 fire 0.5 s and then
								// 1.5 s after the script starts.
								this.scriptTimer = 0.0F;
								this.scriptIndex++;
								// After the last action runs the intro moves to 640; the index is
								// never read past the end.
								if (this.scriptIndex + 1 == this.level.script.size()) {
									this.introState = 640;
									skipNow = 0;
									break;
								}

								skipNow = 0;
							}

							if (!this.skipIntro) {
								return 0;
							}

							continue;
						}

						return 0;
					}

					if (step == 635) {
						this.introTimer -= dt;
						if (this.introTimer > 0.0F && !this.skipIntro && skipNow == 0) {
							return 0;
						}

						this.introState = 640;
					} else {
						if (step != 640) {
							if (step == 625) {
								this.startBattle();
								this.introState = 696;
								this.introTimer = 0.0F;
								this.skipCooldown = 0.0F;
								SlideInAction.start(this.findButton(696, true), 0.3F, 131088);
								this.findButton(600, true).setActive(false);
								SoundPlayer.play("popup_message", 2, 0, false);
								return 0;
							}

							this.setState(2);
							return 0;
						}

						SlideInAction.start(this.findPanel(475, false).findChild(140, false), 0.3F, this.getSideFlags(0) + 16);
						SlideInAction.start(this.findPanel(476, false).findChild(140, false), 0.3F, this.getSideFlags(1) + 16);
						this.introState = 625;
						this.introTimer = 0.0F;
						this.skipCooldown = 0.0F;
						if (!this.skipIntro) {
							return 0;
						}
					}
				}
			}
		}

		return 0;
	}

	public final int addCooldown(int amount) {
		this.cooldown += amount;
		return 0;
	}

	/**
	 * buttonId must be 490 to 492, since powerIds is indexed by buttonId - 490. In states 40 and
	 * 41 only the pending button responds, applying its booster and returning to 21; otherwise the
	 * booster needs state 21, side 0 active, mode 2 and a settled board.
	 */
	public final int onPowerButton(int buttonId, boolean feedback) {
		if (this.overlay == null) {
			int boosterId = this.powerIds[buttonId - 490];
			Booster booster = GameState.getBooster(boosterId);
			if (this.state != 40 && this.state != 41) {
				this.getEngine();
				if (this.state == 21 && !this.m_board2.getScene().isResolving() && this.m_board2.getScene().getActiveSide() == 0
						&& this.m_board2.getScene().getMode() == 2 && !this.m_board2.getScene().isLevelComplete()
						&& !this.m_board2.getScene().isAnimating()) {
					Combatant player = this.m_board2.getScene().getSides()[0];
					this.getEngine();
					if (!this.m_board2.getScene().isResolving() && this.m_board2.getScene().getActiveSide() == 0
							&& this.m_board2.getScene().getMode() == 2
							&& GameState.canUseBooster(boosterId, this.m_board2.getScene(), true)) {
						if (feedback) {
							PulseAction.start(this.findButton(buttonId, true), 1, 1.25F, 0.2F, 16777215, 131072);
							SoundPlayer.play("button_1", 3, 0, false);
						}

						// Boosters needing confirmation go through the dialog instead of
						// activating here.
						if (booster.needsConfirmation()) {
							new BoosterConfirmDialog().show(this, booster);
						} else {
							this.activateBooster(booster);
						}
					} else if (feedback) {
						SoundPlayer.play("invalid_move", 3, 0, false);
					}
				}
			} else if (buttonId == this.m_pendingSlot) {
				if (feedback) {
					PulseAction.start(this.findButton(buttonId, true), 1, 1.25F, 0.2F, 16777215, 131072);
					SoundPlayer.play("button_1", 3, 0, false);
				}

				GameState.applyBooster(boosterId, false);
				this.setState(21);
				this.m_pendingSlot = -1;
				this.selectedItem = null;
				SlideOutAction.start(this.findButton(486, true), 0.3F, 262152);
			}
		}

		return 0;
	}

	/**
	 * Cancel in state 41 drops the pending booster, restores the selected gear's idle animation
	 * and hides button 486.
	 */
	public final int onCancel(boolean handled) {
		if (this.overlay == null && !handled) {
			Combatant player = this.m_board2.getScene().getSides()[0];
			if (this.state == 31) {
				this.handleAction(8, -1, -1, -1, -1);
			} else if (this.state == 41) {
				this.setState(21);
				if (this.selectedItem != null && this.selectedItem.idleAnimation.length() != 0) {
					this.playAnimation(0, this.selectedItem.idleAnimation, 0, -1.0F, false);
				}

				this.playAnimation(0, "", -1.0F);
				this.m_pendingSlot = -1;
				this.selectedItem = null;
				SlideOutAction.start(this.findButton(486, true), 0.3F, 262152);
			}
		}

		return 0;
	}

	public final float getHoverTime() {
		return this.hoverTime;
	}

	public final float getPowerButtonX(int cardId, boolean center) {
		for (int i = 0; i < ArrayUtil.length((Object) this.powerIds); i++) {
			if (this.powerIds[i] == cardId) {
				LabelButton button = this.findButton(i + 490, true);
				float left = button.getX();
				if (center) {
					left += button.getWidth() * 0.5F;
				}

				return left;
			}
		}

		return 0.0F;
	}

	public final int updateTurnState(float dt) {
		// An ability only advances once side is no longer busy; when its last step is reached the
		// portrait and side are restored, and phase 7 also triggers action 10.
		if (this.abilityStep > 0 && !this.isSideBusy(this.activeCombatant.getSide(), 100)) {
			if (this.abilityStep == this.activeAbility.stepCount) {
				this.setPortraitHighlight(this.activeCombatant.getSide(), false);
				this.setSideEnabled(this.activeCombatant.getSide(), true);

				if (this.phase == 7) {
					this.handleAction(10, -1, -1, -1, -1);
				}
			} else {
				this.advanceAbility();
			}
		}

		switch (this.phase) {
			case 3:
				// pendingDelay is zeroed on expiry so the item is used at most once per delay.
				if (this.pendingDelay > 0.0F) {
					this.pendingDelay -= dt;
					if (this.pendingDelay <= 0.0F) {
						this.pendingDelay = 0.0F;
						if (this.activeCombatant.canUseItem(this.pendingItem)) {
							this.activeCombatant.useItem(this.pendingItem);
						}
					}
				}
				break;
			case 4:
				if (!this.isSideBusy(this.activeCombatant.getSide(), 100)) {
					this.handleAction(5, -1, -1, this.targetX, this.targetY);
				}
				break;
			case 5:
				if (this.cooldown == 0) {
					this.handleAction(6, -1, -1, this.targetX, this.targetY);
				}
				break;
			case 6:
				// A pendingDelay of -1 holds phase 6 without counting down.
				if (this.pendingDelay != -1.0F) {
					this.pendingDelay -= dt;
					if (this.pendingDelay <= 0.0F) {
						this.handleAction(7, -1, -1, this.targetX, this.targetY);
					}
				}
				break;
			case 9:
				if (!this.isSideBusy(this.activeCombatant.getSide(), 100)) {
					this.abilityLevel += 1;
					this.handleAction(6, -1, -1, -1, -1);
				}
				break;
		}

		return 0;
	}

	public final int showSidePanel(int side) {
		if (side < ArrayUtil.length(this.m_board2.getScene().getSides())) {
			// The fade is only restarted when the dim sprite is not already at 0.66.
			if (this.findSprite(800, false).getAlpha() != 0.66F) {
				FadeAction.start(this.findSprite(800, false), 0.66F, 0.25F, 65538);
			}

			this.findButton(800, false).setActive(true);
			Combatant combatant = this.m_board2.getScene().getSides()[side];
			// Only non-null gear entries count toward the list rows.
			int itemCount;
			if (combatant != null && combatant.getItems().length != 0) {
				Gear[] items = combatant.getItems();
				int i = 0;
				itemCount = 0;
				while (i < ArrayUtil.length(items)) {
					Gear item = items[i];
					i++;
					if (item != null) {
						itemCount++;
					}
				}
			} else {
				itemCount = 0;
			}

			SidePanel panel = this.findSidePanel(side + 801, false);
			ItemList list = panel.findList(805, false);
			list.clear();
			list.populate(810, itemCount, -1);
			list.setScrollable(false);
			panel.setActive(false);
			panel.setAlpha(1.0F);
			panel.setInteractive(true);
			if (side == 0) {
				SlideInAction.start(panel, 0.3F, 262160);
			} else {
				SlideInAction.start(panel, 0.3F, 524304);
			}
		}

		return 0;
	}

	/**
	 * Returns 0 when no slot holds the card, the same value as a button at the top edge.
	 */
	public final float getPowerButtonY(int cardId, boolean center) {
		for (int i = 0; i < 3; i++) {
			if (this.powerIds[i] == cardId) {
				LabelButton button = this.findButton(i + 490, true);
				float top = button.getY();
				if (center) {
					top += button.getHeight() * 0.5F;
				}

				return top;
			}
		}

		return 0.0F;
	}

	@Override
	public final int onEnter() {
		// An existing overlay skips the intro and unlocks state changes before entering 10; with
		// neither target nor animator the screen starts at state 1 instead.
		this.popup = null;
		this.getRoot().setActive(true);
		this.setTouchEnabled(true);
		IconBarScene.setMode(393216, false);

		MusicPlayer.play("", true);
		if (this.activeLayer != null) {
			MusicController.setCurrent(this.activeLayer, this);
		}

		if (this.overlay != null) {
			this.board.setActive(true);
			this.banner.setActive(true);
			this.findPanel(475, false).findChild(140, false).setActive(true);
			this.findPanel(476, false).findChild(140, false).setActive(true);
			this.stateUnlocked = true;
			this.setState(10);
		} else if (this.target == null && this.animator == null) {
			this.setState(1);
		} else {
			this.flashPortrait();
			this.setState(10);
		}

		GameState.setActiveScreen(1);
		this.awaitingInput = true;
		return 0;
	}

	/**
	 * The enemy art fades in only during side 1's turn while it is not thinking; its image is set
	 * once, on first show.
	 */
	public final int updateFlashEffect(float dt) {
		ImageWidget enemyArt = this.findImage(495, true);
		if (this.m_board2.getScene().getActiveSide() != 1 || this.m_board2.getScene().isThinking()) {
			if (this.enemyArtShown) {
				FadeAction.start(enemyArt, 0.0F, 0.5F, 131072);
				this.enemyArtShown = false;
			}
		} else if (!this.enemyArtShown) {
			// An empty image name means the portrait has not been loaded yet.
			if (enemyArt.getImage().length() == 0) {
				enemyArt.setImage("art/" + this.level.players[1].character.portraitArt);
			}

			FadeAction.start(enemyArt, 1.0F, 0.5F, 65536);
			this.enemyArtShown = true;
		}

		return 0;
	}

	/**
	 * Visibility 1 forces the slot on and 2 forces it off; other values keep the default, which is
	 * on in combat mode, with swapping enabled, or for slot 1 when there are several players.
	 * Returns 1 or 0.
	 */
	public final int isPlayerActive(int slot) {
		int visible = 1;
		int active = !this.level.combatMode && (!this.level.swappable || !this.level.swapEnabled)
				&& (slot != 1 || ArrayUtil.length(this.level.players) <= 1) ? 0 : 1;
		if (slot < ArrayUtil.length(this.level.players)) {
			if (this.level.players[slot].visibility == 1) {
				active = 1;
			} else if (this.level.players[slot].visibility == 2) {
				active = 0;
			}
		}

		return active == 0 ? 0 : visible;
	}

	@Override
	public final int onExit() {
		this.clearHighlight();

		for (int i = 0; i < ArrayUtil.length(this.level.players); i++) {
			Gear[] items = this.level.players[i].items;
			int j = 0;
			while (j < ArrayUtil.length(items)) {
				Gear item = items[j];
				j++;

				if (item != null) {
					if (item.actionEffect.compareTo("") != 0) {
						ParticleEmitter.stopFile("particles/" + item.actionEffect);
					}

					if (item.actionEffect2.compareTo("") != 0) {
						ParticleEmitter.stopFile("particles/" + item.actionEffect2);
					}
				}
			}
		}

		if (this.m_board2 != null) {
			this.m_board2.release();
		}

		MusicController.clearIfOwner(this);
		TutorialLayer.stopIfActive();
		this.resetAnnouncements();

		// The static is cleared only when it still points here, so an instance created later, as
		// onRetry does, keeps its registration.
		if (EventSink.s_instance == this) {
			EventSink.s_instance = null;
		}

		return 0;
	}

	/**
	 * Bounds are exclusive, so a point exactly on an edge gives -1. With board x 100, originX 20,
	 * tileSize 50 and width 6, the span is 120 to 420 and x = 245 gives column 2.
	 */
	public final int getColumnAt(float x) {
		float minX = this.board.getX() + this.originX;
		float maxX = this.level.width * this.tileSize + minX;
		if (x > minX && x < maxX) {
			return (int) ((x - minX) / this.tileSize);
		} else {
			return -1;
		}
	}

	/**
	 * Transitions out of 12, 60, 61 and 62 are refused unless they follow the chain 12 to 60 to 61
	 * to 62 to allowedState; a refused call changes nothing, and setting stateUnlocked lifts the
	 * rule.
	 */
	public final int setState(int newState) {
		// while a modal state is up, only its expected follow-up state is accepted
		if (this.stateUnlocked || (this.state != 12 || newState == 60) && (this.state != 60 || newState == 61)
				&& (this.state != 61 || newState == 62) && (this.state != 62 || newState == this.allowedState)) {
			if (newState == 64) {
				this.resetInput();
			}

			int previous = this.state;
			this.state = newState;
			// onStateChanged runs after state is stored but before the per-state setup below, so
			// it already sees the new value while panels have not moved yet.
			this.onStateChanged();
			// The root is blocked on entering 30 or 40 from any other state, and unblocked
			// whenever the previous state was 30 or 40, even when moving straight from one of them
			// to the other.
			if (previous != 30 && previous != 40) {
				if (this.state == 30 || this.state == 40) {
					this.getRoot().setBlocked(true);
					this.updateOverlay();
				}
			} else {
				this.getRoot().setBlocked(false);
				this.updateOverlay();
			}

			int current = this.state;
			if (current == 22) {
				this.showSidePanel(0);
			} else if (current == 23) {
				this.showSidePanel(1);
			} else if (current == 33) {
				this.showTargets();
			} else if (current == 1) {
				this.layoutStoneRows();
			} else if (current == 2) {
				this.startBattle();
			} else if (current == 10) {
				FadeAction.start(this.findPanel(600, false), 0.0F, 0.25F, 131072);
				FadeAction.start(this.findImage(2, false), 0.0F, 0.25F, 131072);
				if (this.isPlayerActive(0) != 0) {
					SlideInAction.start(this.findPanel(475, false).findImage(484, false), 0.3F, 262160);
				}

				if (this.isPlayerActive(1) != 0) {
					SlideInAction.start(this.findPanel(476, false).findImage(484, false), 0.3F, 524304);
				}

				SlideInAction.start(this.findPanel(475, false).findChild(481, false), 0.3F, 262160);
				SlideInAction.start(this.findPanel(476, false).findChild(481, false), 0.3F, 524304);
				this.showPowerButtons();
				FadeAction.start(this.findPanel(482, false), 1.0F, 0.75F, 65536);
				if (this.findPanel(483, false) != null) {
					FadeAction.start(this.findPanel(483, false), 1.0F, 0.75F, 65536);
				}

				if (this.powerIds[0] != -1) {
					FadeAction.start(this.findButton(490, true), 1.0F, 0.75F, 65536);
				}

				if (this.powerIds[1] != -1) {
					FadeAction.start(this.findButton(491, true), 1.0F, 0.75F, 65536);
				}

				if (this.powerIds[2] != -1) {
					FadeAction.start(this.findButton(492, true), 1.0F, 0.75F, 65536);
				}

				if (this.overlay == null) {
					FadeAction.start(this.board, 1.0F, 0.5F, 65536);
					FadeAction.start(this.banner, 1.0F, 0.5F, 65536);
				}

				this.revealNextItem();
				this.revealNextItem();
				this.revealNextItem();
				this.revealNextItem();
				this.revealNextItem();
				if (this.level.mode == 1 || this.level.mode == 2 || this.level.mode == 3 || this.level.mode == 5 || this.level.mode == 6) {
					SlideInAction.start(this.findPanel(470, false), 0.3F, 524304);
				}

				// State 10 never stays current: it recurses into 21 when an overlay exists or 11
				// otherwise, so the 21 or 11 setup runs inside this call.
				if (this.overlay != null) {
					this.setState(21);
				} else {
					this.setState(11);
				}
			} else if (current == 11) {
				this.stateTimer = 1.0F;
			} else if (current == 12) {
				this.m_board2.getScene().start();
				this.stateTimer = 0.0F;
			} else if (current == 21) {
				if (!this.m_board2.getScene().isOver()) {
					if (this.isCombatLevel()) {
						GameState.markCombatStarted();
					}

					this.m_board2.getScene().beginTurn();
					this.refreshHealth();
					this.updateTurnButtons();
					GameState.refreshTurn();
				}
			} else if (current == 22) {
				this.setState(21);
			} else if (current == 23) {
				this.setState(21);
			} else if (current == 60) {
				SlideInAction.start(this.findPanel(902, false), 0.5F, 65538);
				this.findButton(900, false).setActive(true);
			} else if (current == 61) {
				this.startZoom = this.zoom;
			} else if (current == 62) {
				SlideOutAction.start(this.findPanel(902, false), 0.25F, 65538);
				this.findButton(900, false).setActive(false);
			} else if (current == 64) {
				if (!this.isCombatLevel() && this.animator == null) {
					this.setState(21);
					this.getEngine();
					this.getEngine().setMode(25);
				} else {
					this.playAnimation(0, "defeated_noncombat_idle", -1.0F);
					this.updateTurnButtons();
					new DefeatDialog().show(this);
				}
			} else if (current == 65) {
				if (this.m_board2.getScene().getSides()[0].getHealth() <= 0) {
					this.endDelay = 3.0F;
				} else {
					this.endDelay = 1.0F;
				}
			} else if (current == 66) {
				this.endDelay = 1.0F;
			} else if (current == 30) {
				this.m_board2.getScene().clearSelection();
				TutorialLayer.attach((GameHost) this);
			} else if (current == 31) {
				this.m_board2.getScene().clearSelection();
				TutorialLayer.attach((GameHost) this);
			} else if (current == 40) {
				this.m_board2.getScene().clearSelection();
				TutorialLayer.attach((GameHost) this);
			} else if (current == 41) {
				this.m_board2.getScene().clearSelection();
				TutorialLayer.attach((GameHost) this);
			} else if (current == 42) {
				this.stateTimer = 0.5F;
				ShakeAction.start(this.findButton(this.m_pendingSlot, true), 3, 0.01F, 0.0F, 0.033F, 131072);
			} else if (current == 50) {
				this.introDelay = 0.25F;
				if (this.animation != null) {
					this.introDuration = this.animation.getDuration();
				} else {
					this.introDuration = 0.0F;
				}
			} else if (current == 51) {
				this.introDuration = 1.0F;
			}
		}

		return 0;
	}

	public final float getTravelTime(int slot) {
		ImageWidget marker = this.findImage(495, true);

		float dx = this.getTileX(1, slot, true) - marker.getX();
		float dy = this.getTileY(1, slot, true) - marker.getY();

		// Distance is measured in units of tileSize/62 with an overlay and tileSize/67 without; a
		// 268-pixel move on a 134-pixel tile without overlay gives 134.
		return (float) Math.sqrt(dy * dy + dx * dx) / (this.overlay != null ? this.tileSize / 62.0F : this.tileSize / 67.0F);
	}

	/**
	 * Same rule vertically: y exactly on the top or bottom edge gives -1.
	 */
	public final int getRowAt(float y) {
		float minY = this.board.getY() + this.originY;
		float maxY = this.level.height * this.tileSize + minY;
		if (y > minY && y < maxY) {
			return (int) ((y - minY) / this.tileSize);
		} else {
			return -1;
		}
	}

	@Override
	public final boolean isBusy() {
		return this.getRoot().isTransitioning();
	}

	public final int getHoverSlot() {
		return this.hoverSlot;
	}

	public final String getCharacterName(int slot) {
		return slot < ArrayUtil.length(this.level.players) && this.level.players[slot].character != null
				&& this.level.players[slot].character.name.length() != 0 ? this.level.players[slot].character.name : "";
	}

	@Override
	public final int onLayout() {
		this.layoutSprites();
		this.updateHealthBars();

		this.enemyHealthBar.relayout();
		this.hudPanel.relayout();
		this.abilityPanel.relayout();

		this.layoutHud();

		if (this.state == 1) {
			this.layoutStoneRows();
		}

		this.flipHandSides();
		this.layoutPortraits();
		return 0;
	}

	public final String getCharacterDisplayName(int slot) {
		return slot < ArrayUtil.length(this.level.players) && this.level.players[slot].character != null
				&& this.level.players[slot].character.name.length() != 0 ? this.level.players[slot].character.getDisplayName() : "";
	}

	public final int getCharacterWidth(int slot) {
		return slot < ArrayUtil.length(this.level.players) && this.level.players[slot].character != null
				? this.level.players[slot].character.width : 500;
	}

	public final int getCharacterHeight(int slot) {
		return slot < ArrayUtil.length(this.level.players) && this.level.players[slot].character != null
				? this.level.players[slot].character.height : 600;
	}

	@Override
	public final int onResetView() {
		this.getRoot().setOffset(0.0F, 0.0F);
		this.getRoot().setVelocity(0.0F, 0.0F);
		return 0;
	}

	public final String getIdleAnimation(int slot) {
		return slot < ArrayUtil.length(this.level.players) && this.level.players[slot].character != null
				? this.level.players[slot].character.idleAnimation : "idle";
	}

	public final int initPanelEvent(int slot) {
		Widget panel = this.findPanel(slot + 475, false);
		SpineActor actor = panel != null ? panel.findSpine(140, true) : null;
		if (actor != null) {
			this.buttons[slot] = this.level.createPanelEvent(slot, false, false);
			if (slot == 0) {
				actor.applyEvent(this.buttons[slot], true);
			} else {
				actor.applyEvent(this.buttons[slot], false);
			}
		}

		return 0;
	}

	public final float getOriginX() {
		return this.originX;
	}

	/**
	 * Per-player flags apply only with more than one player and a nonzero value; callers add 16 to
	 * the result, matching the literals used for the default sides.
	 */
	public final int getSideFlags(int slot) {
		if (ArrayUtil.length(this.level.players) > 1
				&& this.level.players[slot].sideFlags != 0
		) {
			return this.level.players[slot].sideFlags;
		} else {
			return slot == 0 ? 262144 : 524288;
		}
	}

	public final float getOriginY() {
		return this.originY;
	}

	/**
	 * Slot 0 is never replayed; only later slots fire their stored event again.
	 */
	public final int replayPanelEvent(int slot) {
		if (slot > 0) {
			Widget panel = this.findPanel(slot + 475, false);
			SpineActor actor = panel != null ? panel.findSpine(140, true) : null;
			if (actor != null) {
				actor.fireEvent(this.buttons[slot]);
			}
		}

		return 0;
	}

	public final Widget getEnemyHealthBar() {
		return this.enemyHealthBar;
	}

	public final int toggleSidePanel(int side) {
		if (this.state != 22 && this.state != 23) {
			if (ArrayUtil.length(this.m_board2.getScene().getSides()) > 0 && this.state == 21 && this.phase == 0
					&& !this.isSideBusy(0, 100) && !this.m_board2.getScene().isLevelComplete()
					&& !this.m_board2.getScene().isAnimating()) {
				SoundPlayer.play("button_1", 3, 0, false);
				this.setState(side + 22);
			}
		} else {
			SoundPlayer.play("button_1", 3, 0, false);
			this.setState(21);
		}

		return 0;
	}

	public final Game getGame() {
		return this.m_board2;
	}

	@Override
	public final int onRetry(int button) {
		if (GameState.getLives() > 0) {
			// The new screen inherits finished, overlay, target, animator and levelIndex; with no
			// lives left the level is left instead.
			new EventSink().startLevel(this.getLevel(), true, this.finished, this.overlay, this.target, this.animator, this.levelIndex);
		} else {
			this.leaveLevel();
		}

		return 0;
	}

	public final TileBoard getBoard() {
		return this.board;
	}

	public final int getAbilityCount() {
		return this.abilityCount;
	}

	public final Widget getBoardPanel() {
		return this.findPanel(482, false);
	}

	public final float getDragX() {
		return this.m_dragX;
	}

	public final Widget getAbilityPanel() {
		return this.abilityPanel;
	}
}

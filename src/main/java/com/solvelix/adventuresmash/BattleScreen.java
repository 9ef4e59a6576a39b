/*
 * Runs one battle level of a tile-board game and keeps its widgets in step with the board scene.
 * startLevel picks the equipped powers, builds the two TileBoards, the widgets and a GameBoard2,
 * subscribes to events and calls onEnter. After that, update runs every frame: it copies the
 * scene's turn, health, ability charge, goal counts, score, stars, moves and power readiness into
 * widgets, touching a widget only when its cached value changes. Control follows an integer state
 * changed only through setState: 1 intro, 10 to 12 reveal and banner, 21 play, 22 and 23 info
 * panels, 30 to 33 ability picks, 40 to 42 powers, 50 and 51 head-start offer, 60 to 62 a message
 * chain, 64 to 66 the end. Input arrives through onButtonEvent and the touch handlers, and
 * abilities run as numbered phases of useAbility that updateTurnState advances each frame. Arrays
 * are indexed by side (0 player, 1 opponent) or power slot (0 to 2, buttons 490 to 492), and
 * widgets are found by fixed integer ids.
 */
package com.solvelix.adventuresmash;

class BattleScreen extends BaseScreen implements Updatable, ButtonListener, AbilityHost, GameHost, Countable, IntMapper, Interactive, Scoped {
  /**
   * The screen last started by startLevel. onExit clears it only while it still points at this
   * screen, and getActiveLevelId and getCurrentLevelIndex read it, returning -1 when it is null.
   */
  static BattleScreen instance;
  /**
   * Counts the screens that have run startLevel; each start copies the current value into
   * instanceId and then increments it, so the first screen gets 0 and the next gets 1.
   */
  static int count;
  /**
   * Non-null while a recorded script plays the level. It turns off taps, ability and power
   * presses, adds the playback controls, marks every power button usable, unlocks setState for
   * good in onEnter and sends leaveGame to the recording screen.
   */
  PlaybackScript replayController = null;
  /**
   * Non-null in tournament play. It supplies the background art and the level entry, picks the
   * tournament end screens and exit scene, and is passed on unchanged when the level restarts.
   */
  Tournament animator = null;
  /**
   * Position of this level in the tournament, passed to animator.getLevel in startLevel and to the
   * tournament win screen; getCombo returns it.
   */
  int levelIndex = 0;
  /**
   * Non-null when the level is played against a PowerInfo opponent. It turns online mode on,
   * equips only the booster level.fixedHero, adds pointer glows to power buttons, blanks their
   * stock text and opens VictoryReward on a win.
   */
  PowerInfo target = null;
  int entryMode = 0;
  /**
   * Set by startLevel, outside versus play, to whether level.levelNumber is one more than the
   * capped progress, so it is true only for the next unbeaten level. It feeds the first-play
   * analytics and LevelWinScreen.start.
   */
  boolean paused = false;
  boolean retrying = false;
  int startStep = 0;
  /**
   * The Level being played, as passed to startLevel; getLevelData may hand back the registry's
   * copy of it instead.
   */
  Level level = null;
  /**
   * Assigned only through setSession. Its getScene() Board is read on almost every frame and by
   * most methods, so it must be set before update, useAbility or any input handler runs.
   */
  GameBoard2 board2 = null;
  float elapsedTime = 0.0f;
  int selectedSlot = -1;
  float dragOffset = 0.0f;
  int hoverSlot = -1;
  Widget rootWidget = null;
  /**
   * Main tile board created in startLevel. Its origin and tile size feed layoutSprites, and
   * through cellSize every conversion between cells and screen points.
   */
  TileBoard board = null;
  /**
   * Inner arrays are indexed by ability, up to four per side, in update(). They must be allocated
   * before the first battle frame.
   *
   * One row per slot; findSlotView reads four cards from each row.
   */
  Gear[][] abilityCards = new Gear[2][];
  /**
   * Extra cleared-block counts per clear goal, raised by addScore. update adds them to the scene's
   * own collected count when drawing goal type 3.
   */
  int[] selectionIds = new int[2];
  boolean started = false;
  /**
   * State that the message chain enters after state 62. showMessage sets it, and setState accepts
   * only this value while the state is 62.
   */
  int pendingState = 0;
  /**
   * Button id, 490 to 492, of the power waiting for a target or confirmation, or -1.
   * getAbilityValue checks for -1 before subtracting 490; tryPlayMove and cancelSelection subtract
   * directly and rely on states 40 and 41 having set it.
   */
  int pendingSlot = -1;
  /**
   * One entry per power-up button (ids 490-492). A value of -1 marks an empty button.
   *
   * Entry i belongs to hand button 490 + i.
   *
   * Power ids for the three banner slots. A Java int array starts as all zeros, so an empty slot
   * must be set to -1 explicitly or it is built as power id 0.
   */
  int[] powerIds = new int[3];
  /**
   * Power Gear whose helpText, or helpText2 once the scene is over, fills text 486 while a power
   * waits in state 40 or 41; null otherwise. tryPlayMove reads its targetEmpty in state 40.
   */
  Gear abilityText = null;
  int pendingTurn = 0;
  int tappedSlot = -1;
  /**
   * Countdown for state 33. showTargets sets it to 1 second, and update calls checkWhipExplosions
   * once it reaches zero.
   */
  float dialogTimer = 0.0f;
  int powerCount = 0;
  /**
   * Last drawn ready flag per power button. Together with pieceMax and colIndices it lets update
   * redraw a button only when one of the three values changes.
   */
  boolean[] powerReady = new boolean[3];
  /**
   * Points at glowBoard once startLevel has run. update fades it to 0.4 or 0 when the dim level
   * changes, state 10 fades it in outside replay, and replay activates it in onEnter.
   */
  Widget banner = null;
  /**
   * Countdown shared by states 11, 12 and 42; setState sets it on entry to each of them.
   */
  float bannerTimer = 0.0f;
  /**
   * Seconds the message stays fully shown in state 61 before 62 starts; showMessage copies its
   * delay argument here.
   */
  float endTimer = 0.0f;
  /**
   * Delay in states 65 and 66 before the result screen opens: 1 second, or 3 seconds when the
   * player's health is zero or below. update counts it down once.
   */
  float accumulator = 0.0f;
  /**
   * Set to 0.25 on entering state 50 and counted down in update while in that state.
   */
  float alpha = 0.0f;
  /**
   * In state 50 the offer's lifetime, taken from the offer movie's duration; when it runs out
   * update logs a cancel. Zero means the offer has no timeout. In state 51 it is a one-second wait
   * for the platform before play resumes.
   */
  float fadeAlpha = 0.0f;
  String tokenAnimation = "token_build";
  boolean tokenShown = false;
  /**
   * Maximum health last used for each side's bar, taken from partySlot.getHealth(); it is the
   * divisor of the bar fraction.
   */
  int[] cellRows = new int[2];
  /**
   * Counter health last seen per side. The difference from the new value tells update whether the
   * side was just damaged, which decides the damage clips.
   */
  int[] colCounts = new int[2];
  /**
   * Damage stage last applied to each side's actor, so the stage clips, overlays and skins change
   * only when the stage does.
   */
  int[] cellCols = new int[2];
  /**
   * Health last drawn in each bar. For side 0 the scene's pending damage is already taken off, so
   * the bar previews a hit.
   */
  int[] cellSizes = new int[2];
  int[][] slotHistory = new int[2][];
  /**
   * Last charged state per side and ability, so the charged sound and shake play once per change
   * to charged. Rows are allocated in startLevel.
   */
  boolean[][] abilityCharged = new boolean[2][];
  /**
   * Stun tier last seen per side; a change adds or removes the stun particle attachment.
   */
  int[] comboCount = new int[2];
  /**
   * Colour band last applied to each health bar: 0 green, 1 yellow, 2 red, 3 red at zero health.
   */
  int[] colOffsets = new int[2];
  /**
   * Uses-this-turn last drawn per power button.
   */
  int[] pieceMax = new int[3];
  /**
   * Stock count last drawn per power button.
   */
  int[] colIndices = new int[3];
  /**
   * Background chosen by BoardRules for the level or tournament. When animated, update places its
   * nodes every frame; when large and running, state 21 drives its run mode, and buildHud and
   * buildLayout draw its images.
   */
  Animator activeLayer = null;
  /**
   * Stone count last shown by the build goal (goal type 5); updateMoveCounter prints it as the
   * value before the slash.
   */
  int lastLevel = 0;
  /**
   * Moves left as last drawn in text 433; addBonus can raise it directly, which makes update see a
   * change on its next pass.
   */
  int bonusTotal = 0;
  Widget[] portraits = new Widget[2];
  /**
   * While true, update does nothing and returns 0.
   */
  boolean backRequested = false;
  float timeScale = 0.0f;
  /**
   * Dim level last applied to banner, 0 or 2, so the fade starts only when the level changes.
   */
  int lastTutorialFlag = 0;
  /**
   * Last value of the scene's getGoalProgress, which this class compares with side indices as the
   * side whose turn it is; a change refreshes the turn indicator.
   */
  int lastPlayerId = -1;
  /**
   * Replay step time last shown in text 526; -1 shows a dash, used outside scene mode 2.
   */
  float lastMoves = -1.0f;
  /**
   * Playback index last shown in text 525 and on the stage slider.
   */
  int lastRound = -1;
  /**
   * In replay, the paused state last drawn on the play and pause button.
   */
  boolean hintShown = false;
  /**
   * Whether the replay hand image 496 is currently faded in.
   */
  boolean highlightOn = false;
  /**
   * Looping mechanism sound started after a damage clip on a staged actor. It is recycled before a
   * new one replaces it, so at most one plays at a time.
   */
  SoundInstance hintArrow = null;
  /**
   * Collect counts last drawn per goal for goal type 2.
   */
  int[] collectCounts = new int[3];
  /**
   * Clear counts last drawn per goal for goal type 3, including the addScore extras.
   */
  int[] hintCounts = new int[2];
  /**
   * Delivered counts last drawn per goal for goal type 6.
   */
  int[] hintIds = new int[3];
  /**
   * Scene match count last drawn as the +N bonus text 419.
   */
  int bonusPoints = 0;
  /**
   * Score last drawn in text 418.
   */
  int lastFlagCount = -1;
  /**
   * Point total last used to crop the star bar.
   */
  int lastFillCount = -1;
  /**
   * Stars earned as last drawn, from the scene's getComboCount; getWave returns it.
   */
  int hintDelay = 0;
  /**
   * Warning level last applied to the turn counter, 0 to 4. Outside scene mode 2 update keeps this
   * value, so the counter holds its look while the opponent acts.
   */
  int hintMax = 0;
  /**
   * True while the large background's run mode is on in state 21.
   */
  boolean hintReady = false;
  /**
   * Time accumulated during run mode and passed to activeLayer.applyScale.
   */
  float hintSpeed = 0.0f;
  /**
   * Scene bonus colour last seen, used as the side 0 ability index to nudge; -1 means no ability
   * nudge, and the power nudges run instead.
   */
  int hintRow = -1;
  /**
   * Seconds until the next ability nudge.
   */
  float balloonTimer = 0.0f;
  /**
   * Ability nudges done since the bonus colour last changed; each one lengthens the next pause.
   */
  int hintCol = 0;
  /**
   * Seconds until the next power nudge; starts at 12.
   */
  float comboTimer = 12.0f;
  /**
   * Power nudges done so far; reset whenever the scene leaves mode 2.
   */
  int comboCount2 = 0;

  /**
   * Called every frame with the elapsed seconds f. It first runs the timers of states 51, 50, 11
   * and 12 and the board dimming; then, unless animationLock holds, it updates the board, copies
   * scene values into widgets and finally drives the message chain and end-of-level checks. Always
   * returns 0.
   */
  @Override
  public final int update(float f) {
    if (!backRequested) {
      // An animated background places its nodes against root widget 1, both character actors and
      // the intro group 600 every frame, even while animations are locked.
      if (activeLayer != null && activeLayer.animated) {
        activeLayer.placeNodes(findWidget(1, true), findWidget(475, false).findChild(140, false), findWidget(476, false).findChild(140, false), findWidget(600, false));
      }

      // State 51 waits for the platform after confirmPurchase. An enabled result grants the
      // purchase, a visible one returns to play without it, and otherwise fadeAlpha, set to 1 on
      // entry, gives up after one second. Each path ends the sound batch and clears the platform
      // callback; nothing happens here while the platform reports sound off.
      if (state == 51) {
        if (!PlatformBridge.isSoundOff()) {
          if (PlatformBridge.isEnabled()) {
            SoundManager.endBatch();
            finishPurchase();
            PlatformBridge.registerCallbackE(null);
          } else if (PlatformBridge.isVisible()) {
            SoundManager.endBatch();
            setState(21);
            PlatformBridge.registerCallbackE(null);
          } else {
            fadeAlpha -= f;
            if (fadeAlpha <= 0.0f) {
              SoundManager.endBatch();
              setState(21);
              PlatformBridge.registerCallbackE(null);
            }
          }
        }
      } else if (state == 50) {
        if (alpha > 0.0f) {
          alpha -= f;
        }

        if (fadeAlpha > 0.0f) {
          fadeAlpha -= f;
          if (fadeAlpha <= 0.0f) {
            AnalyticsManager.getConfig("Offer").setTimeout(0.0f).addStringArg("Offer", "HeadStart").addStringArg("Action", "Cancel").addIntArg("Level", level.index).show();
            cancelPurchase();
          }
        }
      }

      // State 11 holds the reveal for bannerTimer, 1 second from setState, then moves to 12.
      if (state == 11) {
        bannerTimer -= f;
        if (bannerTimer <= 0.0f) {
          setState(12);
        }
      } else if (state == 12) {
        // In state 12 a zero timer means the scene is not ready yet; once it is, a 0.25 second
        // pause runs before the objective banner. showMessage then enters 60 with 21 as the final
        // state, or jumps straight to 21 when the level has no description.
        if (bannerTimer == 0.0f) {
          if (board2.getScene().isReady()) {
            bannerTimer = 0.25f;
          }
        } else {
          bannerTimer -= f;
          if (bannerTimer <= 0.0f) {
            showMessage(level.description, 2.0f, 21);
            SoundSettings.playSound("objective_banner", 3, 0, false);
          }
        }
      }

      // Dim the board behind the banner while the player is expected to act
      int i;
      // The dim level is 2 only when the scene has no actions running, is not finishing, the board
      // is visible, the scene is in mode 2 and the state is 21, 30, 31, 40 or 41; every other case
      // gives 0.
      if (getEngine().getActiveActions() == 0 && !getEngine().isFinishing() && board.isVisible() && state >= 21 && state < 60) {
        getEngine();
        if (getEngine().getMode() == 2 && (state == 21 || state == 30 || state == 31 || state == 40 || state == 41)) {
          i = 2;
        } else {
          i = 0;
        }
      } else {
        i = 0;
      }

      // Fades banner to 0.4 alpha for level 2 and to 0 otherwise, over half a second, and only
      // when the level changed, so a fade is not restarted every frame.
      if (i != lastTutorialFlag) {
        if (i == 2) {
          AnimUtil.fadeTo(banner, 0.4f, 0.5f, 262146);
        } else {
          AnimUtil.fadeTo(banner, 0.0f, 0.5f, 262146);
        }

        lastTutorialFlag = i;
      }

      // While animationLock is above zero (raised by event 1004), the board is not updated and all
      // of the HUD sync below is skipped for this frame.
      if (!hasPendingAnimations()) {
        board2.update(f);
        // State 42 comes from selectCard. After half a second it returns to 21 and presses the
        // pending power button without feedback; setState(21) must come first because
        // onPowerButton acts only in state 21.
        if (state == 42) {
          bannerTimer -= f;
          if (bannerTimer <= 0.0f) {
            setState(21);
            bannerTimer = 0.0f;
            onPowerButton(pendingSlot, false);
          }
        }

        // State 1 runs the intro script one step per frame.
        if (state == 1) {
          updateDialogue(f);
        }

        // A non-zero actionKind means useAbility is between phases; updateTurnState advances the
        // timed ones.
        if (actionKind != 0) {
          updateTurnState(f);
        }

        // inBattle covers states 21 to 63. Scene mode 15 counts as idle and suppresses the turn
        // indicator and enemy art updates.
        boolean inBattle = getState() >= 21 && getState() < 64;
        getEngine();
        boolean idleMode = board2.getScene().getMode() == 15;
        if (inBattle && !idleMode) {
          // Refreshes the turn indicator when the scene's turn value differs from last frame's.
          int previousPlayerId = lastPlayerId;
          lastPlayerId = board2.getScene().getGoalProgress();
          if (lastPlayerId != previousPlayerId || lastPlayerId != board2.getScene().getGoalProgress()) {
            updateTurnIndicator();
          }
        }

        // Stored again outside the battle check, so a change that happens in other states is not
        // reported later as new.
        lastPlayerId = board2.getScene().getGoalProgress();
        if (inBattle && !idleMode) {
          updateFlashEffect(f);
        }

        // Replay controls
        if (replayController != null) {
          // Replay controls: the step time shows only in scene mode 2, otherwise a dash.
          float fTotalMoves2 = board2.getScene().getStepTimeLeft();
          getEngine();
          if (board2.getScene().getMode() != 2) {
            fTotalMoves2 = -1.0f;
          }

          if (lastMoves != fTotalMoves2) {
            lastMoves = fTotalMoves2;
            if (lastMoves == -1.0f) {
              findText(526, false).setText("-");
            } else {
              findText(526, false).setText(String.valueOf((int) lastMoves));
            }
          }

          // The slider maps playback index 1 to 0 and the last stage to 1, so index 3 of 5 stages
          // gives (3 - 1) / 4 = 0.5.
          int replayFrame = board2.getScene().getPlaybackIndex();
          if (lastRound != replayFrame) {
            lastRound = replayFrame;
            findText(525, false).setText(String.valueOf(lastRound));
            findSlider(521, false).setProgress((float) (board2.getScene().getPlaybackIndex() - 1) / (board2.getScene().getStageCount() - 1));
          }

          // On a pause change the button image swaps, and both hand images drop to 0.6 alpha while
          // paused.
          Widget playButton = findImage(496, false);
          boolean replayPaused = board2.getScene().isPaused();
          if (hintShown != replayPaused) {
            hintShown = replayPaused;
            if (hintShown) {
              findButton(524, false).setImage("art/developer/media_play");
              playButton.setAlpha(0.6f);
              findImage(495, true).setAlpha(0.6f);
            } else {
              findButton(524, false).setImage("art/developer/media_pause");
              playButton.setAlpha(1.0f);
              findImage(495, true).setAlpha(1.0f);
            }
          }

          getEngine();
          // The hand pointer fades in while the scene is idle with input unlocked in mode 2 and
          // playback is paused or within 1.75 seconds of its next step, and fades out otherwise;
          // highlightOn keeps each fade from restarting.
          if (board2.getScene().getActiveActions() == 0 && !board2.getScene().isInputLocked() && board2.getScene().getMode() == 2 && (board2.getScene().isPaused() || board2.getScene().getStepTimeLeft() <= 1.75f)) {
            if (!highlightOn) {
              AnimUtil.fadeTo(playButton, 1.0f, 0.5f, 65536);
              highlightOn = true;
            }
          } else if (highlightOn) {
            AnimUtil.fadeTo(playButton, 0.0f, 0.5f, 131072);
            highlightOn = false;
          }
        }

        int currentState = state;
        // State 33 waits for dialogTimer and then checkWhipExplosions, which returns to state 21;
        // every other state runs the HUD sync below.
        if (currentState == 33) {
          dialogTimer -= f;
          if (dialogTimer <= 0.0f) {
            checkWhipExplosions();
          }
        } else {
          // State 41 shows helpText2 once the scene is over, else helpText, every frame.
          if (currentState == 41) {
            if (board2.getScene().isOver()) {
              findText(486, true).setText(abilityText.helpText2);
            } else {
              findText(486, true).setText(abilityText.helpText);
            }
          }

          // Per side: ability buttons, damage art, health bar, goal counts (side 0 only) and stun,
          // each redrawn only when its cached value changes.
          for (int i4 = 0; i4 < StringUtils.arrayLength(board2.getCells()); i4++) {
            PartySlot partySlot = board2.getCells()[i4];
            CharacterState weirdCounter = board2.getScene().getCounters()[i4];
            Widget slotWidget = findWidget(i4 + 475, true);
            int abilityCount = StringUtils.arrayLength(weirdCounter.getAbilities());
            // Up to four buttons per side with ids 110 + 4 × side + i, so side 1's first is 114; a
            // missing button ends that side's loop. Each frame refills abilityCards, which
            // findSlotView reads.
            for (int i7 = 0; i7 < 4; i7++) {
              if (i7 < abilityCount) {
                Widget abilityButton = slotWidget.findButton((i4 * 4) + 110 + i7, true);
                if (abilityButton == null) {
                  break;
                }

                Gear weirdCounter2 = weirdCounter.getAbilities()[i7];
                abilityCards[i4][i7] = weirdCounter2;
                // updateAbilityButton draws the button and reports whether the ability is charged.
                // The charged sound and shake play only on a change to charged while inBattle, and
                // the character's absorbEffect replaces the default sound when set.
                boolean charged = AbilityBar.updateAbilityButton(abilityButton, weirdCounter2, -1.0f, weirdCounter, partySlot, this);
                if (charged != abilityCharged[i4][i7]) {
                  abilityCharged[i4][i7] = charged;
                  if (charged && inBattle) {
                    if (weirdCounter.getLevelData().getData().character.absorbEffect.length() != 0) {
                      SoundSettings.playSound(weirdCounter.getLevelData().getData().character.absorbEffect, 2, 0, false);
                    } else {
                      SoundSettings.playSound("ability_charged", 2, 0, false);
                    }

                    AnimUtil.create(abilityButton, 5, 0.03f, 0.0f, 0.033f, 131072);
                  }
                }
              }
            }

            // health here is the change in health, negative after damage, and healthCap is the
            // fraction of maximum health left.
            if (weirdCounter.getHealth() != colCounts[i4]) {
              int health = weirdCounter.getHealth() - colCounts[i4];
              colCounts[i4] = weirdCounter.getHealth();
              float healthCap = (float) colCounts[i4] / weirdCounter.getMaxHealth();
              CharacterData characterData = weirdCounter.getLevelData().getData().character;
              if (characterData != null) {
                int i8 = characterData.adSlot;
                int i9 = characterData.adSlot2;
                // With adSlot2 stages the stage grows as health falls: (n - 1) - (int)((n - 1) ×
                // fraction), 0 at full health and n at zero or below. For n = 4, half health gives
                // 3 - (int)1.5 = 2 and 90% gives 3 - 2 = 1.
                if (i9 > 0) {
                  // Any damage plays a damage clip on track 0, with a number
                  // RandomUtil.next(adVariant) + 1 appended when the character has variants.
                  if (health < 0) {
                    if (characterData.adVariant > 0) {
                      playActorAnimation(partySlot.getSlotIndex(), "damage" + String.valueOf((int) RandomUtil.next(characterData.adVariant) + 1), 0, -1.0f, false);
                    } else {
                      playActorAnimation(partySlot.getSlotIndex(), "damage", 0, -1.0f, false);
                    }
                  }

                  if (healthCap >= 1.0f) {
                    i9 = 0;
                  } else if (!(healthCap <= 0.0f)) {
                    i9--;
                    i9 -= (int) (i9 * healthCap);
                  }

                  // A new stage plays its damageN clip on track 1, sets the idleN overlay and
                  // passes the skin-prefixed damageN name to setActorOverlayVisible.
                  if (cellCols[i4] != i9) {
                    cellCols[i4] = i9;
                    playActorAnimation(partySlot.getSlotIndex(), "damage" + String.valueOf(i9), 1, -1.0f, false);
                    setActorOverlay(partySlot.getSlotIndex(), "idle" + String.valueOf(i9), -1.0f);
                    setActorOverlayVisible(partySlot.getSlotIndex(), characterData.getActiveSkill() + "damage" + String.valueOf(i9), true);
                  }
                } else if (i8 > 0) {
                  if (healthCap >= 1.0f) {
                    i8 = 0;
                  } else if (!(healthCap <= 0.0f)) {
                    int i10 = i8 - 1;
                    i8 = i10 - (int) (i10 * healthCap);
                  }

                  if (cellCols[i4] != i8) {
                    cellCols[i4] = i8;
                    if (i8 == 0) {
                      setActorOverlay(partySlot.getSlotIndex(), "", -1.0f);
                    } else {
                      boolean damaged = health < 0
                          ? playActorAnimation(partySlot.getSlotIndex(), "damage" + String.valueOf(i8), 0, -1.0f, false) : false;
                      setActorOverlay(partySlot.getSlotIndex(), "idle" + String.valueOf(i8), -1.0f);
                      // When the damage clip actually played, the looping mechanism sound
                      // restarts, recycling the previous instance first.
                      if (damaged) {
                        if (hintArrow != null) {
                          SoundManager.isValid(hintArrow);
                          hintArrow.recycle();
                        }

                        hintArrow = playCharacterSound(partySlot.getSlotIndex(), "mechanism", 0.0f, true);
                      }
                    }
                  } else if (health < 0 && playActorAnimation(partySlot.getSlotIndex(), "damage" + String.valueOf(i8), -1, -1.0f, false)) {
                    // Same stage but fresh damage: the clip is tried again on track -1, and if it
                    // played the mechanism sound restarts.
                    if (hintArrow != null) {
                      SoundManager.isValid(hintArrow);
                      hintArrow.recycle();
                    }

                    hintArrow = playCharacterSound(partySlot.getSlotIndex(), "mechanism", 0.0f, true);
                  }
                } else {
                  // Without stage counts the actor's skin follows the health fraction: above half
                  // damage0, up to half damage1, up to a quarter damage2, and zero or below also
                  // damage2.
                  int i11 = 0;
                  if (health < 0) {
                    if (characterData.adVariant > 0) {
                      playActorAnimation(partySlot.getSlotIndex(), "damage" + String.valueOf((int) RandomUtil.next(characterData.adVariant) + 1), 0, -1.0f, false);
                    } else {
                      playActorAnimation(partySlot.getSlotIndex(), "damage", 0, -1.0f, false);
                    }
                  }

                  if (healthCap <= 0.0f) {
                    i11 = 3;
                  } else if (healthCap <= 0.25f) {
                    i11 = 2;
                  } else if (healthCap <= 0.5f) {
                    i11 = 1;
                  }

                  // The skin changes only when a spine actor exists and the band changed.
                  SpineActor spineActor = slotWidget.findSpine(140, true);
                  if (spineActor != null && cellCols[i4] != i11) {
                    cellCols[i4] = i11;
                    if (i11 == 0) {
                      spineActor.setSkin(characterData.getActiveSkill() + "damage0");
                    } else if (i11 == 1) {
                      spineActor.setSkin(characterData.getActiveSkill() + "damage1");
                    } else if (i11 == 2) {
                      spineActor.setSkin(characterData.getActiveSkill() + "damage2");
                    } else if (i11 == 3) {
                      spineActor.setSkin(characterData.getActiveSkill() + "damage2");
                    }
                  }
                }
              }
            }

            // Side 0's bar subtracts the scene's pending damage, so it shows health as it will be
            // after the pending hit.
            int iHealth = weirdCounter.getHealth();
            if (i4 == 0) {
              iHealth -= board2.getScene().getPendingDamage();
            }

            if (iHealth != cellSizes[i4] || partySlot.getHealth() != cellRows[i4]) {
              int healthLost = cellSizes[i4] - iHealth;
              cellSizes[i4] = iHealth;
              cellRows[i4] = partySlot.getHealth();
              Widget healthBar = slotWidget.findImage(484, true);
              Widget healthFill = healthBar.findImage(84, false);
              Widget healthText = healthBar.findText(84, false);
              // fMax is the drawn fraction of maximum health. Side 0 keeps its left part:
              // 0.8044693 of the width scales with fMax and the other 0.1955307 always shows, so
              // half health crops at about 0.598. Side 1 crops from the left instead, at 0.402 for
              // half health.
              float fMax = (float) cellSizes[i4] / cellRows[i4];
              if (i4 == 0) {
                healthFill.setCrop(0.0f, 0.0f, (0.8044693f * fMax) + (1.0f - 0.8044693f), 1.0f);
              } else {
                healthFill.setCrop(0.8044693f * (1.0f - fMax), 0.0f, 1.0f, 1.0f);
              }

              healthText.setText(String.valueOf(cellSizes[i4]) + "/" + String.valueOf(cellRows[i4]));
              // The colour band is left alone for side 0 while pending damage is non-zero, so a
              // preview does not recolour the bar. Bands: above half 0, up to half 1, up to a
              // quarter 2, zero or below 3.
              if (i4 != 0 || board2.getScene().getPendingDamage() == 0) {
                int i12 = 0;
                if (fMax <= 0.0f) {
                  i12 = 3;
                } else if (fMax <= 0.25f) {
                  i12 = 2;
                } else if (fMax <= 0.5f) {
                  i12 = 1;
                }

                // A band change swaps both bar images; yellow and red also pulse the bar, and red
                // plays the low-health alert for side 0 only.
                if (colOffsets[i4] != i12) {
                  colOffsets[i4] = i12;
                  if (i12 == 0) {
                    healthBar.setImage("art/healthbar_green");
                    healthFill.setImage("art/healthbar_green2");
                  } else if (i12 == 1) {
                    healthBar.setImage("art/healthbar_yellow");
                    healthFill.setImage("art/healthbar_yellow2");
                    TimedSprite.spawn(healthBar, 1, 1.1f, 0.4f, 16777215, 131072);
                  } else if (i12 == 2) {
                    healthBar.setImage("art/healthbar_red");
                    healthFill.setImage("art/healthbar_red2");
                    if (i4 == 0) {
                      SoundSettings.playSound("alert_low_hp", 0, 0, false);
                    }

                    TimedSprite.spawn(healthBar, 2, 1.1f, 0.4f, 16777215, 131072);
                  } else if (i12 == 3) {
                    healthBar.setImage("art/healthbar_red");
                    healthFill.setImage("art/healthbar_red2");
                  }
                }
              }
            }

            // Goal counters update once per frame, inside the side 0 pass.
            if (i4 == 0) {
              getLevelData();
              // Goal type 2 reads each colour's collected count through getSkillLevel; the text
              // font drops to 22 the first time a count reaches 100, so three digits fit.
              if (board2.getLevel().goalType == 2) {
                int iArrayLength = StringUtils.arrayLength(board2.getLevel().collectGoals);
                for (int i13 = 0; i13 < iArrayLength; i13++) {
                  int collected = board2.getScene().getCounters()[0].getSkillLevel(i13);
                  if (collected != collectCounts[i13]) {
                    Widget goalWidget = findWidget(i13 + 210, true);
                    if (collected >= 100 && collectCounts[i13] < 100) {
                      goalWidget.findText(214, false).setFontSize(22.0f);
                    }

                    collectCounts[i13] = collected;
                    goalWidget.findText(214, false).setText(String.valueOf(collected) + "/" + String.valueOf(board2.getLevel().collectGoals[i13].count));
                  }
                }
              } else {
                getLevelData();
                // Goal type 3 adds the addScore extras in selectionIds to the scene's collected
                // count; the target comes from board2.getCount.
                if (board2.getLevel().goalType == 3) {
                  int iArrayLength2 = StringUtils.arrayLength(board2.getLevel().clearGoals);
                  for (int i14 = 0; i14 < iArrayLength2; i14++) {
                    int cleared = board2.getScene().getCollectedCount(board2.getLevel().clearGoals[i14].blockId) + selectionIds[i14];
                    if (cleared != hintCounts[i14]) {
                      hintCounts[i14] = cleared;
                      findWidget(i14 + 230, true).findText(234, false)
                          .setText(String.valueOf(cleared) + "/" + String.valueOf(board2.getCount(i14)));
                    }
                  }
                } else {
                  getLevelData();
                  // Goal type 6 reads delivered counts through getItemLevel.
                  if (board2.getLevel().goalType == 6) {
                    int iArrayLength3 = StringUtils.arrayLength(board2.getLevel().collectGoals);
                    for (int i15 = 0; i15 < iArrayLength3; i15++) {
                      int delivered = board2.getScene().getCounters()[0].getItemLevel(i15);
                      if (delivered != hintIds[i15]) {
                        hintIds[i15] = delivered;
                        findWidget(i15 + 210, true).findText(214, false)
                            .setText(String.valueOf(delivered) + "/" + String.valueOf(board2.getLevel().collectGoals[i15].count));
                      }
                    }
                  }
                }
              }
            }

            // A new non-zero stun tier attaches the stun particles as stun_fx at the character's
            // stunEffect slot; tier 0 unpauses the actor, removes the attachment and clears the
            // side's overlay.
            if (weirdCounter.getTier() != comboCount[i4]) {
              comboCount[i4] = weirdCounter.getTier();
              SpineActor stunSpine = slotWidget.findSpine(140, true);
              if (comboCount[i4] != 0) {
                if (stunSpine != null) {
                  stunSpine.attachNode(LevelScene.create(stunSpine, "particles/stun"), "stun_fx", level.players[i4].character.stunEffect, 0.0f, 0.0f, 1.5f, 1.5f,
                      0.0f, true, false);
                }
              } else if (stunSpine != null) {
                stunSpine.unpause();
                stunSpine.removeAttachment("stun_fx");
                setActorOverlay(i4, "", -1.0f);
              }
            }
          }

          // Match count 0 fades the +N text out, plays a swish if the level is complete and shakes
          // the score; any other count fades it in if needed and shows +N with thousands
          // separators.
          if (bonusPoints != board2.getScene().getMatchCount()) {
            bonusPoints = board2.getScene().getMatchCount();
            Widget bonusText = findText(419, true);
            if (bonusPoints == 0) {
              AnimUtil.fadeTo(bonusText, 0.0f, 0.2f, 131074);
              if (board2.getScene().isLevelComplete()) {
                SoundSettings.playSound("swish", 0, 0, false);
              }

              AnimUtil.create(findText(418, true), 3, 0.01f, 0.0f, 0.033f, 131072);
            } else {
              if (!bonusText.isVisible() || bonusText.getAlpha() < 1.0f) {
                AnimUtil.fadeTo(bonusText, 1.0f, 0.1f, 65538);
              }

              bonusText.setText("+" + MiscUtils.formatWithCommas(bonusPoints));
              AnimUtil.create(bonusText, 3, 0.01f, 0.0f, 0.033f, 131072);
            }
          }

          if (lastFlagCount != board2.getScene().getFlagCount()) {
            lastFlagCount = board2.getScene().getFlagCount();
            findText(418, true).setText(MiscUtils.formatWithCommas(lastFlagCount));
          }

          // The star bar fills as points over the third-star threshold, so 1500 of 3000 points
          // crops at 0.5; it runs only when that threshold is positive.
          if (lastFillCount != board2.getScene().getTotalPoints()) {
            lastFillCount = board2.getScene().getTotalPoints();
            if (level.stars[2] > 0) {
              Widget starBar = findImage(412, true);
              starBar.findImage(413, false).setCrop(0.0f, 0.0f, (float) lastFillCount / level.stars[2], 1.0f);
              if (board2.getScene().getComboCount() != hintDelay) {
                int previousStars = hintDelay;
                hintDelay = board2.getScene().getComboCount();
                // Earned stars use the _2 image. Each star newly passed in this change, with index
                // from the old count up to the new one, plays stars_N, where N is the new total,
                // and a burst.
                for (int i17 = 0; i17 < 3; i17++) {
                  Widget star = starBar.findImage(i17 + 414, false);
                  if (hintDelay > i17) {
                    star.setImage("art/star" + String.valueOf(i17 + 1) + "_2");
                  } else {
                    star.setImage("art/star" + String.valueOf(i17 + 1));
                  }

                  if (previousStars <= i17 && hintDelay > i17) {
                    SoundSettings.playSound("stars_" + String.valueOf(hintDelay), 2, 0, false);
                    TimedSprite.spawn(star, 3, 1.5f, 0.3f, 16777215, 0);
                  }
                }
              }
            }
          }

          // Build goals (type 5) re-count the stones each frame and redraw the counter only on a
          // change.
          getLevelData();
          if (level.goalType == 5) {
            int stoneCount = getStoneCount();
            if (stoneCount != lastLevel) {
              lastLevel = stoneCount;
              updateMoveCounter();
            }
          }

          // Moves left redraw only when the level has a turn limit. While finishing, each drop
          // plays the bonus countdown sound; otherwise the counter pulses and counts of 0 to 3 are
          // spoken.
          if (state >= 21) {
            if (board2.getScene().getMovesLeft() != bonusTotal) {
              bonusTotal = board2.getScene().getMovesLeft();
              Widget turnsWidget = findWidget(483, true);
              if (turnsWidget != null && level.turnLimit != -1) {
                turnsWidget.findText(433, false).setText(String.valueOf(bonusTotal));
                if (board2.getScene().isFinishing()) {
                  SoundSettings.playSound("countdown_decrease_bonus", 2, 0, false);
                } else {
                  TimedSprite.spawn(turnsWidget, 1, 1.6f, 0.33f, 16777215, 131072);
                  if (bonusTotal == 0) {
                    SoundSettings.playSound("noturns_left", 3, 0, false);
                  } else if (bonusTotal == 1) {
                    SoundSettings.playSound("1turn_left", 3, 0, false);
                  } else if (bonusTotal == 2) {
                    SoundSettings.playSound("2turns_left", 3, 0, false);
                  } else if (bonusTotal == 3) {
                    SoundSettings.playSound("3turns_left", 3, 0, false);
                  } else {
                    SoundSettings.playSound("button_1", 3, 0, false);
                  }
                }
              }
            }

            // True when the level has a positive turn limit.
            boolean zBC = board2.getLevel().turnLimit > 0;
            // Warning level of the turn counter: 0-3 show a warning, 4 shows none
            int warningLevel;
            // In mode 2 a turn-limited level warns at 0 to 3 moves left; a level without a limit
            // warns on side 0's drawn health, 0 at zero or below, 1 up to 10, 2 up to 20. Outside
            // mode 2 the current level is kept; once finishing it is 4 on a win and 0 otherwise.
            if (!board2.getScene().isFinishing()) {
              getEngine();
              if (board2.getScene().getMode() == 2) {
                if (zBC) {
                  if (bonusTotal >= 0 && bonusTotal < 4) {
                    warningLevel = bonusTotal;
                  } else {
                    warningLevel = 4;
                  }
                } else if (cellSizes[0] <= 0) {
                  warningLevel = 0;
                } else if (cellSizes[0] <= 10) {
                  warningLevel = 1;
                } else if (cellSizes[0] <= 20) {
                  warningLevel = 2;
                } else {
                  warningLevel = 4;
                }
              } else {
                warningLevel = hintMax;
              }
            } else if (board2.getScene().isLevelComplete()) {
              warningLevel = 4;
            } else {
              warningLevel = 0;
            }

            // Images 432, 431 and 430 are the red, yellow and plain counters: levels 3 and 2 show
            // yellow, 1 and 0 red, 4 plain. The delayed pulse runs only for turn-limited levels
            // and never at level 0.
            if (hintMax != warningLevel) {
              hintMax = warningLevel;
              Widget turnsWidget = findWidget(483, true);
              if (turnsWidget != null) {
                if (hintMax == 3) {
                  if (zBC) {
                    TimedSprite.spawn(turnsWidget, 1, 1.2f, 1.3f, 16777215, 393216).setDelay(0.33f);
                  }

                  AnimUtil.fadeTo(turnsWidget.findImage(432, false), 0.0f, 0.33f, 131074);
                  AnimUtil.fadeTo(turnsWidget.findImage(431, false), 1.0f, 0.33f, 65538);
                  AnimUtil.fadeTo(turnsWidget.findImage(430, false), 0.0f, 0.33f, 131074).setDelay(0.33f);
                } else if (hintMax == 2) {
                  if (zBC) {
                    TimedSprite.spawn(turnsWidget, 1, 1.2f, 0.9f, 16777215, 393216).setDelay(0.33f);
                  }

                  AnimUtil.fadeTo(turnsWidget.findImage(432, false), 0.0f, 0.33f, 131074);
                  AnimUtil.fadeTo(turnsWidget.findImage(431, false), 1.0f, 0.33f, 65538);
                  AnimUtil.fadeTo(turnsWidget.findImage(430, false), 0.0f, 0.33f, 131074).setDelay(0.33f);
                } else if (hintMax == 1) {
                  if (zBC) {
                    TimedSprite.spawn(turnsWidget, 1, 1.2f, 0.5f, 16777215, 393216).setDelay(0.33f);
                  }

                  AnimUtil.fadeTo(turnsWidget.findImage(432, false), 1.0f, 0.33f, 65538);
                  AnimUtil.fadeTo(turnsWidget.findImage(431, false), 0.0f, 0.33f, 131074).setDelay(0.33f);
                  AnimUtil.fadeTo(turnsWidget.findImage(430, false), 0.0f, 0.33f, 131074).setDelay(0.33f);
                } else if (hintMax == 0) {
                  AnimUtil.fadeTo(turnsWidget.findImage(432, false), 1.0f, 0.33f, 65538);
                  AnimUtil.fadeTo(turnsWidget.findImage(431, false), 0.0f, 0.33f, 131074).setDelay(0.33f);
                  AnimUtil.fadeTo(turnsWidget.findImage(430, false), 0.0f, 0.33f, 131074).setDelay(0.33f);
                } else {
                  AnimUtil.fadeTo(turnsWidget.findImage(432, false), 0.0f, 0.33f, 131074);
                  AnimUtil.fadeTo(turnsWidget.findImage(431, false), 0.0f, 0.33f, 131074);
                  AnimUtil.fadeTo(turnsWidget.findImage(430, false), 1.0f, 0.33f, 65538);
                }
              }
            }

            // Power buttons: only slots that hold a booster are touched.
            if (activePowerCount > 0) {
              for (int i18 = 0; i18 < 3; i18++) {
                int i19 = powerIds[i18];
                if (i19 != -1) {
                  Booster boosterSlot = GameState.getBoosterSlot(i19);
                  Widget labelButtonV = findButton(i18 + 490, true);
                  boolean zCanUse = boosterSlot.canUse(board2.getScene(), true);
                  int usesThisTurn = boosterSlot.getUsesThisTurn();
                  int count = boosterSlot.getCount();
                  // In replay every power shows as usable.
                  if (replayController != null) {
                    zCanUse = true;
                  }

                  // Redraw only when readiness, uses this turn or stock changed since the last
                  // draw.
                  if (powerReady[i18] != zCanUse || pieceMax[i18] != usesThisTurn || colIndices[i18] != count) {
                    powerReady[i18] = zCanUse;
                    pieceMax[i18] = usesThisTurn;
                    colIndices[i18] = count;
                    // Ready: the _ready art, a pointer glow in versus play when action points are
                    // at most 1, and the stock, or + when it is zero.
                    if (zCanUse) {
                      labelButtonV.setImage("art/power_" + boosterSlot.getInfo().name + "_ready");
                      if (target != null) {
                        Widget glow = labelButtonV.findImage(493, false);
                        if (glow != null && GameState.getActionPoints() <= 1) {
                          glow.fadeIn("", 0.25f, false);
                          AnimUtil.create(glow, 0, 0.07f, 0.07f, 0.6f, 196608);
                        }
                      }

                      if (count != 0) {
                        labelButtonV.findText(494, false).setText(String.valueOf(count));
                      } else {
                        labelButtonV.findText(494, false).setText("+");
                      }
                    } else {
                      // Not ready: plain art, the glow fades out in versus play, and only type 3
                      // boosters keep showing their stock.
                      labelButtonV.setImage("art/power_" + boosterSlot.getInfo().name);
                      if (target != null) {
                        Widget glow = labelButtonV.findImage(493, false);
                        if (glow != null) {
                          glow.fadeOut("", 0.25f, false, false);
                        }
                      }

                      if (boosterSlot.getType() == 3) {
                        if (count != 0) {
                          labelButtonV.findText(494, false).setText(String.valueOf(count));
                        } else {
                          labelButtonV.findText(494, false).setText("");
                        }
                      } else {
                        labelButtonV.findText(494, false).setText("");
                      }
                    }
                  }

                  // The orbit pulse, action 65544, runs on a ready button while the state is 21
                  // and the scene is in mode 2, and is removed otherwise.
                  getEngine();
                  if (state == 21 && powerReady[i18] && board2.getScene().getMode() == 2) {
                    if (!labelButtonV.hasAction(65544)) {
                      PulsingSprite.createOrbit(labelButtonV, 0.02f, 1.0f, 0.0f);
                    }
                  } else if (labelButtonV.hasAction(65544)) {
                    labelButtonV.removeAction(65544);
                  }

                  // Versus play never shows power stock, overriding the text drawn above.
                  if (target != null) {
                    labelButtonV.findText(494, false).setText("");
                  }
                }
              }
            }
          }

          if (state == 21) {
            // activeLayer is read again from the level's background every frame in state 21.
            activeLayer = BoardRules.getBackground(board2.getLevel().background);
            if (activeLayer != null && !board2.getScene().isFinishing() && activeLayer.large) {
              // Run mode: while on, time outside mode 2 with no actions scales the background; a
              // return to mode 2 or a new action ends it with run_end. It starts when the scene
              // enters mode 14 with no actions, playing run_start and the run_idle overlay when
              // the background is running.
              if (hintReady) {
                getEngine();
                if (board2.getScene().getMode() != 2 && board2.getScene().getActiveActions() == 0) {
                  hintSpeed += f;
                  activeLayer.applyScale(findWidget(1, true), hintSpeed);
                } else {
                  if (activeLayer.running) {
                    playActorAnimation(0, "run_end", -1, -1.0f, false);
                    setActorOverlay(0, "", -1.0f);
                  }

                  hintReady = false;
                }
              } else {
                getEngine();
                if (board2.getScene().getMode() == 14 && board2.getScene().getActiveActions() == 0) {
                  if (activeLayer.running) {
                    playActorAnimation(0, "run_start", -1, -1.0f, false);
                    setActorOverlay(0, "run_idle", -1.0f);
                  }

                  hintReady = true;
                }
              }
            }

            // A new bonus colour restarts the nudges, and the zero timer fires the first one on
            // the next frame.
            if (hintRow != board2.getScene().getBonusColor()) {
              hintRow = board2.getScene().getBonusColor();
              balloonTimer = 0.0f;
              hintCol = 0;
            }

            // Nudge the ready ability, then the usable power-ups, with growing pauses
            if (hintRow != -1) {
              // Nudge pauses grow as 6 + 3 × count: 9, 12, 15 seconds. The nudged button is side
              // 0's ability hintRow, id 110 + hintRow.
              balloonTimer -= f;
              if (balloonTimer <= 0.0f) {
                hintCol++;
                getEngine();
                getEngine();
                balloonTimer = 6.0f + (3.0f * hintCol);
                SoundSettings.playSound("ability_ready_jiggle", 2, 0, false);
                int i20 = hintRow + 110;
                Widget abilityButton = findWidget(475, true).findButton(i20, true);
                if (abilityButton != null) {
                  AnimUtil.create(abilityButton, 3, 0.02f, 0.0f, 0.033f, 131072);
                }
              }
            } else if (powerIds.length != 0 && StringUtils.arrayLength(powerIds) > 0) {
              // Power nudges run only in mode 2, every 12 + 6 × count seconds (18, 24, ...),
              // shaking a random slot whose booster is usable; power id 3 is never picked. Outside
              // mode 2 the count and timer start over.
              getEngine();
              if (board2.getScene().getMode() == 2) {
                comboTimer -= f;
                if (comboTimer <= 0.0f) {
                  comboCount2++;
                  comboTimer = 12.0f + (6.0f * comboCount2);
                  int iArrayLength4 = StringUtils.arrayLength(powerIds);
                  IntQueue intQueueC = new IntQueue().clear();
                  for (int i22 = 0; i22 < iArrayLength4; i22++) {
                    int i23 = powerIds[i22];
                    if (i23 != -1 && i23 != 3 && GameState.getBoosterSlot(i23).isUsable(board2.getScene(), true)) {
                      intQueueC.add(i22);
                    }
                  }

                  if (intQueueC.size() > 0) {
                    int slot = intQueueC.get((int) RandomUtil.next(intQueueC.size()));
                    GameState.getBoosterSlot(slot);
                    Widget powerButton = findButton(slot + 490, true);
                    if (powerButton != null) {
                      AnimUtil.create(powerButton, 3, 0.05f, 0.0f, 0.033f, 131072);
                      SoundSettings.playSound("ability_ready_jiggle", 2, 0, false);
                    }
                  }
                }
              } else {
                comboCount2 = 0;
                comboTimer = 12.0f;
              }
            }

            // Button 520 shows while the scene has a bonus.
            findButton(520, false).setVisible(board2.getScene().hasBonus);
          }

          // Message chain: 60 waits for panel 902's action 0 to end, 61 waits for endTimer, and 62
          // waits for the slide-out before entering pendingState.
          if (state == 60) {
            if (!findWidget(902, false).hasAction(0)) {
              setState(61);
            }
          } else if (state == 61) {
            if (endTimer >= 0.0f) {
              endTimer -= f;
              if (endTimer < 0.0f) {
                setState(62);
              }
            }
          } else if (state == 62) {
            if (!findWidget(902, false).hasAction(0)) {
              setState(pendingState);
            }
          } else if (state != 66 && state != 65) {
            // Outside states 65 and 66, an in-battle board that is done and not resolving ends the
            // level. A win enters 66; a loss plays the defeat and shows the reason, checking no
            // swaps first, then zero health, then turns, before entering 65.
            if (getState() >= 21 && getState() < 64 && !idleMode && board2.isDone() && !board2.getScene().isResolving()) {
              if (board2.getScene().isLevelComplete()) {
                setState(66);
              } else {
                finishCombat();
                TutorialLayer.stopIfActive();
                if (board2.getScene().noMoreSwaps()) {
                  showMessage("Out of possible moves", 1.25f, 65);
                } else if (board2.getScene().getCounters()[0].getHealth() <= 0.0f) {
                  showMessage("Defeated", 1.25f, 65);
                } else {
                  showMessage("Out of turns", 1.25f, 65);
                }
              }
            }
          } else if (accumulator > 0.0f) {
            // States 65 and 66 count accumulator down once, then open the result: VictoryReward,
            // tournament won or level win on 66, tournament lost or game over on 65.
            accumulator -= f;
            if (accumulator <= 0.0f) {
              if (state == 66) {
                IconBarScene.relayoutBar();
                if (target != null) {
                  new VictoryReward().open(this, target);
                } else if (animator != null) {
                  new TournamentWonScreen().begin(this, animator, levelIndex);
                } else {
                  new LevelWinScreen().start(this, paused);
                }
              } else if (animator != null) {
                new TournamentLostScreen().show(this);
              } else {
                new GameOverScreen().show(this);
              }
            }
          }
        }
      }
    }

    return 0;
  }
    int activityIndex = 0;
    int eventMatchCount = 0;
    boolean ready = false;
    int stepCount = 0;
    boolean done = false;
    /**
     * Receives the Messengers passed to queueMove.
     */
    IndexOfArray match5Positions = new IndexOfArray().self();
    /**
     * Messengers passed to addParticle and taken out by removeParticle; pendingCount(false)
     * returns its size.
     */
    IndexOfArray match5Objects = new IndexOfArray().self();
    /// Random spread applied to hit positions
    float hitSpread = 0.0F;
    /**
     * Set by setSelectedIndex and returned by getSelectedIndex.
     */
    int selectedIndex = -1;
    float animProgress = 0.0F;
    int focusIndex = -1;
    float scrollX = 0.0F;
    float scrollY = 0.0F;
    Widget2 rootPanel = null;
    int phaseCounter = 0;
    /**
     * The Gear being used. useAbility phase 1 and onAbilityPressed set it, handleTap reads its
     * noTargetColor, and phase 10 clears it.
     */
    Gear activeAbility = null;
    /**
     * When 3, a successful ability press skips the button pulse.
     */
    int eventTabIndex = 0;
    Gear pendingAbility = null;
    /**
     * Set when handleTap picks a cell and cleared by refreshTurnDisplay.
     */
    boolean holdingPiece = false;
    /// Board cell picked up by the current drag (-1 = none)
    int dragCol = -1;
    /**
     * Board row of the picked cell, -1 when none.
     */
    int dragRow = -1;
    /**
     * Piece picked by handleTap, hidden while held and shown again by refreshTurnDisplay; null
     * when the picked cell is empty.
     */
    Piece draggedPiece = null;
    /**
     * Button 1200 cancels the offer only while this is zero or below.
     */
    float elapsed = 0.0F;
    int[] playerScores = new int[2];
    int[] playerMoves = new int[2];
    int[] playerHits = new int[2];
    /**
     * Set when button 600 is pressed.
     */
    boolean bonusTapped = false;
    /**
     * Button 600 zeroes balloonDelay only when this is not -1 and bonusTimer has run out.
     */
    int bonusSlot = -1;
    float bonusTimer = 0.0F;
    /**
     * Set to 0.3 seconds by spawnBalloon; button 600 can zero it.
     */
    float balloonDelay = 0.0F;

    /**
     * Starts a target pick in states 30 and 40 outside replay. A tap off the board does nothing,
     * and a tile of the active Gear's noTargetColor plays the invalid sound and keeps any earlier
     * pick. Otherwise the tile is hidden, its effect widget is detached and the cell becomes the
     * drag start that onTouchMove and onTouchUp compare against. Always returns 0.
     */
    @Override
    public final int handleTap(float tapX, float tapY)
    {
        // Taps pick a tile only while no script is playing and the screen is targeting: state 30
        // and state 40 both check activeAbility.
        if (replayController == null && (state == 30 || state == 40))
        {
            int tileCol = getColumnAt(tapX);
            int tileRow = getRowAt(tapY);
            if (tileCol != -1 && tileRow != -1)
            {
                Piece tile = board2.getScene().getTile(tileCol, tileRow);
                if (tile != null)
                {
                    // Tiles of the ability's excluded color can't be picked
                    if (state == 30)
                    {
                        if (activeAbility.noTargetColor == tile.getType().color)
                        {
                            SoundSettings.playSound("invalid_move", 3, 0, false);
                            return 0;
                        }
                    }
                    else if (state == 40)
                    {
                        if (activeAbility.noTargetColor == tile.getType().color)
                        {
                            SoundSettings.playSound("invalid_move", 3, 0, false);
                            return 0;
                        }
                    }

                    // The tile stays hidden until refreshTurnDisplay shows it again; its effect
                    // widget is removed from its parent.
                    tile.setHidden(true);
                    if (tile.getEffect() != null)
                    {
                        tile.getEffect().getParent().removeChild(tile.getEffect());
                    }
                }

                // The cell is stored even when it holds no tile, so tryPlayMove can still target
                // an empty cell for a Gear with targetEmpty.
                dragCol = tileCol;
                dragRow = tileRow;
                draggedPiece = tile;
                holdingPiece = true;
            }
        }
        return 0;
    }
    
    public final int setSelectedIndex(int index)
    {
        selectedIndex = index;
        return 0;
    }

    /**
     * Tweens node 495 over multiplier seconds, easing mode 2, to side 1's ability button offsetY,
     * at 30% across it and halfway down.
     */
    public final int spawnEffectAt(int offsetY, float multiplier)
    {
        Tweener.tween(findNode(495, true), getSlotX(1, offsetY, true), getAbilityY(1, offsetY, true), multiplier, 2);
        return 0;
    }

    /**
     * Spawns particles/<id> centred on cell (x, y) in screen space, sized like config node 452; a
     * positive z delays it, and it resets itself when done.
     */
    public final int spawnParticles(int x, int y, String id, float z)
    {
        Widget2 config = getRootWidget().findConfig(452, true);
        LevelScene particleEffect2 = LevelScene.createAt(this.getCanvas(), 0, getColumnX(x, true), getRowY(y, true), "particles/" + id, config.getWidth(), config.getHeight());

        if (z > 0.0f)
        {
            particleEffect2.setDelay(z);
        }
        particleEffect2.setAutoReset(true);
        return 0;
    }

    /**
     * Handles button press events for battle UI buttons.
     */
    @Override
    public final int onButtonEvent(int buttonId, TouchEvent event1, TouchEvent event2)
    {
        // Every button is ignored while a tutorial layer is active; otherwise effect 1100 plays
        // for any id before the id is checked. Always returns 0.
        if (!TutorialLayer.isActive())
        {
            EffectPlayer.play(1100, null, null, null);

            // 90 toggles side 0's info panel; 91 and side 1's ability buttons 114 to 117 toggle
            // side 1's.
            if (buttonId == 90)
            {
                toggleSidePanel(0);
            }
            else if (buttonId == 91  || (buttonId >= 114 && buttonId <= 117))
            {
                toggleSidePanel(1);
            }
            else if (buttonId == 520)
            {
                // 520 sends shape 14 to the scene in mode 31 and shape 4 in mode 30; other modes
                // ignore it.
                getEngine();
                if (board2.getScene().getMode() == 31)
                {
                    getEngine();
                    board2.getScene().hasShape(14);
                }
                else
                {
                    getEngine();
                    if (board2.getScene().getMode() == 30)
                    {
                        getEngine();
                        board2.getScene().hasShape(4);
                    }
                }
            }
            else if (buttonId == 696)
            {
                // PLAY works only when every ability slot up to abilityCounts[0] holds a card. It
                // plays the level's story sound or click_play, logs the first intro play on a
                // fresh save and starts the reveal with state 10.
                if (allSlotsFilled())
                {
                    if (this.level.storySound.length() != 0)
                    {
                        SoundSettings.playSound(this.level.storySound, 3, 0, false);
                    }
                    else
                    {
                        SoundSettings.playSound("click_play", 3, 0, false);
                    }
                    TimedSprite.spawn(this.findButton(696, true), 1, 1.25f, 0.2f, 0xffffff, 0x20000);

                    if (GameState.getLevelCapped(true) == 0 && this.level.index == 0 && this.paused)
                    {
                        AnalyticsManager.trackEvent("Intro Level 1 Play");
                    }
                    setState(10);
                }
            }
            else if (buttonId == 486 || buttonId == 487)
            {
                TimedSprite.spawn(findButton(487, true), 1, 1.25f, 0.2f, 0xffffff, 0x20000);
                // Both the cross on a power button and the help panel's cross cancel the current
                // pick.
                cancelSelection();
            }
            else if (buttonId >= 110 && buttonId <= 113)
            {
                // Side 0's ability buttons start phase 1 only in state 21; a refused start plays
                // the invalid sound, and replay ignores them.
                if (replayController == null)
                {
                    int slotIndex = buttonId - 110;

                    if (state == 21 && useAbility(1, 0, slotIndex, -1, -1))
                    {
                        SoundSettings.playSound("button_1", 3, 0, false);
                        if (eventTabIndex != 3)
                        {
                            TimedSprite.spawn(this.findButton(buttonId, true), 1, 1.25f, 0.2f, 0xffffff, 0x20000);
                        }
                    }
                    else
                    {
                        SoundSettings.playSound("invalid_move", 3, 0, false);
                    }
                }
            }
            else if (buttonId == 806 || buttonId == 800)
            {
                // close panel
                AnimUtil.fade(this.findPanel(800, false), 0.0f, 0.2f, 131074);
                this.<LabelButton>findButton(800, false).setToggleable(false);

                // The info panel slides out: 801 in state 22, otherwise 802. Before the battle,
                // state below 10, play goes to state 2; from 22 to 62 it goes back to 21.
                if (state == 22)
                {
                    NineSliceSprite icon = this.findSprite(801, true);
                    if (icon != null)
                    {
                        MoveTowardsAction.create(icon, 0.3f, 262152);
                    }
                }
                else
                {
                    NineSliceSprite icon = this.findSprite(802, true);
                    if (icon != null)
                    {
                        MoveTowardsAction.create(icon, 0.3f, 524296);
                    }
                }
                if (state < 10)
                {
                    setState(2);
                }
                else if (getState() > 21 && getState() < 63)
                {
                    setState(21);
                }
            }
            else if (buttonId == 600)
            {
                // Button 600 covers the intro; a tap records bonusTapped.
                bonusTapped = true;
                if (bonusSlot != -1 && bonusTimer <= 0.0F)
                {
                    balloonDelay = 0.0F;
                }
            }
            else if (buttonId == 1001)
            {
                // 1001 goes straight to the loss delay of state 65.
                setState(65);
            }
            else if (buttonId >= 490 && buttonId <= 492)
            {
                // Power buttons 490 to 492 go to onPowerButton with feedback.
                onPowerButton(buttonId, true);
            }
            else if (buttonId == 900)
            {
                // 900 hurries the message: from 60 both calls are accepted, from 61 only the
                // second, so the panel slides out at once; in 62 both are refused unless
                // pendingState is 62.
                setState(61);
                setState(62);
            }
            else if (buttonId == 910)
            {
                new FeedbackScreen().initFeedback(this, level.index, level.setName);
            }
            else if (buttonId == 521)  // Stage slider: dragging selects the stage
            {
                if (event1.isPressed())
                {
                    // Progress 0.5 over 5 stages selects stage (int)(0.5 × 4) + 1 = 3; the slider
                    // then snaps to the stage the scene actually set.
                    float progress = event1.getValue();
                    int stage = (int)(progress * (board2.getScene().getStageCount() - 1)) + 1;
                    board2.getScene().setStage(stage);
                    findSlider(521, false).setProgress((float)(board2.getScene().getPlaybackIndex() - 1) / (float)(board2.getScene().getStageCount() - 1));
                }
            }
            else if (buttonId == 524)
            {
                // 524 toggles pause, and 522 and 523 step the playback back and forward.
                board2.getScene().setPaused(!board2.getScene().isPaused());
            }
            else if (buttonId == 522)
            {
                board2.getScene().stepBackward();
            }
            else if (buttonId == 523)
            {
                board2.getScene().stepForward();
            }
            else if (buttonId == 1200)
            {
                // 1200 is the dim behind the offer, 1206 its cross and 1202 the offer itself,
                // which logs an accept and confirms the purchase.
                if (elapsed <= 0.0F)
                {
                    AnalyticsManager.getConfig("Offer").setTimeout(0.0F).addStringArg("Offer", "HeadStart").addStringArg("Action", "Cancel").addIntArg("Level", level.index).show();
                    cancelPurchase();
                }
            }
            else if (buttonId == 1206)
            {
                AnalyticsManager.getConfig("Offer").setTimeout(0.0F).addStringArg("Offer", "HeadStart").addStringArg("Action", "Cancel").addIntArg("Level", level.index).show();
                cancelPurchase();
            }
            else if (buttonId == 1202)
            {
                AnalyticsManager.getConfig("Offer").setTimeout(0.0F).addStringArg("Offer", "HeadStart").addStringArg("Action", "Accept").addIntArg("Level", level.index).show();
                confirmPurchase();
            }
        }
        return 0;
    }
    
    /**
     * Shows the bonus text picked by the dialog action, animated in from the side given by its offset.
     */
    public final int showBonusEffect(DialogAction dialog)
    {
        // Offsets 2 to 5 choose a slide flag; every other offset gives -1, where 1 fades the
        // widget in over half a second and the rest just show it.
        int startTime = 0;

        if (dialog.offset == 2)
        {
            startTime = 262144;
        }
        else if (dialog.offset == 3)
        {
            startTime = 524288;
        }
        else if (dialog.offset == 4)
        {
            startTime = 65536;
        }
        else if (dialog.offset == 5)
        {
            startTime = 131072;
        }
        else
        {
            startTime = -1;
        }

        Widget bonusText = null;

        // Action 4 picks side 0's actor, 5 side 1's when the level has two players, and any other
        // action the next intro portrait, but only when dialog.text names a known character.
        if (dialog.action == 4)
        {
            bonusText = findGroup(475, false).findChild(140, false);
        }
        else if (dialog.action == 5)
        {
            if (StringUtils.arrayLength(level.players) == 2)
            {
                bonusText = findGroup(476, false).findChild(140, false);
            }
        }
        else
        {
            this.getRootWidget().findConfig(650, true);

            if (BoardRules.getCharacter(dialog.text) != null)
            {
                // hide current text
                if (portraitIndex > 0)
                {
                    // Bonus texts are children 650, 651, ... of group 600, shown one after
                    // another. portraitIndex is the index of the next one, so the one before it
                    // (portraitIndex + 649) fades out. For example, portraitIndex 2 fades 651, picks
                    // 652 and leaves portraitIndex at 3.
                    Widget previouslySelected = this.findGroup(600, false).findChild(portraitIndex + 650 - 1, false);
                    if (previouslySelected.isShown())
                    {
                        AnimUtil.fade(previouslySelected, 0.0f, 0.25f, 131072);
                    }
                }

                bonusText = this.findGroup(600, false).findChild(portraitIndex + 650, false);
                ++portraitIndex;
            }
        }

        // A widget already shown is left alone. The slide flag gets 16 added before
        // Animations.play.
        if (bonusText != null && !bonusText.isShown())
        {
            if (startTime != -1)
            {
                startTime += 16;
                Animations.play(bonusText, 0.3f, startTime);
            }
            else if (dialog.offset == 1)
            {
                AnimUtil.fade(bonusText, 1.0f, 0.5f, 65536);
            }
            else
            {
                bonusText.setVisible(true);
            }
        }
        return 0;
    }

    /**
     * Moves the flash effect to the cell of the given piece.
     *
     * @param piece The piece whose cell is the target
     * @param duration Animation duration
     * @param animate Selects the tween mode
     */
    public final int playTileEffect(Piece piece, float duration, boolean animate)
    {
        // The target is the screen centre of the piece's cell; animate picks easing mode 2 over
        // mode 0.
        Widget effect = findNode(495, true);

        if (animate)
        {
            Tweener.tween(effect, getColumnX(piece.getTile().getX(), true), getRowY(piece.getTile().getY(), true), duration, 2);
        }
        else
        {
            Tweener.tween(effect, getColumnX(piece.getTile().getX(), true), getRowY(piece.getTile().getY(), true), duration, 0);
        }
        return 0;
    }
    
    /**
     * Handles an ability (booster) press: opens the shop when the power can't be used,
     * otherwise starts targeting or uses the power right away.
     */
    public final int onAbilityPressed(Booster booster)
    {
        // The button id comes from the power slot holding this booster type, and falls back to 490
        // when no slot does.
        int powerSlot = booster.getType();
        int buttonId = 490;
        for (int i = 0; i < 3; i++)
        {
            if (powerIds[i] == powerSlot)
            {
                buttonId = 490 + i;
                break;
            }
        }
        
        CharacterState counter = board2.getScene().getCounters()[0];
        getEngine();
        // Acts only when the scene is not busy, it is side 0's turn, the mode is 2 and
        // GameState.applyBoosterChecked accepts the booster.
        if (!board2.getScene().isBusy())
        {
            if (board2.getScene().getGoalProgress() == 0 && board2.getScene().getMode() == 2)
            {
                if (GameState.applyBoosterChecked(powerSlot, board2.getScene(), true))
                {
                    // Outside versus play a booster that applyBooster refuses opens the shop on a
                    // page chosen by type: 0 gives 4, 1 gives 5, 2 gives 6 and 3 gives 7.
                    if (target == null && !GameState.applyBooster(powerSlot, board2.getScene(), true))
                    {
                        if (powerSlot == 2)
                        {
                            new ShopScreen2().setup(this, 6, 0, null);
                        }
                        else if (powerSlot == 0)
                        {
                            new ShopScreen2().setup(this, 4, 0, null);
                        }
                        else if (powerSlot == 3)
                        {
                            new ShopScreen2().setup(this, 7, 0, null);
                        }
                        else if (powerSlot == 1)
                        {
                            new ShopScreen2().setup(this, 5, 0, null);
                        }
                    }
                    else
                    {
                        // Otherwise the booster is disabled if enabled, and the power either waits
                        // for a target in state 40, waits in state 41, or fires at once; every
                        // path sets activeAbility.
                        if (booster.isEnabled())
                        {
                            booster.setEnabled(false);
                        }
                        // Both waiting states remember the button in pendingSlot, show the help
                        // text in panel 486 and set the level flag.
                        if (counter.isPowerUsable(powerSlot))
                        {
                            pendingSlot = buttonId;
                            abilityText = activeAbility = counter.getPowerAbility(powerSlot);
                            setState(40);
                            findText(486, true).setText(activeAbility.helpText);
                            Animations.play(this.findButton(486, true), 0.3f, 262160);
                            GameState.setLevelFlag(powerSlot, true);
                        }
                        else if (counter.isPowerLocked(powerSlot))
                        {
                            pendingSlot = buttonId;
                            abilityText = activeAbility = counter.getPowerAbility(powerSlot);
                            setState(41);
                            findText(486, true).setText(activeAbility.helpText);
                            Animations.play(this.findButton(486, true), 0.3f, 262160);
                            GameState.setLevelFlag(powerSlot, true);
                        }
                        else
                        {
                            activeAbility = counter.getPowerAbility(powerSlot);
                            if (activeAbility.exitFlyEffect.length() != 0)
                            {
                                // Powers with a fly effect launch through a Messenger with no
                                // source cell. Others are used at once with no target cell.
                                Messenger.createAtCell(this, -1, -1, -1, powerSlot, 24, null, board2.getScene().getGoalProgress(), board2.getScene().getInactiveLane(), 0, 0, -1, "ability", activeAbility, null);
                                GameState.setLevelFlag(powerSlot, true);
                            }
                            else
                            {
                                counter.tryUsePower(powerSlot, -1, -1);
                            }
                        }
                        // The power's overlay and animation play on side 0 on every path that did
                        // not open the shop.
                        if (activeAbility.animationId.length() != 0)
                        {
                            setActorOverlay(0, activeAbility.animationId, -1.0f);
                        }
                        if (activeAbility.animationStyle.length() != 0)
                        {
                            playActorAnimation(0, activeAbility.animationStyle, 0, -1.0f, false);
                        }
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * Queues a move effect.
     */
    public final int queueMove(Messenger effect)
    {
        match5Positions.add(effect);
        return 0;
    }
    
    /**
     * Fills one pooled row of the info panels and does nothing when there is no scene, no counter,
     * or the row is being removed. State 22 reads side 0's counter and 23 side 1's; any other
     * state leaves the row as it is. Always returns 0.
     */
    @Override
    public final int fillInfoPanel(PooledSlotWidget panel, int index, int slotId, boolean remove)
    {
        if (this.board2 != null && board2.getScene() != null && board2.getScene().getCounters().length != 0 && !remove)
        {
            switch (slotId)
            {
                case 821:
                {
                    CharacterState activeCounter = null;

                    if (state == 22)
                    {
                        activeCounter = board2.getScene().getCounters()[0];
                    }
                    else if (state == 23)
                    {
                        activeCounter = board2.getScene().getCounters()[1];
                    }
                    if (activeCounter != null && activeCounter.getLevelData() != null)
                    {
                        panel.getChild(821, true).setText(activeCounter.getLevelData().getDescription());
                    }
                    break;
                }
                // The row index counts every ability entry, empty ones included, so row 2 shows
                // abilities[2], and an empty entry leaves its row unchanged.
                case 810:
                {
                    CharacterState activeCounter = null;

                    if (state == 22)
                    {
                        activeCounter = board2.getScene().getCounters()[0];
                    }
                    else if (state == 23)
                    {
                        activeCounter = board2.getScene().getCounters()[1];
                    }
                    if (activeCounter != null && activeCounter.getAbilities().length != 0)
                    {
                        Gear[] abilities = activeCounter.getAbilities();

                        int cnt = 0;
                        Gear activeAbility = null;

                        for (int i = 0; i < StringUtils.arrayLength(abilities); i++)
                        {
                            if (index == cnt)
                            {
                                activeAbility = abilities[i];
                                break;
                            }
                            cnt++;
                        }
                        if (activeAbility != null)
                        {
                            panel.getChild(820, true).setText(activeAbility.displayName);

                            // A two-part description shows in texts 822 and 823 and hides 821; a
                            // single one uses 821 alone.
                            if (activeAbility.description2.length() != 0)
                            {
                                panel.getChild(822, true).setText(activeAbility.description);
                                panel.getChild(823, true).setText(activeAbility.description2);
                                panel.getChild(821, true).setVisible(false);
                                panel.getChild(822, true).setVisible(true);
                                panel.getChild(823, true).setVisible(true);
                            }
                            else
                            {
                                panel.getChild(821, true).setText(activeAbility.description);
                                panel.getChild(821, true).setVisible(true);
                                panel.getChild(822, true).setVisible(false);
                                panel.getChild(823, true).setVisible(false);
                            }

                            // Show the first color the ability costs
                            for (int i = 0; i < 4; i++)
                            {
                                // Colours 0 to 3 map to token art through getTokenArt; only the
                                // first colour with a positive amount is shown.
                                if (activeAbility.colorAmounts[i] > 0)
                                {
                                    panel.getChildImage(825, true).setText(getTokenArt(i));
                                    panel.getChildImage(825, true).setVisible(true);
                                    panel.getChild(825, true).setText(String.valueOf(activeAbility.colorAmounts[i]));
                                    panel.getChild(825, true).setVisible(true);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return 0;
    }
    
    /**
     * Sets the game board controller for the current battle.
     */
    public final int setSession(GameBoard2 controller)
    {
        // board2 must be set through here before update, useAbility or most getters run.
        this.board2 = controller;
        return 0;
    }
    
    /**
     * Returns the size of one of the two queues.
     */
    public final int pendingCount(boolean isPending)
    {
        return isPending ? match5Positions.size() : match5Objects.size();
    }
    
    /**
     * Plays a character-specific sound effect.
     * Uses the character's short sound name (or its name) and, for death and damage
     * sounds, its volume override.
     */
    public final SoundInstance playCharacterSound(int charId, String soundType, float volume, boolean loop)
    {
        // The sound name is the character's shortName, or its character field when that is empty,
        // followed by _ and soundType. charId indexes the scene's counters, so it must be an
        // existing side.
        CharacterData charInfo = board2.getScene().getCounters()[charId].getLevelData().getData().character;
        
        String charSound = charInfo.shortName;
        if (charSound.length() == 0)
        {
            charSound = charInfo.character;
        }
        
        // The character's soundVolume is passed only for death, low_damage and high_damage sounds;
        // all others get 0.
        int soundVolume = 0;
        if (charInfo.soundVolume > 0)
        {
            if (soundType.compareTo("death") == 0 ||
                soundType.compareTo("low_damage") == 0 ||
                soundType.compareTo("high_damage") == 0)
            {
                soundVolume = charInfo.soundVolume;
            }
        }
        
        // A positive volume goes to playSoundAt as its float argument; otherwise playSound. The
        // instance is returned so a looped sound can be recycled later, as update does with
        // hintArrow.
        if (volume > 0.0f)
        {
            return SoundSettings.playSoundAt(charSound + "_" + soundType, volume, 2, soundVolume, loop);
        }
        else
        {
            return SoundSettings.playSound(charSound + "_" + soundType, 2, soundVolume, loop);
        }
    }
    
    /**
     * Gets the anchor position for a character's visual effect bone.
     *
     * @param charNodeId character slot (or -1 for the board center)
     * @param effectType 1 = launch bone, 2 = stun bone, otherwise hit bone with random spread
     * @param targetRow suffix appended to the launch or hit bone name (-1 = none)
     */
    public final Vec2 getAnchorPosition(int charNodeId, int effectType, int targetRow)
    {
        // Node -1 returns the board centre. Otherwise the result is the spine actor's position
        // plus the bone's offset times the actor's scale, so a bone at (10, -20) on an actor
        // scaled 0.5 adds (5, -10). A missing bone adds nothing.
        Vec2 anchor = new Vec2().set(0.0f, 0.0f);

        if (charNodeId == -1)
        {
            anchor.x = board.getX() + board.getWidth() * 0.5f;
            anchor.y = board.getY() + board.getHeight() * 0.5f;
        }
        else
        {
            SpineActor spine = findGroup(charNodeId + 475, true).findSpine(140, true);
            if (spine != null)
            {
                anchor.x = spine.getX();
                anchor.y = spine.getY();

                CharacterData charData = getCharacter(charNodeId);
                if (charData != null)
                {
                    if (effectType == 1)
                    {
                        Slot bone;
                        if (targetRow == -1)
                            bone = spine.findSlot(charData.launchEffect);
                        else
                            bone = spine.findSlot(charData.launchEffect + String.valueOf(targetRow));
                        if (bone != null)
                        {
                            anchor.x += bone.x * spine.getScaleX();
                            anchor.y += bone.y * spine.getScaleY();
                        }
                    }
                    else if (effectType == 2)
                    {
                        Slot bone = spine.findSlot(charData.stunEffect);
                        if (bone != null)
                        {
                            anchor.x += bone.x * spine.getScaleX();
                            anchor.y += bone.y * spine.getScaleY();
                        }
                    }
                    else
                    {
                        Slot bone;
                        if (targetRow == -1)
                            bone = spine.findSlot(charData.hitEffect);
                        else
                            bone = spine.findSlot(charData.hitEffect + String.valueOf(targetRow));
                        if (bone != null)
                        {
                            anchor.x += bone.x * spine.getScaleX();
                            anchor.y += bone.y * spine.getScaleY();
                        }
                        // Only hit anchors get the random spread, each axis within ±hitSpread / 2.
                        anchor.x += hitSpread * (RandomUtil.nextFloat() - 0.5f);
                        anchor.y += hitSpread * (RandomUtil.nextFloat() - 0.5f);
                    }
                }
            }
            else
            {
                // No spine: use the center of the node
                Widget gearGroup = findGroup(charNodeId + 475, true);
                // Nodes without a spine also get the spread.
                Widget trap = gearGroup.findNode(140, true);
                anchor.x = trap.getX() + trap.getWidth() / 2.0f;
                anchor.y = trap.getY() + trap.getHeight() / 2.0f;
                anchor.x += hitSpread * (RandomUtil.nextFloat() - 0.5f);
                anchor.y += hitSpread * (RandomUtil.nextFloat() - 0.5f);
            }
        }
        return anchor;
    }

    /**
     * Gets the position of a named bone on a character's spine.
     *
     * @param charNodeId character slot (or -1 for the board center)
     * @param effectKey name of the bone slot
     * @return Vec2 world position of the bone
     */
    public final Vec2 getAnchorPositionFor(int charNodeId, String effectKey)
    {
        // Same rules as getAnchorPosition, but with a caller-named bone and no spread on spine
        // actors.
        Vec2 anchor = new Vec2().set(0.0f, 0.0f);

        if (charNodeId == -1)
        {
            anchor.x = board.getX() + board.getWidth() * 0.5f;
            anchor.y = board.getY() + board.getHeight() * 0.5f;
        }
        else
        {
            SpineActor spine = findGroup(charNodeId + 475, true).findSpine(140, true);
            if (spine != null)
            {
                anchor.x = spine.getX();
                anchor.y = spine.getY();

                Slot targetBone = spine.findSlot(effectKey);
                if (targetBone != null)
                {
                    anchor.x += targetBone.x * spine.getScaleX();
                    anchor.y += targetBone.y * spine.getScaleY();
                }
            }
            else
            {
                // No spine: use the center of the node
                Widget gearGroup = findGroup(charNodeId + 475, true);
                Widget trap = gearGroup.findNode(140, true);
                anchor.x = trap.getX() + trap.getWidth() / 2.0f;
                anchor.y = trap.getY() + trap.getHeight() / 2.0f;
                anchor.x += hitSpread * (RandomUtil.nextFloat() - 0.5f);
                anchor.y += hitSpread * (RandomUtil.nextFloat() - 0.5f);
            }
        }
        return anchor;
    }

    /**
     * Animates the canvas in from a point under button 90. The canvas is placed at that point,
     * given that point over its size as scale, and then tweens to start, scales to targetScale and
     * fades out over animationDuration. Returns the point.
     */
    public final Vec2 drawBoardFrame(Vec2 start, float targetScale, float animationDuration) {
        Widget button = findButton(90, true);

        float x2 = button.getX() + button.getWidth() / 2.0f;
        float y2 = button.getY() + button.getHeight();

        this.getCanvas().setPosition(x2, y2);

        float deltaX = x2 / this.getCanvas().getWidth();
        float deltaY = y2 / this.getCanvas().getHeight();
        this.getCanvas().setScale(deltaX, deltaY);
        this.getCanvas().setPivotEnabled(true, true);

        Tweener.tween(this.getCanvas(), start.x, start.y, animationDuration, 2);
        MoveAction.createFor(this.getCanvas(), targetScale, targetScale, animationDuration, 2);
        AnimUtil.fade(this.getCanvas(), 0.0f, animationDuration, 2);

        return new Vec2().set(x2, y2);
    }
    
    /**
     * Finds the ability card of the given slot that uses the tile's color,
     * or the slot's group when none does.
     */
    public final Widget findSlotView(int slotIdx, AttackConfig tile)
    {
        // tile.slot is the colour index. The first ability of the side with a non-zero cost in
        // that colour decides: its button is returned, or the side's group when the button is
        // missing. Relies on update having filled abilityCards.
        int tileColor = tile.slot;
        
        Widget card = findGroup(slotIdx + 475, true);
        for (int depth = 0; depth < 4; ++depth)
        {
            Gear ability = abilityCards[slotIdx][depth];
            if (ability != null && tileColor < StringUtils.arrayLength(ability.colorAmounts) && ability.colorAmounts[tileColor] != 0)
            {
                Widget button = card.findNode(depth + (slotIdx * 4 + 110), true);
                if (button != null)
                {
                    return button;
                }
                break;
            }
        }
        return card;
    }
    /**
     * Level number of the tournament entry; getScore2 returns it.
     */
    int levelNumber = 0;
    /**
     * Versus opponent's name, or empty; getStateText returns it.
     */
    String caption = "";
    /**
     * Chapter index + 1 when this map level is the next unbeaten one and inside its chapter, else
     * 0. After a win leaveGame uses it to open the chapter scene; getCurrentTurn returns it.
     */
    int chapterBonus = 0;
    /**
     * Passed to startLevel. It turns on online mode, keeps the passed Level in getLevelData,
     * spares lives and sends leaveGame to the level editor.
     */
    boolean finished = false;
    int instanceId = 0;
    /**
     * Passed to startLevel; while false, spawnBalloon plays the speaker's voice.
     */
    boolean active = false;
    /**
     * Stars already earned on this map level; getStars returns it.
     */
    int pending = 0;
    /**
     * Effects reset by resetParticles.
     */
    IndexOfArray particles = new IndexOfArray().self();
    float cameraY = 0.0F;
    float originY = 0.0F;
    /**
     * Overlay 453 the size of the board, created or resized by layoutSprites.
     */
    Widget enemyHealthBar = null;
    /**
     * Per side and colour: whether any of the side's abilities costs that colour, filled by
     * updateEnabledSlots. Rows are allocated in startLevel.
     */
    boolean[][] enabledSlots = new boolean[2][];
    /**
     * One BattleActor per player. Every actor call checks the side against its length, so a
     * one-player level ignores side 1.
     */
    BattleActor[] effects = new BattleActor[0];
    int animTicks = 0;
    /**
     * Phase 5 of useAbility waits until this is zero; addCooldown adds to it.
     */
    int cooldown = 0;
    /**
     * Set when showMessage skips straight to state 21.
     */
    boolean isAnimating = false;
    /**
     * The useAbility phase in progress, 0 when none; updateTurnState reads it each frame.
     */
    int actionKind = 0;
    /**
     * Counter of the side using an ability; null when none.
     */
    CharacterState selectedState = null;
    /**
     * Slot of the ability in use, kept for the later phases.
     */
    int lastSkillCount = -1;
    /**
     * Button id 110 + slot of the last ability started; getLevel subtracts 110.
     */
    int lastRow = -1;
    /**
     * Animation sequence step: 0 before the first clip, advanced by advanceAbilityAnimation.
     */
    int abilityStep = 0;
    /**
     * True once the ability's cost has been spent for this use, so phase 6 does not spend it
     * twice.
     */
    boolean abilityDone = false;
    /**
     * Repeats done so far in this use; phase 10 starts another while it is below frames.
     */
    int abilityLevel = 0;
    /**
     * Repeats rolled in phase 1; phase 7 marks the last repeat when abilityLevel reaches it.
     */
    int frames = 0;
    /**
     * Set to 1 by getCount with force_double_hit; the next phase 1 uses it as frames and clears
     * it.
     */
    int doubleHitFlag = 0;
    /**
     * Timer for phases 3 and 6; -1 in phase 6 means no timer runs.
     */
    float pendingDelay = 0.0F;
    /**
     * Target column stored by phase 6 for phase 7.
     */
    int queueX = -1;
    /**
     * Target row stored by phase 6 for phase 7.
     */
    int endSlot = -1;
    boolean hasMulligan = false;
    /**
     * True while the finger is back over the picked cell; onTouchUp plays the move only then.
     */
    boolean dragging = false;
    /**
     * Piece shown again by finishTurn and onTouchUp and hidden by onTouchMove while the finger is
     * over the picked cell.
     */
    Piece dialog = null;
    /**
     * Number of power slots holding a booster, counted in startLevel; zero skips the power button
     * refresh in update.
     */
    int activePowerCount = 0;
    boolean[] powerUsed = new boolean[3];
    /**
     * Additive glow copy of the board, hidden and transparent at start; banner points at it.
     */
    TileBoard glowBoard = null;
    float glowTimer = 0.0F;
    /**
     * Notified by finishPurchase; tryStartHeadstart sets it to the head-start table.
     */
    StoreCallback storeCallback = null;
    float messageTimer = 0.0F;
    /**
     * When true, startLevel clears the platform callback.
     */
    boolean clearListenerOnStart = true;
    float fadeTimer = 0.0F;
    /**
     * Unlock id for the level after this one, or -1; leaveGame uses it to choose the exit scene.
     */
    int nextLevelUnlock = -1;
    /**
     * Image of the first build goal's plan block, used for the build goal art.
     */
    String buildToken = "token_build";
    /**
     * Set when the build plan block is plan_m.
     */
    boolean metalPlan = false;
    /**
     * Token art of the build goal's stones; plan_m and plan2 switch it to token_metal.
     */
    String stoneToken = "token_stone";
    /**
     * Set when the build plan block is plan2.
     */
    boolean secondPlan = false;
    int[] sideSelected = new int[2];
    int[] sideTarget = new int[2];
    int[] sideCount = new int[2];
    int[] sideHover = new int[2];
    int[][] slotOrder = new int[2][];
    int[][] slotQueue = new int[2][];
    int[] sideScore = new int[2];
    int[] sideBonus = new int[2];
    int[] powerQueue = new int[3];
    int[] powerTarget = new int[3];
    /**
     * Stone count at start, the build goal's first value.
     */
    int stoneGoal = 0;
    /**
     * Plan count at start, the build goal's total.
     */
    int planGoal = 0;
    /**
     * Moves left at start, written into text 433.
     */
    int movesLeft = 0;
    /**
     * Load dialog overlay opened at the end of startLevel.
     */
    Overlay introPanel = null;
    /**
     * Set by quitGame.
     */
    boolean quitPressed = false;
    /**
     * Set by leaveGame.
     */
    boolean exiting = false;

    /**
     * Prepares the screen for one level and returns it: sets the play mode from the arguments,
     * chooses powers, builds widgets and boards, fills the goal panel, subscribes to events, calls
     * onEnter and opens the load dialog. A tournament entry that does not exist removes the screen
     * and returns before anything else is set up.
     */
    public final BattleScreen startLevel(Level level, boolean active, boolean finished, PlaybackScript replayController, PowerInfo target, Tournament animator, int levelIndex) {
        super.initScreen("Game");
        this.replayController = replayController;
        this.animator = animator;
        this.levelIndex = levelIndex;
        if (animator != null) {
            ScoreSubmitter entry = animator.getLevel(levelIndex);
            if (entry == null) {
                ScreenManager.remove(this);
                return this;
            }
            this.levelNumber = entry.level;
        }
        // Versus and editor play run online; plain map play runs offline.
        GameState.markSessionStart();
        this.target = target;
        if (this.target == null && !finished) {
            GameState.setOnlineMode(false);
        } else {
            GameState.setOnlineMode(true);
            this.caption = target != null ? target.name : "";
        }
        // Map and versus play record level history: versus stores the capped progress, map play
        // the level's zero-based index levelNumber - 1.
        if (!finished && animator == null) {
            if (this.target != null) {
                GameState.storeLevelHistory(GameState.getLevelCapped(false));
            } else {
                GameState.storeLevelHistory(level.levelNumber - 1);
            }
        }
        exitLevel = -1;
        // With capped progress p, a level numbered p + 1 is the next unbeaten one: it sets paused
        // and, when p falls inside its chapter, chapterBonus. For p = 4 and level 5 both apply.
        if (this.target == null) {
            int progress = GameState.getLevelCapped(true);
            IndexRange chapter = BoardRules.getChapterClamped(progress);
            if (chapter.contains(progress) && progress + 1 == level.levelNumber) {
                this.chapterBonus = chapter.index + 1;
            }
            this.paused = level.levelNumber == ++progress;
        }
        this.finished = finished;
        instanceId = BattleScreen.count;
        BattleScreen.count++;
        this.level = level;
        this.active = active;
        if (this.target == null) {
            this.pending = GameState.getLevelStars(level.levelNumber - 1);
        }
        clearAim();
        // An unlock is looked up for the following level only when this is the next unbeaten map
        // level.
        if (this.target == null && GameState.getUnlockIndex() >= 0 && level.levelNumber - 1 == GameState.getLevelCapped(false)) {
            nextLevelUnlock = BoardRules.getUnlockForLevel(level.levelNumber + 1);
        }
        getLevelData();
        // Build goals take token art from the first plan block; plan_m and plan2 use metal stones.
        if (level.goalType == 5 && StringUtils.arrayLength(level.numGoals) > 0) {
            LevelBlock plan = level.numGoals[0].getBlock();
            if (plan != null) {
                buildToken = plan.imageName;
                if (plan.blockName.compareTo("plan_m") == 0) {
                    metalPlan = true;
                    stoneToken = "token_metal";
                } else if (plan.blockName.compareTo("plan2") == 0) {
                    secondPlan = true;
                    stoneToken = "token_metal";
                }
            }
        }
        // Per-side rows must exist before update, updateEnabledSlots and findSlotView index them.
        for (int side = 0; side < 2; side++) {
            sideSelected[side] = -1;
            sideTarget[side] = -1;
            sideCount[side] = 0;
            sideHover[side] = -1;
            slotOrder[side] = new int[4];
            slotQueue[side] = new int[4];
            enabledSlots[side] = new boolean[4];
            for (int slot = 0; slot < 4; slot++) {
                slotOrder[side][slot] = -1;
                slotQueue[side][slot] = -1;
            }
            abilityCards[side] = new Gear[4];
            this.abilityCharged[side] = new boolean[4];
            sideScore[side] = 0;
            sideBonus[side] = 0;
        }
        GameState.resetAllSounds();
        // abilityCounts, zero from the constructor, counts non-null cards per side, and each
        // card's particle files are loaded here and stopped in onExit.
        for (int side = 0; side < StringUtils.arrayLength(level.players); side++) {
            Gear[] cards = level.players[side].abilities;
            int slot = 0;
            while (slot < StringUtils.arrayLength(cards)) {
                Gear card = cards[slot];
                slot++;
                if (card != null) {
                    abilityCounts[side]++;
                    if (card.actionEffect.compareTo("") != 0) {
                        LevelScene.fileFor("particles/" + card.actionEffect);
                    }
                    if (card.actionEffect2.compareTo("") != 0) {
                        LevelScene.fileFor("particles/" + card.actionEffect2);
                    }
                }
            }
        }
        // All three power slots start empty.
        for (int slot = 0; slot < 3; slot++) {
            powerIds[slot] = -1;
            powerUsed[slot] = false;
            powerQueue[slot] = -1;
            powerTarget[slot] = -1;
        }
        // Versus play equips only the booster whose index is level.fixedHero, in the slot its Gear
        // names.
        if (this.target != null) {
            if (GameState.getBoosterCount() > 0) {
                for (int hero = 0; hero < GameState.getBoosterCount(); hero++) {
                    Gear gear = GameState.getBoosterSlot(hero).getInfo();
                    if (hero == level.fixedHero && gear.slot >= 0 && gear.slot < 3) {
                        powerIds[gear.slot] = hero;
                    }
                }
            }
        } else if (GameState.getBoosterCount() > 0 && GameState.getLevelCapped(false) > 0) {
            // Map play after the first level equips unlocked boosters, or all of them in replay.
            // Hard boss levels need allowedInSpecial and other levels allowedInNormal, and a later
            // booster replaces an earlier one in the same slot.
            for (int hero = 0; hero < GameState.getBoosterCount(); hero++) {
                Booster heroSlot = GameState.getBoosterSlot(hero);
                if (replayController != null || heroSlot.isUnlocked()) {
                    int special;
                    if (level.bossLevel && level.hardMode) {
                        special = 1;
                    } else {
                        special = 0;
                    }
                    Gear gear = heroSlot.getInfo();
                    if ((special != 0 && gear.allowedInSpecial || special == 0 && gear.allowedInNormal) && gear.slot >= 0 && gear.slot < 3) {
                        powerIds[gear.slot] = hero;
                    }
                }
            }
        }
        for (int slot = 0; slot < 3; slot++) {
            if (powerIds[slot] != -1) {
                this.activePowerCount++;
            }
        }
        initLayout();
        // Both boards start hidden; state 10 fades them in.
        glowBoard = TileBoard.create(findWidget(449, false), 451, getRootWidget().getNode(451, true), getRootWidget().getNode(459, true), "art/board_pieces2_glow", level, 13, 70);
        glowBoard.setAnchor(0.5F, 0.5F);
        glowBoard.setVisible(false);
        glowBoard.setAlpha(0.0F);
        glowBoard.setAdditive(true);
        board = TileBoard.create(findWidget(449, false), 450, getRootWidget().getNode(450, true), getRootWidget().getNode(460, true), "art/board_pieces2", level, 13, 70);
        board.setVisible(false);
        board.setAnchor(0.5F, 0.5F);
        // layoutSprites reads the board's origin and tile size, so it runs after the board exists.
        layoutSprites();
        new GameBoard2().init(this, level);
        int goalType = level.goalType;
        getLevelData();
        // Goal type 1 shows the score target. Collect (2 and 6) and clear (3) goals fill one row
        // per goal with art and 0/N, hide unused rows and centre a lone row halfway to row 211 or
        // 231. Build goals (5) count stones and plans.
        if (goalType == 1) {
            layoutPortraits();
        } else {
            getLevelData();
            if (goalType == 2) {
                int goalCount = StringUtils.arrayLength(level.collectGoals);
                for (int goal = 0; goal < 3; goal++) {
                    Widget slotWidget = findWidget(goal + 210, true);
                    if (goal < goalCount) {
                        slotWidget.findImage(213, false).setImage("art/" + level.collectGoals[goal].color.image);
                        slotWidget.findLabel(214, false).setText("0/" + String.valueOf(level.collectGoals[goal].count));
                        if (goalCount == 1) {
                            slotWidget.setX((slotWidget.getX() + findWidget(211, true).getX()) / 2.0F);
                        }
                    } else {
                        slotWidget.setVisible(false);
                    }
                }
            } else {
                getLevelData();
                if (goalType == 3) {
                    int goalCount = StringUtils.arrayLength(level.clearGoals);
                    for (int goal = 0; goal < 2; goal++) {
                        Widget slotWidget = findWidget(goal + 230, true);
                        if (goal < goalCount) {
                            slotWidget.findImage(232, false).setImage("art/" + level.clearGoals[goal].getBlock().imageName);
                            if (level.clearGoals[goal].getBlock().particleName.length() != 0) {
                                slotWidget.<LevelScene>findParticles(233, false).loadFile("particles/" + level.clearGoals[goal].getBlock().particleName);
                                slotWidget.findParticles(233, false).setLoop(false);
                                slotWidget.findParticles(233, false).setActive(true);
                            }
                            slotWidget.findLabel(234, false).setText("0/" + String.valueOf(this.board2.getCount(goal)));
                            if (goalCount == 1) {
                                slotWidget.setX((slotWidget.getX() + findWidget(231, true).getX()) / 2.0F);
                            }
                        } else {
                            slotWidget.setVisible(false);
                        }
                    }
                } else {
                    getLevelData();
                    if (goalType == 5) {
                        stoneGoal = getStoneCount();
                        planGoal = getPlanCount();
                        setupBuildGoal();
                    } else {
                        getLevelData();
                        if (goalType == 6) {
                            int goalCount = StringUtils.arrayLength(level.collectGoals);
                            for (int goal = 0; goal < 3; goal++) {
                                Widget slotWidget = findWidget(goal + 210, true);
                                if (goal < goalCount) {
                                    slotWidget.findImage(213, false).setImage("art/" + level.collectGoals[goal].color.secondImage);
                                    slotWidget.findLabel(214, false).setText("0/" + String.valueOf(level.collectGoals[goal].count));
                                    if (goalCount == 1) {
                                        slotWidget.setX((slotWidget.getX() + findWidget(211, true).getX()) / 2.0F);
                                    }
                                } else {
                                    slotWidget.setVisible(false);
                                }
                            }
                        }
                    }
                }
            }
        }
        // A single-player level hides side 1.
        if (StringUtils.arrayLength(level.players) < 2) {
            findWidget(476, true).setVisible(false);
        }
        movesLeft = this.board2.getScene().getMovesLeft();
        if (findText(433, true) != null) {
            findText(433, true).setText(String.valueOf(movesLeft));
        }
        layoutPortraitsAndBars();
        Widget leftButton = findWidget(475, true).findImage(140, true);
        if (leftButton != null) {
            leftButton.setPulse(true);
        }
        Widget rightButton = findWidget(476, true).findImage(140, true);
        if (rightButton != null) {
            rightButton.setPulse(true);
        }
        // Each subscribed id is handled in handleEvent.
        getEventHub().subscribe(1001);
        getEventHub().subscribe(1005);
        getEventHub().subscribe(1004);
        getEventHub().subscribe(1003);
        getEventHub().subscribe(401);
        getEventHub().subscribe(1009);
        banner = glowBoard;
        ScreenManager.register(this);
        onEnter();
        // One actor per player; sides beyond the player count never get one.
        effects = (BattleActor[]) StringUtils.resizeArray(effects, StringUtils.arrayLength(level.players), BattleActor.class);
        for (int side = 0; side < StringUtils.arrayLength(effects); side++) {
            effects[side] = new BattleActor().bindToScene(this, side);
        }
        // Two stars spent switch side 0's label to the f_ font prefix.
        if (GameState.getStarsSpent() == 2) {
            Widget buttonLabel = findWidget(475, true).findLabel(140, true);
            if (buttonLabel != null) {
                buttonLabel.setFontPrefix("f_");
            }
        }
        initHints();
        // exitLevel is set for the next unbeaten level and for versus and editor play;
        // hasAttachedSlot reports it.
        if (level.levelNumber == GameState.getLevelCapped(false) + 1 || this.target != null || finished) {
            exitLevel = level.levelNumber;
        }
        // The score text wraps, and the +N bonus text is aligned to it.
        Widget hint = findText(418, true);
        hint.setWrap(true);
        Widget.align(hint.findChild(419, true), hint, 8, 0.0F, 0.0F, 0);
        resetInput();
        instance = this;
        if (isTutorial() || this.clearListenerOnStart) {
            PlatformBridge.registerCallbackE(null);
        }
        IconBarScene.getIconGraphic().setVisible(false);
        boolean showIntro;
        // The intro shows for map play coming from another Game scene. The level goes to the load
        // dialog only when the previous scene is not Game and progress is above zero.
        if (this.target == null && !finished && SceneDirector.getLastSceneName().compareTo("Game") == 0) {
            showIntro = true;
        } else {
            showIntro = false;
        }
        if (SceneDirector.getPreviousScene() != null && SceneDirector.getPreviousScene().getName().compareTo("Game") != 0 && GameState.getLevelCapped(false) > 0) {
            introPanel = new Overlay().showLoadDialog(this, true, true, level, showIntro);
        } else {
            introPanel = new Overlay().showLoadDialog(this, false, true, null, showIntro);
        }
        return this;
    }

    /**
     * Calls for a side with no actor are ignored.
     */
    public final void setActorOverlay(int side, String name, float time) {
        if (side < StringUtils.arrayLength(effects)) {
            effects[side].playAnim(name, time);
        }
    }

    /**
     * Calls for a side with no actor are ignored.
     */
    public final void setActorOverlayVisible(int side, String name, boolean visible) {
        if (side < StringUtils.arrayLength(effects)) {
            effects[side].playSound(name, visible);
        }
    }

    /**
     * A slot beyond the row's length counts as disabled.
     */
    public final boolean isSlotEnabled(int side, int slot) {
        return slot < StringUtils.arrayLength(enabledSlots[side]) ? enabledSlots[side][slot] : false;
    }

    // Runs one phase of an ability use; phase 1 starts it, phase 10 ends it.
    public final boolean useAbility(int phase, int side, int slot, int targetX, int targetY) {
        int previousKind = actionKind;
        actionKind = phase;
        clearAim();
        if (phase != 1) {
            side = selectedState != null ? selectedState.getSlotIndex() : -1;
            slot = lastSkillCount;
        }
        if (phase == 1) {
            CharacterState character = this.board2.getScene().getCounters()[side];
            updateEnabledSlots();
            if (this.board2.getScene().isBusy() || this.board2.getScene().getGoalProgress() != side || this.board2.getScene().getMode() != 2 || character.getAbility(slot) == null || this.board2.getScene().isStopped()
                    || this.board2.getScene().isPaused()) {
                actionKind = 0;
                return false;
            }
            lastSkillCount = slot;
            lastRow = slot + 110;
            activeAbility = character.getAbility(slot);
            selectedState = character;
            abilityStep = 0;
            abilityDone = false;
            abilityLevel = 0;
            frames = 0;
            if (activeAbility.recovery > 0 && activeAbility.repeat > 0.0F) {
                if (this.doubleHitFlag == 0) {
                    // Each extra repeat is repeatChance times less likely than the one before.
                    float[] thresholds = new float[activeAbility.recovery + 1];
                    float weight = 1.0F;
                    float total = 0.0F;
                    for (int step = 0; step <= activeAbility.recovery; step++) {
                        thresholds[step] = total + weight;
                        total += weight;
                        weight *= 1.0F / activeAbility.repeat;
                    }
                    float roll = total * RandomUtil.nextFloat();
                    for (int step = 0; step < activeAbility.recovery + 1; step++) {
                        if (roll <= thresholds[step]) {
                            frames = activeAbility.recovery - step;
                            break;
                        }
                    }
                } else {
                    frames = this.doubleHitFlag;
                    this.doubleHitFlag = 0;
                }
            }
            if (activeAbility.sound.length() != 0) {
                SoundSettings.playSound(activeAbility.sound, 2, 0, false);
            }
            if (activeAbility.multiple) {
                setPortraitHighlight(side, false);
                updateEnabledSlots();
            }
            if (activeAbility.enterAnimation.length() != 0) {
                playActorAnimation(side, activeAbility.enterAnimation, 100, -1.0F, true);
            }
            if (activeAbility.overAnimation.length() != 0) {
                setActorOverlay(side, activeAbility.overAnimation, -1.0F);
            }
            if (selectedState.isOnCooldown(slot)) {
                SoundSettings.playSound("button_1", 3, 0, false);
                setState(30);
                useAbility(3, -1, -1, -1, -1);
            } else if (!selectedState.canUseAbility(slot)) {
                SoundSettings.playSound("button_1", 3, 0, false);
                if (activeAbility.stepDelay > 0.0F) {
                    pendingDelay = activeAbility.stepDelay;
                } else {
                    selectedState.selectSlot(slot);
                }
                setState(31);
                useAbility(3, -1, -1, -1, -1);
            } else {
                this.board2.getScene().beginAction();
                selectedState.spendAbilityCost(slot);
                abilityDone = true;
                setState(32);
                if (activeAbility.animationExtra.length() != 0) {
                    if (activeAbility.enterAnimation.length() != 0) {
                        useAbility(4, -1, -1, -1, -1);
                    } else {
                        useAbility(5, -1, -1, -1, -1);
                    }
                } else {
                    useAbility(6, -1, -1, -1, -1);
                }
            }
        } else if (phase == 2) {
            Animations.fadeOut(findPanel(486, true), 0.3F, 262152);
            selectedState.selectSlot(-1);
            useAbility(10, -1, -1, -1, -1);
        } else if (phase == 3) {
            findText(486, true).setText(activeAbility.description);
            Animations.fadeIn(findPanel(486, true), 0.3F, 262160);
        } else if (phase != 4) {
            if (phase == 5) {
                this.board2.getScene().summon(side, activeAbility, BoardRules.getCharacter(activeAbility.animationExtra));
            } else if (phase == 6) {
                Animations.fadeOut(findPanel(486, true), 0.3F, 262152);
                this.board2.getScene().beginAction();
                this.queueX = targetX;
                this.endSlot = targetY;
                if (!abilityDone) {
                    selectedState.spendAbilityCost(slot);
                    abilityDone = true;
                }
                if (activeAbility.animationId.length() != 0) {
                    if (abilityLevel > 0) {
                        playActorAnimation(side, activeAbility.animationId + "2", 100, 0.0F, true);
                    } else {
                        playActorAnimation(side, activeAbility.animationId, 100, -1.0F, true);
                    }
                } else if (abilityLevel > 0) {
                    playActorAnimation(side, "ability_" + activeAbility.name + "2", 100, 0.0F, true);
                }
                if (abilityLevel > 0) {
                    Messenger.createAtCell(this, -1, -1, -1, -1, 31, null, side, -1, abilityLevel, 0, -1, "", activeAbility, null);
                    if (activeAbility.resourceSound.length() != 0) {
                        SoundSettings.playSound(activeAbility.resourceSound + "_0" + String.valueOf(abilityLevel), 2, 0, false);
                    }
                }
                if (activeAbility.exitFlyEffect.length() != 0) {
                    if (activeAbility.overAnimation.length() != 0) {
                        setActorOverlay(side, "", -1.0F);
                    }
                    Messenger.createAtCell(this, this.queueX, this.endSlot, slot, -1, 24, null, side, -1, 0, 0, -1, "ability", activeAbility, null);
                    pendingDelay = -1.0F;
                } else if (activeAbility.extraTime > 0.0F) {
                    pendingDelay = activeAbility.extraTime;
                } else {
                    useAbility(7, -1, -1, targetX, targetY);
                }
            } else if (phase == 7) {
                if (activeAbility.overAnimation.length() != 0) {
                    setActorOverlay(side, "", -1.0F);
                }
                if (activeAbility.exitSound.length() != 0) {
                    if (activeAbility.exitSoundDelay != 0.0F) {
                        SoundSettings.playSoundAt(activeAbility.exitSound, activeAbility.exitSoundDelay, 2, 0, false);
                    } else {
                        SoundSettings.playSound(activeAbility.exitSound, 2, 0, false);
                    }
                }
                if (activeAbility.arcFx.length() != 0) {
                    for (int row = targetY - activeAbility.arcFxY; row <= activeAbility.arcFxY + targetY; row++) {
                        for (int column = targetX - activeAbility.arcFxX; column <= activeAbility.arcFxX + targetX; column++) {
                            if (column >= 0 && column < this.board2.getColumns() && row >= 0 && row < this.board2.getRows()) {
                                spawnParticles(column, row, activeAbility.arcFx, activeAbility.arcDelay);
                            }
                        }
                    }
                }
                if (activeAbility.slideEffect.length() != 0) {
                    spawnParticles(targetX, targetY, activeAbility.slideEffect, 0.0F);
                }
                boolean lastRepeat;
                if (abilityLevel == frames) {
                    lastRepeat = true;
                } else {
                    lastRepeat = false;
                }
                selectedState.tryUseAbility(slot, targetX, targetY, !abilityDone, lastRepeat, lastRepeat);
                if (abilityStep == 0) {
                    useAbility(10, -1, -1, -1, -1);
                }
            } else if (phase == 8) {
                Animations.fadeOut(findPanel(486, true), 0.3F, 262152);
                if (activeAbility.animationId.length() != 0) {
                    playActorAnimation(side, activeAbility.animationId, 100, -1.0F, true);
                }
                useAbility(10, -1, -1, -1, -1);
            } else if (phase == 9) {
                setPortraitHighlight(side, false);
            } else if (phase == 10) {
                if (abilityLevel != -1 && abilityLevel < frames && !this.board2.getScene().isRoundOver() && !this.board2.getScene().isStopped()) {
                    useAbility(9, -1, -1, -1, -1);
                    return false;
                }
                setPortraitHighlight(side, true);
                if (activeAbility.overAnimation.length() != 0) {
                    setActorOverlay(side, "", -1.0F);
                }
                this.board2.getScene().endAbility();
                this.board2.getScene().endAction();
                activeAbility = null;
                selectedState = null;
                abilityStep = 0;
                actionKind = 0;
                if (state != 21) {
                    setState(21);
                }
                this.board2.getScene().checkTurnEnd();
            }
        }
        return true;
    }

    public final boolean playActorAnimation(int side, String name, int track, float time, boolean loop) {
        boolean played;
        if (side < StringUtils.arrayLength(effects)) {
            float startTime = loop && isEnabledAt(side, track) ? 0.0F : time;
            played = effects[side].tryPlayAction(name, track, startTime, loop);
        } else {
            played = false;
        }
        return played;
    }

    public final boolean hasCharges(Gear gear, int index) {
        return gear != null && gear.colorAmounts[index] > 0;
    }

    public final boolean showMessage(String text, float delay, int nextState) {
        boolean shown = true;
        // Empty text skips the message and moves straight to nextState, returning false. Moving to
        // state 21 this way also sets isAnimating. The skip lifts setState's message chain for
        // this one step, so a level with no description leaves state 12 for its play.
        if (text.length() == 0) {
            if (nextState == 21) {
                isAnimating = true;
            }
            boolean unlocked = stateUnlocked;
            stateUnlocked = true;
            setState(nextState);
            stateUnlocked = unlocked;
            shown = false;
        } else {
            findText(902, true).setText(Localizer.translate(text));
            layoutLevelTitle();
            setState(60);
            this.endTimer = delay;
            pendingState = nextState;
        }
        return shown;
    }

    public final int quitGame() {
        quitPressed = true;
        board2.getScene().requestLevelEnd();
        stopGame();
        AnalyticsManager.trackEvent("Level Quit");
        showMessage("You pressed quit", 1.25F, 65);
        return 0;
    }

    public final int leaveGame() {
        exiting = true;
        GameState.scheduleSave(false);
        if (finished) {
            new LevelEditor().create();
        } else if (animator != null) {
            new TournamentScene().open(animator);
        } else if (replayController != null) {
            new MapScene().enter(false);
            new LevelSelectScreen2().setup(level.index, 0.0F, 0.0F);
            new RecordingScreen().startRecording(replayController.name, replayController.email, replayController.level, replayController.key);
        } else if (nextLevelUnlock >= 0) {
            if (chapterBonus != 0 && state == 66) {
                GameState.setMaxUnlocked(nextLevelUnlock + 1);
                new ChapterScene().enter(false, false, false);
            } else {
                new MapScene().enter(false);
            }
        } else {
            new MapScene().enter(false);
        }
        return 0;
    }

    public final boolean allSlotsFilled() {
        boolean filled = false;
        int cardCount = StringUtils.arrayLength(board2.getScene().getCounters()[0].getAbilities());
        for (int slot = 0; slot < cardCount; slot++) {
            // This returns false at the first empty card slot from 0 through abilityCounts[0]
            // inclusive. With 3 cards, slots 0 to 3 are checked.
            if (abilityCounts[0] >= slot && board2.getScene().getCounters()[0].getAbilities()[slot] == null) {
                return filled;
            }
        }
        filled = true;
        return filled;
    }

    public final int hidePurchasePanel() {
        Widget panel = findPanel(1202, true);
        findPanel(1200, true).setVisible(false);
        panel.animate("", 0.25F, false, false);
        panel.animateOut("", 0.25F);
        return 0;
    }

    public final int cancelPurchase() {
        if (state == 50) {
            hidePurchasePanel();
            setState(21);
        }
        return 0;
    }

    public final int confirmPurchase() {
        if (state == 50) {
            if (!PlatformBridge.isDisabled()) {
                hidePurchasePanel();
                SoundManager.beginBatch();
                if (PlatformBridge.registerCloseCallback(null)) {
                    GameState.scheduleSave(true);
                    setState(51);
                } else {
                    SoundManager.endBatch();
                    setState(21);
                }
            } else {
                cancelPurchase();
            }
        }
        return 0;
    }

    public final int finishPurchase() {
        if (state == 51) {
            if (storeCallback != null) {
                storeCallback.onPurchased(this);
            }
            setState(21);
        }
        return 0;
    }

    public final int ignoreAction() {
        return 0;
    }

    public final int resetParticles() {
        MoveEffectIterator cursor = particles.toList();
        while (cursor.hasNext()) {
            cursor.next().reset();
        }
        return 0;
    }

    public final boolean isShowingMessage() {
        return state >= 60 && state <= 62;
    }
	int abilityCount;
	int abilityState;
	
	boolean[] flags;
	int exitLevel;
	int[] abilityCounts;
	int portraitIndex;
	int bonusTicks;

	SortedStringMapB[] buttons;
	PlaybackScript overlay2;
	boolean awaitingInput;
	
	int animationLock;
	boolean dirty;
	boolean pendingFlag;
	float bonusValue;
	int[] hintSlots;

	BattleScreen()
	{
		replayController = null;
		animator = null;
		levelIndex = 0;
		levelNumber = 0;
		target = null;
		caption = "";
		chapterBonus = 0;
		paused = false;
		finished = false;
		instanceId = 0;
		level = null;
		active = false;
		pending = 0;
		board2 = null;
		elapsed = 0f;
		abilityCount = 0;
		effects = new BattleActor[0];
		state = 0;
		pendingSlot = -1;
		powerIds = new int[3];
		abilityState = 0;
		lastRow = -1;
		doubleHitFlag = 0;
		flags = new boolean[2];
		pendingDelay = 0f;
		queueX = -1;
		endSlot = -1;
		hasMulligan = false;
		dragging = false;
		dialog = null;
		exitLevel = -1;
		cellCols = new int[2];
		colOffsets = new int[2];
		abilityCounts = new int[2];
		pieceMax = new int[3];
		colIndices = new int[3];
		activeLayer = null;
		portraitIndex = 0;
		lastLevel = 0;
		bonusTicks = 0;
		bonusTotal = 0;
		buttons = new SortedStringMapB[2];
		overlay2 = null;
		awaitingInput = false;
		animationLock = 0;
		dirty = false;
		pendingFlag = false;
		bonusValue = 0f;
		hintSlots = new int[3];
		hintDelay = 0;
	}

	public final int checkWhipExplosions()
	{
		Widget whipA = getChild(475, true);
		if(whipA != null)
		{
			Widget bodyA = whipA.findChild(481, true);
			Widget effectA = whipA.findActor(484, true);
			if(bodyA != null)
			{
				bodyA.setAlpha(128);
			}
			if(effectA != null)
			{
				effectA.setAlpha(128);
			}
		}

		Widget whipB = getChild(476, true);
		if(whipB != null)
		{
			Widget bodyB = whipB.findChild(481, true);
			Widget effectB = whipB.findActor(484, true);
			if(bodyB != null)
			{
				bodyB.setAlpha(128);
			}
			if(effectB != null)
			{
				effectB.setAlpha(128);
			}
		}

		Widget pad = getChild(449, true);
		if(pad != null)
		{
			pad.setAlpha(128);
		}

		Board board = board2.getScene();
		Board snapshot = board.getSnapshot();
		if(board != null && snapshot != null)
		{
			// Play the explode effect on every tile that differs from the snapshot.
			int width = board.getLevel().getLevel().width;
			int height = board.getLevel().getLevel().height;
			for(int x = 0; x < width; x++)
			{
				for(int y = 0; y < height; y++)
				{
					Piece tileA = board.getTile(x, y);
					Piece tileB = snapshot.getTile(x, y);
					if(tileA != null && tileB != null && tileA.getType() != tileB.getType())
					{
						EffectSprite.createAtTarget(this, tileA.getEffect(), 16, "whip_explode");
					}
				}
			}

			Widget partA = getChild(475, true);
			if(partA != null)
			{
				Widget bodyA = partA.findChild(481, true);
				Widget effectA = partA.findActor(484, true);

				CharacterState before = board.getCounters()[0];
				CharacterState after = snapshot.getCounters()[0];

				if(bodyA != null)
				{
					for(int slot = 0; slot < 3; slot++)
					{
						Widget button = bodyA.findButton(slot + 110, true);
						if(button != null && button.isVisible())
						{
							if(before.getSpentStatForAbility(slot) != after.getSpentStatForAbility(slot))
							{
								EffectSprite.createAtTarget(this, button, 16, "whip_explode");
							}
						}
					}
				}

				if(effectA != null && before.getHealth() != after.getHealth())
				{
					EffectSprite.createAtTarget(this, effectA, 16, "whip_explode");
				}
			}

			Widget partB = getChild(476, true);
			if(partB != null && StringUtils.arrayLength(board.getCounters()) > 1)
			{
				Widget bodyB = partB.findChild(481, true);
				Widget effectB = partB.findActor(484, true);

				CharacterState before = board.getCounters()[1];
				CharacterState after = snapshot.getCounters()[1];

				if(bodyB != null)
				{
					for(int slot = 0; slot < 3; slot++)
					{
						Widget button = bodyB.findButton(slot + 114, true);
						if(button != null && button.isVisible())
						{
							if(before.getSpentStatForAbility(slot) != after.getSpentStatForAbility(slot))
							{
								EffectSprite.createAtTarget(this, button, 16, "whip_explode");
							}
						}
					}
				}

				if(effectB != null && before.getHealth() != after.getHealth())
				{
					EffectSprite.createAtTarget(this, effectB, 16, "whip_explode");
				}
			}
			// Then the board and the counters go back to the snapshot.
			board.restoreCounters();
		}

		board2.getScene().setAutoPlay2(false);
		setState(21);

		return 0;
	}

	public final int getAbilityState()
	{
		return abilityState;
	}

	public final int getScore2()
	{
		return levelNumber;
	}

	public final int getStars()
	{
		return pending;
	}

	public final int getWave()
	{
		return hintDelay;
	}

	public final Level getLevelData()
	{
		if(level == null || target != null || finished || animator != null)
		{
			return level;
		}

		Level source = Level.getLevel(level.index);
		return source != null ? source : level;
	}

	@Override
	public final int finishTurn()
	{
		boolean showOverlay = replayController == null;
		if(showOverlay)
		{
			int desired = state;
			if(desired == 30 || desired == 40)
			{
				if(dialog != null)
				{
					dialog.setHidden(false);
				}
				clearSelection2();
			}
		}
		return 0;
	}

	@Override
	public final String getDisplayName()
	{
		return target != null ? target.name : "";
	}

	@Override
	public final int getLevel()
	{
		return lastRow - 110;
	}

	@Override
	public final String getIconPath()
	{
		return getName();
	}

	@Override
	public final int getRank()
	{
		return target == null && level != null ? level.levelNumber : 0;
	}

	@Override
	public final Board getBoard()
	{
		return board2 == null ? null : board2.getScene();
	}

	@Override
	public final int getScore()
	{
		return state;
	}

	@Override
	public final boolean isActive()
	{
		return getRootLayer() != null;
	}

	public final int showMultiplier()
	{
		Widget node = getChild(510, false);
		Widget text = node.findText(510, false);

		node.setVisible(true);

		text.setText(String.valueOf(board2.getScene().getSpeedFactor()) + "X");

		int color = 16777215;
		int shadow = 131072;
		TimedSprite.spawn(node, 1, 1.3f, 0.3f, color, shadow);

		return 0;
	}

	public final int getAbilityValue()
	{
		int ability = -1;
		if(pendingSlot != -1)
		{
			int index = pendingSlot - 490;
			ability = powerIds[index];
		}
		return ability;
	}

	@Override
	public final int handleEvent(int id, TouchEvent action, TouchEvent arg1, TouchEvent arg2)
	{
		if(id == 1009)
		{
			SpineActor spine = getChild(475, true).findSpine(140, true);
			if(spine != null)
			{
				String label = getCharacterName(0);
				if(label.endsWith("_"))
				{
					if(spine.getCurrentAnimation().length() > 0)
					{
						label = label + "damage" + StringUtils.substringFrom(spine.getCurrentAnimation(), spine.getCurrentAnimation().length() - 1);
					}
					else
					{
						label = label + "damage0";
					}
				}
				spine.setSkin(label);
				int stars = GameState.getStarsSpent();
				if(stars == 2)
				{
					spine.setEventPrefix("f_");
				}
				else
				{
					spine.setEventPrefix("");
				}
			}
		}
		else if(id == 1001)
		{
			finishTurn(false);
		}
		else if(id == 1005)
		{
			setAnimationLock(false);
			GameState.resetLostLives();
			boolean won = state >= 21;
			if(won && !(board2.getScene().isLevelComplete()) && shouldConsumeLife())
			{
				GameState.loseLife();
			}
			else if(!won)
			{
				showTutorial();
			}
			board2.getScene().showHint();

			// Restart the same level in a fresh scene.
			new BattleScreen().startLevel(getLevelData(), true, finished, replayController, target, animator, levelIndex);
		}
		else if(id == 1004)
		{
			setAnimationLock(true);
		}
		else if(id == 1003)
		{
			setAnimationLock(false);
		}
		else if(id == 401 && action.getText().compareTo("ability") == 0)
		{
			abilityCount++;
		}
		return 0;
	}

	public final int skipIntro()
	{
		return 0;
	}

	public final int showTutorial()
	{
		return 0;
	}

	public final int getCombo()
	{
		return levelIndex;
	}

	public final Tournament getTournament()
	{
		return animator;
	}

	public final PlaybackScript getMap()
	{
		return replayController;
	}

	public final TileBoard getBoard2()
	{
		return board;
	}

	public final GameBoard2 getEngineHost()
	{
		return board2;
	}

	public final boolean isFinished()
	{
		return finished;
	}

	public final PowerInfo getTarget()
	{
		return target;
	}

	public final int getBonus()
	{
		return animator != null ? animator.number : 0;
	}

	public final String getStateText()
	{
		return caption;
	}

	public final boolean hasAttachedSlot()
	{
		return exitLevel >= 0;
	}

	public final int logState()
	{
		int outcome = -1;
		int gameState;

		if(board2 != null && board2.getScene() != null)
		{
			gameState = board2.getScene().getMode();
			if(board2.getScene().isOver())
			{
				if(board2.getScene().isLevelComplete())
				{
					outcome = 1;
				}
			}
			else
			{
				outcome = 0;
			}
		}
		else
		{
			gameState = -1;
			outcome = 0;
		}

		HockeyAppBridge.sendFeedback(
			"GameScene level=" + String.valueOf(level.index) +
				" " + level.title +
				", state=" + String.valueOf(state) +
				", abilityState=" + String.valueOf(abilityState) +
				", gameState=" + String.valueOf(gameState) +
				", outcome=" + String.valueOf(outcome));

		return 0;
	}
	IndexOfArray bannerPos = new IndexOfArray().self();
	IndexOfArray bannerSize = new IndexOfArray().self();
	Widget cursor = null;
	int dragStartCol = -1;
	float panelOffset = 0.0F;
	String stoneTokenKey = "token_stone";

	/**
	 * Builds the battle widgets: the per-side panels and portraits, the board layers,
	 * the top bar, the goal panel, the intro overlay and the player and bonus cards.
	 */
	public final int buildHud() {
		Widget2 root = this.getRootWidget();
		Widget2 boardPanel = Widget2.addChild(root, 0.0F, 50.0F, 1280.0F, 640.0F, 67115038, 1);
		if (this.animator != null) {
			this.activeLayer = BoardRules.getBackground(this.animator.backgroundArt);
		} else {
			this.activeLayer = BoardRules.getBackground(this.level.background);
		}
		if (this.activeLayer != null) {
			this.activeLayer.drawImages(boardPanel, true);
		}
		for(int side = 0;side < 2;side++) {
			int topOffset;
			if (side == 1) {
				topOffset = 16;
			} else {
				topOffset = 8;
			}
			String slotName = this.getCharacterName(side);
			String slotLabel = this.getCharacterDisplayName(side);
			String portraitPath = this.getPortraitPath(side, "full");
			int portraitColor = this.getPortraitColor(side, false);
			int slotAttack = this.getSlotAttack(side, false);
			int slotMinWidth = this.getCharacterWidth(side);
			int slotMaxWidth = this.getCharacterHeight(side);
			float slotScale = this.getSlotScale(side, false);
			String slotAnimation = this.getIdleAnimation(side);
			int bottomY;
			if (side == 1) {
				int goalType = this.level.goalType;
				this.getLevelData();
				if (goalType == 1) {
					bottomY = 144;
				}
				else {
					this.getLevelData();
					if (goalType == 2) {
						bottomY = StringUtils.arrayLength(this.level.collectGoals) * 80 + 12 + 52;
					}
					else {
						this.getLevelData();
						if (goalType == 3) {
							bottomY = StringUtils.arrayLength(this.level.clearGoals) * 80 + 12 + 52;
						}
						else {
							this.getLevelData();
							if (goalType == 5) {
								bottomY = 144;
							}
							else {
								this.getLevelData();
								if (goalType == 6) {
									bottomY = StringUtils.arrayLength(this.level.collectGoals) * 80 + 12 + 52;
								}
								else {
									bottomY = 52;
								}
							}
						}
					}
				}
			} else {
				bottomY = 52;
			}
			Widget2 slotRoot = Widget2.addChild(root, 0.0F, 0.0F, 198.0F, 640.0F, topOffset + 32, side + 475);
			Widget2 slotBar;
			if (side == 1) {
				slotBar = Widget2.addChild(slotRoot, 1.0F, 4, 179.0F, 42.0F, topOffset + 2 + 96 + 512, 484, "art/healthbar_green", -1, 0.0F, 0.0F, 1.0F, 1.0F).setEnabled(false).setFlags(true, false).setPivot(0.87F, 0.5F);
				Widget2.addChild(slotBar, 0.0F, 0.0F, 179.0F, 42.0F, 96, 84, "art/healthbar_green2", -1, 0.0F, 0.0F, 1.0F, 1.0F).setFlags(true, false);
				Widget2.addChild(slotBar, 0.0F, 0.0F, 144.0F, 42.0F, 96, 84, "", "hdr", 22.0F, 16777215, 9, 0, false);
			} else {
				slotBar = Widget2.addChild(slotRoot, 1.0F, 4, 179.0F, 42.0F, topOffset + 2 + 96 + 1024, 484, "art/healthbar_green", -1, 0.0F, 0.0F, 1.0F, 1.0F).setEnabled(false).setPivot(0.13F, 0.5F);
				Widget2.addChild(slotBar, 0.0F, 0.0F, 179.0F, 42.0F, 96, 84, "art/healthbar_green2", -1, 0.0F, 0.0F, 1.0F, 1.0F);
				Widget2.addChild(slotBar, 35.0F, 0.0F, 144.0F, 42.0F, 96, 84, "", "hdr", 22.0F, 16777215, 9, 0, false);
			}
			Widget2 slotBack = Widget2.addChild(slotRoot, 0.0F, 0.0F, 198.0F, 640.0F, 0, 140);
			if (side != 0) {
				slotBack.setActive(false);
			}
			Widget2 slotPanel = Widget2.addChild(slotBack, 0.0F, 38.0F, 198.0F, 250.0F, 28, side + 90, "", "", false, 0.0F, false);
			Widget2.addChild(slotRoot, portraitColor, slotAttack + 13, 223.0F, 50.0F, 124, side + 130, "art/turn_indicator", -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.5F, 0.5F).setEnabled(false);
			if (slotName.length() != 0) {
				Widget2.addChild(slotPanel, portraitColor, slotAttack, slotScale, slotScale, 124, 140, slotName, slotName, slotAnimation, slotLabel + "damage0");
			} else {
				Widget2.addChild(slotPanel, portraitColor, slotAttack, slotMinWidth, slotMaxWidth, 124, 140, portraitPath, -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.5F, 1.0F).setSize(slotScale, slotScale);
			}
			Widget2.addChild(slotPanel, 0.0F, slotAttack + 100, 198.0F, 50.0F, 124, 485, "", "hdr", 40.0F, 16777215, 1, 0, false).setEnabled(false);
			Widget2 ar = Widget2.addChild(slotRoot, 3.0F, bottomY, 160.0F, 415.0F, topOffset + 2 + 96, 481).setActive(false);
			int abilityBase = side * 4 + 110;
			float powerY = 0.0F;
			for(int abilityY = 0;abilityY < this.abilityCounts[side];abilityY++) {
				if (side == 1) {
					Widget2.addChild(ar, -3.0F, powerY, 178.0F, 86.0F, 1138, abilityBase + abilityY, "art/ability_blue", "", false, 0.0F, false).attachTo(AbilityBar.getAltRoot(), true).setPivot(0.5F, 0.5F).setFlags(true, false);
				} else {
					Widget2.addChild(ar, -3.0F, powerY, 178.0F, 86.0F, 618, abilityBase + abilityY, "art/ability_blue", "", false, 0.0F, false).attachTo(AbilityBar.getRoot(), true).setPivot(0.5F, 0.5F);
				}
				powerY += 84.0F;
			}
			if (side == 0) {
				powerY += 2.0F;
				for(int abilityY = 0;abilityY < 3;abilityY++) {
					if (this.powerIds[abilityY] != -1) {
						Booster power = GameState.getBoosterSlot(this.powerIds[abilityY]);
						Widget2 powerSlot = Widget2.addChild(ar, power.getPrice() * 58 - 3, powerY, 57.0F, 57.0F, 618, abilityY + 490, "art/power_" + power.getInfo().name, "", false, 0.0F, false).setPivot(0.5F, 0.5F).setEnabled(false);
						if (this.target != null) {
							Widget2.addChild(powerSlot, 28.0F, 57.0F, 45.0F, 45.0F, 0, 493, "art/pointer", -1, 0.0F, 0.0F, 1.0F, 1.0F).setRotation(-45.0F).setEnabled(false);
						}
						Widget2.addChild(powerSlot, 0.0F, 0.0F, 51.0F, 51.0F, 126, 487, "art/redx", -1, 0.0F, 0.0F, 1.0F, 1.0F).setEnabled(false);
						Widget2.addChild(powerSlot, 4.0F, 2.0F, 22.0F, 22.0F, 20, 494, "", "hdr", 22.0F, 16777215, 9, 0, false);
					}
				}
				Widget2 panel = Widget2.addChild(slotRoot, -4.0F, bottomY - 2, 182.0F, 260.0F, 618, 486, "", "button_1", false, 0.0F, false).setEnabled(false);
				Widget2.addChild(panel, 0.0F, 0.0F, 182.0F, 256.0F, 0, 486, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215);
				Widget2.addChild(panel, 15.0F, 18.0F, 156.0F, 180.0F, 0, 486, "", "hdr", 28.0F, 0, 4, 0, true);
				Widget2.addChild(panel, 0.0F, 22.0F, 66.5F, 66.5F, 28, 486, "art/pointer", -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.5F, 0.5F).setRotation(-135.0F);
				Widget2.addChild(panel, -10.0F, -10.0F, 60.0F, 60.0F, 18, 487, "art/redx", "button_1", true, 0.25F, false).setPivot(0.5F, 0.5F);
			}
		}
		float w = 67.0F;
		float h = 10.0F;
		if (this.replayController != null) {
			w = 62.0F;
			h = 40.0F;
		}
		float s1 = w * 1.0089F;
		float s2 = w * 1.18F;
		float s3 = w * 1.42F;
		float s4 = w * 0.394F;
		float s5 = w * 0.66F;
		float s6 = w * 0.9F;
		float zoom = ScreenManager.getWidth() / ScreenManager.getHeight();
		float scale;
		if (zoom >= 1.7F) {
			scale = 1.0F;
		}
		else {
			scale = 0.0F;
		}
		Widget2 bg1;
		if (scale != 0.0F) {
			bg1 = Widget2.addChild(root, 178.0F, h - 2.0F, 603.0F, 570.0F, 1920, 449);
		} else {
			bg1 = Widget2.addChild(root, 178.0F, h, 603.0F, 550.0F, 1920, 449);
		}
		
		float _w = w * 9.0F;
		float _h = w * 8.0F;
		
		bg1.addChild(0.0F, 0.0F, _w, _h, 6174, 451, null)
			.setPivot(0.5F, 0.5F)
			.addChild(0.0F, 0.0F, w, w, 96, 459, null);
			
		Widget2 cellLayer = bg1.addChild(0.0F, 0.0F, _w, _h, 6174, 450, null)
			.setPivot(0.5F, 0.5F);
		
		cellLayer.addChild(0.0F, 0.0F, 1.0F, 1.0F, 96, 452, null);
		cellLayer.addChild(0.0F, 0.0F, w, w, 96, 460, null);
		cellLayer.addChild(0.0F, 0.0F, s1, s1, 96, 461, null);
		cellLayer.addChild(0.0F, 0.0F, s2, s2, 96, 462, null);
		cellLayer.addChild(0.0F, 0.0F, s3, s3, 96, 463, null);
		cellLayer.addChild(0.0F, 0.0F, s4, w, 96, 465, null);
		cellLayer.addChild(0.0F, 0.0F, s5, w, 96, 466, null);
		cellLayer.addChild(0.0F, 0.0F, s6, s6, 96, 467, null);
		root.addChild(0.0F, 0.0F, s1, s1, 96, 500, null).addChild(0.0F, 0.0F, s1, s1, 0, 502, null);
		root.addChild(0.0F, 0.0F, 125.0F, 116.0F, 96, 501, null).addChild(0.0F, 10.0F, 125.0F, 116.0F, 0, 502, null);
		root.addChild(0.0F, 0.0F, 125.0F, 116.0F, 96, 507, null).addChild(0.0F, -2.0F, 125.0F, 116.0F, 0, 502, null);
		root.addChild(0.0F, 0.0F, 92.0F, 84.0F, 96, 508, null).addChild(0.0F, -2.0F, 92.0F, 84.0F, 0, 502, null);
		root.addChild(0.0F, 0.0F, 46.0F, 42.0F, 96, 503, null);
		root.addChild(0.0F, 0.0F, 960.0F, 40.0F, 96, 502, null);
		root.addChild(190.0F, 0.0F, 300.0F, 40.0F, 110, 505, null);
		root.addChild(190.0F, 0.0F, 300.0F, 40.0F, 118, 506, null);
		Widget2.addChild(root, 150.0F, 250.0F, 226.0F, 134.0F, 112, 495, "", -1, 0.10619469F, 0.73410404F, 1.0F, 1.0F).setEnabled(false);
		Widget2 cb = Widget2.addChild(root, 360.0F, 0.0F, 245.0F, 40.0F, 96, 510).setPivot(0.5F, 0.5F).setActive(false);
		Widget2.addChild(cb, 0.0F, 0.0F, 100.0F, 40.0F, 96, 510, "", "hdr", 40.0F, 16777215, 2, 2, false);
		Widget2.addChild(cb, 95.0F, 0.0F, 150.0F, 40.0F, 96, 1, "BONUS", "hdr", 40.0F, 16777215, 2, 1, false);
		Widget2.addChild(root, 474.0F, 14.0F, 40.0F, 40.0F, 96, 510, 0xff0000).setEnabled(false);
		Widget2.addChild(root, 5.0F, 5.0F, 60.0F, 60.0F, 114, 520, "art/redx", "button_1", true, 0.25F, false).setPivot(0.5F, 0.5F).setEnabled(false);
		if (this.replayController != null) {
			Widget2.addChild(root, 150.0F, 250.0F, 114.0F, 138.0F, 96, 496, "art/handtutor2", -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.2F, 0.172F).setRotation(-135.0F).setEnabled(false);
			Widget2.addChild(root, -270.0F, 1.0F, 48.0F, 48.0F, 250, 522, "art/developer/media_rewind", "", false, 0.0F, false);
			Widget2.addChild(root, -216.0F, 1.0F, 48.0F, 48.0F, 250, 524, "art/developer/media_pause", "", false, 0.0F, false);
			Widget2.addChild(root, -160.0F, 1.0F, 48.0F, 48.0F, 250, 523, "art/developer/media_forward", "", false, 0.0F, false);
			Widget2.addChild(root, 85.0F, 1.0F, 330.0F, 48.0F, 250, 521, "", "", 0);
			Widget2.addChild(root, 270.0F, 1.0F, 60.0F, 48.0F, 250, 525, "1", "hdr", 32.0F, 16777215, 2, 0, false);
			Widget2.addChild(root, -110.0F, 1.0F, 60.0F, 48.0F, 250, 526, "-", "hdr", 32.0F, 16777215, 2, 0, false);
		}
		Widget2.addChild(root, 80.0F, 0.0F, 71.0F, 70.0F, 1396, 910, "art/button_comment", "button_1", true, 0.0F, false).setPivot(0.5F, 0.5F).setEnabled(false);
		Widget2.addChild(root, 0.0F, 5.0F, 960.0F, 24.0F, 0, 1100, "", "txt", 28.0F, 16777215, 9, 0, false);
		Widget2 hb;
		if (scale != 0.0F && this.level.height >= 8) {
			hb = Widget2.addChild(root, 0.0F, 9.0F, 520.0F, 44.0F, 124, 482).setActive(false);
		} else {
			hb = Widget2.addChild(root, 0.0F, 10.0F, 520.0F, 44.0F, 124, 482).setActive(false);
		}
		Widget2.addChild(hb, 0.0F, 0.0F, 520.0F, 44.0F, 0, 411, "art/hud_bar", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addChild(Widget2.addChild(Widget2.addChild(hb, 25.0F, 3.0F, 200.0F, 39.0F, 0, 418), 0.0F, 0.0F, 32.0F, 39.0F, 24, 418, "0", "hdr", 28.0F, 16777215, 9, 2, false).setPivot(0.5F, 0.5F), 0.0F, -37.0F, 200.0F, 39.0F, 16, 419, "", "hdr", 28.0F, 16117583, 9, 2, false).setEnabled(false).setPivot(1.0F, 0.0F);
		Widget2 barCroner = Widget2.addChild(hb, 25.0F, 2.0F, 198.0F, 39.0F, 16, 412, "art/pointbar", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addChild(barCroner, 0.0F, 0.0F, 198.0F, 39.0F, 96, 413, "art/pointbar2", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addChild(barCroner, 114.0F, 4.0F, 30.0F, 32.0F, 96, 414, "art/star1", -1, 0.5F, 0.5F, 1.0F, 1.0F);
		Widget2.addChild(barCroner, 278.0F, 4.0F, 30.0F, 32.0F, 96, 415, "art/star2", -1, 0.5F, 0.5F, 1.0F, 1.0F);
		Widget2.addChild(barCroner, 444.0F, 4.0F, 30.0F, 32.0F, 96, 416, "art/star3", -1, 0.5F, 0.5F, 1.0F, 1.0F);
		Widget2 starBar = Widget2.addChild(hb, 0.0F, 0.0F, 127.0F, 62.0F, 126, 483).setPivot(0.5F, 0.5F);
		Widget2.addChild(starBar, 0.0F, 0.0F, 127.0F, 62.0F, 0, 430, "art/hud_center", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addChild(starBar, 0.0F, 0.0F, 127.0F, 62.0F, 0, 432, "art/hud_center_red", -1, 0.0F, 0.0F, 1.0F, 1.0F).setEnabled(false);
		Widget2.addChild(starBar, 0.0F, 0.0F, 127.0F, 62.0F, 0, 431, "art/hud_center_yellow", -1, 0.0F, 0.0F, 1.0F, 1.0F).setEnabled(false);
		if (this.level.turnLimit != -1) {
			Widget2.addChild(starBar, 0.0F - 3.0F, 2.0F, 127.0F, 62.0F, 30, 433, "0", "hdr", 38.0F, 16777215, 9, 0, false).setPivot(0.5F, 0.4F);
		}
		else {
			Widget2.addChild(starBar, 0.0F, 0.0F, 127.0F, 62.0F, 0, 434, "art/hud_center_melee", -1, 0.0F, 0.0F, 1.0F, 1.0F);
			starBar.setActive(false);
		}
		this.getLevelData();
		if (this.level.goalType == 1) {
			Widget2 ps = Widget2.addChild(root, 0.0F, 54.0F, 162.0F, 80.0F, 114, 470).setActive(false);
			Widget2.addChild(ps, -6.0F, 0.0F, 168.0F, 88.0F, 0, 0, "art/panel_collect.png", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215);
			Widget2.addChild(ps, 0.0F, 13.0F, 162.0F, 35.0F, 0, 1, "TARGET:", "hdr", 24.0F, 16777215, 9, 0, false);
			Widget2.addChild(ps, 0.0F, 43.0F, 162.0F, 35.0F, 0, 201, "0", "hdr", 24.0F, 16777215, 9, 0, false);
		}
		else {
			this.getLevelData(); 
			this.getLevelData(); if (this.level.goalType == 2 || this.level.goalType == 6) {
				float panelHeight = StringUtils.arrayLength(this.level.collectGoals) * 64 + 16;
				Widget2 ps = Widget2.addChild(root, 0.0F, 54.0F, 162.0F, panelHeight, 114, 470).setActive(false);
				Widget2.addChild(ps, -6.0F, 0.0F, 168.0F, panelHeight, 0, 0, "art/panel_collect.png", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215);
				float py = 8.0F;
				for(int i = 0;i < 3;i++) {
					Widget2 tmp = Widget2.addChild(ps, 0.0F, py, 162.0F, 80.0F, 0, i + 210);
					Widget2.addChild(tmp, 0.0F, -3.0F, 70.0F, 70.0F, 0, 213, "art/star", -1, 0.0F, 0.0F, 1.0F, 1.0F);
					Widget2.addChild(tmp, 2.0F, -3.0F, 102.0F, 70.0F, 16, 214, "0 / 0", "hdr", 24.0F, 16777215, 9, 0, false);
					py += 64.0F;
				}
			} else {
				this.getLevelData(); if (this.level.goalType == 3) {
					float panelHeight = StringUtils.arrayLength(this.level.clearGoals) * 64 + 16;
					Widget2 ps = Widget2.addChild(root, 0.0F, 54.0F, 162.0F, panelHeight, 114, 470).setActive(false);
					Widget2.addChild(ps, -6.0F, 0.0F, 168.0F, panelHeight, 0, 0, "art/panel_collect.png", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215);
					float py = 8.0F;
					for(int i = 0;i < 2;i++) {
						Widget2 tmp = Widget2.addChild(ps, 0.0F, py, 162.0F, 80.0F, 0, i + 230);
						Widget2.addChild(tmp, 0.0F, -3.0F, 70.0F, 70.0F, 0, 232, "art/star", -1, 0.0F, 0.0F, 1.0F, 1.0F);
						Widget2.addChild(tmp, 35.0F, 32.0F, 0.7F, 0.7F, 0, 233, "").setEnabled(false);
						Widget2.addChild(tmp, 2.0F, -3.0F, 102.0F, 70.0F, 16, 234, "0 / 0", "hdr", 24.0F, 16777215, 9, 0, false);
						py += 64.0F;
					}
				} else {
					this.getLevelData(); if (this.level.goalType == 5) {
						Widget2 ps = Widget2.addChild(root, 0.0F, 54.0F, 162.0F, 80.0F, 114, 470).setActive(false);
						Widget2.addChild(ps, -6.0F, 0.0F, 168.0F, 88.0F, 0, 0, "art/panel_collect.png", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215);
						Widget2.addChild(ps, 6.0F, 12.0F, 57.0F, 57.0F, 0, 240, "art/" + this.buildToken, -1, 0.0F, 0.0F, 1.0F, 1.0F);
						Widget2.addChild(ps, 16.0F, 23.0F, 57.0F, 57.0F, 0, 241, "art/" + this.stoneTokenKey, -1, 0.0F, 0.0F, 1.0F, 1.0F);
						Widget2.addChild(ps, 2.0F, 9.0F, 88.0F, 70.0F, 16, 242, "0 / 0", "hdr", 24.0F, 16777215, 9, 0, false);
					}
				}
			}
		}
		Widget2.addChild(root, 0.0F, 0.0F, 1280.0F, 640.0F, 30, 2, "", -1, 0.0F, 0.0F, 1.0F, 1.0F).setEnabled(false);
		Widget2 cr = Widget2.addChild(root, 0.0F, 0.0F, 960.0F, 640.0F, 1536, 600);
		if (this.level.cinematic.length() != 0) {
			Widget2 m = Widget2.addChild(cr, 0.0F, 0.0F, 960.0F, 640.0F, 0, 635, 0);
			Widget2.addChild(m, 0.0F, 0.0F, 960.0F, 540.8451F, 6174, 635, "movies/" + this.level.cinematic + "/" + this.level.cinematic, "movies/" + this.level.cinematic + "/");
		} else {
			Widget2.addChild(cr, 0.0F, 0.0F, 670.0F, 73.0F, 122, 680, "", "hdr", 32.0F, 16777215, 9, 0, true).setEnabled(false);
			cr.addChild(0.0F, 250.0F, 149.0F, 30.0F, 100, 692, null);
			// Nine text bubbles in three groups of three.
			for(int i = 0;i < 9;i++) {
				float tx = 0.0F;
				float sliceX;
				float sliceY;
				float pivotY;
				float labelX;
				float pivotX;
				int flags;
				if (i < 3) {
					sliceX = 0.5F;
					sliceY = 0.5F;
					pivotY = 0.5F;
					labelX = 26.0F;
					pivotX = 0.5F;
					flags = 26;
				} else if (i < 6) {
					sliceX = 0.69903F;
					sliceY = 0.4F;
					pivotY = 0.929F;
					tx = 200.0F;
					labelX = 44.0F;
					if (i > 3) {
						labelX = 45.0F;
						pivotX = 0.029F;
						flags = 10;
					} else {
						pivotX = 0.029F;
						flags = 10;
					}
				} else {
					sliceX = 0.30097F;
					sliceY = 0.4F;
					pivotY = 0.929F;
					tx = 200.0F;
					labelX = 20.0F;
					pivotX = 0.971F;
					flags = 18;
				}
				float py = i % 3 * 120 + 100;
				flags += 96;
				Widget2 bubble = Widget2.addChild(cr, tx, py, 149.0F, 64.0F, flags, i + 681, "", 0, sliceX, sliceY, 1.6777215E07F, 1.0F, 16777215).setEnabled(false).setPivot(pivotX, pivotY);
				Widget2.addChild(bubble, labelX, 3.0F, 80.0F, 60.0F, 0, 690, "", "hdr", 28.0F, 0, 0, 0, false);
				Widget2.addChild(bubble, labelX, 3.0F, 447.0F, 60.0F, 0, 691, "", "hdr", 28.0F, 0, 0, 0, true);
			}
			Widget2.addChild(Widget2.addChild(cr, 180.0F, 380.0F, 600.0F, 138.0F, 96, 625, "art/block", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setEnabled(false), 10.0F, 2.0F, 580.0F, 138.0F, 0, 625, this.level.description, "hdr", 24.0F, 16777215, 0, 0, true);
			this.portraitIndex = 0;
			StyleIterator str = this.level.styles.iterator();
			while(str.hasNext()) {
				DialogAction tmp = str.next();
				int action = tmp.action;
				if (action == 6) {
					CharacterData ci = BoardRules.getCharacter(tmp.text);
					if (ci != null) {
						Widget2 row = Widget2.addChild(Widget2.addChild(cr, 0.0F, 0.0F, 198.0F, 640.0F, 56, this.portraitIndex + 650).setActive(false), 0.0F, 85.0F, 198.0F, 250.0F, 28, 650);
						String slotLabel = "";
						String slotName = "";
						if (ci.spine.length() != 0) {
							slotLabel = ci.spine;
							slotName = ci.getActiveSkill();
							if (slotName.endsWith("_")) {
								slotName = slotName + "damage0";
							}
						}
						String portraitPath = ci.image.length() != 0 ? "art/" + ci.image : "art/developer/portrait_" + ci.character + "_full";
						int portraitColor = ci.offsetX;
						int slotAttack = ci.offsetY;
						int slotMinWidth = ci.width;
						int slotMaxWidth = ci.height;
						float charScale = ci.scale;
						if (slotLabel.length() != 0) {
							Widget2.addChild(row, portraitColor, slotAttack, charScale, charScale, 124, 140, slotLabel, slotLabel, "idle", slotName);
						} else {
							Widget2.addChild(row, portraitColor, slotAttack, slotMinWidth, slotMaxWidth, 124, 140, portraitPath, -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.5F, 1.0F).setSize(charScale, charScale);
						}
						this.portraitIndex++;
					}
				} else if (action == 14) {
					String s = tmp.text;
					if (s.length() != 0) {
						TextureLoader.preload("art/" + s, true, true);
					}
				}
			}
			this.portraitIndex = 0;
		}
		Widget2.addChild(cr, 0.0F, 0.0F, 960.0F, 640.0F, 0, 695, 0).setEnabled(false);
		Widget2.addChild(Widget2.addChild(cr, 0.0F, 29.0F, 219.0F, 100.0F, 124, 696, "art/button_2", "button_1", true, 0.0F, true).setEnabled(false).setPivot(0.5F, 0.5F), 0.0F, 0.0F, 219.0F, 100.0F, 0, 696, "PLAY", "hdr", 40.0F, 16777215, 9, 0, false);
		Widget2.addChild(cr, 0.0F, 0.0F, 960.0F, 640.0F, 0, 600, "", "", false, 0.0F, false);
		Widget2.addChild(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 800, 0).setEnabled(false);
		Widget2.addChild(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 800, "", "", false, 0.0F, false).setEnabled(false);
		for(int i = 0;i < 2;i++) {
			if (i < StringUtils.arrayLength(this.level.players)) {
				CharacterData2 hero = this.level.players[i];
				if (hero != null) {
					int abilityCount = StringUtils.arrayLength(hero.abilities);
					int cardHeight = 164;
					if (abilityCount != 0) cardHeight = 164 + (abilityCount * 90 + 27);
					Widget2 card = Widget2.addChild(root, 0.0F, this.panelOffset, 610.0F, cardHeight, 126, i + 801, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setEnabled(false);
					Widget2.addChild(card, 6.0F, 6.0F, 610.0F, cardHeight, 0, 0, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
					Widget2.addChild(card, 0.0F, 26.0F, 610.0F, 40.0F, 0, 803, hero.characterName, "hdr", 36.0F, 0, 4, 0, false);
					Widget2.addChild(card, 0.0F, 66.0F, 570.0F, 74.0F, 24, 821, hero.description, "txt", 20.0F, 0, 4, 0, true);
					Widget2.addChild(card, -10.0F, -10.0F, 60.0F, 60.0F, 18, 806, "art/redx", "button_1", true, 0.25F, false).setPivot(0.5F, 0.5F);
					Widget2 rows = Widget2.addChild(card, 20.0F, 147.0F, 570.0F, abilityCount * 90, 0, 805, false);
					Widget2 row = Widget2.addGroup(rows, 0.0F, 0.0F, 570.0F, 90.0F, 0, 810);
					Widget2 m = Widget2.addChild(row, 0.0F, 0.0F, 570.0F, 90.0F, 0, 810, "art/block", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215);
					Widget2.addChild(m, 10.0F, 14.0F, 100.0F, 26.0F, 0, 820, "", "hdr", 24.0F, 16777215, 1, 1, false);
					Widget2.addChild(m, 10.0F, 42.0F, 40.0F, 40.0F, 0, 825, "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
					Widget2.addChild(m, 52.0F, 52.0F, 22.0F, 22.0F, 0, 825, "", "hdr", 24.0F, 16777215, 1, 1, false);
					Widget2.addChild(row, 130.0F, 0.0F, 440.0F, 90.0F, 0, 821, "", "txt", 20.0F, 16777215, 1, 1, true);
					Widget2.addChild(row, 130.0F, 15.0F, 440.0F, 30.0F, 0, 822, "", "txt", 20.0F, 16777215, 1, 1, true);
					Widget2.addChild(row, 130.0F, 45.0F, 440.0F, 30.0F, 0, 823, "", "txt", 20.0F, 16777215, 1, 1, true);
				}
			}
		}
		Widget2.addChild(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 900, "", "", false, 0.0F, false).setEnabled(false);
		Widget2 bonusRoot = Widget2.addChild(root, 0.0F, this.panelOffset, 960.0F, 150.0F, 126, 902).setActive(false);
		Widget2 bonusPanel = Widget2.addChild(bonusRoot, 0.0F, 0.0F, 700.0F, 150.0F, 0, 902, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215);
		Widget2.addChild(bonusPanel, 6.0F, 6.0F, 700.0F, 150.0F, 0, 901, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
		Widget2.addChild(bonusPanel, 0.0F, 0.0F, 600.0F, 150.0F, 30, 902, "BONUS", "hdr", 40.0F, 0, 4, 1, true);
		Widget2.addChild(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1200, "", "", false, 0.0F, false).setEnabled(false);
		Widget2 offerRoot = Widget2.addChild(bg1, 0.0F, 0.0F, _w, _h, 6174, 1201);
		Widget2 offer = Widget2.addChild(offerRoot, 0.0F, 0.0F, 490.0F, 100.0F, 124, 1202, "art/button_video_offer", "button_1", true, 0.0F, true).setEnabled(false).setPivot(0.5F, 0.5F).setLayer(4).setAlpha(0.0F);
		Widget2.addChild(offer, 0.0F, 0.0F - 1.0F, 340.0F, 100.0F, 30, 1203, "Watch a video for a head start.", "hdr", 30.0F, 16777215, 1, 0, true);
		Widget2.addChild(offer, 0.0F - 48.0F, 0.0F - 50.0F, 167.0F, 134.0F, 10, 1204, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addChild(root, 0.0F, 0.0F, 211.0F, 145.0F, 124, 1205, "art/totem2", -1, 0.0F, 0.0F, 1.0F, 1.0F).setEnabled(false).setPivot(0.5F, 0.5F);
		Widget2.addChild(offer, 0.0F - 10.0F, 0.0F - 10.0F, 60.0F, 60.0F, 18, 1206, "art/redx", "button_1", false, 0.25F, false).setPivot(0.5F, 0.5F);
		return 0;
	}
    boolean busy = false;
    int activeIndex = -1;

    /**
     * The battle's layout is the portrait one: the board across the top of 640x960 and the two
     * cards side by side under it.
     */
    @Override
    public final Widget2 getRootWidget() {
        return getPortraitRoot();
    }

    public final int buildLayout() {
        Widget2 root = getRootWidget();
        Widget2 background = Widget2.addGroup(root, 0.0f, 0.0f, 1920.0f, 960.0f, 67115038, 1);
        if (animator != null) {
            activeLayer = BoardRules.getBackground(animator.backgroundArt);
        } else {
            activeLayer = BoardRules.getBackground(level.background);
        }
        if (activeLayer != null) {
            activeLayer.drawImages(background, false);
        }
        for (int slot = 0; slot < 2; slot++) {
            int nameHeight = slot == 1 ? 16 : 8;
            String name = getCharacterName(slot);
            String role = getCharacterDisplayName(slot);
            String portrait = getPortraitPath(slot, "full");
            int portraitOffsetX = getPortraitColor(slot, true);
            int portraitOffsetY = getSlotAttack(slot, true);
            getCharacterWidth(slot);
            getCharacterHeight(slot);
            float scale = getSlotScale(slot, true) * 0.8f;
            String animation = getIdleAnimation(slot);
            int abilityTop = 40;
            if (slot == 1) {
                int goalType = level.goalType;
                getLevelData();
                if (goalType == 1) {
                    abilityTop = 116;
                } else {
                    getLevelData();
                    if (goalType == 2) {
                        abilityTop = (StringUtils.arrayLength(level.collectGoals) * 68) + 6 + 40;
                    } else {
                        getLevelData();
                        if (goalType == 3) {
                            abilityTop = (StringUtils.arrayLength(level.clearGoals) * 68) + 6 + 40;
                        } else {
                            getLevelData();
                            if (goalType == 5) {
                                abilityTop = 116;
                            } else {
                                getLevelData();
                                if (goalType == 6) {
                                    abilityTop = (StringUtils.arrayLength(level.collectGoals) * 68) + 6 + 40;
                                }
                            }
                        }
                    }
                }
            }
            Widget2 card = Widget2.addGroup(root, 0.0f, 0.0f, 320.0f, 330.0f, nameHeight + 4 + 32, (slot * 1) + 475);
            if (slot == 1) {
                // The opponent's health bar is mirrored.
                Widget2 statusBar = Widget2.addImage(card, 1.0f, 4, 153.0f, 36.0f, (nameHeight + 2 + 96) + 512, 484, "art/healthbar_green", -1, 0.0f, 0.0f, 1.0f, 1.0f)
                        .setVisible(false)
                        .setFlip(true, false)
                        .setAnchor(0.87f, 0.5f);
                Widget2.addImage(statusBar, 0.0f, 0.0f, 153.0f, 36.0f, 96, 84, "art/healthbar_green2", -1, 0.0f, 0.0f, 1.0f, 1.0f).setFlip(true, false);
                Widget2.addLabel(statusBar, 0.0f, 0.0f, 121.0f, 36.0f, 96, 84, "", "hdr", 20.0f, 0x00ffffff, 9, 0, false);
            } else {
                Widget2 statusBar = Widget2.addImage(card, 1.0f, 4, 153.0f, 36.0f, nameHeight + 2 + 96 + 1024, 484, "art/healthbar_green", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false).setAnchor(0.13f, 0.5f);
                Widget2.addImage(statusBar, 0.0f, 0.0f, 153.0f, 36.0f, 96, 84, "art/healthbar_green2", -1, 0.0f, 0.0f, 1.0f, 1.0f);
                Widget2.addLabel(statusBar, 32.0f, 0.0f, 121.0f, 36.0f, 96, 84, "", "hdr", 20.0f, 0x00ffffff, 9, 0, false);
            }
            Widget2 characterPanel = slot == 0
                    ? Widget2.addGroup(card, 0.0f, 0.0f, 167.0f, 280.0f, 16, 140)
                    : Widget2.addGroup(card, 0.0f, 0.0f, 167.0f, 280.0f, 8, 140).setVisible(false);
            Widget2 abilityGroup = Widget2.addButton(characterPanel, 0.0f, 0.0f, 167.0f, 280.0f, 28, 90 + slot, "", "", false, 0.0f, false);
            if (slot == 0) {
                // Turn indicators are placed mirrored on either side.
                Widget2.addImage(card, -portraitOffsetX, portraitOffsetY + 30, 165.0f, 37.0f, 116, 130 + slot,
                                "art/turn_indicator", -1, 0.0f, 0.0f, 1.0f, 1.0f)
                        .setAnchor(0.5f, 0.5f)
                        .setVisible(false);
            } else {
                Widget2.addImage(card, portraitOffsetX, portraitOffsetY + 30, 165.0f, 37.0f, 108, 130 + slot,
                                "art/turn_indicator", -1, 0.0f, 0.0f, 1.0f, 1.0f)
                        .setAnchor(0.5f, 0.5f)
                        .setVisible(false);
            }
            if (name.length() != 0) {
                Widget2.add(abilityGroup, portraitOffsetX, portraitOffsetY, scale, scale, 124, 140, name, name, animation, role + "damage0");
            } else {
                Widget2.addImage(abilityGroup, portraitOffsetX, portraitOffsetY, 141.0f, 220.0f, 124, 140, portrait, -1, 0.0f, 0.0f, 1.0f, 1.0f)
                        .setAnchor(0.5f, 1.0f)
                        .setScale(scale);
            }
            Widget2.addLabel(abilityGroup, 0.0f, portraitOffsetY + 100, 198.0f, 50.0f, 124, 485, "", "hdr", 40.0f, 0x00ffffff, 1, 0, false).setVisible(false);
            Widget2 abilityColumn = Widget2.addGroup(card, 0.0f, abilityTop, 153.0f, 330.0f, nameHeight + 2 + 96, 481).setVisible(false);
            int abilityId = 110 + slot * 4;

            float abilityY = -8.0f;
            for (int i = 0; i < abilityCounts[slot]; i++) {
                if (slot == 1) {
                    // Opponent ability icons are mirrored.
                    Widget2.addButton(abilityColumn, 0.0f, abilityY, 178.0f, 78.0f, 1138, abilityId + i, "art/ability_blue", "", false, 0.0f, false)
                            .copyLayoutFrom(AbilityBar.getAltRoot(), true)
                            .setAnchor(0.5f, 0.5f)
                            .setFlip(true, false);
                } else {
                    Widget2.addButton(abilityColumn, 0.0f, abilityY, 178.0f, 78.0f, 618, abilityId + i, "art/ability_blue", "", false, 0.0f, false)
                            .copyLayoutFrom(AbilityBar.getRoot(), true)
                            .setAnchor(0.5f, 0.5f);
                }
                abilityY += 76.0f;
            }

            if (slot == 0) {
                // Power-up icons are placed directly below the ability list.
                float bannerY = abilityY + 2.0f;
                for (int i = 0; i < 3; i++) {
                    if (powerIds[i] != -1) {
                        Booster booster = GameState.getBoosterSlot(powerIds[i]);
                        Widget2 banner = Widget2.addButton(abilityColumn, booster.getPrice() * 58, bannerY, 57.0f, 57.0f, 618, 490 + i,
                                        "art/power_" + booster.getInfo().name, "", false, 0.0f, false)
                                .setAnchor(0.5f, 0.5f)
                                .setVisible(false);
                        Widget2.addImage(banner, 0.0f, 0.0f, 51.0f, 51.0f, 126, 487, "art/redx", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false);
                        if (target != null) {
                            Widget2.addImage(banner, 28.0f, 57.0f, 45.0f, 45.0f, 0, 493, "art/pointer", -1, 0.0f, 0.0f, 1.0f, 1.0f).setRotation(-45.0f).setVisible(false);
                        }
                        Widget2.addLabel(banner, 4.0f, 2.0f, 22.0f, 22.0f, 20, 494, "", "hdr", 22.0f, 0x00ffffff, 9, 0, false);
                    }
                }
                Widget2 infoPanel = Widget2.addButton(card, -4.0f, abilityTop - 7, 168.0f, 240.0f, 618, 486, "", "button_1", false, 0.0f, false).setVisible(false);
                Widget2.addPanel(infoPanel, 0.0f, 0.0f, 167.0f, 236.0f, 0, 486, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff);
                Widget2.addLabel(infoPanel, 14.0f, 17.0f, 144.0f, 166.0f, 0, 486, "", "hdr", 24.0f, 0, 4, 0, true);
                Widget2.addImage(infoPanel, 0.0f, 20.0f, 61.0f, 61.0f, 28, 486, "art/pointer", -1, 0.0f, 0.0f, 1.0f, 1.0f)
                        .setAnchor(0.5f, 0.5f)
                        .setRotation(-135.0f);
                Widget2.addButton(infoPanel, -10.0f, -10.0f, 55.0f, 55.0f, 18, 487, "art/redx", "button_1", true, 0.025f, false).setAnchor(0.5f, 0.5f);
            }
        }

        float boardTop = 67.0f;
        if (replayController != null) {
            boardTop = 62.0f;
        }
        float boardSize = boardTop * 1.0089f;
        float transformLarge = boardTop * 1.18f;
        float transformWide = boardTop * 1.42f;
        float transformHalf = boardTop * 0.394f;
        float transformTall = boardTop * 0.66f;
        float coinTop = boardTop * 0.9f;
        Widget2 boardRoot = Widget2.addGroup(root, 10.0f, 58.0f, 620.0f, 569.0f, 0, 449);
        panelOffset = -21.0f;
        boardRoot.addChild(0.0f, 0.0f, boardTop * 9.0f, boardTop * 8.0f, 6174, 451, null).setAnchor(0.5f, 0.5f)
                .addChild(0.0f, 0.0f, boardTop, boardTop, 96, 459, null);
        Widget2 boardPlate = boardRoot.addChild(0.0f, 0.0f, boardTop * 9.0f, boardTop * 8.0f, 6174, 450, null).setAnchor(0.5f, 0.5f);
        boardPlate.addChild(0.0f, 0.0f, 1.0f, 1.0f, 96, 452, null);
        boardPlate.addChild(0.0f, 0.0f, boardTop, boardTop, 96, 460, null);
        boardPlate.addChild(0.0f, 0.0f, boardSize, boardSize, 96, 461, null);
        boardPlate.addChild(0.0f, 0.0f, transformLarge, transformLarge, 96, 462, null);
        boardPlate.addChild(0.0f, 0.0f, transformWide, transformWide, 96, 463, null);
        boardPlate.addChild(0.0f, 0.0f, transformHalf, boardTop, 96, 465, null);
        boardPlate.addChild(0.0f, 0.0f, transformTall, boardTop, 96, 466, null);
        boardPlate.addChild(0.0f, 0.0f, coinTop, coinTop, 96, 467, null);
        root.addChild(0.0f, 0.0f, boardSize, boardSize, 96, 500, null).addChild(0.0f, 0.0f, boardSize, boardSize, 0, 502, null);
        root.addChild(0.0f, 0.0f, 125.0f, 116.0f, 96, 501, null).addChild(0.0f, 10.0f, 125.0f, 116.0f, 0, 502, null);
        root.addChild(0.0f, 0.0f, 125.0f, 116.0f, 96, 507, null).addChild(0.0f, -2.0f, 125.0f, 116.0f, 0, 502, null);
        root.addChild(0.0f, 0.0f, 92.0f, 84.0f, 96, 508, null).addChild(0.0f, -2.0f, 92.0f, 84.0f, 0, 502, null);
        root.addChild(0.0f, 0.0f, 46.0f, 42.0f, 96, 503, null);

        root.addChild(0.0f, 0.0f, 960.0f, 40.0f, 96, 502, null);
        root.addChild(190.0f, 0.0f, 300.0f, 40.0f, 110, 505, null);
        root.addChild(190.0f, 0.0f, 300.0f, 40.0f, 118, 506, null);
        Widget2.addImage(root, 150.0f, 250.0f, 226.0f, 134.0f, 112, 495, "", -1, 0.10619469f, 0.73410404f, 1.0f, 1.0f).setVisible(false);
        Widget2 counters = Widget2.addGroup(root, 360.0f, 0.0f, 245.0f, 40.0f, 96, 510).setAnchor(0.5f, 0.5f).setVisible(false);
        Widget2.addLabel(counters, 0.0f, 0.0f, 100.0f, 40.0f, 96, 510, "", "hdr", 40.0f, 0x00ffffff, 2, 2, false);
        Widget2.addLabel(counters, 95.0f, 0.0f, 150.0f, 40.0f, 96, 1, "BONUS", "hdr", 40.0f, 0x00ffffff, 2, 1, false);
        Widget2.addRect(root, 474.0f, 14.0f, 40.0f, 40.0f, 96, 510, 0x00ff0000).setVisible(false);
        Widget2.addButton(root, 5.0f, 5.0f, 60.0f, 60.0f, 114, 520, "art/redx", "button_1", true, 0.025f, false).setAnchor(0.5f, 0.5f).setVisible(false);

        if (replayController != null) {
            // Replay controls, shown only during playback.
            Widget2.addImage(root, 150.0f, 250.0f, 114.0f, 138.0f, 96, 496, "art/handtutor2", -1, 0.0f, 0.0f, 1.0f, 1.0f).setAnchor(0.2f, 0.172f).setRotation(-135.0f).setVisible(false);
            Widget2.addButton(root, -270.0f, 1.0f, 48.0f, 48.0f, 250, 522, "art/developer/media_rewind", "", false, 0.0f, false);
            Widget2.addButton(root, -216.0f, 1.0f, 48.0f, 48.0f, 250, 524, "art/developer/media_pause", "", false, 0.0f, false);
            Widget2.addButton(root, -160.0f, 1.0f, 48.0f, 48.0f, 250, 523, "art/developer/media_forward", "", false, 0.0f, false);
            Widget2.addTextBox(root, 85.0f, 1.0f, 330.0f, 48.0f, 250, 521, "", "", 0);
            Widget2.addLabel(root, 270.0f, 1.0f, 60.0f, 48.0f, 250, 525, "1", "hdr", 32.0f, 0x00ffffff, 2, 0, false);
            Widget2.addLabel(root, -110.0f, 1.0f, 60.0f, 48.0f, 250, 526, "-", "hdr", 32.0f, 0x00ffffff, 2, 0, false);
        }

        Widget2.addButton(root, 80.0f, 0.0f, 71.0f, 70.0f, 1396, 910, "art/button_comment", "button_1", true, 0.0f, false).setAnchor(0.5f, 0.5f).setVisible(false);
        Widget2.addLabel(root, 0.0f, 5.0f, 640.0f, 24.0f, 4, 1100, "", "txt", 28.0f, 0x00ffffff, 9, 0, false);
        Widget2 progressBar = Widget2.addGroup(root, 0.0f, 8.0f, 520.0f, 44.0f, 122, 482).setVisible(false);
        Widget2.addImage(progressBar, 0.0f, 0.0f, 520.0f, 44.0f, 0, 411, "art/hud_bar", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2 scoreCloud = Widget2.addGroup(progressBar, 25.0f, 3.0f, 200.0f, 39.0f, 0, 418);
        Widget2 scoreLabel = Widget2.addLabel(scoreCloud, 0.0f, 0.0f, 32.0f, 39.0f, 24, 418, "0", "hdr", 28.0f, 0x00ffffff, 9, 2, false).setAnchor(0.5f, 0.5f);
        Widget2.addLabel(scoreLabel, 0.0f, 37.0f, 200.0f, 39.0f, 16, 419, "", "hdr", 28.0f, 0x00f5ef4f, 9, 2, false).setVisible(false).setAnchor(1.0f, 0.0f);
        Widget2 starBar = Widget2.addImage(progressBar, 25.0f, 2.0f, 198.0f, 39.0f, 16, 412, "art/pointbar", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addImage(starBar, 0.0f, 0.0f, 198.0f, 39.0f, 96, 413, "art/pointbar2", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addImage(starBar, 114.0f, 4.0f, 30.0f, 32.0f, 96, 414, "art/star1", -1, 0.5f, 0.5f, 1.0f, 1.0f);
        Widget2.addImage(starBar, 278.0f, 4.0f, 30.0f, 32.0f, 96, 415, "art/star2", -1, 0.5f, 0.5f, 1.0f, 1.0f);
        Widget2.addImage(starBar, 444.0f, 4.0f, 30.0f, 32.0f, 96, 416, "art/star3", -1, 0.5f, 0.5f, 1.0f, 1.0f);
        Widget2 cornerCloud = Widget2.addGroup(progressBar, 0.0f, 0.0f, 127.0f, 62.0f, 126, 483).setAnchor(0.5f, 0.5f);
        Widget2.addImage(cornerCloud, 0.0f, 0.0f, 127.0f, 62.0f, 0, 430, "art/hud_center", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addImage(cornerCloud, 0.0f, 0.0f, 127.0f, 62.0f, 0, 432, "art/hud_center_red", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false);
        Widget2.addImage(cornerCloud, 0.0f, 0.0f, 127.0f, 62.0f, 0, 431, "art/hud_center_yellow", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false);
        if (level.turnLimit != -1) {
            Widget2.addLabel(cornerCloud, -3.0f, 2.0f, 127.0f, 62.0f, 30, 433, "0", "hdr", 38.0f, 0x00ffffff, 9, 0, false).setAnchor(0.5f, 0.4f);
        } else {
            Widget2.addImage(cornerCloud, 0.0f, 0.0f, 127.0f, 62.0f, 0, 434, "art/hud_center_melee", -1, 0.0f, 0.0f, 1.0f, 1.0f);
            cornerCloud.setVisible(false);
        }

        float progressY = 632.0f + 36.0f;
        getLevelData();
        if (level.goalType == 1) {
            Widget2 progressFrame = Widget2.addGroup(root, 0.0f, progressY, 165.0f, 80.0f, 114, 470).setVisible(false);
            Widget2.addPanel(progressFrame, -6.0f, -8.0f, 171.0f, 80.0f, 0, 0, "art/panel_collect.png", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff);
            Widget2.addLabel(progressFrame, 0.0f, 4.0f, 153.0f, 32.0f, 0, 1, "TARGET:", "hdr", 24.0f, 0x00ffffff, 9, 0, false);
            Widget2.addLabel(progressFrame, 0.0f, 31.0f, 153.0f, 32.0f, 0, 201, "0", "hdr", 24.0f, 0x00ffffff, 9, 0, false);
        } else {
            getLevelData();
            getLevelData();
            if (level.goalType != 2 && level.goalType != 6) {
                getLevelData();
                if (level.goalType == 3) {
                    float goalHeight = (StringUtils.arrayLength(level.clearGoals) * 56) + 16;
                    Widget2 progressFrame = Widget2.addGroup(root, 0.0f, progressY + 4.0f, 165.0f, goalHeight, 114, 470).setVisible(false);
                    Widget2.addPanel(progressFrame, -6.0f, -8.0f, 171.0f, goalHeight, 0, 0, "art/panel_collect.png", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff);
                    float rowY = 0.0f;
                    for (int i = 0; i < 2; i++) {
                        Widget2 row = Widget2.addGroup(progressFrame, 0.0f, rowY, 153.0f, 72.0f, 0, 230 + i);
                        Widget2.addImage(row, 6.0f, -3.0f, 60.0f, 60.0f, 0, 232, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
                        Widget2.addParticles(row, 35.0f, 32.0f, 0.7f, 0.7f, 0, 233, "").setVisible(false);
                        Widget2.addLabel(row, 0.0f, -3.0f, 93.0f, 60.0f, 16, 234, "0 / 0", "hdr", 24.0f, 0x00ffffff, 9, 0, false);
                        rowY += 56.0f;
                    }
                } else {
                    getLevelData();
                    if (level.goalType == 5) {
                        Widget2 progressFrame = Widget2.addGroup(root, 0.0f, progressY, 165.0f, 80.0f, 114, 470).setVisible(false);
                        Widget2.addPanel(progressFrame, -5.0f, -7.0f, 171.0f, 80.0f, 0, 0, "art/panel_collect.png", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff);
                        Widget2.addImage(progressFrame, 7.0f, 5.0f, 51.0f, 51.0f, 0, 240, "art/" + buildToken, -1, 0.0f, 0.0f, 1.0f, 1.0f);
                        Widget2.addImage(progressFrame, 17.0f, 14.0f, 51.0f, 51.0f, 0, 241, "art/" + stoneTokenKey, -1, 0.0f, 0.0f, 1.0f, 1.0f);
                        Widget2.addLabel(progressFrame, 8.0f, 2.0f, 86.0f, 60.0f, 16, 242, "0 / 0", "hdr", 24.0f, 0x00ffffff, 9, 0, false);
                    }
                }
            } else {
                float goalHeight = (StringUtils.arrayLength(level.collectGoals) * 56) + 16;
                Widget2 progressFrame = Widget2.addGroup(root, 0.0f, progressY + 4.0f, 165.0f, goalHeight, 114, 470).setVisible(false);
                Widget2.addPanel(progressFrame, -6.0f, -8.0f, 171.0f, goalHeight, 0, 0, "art/panel_collect.png", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff);
                float rowY = 0.0f;
                for (int i = 0; i < 3; i++) {
                    Widget2 row = Widget2.addGroup(progressFrame, 0.0f, rowY, 153.0f, 72.0f, 0, 210 + i);
                    Widget2.addImage(row, 6.0f, -3.0f, 60.0f, 60.0f, 0, 213, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
                    Widget2.addLabel(row, 0.0f, -3.0f, 93.0f, 60.0f, 16, 214, "0 / 0", "hdr", 24.0f, 0x00ffffff, 9, 0, false);
                    rowY += 56.0f;
                }
            }
        }

        Widget2.addImage(root, 0.0f, 0.0f, 1920.0f, 960.0f, 30, 2, "", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false);
        Widget2 introGroup = Widget2.addGroup(root, 0.0f, 0.0f, 640.0f, 960.0f, 1536, 600);
        if (level.cinematic.length() != 0) {
            Widget2 cinematic = Widget2.addRect(introGroup, 0.0f, 0.0f, 640.0f, 480.0f, 0, 635, 0);
            Widget2.add(cinematic, 0.0f, 0.0f, 640.0f, 480.0f, 6174, 635,
                    "movies/" + level.cinematic + "/" + level.cinematic,
                    "movies/" + level.cinematic + "/");
        } else {
            Widget2.addLabel(introGroup, 0.0f, 0.0f, 640.0f, 73.0f, 122, 680, "", "hdr", 32.0f, 0x00ffffff, 9, 0, true).setVisible(false);
            introGroup.addChild(0.0f, 320.0f, 0.0f, 30.0f, 100, 692, null);
            for (int i = 0; i < 9; i++) {
                float offsetX = 0.5f;
                float offsetY = 0.5f;
                float pivotY = 0.5f;
                float colorAlpha = 26.0f;
                float pivotX = 0.5f;
                int renderMode = 26;
                if (i < 3) {
                    // the first three keep the defaults above
                } else if (i < 6) {
                    offsetX = 0.69903f;
                    offsetY = 0.4f;
                    pivotY = 0.929f;
                    colorAlpha = 44.0f;
                    if (i > 3) {
                        colorAlpha = 45.0f;
                        pivotX = 0.029f;
                        renderMode = 10;
                    } else {
                        pivotX = 0.029f;
                        renderMode = 10;
                    }
                } else {
                    offsetX = 0.30097f;
                    offsetY = 0.4f;
                    pivotY = 0.929f;
                    colorAlpha = 20.0f;
                    pivotX = 0.971f;
                    renderMode = 18;
                }
                float buttonY = 100 + (i % 3) * 120;
                Widget2 button = Widget2.addPanel(introGroup, 0.0f, buttonY, 149.0f, 64.0f, renderMode + 96, 681 + i, "", 0, offsetX, offsetY, 1.6777215E07f, 1.0f, 0x00ffffff)
                        .setVisible(false)
                        .setAnchor(pivotX, pivotY);
                Widget2.addLabel(button, colorAlpha, 3.0f, 80.0f, 60.0f, 0, 690, "", "hdr", 28.0f, 0, 0, 0, false);
                Widget2.addLabel(button, colorAlpha, 3.0f, 447.0f, 60.0f, 0, 691, "", "hdr", 28.0f, 0, 0, 0, true);
            }
            Widget2 introPanel = Widget2.addPanel(introGroup, 180.0f, 380.0f, 600.0f, 138.0f, 96, 625, "art/block", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff).setVisible(false);
            Widget2.addLabel(introPanel, 10.0f, 2.0f, 580.0f, 138.0f, 0, 625, level.description, "hdr", 24.0f, 0x00ffffff, 0, 0, true);
            portraitIndex = 0;
            StyleIterator styleIterator = level.styles.iterator();
            while (styleIterator.hasNext()) {
                DialogAction dialogAction = styleIterator.next();
                int actionId = dialogAction.action;
                if (actionId == 6) {
                    CharacterData characterData = BoardRules.getCharacter(dialogAction.text);
                    if (characterData != null) {
                        Widget2 introCharacter = Widget2.addGroup(introGroup, 0.0f, 0.0f, 320.0f, 330.0f, 60, 650 + portraitIndex).setVisible(false);
                        introCharacter = Widget2.addButton(introCharacter, 0.0f, 0.0f, 167.0f, 280.0f, 30, 650, "", "", false, 0.0f, false);
                        String spine = "";
                        String skin = "";
                        if (characterData.spine.length() != 0) {
                            spine = characterData.spine;
                            skin = characterData.getActiveSkill();
                            if (skin.endsWith("_")) {
                                skin = skin + "damage0";
                            }
                        }
                        String image = characterData.image.length() != 0
                                ? "art/" + characterData.image
                                : "art/developer/portrait_" + characterData.character + "_full";
                        int offsetX = characterData.offsetX;
                        int offsetY = characterData.offsetY;
                        int imageWidth = characterData.width;
                        int imageHeight = characterData.height;
                        float portraitScale = 0.8f * characterData.scale;
                        if (spine.length() != 0) {
                            Widget2.add(introCharacter, offsetX, offsetY, portraitScale, portraitScale, 124, 140, spine, spine, "idle", skin);
                        } else {
                            Widget2.addImage(introCharacter, offsetX, offsetY, imageWidth, imageHeight, 124, 140, image, -1, 0.0f, 0.0f, 1.0f, 1.0f)
                                    .setAnchor(0.5f, 1.0f)
                                    .setScale(portraitScale);
                        }
                        portraitIndex++;
                    }
                } else if (actionId == 14) {
                    if (dialogAction.text.length() != 0) {
                        TextureLoader.preload("art/" + dialogAction.text + ".jpg", true, true);
                    }
                } else if (actionId == 13 && dialogAction.text.length() != 0) {
                    SoundSettings.playOneShot(dialogAction.text, 0, false);
                }
            }
            portraitIndex = 0;
        }

        Widget2.addRect(introGroup, 0.0f, 0.0f, 640.0f, 960.0f, 0, 695, 0).setVisible(false);
        Widget2 startButton = Widget2.addButton(introGroup, 0.0f, 2.0f, 219.0f, 100.0f, 124, 696, "art/button_2", "button_1", true, 0.0f, true).setVisible(false).setAnchor(0.5f, 0.5f);
        Widget2.addLabel(startButton, 0.0f, 0.0f, 219.0f, 100.0f, 0, 696, "PLAY", "hdr", 40.0f, 0x00ffffff, 9, 0, false);
        Widget2.addButton(introGroup, 0.0f, 0.0f, 640.0f, 960.0f, 0, 600, "", "", false, 0.0f, false);
        Widget2.addRect(root, 0.0f, 0.0f, 640.0f, 960.0f, 0, 800, 0).setVisible(false);
        Widget2.addButton(root, 0.0f, 0.0f, 640.0f, 960.0f, 0, 800, "", "", false, 0.0f, false).setVisible(false);

        for (int player = 0; player < 2; player++) {
            CharacterData2 characterData = null;
            if (player < StringUtils.arrayLength(level.players)) {
                characterData = level.players[player];
            }
            if (characterData != null) {
                int abilityCount = StringUtils.arrayLength(characterData.abilities);
                int panelHeight = 164;
                if (abilityCount != 0) {
                    panelHeight = 164 + (abilityCount * 90 + 27);
                }

                Widget2 abilityPanel = Widget2.addPanel(root, 0.0f, panelOffset, 610.0f, panelHeight, 126, 801 + player, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff).setVisible(false);
                Widget2.addPanel(abilityPanel, 6.0f, 6.0f, 610.0f, panelHeight, 0, 0, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff).setZOrder(-1);
                Widget2.addLabel(abilityPanel, 0.0f, 26.0f, 610.0f, 40.0f, 0, 803, characterData.characterName, "hdr", 36.0f, 0, 4, 0, false);
                Widget2.addLabel(abilityPanel, 0.0f, 66.0f, 570.0f, 74.0f, 24, 821, characterData.description, "txt", 20.0f, 0, 4, 0, true);
                Widget2.addButton(abilityPanel, -10.0f, -10.0f, 60.0f, 60.0f, 18, 806, "art/redx", "button_1", true, 0.25f, false).setAnchor(0.5f, 0.5f);
                Widget2 abilityFrame = Widget2.addClipContainer(abilityPanel, 20.0f, 147.0f, 570.0f, abilityCount * 90, 0, 805, false);
                abilityFrame = Widget2.addTemplate(abilityFrame, 0.0f, 0.0f, 570.0f, 90.0f, 0, 810);
                Widget2 abilityHeader = Widget2.addPanel(abilityFrame, 0.0f, 0.0f, 570.0f, 90.0f, 0, 810, "art/block", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff);
                Widget2.addLabel(abilityHeader, 10.0f, 14.0f, 100.0f, 26.0f, 0, 820, "", "hdr", 24.0f, 0x00ffffff, 1, 1, false);
                Widget2.addImage(abilityHeader, 10.0f, 42.0f, 40.0f, 40.0f, 0, 825, "", -1, 0.0f, 0.0f, 1.0f, 1.0f);
                Widget2.addLabel(abilityHeader, 52.0f, 52.0f, 22.0f, 22.0f, 0, 825, "", "hdr", 24.0f, 0x00ffffff, 1, 1, false);
                Widget2.addLabel(abilityFrame, 130.0f, 0.0f, 440.0f, 90.0f, 0, 821, "", "txt", 20.0f, 0x00ffffff, 1, 1, true);
                Widget2.addLabel(abilityFrame, 130.0f, 15.0f, 440.0f, 30.0f, 0, 822, "", "txt", 20.0f, 0x00ffffff, 1, 1, true);
                Widget2.addLabel(abilityFrame, 130.0f, 45.0f, 440.0f, 30.0f, 0, 823, "", "txt", 20.0f, 0x00ffffff, 1, 1, true);
            }
        }

        Widget2.addButton(root, 0.0f, 0.0f, 640.0f, 960.0f, 0, 900, "", "", false, 0.0f, false).setVisible(false);
        Widget2 bonusPanel = Widget2.addGroup(root, 0.0f, panelOffset, 640.0f, 150.0f, 126, 902).setVisible(false);
        Widget2 bonusFrame = Widget2.addPanel(bonusPanel, 0.0f, 0.0f, 640.0f, 150.0f, 0, 902, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff);
        Widget2.addPanel(bonusFrame, 6.0f, 6.0f, 640.0f, 150.0f, 0, 901, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff).setZOrder(-1);
        Widget2.addLabel(bonusFrame, 0.0f, 0.0f, 600.0f, 150.0f, 30, 902, "BONUS", "hdr", 40.0f, 0, 4, 1, true);
        Widget2.addButton(root, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1200, "", "", false, 0.0f, false).setVisible(false);
        Widget2 videoButton = Widget2.addGroup(boardRoot, 0.0f, 0.0f, boardTop * 9.0f, boardTop * 8.0f, 6174, 1201);
        videoButton = Widget2.addButton(videoButton, 0.0f, 0.0f, 490.0f, 100.0f, 124, 1202, "art/button_video_offer", "button_1", true, 0.0f, true);
        videoButton = videoButton.setVisible(false).setAnchor(0.5f, 0.5f).setTextAlign(4).setAlpha(0.0f);
        Widget2.addLabel(videoButton, 0.0f, -1.0f, 340.0f, 100.0f, 30, 1203, "Watch a video for a head start.", "hdr", 30.0f, 0x00ffffff, 1, 0, true);
        Widget2.addImage(videoButton, -48.0f, -50.0f, 167.0f, 134.0f, 10, 1204, "art/totem", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addImage(root, 0.0f, 0.0f, 211.0f, 145.0f, 122, 1205, "art/totem2", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false).setAnchor(0.5f, 0.5f);
        Widget2.addButton(videoButton, -10.0f, -10.0f, 60.0f, 60.0f, 18, 1206, "art/redx", "button_1", false, 0.25f, false).setAnchor(0.5f, 0.5f);

        applyLayout();

        return 0;
    }
    BaseScreen handle = null;
    int moveCount = 0;
    int tileIndex = -1;
    float originX = 0.0F;
    int resourceBase = 0;
    Widget pointer = null;
    boolean resultShown = false;
    boolean[] portraitHighlighted = new boolean[2];
    int touchColumn = -1;
    int abilityIndex = -1;
    float shakeTime = 0.0F;
    int comboLevel = 0;
    boolean[] starShown = new boolean[3];
    TileBoard previewBoard = null;
    float fadeTime = 0.0F;
    TutorialLayer tutorial = null;
    float shakeOffset = 0.0F;
    boolean autoPlay = true;
    float hintTimer = 0.0F;
    float idleTimer = 0.0F;
    boolean metalLevel = false;
    boolean secondStoneLevel = false;
    int[] stunCount = new int[2];
    boolean hasRequestedExit = false;
    int pendingAction = -1;
    int balloonCount = 0;
    float bonusTime = 0.0F;

    public final int clearSelection2() {
        refreshTurnDisplay();
        updateOverlay();
        setScrollOffset(0.0f);
        return 0;
    }

    /**
     * cellSize holds the tile size here, and getRowY and getMarkerPosition read it. The three
     * widgets are created on the first layout and only resized after that.
     */
    public final int layoutSprites() {
        this.originX = this.board.getOriginX();
        this.originY = this.board.getOriginY();
        this.cellSize = this.board.getTileSize();
        if (this.enemyHealthBar != null) {
            this.enemyHealthBar.setSize(this.board.getWidth(), this.board.getHeight());
        } else {
            this.enemyHealthBar = Widget.create(this.board, 453, 0.0f, 0.0f, this.board.getWidth(), this.board.getHeight(), 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 16777215);
        }
        if (this.cursor != null) {
            this.cursor.setSize(this.board.getWidth(), this.board.getHeight());
        } else {
            this.cursor = Widget.create(this.board, 454, 0.0f, 0.0f, this.board.getWidth(), this.board.getHeight(), 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 16777215);
        }
        // The cursor shows only the board below originY, so a token above the first row is hidden.
        this.cursor.setBounds(0.0f, this.originY, this.cursor.getWidth(), this.cursor.getHeight() - this.originY);
        if (this.pointer != null) {
            this.pointer.setSize(this.board.getWidth(), this.board.getHeight());
        } else {
            this.pointer = Widget.create(this.board, 455, 0.0f, 0.0f, this.board.getWidth(), this.board.getHeight(), 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 16777215);
        }
        return 0;
    }

    public final int layoutPortraits() {
        if (this.level.goalType == 1) {
            getLabel(201, true).setText(Constants.formatNumber(this.level.scoreGoal));
        }
        return 0;
    }

    public final int getStoneCount() {
        int total = this.resourceBase;
        return this.metalLevel ? total + this.board2.getScene().getLineLength(BoardRules.getBlockerId("metal"))
                : this.secondStoneLevel ? total + this.board2.getScene().getLineLength(BoardRules.getBlockerId("stone2"))
                : total + this.board2.getScene().getLineLength(BoardRules.getBlockerId("stone"));
    }

    public final int getPlanCount() {
        return this.metalLevel ? 0 + this.board2.getScene().getLineLength(BoardRules.getBlockerId("plan_m")) + this.board2.getScene().getLineLength(BoardRules.getBlockerId("metal"))
                : this.secondStoneLevel ? 0 + this.board2.getScene().getLineLength(BoardRules.getBlockerId("plan2")) + this.board2.getScene().getLineLength(BoardRules.getBlockerId("plan3")) + this.board2.getScene().getLineLength(BoardRules.getBlockerId("stone2"))
                : 0 + this.board2.getScene().getLineLength(BoardRules.getBlockerId("plan")) + this.board2.getScene().getLineLength(BoardRules.getBlockerId("stone"));
    }

    public final int updateMoveCounter() {
        getLabel(242, true).setText(String.valueOf(this.lastLevel) + "/" + String.valueOf(this.bonusTicks));
        return 0;
    }

    public final int updateHealthBars() {
        Widget bar = getActor(412, true);
        if (this.level.stars[2] > 0) {
            for (int i2 = 0; i2 < 3; i2++) {
                bar.getBar(414 + i2, false).setWidth((float) this.level.stars[i2] / this.level.stars[2] * bar.getWidth());
            }
        } else {
            bar.setVisible(false);
        }
        return 0;
    }

    public final int refreshCardSlots() {
        this.level.resetState();
        for (int index = 0; index < StringUtils.arrayLength(this.level.players); index++) {
            initPanelEvent(index);
        }
        return 0;
    }

    public final int flipHandSides() {
        for (int index = 0; index <= 1; index++) {
            Widget handWidget = getWidget(475 + index, true);
            if (handWidget != null) {
                if (ScreenManager.isMirrored()) {
                    handWidget.setChildOrder(handWidget.getChild(140, false), handWidget.getChild(481, false));
                } else {
                    handWidget.setChildOrder(handWidget.getChild(481, false), handWidget.getChild(140, false));
                }
            }
        }
        return 0;
    }

    public final int layoutPortraitsAndBars() {
        Widget2 portrait1 = getRootWidget().findChild(475, true);
        Widget2 portrait2 = getRootWidget().findChild(476, true);
        if (getLevelType() == 999) {
            Widget2 center = getRootWidget().findChild(449, true);
            Widget2 centNode = center.findNode(450, true);
            if (portrait1 != null) {
                Widget label = getButton(90, true);
                if (label != null) {
                    float left = portrait1.getX();
                    float right = portrait1.getWidth() + left;
                    float diff = (center.getX() + centNode.getX() - centNode.getWidth() / 2.0f - right) * 0.7f;
                    if (diff > 0.0f) {
                        label.setWidth(label.getWidth() + diff);
                        Widget bar = getActor(130, true);
                        if (bar != null) {
                            bar.setWidth(diff + bar.getWidth());
                        }
                    }
                }
            }
            if (portrait2 != null) {
                Widget label2 = getButton(91, true);
                if (label2 != null) {
                    float centerRight = center.getX() + centNode.getX() + centNode.getWidth() / 2.0f;
                    float diff = (portrait2.getX() - centerRight) * 0.7f;
                    if (diff > 0.0f) {
                        label2.setWidth(label2.getWidth() - diff);
                        Widget bar = getActor(131, true);
                        if (bar != null) {
                            bar.setWidth(bar.getWidth() - diff);
                        }
                    }
                }
            }
        } else {
            float right = portrait1.getX() + portrait1.getWidth();
            float diff = (portrait2.getX() - right) * 0.4f;
            if (diff > 0.0f) {
                if (portrait1 != null) {
                    Widget label = getButton(90, true);
                    if (label != null) {
                        label.setWidth(label.getWidth() + diff);
                        Widget bar = getActor(130, true);
                        if (bar != null) {
                            bar.setWidth(bar.getWidth() + diff);
                        }
                    }
                }
                if (portrait2 != null) {
                    Widget label2 = getButton(91, true);
                    if (label2 != null) {
                        label2.setWidth(label2.getWidth() - diff);
                        Widget bar = getActor(131, true);
                        if (bar != null) {
                            bar.setWidth(bar.getWidth() - diff);
                        }
                    }
                }
            }
        }
        return 0;
    }

    public final int flashPortrait() {
        Animations.flash(getWidget(476, false).getChild(140, false), 0.3f, getSideFlags(1) + 16);
        return 0;
    }

    /**
     * The flag makes repeated calls harmless: the pending life loss marked on entry is cleared once
     * per awaitingInput being set.
     */
    public final int clearHighlight() {
        if (this.awaitingInput) {
            GameState.resetLostLives();
            this.awaitingInput = false;
        }
        return 0;
    }

    public final int resetAnnouncements() {
        this.level.updateState();
        SoundSettings.playOneShot("announcement_awesome", 0, false);
        SoundSettings.playOneShot("announcement_epic", 0, false);
        SoundSettings.playOneShot("announcement_heroic", 0, false);
        SoundSettings.playOneShot("announcement_powerful", 0, false);
        SoundSettings.playOneShot("announcement_smashing", 0, false);
        SoundSettings.playOneShot("countdown_decrease_bonus", 0, false);
        SoundSettings.playOneShot("noturns_left", 0, false);
        SoundSettings.playOneShot("1turn_left", 0, false);
        SoundSettings.playOneShot("2turns_left", 0, false);
        SoundSettings.playOneShot("3turns_left", 0, false);
        SoundSettings.playOneShot("score_accomplished", 0, false);
        SoundSettings.playOneShot("game_over_fail", 0, false);
        SoundSettings.playOneShot("music_level_lose", 0, false);
        SoundSettings.playOneShot("suggested_move_jiggle", 0, false);
        SoundSettings.playOneShot("game_over_fail", 0, false);
        SoundSettings.playOneShot("stars_1", 0, false);
        SoundSettings.playOneShot("stars_2", 0, false);
        SoundSettings.playOneShot("stars_3", 0, false);
        SoundSettings.playOneShot("swish", 0, false);
        SoundSettings.playOneShot("chest_jiggle", 0, false);
        SoundSettings.playOneShot("alert_low_hp", 0, false);
        Widget handWidget = getWidget(650, true);
        if (handWidget != null) {
            SpineActor spine = handWidget.findSpine(140, true);
            if (spine != null) {
                spine.fireEvent((SortedStringMapB) null);
            }
        }
        for (int index = 0; index < StringUtils.arrayLength(this.level.players); index++) {
            replayPanelEvent(index);
        }
        return 0;
    }

    @Override
    public final int onIdle() {
        return 0;
    }

    public final boolean hasPendingAnimations() {
        return this.animationLock > 0;
    }

    /**
     * Stun text and effects are cleared only for sides with a nonzero stun tier. Player 0 plays
     * the combat defeat when health is zero or below, and the noncombat one otherwise; player 1
     * always plays the win. Each animation is followed by its queued idle.
     */
    public final int finishCombat() {
        SoundSettings.playSound("game_over_fail", 3, 0, false);
        hideTurnIndicators();
        for (int index2 = 0; index2 < 2; index2++) {
            if (this.comboCount[index2] != 0) {
                Widget handWidget = getWidget(475 + index2, true);
                Widget text = handWidget.getText(485, true);
                SpineActor spine = handWidget.findSpine(140, true);
                text.setVisible(false);
                if (spine != null) {
                    spine.removeAttachment("stun_fx");
                    spine.unpause();
                }
            }
        }
        if (this.board2.getScene().getCounters()[0].getHealth() <= 0.0f) {
            playActorAnimation(0, "defeated_combat", 100, -1.0f, false);
            setActorOverlay(0, "defeated_combat_idle", -1.0f);
        } else {
            playActorAnimation(0, "defeated_noncombat", 100, -1.0f, false);
            setActorOverlay(0, "defeated_noncombat_idle", -1.0f);
        }
        playActorAnimation(1, "win", 100, -1.0f, false);
        setActorOverlay(1, "win_idle", -1.0f);
        return 0;
    }

    public final float getAbilityY(int index, int index2, boolean y) {
        Widget label = getButton(index * 4 + 110 + index2, true);
        float z1 = label.getY();
        return y ? z1 + label.getHeight() * 0.5f : z1;
    }

    public final float getRowY(int index, boolean y) {
        float value = (index + 0.5f) * this.cellSize;
        return y ? value + (this.board.getScreenY() + this.originY) : value + this.board.getOriginY();
    }

    @Override
    public final int updateEffects(float elapsed) {
        if (!hasPendingAnimations()) {
            super.updateEffects(elapsed);
            for (int index = 0; index < StringUtils.arrayLength(this.effects); index++) {
                this.effects[index].update(elapsed);
            }
        }
        return 0;
    }

    @Override
    public final int onTouchMove(float x, float y) {
        if (this.replayController == null && (this.state == 30 || this.state == 40)) {
            int tileAtX = getColumnAt(x);
            int tileAtY = getRowAt(y);
            boolean tested;
            if (tileAtX == this.dragCol && tileAtY == this.dragRow) {
                tested = true;
            } else {
                tested = false;
            }
            if (tested != this.dragging) {
                this.dragging = tested;
                if (this.dialog != null) {
                    this.dialog.setHidden(tested);
                }
            }
        }
        return 0;
    }

    public final int setHoverIndex(int hoverSlot) {
        this.hoverSlot = hoverSlot;
        return 0;
    }

    public final int flashSlot(int index, float end) {
        Tweener.moveTo(getActor(496, false), getSlotX(0, index, true), getAbilityY(0, index, true), end, 2);
        return 0;
    }

    public final int playBalloonSound(DialogAction action) {
        int mask = -1;
        if (action.offset == 2) {
            mask = 262144;
        } else if (action.offset == 3) {
            mask = 524288;
        } else if (action.offset == 4) {
            mask = 65536;
        } else if (action.offset == 5) {
            mask = 131072;
        }
        Widget target = null;
        if (action.action == 7) {
            target = getWidget(475, false).getChild(140, false);
        } else if (action.action == 8) {
            if (StringUtils.arrayLength(this.level.players) == 2) {
                target = getWidget(476, false).getChild(140, false);
            }
        } else if (this.portraitIndex > 0) {
            target = getWidget(600, false).getChild((650 + this.portraitIndex) - 1, false);
        }
        if (target != null) {
            if (mask != -1) {
                Animations.slideOut(target, 0.3f, mask);
            } else if (action.offset == 1) {
                AnimUtil.fade(target, 0.0f, 0.5f, 131072);
            } else {
                target.setVisible(false);
            }
        }
        return 0;
    }

    public final int drawTargetArrow(Piece piece, float startDelay, boolean ping) {
        if (piece != null) {
            Widget arrow = getActor(496, false);
            float x = getColumnX(piece.getTile().getX(), true);
            float y = getRowY(piece.getTile().getY(), true);
            if (startDelay <= 0.0f) {
                arrow.setPosition(x, y);
            } else if (ping) {
                Tweener.moveTo(arrow, x, y, startDelay, 2);
            } else {
                Tweener.moveTo(arrow, x, y, startDelay, 0);
            }
        }
        return 0;
    }

    public final int addParticle(Messenger effect) {
        this.match5Objects.add(effect);
        return 0;
    }

    public final int getCount(String countId) {
        if (countId.compareTo("force_double_hit") == 0) {
            this.doubleHitFlag = 1;
        }
        return 0;
    }

    public final Vec2 drawCastLine(Vec2 vec, float delay, float dur) {
        Widget label = getButton(90, true);
        float x = label.getX() + label.getBoundsWidth() / 2.0f;
        float top = label.getY();
        float y = label.getBoundsHeight() + top;
        getWidgets().setPosition(vec.x, vec.y);
        getWidgets().setPivot(x / getWidgets().getWidth(), y / getWidgets().getHeight());
        getWidgets().setVisibleRecursive(true, true);
        Tweener.moveTo(getWidgets(), x, y, dur, 2);
        getWidgets().setScale(delay, delay);
        getWidgets().scaleTo(1.0f, dur, 2);
        getWidget(1, false).setAlpha(0.0f);
        AnimUtil.fade(getWidget(1, false), 1.0f, dur * 2.0f, 262146);
        return new Vec2().set(x, y);
    }

    public final String getPortraitPath(int index, String imageBase) {
        return index < StringUtils.arrayLength(this.level.players) && this.level.players[index].character != null ? this.level.players[index].character.image.length() != 0 ? "art/" + this.level.players[index].character.image : "art/developer/portrait_" + this.level.players[index].character.id + "_full" : "";
    }

    public final boolean isEnabledAt(int index, int index2) {
        return index < StringUtils.arrayLength(this.effects) ? this.effects[index].canAct(index2) : false;
    }

    public final boolean canEndTurn() {
        return this.state == 21 && this.board2.getScene().isIdle();
    }

    public final float getScaledTimeValue() {
        return getButton(90, true).getBoundsHeight();
    }

    public final int getCurrentTurn() {
        return this.chapterBonus;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public final boolean isReady() {
        return (this.state == 60 || this.state == 61 || this.state == 62) ? false : true;
    }

    public final int setCameraY(float cameraY) {
        this.cameraY = cameraY;
        return 0;
    }

    @Override
    public final int onTouchUp(float x, float y) {
        if (this.replayController == null && (this.state == 30 || this.state == 40)) {
            if (this.dialog != null) {
                this.dialog.setHidden(false);
            }
            if (this.dragging) {
                tryPlayMove(this.dragCol, this.dragRow);
            }
            clearSelection2();
        }
        return 0;
    }

    public final int flashSlotAlt(int index, float end) {
        Tweener.moveTo(getActor(496, false), getSlotX(1, index, true), getAbilityY(1, index, true), end, 2);
        return 0;
    }

    public final int addScore(int side, int score) {
        int count = StringUtils.arrayLength(this.level.clearGoals);
        for (int index2 = 0; index2 < 2; index2++) {
            if (index2 < count && this.level.clearGoals[index2].blockId == side) {
                this.selectionIds[index2] += score;
                break;
            }
        }
        return 0;
    }

    public final int setEnabledSlot(int index, boolean enabled) {
        return index < StringUtils.arrayLength(this.effects) ? this.effects[index].setEnabled(enabled) : 0;
    }

    public final int showAnnouncement(DialogAction action) {
        Widget target = null;
        if (action.action == 10) {
            target = getWidget(475, false).getChild(140, false);
        } else if (action.action == 11) {
            if (StringUtils.arrayLength(this.level.players) == 2) {
                target = getWidget(476, false).getChild(140, false);
            }
        } else if (this.portraitIndex > 0) {
            target = getWidget(600, false).getChild((650 + this.portraitIndex) - 1, false);
        }
        if (target != null) {
            SpineActor spine = target.findSpine(140, true);
            if (spine != null) {
                if (action.text2.length() != 0) {
                    spine.playAnimation(action.text, false, -1.0f, false);
                    spine.setAnimation(action.text2, true, -1.0f, false);
                } else {
                    spine.playAnimation(action.text, true, -1.0f, false);
                }
            }
        }
        return 0;
    }

    public final int removeParticle(Messenger effect) {
        this.match5Objects.remove(effect);
        return 0;
    }

    public final int setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return 0;
    }

    public final Vec2 getTextSize(int slot, String animation) {
        Vec2 vec = new Vec2().set(0.0f, 0.0f);
        Widget2 text = getRootWidget().findConfig(452, true);
        vec.x = text.getWidth();
        vec.y = text.getHeight();
        if (slot != -1 && animation.length() != 0) {
            SpineActor spine = getWidget(475 + slot, true).findSpine(140, true);
            if (spine != null) {
                Slot slot2 = spine.findSlot(animation);
                if (slot2 != null) {
                    vec.x = slot2.x * spine.getScaleX();
                    vec.y = spine.getScaleY() * slot2.y;
                }
            }
        }
        return vec;
    }

    @Override
    public final Widget findWidget(String widgetId) {
        return widgetId.compareTo("mulligan") == 0 ? getButton(490, true) : widgetId.compareTo("swap") == 0 ? getButton(492, true) : widgetId.compareTo("shuffle") == 0 ? getButton(491, true) : widgetId.compareTo("stun") == 0 ? getButton(491, true) : widgetId.compareTo("finger") == 0 ? getActor(495, true) : widgetId.compareTo("my health") == 0 ? getWidget(475, false).getBar(484, false) : widgetId.compareTo("enemy health") == 0 ? getWidget(476, false).getBar(484, false) : widgetId.compareTo("goal") == 0 ? getWidget(470, true) : widgetId.compareTo("turn") == 0 ? getWidget(483, true) : widgetId.compareTo("score bar") == 0 ? getLabel(201, true) : widgetId.compareTo("p0ability0") == 0 ? getButton(110, true) : widgetId.compareTo("p0ability1") == 0 ? getButton(111, true) : widgetId.compareTo("p0ability2") == 0 ? getButton(112, true) : widgetId.compareTo("p0ability3") == 0 ? getButton(113, true) : widgetId.compareTo("p1ability0") == 0 ? getButton(114, true) : widgetId.compareTo("p1ability1") == 0 ? getButton(115, true) : widgetId.compareTo("p1ability2") == 0 ? getButton(116, true) : widgetId.compareTo("p1ability3") == 0 ? getButton(117, true) : widgetId.compareTo("portrait0") == 0 ? getWidget(475, false).getChild(90, true) : widgetId.compareTo("portrait1") == 0 ? getWidget(476, false).getChild(91, true) : null;
    }

    public final CharacterData getCharacter(int index) {
        return StringUtils.arrayLength(this.level.players) > index ? this.level.players[index].character : null;
    }

    @Override
    public final float getScaledTime(float speed) {
        if (SceneDirector.getCurrentScene() != null && SceneDirector.getCurrentScene().getName().compareTo("Map") == 0) {
            speed = 0.5f;
        }
        return super.getScaledTime(speed);
    }

    public final int setPortraitHighlight(int index, boolean show) {
        portraitHighlighted[index] = show;
        if (index == 0) {
            Widget handWidget = getWidget(475, false).getChild(140, false);
            Widget2 handNode = handWidget.getLayout();
            if (show) {
                Widget otherHand = getWidget(476, false).getChild(140, false);
                handWidget.setPosition(handNode.getX() + (otherHand.getX() - handWidget.getX()), handNode.getY() + (otherHand.getY() - handWidget.getY()));
            } else {
                handWidget.setPosition(handNode.getX(), handNode.getY());
            }
        }
        return 0;
    }

    public final int spawnBalloon(DialogAction action) {
        if (this.balloonCount < 3) {
            int index = 681 + this.balloonCount;
            int indexX;
            if (action.action == 1) {
                index = index + 3;
                indexX = 0;
            } else if (action.action == 2) {
                index = index + 6;
                indexX = 1;
            } else {
                indexX = -1;
            }
            if (indexX == 0 || indexX == 1) {
                StyleIterator iterator = this.level.styles.iterator();
                boolean empty = true;
                while (iterator.hasNext()) {
                    DialogAction dialogAct = iterator.next();
                    if ((indexX == 0 && dialogAct.action == 4) || (indexX == 1 && dialogAct.action == 5)) {
                        empty = false;
                        break;
                    }
                }
                // Flash the speaker's portrait only when no matching action is queued
                if (empty) {
                    if (indexX == 0) {
                        Animations.flash(getWidget(475, false).getChild(140, false), 0.3f, getSideFlags(0) + 16);
                    } else if (indexX == 1) {
                        Animations.flash(getWidget(476, false).getChild(140, false), 0.3f, getSideFlags(1) + 16);
                    }
                }
            }
            if (!this.active && indexX != -1) {
                CharacterData char2 = this.level.players[indexX].character;
                if (this.balloonCount == 1) {
                    SoundSettings.playSound(char2.soundBank2, 2, 0, false);
                } else {
                    SoundSettings.playSound(char2.soundBank1, 2, 0, false);
                }
            }
            NineSliceSprite sprite = getWidget(600, false).findSprite(index, false);
            if (indexX == 0) {
                if (getLevelType() == 998) {
                    sprite.setTextureName("art/balloon0");
                    sprite.setInsets(0.5f, 0.5f, 1.0f, 1.0f);
                } else {
                    sprite.setTextureName("art/balloon1_" + String.valueOf(this.balloonCount + 1));
                }
            } else if (indexX == 1) {
                sprite.setTextureName("art/balloon2_" + String.valueOf(this.balloonCount + 1));
            } else {
                sprite.setTextureName("art/balloon0");
            }
            sprite.setVisible(true);
            sprite.setScale(0.0f, 0.0f);
            sprite.scaleTo(1.0f, 0.3f, 16);
            this.balloonDelay = 0.3f;
            this.balloonCount++;
        }
        return 0;
    }

    public final int addBanner(Messenger effect) {
        this.match5Positions.remove(effect);
        return 0;
    }

    public final int playFocusEffect(boolean repeat) {
        if (repeat) {
            BlinkingSprite.create(this.getWidgets(), 5, 0.006f, 0.006f, 0.015f, 0);
        } else {
            BlinkingSprite.create(this.getWidgets(), 5, 0.006f, 0.006f, 0.033f, 131072);
        }
        return 0;
    }

    public final Vec2 getMarkerPosition(int index) {
        Vec2 pos = getAnchorPosition(index, 0, -1);
        pos.y -= this.cellSize * 2.0f;
        return pos;
    }

    public final Widget getHealthBar() {
        return this.cursor;
    }

    public final boolean hasMatchingCard(int index, int handValue) {
        if (StringUtils.arrayLength(this.board2.getScene().getCounters()) > index) {
            CharacterState state = this.board2.getScene().getCounters()[index];
            if (matchesCard(state.getPrimaryAbility(), handValue)) {
                return true;
            }
            if (matchesCard(state.getSecondaryAbility(), handValue)) {
                return true;
            }
            int total = StringUtils.arrayLength(state.getAbilities());
            for (int index2 = 0; index2 < total; index2++) {
                if (matchesCard(state.getAbilities()[index2], handValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int tryPlayMove(int x, int y) {
        if (this.replayController == null) {
            PlacementSpec cell = this.board2.getCell(x, y);
            if (cell != null) {
                if ((this.state == 30 && !this.activeAbility.targetEmpty) || (this.state == 40 && !this.abilityText.targetEmpty)) {
                    Piece piece = this.board2.getScene().getTile(x, y);
                    if (piece == null || piece.getState() != 0) {
                        SoundSettings.playSound("invalid_move", 3, 0, false);
                        return 0;
                    }
                }
                if (this.state == 30) {
                    setState(21);
                    useAbility(6, -1, -1, cell.getX(), cell.getY());
                } else if (this.state == 40) {
                    int index = this.pendingSlot - 490;
                    int ability = this.powerIds[index];
                    if (this.board2.getScene().getCounters()[0].tryUsePower(ability, cell.getY(), cell.getX())) {
                        setState(21);
                        this.pendingSlot = -1;
                        this.abilityText = null;
                        Animations.slideOut(getButton(486, true), 0.3f, 262152);
                    }
                }
            }
        }
        return 0;
    }

    public final int getPortraitColor(int index, boolean hover) {
        if (index >= StringUtils.arrayLength(this.level.players) || this.level.players[index].character == null) {
            return index == 0 ? -180 : -230;
        }
        return hover ? this.level.players[index].character.portraitOffsetX : this.level.players[index].character.offsetX;
    }

    public final int setAnimationLock(boolean active) {
        if (active) {
            this.animationLock++;
        } else if (this.animationLock > 0) {
            this.animationLock--;
        }
        return 0;
    }

    public final Widget getCardSlot(int index) {
        int total = StringUtils.arrayLength(this.level.collectGoals);
        return (index < 0 || index >= total) ? null : getWidget(210 + index, true);
    }

    @Override
    public final boolean onCancel() {
        switch (this.state) {
            case 1:
            case 2:
            case 21:
                finishTurn(true);
                break;
            case 10:
                break;
            case 22:
            case 23:
                onButtonEvent(806, null, null);
                break;
            case 30:
            case 31:
            case 40:
            case 41:
                onButtonEvent(487, null, null);
                break;
            case 32:
            case 33:
            case 42:
                break;
            case 60:
            case 61:
            case 62:
                onButtonEvent(900, null, null);
                break;
            default:
                break;
        }
        return true;
    }
    EventData eventData = null;
    int stageIndex = 0;
    String panelText = "";
    boolean spawnComplete = false;
    boolean turnOver = false;
    int roundNumber = 0;
    boolean bonusEvent = false;
    int liveEnemies = 0;

    EffectList activeEffects = new EffectList().init();
    EffectList pendingEffects = new EffectList().init();
    Widget overlayNode = null;
    float cellSize = 0.0F;
    float selectionTimer = 0.0F;
    int hoverIndex = -1;
    float hoverTimer = 0.0F;
    float boardOffsetX = 0.0F;
    float boardOffsetY = 0.0F;
    Widget boardNode = null;
    Gear[][] hand = new Gear[2][];
    int handSize = 0;
    Widget[] slotMarkers = new Widget[0];
    int slotMarkerCount = 0;
    int scoreTotal = 0;
    Widget scoreNode = null;
    boolean specialRequested = false;
    int previousState = 0;
    int selectedPowerView = -1;
    Gear selectedAbility = null;
    int abilityPhase = 0;
    int targetRow = -1;
    int targetColumn = -1;
    boolean abilityFinished = false;
    int pendingHits = 0;
    int hitCount = 0;
    int damageDealt = 0;
    boolean[] sideReady = new boolean[2];
    float shakeTimer = 0.0F;
    int dragColumn = -1;
    boolean aiming = false;
    int aimRow = -1;
    int aimColumn = -1;
    Piece aimShot = null;
    float powerPulse = 0.0F;
    int readyPowerCount = 0;
    boolean[] powerPending = new boolean[3];
    float previewTimer = 0.0F;
    LootTable headstart = null;
    float layoutScale = 0.0F;
    float layoutOffsetX = 0.0F;
    float layoutOffsetY = 0.0F;
    float layoutWidth = 0.0F;
    int tokenIndex = -1;
    String buildTokenName = "token_build";
    boolean buildTokenUsed = false;
    String stoneTokenName = "token_stone";
    boolean stoneTokenUsed = false;
    int[] tokenCounts = new int[2];
    int[] tokenTargets = new int[2];
    int[] tokenBonus = new int[2];
    int[] tokenSpent = new int[2];
    int[][] tokenRows = new int[2][];
    int[][] tokenColumns = new int[2][];
    boolean[][] tokenFlags = new boolean[2][];
    int[] sideHealth = new int[2];
    int[] sideMaxHealth = new int[2];
    int[] sideShield = new int[2];
    int[] powerCharges = new int[3];
    int[] powerCosts = new int[3];
    int turnCount = 0;
    int matchCount = 0;
    int bestCombo = 0;
    boolean tutorialActive = false;
    int tutorialStep = 0;
    boolean victory = false;
    boolean defeat = false;
    int resultIndex = -1;
    float resultTimer = 0.0F;
    float resultFade = 0.0F;
    int rewardAmount = 0;
    float rewardTimer = 0.0F;
    int rewardIndex = -1;
    int starCount = 0;
    int highlightedColumn = -1;
    boolean highlightVisible = false;
    int hintColumn = -1;
    boolean hintDismissed = false;
    BaseScreen popup = null;
    int[] rewardIds = new int[3];
    int[] sideRewards = new int[2];
    int[] rewardCounts = new int[3];
    int rewardCount = 0;
    int pendingRow = -1;
    int pendingColumn = -1;
    int spawnCount = 0;
    int spawnTarget = 0;
    boolean spawnQueued = false;
    float spawnTimer = 0.0F;
    int spawnIndex = -1;
    float scrollOffset = 0.0F;
    int scrollIndex = 0;
    float scrollSpeed = 12.0F;
    int frameCount = 0;

    public static int getActiveLevelId() {
        return instance != null && instance.level != null ? instance.level.levelNumber : -1;
    }

    public static int getCurrentLevelIndex() {
        return instance != null && instance.level != null ? instance.level.goalType : -1;
    }

    public static String getTokenArt(int i) {
        return i == 0 ? "art/token_defense"
                : i == 1 ? "art/token_luck" : i == 2 ? "art/token_brain" : i == 3 ? "art/token_speed" : "";
    }

    public final int advanceAbilityAnimation() {
        abilityStep++;
        int caster = selectedState.getSlotIndex();
        if (abilityStep == 1) {
            playActorAnimation(caster, "ability_" + activeAbility.name + "_start", 100, 0.0F, true);
        } else if (abilityStep == activeAbility.animSequenceCount) {
            playActorAnimation(caster, "ability_" + activeAbility.name + "_end", 100, 0.0F, false);
        } else if (activeAbility.animSequenceCount == 3) {
            playActorAnimation(caster, "ability_" + activeAbility.name + "_middle", 100, 0.0F, false);
        } else {
            playActorAnimation(caster, "ability_" + activeAbility.name + "_middle" + String.valueOf(abilityStep - 1), 100, 0.0F, false);
        }
        if (abilityStep == activeAbility.animSequenceOffset) {
            applyAbilityHit(caster, true);
        } else {
            applyAbilityHit(caster, false);
        }
        return 0;
    }

    public final boolean isDragging() {
        return dragging;
    }

    public final int cancelSelection() {
        if (state == 41 && board2.getScene().isOver()) {
            board2.getScene().clearHint();
        } else {
            board2.getScene().clearHint();
            if (state != 40 && state != 41) {
                if (state == 30 || state == 31) {
                    useAbility(2, -1, -1, -1, -1);
                }
            } else {
                // power buttons use view ids 490..492
                int slot = pendingSlot - 490;
                GameState.getBoosterSlot(powerIds[slot]).setBlocked(false);
                setState(21);
                pendingSlot = -1;
                abilityText = null;
                setActorOverlay(0, "", -1.0F);
                Animations.fadeOut(findSprite(486, true), 0.3F, 262152);
            }
        }
        return 0;
    }

    public final int clearAim() {
        aiming = false;
        aimRow = -1;
        aimColumn = -1;
        aimShot = null;
        return 0;
    }

    public final int pulsePowerButtons() {
        powerPulse = 0.8F;
        Widget firstButton = findNode(475, true);
        if (firstButton != null) {
            Widget icon = firstButton.getChildNode(481, true);
            Widget image = firstButton.getChildImage(484, true);
            if (icon != null) {
                AnimUtil.create(icon, 1, 0.08F, 0.0F, 0.025F, 65536);
            }
            if (image != null) {
                AnimUtil.create(image, 1, 0.08F, 0.0F, 0.025F, 65536);
            }
        }
        Widget secondButton = findNode(476, true);
        if (secondButton != null) {
            Widget icon = secondButton.getChildNode(481, true);
            Widget image = secondButton.getChildImage(484, true);
            if (icon != null) {
                AnimUtil.create(icon, 1, 0.08F, 0.0F, 0.025F, 65536);
            }
            if (image != null) {
                AnimUtil.create(image, 1, 0.08F, 0.0F, 0.025F, 65536);
            }
        }
        Widget badge = findNode(449, true);
        if (badge != null) {
            AnimUtil.create(badge, 1, 0.08F * 0.28F, 0.0F, 0.025F, 65536);
        }
        if (readyPowerCount > 0) {
            for (int i = 0; i < 3; i++) {
                int powerId = powerIds[i];
                if (powerId != -1) {
                    Booster power = GameState.getBoosterSlot(powerId);
                    if (power.getType() == 3) {
                        powerPending[i] = false;
                        i += 490;
                        Widget button = findSprite(i, true);
                        button.setImage("art/power_" + power.getInfo().name);
                        if (power.getCount() > 0) {
                            button.getChildText(494, false).setText(String.valueOf(power.getCount()));
                        } else {
                            button.getChildText(494, false).setText("");
                        }
                        if (button.hasEffect(65544)) {
                            button.startEffect(65544);
                        }
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    public final int layoutStoneRows() {
        NodeList rows = new NodeList().init();
        Widget container = findNode(600, false);
        StyleIterator styles = this.level.styles.iterator();
        int count = 0;
        while (styles.hasNext()) {
            DialogAction entry = styles.next();
            if (entry.action != 1 && entry.action != 2 && entry.action != 3) {
                continue;
            }
            // each action type has its own block of three row views
            int viewId = count + 681;
            if (entry.action == 1) {
                viewId += 3;
            } else if (entry.action == 2) {
                viewId += 6;
            }
            Widget row = container.getChildLayout(viewId, false);
            Widget label = row.getChildText(690, false);
            Widget wrapLabel = row.getChildText(691, false);
            label.setText(entry.text);
            float extraWidth;
            float extraHeight;
            if (label.getTextWidth() > label.getWidth() && label.getTextWidth() < wrapLabel.getWidth()) {
                extraWidth = label.getTextWidth() - label.getWidth();
                label.setWidth(label.getWidth() + extraWidth);
                wrapLabel.setText("");
                extraHeight = 0.0F;
            } else if (label.getTextWidth() > label.getWidth()) {
                // text too long for one line: move it to the wrapping label
                wrapLabel.setWidth((label.getTextWidth() * 0.5F <= wrapLabel.getWidth() ? label.getTextWidth() * 0.5F
                        : label.getTextWidth() * 0.65F <= wrapLabel.getWidth() ? label.getTextWidth() * 0.65F
                        : label.getTextWidth() * 0.8F <= wrapLabel.getWidth() ? label.getTextWidth() * 0.8F : wrapLabel.getWidth()) + label.getWidth());
                wrapLabel.setText(label.getText());
                extraWidth = 5.0F + (wrapLabel.getTextWidth() - label.getWidth());
                wrapLabel.setWidth(label.getWidth() + extraWidth);
                if (wrapLabel.getTextHeight() > label.getTextHeight()) {
                    extraHeight = wrapLabel.getTextHeight() - label.getTextHeight();
                    wrapLabel.setHeight(wrapLabel.getHeight() + extraHeight);
                } else {
                    extraHeight = 0.0F;
                }
                label.setText("");
            } else {
                wrapLabel.setText("");
                extraHeight = 0.0F;
                extraWidth = 0.0F;
            }
            if (extraWidth != 0.0F || extraHeight != 0.0F) {
                row.setSize(extraWidth + row.getWidth(), extraHeight + row.getHeight());
            }
            rows.add(row);
            count++;
        }
        if (count != 0) {
            // stack the rows upwards from the bottom of the list area
            Widget listArea = getRootNode().findWidget(692, true);
            float y = listArea.getBottom() + listArea.getSpacing();
            count--;
            for (; count >= 0; count--) {
                Widget rowNode = rows.get(count);
                float rowY = y - rowNode.getHeight() * (1.0F - rowNode.getAnchorY());
                rowNode.setY(rowY);
                float height = rowNode.getHeight();
                y = rowY - rowNode.getAnchorY() * height - listArea.getSpacing();
            }
        }
        return 0;
    }

    public final int refresh() {
        return 0;
    }

    public final int updateEnabledSlots() {
        // The enabledSlots rows are created empty, so each must already hold at least 4 entries
        // before this runs. A level with one character has one side.
        for (int side = 0; side < StringUtils.arrayLength(board2.getScene().getCounters()); side++) {
            for (int slot = 0; slot < 4; slot++) {
                // A color slot is in use when one of the side's abilities costs that color.
                enabledSlots[side][slot] = false;
                for (int card = 0; card < 4; card++) {
                    enabledSlots[side][slot] |= hasCharges(board2.getScene().getCounters()[side].getAbility(card), slot);
                }
            }
        }
        return 0;
    }

    public final boolean isStandardMode() {
        return !turnOver && target == null && animator == null && eventData == null;
    }

    public final EventData getEventData() {
        return eventData;
    }

    public final boolean isTurnOver() {
        return turnOver;
    }

    public final PowerInfo getVersusData() {
        return target;
    }

    public final Tournament getTournamentData() {
        return animator;
    }

    public final int ensureHeadstart() {
        if (headstart == null) {
            String saved = Prefs.getString("headstart", "");
            if (saved.length() != 0) {
                headstart = new LootTable().load(saved, this);
            } else {
                headstart = new LootTable().applyRule(this);
            }
        }
        return 0;
    }

    public final boolean isHeadstartAvailable() {
        if (headstart == null) {
            ensureHeadstart();
            headstart.pick(level.levelNumber, animator != null, target != null);
        }
        return headstart.isSelected();
    }

    public final int playHeadstartTransition() {
        Widget panel = findSprite(1202, true);
        findSprite(1200, true).setVisible(true);
        SoundSettings.playSound("swish", 0, 0, false);
        panel.fadeOut("", 0.25F);
        panel.slideOut("", 0.25F, false);
        return 0;
    }

    public final int tryStartHeadstart() {
        if (!isBusy() && isHeadstartAvailable() && !PlatformBridge.isDisabled()) {
            playHeadstartTransition();
            storeCallback = headstart;
            setState(50);
        }
        return 0;
    }

    public final int updateTurnIndicator() {
        if (level.combatMode && !board2.getScene().isStopped()) {
            if (board2.getScene().getGoalProgress() == 0) {
                AnimUtil.fade(findImage(130, true), 1.0F, 0.3F, 65538);
                AnimUtil.fade(findImage(131, true), 0.0F, 0.3F, 131074);
                getWidgets().setChildOrder(findNode(476, false), findNode(475, false));
            } else {
                AnimUtil.fade(findImage(130, true), 0.0F, 0.3F, 131074);
                AnimUtil.fade(findImage(131, true), 1.0F, 0.3F, 65538);
                getWidgets().setChildOrder(findNode(475, false), findNode(476, false));
            }
        } else {
            Widget firstButton = findNode(475, false);
            Widget secondButton = findNode(476, false);
            if (firstButton != null && secondButton != null) {
                getWidgets().setChildOrder(secondButton, firstButton);
            }
        }
        return 0;
    }

    public final float getLayoutScale() {
        return layoutScale;
    }

    public final int resetEffects() {
        EffectIterator effects = activeEffects.iterator();
        while (effects.hasNext()) {
            effects.next().reset();
        }
        return 0;
    }

    public final int hideTurnIndicators() {
        Widget turnText = findText(433, true);
        if (turnText != null) {
            turnText.startFade(40, 100, true);
        }
        Widget heroIndicator = findImage(130, true);
        if (heroIndicator != null) {
            AnimUtil.fade(heroIndicator, 0.0F, 0.3F, 131074);
        }
        Widget enemyIndicator = findImage(131, true);
        if (enemyIndicator != null) {
            AnimUtil.fade(enemyIndicator, 0.0F, 0.3F, 131074);
        }
        board2.getScene().clearHint();
        return 0;
    }

    public final int layoutLevelTitle() {
        Widget title = findText(902, true);
        Widget titleBox = findLayout(902, true);
        // scale relative to a 960 wide reference layout
        float scale = titleBox.getParent().getWidth() / 960.0F;
        title.setX(40.0F * scale);
        titleBox.setWidth(title.getTextWidth() + 80.0F * scale);
        titleBox.setX(titleBox.getParent().getWidth() / 2.0F - titleBox.getWidth() / 2.0F);
        findLayout(901, true).setWidth(title.getTextWidth() + scale * 80.0F);
        return 0;
    }

    public final int playVictory() {
        SoundSettings.playSound("score_accomplished", 3, 0, false);
        hideTurnIndicators();
        showMessage(level.endText, 1.25F, 21);
        playActorAnimation(0, "win", 100, -1.0F, false);
        setActorOverlay(0, "win_idle", -1.0F);
        if (StringUtils.arrayLength(board2.getScene().getCounters()) > 1) {
            int damageStage = board2.getScene().getCounters()[1].getLevelData().getData().character.adSlot2;
            if (damageStage > 0) {
                playActorAnimation(1, "damage" + String.valueOf(damageStage), 1, -1.0F, false);
            } else {
                playActorAnimation(1, "defeated", 100, -1.0F, false);
                setActorOverlay(1, "defeated_idle", -1.0F);
            }
        }
        return 0;
    }

    public final float getSlotX(int side, int slot, boolean offset) {
        Widget slotView = findSprite(side * 4 + 110 + slot, true);
        float x = slotView.getScreenX();
        if (offset) {
            if (side == 0) {
                x += slotView.getWidth() * 0.7F;
            } else {
                x += slotView.getWidth() * 0.3F;
            }
        }
        return x;
    }

    public final float getColumnX(int column, boolean onScreen) {
        float x = (column + 0.5F) * cellSize;
        return onScreen ? x + (board.getScreenX() + originX) : x + board.getOriginX();
    }

    public final float distanceTo(Piece projectile) {
        Widget origin = findImage(495, true);
        float dx = getColumnX(projectile.getTile().getX(), true) - origin.getCenterX();
        float dy = getRowY(projectile.getTile().getY(), true) - origin.getCenterY();
        return (float) Math.sqrt(dy * dy + dx * dx) / (eventData != null ? cellSize / 62.0F : cellSize / 67.0F);
    }
	int levelStep = 0;
	boolean skipIntro = false;
	int pendingValue = 0;
	int selectedColumn = -1;
	float m_dragX = 0.0F;
	Gear[][] sideItems = new Gear[2][];
	boolean stateUnlocked = false;
	int m_pendingSlot = -1;
	Gear selectedItem = null;
	int pendingItem = -1;
	boolean[] tutorialTriggered = new boolean[2];
	int targetX = -1;
	int targetY = -1;

	MovieView animation = null;
	float zoom = 1.0F;
	float startZoom = 0.0F;
	float endDelay = 0.0F;
	float introDelay = 0.0F;
	float introDuration = 0.0F;
	boolean stoneUsed = false;
	int tokenCount = 0;
	boolean skipRequested = false;
	int introState = -1;
	float skipCooldown = 0.0F;
	float introTimer = 0.0F;
	float scriptTimer = 0.0F;
	int scriptIndex = -1;
	boolean enemyArtShown = false;

	public final float getScale() {
		return this.cellSize;
	}

	public final int addBonus(int amount) {
		this.bonusTotal += amount;
		return 0;
	}

	public final int selectCard(int cardId, int slot) {
		for (int i = 0; i < StringUtils.arrayLength(this.powerIds); i++) {
			if (this.powerIds[i] == cardId) {
				this.board2.getScene().addCollected(cardId, slot);
				this.pendingSlot = i + 490;
				this.setState(42);
			}
		}

		return 0;
	}

	public final int getSlotAttack(int slot, boolean attack) {
		return slot < StringUtils.arrayLength(this.level.players) && this.level.players[slot].character != null ? (
				attack ? this.level.players[slot].character.portraitOffsetY : this.level.players[slot].character.offsetY
		) : -34;
	}

	public final float getSlotScale(int slot, boolean attack) {
		return slot < StringUtils.arrayLength(this.level.players) && this.level.players[slot].character != null ? (
				attack ? this.level.players[slot].character.portraitScale : this.level.players[slot].character.scale
		) : 1.0F;
	}

	public final int setDragX(float dragX) {
		this.m_dragX = dragX;
		return 0;
	}

	public final int finishTurn(boolean allowQuit) {
		this.setAnimationLock(false);

		if (this.state == 22) {
			Widget portrait = this.findPanel(801, true);
			if (portrait != null) {
				Animations.slideOut(portrait, 0.3F, 262152);
			}
		} else {
			Widget portrait = this.findPanel(802, true);
			if (portrait != null) {
				Animations.slideOut(portrait, 0.3F, 524296);
			}
		}

		this.getEngine();
		if (this.state < 21 && (this.animator == null || this.state < 10) || this.board2.getScene().getMode() == 25 || this.finished) {
			if (this.state < 21) {
				this.showTutorial();
			}
		} else {
			if (allowQuit) {
				new QuitDialog().attachGame(this);
				return 0;
			}

			if (!this.board2.getScene().isLevelComplete()) {
				this.quitGame();
				return 0;
			}

			this.board2.getScene().logLevelOver(false, 0, 0);
		}

		GameState.resetLostLives();
		this.leaveGame();
		return 0;
	}

	public final Widget findSlotGroup(int goalType) {
		Widget root = this.findPanel(470, false);

		int goalCount = StringUtils.arrayLength(this.level.clearGoals);
		for (int i = 0; i < 2; i++) {
			if (i < goalCount && this.level.clearGoals[i].blockId == goalType) {
				return root.findChild(i + 230, false)
						.findImage(232, false);
			}
		}

		return null;
	}

	public final Board getEngine() {
		return this.board2.getScene();
	}

	public final int getSelectedColumn() {
		return this.selectedColumn;
	}

	public final int updateDialogue(float dt) {
		if (this.introState != 696) {
			this.skipCooldown -= dt;
			int skipNow;
			if (this.skipRequested && this.skipCooldown <= 0.0F) {
				skipNow = 1;
			} else {
				skipNow = 0;
			}

			this.skipRequested = false;
			// a granted skip request fast-forwards the rest of the intro
			if (skipNow != 0) {
				this.skipIntro = true;
				skipNow = 0;
			}

			while (true) {
				int step = this.introState;
				if (step == -1) {
					if (this.level.cinematic.length() != 0) {
						this.introState = 635;
						this.introTimer = this.findTimeline(635, true).getDuration();
						if (!this.skipIntro) {
							return 0;
						}
					} else {
						this.findLabel(680, true).setText(String.valueOf(this.level.index + 1) + ". " + MiscUtils.toUpper(this.level.title));
						Animations.slideIn(this.findLabel(680, true), 0.3F, 65552);
						if (this.level.styles.size() == 0) {
							this.introState = 640;
							continue;
						}

						this.introState = 630;
					}
				} else {
					if (step == 630) {
						if (!this.isWaiting()) {
							this.scriptTimer += dt;
							while (true) {
								DialogAction action = this.level.styles.get(this.scriptIndex + 1);
								if (!(this.scriptTimer >= action.time) && !this.skipIntro && skipNow == 0) {
									break;
								}

								switch (action.action) {
									case 4:
										this.showBonusEffect(action);
										break;
									case 5:
										this.showBonusEffect(action);
										break;
									case 6:
										this.showBonusEffect(action);
										break;
									case 7:
										this.playBalloonSound(action);
										break;
									case 8:
										this.playBalloonSound(action);
										break;
									case 9:
										this.playBalloonSound(action);
										break;
									case 10:
										this.showAnnouncement(action);
										break;
									case 11:
										this.showAnnouncement(action);
										break;
									case 12:
										this.showAnnouncement(action);
										break;
									case 1:
										this.spawnBalloon(action);
										break;
									case 2:
										this.spawnBalloon(action);
										break;
									case 3:
										this.spawnBalloon(action);
										break;
									case 14:
										if (!this.skipIntro) {
											Widget image = this.findImage(2, true);
											if (action.text.length() != 0) {
												image.setImage("art/" + action.text);
												AnimUtil.fadeTo(image, 1.0F, 0.5F, 65536);
											} else {
												AnimUtil.fadeTo(image, 0.0F, 0.5F, 131072);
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
											SoundSettings.playSound(action.text, 2, 0, false);
										}
										break;
									case 16:
										if (!this.skipIntro) {
											Widget sprite = this.findSprite(695, true);
											sprite.setColor(action.value);
											sprite.setActive(true);
											sprite.setAlpha(1.0F);
											AnimUtil.fadeTo(sprite, 0.0F, 0.33F, 131072);
										}
										break;
								}

								this.scriptTimer = 0.0F;
								this.scriptIndex++;
								if (this.scriptIndex + 1 == this.level.styles.size()) {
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
								Animations.slideIn(this.findButton(696, true), 0.3F, 131088);
								this.findGroup(600, false).findButton(600, false).setActive(false);
								SoundSettings.playSound("popup_message", 2, 0, false);
								return 0;
							}

							this.setState(2);
							return 0;
						}

						Animations.slideIn(this.findPanel(475, false).findChild(140, false), 0.3F, this.getSideFlags(0) + 16);
						Animations.slideIn(this.findPanel(476, false).findChild(140, false), 0.3F, this.getSideFlags(1) + 16);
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

	public final int onPowerButton(int buttonId, boolean feedback) {
		if (this.replayController == null) {
			int boosterId = this.powerIds[buttonId - 490];
			Booster booster = GameState.getBoosterSlot(boosterId);
			if (this.state != 40 && this.state != 41) {
				this.getEngine();
				if (this.state == 21 && !this.board2.getScene().isResolving() && this.board2.getScene().getGoalProgress() == 0
						&& this.board2.getScene().getMode() == 2 && !this.board2.getScene().isLevelComplete()
						&& !this.board2.getScene().isAnimating()) {
					CharacterState player = this.board2.getScene().getCounters()[0];
					this.getEngine();
					if (!this.board2.getScene().isResolving() && this.board2.getScene().getGoalProgress() == 0
							&& this.board2.getScene().getMode() == 2
							&& GameState.applyBoosterChecked(boosterId, this.board2.getScene(), true)) {
						if (feedback) {
							this.findWidget(buttonId, true).pulse("", 1.25F, 0.2F);
							SoundSettings.playSound("button_1", 3, 0, false);
						}

						if (booster.needsConfirmation()) {
							new PowerPanel().configure(this, booster);
						} else {
							this.onAbilityPressed(booster);
						}
					} else if (feedback) {
						SoundSettings.playSound("invalid_move", 3, 0, false);
					}
				}
			} else if (buttonId == this.pendingSlot) {
				if (feedback) {
					this.findWidget(buttonId, true).pulse("", 1.25F, 0.2F);
					SoundSettings.playSound("button_1", 3, 0, false);
				}

				GameState.setLevelFlag(boosterId, false);
				this.setState(21);
				this.pendingSlot = -1;
				this.abilityText = null;
				Animations.slideOut(this.findButton(486, true), 0.3F, 262152);
			}
		}

		return 0;
	}

	public final int onCancel(boolean handled) {
		if (this.replayController == null && !handled) {
			CharacterState player = this.board2.getScene().getCounters()[0];
			if (this.state == 31) {
				this.useAbility(8, -1, -1, -1, -1);
			} else if (this.state == 41) {
				this.setState(21);
				if (this.abilityText != null && this.abilityText.returnAnimation.length() != 0) {
					this.playActorAnimation(0, this.abilityText.returnAnimation, 0, -1.0F, false);
				}

				this.playActorAnimation(0, "", 0, -1.0F, false);
				this.pendingSlot = -1;
				this.abilityText = null;
				Animations.slideOut(this.findButton(486, true), 0.3F, 262152);
			}
		}

		return 0;
	}

	public final float getHoverTime() {
		return this.cameraY;
	}

	public final float getPowerButtonX(int cardId, boolean center) {
		for (int i = 0; i < StringUtils.arrayLength(this.powerIds); i++) {
			if (this.powerIds[i] == cardId) {
				Widget button = this.findButton(i + 490, true);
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
		if (this.abilityStep > 0 && !this.isEnabledAt(this.selectedState.getSlotIndex(), 100)) {
			if (this.abilityStep == this.activeAbility.animSequenceCount) {
				this.setPortraitHighlight(this.selectedState.getSlotIndex(), false);
				this.setEnabledSlot(this.selectedState.getSlotIndex(), true);

				if (this.actionKind == 7) {
					this.useAbility(10, -1, -1, -1, -1);
				}
			} else {
				this.advanceAbilityAnimation();
			}
		}

		switch (this.actionKind) {
			case 3:
				// pendingDelay is zeroed on expiry so the slot is selected at most once per delay.
				if (this.pendingDelay > 0.0F) {
					this.pendingDelay -= dt;
					if (this.pendingDelay <= 0.0F) {
						this.pendingDelay = 0.0F;
						this.selectedState.selectSlot(this.lastSkillCount);
					}
				}
				break;
			case 4:
				if (!this.isEnabledAt(this.selectedState.getSlotIndex(), 100)) {
					this.useAbility(5, -1, -1, this.targetX, this.targetY);
				}
				break;
			case 5:
				if (this.cooldown == 0) {
					this.useAbility(6, -1, -1, this.targetX, this.targetY);
				}
				break;
			case 6:
				if (this.pendingDelay != -1.0F) {
					this.pendingDelay -= dt;
					if (this.pendingDelay <= 0.0F) {
						this.useAbility(7, -1, -1, this.queueX, this.endSlot);
					}
				}
				break;
			case 9:
				if (!this.isEnabledAt(this.selectedState.getSlotIndex(), 100)) {
					this.abilityLevel += 1;
					this.useAbility(6, -1, -1, -1, -1);
				}
				break;
		}

		return 0;
	}

	public final int showSidePanel(int side) {
		if (side < StringUtils.arrayLength(this.board2.getScene().getCounters())) {
			if (this.findSprite(800, false).getAlpha() != 0.66F) {
				AnimUtil.fadeTo(this.findSprite(800, false), 0.66F, 0.25F, 65538);
			}

			this.findButton(800, false).setActive(true);
			CharacterState combatant = this.board2.getScene().getCounters()[side];
			int itemCount;
			if (combatant != null && combatant.getAbilities().length != 0) {
				Gear[] items = combatant.getAbilities();
				int i = 0;
				itemCount = 0;
				while (i < StringUtils.arrayLength(items)) {
					Gear item = items[i];
					i++;
					if (item != null) {
						itemCount++;
					}
				}
			} else {
				itemCount = 0;
			}

			Widget panel = this.findPanel(side + 801, false);
			SnapScrollList list = panel.findList(805, false);
			list.clear();
			list.populate(810, itemCount, -1);
			list.stopAll(true);
			panel.setActive(false);
			panel.setAlpha(1.0F);
			panel.setInteractive(true);
			if (side == 0) {
				Animations.slideIn(panel, 0.3F, 262160);
			} else {
				Animations.slideIn(panel, 0.3F, 524304);
			}
		}

		return 0;
	}

	public final float getPowerButtonY(int cardId, boolean center) {
		for (int i = 0; i < 3; i++) {
			if (this.powerIds[i] == cardId) {
				Widget button = this.findButton(i + 490, true);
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
		this.popup = null;
		this.getWidgets().setActive(true);
		this.setInputEnabled(true);
		IconBarScene.relayoutBar();
		IconBarScene.showButton(393216, false);

		MusicController.stopMusic();
		if (this.activeLayer != null) {
			MusicController.setCurrent(this.activeLayer, this);
		}

		if (this.replayController != null) {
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

		GameState.resetIdleCount();
		this.awaitingInput = true;
		return 0;
	}

	public final int updateFlashEffect(float dt) {
		Widget enemyArt = this.findImage(495, true);
		if (this.board2.getScene().getGoalProgress() != 1 || this.board2.getScene().isThinking()) {
			if (this.enemyArtShown) {
				AnimUtil.fadeTo(enemyArt, 0.0F, 0.5F, 131072);
				this.enemyArtShown = false;
			}
		} else if (!this.enemyArtShown) {
			if (enemyArt.getImage().length() == 0) {
				enemyArt.setImage("art/" + this.level.players[1].character.image);
			}

			AnimUtil.fadeTo(enemyArt, 1.0F, 0.5F, 65536);
			this.enemyArtShown = true;
		}

		return 0;
	}

	public final int isPlayerActive(int slot) {
		int visible = 1;
		int active = !this.level.combatMode && !this.level.swappable
				&& (slot != 1 || StringUtils.arrayLength(this.level.players) <= 1) ? 0 : 1;
		if (slot < StringUtils.arrayLength(this.level.players)) {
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

		for (int i = 0; i < StringUtils.arrayLength(this.level.players); i++) {
			Gear[] items = this.level.players[i].abilities;
			int j = 0;
			while (j < StringUtils.arrayLength(items)) {
				Gear item = items[j];
				j++;

				if (item != null) {
					if (item.actionEffect.compareTo("") != 0) {
						LevelScene.stopFile("particles/" + item.actionEffect);
					}

					if (item.actionEffect2.compareTo("") != 0) {
						LevelScene.stopFile("particles/" + item.actionEffect2);
					}
				}
			}
		}

		if (this.board2 != null) {
			this.board2.release();
		}

		MusicController.clearIfOwner(this);
		TutorialLayer.stopIfActive();
		this.resetAnnouncements();

		// The static is cleared only when it still points here, so an instance created later, as
		// getMapped does, keeps its registration.
		if (BattleScreen.instance == this) {
			BattleScreen.instance = null;
		}

		return 0;
	}

	/**
	 * Bounds are exclusive, so a point exactly on an edge gives -1. With board x 100, originX 20,
	 * cellSize 50 and width 6, the span is 120 to 420 and x = 245 gives column 2.
	 */
	public final int getColumnAt(float x) {
		float minX = this.board.getX() + this.originX;
		float maxX = this.level.width * this.cellSize + minX;
		if (x > minX && x < maxX) {
			return (int) ((x - minX) / this.cellSize);
		} else {
			return -1;
		}
	}

	/**
	 * Transitions out of 12, 60, 61 and 62 are refused unless they follow the chain 12 to 60 to 61
	 * to 62 to pendingState; a refused call changes nothing, and setting stateUnlocked lifts the
	 * rule.
	 */
	public final int setState(int newState) {
		// while a modal state is up, only its expected follow-up state is accepted
		if (this.stateUnlocked || (this.state != 12 || newState == 60) && (this.state != 60 || newState == 61)
				&& (this.state != 61 || newState == 62) && (this.state != 62 || newState == this.pendingState)) {
			if (newState == 64) {
				this.resetInput();
			}

			int previous = this.state;
			this.state = newState;
			// logState runs after state is stored but before the per-state setup below, so it
			// already reports the new value while panels have not moved yet.
			this.logState();
			if (previous != 30 && previous != 40) {
				if (this.state == 30 || this.state == 40) {
					this.getWidgets().setLocked(true);
					this.updateOverlay();
				}
			} else {
				this.getWidgets().setLocked(false);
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
				AnimUtil.fadeTo(this.findPanel(600, false), 0.0F, 0.25F, 131072);
				this.findGroup(600, false).findButton(600, false).setActive(false);
				AnimUtil.fadeTo(this.findImage(2, false), 0.0F, 0.25F, 131072);
				if (this.isPlayerActive(0) != 0) {
					Animations.slideIn(this.findPanel(475, false).findImage(484, false), 0.3F, 262160);
				}

				if (this.isPlayerActive(1) != 0) {
					Animations.slideIn(this.findPanel(476, false).findImage(484, false), 0.3F, 524304);
				}

				Animations.slideIn(this.findPanel(475, false).findChild(481, false), 0.3F, 262160);
				Animations.slideIn(this.findPanel(476, false).findChild(481, false), 0.3F, 524304);
				this.showPowerButtons();
				AnimUtil.fadeTo(this.findPanel(482, false), 1.0F, 0.75F, 65536);
				if (this.findPanel(483, false) != null) {
					AnimUtil.fadeTo(this.findPanel(483, false), 1.0F, 0.75F, 65536);
				}

				if (this.powerIds[0] != -1) {
					AnimUtil.fadeTo(this.findButton(490, true), 1.0F, 0.75F, 65536);
				}

				if (this.powerIds[1] != -1) {
					AnimUtil.fadeTo(this.findButton(491, true), 1.0F, 0.75F, 65536);
				}

				if (this.powerIds[2] != -1) {
					AnimUtil.fadeTo(this.findButton(492, true), 1.0F, 0.75F, 65536);
				}

				if (this.replayController == null) {
					AnimUtil.fadeTo(this.board, 1.0F, 0.5F, 65536);
					AnimUtil.fadeTo(this.banner, 1.0F, 0.5F, 65536);
				}

				this.revealNextItem();
				this.revealNextItem();
				this.revealNextItem();
				this.revealNextItem();
				this.revealNextItem();
				if (this.level.goalType == 1 || this.level.goalType == 2 || this.level.goalType == 3 || this.level.goalType == 5 || this.level.goalType == 6) {
					Animations.slideIn(this.findPanel(470, false), 0.3F, 524304);
				}

				// State 10 never stays current: it recurses into 21 when an overlay exists or 11
				// otherwise, so the 21 or 11 setup runs inside this call. A replay skips 12, so its
				// board is started here.
				if (this.replayController != null) {
					this.board2.getScene().start();
					this.setState(21);
				} else {
					this.setState(11);
				}
			} else if (current == 11) {
				this.bannerTimer = 1.0F;
			} else if (current == 12) {
				this.board2.getScene().start();
				this.bannerTimer = 0.0F;
			} else if (current == 21) {
				if (!this.board2.getScene().isOver()) {
					if (this.level.combatMode) {
						GameState.markSessionStart();
					}

					this.board2.getScene().enterIdle();
					this.updateHealthBars();
					this.updateEnabledSlots();
					this.updateTurnIndicator();
					GameState.resetAllSounds();
				}
			} else if (current == 22) {
				this.setState(21);
			} else if (current == 23) {
				this.setState(21);
			} else if (current == 60) {
				Animations.slideIn(this.findPanel(902, false), 0.5F, 65538);
				this.findButton(900, false).setActive(true);
			} else if (current == 61) {
				this.startZoom = this.zoom;
			} else if (current == 62) {
				Animations.slideOut(this.findPanel(902, false), 0.25F, 65538);
				this.findButton(900, false).setActive(false);
			} else if (current == 64) {
				if (!this.level.combatMode && this.animator == null) {
					this.setState(21);
					this.getEngine();
					this.getEngine().hasShape(25);
				} else {
					this.playActorAnimation(0, "defeated_noncombat_idle", 0, -1.0F, true);
					this.updateTurnIndicator();
					new GameOverScreen().show(this);
				}
			} else if (current == 65) {
				if (this.board2.getScene().getCounters()[0].getHealth() <= 0) {
					this.accumulator = 3.0F;
				} else {
					this.accumulator = 1.0F;
				}
			} else if (current == 66) {
				this.accumulator = 1.0F;
			} else if (current == 30) {
				this.board2.getScene().clearHint();
				TutorialLayer.startTutorial((GameHost) this);
			} else if (current == 31) {
				this.board2.getScene().clearHint();
				TutorialLayer.startTutorial((GameHost) this);
			} else if (current == 40) {
				this.board2.getScene().clearHint();
				TutorialLayer.startTutorial((GameHost) this);
			} else if (current == 41) {
				this.board2.getScene().clearHint();
				TutorialLayer.startTutorial((GameHost) this);
			} else if (current == 42) {
				this.bannerTimer = 0.5F;
				AnimUtil.create(this.findButton(this.pendingSlot, true), 3, 0.01F, 0.0F, 0.033F, 131072);
			} else if (current == 50) {
				this.alpha = 0.25F;
				if (this.animation != null) {
					this.fadeAlpha = this.animation.getDuration();
				} else {
					this.fadeAlpha = 0.0F;
				}
			} else if (current == 51) {
				this.fadeAlpha = 1.0F;
			}
		}

		return 0;
	}

	public final float getTravelTime(int slot) {
		Widget marker = this.findImage(495, true);

		float dx = this.getSlotX(1, slot, true) - marker.getX();
		float dy = this.getAbilityY(1, slot, true) - marker.getY();

		// Distance is measured in units of cellSize/62 with an overlay and cellSize/67 without; a
		// 268-pixel move on a 134-pixel tile without overlay gives 134.
		return (float) Math.sqrt(dy * dy + dx * dx) / (this.replayController != null ? this.cellSize / 62.0F : this.cellSize / 67.0F);
	}

	public final int getRowAt(float y) {
		float minY = this.board.getY() + this.originY;
		float maxY = this.level.height * this.cellSize + minY;
		if (y > minY && y < maxY) {
			return (int) ((y - minY) / this.cellSize);
		} else {
			return -1;
		}
	}

	@Override
	public final boolean isBusy() {
		return this.getWidgets().isTransitioning();
	}

	public final int getHoverSlot() {
		return this.hoverSlot;
	}

	public final String getCharacterName(int slot) {
		return slot < StringUtils.arrayLength(this.level.players) && this.level.players[slot].character != null
				&& this.level.players[slot].character.name.length() != 0 ? this.level.players[slot].character.name : "";
	}

	@Override
	public final int onLayout() {
		this.layoutSprites();
		this.updateHealthBars();

		this.enemyHealthBar.relayout();
		this.cursor.relayout();
		this.pointer.relayout();

		this.layoutPortraitsAndBars();

		if (this.state == 1) {
			this.layoutStoneRows();
		}

		this.flipHandSides();
		this.layoutPortraits();
		return 0;
	}

	public final String getCharacterDisplayName(int slot) {
		return slot < StringUtils.arrayLength(this.level.players) && this.level.players[slot].character != null
				&& this.level.players[slot].character.name.length() != 0 ? this.level.players[slot].character.name : "";
	}

	public final int getCharacterWidth(int slot) {
		return slot < StringUtils.arrayLength(this.level.players) && this.level.players[slot].character != null
				? this.level.players[slot].character.width : 500;
	}

	public final int getCharacterHeight(int slot) {
		return slot < StringUtils.arrayLength(this.level.players) && this.level.players[slot].character != null
				? this.level.players[slot].character.height : 600;
	}

	@Override
	public final int onResetView() {
		this.getWidgets().setOffset(0.0F, 0.0F);
		this.getWidgets().setVelocity(0.0F, 0.0F);
		return 0;
	}

	public final String getIdleAnimation(int slot) {
		return slot < StringUtils.arrayLength(this.level.players) && this.level.players[slot].character != null
				? this.level.players[slot].character.idleAnim : "idle";
	}

	public final int initPanelEvent(int slot) {
		Widget panel = this.findPanel(slot + 475, false);
		SpineActor actor = panel != null ? panel.findSpine(140, true) : null;
		if (actor != null) {
			this.buttons[slot] = this.level.buildAnimationList(slot, false, false);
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

	public final int getSideFlags(int slot) {
		if (StringUtils.arrayLength(this.level.players) > 1
				&& this.level.players[slot].entrance != 0
		) {
			return this.level.players[slot].entrance;
		} else {
			return slot == 0 ? 262144 : 524288;
		}
	}

	public final float getOriginY() {
		return this.originY;
	}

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
			if (StringUtils.arrayLength(this.board2.getScene().getCounters()) > 0 && this.state == 21 && this.actionKind == 0
					&& !this.isEnabledAt(0, 100) && !this.board2.getScene().isLevelComplete()
					&& !this.board2.getScene().isAnimating()) {
				SoundSettings.playSound("button_1", 3, 0, false);
				this.setState(side + 22);
			}
		} else {
			SoundSettings.playSound("button_1", 3, 0, false);
			this.setState(21);
		}

		return 0;
	}

	public final GameBoard2 getGame() {
		return this.board2;
	}

	@Override
	public final int getMapped(int button) {
		if (GameState.getLifeCount() > 0) {
			new BattleScreen().startLevel(this.getLevelData(), true, this.finished, this.replayController, this.target, this.animator, this.levelIndex);
		} else {
			this.leaveGame();
		}

		return 0;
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
		return this.pointer;
	}

	public final Widget getHudGroup() {
		return this.cursor;
	}

	public final Vec2 getAbilityPosition(int side, int slot) {
		Widget card = findWidget(side * 4 + slot + 110, true);
		if (card == null) {
			return getAnchorPosition(side, 0, -1);
		}
		return new Vec2().set(card.getScreenX() + card.getWidth() / 2.0f, card.getScreenY() + card.getHeight() / 2.0f);
	}

	public final float getSpeed() {
		return this.panelOffset;
	}

	public final MovieView findTimeline(int id, boolean deep) {
		// The movie sits inside a frame with the same id, so the search goes on below each match.
		Widget node = this.findWidget(id, deep);
		while (node != null && !(node instanceof MovieView)) {
			node = node.findWidget(id, deep);
		}
		return (MovieView) node;
	}

	public final boolean isWaiting() {
		return this.isBusy() || this.hasPendingAnimations();
	}

	/**
	 * Ends the intro: the PLAY button (696) becomes usable, and pressing it moves to state 10.
	 */
	public final int startBattle() {
		this.introState = 696;
		this.findGroup(600, false).findButton(600, false).setActive(false);
		Widget play = this.findButton(696, true);
		play.setVisible(true);
		play.setEnabled(true);
		return 0;
	}

	/**
	 * While a power waits for its target (state 40) its button (pendingSlot) shows the red cross
	 * (487) that cancels it; every other cross is hidden.
	 */
	public final int updateOverlay() {
		for (int id = 490; id <= 492; id++) {
			Widget button = this.findButton(id, true);
			if (button != null && button.findChild(487, false) != null) {
				button.findChild(487, false).setVisible(this.state == 40 && this.pendingSlot == id);
			}
		}
		return 0;
	}

	/**
	 * Lights both whip panels and the pad for one second; checkWhipExplosions then dims them
	 * again and shows what changed.
	 */
	public final int showTargets() {
		for (int id = 475; id <= 476; id++) {
			Widget part = this.getChild(id, true);
			if (part != null && part.findChild(481, true) != null) {
				part.findChild(481, true).setAlpha(1.0F);
			}
		}
		Widget pad = this.getChild(449, true);
		if (pad != null) {
			pad.setAlpha(1.0F);
		}
		this.board2.getScene().setAutoPlay2(true);
		this.dialogTimer = 1.0F;
		return 0;
	}

	/**
	 * Sets each power button (490-492) to its booster's art and stock; a slot without a booster
	 * stays hidden.
	 */
	public final int showPowerButtons() {
		for (int slot = 0; slot < 3; slot++) {
			Widget button = this.findSprite(490 + slot, true);
			if (button != null) {
				if (this.powerIds[slot] == -1) {
					button.setVisible(false);
				} else {
					Booster power = GameState.getBoosterSlot(this.powerIds[slot]);
					button.setImage("art/power_" + power.getInfo().name);
					button.getChildText(494, false).setText(power.getCount() > 0 ? String.valueOf(power.getCount()) : "");
					button.setVisible(true);
				}
			}
		}
		return 0;
	}

	int revealIndex = 0;

	/**
	 * Pops in the next goal row that is in use: collect rows 210-212, then clear rows 230-231.
	 * Rows hidden by startLevel are passed over.
	 */
	public final int revealNextItem() {
		while (this.revealIndex < 5) {
			int id = this.revealIndex < 3 ? 210 + this.revealIndex : 227 + this.revealIndex;
			this.revealIndex++;
			Widget row = this.findWidget(id, true);
			if (row != null && row.isVisible()) {
				row.setScale(0.0F, 0.0F);
				row.scaleTo(1.0F, 0.3F, 16);
				return 0;
			}
		}
		return 0;
	}

	/**
	 * The build frame counts stones against all that the plans ask for, e.g. "2/5".
	 */
	public final int setupBuildGoal() {
		this.lastLevel = this.stoneGoal;
		this.bonusTicks = this.planGoal;
		this.updateMoveCounter();
		return 0;
	}

	/**
	 * The nudges of a ready ability or power start over for each level.
	 */
	public final int initHints() {
		this.hintRow = -1;
		this.hintCol = 0;
		this.balloonTimer = 0.0F;
		this.comboCount2 = 0;
		this.comboTimer = 12.0F;
		return 0;
	}

	/**
	 * The first level played by a new player.
	 */
	public final boolean isTutorial() {
		return this.level.index == 0 && GameState.getLevelCapped(true) == 0;
	}

	public final int stopGame() {
		TutorialLayer.stopIfActive();
		this.clearAim();
		this.hideTurnIndicators();
		return 0;
	}

	/**
	 * Retrying costs a life only in the map's own levels, not in versus, tournament, replay or
	 * editor play.
	 */
	public final boolean shouldConsumeLife() {
		return this.target == null && this.animator == null && this.replayController == null && !this.finished;
	}

	/**
	 * Ends the drag that handleTap started: the picked piece shows again.
	 */
	public final int refreshTurnDisplay() {
		if (this.draggedPiece != null) {
			this.draggedPiece.setHidden(false);
		}
		this.draggedPiece = null;
		this.holdingPiece = false;
		this.dragging = false;
		this.dragCol = -1;
		this.dragRow = -1;
		return 0;
	}

	public final int getLevelType() {
		return this.level.levelNumber;
	}

	/**
	 * Only the hit step shows the blow: the other side plays its damage clip.
	 */
	public final int applyAbilityHit(int caster, boolean hit) {
		if (hit && StringUtils.arrayLength(this.level.players) > 1) {
			this.playActorAnimation(1 - caster, "damage", 100, -1.0F, false);
		}
		return 0;
	}

	public final int playSoundAt(int x, int y, String sound, float delay) {
		if (delay > 0.0F) {
			SoundSettings.playSoundAt(sound, delay, 2, 0, false);
		} else {
			SoundSettings.playSound(sound, 2, 0, false);
		}
		return 0;
	}

	/**
	 * The hint tile's tutorial is over: the hint nudges start again from the beginning.
	 */
	public final int onBonusTileRemoved() {
		this.initHints();
		this.updateEnabledSlots();
		return 0;
	}

	/**
	 * Brings the HUD up to date before the board shows the hint tile.
	 */
	public final int updateAll() {
		this.updateEnabledSlots();
		this.updateTurnIndicator();
		return 0;
	}

	/**
	 * Distance from effect node 495 to the power card of slot on side 1, in 67-unit reference
	 * cells like distanceTo.
	 */
	public final float getDistanceTo(int slot) {
		Widget origin = this.findImage(495, true);
		float dx = this.getSlotX(1, slot, true) - origin.getCenterX();
		float dy = this.getAbilityY(1, slot, true) - origin.getCenterY();
		return (float) Math.sqrt(dy * dy + dx * dx) / (this.eventData != null ? this.cellSize / 62.0F : this.cellSize / 67.0F);
	}

	/**
	 * The board has won: a running tutorial, an aim and the hint end before the victory plays.
	 */
	public final int prepareResults() {
		TutorialLayer.stopIfActive();
		this.clearAim();
		this.board2.getScene().clearHint();
		return 0;
	}

	/**
	 * In state 31 a swap decides the charge: a failed swap drops it, one that went through ends
	 * the ability.
	 */
	public final int cancelSelection(boolean cancel) {
		if (cancel) {
			this.cancelSelection();
		} else if (this.state == 31) {
			this.useAbility(8, -1, -1, -1, -1);
		}
		return 0;
	}

	public final int setActive(boolean active) {
		this.banner.setActive(active);
		return 0;
	}

	public final Widget getEffectLayer() {
		return this.pointer;
	}

	public final boolean isHintEnabled() {
		return this.state == 21 && this.replayController == null;
	}

	public final float getPortraitWidth() {
		return this.findButton(90, true).getWidth();
	}

	/**
	 * A card matches the hand button whose slot it takes; an empty card matches none.
	 */
	public final boolean matchesCard(Gear card, int handValue) {
		return card != null && card.slot == handValue;
	}
}

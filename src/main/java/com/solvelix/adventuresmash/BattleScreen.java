package com.solvelix.adventuresmash;

/**
 * Battle screen driven by a numeric state machine. update() runs it each frame, refreshing HUD
 * widgets only when a cached value changes, and it opens the result screen once the battle ends.
 */
class BattleScreen extends BaseScreen implements Updatable, ButtonListener, AbilityHost {
  static BattleScreen instance;
  static int count;
  ReplayController replayController = null;
  Tournament animator = null;
  int levelIndex = 0;
  SpecialEvent target = null;
  int entryMode = 0;
  boolean paused = false;
  boolean retrying = false;
  int startStep = 0;
  LevelDef level = null;
  BattleBoard board2 = null;
  float elapsedTime = 0.0f;
  int selectedSlot = -1;
  float dragOffset = 0.0f;
  int hoverSlot = -1;
  Widget rootWidget = null;
  Overlay board = null;
  /**
   * Inner arrays are indexed by ability, up to four per side, in update(). They must be allocated
   * before the first battle frame.
   */
  Gear[][] abilityCards = new Gear[2][];
  /**
   * Indexed by clear goal alongside hintCounts, so a level supports at most two clear goals.
   */
  int[] selectionIds = new int[2];
  boolean started = false;
  int state = 0;
  int pendingState = 0;
  int pendingSlot = -1;
  /**
   * One entry per power-up button (ids 490-492). A value of -1 marks an empty button.
   */
  int[] powerIds = new int[3];
  Gear abilityText = null;
  int pendingTurn = 0;
  int tappedSlot = -1;
  float dialogTimer = 0.0f;
  int powerCount = 0;
  boolean[] powerReady = new boolean[3];
  Overlay banner = null;
  float bannerTimer = 0.0f;
  float endTimer = 0.0f;
  float accumulator = 0.0f;
  float alpha = 0.0f;
  float fadeAlpha = 0.0f;
  String tokenAnimation = "token_build";
  boolean tokenShown = false;
  int[] cellRows = new int[2];
  int[] colCounts = new int[2];
  int[] cellCols = new int[2];
  int[] cellSizes = new int[2];
  int[][] slotHistory = new int[2][];
  boolean[][] abilityCharged = new boolean[2][];
  int[] comboCount = new int[2];
  int[] colOffsets = new int[2];
  int[] pieceMax = new int[3];
  int[] colIndices = new int[3];
  Animator activeLayer = null;
  int lastLevel = 0;
  int bonusTotal = 0;
  Portrait[] portraits = new Portrait[2];
  boolean backRequested = false;
  float timeScale = 0.0f;
  int lastTutorialFlag = 0;
  int lastPlayerId = -1;
  /**
   * Starts at -1, the same value that means "no move timer". The counter text is therefore not
   * written until a real value first appears.
   */
  float lastMoves = -1.0f;
  int lastRound = -1;
  boolean hintShown = false;
  boolean highlightOn = false;
  EffectHandle hintArrow = null;
  /**
   * Indexed by collect goal, like hintIds, so at most three collect or deliver goals fit.
   */
  int[] collectCounts = new int[3];
  int[] hintCounts = new int[2];
  int[] hintIds = new int[3];
  int bonusPoints = 0;
  int lastFlagCount = -1;
  int lastFillCount = -1;
  int hintDelay = 0;
  int hintMax = 0;
  boolean hintReady = false;
  float hintSpeed = 0.0f;
  int hintRow = -1;
  float balloonTimer = 0.0f;
  int hintCol = 0;
  float comboTimer = 12.0f;
  int comboCount2 = 0;

  @Override
  public final int update(float f) {
    if (!backRequested) {
      if (activeLayer != null && activeLayer.active) {
        activeLayer.placeNodes(findWidget(1, true), findWidget(475, false).findChild(140, false), findWidget(476, false).findChild(140, false), findWidget(600, false));
      }

      // State 51 advances only while sound is not off. The bridge callback is cleared on every
      // path that leaves the state.
      if (state == 51) {
        if (!PlatformBridge.isSoundOff()) {
          if (PlatformBridge.isEnabled()) {
            SoundManager.endBatch();
            notifyListenerDone();
            PlatformBridge.registerCallbackE(null);
          } else if (PlatformBridge.isVisible()) {
            SoundManager.endBatch();
            setPhase(21);
            PlatformBridge.registerCallbackE(null);
          } else {
            // Timeout path: fadeAlpha counts down the wait, then the battle starts as if the
            // bridge had become visible.
            fadeAlpha -= f;
            if (fadeAlpha <= 0.0f) {
              SoundManager.endBatch();
              setPhase(21);
              PlatformBridge.registerCallbackE(null);
            }
          }
        }
      } else if (state == 50) {
        if (alpha > 0.0f) {
          alpha -= f;
        }

        // Only a positive fadeAlpha is counted down, so the cancel event is sent and the message
        // closed just once.
        if (fadeAlpha > 0.0f) {
          fadeAlpha -= f;
          if (fadeAlpha <= 0.0f) {
            AnalyticsManager.getConfig("Offer").setValue(0.0f).addParam("Offer", "HeadStart").addParam("Action", "Cancel").addParam("Level", level.index).send();
            closeMessage();
          }
        }
      }

      if (state == 11) {
        bannerTimer -= f;
        if (bannerTimer <= 0.0f) {
          setPhase(12);
        }
      } else if (state == 12) {
        // A zero bannerTimer means "still waiting for the scene". Once the scene is ready it
        // becomes a 0.25 s delay before the objective banner.
        if (bannerTimer == 0.0f) {
          if (board2.getScene().isReady()) {
            bannerTimer = 0.25f;
          }
        } else {
          bannerTimer -= f;
          if (bannerTimer <= 0.0f) {
            showBanner(level.description, 2.0f, 21);
            SoundSettings.playSound("objective_banner", 3, 0, false);
          }
        }
      }

      // Dim the board behind the banner while the player is expected to act
      int i;
      if (getEngine().getActiveActions() == 0 && !getEngine().isEnding() && board.isVisible() && state >= 21 && state < 60) {
        getEngine();
        if (getEngine().getMode() == 2 && (state == 21 || state == 30 || state == 31 || state == 40 || state == 41)) {
          i = 2;
        } else {
          i = 0;
        }
      } else {
        i = 0;
      }

      // lastTutorialFlag caches the last dim level, so a fade starts only on change rather than
      // every frame.
      if (i != lastTutorialFlag) {
        if (i == 2) {
          AnimUtil.fadeTo(banner, 0.4f, 0.5f, 262146);
        } else {
          AnimUtil.fadeTo(banner, 0.0f, 0.5f, 262146);
        }

        lastTutorialFlag = i;
      }

      // While screen animations are pending, the board, HUD and end-of-battle checks are all
      // frozen.
      if (!hasPendingAnimations()) {
        board2.update(f);
        if (state == 42) {
          // State 42 re-sends the held hand button after a delay. The phase goes back to 21 before
          // the call.
          bannerTimer -= f;
          if (bannerTimer <= 0.0f) {
            setPhase(21);
            bannerTimer = 0.0f;
            onHandButton(pendingSlot, false);
          }
        }

        if (state == 1) {
          updateDialogue(f);
        }

        if (pendingTurn != 0) {
          updateTurnState(f);
        }

        // Battle states are 21 through 63. Mode 15 counts as idle and suppresses turn and flash
        // updates.
        boolean inBattle = getState() >= 21 && getState() < 64;
        getEngine();
        boolean idleMode = board2.getScene().getMode() == 15;
        if (inBattle && !idleMode) {
          int previousPlayerId = lastPlayerId;
          lastPlayerId = board2.getScene().getCount();
          if (lastPlayerId != previousPlayerId || lastPlayerId != board2.getScene().getCount()) {
            updateTurnButtons();
          }
        }

        // Refreshed every frame, even outside battle, so the comparison above starts from the
        // current count when battle resumes.
        lastPlayerId = board2.getScene().getCount();
        if (inBattle && !idleMode) {
          updateFlashEffect(f);
        }

        // Replay controls
        if (replayController != null) {
          float fTotalMoves2 = board2.getScene().getTimeRemaining();
          getEngine();
          if (board2.getScene().getMode() != 2) {
            // -1 means the scene is not in mode 2, and the counter then shows "-".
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

          int replayFrame = board2.getScene().getReplayFrame();
          if (lastRound != replayFrame) {
            lastRound = replayFrame;
            findText(525, false).setText(String.valueOf(lastRound));
            // Maps frames 1..N onto 0..1. For example, frame 3 of 5 gives 2/4 = 0.5.
            findSlider(521, false).setProgress((float) (board2.getScene().getReplayFrame() - 1) / (board2.getScene().getReplayFrameCount() - 1));
          }

          Widget playButton = findImage(496, false);
          boolean replayPaused = board2.getScene().isPaused();
          // In replay, hintShown holds the replay's paused flag. Button images and alphas change
          // only when it toggles.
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
          // The play button glows when the scene is idle, accepts input, is in mode 2, and is
          // either paused or has 1.75 s or less left.
          if (board2.getScene().getActiveActions() == 0 && !board2.getScene().isInputLocked() && board2.getScene().getMode() == 2 && (board2.getScene().isPaused() || board2.getScene().getTimeRemaining() <= 1.75f)) {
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
        // In state 33 only dialogTimer runs. All HUD refresh and end-of-battle detection below is
        // skipped until the state changes.
        if (currentState == 33) {
          dialogTimer -= f;
          if (dialogTimer <= 0.0f) {
            checkWhipExplosions();
          }
        } else {
          if (currentState == 41) {
            if (board2.getScene().isOver()) {
              findText(486, true).setText(abilityText.helpText2);
            } else {
              findText(486, true).setText(abilityText.helpText);
            }
          }

          for (int i4 = 0; i4 < StringUtils.arrayLength(board2.getCells()); i4++) {
            PartySlot partySlot = board2.getCells()[i4];
            CharacterState weirdCounter = board2.getScene().getCounters()[i4];
            Widget slotWidget = findWidget(i4 + 475, true);
            int abilityCount = StringUtils.arrayLength(weirdCounter.getAbilities());
            // Ability button ids are 110 + 4*side + index: side 0 uses 110-113 and side 1 uses
            // 114-117. A missing button stops that side's loop.
            for (int i7 = 0; i7 < 4; i7++) {
              if (i7 < abilityCount) {
                LabelButton abilityButton = slotWidget.findButton((i4 * 4) + 110 + i7, true);
                if (abilityButton == null) {
                  break;
                }

                Gear weirdCounter2 = weirdCounter.getAbilities()[i7];
                abilityCards[i4][i7] = weirdCounter2;
                boolean charged = AbilityBar.updateAbilityButton(abilityButton, weirdCounter2, -1.0f, weirdCounter, partySlot, this);
                // The cache always updates, but sound and pulse fire only on a change to charged
                // during battle.
                if (charged != abilityCharged[i4][i7]) {
                  abilityCharged[i4][i7] = charged;
                  if (charged && inBattle) {
                    if (weirdCounter.getLevelData().getTemplate().data.absorbEffect.length() != 0) {
                      SoundSettings.playSound(weirdCounter.getLevelData().getTemplate().data.absorbEffect, 2, 0, false);
                    } else {
                      SoundSettings.playSound("ability_charged", 2, 0, false);
                    }

                    AnimUtil.create(abilityButton, 5, 0.03f, 0.0f, 0.033f, 131072);
                  }
                }
              }
            }

            // Damage visuals react only to a change in health. A negative delta means damage was
            // taken.
            if (weirdCounter.getHealth() != colCounts[i4]) {
              int health = weirdCounter.getHealth() - colCounts[i4];
              colCounts[i4] = weirdCounter.getHealth();
              float healthCap = (float) colCounts[i4] / weirdCounter.getHealthCap();
              CharacterData characterData = weirdCounter.getLevelData().getTemplate().data;
              if (characterData != null) {
                int i8 = characterData.adSlot;
                int i9 = characterData.adSlot2;
                if (i9 > 0) {
                  if (health < 0) {
                    if (characterData.adVariant > 0) {
                      playAnimation(partySlot.getSlotIndex(), "damage" + String.valueOf((int) RandomUtil.next(characterData.adVariant) + 1), 0, -1.0f, false);
                    } else {
                      playAnimation(partySlot.getSlotIndex(), "damage", 0, -1.0f, false);
                    }
                  }

                  // Stage 0 at full health and adSlot2 at zero health. Otherwise (n-1) -
                  // (int)((n-1)*ratio). For example, with n = 4 and ratio 0.5: 3 - 1 = 2; with
                  // ratio 0.9: 3 - 2 = 1.
                  if (healthCap >= 1.0f) {
                    i9 = 0;
                  } else if (!(healthCap <= 0.0f)) {
                    i9--;
                    i9 -= (int) (i9 * healthCap);
                  }

                  // Damage animation, idle and skin are swapped only when the stage changes.
                  if (cellCols[i4] != i9) {
                    cellCols[i4] = i9;
                    playAnimation(partySlot.getSlotIndex(), "damage" + String.valueOf(i9), 1, -1.0f, false);
                    setIdleAnimation(partySlot.getSlotIndex(), "idle" + String.valueOf(i9), -1.0f);
                    applySkin(partySlot.getSlotIndex(), characterData.getSkinPrefix() + "damage" + String.valueOf(i9), true);
                  }
                } else if (i8 > 0) {
                  // Same staging as above, driven by adSlot. Stage 0 clears the idle animation.
                  if (healthCap >= 1.0f) {
                    i8 = 0;
                  } else if (!(healthCap <= 0.0f)) {
                    int i10 = i8 - 1;
                    i8 = i10 - (int) (i10 * healthCap);
                  }

                  if (cellCols[i4] != i8) {
                    cellCols[i4] = i8;
                    if (i8 == 0) {
                      setIdleAnimation(partySlot.getSlotIndex(), "", -1.0f);
                    } else {
                      // The damage animation plays only on a loss. The effect is spawned only if
                      // that animation actually started.
                      boolean damaged = health < 0
                          ? playAnimation(partySlot.getSlotIndex(), "damage" + String.valueOf(i8), 0, -1.0f, false) : false;
                      setIdleAnimation(partySlot.getSlotIndex(), "idle" + String.valueOf(i8), -1.0f);
                      if (damaged) {
                        // The previous effect is recycled before replacement, so at most one
                        // "mechanism" effect exists at a time.
                        if (hintArrow != null) {
                          SoundManager.isValid(hintArrow);
                          hintArrow.recycle();
                        }

                        hintArrow = spawnEffect(partySlot.getSlotIndex(), "mechanism", 0.0f, true);
                      }
                    }
                  } else if (health < 0 && playAnimation(partySlot.getSlotIndex(), "damage" + String.valueOf(i8), -1, -1.0f, false)) {
                    if (hintArrow != null) {
                      SoundManager.isValid(hintArrow);
                      hintArrow.recycle();
                    }

                    hintArrow = spawnEffect(partySlot.getSlotIndex(), "mechanism", 0.0f, true);
                  }
                } else {
                  int i11 = 0;
                  if (health < 0) {
                    if (characterData.adVariant > 0) {
                      playAnimation(partySlot.getSlotIndex(), "damage" + String.valueOf((int) RandomUtil.next(characterData.adVariant) + 1), 0, -1.0f, false);
                    } else {
                      playAnimation(partySlot.getSlotIndex(), "damage", 0, -1.0f, false);
                    }
                  }

                  // Skin tiers: above 50% is 0, 50% or less is 1, 25% or less is 2, and 0 or less
                  // is 3. Tier 3 reuses the damage2 skin.
                  if (healthCap <= 0.0f) {
                    i11 = 3;
                  } else if (healthCap <= 0.25f) {
                    i11 = 2;
                  } else if (healthCap <= 0.5f) {
                    i11 = 1;
                  }

                  SpineActor spineActor = slotWidget.findSpine(140, true);
                  if (spineActor != null && cellCols[i4] != i11) {
                    cellCols[i4] = i11;
                    if (i11 == 0) {
                      spineActor.setSkin(characterData.getSkinPrefix() + "damage0");
                    } else if (i11 == 1) {
                      spineActor.setSkin(characterData.getSkinPrefix() + "damage1");
                    } else if (i11 == 2) {
                      spineActor.setSkin(characterData.getSkinPrefix() + "damage2");
                    } else if (i11 == 3) {
                      spineActor.setSkin(characterData.getSkinPrefix() + "damage2");
                    }
                  }
                }
              }
            }

            int iHealth = weirdCounter.getHealth();
            if (i4 == 0) {
              // Side 0's bar subtracts pending damage, so the bar previews the incoming hit before
              // it lands.
              iHealth -= board2.getScene().getPendingDamage();
            }

            if (iHealth != cellSizes[i4] || partySlot.getHealth() != cellRows[i4]) {
              int healthLost = cellSizes[i4] - iHealth;
              cellSizes[i4] = iHealth;
              cellRows[i4] = partySlot.getHealth();
              Widget healthBar = slotWidget.findImage(484, true);
              Widget healthFill = healthBar.findImage(84, false);
              Widget healthText = healthBar.findText(84, false);
              // fMax is shown health over max health. Only 0.8044693 of the bar scales; the rest
              // always stays visible. For example, at 0.5 side 0's right edge is 0.402 + 0.196 =
              // 0.598, and side 1's left edge mirrors it at 0.402.
              float fMax = (float) cellSizes[i4] / cellRows[i4];
              if (i4 == 0) {
                healthFill.setRegion(0.0f, 0.0f, (0.8044693f * fMax) + (1.0f - 0.8044693f), 1.0f);
              } else {
                healthFill.setRegion(0.8044693f * (1.0f - fMax), 0.0f, 1.0f, 1.0f);
              }

              healthText.setText(String.valueOf(cellSizes[i4]) + "/" + String.valueOf(cellRows[i4]));
              // Side 0's colour tier waits until pending damage is applied, so a preview never
              // triggers the colour change or the low-health alert.
              if (i4 != 0 || board2.getScene().getPendingDamage() == 0) {
                int i12 = 0;
                if (fMax <= 0.0f) {
                  i12 = 3;
                } else if (fMax <= 0.25f) {
                  i12 = 2;
                } else if (fMax <= 0.5f) {
                  i12 = 1;
                }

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

            if (i4 == 0) {
              getLevel2();
              if (board2.getLevel().goalType == 2) {
                int iArrayLength = StringUtils.arrayLength(board2.getLevel().collectGoals);
                for (int i13 = 0; i13 < iArrayLength; i13++) {
                  int collected = board2.getScene().getCounters()[0].getCollected(i13);
                  if (collected != collectCounts[i13]) {
                    Widget goalWidget = findWidget(i13 + 210, true);
                    // The font shrinks once, when the count first reaches three digits.
                    if (collected >= 100 && collectCounts[i13] < 100) {
                      goalWidget.findText(214, false).setFontSize(22.0f);
                    }

                    collectCounts[i13] = collected;
                    goalWidget.findText(214, false).setText(String.valueOf(collected) + "/" + String.valueOf(board2.getLevel().collectGoals[i13].amount));
                  }
                }
              } else {
                getLevel2();
                if (board2.getLevel().goalType == 3) {
                  int iArrayLength2 = StringUtils.arrayLength(board2.getLevel().clearGoals);
                  for (int i14 = 0; i14 < iArrayLength2; i14++) {
                    // selectionIds adds to the scene's cleared count for each goal. The target
                    // comes from board2.getCount.
                    int cleared = board2.getScene().getClearedCount(board2.getLevel().clearGoals[i14].kind) + selectionIds[i14];
                    if (cleared != hintCounts[i14]) {
                      hintCounts[i14] = cleared;
                      findWidget(i14 + 230, true).findText(234, false)
                          .setText(String.valueOf(cleared) + "/" + String.valueOf(board2.getCount(i14)));
                    }
                  }
                } else {
                  getLevel2();
                  if (board2.getLevel().goalType == 6) {
                    int iArrayLength3 = StringUtils.arrayLength(board2.getLevel().collectGoals);
                    for (int i15 = 0; i15 < iArrayLength3; i15++) {
                      int delivered = board2.getScene().getCounters()[0].getDelivered(i15);
                      if (delivered != hintIds[i15]) {
                        hintIds[i15] = delivered;
                        findWidget(i15 + 210, true).findText(214, false)
                            .setText(String.valueOf(delivered) + "/" + String.valueOf(board2.getLevel().collectGoals[i15].amount));
                      }
                    }
                  }
                }
              }
            }

            // A nonzero tier attaches stun particles at the head bone. A return to 0 removes them
            // and resets the idle animation.
            if (weirdCounter.getTier() != comboCount[i4]) {
              comboCount[i4] = weirdCounter.getTier();
              SpineActor stunSpine = slotWidget.findSpine(140, true);
              if (comboCount[i4] != 0) {
                if (stunSpine != null) {
                  stunSpine.attachNode(LevelScene.create(stunSpine, "particles/stun"), "stun_fx", level.players[i4].data.headBone, 0.0f, 0.0f, 1.5f, 1.5f,
                      0.0f, true, false);
                }
              } else if (stunSpine != null) {
                stunSpine.unpause();
                stunSpine.removeAttachment("stun_fx");
                setIdleAnimation(i4, "", -1.0f);
              }
            }
          }

          if (bonusPoints != board2.getScene().getBonusPoints()) {
            bonusPoints = board2.getScene().getBonusPoints();
            Widget bonusText = findText(419, true);
            // At zero bonus the label fades out and the running total (418) pulses. Otherwise it
            // fades in and shows "+N".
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

          if (lastFillCount != board2.getScene().getFillCount()) {
            lastFillCount = board2.getScene().getFillCount();
            // A top-star threshold of 0 or less disables the star bar, which also avoids dividing
            // by it. For example, 1500 of 3000 fills half the bar.
            if (level.stars[2] > 0) {
              Widget starBar = findImage(412, true);
              starBar.findImage(413, false).setRegion(0.0f, 0.0f, (float) lastFillCount / level.stars[2], 1.0f);
              if (board2.getScene().getCombo() != hintDelay) {
                // hintDelay holds the stars reached so far. Each newly reached star sparkles and
                // plays the sound for the new total.
                int previousStars = hintDelay;
                hintDelay = board2.getScene().getCombo();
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

          getLevel2();
          if (level.goalType == 5) {
            int stoneCount = getStoneCount();
            if (stoneCount != lastLevel) {
              lastLevel = stoneCount;
              updateMoveCounter();
            }
          }

          if (state >= 21) {
            if (board2.getScene().getRemainingMoves() != bonusTotal) {
              bonusTotal = board2.getScene().getRemainingMoves();
              Widget turnsWidget = findWidget(483, true);
              // A turnLimit of -1 means unlimited turns, and the counter is then left untouched.
              if (turnsWidget != null && level.turnLimit != -1) {
                turnsWidget.findText(433, false).setText(String.valueOf(bonusTotal));
                // While ending, the counter drains remaining turns with a bonus sound instead of
                // the warning cues.
                if (board2.getScene().isEnding()) {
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

            boolean zBC = board2.getLevel().turnLimit > 0;
            // Warning level of the turn counter: 0-3 show a warning, 4 shows none
            int warningLevel;
            // With a turn limit, 0-3 turns left map directly. Without one, the player's health
            // sets the level: 0 or less, 10 or less, 20 or less. Outside mode 2 the previous level
            // is kept. When ending, a win shows no warning and a loss shows the strongest.
            if (!board2.getScene().isEnding()) {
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

            if (hintMax != warningLevel) {
              hintMax = warningLevel;
              Widget turnsWidget = findWidget(483, true);
              if (turnsWidget != null) {
                // Level 0 or 1 shows image 432, level 2 or 3 shows 431, and level 4 shows 430.
                // With a turn limit the pulse shortens as turns run out: 1.3, 0.9, then 0.5 s.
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

            if (powerCount > 0) {
              for (int i18 = 0; i18 < 3; i18++) {
                int i19 = powerIds[i18];
                if (i19 != -1) {
                  Booster boosterSlot = GameState.getBoosterSlot(i19);
                  LabelButton labelButtonV = findButton(i18 + 490, true);
                  boolean zCanUse = boosterSlot.canUse(board2.getScene(), true);
                  int usesThisTurn = boosterSlot.getUsesThisTurn();
                  int count = boosterSlot.getCount();
                  // In replay every power-up is shown as usable.
                  if (replayController != null) {
                    zCanUse = true;
                  }

                  // Images and labels are rebuilt only when usability, uses this turn, or stock
                  // count changes.
                  if (powerReady[i18] != zCanUse || pieceMax[i18] != usesThisTurn || colIndices[i18] != count) {
                    powerReady[i18] = zCanUse;
                    pieceMax[i18] = usesThisTurn;
                    colIndices[i18] = count;
                    if (zCanUse) {
                      labelButtonV.setImage("art/power_" + boosterSlot.getInfo().iconName + "_ready");
                      if (target != null) {
                        Widget glow = labelButtonV.findImage(493, false);
                        if (glow != null && GameState.getActionPoints() <= 1) {
                          glow.playEffect("", 0.25f, false);
                          AnimUtil.create(glow, 0, 0.07f, 0.07f, 0.6f, 196608);
                        }
                      }

                      if (count != 0) {
                        labelButtonV.findText(494, false).setText(String.valueOf(count));
                      } else {
                        // A ready power-up with no stock shows "+".
                        labelButtonV.findText(494, false).setText("+");
                      }
                    } else {
                      labelButtonV.setImage("art/power_" + boosterSlot.getInfo().iconName);
                      if (target != null) {
                        Widget glow = labelButtonV.findImage(493, false);
                        if (glow != null) {
                          glow.stopEffect("", 0.25f, false, false);
                        }
                      }

                      // Only type 3 keeps its count visible while unusable.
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

                  getEngine();
                  if (state == 21 && powerReady[i18] && board2.getScene().getMode() == 2) {
                    // Action 65544 is the orbit pulse. Checking for it first keeps the pulse from
                    // stacking. It runs only in state 21, mode 2, while ready.
                    if (!labelButtonV.hasAction(65544)) {
                      PulsingSprite.createOrbit(labelButtonV, 0.02f, 1.0f, 0.0f);
                    }
                  } else if (labelButtonV.hasAction(65544)) {
                    labelButtonV.removeAction(65544);
                  }

                  // With a special event target, the count label is blanked every frame,
                  // overriding the text set above.
                  if (target != null) {
                    labelButtonV.findText(494, false).setText("");
                  }
                }
              }
            }
          }

          if (state == 21) {
            activeLayer = BoardRules.getBackground(board2.getLevel().background);
            if (activeLayer != null && !board2.getScene().isEnding() && activeLayer.scrolling) {
              // hintReady marks the background as scrolling. Scrolling starts when the scene is
              // idle in mode 14. hintSpeed then accumulates while the scene is idle outside mode
              // 2, and scrolling stops on anything else.
              if (hintReady) {
                getEngine();
                if (board2.getScene().getMode() != 2 && board2.getScene().getActiveActions() == 0) {
                  hintSpeed += f;
                  activeLayer.applyScale(findWidget(1, true), hintSpeed);
                } else {
                  if (activeLayer.characterRuns) {
                    playAnimation(0, "run_end", -1, -1.0f, false);
                    setIdleAnimation(0, "", -1.0f);
                  }

                  hintReady = false;
                }
              } else {
                getEngine();
                if (board2.getScene().getMode() == 14 && board2.getScene().getActiveActions() == 0) {
                  if (activeLayer.characterRuns) {
                    playAnimation(0, "run_start", -1, -1.0f, false);
                    setIdleAnimation(0, "run_idle", -1.0f);
                  }

                  hintReady = true;
                }
              }
            }

            // A new bonus colour restarts the nudge cycle with a zero timer, so the first jiggle
            // fires on the next frame.
            if (hintRow != board2.getScene().getBonusColor()) {
              hintRow = board2.getScene().getBonusColor();
              balloonTimer = 0.0f;
              hintCol = 0;
            }

            // Nudge the ready ability, then the usable power-ups, with growing pauses
            if (hintRow != -1) {
              balloonTimer -= f;
              if (balloonTimer <= 0.0f) {
                hintCol++;
                getEngine();
                getEngine();
                // Pauses grow 3 s per nudge: 9 s, then 12 s, 15 s and so on.
                balloonTimer = 6.0f + (3.0f * hintCol);
                SoundSettings.playSound("ability_ready_jiggle", 2, 0, false);
                // hintRow indexes side 0's ability buttons, which sit in widget 475.
                int i20 = hintRow + 110;
                LabelButton abilityButton = findWidget(475, true).findButton(i20, true);
                if (abilityButton != null) {
                  AnimUtil.create(abilityButton, 3, 0.02f, 0.0f, 0.033f, 131072);
                }
              }
            } else if (powerIds.length != 0 && StringUtils.arrayLength((Object) powerIds) > 0) {
              getEngine();
              if (board2.getScene().getMode() == 2) {
                comboTimer -= f;
                if (comboTimer <= 0.0f) {
                  comboCount2++;
                  // Power-up nudges start after 12 s and then wait 18 s, 24 s and so on. Leaving
                  // mode 2 resets the cycle.
                  comboTimer = 12.0f + (6.0f * comboCount2);
                  int iArrayLength4 = StringUtils.arrayLength((Object) powerIds);
                  IntQueue intQueueC = new IntQueue().clear();
                  for (int i22 = 0; i22 < iArrayLength4; i22++) {
                    int i23 = powerIds[i22];
                    // Booster id 3 is never nudged, and empty slots (-1) are skipped.
                    if (i23 != -1 && i23 != 3 && GameState.getBoosterSlot(i23).isHintable(board2.getScene(), true)) {
                      intQueueC.add(i22);
                    }
                  }

                  if (intQueueC.size() > 0) {
                    int slot = intQueueC.get((int) RandomUtil.next(intQueueC.size()));
                    GameState.getBoosterSlot(slot);
                    LabelButton powerButton = findButton(slot + 490, true);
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

            findButton(520, false).setVisible(board2.getScene().debugVisible);
          }

          // Exit sequence: state 60 waits for widget 902's action 0, state 61 runs endTimer, then
          // state 62 waits again before moving to pendingState.
          if (state == 60) {
            if (!findWidget(902, false).hasAction(0)) {
              setPhase(61);
            }
          } else if (state == 61) {
            if (endTimer >= 0.0f) {
              endTimer -= f;
              if (endTimer < 0.0f) {
                setPhase(62);
              }
            }
          } else if (state == 62) {
            if (!findWidget(902, false).hasAction(0)) {
              setPhase(pendingState);
            }
          } else if (state != 66 && state != 65) {
            // The end is checked only in battle states, outside idle mode, once the board is done
            // and nothing is resolving.
            if (getState() >= 21 && getState() < 64 && !idleMode && board2.isDone() && !board2.getScene().isResolving()) {
              if (board2.getScene().isWon()) {
                setPhase(66);
              } else {
                finishCombat();
                TutorialLayer.stopIfActive();
                // Loss banners follow a fixed priority: no moves, then defeat, then out of turns.
                // All of them lead to state 65.
                if (board2.getScene().isStuck()) {
                  showBanner("Out of possible moves", 1.25f, 65);
                } else if (board2.getScene().getCounters()[0].getHealth() <= 0.0f) {
                  showBanner("Defeated", 1.25f, 65);
                } else {
                  showBanner("Out of turns", 1.25f, 65);
                }
              }
            }
          } else if (accumulator > 0.0f) {
            accumulator -= f;
            if (accumulator <= 0.0f) {
              if (state == 66) {
                IconBarScene.relayoutBar();
                // On a win, a special event target takes precedence over a tournament, which takes
                // precedence over the normal level screen.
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

}

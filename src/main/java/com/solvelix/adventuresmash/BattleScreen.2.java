package com.solvelix.adventuresmash;

class BattleScreen extends BaseScreen implements GameHost, Countable, IntMapper
{
    PlaybackScript pendingScript = null;
    Tournament tournamentChallenge = null;
    int activityIndex = 0;
    PowerInfo eventConfig = null;
    int eventMatchCount = 0;
    boolean ready = false;
    int stepCount = 0;
    LevelInfo level = null;
    boolean done = false;
    GameBoard2 gameBoard = null;
    /**
     * Receives the MoveEffects passed to queueMove.
     */
    IndexOfArray match5Positions = new IndexOfArray().self();
    IndexOfArray match5Objects = new IndexOfArray().self();
    /// Random spread applied to hit positions
    float hitSpread = 0.0F;
    int selectedIndex = -1;
    float animProgress = 0.0F;
    int focusIndex = -1;
    float scrollX = 0.0F;
    float scrollY = 0.0F;
    Widget2 rootPanel = null;
    BoardView boardView = null;
    /**
     * One row per slot; findSlotView reads four cards from each row.
     */
    Gear[][] abilityCards = new Gear[2][];
    int phaseCounter = 0;
    int state = 0;
    int pendingSlot = -1;
    /**
     * Entry i belongs to hand button 490 + i.
     */
    int[] powerIds = new int[3];
    Gear activeAbility = null;
    int eventTabIndex = 0;
    Gear pendingAbility = null;
    boolean paused = false;
    boolean holdingPiece = false;
    /// Board cell picked up by the current drag (-1 = none)
    int dragCol = -1;
    int dragRow = -1;
    Piece draggedPiece = null;
    float elapsed = 0.0F;
    int[] playerScores = new int[2];
    int[] playerMoves = new int[2];
    int[] playerHits = new int[2];
    int bonusTotal = 0;
    boolean bonusTapped = false;
    int bonusSlot = -1;
    float bonusTimer = 0.0F;
    float balloonDelay = 0.0F;

    @Override
    public final int handleTap(float tapX, float tapY)
    {
        // Taps pick a tile only while no script is playing and the screen is targeting: state 30
        // checks pendingAbility, state 40 checks activeAbility.
        if (pendingScript == null && (state == 30 || state == 40))
        {
            int tileCol = getTileAtX(tapX);
            int tileRow = getTileAtY(tapY);
            if (tileCol != -1 && tileRow != -1)
            {
                Piece tile = gameBoard.getScene().getTile(tileCol, tileRow);
                if (tile != null)
                {
                    // Tiles of the ability's excluded color can't be picked
                    if (state == 30)
                    {
                        if (pendingAbility.noTargetColor == tile.getType().image)
                        {
                            SoundSettings.playSound("invalid_move", 3, 0, false);
                            return 0;
                        }
                    }
                    else if (state == 40)
                    {
                        if (activeAbility.noTargetColor == tile.getType().image)
                        {
                            SoundSettings.playSound("invalid_move", 3, 0, false);
                            return 0;
                        }
                    }

                    // The picked tile is hidden and its effect is removed from that effect's host
                    // before the drag starts.
                    tile.setHidden(true);
                    if (tile.getEffect() != null)
                    {
                        tile.getEffect().getHost().removeEffect(tile.getEffect());
                    }
                }

                // An empty cell still starts a drag, with draggedPiece left null. A tap off the
                // board (column or row -1) starts none.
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

    public final int spawnEffectAt(int offsetY, float multiplier)
    {
        // Moves effect node 495 to the ability position for index 1 and offsetY, using multiplier
        // as the tween duration.
        Tweener.tween(findNode(495, true), getAbilityX(1, offsetY, true), getAbilityY(1, offsetY, true), multiplier, 2);
        return 0;
    }

    public final int spawnParticles(int x, int y, String id, float z)
    {
        // Config 452 supplies the emitter's width and height, and id is looked up under
        // "particles/".
        ConfigNode config = getRoot().findConfig(452, true);
        ParticleEmitter particleEffect2 = ParticleEmitter.createAt(this.getCanvas(), 0, getOffsetX(x, true), getRowY(y, true), "particles/" + id, config.getWidth(), config.getHeight());

        // Only a positive z delays the emitter.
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
        // All handling, including the click effect, runs only while Platform.isActive() returns
        // false.
        if (!Platform.isActive())
        {
            EffectPlayer.play(1100, null, null, null);

            if (buttonId == 90)
            {
                onButton(0);
            }
            else if (buttonId == 91  || (buttonId >= 114 && buttonId <= 117))
            {
                onButton(1);
            }
            else if (buttonId == 520)
            {
                getEngine();
                if (gameBoard.getScene().getMode() == 31)
                {
                    getEngine();
                    gameBoard.getScene().hasShape(14);
                }
                else
                {
                    getEngine();
                    if (gameBoard.getScene().getMode() == 30)
                    {
                        getEngine();
                        gameBoard.getScene().hasShape(4);
                    }
                }
            }
            else if (buttonId == 696)
            {
                if (areSlotsFilled())
                {
                    if (this.level.storySound.length() != 0)
                    {
                        SoundSettings.playSound(this.level.storySound, 3, 0, false);
                    }
                    else
                    {
                        SoundSettings.playSound("click_play", 3, 0, false);
                    }
                    TimedSprite.spawnAt(this.findButton(696, true), 1, 1.25f, 0.2f, 0xffffff, 0x20000);

                    // The intro event fires only on the first play of level index 0, and only when
                    // paused is set.
                    if (GameState.getPlayCount(true) == 0 && this.level.index == 0 && this.paused)
                    {
                        AnalyticsManager.trackEvent("Intro Level 1 Play");
                    }
                    setPhase(10);
                }
            }
            else if (buttonId == 486 || buttonId == 487)
            {
                // Both 486 and 487 animate button 487.
                TimedSprite.spawnAt(findButton(487, true), 1, 1.25f, 0.2f, 0xffffff, 0x20000);
                resolveTurn();
            }
            else if (buttonId >= 110 && buttonId <= 113)
            {
                if (pendingScript == null)
                {
                    // Buttons 110-113 map to slots 0-3 and are ignored while a script is pending.
                    // In any state but 21, or when handleAction refuses, the invalid-move sound
                    // plays.
                    int slotIndex = buttonId - 110;

                    if (state == 21 && handleAction(1, 0, slotIndex, -1, -1))
                    {
                        SoundSettings.playSound("button_1", 3, 0, false);
                        if (eventTabIndex != 3)
                        {
                            TimedSprite.spawnAt(this.findButton(buttonId, true), 1, 1.25f, 0.2f, 0xffffff, 0x20000);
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
                findButton(800, false).setToggleable(false);

                if (state == 22)
                {
                    NineSliceSprite icon = this.findIcon(801, true);
                    if (icon != null)
                    {
                        MoveTowardsAction.create(icon, 0.3f, 262152);
                    }
                }
                else
                {
                    NineSliceSprite icon = this.findIcon(802, true);
                    if (icon != null)
                    {
                        MoveTowardsAction.create(icon, 0.3f, 524296);
                    }
                }
                // Closing returns to phase 2 before the battle (states below 10) and to phase 21
                // from states 22-62. Other states keep their phase.
                if (state < 10)
                {
                    setPhase(2);
                }
                else if (getState() > 21 && getState() < 63)
                {
                    setPhase(21);
                }
            }
            else if (buttonId == 600)
            {
                bonusTapped = true;
                // The tap is always recorded, but the balloon delay is cut only once a bonus slot
                // is set and its timer has run out.
                if (bonusSlot != -1 && bonusTimer <= 0.0F)
                {
                    balloonDelay = 0.0F;
                }
            }
            else if (buttonId == 1001)
            {
                setPhase(65);
            }
            else if (buttonId >= 490 && buttonId <= 492)
            {
                onHandButton(buttonId, true);
            }
            else if (buttonId == 900)
            {
                // Both phases are set in this order, so 62 ends up current.
                setPhase(61);
                setPhase(62);
            }
            else if (buttonId == 910)
            {
                new FeedbackScreen().initFeedback(this, level.index, level.setName);
            }
            else if (buttonId == 521)  // Stage slider: dragging selects the stage
            {
                if (event1.isPressed())
                {
                    float progress = event1.getValue();
                    // With 5 stages, progress 0.6 gives (int)(0.6 * 4) + 1 = 3; progress 0 gives
                    // stage 1 and progress 1 gives stage 5.
                    int stage = (int)(progress * (gameBoard.getScene().getStageCount() - 1)) + 1;
                    gameBoard.getScene().setStage(stage);
                    // Snaps the slider to the stage's exact position, e.g. stage 3 of 5 becomes 2
                    // / 4 = 0.5, so the thumb jumps between fixed stops.
                    findSlider(521, false).setProgress((float)(gameBoard.getScene().getCurrentStage() - 1) / (float)(gameBoard.getScene().getStageCount() - 1));
                }
            }
            else if (buttonId == 524)
            {
                gameBoard.getScene().clampProgress(!gameBoard.getScene().isLooping());
            }
            else if (buttonId == 522)
            {
                gameBoard.getScene().resetStage();
            }
            else if (buttonId == 523)
            {
                gameBoard.getScene().skipStage();
            }
            else if (buttonId == 1200)
            {
                // This cancel closes the message only once elapsed has reached zero. 1206 cancels
                // at any time, and both log the same Cancel event.
                if (elapsed <= 0.0F)
                {
                    AnalyticsManager.getConfig("Offer").setValue(0.0F).getStringConfig("Offer", "HeadStart").getStringConfig("Action", "Cancel").getIntConfig("Level", level.index).userInfoChanged();
                    closeMessage();
                }
            }
            else if (buttonId == 1206)
            {
                AnalyticsManager.getConfig("Offer").setValue(0.0F).getStringConfig("Offer", "HeadStart").getStringConfig("Action", "Cancel").getIntConfig("Level", level.index).userInfoChanged();
                closeMessage();
            }
            else if (buttonId == 1202)
            {
                AnalyticsManager.getConfig("Offer").setValue(0.0F).getStringConfig("Offer", "HeadStart").getStringConfig("Action", "Accept").getIntConfig("Level", level.index).userInfoChanged();
                confirmSave();
            }
        }
        return 0;
    }
    
    /**
     * Shows the bonus text picked by the dialog action, animated in from the side given by its offset.
     */
    public final int showBonusEffect(DialogAction dialog)
    {
        int startTime = 0;

        // Offsets 2-5 pick a slide-in value and -1 marks no slide. In that case offset 1 fades in
        // and any other offset appears at once.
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

        Widget2 bonusText = null;

        if (dialog.action == 4)
        {
            bonusText = findGroup(475, false).findChild(140, false);
        }
        else if (dialog.action == 5)
        {
            // The second text is used only when the level has exactly two players. Otherwise
            // nothing is shown.
            if (StringUtils.arrayLength(level.players) == 2)
            {
                bonusText = findGroup(476, false).findChild(140, false);
            }
        }
        else
        {
            this.getRoot().findConfig(650, true);

            if (GameData.getCharacter(dialog.text) != null)
            {
                // hide current text
                if (bonusTotal > 0)
                {
                    // Bonus texts are children 650, 651, ... of group 600, shown one after
                    // another. bonusTotal is the index of the next one, so the one before it
                    // (bonusTotal + 649) fades out. For example, bonusTotal 2 fades 651, picks 652
                    // and leaves bonusTotal at 3.
                    Widget2 previouslySelected = this.findGroup(600, false).findChild(bonusTotal + 650 - 1, false);
                    if (previouslySelected.isShown())
                    {
                        AnimUtil.fade(previouslySelected, 0.0f, 0.25f, 131072);
                    }
                }

                bonusText = this.findGroup(600, false).findChild(bonusTotal + 650, false);
                // The counter advances even when the chosen text is already visible and won't be
                // animated.
                ++bonusTotal;
            }
        }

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
        Widget effect = findNode(495, true);

        // animate picks tween mode 2, otherwise mode 0; both end at the piece's cell.
        if (animate)
        {
            Tweener.tween(effect, getOffsetX(piece.getPoint().getCol(), true), getRowY(piece.getPoint().getRow(), true), duration, 2);
        }
        else
        {
            Tweener.tween(effect, getOffsetX(piece.getPoint().getCol(), true), getRowY(piece.getPoint().getRow(), true), duration, 0);
        }
        return 0;
    }
    
    /**
     * Handles an ability (booster) press: opens the shop when the power can't be used,
     * otherwise starts targeting or uses the power right away.
     */
    public final int onAbilityPressed(Booster booster)
    {
        int powerSlot = booster.getType();
        // A power not listed in powerIds keeps button 490. Otherwise the button is 490 plus the
        // power's index, i.e. 490-492.
        int buttonId = 490;
        for (int i = 0; i < 3; i++)
        {
            if (powerIds[i] == powerSlot)
            {
                buttonId = 490 + i;
                break;
            }
        }
        
        CharacterState counter = gameBoard.getScene().getCounters()[0];
        getEngine();
        // Presses do nothing unless the board is idle, goal progress is 0 and the mode is 2.
        if (!gameBoard.getScene().isBusy())
        {
            if (gameBoard.getScene().getGoalProgress() == 0 && gameBoard.getScene().getMode() == 2)
            {
                if (GameState.isPowerAvailable(powerSlot, gameBoard.getScene(), true))
                {
                    // With no stock, the matching shop page opens instead of using the power, and
                    // unlisted power slots do nothing. When eventConfig is set the stock check is
                    // skipped.
                    if (eventConfig == null && !GameState.hasPowerStock(powerSlot, gameBoard.getScene(), true))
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
                        if (booster.isEnabled())
                        {
                            booster.setEnabled(false);
                        }
                        // Usable powers enter phase 40 and locked ones phase 41. Both show the
                        // help text on button 486 and keep the power's button in pendingSlot.
                        if (counter.isPowerUsable(powerSlot))
                        {
                            pendingSlot = buttonId;
                            activeAbility = counter.getPower(powerSlot);
                            setPhase(40);
                            findSlotNode(486, true).setText(activeAbility.helpText);
                            Animations.play(this.findButton(486, true), 0.3f, 262160);
                            GameState.setLevelFlag(powerSlot, true);
                        }
                        else if (counter.isPowerLocked(powerSlot))
                        {
                            pendingSlot = buttonId;
                            activeAbility = counter.getPower(powerSlot);
                            setPhase(41);
                            findSlotNode(486, true).setText(activeAbility.helpText);
                            Animations.play(this.findButton(486, true), 0.3f, 262160);
                            GameState.setLevelFlag(powerSlot, true);
                        }
                        else
                        {
                            activeAbility = counter.getPower(powerSlot);
                            if (activeAbility.exitFlyEffect.length() != 0)
                            {
                                // Powers with a fly effect launch through a MoveEffect with no
                                // source cell. Others are used at once with no target cell.
                                MoveEffect.createAtCell(this, -1, -1, -1, powerSlot, 24, null, gameBoard.getScene().getGoalProgress(), gameBoard.getScene().getMoveBonus(), 0, 0, -1, "ability", activeAbility, null);
                                GameState.setLevelFlag(powerSlot, true);
                            }
                            else
                            {
                                counter.tryUsePower(powerSlot, -1, -1);
                            }
                        }
                        // Panel texts are applied on every use path; each branch above sets
                        // activeAbility first.
                        if (activeAbility.animationId.length() != 0)
                        {
                            setPanelText(0, activeAbility.animationId, -1.0f);
                        }
                        if (activeAbility.animationStyle.length() != 0)
                        {
                            showPanelText(0, activeAbility.animationStyle, 0, -1.0f, false);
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
    public final int queueMove(MoveEffect effect)
    {
        match5Positions.add(effect);
        return 0;
    }
    
    @Override
    public final int fillInfoPanel(PooledSlotWidget panel, int index, int slotId, boolean remove)
    {
        // Nothing is filled while a slot is being removed, or before the board has counters.
        if (this.gameBoard != null && gameBoard.getScene() != null && gameBoard.getScene().getCounters().length != 0 && !remove)
        {
            switch (slotId)
            {
                case 821:
                {
                    CharacterState activeCounter = null;

                    // State 22 shows the first counter and state 23 the second. Other states leave
                    // the panel unchanged.
                    if (state == 22)
                    {
                        activeCounter = gameBoard.getScene().getCounters()[0];
                    }
                    else if (state == 23)
                    {
                        activeCounter = gameBoard.getScene().getCounters()[1];
                    }
                    if (activeCounter != null && activeCounter.getLevelData() != null)
                    {
                        panel.getChild(821, true).setText(activeCounter.getLevelData().getDescription());
                    }
                    break;
                }
                case 810:
                {
                    CharacterState activeCounter = null;

                    if (state == 22)
                    {
                        activeCounter = gameBoard.getScene().getCounters()[0];
                    }
                    else if (state == 23)
                    {
                        activeCounter = gameBoard.getScene().getCounters()[1];
                    }
                    if (activeCounter != null && activeCounter.getAbilities().length != 0)
                    {
                        Gear[] abilities = activeCounter.getAbilities();

                        int cnt = 0;
                        Gear activeAbility = null;

                        // The loop ends up picking abilities[index]; an index past the end leaves
                        // the panel untouched.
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

                            // A second description switches to the two-line layout (822/823) and
                            // hides 821; without one the reverse applies.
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
                                // Only four colors are checked. An ability with no positive cost
                                // leaves 825 as it was.
                                if (activeAbility.colorAmounts[i] > 0)
                                {
                                    panel.getImageChild(825, true).setText(getTokenArt(i));
                                    panel.getImageChild(825, true).setVisible(true);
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
        this.gameBoard = controller;
        return 0;
    }
    
    /**
     * Returns the size of one of the two queues.
     */
    public final int pendingCount(boolean isPending)
    {
        // true counts the move effects added by queueMove; false counts the other queue.
        return isPending ? match5Positions.size() : match5Objects.size();
    }
    
    /**
     * Plays a character-specific sound effect.
     * Uses the character's short sound name (or its name) and, for death and damage
     * sounds, its volume override.
     */
    public final SoundInstance playCharacterSound(int charId, String soundType, float volume, boolean loop)
    {
        // charId indexes the board's counters, so it must be a valid counter slot.
        Skill charInfo = gameBoard.getScene().getCounters()[charId].getLevelData().release().skill;
        
        String charSound = charInfo.shortName;
        if (charSound.length() == 0)
        {
            charSound = charInfo.character;
        }
        
        // The override volume applies only to death, low_damage and high_damage sounds, and only
        // when it is positive. Otherwise 0 is passed.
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
        
        // The sound name is "<name>_<type>", e.g. type "death" gives "<name>_death". A positive
        // volume goes through playSoundAt, anything else through playSound.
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
        Vec2 anchor = new Vec2().set(0.0f, 0.0f);

        // Slot -1 targets the middle of the board view, with no bone offset and no spread.
        if (charNodeId == -1)
        {
            anchor.x = boardView.getX() + boardView.getWidth() * 0.5f;
            anchor.y = boardView.getY() + boardView.getHeight() * 0.5f;
        }
        else
        {
            // Character groups are 475 + slot, and child 140 holds the spine or the plain node.
            Spine2 spine = findGroup(charNodeId + 475, true).findSpine(140, true);
            if (spine != null)
            {
                anchor.x = spine.getX();
                anchor.y = spine.getY();

                Skill charData = getCharacter(charNodeId);
                if (charData != null)
                {
                    if (effectType == 1)
                    {
                        Slot bone;
                        // targetRow picks a numbered variant of the bone; row 2 looks up the
                        // launch name followed by "2".
                        if (targetRow == -1)
                            bone = spine.findSlot(charData.launchEffect);
                        else
                            bone = spine.findSlot(charData.launchEffect + String.valueOf(targetRow));
                        if (bone != null)
                        {
                            // Bone offsets are scaled by the spine's scale, e.g. an offset of 10
                            // at scale 0.5 moves the anchor 5.
                            anchor.x += bone.offsetX * spine.getScaleX();
                            anchor.y += bone.offsetY * spine.getScaleY();
                        }
                    }
                    else if (effectType == 2)
                    {
                        Slot bone = spine.findSlot(charData.stunEffect);
                        if (bone != null)
                        {
                            anchor.x += bone.offsetX * spine.getScaleX();
                            anchor.y += bone.offsetY * spine.getScaleY();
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
                            anchor.x += bone.offsetX * spine.getScaleX();
                            anchor.y += bone.offsetY * spine.getScaleY();
                        }
                        // Each axis shifts by up to half of hitSpread either way. With nextFloat
                        // in 0..1, a spread of 40 gives -20..20.
                        anchor.x += hitSpread * (RandomUtil.nextFloat() - 0.5f);
                        anchor.y += hitSpread * (RandomUtil.nextFloat() - 0.5f);
                    }
                }
            }
            else
            {
                // No spine: use the center of the node
                Widget2 gearGroup = findGroup(charNodeId + 475, true);
                Widget trap = gearGroup.findNode(140, true);
                anchor.x = trap.getX() + trap.getWidth() / 2.0f;
                anchor.y = trap.getY() + trap.getHeight() / 2.0f;
                // Without a spine every effect type gets the spread, including launch and stun.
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
        Vec2 anchor = new Vec2().set(0.0f, 0.0f);

        if (charNodeId == -1)
        {
            anchor.x = boardView.getX() + boardView.getWidth() * 0.5f;
            anchor.y = boardView.getY() + boardView.getHeight() * 0.5f;
        }
        else
        {
            Spine2 spine = findGroup(charNodeId + 475, true).findSpine(140, true);
            if (spine != null)
            {
                anchor.x = spine.getX();
                anchor.y = spine.getY();

                // Unlike getAnchorPosition, the spine path adds no spread. A missing bone leaves
                // the anchor at the spine's origin.
                Slot targetBone = spine.findSlot(effectKey);
                if (targetBone != null)
                {
                    anchor.x += targetBone.offsetX * spine.getScaleX();
                    anchor.y += targetBone.offsetY * spine.getScaleY();
                }
            }
            else
            {
                // No spine: use the center of the node
                Widget2 gearGroup = findGroup(charNodeId + 475, true);
                Widget trap = gearGroup.findNode(140, true);
                anchor.x = trap.getX() + trap.getWidth() / 2.0f;
                anchor.y = trap.getY() + trap.getHeight() / 2.0f;
                // The fallback still adds the spread, even though the spine path does not.
                anchor.x += hitSpread * (RandomUtil.nextFloat() - 0.5f);
                anchor.y += hitSpread * (RandomUtil.nextFloat() - 0.5f);
            }
        }
        return anchor;
    }

    public final Vec2 drawBoardFrame(Vec2 start, float targetScale, float animationDuration) {
        LabelButton button = findButton(90, true);

        float x2 = button.getX() + button.getWidth() / 2.0f;
        float y2 = button.getY() + button.getHeight();

        // The canvas starts at the bottom center of button 90, scaled by that point over the
        // canvas size. For example, x 200 on an 800-wide canvas gives 0.25.
        this.getCanvas().setPosition(x2, y2);

        float deltaX = x2 / this.getCanvas().getWidth();
        float deltaY = y2 / this.getCanvas().getHeight();
        this.getCanvas().setScale(deltaX, deltaY);
        this.getCanvas().setPivotEnabled(true, true);

        // From there it moves to start, scales to targetScale and fades to 0, all over the same
        // duration. The returned point is the button position, not start.
        Tweener.tween(this.getCanvas(), start.x, start.y, animationDuration, 2);
        MoveAction.createFor(this.getCanvas(), targetScale, targetScale, animationDuration, 2);
        AnimUtil.fade(this.getCanvas(), 0.0f, animationDuration, 2);

        return new Vec2().set(x2, y2);
    }
    
    /**
     * Finds the ability card of the given slot that uses the tile's color,
     * or the slot's group when none does.
     */
    public final Widget2 findSlotView(int slotIdx, TileType tile)
    {
        int tileColor = tile.type;
        
        Widget2 card = findGroup(slotIdx + 475, true);
        // Only the first card whose cost includes the tile's color is tried; if its button isn't
        // found the loop stops and the whole group is returned. abilityCards[slotIdx] needs at
        // least four entries.
        for (int depth = 0; depth < 4; ++depth)
        {
            Gear ability = abilityCards[slotIdx][depth];
            if (ability != null && tileColor < StringUtils.arrayLength(ability.colorAmounts) && ability.colorAmounts[tileColor] != 0)
            {
                // Card ids run 110 + slot * 4 + depth, so slot 0 uses 110-113 and slot 1 uses
                // 114-117, the same ranges onButtonEvent routes.
                Widget2 button = card.findSubNode(depth + (slotIdx * 4 + 110), true);
                if (button != null)
                {
                    return button;
                }
                break;
            }
        }
        return card;
    }
    
}

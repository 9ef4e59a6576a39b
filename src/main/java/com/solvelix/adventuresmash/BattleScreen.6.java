package com.solvelix.adventuresmash;

class BattleScreen extends BaseScreen implements GameHost, Interactive, IntMapper {
    PlaybackScript overlay = null;
    Tournament animator = null;
    PowerInfo target = null;
    String caption = "";
    int chapterBonus = 0;
    boolean finished = false;
    Level level = null;
    boolean active = false;
    int pending = 0;
    GameBoard2 board2 = null;
    IndexOfArray bannerPos = new IndexOfArray().self();
    IndexOfArray bannerSize = new IndexOfArray().self();
    Widget cursor = null;
    float elapsed = 0.0f;
    int selectedIndex = -1;
    boolean busy = false;
    /**
     * Power ids for the three banner slots. A Java int array starts as all zeros, so an empty slot
     * must be set to -1 explicitly or it is built as power id 0.
     */
    int[] powerIds = new int[3];
    int activeIndex = -1;
    float panelOffset = 0.0f;
    String buildToken = "token_build";
    String stoneTokenKey = "token_stone";
    int[] abilityCounts = new int[2];
    Background activeLayer = null;
    int portraitIndex = 0;

    /**
     * Builds the whole battle widget tree under the root and always returns 0. level must be set
     * first because its fields are read unconditionally. abilityCounts and powerIds must be filled
     * first because they decide how many ability buttons and power banners exist.
     */
    public final int buildLayout() {
        Widget2 root = getRootWidget();
        Widget2 background = Widget2.addGroup(root, 0.0f, 0.0f, 1920.0f, 960.0f, 67115038, 1);
        // The tournament's background takes precedence over the level's.
        if (animator != null) {
            activeLayer = GameData.getBackground(animator.backgroundArt);
        } else {
            activeLayer = GameData.getBackground(level.background);
        }
        // Without a background nothing is attached and the group stays empty.
        if (activeLayer != null) {
            activeLayer.attach(background, false);
        }
        for (int slot = 0; slot < 2; slot++) {
            // Slot 1 uses 16 and slot 0 uses 8. The value feeds the fifth argument of the card,
            // status bar and ability column, so the card gets 44 for slot 0 and 52 for slot 1.
            int nameHeight = slot == 1 ? 16 : 8;
            String name = getSlotName(slot);
            String role = getSlotLabel(slot);
            String portrait = getPortraitPath(slot, "full");
            int portraitOffsetX = getPortraitColor(slot, true);
            int portraitOffsetY = getSlotAttack(slot, true);
            getSlotMinWidth(slot);
            getSlotMaxWidth(slot);
            float scale = getSlotScale(slot, true) * 0.8f;
            String animation = getSlotAnimation(slot);
            // Slot 0 always keeps 40. For slot 1 the ability column starts below that slot's goal
            // list: goal type 2 with 3 collect goals gives 3 * 68 + 6 + 40 = 250, types 1 and 5
            // give 116, and unlisted types keep 40.
            int abilityTop = 40;
            if (slot == 1) {
                // The goal type is read once here, so every branch below tests the same value.
                int goalType = level.goalType;
                currentLevel();
                if (goalType == 1) {
                    abilityTop = 116;
                } else {
                    currentLevel();
                    if (goalType == 2) {
                        abilityTop = (StringUtils.arrayLength(level.collectGoals) * 68) + 6 + 40;
                    } else {
                        currentLevel();
                        if (goalType == 3) {
                            abilityTop = (StringUtils.arrayLength(level.clearGoals) * 68) + 6 + 40;
                        } else {
                            currentLevel();
                            if (goalType == 5) {
                                abilityTop = 116;
                            } else {
                                currentLevel();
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
                // The anchor 0.13 here and 0.87 on the mirrored bar add up to 1, so both bars
                // pivot at the same distance from their outer edge.
                Widget2 statusBar = Widget2.addImage(card, 1.0f, 4, 153.0f, 36.0f, nameHeight + 2 + 96 + 1024, 484, "art/healthbar_green", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false).setAnchor(0.13f, 0.5f);
                Widget2.addImage(statusBar, 0.0f, 0.0f, 153.0f, 36.0f, 96, 84, "art/healthbar_green2", -1, 0.0f, 0.0f, 1.0f, 1.0f);
                // The label is 121 wide at x 32, so it covers the last 121 of the 153-wide bar.
                // The mirrored bar's label starts at 0 and covers the first 121.
                Widget2.addLabel(statusBar, 32.0f, 0.0f, 121.0f, 36.0f, 96, 84, "", "hdr", 20.0f, 0x00ffffff, 9, 0, false);
            }
            // Only slot 0's character panel is visible when the screen is first built.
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
                // Same indicator as slot 0 with the x offset negated.
                Widget2.addImage(card, portraitOffsetX, portraitOffsetY + 30, 165.0f, 37.0f, 108, 130 + slot,
                                "art/turn_indicator", -1, 0.0f, 0.0f, 1.0f, 1.0f)
                        .setAnchor(0.5f, 0.5f)
                        .setVisible(false);
            }
            // A non-empty name means a Spine skeleton. Otherwise a static portrait is anchored at
            // its bottom centre.
            if (name.length() != 0) {
                Widget2.addSpine(abilityGroup, portraitOffsetX, portraitOffsetY, scale, scale, 124, 140, name, name, animation, role + "damage0");
            } else {
                Widget2.addImage(abilityGroup, portraitOffsetX, portraitOffsetY, 141.0f, 220.0f, 124, 140, portrait, -1, 0.0f, 0.0f, 1.0f, 1.0f)
                        .setAnchor(0.5f, 1.0f)
                        .setScale(scale, scale);
            }
            Widget2.addLabel(abilityGroup, 0.0f, portraitOffsetY + 100, 198.0f, 50.0f, 124, 485, "", "hdr", 40.0f, 0x00ffffff, 1, 0, false).setVisible(false);
            Widget2 abilityColumn = Widget2.addGroup(card, 0.0f, abilityTop, 153.0f, 330.0f, nameHeight + 2 + 96, 481).setVisible(false);
            // Ability button ids are 110 + slot * 4 + i, so slot 0 uses 110..113 and slot 1 uses
            // 114..117. More than four abilities in slot 0 would reuse slot 1's ids.
            int abilityId = 110 + slot * 4;

            // Rows are 78 tall but spaced 76 apart, so neighbouring ability buttons overlap by 2.
            float abilityY = -8.0f;
            for (int i = 0; i < abilityCounts[slot]; i++) {
                if (slot == 1) {
                    // Opponent ability icons are mirrored.
                    Widget2.addButton(abilityColumn, 0.0f, abilityY, 178.0f, 78.0f, 1138, abilityId + i, "art/ability_blue", "", false, 0.0f, false)
                            .setTemplate(AbilityBar.getAltRoot(), true)
                            .setAnchor(0.5f, 0.5f)
                            .setFlip(true, false);
                } else {
                    Widget2.addButton(abilityColumn, 0.0f, abilityY, 178.0f, 78.0f, 618, abilityId + i, "art/ability_blue", "", false, 0.0f, false)
                            .setTemplate(AbilityBar.getRoot(), true)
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
                        // The banner x is the booster's price times 58, so 57-wide icons at
                        // consecutive prices sit 1 apart.
                        Widget2 banner = Widget2.addButton(abilityColumn, booster.getPrice() * 58, bannerY, 57.0f, 57.0f, 618, 490 + i,
                                        "art/power_" + booster.getInfo().text, "", false, 0.0f, false)
                                .setAnchor(0.5f, 0.5f)
                                .setVisible(false);
                        Widget2.addImage(banner, 0.0f, 0.0f, 51.0f, 51.0f, 126, 487, "art/redx", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false);
                        // The pointer is added only when there is a target.
                        if (target != null) {
                            Widget2.addImage(banner, 28.0f, 57.0f, 45.0f, 45.0f, 0, 493, "art/pointer", -1, 0.0f, 0.0f, 1.0f, 1.0f).setRotation(-45.0f).setVisible(false);
                        }
                        Widget2.addLabel(banner, 4.0f, 2.0f, 22.0f, 22.0f, 20, 494, "", "hdr", 22.0f, 0x00ffffff, 9, 0, false);
                    }
                }
                // The info panel sits 7 above the ability column's top.
                Widget2 infoPanel = Widget2.addButton(card, -4.0f, abilityTop - 7, 168.0f, 240.0f, 618, 486, "", "button_1", false, 0.0f, false).setVisible(false);
                Widget2.addPanel(infoPanel, 0.0f, 0.0f, 167.0f, 236.0f, 0, 486, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff);
                Widget2.addLabel(infoPanel, 14.0f, 17.0f, 144.0f, 166.0f, 0, 486, "", "hdr", 24.0f, 0, 4, 0, true);
                Widget2.addImage(infoPanel, 0.0f, 20.0f, 61.0f, 61.0f, 28, 486, "art/pointer", -1, 0.0f, 0.0f, 1.0f, 1.0f)
                        .setAnchor(0.5f, 0.5f)
                        .setRotation(-135.0f);
                Widget2.addButton(infoPanel, -10.0f, -10.0f, 55.0f, 55.0f, 18, 487, "art/redx", "button_1", true, 0.025f, false).setAnchor(0.5f, 0.5f);
            }
        }

        // Board cell size: 67 normally, 62 while a playback script is attached. The 9 x 8 board is
        // 603 x 536 at 67, or 558 x 496 at 62.
        float boardTop = 67.0f;
        if (overlay != null) {
            boardTop = 62.0f;
        }
        // These sizes scale with the cell size. At 67 they are about 67.6, 79.1, 95.1, 26.4, 44.2
        // and 60.3.
        float boardSize = boardTop * 1.0089f;
        float transformLarge = boardTop * 1.18f;
        float transformWide = boardTop * 1.42f;
        float transformHalf = boardTop * 0.394f;
        float transformTall = boardTop * 0.66f;
        float coinTop = boardTop * 0.9f;
        Widget2 boardRoot = Widget2.addGroup(root, 10.0f, 58.0f, 620.0f, 569.0f, 0, 449);
        // panelOffset must be set here, before the ability panels and the bonus panel below read
        // it as their y position.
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

        if (overlay != null) {
            // Replay controls, shown only during playback.
            Widget2.addImage(root, 150.0f, 250.0f, 114.0f, 138.0f, 96, 496, "art/handtutor2", -1, 0.0f, 0.0f, 1.0f, 1.0f).setAnchor(0.2f, 0.172f).setRotation(-135.0f).setVisible(false);
            Widget2.addButton(root, -270.0f, 1.0f, 48.0f, 48.0f, 250, 522, "art/developer/media_rewind", "", false, 0.0f, false);
            Widget2.addButton(root, -216.0f, 1.0f, 48.0f, 48.0f, 250, 524, "art/developer/media_pause", "", false, 0.0f, false);
            Widget2.addButton(root, -160.0f, 1.0f, 48.0f, 48.0f, 250, 523, "art/developer/media_forward", "", false, 0.0f, false);
            Widget2.addInput(root, 85.0f, 1.0f, 330.0f, 48.0f, 250, 521, "", "", 0);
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
        // A turn limit of -1 means no turn counter. The melee image is added instead and the whole
        // corner group is hidden.
        if (level.turnLimit != -1) {
            Widget2.addLabel(cornerCloud, -3.0f, 2.0f, 127.0f, 62.0f, 30, 433, "0", "hdr", 38.0f, 0x00ffffff, 9, 0, false).setAnchor(0.5f, 0.4f);
        } else {
            Widget2.addImage(cornerCloud, 0.0f, 0.0f, 127.0f, 62.0f, 0, 434, "art/hud_center_melee", -1, 0.0f, 0.0f, 1.0f, 1.0f);
            cornerCloud.setVisible(false);
        }

        // The goal panel is placed at y 668.
        float progressY = 632.0f + 36.0f;
        currentLevel();
        // Goal type 1 gets a fixed 80-high target frame, 2 and 6 get collect rows, 3 gets clear
        // rows, and 5 gets the build/stone token frame. Any other type gets no goal frame.
        if (level.goalType == 1) {
            Widget2 progressFrame = Widget2.addGroup(root, 0.0f, progressY, 165.0f, 80.0f, 114, 470).setVisible(false);
            Widget2.addPanel(progressFrame, -6.0f, -8.0f, 171.0f, 80.0f, 0, 0, "art/panel_collect.png", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff);
            Widget2.addLabel(progressFrame, 0.0f, 4.0f, 153.0f, 32.0f, 0, 1, "TARGET:", "hdr", 24.0f, 0x00ffffff, 9, 0, false);
            Widget2.addLabel(progressFrame, 0.0f, 31.0f, 153.0f, 32.0f, 0, 201, "0", "hdr", 24.0f, 0x00ffffff, 9, 0, false);
        } else {
            currentLevel();
            currentLevel();
            if (level.goalType != 2 && level.goalType != 6) {
                currentLevel();
                if (level.goalType == 3) {
                    // The frame height follows the goal count: 3 clear goals give 3 * 56 + 16 =
                    // 184.
                    float goalHeight = (StringUtils.arrayLength(level.clearGoals) * 56) + 16;
                    Widget2 progressFrame = Widget2.addGroup(root, 0.0f, progressY + 4.0f, 165.0f, goalHeight, 114, 470).setVisible(false);
                    Widget2.addPanel(progressFrame, -6.0f, -8.0f, 171.0f, goalHeight, 0, 0, "art/panel_collect.png", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff);
                    float rowY = 0.0f;
                    for (int i = 0; i < 2; i++) {
                        Widget2 row = Widget2.addGroup(progressFrame, 0.0f, rowY, 153.0f, 72.0f, 0, 230 + i);
                        Widget2.addImage(row, 6.0f, -3.0f, 60.0f, 60.0f, 0, 232, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
                        Widget2.addEffect(row, 35.0f, 32.0f, 0.7f, 0.7f, 0, 233, "").setVisible(false);
                        Widget2.addLabel(row, 0.0f, -3.0f, 93.0f, 60.0f, 16, 234, "0 / 0", "hdr", 24.0f, 0x00ffffff, 9, 0, false);
                        // Rows are 72 tall but spaced 56 apart, so they overlap by 16.
                        rowY += 56.0f;
                    }
                } else {
                    currentLevel();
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
        // A non-empty cinematic replaces the whole dialogue intro. In that case no bubbles or
        // portraits are built, and no images are preloaded or sounds played.
        if (level.cinematic.length() != 0) {
            Widget2 cinematic = Widget2.addRect(introGroup, 0.0f, 0.0f, 640.0f, 480.0f, 0, 635, 0);
            // The movie is loaded from a folder named after the cinematic, with a file of the same
            // name inside it.
            Widget2.addMovie(cinematic, 0.0f, 0.0f, 640.0f, 480.0f, 6174, 635,
                    "movies/" + level.cinematic + "/" + level.cinematic,
                    "movies/" + level.cinematic + "/");
        } else {
            Widget2.addLabel(introGroup, 0.0f, 0.0f, 640.0f, 73.0f, 122, 680, "", "hdr", 32.0f, 0x00ffffff, 9, 0, true).setVisible(false);
            introGroup.addChild(0.0f, 320.0f, 0.0f, 30.0f, 100, 692, null);
            // Nine dialogue bubbles with ids 681..689. i % 3 picks the row at y 100, 220 or 340,
            // and i / 3 picks the style: centred, pivoted on the left, or pivoted on the right.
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
                    // 0.69903 here and 0.30097 for the last three add up to 1, as do the pivots
                    // 0.029 and 0.971, so the two side styles mirror each other.
                    offsetX = 0.69903f;
                    offsetY = 0.4f;
                    pivotY = 0.929f;
                    colorAlpha = 44.0f;
                    // Bubbles 4 and 5 differ from bubble 3 only in their label x (45 instead of
                    // 44).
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
                // colorAlpha is used as the labels' x position.
                Widget2.addLabel(button, colorAlpha, 3.0f, 80.0f, 60.0f, 0, 690, "", "hdr", 28.0f, 0, 0, 0, false);
                Widget2.addLabel(button, colorAlpha, 3.0f, 447.0f, 60.0f, 0, 691, "", "hdr", 28.0f, 0, 0, 0, true);
            }
            Widget2 introPanel = Widget2.addPanel(introGroup, 180.0f, 380.0f, 600.0f, 138.0f, 96, 625, "art/block", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff).setVisible(false);
            Widget2.addLabel(introPanel, 10.0f, 2.0f, 580.0f, 138.0f, 0, 625, level.description, "hdr", 24.0f, 0x00ffffff, 0, 0, true);
            // portraitIndex numbers the intro portraits (650, 651, ...). It is reset after the
            // loop so later users start from 0 again.
            portraitIndex = 0;
            StyleIterator styleIterator = level.styles.iterator();
            while (styleIterator.hasNext()) {
                DialogAction dialogAction = styleIterator.next();
                int actionId = dialogAction.action;
                // Action 6 adds a portrait, action 14 preloads a background image, and action 13
                // plays its sound straight away while the layout is built. Other actions are
                // ignored here.
                if (actionId == 6) {
                    CharacterData characterData = GameData.getCharacter(dialogAction.text);
                    // An unknown character is skipped and does not use up a portrait index.
                    if (characterData != null) {
                        Widget2 introCharacter = Widget2.addGroup(introGroup, 0.0f, 0.0f, 320.0f, 330.0f, 60, 650 + portraitIndex).setVisible(false);
                        // Every portrait's inner button uses id 650; only the outer groups are
                        // numbered by portraitIndex.
                        introCharacter = Widget2.addButton(introCharacter, 0.0f, 0.0f, 167.0f, 280.0f, 30, 650);
                        String spine = "";
                        String skin = "";
                        if (characterData.spine.length() != 0) {
                            spine = characterData.spine;
                            skin = characterData.getActiveSkill();
                            // A skin name ending in "_" is completed with "damage0", the same
                            // suffix the battle cards add to their role.
                            if (skin.endsWith("_")) {
                                skin = skin + "damage0";
                            }
                        }
                        // Without a configured image the portrait falls back to a path built from
                        // the character field.
                        String image = characterData.image.length() != 0
                                ? "art/" + characterData.image
                                : "art/developer/portrait_" + characterData.character + "_full";
                        int offsetX = characterData.offsetX;
                        int offsetY = characterData.offsetY;
                        int imageWidth = characterData.width;
                        int imageHeight = characterData.height;
                        float portraitScale = 0.8f * characterData.scale;
                        // A Spine skeleton is preferred whenever one is configured; the image is
                        // used only without one.
                        if (spine.length() != 0) {
                            Widget2.addSpine(introCharacter, offsetX, offsetY, portraitScale, portraitScale, 124, 140, spine, spine, "idle", skin);
                        } else {
                            Widget2.addImage(introCharacter, offsetX, offsetY, imageWidth, imageHeight, 124, 140, image, -1, 0.0f, 0.0f, 1.0f, 1.0f)
                                    .setAnchor(0.5f, 1.0f)
                                    .setScale(portraitScale, portraitScale);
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

        // A panel is built only for players that exist in level.players. A missing or null entry
        // leaves no panel with that player's id.
        for (int player = 0; player < 2; player++) {
            CharacterData2 characterData = null;
            if (player < StringUtils.arrayLength(level.players)) {
                characterData = level.players[player];
            }
            if (characterData != null) {
                int abilityCount = StringUtils.arrayLength(characterData.abilities);
                int panelHeight = 164;
                // With no abilities the panel is 164 high; two abilities give 164 + 2 * 90 + 27 =
                // 371.
                if (abilityCount != 0) {
                    panelHeight = 164 + (abilityCount * 90 + 27);
                }

                Widget2 abilityPanel = Widget2.addPanel(root, 0.0f, panelOffset, 610.0f, panelHeight, 126, 801 + player, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff).setVisible(false);
                // The shadow is offset by 6 and drawn behind its parent through the negative
                // z-order.
                Widget2.addPanel(abilityPanel, 6.0f, 6.0f, 610.0f, panelHeight, 0, 0, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0x00ffffff).setZOrder(-1);
                Widget2.addLabel(abilityPanel, 0.0f, 26.0f, 610.0f, 40.0f, 0, 803, characterData.characterName, "hdr", 36.0f, 0, 4, 0, false);
                Widget2.addLabel(abilityPanel, 0.0f, 66.0f, 570.0f, 74.0f, 24, 821, characterData.description, "txt", 20.0f, 0, 4, 0, true);
                Widget2.addButton(abilityPanel, -10.0f, -10.0f, 60.0f, 60.0f, 18, 806, "art/redx", "button_1", true, 0.25f, false).setAnchor(0.5f, 0.5f);
                // The clip is abilityCount * 90 high, so it has zero height when there are no
                // abilities.
                Widget2 abilityFrame = Widget2.addClip(abilityPanel, 20.0f, 147.0f, 570.0f, abilityCount * 90, 0, 805, false);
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
        // The video offer starts hidden and fully transparent.
        videoButton = videoButton.setVisible(false).setAnchor(0.5f, 0.5f).setAlign(4).setAlpha(0.0f);
        Widget2.addLabel(videoButton, 0.0f, -1.0f, 340.0f, 100.0f, 30, 1203, "Watch a video for a head start.", "hdr", 30.0f, 0x00ffffff, 1, 0, true);
        Widget2.addImage(videoButton, -48.0f, -50.0f, 167.0f, 134.0f, 10, 1204, "art/totem", -1, 0.0f, 0.0f, 1.0f, 1.0f);
        Widget2.addImage(root, 0.0f, 0.0f, 211.0f, 145.0f, 122, 1205, "art/totem2", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false).setAnchor(0.5f, 0.5f);
        Widget2.addButton(videoButton, -10.0f, -10.0f, 60.0f, 60.0f, 18, 1206, "art/redx", "button_1", false, 0.25f, false).setAnchor(0.5f, 0.5f);

        // Runs once every widget exists, so the layout pass sees the full tree.
        applyLayout(0f);

        return 0;
    }
}

package com.solvelix.adventuresmash;

class BattleScreen extends BaseScreen
	implements GameHost, Countable, IntMapper
{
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
	float elapsed = 0.0F;
	int selectedIndex = -1;
	boolean isAnimating = false;
	int[] powerIds = new int[3];
	int dragStartCol = -1;
	float panelOffset = 0.0F;
	String buildToken = "token_build";
	String stoneTokenKey = "token_stone";
	int[] abilityCounts = new int[2];
	Animator activeLayer = null;
	int portraitIndex = 0;
	int comboCount2 = 0;

	/**
	 * Builds the battle widgets: the per-side panels and portraits, the board layers,
	 * the top bar, the goal panel, the intro overlay and the player and bonus cards.
	 */
	public final int buildHud() {
		Widget2 root = this.createRoot();
		Widget2 boardPanel = Widget2.addChild(root, 0.0F, 50.0F, 1280.0F, 640.0F, 67115038, 1);
		// The tournament's background art takes precedence over the level's own. If no background
		// is found, nothing is attached.
		if (this.animator != null) {
			this.activeLayer = GameData.getBackground(this.animator.backgroundArt);
		} else {
			this.activeLayer = GameData.getBackground(this.level.background);
		}
		if (this.activeLayer != null) {
			this.activeLayer.attachTo(boardPanel, true);
		}
		for(int side = 0;side < 2;side++) {
			int topOffset;
			// Side 1 uses a top offset of 16 and side 0 uses 8. The offset feeds the flags of the
			// slot root and its bars.
			if (side == 1) {
				topOffset = 16;
			} else {
				topOffset = 8;
			}
			String slotName = this.getSlotName(side);
			String slotLabel = this.getSlotLabel(side);
			String portraitPath = this.getPortraitPath(side, "full");
			int portraitColor = this.getPortraitColor(side, false);
			int slotAttack = this.getSlotAttack(side, false);
			int slotMinWidth = this.getSlotMinWidth(side);
			int slotMaxWidth = this.getSlotMaxWidth(side);
			float slotScale = this.getSlotScale(side, false);
			String slotAnimation = this.getSlotAnimation(side);
			int bottomY;
			if (side == 1) {
				// The chain below compares this captured value, so the getLevel2() calls between
				// the tests never change which branch is taken. The goal panel further down
				// re-reads level.goalType after each call instead.
				int goalType = this.level.goalType;
				this.getLevel2();
				if (goalType == 1) {
					bottomY = 144;
				}
				else {
					this.getLevel2();
					if (goalType == 2) {
						// Side 1's ability column starts below the goal panel. Each goal row adds
						// 80, plus 12 and the 52 top margin. Two collect goals give 2*80+12+52 =
						// 224. Goal types 1 and 5 use a fixed 144, and any other type falls back
						// to 52.
						bottomY = Arrays2.arrayLength(this.level.collectGoals) * 80 + 12 + 52;
					}
					else {
						this.getLevel2();
						if (goalType == 3) {
							bottomY = Arrays2.arrayLength(this.level.clearGoals) * 80 + 12 + 52;
						}
						else {
							this.getLevel2();
							if (goalType == 5) {
								bottomY = 144;
							}
							else {
								this.getLevel2();
								if (goalType == 6) {
									bottomY = Arrays2.arrayLength(this.level.collectGoals) * 80 + 12 + 52;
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
			// The slot root ids are 475 for side 0 and 476 for side 1.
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
			// Only side 0's backing panel starts enabled.
			if (side != 0) {
				slotBack.setEnabled(false);
			}
			Widget2 slotPanel = Widget2.addChild(slotBack, 0.0F, 38.0F, 198.0F, 250.0F, 28, side + 90, "", "", false, 0.0F, false);
			Widget2.addChild(slotRoot, portraitColor, slotAttack + 13, 223.0F, 50.0F, 124, side + 130, "art/turn_indicator", -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.5F, 0.5F).setEnabled(false);
			// A non-empty slot name selects the animated skeleton with its damage animation.
			// Otherwise a static portrait image is scaled to slotScale.
			if (slotName.length() != 0) {
				Widget2.addChild(slotPanel, portraitColor, slotAttack, slotScale, slotScale, 124, 140, slotName, slotName, slotAnimation, slotLabel + "damage0");
			} else {
				Widget2.addChild(slotPanel, portraitColor, slotAttack, slotMinWidth, slotMaxWidth, 124, 140, portraitPath, -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.5F, 1.0F).setSize(slotScale, slotScale);
			}
			Widget2.addChild(slotPanel, 0.0F, slotAttack + 100, 198.0F, 50.0F, 124, 485, "", "hdr", 40.0F, 16777215, 1, 0, false).setEnabled(false);
			Widget2 ar = Widget2.addChild(slotRoot, 3.0F, bottomY, 160.0F, 415.0F, topOffset + 2 + 96, 481).setEnabled(false);
			// Ability widget ids are 110..113 for side 0 and 114..117 for side 1. They stay
			// distinct only while abilityCounts[0] is at most 4. A fifth card on side 0 would get
			// id 114, which is side 1's first id.
			int abilityBase = side * 4 + 110;
			float powerY = 0.0F;
			for(int abilityY = 0;abilityY < this.abilityCounts[side];abilityY++) {
				if (side == 1) {
					Widget2.addChild(ar, -3.0F, powerY, 178.0F, 86.0F, 1138, abilityBase + abilityY, "art/ability_blue", "", false, 0.0F, false).attach(AbilityAnchors.getAltRoot(), true).setPivot(0.5F, 0.5F).setFlags(true, false);
				} else {
					Widget2.addChild(ar, -3.0F, powerY, 178.0F, 86.0F, 618, abilityBase + abilityY, "art/ability_blue", "", false, 0.0F, false).attach(AbilityAnchors.getRoot(), true).setPivot(0.5F, 0.5F);
				}
				// Cards are 86 tall but spaced 84 apart, so neighbours overlap by 2. powerY
				// carries on past the last card, and the power slots below start from it.
				powerY += 84.0F;
			}
			if (side == 0) {
				powerY += 2.0F;
				for(int abilityY = 0;abilityY < 3;abilityY++) {
					// Only -1 marks an empty power slot. The array starts as all zeros, so an
					// entry that is never assigned is treated as booster slot 0.
					if (this.powerIds[abilityY] != -1) {
						Booster power = GameState.getBoosterSlot(this.powerIds[abilityY]);
						// The x position comes from the booster's price, at 58 per step minus 3.
						// Price 2 gives 2*58-3 = 113. Ids are 490..492, one per slot index.
						Widget2 powerSlot = Widget2.addChild(ar, power.getPrice() * 58 - 3, powerY, 57.0F, 57.0F, 618, abilityY + 490, "art/power_" + power.getInfo().text, "", false, 0.0F, false).setPivot(0.5F, 0.5F).setEnabled(false);
						// The pointer over a power slot is added only when a target is set.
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
		// w is the board cell size and h is the board's top offset. With an overlay the board
		// shrinks to 62 and moves down to 40, leaving room for the playback controls.
		float w = 67.0F;
		float h = 10.0F;
		if (this.overlay != null) {
			w = 62.0F;
			h = 40.0F;
		}
		// These are fixed multiples of the cell size. At w = 67: s1 ≈ 67.6, s2 ≈ 79.1, s3 ≈ 95.1,
		// s4 ≈ 26.4, s5 ≈ 44.2, s6 ≈ 60.3.
		float s1 = w * 1.0089F;
		float s2 = w * 1.18F;
		float s3 = w * 1.42F;
		float s4 = w * 0.394F;
		float s5 = w * 0.66F;
		float s6 = w * 0.9F;
		float zoom = ScreenManager.getWidth() / ScreenManager.getHeight();
		float scale;
		// scale is only a flag, 1 at an aspect ratio of 1.7 or wider and 0 otherwise. When it is
		// set, the board background is 20 taller and sits 2 higher.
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
		
		// The board is 9 cells wide by 8 tall. At w = 67 that is 603 by 536, and the width matches
		// bg1's 603.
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
		Widget2 cb = Widget2.addChild(root, 360.0F, 0.0F, 245.0F, 40.0F, 96, 510).setPivot(0.5F, 0.5F).setEnabled(false);
		Widget2.addChild(cb, 0.0F, 0.0F, 100.0F, 40.0F, 96, 510, "", "hdr", 40.0F, 16777215, 2, 2, false);
		Widget2.addChild(cb, 95.0F, 0.0F, 150.0F, 40.0F, 96, 1, "BONUS", "hdr", 40.0F, 16777215, 2, 1, false);
		Widget2.addChild(root, 474.0F, 14.0F, 40.0F, 40.0F, 96, 510, 0xff0000).setEnabled(false);
		Widget2.addChild(root, 5.0F, 5.0F, 60.0F, 60.0F, 114, 520, "art/redx", "button_1", true, 0.25F, false).setPivot(0.5F, 0.5F).setEnabled(false);
		// The playback controls exist only when an overlay script is present.
		if (this.overlay != null) {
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
		// The HUD bar sits 1 higher only on wide screens with levels at least 8 tall.
		if (scale != 0.0F && this.level.height >= 8) {
			hb = Widget2.addChild(root, 0.0F, 9.0F, 520.0F, 44.0F, 124, 482).setEnabled(false);
		} else {
			hb = Widget2.addChild(root, 0.0F, 10.0F, 520.0F, 44.0F, 124, 482).setEnabled(false);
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
		// A turn limit of -1 means no limit. No counter is added, and the centre shows the melee
		// art with the star bar disabled.
		if (this.level.turnLimit != -1) {
			Widget2.addChild(starBar, 0.0F - 3.0F, 2.0F, 127.0F, 62.0F, 30, 433, "0", "hdr", 38.0F, 16777215, 9, 0, false).setPivot(0.5F, 0.4F);
		}
		else {
			Widget2.addChild(starBar, 0.0F, 0.0F, 127.0F, 62.0F, 0, 434, "art/hud_center_melee", -1, 0.0F, 0.0F, 1.0F, 1.0F);
			starBar.setEnabled(false);
		}
		this.getLevel2();
		// Goal types 1 and 5 get a fixed single-row panel of height 80. Goal type 6 shares the
		// collect layout with type 2.
		if (this.level.goalType == 1) {
			Widget2 ps = Widget2.addChild(root, 0.0F, 54.0F, 162.0F, 80.0F, 114, 470).setEnabled(false);
			Widget2.addChild(ps, -6.0F, 0.0F, 168.0F, 88.0F, 0, 0, "art/panel_collect.png", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215);
			Widget2.addChild(ps, 0.0F, 13.0F, 162.0F, 35.0F, 0, 1, "TARGET:", "hdr", 24.0F, 16777215, 9, 0, false);
			Widget2.addChild(ps, 0.0F, 43.0F, 162.0F, 35.0F, 0, 201, "0", "hdr", 24.0F, 16777215, 9, 0, false);
		}
		else {
			this.getLevel2(); 
			this.getLevel2(); if (this.level.goalType == 2 || this.level.goalType == 6) {
				// The panel height is the goal count times 64 plus 16. Two goals give 144, with
				// rows at y = 8, 72 and 136. Three rows are built whatever the goal count, and
				// only the panel height follows the count.
				float panelHeight = Arrays2.arrayLength(this.level.collectGoals) * 64 + 16;
				Widget2 ps = Widget2.addChild(root, 0.0F, 54.0F, 162.0F, panelHeight, 114, 470).setEnabled(false);
				Widget2.addChild(ps, -6.0F, 0.0F, 168.0F, panelHeight, 0, 0, "art/panel_collect.png", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215);
				float py = 8.0F;
				for(int i = 0;i < 3;i++) {
					Widget2 tmp = Widget2.addChild(ps, 0.0F, py, 162.0F, 80.0F, 0, i + 210);
					Widget2.addChild(tmp, 0.0F, -3.0F, 70.0F, 70.0F, 0, 213, "art/star", -1, 0.0F, 0.0F, 1.0F, 1.0F);
					Widget2.addChild(tmp, 2.0F, -3.0F, 102.0F, 70.0F, 16, 214, "0 / 0", "hdr", 24.0F, 16777215, 9, 0, false);
					py += 64.0F;
				}
			} else {
				this.getLevel2(); if (this.level.goalType == 3) {
					// The same sizing applies here, but two rows are built for clear goals.
					float panelHeight = Arrays2.arrayLength(this.level.clearGoals) * 64 + 16;
					Widget2 ps = Widget2.addChild(root, 0.0F, 54.0F, 162.0F, panelHeight, 114, 470).setEnabled(false);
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
					this.getLevel2(); if (this.level.goalType == 5) {
						Widget2 ps = Widget2.addChild(root, 0.0F, 54.0F, 162.0F, 80.0F, 114, 470).setEnabled(false);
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
		// A level with a cinematic shows the movie instead of the dialog bubbles, description
		// block and intro portraits.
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
				// Each group of three bubbles stacks at y = 100, 220 and 340. The group is i / 3:
				// the first is centred, the second is pivoted near its left edge, the third near
				// its right edge. Bubble ids run 681..689.
				float py = i % 3 * 120 + 100;
				// The final flags per group are 122, 106 and 114.
				flags += 96;
				Widget2 bubble = Widget2.addChild(cr, tx, py, 149.0F, 64.0F, flags, i + 681, "", 0, sliceX, sliceY, 1.6777215E07F, 1.0F, 16777215).setEnabled(false).setPivot(pivotX, pivotY);
				Widget2.addChild(bubble, labelX, 3.0F, 80.0F, 60.0F, 0, 690, "", "hdr", 28.0F, 0, 0, 0, false);
				Widget2.addChild(bubble, labelX, 3.0F, 447.0F, 60.0F, 0, 691, "", "hdr", 28.0F, 0, 0, 0, true);
			}
			Widget2.addChild(Widget2.addChild(cr, 180.0F, 380.0F, 600.0F, 138.0F, 96, 625, "art/block", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setEnabled(false), 10.0F, 2.0F, 580.0F, 138.0F, 0, 625, this.level.description, "hdr", 24.0F, 16777215, 0, 0, true);
			// During the scan, portraitIndex counts the character portraits added, giving ids 650,
			// 651 and so on. It is reset to 0 afterwards so later code starts from zero.
			this.portraitIndex = 0;
			StringIterator str = this.level.styles.iterator();
			while(str.hasNext()) {
				DialogAction tmp = str.next();
				int action = tmp.action;
				if (action == 6) {
					CharacterData ci = GameData.getCharacter(tmp.text);
					// An unknown character name is skipped and does not consume a portrait id.
					if (ci != null) {
						Widget2 row = Widget2.addChild(Widget2.addChild(cr, 0.0F, 0.0F, 198.0F, 640.0F, 56, this.portraitIndex + 650).setEnabled(false), 0.0F, 85.0F, 198.0F, 250.0F, 28, 650);
						String slotLabel = "";
						String slotName = "";
						if (ci.spine.length() != 0) {
							slotLabel = ci.spine;
							slotName = ci.getActiveSkill();
							// A skill name ending in "_" is completed with "damage0", matching the
							// name the battle slots build with slotLabel + "damage0".
							if (slotName.endsWith("_")) {
								slotName = slotName + "damage0";
							}
						}
						// Without an explicit image, the portrait path is built from the character
						// name.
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
					// Action 14 only preloads the named texture so it is ready when the dialog
					// reaches it. An empty name is ignored.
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
			// Fewer than two players, or a null entry, simply leave that card out. Card ids are
			// 801 and 802.
			if (i < Arrays2.arrayLength(this.level.players)) {
				HeroInfo hero = this.level.players[i];
				if (hero != null) {
					int abilityCount = Arrays2.arrayLength(hero.abilities);
					int cardHeight = 164;
					// The card grows by 90 per ability plus 27 of padding. Two abilities give
					// 164+207 = 371. With no abilities the padding is dropped and the card stays
					// at 164.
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
		Widget2 bonusRoot = Widget2.addChild(root, 0.0F, this.panelOffset, 960.0F, 150.0F, 126, 902).setEnabled(false);
		Widget2 bonusPanel = Widget2.addChild(bonusRoot, 0.0F, 0.0F, 700.0F, 150.0F, 0, 902, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215);
		Widget2.addChild(bonusPanel, 6.0F, 6.0F, 700.0F, 150.0F, 0, 901, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
		Widget2.addChild(bonusPanel, 0.0F, 0.0F, 600.0F, 150.0F, 30, 902, "BONUS", "hdr", 40.0F, 0, 4, 1, true);
		Widget2.addChild(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1200, "", "", false, 0.0F, false).setEnabled(false);
		Widget2 offerRoot = Widget2.addChild(bg1, 0.0F, 0.0F, _w, _h, 6174, 1201);
		// The offer starts disabled and fully transparent on layer 4, so it is hidden until
		// something else shows it.
		Widget2 offer = Widget2.addChild(offerRoot, 0.0F, 0.0F, 490.0F, 100.0F, 124, 1202, "art/button_video_offer", "button_1", true, 0.0F, true).setEnabled(false).setPivot(0.5F, 0.5F).setLayer(4).setAlpha(0.0F);
		Widget2.addChild(offer, 0.0F, 0.0F - 1.0F, 340.0F, 100.0F, 30, 1203, "Watch a video for a head start.", "hdr", 30.0F, 16777215, 1, 0, true);
		Widget2.addChild(offer, 0.0F - 48.0F, 0.0F - 50.0F, 167.0F, 134.0F, 10, 1204, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addChild(root, 0.0F, 0.0F, 211.0F, 145.0F, 124, 1205, "art/totem2", -1, 0.0F, 0.0F, 1.0F, 1.0F).setEnabled(false).setPivot(0.5F, 0.5F);
		Widget2.addChild(offer, 0.0F - 10.0F, 0.0F - 10.0F, 60.0F, 60.0F, 18, 1206, "art/redx", "button_1", false, 0.25F, false).setPivot(0.5F, 0.5F);
		// Always returns 0.
		return 0;
	}
}

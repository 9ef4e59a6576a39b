/*
 * Shows, once, the results of tournaments the player has an event task for, and then lets the
 * player close the view. showOutcome calls computeHeight, which sorts those tournaments into won
 * (a prize tier applies) and placed (ranked without a prize), marks them claimed and removes their
 * event tasks. If nothing remains, the screen hides at once. Otherwise buildPanels creates the
 * dialog with two row templates, ids 60 and 61, and fillRows adds one row per tournament, which
 * populateView fills in. dismiss starts the closing animation, and onUpdate hides the screen after
 * it.
 */
package com.solvelix.adventuresmash;

class TournamentOutcome extends BaseScreen {

	/**
	 * Sum of the row heights, capped at 528; it sizes both the clip list and the dialog.
	 */
	float panelHeight = 0;
	TournamentSet wonTournaments = new TournamentSet().build();
	TournamentSet placedTournaments = new TournamentSet().build();
	boolean hasPrize = false;
	Widget dialog = null;
	/**
	 * Set once closing has begun; it blocks further actions and repeat dismissal.
	 */
	boolean dismissed = false;

	@Override
	public final int onUpdate(float delta) {

		// Hide the screen once the closing animation has finished
		if (dismissed) {
			if (!dialog.hasChild(0)) {
				ScreenManager.hide(this, true);
			}
		}

		return 0;
	}

	@Override
	public final int onAction(int action, TouchEvent source, TouchEvent params) {

		if (!dismissed) {

			// 30 is the close button and 11 the full-screen backdrop button built in buildPanels.
			// 120 and 121 are the standings buttons of the two row templates, whose tag holds the
			// list index set in populateView.
			switch (action) {

			case 30:
				dismiss();
				break;

			case 11:
				dismiss();
				break;

			case 120:
				new TournamentInfoScreen().showTournament(wonTournaments.get(params.getTag()), 0);
				break;

			case 121:
				new TournamentInfoScreen().showTournament(placedTournaments.get(params.getTag()), 0);
				break;
			}
		}

		return 0;
	}

	@Override
	public final int populateView(PooledSlotWidget container, int listId, int index, boolean empty) {

		// index is the row template id, and listId is used directly as the index into
		// wonTournaments or placedTournaments.
		if (!empty) {

			switch (index) {

			case 60:

				Tournament prev = wonTournaments.get(listId);
				Widget seeStandings = container.findButton(120, false);
				seeStandings.setTag(listId);
				// Art is cleared first so a reused pooled row keeps no earlier tournament's
				// images.
				container.findTextLabel(101, true).setImage("");
				container.findTextLabel(102, true).setImage("");
				container.findTextLabel(104, true).setImage("");

				Animator config = BoardRules.getBackground(prev.backgroundArt);
				if (config != null) {

					if (config.images.size() > 0) {

						ImageEntry image = config.images.get(0);
						// Large art goes into the 566x566 sprite 101 and other art into the
						// 566x283 sprite 102.
						if (config.large) {
							container.findTextLabel(101, true).setImage("art/" + image.fileName);
						}
						else {
							container.findTextLabel(102, true).setImage("art/" + image.fileName);
						}
					}

					container.findTextLabel(104, true).setImage("art/" + config.tooltip);
				}

				container.findValueLabel(105, false).setText(prev.title);
				container.findValueLabel(106, false).setText("You won " + MiscUtils.formatOrdinal(prev.ownPlace, true) + " place!");

				// All six prize slots are hidden before the needed ones are shown, since pooled
				// rows are reused.
				container.findChild(110, false).setVisible(false);
				container.findChild(111, false).setVisible(false);
				container.findChild(112, false).setVisible(false);
				container.findChild(113, false).setVisible(false);
				container.findChild(114, false).setVisible(false);
				container.findChild(115, false).setVisible(false);

				// Show one, two or three prize slots depending on the number of rewards
				TournamentTier tier = prev.getCurrentPrize();
				if (tier != null) {

					// Three or more rewards fill slots 113 to 115 (only the first three are
					// shown), two fill 111 and 112, and one fills the centre slot 110.
					if (tier.entries.count() >= 3) {

						for (int i = 0; i < 3; i++) {

							RewardItem item = tier.entries.get(i);
							Widget label = container.findChild((113 + i), false);
							label.setVisible(true);
							label.findIcon(116, false).setText(item.getIconPath());
							label.findCountLabel(117, false).setText(item.getCountText());
						}
					}
					else if (tier.entries.count() == 2) {

						for (int i = 0; i < 2; i++) {

							RewardItem item = tier.entries.get(i);
							Widget label = container.findChild((111 + i), false);
							label.setVisible(true);
							label.findIcon(116, false).setText(item.getIconPath());
							label.findCountLabel(117, false).setText(item.getCountText());
						}
					}
					else if (tier.entries.count() == 1) {

						RewardItem item = tier.entries.get(0);
						Widget label = container.findChild(110, false);
						label.setVisible(true);
						label.findIcon(116, false).setText(item.getIconPath());
						label.findCountLabel(117, false).setText(item.getCountText());
					}
				}

				break;

			case 61:

				Tournament prev2 = placedTournaments.get(listId);
				Widget seeStandings2 = container.findButton(121, false);
				seeStandings2.setTag(listId);
				container.findTextLabel(101, true).setImage("");
				container.findTextLabel(102, true).setImage("");
				container.findTextLabel(104, true).setImage("");

				// config reuses the variable declared in case 60, which shares the switch's scope.
				config = BoardRules.getBackground(prev2.backgroundArt);
				if (config != null) {

					if (config.images.size() > 0) {

						ImageEntry image = config.images.get(0);
						if (config.large) {
							container.findTextLabel(101, true).setImage("art/" + image.fileName);
						}
						else {
							container.findTextLabel(102, true).setImage("art/" + image.fileName);
						}
					}

					container.findTextLabel(104, true).setImage("art/" + config.tooltip);
				}

				container.findValueLabel(105, false).setText(prev2.title);
				// Placed rows have no prize slots to fill.
				container.findValueLabel(106, false).setText("You placed " + MiscUtils.formatOrdinal(prev2.ownPlace, true));
				break;
			}
		}

		return 0;
	}

	/**
	 * Every tournament with an event task is marked claimed, and its task is removed, whether or
	 * not it placed, so it is reported only once. Example: two wins and one placing give 264 + 264
	 * + 182 = 710, which is capped to 528, and the list scrolls.
	 */
	public final int computeHeight() {

		panelHeight = 0;
		wonTournaments.clear();
		placedTournaments.clear();
		MiscUtils.getFlags();

		int count = TournamentManager.getTournamentCount();
		for (int i = 0; i < count; i++) {

			Tournament it = TournamentManager.getTournament(i);
			if (GameState.hasEventTask(it.tournamentId)) {

				if (it.getCurrentPrize() != null) {

					// 264 and 182 match the heights of the row templates 60 and 61.
					panelHeight += 264;
					wonTournaments.add(it);
					hasPrize = true;
				}
				else if (it.ownPlace > 0) {

					panelHeight += 182;
					placedTournaments.add(it);
				}

				it.markClaimed();
				GameState.removeEventTask(it.tournamentId);
			}
		}

		if (panelHeight > 528f) {
			panelHeight = 528f;
		}

		return 0;
	}

	@Override
	public final int dismiss() {

		// Interaction is turned off first, so the closing animation cannot be interrupted. The
		// backdrop fades to 0, and tournaments are pruned once.
		if (!dismissed) {

			setInteractive(false);
			Animations.flash(dialog, 0.25f, 65538);

			AnimUtil.fade(findWidget(10, false), 0f, 0.25f, 2);

			IconBarScene.showButton(-1, false);

			dismissed = true;
			TournamentManager.pruneTournaments();
		}

		return 0;
	}

	public final int buildPanels() {

		// 100 is added for the header and margins. Example: one won row gives 100 + 264 = 364.
		float dialog_height = 100 + panelHeight;

		Widget2 backdrop = getRootView();
		// The backdrop, id 10, starts transparent; showOutcome fades it to 0.66 and dismiss back
		// to 0.
		Widget2 shadow = Widget2.addPanel(backdrop, 0f, 0f, 960f, 640f, 0, 10, 0);
		shadow.setAlpha(0f);
		// A full-screen button behind the panel, so a tap outside it closes the dialog.
		Widget2.addButton(backdrop, 0f, 0f, 960f, 640f, 0, 11, "", "", false, 0f, false);

		Widget2 panel_label = Widget2.addImage(backdrop, 0f, 6f, 620f, dialog_height, 126, 12, "art/panel", 0, 0.5f, 0.5f, 1f, 1f, 0xFFFFFF);
		panel_label.setTouchable(false);
		Widget2 panel_shadow = Widget2.addImage(panel_label, 6f, 6f, 620f, dialog_height, 0, 13, "art/panel_shadow", 0, 0.5f, 0.5f, 1f, 1f, 0xFFFFFF);
		panel_shadow.setDepth(-1);

		Widget2 close_button = Widget2.addButton(panel_label, -10f, -10f, 60f, 60f, 18, 30, "art/redx", "button_1", true, 0.25f, false);
		close_button.setOrigin(0.5f, 0.5f);

		Widget2.addText(panel_label, 0f, 22f, 200f, 40f, 24, 40, "TOURNAMENT OUTCOME", "hdr", 32f, 0, 4, 0, false);
		// The clip list, id 50, is the one fillRows fills. Its height is panelHeight.
		Widget2 outcomes = Widget2.addClipContainer(panel_label, 0f, 61f, 582f, panelHeight, 26, 50, false);

		// Row template for tournaments that earned a prize
		Widget2 outcome2 = Widget2.addGroup(outcomes, 0f, 0f, 582f, 264f, 0, 60);
		Widget2 glass3 = Widget2.addContainer(outcome2, 8f, 3f, 566f, 254f, 0, 100);
		glass3.setScrollable(true);
		Widget2.addSprite(glass3, 0f, 0f, 566f, 566f, 28, 101, "", -1, 0f, 0f, 1f, 1f);
		Widget2.addSprite(glass3, 0f, 0f, 566f, 283f, 28, 102, "", -1, 0f, 0f, 1f, 1f);
		Widget2.addSprite(glass3, 0f, 0f, 651f, 89f, 24, 104, "", -1, 0f, 0f, 1f, 1f);
		Widget2.addImage(outcome2, 5f, 0f, 572f, 260f, 0, 103, "art/frame_border", 0, 0.5f, 0.5f, 1f, 1f, 0xFFFFFF);
		Widget2.addText(outcome2, 6f, 14f, 570f, 32f, 0, 105, "", "hdr", 28f, 0xFFFFFF, 9, 0, false);
		Widget2.addText(outcome2, 6f, 49f, 570f, 32f, 0, 106, "0", "hdr", 32f, 0xF5EF4F, 9, 0, false);

		Widget2 prize_center = Widget2.addContainer(outcome2, 0f, 91f, 128f, 128f, 24, 110);
		Widget2.addSprite(prize_center, 0f, 0f, 64f, 64f, 24, 116, "", -1, 0f, 0f, 1f, 1f);
		Widget2.addText(prize_center, -1f, 64f, 128f, 24f, 24, 117, "", "hdr", 24f, 0xFFFFFF, 9, 0, false);

		Widget2 prize_left = Widget2.addContainer(outcome2, -60f, 91f, 128f, 128f, 24, 111);
		prize_left.linkTo(prize_center, true);
		Widget2 prize_right = Widget2.addContainer(outcome2, 60f, 91f, 128f, 128f, 24, 112);
		prize_right.linkTo(prize_center, true);
		Widget2 prize_far_left = Widget2.addContainer(outcome2, -120f, 91f, 128f, 128f, 24, 113);
		prize_far_left.linkTo(prize_center, true);
		Widget2 prize_far_right = Widget2.addContainer(outcome2, 0f, 91f, 128f, 128f, 24, 114);
		prize_far_right.linkTo(prize_center, true);
		Widget2 prize_end_right = Widget2.addContainer(outcome2, 120f, 91f, 128f, 128f, 24, 115);
		prize_end_right.linkTo(prize_center, true);

		Widget2 standings_button = Widget2.addButton(outcome2, 0f, 5f, 280f, 80f, 28, 120, "art/button_2", "button_1", true, 0f, true);
		standings_button.setOrigin(0.5f, 0.5f);
		Widget2.addText(standings_button, 0f, 0f, 240f, 80f, 30, 0, "STANDINGS", "hdr", 32f, 0xFFFFFF, 9, 0, false);

		// Row template for tournaments finished without a prize
		Widget2 outcome = Widget2.addGroup(outcomes, 0f, 0f, 582f, 182f, 0, 61);
		Widget2 glass2 = Widget2.addContainer(outcome, 8f, 3f, 566f, 172f, 0, 100);
		glass2.setScrollable(true);
		Widget2.addSprite(glass2, 0f, 0f, 566f, 566f, 28, 101, "", -1, 0f, 0f, 1f, 1f);
		Widget2.addSprite(glass2, 0f, 0f, 566f, 283f, 28, 102, "", -1, 0f, 0f, 1f, 1f);
		Widget2.addSprite(glass2, 0f, 0f, 651f, 89f, 24, 104, "", -1, 0f, 0f, 1f, 1f);
		Widget2.addImage(outcome, 5f, 0f, 572f, 178f, 0, 103, "art/frame_border", 0, 0.5f, 0.5f, 1f, 1f, 0xFFFFFF);
		Widget2.addText(outcome, 6f, 14f, 570f, 32f, 0, 105, "", "hdr", 28f, 0xFFFFFF, 9, 0, false);
		Widget2.addText(outcome, 6f, 49f, 570f, 32f, 0, 106, "00:00:00", "hdr", 32f, 0xF5EF4F, 9, 0, false);

		Widget2 standings_button2 = Widget2.addButton(outcome, 0f, 5f, 280f, 80f, 28, 121, "art/button_2", "button_1", true, 0f, true);
		standings_button2.setOrigin(0.5f, 0.5f);
		Widget2.addText(standings_button2, 0f, 0f, 240f, 80f, 30, 0, "STANDINGS", "hdr", 32f, 0xFFFFFF, 9, 0, false);

		// Portrait layout
		Widget2 shadow_panel = getPortraitRoot();
		Widget2 backdrop_shadow = Widget2.addPanel(shadow_panel, 0f, 0f, 640f, 960f, 0, 10, 0);
		backdrop_shadow.setAlpha(0f);
		Widget2.addButton(shadow_panel, 0f, 0f, 640f, 960f, 0, 11, "", "", false, 0f, false);
		Widget2 shadow_panel_label = Widget2.addImage(shadow_panel, 0f, 6f, 620f, dialog_height, 126, 12, "art/panel", 0, 0.5f, 0.5f, 1f, 1f, 0xFFFFFF);
		shadow_panel_label.linkTo(panel_label, true);
		shadow_panel_label.setTouchable(false);

		refreshLayout(0f);
		return 0;
	}

	public final int fillRows() {

		// Won rows come first, then placed rows, one insert per tournament with the matching
		// template id.
		SnapScrollList list = findList(50, true);
		list.clearLayoutInfo();

		Cursor2 it = wonTournaments.iterator();
		while (it.hasNext()) {
			it.next();
			list.insertItems(60, 1, -1);
		}

		Cursor2 it2 = placedTournaments.iterator();
		while (it2.hasNext()) {
			it2.next();
			list.insertItems(61, 1, -1);
		}

		list.reset(false);
		return 0;
	}

	/**
	 * dialog is set here, and onUpdate relies on it after dismissal. If neither list gained
	 * anything, the screen hides without building.
	 */
	public final TournamentOutcome showOutcome() {

		super.setScreenName("TournamentsCompleted");
		computeHeight();

		if (panelHeight <= 0) {
			ScreenManager.hide(this);
		}
		else {
			buildPanels();
			prepareLayout();

			dialog = this.findWidget(12, false);
			Animations.flash(dialog, 0.25f, 65538);

			AnimUtil.fade(findWidget(10, false), 0.66f, 0.25f, 2);

			fillRows();

			SoundSettings.playSound("open_options_menu", 0, 0, false);
			// The victory particles and their sound share a 0.6 second delay.
			if (hasPrize) {

				Widget2 victory = dialog.getContent();
				LevelScene tournament_victory = LevelScene.createAt(dialog, 0, dialog.getWidth() / 2f, dialog.getHeight() / 2f, "particles/victory4", victory.getWidth() * 1.3f, victory.getHeight() * 1.3f);
				tournament_victory.setAutoReset(true);
				tournament_victory.setLayer(1);
				tournament_victory.setDelay(0.6f);
				SoundSettings.playSoundAt("fireworks_victory4", 0.6f, 0, 0, false);
			}

			ScreenManager.show(this);

			IconBarScene.setBadge(-1, false);
		}

		return this;
	}
}

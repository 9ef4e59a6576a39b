/*
 * Shows a tournament leaderboard as a scrolling list of rows built from a few row templates: 110
 * for standings entries, 120 for prize tiers, 130 for the player's own row and 140 for the last
 * place. init stores the tournament, builds the screen, finds the root panel and the list, then
 * calls refreshRows, which decides which templates appear in which order. The list then calls
 * fillRow for each visible row. fillRow reads standings by row id for 110 rows, and reads rowCache
 * for 120 rows in the order refreshRows added them. buildLayout gives landscape and portrait the
 * same widget ids, so every lookup here works in either orientation.
 */
package com.solvelix.adventuresmash;

class Leaderboard2 extends BaseScreen
{
	/**
	 * Static, so every instance shares it; getStyle returns it.
	 */
	static ChainedSubtractorF style;
	Tournament tournament;
	Widget root;
	SnapScrollList scrollList;
	/**
	 * Holds the prize tiers in the order refreshRows inserted their 120 rows, so fillRow can look
	 * up a tier by that row's id.
	 */
	PrizeList rowCache;
	
	Leaderboard2()
	{
		this.tournament = null;
		this.root = null;
		this.scrollList = null;
		this.rowCache = new PrizeList().init();
	}
	
	@Override
	public final int update(float dt)
	{
		return 0;
	}
	
	public final int rowColor(int row)
	{
		// Alternates background by row index: rows 0 and 2 get 13870412, the same colour
		// buildLayout gives the rects, and row 1 gets 15845466.
		return (row % 2) == 0 ? 13870412 : 15845466;
	}
	
	@Override
	public final int onCommand(int which, TouchEvent ad1, TouchEvent ad2)
	{
		// fillRow stores each standings row's chat link as the string tag on view 114; an empty
		// tag means the row has no link, so nothing is set.
		if (which == 114)
		{
			String userId = ad2.getStringTag();
			if (userId.length() != 0)
				ServiceFacade.setUserId(userId);
		}
		return 0;
	}
	
	@Override
	public final int fillRow(PooledSlotWidget infoPanel, int rowId, int templateId, boolean recycled)
	{
		// A recycled panel keeps what it was last filled with, so it is left untouched.
		if (recycled == true)
			return 0;
		if (templateId == 110)
		{
			int y = rowId;
			int color = rowColor(infoPanel.getIndex());
			infoPanel.findRect(111, false).setColor(color);
			String linkUrl = "";
			// If there is no standing for this id, only the background colour and an empty link
			// are applied.
			UserProfile user = this.tournament.getStanding(y);
			if (user != null)
			{
				infoPanel.findLabel(112, false).setText(("#") + String.valueOf(user.slot));
				// Without a player name, a name is built from the user id and coin count, so the
				// same user always gets the same name.
				if (user.playerName.length() != 0)
					infoPanel.findLabel(116, false).setText(user.playerName);
				else
					infoPanel.findLabel(116, false).setText(rankCode(user.userId, user.coins));
				infoPanel.findLabel(116, false).setShrinkToFit(true);
				infoPanel.findLabel(117, false).setText(MiscUtils.formatWithCommas(user.score));
				if (user.facebookId.length() != 0)
					infoPanel.findImage(114, false).setImage(GameState.buildPictureUrl(user.facebookId));
				else
					infoPanel.findImage(114, false).setImage(portraitArt(user.userId, user.coins));
				// The player's own standings row gets white text and style 9, matching the 130
				// template, and "You" only replaces an empty player name.
				if (user.slot == this.tournament.ownPlace)
				{
					if (user.playerName.compareTo("") == 0)
						infoPanel.findLabel(116, false).setText(("You"));
					infoPanel.findLabel(112, false).setColor(16777215);
					infoPanel.findLabel(116, false).setColor(16777215);
					infoPanel.findLabel(117, false).setColor(16777215);
					infoPanel.findLabel(112, false).setTextStyle(9);
					infoPanel.findLabel(116, false).setTextStyle(9);
					infoPanel.findLabel(117, false).setTextStyle(9);
				}
				// A link is kept only when the service has started, the row has a chat id, and
				// that id is not the current game session.
				if ((ServiceFacade.started == true) && (user.chatId.length() != 0))
					if (user.chatId.compareTo(GameState.getGameSession()) != 0)
						linkUrl = user.chatId;
			}
			// The tag is written on every fill, even when empty. This keeps onCommand from acting
			// on a row without a link, and chat icon 118 shows only when there is a link.
			infoPanel.findView(114, false).setStringTag(linkUrl);
			infoPanel.findImage(118, false).setVisible(linkUrl.compareTo("") != 0);
			infoPanel.findLabel(116, false).setShrinkToFit(true);
		}
		else if (templateId == 130)
		{
			infoPanel.findRect(131, false).setColor(rowColor(infoPanel.getIndex()));
			// The own row is built from the tournament's own place and score, not from standings.
			infoPanel.findLabel(132, false).setText(("#") + String.valueOf(this.tournament.ownPlace));
			infoPanel.findLabel(137, false).setText(MiscUtils.formatWithCommas(this.tournament.ownScore));
			if (GameState.isOnlineReady())
			{
				infoPanel.findImage(134, false).setImage(GameState.buildPictureUrl(GameState.getFbId()));
				infoPanel.findLabel(136, false).setText(GameState.getDisplayName());
				infoPanel.findLabel(136, false).setShrinkToFit(true);
			}
			else
			{
				// Offline, the portrait comes from the user id hash, with stars spent chosen as
				// the avatar type.
				infoPanel.findImage(134, false).setImage(portraitArt(GameState.getUserId(), GameState.getStarsSpent()));
				infoPanel.findLabel(136, false).setText(("You"));
			}
			infoPanel.findLabel(136, false).setShrinkToFit(true);
		}
		else if (templateId == 120)
		{
			// rowId indexes rowCache, so it must match the order in which refreshRows added tiers.
			TournamentTier prize = this.rowCache.get(rowId);
			if (prize != null)
			{
				infoPanel.findRect(121, false).setColor(rowColor(infoPanel.getIndex()));
				infoPanel.findLabel(122, false).setText(("#") + String.valueOf(prize.tier));
				infoPanel.findLabel(124, false).setText(MiscUtils.formatWithCommas(prize.score));
			}
		}
		else if (templateId == 140)
		{
			infoPanel.findRect(141, false).setColor(rowColor(infoPanel.getIndex()));
			// The closing row shows the user count as the rank number, next to the tournament's
			// best score.
			infoPanel.findLabel(142, false).setText(("#") + String.valueOf(this.tournament.userCount));
			infoPanel.findLabel(144, false).setText(MiscUtils.formatWithCommas(this.tournament.bestScore));
		}
		return 0;
	}
	
	public final Leaderboard2 init(BaseScreen backToScreen, Tournament tournament)
	{
		super.setScreenName(("Leaderboard"));
		setBackScreen(backToScreen);
		this.tournament = tournament;
		// With no tournament, the screen is dismissed and no widgets are looked up, so root and
		// scrollList stay null.
		if (tournament == null)
		{
			ScreenManager.dismiss(this);
		}
		else
		{
			// Widgets exist only after initScreen, and root must be found before the list.
			// refreshRows needs the list.
			initScreen();
			show();
			this.root = findWidget(10, false);
			this.scrollList = this.root.findScrollList(100, true);
			refreshRows();
			// Message 1007 comes back through onMessage, which flashes the root panel.
			getEventQueue().post(1007);
			// Puts this screen one depth above the screen it returns to.
			setDepth(backToScreen.getDepth() + 1);
			Animations.play(this.root, 0.25f, 262146);
		}
		return this;
	}
	
	// Builds a stand-in display name from a hash of the id
	public final String rankCode(String str, int i)
	{
		// Hash is the sum of each character times its 1-based position: for "ab", 97*1 + 98*2 =
		// 293, and the suffix is 293 % 99 + 1 = 96. An empty id gives h = 0 and suffix 1.
		int h = 0;
		int n = 1;
		int index = 0;
		while (n <= str.length())
		{
			h = h + (str.charAt(index) * n);
			index++;
			n++;
		}
		// Only avatar type 2 uses the alternate name pick; 1 and every other value use pickName.
		if (i == 2)
			return (NameGenerator.pickAlternateName(h) + String.valueOf((h % 99) + 1));
		else if (i == 1)
			return (NameGenerator.pickName(h) + String.valueOf((h % 99) + 1));
		return (NameGenerator.pickName(h) + String.valueOf((h % 99) + 1));
	}
	
	@Override
	public final int onMessage(int i, TouchEvent a_, TouchEvent b_, TouchEvent c_)
	{
		if (i == 1007)
			Animations.flash(this.root, 0.25f, 262146);
		return 0;
	}
	
	@Override
	public final int buildLayout()
	{
		// Landscape layout
		Widget2 panel = Widget2.addTintedImage(this.getLandscapeRoot(), -3.0F, 0.0F, 333.0F, 640.0F, 40, 10, "art/panel_square", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setInteractive(false);
		Widget2.addTintedImage(panel, 6.0F, 6.0F, 333.0F, 640.0F, 0, 11, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
		Widget2.addLabel(panel, 0.0F, 22.0F, 333.0F, 28.0F, 96, 12, "TOURNAMENT RANK", "hdr", 28.0F, 0, 4, 0, false);
		// The landscape list is tall with 299x76 rows; the portrait list below is wide with
		// 150x150 cells and passes true instead of false.
		Widget2 list = Widget2.addList(panel, 16.0F, 50.0F, 299.0F, 573.0F, 384, 100, false);
		Widget2 row = Widget2.addContainer(list, 0.0F, 0.0F, 299.0F, 76.0F, 64, 110);
		Widget2.addRect(row, 0.0F, 0.0F, 299.0F, 76.0F, 0, 111, 13870412);
		Widget2.addLabel(row, 0.0F, 1.0F, 96.0F, 75.0F, 0, 112, "", "hdr", 22.0F, 0, 4, 1, false);
		// The button and the portrait image share id 114.
		Widget2.addButton(row, 96.0F, 6.0F, 64.0F, 64.0F, 0, 114, "", "", false, 0.0F, false);
		Widget2.addRect(row, 96.0F, 6.0F, 64.0F, 64.0F, 0, 113, 0);
		Widget2.addImage(row, 96.0F, 6.0F, 64.0F, 64.0F, 0, 114, "art/portrait1", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addImage(row, 93.0F, 3.0F, 70.0F, 70.0F, 0, 115, "art/frame_border", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addImage(row, 142.0F, 1.0F, 24.0F, 24.0F, 0, 118, "art/chat_icon", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addLabel(row, 163.0F, -11.0F, 133.0F, 22.0F, 14, 116, "", "hdr", 22.0F, 0, 4, 2, false);
		Widget2.addLabel(row, 163.0F, 15.0F, 133.0F, 22.0F, 14, 117, "", "hdr", 22.0F, 0, 4, 2, false);
		row = Widget2.addContainer(list, 0.0F, 0.0F, 299.0F, 76.0F, 64, 120);
		Widget2.addRect(row, 0.0F, 0.0F, 299.0F, 76.0F, 0, 121, 13870412);
		Widget2.addLabel(row, 0.0F, 1.0F, 90.0F, 75.0F, 8, 122, "", "hdr", 22.0F, 0, 4, 1, false);
		Widget2.addLabel(row, 0.0F, 1.0F, 99.0F, 75.0F, 26, 123, "...", "hdr", 22.0F, 0, 4, 0, false);
		Widget2.addLabel(row, 130.0F, 1.0F, 166.0F, 75.0F, 8, 124, "", "hdr", 22.0F, 0, 4, 2, false);
		row = Widget2.addContainer(list, 0.0F, 0.0F, 299.0F, 76.0F, 64, 130);
		Widget2.addRect(row, 0.0F, 0.0F, 299.0F, 76.0F, 0, 131, 13870412);
		Widget2.addLabel(row, 0.0F, 1.0F, 96.0F, 75.0F, 0, 132, "", "hdr", 24.0F, 16777215, 9, 1, false);
		Widget2.addRect(row, 96.0F, 6.0F, 64.0F, 64.0F, 0, 133, 0);
		Widget2.addImage(row, 96.0F, 6.0F, 64.0F, 64.0F, 0, 134, "art/portrait1", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addImage(row, 93.0F, 3.0F, 70.0F, 70.0F, 0, 135, "art/frame_border", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addLabel(row, 163.0F, -11.0F, 133.0F, 22.0F, 14, 136, "", "hdr", 22.0F, 16777215, 9, 2, false);
		Widget2.addLabel(row, 163.0F, 15.0F, 133.0F, 22.0F, 14, 137, "", "hdr", 22.0F, 16777215, 9, 2, false);
		row = Widget2.addContainer(list, 0.0F, 0.0F, 299.0F, 76.0F, 64, 140);
		Widget2.addRect(row, 0.0F, 0.0F, 299.0F, 76.0F, 0, 141, 13870412);
		Widget2.addLabel(row, 0.0F, 1.0F, 90.0F, 75.0F, 8, 142, "", "hdr", 22.0F, 0, 4, 1, false);
		Widget2.addLabel(row, 0.0F, 1.0F, 99.0F, 75.0F, 26, 143, "...", "hdr", 22.0F, 0, 4, 0, false);
		Widget2.addLabel(row, 130.0F, 1.0F, 166.0F, 75.0F, 8, 144, "", "hdr", 22.0F, 0, 4, 2, false);
		// Portrait layout
		panel = Widget2.addTintedImage(this.getPortraitRoot(), 0.0F, 0.0F, 640.0F, 217.0F, 68, 10, "art/panel_square", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setInteractive(false);
		Widget2.addTintedImage(panel, 6.0F, 6.0F, 640.0F, 185.0F, 0, 11, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
		Widget2.addLabel(panel, 0.0F, 22.0F, 640.0F, 28.0F, 96, 12, "TOURNAMENT RANK", "hdr", 28.0F, 0, 4, 0, false);
		list = Widget2.addList(panel, 16.0F, 50.0F, 606.0F, 150.0F, 1536, 100, true);
		row = Widget2.addContainer(list, 0.0F, 0.0F, 150.0F, 150.0F, 32, 110);
		Widget2.addRect(row, 0.0F, 0.0F, 150.0F, 150.0F, 0, 111, 13870412);
		Widget2.addLabel(row, 0.0F, 2.0F, 150.0F, 22.0F, 0, 112, "", "hdr", 22.0F, 0, 4, 0, false);
		Widget2.addButton(row, 43.0F, 20.0F, 64.0F, 64.0F, 0, 114, "", "", false, 0.0F, false);
		Widget2.addRect(row, 43.0F, 29.0F, 64.0F, 64.0F, 0, 113, 0);
		Widget2.addImage(row, 43.0F, 29.0F, 64.0F, 64.0F, 0, 114, "art/portrait1", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addImage(row, 40.0F, 26.0F, 70.0F, 70.0F, 0, 115, "art/frame_border", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addImage(row, 89.0F, 24.0F, 24.0F, 24.0F, 0, 118, "art/chat_icon", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addLabel(row, 0.0F, 100.0F, 150.0F, 24.0F, 0, 116, "", "hdr", 22.0F, 0, 4, 0, false);
		Widget2.addLabel(row, 0.0F, 124.0F, 150.0F, 24.0F, 0, 117, "", "hdr", 22.0F, 0, 4, 0, false);
		row = Widget2.addContainer(list, 0.0F, 0.0F, 150.0F, 150.0F, 32, 120);
		Widget2.addRect(row, 0.0F, 0.0F, 150.0F, 150.0F, 0, 121, 13870412);
		Widget2.addLabel(row, 0.0F, 2.0F, 150.0F, 22.0F, 8, 122, "", "hdr", 22.0F, 0, 4, 0, false);
		Widget2.addLabel(row, 0.0F, 0.0F, 150.0F, 150.0F, 26, 123, "...", "hdr", 22.0F, 0, 4, 0, false);
		Widget2.addLabel(row, 0.0F, 124.0F, 150.0F, 24.0F, 16, 124, "", "hdr", 22.0F, 0, 4, 0, false);
		row = Widget2.addContainer(list, 0.0F, 0.0F, 150.0F, 150.0F, 32, 130);
		Widget2.addRect(row, 0.0F, 0.0F, 150.0F, 150.0F, 0, 131, 13870412);
		Widget2.addLabel(row, 0.0F, 2.0F, 150.0F, 22.0F, 0, 132, "", "hdr", 22.0F, 16777215, 9, 0, false);
		Widget2.addRect(row, 43.0F, 29.0F, 64.0F, 64.0F, 0, 133, 0);
		Widget2.addImage(row, 43.0F, 29.0F, 64.0F, 64.0F, 0, 134, "art/portrait1", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addImage(row, 40.0F, 26.0F, 70.0F, 70.0F, 0, 135, "art/frame_border", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.addLabel(row, 0.0F, 100.0F, 150.0F, 24.0F, 0, 136, "", "hdr", 22.0F, 16777215, 9, 0, false);
		Widget2.addLabel(row, 0.0F, 124.0F, 150.0F, 24.0F, 0, 137, "", "hdr", 22.0F, 16777215, 9, 0, false);
		row = Widget2.addContainer(list, 0.0F, 0.0F, 150.0F, 150.0F, 32, 140);
		Widget2.addRect(row, 0.0F, 0.0F, 150.0F, 150.0F, 0, 141, 13870412);
		Widget2.addLabel(row, 0.0F, 2.0F, 150.0F, 22.0F, 8, 142, "", "hdr", 22.0F, 0, 4, 0, false);
		Widget2.addLabel(row, 0.0F, 0.0F, 150.0F, 150.0F, 26, 143, "...", "hdr", 22.0F, 0, 4, 0, false);
		Widget2.addLabel(row, 0.0F, 124.0F, 150.0F, 24.0F, 16, 144, "", "hdr", 22.0F, 0, 4, 0, false);
		// Runs once, after both layout trees exist.
		updateLayout(0.0F);
		return 0;
	}
	
	@Override
	public final ChainedSubtractorF getStyle()
	{
		return style;
	}
	
	// Picks a stock portrait from a hash of the id
	public final String portraitArt(String userId, int avatarType)
	{
		// Uses the same position-weighted hash as rankCode. For "ab", h = 293: type 1 gives 293 %
		// 3 * 2 + 1 = portrait5, type 2 gives portrait6, and other types give 293 % 6 + 1 =
		// portrait6.
		int h = 0;
		int n = 1;
		int i = 0;
		while (n <= userId.length())
		{
			h += (userId.charAt(i) * n);
			i++;
			n++;
		}
		if (avatarType == 1)
			return ("art/portrait" + String.valueOf((h % 3) * 2 + 1));
		else if (avatarType == 2)
			return ("art/portrait" + String.valueOf((h % 3) * 2 + 2));
		return ("art/portrait" + String.valueOf((h % 6) + 1));
	}
	
	// Standings rows first, then prize tier rows with the player's own row placed by rank, then the last place row
	public final int refreshRows()
	{
		// h ends up as the index of the row to scroll to. c is true while the own row still has to
		// be inserted after the standings.
		this.scrollList.clearLayoutInfo();
		int a = this.tournament.standings.size();
		this.scrollList.insertItems(110, a, -1);
		int h;
		boolean c;
		// When the own place is within the standings, its 110 row is the target at index ownPlace
		// - 1.
		if (a >= this.tournament.ownPlace)
		{
			h = this.tournament.ownPlace - 1;
			c = false;
		}
		else
		{
			c = true;
			h = a;
		}
		this.rowCache.clear();
		int counter = this.tournament.prizes.count();
		int highest = 0;
		for (int n = 0; n < counter; n++)
		{
			TournamentTier prize = this.tournament.getPrize(n);
			if (prize != null)
			{
				if (prize.tier > highest)
					highest = prize.tier;
				// Tiers whose rank is at or below the standings count already appear as standings
				// rows.
				if (prize.tier > a)
				{
					if (c == true)
					{
						// Own place equal to a tier means the 130 row replaces that tier's row, so
						// the tier is not cached.
						if (this.tournament.ownPlace == prize.tier)
						{
							this.scrollList.insertItems(130, 1, -1);
							c = false;
						}
						else if (this.tournament.ownPlace < prize.tier)
						{
							this.scrollList.insertItems(130, 1, -1);
							this.scrollList.insertItems(120, 1, -1);
							this.rowCache.add(prize);
							c = false;
						}
						else
						{
							// Each tier row placed before the own row moves the scroll target one
							// row further. Example: 10 standings, own place 25, tiers 5, 20, 25,
							// 50 give rows 0 to 9 standings, 10 tier 20, 11 own and 12 tier 50,
							// with h = 11.
							this.scrollList.insertItems(120, 1, -1);
							this.rowCache.add(prize);
							h++;
						}
					}
					else
					{
						this.scrollList.insertItems(120, 1, -1);
						this.rowCache.add(prize);
					}
				}
			}
		}
		// The own place is past every tier, so the own row goes last, followed by the last-place
		// row if the player is not already last.
		if (c == true)
		{
			this.scrollList.insertItems(130, 1, -1);
			if (this.tournament.ownPlace < this.tournament.userCount)
				this.scrollList.insertItems(140, 1, -1);
		}
		else if (this.tournament.userCount > highest)
			this.scrollList.insertItems(140, 1, -1);
		// Rows are all inserted before the list is reset and scrolled to h.
		this.scrollList.reset(false);
		this.scrollList.scrollToItem(h, true, 0.5F, 0.6F);
		return 0;
	}
}

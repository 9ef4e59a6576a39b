/*
 * Shows one tournament as a screen with two parallel layouts, a primary and a secondary root. Each
 * has a header, a countdown, a standings button, a score panel and an arc of level pins. open
 * builds the widgets and pushes the screen. When the transition in completes it fires action 1001,
 * which makes onAction call ensureLoaded to move on to the chapter or map scene. count() marks the
 * screen started and fills the widgets through refreshPins. From then on, update ticks the timer
 * until loading, and a hide before loading makes update reopen a fresh scene for the same
 * tournament.
 */
package com.solvelix.adventuresmash;

class TournamentScene extends BaseScreen implements Interactive
{
	Tournament tournament;
	/**
	 * Set by count(); until then update does nothing.
	 */
	boolean started;
	/**
	 * Set once by ensureLoaded; afterwards update and onHide stop acting.
	 */
	boolean loaded;
	boolean pendingRefresh;
	/**
	 * One-based pin number of the last touched pin.
	 */
	int selectedPin;

	{
		tournament = null;
		started = false;
		loaded = false;
		pendingRefresh = false;
		selectedPin = 0;
	}

	@Override
	public final int update(float delta)
	{
		// Between count() and ensureLoaded, the countdown is refreshed on every frame.
		if(!started)
		{
			return 0;
		}
		else if(loaded)
		{
			return 0;
		}
		else
		{
			refreshTimer();

			// Set by onHide; a hide before loading reopens the same tournament in a new scene.
			if(pendingRefresh)
			{
				pendingRefresh = false;
				(new TournamentScene()).open(tournament);
			}

			return 0;
		}
	}

	@Override
	public final int onTouch(int id, TouchEvent touch, TouchEvent event)
	{
		// Pins are created with ids index + 300, so only the first fifteen pins respond here.
		if(id >= 300 && id <= 314)
		{
			if(tournament.isOpen())
			{
				// For example, touching id 302 gives selectedPin 3, and the level picker is placed
				// at that pin's centre.
				selectedPin = id - 300 + 1;
				Widget pin = findWidget(id, true);
				float level = pin.getX() + pin.getWidth() / 2F;
				float row = pin.getY() + pin.getHeight() / 2F;
				(new TournamentLevelSelect()).setup(tournament, selectedPin, level, row);
			}
			else if(tournament.isActive())
			{
				(new YesNoScene()).setup("This tournament is ending", "OKAY", -1, "", -1);
			}
			else
			{
				(new YesNoScene()).setup("This tournament has ended", "OKAY", -1, "", -1);
			}
		}
		else if(id == 51)
		{
			(new TournamentInfoScreen()).showTournament(tournament, 0);
		}
		else if(id == 52)
		{
			(new TournamentInfoScreen()).showTournament(tournament, 1);
		}

		return 0;
	}

	public final TournamentScene open(Tournament tournament)
	{
		super.initScene("Tournament");
		// Assigned before buildLayout, which reads the tournament's background, levels and title.
		this.tournament = tournament;
		IconBarScene.relayoutBar();
		buildLayout();
		finishSetup();
		ScreenManager.push(this);
		// Routes the end of the transition in to onAction, which calls ensureLoaded.
		getTransitionIn().setCompletionAction(1001);
		getTransitionOut().setEnabled(false);
		(new Overlay()).showLoadDialog(this, false, true, null, BaseScreen.getCurrentName().compareTo("Game") == 0);
		return this;
	}

	public final int drawScorePanel(Widget2 root, float x, float y)
	{
		// Gives the panel id 100 and the value labels ids 104 to 106; refreshPins finds them by
		// these ids and replaces the sample numbers with the top score, last prize amount and
		// player score.
		Widget2 panel = Widget2.createContainer(root, x, y, 270F, 212F, 126, 100);
		Widget2.createRect(panel, 0F, 0F, 270F, 212F, 0, 1, 0).setOpacity(0.33F);
		Widget2.createBorderedImage(panel, -3F, -3F, 276F, 218F, 0, 0,
		  "art/frame_border", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215);
		Widget2.createLabel(panel, 0F, 10F, 270F, 24F, 24, 101, "TOP SCORE", "hdr",
		  24F, 16777215, 9, 0, false);
		Widget2.createLabel(panel, 0F, 36F, 270F, 32F, 24, 104, "1,250,000", "hdr",
		  32F, 16777215, 9, 0, false);
		Widget2.createLabel(panel, 0F, 80F, 270F, 24F, 24, 102, "MINIMUM TO WIN", "hdr",
		  24F, 16777215, 9, 0, false);
		Widget2.createLabel(panel, 0F, 106F, 270F, 32F, 24, 105, "375,000", "hdr",
		  32F, 16777215, 9, 0, false);
		Widget2.createLabel(panel, 0F, 150F, 270F, 24F, 24, 103, "YOUR SCORE", "hdr",
		  24F, 16117583, 9, 0, false);
		Widget2.createLabel(panel, 0F, 176F, 270F, 32F, 24, 106, "250,000", "hdr",
		  32F, 16117583, 9, 0, false);
		return 0;
	}

	public final int showHeadstart()
	{
		// With no "headstart" config the table comes from a default rule; if a pick is selected,
		// the platform callback is registered.
		String rules = AnalyticsManager.getStringConfig("headstart", "");
		LootTable table;

		if(rules.length() != 0)
		{
			table = (new LootTable()).load(rules, null);
		}
		else
		{
			table = (new LootTable()).applyRule(null);
		}

		table.pick(0, true, false);

		if(table.isSelected())
		{
			PlatformBridge.registerCallbackE(null);
		}

		return 0;
	}

	@Override
	public final boolean ensureLoaded()
	{
		// Runs only once per scene, and the method always returns true.
		if(!loaded)
		{
			// Goes to the chapter scene once the manager has ended, otherwise to the map scene.
			if(TournamentManager.isEnded())
			{
				(new ChapterScene()).enter(false, false, false);
			}
			else
			{
				(new MapScene()).enter(false);
			}

			int count = TournamentManager.getTournamentCount();
			int now = MiscUtils.getFlags();
			int openCount = 0;

			for(int index = 0; index < count; ++index)
			{
				Tournament item = TournamentManager.getTournament(index);

				// Counts active tournaments whose state value has been reached. For example, with
				// two active tournaments at state 50 and 80 and now 100, openCount is 2 and the
				// manager is marked closing.
				if(item != null && item.active && item.state <= now)
				{
					++openCount;
				}
			}

			if(openCount > 1)
			{
				TournamentManager.setClosing(true);
			}
			else
			{
				TournamentManager.setClosing(false);
			}

			// Input is turned off and the scene is marked loaded after the navigation is started.
			setInputEnabled(false);
			loaded = true;
		}

		return true;
	}

	public final int buildLayout()
	{
		// Builds both layouts with the same widget ids (20 header image, 30 title, 40 timer, 51
		// standings, 100 score panel, 110 pin arc), so refreshPins and refreshTimer can find them
		// by id. The primary root is 1280 by 640; the secondary is 1920 by 960 with a larger
		// header.
		Animator background = BoardRules.getBackground(tournament.backgroundArt);
		Widget2 page = getPrimaryRoot();
		Widget2 backgroundContainer = Widget2.createContainer(page, 0F, 0F, 1280F, 640F, 67115038, 1);

		if(background != null)
		{
			background.drawImages(backgroundContainer, true);
		}

		Widget2 game = Widget2.createImage(page, 0F, 75F, 1024F, 106F, 120, 20,
		  "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.createLabel(game, 0F, 20F, 682F, 32F, 0, 30, "", "hdr",
		  32F, 16777215, 9, 0, false);
		Widget2.createLabel(game, 0F, 60F, 682F, 32F, 0, 40, "00:00:00", "hdr",
		  40F, 16117583, 9, 0, false);
		Widget2 standings = Widget2.createContainer(page, -260F, -25F, 300F, 160F, 126, 50);
		Widget2 standingsButton = Widget2.createButton(standings, 0F, 0F, 300F, 80F, 0, 51,
		  "art/button_2", "button_1", true, 0.0F, true).setAnchor(0.5F, 0.5F);
		Widget2.createLabel(standingsButton, 20F, 0F, 200F, 80F, 16, 0,
		  "STANDINGS", "hdr", 32F, 16777215, 9, 0, false);
		Widget2.createImage(standingsButton, 35F, 0F, 54F, 54F, 14, 1,
		  "art/tournaments/button_leaders", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		drawScorePanel(page, -260F, 85F);
		// Primary arc at 165, 10 with radius 210; the secondary one below is at 0, 135 with radius
		// 250.
		buildPathPins(tournament, page, 165F, 10F, 210F);
		Widget2 overlay = getSecondaryRoot();
		Widget2 fullBackgroundContainer = Widget2.createContainer(overlay, 0F, 0F, 1920F, 960F, 67115038, 1);

		if(background != null)
		{
			background.drawImages(fullBackgroundContainer, false);
		}

		Widget2 header = Widget2.createImage(overlay, 0F, 88F, 1024F, 140F, 120, 20,
		  "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		Widget2.createLabel(header, 0F, 22F, 1024F, 48F, 0, 30, "", "hdr",
		  40F, 16777215, 9, 0, false);
		Widget2.createLabel(header, 0F, 77F, 1024F, 48F, 0, 40, "00:00:00", "hdr",
		  48F, 16117583, 9, 0, false);
		Widget2 leadersContainer = Widget2.createContainer(overlay, 0F, 240F, 610F, 80F, 120, 50);
		Widget2 leadersButton = Widget2.createButton(leadersContainer, 0F, 0F, 300F, 80F,
		  24, 51, "art/button_2", "button_1", true, 0.0F, true).setAnchor(0.5F, 0.5F);
		Widget2.createLabel(leadersButton, 20F, 0F, 200F, 80F, 16, 0,
		  "STANDINGS", "hdr", 32F, 16777215, 9, 0, false);
		Widget2.createImage(leadersButton, 35F, 0F, 54F, 54F, 14, 1,
		  "art/tournaments/button_leaders", -1, 0.0F, 0.0F, 1.0F, 1.0F);
		drawScorePanel(overlay, 0F, 140F);
		buildPathPins(tournament, overlay, 0F, 135F, 250F);
		refreshLayout(0.0F);
		showHeadstart();
		return 0;
	}

	public final int refreshPins()
	{
		Animator background = BoardRules.getBackground(tournament.backgroundArt);

		if(background != null)
		{
			// The header image is chosen from the background's tooltip.
			findImage(20, false).setImage("art/" + background.tooltip);
		}

		findLabel(30, true).setText(tournament.title);
		Widget root = findWidget(100, false);
		root.findTextField(104, false).setText(MiscUtils.formatWithCommas(tournament.getTopScore()));
		root.findTextField(105, false).setText(MiscUtils.formatWithCommas(tournament.getLastPrizeAmount()));
		root.findTextField(106, false).setText(MiscUtils.formatWithCommas(tournament.getScore()));
		Widget container = findWidget(110, false);

		for(int index = 0; index < tournament.levels.size(); ++index)
		{
			// The anchor and the pin inside it both carry id index + 300, so the pin is found
			// through its anchor.
			Widget labelActor = container.findChild(index + 300, false).findPin(index + 300, false);
			Widget glow = labelActor.findSprite(319, false);
			glow.setTouchable(false);

			// Pins before tournament.level are done, the pin at it is current, and later ones are
			// locked. With level 2 of 4, for example, pins 0 and 1 show as done, 2 pulses and 3 is
			// locked.
			if(index == tournament.level)
			{
				labelActor.setImage("art/tournaments/tournament_pin_current");
				labelActor.setLocked(false);
				labelActor.setPulse(true);
				labelActor.findSprite(317, false).setVisible(false);
				glow.setVisible(false);
			}
			else if(index < tournament.level)
			{
				labelActor.setImage("art/tournaments/tournament_pin");
				labelActor.setLocked(false);
				labelActor.addFlags(65544);

				// Only the done pin at selectedSlot glows and orbits.
				if(index == tournament.selectedSlot)
				{
					glow.setVisible(true);
					PulsingSprite.createOrbit(glow, 0.02F, 1.0F, 0.0F);
				}
				else
				{
					glow.setVisible(false);
				}

				// Levels are one-based here; the star sprite's texture is picked by the level's
				// scoreRate.
				ScoreSubmitter score = tournament.getLevel(index + 1);

				if(score != null)
				{
					labelActor.findSprite(317, false).setVisible(true);
					labelActor.findSprite(317, false).setTexture("art/map_stars" + String.valueOf(score.scoreRate));
				}
				else
				{
					labelActor.findSprite(317, false).setVisible(false);
				}
			}
			else
			{
				labelActor.setImage("art/tournaments/tournament_pin_locked");
				labelActor.setLocked(true);
				labelActor.addFlags(65544);
				labelActor.findSprite(317, false).setVisible(false);
				glow.setVisible(false);
			}
		}

		return 0;
	}

	public final int refreshTimer()
	{
		// An inactive tournament shows ENDED, an active but closed one shows ENDING, and an open
		// one shows its time left.
		if(!tournament.isActive())
		{
			findLabel(40, true).setText("ENDED");
		}
		else if(!tournament.isOpen())
		{
			findLabel(40, true).setText("ENDING");
		}
		else
		{
			// Time left is endTime minus now, clamped to 0. For example, endTime 3700 at now 100
			// shows 3600.
			int remaining = tournament.endTime - MiscUtils.getFlags();
			int clamped = remaining < 0 ? 0 : remaining;
			findLabel(40, true).setText(MiscUtils.formatTime(clamped, true, true));
		}

		return 0;
	}

	// Lays the level pins out along an arc of the given radius; angles are in degrees.
	public final int buildPathPins(Tournament tournament, Widget2 root, float x, float y, float scale)
	{
		int count = tournament.levels.size();
		float startAngle = 120F;
		float step = 0.0F;
		float yOffset = 0.0F;

		// Counts 1 to 4 start at 180 degrees with steps 0, 180, 90 and 60, so four pins sit at
		// 180, 240, 300 and 360. The primary root also shifts the arc down by 60 or 80.
		if(count == 1)
		{
			startAngle = 180F;
			step = 0.0F;

			if(root == this.getPrimaryRoot())
			{
				yOffset = 60F;
				startAngle = 180F;
				step = 0.0F;
			}
		}
		else if(count == 2)
		{
			startAngle = 180F;
			step = 180F;

			if(root == this.getPrimaryRoot())
			{
				yOffset = 60F;
				startAngle = 180F;
				step = 180F;
			}
		}
		else if(count == 3)
		{
			startAngle = 180F;
			step = 90F;

			if(root == this.getPrimaryRoot())
			{
				yOffset = 80F;
				startAngle = 180F;
				step = 90F;
			}
		}
		else if(count == 4)
		{
			startAngle = 180F;
			step = 60F;

			if(root == this.getPrimaryRoot())
			{
				yOffset = 80F;
				startAngle = 180F;
				step = 60F;
			}
		}
		else if(count > 1)
		{
			// For five or more pins, the 300 degree sweep is split evenly from 120. For example,
			// six pins step 60 degrees, from 120 to 420. A count of 0 keeps start 120 and step 0
			// and places no pins.
			step = (60F * 5F) / (float) (count - 1);

			if(root == this.getPrimaryRoot())
			{
				yOffset = -3F;
				startAngle = 120F;
				step = (60F * 5F) / (float) (count - 1);
			}
		}

		// The container is twice the radius plus a margin, so a radius of 210 gives a 430 square
		// centred on the arc.
		float size = (5F + scale) * 2F;
		Widget2 pathContainer = Widget2.createContainer(root, x, y + yOffset, size, size, 126, 110);
		// The path art of 171 by 199 scales with the radius, for example 1.25 at radius 250.
		float scaleFactor = scale / 200F;
		float distance;

		// Arcs starting at 180 get three path segments rotated from 29.7 degrees down in 60 degree
		// steps; other arcs get five starting at 89.7.
		if(startAngle == 180F)
		{
			distance = 30F + -0.3F;

			for(int index = 0; index < 3; ++index)
			{
				Widget2 segment = Widget2.createImage(pathContainer, 30F, 0F, 171F * scaleFactor, 199F * scaleFactor,
				  0, index, "art/tournaments/tournament_path", 16777215, 1.0F, 1.0F, 1.0F, 1.0F);
				segment.setRotation(distance - (float) (index * 60));
			}
		}
		else
		{
			distance = 90F + -0.3F;

			for(int index = 0; index < 5; ++index)
			{
				Widget2 segment = Widget2.createImage(pathContainer, 40F, 0F, 171F * scaleFactor, 199F * scaleFactor,
				  0, index, "art/tournaments/tournament_path", 16777215, 1.0F, 1.0F, 1.0F, 1.0F);
				segment.setRotation(distance - (float) (index * 60));
			}
		}

		for(int index = 0; index < count; ++index)
		{
			// Pin centre is the container centre plus the radius along the current angle. At 180
			// degrees with radius 210 this is about 5, 215, and the 80 pixel anchor is offset by
			// 40 to centre it.
			float anchorX = size / 2F + (float) Math.cos((double) (StringUtils.degToRad * startAngle)) * scale;
			float anchorY = size / 2F + (float) Math.sin((double) (StringUtils.degToRad * startAngle)) * scale;
			Widget2 anchor = Widget2.createContainer(pathContainer, anchorX - 40F, anchorY - 40F, 80F, 80F,
			  0, index + 300).setAnchor(0.5F, 0.5F);
			Widget2 pin = Widget2.createButton(anchor, 0F, 0F, 80F, 80F,
			  0, index + 300,
			  "art/tournaments/tournament_pin_locked", "", false, 0.0F, false).setAnchor(0.5F, 0.5F);
			Widget2.createLabel(pin, -3F, 3F, 80F, 80F, 0, 316, String.valueOf(index + 1), "hdr",
			  40F, 16777215, 9, 0, false);
			// The glow (319) and star (317) children are hidden or shown later by refreshPins.
			Widget2.createImage(pin, -9F, -9F, 97F, 97F, 0, 319,
			  "art/tournaments/tournament_pin_glow", -1, 0.0F, 0.0F, 1.0F, 1.0F).setBlendColor(-1).setAnchor(0.5F, 0.5F);
			Widget2.createImage(pin, 0F, -45F, 80F, 145F, 0, 317,
			  "art/map_stars3", -1, 0.0F, 0.0F, 1.0F, 1.0F).setVisible(false);
			startAngle += step;
		}

		return 0;
	}

	@Override
	public final int onAction(int id, TouchEvent touch, TouchEvent event, TouchEvent alt)
	{
		// 1001 is the completion action set on the transition in by open.
		if(id == 1001)
		{
			this.ensureLoaded();
		}

		return 0;
	}

	@Override
	public final int count()
	{
		// Marks the screen started and shown, sets up the icon bar, then fills the widgets from
		// the tournament.
		started = true;
		setShown(true);
		IconBarScene.showButton(1171685, false);
		IconBarScene.setLabels("", "all");
		refreshPins();
		return 0;
	}

	@Override
	public final boolean isEmpty()
	{
		// Empty when there is no tournament, or when it is not requesting and has no progress at
		// 0.
		return tournament == null || (!tournament.isRequesting() && !tournament.hasProgress(0));
	}

	@Override
	public final int onHide()
	{
		// Only a hide between count() and ensureLoaded asks update to reopen the scene, and the
		// flag is set just once.
		if(!loaded && started)
		{
			if(!pendingRefresh)
			{
				pendingRefresh = true;
				return 0;
			}
		}

		return 0;
	}

	/**
	 * Created at construction so that open can set them before the scene is shown.
	 */
	SceneTransition transitionIn = new SceneTransition().init(this);
	SceneTransition transitionOut = new SceneTransition().init(this);

	public final SceneTransition getTransitionIn()
	{
		return transitionIn;
	}

	public final SceneTransition getTransitionOut()
	{
		return transitionOut;
	}
}

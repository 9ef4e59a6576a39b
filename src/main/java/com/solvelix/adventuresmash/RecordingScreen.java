/*
 * Lists a player's saved recordings for one level and replays a chosen one. startRecording sends a
 * list request and shows the panel with a spinner. onComplete fills records from the returned JSON
 * array and preselects the entry whose key matches. refreshList then rebuilds the scroll list. A
 * tap sends a second request for that recording's full data. When it arrives, the data is read
 * into the listed record, a BattleScreen starts the level with it, and this screen closes. Only
 * one play request runs at a time. Closing waits for widget 1's animation to end before the screen
 * is removed.
 */
package com.solvelix.adventuresmash;

import java.net.URLEncoder;

class RecordingScreen extends BaseScreen implements RequestCallback
{
	String playerName;
	String email;
	int levelIndex;
	String key;
	HttpRequestTask listRequest;
	boolean closing;
	PlaybackScriptList records;
	/**
	 * -1 means none; it is set by a tap or by a matching key in the list reply, and bindItem uses
	 * it for the highlight.
	 */
	int selectedIndex;
	HttpRequestTask playRequest;

	public RecordingScreen()
	{
		playerName = "";
		email = "";
		levelIndex = 0;
		key = "";
		listRequest = null;
		closing = false;
		records = new PlaybackScriptList().init();
		selectedIndex = -1;
		playRequest = null;
	}

	@Override
	public final int onEvent(int touchEvent, TouchEvent tempTouch, TouchEvent eventCluster)
	{
		// 30 is the red X and the back press, and 1 is the backdrop or the close after a
		// successful load; only 30 plays a click.
		if (touchEvent == 30 || touchEvent == 1)
		{
			if (!closing)
			{
				if (touchEvent == 30)
					SoundSettings.playSound("button_1", 3, 0, false);
				
				setInputEnabled(false);
				
				// update watches widget 1's animation to know when to remove the screen.
				AnimUtil.fade(findWidget(1, false), 0.0f, 0.33f, 2);
				MoveTowardsAction.create(findSprite(10, false), 0.33f, 131074);
				closing = true;
			}
		}
		else if (touchEvent == 21)
		{
			// A tap while a play request is pending only plays the invalid-move sound.
			if (playRequest == null)
			{
				SoundSettings.playSound("button_1", 3, 0, false);
				// The touched item's index picks both the record to fetch and the highlight;
				// invalidating the list makes bindItem redraw the rows with it.
				selectedIndex = tempTouch.getItemIndex();
				
				PlaybackScript record = records.get(selectedIndex);
				
				// The full recording is fetched by key, and the reply comes back through
				// onComplete.
				playRequest = AppEngineClient.buildRequest("gtrc", "&k="+record.key, "", "", this, true);
				findSpinner(40, true).setVisible(true);
				
				getList(20, true).invalidate(false);
			}
			else
				SoundSettings.playSound("invalid_move", 3, 0, false);
		}

		return 0;
	}
	
	@Override
	public final int update(float g)
	{
		if (closing)
			if (!findWidget(1, false).isAnimating(0))
				ScreenManager.removeScreen(this, true);

		return 0;
	}

	@Override
	public final boolean onBack()
	{
		onEvent(30, null, null);
		return true;
	}
	
	@Override
	public final int createLayout()
	{
		Widget2 backLayer = landscapeLayout();
		{
			Widget2.addRect(backLayer, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, 0).setAlpha(0.0f);
			Widget2.addButton(backLayer, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, "", "", false, 0.0f, false);

			Widget2 panelRef = Widget2.addImage(backLayer, -3.0f, 0.0f, 660.0f, 580.0f, 30, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f ,1.0f, 0xFFFFFF).setVisible(false);
			{
				Widget2.addLabel(panelRef, 0.0f, 25.0f, 620.0f, 34.0f, 224, 11, "", "hdr", 32.0f, 0, 4, 0, false);
				Widget2.addLabel(panelRef, 0.0f, 59.0f, 620.0f, 34.0f, 224, 12, "", "hdr", 32.0f, 0, 4, 0, false);
				
				Widget2.addRect(panelRef, 20.0f, 97.0f, 620.0f, 455.0f, 1920, 20, 0).setAlpha(0.1f);
				
				Widget2 scrollRef = Widget2.addScrollList(panelRef, 20.0f, 97.0f, 620.0f, 455.0f, 1920, 20, false);
				Widget2 itemRef = Widget2.addListItem(scrollRef, 0.0f, 0.0f, 620.0f, 42.0f, 0, 21);
				Widget2.addLabel(itemRef, 0.0f, 0.0f, 620.0f, 42.0f, 0, 21, "", "txt", 28.0f, 0xFFFFFF, 1, 1, false);
				
				Widget2.addButton(panelRef, -10.0f, -10.0f, 60.0f, 60.0f, 18, 30, "art/redx", "button_1", true, 0.25f, false).setPivot(0.5f, 0.5f);
				Widget2.addIcon(panelRef, 0.0f, 0.0f, 64.0f, 64.0f, 126, 40, "art/spinner2", 0xFFFFFFFF, 0.5f, 0.5f, 1.0f, 1.0f);
			}
		}

		finishLayout(0.0f);
		return 0;
	}
	
	public final RecordingScreen startRecording(String playerName, String email, int levelIndex, String key)
	{
		super.init("Recording");
		
		this.playerName = playerName;
		this.email = email;
		this.levelIndex = levelIndex;
		this.key = key;
		// The level is sent 1-based, so levelIndex 0 requests lv=1; the email is URL-encoded and
		// the reply arrives in onComplete.
		listRequest = AppEngineClient.buildRequest("gtrcs", "&em="+URLEncoder.encode(email)+"&lv="+String.valueOf(levelIndex + 1), "", "", this, true);
		
		createLayouts();
		bringToFront();

		Widget panel = findSprite(10, false);
		panel.setVisible(true);
		// A playerName of "bo" gives "BO'S", and levelIndex 2 gives "LEVEL 3 RECORDINGS".
		panel.findText(11, false).setText(MiscUtils.toUpper(playerName)+"'S");
		panel.findText(12, false).setText("LEVEL "+String.valueOf(levelIndex + 1)+" RECORDINGS");
		
		Animations.slideIn(panel, 0.66f, 131074);
		WheelSpinTween.obtain(findSpinner(40, true), 1.0f, -1);
		AnimUtil.fade(findWidget(1, false), 0.33f, 0.33f, 262146);
		ScreenManager.addScreen(this);
		return this;
	}
	
	@Override
	public final int bindItem(PooledSlotWidget pooledWidget, int absoluteIndex, int template, boolean isSize)
	{
		// Sizing calls skip binding; only full binds fill the row text and highlight.
		if (!isSize)
		{
			PlaybackScript record = records.get(absoluteIndex);
			
			Widget label = pooledWidget.findText(21, false);
			
			// outcome 1 reads Won, 2 reads Quit, and any other value, 0 included, reads Lost.
			String result = record.outcome == 1 ? "Won" : (record.outcome == 2 ? "Quit" : "Lost");

			label.setText(MiscUtils.formatDate(record.time)+", "+String.valueOf(record.score)+" points, "+result);
			
			// The selected row is drawn in colour 0xFFFFFF with style 2, and other rows in colour
			// 0 with style 4.
			if (selectedIndex == absoluteIndex)
			{
				label.setColor(0xFFFFFF);
				label.setFontStyle(2);
			}
			else
			{
				label.setColor(0);
				label.setFontStyle(4);
			}
		}
		
		return 0;
	}
	
	static ChainedSubtractorF subtractor;
	
	@Override
	public final ChainedSubtractorF getSubtractor()
	{
		return subtractor;
	}
	
	public final int refreshList()
	{
		SnapScrollList scroll = getList(20, true);
		// Rebuilds one template-21 row per record and hides the spinner; this also runs after a
		// failed list reply, which leaves the list empty.
		scroll.clearLayoutInfo();
		scroll.insertItems(21, records.size(), -1);
		scroll.invalidate(false);
		findSpinner(40, true).setVisible(false);
		return 0;
	}
	
	@Override
	public final void onComplete(HttpRequestTask request)
	{
		if (request == listRequest)
		{
			listRequest = null;
			
			// The reply counts as failed on status -1, an empty body, the literal "error", or a
			// first character other than '['.
			boolean fail = request.getStatusCode() == -1 || request.getResponseBody().length() == 0 || request.getResponseBody().compareTo("error") == 0 || !(StringUtils.substringRange(request.getResponseBody(), 0, 1).compareTo("[") == 0);
			
			if (!fail)
			{
				JsonArray obj = new JsonArray().parse(request.getResponseBody());
				
				if (obj != null)
				{
					for (JsonNode dv : obj.toArray())
					{
						PlaybackScript record = new PlaybackScript().load(StringUtils.cast(JsonObject.class, dv));
						
						// The match takes the index of its own position before it is appended, so
						// the third record gets 2.
						if (record.key.compareTo(key) == 0)
							selectedIndex = records.size();
						
						records.add(record);
					}
				}
			}
			
			refreshList();
		}
		else if (request == playRequest)
		{
			playRequest = null;
			findSpinner(40, true).setVisible(false);
			
			// The same failure rules as the list reply apply, except the body must start with '{'.
			boolean fail = request.getStatusCode() == -1 || request.getResponseBody().length() == 0|| request.getResponseBody().compareTo("error") == 0||!(StringUtils.substringRange(request.getResponseBody(), 0, 1).compareTo("{") == 0);
			boolean success = false;

			if (!fail)
			{
				JsonObject obj = new JsonObject().parse(request.getResponseBody());
				
				if (obj != null)
				{
					// The level comes from this screen's levelIndex, not from the record.
					Level level = Level.getLevel(levelIndex);
					
					if (level != null)
					{
						PlaybackScript record = records.get(selectedIndex);
						
						// read adds the steps and board header to the listed record, then this
						// screen's name and email replace the ones from the listing.
						record.read(obj);
						record.email = email;
						record.name = playerName;

						BattleScreen view = new BattleScreen();
						view.startLevel(level, false, false, record, null, null, 0);

						success = true;
						
						// Closes through tag 1 so no click sound plays.
						onEvent(1, null, null);
						EffectPlayer.trigger(1008, null, null, null);
					}
				}
			}

			// On any failure the highlight is cleared and the list redrawn; playRequest is already
			// null, so another row can be tapped.
			if (!success)
			{
				selectedIndex = -1;
				getList(20, true).invalidate(false);
			}
		}
	}
}

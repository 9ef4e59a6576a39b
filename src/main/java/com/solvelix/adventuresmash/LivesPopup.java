/*
 * Shows a modal popup with the player's lives, pending friend requests, an ask-for-lives button
 * and, when lives are zero, a coin refill button. setup reads the life state first, builds both
 * the landscape and the portrait layouts from it, fills the request list from FacebookSession,
 * then animates the popup in. Each frame, update removes the screen after the closing fade and
 * finishes a queued refill once GameState reports it done. It also redraws labels when life counts
 * change and enables the ask button from the connection flags. dismissed guards every closing
 * path; purchasing and pendingStore carry a tap's intent into later frames.
 */
package com.solvelix.adventuresmash;

//////////////////////////////////////////////////////////////////////////////////////////////////

class LivesPopup
	extends BaseScreen
	implements BoolCallbackAlt, ItemCallback
{
	// Constants
	static final int ICON_LIVES					= 66;

	static final short WIDGET_BACKDROP				= 1;
	static final short WIDGET_TOUCHER				= 2;
	static final short WIDGET_POPUP					= 10;
	static final short WIDGET_BTN_CLOSE				= 14;
	static final short WIDGET_TXT_TITLE				= 21;
	static final short WIDGET_LAYER_NOTIFY			= 40;
	static final short WIDGET_LAB_NOTIFY			= 41;
	static final short BUTTON_TOGGLE				= 42;
	static final short WIDGET_BTN_ASKFRIENDS		= 50;
	static final short WIDGET_BTN_REFILL			= 64;
	/**
	 * Same value as WIDGET_BTN_REFILL. refreshLivesState finds this label by searching inside the
	 * refill button, not from the screen root.
	 */
	static final short LABEL_REFILL_COST			= 64;
	static final short WIDGET_BLOCK_TOUCH			= 80;
	static final short WIDGET_SPIN_SEND				= 81;
	
	static final short WIDGET_REQUEST_LIST			= 100;
	static final short WIDGET_LINE_TOP				= 101;
	static final short WIDGET_LINE_BOTTOM			= 102;
	
	static final short WIDGET_REQUEST_ITEM			= 110;
	static final short WIDGET_IMG_REQUEST_FRIEND	= 111;
	static final short WIDGET_IMG_REQUEST_ACTION	= 113;
	static final short WIDGET_LAB_REQUEST_TITLE		= 114;
	static final short WIDGET_LAB_REQUEST_MSG		= 115;
	static final short WIDGET_REQUEST_ACCEPT		= 116;
	/**
	 * Same value as WIDGET_REQUEST_ACCEPT. The row button, its label and the event id are
	 * therefore one id, and taps arrive at handleEvent's accept case.
	 */
	static final short WIDGET_BTN_REQUEST_ACCEPT	= 116;

	static final short WIDGET_EMPTY_REQUEST			= 120;

	/**
	 * Height of each request row template; the row's background colour is drawn 6 units shorter.
	 */
	static final float REQUEST_ITEM_HEIGHT		= 100.0f;
	
	// Instance data	
	BattleScreen owner = null;
	/**
	 * Passed to the listener on close, and logged as Level+1 in the purchase analytics.
	 */
	int level = 0;
	IntMapper listener = null;

	/**
	 * Cached life state. update compares these against GameState each frame and calls
	 * refreshLivesState only when one of them differs.
	 */
	int lastLives = 0;	
	boolean livesFull = false;
	boolean outOfLives = false;
	
	/**
	 * Decides whether buildLayout adds the notify toggle row, and whether refreshSoundIcon touches
	 * that toggle; it must be set before buildLayout runs.
	 */
	boolean notifyEnabled = false;
	/**
	 * Read from the "refill" config in refreshLivesState, only when lives are zero. It is both the
	 * refill price and the basis of the shop shortfall.
	 */
	int refillCost = 0;
	RequestList requests = new RequestList();
	
	boolean dismissed = false;
	/**
	 * True from the refill tap until update sees GameState.isBoostDone. Meanwhile input stays
	 * disabled and the spinner shows.
	 */
	boolean purchasing = false;
	
	/**
	 * Set when Ask is tapped while not logged in. update replays the Ask tap once the ready flag
	 * turns true, or drops it otherwise.
	 */
	boolean pendingStore = false;
	
	/**
	 * The connection flags last seen by update; a change in any of them re-evaluates the ask
	 * button.
	 */
	boolean wasConnected = false;
	boolean wasReady = false;
	boolean wasOffer = false;
	
	////////////////////////////////////////////////////////////////////////////////
	
	public LivesPopup() { }

	////////////////////////////////////////////////////////////////////////////////
	
	public final LivesPopup setup(BattleScreen owner, int level, IntMapper listener)
	{
		super.initScreen("Life");
		
		this.owner = owner;
		this.level = level;
		this.listener = listener;

		// The life state is read before buildLayout because the layout heights and the refill
		// button depend on outOfLives.
		lastLives = GameState.getLifeCount();
		livesFull = GameState.isOutOfLives();
		outOfLives = lastLives == 0;
		outOfLives = lastLives == 0;
		buildLayout();
		// Widgets must exist before refreshLivesState and refreshRequests, which look them up by
		// id.
		attachLayout();

		// buildLayout creates the popup inactive; it is activated here before the flash animation.
		findPanel(WIDGET_POPUP, false).setActive(true);
		refreshLivesState();
								
		refreshRequests(true);
		
		refreshSoundIcon();
				
		Animations.flash(findPanel(WIDGET_POPUP, false), 0.25f, 0x00020002);
		
		Widget bg = findActor(WIDGET_BACKDROP, false);
		// The backdrop starts fully transparent and fades to 0.66 alpha over 0.25 s.
		bg.setAlpha(0.0f);
		AnimUtil.fadeTo(bg, 0.66f, 0.25f, 2);
		
		// The spin tween starts now; the purchase steps only toggle the spinner's visibility.
		WheelSpinTween.obtain(findSprite(WIDGET_SPIN_SEND, true), 1.0f, -1);
		
		SoundSettings.playSound("open_options_menu", 0, 0, false);
		
		ScreenManager.show(this);
		
		IconBarScene.showButton(ICON_LIVES, true);
		IconBarScene.hideBadge(getDepth());
		
		return this;
	}
	
	////////////////////////////////////////////////////////////////////////////////

    public final int refreshRequests(boolean poll)
	{
		// With poll true, the request list is rebuilt from every FacebookSession friend. With poll
		// false, the current list is kept, as after accepting a request.
		SnapScrollList scroller = findList(WIDGET_REQUEST_LIST, true);
		// Old layout info is cleared before rows are inserted for the current count.
		scroller.clearLayoutInfo();
		
		if (poll)
		{
			requests.clear();
	
			int n = FacebookSession.friendCount();
			for (int i = 0; i < n; i++)
				requests.add(FacebookSession.getFriend(i));
		}
		
		int requestCount = requests.size();
		// An empty list shows one placeholder row instead. fillRow fills each request row by its
		// index.
		if (requestCount > 0)
			scroller.insertItems(WIDGET_REQUEST_ITEM, requestCount, -1);
		else
			scroller.insertItems(WIDGET_EMPTY_REQUEST, 1, -1);

		scroller.reset(false);
		
		return 0;
	}

    ////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public final int update(float elapsed)
	{
		if (dismissed)
		{
			// Remove the screen once the fade out has finished
			Widget popup = findActor(WIDGET_BACKDROP, false);
			// Removal waits until the backdrop has no running action, that is, until the closing
			// fade started by a close or ask tap has finished.
			if (!popup.hasAction(0))
				ScreenManager.remove(this, true);
		}
		else
		{
			// Purchase next step
			if (purchasing && GameState.isBoostDone())
			{
				purchasing = false;
				
				// The touch blocker and spinner are cleared only while the popup is still open.
				if (!dismissed)
				{				
					Widget block = findActor(WIDGET_BLOCK_TOUCH, false);
					AnimUtil.fadeTo(block, 0.0f, 0.25f, 2);
					findSprite(WIDGET_SPIN_SEND, true).setVisible(false);
					
					setInputEnabled(true);
				}
			
				// When isNotBoost is true, onItem(0) closes the popup and logs the purchase;
				// otherwise an error dialog appears, unless the popup was already dismissed.
				if (GameState.isNotBoost())
					onItem(0, null, "");
				else
				{
					if (!dismissed)
						new YesNoScene().setup("Failed to contact store", "OKAY", -1, "", -1);
				}
			}
		
			// Refresh UI
			if (lastLives != GameState.getLifeCount() || livesFull != GameState.isOutOfLives())
				refreshLivesState();
				
			if (isShowing())
			{
				// Refresh UI
				if (wasConnected != GameState.isOnlineLevel() || wasReady != GameState.isOnlineReady() || wasOffer != GameState.isSyncPending())
				{
					wasConnected = GameState.isOnlineLevel();
					wasReady = GameState.isOnlineReady();
					wasOffer = GameState.isSyncPending() && GameState.getFriendCount() == 0;
					
					Widget button50 = findWidget(WIDGET_BTN_ASKFRIENDS, true);
					
					if (wasConnected || wasOffer)
					{
						button50.setDisabled(true);
					}
					else if (wasReady)
					{
						button50.setDisabled(false);
							
						if (pendingStore)
						{
							pendingStore = false;
							// Passing null sources is fine here because the ask case never reads
							// them.
							handleEvent(WIDGET_BTN_ASKFRIENDS, null, null);
						}
					}
					else
					{
						button50.setDisabled(false);
						
						pendingStore = false;
					}
				}
			}
		}
	
		return 0;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public final int handleEvent(int id, TouchEvent source, TouchEvent target)
	{
		switch (id)
		{
			case WIDGET_BTN_CLOSE:
			case WIDGET_TOUCHER:
				// The guard keeps a second close tap, or a back press, from restarting the
				// animations and notifying the listener twice.
				if (!dismissed)
				{
					setInputEnabled(false);
			
					// The popup slides out while the backdrop fades; update removes the screen
					// once that fade ends.
					MoveTowardsAction.create(findPanel(WIDGET_POPUP, false), 0.25f, 131074);
				
					Widget popup = findActor(WIDGET_BACKDROP, false);	
					AnimUtil.fadeTo(popup, 0.0f, 0.25f, 2);
					
					if (listener != null)
						listener.getMapped(level);

					IconBarScene.setBadge(ICON_LIVES, true);
					IconBarScene.refreshBar();
					
					// Setting dismissed also makes update stop purchase handling and button
					// refreshes.
					dismissed = true;
				}	
				break;
			
			case WIDGET_BTN_REFILL:
				// With enough coins, the refill is queued. Touches are blocked by fading the
				// blocker to 0.33 alpha, and input stays disabled until update sees the boost
				// done.
				if (refillCost <= GameState.getCoinCount())
				{
					purchasing = true;
					GameState.queueAction(refillCost, 0, GameState.getLifeCap(), -1, 0, -1, 0, -1, 0, -1, 0);
					
					Widget block = findActor(WIDGET_BLOCK_TOUCH, false);
					AnimUtil.fadeTo(block, 0.33f, 0.33f, 262146);
					findSprite(WIDGET_SPIN_SEND, true).setVisible(true);
					
					setInputEnabled(false);
				}
				else
					new ShopScreen2().setup(null, 1, refillCost - GameState.getCoinCount(), this);
				break;
				
			case BUTTON_TOGGLE:
				// Flips the flag, then redraws the toggle's art to match.
				GameState.setNoLivesFlag(!GameState.hasNoLives());			
				refreshSoundIcon();
				break;
				
			case WIDGET_BTN_ASKFRIENDS:
				// When logged in, this popup fades away and AskFriendsScreen opens; update removes
				// this screen after the fade. When not logged in but the connection is ready, the
				// connect popup opens. Otherwise the tap does nothing.
				if (FacebookSession.isLoggedIn())
				{
					if (!dismissed)
					{
						setInputEnabled(false);
					
						Widget popup = findActor(WIDGET_BACKDROP, false);
						AnimUtil.fadeTo(popup, 0.0f, 0.25f, 2);
						
						AnimUtil.fadeTo(findPanel(WIDGET_POPUP, false), 0.0f, 0.25f, 2);

						IconBarScene.setBadge(ICON_LIVES, true);
						IconBarScene.refreshBar();
						
						new AskFriendsScreen().setup(0, 0, owner);
			
						dismissed = true;
					}
				}
				else if (ConnectionManager.isReady())
				{
					// Retry once the connection state is known
					new FacebookAdScreen().showConnectPopup(false);
					pendingStore = true;
				}
				break;
				
			case WIDGET_REQUEST_ACCEPT:
				{
					// The tag holds the row index set in fillRow, so source must be non-null here.
					int ndx = source.getTag();
					FacebookRequest req = requests.get(ndx);
					// The request is removed before refreshing without polling, so later indices
					// shift down. Example: with three requests, accepting row 1 makes the old row
					// 2 become index 1.
					requests.remove(ndx);
					
					GameState.handleMessage(req.getRequestId());
					
					refreshRequests(false);
				}
				break;
		}	
		
		return 0;
	}
	
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public final int fillRow(PooledSlotWidget row, int ndx, int id, boolean force)
	{
		// Only request rows are filled here; the empty placeholder's text is fixed in buildLayout.
		switch (id)
		{
		case WIDGET_REQUEST_ITEM:
			{
				Widget button = row.findButton(WIDGET_REQUEST_ACCEPT, false);
				// The index is stored on the button so handleEvent can tell which request was
				// tapped.
				button.setTag(ndx);
				
				FacebookRequest req = requests.get(ndx);
				if (req != null)
				{
					String name;	
					String image;
					
					// A known friend profile supplies the name and picture. Otherwise the
					// request's sender name and a picture URL built from the sender id are used.
					FriendProfile friend = GameState.getFriendById(req.getSenderId());
					if (friend != null)
					{
						name = friend.getName();
						image = friend.getPictureUrl();
					}
					else
					{
						name = req.getSenderName();
						image = GameState.buildPictureUrl(req.getSenderId());
					}

					row.findImage(WIDGET_IMG_REQUEST_FRIEND, false).setImage(image);
					
					// The value from getDate selects the row kind. "asklife" and "ask" become
					// send-a-life rows, "sendlife" and "life" become gift rows, and any other
					// value is shown as the title with a REMOVE button.
					if (req.getDate().compareTo("asklife") == 0 || req.getDate().compareTo("ask") == 0)
					{
						row.findLabel(WIDGET_LAB_REQUEST_TITLE, false).setText("Help your friend!");
						row.findLabel(WIDGET_LAB_REQUEST_MSG, false).setText(name+" asks you to send a life.");
						row.findImage(WIDGET_IMG_REQUEST_ACTION, false).setImage("art/lives_send");
						row.findLabel(WIDGET_BTN_REQUEST_ACCEPT, true).setText("SEND");
					}
					else if (req.getDate().compareTo("sendlife") == 0 || req.getDate().compareTo("life") == 0)
					{
						row.findLabel(WIDGET_LAB_REQUEST_TITLE, false).setText("You have a gift!");
						row.findLabel(WIDGET_LAB_REQUEST_MSG, false).setText(name+" gave you a life.");
						row.findImage(WIDGET_IMG_REQUEST_ACTION, false).setImage("art/lives_recieved");
						row.findLabel(WIDGET_BTN_REQUEST_ACCEPT, true).setText("ACCEPT");
						
						// Only gift rows switch the button art to green.
						button.setText("art/button_green");
					}
					else
					{
						row.findLabel(WIDGET_LAB_REQUEST_TITLE, false).setText(req.getDate());						
						row.findLabel(WIDGET_LAB_REQUEST_MSG, false).setText("From "+name);
						row.findImage(WIDGET_IMG_REQUEST_ACTION, false).setImage(image);
						row.findLabel(WIDGET_BTN_REQUEST_ACCEPT, true).setText("REMOVE");
					}
				}
				else
				{
					// A missing request leaves a blank row that still offers REMOVE.
					row.findLabel(WIDGET_LAB_REQUEST_TITLE, false).setText("");						
					row.findLabel(WIDGET_LAB_REQUEST_MSG, false).setText("");
					row.findImage(WIDGET_IMG_REQUEST_ACTION, false).setImage("");
					row.findLabel(WIDGET_BTN_REQUEST_ACCEPT, true).setText("REMOVE");
				}
			}
			break;
			
		}
		
		return 0;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public final int onResult(boolean success)
	//----------------------------------------------------------------------------
	{
		// Coins were bought in the shop, try the refill again
		if (!dismissed && success && refillCost <= GameState.getCoinCount())
		{
			purchasing = true;
			GameState.queueAction(refillCost, 0, GameState.getLifeCap(), -1, 0, -1, 0, -1, 0, -1, 0);
			
			Widget block = findActor(WIDGET_BLOCK_TOUCH, false);
			AnimUtil.fadeTo(block, 0.33f, 0.33f, 262146);
			findSprite(WIDGET_SPIN_SEND, true).setVisible(true);
			
			setInputEnabled(false);
		}
		
		return 0;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	
	public final int refreshLivesState()
	//----------------------------------------------------------------------------
	{
		// Updating the cache here keeps update's comparison false until GameState changes again.
		lastLives = GameState.getLifeCount();
		livesFull = GameState.isOutOfLives();
		outOfLives = lastLives == 0;
		
		Widget button = findWidget(WIDGET_BTN_REFILL, true);
		// The refill button exists only if lives were zero when buildLayout ran, hence the null
		// check.
		if (button != null)
		{
			button.setVisible(outOfLives);
		
			if (outOfLives)
			{
				// The config value "refill" is read with a default of 0.
				refillCost = AnalyticsManager.getIntConfig("refill", 0);
				Widget lcost= button.findLabel(LABEL_REFILL_COST, true);
				lcost.setText(String.valueOf(refillCost));
			}
		}

		// Title priority: the isOutOfLives flag (held in livesFull) wins, then zero lives, then
		// the default text.
		if (livesFull)
			findLabel(WIDGET_TXT_TITLE, true).setText("LIVES ARE FULL!");
		else if (outOfLives)
			findLabel(WIDGET_TXT_TITLE, true).setText("OUT OF LIVES!");
		else 
			findLabel(WIDGET_TXT_TITLE, true).setText("GET LIVES!");
			
		// The notify layer exists only when notifyEnabled was set at build time.
		Widget layer = findWidget(WIDGET_LAYER_NOTIFY, true);
		if (layer != null)
			layer.setVisible(outOfLives);
		
		return 0;
	}
	
	public final int refreshSoundIcon()
	//----------------------------------------------------------------------------
	{
		// Does nothing unless the toggle was built. The art choice follows GameState.hasNoLives.
		if (notifyEnabled)
		{
			Widget button = findWidget(BUTTON_TOGGLE, true);
			if (button != null)
			{
				if (GameState.hasNoLives())
					button.setText("art/menubutton_sound");
				else
					button.setText("art/menubutton_sound3");
			}
		}
		
		return 0;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public final int onItem(int result, StoreProduct item, String id)
	//----------------------------------------------------------------------------
	{
		// Only result 0 does anything; update passes 0 once GameState.isNotBoost holds after a
		// refill.
		if (result == 0)
		{
			GameState.noopBooster(0);

			// Closes the popup through the same path as the close button, so the dismissed guard
			// applies.
			handleEvent(WIDGET_BTN_CLOSE, null, null);
    		
    		Tournament overlay;
    		if (owner != null)
    			overlay = owner.getTournament();
    		else
    			overlay = null;
    		
    		// Logged as 1 when the owner has a tournament, otherwise 0; a null owner also gives 0.
    		int tournamentId = overlay != null ? 1 : 0;

    		// Analytics
    		AnalyticsManager.getConfig("Coin Purchase")
    		.setTimeout(refillCost)
    		.addStringArg("Item","lives")
    		.addIntArg("Quantity",GameState.getLifeCap())
    		.addIntArg("Cost",refillCost)
    		.addIntArg("Level",level+1)
    		.addIntArg("Tournament",tournamentId)
    		.show();
		}
		
		return 0;
	}
	
////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public final boolean onBack()
	{
    	// Back acts as the close button and reports the press as handled.
    	handleEvent(WIDGET_BTN_CLOSE, null, null);
    	return true;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	
	public final int buildLayout()
	//----------------------------------------------------------------------------
	{
		// Builds the same widget tree twice: landscape on a 960x640 root and portrait on a 640x960
		// root. The box is 500 landscape or 750 portrait, plus 30 when lives are zero, and the
		// popup is 32 taller. y tracks where the bottom controls go. Example: landscape with lives
		// left puts the list at 63..393, the divider at 393 and the ask button at 403, leaving
		// y=483.
		int y;
		float boxHeight;
		
		// Landscape
		{
			Widget2 root = getLandscapeRoot();
		
			if (outOfLives)
				boxHeight = 500.0f + 30.0f;
			else
				boxHeight = 500.0f;
				
			float popupHeight = boxHeight + 32.0f;		
			
			Widget2 overlay, popup, inner, element, clip, color, dynElement;		
		
			// Full-screen backdrop; setup and the close paths animate its alpha.
			overlay = Widget2.addColor(root, 0, 0, 960, 640, 0, WIDGET_BACKDROP, 0);
			
			// Tap outside to close
			overlay = Widget2.addButton(root, 0, 0, 960, 640, 0, WIDGET_TOUCHER, "", "", false, 0, false);
		
			// Created inactive; setup activates it before the opening flash.
			popup = Widget2.addImage(root, 0, 80, 620, popupHeight, 122, WIDGET_POPUP, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xffffff).setActive(false);
		
			Widget2.addImage(popup, 6, 6, 620.0f, popupHeight, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xffffff).setZOrder(-1);
			
			// The clipping layer holds an inner layer, so content cannot draw past the box.
			inner = Widget2.addLayer(popup, 0, 21, 590, boxHeight, 26, 12).setClipping(true);
			inner = Widget2.addLayer(inner, 0, 0, 590, boxHeight, 0, 20);
		
			// Header
			element = Widget2.addLabel(inner, 0, 13, 590, 40, 0, WIDGET_TXT_TITLE, "LIVES", "hdr", 40, 0, 4, 0, false);
			
			// Toggle
			if (notifyEnabled)
			{
				clip = Widget2.addLayer(inner, 0, 51, 590, 60, 26, WIDGET_LAYER_NOTIFY);
				
				element = Widget2.addButton(clip, -200, 0, 64, 60, 26, BUTTON_TOGGLE, "art/menubutton_sound3", "button_1", true, 0, false).setPivot(0.5f, 0.5f);
				
				element = Widget2.addLabel(clip, 50, 0, 400, 60, 26, WIDGET_LAB_NOTIFY, "Notify me when lives are full.", "txt", 28.0f, 0, 4, 1, true);
				
				element = Widget2.addColor(inner, 0, 121, 582, 2, 26, WIDGET_LINE_TOP, 0xc46f00);
	
				clip = Widget2.addList(inner, 0, 123, 590, 220, 26, WIDGET_REQUEST_LIST, false);
				
				dynElement = Widget2.addTemplate(clip, 0, 0, 590, 220, 0, WIDGET_EMPTY_REQUEST);
				
				dynElement = Widget2.addLabel(dynElement, 0, 0, 500, 220, 30, WIDGET_LAB_REQUEST_MSG, "Lives gifted or requested by your friends will show up here.", "txt", 30, 0, 4, 0, true);
				
				y = 343;
			}
			// Out of lives
			else if (outOfLives)
			{
				element = Widget2.addColor(inner, 0, 61, 582, 2, 26, WIDGET_LINE_TOP, 0xc46f00);
	
				clip = Widget2.addList(inner, 0, 63, 590, 280, 26, WIDGET_REQUEST_LIST, false);
				
				dynElement = Widget2.addTemplate(clip, 0, 0, 590, 280, 0, WIDGET_EMPTY_REQUEST);
				
				dynElement = Widget2.addLabel(dynElement, 0, 0, 500, 280, 30, WIDGET_LAB_REQUEST_MSG, "Lives gifted or requested by your friends will show up here.", "txt", 30, 0, 4, 0, true);
				
				y = 343;
			}
			else
			{
				element = Widget2.addColor(inner, 0, 61, 582, 2, 26, WIDGET_LINE_TOP, 0xc46f00);
	
				clip = Widget2.addList(inner, 0, 63, 590, 330, 26, WIDGET_REQUEST_LIST, false);
				
				dynElement = Widget2.addTemplate(clip, 0, 0, 590, 330, 0, WIDGET_EMPTY_REQUEST);
				
				dynElement = Widget2.addLabel(dynElement, 0, 0, 500, 330, 30, WIDGET_LAB_REQUEST_MSG, "Lives gifted or requested by your friends will show up here.", "txt", 30, 0, 4, 0, true);
				
				y = 393;
			}
		
			// Request List
			clip = Widget2.addTemplate(clip, 0, 0, 590, REQUEST_ITEM_HEIGHT, 0, WIDGET_REQUEST_ITEM);
			element = Widget2.addColor(clip, 5, 5, 580, REQUEST_ITEM_HEIGHT-6, 0, WIDGET_REQUEST_ITEM, 0xd3a54c);	
			
			// Pic
			element = Widget2.addImage(clip, 12, 19, 64, 64, 0, WIDGET_IMG_REQUEST_FRIEND, "", -1, 0, 0, 1.0f, 1.0f);
			// The frame border takes the next id after the friend picture.
			element = Widget2.addImage(clip, 9, 16, 70, 70, 0, WIDGET_IMG_REQUEST_FRIEND+1, "art/frame_border", -1, 0, 0, 1.0f, 1.0f);
			
			element = Widget2.addLabel(clip, 85, 13, 265, 28, 0, WIDGET_LAB_REQUEST_TITLE, "", "hdr", 28, 0xffffff, 1, 0, false);
			element = Widget2.addLabel(clip, 85, 46, 260, 52, 0, WIDGET_LAB_REQUEST_MSG, "", "txt", 20, 0, 4, 0, true);
			
			// Action
			element = Widget2.addImage(clip, 160, 5, 90, 90, 22, WIDGET_IMG_REQUEST_ACTION, "", -1, 0, 0, 1.0f, 1.0f);
			
			// This button's id routes taps to handleEvent's accept case.
			color = Widget2.addButton(clip, 10, 0, 150, 80, 22, WIDGET_BTN_REQUEST_ACCEPT, "art/button_2", "button_1", true, 0, true).setPivot(0.5f, 0.5f);
			element = Widget2.addLabel(color, 0, 0, 150, 80, 0, WIDGET_BTN_REQUEST_ACCEPT, "REMOVE", "hdr", 32, 0xffffff, 9, 0, false);
			
			// Divider
			element = Widget2.addColor(inner, 0, y, 582, 2, 26, WIDGET_LINE_BOTTOM, 0xc46f00);
			
			y += 10;
			
			// From Friends
	        dynElement = Widget2.addButton(inner, 0, y, 350, 80, 26, WIDGET_BTN_ASKFRIENDS, "art/button_2", "button_1", true, 0, true).setPivot(0.5f, 0.5f);
	        element = Widget2.addImage(dynElement, 30, 20, 40, 40, 0, WIDGET_BTN_ASKFRIENDS, "art/facebook", -1, 0f, 0f, 1f, 1f);
			element = Widget2.addLabel(dynElement, 20, 0, 350, 80, 0, WIDGET_BTN_ASKFRIENDS, "ASK FOR LIVES", "hdr", 32, 0xffffff, 9, 0, false);

			y += 80;

			// Refill Button
			if (outOfLives)
			{
		        // Built only when lives are zero; refreshLivesState fills in the cost label later.
		        dynElement = Widget2.addButton(inner, 0, y, 350, 80, 26, WIDGET_BTN_REFILL, "art/button_green", "button_1", true, 0, true).setPivot(0.5f, 0.5f);
				element = Widget2.addLabel(dynElement, -80, 0, 240, 80, 30, 0, "REFILL NOW", "hdr", 32, 0xffffff, 9, 2, false);
				
				element = Widget2.addImage(dynElement, 65, 0, 38, 38, 30, 1, "art/coin", -1, 0f, 0f, 1f, 1f);
				
				element = Widget2.addLabel(dynElement, 125, 0, 100, 80, 30, LABEL_REFILL_COST, "", "hdr", 32, 0xffffff, 9, 1, false);

				y += 80;
	        }
		
			// Cancel
			{	
		        dynElement = Widget2.addButton(popup, -10,-10,60,60, 114, WIDGET_BTN_CLOSE, "art/redx", "button_1", true, 0.25f,false).setPivot(0.5f, 0.5f);
			}
			
			// Touch Blocker
			overlay = Widget2.addColor(root, 0, 0, 960, 640, 0, WIDGET_BLOCK_TOUCH, 0);		
			overlay.setAlpha(0.0f);

			// The spinner is created inactive; purchases toggle its visibility.
			overlay = Widget2.addImage(popup, 0, 0, 64, 64, 126, WIDGET_SPIN_SEND, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f);
			overlay.setActive(false);
		}

		// Portrait
		{
			Widget2 root = getPortraitRoot();
			
			if (outOfLives)
				boxHeight = 750.0f + 30.0f;
			else
				boxHeight = 750.0f;
				
			float popupHeight = boxHeight + 32.0f;		
			
			Widget2 overlay, popup, inner, element, clip, color, dynElement;		
		
			overlay = Widget2.addColor(root, 0, 0, 640, 960, 0, WIDGET_BACKDROP, 0);
			
			// Tap outside to close
			overlay = Widget2.addButton(root, 0, 0, 640, 960, 0, WIDGET_TOUCHER, "", "", false, 0, false);
		
			popup = Widget2.addImage(root, 0, 80, 620, popupHeight, 122, WIDGET_POPUP, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xffffff).setActive(false);
		
			Widget2.addImage(popup, 6, 6, 620.0f, popupHeight, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xffffff).setZOrder(-1);
			
			inner = Widget2.addLayer(popup, 0, 21, 590, boxHeight, 26, 12).setClipping(true);
			inner = Widget2.addLayer(inner, 0, 0, 590, boxHeight, 0, 20);
		
			// Header
			element = Widget2.addLabel(inner, 0, 13, 590, 40, 0, WIDGET_TXT_TITLE, "LIVES", "hdr", 40, 0, 4, 0,false);
			
			// Toggle
			if (notifyEnabled)
			{
				clip = Widget2.addLayer(inner, 0, 51, 590, 60, 26, WIDGET_LAYER_NOTIFY);
				
				element = Widget2.addButton(clip, -200, 0, 64, 60, 26, BUTTON_TOGGLE, "art/menubutton_sound3", "button_1", true, 0, false).setPivot(0.5f, 0.5f);
				
				element = Widget2.addLabel(clip, 50, 0, 400, 60, 26, WIDGET_LAB_NOTIFY, "Notify me when lives are full.", "txt", 28.0f, 0, 4, 1, true);
				
				element = Widget2.addColor(inner, 0, 121, 582, 2, 26, WIDGET_LINE_TOP, 0xc46f00);
	
				clip = Widget2.addList(inner, 0, 123, 590, 520, 26, WIDGET_REQUEST_LIST, false);
				
				dynElement = Widget2.addTemplate(clip, 0, 0, 590, 520, 0, WIDGET_EMPTY_REQUEST);
				
				dynElement = Widget2.addLabel(dynElement, 0, 0, 500, 520, 30, WIDGET_LAB_REQUEST_MSG, "Lives gifted or requested by your friends will show up here.", "txt", 30, 0, 4, 0, true);
				
				y = 593;
			}
			// Out of lives
			else if (outOfLives)
			{
				element = Widget2.addColor(inner, 0, 61, 582, 2, 26, WIDGET_LINE_TOP, 0xc46f00);
	
				clip = Widget2.addList(inner, 0, 63, 590, 530, 26, WIDGET_REQUEST_LIST, false);
				
				dynElement = Widget2.addTemplate(clip, 0, 0, 590, 530, 0, WIDGET_EMPTY_REQUEST);
				
				dynElement = Widget2.addLabel(dynElement, 0, 0, 500, 530, 30, WIDGET_LAB_REQUEST_MSG, "Lives gifted or requested by your friends will show up here.", "txt", 30, 0, 4, 0, true);
				
				y = 593;
			}
			else
			{
				element = Widget2.addColor(inner, 0, 61, 582, 2, 26, WIDGET_LINE_TOP, 0xc46f00);
	
				clip = Widget2.addList(inner, 0, 63, 590, 580, 26, WIDGET_REQUEST_LIST, false);
				
				dynElement = Widget2.addTemplate(clip, 0, 0, 590, 580, 0, WIDGET_EMPTY_REQUEST);
				
				dynElement = Widget2.addLabel(dynElement, 0, 0, 500, 580, 30, WIDGET_LAB_REQUEST_MSG, "Lives gifted or requested by your friends will show up here.", "txt", 30, 0, 4, 0, true);
				
				y = 643;
			}
		
			// Request List
			clip = Widget2.addTemplate(clip, 0, 0, 590, REQUEST_ITEM_HEIGHT, 0, WIDGET_REQUEST_ITEM);
			element = Widget2.addColor(clip, 5, 5, 580, REQUEST_ITEM_HEIGHT-6, 0, WIDGET_REQUEST_ITEM, 0xd3a54c);	
			
			// Pic
			element = Widget2.addImage(clip, 12, 19, 64, 64, 0, WIDGET_IMG_REQUEST_FRIEND, "", -1, 0, 0, 1.0f, 1.0f);
			element = Widget2.addImage(clip, 9, 16, 70, 70, 0, WIDGET_IMG_REQUEST_FRIEND+1, "art/frame_border", -1, 0, 0, 1.0f, 1.0f);
			
			element = Widget2.addLabel(clip, 85, 13, 265, 28, 0, WIDGET_LAB_REQUEST_TITLE, "", "hdr", 28, 0xffffff, 1, 0, false);
			element = Widget2.addLabel(clip, 85, 46, 260, 52, 0, WIDGET_LAB_REQUEST_MSG, "", "txt", 20, 0, 4, 0, true);
			
			// Action
			element = Widget2.addImage(clip, 160, 5, 90, 90, 22, WIDGET_IMG_REQUEST_ACTION, "", -1, 0, 0, 1.0f, 1.0f);
			
			color = Widget2.addButton(clip, 10, 0, 150, 80, 22, WIDGET_BTN_REQUEST_ACCEPT, "art/button_2", "button_1", true, 0, true).setPivot(0.5f, 0.5f);
			element = Widget2.addLabel(color, 0, 0, 150, 80, 0, WIDGET_BTN_REQUEST_ACCEPT, "REMOVE", "hdr", 32, 0xffffff, 9, 0, false);
			
			// Divider
			element = Widget2.addColor(inner, 0, y, 582, 2, 26, WIDGET_LINE_BOTTOM, 0xc46f00);
			
			y += 10;
			
			// From Friends
			dynElement = Widget2.addButton(inner, 0, y, 350, 80, 26, WIDGET_BTN_ASKFRIENDS, "art/button_2", "button_1", true, 0, true).setPivot(0.5f, 0.5f);
			element = Widget2.addImage(dynElement, 30, 20, 40, 40, 0, WIDGET_BTN_ASKFRIENDS, "art/facebook", -1, 0f, 0f, 1f, 1f);
			element = Widget2.addLabel(dynElement, 20, 0, 350, 80, 0, WIDGET_BTN_ASKFRIENDS, "ASK FOR LIVES", "hdr", 32, 0xffffff, 9, 0, false);

			y += 80;

			// Refill Button
			if (outOfLives)
			{
				dynElement = Widget2.addButton(inner, 0, y, 350, 80, 26, WIDGET_BTN_REFILL, "art/button_green", "button_1", true, 0, true).setPivot(0.5f, 0.5f);
				element = Widget2.addLabel(dynElement, -80, 0, 240, 80, 30, 0, "REFILL NOW", "hdr", 32, 0xffffff, 9, 2, false);
				
				element = Widget2.addImage(dynElement, 65, 0, 38, 38, 30, 1, "art/coin", -1, 0f, 0f, 1f, 1f);
				
				element = Widget2.addLabel(dynElement, 125, 0, 100, 80, 30, LABEL_REFILL_COST, "", "hdr", 32, 0xffffff, 9, 1, false);

				y += 80;
			}
		
			// Cancel
			{	
				dynElement = Widget2.addButton(popup, -10,-10,60,60, 114, WIDGET_BTN_CLOSE, "art/redx", "button_1", true, 0.25f,false).setPivot(0.5f, 0.5f);
			}
			
			// Touch Blocker
			overlay = Widget2.addColor(root, 0, 0, 640, 960, 0, WIDGET_BLOCK_TOUCH, 0);		
			overlay.setAlpha(0.0f);

			overlay = Widget2.addImage(popup, 0, 0, 64, 64, 126, WIDGET_SPIN_SEND, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f);
			overlay.setActive(false);
		}

		// A single layout pass runs after both orientation trees are built.
		updateLayout(0.0f);

		return 0;
	}
}

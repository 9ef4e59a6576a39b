/*
 * Shows a leaderboard for one board as a scrolling list: a connect row when offline, the board's
 * score entries, pending invites, and an invite-others row when online. open copies the entries
 * and builds the list, refresh rebuilds its sections, and bindRow fills each recycled row from
 * entries or invites. When opened animated, loadEntries puts the player's entry back at its stored
 * old rank. update's timer then drives scrollNext, which walks it toward the new rank one swap at
 * a time. update also re-copies entries when their count changes and fills invites once challenges
 * arrive.
 */
package com.solvelix.adventuresmash;

class LeaderboardScreen extends BaseScreen 
{
	/**
	 * Read by refresh, which passes it to loadEntries and starts the rank animation only when it
	 * is true.
	 */
	boolean animated = false;
	boolean fromMenu = false;
	/**
	 * Key for Level.getLevel and for every GameState call here that takes a board; set in open.
	 */
	int boardId = 0;	
	/**
	 * Only checked for null in open, where a missing Level closes the screen.
	 */
	Level leaderboard = null;
	/**
	 * Scroller 21 inside panel 10; it must be set in open before the first refresh, which clears
	 * and refills it.
	 */
	SnapScrollList listView = null;
	/**
	 * Copied from GameState for boardId. Positions in the leaderboard section index straight into
	 * it, and moveSelection reorders it in place.
	 */
	EntryList entries = new EntryList().init();
	/**
	 * Set in open when online, so update fills invites once FacebookSession reports no challenges
	 * pending.
	 */
	boolean pendingRefresh = false;	
	/**
	 * Number of list rows ahead of the first leaderboard row. It is 1 when refresh adds the
	 * offline connect row and 0 otherwise, and it is added to entry indices before scrolling, so
	 * entry 3 is list row 4 when offline.
	 */
	int highlightOffset = 0;
	/**
	 * Filled from FacebookSession challenges in update; positions in the invite section index into
	 * it.
	 */
	InviteList invites = new InviteList().init();
	/**
	 * Makes loadEntries do its lookup once per screen; later refreshes keep the current
	 * selectedIndex and lastSelected.
	 */
	boolean initialized = false;
	/**
	 * Current index of the player's entry in entries, or -1 when there is none or after a reset
	 * message.
	 */
	int selectedIndex = -1;
	/**
	 * Player's new index as found by loadEntries; the animation stops once selectedIndex reaches
	 * it.
	 */
	int lastSelected = -1;
	
	// Move animation
	float animTimer = 0.0f;
	/**
	 * Makes the first scrollNext call only highlight and scroll to the first pair, without moving
	 * the entry yet.
	 */
	boolean skipNextMove = true;
	/**
	 * Alternates scrollNext between a move step and a highlight step.
	 */
	boolean scrolling = false;
	/**
	 * Adjacent pair of entry indices about to swap; bindRow flashes these two rows, and -1 turns
	 * the flash off.
	 */
	int fromIndex = -1;
	int toIndex = -1;
	static ChainedSubtractorF screenId;
	
	@Override
	public final int update(float dt){ 
		
		// The timer counts down only while positive, so setting it to 0 stops the animation. On
		// reaching zero or below, scrollNext runs and usually sets the next delay.
		if(animTimer > 0.0f){
			
			animTimer -= dt;
			
			if(animTimer <= 0)
				scrollNext();			
		}
		
		// A changed entry count in GameState means new scores, so entries are re-copied and the
		// list rebuilt. loadEntries does not search again, since initialized is already set.
		if(entries.size() !=  GameState.getMappedLevelCount(boardId)){			
			GameState.copyBooster(boardId, entries);
			refresh();
		}
		
		// pendingRefresh is consumed once isChallengesPending() reports false. Challenges are copied
		// only while online, so offline the invite section stays empty.
		if(pendingRefresh && !FacebookSession.isChallengesPending()){
			
			// Cleared first so a re-fill does not keep challenges from an earlier copy.
			invites.clear();
			
			if(GameState.isOnlineReady()){
				
				int numChallenges = FacebookSession.challengeCount();
				
				for(int i = 0; i < numChallenges; i++){
					invites.add(FacebookSession.getChallenge(i));
				}
			}
			
			refresh();
			pendingRefresh = false;
		}
		
		return 0;
	}
	
	/**
	 * Moves the entry at selectedIndex to position selection, shifting the entries in between one
	 * place toward the gap, and makes selection the new selectedIndex. Example: selectedIndex 1
	 * and selection 3 copies entry 2 to 1 and entry 3 to 2, then puts the old entry 1 at 3. An
	 * out-of-range target such as -1, or a negative selectedIndex, leaves everything unchanged.
	 */
	public final int moveSelection(int selection){
		
		if((selection >= entries.size()) || (selection < 0))
			return 0;
		
		if((selectedIndex >= 0) && (selection != selectedIndex)){
			
			// Held aside because the shifting loops overwrite its slot first.
			ScoreEntry2 old = entries.get(selectedIndex); 
			
			if(selection < selectedIndex){
				
				for(int i = selectedIndex; i > selection; i--){
					entries.set(i, entries.get(i-1));
				}
			}
			else{
				
				for(int i = selectedIndex; i < selection; i++){
					entries.set(i, entries.get(i+1));
				}
			}
			
			entries.set(selection, old);			
			selectedIndex = selection;
		}
		
		return 0;
	}
	
	@Override
	public final int onCommand(int command, TouchEvent param1, TouchEvent param2){
		
		String initials;
		
		// Commands are matched by number; the branches below read row indices from the tags on
		// param1 or param2.
		if(command == 36){
		
			initials = param2.getText();
			
			// Empty text is ignored, so this branch never clears the user id.
			if(initials.length() != 0){
				ServiceFacade.setUserId(initials);
			}
		}
		
		// Send life to a friend
		else if(command == 30){
			
			// param1's tag picks the entry. The request goes out only when online, the entry's id
			// differs from getFbId, a friend profile exists for it, and that friend was not active
			// recently.
			ScoreEntry2 item = GameState.getBoosterEntry(boardId, param1.getTag());
			
			if(item != null && GameState.isOnlineReady() && (item.getId().compareTo(GameState.getFbId()) != 0)){
				
				FriendProfile fp = GameState.getFriendByName(item.getId()); 
				
				if((fp != null) && (fp.wasActiveRecently() == false)){
					
					// Play sound
					SoundSettings.playSound("button_1", 0, 0, false);
					
					// Send
					GameState.sendLifeRequest(item.getId());
					
					// Refresh the list
					findListView(21, true).invalidate(false);
				}
			}
		}
		
		// Invite others
		else if(command == 71){
			
			FacebookSession.requestShare("Adventure Smash Invitation", "Come play Adventure Smash!");
		}
		
		// Connect to Facebook
		else if(command == 61){
			
			FacebookAdScreen screen = new FacebookAdScreen();
			screen.showConnectPopup(false);
		}
		
		// Invite a friend
		else if(command == 51){
			
			// The tag is the invite index that bindRow stored on this button.
			FacebookFriend fb = invites.get(param2.getTag());
			
			if(fb != null){
				
				// Marking the friend selected makes bindRow show the Reinvite look on the redraw
				// that invalidate triggers.
				fb.setSelected(true);         								
				FacebookSession.submitRecord(fb.getUserId(), "Adventure Smash Invitation", "Come play Adventure Smash!", "", "", "");
				listView.invalidate(false);
			}
		}
		
		return 0;
	}
	
	@Override
	public final int bindRow(PooledSlotWidget pool, int position, int index, boolean isNew){
		
		Widget row;
		
		// Only rebinding of existing rows fills in content. index is the template id that refresh
		// passed to addRows, and position is the row's index within that section; section 70 needs
		// no per-row data.
		if(isNew == false){
			
			// FB Connect
			if(index == 60){
				
				Widget fbCon = pool.findLabelButton(62, true);						
				// The free-coins badge built under the connect button shows only in game mode.
				fbCon.setVisible(GameState.isGameMode());
			}
			
			// Invite
			else if(index == 50){
				
				Widget bg = pool.findSprite(31, true);
				
				int dataIndex = position;
				// Only even pool slots show the background, which gives alternating row shading.
				bg.setVisible((pool.getSlotIndex() % 2) == 0);
				row = pool.findWidget(32, false);
				FacebookFriend fb = invites.get(dataIndex);				
				Widget pic = row.findImage(36, false);
				pic.setImage(fb.getPhotoUrl());
				Widget invite = row.findButton(51, false);
				// The tag lets onCommand's invite branch find this friend again.
				invite.setTag(dataIndex);
				Widget name = row.findText(33, true);
				name.setText(fb.getFirstName() + " " + fb.getLastName());
				name.setShrinkToFit(true);
				
				// If already invited
				if(fb.isSelected()){
					invite.setImage("art/button_2");						
					name = invite.findText(51, true);
					name.setText("Reinvite");
				}
				else{
					invite.setImage("art/button_green");
					invite.findText(51, true).setText("Invite");
				}
				
			}
			
			// Leaderboard row
			else if(index == 30){
				
				row = pool.findWidget(32, false);
				boolean touching = listView.isTouched();
				int dataIndex = position;
				
				// The flash colour pair depends on whether the list is being touched; rows other
				// than fromIndex and toIndex are not flashed.
				if(touching){
					
					if(dataIndex == fromIndex)						
						Animations.flash(row, 0.3f, 1441792);
					else if(dataIndex == toIndex)
						Animations.flash(row, 0.3f, 1638400);
				}
				else{
					
					if(dataIndex == fromIndex)						
						Animations.flash(row, 0.3f, 393216);
					else if(dataIndex == toIndex)
						Animations.flash(row, 0.3f, 589824);
				}
				
				// A null entry is handled further down by clearing every field of the row.
				ScoreEntry2 entry = entries.get(dataIndex);
				boolean isPlayer = false;
				
				if((entry != null) && (entry.isCurrentPlayer() == true))						
					isPlayer = true;
				
				// Widget colour and alignment are set on both branches because recycled rows may
				// have been the player's row before.
				if(isPlayer){
					
					row.findText(34, false).setColor(16777215);
					row.findText(33, false).setColor(16777215);
					row.findText(39, false).setColor(16777215);
					row.findText(34, false).setAlignment(9);
					row.findText(33, false).setAlignment(9);
					row.findText(39, false).setAlignment(9);
				}
				else{
					
					row.findText(34, false).setColor(0);
					row.findText(33, false).setColor(0);
					row.findText(39, false).setColor(0);
					row.findText(34, false).setAlignment(4);
					row.findText(33, false).setAlignment(4);
					row.findText(39, false).setAlignment(4);
				}
				
				Widget bg = pool.findSprite(31, true);
				bg.setVisible((pool.getSlotIndex() % 2) == 0);				
								
				if(entry != null){
					
					// Rank is shown one-based, so entry 0 reads 1.
					row.findText(34, false).setText(String.valueOf(dataIndex + 1));
					
					// An empty display name falls back to You for the player and Friend for anyone
					// else.
					if(entry.getDisplayName().length() != 0){					
						row.findText(33, false).setText(entry.getDisplayName());
					}
					else{						
						if(entry.isCurrentPlayer())
							row.findText(33, false).setText("You");
						else
							row.findText(33, false).setText("Friend");					
					}
					
					Widget name = row.findText(33, false);
					name.setShrinkToFit(true);					
					row.findText(39, false).setText(MiscUtils.formatWithCommas(entry.getScore()));					
					Widget portrait = row.findImage(36, false);
						
					// An empty picture URL falls back to a built-in portrait, picked by whether
					// getStarsSpent is 2.
					if(GameState.buildPictureUrl(entry.getId()).length() != 0){
						portrait.setImage(GameState.buildPictureUrl(entry.getId()));
					}
					else{
						
						if(GameState.getStarsSpent() == 2)
							portrait.setImage("art/portrait2");
						else
							portrait.setImage("art/portrait1");							
					}						
						
					Widget life = row.findImage(38, false);
					
					// The player's own row, matched by id against getFbId, gets no lives icon.
					// Other rows show received or send depending on hasBoosterName.
					if(entry.getId().compareTo(GameState.getFbId()) != 0){
					
						if(GameState.hasBoosterName(entry.getId()))
							life.setImage("art/lives_recieved");
						else
							life.setImage("art/lives_send");
					}
					else{
						life.setImage("");
					}				
					
					// Chat messages
					if(ServiceFacade.started && (entry.getAvatarName().length() != 0) && (entry.getId().compareTo(GameState.getFbId()) != 0)){
						// Reached only when the chat service has started, the entry has an avatar
						// name and it is not the player; otherwise the label is cleared and the
						// icon hidden.
						row.findButton(36, false).setLabel(entry.getAvatarName());
						row.findImage(40, false).setVisible(true);
					}
					else{
						
						row.findButton(36, false).setLabel("");
						row.findImage(40, false).setVisible(false);
					}
				}
				else{
					
					// Clearing every field keeps a recycled row from showing another entry's data.
					row.findImage(36, false).setImage("");
					row.findText(34, false).setText("");						
					row.findText(33, false).setText("");						
					row.findText(39, false).setText("");
					row.findImage(38, false).setImage("");
					row.findImage(40, false).setVisible(false);
					row.findButton(36, false).setLabel("");
				}	
			}
		}
		
		return 0;
	}
	
	/**
	 * Its body runs once. It finds the player's entry, reads the rank stored for this board
	 * earlier, stores the new one, and keeps the new one in lastSelected. When animated, the
	 * player's entry is moved back to the old rank so the animation can walk it forward. Example:
	 * old rank 5 and new rank 2 leave selectedIndex 5 and lastSelected 2. An out-of-range stored
	 * rank, such as -1 after a reset message, is ignored by moveSelection, so nothing animates.
	 */
	public final int loadEntries(boolean animated){
		
		if(initialized == false){
			
			initialized = true;			
			int count = entries.size();
			
			if(count > 0){
						
				// Find the player's entry
				selectedIndex = -1;
				ScoreEntry2 item;
				
				for(int i = 0; i < count; i++){
					
					item = entries.get(i);
					
					if(item.isCurrentPlayer()){
						selectedIndex = i;
						break;
					}
				}
				
				// Remember the previous position and store the new one
				int boosterIndex = GameState.getBoosterAt(boardId);
				// Stored before moving so the next opening compares against this rank.
				GameState.setBoosterLevel(boardId, selectedIndex);				
				lastSelected = selectedIndex;
				
				if(animated){					
					moveSelection(boosterIndex);
				}
			}
			else{
				lastSelected = -1;
				selectedIndex = -1;
			}
		}
		
		return 0;
	}
	
	public final LeaderboardScreen open(BaseScreen parent, int boardId, boolean animated, boolean fromMenu){
		
		super.setScreenName("Leaderboard");		
		setParentScreen(parent);
		this.animated = animated;
		this.fromMenu = fromMenu;
		this.boardId = boardId;		
		leaderboard = Level.getLevel(boardId);

		// Without a Level the screen removes itself and nothing else is set up.
		if(leaderboard == null){
			ScreenManager.remove(this);
		}
		else{			
			initScreen();			
			show();
			// Must run before refresh below, which clears and refills this list.
			listView = findWidget(10, false).getListView(21, true);
			GameState.copyBooster(boardId, entries);
			
			// Request invites if we dont have any yet
			if(GameState.isOnlineReady()){				
				
				 // Challenges are requested only when none are held and none are pending.
				 // pendingRefresh is set either way, so update rebuilds invites from whatever is
				 // held.
				 if((FacebookSession.challengeCount() == 0) && !FacebookSession.isChallengesPending())
					 FacebookSession.requestChallenges(8);
				 
				 pendingRefresh = true;
			}
			
			refresh();			
			getMessageBus().subscribe(1007);
			getMessageBus().subscribe(1300);
			getMessageBus().subscribe(500);
			getMessageBus().subscribe(501);

			// FB spinner
			WheelSpinTween.obtain(findImage(100, false), 1.0f, -1);

			// Keeps this screen drawn above its parent.
			setDepth(parent.getDepth() + 1);
		}
		
		return this;
	}
	
	@Override
	public final int onMessage(int message, TouchEvent param1, TouchEvent param2, TouchEvent param3){
		
		// Message 1007 moves the panel away with MoveTowardsAction.
		if(message == 1007){
			
			Widget scroller = findWidget(10, false);
			MoveTowardsAction.create(scroller, 0.25f, 262146);
		}
		else if((message == 1300) || (message == 500) || (message == 501)){
			
			// Dropping the stored rank and the selection means the following refresh neither
			// scrolls to the player nor starts the animation.
			GameState.setBoosterLevel(boardId, -1);
			lastSelected = -1;
			selectedIndex = -1;
			GameState.setBoosterLevel(boardId, -1);
			refresh();
		}
		
		return 0;
	}
	
	@Override
	public final int buildLayout(){		
		
		// Two layouts are built: a vertical list for landscape, beside the win panel, and a
		// horizontal strip for portrait, under it. Template ids 30, 50, 60 and 70 are the section ids used by refresh and
		// bindRow. Child ids 31 to 40 are the ones bindRow looks up.
		Widget2 mainL = getLandscapeRoot();
		Widget2 panel = null, list = null;
		Widget2 topBanner = null, item = null;
		Widget2 inviteBits = null, facebookBits = null;
		
		// Panels
		panel = Widget2.addTintedImage(mainL, -3, 0, 333, 640, 40, 10, "art/panel_square", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setVisible(false);
		// Shadow drawn behind the panel through depth -1.
		Widget2.addTintedImage(panel, 6, 6, 333, 640, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setDepth(-1);
				
		// List
		list = Widget2.addScroller(panel, 16, 18, 299, 605, 384, 21, false);
		
		// ---------- Leaderboard row ----------- //
		
		topBanner = Widget2.addTemplate(list, 0, 0, 299, 76, 64, 30);
		
		// Background
		Widget2.addRect(topBanner, 0, 0, 299, 76, 0, 31, 13870412);
		// bindRow finds each row's content as id 32 under its template.
		item = Widget2.addContainer(topBanner, 0, 0, 299, 76, 0, 32);
		
		// Rank
		Widget2.addLabel(item, 0, 0, 27, 76, 0, 34, "", "hdr", 20, 0, 4, 0, false);
		
		// Portrait
		Widget2.addButton(item, 30, 6, 64, 64, 0, 36, "", "", false, 0.0f, false);
		// Rect 35 and image 36 share the portrait button's frame; bindRow sets the picture through
		// findImage(36) and the chat label through findButton(36).
		Widget2.addRect(item, 30, 6, 64, 64, 0, 35, 0);
		Widget2.addImage(item, 30, 6, 64, 64, 0, 36, "", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addImage(item, 27, 3, 70, 70, 0, 37, "art/frame_border", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		
		// Chat
		Widget2.addImage(item, 78, 1, 24, 24, 0, 40, "art/chat_icon", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		
		// Lives
		Widget2.addImage(item, 0, 0, 63, 63, 22, 38, "", -1, 0.0f, 0.0f, 1.0f, 1.0f);	
		
		// Name & score
		Widget2.addLabel(item, 97, -11, 139, 22, 14, 33, "", "hdr", 22, 0, 4, 0, false);
		Widget2.addLabel(item, 97, 15, 139, 22, 14, 39, "", "hdr", 22, 0, 4, 0, false);
	
		// ---------- Invite row ----------- //
		
		topBanner = Widget2.addTemplate(list, 0, 0, 299, 76, 64, 50);
		
		// Background
		Widget2.addRect(topBanner, 0, 0, 299, 76, 0, 31, 13870412);
		item = Widget2.addContainer(topBanner, 0, 0, 299, 76, 0, 32);
				
		// Portrait
		Widget2.addRect(item, 30, 6, 64, 64, 0, 35, 0);					
		Widget2.addImage(item, 30, 6, 64, 64, 0, 36, "", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addImage(item, 27, 3, 70, 70, 0, 37, "art/frame_border", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		
		// Invite button
		inviteBits = Widget2.addButton(item, 104, 0, 190, 70, 14, 51, "art/button_green", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);

		// bindRow reads these two labels by id: 51 for the Invite or Reinvite text and 33 for the
		// friend's name.
		Widget2.addLabel(inviteBits, 0, -9, 150, 18, 30, 51, "Invite", "hdr", 18.0f, 16777215, 9, 0, true).setAutoScale(true);
		Widget2.addLabel(inviteBits, 0, 9, 150, 18, 30, 33, "", "hdr", 18.0f, 16777215, 9, 0, true).setAutoScale(true);
		
		// ---------- Invite others ----------- //
	
		topBanner = Widget2.addTemplate(list, 0, 0, 293, 90, 64, 70);
		facebookBits = Widget2.addButton(topBanner, 0, 0, 267, 80, 126, 71, "art/button_2", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);
		Widget2.addLabel(facebookBits, 0, 0, 267, 80, 96, 71, "INVITE OTHERS", "hdr", 24, 16777215, 9, 0, true);

		// ---------- Connect to FB ----------- //
		
		topBanner = Widget2.addTemplate(list, 0, 0, 293, 162, 64, 60);
		
		// Description
		Widget2.addLabel(topBanner, 0, 4, 293, 60, 120, 60, "Connect now to see your friends!", "txt", 20, 0, 4, 0, true);
		
		// Connect button
		facebookBits = Widget2.addButton(topBanner, 0, 59, 267, 80, 120, 61, "art/button_2", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);
		Widget2.addImage(facebookBits, 30, 20, 40, 40, 96, 61, "art/facebook", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(facebookBits, 0, 0, 267, 80, 96, 61, "CONNECT!", "hdr", 24, 16777215, 9, 0, false);

		// Free coins badge
		item = Widget2.addImage(facebookBits, -13, -20, 80, 80, 18, 62, "art/more", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false);
		// Children of the badge, which starts hidden until bindRow makes it visible in game mode.
		Widget2.addImage(item, 20, 11, 20, 20, 30, 1, "art/coin", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(item, -12, 11, 80, 40, 30, 2, "300", "hdr", 18, 16777215, 9, 0, false);
		Widget2.addLabel(item, -1, -10, 80, 40, 30, 3, "FREE", "hdr", 20, 16777215, 9, 0, false);
		
		// -------------- Spinner ------------------ //
		
		Widget2.addImage(mainL, 0, 6, 64, 64, 124, 100, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).setVisible(false);
		
		// ----- Bottom strip --------//
		mainL = getPortraitRoot();
		// The portrait strip repeats the same ids, so bindRow, refresh, open and onCommand work
		// unchanged in either orientation.
		panel = Widget2.addTintedImage(mainL, 0, 0, 640, 226, 68, 10, "art/panel_square", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setVisible(false);
		Widget2.addTintedImage(panel, 6, 6, 640, 226, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setDepth(-1);
		
		// List
		list = Widget2.addScroller(panel, 16, 18, 606, 191, 1536, 21, true);
				
		// ---------- Leaderboard cell ----------- //
				
		topBanner = Widget2.addTemplate(list, 0, 0, 150, 191, 32, 30);
		
		// Background
		Widget2.addRect(topBanner, 0, 0, 150, 191, 0, 31, 13870412);
		item = Widget2.addContainer(topBanner, 0, 0, 150, 191, 0, 32);
		
		// Rank
		Widget2.addLabel(item, 10, 6, 27, 70, 0, 34, "", "hdr", 22, 0, 4, 2, false);
		
		// Portrait
		Widget2.addButton(item, 43, 9, 64, 64, 0, 36, "", "", false, 0.0f, false);
		Widget2.addRect(item, 43, 9, 64, 64, 0, 35, 0);
		Widget2.addImage(item, 43, 9, 64, 64, 0, 36, "", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addImage(item, 40, 6, 70, 70, 0, 37, "art/frame_border", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		
		// Chat
		Widget2.addImage(item, 91, 4, 24, 24, 0, 40, "art/chat_icon", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		
		// Lives
		Widget2.addImage(item, 0, 0, 66, 66, 28, 38, "", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		
		// Name & score
		Widget2.addLabel(item, 0, 82, 150, 22, 0, 33, "", "hdr", 22, 0, 4, 0, false).setAutoScale(true);
		Widget2.addLabel(item, 0, 110, 150, 22, 0, 39, "", "hdr", 22, 0, 4, 0, false);
		
		// ---------- Invite cell ----------- //	
		topBanner = Widget2.addTemplate(list, 0, 0, 150, 191, 32, 50);
		
		// Background
		Widget2.addRect(topBanner, 0, 0, 150, 191, 0, 31, 13870412);
		item = Widget2.addContainer(topBanner, 0, 0, 150, 191, 0, 32);
		
		// Portrait
		Widget2.addRect(item, 43, 9, 64, 64, 0, 35, 0);
		Widget2.addImage(item, 43, 9, 64, 64, 0, 36, "", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addImage(item, 40, 6, 70, 70, 0, 37, "art/frame_border", -1, 0.0f, 0.0f, 1.0f, 1.0f);
	
		// Invite button
		inviteBits = Widget2.addButton(item, 0, 87, 140, 90, 26, 51, "art/button_green", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);
		
		Widget2.addLabel(inviteBits, 0, -11, 130, 22, 30, 51, "Invite", "hdr", 22.0f, 16777215, 9, 0, true).setAutoScale(true);
		Widget2.addLabel(inviteBits, 0, 11, 130, 22, 30, 33, "", "hdr", 22.0f, 16777215, 9, 0, true).setAutoScale(true);
		
		// ---------- Invite others ----------- //
		
		topBanner = Widget2.addTemplate(list, 0, 0, 147, 191, 64, 70);
		facebookBits = Widget2.addButton(topBanner, 0, 0, 134, 95, 126, 71, "art/button_2", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);
		Widget2.addLabel(facebookBits, 0, 0, 134, 95, 96, 71, "INVITE OTHERS", "hdr", 24, 16777215, 9, 0, true);
		
		// ---------- Connect to FB ----------- //
		
		topBanner = Widget2.addTemplate(list, 0, 0, 293, 191, 32, 60);
		Widget2.addLabel(topBanner, 0, -40, 293, 60, 126, 60, "Connect now to see your friends!", "txt", 20, 0, 4, 0, true);
		
		facebookBits = Widget2.addButton(topBanner, 0, 40, 267, 80, 126, 61, "art/button_2", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);
		Widget2.addImage(facebookBits, 30, 20, 40, 40, 96, 61, "art/facebook", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(facebookBits, 0, 0, 267, 80, 96, 61, "CONNECT!", "hdr", 24, 16777215, 9, 0, false);
		
		// Free coins badge
		item = Widget2.addImage(facebookBits, -11, -20, 80, 80, 18, 62, "art/more", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false);
		Widget2.addImage(item, 20, 11, 20, 20, 30, 1, "art/coin", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(item, -12, 11, 80, 40, 30, 2, "300", "hdr", 18, 16777215, 9, 0, false);
		Widget2.addLabel(item, -1, -10, 80, 40, 30, 3, "FREE", "hdr", 20, 16777215, 9, 0, false);
		
		// -------------- Spinner ------------------ //
		
		Widget2.addImage(mainL, 26, 26, 64, 64, 116, 100, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f).setVisible(false);
		// The screen starts fully transparent.
		setAlpha(0.0f);
		

		return 0;
	}

	@Override
	public final ChainedSubtractorF getScreenType() { return screenId;	}
	
	public final int refresh(){
		
		// Sections are rebuilt in a fixed order: the connect row when offline, one row per entry,
		// one per invite, then the invite-others row when online.
		listView.clear();
		highlightOffset = 0;
		
		if(GameState.isOnlineReady() == false){			
			listView.addRows(60, 1, -1);
			highlightOffset += 1;
		}
		
		// Add leaderboard
		int leaderboardSize = entries.size();
		listView.addRows(30, leaderboardSize, -1);
		
		// Invites
		listView.addRows(50, invites.size(), -1);
		
		if(GameState.isOnlineReady())		
			listView.addRows(70, 1, -1);
		
		listView.reset(false);
		
		// Runs after the rows exist; only its first call searches for the player.
		loadEntries(animated);
		
		if((animated == true) && (selectedIndex >= 0)){
		
			// An animated open with a changed rank jumps to the top and scrolls to the player's
			// old row. It then waits 2 seconds before update starts scrollNext. Otherwise it just
			// scrolls to the player's row.
			if((selectedIndex != lastSelected) && (lastSelected != -1)){
				
				listView.scrollToTop(false);
				listView.scrollTo(selectedIndex + highlightOffset, true, 0.5f, 0.6f);				
				animTimer = 2.0f;
			}
			else{
				// scroll to current selection
				listView.scrollTo(selectedIndex + highlightOffset, true, 0.5f, 0.6f);
			}
		}
		
		// An empty list uses the same MoveTowardsAction as message 1007 instead of showing the
		// panel.
		if(getCount(listView) > 0){			
			Animations.show(findWidget(10, false), 0.25f, 262146);
		}
		else{			
			MoveTowardsAction.create(findWidget(10, false), 0.25f, 262146);
		}
		
		return 0;
	}
	
	/**
	 * Each call is one step of the rank animation, run by update when animTimer expires, and the
	 * calls alternate two phases. The highlight phase marks the adjacent pair, scrolls there and
	 * waits 0.3 s. The move phase swaps the pair, plays a click (or the match sound on arrival)
	 * and waits 0.05 s. Example: selectedIndex 5 and lastSelected 2 give highlight 4-5, move to 4,
	 * highlight 3-4, move to 3, highlight 2-3, move to 2, then a final call clears the flash and
	 * stops.
	 */
	public final int scrollNext()
	{
		if(selectedIndex >= 0){
			
			if(skipNextMove){
				
				skipNextMove = false;
			}
			else{
				
				if(scrolling == false){
					
					// Steps the entry one place toward lastSelected.
					if(lastSelected < selectedIndex)
						moveSelection(selectedIndex-1);
					else
						moveSelection(selectedIndex+1);
					
					if(selectedIndex == lastSelected)
						SoundSettings.playSound("t_match", 0, 0, false);
					else
						SoundSettings.playSound("leaderboard_intermediate_click", 0, 0, false);
					
					animTimer = 0.05f;
					scrolling = true;
					
					return 0;
				}
				
				scrolling = false;
			}
					
			// On arrival the timer and flash markers are cleared, and invalidate redraws the rows
			// without the flash.
			if(selectedIndex == lastSelected){
				
				animTimer = 0.0f;
				fromIndex = -1;
				toIndex = -1;				
				listView.invalidate(false);
			}
			else{
				
				int rescroll = 0;
				
				// The pair always holds the player's row and its neighbour toward lastSelected,
				// with fromIndex the lower index.
				if(lastSelected < selectedIndex){
					rescroll = selectedIndex - 1;
					fromIndex = rescroll;
					toIndex = selectedIndex;
				}
				else{
					rescroll = selectedIndex + 1;
					fromIndex = selectedIndex;
					toIndex = rescroll;
				}
				
				animTimer = 0.3f;
				listView.invalidate(false);
				listView.scrollTo(rescroll + highlightOffset, false, 0.5f, 0.3f);
			}
		}

		return 0;
	}
	
}

/*
 * Shows a panel where the player picks friends to ask for a gift and, when online, sees a list of
 * other people to invite. setup must run first: it stores the gift kind, amount and a BattleScreen
 * listener, builds the widgets, asks for challenges if none are held, and calls refresh(true) to
 * fill friendList and size selected. tick fills inviteList once the challenge request is done, and
 * onMessage rebuilds the friends on messages 1300, 500 or 501. The list widget calls fillRow for
 * each row; onEvent toggles selections, sends invites and starts the close animation, after which
 * tick removes the screen.
 */
package com.solvelix.adventuresmash;

class AskFriendsScreen extends BaseScreen {
   /**
    * Static, so every instance returns the same value from getScreenKind.
    */
   static ChainedSubtractorF subtractor;
   /**
    * Set by setup: kinds 0 and 1 choose the header text, and refresh leaves out friends whose
    * checkRecent returns true for this kind.
    */
   int giftKind = 0;
   /**
    * Passed unchanged to GameState.sendInvites together with giftKind.
    */
   int giftAmount = 0;
   /**
    * Gets leaveGame when the screen closes; when it is null, closing only animates.
    */
   BattleScreen listener = null;
   /**
    * Set by setup only when online; tick clears it after one rebuild of inviteList.
    */
   boolean refreshPending = false;
   FriendList friendList;
   /**
    * Index i matches friendList.get(i); refresh(true) resizes it whenever the friend list is
    * rebuilt.
    */
   boolean[] selected;
   InviteList inviteList;
   /**
    * Once true it stays true: further close events are ignored, onMessage stops refreshing, and
    * tick waits for the fade before removing the screen.
    */
   boolean closed;
   /**
    * Count of true entries in selected, kept in step by every toggle, by select-all and by the
    * recount in refresh.
    */
   int selectedCount;

   public AskFriendsScreen() {
      this.friendList = (new FriendList()).init();
      // Starts as the empty shared array until refresh(true) resizes it to the friend count.
      this.selected = StringUtils.emptyBooleans;
      this.inviteList = (new InviteList()).init();
      this.closed = false;
      this.selectedCount = 0;
   }

   @Override
   public final int tick(float var1) {
      if (this.closed) {
         // Node 1 is the backdrop faded out in the close path, so removal waits until that fade
         // has ended.
         if (!super.getNode(1, false).isAnimating(0)) {
            ScreenManager.remove(this, true);
         }
      } else if (this.refreshPending && !FacebookSession.isChallengesPending()) {
         this.inviteList.clear();
         int var5;
         // Offline, inviteList is left empty and only friends are shown.
         if (GameState.isOnlineReady()) {
            var5 = FacebookSession.challengeCount();

            for(int var6 = 0; var6 < var5; ++var6) {
               FacebookFriend var4 = FacebookSession.getChallenge(var6);
               this.inviteList.add(var4);
            }
         }

         // Passing false re-lays out the rows without rebuilding friendList, so current selections
         // survive.
         this.refresh(false);
         this.refreshPending = false;
      }

      return 0;
   }

   @Override
   public final int onEvent(int var1, TouchEvent var2, TouchEvent var3) {
      // Ids match widgets made in buildLayout: 13 is the red close button and 1 is the full-screen
      // backdrop button, and both close the screen; 50 is SELECT ALL.
      if (var1 != 13 && var1 != 1) {
         if (var1 == 50) {
            // Select-all toggles: when every friend is already selected it clears them all,
            // otherwise it selects all. With 5 friends and 3 selected, the first press sets all 5
            // (count 5) and a second press clears them (count 0).
            if (this.selectedCount == StringUtils.arrayLength(this.selected)) {
               this.selectedCount = 0;

               for(int var24 = 0; var24 < StringUtils.arrayLength(this.selected); ++var24) {
                  this.selected[var24] = false;
               }
            } else {
               this.selectedCount = StringUtils.arrayLength(this.selected);

               for(int var23 = 0; var23 < this.selectedCount; ++var23) {
                  this.selected[var23] = true;
               }
            }

            // Resetting list 12 redraws the rows, so fillRow updates the check marks.
            SnapScrollList var21 = super.getList(12, true);
            var21.reset(false);
            Widget var22 = super.getButton(51, true);
            // SEND (51) is dimmed to 0.7 and its actions are cleared when nothing is selected;
            // otherwise it is shown at full alpha with a pulse.
            if (this.selectedCount == 0) {
               var22.setAlpha(0.7F);
               var22.clearActions(65544);
            } else {
               var22.setAlpha(1.0F);
               PulsingSprite.createOrbit(var22, 0.02F, 1.0F, 0.0F);
            }
         } else if (var1 != 30 && var1 != 31) {
            int var5;
            if (var1 == 51) {
               // SEND does nothing but play the invalid-move sound until at least one friend is
               // selected.
               if (this.selectedCount > 0) {
                  SoundSettings.playSound("button_1", 0, 0, false);
                  TimedSprite.spawn(super.getButton(51, true), 1, 1.25F, 0.2F, 16777215, 131072);
                  // Gathers the ids of the selected friends, read by index from friendList, which
                  // matches selected in length.
                  ResettableStringMatcher var18 = (new ResettableStringMatcher()).reset();
                  int var19 = StringUtils.arrayLength(this.selected);

                  for(var5 = 0; var5 < var19; ++var5) {
                     if (this.selected[var5]) {
                        FriendProfile var20 = this.friendList.get(var5);
                        var18.add(var20.getFacebookId());
                     }
                  }

                  GameState.sendInvites(var18, this.giftKind, this.giftAmount);
                  // After sending, the screen closes along the same path as the close button.
                  this.onEvent(13, null, null);
               } else {
                  SoundSettings.playSound("invalid_move", 3, 0, false);
               }
            } else if (var1 == 35) {
               // Id 35 is the invite button inside an invite slot; fillRow set its tag to the
               // index in inviteList.
               FacebookFriend var4 = this.inviteList.get(var3.getTag());
               if (var4 != null) {
                  // Marking the entry makes fillRow show the Reinvite caption and button art after
                  // the list reset.
                  var4.setSelected(true);
                  FacebookSession.submitRecord(var4.getUserId(), "Adventure Smash Invitation", "Come play Adventure Smash!", "", "", "");
                  SnapScrollList var16 = super.getList(12, true);
                  var16.reset(false);
               }
            } else if (var1 == 41) {
               // Id 41 is the INVITE OTHERS row that refresh adds when online.
               FacebookSession.requestShare("Adventure Smash Invitation", "Come play Adventure Smash!");
            }
         } else {
            // The tag is the friend index that fillRow set on the slot; tags outside selected are
            // ignored.
            int var5 = var2.getTag();
            if (var5 >= 0 && var5 < StringUtils.arrayLength(this.selected)) {
               SoundSettings.playSound("button_1", 0, 0, false);
               if (this.selected[var5]) {
                  this.selected[var5] = false;
                  --this.selectedCount;
               } else {
                  this.selected[var5] = true;
                  ++this.selectedCount;
               }

               SnapScrollList var7 = super.getList(12, true);
               var7.reset(false);
               Widget var6 = super.getButton(51, true);
               // The pulse is added only when the count lands on exactly 1 and is removed at 0;
               // counts above 1 leave the button as it is.
               if (this.selectedCount == 0) {
                  super.getButton(51, true).setAlpha(0.7F);
                  var6.clearActions(65544);
               } else if (this.selectedCount == 1) {
                  var6.setAlpha(1.0F);
                  PulsingSprite.createOrbit(var6, 0.02F, 1.0F, 0.0F);
               }
            }
         }
      } else if (!this.closed) {
         super.setInputEnabled(false);
         AnimUtil.fadeTo(super.getNode(1, false), 0.0F, 0.33F, 2);
         MoveTowardsAction.create(super.getPanel(2, false), 0.33F, 131074);
         IconBarScene.showButton(-1, false);
         this.closed = true;
         if (this.listener != null) {
            this.listener.leaveGame();
         }
      }

      return 0;
   }

   // Each row holds two slots: friends come first, then pending invites.
   @Override
   public final int fillRow(PooledSlotWidget var1, int var2, int var3, boolean var4) {
      // Only the row template 20 holds friend and invite slots; the INVITE OTHERS row (40) and
      // calls with var4 true are left alone.
      if (!var4 && var3 == 20) {
         for(int var5 = 0; var5 < 2; ++var5) {
            // Entry index is row * 2 + slot. With 3 friends and 2 invites, row 1 slot 1 gives
            // index 3, which is not below 3, so it becomes invite 0.
            int var6 = var2 * 2 + var5;
            int var8 = this.friendList.size();
            FacebookFriend var9 = null;
            FriendProfile var17;
            Widget var18;
            if (var6 < var8) {
               FriendList var16 = this.friendList;
               var17 = var16.get(var6);
               var18 = var1.findLabelButton(var5 + 30, false);
               // This tag is what onEvent reads for ids 30 and 31 to toggle selected[var6].
               var18.setTag(var6);
               var18.setDisabled(false);
               var18.findText(33, false).setVisible(true);
               var18.findButton(35, false).setVisible(false);
               if (var17 != null) {
                  var18.findImage(32, false).setImage(var17.getPictureUrl());
                  Widget var19 = var18.findText(33, false);
                  var19.setText(var17.getName());
                  // The check image shows selection, so selected must be at least as long as
                  // friendList, which refresh(true) ensures.
                  if (this.selected[var6]) {
                     var18.findImage(34, false).setImage("art/check");
                  } else {
                     var18.findImage(34, false).setImage("");
                  }

                  var18.setVisible(true);
               } else {
                  var18.setVisible(false);
               }
            } else {
               // Subtracting the friend count gives the index into inviteList; past its end var9
               // stays null and the slot is hidden, as with the spare slot when the total is odd.
               var6 -= var8;
               if (var6 < this.inviteList.size()) {
                  var9 = this.inviteList.get(var6);
               }

               Widget var15 = var1.findLabelButton(var5 + 30, false);
               var18 = var15;
               // Invite slots are disabled and hide the name label 33; the inner button 35 takes
               // the taps instead.
               var15.setDisabled(true);
               Widget var10 = var15;
               Widget var11 = var10.findText(33, false);
               var11.setVisible(false);
               if (var9 != null) {
                  Widget var13 = var10.findButton(35, false);
                  var18 = var13;
                  var13.setVisible(true);
                  // Equals the var6 computed above, so onEvent 35 can look up the same invite.
                  var18.setTag(var2 * 2 + var5 - var8);
                  var10.findImage(32, false).setImage(var9.getPhotoUrl());
                  Widget var14 = var10.findText(36, true);
                  var14.setText(var9.getFirstName() + " " + var9.getLastName());
                  var14.setWrap(true);
                  var10.setVisible(true);
                  // Entries already invited in onEvent 35 switch to the grey button art and the
                  // Reinvite caption.
                  if (var9.isSelected()) {
                     var18.setText("art/button_2");
                     var18.findText(35, true).setText("Reinvite");
                  } else {
                     var18.setText("art/button_green");
                     var18.findText(35, true).setText("Invite");
                  }
               } else {
                  var10.setVisible(false);
               }
            }
         }
      }

      return 0;
   }

   public final int refresh(boolean var1) {
      int var2;
      // Only a true argument rebuilds the friends; false keeps the lists and only redoes the list
      // rows.
      if (var1) {
         this.friendList.clear();
         var2 = GameState.getFriendCount();

         for(int var3 = 0; var3 < var2; ++var3) {
            FriendProfile var4 = GameState.getFriendAt(var3);
            // Leaves out the player's own id and any friend for whom checkRecent(giftKind) is
            // true.
            if (var4.getFacebookId().compareTo(GameState.getFbId()) != 0 && !var4.checkRecent(this.giftKind)) {
               this.friendList.add(var4);
            }
         }

         // After resizing, selectedCount is recounted from the array rather than assumed to be
         // zero.
         this.selected = (boolean[])StringUtils.resizeArray(this.selected, this.friendList.size(), boolean.class);
         this.selectedCount = 0;

         for(int var5 = 0; var5 < StringUtils.arrayLength(this.selected); ++var5) {
            if (this.selected[var5]) {
               ++this.selectedCount;
            }
         }
      }

      SnapScrollList var35 = super.getList(12, true);
      var35.clearLayoutInfo();
      var2 = this.friendList.size() + this.inviteList.size();
      // Two entries per row, rounded up: 5 entries give (5 + 1) / 2 = 3 rows.
      int var7 = (var2 + 1) / 2;
      var35.insertItems(20, var7, -1);
      if (GameState.isOnlineReady()) {
         // One INVITE OTHERS row (template 40) is added after the slot rows, only when online.
         var35.insertItems(40, 1, -1);
      }

      var35.reset(false);
      return 0;
   }

   public final AskFriendsScreen setup(int var1, int var2, BattleScreen var3) {
      // The layout name must be set before buildNodes creates the widgets that the getPanel and
      // getList calls below read.
      super.initScreen("AskFacebookFriends");
      this.giftKind = var1;
      this.giftAmount = var2;
      this.listener = var3;
      super.buildNodes();
      super.refreshLayout();
      NineSliceSprite var12 = super.getPanel(2, false);
      var12.setShown(true);
      // Gift kinds other than 0 and 1 leave the header label empty.
      if (var1 == 0) {
         var12.findText(11, false).setText("ASK FOR LIVES");
      } else if (var1 == 1) {
         var12.findText(11, false).setText("ASK FOR KEYS");
      }

      Animations.slideIn(var12, 0.33F, 131074);
      if (GameState.isOnlineReady()) {
         // Challenges are requested only when none are held and isChallengesPending() is false.
         // refreshPending then makes tick fill the invite list.
         if (FacebookSession.challengeCount() == 0 && !FacebookSession.isChallengesPending()) {
            FacebookSession.requestChallenges(8);
         }

         // Set even when challenges are already held, so the next tick fills inviteList from them.
         this.refreshPending = true;
      }

      this.refresh(true);
      AnimUtil.fadeTo(super.getNode(1, false), 0.66F, 0.33F, 262146);
      ScreenManager.add(this);
      // Together with 500 and 501, this is one of the ids that onMessage answers by rebuilding the
      // friend list.
      super.messageHub().subscribe(1300);
      IconBarScene.setBadge(-1, false);
      return this;
   }

   @Override
   public final int onMessage(int var1, TouchEvent var2, TouchEvent var3, TouchEvent var4) {
      // Messages that arrive after closing are ignored, so a closing screen is not rebuilt.
      if ((var1 == 1300 || var1 == 500 || var1 == 501) && !this.closed) {
         this.refresh(true);
      }

      return 0;
   }

   @Override
   public final int buildLayout() {
      // Builds the landscape tree; the portrait tree below copies the children of the same panel.
      Widget2 var1 = super.landscapeRoot();
      // The transparent rect and full-screen button share id 1, so a tap outside the panel reaches
      // onEvent as id 1 and closes the screen.
      Widget2.addRect(var1, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, 0).withAlpha(0.0F);
      Widget2.addButton(var1, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, "", "", false, 0.0F, false);
      Widget2 var4 = Widget2.addNineSlice(var1, 0.0F, 0.0F, 620.0F, 620.0F, 126, 2, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215)
            .withVisible(false);
      Widget2.addTintedImage(var4, 6.0F, 6.0F, 620.0F, 620.0F, 0, 3, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).withDepth(-1);
      Widget2.addImage(var4, 10.0F, 2.0F, 90.0F, 90.0F, 0, 10, "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
      Widget2.addLabel(var4, 0.0F, 20.0F, 630.0F, 64.0F, 0, 11, "", "hdr", 40.0F, 0, 4, 0, false);
      Widget2.addButton(var4, -10.0F, -10.0F, 60.0F, 60.0F, 18, 13, "art/redx", "button_1", true, 0.25F, false).withAnchor(0.5F, 0.5F);
      // List id 12 is the one that getList(12) resets and fills in refresh and onEvent.
      Widget2 var9 = Widget2.addList(var4, 15.0F, 79.0F, 590.0F, 430.0F, 0, 12, false);
      // Row template with two friend slots (30 and 31)
      Widget2 var10 = Widget2.addRow(var9, 0.0F, 0.0F, 590.0F, 90.0F, 0, 20);
      Widget2 var11 = Widget2.addButton(var10, 5.0F, 5.0F, 285.0F, 84.0F, 0, 30, "", "", false, 0.0F, false);
      Widget2.addRect(var11, 0.0F, 0.0F, 285.0F, 84.0F, 0, 30, 0).withAlpha(0.2F);
      Widget2.addImage(var11, 7.0F, 10.0F, 64.0F, 64.0F, 0, 32, "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
      Widget2.addImage(var11, 4.0F, 7.0F, 70.0F, 70.0F, 0, 33, "art/frame_border", -1, 0.0F, 0.0F, 1.0F, 1.0F);
      Widget2.addLabel(var11, 75.0F, 0.0F, 210.0F, 84.0F, 0, 33, "", "txt", 28.0F, 16777215, 9, 1, true);
      Widget2.addImage(var11, 2.0F, 0.0F, 46.0F, 46.0F, 22, 34, "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
      Widget2 var17 = Widget2.addButton(var11, 7.0F, 0.0F, 195.0F, 80.0F, 22, 35, "art/button_green", "button_1", true, 0.0F, true)
            .withAnchor(0.5F, 0.5F).withVisible(false);
      Widget2.addLabel(var17, 0.0F, -10.0F, 150.0F, 20.0F, 30, 35, "Invite", "hdr", 20.0F, 16777215, 9, 0, true).withCentered(true);
      Widget2.addLabel(var17, 0.0F, 10.0F, 150.0F, 20.0F, 30, 36, "", "hdr", 20.0F, 16777215, 9, 0, true).withCentered(true);
      // Slot 31 copies the children of slot 30, so both slots carry ids 32 to 36 and fillRow can
      // fill them the same way.
      Widget2.addButton(var10, 300.0F, 5.0F, 285.0F, 84.0F, 0, 31, "", "", false, 0.0F, false).copyChildren(var11, true);
      Widget2.addLabel(Widget2.addButton(Widget2.addRow(var9, 0.0F, 0.0F, 590.0F, 90.0F, 64, 40), 0.0F, 0.0F, 267.0F, 80.0F, 126, 41,
            "art/button_2", "button_1", true, 0.0F, true).withAnchor(0.5F, 0.5F), 0.0F, 0.0F, 267.0F, 80.0F, 96, 41, "INVITE OTHERS", "hdr",
            24.0F, 16777215, 9, 0, true);
      Widget2.addLabel(Widget2.addButton(var4, 50.0F, 25.0F, 260.0F, 80.0F, 12, 50, "art/button_2", "button_1", true, 0.0F, true)
            .withAnchor(0.5F, 0.5F), 0.0F, 0.0F, 260.0F, 80.0F, 0, 50, "SELECT ALL", "hdr", 32.0F, 16777215, 9, 0, false);
      // SEND starts at 0.7 opacity, matching the dimmed state that onEvent uses for zero
      // selections.
      Widget2.addLabel(Widget2.addButton(var4, 50.0F, 25.0F, 200.0F, 80.0F, 20, 51, "art/button_2", "", false, 0.0F, true)
            .withAnchor(0.5F, 0.5F).withOpacity(0.7F), 0.0F, 0.0F, 200.0F, 80.0F, 0, 51, "SEND", "hdr", 32.0F, 16777215, 9, 0, false);
      Widget2 var24 = super.portraitRoot();
      Widget2.addRect(var24, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, 0);
      Widget2.addButton(var24, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, "", "", false, 0.0F, false);
      // The portrait panel reuses the landscape panel's children, so both orientations use the
      // same widget ids.
      Widget2.addNineSlice(var24, 0.0F, 0.0F, 630.0F, 630.0F, 126, 2, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).withVisible(false)
            .copyChildren(var4, true);
      super.setFadeLevel(0.0F);
      return 0;
   }

   @Override
   public final ChainedSubtractorF getScreenKind() {
      return subtractor;
   }

   @Override
   public final boolean onBack() {
      // Back behaves like the red close button and reports the event as handled.
      this.onEvent(13, null, null);
      return true;
   }
}

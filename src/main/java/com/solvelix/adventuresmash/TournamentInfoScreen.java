/*
 * Shows a tournament's details in a pop-up panel with three tabs: leaders, levels and prizes.
 * showTournament is the entry point. It stores the Tournament, builds landscape and portrait
 * widget trees, finds the panel as view, plays the opening effects, fills all three lists and
 * selects the starting tab. List rows are inserted by template id, and updateWidgets later fills
 * each row from the tournament or from rankList and levelList, which the populate methods rebuild
 * first. Closing goes through initOnce, which sets status and starts a pop-out; onTick then
 * removes the screen once the view stops animating.
 */
package com.solvelix.adventuresmash;

class TournamentInfoScreen extends BaseScreen {
   /**
    * Static and shared by every instance; getGame simply returns it.
    */
   static ChainedSubtractorF game;
   /**
    * 0 while the screen is open, 1 once closing has begun, either through initOnce or through
    * showTournament with a null tournament; onTick acts only when this is non-zero.
    */
   int status;
   Tournament tournament;
   /**
    * The panel widget (id IMAGE_MAIN_FRM), looked up in showTournament; it stays null until then,
    * yet selectTab, the populate methods, initOnce and onTick all dereference it.
    */
   Widget view;
   /**
    * The three tab button ids must stay consecutive, because selectTab finds a tab's button as
    * BUTTON_TOP_RANKS + index and its page rect as 20 + BUTTON_TOP_RANKS + index, which gives the
    * page ids 60, 61 and 62 used in buildLayout.
    */
   private static final int BUTTON_CLOSE = 30;
   private static final int BUTTON_TOP_RANKS = 40;
   private static final int BUTTON_TOP_LEVELS = 41;
   private static final int BUTTON_TOP_PRIZES = 42;
   /**
    * Holds, in insertion order, each tier that got a cutoff row (template 120) in populateRanks,
    * so updateWidgets can resolve a cutoff row by its nRow index.
    */
   PrizeList rankList;
   /**
    * Holds the levels with a positive score, in iteration order; updateWidgets reads it by nRow
    * for level rows (template 220).
    */
   ClearableConvertibleArray levelList;

   /**
    * Starts at -1 so the first selectTab call always switches; with -1 the deselect step looks for
    * ids 39 and 59, and buildLayout creates neither.
    */
   int selectedTab;

   /**
    * Ids for the dimming backdrop, the full-screen tap catcher behind the panel, the panel itself
    * and its shadow; BUTTON_BG shares the close branch in onAction.
    */
   static final int IMAGE_MAIN_BG = 10;
   static final int BUTTON_BG = 11;
   static final int IMAGE_MAIN_FRM = 12;
   static final int IMAGE_MAIN_SHD = 13;

   // --- Ranks ---
   static final int SNAP_LIST_RANKS = 100;
   /**
    * Row template id for one standing entry and, one above it, the id of that row's background
    * rect, which gets the alternating colour.
    */
   static final int SNAP_ROW_OF_USERS = 110;
   static final int LAYOUT_USER_ROW = 110+1;
   static final int IMAGE_PORTRAIT = 114;
   static final int IMAGE_PORTRAIT_FRM = 115;
   static final int TXT_USERNAME = 116;
   static final int TXT_USERSCORE = 117;
   static final int BTN_CHAT = 118;
   static final int SNAP_ROW_SELF=160; //our user listing (mark it differently)
   static final int LAYOUT_SELF_ROW=160+1;

   // level tab constants
   static final int SNAP_LIST_LEVELS = 200;
   static final int ROW_LEVEL_HEADERS = 210;
   static final int ROW_LEVEL_SEPERATOR = 240;
   static final int ROW_LEVEL_TOTALS = 230;
   static final int ROW_ALL = 250;

   // prize tab constants
   static final int SNAP_LIST_BODY1 = 300;
   /**
    * Prize tab templates; the ROW_SEPERATOR row carries the "BONUSES" heading that sits between
    * the tier row and the bonus rows.
    */
   static final int ROW_SECTION_HEADER = 310;
   static final int ROW_SEPERATOR = 320;

   /**
    * LAYOUT_SPIN_CHALLENGE is the id of both an outer row template and the horizontal list nested
    * in it; LAYOUT_CHALLENGE is the template of that inner list, one per prize tier.
    */
   static final int LAYOUT_SPIN_CHALLENGE = 330;
   static final int LAYOUT_CHALLENGE = 340;
   static final int LAYOUT_BONUS = 350;

   /**
    * Default constructor.
    */
   TournamentInfoScreen()
   {
     this.status = 0;
     this.tournament = null;
     this.view = null;
     // Both lists are created once here and then cleared at the start of each populate call
     // instead of being replaced.
     this.rankList = new PrizeList().init();
     this.levelList = new ClearableConvertibleArray().self();
     this.selectedTab = -1;
   }

   /**
    * Returns the parent game object.
    */
   @Override
   public final ChainedSubtractorF getGame()
   {
     return game;
   }

   /**
    * Closes the screen once, playing the closing effects.
    */
   public final int initOnce()
   {
      // Guard so that repeated calls, such as back pressed twice, or onResume after closing has
      // started, do not restart the exit effects.
      if ( this.status == 0 )
      {
         //add some effects.
         this.setInteractive(false);

         // onTick polls view.isAnimating(0) every tick and removes the screen once that turns
         // false.
         Animations.popOut(this.view, 0.25f, 65538);
         // Fades the backdrop from the 0.66 alpha set in showTournament back to 0 over the same
         // 0.25 s as the pop-out.
         AnimUtil.fadeTo(this.findElement(IMAGE_MAIN_BG, false), 0.0f, 0.25f, 2);
         IconBarScene.setBadge(-1, false);

         this.status = 1;
      }

      return 0;
   }

   /**
    * Called before each tick of the scene.
    */
   @Override
   public final int onTick(float f)
   {
      // Does nothing while status is 0, so an open screen is never removed by ticking alone.
      if ( this.status != 0 )
      {
         if (!this.view.isAnimating(0)) {
           ScreenManager.remove(this,true);
         }
      }

      return 0;
   } // end of onTick()


   @Override
   public final int onResume()
   {
     // Returning to this screen starts closing it.
     this.initOnce();
     return 0;
   }


   @Override
   public final int onAction(int actionId, TouchEvent touchEvent, TouchEvent element)
   {
      // actionId is the id of the tapped widget, matched against the ids created in buildLayout;
      // any other id falls through and 0 is returned.
      switch (actionId)
      {
         // The full-screen BUTTON_BG button lies under the panel, so a tap outside the panel
         // closes the screen just like the close button.
         case BUTTON_CLOSE:
         case BUTTON_BG:
         {

           this.handleBack();

           break;
         }

         case BUTTON_TOP_RANKS:
         {
           // The tab index passed here is the offset from BUTTON_TOP_RANKS, which is the mapping
           // selectTab relies on.
           this.selectTab(0);
           break;
         }

         case BUTTON_TOP_LEVELS:
         {
           this.selectTab(1);
           break;
         }

         case BUTTON_TOP_PRIZES:
         {
           this.selectTab(2);
           break;
         }

         // the portrait button carries the user id of that entry
         case IMAGE_PORTRAIT:
         {
            // updateWidgets sets this tag to the row's chat id, or to "" when the row has no chat
            // target, so rows without one do nothing on tap.
            String editText = element.getStringTag();
            if ( editText.length() != 0 )
            {
            	ServiceFacade.setUserId(editText);
            }
            break;
         }
      }


      return 0;
   }

   @Override
   public final boolean handleBack()
   {
     // Back is always reported as handled, even when closing is already under way.
     this.initOnce();

     return true;
   }

   /**
    * Row background color, alternating by row index.
    */
   public final int getRowColor(int id)
   {
      // Even ids get 15845466 and odd ids get 13870412, so slot 4 gets 15845466 and slot 5 gets
      // 13870412; some callers pass slot index + 1 to start a list on the other colour.
      return id % 2 == 0 ? 15845466 : 13870412;
   }

   /**
    * Get the portrait art name based on a username and image type.
    */
   public final String getPortraitArt(final String name, final int imageType) {
       // Weighted character sum: each char code times its 1-based position, so "ab" gives 97*1 +
       // 98*2 = 293.
       int nSum = 0;
       int i = 0;
       for (int nMul = 1; i < name.length(); ++i) {
           final char c = name.charAt(i);
           nSum += c * nMul;
           ++nMul;
       }
       int nPort;
       // Type 1 only ever picks odd portraits 1, 3 or 5, type 2 picks even ones 2, 4 or 6, and any
       // other value picks from 1 to 6. For a sum of 293 (293 % 3 = 2), type 1 gives 5, type 2
       // gives 6, and other types give 293 % 6 + 1 = 6.
       if ( imageType == 1 )
       {
         nPort = nSum % 3 * 2 + 1;
       }
       else if ( imageType == 2 )
       {
         nPort = nSum % 3 * 2 + 2;
       }
       else
       {
         nPort = nSum % 6 + 1;
       }
       // Yields a name such as "art/portrait5"; updateWidgets passes the profile's coins field (or
       // stars spent) as imageType.
       return "art/portrait" + String.valueOf(nPort);
   }

   /**
    * Generated display name based on a username and image type.
    */
   public final String makeLabel(final String name, final int imageType) {
       // Same weighted sum as getPortraitArt, so for the same userId and imageType the generated
       // name and the portrait are always derived from the same number.
       int nSum = 0;
       int i = 0;
       for (int nMul = 1; i < name.length(); ++i) {
           final char c = name.charAt(i);
           nSum += c * nMul;
           ++nMul;
       }
       String result = "";
       // Type 2 draws from pickAlternateName; types 1 and all others both use pickName. The
       // numeric suffix lies between 1 and 99: for a sum of 293 it is 293 % 99 + 1 = 96.
       if ( imageType == 2 )
       {
         result = NameGenerator.pickAlternateName(nSum) + String.valueOf((nSum % 99) + 1);
       }
       else
       {
         if ( imageType == 1 )
         {
           result = NameGenerator.pickName(nSum) + String.valueOf((nSum % 99) + 1);
         }
         else
         {
           result = NameGenerator.pickName(nSum) + String.valueOf((nSum % 99) + 1);
         }
       }

       return result;
   }

   /**
    * Ignores a request for the tab already shown. Otherwise it resets the old tab's button state
    * and label 52, fades its page to alpha 0, then highlights the new button and label and fades
    * its page in; for id 2 that is button 42 and page 62.
    */
   public final void selectTab(int id)
   {
      if ( this.selectedTab != id )
      {
         // The previous tab is looked up from selectedTab before it is overwritten, so this must
         // run before the new tab is set.
         Widget but = this.view.findButton(BUTTON_TOP_RANKS + this.selectedTab, true);
         if ( but != null )
         {
            but.setState(0);

            // Label id 52 (49+3) is the caption added to every tab button in buildLayout.
            Widget butNode = but.findLabel(49+3, false);
            butNode.setColor(0);
            butNode.setStyle(4);


            // 20 + BUTTON_TOP_RANKS + index resolves to page rects 60, 61 or 62.
            Widget tabPage = this.view.findRect((20+BUTTON_TOP_RANKS) + this.selectedTab, true);
            if ( tabPage != null )
            {
              AnimUtil.fadeTo(tabPage, 0, 0.1f, 131074);
              tabPage.setState(1);
            }
         }

         // An id outside 0..2 finds no button, so nothing gets highlighted, but selectedTab below
         // is still set to that id.
         but = this.view.findButton(BUTTON_TOP_RANKS + id, true);
         if ( but != null )
         {
            but.setState(4);
            Widget butNode = but.findLabel(49+3, false);
            butNode.setColor(16777215);
            butNode.setStyle(9);

            Widget tabPage = this.view.findRect((20+BUTTON_TOP_RANKS)+ id, true);
            if ( tabPage != null )
            {
              AnimUtil.fadeTo(tabPage, 1, 0.1f, 65538);
              tabPage.setState(2);
            }
         }

         this.selectedTab = id;
      }
   }

   /**
    * Build the UI layout.
    */
   @Override
   public final int buildLayout()
   {
      Widget2 panel;
      Widget2 tab;
      Widget2 page;
      Widget2 list;
      Widget2 w;
      Widget2 reward;

      // The landscape tree (960x640) is built first because the portrait tree later copies its tab
      // buttons and pages from these definitions via findButtonDef and findRectDef.
      Widget2 root = this.getLandscapeRoot();
      // Starts fully transparent; showTournament fades it to 0.66 and initOnce fades it back to 0.
      Widget2.addColorRect(root, 0.0f, 0.0f, 960.0f, 640.0f, 0, IMAGE_MAIN_BG, 0).setAlpha(0.0f);
      // Invisible full-screen button with id BUTTON_BG; onAction treats a tap on it as close.
      Widget2.addButton(root, 0.0f, 0.0f, 960.0f, 640.0f, 0, BUTTON_BG, "", "", false, 0.0f, false);


      // Panel starts hidden and becomes the view that the open and close animations act on.
      panel = Widget2.addTintedImage(root, 0.0f, 6.0f, 600.0f, 600.0f, 126, IMAGE_MAIN_FRM, "art/panel", 0, 0.5f, 0.5f, 1f, 1f, 0xffffff).setVisible(false);
      Widget2.addTintedImage(panel, 6.0f, 6.0f, 600.0f, 600.0f, 0, IMAGE_MAIN_SHD, "art/panel_shadow", 0, 0.5f, 0.5f, 1f, 1f, 0xffffff).setDepth(-1);


      Widget2.addButton(panel, -10.0f, -10.0f, 60.0f, 60.0f, 18, BUTTON_CLOSE, "art/redx", "button_1", true, 0.25f, false).setPivot(0.5f, 0.5f);

      //draw the button for top rankings
      tab = Widget2.addButton(panel, -162.0f, 30.0f, 160.0f, 60.0f, 26, BUTTON_TOP_RANKS, "", "button_1", false, 0.0f, true).setPivot(0.5f, 1.0f);
      // The 80-high border image sits in a 60-high clipping group (id 51), so only its top 60
      // units show on the tab.
      Widget2.addTintedImage(Widget2.addGroup(tab, 0.0f, 0.0f, 160.0f, 60.0f, 0, 51).setClipping(true), 0.0f, 0.0f, 160.0f, 80.0f, 0, 51, "art/frame_border", 0, 0.5f, 0.5f, 1f, 1f, 0xffffff);
      Widget2.addColorRect(tab, 3.0f, 3.0f, 154.0f, 59.1f, 0, 50, 15845466);
      // Label 52 is the caption that selectTab recolours and restyles.
      Widget2.addLabel(tab, 0.0f, 0.0f, 160.0f, 60.0f, 0, 49+3, "LEADERS", "hdr", 30f, 0, 4, 0, false);

      //draw the button for top levels
      tab = Widget2.addButton(panel, 0.0f, 30.0f, 160.0f, 60.0f, 26, BUTTON_TOP_LEVELS, "", "button_1", false, 0.0f, true).setPivot(0.5f, 1.0f);
      Widget2.addTintedImage(Widget2.addGroup(tab, 0.0f, 0.0f, 160.0f, 60.0f, 0, 51).setClipping(true), 0.0f, 0.0f, 160.0f, 80.0f, 0, 51, "art/frame_border", 0, 0.5f, 0.5f, 1f, 1f, 0xffffff);
      Widget2.addColorRect(tab, 3.0f, 3.0f, 154.0f, 59.1f, 0, 50, 15845466);
      Widget2.addLabel(tab, 0.0f, 0.0f, 160.0f, 60.0f, 0, 49+3, "LEVELS", "hdr", 30f, 0, 4, 0, false);

      //draw the button for prizes
      tab = Widget2.addButton(panel, 162.0f, 30.0f, 160.0f, 60.0f, 26, BUTTON_TOP_PRIZES, "", "button_1", false, 0.0f, true).setPivot(0.5f, 1.0f);
      Widget2.addTintedImage(Widget2.addGroup(tab, 0.0f, 0.0f, 160.0f, 60.0f, 0, 51).setClipping(true), 0.0f, 0.0f, 160.0f, 80.0f, 0, 51, "art/frame_border", 0, 0.5f, 0.5f, 1f, 1f, 0xffffff);
      Widget2.addColorRect(tab, 3.0f, 3.0f, 154.0f, 59.1f, 0, 50, 15845466);
      Widget2.addLabel(tab, 0.0f, 0.0f, 160.0f, 60.0f, 0, 49+3, "PRIZES", "hdr", 30f, 0, 4, 0, false);


      // Border frame drawn over the page area at depth 3, shared by all three pages.
      Widget2.addTintedImage(panel, 27.0f, 87.0f, 546.0f, 471.0f, 0, 70, "art/frame_border", 0, 0.5f, 0.5f, 1f, 1f, 0xffffff).setDepth(3);

      //ranks
      page = Widget2.addColorRect(panel, 30.0f, 90.0f, 540.0f, 465.0f, 0, 60, 13870412).setVisible(false);
      Widget2.addImage(page, 0.0f, 0.0f, 64.0f, 64.0f, 126, 80, "art/spinner2", -1, 0.5f, 0.5f, 1f, 1f);

      //LIST
      list = Widget2.addList(page, 0.0f, 0.0f, 540.0f, 465.0f, 0, SNAP_LIST_RANKS, false).setVisible(false);

      //USER ROW
      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 70.0f, 96, SNAP_ROW_OF_USERS);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 70.0f, 0, LAYOUT_USER_ROW, 13870412);
      // Label 112 shows the rank as "#n".
      Widget2.addLabel(w, 0.0f, 1.0f, 68.0f, 68.0f, 0, 112, "", "hdr", 24f, 0, 4, 0, false);
      // IMAGE_PORTRAIT is used for both a transparent button and the image drawn over it;
      // findButton and findImage tell them apart, and the button's string tag carries the chat id.
      Widget2.addButton(w, 81.0f, 4.0f, 62.0f, 62.0f, 0, IMAGE_PORTRAIT, "", "", false, 0.0f, false);
      Widget2.addColorRect(w, 81.0f, 4.0f, 62.0f, 62.0f, 0, 113, 0);
      Widget2.addImage(w, 81.0f, 4.0f, 62.0f, 62.0f, 0, IMAGE_PORTRAIT, "art/portrait1", -1, 0.0f, 0.0f, 1.0f, 1.0f);
      Widget2.addImage(w, 78.0f, 1.0f, 68.0f, 68.0f, 0, IMAGE_PORTRAIT_FRM, "art/frame_border", -1, 0.0f, 0.0f, 1.0f, 1.0f);
      // Chat icon, made visible only when the row has a chat target.
      Widget2.addImage(w, 127.0f, -1.0f, 24.0f, 24.0f, 0, BTN_CHAT, "art/chat_icon", -1, 0.0f, 0.0f, 1.0f, 1.0f);
      Widget2.addLabel(w, 156.0f, 1.0f, 200.0f, 68.0f, 0, TXT_USERNAME, "", "hdr", 24f, 0, 4, 1, false);
      Widget2.addLabel(w, 356.0f, 1.0f, 170.0f, 68.0f, 0, TXT_USERSCORE, "", "hdr", 24f, 0, 4, 2, false);

      //TIER REWARDS ROW
      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 50.0f, 96, 140);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 50.0f, 0, 141, 7558444);
      reward = Widget2.addGroup(w, 0.0f, 2.0f, 45.0f, 45.0f, 26, 144);
      Widget2.addImage(reward, 0.0f, 0.0f, 45.0f, 45.0f, 26, 147, "", -1, 0.0f, 0.0f, 1.0f, 1.0f);
      Widget2.addLabel(reward, 0.0f, 0.0f, 45.0f, 15.0f, 20, 148, "", "hdr", 15f, 0xffffff, 9, 2, false);

      // copyChildren gives 145 and 146 the same image 147 and label 148 as 144, so updateWidgets
      // can fill all three the same way.
      Widget2.addGroup(w, 0.0f, 2.0f, 45.0f, 45.0f, 26, 145).copyChildren(reward, true);
      Widget2.addGroup(w, 0.0f, 2.0f, 45.0f, 45.0f, 26, 146).copyChildren(reward, true);

      Widget2.addColorRect(w, 20.0f, 0.0f, 170.0f, 2.0f, 14, 142, 0);
      Widget2.addColorRect(w, 20.0f, 0.0f, 170.0f, 2.0f, 22, 143, 0);

      // "..." label, shown only on a 140 row that has no tier behind it.
      Widget2.addLabel(w, 0.0f, 1.0f, 68.0f, 48.0f, 26, 149, "...", "hdr", 24f, 0, 4, 0, false).setVisible(false);

      //TIER CUTOFF ROW
      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 70.0f, 96, 120);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 70.0f, 0, 121, 7558444);
      Widget2.addLabel(w, 0.0f, 1.0f, 68.0f, 68.0f, 0, 122, "", "hdr", 24f, 0, 4, 0, false);
      Widget2.addLabel(w, 356.0f, 0.0f, 170.0f, 70.0f, 0, 129, "", "hdr", 24f, 0, 4, 2, false);

      //MARK ROW
      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 70.0f, 96, SNAP_ROW_SELF);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 70.0f, 0, LAYOUT_SELF_ROW, 13870412);
      Widget2.addLabel(w, 0.0f, 1.0f, 68.0f, 68.0f, 0, 162, "", "hdr", 24f, 0xffffff, 9, 0, false);
      Widget2.addColorRect(w, 81.0f, 4.0f, 62.0f, 62.0f, 0, 163, 0);
      Widget2.addImage(w, 81.0f, 4.0f, 62.0f, 62.0f, 0, 164, "art/portrait1", -1, 0.0f, 0.0f, 1.0f, 1.0f);
      Widget2.addImage(w, 78.0f, 1.0f, 68.0f, 68.0f, 0, 165, "art/frame_border", -1, 0.0f, 0.0f, 1.0f, 1.0f);
      Widget2.addLabel(w, 156.0f, 1.0f, 200.0f, 68.0f, 0, 166, "", "hdr", 24f, 0xffffff, 9, 1, false);
      Widget2.addLabel(w, 356.0f, 1.0f, 170.0f, 68.0f, 0, 167, "", "hdr", 24f, 0xffffff, 9, 2, false);

      //LAST RANK ROW
      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 50.0f, 96, 180);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 50.0f, 0, 181, 13870412);
      Widget2.addLabel(w, 0.0f, 1.0f, 68.0f, 48.0f, 0, 182, "", "hdr", 24f, 0, 4, 0, false);
      Widget2.addLabel(w, 356.0f, 1.0f, 170.0f, 48.0f, 0, 184, "", "hdr", 24f, 0, 4, 2, false);


      //LEVELS
      page = Widget2.addColorRect(panel, 30.0f, 90.0f, 540.0f, 465.0f, 0, 61, 13870412).setVisible(false);
      Widget2.addImage(page, 0.0f, 0.0f, 64.0f, 64.0f, 126, 81, "art/spinner2", -1, 0.5f, 0.5f, 1f, 1f);
      list = Widget2.addList(page, 0.0f, 0.0f, 540.0f, 465.0f, 0, SNAP_LIST_LEVELS, false).setVisible(false);

      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 50.0f, 96, ROW_LEVEL_HEADERS);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 50.0f, 0, 211, 15845466);

      Widget2.addLabel(w, 10.0f, 1.0f, 200.0f, 48.0f, 8, 212, "Level", "hdr", 34f, 0xffffff, 9, 1, false);
      Widget2.addLabel(w, 210.0f, 1.0f, 180.0f, 48.0f, 8, 213, "Score", "hdr", 34f, 0xffffff, 9, 1, false);
      Widget2.addLabel(w, 390.0f, 1.0f, 140.0f, 48.0f, 8, 214, "Rank", "hdr", 34f, 0xffffff, 9, 2, false);

      // Placeholder row, as tall as the whole page, used when no level has a score.
      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 465.0f, 0, ROW_ALL);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 465.0f, 0, 251, 15845466);
      Widget2.addLabel(w, 0.0f, 1.0f, 440.0f, 465.0f, 30, 252, "This is where your individual tournament level results will be shown. Complete your first level to get started!", "txt", 34f, 0, 4, 0, true);

      // One row per scored level: label 222 for the level, 223 for the score, 224 for the rank.
      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 50.0f, 96, 220);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 50.0f, 0, 221, 13870412);
      Widget2.addLabel(w, 10.0f, 1.0f, 200.0f, 48.0f, 8, 222, "", "hdr", 28f, 0, 4, 1, false);
      Widget2.addLabel(w, 210.0f, 1.0f, 180.0f, 48.0f, 8, 223, "", "hdr", 28f, 0, 4, 1, false);
      Widget2.addLabel(w, 390.0f, 1.0f, 140.0f, 48.0f, 8, 224, "", "hdr", 28f, 0xffffff, 9, 2, false);


      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 20.0f, 96, ROW_LEVEL_SEPERATOR);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 20.0f, 0, 241, 15845466);
      Widget2.addColorRect(w, 0.0f, 0.0f, 520.0f, 2.0f, 30, 242, 0);

      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 50.0f, 96, ROW_LEVEL_TOTALS);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 50.0f, 0, 231, 13870412);
      Widget2.addLabel(w, 10.0f, 1.0f, 200.0f, 48.0f, 8, 232, "TOTAL", "hdr", 28f, 0xffffff, 9, 1, false);
      Widget2.addLabel(w, 210.0f, 1.0f, 180.0f, 48.0f, 8, 233, "", "hdr", 28f, 0xffffff, 9, 1, false);
      Widget2.addLabel(w, 390.0f, 1.0f, 140.0f, 48.0f, 8, 234, "", "hdr", 28f, 0xffffff, 9, 2, false);


      //PRIZES
      page = Widget2.addColorRect(panel, 30.0f, 90.0f, 540.0f, 465.0f, 0, 62, 13870412).setVisible(false);
      Widget2.addImage(page, 0.0f, 0.0f, 64.0f, 64.0f, 126, 82, "art/spinner2", -1, 0.5f, 0.5f, 1f, 1f);
      list = Widget2.addList(page, 0.0f, 0.0f, 540.0f, 465.0f, 0, SNAP_LIST_BODY1, false).setVisible(false);

      // "PRIZES" heading template, built here although populatePrizes never inserts it.
      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 50.0f, 96, ROW_SECTION_HEADER);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 50.0f, 0, 311, 15845466);
      Widget2.addLabel(w, 180.0f, 1.0f, 180.0f, 48.0f, 8, 312, "PRIZES", "hdr", 34f, 0xffffff, 9, 0, false);
      Widget2.addColorRect(w, 30.0f, 0.0f, 120.0f, 2.0f, 14, 313, 0);
      Widget2.addColorRect(w, 30.0f, 0.0f, 120.0f, 2.0f, 22, 314, 0);

      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 50.0f, 96, ROW_SEPERATOR);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 50.0f, 0, 321, 15845466);
      Widget2.addLabel(w, 180.0f, 1.0f, 180.0f, 48.0f, 8, 322, "BONUSES", "hdr", 34f, 0xffffff, 9, 0, false);
      Widget2.addColorRect(w, 30.0f, 0.0f, 120.0f, 2.0f, 14, 323, 0);
      Widget2.addColorRect(w, 30.0f, 0.0f, 120.0f, 2.0f, 22, 324, 0);

      // horizontal list of challenge tiers inside a single row
      w = Widget2.addRowTemplate(Widget2.addList(Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 162.0f, 96, LAYOUT_SPIN_CHALLENGE), 0.0f, 0.0f, 540.0f, 465.0f, 0, LAYOUT_SPIN_CHALLENGE, true),
              0.0f, 0.0f, 165.0f, 162.0f, 96, LAYOUT_CHALLENGE);
      // The outer LAYOUT_SPIN_CHALLENGE row holds a nested list with the same id; its
      // LAYOUT_CHALLENGE cards are 165 wide and are filled by updateWidgets.
      Widget2.addColorRect(w, 0.0f, 0.0f, 165.0f, 162.0f, 0, 341, 15845466);
      Widget2.addLabel(w, 0.0f, 5.0f, 165.0f, 30.0f, 26, 342, "TOP", "hdr", 30f, 0xffffff, 9, 0, false);
      Widget2.addLabel(w, 0.0f, 38.0f, 165.0f, 20.0f, 26, 343, "Score to beat: ", "hdr", 20f, 0, 4, 0, false);
      // Placeholder text, replaced with the tier score when the card is filled.
      Widget2.addLabel(w, 0.0f, 62.0f, 160.0f, 30.0f, 26, 344, "X,XXX,XXX", "hdr", 30f, 0, 4, 0, false);

      // Reward groups 345 to 347, each holding image 348 and label 349 after copyChildren.
      reward = Widget2.addGroup(w, 0.0f, 92.0f, 50.0f, 70.0f, 26, 345);
      Widget2.addImage(reward, 0.0f, 0.0f, 50.0f, 50.0f, 26, 348, "", -1, 0.0f, 0.0f, 1.0f, 1.0f);
      Widget2.addLabel(reward, -2.0f, 0.0f, 50.0f, 20.0f, 28, 349, "", "hdr", 20f, 0xffffff, 9, 0, false);
      Widget2.addGroup(w, 0.0f, 92.0f, 50.0f, 70.0f, 26, 346).copyChildren(reward, true);
      Widget2.addGroup(w, 0.0f, 92.0f, 50.0f, 70.0f, 26, 347).copyChildren(reward, true);


      // Bonus row: label 356 for the goal text, 355 for progress such as "12/30", and group 357
      // for the reward icon.
      w = Widget2.addRowTemplate(list, 0.0f, 0.0f, 540.0f, 72.0f, 96, LAYOUT_BONUS);
      Widget2.addColorRect(w, 0.0f, 0.0f, 540.0f, 72.0f, 0, 351, 15845466);
      Widget2.addLabel(w, 10.0f, 3.0f, 250.0f, 35.0f, 8, 356, "BLAH BLAH", "hdr", 26f, 0xffffff, 9, 1, false);

      // progress bar with a white border
      Widget2 bar = Widget2.addGroup(w, 10.0f, 38.0f, 250.0f, 26.0f, 0, 354);
      Widget2.addColorRect(bar, 1.0f, 0.0f, 248.0f, 2.0f, 2, 0, 16777215);
      Widget2.addColorRect(bar, 1.0f, 0.0f, 248.0f, 2.0f, 4, 1, 16777215);
      Widget2.addColorRect(bar, 0.0f, 1.0f, 2.0f, 24.0f, 8, 2, 16777215);
      Widget2.addColorRect(bar, 0.0f, 1.0f, 2.0f, 24.0f, 16, 3, 16777215);
      // Rect 352 clips its child 353, the fill; updateWidgets recolours 353 and shifts it with
      // setOffset(1 - fraction, 0).
      Widget2.addColorRect(Widget2.addColorRect(bar, 1.0f, 1.0f, 248.0f, 24.0f, 0, 352, 0).setClipping(true).setDepth(-1), 0.0f, 0.0f, 248.0f, 24.0f, 0, 353, 1157562402);


      Widget2.addLabel(w, 270.0f, 36.0f, 70.0f, 35.0f, 8, 355, "0/0", "hdr", 26f, 0, 4, 1, false);
      reward = Widget2.addGroup(w, 70.0f, 2.0f, 58.0f, 70.0f, 16, 357);
      Widget2.addImage(reward, 0.0f, 0.0f, 50.0f, 50.0f, 26, 360, "", -1, 0.0f, 0.0f, 1.0f, 1.0f);
      Widget2.addLabel(reward, -2.0f, 0.0f, 50.0f, 20.0f, 28, 361, "", "hdr", 20f, 0xffffff, 9, 0, false);


      // portrait layout, reusing the landscape definitions
      //---------------------------------------------------------------------------------------------------------------
      Widget2 portraitRoot = this.getPortraitRoot();
      Widget2.addColorRect(portraitRoot, 0.0f, 0.0f, 640f, 960f, 0, IMAGE_MAIN_BG, 0).setAlpha(0.0f);
      Widget2.addButton(portraitRoot, 0.0f, 0.0f, 640f, 960f, 0, BUTTON_BG, "", "", false, 0.0f, false);


      // The panel is 900 high here instead of 600; the frame and pages below are stretched to
      // match.
      panel = Widget2.addTintedImage(portraitRoot, 0.0f, 6.0f, 600.0f, 900.0f, 126, IMAGE_MAIN_FRM, "art/panel", 0, 0.5f, 0.5f, 1f, 1f, 0xffffff).setVisible(false);
      Widget2.addTintedImage(panel, 6.0f, 6.0f, 600.0f, 900.0f, 0, IMAGE_MAIN_SHD, "art/panel_shadow", 0, 0.5f, 0.5f, 1f, 1f, 0xffffff).setDepth(-1);
      Widget2.addButton(panel, -10.0f, -10.0f, 60.0f, 60.0f, 18, BUTTON_CLOSE, "art/redx", "button_1", true, 0.25f, false).setPivot(0.5f, 0.5f);

      //draw the button for top rankings
      Widget2.addButton(panel, -162.0f, 30.0f, 160.0f, 60.0f, 26, BUTTON_TOP_RANKS, "", "button_1", false, 0.0f, true).setPivot(0.5f, 1.0f)
              .copyChildren(root.findButtonDef(BUTTON_TOP_RANKS, true), true);

      //draw the button for top levels
      Widget2.addButton(panel, 0.0f, 30.0f, 160.0f, 60.0f, 26, BUTTON_TOP_LEVELS, "", "button_1", false, 0.0f, true).setPivot(0.5f, 1.0f)
              .copyChildren(root.findButtonDef(BUTTON_TOP_LEVELS, true), true);

      //draw the button for prizes
      Widget2.addButton(panel, 162.0f, 30.0f, 160.0f, 60.0f, 26, BUTTON_TOP_PRIZES, "", "button_1", false, 0.0f, true).setPivot(0.5f, 1.0f)
              .copyChildren(root.findButtonDef(BUTTON_TOP_PRIZES, true), true);


      Widget2.addTintedImage(panel, 27.0f, 87.0f, 546.0f, 771.0f, 0, 70, "art/frame_border", 0, 0.5f, 0.5f, 1f, 1f, 0xffffff).setDepth(3);

      // Pages 60 to 62 take their spinners, lists and row templates from the landscape page
      // definitions, only taller.
      Widget2.addColorRect(panel, 30.0f, 90.0f, 540.0f, 765.0f, 0, 60, 13870412).setVisible(false).copyChildren(root.findRectDef(60, true), true);
      Widget2.addColorRect(panel, 30.0f, 90.0f, 540.0f, 765.0f, 0, 61, 13870412).setVisible(false).copyChildren(root.findRectDef(61, true), true);
      Widget2.addColorRect(panel, 30.0f, 90.0f, 540.0f, 765.0f, 0, 62, 13870412).setVisible(false).copyChildren(root.findRectDef(62, true), true);


      this.refreshLayout(0.0f);

      return 0;
   }


   /**
    * Fills the leaders list with tier, user, cutoff and own-entry rows.
    */
   public final int populateRanks()
   {
       // Hides spinner 80 and shows the list.
       AnimUtil.fadeTo(this.view.findImage(80, true), 0.0f, 0.25f, 131074);
       SnapScrollList snapList = this.view.findList(SNAP_LIST_RANKS, true);
       AnimUtil.fadeTo(snapList, 1.0f, 0.25f, 65538);
       // Clears rows from any earlier call; rankList is cleared just below for the same reason.
       snapList.clearLayoutInfo();


       // Number of loaded standings; user rows are only inserted for ranks up to this count.
       int nRank = this.tournament.standings.size();
       // True while the player has a positive place whose row has not yet been located; it is
       // cleared once the player's tier is found. If the place is 0 or less, nAdd stays 0 and the
       // list scrolls to the top.
       boolean bAddedUser = this.tournament.ownPlace > 0;
       // Upper rank bound of the previous tier; tier i covers ranks nPrev+1 to tier.tier.
       int nPrev = 0;
       rankList.clear();

       // Worked example with 10 loaded standings, tiers 1, 5 and 20, own place 7 and 50 users: the
       // loop inserts tier row, 1 user, tier row, 4 users, tier row, 5 users and one cutoff row
       // for tier 20, with nAdd going 2, 7, then 10.
       int nCount = this.tournament.prizes.count();
       // number of rows above our own entry, used to scroll to it
       int nAdd = 0;
       for ( int i = 0; i < nCount; ++i )
       {
          TournamentTier tier = this.tournament.getPrize(i);
          if (tier != null)
           {
              // Both ends are clamped to nRank, so a tier lying wholly past the loaded entries
              // gets no user rows.
              int nEnd = tier.tier;
              int nBegin;
              if ( nPrev > nRank )
                nBegin = nRank;
              else
                nBegin = nPrev;

              if ( nEnd > nRank )
                nEnd = nRank;

              // One reward row per tier, before that tier's user rows.
              snapList.insertItems(140, 1, -1);
              if ( bAddedUser )
                ++nAdd;

              if ( nBegin < nEnd )
                snapList.insertItems(SNAP_ROW_OF_USERS, (nEnd - nBegin), -1);

              if ( bAddedUser )
              {
                // The player belongs to the tier whose range is (nPrev, tier.tier]. If their rank
                // lies beyond the loaded entries, their own row goes right after this tier's user
                // rows. Otherwise their entry is already among the user rows, and nAdd counts only
                // up to their rank.
                if ( (this.tournament.ownPlace > nPrev) && (this.tournament.ownPlace <= tier.tier) )
                {
                  // The own place lies past the loaded entries, so nAdd counts all user rows of
                  // this tier and a separate self row is added after them.
                  if ( this.tournament.ownPlace > nRank )
                  {
                    nAdd = nEnd - nBegin + nAdd;
                    snapList.insertItems(SNAP_ROW_SELF, 1, -1);
                  }
                  else
                    nAdd = this.tournament.ownPlace - nBegin + nAdd;

                  bAddedUser = false;
                }
                else
                {
                  nAdd = nEnd - nBegin + nAdd;
                }
              }

              // A tier whose bound lies past the loaded entries gets a cutoff row, unless the
              // player sits exactly on that bound. rankList.add keeps rankList in the same order
              // as these rows.
              if ( (nRank < tier.tier) &&
                   (this.tournament.ownPlace != tier.tier) )
              {
                snapList.insertItems(120, 1, -1);
                this.rankList.add(tier);
                if ( bAddedUser )
                  ++nAdd;
              }

              // nPrev only ever grows, so a tier listed out of order cannot shrink the next range.
              if ( tier.tier > nPrev )
                nPrev = tier.tier;
           }
       }

       // More users than the last tier bound adds one extra 140 row; updateWidgets shows "..." for
       // a 140 row whose tier lookup yields null.
       if ( this.tournament.userCount > nPrev )
         snapList.insertItems(140, 1, -1);

       // The player was not in any tier's range, so their row goes at the end, followed by a
       // last-rank row unless they are the last user.
       if ( bAddedUser )
       {
         snapList.insertItems(SNAP_ROW_SELF, 1, -1);
         if ( this.tournament.ownPlace < this.tournament.userCount )
           snapList.insertItems(180, 1, -1);
       }
       else if ( this.tournament.userCount > nPrev )
         snapList.insertItems(180, 1, -1);

       // Rebuilds the list from the inserted rows and scrolls to item nAdd.
       snapList.reset(false);
       snapList.scrollToItem(nAdd, true, 0.5f, 0.6f);

       snapList.reset(false);
       snapList.scrollToItem(nAdd, true, 0.5f, 0.6f);

       return 0;
   }

   /**
    * Fills the levels list with the levels that have a score.
    */
   public final int populateLevels()
   {
     AnimUtil.fadeTo(this.view.findImage(81, true), 0.0f, 0.25f, 131074);
     SnapScrollList snapList = this.view.findList(SNAP_LIST_LEVELS, true);
     AnimUtil.fadeTo(snapList, 1.0f, 0.25f, 65538);

     // Rebuilt on every call; null entries and levels with a score of 0 or less are skipped.
     this.levelList.clear();

     LevelIterator levels = this.tournament.levels.toList();
     while ( levels.hasNext() )
     {
        ScoreSubmitter level = levels.next();
        if ( level != null )
        {
           if ( level.score > 0 )
             this.levelList.add(level);
        }
     }


     snapList.clearLayoutInfo();

     // With no scored levels only the placeholder row is shown. Otherwise there are 4 fixed rows
     // plus one per level, so 3 levels give header, separator, 3 level rows, separator and totals,
     // which is 7 rows.
     if ( this.levelList.size() == 0 )
     {
        snapList.insertItems(ROW_ALL, 1, -1);
     }
     else
     {
        snapList.insertItems(ROW_LEVEL_HEADERS, 1, -1);
        snapList.insertItems(ROW_LEVEL_SEPERATOR, 1, -1);
        snapList.insertItems(220, this.levelList.size(), -1);
        snapList.insertItems(ROW_LEVEL_SEPERATOR, 1, -1);
        snapList.insertItems(ROW_LEVEL_TOTALS, 1, -1);
     }

     snapList.reset(false);

     return 0;
   }

   /**
    * Fills the prizes list with the challenge tiers and the bonuses.
    */
   public final int populatePrizes()
   {
     AnimUtil.fadeTo(this.view.findImage(82, true), 0.0f, 0.25f, 131074);
     SnapScrollList snapList = this.view.findList(SNAP_LIST_BODY1, true);
     AnimUtil.fadeTo(snapList, 1.0f, 0.25f, 65538);

     snapList.clearLayoutInfo();

     // One row holding the horizontal tier list, then the "BONUSES" heading row, then one row per
     // bonus.
     snapList.insertItems(LAYOUT_SPIN_CHALLENGE, 1, -1);
     snapList.insertItems(ROW_SEPERATOR, 1, -1);
     snapList.insertItems(LAYOUT_BONUS, this.tournament.bonuses.count(), -1);

     // Scrolls back to the top before resetting, so reopening starts at the first row.
     snapList.scrollToStart(true, 0.0f);
     snapList.reset(false);

     return 0;
   }

   /**
    * Fills a list row with its data.
    */
   @Override
   public final int updateWidgets(PooledSlotWidget pWidget, int nRow, int nId, boolean bAdded)
   {
      // Rows are filled only when bAdded is false; calls with bAdded true change nothing. nId is
      // the template id and nRow the index used for that template's data lookup.
      if ( !bAdded )
      {
        if (nId == SNAP_ROW_OF_USERS)
        {
        	Widget imgBg = pWidget.findRect(LAYOUT_USER_ROW, false);
          	imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()));

          	// Defaults to "" so that a reused row clears any chat tag and icon left over from its
          	// previous entry.
          	String userId = "";
          	UserProfile userProfile = this.tournament.getStanding(nRow);
          	if ( userProfile != null )
          	{
            	pWidget.findLabel(112, false).setText("#" + String.valueOf(userProfile.slot));
            	if ( userProfile.playerName.length() != 0 )
            	{
            		pWidget.findLabel(TXT_USERNAME, false).setText(userProfile.playerName);
            	}
            	else
            	{
            		// With no player name, a generated name is built from userId, with coins as
            		// the selector; the portrait below falls back the same way.
            		pWidget.findLabel(TXT_USERNAME, false).setText(this.makeLabel(userProfile.userId, userProfile.coins));
            	}
            	pWidget.findLabel(TXT_USERSCORE, false).setText(MiscUtils.formatWithCommas(userProfile.score));

            	if ( userProfile.facebookId.length() != 0 )
            	{
            		pWidget.findImage(IMAGE_PORTRAIT, false).setImage(GameState.buildPictureUrl(userProfile.facebookId));
            	}
            	else
            	{
            		pWidget.findImage(IMAGE_PORTRAIT, false).setImage(this.getPortraitArt(userProfile.userId, userProfile.coins));
            	}

            	// The player's own entry in the standings is marked, and its empty name is
            	// replaced with "You".
            	if ( userProfile.slot == this.tournament.ownPlace )
            	{
            		if ( userProfile.playerName.compareTo("") == 0 )
            		{
            			pWidget.findLabel(TXT_USERNAME, false).setText("You");
            		}
            		pWidget.findLabel(112, false).setColor(16777215);
            		pWidget.findLabel(TXT_USERNAME, false).setColor(16777215);
            		pWidget.findLabel(TXT_USERSCORE, false).setColor(16777215);
                    pWidget.findLabel(112, false).setStyle(9);
                    pWidget.findLabel(TXT_USERNAME, false).setStyle(9);
                    pWidget.findLabel(TXT_USERSCORE, false).setStyle(9);
            	}
            	pWidget.findLabel(TXT_USERNAME, false).setAutoFit(true);

              // A chat target exists only when the service has started, the row has a chat id, and
              // that id is not the current game session.
              if (ServiceFacade.started && userProfile.chatId.length() != 0 && userProfile.chatId.compareTo(GameState.getGameSession()) != 0)
              {
            	  userId = userProfile.chatId;
              }
          	}

        	pWidget.findButton(IMAGE_PORTRAIT, false).setStringTag(userId);
        	pWidget.findImage(BTN_CHAT, false).setVisible(userId.compareTo("") != 0);
        }


      	else if ( nId == SNAP_ROW_SELF )
        {
      	// The self row reads ownPlace and ownScore from the tournament and not from a standing
      	// entry.
      	Widget imgBg = pWidget.findRect(LAYOUT_SELF_ROW, false);
        imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()));

        pWidget.findLabel(162, false).setText("#" + String.valueOf(this.tournament.ownPlace));
        pWidget.findLabel(167, false).setText(MiscUtils.formatWithCommas(this.tournament.ownScore));

        // When online, the player's picture URL and display name are used; otherwise a generated
        // portrait from their user id and stars spent is shown, with the name "You".
        if (GameState.isOnlineReady())
        {
        	pWidget.findImage(164, false).setImage(GameState.buildPictureUrl(GameState.getFbId()));
    		pWidget.findLabel(166, false).setText(GameState.getDisplayName());

        }
        else
        {
        	pWidget.findImage(164, false).setImage(this.getPortraitArt(GameState.getUserId(), GameState.getStarsSpent()));
        	pWidget.findLabel(166, false).setText("You");
        }
        pWidget.findLabel(166, false).setAutoFit(true);
        }

       else if ( nId == 140 )
       {
         TournamentTier tier = this.tournament.getPrize(nRow);
         if ( tier != null )
         {
           Widget imgBg = pWidget.findRect(141, false);
           imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()));

           pWidget.findLabel(149, false).setVisible(false);

           // Offsets center the visible rewards: 1 reward sits at 0; 2 at -0.5 and 0.5; 3 at -1, 0
           // and 1. More than 3 entries start at 0 and only the first three groups are used.
           int nPrizes = tier.entries.count();
           float offset = 0.0f;
           if ( nPrizes == 1 )
             offset = 0.0f;
           else if ( nPrizes == 2 )
             offset = -0.5f;
           else if ( nPrizes == 3 )
             offset = -1.0f;

           for ( int i = 0; i < 3; ++i )
           {
             Widget wRoot = pWidget.findChild(144 + i, false);
             if ( wRoot != null )
             {
               if ( i < nPrizes )
               {
                 RewardItem reward = tier.getEntry(i);
                 if ( reward != null )
                 {
                   wRoot.setOffset(offset, 0.0f);
                   wRoot.findImage(147, false).setImage(reward.getIconPath());
                   wRoot.findLabel(148, false).setText(String.valueOf(reward.count));
                   wRoot.setVisible(true);

                   // The offset advances only for non-null rewards, so a null entry leaves no gap.
                   offset += 1.0f;
                 }
                 else
                 {
                   wRoot.setVisible(false);
                 }
               }
               else
               {
                   wRoot.setVisible(false);
               }
             }
           }

         }
         else
         {
           Widget imgBg = pWidget.findRect(141, false);
           imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()));
           pWidget.findLabel(149, false).setVisible(true);
           // A row reused from a tier keeps its reward icons; the "..." row shows none.
           for ( int i = 0; i < 3; ++i )
           {
             Widget wRoot = pWidget.findChild(144 + i, false);
             if ( wRoot != null )
               wRoot.setVisible(false);
           }
         }
       }
       else if ( nId == 120 )
       {
         // nRow indexes rankList, which populateRanks filled in the same order as the cutoff rows.
         TournamentTier tier = this.rankList.get(nRow);
         if ( tier != null )
         {
           Widget imgBg = pWidget.findRect(121, false);
           imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()));
           pWidget.findLabel(129, false).setText(MiscUtils.formatWithCommas(tier.score));
           pWidget.findLabel(122, false).setText("#" + String.valueOf(tier.tier));
         }
       }
       else if ( nId == 180 )
       {
         Widget imgBg = pWidget.findRect(181, false);
         imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()));
         // Shows the last rank (userCount) with bestScore.
         pWidget.findLabel(182, false).setText("#" + String.valueOf(this.tournament.userCount));
         pWidget.findLabel(184, false).setText(MiscUtils.formatWithCommas(this.tournament.bestScore));
       }
       else if ( nId == 220 )
       {
        Widget imgBg = pWidget.findRect(221, false);
        imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()));

        // A null entry leaves the row's labels as they were.
        ScoreSubmitter levelInfo = this.levelList.get(nRow);
        if ( levelInfo != null )
        {
          pWidget.findLabel(222, false).setText("Level " + String.valueOf(levelInfo.level));
          pWidget.findLabel(223, false).setText(MiscUtils.formatWithCommas(levelInfo.score));
          pWidget.findLabel(224, false).setText(MiscUtils.formatWithCommas(levelInfo.flag));

          // With more than 2 submissions the colour follows flag / submitCount: below 0.334, then
          // below 0.667, then the rest. For example flag 3 and submitCount 10 give 0.3, so
          // 2293538. With 2 or fewer submissions, a flag below 2 uses 2293538 and any other uses
          // 5609983.
          if ( levelInfo.submitCount > 2 )
          {
            float fRatio = (float) levelInfo.flag / levelInfo.submitCount;
            if ( fRatio < 0.334f )
              pWidget.findLabel(224, false).setColor(2293538);
            else if ( fRatio < 0.667f )
              pWidget.findLabel(224, false).setColor(5609983);
            else
              pWidget.findLabel(224, false).setColor(16729088);
          }
          else if ( levelInfo.flag < 2 )
          {
              pWidget.findLabel(224, false).setColor(2293538);
          }
          else
          {
            pWidget.findLabel(224, false).setColor(5609983);
          }
        }
       }
       else if ( nId == ROW_LEVEL_HEADERS )
       {
         Widget imgBg = pWidget.findRect(211, false);
         imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()));
       }
       else if ( nId == ROW_LEVEL_TOTALS )
       {
         Widget imgBg = pWidget.findRect(231, false);
         imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()));
         // The totals row shows the player's overall score and place.
         pWidget.findLabel(233, false).setText(MiscUtils.formatWithCommas(this.tournament.ownScore));
         pWidget.findLabel(234, false).setText(MiscUtils.formatWithCommas(this.tournament.ownPlace));
       }
       else if ( nId == ROW_SECTION_HEADER )
       {
         Widget imgBg = pWidget.findRect(311, false);
         imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()));
       }
       else if ( nId == ROW_SEPERATOR )
       {
         Widget imgBg = pWidget.findRect(321, false);
         // The +1 shifts the alternation by one compared with other rows at the same slot index.
         imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()+1));
       }
       else if ( nId == ROW_LEVEL_SEPERATOR )
       {
         Widget imgBg = pWidget.findRect(241, false);
         imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()));
       }
       else if ( nId == LAYOUT_SPIN_CHALLENGE )
       {
            // Each time the outer row is filled, the nested list is rebuilt with one card per
            // prize tier.
            SnapScrollList snapList = pWidget.findList(LAYOUT_SPIN_CHALLENGE, true);
            snapList.clearLayoutInfo();
            snapList.insertItems(LAYOUT_CHALLENGE, this.tournament.prizes.count(), -1);
            snapList.reset(false);
       }
       else if ( nId == LAYOUT_CHALLENGE )
       {
         Widget imgBg = pWidget.findRect(341, false);
         imgBg.setColor(this.getRowColor(pWidget.getSlotIndex()+1));

         TournamentTier tier = this.tournament.getPrize(nRow);
         if ( tier != null )
         {
           // Tier 1 reads "1st"; any other bound reads, for example, "Top 10".
           if ( tier.tier == 1 )
             pWidget.findLabel(342, false).setText("1st");
           else
             pWidget.findLabel(342, false).setText("Top " + String.valueOf(tier.tier));

           pWidget.findLabel(344, false).setText(MiscUtils.formatWithCommas(tier.score));



           // Same centering rule as the tier reward row, applied to groups 345 to 347.
           int nPrizes = tier.entries.count();
           float offset = 0.0f;
           if ( nPrizes == 1 )
               offset = 0.0f;
            else if ( nPrizes == 2 )
               offset = -0.5f;
            else if ( nPrizes == 3 )
               offset = -1.0f;

           for ( int i = 0; i < 3; ++i )
           {
             Widget wRoot = pWidget.findChild(345 + i, false);
             if ( wRoot != null )
             {
               if ( i < nPrizes )
               {
                 RewardItem reward = tier.getEntry(i);
                 if ( reward != null )
                 {
                   wRoot.setOffset(offset, 0.0f);
                   wRoot.findImage(348, false).setImage(reward.getIconPath());
                   wRoot.findLabel(349, false).setText(String.valueOf(reward.count));
                   wRoot.setVisible(true);

                     offset += 1.0f;
                 }
                 else
                 {
                   wRoot.setVisible(false);
                 }
               }
               else
               {
                   wRoot.setVisible(false);
               }
             }
           }
         }
       }
       else if ( nId == LAYOUT_BONUS )
       {
      	 Widget bkgImage = pWidget.findRect(351, false);
         bkgImage.setColor(this.getRowColor(pWidget.getSlotIndex()+1));

      	 // A positive sortRank means a star goal, tracked by ownRound; otherwise the goal is to
      	 // win bonus.level, tracked by tournament.level. In both cases progress is capped at the
      	 // goal.
      	 LevelInfo bonus = this.tournament.getBonus(nRow);
      	 if ( bonus != null )
      	 {
         	float fTemp;
      	       if ( bonus.sortRank > 0 )
      	       {
      		       pWidget.findLabel(356, false).setText("Earn " + String.valueOf(bonus.sortRank) + " stars");
      	           int nStars = this.tournament.ownRound;
              	   if ( nStars > bonus.sortRank )
                	   nStars = bonus.sortRank;
              	   pWidget.findLabel(355, true).setText(String.valueOf(nStars) + "/" + String.valueOf(bonus.sortRank));

              	   if ( bonus.sortRank > 0 )
              	   {
              		   // For example, sortRank 30 and ownRound 12 show "12/30", give a fraction of
              		   // 0.4 and shift the bar by 0.6.
              		   fTemp = ((float)nStars) / bonus.sortRank;
              	   }
              	   else
              	   {
              		   fTemp = 1.0f;
              	   }
      	       }
      	       else
      	       {
      		       pWidget.findLabel(356, false).setText("Win level " + String.valueOf(bonus.level));
      	           int nLevels = this.tournament.level;
              	   if ( nLevels >= bonus.level )
                	   nLevels = bonus.level;
              	   pWidget.findLabel(355, true).setText(String.valueOf(nLevels) + "/" + String.valueOf(bonus.level));

              	    // A level goal of 0 or less counts as complete, which also avoids dividing by
              	    // zero.
              	    if ( bonus.level > 0 )
              	   {
              		   fTemp = ((float)nLevels) / bonus.level;
              	   }
              	   else
              	   {
              		   fTemp = 1.0f;
              	   }
      	       }

      	       Widget bar = pWidget.findRect(353, true);
      	       // Once complete, the fraction is capped at 1, so the bar offset is 0, and the bar
      	       // and label switch to their finished colours.
      	       if ( fTemp >= 1.0f )
      	       {
      	           fTemp = 1.0f;
      		       bar.setColor(6749952);
      	           pWidget.findLabel(355, true).setColor(0xffffff);
                   pWidget.findLabel(355, true).setStyle(9);
      	       }
      	       else
      	       {
      	    	   bar.setColor(26367);
      	           pWidget.findLabel(355, true).setColor(0);
                   pWidget.findLabel(355, true).setStyle(4);
      	       }

      	       bar.setOffset(1.0f - fTemp, 0.0f);

           // The reward icon comes from bonus.config and is hidden when that is null.
           Widget wIcon = pWidget.findChild(357, false);
           if (wIcon != null)
               {
                 RewardItem reward = bonus.config;
                 if ( reward != null )
                 {
                   wIcon.findImage(360, false).setImage(reward.getIconPath());
                   wIcon.findLabel(361, false).setText(String.valueOf(reward.count));
                   wIcon.setVisible(true);
                 }
                 else
                 {
                	 wIcon.setVisible(false);
                 }
               }
      	 }
       }
       else if ( nId == ROW_SEPERATOR )
       {
         Widget imgBg = pWidget.findRect(321, false);
         imgBg.setColor(this.getRowColor(this.tournament.prizes.count()));
       }
      }

      return 0;
   }

   //entry point for the tournament info dialog box
   public final TournamentInfoScreen showTournament(Tournament current, int mode )
   {
     super.setScreenName("TournamentInfo");

     // A null tournament builds nothing; the screen is marked as closing and dismissed, and this
     // is still returned.
     if (current == null)
     {
        this.status = 1;
        ScreenManager.dismiss(this);
     }
     else
     {
        // The tournament must be stored before the layout is built and populated, because the
        // populate methods and updateWidgets read it.
        this.tournament = current;

        this.rebuildLayout();
        this.applyLayout();
        // view is looked up only after the layout is rebuilt and applied, and before anything that
        // dereferences it.
        this.view = this.findWidget(IMAGE_MAIN_FRM, false);

        //add some effects.
        Animations.popIn(this.view, 0.25f, 65538);
        // Dims the backdrop to 0.66; initOnce fades it back to 0.
        AnimUtil.fadeTo(this.findElement(IMAGE_MAIN_BG, false), 0.66f, 0.25f, 2);

        SoundSettings.playSound("open_options_menu", 0, 0, false);
        ScreenManager.show(this);

        // Starts spinners 80 to 82; each populate call below fades its spinner out and its list
        // in.
        WheelSpinTween.obtain(this.view.findImage(80, true), 1.0f, -1);
        WheelSpinTween.obtain(this.view.findImage(81, true), 1.0f, -1);
        WheelSpinTween.obtain(this.view.findImage(82, true), 1.0f, -1);

        IconBarScene.showButton(-1, false);

        // All three lists are filled up front, so switching tabs later only swaps pages.
        this.populateRanks();
        this.populateLevels();
        this.populatePrizes();

        // mode picks the first tab, 0 to 2; since selectedTab is still -1 here, it always
        // switches.
        this.selectTab(mode);
     }

     return this;
   }

}

/*
 * Shows a load panel with two lists: sets on the left (list 31, rows 32) and missions of the
 * selected set (list 41, rows 42), with scroll bar 43 tied to the mission list. loadLevel builds
 * and opens the screen. handleEvent reacts to taps, and bindRow colors each row by whether its set
 * or mission is available. startLoading plays the closing animations and sets state to 1, after
 * which update closes the screen once the background panel stops animating.
 */
package com.solvelix.adventuresmash;

class LevelLoadScene extends BaseScreen {
   static ChainedSubtractorF template;
   int levelIndex = 0;
   Widget background = null;
   /**
    * Starts at 0; startLoading sets it to 1, which tells update to close the screen.
    */
   int state = 0;

   @Override
   public final int update(float delta) {
      // background is assigned in loadLevel, so update depends on loadLevel having run first.
      if(this.state != 0 && !this.background.isAnimating(0)) {
         ScreenManager.closeScreen(this, true);
      }

      // Every frame copies the mission list's scroll fraction to the bar; the id 43 event in
      // handleEvent drives the other direction.
      this.findScrollBar(43, true).setValue(this.<SnapScrollList>findList(41, true).getScrollFraction());
      return 0;
   }

   @Override
   public final int handleEvent(int id, TouchEvent event, TouchEvent other) {
      // Ids: 43 is the scroll bar, 20 the close button, 32 a set row and 42 a mission row.
      if(id == 43) {
         if(event.hasFloat()) {
            this.<SnapScrollList>findList(41, true).scrollToFraction(event.getFloat());
         }
      } else if(id == 20) {
         this.startLoading();
      } else if(id == 32) {
         if(event.hasInt()) {
            int setIndex = event.getInt();
            // Only sets that pass isSetArchive can be selected; taps on others do nothing,
            // matching their grey color in bindRow.
            if(Level.isSetArchive(setIndex)) {
               Level.selectSet(setIndex);
               this.findText(11, true).setText("Load " + Level.getSetName(setIndex));
               this.refreshMissions();
               // Rebinding the set list moves the highlight color to the newly selected set.
               this.findList(31, true).refresh();
            }
         }
      } else if(id == 42 && Level.isSelectedSetArchive() && event.hasInt() && Level.hasLevel(event.getInt())) {
         EffectPlayer.play(this.levelIndex, TouchEvent.fromIndex(event.getInt()).setConfirmed(true), null, null);
         this.startLoading();
      }

      return 0;
   }

   @Override
   public final int bindRow(PooledSlotWidget row, int index, int slotId, boolean recycled) {
      // Rows are bound only when recycled is false; recycled rows keep their earlier text and
      // color.
      if(!recycled) {
         if(slotId == 42) {
            // index is zero-based, so index 0 reads "Mission 1".
            row.findText(slotId, false).setText("Mission " + String.valueOf(index + 1));
            if(Level.hasLevel(index)) {
               row.findRect(slotId, false).setColor(16777215);
            } else {
               row.findRect(slotId, false).setColor(8947848);
            }
         } else if(slotId == 32) {
            row.findText(slotId, false).setText(Level.getSetName(index));
            if(Level.isSetArchive(index)) {
               // The selected archive set gets its own color, other archive sets the plain color,
               // and non-archive sets the grey one.
               if(Level.getSelectedSetIndex() == index) {
                  row.findRect(slotId, false).setColor(52258);
               } else {
                  row.findRect(slotId, false).setColor(16777215);
               }
            } else {
               row.findRect(slotId, false).setColor(8947848);
            }
         }
      }

      return 0;
   }

   /**
    * initScreen and createLayouts must run before any find call, because the widgets do not exist
    * until then. scrollTo is one-based: a value of 3 scrolls to item 2, the row reading "Mission
    * 3", and -1 skips scrolling.
    */
   public final LevelLoadScene loadLevel(int levelIndex, int scrollTo) {
      super.initScreen("load_level");
      this.levelIndex = levelIndex;
      this.createLayouts();
      this.fitDialogToView();
      this.background = this.findPanel(10, false);
      this.background.setVisible(true);
      Animations.popIn(this.background, 0.25F, 131074);
      // Rect 1 is the dimming layer: faded to 0.33 here and back to 0 in startLoading.
      AnimUtil.fadeTo(this.findRect(1, false), 0.33F, 0.25F, 65538);
      this.findText(11, true).setText("Load " + Level.selectedSetName());
      this.refreshMissions();
      this.refreshLoadList();
      this.refreshLoadList();
      if(scrollTo > -1) {
         this.<SnapScrollList>findList(41, true).scrollToItem(scrollTo - 1, true, 0.5F, 0.6F);
      }

      ScreenManager.openScreen(this);
      return this;
   }

   @Override
   public final int buildLayouts() {
      Widget2 landscape = super.landscapeLayout();
      // Full-view dimming rect with id 1, hidden and transparent until loadLevel fades it.
      Widget2.addRect(landscape, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, 0).setVisible(false).setAlpha(0.0F);
      // The full-view button lies under the panel and takes the taps that miss it.
      Widget2.addButton(landscape, 0.0F, 0.0F, 960.0F, 640.0F, 0, 2, "", "", false, 0.0F, false);
      // Panel id 10 starts hidden; loadLevel stores it as background and shows it with a pop-in.
      Widget2 panel = Widget2.addTintedImage(landscape, 0.0F, 0.0F, 610.0F, 540.0F, 126, 10, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setVisible(false);
      Widget2.addButton(panel, -10.0F, -10.0F, 60.0F, 60.0F, 18, 20, "art/redx", "", false, 0.0F, false).setPivot(0.5F, 0.5F);
      Widget2.addLabel(panel, 0.0F, 30.0F, 300.0F, 50.0F, 24, 11, "Load level", "hdr", 35.0F, 16777215, 0, 0, false);
      Widget2.addRect(panel, 30.0F, 110.0F, 250.0F, 400.0F, 8, 30, 0);
      // Row template 32 for the set list 31; bindRow fills its rect and label.
      Widget2 loadRow = Widget2.addTemplate(Widget2.addList(panel, 30.0F, 110.0F, 250.0F, 400.0F, 8, 31, false), 0.0F, 0.0F, 250.0F, 32.0F, 0, 32);
      Widget2.addRect(loadRow, 1.0F, 1.0F, 248.0F, 30.0F, 0, 32, 16777215);
      Widget2.addLabel(loadRow, 1.0F, 1.0F, 248.0F, 30.0F, 0, 32, "LOAD", "txt", 20.0F, 0, -1, 0, false);
      Widget2.addRect(panel, 60.0F, 110.0F, 250.0F, 400.0F, 16, 40, 0);
      Widget2 missionList = Widget2.addList(panel, 60.0F, 110.0F, 250.0F, 400.0F, 16, 41, false);
      // Scroll bar 43 sits to the left of the mission list and overlaps the set list's area.
      Widget2.addScrollBar(panel, 30.0F, 111.0F, 30.0F, 398.0F, 16, 43, "", "", 0);
      Widget2 missionRow = Widget2.addTemplate(missionList, 0.0F, 0.0F, 250.0F, 32.0F, 0, 42);
      Widget2.addRect(missionRow, 1.0F, 1.0F, 248.0F, 30.0F, 0, 42, 16777215);
      Widget2.addLabel(missionRow, 1.0F, 1.0F, 248.0F, 30.0F, 0, 42, "LOAD", "txt", 20.0F, 0, -1, 0, false);
      super.finishLayouts(0.0F);
      return 0;
   }

   @Override
   public final ChainedSubtractorF getTemplate() {
      return template;
   }

   /**
    * Lists maxLevel + 1 missions, so a max level of 4 gives rows "Mission 1" to "Mission 5". When
    * the selected set is not an archive, the list is left empty.
    */
   public final int refreshMissions() {
      SnapScrollList missions = this.findList(41, true);
      missions.clearLayoutInfo();
      if(Level.isSelectedSetArchive()) {
         missions.insertItems(42, GameState.getMaxLevel() + 1, -1);
      }

      missions.reset(false);
      return 0;
   }

   public final int refreshLoadList() {
      SnapScrollList sets = this.findList(31, true);
      sets.clearLayoutInfo();
      // One row per set, counted by Level.setCount().
      sets.insertItems(32, Level.setCount(), -1);
      sets.reset(false);
      return 0;
   }

   /**
    * Input is turned off first, so no further taps arrive while the panel animates out; state 1
    * then lets update close the screen.
    */
   public final int startLoading() {
      this.setInputEnabled(false);
      MoveTowardsAction.create(this.background, 0.25F, 131074);
      TimedSprite.spawn(this.findButton(20, true), 1, 1.4F, 0.2F, 16777215, 131072);
      AnimUtil.fadeTo(this.findRect(1, false), 0.0F, 0.25F, 131074);
      this.state = 1;
      return 0;
   }
}

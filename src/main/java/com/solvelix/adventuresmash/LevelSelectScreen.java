/*
 * Runs a modal screen for choosing a level set and a mission slot to save a Level into. setup
 * stores the Level, animates the panel in, fills the set list (widget 31) and the mission list
 * (widget 41), pushes the screen and listens for dialog commands 1201 and 1202. handleAction
 * selects sets, links the scroll bar to the mission list and, on a mission tap, sets the save's
 * level number and opens a yes/no dialog. Every close goes through finishSelection, which starts
 * the exit animation and sets started, so that update deactivates the screen once the panel is
 * done.
 */
package com.solvelix.adventuresmash;

class LevelSelectScreen extends BaseScreen {
    /**
     * Level being saved; its levelNumber is 1-based, so its row in the mission list is levelNumber
     * - 1.
     */
    Level save = null;

    Widget background = null;
    /**
     * Stays 0 until finishSelection sets it to 1, which makes update start polling the panel's
     * flag.
     */
    int started = 0;

    static ChainedSubtractorF screenType;

    LevelSelectScreen() {
    }

    @Override
    public final int update(float f) {
        // Once closing has started, deactivate the screen after the panel animation is done
        if (started != 0) {
            if (!background.isFlagSet(0)) {
                ScreenManager.setActive(this, false);
            }
        }

        // Runs every frame so the scroll bar follows the mission list; action 43 does the reverse
        // when the bar is dragged.
        findSlider(43, true).setValue(this.<SnapScrollList>findList(41, true).getScrollFraction());

        return 0;
    }

    @Override
    public final int handleAction(int action, TouchEvent one, TouchEvent two) {
        if (action == 43) {
            if (one.hasValue()) {
                SnapScrollList list = findList(41, true);
                list.scrollToFraction(one.getValue());
            }
        } else if (action == 20) {
            finishSelection();
        } else if (action == 32) {
            // Only sets for which isSetHidden is true can be chosen; the title, the mission rows
            // and the set list are then rebuilt so the new highlight shows.
            if (one.hasId()) {
                int selSetId = one.getId();
                if (Level.isSetHidden(selSetId)) {
                    Level.selectSet(selSetId);

                    findLabel(11, true).setText("Save " + Level.getSetName(selSetId));

                    refreshMissionList();
                    findList(31, true).refresh();
                }
            }
        } else if (action == 42) {
            if (Level.isSelectedSetHidden() && one.hasId()) {
                // Row ids are 0-based, so tapping row 4 stores level 5 and the dialog reads "Save
                // mission 5"; on the next redraw row 4 takes the current-level colour.
                save.setLevelNumber(one.getId() + 1);

                YesNoScene dialog = new YesNoScene();
                // Cancel sends 1202 and Yes sends 1201, the two commands setup registers for.
                dialog.setup("Save mission " + String.valueOf(save.levelNumber) + " to folder " + Level.selectedSetName(), "Cancel", 1202, "Yes", 1201);
            }
        }

        return 0;
    }

    @Override
    public final int updateListItem(PooledSlotWidget slot, int index, int listId, boolean focused) {
        if (!focused) {
            if (listId == 42) {
                Widget label = slot.findTextChild(listId, false);
                label.setText("Mission " + String.valueOf(index + 1));

                // Four colours tell rows apart: the save's current slot, slots where
                // Level.hasLevel is true, empty slots, and every row when the selected set cannot
                // be chosen.
                if (Level.isSelectedSetHidden()) {
                    if (index == save.levelNumber - 1) {
                        slot.findColorChild(listId, false).setColor(52258);
                    } else if (Level.hasLevel(index)) {
                        slot.findColorChild(listId, false).setColor(16777215);
                    } else {
                        slot.findColorChild(listId, false).setColor(13421772);
                    }
                } else {
                    slot.findColorChild(listId, false).setColor(8947848);
                }
            } else if (listId == 32) {
                Widget label = slot.findTextChild(listId, false);

                label.setText(Level.getSetName(index));

                // The selected set's row gets the same highlight colour as the current mission
                // slot.
                if (Level.isSetHidden(index)) {
                    if (Level.getSelectedSetIndex() == index) {
                        slot.findColorChild(listId, false).setColor(52258);
                    } else {
                        slot.findColorChild(listId, false).setColor(16777215);
                    }
                } else {
                    slot.findColorChild(listId, false).setColor(8947848);
                }
            }
        }

        return 0;
    }

    public final LevelSelectScreen setup(Level pSave) {
        setScreenName("save_level");

        save = pSave;

        initLayers();
        fitDialogToView();

        background = findPanel(10, false);
        background.setVisible(true);
        // The panel (widget 10) starts hidden in buildUi and is shown here before its entry
        // animation.
        Animations.animateIn(background, 0.25f, 131074);

        Widget overlay = findOverlay(1, false);
        AnimUtil.fadeTo(overlay, 0.33f, 0.25f, 65538);

        Widget title = findLabel(11, true);

        // Replaces the "Load level" placeholder text that buildUi gives widget 11.
        title.setText("Save " + Level.selectedSetName());

        refreshMissionList();
        refreshLevelList();

        // A levelNumber of -1 leaves the list at its top; otherwise the list scrolls to the row
        // for the save's level.
        if (pSave.levelNumber > -1) {
            SnapScrollList listWidget = findList(41, true);
            listWidget.scrollToItem(save.levelNumber - 1, true, 0.5f, 0.6f);
        }

        ScreenManager.push(this);

        // Registers after the push so that either dialog answer reaches handleDialogResult.
        getEventRouter().listen(1202);
        getEventRouter().listen(1201);

        return this;
    }

    @Override
    public final int handleDialogResult(int cmd, TouchEvent one, TouchEvent two, TouchEvent three) {
        if (cmd == 1202) {
            // Either answer just closes the screen through the same exit path as the close button.
            finishSelection();
        } else if (cmd == 1201) {
            finishSelection();
        }

        return 0;
    }

    @Override
    public final int buildUi() {
        Widget2 contentPanel;
        Widget2 levelList;
        Widget2 levelTextGroup;
        Widget2 missionList;

        // Widget ids set here are the ones the find calls use: overlay 1, backdrop button 2, panel
        // 10, title 11, close button 20, set list 31 with row template 32, mission list 41 with
        // row template 42, and scroll bar 43.
        Widget2 rider = landscapeLayout();

        Widget2.addPanel(rider, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, 0).setVisible(false).setAlpha(0f);
        // The full-view button lies under the panel and takes the taps that miss it.
        Widget2.addButton(rider, 0.0f, 0.0f, 960.0f, 640.0f, 0, 2, "", "", false, 0.0f, false);
        contentPanel = Widget2.addImage(rider, 0.0f, 0.0f, 610.0f, 540.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setVisible(false);

        Widget2.addButton(contentPanel, -10.0f, -10.0f, 60.0f, 60.0f, 18, 20, "art/redx", "", false, 0.0f, false).setPivot(0.5f, 0.5f);
        Widget2.addText(contentPanel, 0.0f, 30.0f, 300.0f, 50.0f, 24, 11, "Load level", "hdr", 35.0f, 16777215, 0, 0, false);

        Widget2.addPanel(contentPanel, 30.0f, 110.0f, 250.0f, 400.0f, 8, 30, 0);
        levelList = Widget2.addList(contentPanel, 30.0f, 110.0f, 250.0f, 400.0f, 8, 31, false);
        levelTextGroup = Widget2.addTemplate(levelList, 0.0f, 0.0f, 250.0f, 32.0f, 0, 32);
        Widget2.addPanel(levelTextGroup, 1.0f, 1.0f, 248.0f, 30.0f, 0, 32, 16777215);
        Widget2.addText(levelTextGroup, 1.0f, 1.0f, 248.0f, 30.0f, 0, 32, "Error", "txt", 20.0f, 0, -1, 0, false);

        Widget2.addPanel(contentPanel, 60.0f, 110.0f, 250.0f, 400.0f, 16, 40, 0);
        missionList = Widget2.addList(contentPanel, 60.0f, 110.0f, 250.0f, 400.0f, 16, 41, false);
        Widget2.addScrollBar(contentPanel, 30.0f, 111.0f, 30.0f, 398.0f, 16, 43, "", "", 0);
        // levelTextGroup is reused here for the mission row template.
        levelTextGroup = Widget2.addTemplate(missionList, 0.0f, 0.0f, 250.0f, 32.0f, 0, 42);
        Widget2.addPanel(levelTextGroup, 1.0f, 1.0f, 248.0f, 30.0f, 0, 42, 16777215);
        Widget2.addText(levelTextGroup, 1.0f, 1.0f, 248.0f, 30.0f, 0, 42, "Error", "txt", 20.0f, 0, -1, 0, false);

        layout(0.0f);
        return 0;
    }

    @Override
    public final ChainedSubtractorF getType() {
        return screenType;
    }

    public final int refreshMissionList() {
        SnapScrollList listWidget = findList(41, true);
        listWidget.clearLayoutInfo();

        // Mission rows exist only when the selected set is an archive; for any other set the list
        // is left empty.
        if (Level.isSelectedSetArchive()) {
            // getMaxLevel() + 1 rows: a max level of 9 gives rows 0 to 9, shown as Mission 1 to
            // Mission 10.
            listWidget.insertItems(42, GameState.getMaxLevel() + 1, -1);
        }

        listWidget.reset(false);

        return 0;
    }

    public final int refreshLevelList() {
        SnapScrollList listWidget = findList(31, true);
        listWidget.clearLayoutInfo();
        listWidget.insertItems(32, Level.setCount(), -1);
        listWidget.reset(false);

        return 0;
    }

    public final int finishSelection() {
        // Closes first, then plays the exit animations on the panel, the close button and the
        // overlay while the screen is still active.
        close(false);

        MoveTowardsAction.create(background, 0.25f, 131074);
        TimedSprite.spawn(findEffectTarget(20, true), 1, 1.4f, 0.2f, 16777215, 131072);

        AnimUtil.fadeTo(findOverlay(1, false), 0.0f, 0.25f, 131074);

        // From here on update waits for the panel animation before calling setActive(this, false).
        started = 1;

        return 0;
    }
}

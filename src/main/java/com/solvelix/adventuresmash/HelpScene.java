/*
 * Modal help screen that shows three tabs of tip entries in one scrolling list. init turns the
 * requested page into a filter value, sets up the screen and selects tab 1. selectTab saves the
 * old tab's scroll offset, highlights the new tab button and calls refreshLists, which refills the
 * list from TipManager and sorts each entry into a collection by its size, so onListEvent can find
 * the entry for the matching row template. Closing goes through open, which starts the exit
 * animation and sets closing; update then pops the screen once the root widget stops animating.
 */
package com.solvelix.adventuresmash;

class HelpScene extends BaseScreen {

    /**
     * Shared key returned by getScreenKey for every HelpScene.
     */
    static ChainedSubtractorF screenKey;

    /**
     * Filter value passed to TipManager.filterHelp with the tab code; it is -1 until init sets it.
     */
    int helpPage;
    Widget root;

    /**
     * The list is widget 50 and the five collections hold the entries behind rows of templates 52
     * to 56, one collection per template.
     */
    SnapScrollList list;
    ClearableCollection howList;
    ClearableCollection itemsList;
    ClearableCollection scoringList;
    ClearableCollection creditsList;
    ClearableCollection scoreList;

    /**
     * Starts at 0, which has no tab button, and holds 1 to 3 after the first selectTab.
     */
    int currentTab;
    /**
     * Indexed by currentTab; it has four slots so that index 0, saved on the first selection, fits
     * as well.
     */
    float[] scrollPositions;
    /**
     * Maps the tab index to a HelpTabItem tab code: 1 gives 1 ("how"), 2 gives 5 ("power") and 3
     * gives 3 ("score").
     */
    int[] tabOrder;

    boolean closing;

    public HelpScene() {
        helpPage = -1;
        root = null;
        list = null;
        currentTab = 0;
        scrollPositions = new float[]{0, 0, 0, 0};
        howList = new ClearableCollection().self();
        itemsList = new ClearableCollection().self();
        scoringList = new ClearableCollection().self();
        creditsList = new ClearableCollection().self();
        scoreList = new ClearableCollection().self();
        tabOrder = new int[]{0, 1, 5, 3};
        closing = false;
    }

    @Override
    public final int update(float dt) {
        // The screen leaves only after open has set closing and the exit animation on root, track
        // 0, has finished.
        if (closing) {
            if (!root.isAnimating(0)) {
                ScreenManager.pop(this, true);
            }
        }
        return 0;
    }

    public final int selectTab(int tab) {
        // Out-of-range tabs are clamped, so 0 becomes 1 and 7 becomes 3.
        if (tab < 1)
            tab = 1;
        if (tab > 3)
            tab = 3;
        // Choosing the tab already shown does nothing, so the list is not rebuilt and keeps its
        // scroll offset.
        if (currentTab != tab) {
            // The offset must be saved before refreshLists, because that method resets the list.
            scrollPositions[currentTab] = list.getPosition();
            // On the first call currentTab is 0 and there is no tab button to switch back to
            // normal art.
            if (currentTab > 0) {
                // Tab buttons have ids 100 to 102, so tab t is widget 99 + t; for example, tab 2
                // is 101. The selected tab gets button_22 art and the others keep button_2.
                root.findChild(100 + currentTab - 1, false).setArt("art/button_2");
            }
            currentTab = tab;
            root.findChild(100 + currentTab - 1, false).setArt("art/button_22");
            refreshLists();
            // Restores where this tab was last scrolled to, or 0 if it has not been shown before.
            list.setPosition(scrollPositions[currentTab]);
        }
        return 0;
    }

    @Override
    public final int onButton(int reason, TouchEvent action, TouchEvent data) {
        // Reason 20 is the red close button and reason 2 is the full-screen widget behind the
        // panel, so both close the screen; reasons 100 to 102 are the three tab buttons.
        if (reason == 20 || reason == 2)
            open();
        else if (reason == 100)
            selectTab(1);
        else if (reason == 101)
            selectTab(2);
        else if (reason == 102)
            selectTab(3);
        return 0;
    }

    @Override
    public final int onListEvent(PooledSlotWidget slot, int index, int event, boolean entering) {
        // Only events where entering is false open a tip.
        if (!entering) {
            // Event ids 52 to 56 are the row templates, and index is read from the collection that
            // refreshLists filled for the same template, so the template and the collection must
            // stay paired.
            if (event == 52) {
                TipScroll.createWithTip(slot, null, howList.get(index));
            } else if (event == 53) {
                TipScroll.createWithTip(slot, null, itemsList.get(index));
            } else if (event == 54) {
                TipScroll.createWithTip(slot, null, scoringList.get(index));
            } else if (event == 55) {
                TipScroll.createWithTip(slot, null, creditsList.get(index));
            } else if (event == 56) {
                TipScroll.createWithTip(slot, null, scoreList.get(index));
            }
        }
        return 0;
    }

    @Override
    public final int buildLayout() {
        Widget2 layer = getLandscapeRoot();
        // Widget 1 is a full-screen layer that starts transparent; init fades it to 0.66 and open
        // fades it back to 0.
        Widget2 fade = Widget2.create(layer, 0, 0, 960, 640, 0, 1, 0);
        fade.setAlpha(0.0f);
        // Widget 2 covers the whole screen, and its button reason 2 closes the help.
        fade = Widget2.create(layer, 0, 0, 960, 640, 0, 2, "", "", false, 0, false);

        // The panel is widget 10, which init looks up as root.
        Widget2 panel = Widget2.create(layer, 0, 0, 620, 620, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1, 1, 0xffffff)
                .setVisible(false);

        fade = Widget2.create(panel, 6, 6, 620, 620, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1, 1, 0xffffff);
        // Places the shadow behind the panel it belongs to.
        fade.setZOrder(-1);
        fade = Widget2.create(panel, 0, 25, 500, 40, 24, 30, "HELP", "hdr", 40f, 0, 4, 0, false);
        Widget2 btn = Widget2.create(panel, -10, -10, 60, 60, 0x12, 20, "art/redx", "button_1", true, 0.25f, false);
        btn.setPivot(0.5f, 0.5f);
        // The three tab buttons, ids 100 to 102, start with unselected art; selectTab changes the
        // art of the chosen one.
        btn = Widget2.create(panel, -190, 60, 195, 80, 0x1A, 100, "art/button_2", "button_1", false, 0, true)
                .setPivot(0.5f, 0.5f);
        fade = Widget2.create(btn, 0, 0, 195, 80, 0, 0, "HOW TO PLAY", "hdr", 24f, 0xffffff, 9, 0, false);
        btn = Widget2.create(panel, 0, 60, 195, 80, 0x1A, 101, "art/button_2", "button_1", false, 0, true)
                .setPivot(0.5f, 0.5f);
        fade = Widget2.create(btn, 0, 0, 195, 80, 0, 0, "ITEMS", "hdr", 24f, 0xffffff, 9, 0, false);
        btn = Widget2.create(panel, 190, 60, 195, 80, 0x1A, 102, "art/button_2", "button_1", false, 0, true)
                .setPivot(0.5f, 0.5f);
        fade = Widget2.create(btn, 0, 0, 195, 80, 0, 0, "SCORING", "hdr", 24f, 0xffffff, 9, 0, false);
        // Widget 40 is a faint fill behind the scrolling area.
        Widget2 listbg = Widget2.create(panel, 0, 140, 580, 435, 0x1A, 40, 0);
        listbg.setFillAlpha(0.15f);
        // Widget 50 is the scrolling list that init finds with findList.
        Widget2 scrollcanvas = Widget2.create(panel, 0, 140, 580, 435, 0x1A, 50, false);
        // Five row templates, ids 52 to 56, with heights 10, 40, 80, 160 and 320, one for each
        // entry size 1 to 5 used by refreshLists.
        fade = Widget2.createChild(scrollcanvas, 0, 0, 580, 10, 0, 52);
        fade.setup(0, 0, 580, 10, 0, 60, null);
        fade = Widget2.createChild(scrollcanvas, 0, 0, 580, 40, 0, 53);
        fade.setup(0, 0, 580, 40, 0, 60, null);
        fade = Widget2.createChild(scrollcanvas, 0, 0, 580, 80, 0, 54);
        fade.setup(0, 0, 580, 80, 0, 60, null);
        fade = Widget2.createChild(scrollcanvas, 0, 0, 580, 160, 0, 55);
        fade.setup(0, 0, 580, 160, 0, 60, null);
        fade = Widget2.createChild(scrollcanvas, 0, 0, 580, 320, 0, 56);
        fade.setup(0, 0, 580, 320, 0, 60, null);

        // The overlay root gets the same backdrop widgets 1 and 2, sized 640 by 960.
        layer = getOverlayRoot();
        fade = Widget2.create(layer, 0, 0, 640, 960, 0, 1, 0);
        fade.setAlpha(0.0f);
        fade = Widget2.create(layer, 0, 0, 640, 960, 0, 2, "", "", false, 0, false);

        // the portrait panel mirrors the landscape one
        Widget2.create(layer, 0, 0, 620, 620, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1, 1, 0xffffff)
                .attachTo(panel, true)
                .setVisible(false);

        finishLayout(0);
        return 0;
    }

    public final HelpScene init(int page) {
        super.setTitle("Help");
        TextureLoader.load("spritesheet/", "help.json", "art/", true);
        // Maps the page to a filter value: page 3 gives 6, pages 4 and 5 both give 5, and any page
        // outside 0 to 6 gives 0.
        if (page == 0)
            helpPage = 2;
        else if (page == 1)
            helpPage = 4;
        else if (page == 2)
            helpPage = 3;
        else if (page == 3)
            helpPage = 6;
        else if (page == 4)
            helpPage = 5;
        else if (page == 5)
            helpPage = 5;
        else if (page == 6)
            helpPage = 7;
        else
            helpPage = 0;
        setupScreen();
        setupLayers();
        // root and list are looked up after the screen setup calls, and selectTab needs both, so
        // it comes after them.
        root = findWidget(10, false);
        list = root.findList(50, true);
        Animations.play(root, 0.25f, 0x10002);
        AnimUtil.fade(getNode(1, false), 0.66f, 0.25f, 2);
        // Fills the list for the first time; helpPage must already be set because refreshLists
        // passes it on.
        selectTab(1);
        SoundSettings.playSound("open_options_menu", 0, 0, false);
        ScreenManager.push(this);
        IconBarScene.setBadge(-1, false);
        return this;
    }

    @Override
    public final ChainedSubtractorF getScreenKey() {
        return screenKey;
    }

    public final int refreshLists() {
        // All five collections and the list layout are cleared together so that row indices start
        // again at 0 in step with the collections.
        howList.clear();
        itemsList.clear();
        scoringList.clear();
        creditsList.clear();
        scoreList.clear();
        list.clearLayoutInfo();

        // Translates the tab index into the HelpTabItem tab code expected by filterHelp.
        int tab = tabOrder[currentTab];
        HelpTabItemIterator tips = TipManager.filterHelp(tab, helpPage).toList();
        while (tips.hasNext()) {
            HelpTabItem cur = tips.next();
            // Null entries are skipped and add no row.
            if (cur != null) {
                int size = cur.getSize();
                // Size picks the template and the collection: 1 gives 52 and howList, through 5,
                // which gives 56 and scoreList. For example, a "medium" entry has size 4 and goes
                // to template 55 and creditsList. HelpTabItem.parse only produces sizes 1 to 5.
                if (size == 1) {
                    list.insertItems(52, 1, -1);
                    howList.add(cur);
                } else {
                    if (size == 2) {
                        list.insertItems(53, 1, -1);
                        itemsList.add(cur);
                    } else {
                        if (size == 3) {
                            list.insertItems(54, 1, -1);
                            scoringList.add(cur);
                        } else {
                            if (size == 4) {
                                list.insertItems(55, 1, -1);
                                creditsList.add(cur);
                            } else {
                                if (size == 5) {
                                    list.insertItems(56, 1, -1);
                                    scoreList.add(cur);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Called after all rows are inserted, and before selectTab restores the scroll offset.
        list.reset(false);
        return 0;
    }

    @Override
    public final boolean open() {
        // The guard keeps repeated close presses from restarting the exit animation; the method
        // returns true either way.
        if (!closing) {
            setInteractive(false);
            MoveTowardsAction.create(root, 0.25f, 0x20002);
            AnimUtil.fade(getNode(1, false), 0, 0.25f, 2);
            IconBarScene.showButton(-1, false);
            closing = true;
        }
        return true;
    }
}

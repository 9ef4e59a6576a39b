/*
 * Shows a modal tournament list over the current screen and drives entry into a chosen tournament.
 * `enter` builds the panel, animates it in and pushes the screen. `update` then runs a per-frame
 * state machine. It waits for game-state sync (and shows a pending outcome), waits until this
 * screen is on top again, then waits for the tournament request before `refreshList` fills the
 * list. After that it polls countdowns, pending ticket payments and pending joins. Taps in
 * `onEvent` go to `tryPlay` or `requestJoin`, which only set flags and start requests; `update`
 * reads those flags to open the download, tournament or info screen. Once `exit` sets `state` to
 * 1, every input handler stops acting.
 */
package com.solvelix.adventuresmash;

class TournamentListScreen extends BaseScreen implements BoolCallbackAlt {
    static ChainedSubtractorF screenType;
    /**
     * True from `enter` until `GameState` reports no pending sync; this is the first phase that
     * `update` checks.
     */
    boolean opening=false;
    Widget root=null;
    /**
     * 0 while the list is open, 1 once `exit` has run; `onEvent`, `onComplete`, `onRefresh` and
     * `exit` act only at 0, and `update` switches to its closing branch.
     */
    int state=0;
    /**
     * Set while waiting for the tournament request and the panel animation; `update` calls
     * `refreshList` and clears it when both are done.
     */
    boolean refreshing=false;
    /**
     * Set after the opening phase; `update` waits for this screen to be on top again before fading
     * the view back in.
     */
    boolean fadingIn=false;
    /**
     * Set only when an outcome was shown on opening; it allows the screen to close itself if there
     * are no tournaments at all.
     */
    boolean showIntro=false;
    /**
     * Active tournament with the smallest `state` still above the current `MiscUtils.getFlags()`
     * value, or null; it drives the countdown labels 80 and 81.
     */
    Tournament nextTournament=null;
    /**
     * Local list rebuilt by `refreshList`; the row index given to `populateItem` is passed to
     * `find` and also stored as the button tag.
     */
    TournamentSet tournaments=new TournamentSet().init();
    /**
     * Set by `tryPlay` after queueing the ticket spend; `update` clears it when
     * `GameState.isBoostUnavailable()` returns true.
     */
    boolean payPending=false;
    /**
     * Tag of the last tapped row button, read back by `tryPlay`, `requestJoin` and the join
     * polling in `update`.
     */
    int selectedId=0;
    /**
     * Set by `requestJoin`; `update` polls the tournament until it is neither requesting nor has
     * progress(0), then acts on the result.
     */
    boolean joinPending=false;
    /**
     * Chooses what happens after a join finishes: true opens the tournament itself, false opens
     * its info screen.
     */
    boolean continueMode=false;

    @Override
    public final ChainedSubtractorF getScreenType(){
        return screenType;
    }
    public final TournamentListScreen enter(){
        super.setName("TournamentList");
        TournamentManager.initialize();
        opening=true;
        // Sync runs only when at least 60 seconds have passed since the last one and tasks are
        // waiting; the opening phase of `update` waits for it either way.
        if(GameState.getSecondsSinceSync()>=60&&GameState.getTaskCount()>0){
            GameState.sync();
        }
        setupLayout();
        applyOrientation();
        // Widget 12 is the panel built in `buildLayout`; `update` and `exit` watch its animation,
        // and `onRefresh` finds the list and spinner inside it.
        root=getWidget(12, false);
        Animations.popIn(root,0.25f,131074);
        AnimUtil.fadeTo(getRect(10, false),0.66f,0.25f,65538);
        SoundSettings.playSound("open_options_menu",0,0,false);
        // Both spinners spin without end; only their visibility is switched later (90 in
        // `update`/`onRefresh`, 201 in `showSpinner`/`hideSpinner`).
        WheelSpinTween.obtain(root.findImage(90, false), 1.0f, -1);
        WheelSpinTween.obtain(getImage(201, false), 1.0f, -1);
        ScreenManager.push(this);
        IconBarScene.showButton(68, true);
        IconBarScene.hideBadge(getDepth()+1);
        IconBarScene.setBarVisibleStatic(true);
        return this;
    }
    /**
     * Back and both close taps go through `exit(true)`, so closing always animates; returning true
     * marks the back press as handled.
     */
    @Override
    public final boolean onBack(){
        exit(true);
        return true;
    }

    /**
     * Builds a landscape and a portrait layout that give widgets the same ids, so every lookup by
     * id works in either orientation. The portrait panel is 100 units taller and its list gets the
     * extra height.
     */
    @Override
    public final int buildLayout(){
        Widget2 root=getLandscapeLayout();
        // Rect 10 dims the screen; it starts at opacity 0, and `enter` fades it to 0.66 while
        // `exit` fades it back to 0.
        Widget2.addRect(root,0,0,960,640,0,10,0).setOpacity(0);
        // Full-screen button 11 sits under the panel, so a tap outside the panel reaches `onEvent`
        // as id 11 and closes the list.
        Widget2.addButton(root,0,0,960,640,0,11,"","",false,0,false);
        // Panel 12 is hidden here; `Animations.popIn` in `enter` is what shows it.
        Widget2 section=Widget2.addTintedImage(root,0,110,620,528,122,12,"art/panel",0,0.5f,0.5f,1,1,0xffffff).setVisible(false);
        Widget2.addTintedImage(section,6,6,620,528,0,13,"art/panel_shadow",0,0.5f,0.5f,1,1,0xffffff).setDepth(-1);
        Widget2.addButton(section,-10,-10,60,60,18,30,"art/redx","button_1",true,0.25f,false).setPivot(0.5f,0.5f);
        Widget2.addLabel(section,0,22,200,40,24,40,"TOURNAMENTS","hdr",32,0,4,0,false);
        Widget2.addImage(section,0,0,64,64,30,90,"art/spinner2",0xffffffff,0.5f,0.5f,1,1);
        Widget2.addLabel(section,0,0,500,40,30,70,"There aren\'t any tournaments available at this time. Check back later!","txt",30,0,4,0,true).setVisible(false);
        Widget2.addLabel(section,0,-20,500,40,30,80,"NEXT TOURNAMENT","hdr",32,0,4,0,false).setVisible(false);
        Widget2.addLabel(section,0,20,500,40,30,81,"00:00:00","hdr",32,0,4,0,false).setVisible(false);
        // List 50 copies cell 60 for each row; `populateItem` fills each copy, so every id below
        // is looked up inside a row panel.
        Widget2 cell = Widget2.addListCell(Widget2.addList(section, 0, 61, 582, 444, 24, 50, false), 0, 0, 582, 264, 96, 60);
        // Clipping keeps the 566-high background images inside the 254-high row frame.
        Widget2 backdrop = Widget2.addGroup(cell, 8, 3, 566, 254, 0, 100).setClipping(true);
        Widget2.addRect(backdrop, 0, 0, 566, 566, 28, 100, 0).setAlpha(0.33f);
        Widget2.addImage(backdrop,0,0,566,566,28,101,"",0xffffffff,0,0,1,1).keepAspect();
        Widget2.addImage(backdrop,0,0,566,283,28,102,"",0xffffffff,0,0,1,1).keepAspect();
        Widget2.addImage(backdrop, 0, 0, 651, 89, 24, 104, "", 0xffffffff, 0, 0, 1, 1);
        Widget2.addTintedImage(cell, 5, 0, 572, 260, 0, 103, "art/frame_border", 0, 0.5f, 0.5f, 1, 1, 0xffffff);
        Widget2.addLabel(cell, 6, 14, 570, 32, 0, 105, "", "hdr", 28, 0xffffff, 9, 0, false);
        Widget2.addLabel(cell, 6, 49, 570, 32, 0, 106, "00:00:00", "hdr", 32, 0xf5ef4f, 9, 0, false);
        // create reward panels; the other slots copy the children of slot 110
        Widget2 rewardPanels = Widget2.addGroup(cell, 0, 91, 128, 128, 24, 110);
        Widget2.addImage(rewardPanels, 0, 0, 64, 64, 24, 116, "", 0xffffffff, 0, 0, 1, 1);
        Widget2.addLabel(rewardPanels, -1, 64, 128, 24, 24, 117, "", "hdr", 24, 0xffffff, 9, 0, false);
        // Slot positions: 110 is centred for one reward, 111/112 at -60/+60 for two, and
        // 113/114/115 at -120/0/+120 for three. `populateItem` shows one set and hides the rest.
        Widget2.addGroup(cell, -60, 91, 128, 128, 24, 111).copyChildren(rewardPanels, true);
        Widget2.addGroup(cell, 60, 91, 128, 128, 24, 112).copyChildren(rewardPanels, true);
        Widget2.addGroup(cell, -120, 91, 128, 128, 24, 113).copyChildren(rewardPanels, true);
        Widget2.addGroup(cell, 0, 91, 128, 128, 24, 114).copyChildren(rewardPanels, true);
        Widget2.addGroup(cell, 120, 91, 128, 128, 24, 115).copyChildren(rewardPanels, true);

        // Play (120), ticket play (121) and standings (130) share one position; `populateItem`
        // shows at most one of them per row.
        Widget2.addLabel(Widget2.addButton(cell, 0, 5, 280, 80, 28, 120, "art/button_2", "button_1", true, 0, true).setPivot(0.5f, 0.5f), 0, 0, 240, 80, 30, 120, "PLAY", "hdr", 32, 0xffffff, 9, 0, false);
        Widget2 ticketButton = Widget2.addButton(cell, 0, 5, 280, 80, 28, 121, "art/button_green", "button_1", true, 0, true).setPivot(0.5f, 0.5f);
        Widget2.addLabel(ticketButton, -105, 0, 240, 80, 30, 121, "PLAY", "hdr", 32, 0xffffff, 9, 2, false);
        // Label 122 on the ticket icon holds the ticket cost that `populateItem` writes.
        Widget2.addLabel(Widget2.addImage(ticketButton, 50, 0, 55, 55, 30, 0, "art/tournaments/icon_tickets_med_blank", 0xffffffff, 0, 0, 1, 1), -3, 2, 50, 50, 30, 122, "0", "hdr", 24, 0xffffff, 9, 0, false);
        Widget2.addLabel(Widget2.addButton(cell, 0, 5, 280, 80, 28, 130, "art/button_2", "button_1", true, 0, true).setPivot(0.5f, 0.5f), 0, 0, 240, 80, 30, 130, "STANDINGS", "hdr", 32, 0xffffff, 9, 0, false);

        // Overlay rect 200 and spinner 201 lie above everything; `showSpinner` fades the rect in
        // and shows the spinner while a payment or join is awaited.
        Widget2.addRect(root, 0, 0, 960, 640, 0, 200, 0).setAlpha(0);
        Widget2.addImage(root, 0, 0, 64, 64, 126, 201, "art/spinner2", 0xffffffff, 0.5f, 0.5f, 1, 1).setVisible(false);

        root = getPortraitLayout();
        Widget2.addRect(root, 0, 0, 640, 960, 0, 10, 0).setOpacity(0);
        Widget2.addButton(root, 0, 0, 640, 960, 0, 11, "", "", false, 0, false);
        section = Widget2.addTintedImage(root, 0, 6, 620, 628, 126, 12, "art/panel", 0, 0.5f, 0.5f, 1, 1, 0xffffff).setVisible(false);
        Widget2.addTintedImage(section, 6, 6, 620, 628, 0, 13, "art/panel_shadow", 0, 0.5f, 0.5f, 1, 1, 0xffffff).setDepth(-1);
        Widget2.addButton(section,-10,-10,60,60,18,30,"art/redx","button_1",true,0.25f,false).setPivot(0.5f,0.5f);
        Widget2.addLabel(section,0,22,200,40,24,40,"TOURNAMENTS","hdr",32,0,4,0,false);
        Widget2.addImage(section,0,0,64,64,30,90,"art/spinner2",0xffffffff,0.5f,0.5f,1,1);
        Widget2.addLabel(section,0,0,500,40,30,70,"There aren\'t any tournaments available at this time. Check back later!","txt",30,0,4,0,true).setVisible(false);
        Widget2.addLabel(section,0,-20,500,40,30,80,"NEXT TOURNAMENT","hdr",32,0,4,0,false).setVisible(false);
        Widget2.addLabel(section,0,20,500,40,30,81,"00:00:00","hdr",32,0,4,0,false).setVisible(false);

        cell = Widget2.addListCell(Widget2.addList(section, 0, 61, 582, 544, 24, 50, false), 0, 0, 582, 264, 96, 60);
        backdrop = Widget2.addGroup(cell, 8, 3, 566, 254, 0, 100).setClipping(true);
        Widget2.addRect(backdrop, 0, 0, 566, 566, 28, 100, 0).setAlpha(0.33f);
        Widget2.addImage(backdrop,0,0,566,566,28,101,"",0xffffffff,0,0,1,1).keepAspect();
        Widget2.addImage(backdrop,0,0,566,283,28,102,"",0xffffffff,0,0,1,1).keepAspect();
        Widget2.addImage(backdrop, 0, 0, 651, 89, 24, 104, "", 0xffffffff, 0, 0, 1, 1);
        Widget2.addTintedImage(cell, 5, 0, 572, 260, 0, 103, "art/frame_border", 0, 0.5f, 0.5f, 1, 1, 0xffffff);
        Widget2.addLabel(cell, 6, 14, 570, 32, 0, 105, "", "hdr", 28, 0xffffff, 9, 0, false);
        Widget2.addLabel(cell, 6, 49, 570, 32, 0, 106, "00:00:00", "hdr", 32, 0xf5ef4f, 9, 0, false);
        // create reward panels; the other slots copy the children of slot 110
        rewardPanels = Widget2.addGroup(cell, 0, 91, 128, 128, 24, 110);
        Widget2.addImage(rewardPanels, 0, 0, 64, 64, 24, 116, "", 0xffffffff, 0, 0, 1, 1);
        Widget2.addLabel(rewardPanels, -1, 64, 128, 24, 24, 117, "", "hdr", 24, 0xffffff, 9, 0, false);
        Widget2.addGroup(cell, -60, 91, 128, 128, 24, 111).copyChildren(rewardPanels, true);
        Widget2.addGroup(cell, 60, 91, 128, 128, 24, 112).copyChildren(rewardPanels, true);
        Widget2.addGroup(cell, -120, 91, 128, 128, 24, 113).copyChildren(rewardPanels, true);
        Widget2.addGroup(cell, 0, 91, 128, 128, 24, 114).copyChildren(rewardPanels, true);
        Widget2.addGroup(cell, 120, 91, 128, 128, 24, 115).copyChildren(rewardPanels, true);

        Widget2.addLabel(Widget2.addButton(cell, 0, 5, 280, 80, 28, 120, "art/button_2", "button_1", true, 0, true).setPivot(0.5f, 0.5f), 0, 0, 240, 80, 30, 120, "PLAY", "hdr", 32, 0xffffff, 9, 0, false);
        ticketButton = Widget2.addButton(cell, 0, 5, 280, 80, 28, 121, "art/button_green", "button_1", true, 0, true).setPivot(0.5f, 0.5f);
        Widget2.addLabel(ticketButton, -105, 0, 240, 80, 30, 121, "PLAY", "hdr", 32, 0xffffff, 9, 2, false);
        Widget2.addLabel(Widget2.addImage(ticketButton, 50, 0, 55, 55, 30, 0, "art/tournaments/icon_tickets_med_blank", 0xffffffff, 0, 0, 1, 1), -3, 2, 50, 50, 30, 122, "0", "hdr", 24, 0xffffff, 9, 0, false);
        Widget2.addLabel(Widget2.addButton(cell, 0, 5, 280, 80, 28, 130, "art/button_2", "button_1", true, 0, true).setPivot(0.5f, 0.5f), 0, 0, 240, 80, 30, 130, "STANDINGS", "hdr", 32, 0xffffff, 9, 0, false);

        // Unlike the landscape overlay, this portrait one starts hidden rather than at alpha 0.
        Widget2.addRect(root, 0, 0, 640, 960, 0, 200, 0).setVisible(false);
        Widget2.addImage(root, 0, 0, 64, 64, 126, 201, "art/spinner2", 0xffffffff, 0.5f, 0.5f, 1, 1).setVisible(false);
        // Finishes both layouts after they are described; `enter` then calls `applyOrientation` to
        // pick one.
        finishLayout(0);
        return 0;
    }
    @Override
    public final int onAction(int id,TouchEvent sender,TouchEvent data,TouchEvent arg){
        return 0;
    }

    /**
     * Handles taps only while open (state 0). Close and background taps leave the screen,
     * standings asks for a join without playing, and play taps either spend tickets or join with
     * play-on-join. Each row button carries its row index as a tag, so `arg.getInt()` identifies
     * the row.
     */
    @Override
    public final int onEvent(int id, TouchEvent sender, TouchEvent arg) {
        if (state == 0) {
            if (id == 30 || id == 11) {
                onBack();
            }
            else if (id == 130) {
                selectedId = arg.getInt();
                if (tournaments.find(selectedId) != null) {
                    // Passing false means `update` opens the info screen once standings arrive,
                    // instead of starting play.
                    requestJoin(selectedId, false);
                }
            } else if (id == 120 || id == 121) {
                selectedId = arg.getInt();
                Tournament tournament = tournaments.find(selectedId);
                if (tournament != null) {
                    TournamentAssets.prepare(tournament);
                    // Tickets are charged only when the tournament costs tickets and no task
                    // exists yet for its id; an existing task means the player is continuing an
                    // entry, so the join path is used.
                    if (tournament.tickets > 0 && !GameState.hasTask(tournament.tournamentId)) {
                        // Passing true lets `tryPlay` open the shop when tokens are short.
                        tryPlay(true);
                    } else {
                        // no tickets needed, join and play right away
                        requestJoin(selectedId, true);
                    }
                }

            }
        }
        return 0;
    }

    /**
     * Reverses `showSpinner`: fades overlay 200 out, hides spinner 201 and accepts input again.
     */
    public final int hideSpinner() {
        AnimUtil.fadeTo(getRect(200, false), 0.0f, 0.33f, 131074);
        getImage(201, false).setVisible(false);
        setInputEnabled(true);
        return 0;
    }

    /**
     * Blocks input while a payment or join is awaited; every path in `update` that clears
     * `payPending` or `joinPending` calls `hideSpinner`.
     */
    public final int showSpinner() {
        AnimUtil.fadeTo(getRect(200, false), 0.33f, 0.33f, 65538);
        getImage(201, false).setVisible(true);
        setInputEnabled(false);
        return 0;
    }

    /**
     * Spends the selected tournament's ticket cost if `GameState.getTokens()` covers it, for
     * example 3 tickets against 5 tokens. The outcome is polled in `update` through `payPending`.
     * If tokens are short and `storeOnly` is true, it opens the shop with this screen as callback.
     * `onComplete` retries with false, so a second shortfall does not reopen the shop.
     */
    public final int tryPlay(boolean storeOnly) {
        Tournament tournament = tournaments.find(selectedId);
        if (tournament != null && tournament.tickets <= GameState.getTokens()) {
            // spend tickets to enter
            payPending = true;
            showSpinner();
            GameState.queueLevelAction(tournament.tickets, tournament.tournamentId);
        } else if (storeOnly) {
            ShopScreen2 shop = new ShopScreen2();
            shop.setup(null, 3, 0, this);
        }
        return 0;
    }

    /**
     * Starts a join for the tournament at this index and records whether play should follow. The
     * spinner and `joinPending` are set even when no fetch is issued, and `update` completes them
     * once the tournament is idle. An index not in the list does nothing.
     */
    public final int requestJoin(int id, boolean forceContinue) {
        Tournament tournament = tournaments.find(id);
        if (tournament != null) {
            showSpinner();
            joinPending = true;
            continueMode = forceContinue;
            // cannot re-request if already done so
            if (!tournament.isRequesting() && !tournament.hasProgress(0)) {
                tournament.fetchStandings();
            }
        }
        return 0;
    }

    @Override
    public final int onComplete(boolean forced) {
        if (state == 0) {
            if (forced) {
                tryPlay(false);
            }
        }
        return 0;
    }

    /**
     * Rebuilds the visible list from `TournamentManager`, skipping inactive tournaments. For
     * example, with `now` 100 and active states 90, 150 and 120, only the first is listed and the
     * one at 120 becomes `nextTournament`. If nothing is listed, the list is hidden and either the
     * countdown labels or the "none available" label is shown.
     */
    public final int refreshList(){
        int i;
        int t;
        // rebuild local list of tournaments
        nextTournament=null;
        tournaments.clear();
        // The value compared with each tournament's `state`; `checkNextTournament` reads it again
        // for the countdown.
        int now=MiscUtils.getFlags();
        i=0;
        t=TournamentManager.getTournamentCount();
        while(i<t){
            Tournament tournament=TournamentManager.getTournament(i);
            if(tournament.active){
                if(tournament.state<=now){
                    tournaments.add(tournament);
                    TournamentAssets.prefetch(tournament);
                }else if((nextTournament==null)||(tournament.state<nextTournament.state)){
                    nextTournament=tournament;
                }
            }
            i++;
        }

        SnapScrollList list = getList(50, true);
        list.clear();
        // Row count equals `tournaments.size()`, so `populateItem` only sees indices below it.
        list.populate(60, tournaments.size(), -1);
        list.scrollToTop(false);
        // All three message labels are hidden first, so exactly one state is shown after the size
        // check below.
        getLabel(70, true).setVisible(false);
        getLabel(80, true).setVisible(false);
        getLabel(81, true).setVisible(false);
        if(tournaments.size()==0){
            list.setVisible(false);
            if(nextTournament!=null){
                getLabel(80, true).setVisible(true);
                getLabel(81, true).setVisible(true);
            }else{
                getLabel(70, true).setVisible(true);
            }
        }else{
            list.setVisible(true);
        }
        TournamentManager.refreshReady();
        return 0;
    }
    @Override
    public final int update(float delta){
        if(state!=0){
            // closing, wait for the panel animation to finish
            if(!root.isAnimating(0)){
                ScreenManager.remove(this,true);
            }
        }else if(opening){
            if(!GameState.isSyncPending()){
                opening=false;
                fadingIn=true;
                // If tasks are waiting after sync, the view is faded out and an outcome screen is
                // shown on top; the fading-in branch waits for it to close.
                if(GameState.hasTasks()){
                    AnimUtil.fadeTo(getView(),0,0.33f,131074);
                    new TournamentOutcome().showOutcome();
                    showIntro = true;
                }
                // schedule refresh
                refreshing=true;
                // Tournaments are requested again only when the last request is at least 60
                // seconds old; otherwise the refresh uses the cached list.
                if(TournamentManager.getRequestAge()>=60){
                    TournamentManager.requestTournaments();
                }
            }
        }else if(fadingIn){
            // wait until this screen is on top again
            if(isOnTop()){
                fadingIn=false;
                // if showing intro and no tournaments to show, boot back to main
                if(showIntro&&!TournamentManager.isRequestPending()&&TournamentManager.getTournamentCount()==0){
                    exit(false);
                }
                AnimUtil.fadeTo(getView(), 1.0f, 0.33f, 65538);
            }
        }else if(refreshing){
            // Waiting for the panel animation too keeps the list from being filled while the panel
            // is still popping in.
            if(!root.isAnimating(0)&&!TournamentManager.isRequestPending()){
                refreshing=false;
                root.findImage(90, false).setVisible(false);
                refreshList();
            }
        }else{
            if(nextTournament!=null){
                // update countdown on next tournament
                checkNextTournament();
            }
            // A finished payment is handled before a join, and a successful payment starts the
            // join, so the join result is read on a later frame.
            if (payPending && GameState.isBoostUnavailable()) {
                payPending = false;
                hideSpinner();
                if (GameState.isBoostExpired()) {
                    // join tournament if received payment approval
                    requestJoin(selectedId, true);
                } else {
                    new YesNoScene().setup("Failed to contact store", "OKAY", -1, "", -1);
                }
            } else if (joinPending) {
                // waiting for join to complete
                Tournament tournament = tournaments.find(selectedId);
                if (tournament != null) {
                    // Same idle test as in `requestJoin`; while it fails the spinner stays up and
                    // this branch runs again next frame.
                    if (!tournament.isRequesting() && !tournament.hasProgress(0)) {
                        joinPending = false;
                        hideSpinner();
                        if (tournament.hasError()) {
                            continueMode = false;
                            new YesNoScene().setup("Please try again later", "OKAY", -1, "", -1);
                        } else if (continueMode) {
                            // join succeeded and requested play-on-join
                            continueMode = false;
                            // The list is closed before opening the next screen, so returning from
                            // that screen does not land here.
                            onBack();
                            if (TournamentAssets.needsDownload(tournament)) {
                                DownloadTournamentScreen screen = new DownloadTournamentScreen();
                                screen.start(tournament);
                            } else {
                                TournamentScene screen = new TournamentScene();
                                screen.open(tournament);
                            }
                        } else {
                            // Standings path: fetches again only for a tournament that is no
                            // longer active, then shows its info screen.
                            if(!tournament.isActive()){
                                tournament.fetchStandings();
                            }
                            TournamentInfoScreen screen = new TournamentInfoScreen();
                            screen.showTournament(tournament, 0);
                        }
                    }
                } else {
                    // tournament no longer listed, reopen the list
                    joinPending = false;
                    hideSpinner();
                    onBack();
                    // A fresh instance is entered because this one is already in its closing state
                    // after `onBack`.
                    new TournamentListScreen().enter();
                }
            }
        }
        return 0;
    }
    /**
     * Refreshes the countdown for `nextTournament`, or rebuilds the list once its state is
     * reached. For example, state 3700 with a current value of 100 shows `formatTime(3600, ...)`.
     * `refreshList` recomputes `nextTournament`, which may become null and stop these calls.
     */
    public final int checkNextTournament(){
        int now=MiscUtils.getFlags();
        if(nextTournament.state<=now){
            // tournament now ready
            refreshList();
        }else{
            int delta=nextTournament.state-MiscUtils.getFlags();
            getLabel(81, true).setText(MiscUtils.formatTime(delta,true,true));
        }
        return 0;
    }
    @Override
    public final int populateItem(PooledSlotWidget panel,int index,int headerHeight,boolean forced){
        int i;
        Tournament tournament=tournaments.find(index);
        if(!forced){
            panel.findButton(120, false).setTag(index);
            panel.findButton(121, false).setTag(index);
            // Tags store the row index that `onEvent` reads back with `arg.getInt()`.
            panel.findButton(130, false).setTag(index);

            panel.findImage(101, true).setImage("");
            panel.findImage(102, true).setImage("");
            panel.findImage(104, true).setImage("");
            Animator animator = BoardRules.getBackground(tournament.backgroundArt);
            if (animator != null) {
                if (animator.images.size() > 0) {
                    ImageEntry f = animator.images.get(0);
                    // Large backgrounds use the square image 101 and others the half-height 102;
                    // only the first animator frame is used.
                    if (animator.large) {
                        panel.findImage(101, true).setImage("art/" + f.fileName);
                    } else {
                        panel.findImage(102, true).setImage("art/" + f.fileName);
                    }
                }
                panel.findImage(104, true).setImage("art/" + animator.tooltip);
            }
            panel.findLabel(105, false).setText(tournament.title);

            panel.findWidget(110, false).setVisible(false);
            panel.findWidget(111, false).setVisible(false);
            panel.findWidget(112, false).setVisible(false);
            panel.findWidget(113, false).setVisible(false);
            panel.findWidget(114, false).setVisible(false);
            panel.findWidget(115, false).setVisible(false);
            // Only the first prize tier is shown. With three or more entries, the first three fill
            // slots 113–115; with two, slots 111–112; with one, slot 110. With none, all six stay
            // hidden.
            if (tournament.prizes.count() != 0) {
                TournamentTier tier = tournament.prizes.get(0);
                if (tier.entries.count() >= 3) {
                    i = 0;
                    while (i < 3) {
                        RewardItem reward = tier.entries.get(i);
                        Widget rewardIcon = panel.findWidget(113 + i, false);
                        rewardIcon.setVisible(true);
                        rewardIcon.findImage(116, false).setImage(reward.getIconPath());
                        rewardIcon.findLabel(117, false).setText(reward.getCountText());
                        i++;
                    }
                } else if (tier.entries.count() == 2) {
                    i = 0;
                    while (i < 2) {
                        RewardItem reward = tier.entries.get(i);
                        Widget rewardIcon = panel.findWidget(111 + i, false);
                        rewardIcon.setVisible(true);
                        rewardIcon.findImage(116, false).setImage(reward.getIconPath());
                        rewardIcon.findLabel(117, false).setText(reward.getCountText());
                        i++;
                    }
                } else if (tier.entries.count() == 1) {
                    RewardItem reward = tier.entries.get(0);
                    Widget rewardIcon = panel.findWidget(110, false);
                    rewardIcon.setVisible(true);
                    rewardIcon.findImage(116, false).setImage(reward.getIconPath());
                    rewardIcon.findLabel(117, false).setText(reward.getCountText());

                }
            }

            panel.findButton(120, false).setVisible(false);
            panel.findButton(121, false).setVisible(false);
            panel.findButton(130, false).setVisible(false);
            // A tournament that is not open offers only standings.
            if (!tournament.isOpen()) {
                panel.findButton(130, false).setVisible(true);
            } else {
                // A paid or free entry is offered only when there is no task for this tournament
                // and it either costs tickets or has `level` at or below 0. Any other case, such
                // as an existing task, or zero tickets with `level` above 0, shows CONTINUE.
                if (!GameState.hasTask(tournament.tournamentId) && ((tournament.tickets != 0) || (tournament.level <= 0))) {
                    if (tournament.tickets > 0) {
                        panel.findButton(121, false).setVisible(true);
                        panel.findLabel(121, true).setText("PLAY");
                        panel.findLabel(122, true).setText(String.valueOf(tournament.tickets));
                    } else {
                        panel.findButton(120, false).setVisible(true);
                        panel.findButton(120, false).setImage("art/button_green");
                        panel.findLabel(120, true).setText("PLAY FREE");
                    }
                } else {
                    panel.findButton(120, false).setVisible(true);
                    panel.findLabel(120, true).setText("CONTINUE");
                }
            }
        }
        // Inactive shows ENDED and closed shows ENDING. Otherwise the time left is `endTime` minus
        // the current value, clamped at 0, so `endTime` 500 at 520 shows `formatTime(0, ...)`.
        if (!tournament.isActive()) {
            panel.findLabel(106, false).setText("ENDED");
        } else if (!tournament.isOpen()) {
            panel.findLabel(106, false).setText("ENDING");
        } else {
            int delta = tournament.endTime - MiscUtils.getFlags();
            if (delta < 0) {
                delta = 0;
            }
            panel.findLabel(106, false).setText(MiscUtils.formatTime(delta, true, true));
        }

        return 0;
    }
    /**
     * Runs only once, while state is 0, and disables input at once. An animated exit flashes the
     * panel and fades the dim rect, and `update` removes the screen when the panel stops
     * animating. A non-animated exit removes it right away. Setting state to 1 makes every handler
     * ignore further input.
     */
    public final int exit(boolean animated) {
        if (state == 0) {
            setInputEnabled(false);
            if (animated) {
                Animations.flash(root, 0.25f, 131074);
                AnimUtil.fadeTo(getRect(10, false), 0.0f, 0.25f, 2);
            } else {
                ScreenManager.remove(this, true);
            }
            // hide top bar item
            IconBarScene.setBadge(68, true);
            IconBarScene.refreshBar();
            IconBarScene.setBarVisibleStatic(false);

            state = 1;
        }
        return 0;
    }

    @Override
    public final int onReactivate() {
        TournamentManager.initialize();
        return 0;
    }

    @Override
    public final int onRefresh() {
        if (state == 0 && !refreshing) {
            root.findList(50, false).clear();
            root.findList(50, false).scrollToTop(false);
            root.findImage(90, false).setVisible(true);
            refreshing = true;
            TournamentManager.requestTournaments();
        }
        return 0;
    }
}

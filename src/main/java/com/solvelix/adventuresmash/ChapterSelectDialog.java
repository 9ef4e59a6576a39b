/*
 * A modal chapter leaderboard with one horizontally paged page per chapter, each page holding its
 * own vertical list of score and friend-invite rows. show() builds the widgets, snapshots the
 * chapter tables, lays out the pages and subscribes to three messages. update() runs each frame:
 * it maps the pager's scroll fraction to a page dot, rebuilds the pages when the registry count
 * changes, and rebuilds the friend list once pending challenges have arrived. fillRow fills each
 * pooled row by its template id: pages 110+n, scores 210+n, connect 300, friends 600 and
 * invite-others 610. onOpen starts the closing animation and sets phase 1, after which update
 * removes the screen once the animation ends.
 */
package com.solvelix.adventuresmash;

class ChapterSelectDialog extends BaseScreen
{
    /**
     * Handed back by getScreenType; nothing in this class assigns it.
     */
    static ChainedSubtractorF layoutInfo;
    /**
     * Static, so it is shared by every instance; indexed by chapter number, where index 0 is the
     * all-adventures page and chapter n draws its name from rule index n-1.
     */
    static EntryList[] chapters;
    /**
     * Stays null until show() runs, and update and selectSlot dereference it, so show() must come
     * before the first update.
     */
    Widget rootGroup = null;
    /**
     * Set by show() only when online; update clears it once the friend rows have been rebuilt.
     */
    boolean needsRefresh = false;
    /**
     * Registry entry count at the last page rebuild; update compares it each frame to detect new
     * data.
     */
    int savedVersion = (-1);
    /**
     * 0 while open, 1 once closing has started; onOpen only acts in phase 0.
     */
    int phase = 0;
    /**
     * Starting at -1 makes the first selectSlot call always run; the lookup for id 409 then finds
     * no dot, which the null check covers.
     */
    int selectedSlot = (-1);
    InviteList friends = new InviteList().init();

    @Override
    public final int update(float dt)
    {
        if (phase != 0)
        {
            // remove the dialog once the closing animation has finished
            if (!rootGroup.isAnimating(0))
            {
                ScreenManager.remove(this, true);
            }
        }
        else
        {
            // The fraction is scaled by the page count, e.g. 0.5 across 4 pages gives slot 2; a
            // fraction of 1.0 gives 4, which the next line clamps to 3.
            int slot = (int) (rootGroup.findScrollList(20, true).getScrollFraction() * StringUtils.arrayLength(chapters));
            if (slot >= StringUtils.arrayLength(chapters)) slot = StringUtils.arrayLength(chapters) - 1;

            selectSlot(slot);

            // A changed count means new scores arrived; refreshChapters stores the new count, so
            // this runs once per change.
            if (savedVersion != TableRegistry.countEntries())
            {
                chapters = TableRegistry.snapshot(chapters);
                refreshChapters();
            }

            // Waits until no challenge request is pending, so the list is built from a complete
            // result.
            if (needsRefresh && !FacebookSession.isChallengesPending())
            {
                // Cleared before refilling so repeated refreshes do not stack duplicate friends.
                friends.clear();

                if (GameState.isOnlineReady())
                {
                    int numChallenges = FacebookSession.challengeCount();

                    for (int i = 0; i < numChallenges; ++i)
                        friends.add(FacebookSession.getChallenge(i));
                }

                // Resetting the pager makes fillRow run again for each page, which inserts
                // friends.size() invite rows.
                this.<SnapScrollList>getScrollList(20, true).reset(false);
                needsRefresh = false;
            }
        }

        return 0;
    }

    public final int selectSlot(int slot)
    {
        // Animates only on a change of page, so calling this every frame costs nothing while the
        // pager rests.
        if (slot != selectedSlot)
        {
            // page indicator dots have ids 410 + page
            Widget oldButton = rootGroup.findButton(selectedSlot + 410, true);
            // Dot buttons have ids 410+page, and each holds a sprite with id 410.
            Widget newButton = rootGroup.findButton(slot + 410, true);

            if (oldButton != null)
            {
                Widget pic = oldButton.findSprite(410, false);

                // The old dot goes back to half alpha and normal scale over 0.25 s; the new dot
                // goes to full alpha and 1.5x scale.
                AnimUtil.fadeTo(pic, 0.5f, 0.25f, 2);

                MoveAction.createFor(pic, 1, 1, 0.25f, 2);
            }

            if (newButton != null)
            {
                Widget pic = newButton.findSprite(410, false);

                AnimUtil.fadeTo(pic, 1, 0.25f, 2);

                MoveAction.createFor(pic, 1.5f, 1.5f, 0.25f, 2);
            }

            selectedSlot = slot;
        }

        return 0;
    }

    @Override
    public final int onAction(int slot, TouchEvent source, TouchEvent event)
    {
        // Id 30 is the red X and id 11 the full-screen button behind the panel; either one starts
        // closing.
        if ((slot == 30) || (slot == 11))
        {
            onOpen();
        }
        else if ((slot >= 410) && (slot <= 490))
        {
            // Dot ids 410 to 490 map to page index slot-410, e.g. 413 scrolls to page 3.
            SnapScrollList list = rootGroup.findScrollList(20, true);

            list.scrollToItem(slot - 410, false, 0, 1);
        }
        else if (slot == 301)
        {
            // Id 301 is the connect button in the offline connect row.
            new FacebookAdScreen().showConnectPopup(false);
        }
        else if (slot == 205)
        {
            // fillRow sets this tag to an avatar name only when chat is allowed for the row, and
            // to an empty string otherwise, so empty tags are ignored.
            String name = event.getStringTag();

            if (name.length() != 0)
                ServiceFacade.setUserId(name);
        }
        else if (slot == 606)
        {
            // The int tag is the friend's index in friends, set by fillRow on the row's invite
            // button.
            FacebookFriend submittingFriend = friends.get(event.getIntTag());

            if (submittingFriend != null)
            {
                // Marking the friend selected makes fillRow switch the button to its Reinvite
                // look.
                submittingFriend.setSelected(true);

                FacebookSession.submitRecord(submittingFriend.getUserId(), "Adventure Smash Invitation", "Come play Adventure Smash!", "", "", "");
            }
        }

        // A separate check rather than another else-if; no earlier branch matches 611, so the
        // result is the same.
        if (slot == 611)
        {
            FacebookSession.requestShare("Adventure Smash Invitation", "Come play Adventure Smash!");
        }

        return 0;
    }

    @Override
    public final int fillRow(PooledSlotWidget slot, int uniqueIndex, int listIndex, boolean isCalculating)
    {
        // Content is filled only on the real pass, not while rows are being measured.
        if (!isCalculating)
        {
            // chapter pages
            if ((listIndex >= 110) && (listIndex <= 190))
            {
                // Page template ids are 110+n, matching the rows that refreshChapters inserts.
                int chapterNum = listIndex - 110;

                slot.markDirty(false);

                if (chapterNum == 0)
                {
                    slot.findText(100, false).setText("ALL ADVENTURES");
                }
                else
                {
                    // Chapter pages start at 1, so chapter n reads rule n-1; e.g. chapter 3 also
                    // loads art/pic_ch3.png.
                    slot.findText(100, false).setText(BoardRules.getChapterClamped(chapterNum - 1).name);
                    slot.findImage(101, false).setImage("art/pic_ch" + String.valueOf(chapterNum) + ".png");
                }

                SnapScrollList scroller = slot.findScrollList(200, true);

                scroller.clearLayoutInfo();

                // Counts the rows placed before the scores, so the scroll to the player's row
                // below lands on the right item.
                int topRow = 0;

                if (!GameState.isOnlineReady())
                {
                    // Offline, a connect row goes first; the order is then connect, scores,
                    // friends and, when online, invite-others.
                    scroller.insertItems(300, 1, -1);

                    ++topRow;
                }

                // Score rows use template 210+chapterNum, so each page's rows are filled from that
                // chapter's list.
                scroller.insertItems(210 + chapterNum, chapters[chapterNum].size(), -1);
                scroller.insertItems(600, friends.size(), -1);

                if (GameState.isOnlineReady())
                    scroller.insertItems(610, 1, -1);

                scroller.reset(false);

                int numEntries = chapters[chapterNum].size();

                // Scrolls to the first row of the current player, e.g. offline with the player at
                // n=4 it targets item 5.
                for (int n = 0; n < numEntries; ++n)
                {
                    ScoreEntry2 entry = chapters[chapterNum].get(n);

                    if (entry.isCurrentPlayer())
                    {
                        scroller.scrollToItem(topRow + n, true, 0.5f, 0.6f);
                        break;
                    }
                }
            }

            // score rows
            if ((listIndex >= 210) && (listIndex <= 290))
            {
                int chapterNum = listIndex - 210;
                // uniqueIndex is the position in the chapter list; the entry may be null, and the
                // branches below handle that.
                ScoreEntry2 entry = chapters[chapterNum].get(uniqueIndex);

                // Stripes every other row by its position in the list.
                slot.findRect(201, true).setVisible(slot.getIndex() % 2 == 0);

                // The current player's row gets white text in style 9; all other rows get black
                // text in style 4. Both branches set everything, because pooled rows are reused.
                if ((entry != null) && entry.isCurrentPlayer())
                {
                    slot.findText(203, false).setColor(0x00ffffff);
                    slot.findText(202, false).setColor(0x00ffffff);
                    slot.findText(207, false).setColor(0x00ffffff);
                    slot.findText(203, false).setStyle(9);
                    slot.findText(202, false).setStyle(9);
                    slot.findText(207, false).setStyle(9);
                }
                else
                {
                    slot.findText(203, false).setColor(0x00000000);
                    slot.findText(202, false).setColor(0x00000000);
                    slot.findText(207, false).setColor(0x00000000);
                    slot.findText(203, false).setStyle(4);
                    slot.findText(202, false).setStyle(4);
                    slot.findText(207, false).setStyle(4);
                }

                if (entry != null)
                {
                    // Rank comes from list position, e.g. index 0 shows "#1".
                    slot.findText(203, false).setText("#" + String.valueOf(uniqueIndex + 1));

                    // Name fallback order: the display name (a Facebook friend's, else the
                    // record's), then "You" for the player, then "Friend". The stored name is
                    // the user key.
                    if (entry.getDisplayName().length() != 0)
                    {
                        slot.findText(202, false).setText(entry.getDisplayName());
                    }
                    else if (entry.isCurrentPlayer())
                    {
                        slot.findText(202, false).setText("You");
                    }
                    else
                    {
                        slot.findText(202, false).setText("Friend");
                    }

                    slot.findText(202, false).setShrinkToFit(true);

                    slot.findText(207, false).setText(MiscUtils.formatWithCommas(entry.getScore()));

                    // Star counts above 99 need three digits, so the font drops from 24 to 20.
                    int numCollected = entry.getBonus();
                    Widget item = slot.findText(208, true);

                    item.setText(String.valueOf(numCollected));

                    if (numCollected > 99) item.setFontSize(20);
                    else item.setFontSize(24);

                    // Falls back to a stock portrait when no picture URL exists; getStarsSpent()
                    // == 2 picks the second stock portrait.
                    if (GameState.buildPictureUrl(entry.getId()).length() != 0)
                    {
                        slot.findImage(205, false).setImage(GameState.buildPictureUrl(entry.getId()));
                    }
                    else if (GameState.getStarsSpent() == 2)
                    {
                        slot.findImage(205, false).setImage("art/portrait2");
                    }
                    else
                    {
                        slot.findImage(205, false).setImage("art/portrait1");
                    }

                    // The chat icon and tag appear only when the service has started, the entry
                    // has an avatar name and the entry is not the player's own id.
                    if (ServiceFacade.started && (entry.getAvatarName().length() != 0) && (entry.getId().compareTo(GameState.getFbId()) != 0))
                    {
                        slot.findButton(205, false).setStringTag(entry.getAvatarName());

                        slot.findImage(209, false).setVisible(true);
                    }
                    else
                    {
                        slot.findButton(205, false).setStringTag("");

                        slot.findImage(209, false).setVisible(false);
                    }
                }
                else
                {
                    // A reused row with no entry is blanked so it shows nothing from its previous
                    // owner.
                    slot.findText(203, false).setText("");
                    slot.findText(202, false).setText("");
                    slot.findText(207, false).setText("");
                    slot.findImage(205, false).setImage("");

                    slot.findImage(209, false).setVisible(false);

                    slot.findButton(205, false).setStringTag("");
                }
            }

            if (listIndex == 300)
            {
                // The FREE coin badge (id 302) shows only when isGameMode() is true.
                slot.findImage(302, true).setVisible(GameState.isGameMode());
            }

            if (listIndex == 600)
            {
                slot.findRect(601, true).setVisible(slot.getIndex() % 2 == 0);

                FacebookFriend currItem = friends.get(uniqueIndex);

                if (currItem != null)
                {
                    slot.findImage(604, false).setImage(currItem.getPhotoUrl());
                    // Stores the friend index for onAction's 606 branch.
                    slot.findButton(606, false).setIntTag(uniqueIndex);

                    Widget label = slot.findText(607, true);

                    label.setText(currItem.getFirstName() + " " + currItem.getLastName());
                    label.setShrinkToFit(true);
                }
            }
        }

        // Runs on both passes, so the button always matches the friend's selected state, including
        // after an invite tap.
        if (listIndex == 600)
        {
            FacebookFriend thisItem = friends.get(uniqueIndex);
            Widget button = slot.findButton(606, false);

            if (thisItem.isSelected())
            {
                button.setImage("art/button_2");
                button.findText(606, true).setText("Reinvite");
            }
            else
            {
                button.setImage("art/button_green");
                button.findText(606, true).setText("Invite");
            }
        }

        return 0;
    }

    @Override
    public final int onMessage(int what, TouchEvent left, TouchEvent right, TouchEvent any)
    {
        if ((what == 1300) || (what == 500) || (what == 501))
        {
            stopSpinner();
        }

        return 0;
    }

    @Override
    public final int buildLayout()
    {
        // Declared outside both blocks so the portrait layout can link to the same panel.
        Widget2 panel;

        {
            Widget2 base = getLandscapeLayout();

            // Transparent dim rect, id 10; show fades it to 0.66 and onOpen back to 0.
            Widget2.addRect(base, 0, 0, 960, 640, 0, 10, 0).setAlpha(0);
            // A full-screen button with id 11; it is added before the panel, so taps outside the
            // panel reach it and close the dialog.
            Widget2.addButton(base, 0, 0, 960, 640, 0, 11, "", "", false, 0, false);

            // The panel, id 12, becomes rootGroup in show and is the target of the slide
            // animations.
            panel = Widget2.addTintedImage(base, 0, 0, 620, 620, 126, 12, "art/panel", 0, 0.5f, 0.5f, 1, 1, 0xffffff).setInitiallyVisible(false);

            Widget2.addTintedImage(panel, 6, 6, 620, 620, 0, 13, "art/panel_shadow", 0, 0.5f, 0.5f, 1, 1, 0xffffff).setDepth(-1);

            // The horizontal pager, id 20, which refreshChapters configures and update reads.
            Widget2 holder = Widget2.addScrollList(panel, 0, 20, 582, 546, 24, 20, true);

            // The X stands over the list's corner, so it comes after the list, drawn and touched above it.
            Widget2.addButton(panel, -10, -10, 60, 60, 18, 30, "art/redx", "button_1", true, 0.25f, false).setPivot(0.5f, 0.5f);

            // One page per stage plus the all-adventures page at index 0.
            int numPanels = GameState.getMaxStage() + 1;

            for (int n = 0; n < numPanels; ++n)
            {
                // Each page template gets a distinct id, 110+n, which fillRow decodes back to a
                // chapter.
                Widget2 page = Widget2.addRowTemplate(holder, 0, 0, 582, 546, 0, 110 + n);

                if (n == 0)
                {
                    // Page 0 hides its header text and shows the logo instead of a chapter
                    // picture.
                    Widget2.addText(page, 0, 20, 203, 40, 0, 100, "XXX", "hdr", 32, 0, 4, 0, false).setInitiallyVisible(false);

                    Widget2.addImage(page, 0, 0, 272, 140, 24, 101, "art/logo3", 0xffffffff, 0, 0, 1, 1);
                }
                else
                {
                    Widget2.addText(page, 180, 0, 360, 140, 0, 100, "XXX", "hdr", 32, 0, 4, 0, true);

                    Widget2.addImage(page, 32, -10, 160, 160, 0, 101, "", 0xffffffff, 0, 0, 1, 1);
                }

                Widget2.addRect(page, 3, 141, 1, 404, 10, 102, 0).setAlpha(0.5f);
                Widget2.addRect(page, 3, 141, 1, 404, 18, 103, 0).setAlpha(0.5f);

                Widget2.addRect(page, 3, 141, 576, 1, 2, 104, 0).setAlpha(0.5f);
                Widget2.addRect(page, 3, 544, 576, 1, 2, 105, 0).setAlpha(0.5f);

                // The inner vertical list, id 200, that fillRow fills for each page.
                Widget2 list = Widget2.addScrollList(page, 4, 143, 574, 400, 0, 200, false);

                // The score row template is 210+n, so each page's rows decode to their own
                // chapter.
                Widget2 row = Widget2.addRowTemplate(list, 0, 0, 574, 70, 0, 210 + n);

                Widget2.addRect(row, 0, 2, 574, 68, 0, 201, 0xd3a54c);

                Widget2.addText(row, 0, 2, 68, 68, 0, 203, "", "hdr", 24, 0, 4, 0, false);

                // Button 205 and image 205 share an id; findButton and findImage tell them apart.
                Widget2.addButton(row, 81, 5, 62, 62, 0, 205, "", "", false, 0, false);
                Widget2.addRect(row, 81, 5, 62, 62, 0, 204, 0);
                Widget2.addImage(row, 81, 5, 62, 62, 0, 205, "", 0xffffffff, 0, 0, 1, 1);

                Widget2.addImage(row, 78, 2, 68, 68, 0, 206, "art/frame_border", 0xffffffff, 0, 0, 1, 1);
                Widget2.addImage(row, 127, 0, 24, 24, 0, 209, "art/chat_icon", 0xffffffff, 0, 0, 1, 1);

                Widget2.addText(row, 156, 2, 200, 68, 0, 202, "", "hdr", 24, 0, 4, 1, false);

                Widget2.addText(row, 356, 2, 150, 68, 0, 207, "", "hdr", 24, 0, 4, 2, false);

                // The star image and its count text share id 208; fillRow's findText picks the
                // text.
                Widget2 group = Widget2.addImage(row, 0, 0, 68, 68, 112, 208, "art/star", 0xffffffff, 0, 0, 1, 1);

                Widget2.addText(group, 0, 5, 60, 40, 30, 208, "000", "txt", 24, 0, 4, 0, false);

                // The friend row, id 600, holds invite button 606 and name label 607.
                Widget2 holder3 = Widget2.addRowTemplate(list, 0, 0, 574, 70, 0, 600);

                Widget2.addRect(holder3, 0, 2, 574, 68, 0, 601, 0xd3a54c);
                Widget2.addText(holder3, 0, 2, 68, 68, 0, 602, "", "hdr", 24, 0, 4, 0, false);

                Widget2.addRect(holder3, 81, 5, 62, 62, 0, 603, 0);
                Widget2.addImage(holder3, 81, 5, 62, 62, 0, 604, "", 0xffffffff, 0, 0, 1, 1);

                Widget2.addImage(holder3, 78, 2, 68, 68, 0, 605, "art/frame_border", 0xffffffff, 0, 0, 1, 1);

                Widget2 button = Widget2.addButton(holder3, 156, 0, 340, 70, 14, 606, "art/button_green", "button_1", true, 0, true).setPivot(0.5f, 0.5f);

                Widget2.addText(button, 0, -9, 300, 18, 30, 606, "Invite", "hdr", 18, 0xffffff, 9, 0, true).setAutoScale(true);
                Widget2.addText(button, 0, 9, 300, 18, 30, 607, "", "hdr", 18, 0xffffff, 9, 0, true).setAutoScale(true);

                // The invite-others row, id 610, inserted only when online.
                holder3 = Widget2.addRowTemplate(list, 0, 0, 574, 90, 64, 610);

                holder3 = Widget2.addButton(holder3, 0, 0, 267, 80, 126, 611, "art/button_2", "button_1", true, 0, true).setPivot(0.5f, 0.5f);

                Widget2.addText(holder3, 0, 0, 267, 80, 96, 611, "INVITE OTHERS", "hdr", 24, 0xffffff, 9, 0, true);

                // The connect row, id 300, inserted only when offline.
                Widget2 connectRow = Widget2.addRowTemplate(list, 0, 0, 574, 120, 64, 300);

                Widget2.addText(connectRow, 0, 8, 450, 24, 24, 300, "Connect now to see your friends!", "txt", 24, 0, 4, 0, false);

                Widget2 connectButton = Widget2.addButton(connectRow, 0, 35, 350, 80, 120, 301, "art/button_2", "button_1", true, 0, true).setPivot(0.5f, 0.5f);

                Widget2.addImage(connectButton, 30, 20, 40, 40, 0, 301, "art/facebook", 0xffffffff, 0, 0, 1, 1);
                Widget2.addText(connectButton, 0, 0, 350, 80, 0, 301, "CONNECT!", "hdr", 32, 0xffffff, 9, 0, false);

                Widget2 bonusBadge = Widget2.addImage(connectButton, -20, -5, 80, 80, 18, 302, "art/more", 0xffffffff, 0, 0, 1, 1);

                Widget2.addImage(bonusBadge, 20, 11, 20, 20, 30, 1, "art/coin", 0xffffffff, 0, 0, 1, 1);
                Widget2.addText(bonusBadge, -12, 11, 80, 40, 30, 2, "300", "hdr", 18, 0xffffff, 9, 0, false);
                Widget2.addText(bonusBadge, -1, -10, 80, 40, 30, 3, "FREE", "hdr", 20, 0xffffff, 9, 0, false);
            }

            // The dot strip is 40 units wide per page.
            Widget2 row = Widget2.addGroup(panel, 0, 20, numPanels * 40, 30, 28, 400);

            for (int n = 0; n < numPanels; ++n)
            {
                Widget2 pipButton = Widget2.addButton(row, n * 40, 0, 40, 30, 0, 410 + n, "", "", false, 0, false);
                // Each dot's sprite has id 410 and starts at half alpha; selectSlot animates it.
                Widget2.addDot(pipButton, 0, 0, 20, 20, 30, 410, 0xffffff).setAlpha(0.5f).setPivot(0.5f, 0.5f);
            }

            // The spinner image, id 500, is spun by show.
            Widget2.addImage(base, 0, 6, 64, 64, 124, 500, "art/spinner2", 0xffffffff, 0.5f, 0.5f, 1, 1).setInitiallyVisible(false);
        }

        {
            Widget2 base = getPortraitLayout();

            Widget2.addRect(base, 0, 0, 640, 960, 0, 10, 0).setAlpha(0);
            Widget2.addButton(base, 0, 0, 640, 960, 0, 11, "", "", false, 0, false);

            // The portrait panel is linked to the landscape panel built above.
            Widget2.addTintedImage(base, 0, 0, 620, 620, 126, 12, "art/panel", 0, 0.5f, 0.5f, 1, 1, 0xffffff).linkTo(panel, true).setInitiallyVisible(false);

            Widget2.addImage(base, 0, 6, 64, 64, 124, 500, "art/spinner2", 0xffffffff, 0.5f, 0.5f, 1, 1).setInitiallyVisible(false);
        }

        setBackgroundAlpha(0);

        return 0;
    }

    @Override
    public final ChainedSubtractorF getScreenType()
    {
        return layoutInfo;
    }

    public final int refreshChapters()
    {
        // Sets up the pager to snap and page horizontally with a slight bounce.
        SnapScrollList scrollList = getScrollList(20, true);

        scrollList.setSnapping(true);
        scrollList.setPaging(true);
        scrollList.setBounce(true, 0.3f);
        scrollList.setHorizontal(true);
        scrollList.setSnapThreshold(0.05f);

        scrollList.clearLayoutInfo();

        // Pages follow the length of the chapters array, one item each with id 110+n.
        int numRows = StringUtils.arrayLength(chapters);

        for (int n = 0; n < numRows; ++n)
            scrollList.insertItems(110 + n, 1, -1);

        scrollList.reset(false);

        // Records the count so update does not rebuild again until it changes.
        savedVersion = TableRegistry.countEntries();

        return 0;
    }

    @Override
    public final boolean onOpen()
    {
        if (phase == 0)
        {
            // Input stays off while the panel slides away.
            setInputEnabled(false);

            MoveTowardsAction.create(rootGroup, 0.25f, 131074);

            AnimUtil.fadeTo(getRect(10, false), 0, 0.25f, 2);

            IconBarScene.showButton(-1, false);

            // Phase 1 makes update wait for the animation to finish, then remove the screen.
            phase = 1;
        }

        return true;
    }

    public final ChapterSelectDialog show()
    {
        // The widgets must exist (prepareLayout, createWidgets) before rootGroup and the spinner
        // can be looked up.
        super.init("LeaderDialog");

        chapters = TableRegistry.snapshot(chapters);

        prepareLayout();

        createWidgets();

        rootGroup = getWidget(12, false);

        Animations.slideIn(rootGroup, 0.25f, 131074);

        AnimUtil.fadeTo(getRect(10, false), 0.66f, 0.25f, 2);

        SoundSettings.playSound("open_options_menu", 0, 0, false);

        if (GameState.isOnlineReady())
        {
            // Requests 8 challenges only when none are loaded and none are pending.
            if ((FacebookSession.challengeCount() == 0) && !FacebookSession.isChallengesPending())
                FacebookSession.requestChallenges(8);

            needsRefresh = true;
        }

        // Builds the pages before the scroll below, which targets one of them.
        refreshChapters();

        // Opens on the page of the current character id, where 0 is the all-adventures page.
        this.<SnapScrollList>getScrollList(20, true).scrollToItem(GameState.getCharacterId(), true, 0, 0.6f);

        WheelSpinTween.obtain(getImage(500, false), 1, -1);

        ScreenManager.add(this);

        // Each of these three messages reaches onMessage, which stops the pager.
        getMessageRouter().subscribe(1300);
        getMessageRouter().subscribe(500);
        getMessageRouter().subscribe(501);

        IconBarScene.setBadge(-1, false);

        return this;
    }

    public final int stopSpinner()
    {
        // Stops all motion of the outer pager; the spinner image is not touched here.
        this.<SnapScrollList>getScrollList(20, true).stopAll(false);

        return 0;
    }
}

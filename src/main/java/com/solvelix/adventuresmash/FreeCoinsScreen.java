package com.solvelix.adventuresmash;

// =============================================================================
//     CLASS FreeCoinsScreen
// =============================================================================

class FreeCoinsScreen extends BaseScreen
{
    /**
     * Shared by every instance; getScreenType returns it unchanged.
     */
    static     ChainedSubtractorF      screenType;

               /**
                * Coin reward for one video, read from the "video" config in show; a missing config
                * reads as 0, which also hides the video item.
                */
               int                     videoCount                 =  0;
               /**
                * True only when videoCount is positive; it decides whether updateVisibility
                * inserts the video item.
                */
               boolean                 hasVideo                   =  false;
               /**
                * Set from GameState.isGameMode in show; updateVisibility uses it to gate the
                * Facebook item, and update clears it once GameState.isOnlineReady holds.
                */
               boolean                 videoAvailable             =  false;
               /**
                * Becomes true only in activate; after that input is ignored, the timers stop
                * running and update only watches for the container to empty.
                */
               boolean                 initialized                =  false;
               /**
                * Seconds left before showVideoAd runs; zero or below means idle. A press sets it
                * to 0.3.
                */
               float                   videoTimer                 =  0.0f;
               /**
                * True from a successful showVideoAd until update sees the platform panel finish;
                * it also keeps the video button pressable.
                */
               boolean                 videoRequested             =  false;
               /**
                * Seconds left before showTapjoy runs; zero or below means idle.
                */
               float                   tapjoyTimer                =  0.0f;
               /**
                * True from a successful showTapjoy until update sees the offerwall is no longer
                * shown.
                */
               boolean                 offerwallRequested         =  false;
               /**
                * Seconds left before showTrialPay runs; zero or below means idle.
                */
               float                   trialPayTimer              =  0.0f;

    // Override update
            @Override
            public final int update(float dt)
            {
                // Check for the panel to be dismissed
                if (initialized)
                {
                    // Get the container
                    final Widget container = findWidget(1, false);

                    // This runs every frame after activate; the screen is removed on the first
                    // frame the container no longer has child 0.
                    if (!container.hasChild(0))
                    {
                        // Close the screen and remove it from the scene
                        ScreenManager.closeScreen(this, true);
                    }
                }
                else
                {
                    // Check the video ad timer
                    if (videoTimer > 0.0f)
                    {
                        // Counted down by frame time, so at a dt of 0.016 the 0.3 second delay
                        // runs out on the 19th frame.
                        videoTimer = videoTimer - dt;

                        // Fires once per press, because on the next frame the timer is no longer
                        // above zero.
                        if (videoTimer <= 0.0f)
                        {
                            final boolean ok = showVideoAd();

                            // The press called setBusy(false); a failed attempt reverses it here
                            // with setBusy(true), the call update uses to unblock, or the screen
                            // stays blocked.
                            if (!ok)
                            {
                                setBusy(true);
                            }
                        }
                    }

                    // Check the tapjoy timer
                    if (tapjoyTimer > 0.0f)
                    {
                        tapjoyTimer = tapjoyTimer - dt;

                        if (tapjoyTimer <= 0.0f)
                        {
                            final boolean ok = showTapjoy();

                            // Same reversal as for the video: a failed offerwall attempt must undo
                            // the press's setBusy(false).
                            if (!ok)
                            {
                                setBusy(true);
                            }
                        }
                    }

                    // Check the trial pay timer
                    if (trialPayTimer > 0.0f)
                    {
                        trialPayTimer = trialPayTimer - dt;

                        // This has no failure branch because showTrialPay always calls
                        // setBusy(true) itself.
                        if (trialPayTimer <= 0.0f)
                        {
                            // Show the trial pay offer; this also unblocks the UI
                            showTrialPay();
                        }
                    }

                    // Was the manage video request serviced yet?
                    if (videoRequested)
                    {
                        // Was the panel closed or errored?
                        if (PlatformBridge.isEnabled() || PlatformBridge.isVisible())
                        {
                            // Was a video triggered?
                            if (PlatformBridge.isEnabled())
                            {
                                // Gift the coins
                                GameState.addCoins(videoCount, 0, true);

                                // Spawn coins when the coin bar is reached
                                IconBarScene.spawnCoinButton(0, 0.0f, 0.0f, 0.0f, 0.0f);
                            }

                            // Unblock the UI
                            setBusy(true);

                            // Allow new requests to be sent
                            videoRequested = false;

                            // Reset the callbacks
                            PlatformBridge.registerCallbackE(null);

                            // Music and sound can safely play now
                            SoundManager.endBatch();
                        }
                    }

                    // Was the manage tapjoy request serviced yet?
                    if (offerwallRequested)
                    {
                        // Was the panel closed?
                        if (!TapjoyPlacementManager.isPlacementShown("Offerwall"))
                        {
                            // Unblock the UI
                            setBusy(true);

                            // Allow new requests to be sent
                            offerwallRequested = false;

                            // Request the offerwall again
                            TapjoyPlacementManager.requestPlacement("Offerwall");

                            // Music and sound can safely play now
                            SoundManager.endBatch();
                        }
                    }

                    // Check if connected now
                    if (videoAvailable && GameState.isOnlineReady())
                    {
                        // Prevent checking again
                        videoAvailable = false;

                        // Refresh the list
                        updateVisibility();
                    }
                }

                // Always returns 0, whichever branch ran.
                return 0;
            }

    // Override onInputEvent
            @Override
            public final int onInputEvent(int evtCode, TouchEvent currentEvent, TouchEvent previousEvent)
            {
                // Input is dropped once activate has run, so a second close or offer press during
                // the closing animation does nothing.
                if (!initialized)
                {
                    // Button?
                    switch (evtCode)
                    {
       // 100 is the red close button. 1 is the tag of both the full-screen base and the click
       // catcher, so a tap outside the panel also closes.
       case 100:
       case 1:
                        // Begin closing
                        activate();
           break;

       // 61 is the video button. Pressing again before the timer fires restarts the 0.3 second
       // delay instead of queuing a second attempt.
       case 61:

                        // Begin video actions
                        videoTimer = 0.3f;
                        // close labels setBusy(false) as blocking the UI; update or showTrialPay
                        // reverses it with setBusy(true).
                        setBusy(false);
           break;

       // 51 is the button in the "OFFERS" box, which drives the offerwall.
       case 51:

                        // Begin tapjoy actions
                        tapjoyTimer = 0.3f;
                        setBusy(false);
           break;

       // 71 is the button in the second "Offers" box.
       case 71:

                        // Begin trial pay actions
                        trialPayTimer = 0.3f;
                        setBusy(false);
           break;

       // 91 is the Facebook button; no timer or busy state is involved, so the popup appears at
       // once.
       case 91:

                        // Connect to Facebook
                        // Create the connect popup
                        new FacebookAdScreen().showConnectPopup(false);

           break;

       default:
           break;
                    }
                }

                return 0;
            }

    // Override refreshNodes
            @Override
            public final int refreshNodes(PooledSlotWidget rootNode, int state, int stateEx, boolean initializing)
            {
                // Start the button spinners
                if (!initializing)
                {
                    // Only for refreshes after the first build. Boxes 50 and 60 are the only ones
                    // built with a spinner (tag 44), so other boxes are left alone.
                    switch (stateEx)
                    {
       case 50:

                        // Grab the sprite
                        Widget spinner = rootNode.getChild(44, true);

                        // Spin at full speed
                        WheelSpinTween.obtain(spinner, 1.0f, -1);

                        // Make it visible
                        spinner.setVisible(true);

           break;

       case 60:

                        // Grab the sprite
                        spinner = rootNode.getChild(44, true);

                        // Spin at full speed
                        WheelSpinTween.obtain(spinner, 1.0f, -1);

                        // Make it visible
                        spinner.setVisible(true);

           break;

       default:
           // No changes
           break;
                    }
                }

                // Update the button states
                switch (stateEx)
                {
   // The offerwall button is pressable while a request is pending or the placement reports
   // requested. Otherwise it is disabled, and the spinner shows only while the placement is idle.
   case 50:
                    {
                        // Grab the button
                        Widget button = rootNode.findButton(51, false);

                        // Grab the button spinner
                        Widget spinner = button.getChild(44, true);

                        // Pressable
                        if (offerwallRequested || TapjoyPlacementManager.isPlacementRequested("Offerwall"))
                        {
                            button.setDisabled(false);
                            spinner.setVisible(false);
                            button.setColor(16777215);
                        }
                        else
                        {
                            // Not pressable
                            button.setDisabled(true);

                            // Not loaded?
                            if (TapjoyPlacementManager.isPlacementIdle("Offerwall"))
                            {
                                // Both disabled branches use the same opacity; only the spinner
                                // differs.
                                spinner.setVisible(true);
                                button.setColor(8947848);
                            }
                            else
                            {
                                spinner.setVisible(false);
                                button.setColor(8947848);
                            }
                        }
                    }

                    break;

   // The video button follows the same rules, with PlatformBridge.isRunning as the ready test and
   // isDisabled deciding the spinner.
   case 60:
                    {
                        // Grab the button
                        Widget button = rootNode.findButton(61, false);

                        // Grab the button spinner
                        Widget spinner = button.getChild(44, true);

                        // Pressable
                        if (videoRequested || PlatformBridge.isRunning())
                        {
                            button.setDisabled(false);
                            spinner.setVisible(false);
                            button.setColor(16777215);
                        }
                        else
                        {
                            // Not pressable
                            button.setDisabled(true);

                            // Not loaded?
                            if (PlatformBridge.isDisabled())
                            {
                                spinner.setVisible(true);
                                button.setColor(8947848);
                            }
                            else
                            {
                                spinner.setVisible(false);
                                button.setColor(8947848);
                            }
                        }
                    }

                    break;

   default:
                    break;
                }

                // Always returns 0.
                return 0;
            }

    // Override buildLayout
            @Override
            public final int buildLayout()
            {
                // Get the root
                final Widget2 root = rootWidget();

                // Create the base panel
                Widget2 base, panel, button1, stretch;

                // Tag 1 marks this base. Its alpha starts at 0; show fades it in and close fades
                // it out.
                base = Widget2.add(root, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, 0);
                base.setAlpha(0.0f);

                {
                    // Create a click catcher
                    Widget2.add(root, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, "", "", false, 0.0f, false);

                    // Create the main panel
                    panel = Widget2.add(root, 0.0f, 0.0f, 480.0f, 212.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215);
                    // Tags 10, 11 and 20 (panel, shadow, list) are the ones updateOffsets looks
                    // up.
                    panel.setTouchable(false);
                    panel.setPivot(0.5f, 0.5f);

                    // Add a shadow
                    Widget2.add(panel, 6.0f, 6.0f, 480.0f, 212.0f, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setDepth(-1);

                    // Create the header label
                    Widget2.add(panel, 0.0f, 40.0f, 200.0f, 40.0f, 26, 14, "FREE COINS!", "hdr", 40.0f, 0, 4, 0, false);

                    // Create the list
                    stretch = Widget2.add(panel, 0.0f, 80.0f, 420.0f, 92.0f, 26, 20, false);

                    {
                        // Create a button
                        button1 = Widget2.addBox(stretch, 0.0f, 0.0f, 420.0f, 92.0f, 96, 50);
                        // Each box has tag N*10 and its button N*10+1. updateVisibility inserts
                        // items by box tag, while onInputEvent switches on button tag.
                        button1 = Widget2.add(button1, 0.0f, 2.0f, 420.0f, 84.0f, 30, 51, "art/button_2", "button_1", true, 0.0f, true);
                        button1.setPivot(0.5f, 0.5f);

                        // Add the title label
                        Widget2.add(button1, 30.0f, 20.0f, 420.0f, 24.0f, 10, 46, "OFFERS", "hdr", 24.0f, 16777215, 9, 1, false);

                        // Add the subtitle label
                        Widget2.add(button1, 30.0f, 41.0f, 420.0f, 26.0f, 10, 45, "Complete an offer for free coins", "hdr", 18.0f, 16777215, 9, 1, false);

                        // Add an image
                        Widget2.add(button1, 40.0f, 0.0f, 51.0f, 50.0f, 22, 43, "art/icon_offers", -1, 0.0f, 0.0f, 1.0f, 1.0f);

                        // Add a button spinner
                        Widget2.add(button1, 40.0f, 0.0f, 45.0f, 45.0f, 22, 44, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f);
                    }

                    {
                        // Create a button
                        button1 = Widget2.addBox(stretch, 0.0f, 0.0f, 420.0f, 92.0f, 96, 60);
                        button1 = Widget2.add(button1, 0.0f, 2.0f, 420.0f, 84.0f, 30, 61, "art/button_2", "button_1", true, 0.0f, true);
                        button1.setPivot(0.5f, 0.5f);

                        // Add the title label
                        Widget2.add(button1, 30.0f, 20.0f, 420.0f, 24.0f, 10, 46, "VIDEO", "hdr", 24.0f, 16777215, 9, 1, false);

                        // Add the subtitle label
                        Widget2.add(button1, 30.0f, 41.0f, 420.0f, 26.0f, 10, 45, "Watch a video for free coins", "hdr", 18.0f, 16777215, 9, 1, false);

                        // Add an image
                        Widget2.add(button1, 40.0f, 0.0f, 45.0f, 45.0f, 22, 43, "art/icon_video", -1, 0.0f, 0.0f, 1.0f, 1.0f);

                        // Add a button spinner
                        Widget2.add(button1, 40.0f, 0.0f, 45.0f, 45.0f, 22, 44, "art/spinner2", -1, 0.5f, 0.5f, 1.0f, 1.0f);
                    }

                    {
                        // Create a button
                        button1 = Widget2.addBox(stretch, 0.0f, 0.0f, 420.0f, 92.0f, 96, 80);
                        button1 = Widget2.add(button1, 0.0f, 2.0f, 420.0f, 84.0f, 30, 81, "art/button_2", "button_1", true, 0.0f, true);
                        button1.setPivot(0.5f, 0.5f);

                        // Add the title label
                        Widget2.add(button1, 30.0f, 20.0f, 420.0f, 24.0f, 10, 46, "Rewards", "hdr", 24.0f, 16777215, 9, 1, false);

                        // Add the subtitle label
                        Widget2.add(button1, 30.0f, 41.0f, 420.0f, 26.0f, 10, 45, "Earn free coins at TapJoy.com", "hdr", 18.0f, 16777215, 9, 1, false);

                        // Add an image
                        Widget2.add(button1, 40.0f, 0.0f, 45.0f, 45.0f, 22, 43, "art/icon_tapjoy", -1, 0.0f, 0.0f, 1.0f, 1.0f);
                    }

                    {
                        // Create a button
                        button1 = Widget2.addBox(stretch, 0.0f, 0.0f, 420.0f, 92.0f, 96, 90);
                        button1 = Widget2.add(button1, 0.0f, 2.0f, 420.0f, 84.0f, 30, 91, "art/button_2", "button_1", true, 0.0f, true);
                        button1.setPivot(0.5f, 0.5f);

                        // Add the title label
                        Widget2.add(button1, 30.0f, 20.0f, 420.0f, 24.0f, 10, 46, "Facebook", "hdr", 24.0f, 16777215, 9, 1, false);

                        // Add the subtitle label
                        Widget2.add(button1, 30.0f, 41.0f, 420.0f, 26.0f, 10, 45, "Earn 300 coins for connecting", "hdr", 18.0f, 16777215, 9, 1, false);

                        // Add an image
                        Widget2.add(button1, 40.0f, 0.0f, 45.0f, 45.0f, 22, 43, "art/facebook", -1, 0.0f, 0.0f, 1.0f, 1.0f);
                    }

                    {
                        // Create a button
                        button1 = Widget2.addBox(stretch, 0.0f, 0.0f, 420.0f, 92.0f, 96, 70);
                        button1 = Widget2.add(button1, 0.0f, 2.0f, 420.0f, 84.0f, 30, 71, "art/button_2", "button_1", true, 0.0f, true);
                        button1.setPivot(0.5f, 0.5f);

                        // Add the title label
                        Widget2.add(button1, 30.0f, 20.0f, 420.0f, 24.0f, 10, 46, "Offers", "hdr", 24.0f, 16777215, 9, 1, false);

                        // Add the subtitle label
                        Widget2.add(button1, 30.0f, 41.0f, 420.0f, 26.0f, 10, 45, "Complete an offer for free coins ", "hdr", 18.0f, 16777215, 9, 1, false);

                        // Add an image
                        Widget2.add(button1, 40.0f, 0.0f, 45.0f, 45.0f, 22, 43, "art/icon_offers", -1, 0.0f, 0.0f, 1.0f, 1.0f);
                    }

                    // Create a close button
                    button1 = Widget2.add(panel, -10.0f, -10.0f, 60.0f, 60.0f, 114, 100, "art/redx", "button_1", true, 0.25f, false);
                    // Tag 100 is handled together with tag 1 in onInputEvent as a close.
                    button1.setPivot(0.5f, 0.5f);

                    // Create the overlay layout
                    final Widget2 overlay = overlayRoot();

                    // Create a full-screen overlay
                    Widget2.add(overlay, 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, 0).setAlpha(0.0f);

                    // Create a click catcher
                    Widget2.add(overlay, 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, "", "", false, 0.0f, false);

                    // Create the main panel of the overlay layout, linked to the first panel
                    Widget2.add(overlay, 0.0f, 0.0f, 480.0f, 212.0f, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setTouchable(false).setPivot(0.5f, 0.5f).setParent(panel, true);

                    // Calculate all offsets
                    finishLayout(0.0f);
                }

                return 0;
            }

    // Method updateOffsets
            public final int updateOffsets(float dt)
            {
                // Adjust scroll dims if not initialized
                if (!initialized)
                {
                    // Grab the list
                    final NineSliceSprite listParent = findSprite(10, true);
                    // Child 11 here is the shadow added under the panel in buildLayout.
                    final NineSliceSprite listBackground = listParent.findChild(11, true);
                    final SnapScrollList list = listParent.findList(20, true);

                    Widget2 listParentWidget = listParent.getLayout();
                    Widget2 list1 = list.getLayout();
    
                    // Calculate the overscroll
                    float overscroll = 0.0f;
    
                    // The count comes from the last updateVisibility, so that call must run first,
                    // as it does in show.
                    final int itemCount = list.getItemCount();
    
                    if (itemCount > 1)
                    {
                        // One item adds no overscroll, and each further item adds one list height.
                        // With three items and a list root of 92, overscroll is 2 * 92 = 184.
                        overscroll = (itemCount - 1) * (list1.getSize());
                    }
    
                    if (!listParent.isAnimating())
                    {
                    }

                    // Set the new size and position
                    listParent.setHeight(listParentWidget.getSize() + overscroll);
                    // The shadow gets the same grown height as the panel so the two stay matched. It
                    // stands on its middle (its pivot), so its middle moves down by half the growth,
                    // as the layout would place it: its top stays 6 below the panel's.
                    listBackground.setHeight(listParentWidget.getSize() + overscroll);
                    listBackground.setY(listBackground.getLayout().y + listBackground.getPivotY() * listBackground.getHeight());
    
                    // Set the end offset
                    list.setHeight(overscroll + list1.getSize());
    
                    // The end offset is overscroll plus one height, 276 in that example; reset
                    // applies the new sizes and offset.
                    list.reset(false);
                }

                return 0;
            }

    // Override getScreenType
            @Override
            public final ChainedSubtractorF getScreenType()
            {
                return screenType;
            }

    // Method updateVisibility
            public final int updateVisibility()
            {
                // Get the list
                final SnapScrollList list = findList(20, true);

                // Reset the list
                list.clearLayoutInfo();

                // Show video?
                if (hasVideo)
                {
                    // Add the video button
                    list.insertItems(60, 1, -1);
                }

                // Add the tapjoy button
                list.insertItems(50, 1, -1);

                // Show facebook?
                if (videoAvailable)
                {
                    // Add the Facebook button
                    list.insertItems(90, 1, -1);
                }

                // Reset and show the list
                list.reset(false);

                // The offerwall item is always inserted, so the list never has fewer than one item
                // and overscroll is never negative.
                return 0;
            }

    // Override activate
            @Override
            public final boolean activate()
            {
                // The guard makes closing happen once; later calls still return true and do
                // nothing.
                if (!initialized)
                {
                    // Close the screen
                    close();

                    // Panel is now initialized
                    initialized = true;
                }

                return true;
            }

    // Method show
    public final FreeCoinsScreen show()
            {
                // Initialization
                super.setScreenName("FreeCoins");
    
                clearWheel();
                
                initLayout();
                
                // Get the root node
                final NineSliceSprite sprite1 = findSprite(10, false);
    
                // Make sure it's visible
                sprite1.setVisible(true);
    
                // Get the state
                videoCount = AnalyticsManager.getIntConfig("video", 0);
                // The same config value that gates the button is the number of coins update grants
                // after a video.
                hasVideo = videoCount > 0;
    
                // Preload if possible
                if (hasVideo && !PlatformBridge.isRunning() && !PlatformBridge.isDisabled())
                {
                    // Register callbacks
                    PlatformBridge.registerCallbackE(null);
                }
    
                // Preload if possible
                if (!TapjoyPlacementManager.isPlacementRequested("Offerwall") && !TapjoyPlacementManager.isPlacementIdle("Offerwall"))
                {
                    // Request the offerwall
                    TapjoyPlacementManager.requestPlacement("Offerwall");
                }
    
                // Get connection status
                videoAvailable = GameState.isGameMode();
    
                // Refresh the layout
                updateVisibility();
    
                // Update all offsets
                updateOffsets(0.0f);
    
                // Summon the item panel
                sprite1.play("", 0.25f, false);
    
                // Fade in the screen
                AnimUtil.fade(findWidget(1, false), 0.66f, 0.33f, 262146);
    
                // Start the open sound
                SoundSettings.playSound("open_options_menu", 0, 0, false);
    
                // Register the screen
                ScreenManager.showScreen(this);
    
                // Show the button
                IconBarScene.showButton(80, true);
    
                // Clear badges
                IconBarScene.hideBadge(getDepth());
    
                // Update state
                GameState.stampChestTime();
    
                // Returns this so a caller can keep the new screen from the show call.
                return this;
            }

    // Method showVideoAd
            public final boolean showVideoAd()
            {
                // Make a request
                boolean success = PlatformBridge.isRunning();

                // Only attempted when the bridge reports running; otherwise nothing is tracked or
                // muted, and update unblocks on the false return.
                if (success)
                {
                    // SoundManager.beginBatch here pairs with the endBatch in update, which only
                    // runs while videoRequested is set, so a true return must always leave that
                    // flag set.
                    AnalyticsManager.getConfig("Offer").setTimeout(0.0f).addStringArg("Offer", "Videos").addStringArg("Action", "Show").addIntArg("Chapter", GameState.getCharacterId()).show();

                    // Stop all sound and music
                    SoundManager.beginBatch();

                    // Set callbacks
                    PlatformBridge.registerCloseCallback(null);

                    // Wait for the panel
                    videoRequested = true;
                }

                return success;
            }

    // Method showTapjoy
            public final boolean showTapjoy()
            {
                // Already connected to Tapjoy?
                boolean success = false;

                // isPlacementRequested is the ready test. show preloads the placement, and update
                // requests it again after each close so the next press finds one loading.
                if (TapjoyPlacementManager.isPlacementRequested("Offerwall"))
                {
                    // Success
                    success = true;

                    // The beginBatch here pairs with the endBatch in update once the offerwall is
                    // no longer shown.
                    AnalyticsManager.getConfig("Offer").setTimeout(0.0f).addStringArg("Offer", "Tapjoy").addStringArg("Action", "Show").addIntArg("Chapter", GameState.getCharacterId()).show();

                    // Stop all sound and music
                    SoundManager.beginBatch();

                    // Start showing tapjoy
                    TapjoyPlacementManager.showPlacement("Offerwall");

                    // Wait for tapjoy
                    offerwallRequested = true;
                }

                return success;
            }

    // Method showTrialPay
            public final int showTrialPay()
            {
                // This unblocks before tracking, which is why update has no failure branch for
                // this offer.
                setBusy(true);

                // Track the offer
                AnalyticsManager.getConfig("Offer").setTimeout(0.0f).addStringArg("Offer", "TrialPay").addStringArg("Action", "Show").addIntArg("Chapter", GameState.getCharacterId()).show();

                // Bring up the trial pay menu
                StringUtils.logMessage(GameState.getUserId());
                return 0;
            }

    // Method close
            public final int close()
            {
                // Block the UI
                setBusy(false);

                // Dismiss the item panel
                if (findSprite(10, false) != null)
                {
                    // Each lookup is repeated and null-checked, so a missing panel or background
                    // only skips its own animation.
                    findSprite(10, false).animate("", 0.25f, false, false);
                }

                // Fade out the background
                if (findWidget(1, false) != null)
                {
                    AnimUtil.fade(findWidget(1, false), 0.0f, 0.25f, 2);
                }

                // Update the bar button
                IconBarScene.setBadge(80, true);

                // The badge for bar button 80, the button show reveals, is set before the bar
                // refresh.
                IconBarScene.refreshBar();

                // Continue
                return 0;
            }

    // Override refresh
            @Override
            public final int refresh()
            {
                // Recalculate positions
                updateOffsets(0.0f);

                // updateOffsets does nothing once initialized, so a refresh after activate leaves
                // the layout as it is.
                return 0;
            }
}

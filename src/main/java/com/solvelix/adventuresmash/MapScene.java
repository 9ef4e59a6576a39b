/*
 * Runs the world-map screen. enter builds the scene, opens the WorldMap board at the player's
 * capped level and may show a loading overlay. The director's stepTime, count,
 * onTransitionFinished and transitionOut calls then drive zoom tweens to and from a BattleScreen.
 * The int state starts at 0, becomes 1 when arriving from Game, 3 when the transition finishes and
 * 2 once update has handled the post-arrival popups. Map taps reach handleEvent by widget id,
 * event-hub messages reach onEvent, and getMapped reuses the level-pin path.
 */
package com.solvelix.adventuresmash;

class MapScene extends BaseScreen implements GameHost, Interactive, IntMapper {

  /**
   * Shared across instances and handed out unchanged by getScene.
   */
  static ChainedSubtractorF sharedState;
  /**
   * Only state 3 makes update act; 1 is set when arriving from Game, 3 by onTransitionFinished, 2
   * after update's popup chain.
   */
  int state;
  /**
   * Assigned in enter; every method that touches the board assumes enter has already run.
   */
  WorldMap board;
  /**
   * Chapter and level are captured once in enter, so onExit reports the values from entry, not the
   * current ones.
   */
  int chapter;
  int levelIndex;
  /**
   * Mirrors the spinner's visibility, so update keeps polling the sync status only while the
   * spinner is shown.
   */
  boolean hudVisible;
  /**
   * Guards onBack so the chapter scene is entered at most once per map instance.
   */
  boolean introShown;

  MapScene() {
    this.state = 0;
    this.board = null;
    this.chapter = 0;
    // -1 until enter stores the capped level.
    this.levelIndex = -1;
    this.hudVisible = false;
    this.introShown = false;
  }

  /**
   * Runs per frame. In state 3, once the board reports state 1 and the scene is on top, it starts
   * the tutorial. If no tutorial is active, it shows at most one popup, the first whose GameState
   * check holds. It then moves to state 2 so the chain does not repeat.
   */
  @Override
  public final int update(float deltaTime) {
    // Once a pending sync finishes, this call hides the spinner and clears hudVisible, so it fires
    // only once per sync.
    if (this.hudVisible && !GameState.isSyncPending()) {
      this.updateHudVisibility();
    }

    if (this.state != 0 && this.state != 2) {
      // If the board or stacking order is not ready yet, nothing changes and the check repeats on
      // the next frame.
      if (this.state == 3 && this.board.getState() == 1 && this.isOnTop()) {
        TutorialLayer.startTutorial((GameHost) this);

        if (!TutorialLayer.isActive()) {
          if (GameState.hasTasks()) {
            new TournamentOutcome().showOutcome();
          } else if (GameState.canShowCard()) {
            new TournamentUnlockPanel().show();
          } else if (GameState.isWheelEnabled()) {
            new WheelScene().enter();
          } else if (GameState.isDailyBonusDue()) {
            new FacebookAdScreen().showConnectPopup(true);
          } else if (GameState.shouldShowReward()) {
            new RatingScreen().show();
          } else if (GameState.shouldShowPush()) {
            new NotifyDialog().show();
          } else if (GameState.shouldShowPush()) {
            EffectPlayer.play(1500, null, null, null);
          } else {
            OfferManager.showFirstOffer();
          }
        }

        // Set even when a tutorial took over, so the popup chain is skipped for this arrival.
        this.setState(2);
      }

      return 0;
    } else {
      return 0;
    }
  }

  public final int setState(int newState) {
    // Logging only on a real change keeps repeated setState calls with the same value from sending
    // duplicate feedback lines.
    if (this.state != newState) {
      this.state = newState;
      this.logState();
    }

    return 0;
  }

  /**
   * Dispatches taps by widget id from buildLayout: 471 movie pin, 481 token button, 413 level pin,
   * 452 avatar. Any other id is ignored.
   */
  @Override
  public final int handleEvent(int eventId, TouchEvent eventData1, TouchEvent eventData2) {
    if (eventId == 471) {
      if (eventData1.hasText()) {
        new CinematicScene().playMovie(eventData1.getText(), "map", true, false, false);
      }
    } else if (eventId == 481) {
      String soundName = eventData2.getText();
      // SWAP, STUN and SHUFFLE open the try-it reward; any other text opens the new-item reward.
      // The lookup key is the same text in every branch.
      if (soundName.compareTo("SWAP") == 0) {
        new TryItReward().open(this.board.getReward(eventData2.getText()));
      } else if (soundName.compareTo("STUN") == 0) {
        new TryItReward().open(this.board.getReward(eventData2.getText()));
      } else if (soundName.compareTo("SHUFFLE") == 0) {
        new TryItReward().open(this.board.getReward(eventData2.getText()));
      } else {
        new NewItemReward().open(null, this.board.getReward(eventData2.getText()));
      }
    } else if (eventId == 413) {
      if (eventData1.hasNumber()) {
        int levelId = eventData1.getInt();
        // A pin at the current capped level starts play. A lower pin opens the level-select screen
        // at that mission's corner. A higher pin does nothing.
        if (GameState.getLevelCapped(true) == levelId) {
          // A focused reward takes priority over starting the level: the chest jiggles instead,
          // and onExit stops that sound.
          if (this.board.hasFocusedReward()) {
            SoundSettings.playSound("chest_jiggle", 0, 0, false);
            this.board.focusReward();
          } else if (GameState.getLifeCount() <= 0) {
            new LivesPopup().setup(null, eventData1.getInt(), this);
          } else {
            Level levelData = Level.getLevel(levelId);
            if (levelData != null) {
              BattleScreen battle = new BattleScreen().startLevel(levelData, false, false, null, null, null, 0);
              // The high-score call takes the 1-based number, so levelId 4 reports Level 5. Only a
              // nonzero result pauses the battle and sends the analytics events.
              if (GameState.updateHighScore(levelId + 1, true) != 0) {
                battle.paused = true;
                if (levelId == 0) {
                  AnalyticsManager.trackEvent("Intro Level 1 Enter");
                }
                AnalyticsManager.getConfig("Started Level").addIntArg("Level", levelId + 1).show();
              }
            }
          }
        } else if (GameState.getLevelCapped(true) > eventData1.getNumber()) {
          Vec2 corner = this.board.getMissionCorner(eventData1.getInt());
          new LevelSelectScreen2().setup(eventData1.getInt(), corner.x, corner.y);
        }
      }
    } else if (eventId == 452) {
      String userId = eventData2.getText();
      // An empty user id is ignored rather than passed to the service.
      if (userId.length() != 0) {
        ServiceFacade.setUserId(userId);
      }
    }

    return 0;
  }

  @Override
  public final int applyState(PooledSlotWidget eventId, int eventData1, int eventData2, boolean eventData3) {
    return 0;
  }

  /**
   * Order matters: the layout must exist before the board opens and before findActor(70) and the
   * visibility check at the end. The root stays disabled until count re-enables it.
   */
  public final MapScene enter(boolean hitX1) {
    super.initScene("Map");
    this.logState();
    // A character sheet named after the id is loaded only for ids above 0, with smoothing switched
    // off.
    if (GameState.getCharacterId() > 0) {
      Texture sheet = TextureLoader.load("spritesheet/", "ch" + String.valueOf(GameState.getCharacterId()) + ".json", "art/", false);
      if (sheet != null) {
        sheet.setSmooth(false);
      }
    }

    this.resetContent();
    this.loadLayout();
    IconBarScene.relayoutBar();
    // onEvent reacts to 1001, 1009, 1010 and 1300 from these subscriptions.
    this.getEventHub().subscribe(1001);
    this.getEventHub().subscribe(1006);
    this.getEventHub().subscribe(1009);
    this.getEventHub().subscribe(1010);
    this.getEventHub().subscribe(1300);
    this.board = WorldMap.openLevel(this, 10, false);
    this.chapter = GameState.getCharacterId();
    this.levelIndex = GameState.getLevelCapped(false);
    // The board is positioned from the character id and the capped level captured just above.
    this.board.onTouchAt(GameState.getCharacterId(), this.levelIndex);
    ScreenManager.register(this);
    boolean showDialog = true;
    boolean queueDialog;
    // Returning from the Cinematic scene never queues the dialog; otherwise the caller's flag
    // decides.
    if (SceneDirector.getPreviousScene() != null && SceneDirector.getPreviousScene().getSceneName().compareTo("Cinematic") == 0) {
      queueDialog = false;
    } else {
      queueDialog = hitX1;
    }

    boolean sceneTransition;
    // Arriving from the Load scene shows no Overlay at all.
    if (SceneDirector.getPreviousScene() != null && SceneDirector.getPreviousScene().getSceneName().compareTo("Load") == 0) {
      sceneTransition = false;
      showDialog = false;
    } else {
      sceneTransition = true;
    }

    this.getRootLayer().setEnabled(false);
    if (sceneTransition) {
      // The last argument tells the overlay whether the scene left last was Game.
      new Overlay().showLoadDialog(this, queueDialog, showDialog, null, SceneDirector.getLastSceneName().compareTo("Game") == 0);
    }

    // Widget 70 is the spinner that buildLayout creates hidden.
    WheelSpinTween.obtain(this.findActor(70, true), 1.0F, -1);
    this.updateHudVisibility();
    return this;
  }

  @Override
  public final String getHostTag() {
    return "";
  }

  @Override
  public final int getHostType() {
    return 0;
  }

  @Override
  public final String getHostName() {
    return this.getSceneName();
  }

  @Override
  public final int getCurrentLevel() {
    return GameState.getLevelCapped(false);
  }

  @Override
  public final Board getBoard() {
    return null;
  }

  @Override
  public final int getHostFlags() {
    return 0;
  }

  /**
   * Ready as soon as a root layer exists.
   */
  @Override
  public final boolean isHostReady() {
    return this.getRootLayer() != null;
  }

  /**
   * 1300 and 1009 both do a full return to the map. 1010 resets the map and then runs onBack. 1001
   * only runs onBack.
   */
  @Override
  public final int onEvent(int eventId, TouchEvent eventData1, TouchEvent eventData2, TouchEvent eventData3) {
    if (eventId == 1300) {
      this.board.returnToMapFull();
    } else if (eventId == 1010) {
      this.board.returnToMapWithReset();
      this.onBack();
    } else if (eventId == 1009) {
      this.board.returnToMapFull();
    } else if (eventId == 1001) {
      this.onBack();
    }

    return 0;
  }

  /**
   * Builds two widget trees with the same ids, a 960x640 landscape root and a 640x960 portrait
   * root. This lets findActor and handleEvent work the same way in either orientation.
   */
  @Override
  public final int buildLayout() {
    Widget2 root = this.getLandscapeRoot();
    // Only the landscape panel is moved to layer -2; the portrait panel keeps its default layer.
    Widget2 layer = Widget2.addPanel(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 10, 0).setLayer(-2);
    layer.addGroup(0.0F, 0.0F, 640.0F, 640.0F, 96, 460, null);
    Widget2 pin = layer.addGroup(0.0F, 0.0F, 80.0F, 145.0F, 96, 410, null);
    pin = Widget2.addNode(pin, -40.0F, -145.0F, 80.0F, 145.0F, 0, 410);
    // Pin button 413 carries label 415; its taps arrive in handleEvent with the level number.
    Widget2.addLabel(Widget2.addButton(pin, 0.0F, 42.0F, 80.0F, 103.0F, 0, 413, "art/map_pin", "", false, 0.0F, false).setPivot(0.5F, 0.92F), -3.0F, -3.0F, 80.0F, 80.0F, 0, 415, "M", "hdr", 24.0F, 16777215, 9, 0, false);
    Widget2.addImage(pin, 0.0F, 0.0F, 80.0F, 145.0F, 0, 418, "art/map_stars0", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addImage(pin, 0.0F, 0.0F, 80.0F, 145.0F, 0, 417, "art/map_banner", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addImage(pin, 0.0F, 0.0F, 80.0F, 145.0F, 0, 416, "art/map_crown", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addParticles(pin, 40.0F, 73.0F, 1.0F, 1.0F, 0, 421, "particles/map_stars");
    Widget2.addImage(pin, 40.0F, 50.0F, 45.0F, 45.0F, 0, 422, "art/pointer", -1, 0.0F, 0.0F, 1.0F, 1.0F).setRotation(135.0F);
    Widget2 girl = layer.addGroup(0.0F, 0.0F, 60.0F, 60.0F, 96, 440, null);
    Widget2.addImage(girl, -16.0F, -32.0F, 32.0F, 32.0F, 96, 442, "art/map_girl", -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.5F, 1.0F);
    Widget2.addTextBlock(girl, 0.0F, 0.0F, 1.0F, 1.0F, 96, 443, "", "", "", "");
    Widget2 avatar = layer.addGroup(0.0F, 0.0F, 102.0F, 137.0F, 96, 450, null);
    avatar = Widget2.addNode(avatar, -100.0F, -110.0F, 60.0F, 60.0F, 0, 450).setPivot(1.0F, 1.0F);
    Widget2.addPanel(avatar, 3.0F, 3.0F, 48.0F, 48.0F, 0, 0, 0);
    Widget2.addButton(avatar, 3.0F, 3.0F, 48.0F, 48.0F, 0, 452, "", "", false, 0.0F, false);
    Widget2.addImage(avatar, 3.0F, 3.0F, 48.0F, 48.0F, 0, 452, "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addImage(avatar, 0.0F, 0.0F, 54.0F, 54.0F, 0, 453, "art/frame_border", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addImage(avatar, 40.0F, -5.0F, 19.0F, 19.0F, 0, 454, "art/chat_icon", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2 movie = layer.addGroup(0.0F, 0.0F, 80.0F, 145.0F, 96, 470, null);
    Widget2.addButton(movie, -40.0F, -145.0F, 80.0F, 145.0F, 0, 471, "art/map_pin_movie", "", false, 0.0F, false);
    Widget2 tokenGroup = layer.addGroup(0.0F, 0.0F, 30.0F, 30.0F, 96, 480, null);
    Widget2 tokenButton = Widget2.addButton(tokenGroup, -15.0F, -30.0F, 30.0F, 30.0F, 0, 481, "", "button_1", true, 0.0F, false).setPivot(0.5F, 0.5F);
    Widget2.addImage(tokenButton, 0.0F, 0.0F, 30.0F, 30.0F, 0, 482, "art/token_box3", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addImage(tokenGroup, 0.0F, -23.0F, 15.0F, 15.0F, 0, 483, "art/pointer", -1, 0.0F, 0.0F, 1.0F, 1.0F).setRotation(135.0F);
    // Spinner 70 starts hidden; updateHudVisibility shows it while a sync is pending.
    Widget2.addImage(root, 4.0F, 4.0F, 64.0F, 64.0F, 112, 70, "art/spinner2", -1, 0.5F, 0.5F, 1.0F, 1.0F).setVisible(false);
    // The portrait tree repeats the landscape one. Its background group is 960x960 instead of
    // 640x640, and its token box is 50 instead of 30 with offsets scaled to match.
    root = this.getPortraitRoot();
    layer = Widget2.addPanel(root, 0.0F, 0.0F, 640.0F, 960.0F, 0, 10, 0);
    layer.addGroup(0.0F, 0.0F, 960.0F, 960.0F, 96, 460, null);
    pin = layer.addGroup(0.0F, 0.0F, 80.0F, 145.0F, 96, 410, null);
    pin = Widget2.addNode(pin, -40.0F, -145.0F, 80.0F, 145.0F, 0, 410);
    Widget2.addLabel(Widget2.addButton(pin, 0.0F, 42.0F, 80.0F, 103.0F, 0, 413, "art/map_pin", "", false, 0.0F, false).setPivot(0.5F, 0.92F), -3.0F, -3.0F, 80.0F, 80.0F, 0, 415, "M", "hdr", 24.0F, 16777215, 9, 0, false);
    Widget2.addImage(pin, 0.0F, 0.0F, 80.0F, 145.0F, 0, 418, "art/map_stars0", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addImage(pin, 0.0F, 0.0F, 80.0F, 145.0F, 0, 417, "art/map_banner", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addImage(pin, 0.0F, 0.0F, 80.0F, 145.0F, 0, 416, "art/map_crown", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addParticles(pin, 40.0F, 73.0F, 1.0F, 1.0F, 0, 421, "particles/map_stars");
    Widget2.addImage(pin, 40.0F, 50.0F, 45.0F, 45.0F, 0, 422, "art/pointer", -1, 0.0F, 0.0F, 1.0F, 1.0F).setRotation(135.0F);
    girl = layer.addGroup(0.0F, 0.0F, 60.0F, 60.0F, 96, 440, null);
    Widget2.addImage(girl, -16.0F, -32.0F, 32.0F, 32.0F, 96, 442, "art/map_girl", -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.5F, 1.0F);
    Widget2.addTextBlock(girl, 0.0F, 0.0F, 1.0F, 1.0F, 96, 443, "", "", "", "");
    avatar = layer.addGroup(0.0F, 0.0F, 102.0F, 137.0F, 96, 450, null);
    avatar = Widget2.addNode(avatar, -100.0F, -110.0F, 60.0F, 60.0F, 0, 450).setPivot(1.0F, 1.0F);
    Widget2.addPanel(avatar, 3.0F, 3.0F, 48.0F, 48.0F, 0, 0, 0);
    Widget2.addButton(avatar, 3.0F, 3.0F, 48.0F, 48.0F, 0, 452, "", "", false, 0.0F, false);
    Widget2.addImage(avatar, 3.0F, 3.0F, 48.0F, 48.0F, 0, 452, "", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addImage(avatar, 0.0F, 0.0F, 54.0F, 54.0F, 0, 453, "art/frame_border", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addImage(avatar, 40.0F, -5.0F, 19.0F, 19.0F, 0, 454, "art/chat_icon", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    movie = layer.addGroup(0.0F, 0.0F, 80.0F, 145.0F, 96, 470, null);
    Widget2.addButton(movie, -40.0F, -145.0F, 80.0F, 145.0F, 0, 471, "art/map_pin_movie", "", false, 0.0F, false);
    tokenGroup = layer.addGroup(0.0F, 0.0F, 50.0F, 50.0F, 96, 480, null);
    tokenButton = Widget2.addButton(tokenGroup, -25.0F, -50.0F, 50.0F, 50.0F, 0, 481, "", "button_1", true, 0.0F, false).setPivot(0.5F, 0.5F);
    Widget2.addImage(tokenButton, 0.0F, 0.0F, 50.0F, 50.0F, 0, 482, "art/token_box3", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addImage(tokenGroup, 0.0F, -35.0F, 25.0F, 25.0F, 0, 483, "art/pointer", -1, 0.0F, 0.0F, 1.0F, 1.0F).setRotation(135.0F);
    Widget2.addImage(root, 4.0F, 4.0F, 64.0F, 64.0F, 112, 70, "art/spinner2", -1, 0.5F, 0.5F, 1.0F, 1.0F).setVisible(false);
    this.updateLayout(0.0F);
    return 0;
  }

  @Override
  public final int getCount(String tagName) {
    return 0;
  }

  @Override
  public final boolean isReady() {
    return this.isOnTop();
  }

  /**
   * Only "back" resolves, to the icon bar's graphic; every other id returns null.
   */
  @Override
  public final Widget findWidget(String widgetId) {
    if (widgetId.compareTo("back") == 0) {
      return IconBarScene.getIconGraphic();
    } else {
      return null;
    }
  }

  @Override
  public final ChainedSubtractorF getScene() {
    return sharedState;
  }

  /**
   * When arriving from Game, it forces a 0.5 second transition and zooms out from the battle's
   * board frame. Otherwise it only resets and syncs the board.
   */
  @Override
  public final float stepTime(float stepOverride) {
    boolean isGameActive = SceneDirector.getPreviousScene() != null && SceneDirector.getPreviousScene().getSceneName().compareTo("Game") == 0;
    float transitionDuration = super.stepTime(isGameActive ? 0.5F : stepOverride);
    if (isGameActive) {
      // The cast assumes a previous scene named Game is a BattleScreen.
      BattleScreen battle = StringUtils.cast(BattleScreen.class, SceneDirector.getPreviousScene());
      this.board.resetZoom();
      this.board.updateCameraFromPanel();
      Vec2 panelOffset = this.board.getPanelOffset();
      float scale = this.board.getPanelScale();
      // Dividing by the battle's portrait width gives the relative scale. For example, a panel
      // scale of 320 over a width of 640 gives 0.5, so the root starts at setScale(2, 2).
      scale /= battle.getPortraitWidth();
      Vec2 framePosition = battle.drawBoardFrame(panelOffset, scale, transitionDuration);
      this.getRootLayer().setPosition(framePosition.x, framePosition.y);
      // The anchor is the panel offset as a fraction of the root's size, so scaling pivots around
      // the focused panel.
      this.getRootLayer().setAnchor(panelOffset.x / this.getRootLayer().getWidth(), panelOffset.y / this.getRootLayer().getHeight());
      this.getRootLayer().setScale(1.0F / scale, 1.0F / scale);
      Tweener.moveTo(this.getRootLayer(), panelOffset.x, panelOffset.y, transitionDuration, 2);
      MoveAction.createFor(this.getRootLayer(), 1.0F, 1.0F, transitionDuration, 2);
      // State 1 marks an arrival from Game; onTransitionFinished later moves it to 3.
      this.setState(1);
      this.board.refreshStage(false);
    } else {
      this.board.resetZoom();
      this.board.syncStage();
      this.board.updateCameraFromPanel();
    }

    return transitionDuration;
  }

  public final int logState() {
    // Sends the state and current character id as a feedback line.
    HockeyAppBridge.sendFeedback("MapScene state=" + String.valueOf(this.state) + ", chapter=" + String.valueOf(GameState.getCharacterId()));
    return 0;
  }

  /**
   * Always reports the back press as handled, even after the first call has already entered the
   * chapter scene.
   */
  @Override
  public final boolean onBack() {
    if (!this.introShown) {
      new ChapterScene().enter(true, false, false);
      // Input is disabled so the map takes no taps while the chapter scene takes over.
      this.setInputEnabled(false);
      this.introShown = true;
    }

    return true;
  }

  // Shows the loading spinner while free mode is active.
  public final int updateHudVisibility() {
    // Spinner visibility and hudVisible follow GameState.isSyncPending exactly.
    Widget spinner = this.findActor(70, true);
    if (GameState.isSyncPending()) {
      spinner.setVisible(true);
      this.hudVisible = true;
    } else {
      spinner.setVisible(false);
      this.hudVisible = false;
    }

    return 0;
  }

  /**
   * When the next scene is Game, it zooms into the chosen level over a fixed 0.5 seconds and fades
   * the root to 0. Otherwise the base transition uses the given delta.
   */
  @Override
  public final int transitionOut(float deltaTime) {
    if (SceneDirector.getNextScene() != null && SceneDirector.getNextScene().getSceneName().compareTo("Game") == 0) {
      super.transitionOut(0.5F);
      BattleScreen battle = StringUtils.cast(BattleScreen.class, SceneDirector.getNextScene());
      // With a battle target set, focus goes to the capped level; otherwise to the battle's
      // 1-based level number minus 1.
      if (battle.getTarget() != null) {
        this.board.focusOnStage(GameState.getLevelCapped(false));
      } else {
        this.board.focusOnStage(battle.getLevelData().levelNumber - 1);
      }

      Vec2 panelOffset = this.board.getPanelOffset();
      float scale = this.board.getPanelScale();
      scale /= battle.getPortraitWidth();
      Vec2 castTarget = battle.drawCastLine(panelOffset, scale, 0.5F);
      this.getRootLayer().setPosition(panelOffset.x, panelOffset.y);
      this.getRootLayer().setAnchor(panelOffset.x / this.getRootLayer().getWidth(), panelOffset.y / this.getRootLayer().getHeight());
      Tweener.moveTo(this.getRootLayer(), castTarget.x, castTarget.y, 0.5F, 2);
      // The inverse of stepTime's zoom: the root scales toward 1/scale while it moves to the
      // battle's cast target.
      MoveAction.createFor(this.getRootLayer(), 1.0F / scale, 1.0F / scale, 0.5F, 2);
      AnimUtil.fade(this.getRootLayer(), 0.0F, 0.5F, 2);
    } else {
      super.transitionOut(deltaTime);
    }

    return 0;
  }

  @Override
  public final int suspend(boolean force) {
    return 0;
  }

  /**
   * Called once the map is shown: re-enables the root disabled in enter and requests a sync.
   * Without a character id of at least 1, it sends the player to the chapter scene through onBack.
   */
  @Override
  public final int count() {
    this.getRootLayer().setEnabled(true);
    this.setShown(true);
    GameState.maybeSync(0);
    if (GameState.getCharacterId() >= 1) {
      IconBarScene.showButton(7991531, false);
      IconBarScene.setLabels("", "all");
      TournamentManager.setStateActive();
      // A pending tournament close is cleared before the list screen opens, so it opens only once.
      if (TournamentManager.isClosing()) {
        TournamentManager.setClosing(false);
        new TournamentListScreen().enter();
      }
    } else {
      this.onBack();
    }

    MusicController2.playTrack("music_start", true);
    return 0;
  }

  /**
   * Reports the chapter and level captured at entry, stops the chest sound and unloads the board.
   * Board methods are not valid after this.
   */
  @Override
  public final int onExit() {
    this.board.notifyDecorations(this.chapter, this.levelIndex);
    SoundSettings.stopSound("chest_jiggle", 0);
    this.board.unloadLevel();
    return 0;
  }

  /**
   * Reports the root layer's busy state.
   */
  @Override
  public final boolean isEmpty() {
    return this.getRootLayer().isBusy();
  }

  @Override
  public final int onTransitionFinished() {
    // Clears the position and anchor left behind by the zoom tweens, and fits the root to the view
    // again: the tweens end at scale 1, which is the layout's own size, not the view's.
    this.getRootLayer().setPosition(0.0F, 0.0F);
    this.getRootLayer().setAnchor(0.0F, 0.0F);
    this.fitToView();
    // State 3 lets update run the post-arrival popup chain.
    this.setState(3);
    return 0;
  }

  @Override
  public final int getMapped(int widgetId) {
    // With no lives left, nothing happens, so the lives popup from the pin path is never reached
    // here. Otherwise the id is wrapped as a number event and follows the level-pin path in
    // handleEvent.
    if (GameState.getLifeCount() > 0) {
      this.handleEvent(413, TouchEvent.ofNumber(widgetId), null);
    }

    return 0;
  }
}

/*
 * Full-screen cutscene that plays either a skeleton animation or a movie file, then moves on to
 * the map, chapter or login-load screen named by nextScreen. playMovie loads the media into widget
 * 10 and, unless told to skip, shows the load dialog; onStart then starts playback and schedules
 * state 2 for when it ends. setState, the timer in update and runState form a small state machine:
 * state 2 fades in the NEXT button (widget 20) and state 3 leaves the scene. A tap, or finishScene
 * called while a timer is pending, shortens that timer so the change runs on the next update.
 */
package com.solvelix.adventuresmash;

class CinematicScene extends BaseScreen implements Interactive {
    static ChainedSubtractorF cachedScreen;
    String nextScreen = "";
    String movieName = "";
    SpineActor movie = null;
    float timer = 0.0f;
    MovieView movieView = null;
    /**
     * 1 at start, 2 once playback ends and the button shows, 3 when leaving.
     */
    int state = 1;

    public final int runState() {
        int current = this.state;
        if (current == 3) {
            this.finishScene();
        } else if (current == 2) {
            AnimUtil.fade(this.getWidget(20, false), 1.0f, 0.33f, 65536);
        }

        return 0;
    }

    @Override
    public final int update(float delta) {
        if (this.timer > 0.0f) {
            this.timer -= delta;
            if (this.timer <= 0.0f) {
                this.timer = 0.0f;
                this.runState();
            }
        }

        return 0;
    }

    public final int setState(int newState, float delay) {
        if (this.state != newState) {
            this.state = newState;
            // A positive delay hands runState to update; zero or less runs it at once. Setting the
            // current state again does nothing, even with a new delay.
            if (delay > 0.0f) {
                this.timer = delay;
            } else {
                this.runState();
            }
        }

        return 0;
    }

    @Override
    public final int onMessage(int message, TouchEvent first, TouchEvent second) {
        if (message != 20) {
            if (message == 1) {
                // Message 1 cuts any pending delay to 0.001 so the queued state runs on the next
                // update.
                if (this.timer > 0.0f) {
                    this.timer = 0.001f;
                }
            }
        } else {
            SoundSettings.playSound("button_1", 0, 0, false);
            TimedSprite.spawn(this.getWidget(20, false), 1, 1.25f, 0.2f, 16777215, 131072);
            // After 0.15 seconds update calls runState, which calls finishScene with the timer
            // back at zero, so it navigates.
            this.setState(3, 0.15f);
        }

        return 0;
    }

    public final CinematicScene playMovie(String movieName, String nextScreen, boolean useSpine, boolean dialogFlag, boolean skipDialog) {
        super.setTag("Cinematic");
        this.nextScreen = nextScreen;
        this.movieName = movieName;
        this.resetLayout();
        this.resetContent();
        this.setFrameRate(30);
        ScreenManager.register(this);
        if (useSpine) {
            this.movie = this.findSpine(10, true);
            this.movie.loadSkeleton(movieName, movieName, "", "");
            this.movie.applyEvent(null, false);
            this.movie.setVisible(true);
            // A failed skeleton leaves before the icon bar is laid out; finishScene navigates at
            // once because no timer is running yet.
            if (this.movie.isFailed()) {
                this.finishScene();
                ScreenManager.unregister(this);
                return this;
            }
        } else {
            this.movieView = this.findSpine(10, true);
            this.movieView.setVisible(true);
            this.movieView.load("movies/" + movieName + "/" + movieName, "movies/" + movieName + "/");
            // Clearing movieView makes the check below treat the scene as empty and leave.
            if (!this.movieView.isLoaded()) {
                this.movieView = null;
            }
        }

        IconBarScene.relayoutBar();
        if (this.movie == null && this.movieView == null) {
            this.finishScene();
            ScreenManager.unregister(this);
        } else {
            IconBarScene.setBarVisibleStatic(false);
            if (this.movie != null) {
                this.movie.resumeAnimation();
            }

            if (this.movieView != null) {
                this.movieView.begin();
            }

            if (!skipDialog) {
                // dialogFlag only changes the second argument passed to showLoadDialog.
                if (dialogFlag) {
                    (new Overlay()).showLoadDialog(this, true, true, null, false);
                } else {
                    (new Overlay()).showLoadDialog(this, false, true, null, false);
                }
            }
        }

        return this;
    }

    @Override
    public final int buildUi() {
        Widget2 landscape = this.getLandscapeRoot();
        // The landscape and portrait roots get the same widgets. Ids 10 (the media slot) and 20
        // (the hidden NEXT button) must exist in both, because findSpine(10) and getWidget(20)
        // look them up.
        Widget2.add(Widget2.add(landscape, 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, 0), 0.0f, 0.0f, 960.0f, 640.0f, 0, 1, "", "", false, 0.0f, false);
        Widget2.add(landscape, 0.0f, 0.0f, 960.0f, 540.8451f, 6174, 10, "", "").setVisible(false);
        Widget2.add(landscape, 0.0f, 0.0f, 1.12f, 1.12f, 126, 10, "", "", "", "").setVisible(false);
        Widget2.add(Widget2.add(landscape, 0.0f, 29.0f, 219.0f, 100.0f, 124, 20, "art/button_2", "button_1", true, 0.0f, false).setOrigin(0.5f, 0.5f).setVisible(false), 0.0f, 0.0f, 219.0f, 100.0f, 0, 20, "NEXT", "hdr", 40.0f, 16777215, 9, 0, false);
        Widget2 portrait = this.getPortraitRoot();
        Widget2.add(Widget2.add(portrait, 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, 0), 0.0f, 0.0f, 640.0f, 960.0f, 0, 1, "", "", false, 0.0f, false);
        Widget2.add(portrait, 0.0f, 0.0f, 960.0f, 540.8451f, 6174, 10, "", "").setVisible(false);
        Widget2.add(portrait, 0.0f, 0.0f, 1.12f, 1.12f, 126, 10, "", "", "", "").setVisible(false);
        Widget2.add(Widget2.add(portrait, 0.0f, 29.0f, 219.0f, 100.0f, 124, 20, "art/button_2", "button_1", true, 0.0f, false).setOrigin(0.5f, 0.5f).setVisible(false), 0.0f, 0.0f, 219.0f, 100.0f, 0, 20, "NEXT", "hdr", 40.0f, 16777215, 9, 0, false);
        this.layout(0.0f);
        return 0;
    }

    @Override
    public final int tick(float delta) {
        super.tick(delta * 1.0f);
        return 0;
    }

    @Override
    public final ChainedSubtractorF getScene() {
        return cachedScreen;
    }

    @Override
    public final boolean finishScene() {
        // With a delay pending this only shortens it. If the pending change is state 3, runState
        // calls back here with the timer at zero.
        if (this.timer > 0.0f) {
            this.timer = 0.001f;
        } else {
            String target;
            // "map" and any unrecognised target both go to the map.
            if ((target = this.nextScreen).compareTo("map") == 0) {
                (new MapScene()).enter(true);
            } else if (target.compareTo("chapter") == 0) {
                (new ChapterScene()).enter(true, false, false);
            } else if (target.compareTo("load") == 0) {
                (new LoginLoadScene()).enter();
            } else {
                (new MapScene()).enter(true);
            }

            // The NEXT button fades out over 0.33 seconds once the target screen has been entered.
            AnimUtil.fade(this.getWidget(20, false), 0.0f, 0.33f, 131072);
            this.setInteractive(false);
        }

        return true;
    }

    @Override
    public final int onStart() {
        IconBarScene.setBarVisibleStatic(true);
        this.setInputBlocked(true);
        MusicController2.playTrack("", true);
        if (this.movie != null) {
            String target;
            IndexRange chapter;
            if (this.movie.isFailed()) {
                // A failed skeleton goes straight to the target, passing false where finishScene
                // passes true, and skips the state machine.
                if ((target = this.nextScreen).compareTo("map") == 0) {
                    (new MapScene()).enter(false);
                } else if (target.compareTo("chapter") == 0) {
                    (new ChapterScene()).enter(false, false, false);
                } else if (target.compareTo("load") == 0) {
                    (new LoginLoadScene()).enter();
                } else {
                    (new MapScene()).enter(false);
                }

                return 0;
            }

            int chapterIndex = GameState.getCharacterId() - 1;
            // The chapter title is added only for map targets and a character id of at least 1,
            // which becomes a zero-based chapter index.
            if (chapterIndex >= 0 && this.nextScreen.compareTo("map") == 0) {
                chapter = BoardRules.getChapterClamped(chapterIndex);
                if (chapter != null) {
                    Widget title = Widget.create(this.movie, 0, 0.0f, 0.0f, 100.0f, 50.0f, MiscUtils.toUpper(chapter.name), "hdr", 45.0f, 16777215, 8, 0, false);
                    title.setOrigin(0.5f, 0.5f);
                    title.setVisible(false);
                    float textWidth = title.getTextWidth();
                    // Titles whose text is wider than 500 get 70% of the text width, others a
                    // fixed 500: text width 800 gives 560, text width 300 gives 500.
                    if (textWidth > 500.0f) {
                        title.setWidth(textWidth * 0.7f);
                    } else {
                        title.setWidth(500.0f);
                    }

                    title.setAutoSize(true);
                    this.movie.attachNode(title, "title", "Title", 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, true, false);
                }
            }

            this.movie.unpause();
            // The one-shot "animation" track plays first, then "idle" is set to loop.
            this.movie.playAnimation("animation", false, -1.0f, false);
            this.movie.setAnimation("idle", true, 0.0f, false);
            int stars = GameState.getStarsSpent();
            // Stars 1 and 2 select two alternate skins; any other count keeps the default.
            if (stars == 1) {
                this.movie.setSkin("luke");
            } else if (stars == 2) {
                this.movie.setSkin("girl");
            }

            if (this.movie.getCurrentTrack() != null) {
                // State 2, and with it the NEXT button, is scheduled for the end of the current
                // track, or 0.1 seconds out when there is none.
                this.setState(2, this.movie.getCurrentTrack().duration);
            } else {
                this.setState(2, 0.1f);
            }
        }

        if (this.movieView != null) {
            this.movieView.play();
            this.setState(2, this.movieView.getDuration());
        }

        return 0;
    }

    /**
     * The scene is shown (the load dialog hands over): the movie starts.
     */
    @Override
    public final int count() {
        return this.onStart();
    }

    @Override
    public final int onExit() {
        if (this.movie != null) {
            this.movie.fireEvent(null);
        }

        return 0;
    }

    @Override
    public final boolean isReady() {
        // Ready when there is no icon bar instance, or when that instance is ready itself.
        return IconBarScene.instance == null || IconBarScene.instance.isReady();
    }

    /**
     * The game's frames run at rate a second from here on.
     */
    public final int setFrameRate(int rate) {
        BaseApp.getInstance().setSpeed(rate);
        return 0;
    }
}

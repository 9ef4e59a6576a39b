/*
 * Runs the single tutorial overlay: finds a lesson step, shows it in one of four prebuilt message
 * panels with a pointer or arrow and highlighted pieces, and fades it all away when the player
 * dismisses it. The static entry points create the shared instance and hand it a step. The
 * per-frame update and `setState` then move the instance through five states. It waits until the
 * step's widget stops moving, fades the panel in, enables dismissal after a short delay, fades
 * everything out, and either starts a queued step or hides the root. Layout, highlight and pointer
 * placement are recomputed on show and on `refresh`.
 */
package com.solvelix.adventuresmash;

class TutorialLayer extends BaseScreen {
    /**
     * Each panel built in `buildLayers` reuses the same child ids (header text, icon frame, OK
     * button, hand, reward icon, totem), so lookups for those children go through `target` to
     * reach the active panel's copy rather than `findNode` on the whole screen.
     */
    static final int ID_ARROW = 60;
    static final int ID_GOTIT_BUTTON = 35;
    static final int ID_HEADER_TEXT = 40;
    static final int ID_ICON_FRAME = 41;
    static final int ID_MSG_PANEL_CARD = 12;
    static final int ID_MSG_PANEL_CARD_TOP = 13;
    static final int ID_MSG_PANEL_MESSAGE_ONLY = 10;
    static final int ID_MSG_PANEL_MESSAGE_TOP = 11;
    static final int ID_OK_BUTTON = 50;
    static final int ID_HAND_PARTICLES = 55;
    static final int ID_POINTER = 61;
    static final int ID_REWARD_ICON = 56;
    static final int ID_TOTEM = 57;
    static final int ID_TUTOR_HAND = 45;
    /**
     * The shared overlay is created lazily by `ensureInstance`, and only when
     * `GameState.canPlayOnline()` allows it. Every static helper checks it for null first.
     */
    static TutorialLayer instance = null;
    static ChainedSubtractorF scene = null;
    /**
     * Seconds left before a tap can dismiss the panel. It is set to 0.5 on entering states 2 and 3
     * and counts down only in state 1.
     */
    float delay = 0.0F;
    /**
     * Vertical space below the OK button inside the panel, measured in the overlay's units.
     * `layoutOnScreen` scales it to screen pixels.
     */
    float gap = 0.0F;
    /**
     * Highlight widgets currently over the step's pieces. `clearEffects` empties this list every
     * time.
     */
    NodeList highlights = new NodeList().init();
    /**
     * Seconds the step's widget has stayed still while in state 2. The panel is shown once this
     * passes 0.2.
     */
    float idleTimer = 0.0F;
    LessonStep currentTutorial = null;
    /**
     * Highlights that are fading out. They are recycled by `update` only after they stop reporting
     * flag 0.
     */
    NodeList finishedEffects = new NodeList().init();
    /**
     * Last seen position of the step's widget. A change between frames restarts the idle wait.
     */
    float lastX = 0.0F;
    float lastY = 0.0F;
    /**
     * Drives the hand-arrow node between two points for steps that move tiles. It is created in
     * `init` and reset by each `beginStep`.
     */
    PulseEffect arrow = null;
    /**
     * Whichever of the pointer or arrow node `updatePointer` last chose. Its screen size feeds the
     * panel layout, and `finish` fades it.
     */
    Widget pointer = null;
    /**
     * Step found while the overlay was in state 4. `setState(0)` starts it and `beginStep` clears
     * it.
     */
    LessonStep queuedTutorial = null;
    /**
     * 0 is idle or hidden. 2 means waiting for the step's widget to settle. 3 means fading in. 1
     * means shown, with the dismiss delay running. 4 means fading out.
     */
    int state = 0;
    /**
     * The panel chosen for the current step. `beginStep(null)` leaves it unchanged, so it can
     * still point at the last panel.
     */
    NineSliceSprite target = null;

    /**
     * Returns false without doing anything while a step is waiting, fading in or shown (states 2,
     * 3 and 1). Otherwise it looks up and queues a step when online play is allowed.
     */
    public static boolean startTutorial(GameHost sender) {
        boolean ret;
        if (instance != null && (instance.state == 1 || instance.state == 2 || instance.state == 3)) {
            ret = false;
        } else {
            if (GameState.canPlayOnline()) {
                ensureInstance();
                instance.queueTutorial(sender);
            }
            // True if the overlay left idle, including the case where the step was only queued
            // behind a fade-out in state 4.
            ret = isActive();
        }
        return ret;
    }

    /**
     * Same guards and result as `startTutorial`. The step is looked up from the action and
     * variables instead of from the sender alone.
     */
    public static boolean startTutorialAt(GameHost other, int action, SearchableArray vars) {
        boolean ret;
        if (instance != null && (instance.state == 1 || instance.state == 2 || instance.state == 3)) {
            ret = false;
        } else {
            if (GameState.canPlayOnline()) {
                ensureInstance();
                instance.queueTutorialAt(other, action, vars);
            }
            ret = isActive();
        }
        return ret;
    }

    /**
     * Always returns 0. It creates nothing when online play is not allowed, so callers must still
     * null-check `instance`.
     */
    public static int ensureInstance() {
        if (GameState.canPlayOnline() && instance == null) {
            instance = new TutorialLayer().init();
        }
        return 0;
    }

    public static boolean isActive() {
        return instance != null && instance.state != 0;
    }

    /**
     * Has no effect when there is no instance or it is idle. `finish` itself ignores state 4.
     */
    public static int stopIfActive() {
        if (!(instance == null || instance.state == 0)) {
            instance.finish();
        }
        return 0;
    }

    /**
     * Note that state 1 is not included here, while the fade-out state 4 is.
     */
    public static boolean isInteractive() {
        return instance != null && (instance.state == 3 || instance.state == 2 || instance.state == 4);
    }

    @Override
    public final int update(float dt) {
        if (this.state == 3) {
            // The fade-in started by `advance` ends when node 1 stops reporting flag 0. The
            // overlay then becomes shown (state 1).
            if (!findNode(1, false).hasFlag(0)) {
                setState(1);
            }
        } else {
            if (this.state == 4) {
                // The fade-out from `finish` ends the same way. `setState(0)` then starts a queued
                // step or hides the overlay.
                if (!findNode(1, false).hasFlag(0)) {
                    setState(0);
                }
            } else {
                if (this.state == 1) {
                    // The OK button is faded in only on the frame the delay crosses zero. The same
                    // crossing lets `onButtonClicked` accept taps.
                    if (this.delay > 0.0F) {
                        this.delay -= dt;
                        if (this.delay <= 0.0F) {
                            Widget button = this.target.findButton(ID_OK_BUTTON, true);
                            if (button != null) {
                                AnimUtil.fade(button, 1.0F, 0.25F, 65538);
                            }
                        }
                    }
                }
            }
        }
        // Recycles from the front and stops at the first entry still reporting flag 0. Later
        // entries wait even if already done, which keeps removal in insertion order.
        while (this.finishedEffects.size() > 0) {
            Widget eff = this.finishedEffects.get(0);
            boolean later = 0 != 0;
            if (eff.hasFlag(0)) {
                later |= true;
            }
            if (!later) {
                eff.recycle();
                this.finishedEffects.remove(eff);
            } else {
                break;
            }
        }
        // A moved widget records its new place and restarts the wait. A still one accumulates `dt`
        // until the timer exceeds 0.2. With dt 0.08 the timer reads 0.08, 0.16, 0.24, so the
        // fourth still frame places the panel and calls `advance`, which shows it.
        if (this.state == 2) {
            if (this.currentTutorial != null && this.currentTutorial.isRunning() && this.target != null) {
                Widget widget = this.currentTutorial.getWidget();
                if (widget != null && (this.lastX != widget.getX() || this.lastY != widget.getY())) {
                    this.lastX = widget.getX();
                    this.lastY = widget.getY();
                    this.idleTimer = 0.0F;
                } else if (this.idleTimer > 0.2F) {
                    Vec2 v = layoutOnScreen();
                    if (v != null) {
                        placeTarget(v);
                    }
                    updateButtons();
                    advance();
                } else {
                    this.idleTimer += dt;
                }
            }
        }
        return 0;
    }

    /**
     * Stores the new state, then runs its entry work. State 3 shows the root. States 2 and 3 hide
     * the OK button and arm the 0.5 s delay. State 0 starts the queued step or clears the current
     * one and hides the root. States 1 and 4 only store the value.
     */
    public final int setState(int st) {
        this.state = st;
        if (this.state == 3) {
            getRootNode().setVisible(true);
            this.delay = 0.5F;
            Widget ok = this.target.findButton(ID_OK_BUTTON, true);
            if (ok != null) {
                ok.setVisible(false);
            }
        } else {
            if (this.state == 2) {
                // `currentTutorial` and `target` must already be set here. `advance` only enters
                // state 2 when both are non-null.
                Widget widget = this.currentTutorial.getWidget();
                if (widget != null) {
                    this.lastX = widget.getX();
                    this.lastY = widget.getY();
                }
                this.idleTimer = 0.0F;
                this.delay = 0.5F;
                Widget ok2 = this.target.findButton(ID_OK_BUTTON, true);
                if (ok2 != null) {
                    ok2.setVisible(false);
                }
            } else {
                // A queued step starts at once through `beginStep` and `advance`, which puts the
                // overlay straight back into state 2.
                if (this.state == 0) {
                    if (this.queuedTutorial != null) {
                        beginStep(this.queuedTutorial);
                        if (this.currentTutorial != null) {
                            advance();
                        }
                    } else {
                        getRootNode().setVisible(false);
                        this.currentTutorial = null;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public final int onButtonClicked(int button, TouchEvent evt, TouchEvent body) {
        if (button == ID_OK_BUTTON || button == ID_GOTIT_BUTTON) {
            if (this.delay <= 0.0F) {
                SoundSettings.playSound("button_1", 0, 0, false);
                // The spawn effect is anchored on the OK button even when the tap came from the
                // tap-anywhere button.
                TimedSprite.spawn(this.target.findButton(ID_OK_BUTTON, true), 1, 1.25F, 0.2F, 16777215, 131072);
                finish();
            }
        }
        return 0;
    }

    /**
     * Accepts a new step only while idle or fading out. When idle, the step starts right away.
     * During the fade-out it replaces any queued step, including with null, and `setState(0)`
     * picks it up.
     */
    public final int queueTutorial(GameHost sender) {
        if (this.state == 0 || this.state == 4) {
            LessonStep tutorial = TutorialManager.findLessonGlobal(sender);
            if (this.state == 0) {
                if (tutorial != null) {
                    beginStep(tutorial);
                }
                // Checks the field rather than the lookup result, so a null lookup leaves whatever
                // step is current untouched.
                if (this.currentTutorial != null) {
                    advance();
                }
            } else {
                this.queuedTutorial = tutorial;
            }
        }
        return 0;
    }

    /**
     * Same flow as `queueTutorial`, using the action-specific lookup.
     */
    public final int queueTutorialAt(GameHost other, int action, SearchableArray vars) {
        if (this.state == 0 || this.state == 4) {
            LessonStep tutorial = TutorialManager.findLessonWithGlobal(other, action, vars);
            if (this.state == 0) {
                if (tutorial != null) {
                    beginStep(tutorial);
                }
                if (this.currentTutorial != null) {
                    advance();
                }
            } else {
                this.queuedTutorial = tutorial;
            }
        }
        return 0;
    }

    /**
     * Makes `tutorial` the current step and prepares its panel. A null argument only clears the
     * current and queued steps, leaving the panels as they were. The previous step's pending
     * changes are applied before it is replaced.
     */
    public final int beginStep(LessonStep tutorial) {
        this.queuedTutorial = null;
        if (!(this.currentTutorial == null || this.currentTutorial == null)) {
            this.currentTutorial.applyPending();
        }
        // `arrow` must already exist, so `init` has to run before any step begins.
        this.arrow.reset();
        this.currentTutorial = tutorial;
        if (this.currentTutorial != null) {
            // All four panels and the tap-anywhere button are hidden first, so only the panel
            // chosen below ends up visible.
            findNode(ID_MSG_PANEL_MESSAGE_ONLY, false).setVisible(false);
            findNode(ID_MSG_PANEL_MESSAGE_TOP, false).setVisible(false);
            findNode(ID_GOTIT_BUTTON, false).setVisible(false);
            findNode(ID_MSG_PANEL_CARD, false).setVisible(false);
            findNode(ID_MSG_PANEL_CARD_TOP, false).setVisible(false);
            // `isOk` picks a `TOP` panel, which is the kind that holds an OK button. `hasText`
            // picks a `CARD` panel, which is the kind that holds the tutor hand. `layoutTarget`
            // and the hand setup below rely on this pairing to find those children.
            if (this.currentTutorial.isOk()) {
                findNode(ID_GOTIT_BUTTON, false).setVisible(true);
                if (this.currentTutorial.hasText()) {
                    this.target = findSprite(ID_MSG_PANEL_CARD_TOP, false);
                } else {
                    this.target = findSprite(ID_MSG_PANEL_MESSAGE_TOP, false);
                }
            } else if (this.currentTutorial.hasText()) {
                this.target = findSprite(ID_MSG_PANEL_CARD, false);
            } else {
                this.target = findSprite(ID_MSG_PANEL_MESSAGE_ONLY, false);
            }
            this.target.setVisible(true);
            if (this.currentTutorial.hasText()) {
                Widget eff = this.target.findEffect(ID_TUTOR_HAND, false);
                eff.setScale(this.currentTutorial.getIconScale());
                eff.start();
                // An empty particle name hides the hand's particle child instead of loading a
                // file.
                if (this.currentTutorial.getParticleName().length() != 0) {
                    LevelScene pe = eff.findChild(ID_HAND_PARTICLES, false);
                    pe.setVisible(true);
                    pe.loadFile("particles/" + this.currentTutorial.getParticleName());
                    pe.setFlipped(false);
                } else {
                    eff.findChild(ID_HAND_PARTICLES, false).setVisible(false);
                }
            }
            Widget text = this.target.findText(ID_HEADER_TEXT, false);
            // The header is put back at its layout position because `layoutTarget` may have
            // shifted it for an earlier step.
            text.setPosition(text.getLayout().getLayoutX(), text.getLayout().getLayoutY());
            text.setText(this.currentTutorial.getText());
            layoutTarget();
        }
        return 0;
    }

    /**
     * Removes every current highlight. When `delayed` is true each one fades over 0.25 s and is
     * handed to `finishedEffects` for `update` to recycle. Otherwise it is recycled immediately.
     */
    public final int clearEffects(boolean delayed) {
        while (this.highlights.size() > 0) {
            Widget child = this.highlights.pop();
            if (delayed) {
                AnimUtil.fade(child, 0.0F, 0.25F, 131074);
                this.finishedEffects.add(child);
            } else {
                child.recycle();
            }
        }
        return 0;
    }

    @Override
    public final int onEvent(int what, TouchEvent evt, TouchEvent infoNode, TouchEvent customEvt) {
        if (what == 1100) {
            finish();
        }
        return 0;
    }

    @Override
    public final int buildLayers() {
        // landscape layout
        Widget2 widget2 = getRootWidget();
        // Node 1 is the full-screen backdrop. It starts transparent, `advance` fades it to 0.66,
        // and its flag 0 is what `update` watches to end fades.
        Widget2.create(widget2, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, 0).setAlpha(0.0F);
        // A full-screen tap-anywhere button sharing the got-it id. `beginStep` hides it and then
        // shows it only for steps with `isOk`.
        Widget2.create(widget2, 0.0F, 0.0F, 960.0F, 640.0F, 0, ID_GOTIT_BUTTON, "", "", false, 0.0F, false);
        Widget2 panel = Widget2.addNineSlice(widget2, 0.0F, 0.0F, 530.0F, 96.0F, 126, ID_MSG_PANEL_MESSAGE_ONLY, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215)
                .setVisible(false);
        // Child 14 sits behind the panel at depth -1. `layoutTarget` resizes it to match the panel
        // every time.
        Widget2.create(panel, 6.0F, 6.0F, 525.0F, 86.0F, 126, 14, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
        Widget2.create(panel, 35.0F, 32.0F, 464.0F, 34.0F, 0, ID_HEADER_TEXT, "", "hdr", 28.0F, 0, 4, 0, true);
        Widget2.create(panel, 35.0F, 32.0F, 224.0F, 34.0F, 0, ID_ICON_FRAME);
        Widget2.create(panel, -90.0F, 20.0F, 128.0F, 100.0F, 8, ID_REWARD_ICON, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F);
        Widget2.create(panel, -85.0F, 20.0F, 128.0F, 100.0F, 16, ID_TOTEM, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F).setFlags(true, false);
        panel = Widget2.addNineSlice(widget2, 0.0F, 0.0F, 530.0F, 96.0F, 126, ID_MSG_PANEL_MESSAGE_TOP, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215)
                .setVisible(false);
        Widget2.create(panel, 6.0F, 6.0F, 520.0F, 86.0F, 126, 14, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
        Widget2.create(panel, 35.0F, 32.0F, 464.0F, 34.0F, 0, ID_HEADER_TEXT, "", "hdr", 28.0F, 0, 4, 0, true);
        Widget2.create(panel, 35.0F, 32.0F, 224.0F, 34.0F, 0, ID_ICON_FRAME);
        // Only the two `TOP` panels get this close button, offset 20 units up and left of the
        // corner. The portrait card panel uses 10.
        Widget2.create(panel, -20.0F, -20.0F, 60.0F, 60.0F, 18, ID_OK_BUTTON, "art/redx", "button_1", true, 0.25F, false).setPivot(0.5F, 0.5F);
        Widget2.create(panel, -90.0F, 20.0F, 128.0F, 100.0F, 8, ID_REWARD_ICON, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F);
        Widget2.create(panel, -85.0F, 40.0F, 128.0F, 100.0F, 16, ID_TOTEM, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F).setFlags(true, false);
        panel = Widget2.addNineSlice(widget2, 0.0F, 0.0F, 525.0F, 147.0F, 126, ID_MSG_PANEL_CARD, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215)
                .setVisible(false);
        Widget2.create(panel, 6.0F, 6.0F, 525.0F, 147.0F, 126, 14, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
        Widget2.create(panel, 32.0F, 24.0F, 356.0F, 100.0F, 0, ID_HEADER_TEXT, "", "hdr", 28.0F, 0, 4, 0, true);
        Widget2.create(panel, 32.0F, 24.0F, 216.0F, 34.0F, 0, ID_ICON_FRAME);
        // The tutor hand, with its particle child, exists only in the two `CARD` panels.
        Widget2.createParticles(Widget2.create(panel, 35.0F, 24.0F, 100.0F, 100.0F, 16, ID_TUTOR_HAND, "", -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.5F, 0.5F), 0.0F, 0.0F,
                2.0F, 2.0F, 30, ID_HAND_PARTICLES, "").setVisible(false);
        Widget2.create(panel, -90.0F, 20.0F, 128.0F, 100.0F, 8, ID_REWARD_ICON, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F);
        Widget2.create(panel, -85.0F, 20.0F, 128.0F, 100.0F, 16, ID_TOTEM, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F).setFlags(true, false);
        panel = Widget2.addNineSlice(widget2, 0.0F, 0.0F, 525.0F, 147.0F, 126, ID_MSG_PANEL_CARD_TOP, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215)
                .setVisible(false);
        Widget2.create(panel, 6.0F, 6.0F, 525.0F, 147.0F, 126, 14, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
        Widget2.create(panel, 32.0F, 24.0F, 356.0F, 100.0F, 0, ID_HEADER_TEXT, "", "hdr", 28.0F, 0, 4, 0, true);
        Widget2.create(panel, 32.0F, 24.0F, 216.0F, 34.0F, 0, ID_ICON_FRAME);
        Widget2.createParticles(Widget2.create(panel, 35.0F, 24.0F, 100.0F, 100.0F, 16, ID_TUTOR_HAND, "", -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.5F, 0.5F), 0.0F, 0.0F,
                2.0F, 2.0F, 30, ID_HAND_PARTICLES, "").setVisible(false);
        Widget2.create(panel, 0.0F, 0.0F, 525.0F, 147.0F, 0, ID_GOTIT_BUTTON, "", "", false, 0.0F, false);
        Widget2.create(panel, -20.0F, -20.0F, 60.0F, 60.0F, 18, ID_OK_BUTTON, "art/redx", "button_1", true, 0.25F, false).setPivot(0.5F, 0.5F);
        Widget2.create(panel, -90.0F, 20.0F, 128.0F, 100.0F, 8, ID_REWARD_ICON, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F);
        Widget2.create(panel, -85.0F, 40.0F, 128.0F, 100.0F, 16, ID_TOTEM, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F).setFlags(true, false);
        Widget2.create(widget2, 0.0F, 0.0F, 114.0F, 138.0F, 96, ID_ARROW, "art/handtutor2", -1, 0.0F, 0.0F, 1.0F, 1.0F).setVisible(false)
                .setPivot(0.2F, 0.172F);
        Widget2.create(widget2, 0.0F, 0.0F, 70.0F, 70.0F, 96, ID_POINTER, "art/pointer", -1, 0.0F, 0.0F, 1.0F, 1.0F).setVisible(false);
        // portrait layout
        widget2 = getOverlayRoot();
        Widget2.create(widget2, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, 0).setAlpha(0.0F);
        Widget2.create(widget2, 0.0F, 0.0F, 640.0F, 960.0F, 0, ID_GOTIT_BUTTON, "", "", false, 0.0F, false);
        panel = Widget2.addNineSlice(widget2, 0.0F, 0.0F, 530.0F, 96.0F, 126, ID_MSG_PANEL_MESSAGE_ONLY, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215)
                .setVisible(false);
        Widget2.create(panel, 6.0F, 6.0F, 520.0F, 86.0F, 126, 14, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
        Widget2.create(panel, 35.0F, 32.0F, 464.0F, 34.0F, 0, ID_HEADER_TEXT, "", "hdr", 28.0F, 0, 4, 0, true);
        Widget2.create(panel, 35.0F, 32.0F, 224.0F, 34.0F, 0, ID_ICON_FRAME);
        Widget2.create(panel, -90.0F, 20.0F, 128.0F, 100.0F, 8, ID_REWARD_ICON, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F);
        Widget2.create(panel, -85.0F, 20.0F, 128.0F, 100.0F, 16, ID_TOTEM, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F).setFlags(true, false);
        panel = Widget2.addNineSlice(widget2, 0.0F, 0.0F, 530.0F, 96.0F, 126, ID_MSG_PANEL_MESSAGE_TOP, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215)
                .setVisible(false);
        Widget2.create(panel, 6.0F, 6.0F, 520.0F, 86.0F, 126, 14, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
        Widget2.create(panel, 35.0F, 32.0F, 464.0F, 34.0F, 0, ID_HEADER_TEXT, "", "hdr", 28.0F, 0, 4, 0, true);
        Widget2.create(panel, 35.0F, 32.0F, 224.0F, 34.0F, 0, ID_ICON_FRAME);
        Widget2.create(panel, -20.0F, -20.0F, 60.0F, 60.0F, 18, ID_OK_BUTTON, "art/redx", "button_1", true, 0.25F, false).setPivot(0.5F, 0.5F);
        Widget2.create(panel, -90.0F, 20.0F, 128.0F, 100.0F, 8, ID_REWARD_ICON, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F);
        Widget2.create(panel, -85.0F, 40.0F, 128.0F, 100.0F, 16, ID_TOTEM, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F).setFlags(true, false);
        panel = Widget2.addNineSlice(widget2, 0.0F, 0.0F, 525.0F, 147.0F, 126, ID_MSG_PANEL_CARD, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215)
                .setVisible(false);
        Widget2.create(panel, 6.0F, 6.0F, 525.0F, 147.0F, 126, 14, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
        Widget2.create(panel, 32.0F, 24.0F, 356.0F, 100.0F, 0, ID_HEADER_TEXT, "", "hdr", 28.0F, 0, 4, 0, true);
        Widget2.create(panel, 32.0F, 24.0F, 216.0F, 34.0F, 0, ID_ICON_FRAME);
        Widget2.createParticles(Widget2.create(panel, 35.0F, 24.0F, 100.0F, 100.0F, 16, ID_TUTOR_HAND, "", -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.5F, 0.5F), 0.0F, 0.0F,
                2.0F, 2.0F, 30, ID_HAND_PARTICLES, "").setVisible(false);
        Widget2.create(panel, -90.0F, 20.0F, 128.0F, 100.0F, 8, ID_REWARD_ICON, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F);
        Widget2.create(panel, -85.0F, 20.0F, 128.0F, 100.0F, 16, ID_TOTEM, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F).setFlags(true, false);
        panel = Widget2.addNineSlice(widget2, 0.0F, 0.0F, 525.0F, 147.0F, 126, ID_MSG_PANEL_CARD_TOP, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215)
                .setVisible(false);
        Widget2.create(panel, 6.0F, 6.0F, 525.0F, 147.0F, 126, 14, "art/panel_shadow", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setDepth(-1);
        Widget2.create(panel, 32.0F, 24.0F, 356.0F, 100.0F, 0, ID_HEADER_TEXT, "", "hdr", 28.0F, 0, 4, 0, true);
        Widget2.create(panel, 32.0F, 24.0F, 216.0F, 34.0F, 0, ID_ICON_FRAME);
        Widget2.createParticles(Widget2.create(panel, 35.0F, 24.0F, 100.0F, 100.0F, 16, ID_TUTOR_HAND, "", -1, 0.0F, 0.0F, 1.0F, 1.0F).setPivot(0.5F, 0.5F), 0.0F, 0.0F,
                2.0F, 2.0F, 30, ID_HAND_PARTICLES, "").setVisible(false);
        Widget2.create(panel, 0.0F, 0.0F, 525.0F, 147.0F, 0, ID_GOTIT_BUTTON, "", "", false, 0.0F, false);
        Widget2.create(panel, -10.0F, -10.0F, 60.0F, 60.0F, 18, ID_OK_BUTTON, "art/redx", "button_1", true, 0.25F, false).setPivot(0.5F, 0.5F);
        Widget2.create(panel, -90.0F, 20.0F, 128.0F, 100.0F, 8, ID_REWARD_ICON, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F);
        Widget2.create(panel, -85.0F, 40.0F, 128.0F, 100.0F, 16, ID_TOTEM, "art/totem", -1, 0.0F, 0.0F, 1.0F, 1.0F).setFlags(true, false);
        Widget2.create(widget2, 0.0F, 0.0F, 114.0F, 138.0F, 96, ID_ARROW, "art/handtutor2", -1, 0.0F, 0.0F, 1.0F, 1.0F).setVisible(false)
                .setPivot(0.2F, 0.172F);
        Widget2.create(widget2, 0.0F, 0.0F, 70.0F, 70.0F, 96, ID_POINTER, "art/pointer", -1, 0.0F, 0.0F, 1.0F, 1.0F).setVisible(false);
        // Lays out both trees with a zero argument once all widgets exist.
        layoutRoot(0.0F);
        return 0;
    }

    @Override
    public final int refresh() {
        super.refresh();
        if (this.state == 1 || this.state == 3) {
            clearEffects(false);
            if (this.currentTutorial != null) {
                if (this.target != null) {
                    layoutTarget();
                    Vec2 v = layoutOnScreen();
                    spawnHighlights();
                    updatePointer();
                    if (v != null) {
                        placeTarget(v);
                    } else {
                        // With no screen position from the step, the panel is centred on node 1.
                        // For a 960x640 backdrop and a 525x147 panel it lands at (217.5, 246.5).
                        Widget con = findNode(1, false);
                        this.target.setPosition((con.getWidth() - this.target.getWidth()) / 2.0F, (con.getHeight() - this.target.getHeight()) / 2.0F);
                    }
                    updateButtons();
                }
            }
        }
        return 0;
    }

    @Override
    public final ChainedSubtractorF getScene() {
        return scene;
    }

    /**
     * Must run before any other instance method. It builds and registers the layers, puts the root
     * on layer 50, and makes the backdrop touchable at priority -1. It starts hidden, with the
     * pointer as the default indicator and the arrow effect bound to the arrow node.
     */
    public final TutorialLayer init() {
        super.setName("Tutorial");
        loadLayers();
        setupScreen();
        getRootNode().setLayer(50);
        ScreenManager.register(this);
        findNode(1, false).setTouchable(true);
        findNode(1, false).setPriority(-1);
        getRootNode().setVisible(false);
        this.pointer = findNode(ID_POINTER, false);
        this.arrow = new PulseEffect().init(findNode(ID_ARROW, false));
        getEventRouter().listen(1100);
        return this;
    }

    @Override
    public final boolean isComplete() {
        boolean ret = false;
        if (this.state == 1 || this.state == 2 || this.state == 3) {
            ret = false;
            if (this.currentTutorial != null) {
                if (this.currentTutorial.isOk()) {
                    finish();
                }
                ret = true;
            }
        }
        return ret;
    }

    // The step lays the panel out on the view, in its pixels: the panel's and pointer's sizes
    // and the gap go in on the screen.
    private Vec2 layoutOnScreen() {
        return this.currentTutorial.layout(this.target.getScreenWidth(), this.target.getScreenHeight(), this.pointer.getScreenWidth(), this.pointer.getScreenHeight(), this.gap * this.target.getScreenScaleY());
    }

    // Puts the panel at the view's place v, turned back into the overlay's frame.
    private int placeTarget(Vec2 v) {
        // The screen offset is divided by the screen scale to get a local offset. With local x
        // 100, screen x 200, scale 2 and a wanted screen x of 260, the new x is 100 + 60 / 2 =
        // 130.
        this.target.setPosition(this.target.getX() + (v.x - this.target.getScreenX()) / this.target.getScreenScaleX(), this.target.getY() + (v.y - this.target.getScreenY()) / this.target.getScreenScaleY());
        return 0;
    }

    /**
     * Sizes the chosen panel and moves its text, hand and OK button to fit the current step's
     * text. The result also sets `gap`, which `layoutOnScreen` passes to the step. It does nothing
     * without both a panel and a step.
     */
    public final int layoutTarget() {
        if (this.target != null) {
            if (this.currentTutorial != null) {
                Widget ok2 = null;
                Widget text = this.target.findText(ID_HEADER_TEXT, false);
                Widget iconFrame = this.target.findWidget(ID_ICON_FRAME, false);
                Widget eff = null;
                Widget ok = null;
                float ybuffer = 0.0F;
                if (this.currentTutorial.hasText()) {
                    eff = this.target.findEffect(ID_TUTOR_HAND, false);
                }
                if (this.currentTutorial.isOk()) {
                    ok = this.target.findButton(ID_OK_BUTTON, false);
                    ok2 = this.target.findButton(ID_GOTIT_BUTTON, false);
                }
                float x;
                // Widget type 3 sizes the panel to the text's base extents plus the OK button
                // width. The button sits to the right of the text.
                if (this.currentTutorial.getPosition() == 3) {
                    text.setWrap(false);
                    float newx = text.getBaseX();
                    float newy = text.getBaseY();
                    float width;
                    // The panel is at least as tall as the OK button, so short single-line text
                    // does not clip it.
                    if (this.currentTutorial.isOk() && ok != null) {
                        width = newx + ok.getWidth();
                        ybuffer = ok.getHeight();
                        if (newy < ybuffer) {
                            newy = ybuffer;
                        }
                        // The OK button centre is placed half a button width past the end of the
                        // text, and half the button height below the text's top.
                        ok.setX(text.getX() + newx + ok.getWidth() / 2.0F);
                        ok.setY(text.getY() + ybuffer / 2.0F);
                    } else {
                        width = newx;
                    }
                    // Extents are expressed as changes from the layout size. With text layout
                    // 356x100, unwrapped text 300x20 and a 60x60 button, the width is 360 and the
                    // height 60. That gives changes of +4 and -40, so a 525x147 panel becomes
                    // 529x107.
                    x = width - text.getLayout().getLayoutWidth();
                    float y = newy - text.getLayout().getLayoutHeight();
                    text.setWidth(newx);
                    text.setHeight(newy);
                    this.target.setSize(x + this.target.getLayout().getLayoutWidth(), y + this.target.getLayout().getLayoutHeight());
                    if (ok2 != null) {
                        ok2.setSize(this.target.getWidth(), this.target.getHeight());
                    }
                } else {
                    text.setWrap(true);
                    // The text, icon and button start from their layout sizes and positions.
                    text.setSize(text.getLayout().getLayoutWidth(), text.getLayout().getLayoutHeight());
                    if (eff != null) {
                        eff.setPosition(eff.getLayout().getLayoutX(), eff.getLayout().getLayoutY());
                    }
                    if (ok != null) {
                        ok.setPosition(ok.getLayout().getLayoutX(), ok.getLayout().getLayoutY());
                    }
                    // Positive when the wrapped text is taller than its layout box. The panel and
                    // text grow by that amount, and the hand moves down by half of it to stay
                    // centred.
                    ybuffer = text.getBaseY() - text.getLayout().getLayoutHeight();
                    if (ybuffer > 0.0F) {
                        this.target.setSize(this.target.getWidth(), this.target.getLayout().getLayoutHeight() + ybuffer);
                        text.setHeight(text.getLayout().getLayoutHeight() + ybuffer);
                        if (eff != null) {
                            eff.setY(ybuffer / 2.0F + eff.getLayout().getLayoutY());
                        }
                    }
                    // The panel shrinks only when the text is narrower than its layout, and never
                    // by more than the icon frame allows. Widget 356 and frame 216 give a floor of
                    // -140, so a text 200 wide (x = -156) is clamped to -140 and the panel
                    // becomes 385.
                    x = text.getTextWidth() - text.getLayout().getLayoutWidth();
                    if (x < 0.0F) {
                        float max = iconFrame.getLayout().getLayoutWidth() - text.getLayout().getLayoutWidth();
                        if (x < max) {
                            x = max;
                        }
                        this.target.setSize(this.target.getLayout().getLayoutWidth() + x, this.target.getHeight());
                        text.setX(text.getX() + x / 2.0F);
                        if (eff != null) {
                            eff.setX(eff.getLayout().getLayoutX() + x);
                        }
                        if (ok != null) {
                            ok.setX(ok.getLayout().getLayoutX() + x);
                        }
                    }
                    if (ok != null) {
                        // Distance from the OK button's bottom to the panel's bottom. It is 0 when
                        // the step has no OK button.
                        this.gap = this.target.getHeight() - ok.getBottom();
                    } else {
                        this.gap = 0.0F;
                    }
                    if (eff != null) {
                        Widget2 tbnd = eff.getLayout().findLayout(ID_HAND_PARTICLES, true);
                        eff.findChild(ID_HAND_PARTICLES, false).setSize(tbnd.getLayoutWidth(), tbnd.getLayoutHeight());
                    }
                    // The shadow and tap-anywhere button are resized last, so they match the
                    // panel's final width and height.
                    this.target.findChildById(14, true).setSize(this.target.getWidth(), this.target.getHeight());
                    if (ok2 != null) {
                        ok2.setSize(this.target.getWidth(), this.target.getHeight());
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Dismisses the current step. It is ignored when idle or already fading out. A step still
     * waiting in state 2 was never shown, so it goes straight to idle. A fading-in or shown step
     * is cleared, its highlights, backdrop, panel and pointer fade over 0.33 s, and state 4 waits
     * for `update` to finish the fade.
     */
    public final int finish() {
        if (!(this.state == 0 || this.state == 4)) {
            if (this.state == 2) {
                setState(0);
            } else {
                // Clearing the step here applies its pending changes through `beginStep` before
                // the fade-out starts.
                beginStep((LessonStep) null);
                clearEffects(true);
                AnimUtil.fade(findNode(1, false), 0.0F, 0.33F, 131074);
                if (this.target != null) {
                    AnimUtil.fade(this.target, 0.0F, 0.33F, 131074);
                }
                // The pointer's running actions are cleared before it is faded. The fade runs only
                // when `isReady` reports true.
                this.pointer.clearActions(128, 100, true);
                if (this.pointer.isReady()) {
                    AnimUtil.fade(this.pointer, 0.0F, 0.33F, 131074);
                }
                setState(4);
            }
        }
        return 0;
    }

    @Override
    public final int onHide() {
        return 0;
    }

    /**
     * Replaces the highlights with one additive overlay per piece of the step's tile buffer that
     * has an effect, each covering that effect's bounds at opacity 0.26 and z-order 51. The scan
     * stops at the first null entry, so pieces after it are skipped. Old highlights always fade
     * out first, even when the step does not highlight.
     */
    public final int spawnHighlights() {
        Piece[] items = this.currentTutorial.getTileBuffer();
        clearEffects(true);
        if (this.currentTutorial != null && this.currentTutorial.isHighlight()) {
            int physicalHeight = StringUtils.arrayLength(items);

            for (int widgetH = 0; widgetH < physicalHeight; ++widgetH) {
                Piece pieceSize2 = items[widgetH];
                if (pieceSize2 == null) {
                    break;
                }

                TokenNode pieceO = pieceSize2.getEffect();
                if (pieceO != null) {
                    Widget ef3 = Widget.create(getRootNode(), 1, pieceO.getBoundsX(), pieceO.getBoundsY(), pieceO.getBoundsWidth(), pieceO.getBoundsHeight(), 16777215);
                    ef3.setOpacity(0.26F);
                    PooledTimer.obtain(ef3, -1, 0.4F, 1.5F, 262144);
                    ef3.setAdditive(true);
                    ef3.setZOrder(51);
                    this.highlights.add(ef3);
                }
            }
        }

        return 0;
    }

    /**
     * Called twice to show a step. The first call, from idle or fade-out, only enters state 2 to
     * wait for the widget to settle. The second call, made by `update` in state 2, places the
     * panel and indicator, marks the step with `complete(51)` and starts the fade-in. It does
     * nothing while fading in or shown, and finishes at once if the step's host is no longer
     * active.
     */
    public final int advance() {
        if (!(this.state == 1 || this.state == 3)) {
            if (!(this.currentTutorial == null || this.target == null)) {
                if (!this.currentTutorial.isHostActive()) {
                    finish();
                } else if (this.state != 2) {
                    setState(2);
                } else {
                    // The indicator is chosen before layout because `layoutOnScreen` uses the size
                    // of whichever node `pointer` now refers to.
                    updatePointer();
                    Vec2 v = layoutOnScreen();
                    if (v != null) {
                        placeTarget(v);
                    } else {
                        Widget con = findNode(1, false);
                        this.target.setPosition((con.getWidth() - this.target.getWidth()) / 2.0F, (con.getHeight() - this.target.getHeight()) / 2.0F);
                    }
                    // Panel and indicator use z-order 54, above the highlights at 51.
                    this.target.setZOrder(54);
                    updateButtons();
                    SoundSettings.playSound("popup_message", 0, 0, false);
                    this.currentTutorial.complete(51);
                    getRootNode().setVisible(true);
                    spawnHighlights();
                    AnimUtil.fade(findNode(1, false), 0.66F, 0.33F, 65538);
                    AnimUtil.fade(this.target, 1.0F, 0.33F, 65538);
                    setState(3);
                }
            }
        }
        return 0;
    }

    /**
     * Chooses the indicator node and points it at the step. Tile-moving steps use the arrow
     * between two points, with rotation -145 for side 3, -65 for side 1 and 90 otherwise. Pointer
     * steps fade in the pointer at the tail position and angle, then blink it. Other steps just
     * select the pointer node. A move step with a missing end point leaves `pointer` unchanged.
     */
    public final int updatePointer() {
        if (this.currentTutorial != null) {
            if (this.currentTutorial.hasMoveTiles()) {
                Vec2 arrStart = this.currentTutorial.getLeftArrow();
                Vec2 arrEnd = this.currentTutorial.getRightArrow();
                if (!(arrStart == null || arrEnd == null)) {
                    this.pointer = findNode(ID_ARROW, false);
                    if (this.currentTutorial.getSide() == 3) {
                        this.pointer.setRotation(-145.0F);
                    } else if (this.currentTutorial.getSide() == 1) {
                        this.pointer.setRotation(-65.0F);
                    } else {
                        this.pointer.setRotation(90.0F);
                    }
                    this.pointer.setZOrder(54);
                    this.arrow.setTarget(arrStart.x, arrStart.y, arrEnd.x, arrEnd.y);
                }
            } else if (this.currentTutorial.hasPointer()) {
                Vec2 pos = this.currentTutorial.getTailPos();
                if (pos != null) {
                    this.pointer = findNode(ID_POINTER, false);
                    AnimUtil.fade(this.pointer, 1.0F, 0.25F, 65538);
                    this.pointer.setZOrder(54);
                    this.pointer.setPosition(pos.x, pos.y);
                    this.pointer.setRotation(this.currentTutorial.getTailAngle());
                    BlinkingSprite.create(this.pointer, 0, 0.05F, 0.05F, 0.75F, 196608);
                }
            } else {
                this.pointer = findNode(ID_POINTER, false);
            }
        }
        return 0;
    }

    /**
     * Shows at most one of the reward icon and totem beside the panel, by step side. Position 3
     * hides both. Side 0 shows the icon and side 1 the totem. Sides 2 and 3 pick by room on the
     * left. Any other side leaves both as they were.
     */
    public final int updateButtons() {
        if (this.target != null) {
            if (this.currentTutorial != null) {
                Widget bluement = this.target.findEffect(ID_REWARD_ICON, false);
                Widget redement = this.target.findEffect(ID_TOTEM, false);
                // The totem is placed 35 units, times the reward icon's layout scale, in from the
                // panel's right edge.
                redement.setX(this.target.getWidth() - 35.0F * bluement.getLayout().getLayoutScale());
                if (this.currentTutorial.getPosition() == 3) {
                    bluement.setVisible(false);
                    redement.setVisible(false);
                } else if (this.currentTutorial.getSide() == 0) {
                    bluement.setVisible(true);
                    redement.setVisible(false);
                } else if (this.currentTutorial.getSide() == 1) {
                    bluement.setVisible(false);
                    redement.setVisible(true);
                } else if (this.currentTutorial.getSide() == 2) {
                    // Compares the panel's left edge with 0.6 of the icon width. A panel at x 300
                    // with anchor 0.5 and width 525 has its left edge at 37.5. That is below 76.8
                    // for a 128-wide icon, so the totem is shown instead.
                    if (this.target.getX() - this.target.getAnchorX() * this.target.getWidth() > bluement.getWidth() * 0.6F) {
                        bluement.setVisible(true);
                        redement.setVisible(false);
                    } else {
                        bluement.setVisible(false);
                        redement.setVisible(true);
                    }
                } else if (this.currentTutorial.getSide() == 3) {
                    if (this.target.getX() - this.target.getAnchorX() * this.target.getWidth() > bluement.getWidth() * 0.6F) {
                        bluement.setVisible(true);
                        redement.setVisible(false);
                    } else {
                        bluement.setVisible(false);
                        redement.setVisible(true);
                    }
                }
            }
        }
        return 0;
    }

   @Override
   public final boolean isLayer() {
      return true;
   }
}

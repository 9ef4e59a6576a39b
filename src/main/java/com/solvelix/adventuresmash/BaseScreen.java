/*
 * Turns design layouts into a live, scaled widget tree and runs that tree for the ScreenManager.
 * The build hook chain builds the two Widget2 design trees, and a static map caches them per
 * layout-type object, so screens of one type share them. createWidgets then instantiates the
 * active tree into root, and fitToView scales and centres it. On each frame, frame updates the
 * tree and the update hook, and render draws it with any screen opened beside it layered in. touch
 * follows one pressed widget and its enclosing list from down to up, while subscriptions sit in a
 * per-screen list of event ids and the row-provider methods answer a list's questions about row
 * counts, sizes and views.
 */
package com.solvelix.adventuresmash;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Base of every screen, dialog and scene. A screen builds its landscape (960x640) and portrait
 * (640x960) layouts once in its build hook, makes the live widget tree of the current orientation
 * from them, and lives on the ScreenManager stack, which updates, draws and feeds it taps, back
 * presses and the events it subscribed to.
 * The translated subclasses name the same hook differently; each base hook passes on to the next
 * name of the same hook, so whichever one a subclass overrides is the one that runs.
 */
class BaseScreen implements BindListener, RowDataProvider
{
    /**
     * Design layouts shared by layout type and keyed by object identity: entry 0 is the landscape
     * root and entry 1 the portrait root. The map is static, so entries outlive the screens that
     * made them, and nothing in this class removes one.
     */
    static IdentityHashMap<Object, Widget2[]> layouts = new IdentityHashMap<Object, Widget2[]>();

    /**
     * Set by the init names and the setters below; getCurrentName reports this name for the top
     * screen.
     */
    String name = "";
    /**
     * Design trees, made lazily by getLandscapeRoot and getPortraitRoot; through layouts they can
     * be the very objects another screen of the same type uses.
     */
    Widget2 landscape = null;
    Widget2 portrait = null;
    /**
     * The live tree that createWidgets makes from a design tree; it is null before that and again
     * after resetContent.
     */
    Widget root = null;
    /**
     * Orientation the live tree was made for; applyOrientation compares it with the view to decide
     * whether to rebuild.
     */
    boolean portraitMode = false;
    /**
     * When false, touch ignores every phase, the up included.
     */
    boolean inputEnabled = true;
    boolean showing = false;
    boolean busy = false;
    /**
     * When true, frame skips the tree's update but still calls the update hook.
     */
    boolean suspended = false;
    int state = 0;
    /**
     * Screen this one was opened beside; render and isLayer look for this link.
     */
    BaseScreen backScreen = null;
    /**
     * Widget under the current finger-down, kept until the up or resetInput.
     */
    Widget pressedWidget = null;
    /**
     * Event ids this screen listens for; adding through the Hub keeps them free of duplicates.
     */
    ArrayList<Integer> subscriptions = new ArrayList<Integer>();

    /**
     * The events a screen listens to: subscribe/listen/dispatch add one, post sends one.
     */
    static class Hub
    {
        BaseScreen owner;

        Hub(BaseScreen owner)
        {
            this.owner = owner;
        }

        /**
         * Adds the id only if it is not already present; the result is always 0.
         */
        public final int subscribe(int event)
        {
            if (!this.owner.subscriptions.contains(event))
            {
                this.owner.subscriptions.add(event);
            }
            return 0;
        }

        /**
         * listen, like dispatch below, only subscribes; neither of them delivers anything.
         */
        public final int listen(int event)
        {
            return subscribe(event);
        }

        public final int unsubscribe(int event)
        {
            // Integer.valueOf makes this a removal by value; remove(int) would treat the id as a
            // list index.
            this.owner.subscriptions.remove(Integer.valueOf(event));
            return 0;
        }

        /**
         * Hands the id to EffectPlayer.play with null for the other three arguments and returns
         * that result; the subscription list is not consulted here.
         */
        public final int post(int event)
        {
            return EffectPlayer.play(event, null, null, null);
        }

        public final int dispatch(int event)
        {
            return subscribe(event);
        }
    }

    /**
     * One hub per screen; every hub getter further down returns this same object.
     */
    Hub hub = new Hub(this);

    public static BaseScreen getCurrent()
    {
        // The top of the ScreenManager stack, which can be null when no screen is open.
        return ScreenManager.top();
    }

    public static String getCurrentName()
    {
        // An empty name stands for no screen on top.
        BaseScreen s = ScreenManager.top();
        return s != null ? s.name : "";
    }

    // ---- naming ----

    public final BaseScreen init(String name)
    {
        this.name = name;
        return this;
    }

    public final BaseScreen initScreen(String name) { return init(name); }
    public final BaseScreen initScene(String name) { return init(name); }
    /**
     * Unlike the other init names, this one only prepares the design layouts and makes no live
     * tree.
     */
    public final int initScene() { return prepareLayout(); }
    /**
     * Each of these name setters writes the one name field and returns 0.
     */
    public final int setName(String name) { this.name = name; return 0; }
    public final int setScreenName(String name) { this.name = name; return 0; }
    public final int setTag(String name) { this.name = name; return 0; }
    public final int setTitle(String name) { this.name = name; return 0; }
    public final String getKind() { return this.name; }
    public final String getName() { return this.name; }
    public final String getSceneName() { return this.name; }

    // ---- the layout type hooks: a subclass returns its shared static, under one of these names ----

    public Object getScreenType() { return getLayerType(); }
    /**
     * Each type hook calls the next, ending in getScene, which returns null; a null type means the
     * layouts are built per instance and are never cached.
     */
    public Object getLayerType() { return getSceneType(); }
    public Object getSceneType() { return getScreen(); }
    public Object getScreen() { return getScreenInfo(); }
    public Object getScreenInfo() { return getScreenKey(); }
    public Object getScreenKey() { return getScreenKind(); }
    public Object getScreenKind() { return getScreenLayer(); }
    public Object getScreenLayer() { return getStyle(); }
    public Object getStyle() { return getSubtractor(); }
    public Object getSubtractor() { return getTemplate(); }
    public Object getTemplate() { return getType(); }
    public Object getType() { return getTypeInfo(); }
    public Object getTypeInfo() { return getGame(); }
    public Object getGame() { return getScene(); }
    public Object getScene() { return null; }

    // ---- the build hooks ----

    public int build() { return buildLayout(); }
    /**
     * The build hooks chain the same way down to createLayout, which adds nothing; an override
     * puts children into the trees that getLandscapeRoot and getPortraitRoot return.
     */
    public int buildLayout() { return buildLayouts(); }
    public int buildLayouts() { return buildUi(); }
    public int buildUi() { return buildLayers(); }
    public int buildLayers() { return createLayout(); }
    public int createLayout() { return 0; }

    public final Widget2 getLandscapeRoot()
    {
        // Created on first request, so the tree exists even if the build never asked for it, just
        // with no children.
        if (this.landscape == null)
        {
            this.landscape = Widget2.createRoot(960.0f, 640.0f);
        }
        return this.landscape;
    }

    public final Widget2 getPortraitRoot()
    {
        if (this.portrait == null)
        {
            this.portrait = Widget2.createRoot(640.0f, 960.0f);
        }
        return this.portrait;
    }

    /**
     * The landscape, primary, root, background and rootWidget names return the landscape tree; the
     * overlay, foreground, secondary and portrait names return the portrait tree; getRootView
     * follows the active orientation.
     */
    public final Widget2 getLandscapeLayout() { return getLandscapeRoot(); }
    public final Widget2 landscapeLayout() { return getLandscapeRoot(); }
    public final Widget2 landscapeRoot() { return getLandscapeRoot(); }
    public final Widget2 getPrimaryRoot() { return getLandscapeRoot(); }
    public final Widget2 getRootLayout() { return getLandscapeRoot(); }
    public final Widget2 getRootView() { return getActiveLayout(); }
    public Widget2 getRootWidget() { return getLandscapeRoot(); }
    public final Widget2 rootWidget() { return getLandscapeRoot(); }
    public final Widget2 getOverlayRoot() { return getPortraitRoot(); }
    public final Widget2 overlayRoot() { return getPortraitRoot(); }
    public final Widget2 getBackground() { return getLandscapeRoot(); }
    public final Widget2 getForeground() { return getPortraitRoot(); }
    public final Widget2 getPortraitLayout() { return getPortraitRoot(); }
    public final Widget2 portraitLayout() { return getPortraitRoot(); }
    public final Widget2 portraitRoot() { return getPortraitRoot(); }
    public final Widget2 getSecondaryRoot() { return getPortraitRoot(); }
    public final Widget2 getRootLayoutAlt() { return getPortraitRoot(); }

    public final Widget2 getActiveLayout()
    {
        // Reads only portraitMode and does not look at the view, so it reflects the last
        // createWidgets.
        return this.portraitMode ? getPortraitRoot() : getLandscapeRoot();
    }

    /**
     * Builds the two layouts, once per layout type when the subclass shares one.
     */
    public final int prepareLayout()
    {
        // Either design tree already has children, so this screen's layouts were built or adopted
        // before, and build does not run again.
        if (this.landscape != null && this.landscape.children.size() > 0 || this.portrait != null && this.portrait.children.size() > 0)
        {
            return 0;
        }
        // The hook chain supplies the type object; its identity, not equality, picks the cache
        // entry.
        Object type = getScreenType();
        Widget2[] shared = type != null ? layouts.get(type) : null;
        // Another screen of this type built the layouts already, so its trees are adopted and
        // build is skipped.
        if (shared != null)
        {
            this.landscape = shared[0];
            this.portrait = shared[1];
            return 0;
        }
        // First screen of its type, or one without a type, so the subclass build runs.
        build();
        if (type != null)
        {
            // Cached even when build added nothing, so later screens of this type skip build as
            // well.
            layouts.put(type, new Widget2[] {getLandscapeRoot(), getPortraitRoot()});
        }
        return 0;
    }

    /**
     * Makes the live tree from the layout of the current orientation; an empty one falls back to
     * the other.
     */
    public final int createWidgets()
    {
        prepareLayout();
        // The test is strictly greater, so a square view counts as landscape.
        this.portraitMode = ScreenManager.getHeight() > ScreenManager.getWidth();
        Widget2 layout = getActiveLayout();
        // If the active design is empty, the other one is used instead; for example, a
        // landscape-only screen on a portrait view shows its landscape design, portraitMode stays
        // true, and fitToView letterboxes it.
        if (layout.children.isEmpty())
        {
            layout = this.portraitMode ? getLandscapeRoot() : getPortraitRoot();
        }
        if (this.root != null)
        {
            // Destroys any previous live tree before replacing it.
            this.root.destroy();
        }
        // A fresh group root, owned by this screen and sized to the design; fitToView maps that
        // size onto the view afterwards.
        this.root = Widget.forKind(Widget2.KIND_GROUP);
        this.root.screen = this;
        this.root.width = layout.width;
        this.root.height = layout.height;
        for (int i = 0; i < layout.childList().size(); i++)
        {
            Widget2 t = layout.childList().get(i);
            // Template children are skipped; only the other top-level children are instantiated
            // under root, with this screen passed along.
            if (t.kind != Widget2.KIND_TEMPLATE)
            {
                t.instantiate(this.root, this);
            }
        }
        // Scales and centres at once, so the new tree matches the current view size.
        fitToView();
        return 0;
    }

    public final int initLayout()
    {
        prepareLayout();
        return createWidgets();
    }

    /**
     * Every name from here to buildNodes, plus initScreen, prepares the layouts and rebuilds the
     * live tree, destroying any previous one; the attach, rebuild and reset names go straight to
     * createWidgets, which prepares the layouts itself.
     */
    public final int loadLayout() { return initLayout(); }
    public final int setupLayout() { return initLayout(); }
    public final int setupLayouts() { return initLayout(); }
    public final int initLayers() { return initLayout(); }
    public final int loadLayers() { return initLayout(); }
    public final int setupLayers() { return initLayout(); }
    public final int createLayouts() { return initLayout(); }
    public final int setupScreen() { return initLayout(); }
    public final int prepareScreen() { return initLayout(); }
    public final int loadScreen() { return initLayout(); }
    public final int buildScreen() { return initLayout(); }
    public final int buildRoot() { return initLayout(); }
    public final int buildNodes() { return initLayout(); }
    public final int attachLayout() { return createWidgets(); }
    public final int attachWidgets() { return createWidgets(); }
    public final int rebuild() { return createWidgets(); }
    public final int rebuildLayout() { return createWidgets(); }
    public final int resetLayout() { return createWidgets(); }
    public final int initScreen() { return initLayout(); }

    /**
     * Scales the layout's design size into the view, keeping its aspect, and centres it.
     */
    public final int fitToView()
    {
        if (this.root == null)
        {
            return 0;
        }
        float vw = ScreenManager.getWidth();
        float vh = ScreenManager.getHeight();
        // One uniform scale, taken from the tighter axis: a 1920x1080 view on a 960x640 design
        // gives min(2, 1.6875) = 1.6875.
        float s = Math.min(vw / this.root.width, vh / this.root.height);
        this.root.setScale(s, s);
        // Centres the leftover space: the scaled size is 1620x1080, so x = (1920 - 1620) / 2 = 150
        // and y = 0.
        this.root.setPosition((vw - this.root.width * s) / 2.0f, (vh - this.root.height * s) / 2.0f);
        return 0;
    }

    public final int fitDialogToView() { return fitToView(); }

    /**
     * Rebuilds the live tree when the view turned between landscape and portrait, and fits it to
     * the view.
     */
    public final int applyOrientation()
    {
        if (this.root == null)
        {
            return 0;
        }
        // Uses the same strict test as createWidgets, so a square view counts as landscape.
        boolean p = ScreenManager.getHeight() > ScreenManager.getWidth();
        if (p != this.portraitMode)
        {
            // A turn rebuilds the tree from the other design, and that rebuild also refits it.
            return createWidgets();
        }
        return fitToView();
    }

    /**
     * Whatever their names or arguments, all of these only re-check the orientation and refit;
     * each argument is ignored.
     */
    public final int applyOrientation(int unused) { return applyOrientation(); }
    public final int applyLayout() { return applyOrientation(); }
    public final int applyLayout(int unused) { return applyOrientation(); }
    public final int refreshLayout() { return applyOrientation(); }
    public final int refreshLayout(float delta) { return applyOrientation(); }
    public final int relayout(float delta) { return applyOrientation(); }
    public final int layout(float delta) { return applyOrientation(); }
    public final int layoutRoot(float delta) { return applyOrientation(); }
    public final int finishLayout() { return applyOrientation(); }
    public final int finishLayout(float delta) { return applyOrientation(); }
    public final int finishLayout(int unused) { return applyOrientation(); }
    public final int finishLayouts(float delta) { return applyOrientation(); }
    public final int updateLayout() { return applyOrientation(); }
    public final int updateLayout(float delta) { return applyOrientation(); }
    public final int setScrollOffset(float delta) { return applyOrientation(); }
    public final int setTransition(float delta) { return applyOrientation(); }
    public final int setPanelOffset(float delta) { return applyOrientation(); }
    public final int setBackgroundAlpha(int unused) { return applyOrientation(); }
    public final int setAlpha(float unused) { return applyOrientation(); }
    public final int setOpacity(float unused) { return applyOrientation(); }
    public final int setOpacity(int unused) { return applyOrientation(); }
    public final int setFadeLevel(float unused) { return applyOrientation(); }
    public final int setFadeLevel(int unused) { return applyOrientation(); }

    // ---- the live tree ----

    public final Widget getWidgets()
    {
        // Makes the layouts and the live tree on first access, so the finders below work before
        // show.
        if (this.root == null)
        {
            initLayout();
        }
        return this.root;
    }

    /**
     * More names for getWidgets.
     */
    public final Widget getRootNode() { return getWidgets(); }
    public final Widget getRootLayer() { return getWidgets(); }
    public final Widget getPanelRoot() { return getWidgets(); }
    public final Widget getLayerRoot() { return getWidgets(); }
    public final Widget getView() { return getWidgets(); }
    public final Widget getCanvas() { return getWidgets(); }

    public final Widget findWidget(int id, boolean deep)
    {
        // Searches the live tree, building it if needed; deep goes unchanged to Widget.findWidget.
        return getWidgets().findWidget(id, deep);
    }

    /**
     * The untyped aliases search by id alone; the typed ones also pass a kind constant or a class
     * to the three-argument findWidget.
     */
    public final Widget findActor(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findBackdrop(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findBackground(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findBox(int id, boolean deep) { return findWidget(id, deep); }
    /**
     * The generic finders cast to whatever T the caller assigns; the cast is unchecked, so a
     * mismatch fails with ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findButton(int id, boolean deep) { return (T)getWidgets().findWidget(id, deep, Widget.BUTTON); }
    public final Widget findContainer(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findEffectTarget(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findElement(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findGroup(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.GROUP); }
    public final Widget findHud(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findImage(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.IMAGE); }
    public final Widget findLabel(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.TEXT); }
    public final Widget findLayout(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findNode(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.NODE); }
    public final Widget findOverlay(int id, boolean deep) { return findWidget(id, deep); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findPanel(int id, boolean deep) { return (T)findWidget(id, deep); }
    public final Widget findRect(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.RECT); }
    public final Widget findScrollBar(int id, boolean deep) { return findWidget(id, deep); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findSprite(int id, boolean deep) { return (T)findWidget(id, deep); }
    public final Widget findText(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.TEXT); }
    public final Widget findParticles(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findSpinner(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findSlot(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget button(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.BUTTON); }
    public final Widget image(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.IMAGE); }
    public final Widget widget(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget overlay(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getActor(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getBackdrop(int id, boolean deep) { return findWidget(id, deep); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T getButton(int id, boolean deep) { return (T)getWidgets().findWidget(id, deep, Widget.BUTTON); }
    public final Widget getButtonWidget(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.BUTTON); }
    public final Widget getChild(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getChildWidget(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getCoinWidget(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getEffect(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getFrame(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getGroup(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.GROUP); }
    public final Widget getImage(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.IMAGE); }
    public final Widget getLabel(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.TEXT); }
    public final Widget getLabelNode(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.TEXT); }
    public final Widget getLayer(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getNode(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.NODE); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T getPanel(int id, boolean deep) { return (T)findWidget(id, deep); }
    public final Widget getPanelWidget(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getRect(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.RECT); }
    public final Widget getSlot(int id, boolean deep) { return findWidget(id, deep); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T getSprite(int id, boolean deep) { return (T)findWidget(id, deep); }
    public final Widget getStageWidget(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getText(int id, boolean deep) { return getWidgets().findWidget(id, deep, Widget.TEXT); }
    public final Widget getWidget(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getSpinner(int id, boolean deep) { return findWidget(id, deep); }

    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findList(int id, boolean deep) { return (T)getWidgets().findWidget(id, deep, Widget.LIST); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findScrollList(int id, boolean deep) { return (T)getWidgets().findWidget(id, deep, Widget.LIST); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findListView(int id, boolean deep) { return (T)getWidgets().findWidget(id, deep, Widget.LIST); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T getScrollList(int id, boolean deep) { return (T)getWidgets().findWidget(id, deep, Widget.LIST); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T getScroll(int id, boolean deep) { return (T)getWidgets().findWidget(id, deep, Widget.LIST); }
    /**
     * getList is the one finder that passes the ScrollListBase class instead of the LIST kind.
     */
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T getList(int id, boolean deep) { return (T)getWidgets().findWidget(id, deep, ScrollListBase.class); }
    /**
     * findSpine uses the tree's own findSpine, whereas getSpine only casts the untyped result.
     */
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findSpine(int id, boolean deep) { return getWidgets().findSpine(id, deep); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T getSpine(int id, boolean deep) { return (T)findWidget(id, deep); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T getNineSlice(int id, boolean deep) { return (T)getWidgets().findWidget(id, deep, Widget.SLICED); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findSlider(int id, boolean deep) { return (T)findWidget(id, deep); }

    // ---- look ----

    public final int setVisible(boolean visible) { getWidgets().setVisible(visible); return 0; }
    public final int setShown(boolean visible) { return setVisible(visible); }
    /**
     * False when there is no live tree, and this does not build one.
     */
    public final boolean isVisible() { return this.root != null && this.root.isVisible(); }

    // ---- input ----

    public final int setInputEnabled(boolean enabled) { this.inputEnabled = enabled; return 0; }
    public final int setInteractive(boolean enabled) { return setInputEnabled(enabled); }
    public final int setEnabledFlag(boolean enabled) { return setInputEnabled(enabled); }
    /**
     * Blocks the input of the screens beneath: touches and back go to the top screen only, so a
     * screen on top already does, and its own input stays on.
     */
    public final int setInputBlocked(boolean blocked) { return 0; }
    /**
     * The locked and blocking flags are inverted into inputEnabled.
     */
    public final int setLocked(boolean locked) { return setInputEnabled(!locked); }
    public final int setBlocking(boolean blocking) { return setInputEnabled(!blocking); }
    public final boolean isInputEnabled() { return this.inputEnabled; }
    /**
     * Only isBusy reads this flag back; touch and frame ignore it.
     */
    public final int setBusy(boolean busy) { this.busy = busy; return 0; }
    public final int setSuspended(boolean suspended) { this.suspended = suspended; return 0; }
    /**
     * Phase and state are one value, and setPhase goes through the overridable setState.
     */
    public final int setPhase(int phase) { return setState(phase); }
    public final int getPhase() { return getState(); }
    /**
     * Not final, so a subclass can react to state changes made under either name.
     */
    public int setState(int state) { this.state = state; return 0; }
    public final int getState() { return this.state; }
    /**
     * Both names set the same back-screen link that render and isLayer use.
     */
    public final int setBackScreen(BaseScreen screen) { this.backScreen = screen; return 0; }
    public final int setParentScreen(BaseScreen screen) { this.backScreen = screen; return 0; }

    public final int resetInput()
    {
        if (this.pressedWidget != null)
        {
            // Lets the widget drop its pressed state before the reference is cleared.
            this.pressedWidget.cancelInput();
            this.pressedWidget = null;
        }
        return 0;
    }

    /**
     * A touch in view coordinates: phase 0 down, 1 move, 2 up. A tap on a button reaches the
     * action hook with the button's id.
     */
    public final int touch(int phase, float x, float y)
    {
        // With input disabled or no live tree, the whole touch is ignored, the up included.
        if (!this.inputEnabled || this.root == null)
        {
            return 0;
        }
        if (phase == 0)
        {
            // A new finger-down cancels any press left over from a touch that never got its up.
            resetInput();
            // Hit-tests the live tree in view coordinates; a miss leaves pressedWidget null.
            this.pressedWidget = this.root.touchTarget(x, y);
        }
        // The list holding the pressed widget (a row, or a button on one) takes the drag too.
        Widget list = this.pressedWidget == null ? null : this.pressedWidget.parent;
        // The search starts at the parent, so a pressed list is not its own enclosing list; the
        // nearest ScrollListBase ancestor wins, and if there is none, list stays null.
        while (list != null && !(list instanceof ScrollListBase))
        {
            list = list.parent;
        }
        if (phase == 0)
        {
            // The widget gets the down before its list does.
            if (this.pressedWidget != null)
            {
                this.pressedWidget.touchDown(x, y);
            }
            if (list != null)
            {
                list.touchDown(x, y);
            }
        }
        else if (phase == 1)
        {
            if (this.pressedWidget != null)
            {
                this.pressedWidget.touchMove(x, y);
            }
            if (list != null)
            {
                list.onDrag(x, y);
                // A finger moved past a tenth of an inch from its press drags the list: the press is no tap.
                if (Math.max(Math.abs(x - list.lastTouchX), Math.abs(y - list.lastTouchY)) > ScreenManager.getDpi() * 0.1f)
                {
                    this.pressedWidget.cancelInput();
                }
            }
            // Runs on every move, whether or not anything is pressed.
            onTouchMove(x, y);
        }
        else
        {
            // Any phase other than 0 or 1 is treated as an up; the press is cleared before any
            // handler runs.
            Widget w = this.pressedWidget;
            this.pressedWidget = null;
            if (list != null)
            {
                // The list gets its up before the widget, the reverse of the down order.
                list.touchUp(x, y);
            }
            if (w != null)
            {
                w.touchUp(x, y);
            }
            else
            {
                // An up with no pressed widget, such as a press that hit nothing, becomes a
                // screen-level tap.
                handleTap(x, y);
            }
            // Runs after every up that passed the input check.
            onTouchUp(x, y);
        }
        return 0;
    }

    public int handleTap(float x, float y) { return 0; }
    public int onTouchMove(float x, float y) { return 0; }
    public int onTouchUp(float x, float y) { return 0; }

    // ---- event hooks: widget actions (id, two arguments) ----

    public int onMessage(int id, TouchEvent a, TouchEvent b) { return onEvent(id, a, b); }
    /**
     * Each two-argument hook passes the id and both events to the next name, ending at
     * onButtonEvent with 0, so overriding one name catches calls made to it and to every name
     * before it in the chain.
     */
    public int onEvent(int id, TouchEvent a, TouchEvent b) { return onAction(id, a, b); }
    public int onAction(int id, TouchEvent a, TouchEvent b) { return onButton(id, a, b); }
    public int onButton(int id, TouchEvent a, TouchEvent b) { return onButtonClick(id, a, b); }
    public int onButtonClick(int id, TouchEvent a, TouchEvent b) { return onButtonClicked(id, a, b); }
    public int onButtonClicked(int id, TouchEvent a, TouchEvent b) { return onButtonPressed(id, a, b); }
    public int onButtonPressed(int id, TouchEvent a, TouchEvent b) { return onCommand(id, a, b); }
    public int onCommand(int id, TouchEvent a, TouchEvent b) { return onInputEvent(id, a, b); }
    public int onInputEvent(int id, TouchEvent a, TouchEvent b) { return onKey(id, a, b); }
    public int onKey(int id, TouchEvent a, TouchEvent b) { return handleEvent(id, a, b); }
    public int handleEvent(int id, TouchEvent a, TouchEvent b) { return handleAction(id, a, b); }
    public int handleAction(int id, TouchEvent a, TouchEvent b) { return onClick(id, a, b); }
    public int onClick(int id, TouchEvent a, TouchEvent b) { return onTouch(id, a, b); }
    public int onTouch(int id, TouchEvent a, TouchEvent b) { return onButtonEvent(id, a, b); }
    public int onButtonEvent(int id, TouchEvent a, TouchEvent b) { return 0; }

    // ---- event hooks: subscribed events (id, three arguments) ----

    public int onMessage(int id, TouchEvent a, TouchEvent b, TouchEvent c) { return onEvent(id, a, b, c); }
    /**
     * The three-argument chain ends at the four-parameter handleEvent, which returns 0; the
     * overloads keep it apart from the two-argument chain even where the names match.
     */
    public int onEvent(int id, TouchEvent a, TouchEvent b, TouchEvent c) { return onAction(id, a, b, c); }
    public int onAction(int id, TouchEvent a, TouchEvent b, TouchEvent c) { return onEventFired(id, a, b, c); }
    public int onEventFired(int id, TouchEvent a, TouchEvent b, TouchEvent c) { return handleDialogResult(id, a, b, c); }
    public int handleDialogResult(int id, TouchEvent a, TouchEvent b, TouchEvent c) { return handleEvent(id, a, b, c); }
    public int handleEvent(int id, TouchEvent a, TouchEvent b, TouchEvent c) { return 0; }

    public final boolean isSubscribed(int event)
    {
        // contains boxes the int, so the lookup is by value.
        return this.subscriptions.contains(event);
    }

    /**
     * All of these return the same hub.
     */
    public final Hub getMessageRouter() { return this.hub; }
    public final Hub getMessageBus() { return this.hub; }
    public final Hub getEventHub() { return this.hub; }
    public final Hub getEventRouter() { return this.hub; }
    public final Hub getEventQueue() { return this.hub; }
    public final Hub getDispatcher() { return this.hub; }
    public final Hub messageHub() { return this.hub; }

    // ---- list rows: a list asks its screen to fill a row ----

    @Override
    public int bindItem(PooledSlotWidget view, int row, int slot, boolean fresh) { return fillRow(view, row, slot, fresh); }
    /**
     * Row binding chains from bindItem down to updateWidget, which does nothing; view, row, slot
     * and fresh pass along unchanged.
     */
    public int fillRow(PooledSlotWidget view, int row, int slot, boolean fresh) { return bindRow(view, row, slot, fresh); }
    public int bindRow(PooledSlotWidget view, int row, int slot, boolean fresh) { return fillCard(view, row, slot, fresh); }
    public int fillCard(PooledSlotWidget view, int row, int slot, boolean fresh) { return fillInfoPanel(view, row, slot, fresh); }
    public int fillInfoPanel(PooledSlotWidget view, int row, int slot, boolean fresh) { return onListEvent(view, row, slot, fresh); }
    public int onListEvent(PooledSlotWidget view, int row, int slot, boolean fresh) { return populateItem(view, row, slot, fresh); }
    public int populateItem(PooledSlotWidget view, int row, int slot, boolean fresh) { return populateView(view, row, slot, fresh); }
    public int populateView(PooledSlotWidget view, int row, int slot, boolean fresh) { return refreshNodes(view, row, slot, fresh); }
    public int refreshNodes(PooledSlotWidget view, int row, int slot, boolean fresh) { return updateListItem(view, row, slot, fresh); }
    public int updateListItem(PooledSlotWidget view, int row, int slot, boolean fresh) { return updateWidgets(view, row, slot, fresh); }
    public int updateWidgets(PooledSlotWidget view, int row, int slot, boolean fresh) { return applyState(view, row, slot, fresh); }
    public int applyState(PooledSlotWidget view, int row, int slot, boolean fresh) { return updateWidget(view, row, slot, fresh); }
    public int updateWidget(PooledSlotWidget view, int row, int slot, boolean fresh) { return 0; }

    // ---- the lists' row provider: a row is its template (the list's child of that id) ----

    public int getCount(SnapScrollList list) { return list.layoutInfo == null ? 0 : list.layoutInfo.size(); }
    /**
     * getCount counts the list's layoutInfo entries and gives 0 when layoutInfo is null; getScale
     * gives the same extent as getSpacing for the list's item type.
     */
    public float getScale(SnapScrollList list, int index) { return getSpacing(list, index, list.itemType); }
    public EffectSet getAudio() { return null; }
    /**
     * A row's index doubles as its occurrence number, and every row uses the list's item type as
     * its template.
     */
    public PooledSlotWidget getRow(SnapScrollList list, int index) { return createRow(list, index, index, list.itemType); }

    public float getSpacing(SnapScrollList list, int index, int template)
    {
        // Looks the template up only among the direct children of the list's config tree.
        Widget2 t = list.getConfig().findChild(template, false);
        // Gives the width for a horizontal list and the height otherwise, or 0 when no such
        // template exists.
        return t == null ? 0.0f : list.isHorizontal() ? t.getWidth() : t.getHeight();
    }

    public PooledSlotWidget createRow(SnapScrollList list, int index, int occurrence, int template)
    {
        return list.getOrAddItemView(list.getConfig(), template, index, occurrence, this);
    }

    // ---- frame ----

    float transition = Float.NaN;

    /**
     * Per frame from the ScreenManager: on the first frame the step hook gives the length of the
     * scene's transition in (from 0), and once that has run onTransitionFinished; then the tree's
     * tweens and updates, then the update hook.
     */
    public final int frame(float delta)
    {
        // NaN marks the first frame, when stepTime(0) sets the remaining transition time; the base
        // stepTime returns its argument, so that time is 0.
        if (Float.isNaN(this.transition))
        {
            this.transition = stepTime(0.0f);
        }
        else if (this.transition >= 0.0f && (this.transition -= delta) < 0.0f)
        {
            // Counts down while non-negative and fires once, on the frame the time drops below 0:
            // with 0.5 and frames of 0.2 it goes 0.3, 0.1, then -0.1 fires it. The negative value
            // then stops the countdown, and with the base 0 the hook fires on the second frame.
            onTransitionFinished();
        }
        // Suspension halts the tree's updates but not the update hook below.
        if (this.root != null && !this.suspended)
        {
            this.root.update(delta);
        }
        update(delta);
        return 0;
    }

    /**
     * The base returns its argument unchanged.
     */
    public float stepTime(float delta) { return getScaledTime(delta); }
    public float getScaledTime(float delta) { return delta; }

    /**
     * The update hooks chain down to updateEffects, which does nothing.
     */
    public int update(float delta) { return tick(delta); }
    public int tick(float delta) { return onUpdate(delta); }
    public int onUpdate(float delta) { return onTick(delta); }
    public int onTick(float delta) { return updateScene(delta); }
    public int updateScene(float delta) { return updateEffects(delta); }
    public int updateEffects(float delta) { return 0; }

    /**
     * Draws the live tree. A screen opened beside this one (the leaderboard beside the level end)
     * draws at its depth among this tree's top widgets: over those of a depth up to its own.
     */
    public final int render()
    {
        BaseScreen beside = null;
        // Scans the whole stack, so the highest screen naming this one as its back screen is the
        // one used.
        for (int i = 0; i < ScreenManager.stack.size(); i++)
        {
            if (ScreenManager.stack.get(i).backScreen == this)
            {
                beside = ScreenManager.stack.get(i);
            }
        }
        if (this.root != null)
        {
            // Without a beside screen the whole depth range is drawn; with one, only depths up to
            // its depth are drawn at this point.
            this.root.renderTree(Integer.MIN_VALUE, beside == null ? Integer.MAX_VALUE : beside.getDepth());
        }
        // With no live tree, the beside screen is not drawn from here either.
        if (beside != null && this.root != null)
        {
            beside.render();
            // The rest of this tree then draws over the beside screen: with depth 3 the order is
            // this tree's depths up to 3, the beside screen, then depths 4 and up.
            this.root.renderTree(beside.getDepth() + 1, Integer.MAX_VALUE);
        }
        return 0;
    }

    /**
     * render does not call this hook, and the base does nothing.
     */
    public int drawScene(float delta) { return 0; }

    // ---- stack life ----

    public int onEnter() { return onStart(); }
    /**
     * The lifecycle hooks chain: onEnter to onStart, onExit through onHide and onClose to
     * onDismiss, and onResume through onReactivate to onRefresh, each ending in 0.
     */
    public int onStart() { return 0; }
    public int onExit() { return onHide(); }
    public int onHide() { return onClose(); }
    public int onClose() { return onDismiss(); }
    public int onDismiss() { return 0; }
    public int onResume() { return onReactivate(); }
    public int onReactivate() { return onRefresh(); }
    public int onRefresh() { return 0; }

    /**
     * Back pressed while this screen is on top: true when it was handled.
     */
    public boolean onBackPressed() { return onBack(); }
    /**
     * By default the back chain ends in finishScene returning false, so back is reported as
     * unhandled.
     */
    public boolean onBack() { return handleBack(); }
    public boolean handleBack() { return handleBackPressed(); }
    public boolean handleBackPressed() { return onCancel(); }
    public boolean onCancel() { return activate(); }

    /**
     * isShowing and isActiveScene read the showing flag, which is set from outside this class.
     */
    public final boolean isShowing() { return this.showing; }
    public final boolean isOnTop() { return ScreenManager.top() == this; }
    public final boolean isActiveScene() { return this.showing; }
    public final boolean isVisibleScene() { return this.showing && isVisible(); }
    public boolean isModal() { return true; }

    /**
     * Makes the widgets when needed and puts this screen on top of the stack.
     */
    public BaseScreen show()
    {
        // Builds the tree only the first time, so a screen shown again keeps its live tree.
        if (this.root == null)
        {
            initLayout();
        }
        ScreenManager.push(this);
        return this;
    }

    public final int close(boolean animated)
    {
        // Removal, and any animation, are up to ScreenManager.remove, whose result is returned as
        // is.
        return ScreenManager.remove(this, animated);
    }

    public final int bringToFront()
    {
        // Removed without animation and pushed again onto the top.
        ScreenManager.remove(this, false);
        ScreenManager.push(this);
        return 0;
    }

    // Further hooks some subclasses override. activate, open, onOpen, collect and finishScene are
    // more names of the back hook (onCancel passes on to them); the others have no base work.
    public boolean activate() { return open(); }
    public int dismiss() { return 0; }
    public boolean open() { return onOpen(); }
    public boolean onOpen() { return collect(); }
    public boolean collect() { return finishScene(); }
    /**
     * These answers are fixed defaults, except isBusy, which reflects setBusy.
     */
    public boolean canPause() { return true; }
    public boolean ensureLoaded() { return true; }
    public boolean finishScene() { return false; }
    public boolean isComplete() { return false; }
    public boolean isReady() { return true; }
    public boolean isBusy() { return this.busy; }
    public int count() { return 0; }
    /**
     * A layer (the icon bar, the tutorial) stays over every scene: registering it changes no scene.
     * A screen opened beside its back screen (the leaderboard beside the level end) is one while
     * that screen is open.
     */
    public boolean isLayer() { return this.backScreen != null && ScreenManager.contains(this.backScreen); }
    public boolean isEmpty() { return true; }
    public int refresh() { return 0; }
    public int onIdle() { return 0; }
    public int onLayout() { return 0; }
    public int onResetView() { return 0; }
    /**
     * frame calls this once, when the transition time runs out.
     */
    public int onTransitionFinished() { return 0; }
    public int cleanupUpdate() { return 0; }
    public int showFailure() { return 0; }
    /**
     * stopSounds chains through stopWinSounds and the no-argument onButtonPressed to
     * openPowersPurchase, which returns 0; that onButtonPressed has nothing to do with the
     * two-event hook of the same name.
     */
    public int stopSounds() { return stopWinSounds(); }
    public int stopWinSounds() { return onButtonPressed(); }
    public int onButtonPressed() { return openPowersPurchase(); }
    public int openPowersPurchase() { return 0; }
    public int updateCostBar() { return 0; }
    public int getCount(String id) { return 0; }
    public int onRetry(int unused) { return 0; }
    /**
     * Sets the same flag as setSuspended, which frame reads.
     */
    public int suspend(boolean suspended) { this.suspended = suspended; return 0; }
    public int transitionOut(float duration) { return 0; }
    public int setGlowVisible(boolean visible) { return 0; }
    public int onComplete(boolean success) { return 0; }
    /**
     * Forwards to onComplete.
     */
    public int onResult(boolean success) { return onComplete(success); }

    /**
     * 0 means no depth was set, so getDepth falls back to the stack position.
     */
    int depth = 0;

    /**
     * Where this screen draws among the open ones: the depth it was given, else its place on the
     * stack counted from 1 at the bottom.
     */
    public final int getDepth()
    {
        // A screen third from the bottom gets 3; a screen not on the stack gets indexOf -1, so 0.
        return this.depth != 0 ? this.depth : ScreenManager.stack.indexOf(this) + 1;
    }

    /**
     * Setting 0 returns the screen to its stack position.
     */
    public final int setDepth(int depth) { this.depth = depth; return 0; }

    /**
     * These read the design trees, not the live widgets.
     */
    public final Widget2 getEmitterConfig() { return getActiveLayout(); }
    public final Widget2 getOverlayLayer() { return getPortraitRoot(); }
    /**
     * Searches the active orientation's design tree, which follows portraitMode from the last
     * createWidgets.
     */
    public final Widget2 getLayout(int id, boolean deep) { return getActiveLayout().findChild(id, deep); }
    public final Widget2 getNamedLayout(int id, boolean deep) { return getLayout(id, deep); }
    /**
     * Despite their names, these search the live tree.
     */
    public final Widget getSlotWidget(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getCharacterNode(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget createNode(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getHud() { return getWidgets(); }
    /**
     * Builds the tree if needed and returns the result of Widget.setHeight.
     */
    public final int setHeight(float height) { return getWidgets().setHeight(height); }
    /**
     * Both rebuild the live tree, replacing the current one, and prepare the layouts first if
     * needed.
     */
    public final int clearLayers() { return initLayout(); }
    public final int finishSetup() { return initLayout(); }
    /**
     * Drops the live tree rather than rebuilding it.
     */
    public final int clearWheel() { return resetContent(); }

    /**
     * Drops the live tree; the next initLayout (or getWidgets) makes it anew.
     */
    public final int resetContent()
    {
        // Cancels any press first, so no reference into the destroyed tree remains.
        resetInput();
        if (this.root != null)
        {
            this.root.destroy();
            this.root = null;
        }
        return 0;
    }

    /**
     * Shows or hides the dimming backdrop a dialog keeps as its widget 1.
     */
    public final int setBackgroundShown(boolean shown)
    {
        // Looks only at the root's direct children, since deep is false, and builds the tree if
        // needed; nothing happens when there is no widget 1.
        Widget backdrop = findWidget(1, false);
        if (backdrop != null)
        {
            backdrop.setVisible(shown);
        }
        return 0;
    }

    /**
     * Makes the tree if needed, then hands it to Animations.fadeIn with 0.25 and the caller's
     * flags.
     */
    public final int animateIn(int flags) { return Animations.fadeIn(getWidgets(), 0.25f, flags); }
}

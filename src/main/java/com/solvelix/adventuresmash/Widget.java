/*
 * Widgets come live from layout nodes (init with a Widget2 rect, applyTemplate, then act down the
 * tree) or from the static create builders. Two recursive passes run them: update steps tweens,
 * drift, wobble, pulse, the game node and the hooks before the children, and renderTree pushes a
 * GlMatrix transform, alpha and clip per widget. Touches reach touchTarget, which picks the
 * topmost widget that takes them, then touchDown and touchUp, where a button tap posts event 100.
 * Text inputs and takeFieldMessage share the static editing map. Many short methods are aliases
 * forwarding to one implementation.
 */
package com.solvelix.adventuresmash;

import android.graphics.Rect;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A live node of the retained widget tree: a group, rectangle, image, button, label or list that
 * a screen creates from its layout (Widget2) or that the game creates directly. It keeps its
 * children, draws itself and them through GlMatrix, runs its own tweens and takes taps.
 */
class Widget extends PooledObject
{
    /**
     * Fonts by name, shared by all widgets; fontFor also caches a null for a name with no
     * descriptor, so the search runs once per name.
     */
    static HashMap<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

    /**
     * Set by addChild and cleared by removeChild and destroy; a widget sits in at most one
     * children list.
     */
    Widget parent = null;
    /**
     * List order is draw order and the reverse of touch order: later children draw over earlier
     * ones and are tried first by touchTarget.
     */
    ArrayList<Widget> children = new ArrayList<Widget>();
    /**
     * The layout node last placed from; updateLayout replays it, fadeIn fades to its alpha, and
     * the getBase getters read it before the live values.
     */
    Widget2 base = null;
    /**
     * getScreen walks up to the nearest widget that has one; addChild copies it to a child that
     * has none, and relayout and applyTemplate set it.
     */
    BaseScreen screen = null;
    /**
     * Picks the draw path, the touch behaviour and what the typed finds match.
     */
    int kind = Widget2.KIND_GROUP;
    /**
     * Layout children are matched to their nodes by this id, and the find methods search by it;
     * ids need not be unique, and the first match wins.
     */
    int id = 0;
    /**
     * Sent as an index with a button tap and with an input's Done.
     */
    int tag = 0;
    /**
     * Starts equal to id; a negative depth draws under the parent's own look, and renderTree and
     * touchTarget can limit children to a depth range.
     */
    int depth = 0;
    /**
     * setPressed overwrites it with 1 or 0.
     */
    int state = 0;
    /**
     * Free bits set by init and the flag helpers; here only hasFlag and isFlagSet read them.
     */
    int flags = 0;
    /**
     * Stored and read back only; neither drawing nor touch here uses it.
     */
    int layer = 0;
    /**
     * x and y are where the pivot point stands in the parent's space, not the top-left corner.
     */
    float x = 0.0f;
    float y = 0.0f;
    float width = 0.0f;
    float height = 0.0f;
    /**
     * Fractions of the size: 0.5, 0.5 is the centre.
     */
    float pivotX = 0.0f;
    float pivotY = 0.0f;
    /**
     * A negative scale mirrors the widget's own look only; geometry uses the absolute values.
     */
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    float rotation = 0.0f;
    float alpha = 1.0f;
    /**
     * 0xRRGGBB; draw splits it into 0 to 255 components and tints the look with them.
     */
    int rgb = 0xffffff;
    /**
     * Sent, with text and stringTag, as the value of a button tap.
     */
    float value = 0.0f;
    TouchEvent userData = null;
    BindListener listener = null;
    /**
     * Set with a listener; update calls bindItem once on a PooledSlotWidget and clears it.
     */
    boolean bindPending = false;
    boolean visible = true;
    /**
     * Both interactive and enabled must hold to take touches; onActivate checks enabled again
     * before a button posts its event.
     */
    boolean interactive = true;
    boolean enabled = true;
    /**
     * Cuts the children to this widget's box; list widgets are cut always.
     */
    boolean clipChildren = false;
    /**
     * Set only by destroy; destroyed widgets are skipped by the finds, update, drawing and
     * touches.
     */
    boolean removed = false;
    /**
     * Set between touchDown and touchUp; touchUp fires a tap only while it is still set.
     */
    boolean pressed = false;
    boolean selected = false;
    boolean focused = false;
    boolean flipX = false;
    boolean flipY = false;
    /**
     * Empty means no texture; texture() loads the art lazily from this path.
     */
    String art = "";
    int frame = -1;
    /**
     * Retained when loaded and released by releaseTexture, so each widget holds one reference.
     */
    Texture texture = null;
    String sound = "";
    String text = "";
    /**
     * Font name looked up by fontFor; setFontPrefix can prefix it.
     */
    String font = "txt";
    /**
     * 0 means the default of 32 units, scale 1.
     */
    float fontSize = 0.0f;
    int align = 0;
    int valign = 0;
    boolean wrap = false;
    /**
     * null shows the whole widget; else fractions x0, y0, x1, y1 of the size.
     */
    float[] crop = null;
    /**
     * Lets drawText scale the text down so the widest line fits the width.
     */
    boolean shrinkToFit = false;
    /**
     * false freezes the whole subtree: update returns before tweens, hooks and children.
     */
    boolean autoUpdate = true;
    /**
     * Frames left before update destroys the widget; 0 means it lives on.
     */
    int lifetime = 0;
    String stringTag = "";
    /**
     * Where the last touch on this widget was, kept by touchDown, touchMove and pressAt.
     */
    float lastTouchX = 0.0f;
    /**
     * Fraction of the screen size added on each side of the touch box; 0 is the exact box.
     */
    float hitScale = 0.0f;
    float lastTouchY = 0.0f;
    /**
     * Run in list order each frame, so of two tweens on one property the later one sets the value.
     */
    ArrayList<Tween> tweens = new ArrayList<Tween>();

    /**
     * One running change of a property toward a target. The low 16 bits of flags pick the easing
     * (2 in-out, 8 out, 16 in, 4 spike), the high 16 bits the group that hasEffect and
     * clearActions test.
     */
    static class Tween
    {
        /**
         * The property a tween writes; WAIT writes nothing and only keeps the widget busy for its
         * duration.
         */
        static final int ALPHA = 0;
        static final int X = 1;
        static final int Y = 2;
        static final int SCALE = 3;
        static final int ROTATION = 4;
        static final int WAIT = 5;

        int property;
        /**
         * Captured by addTween, and again when a delay ends.
         */
        float from;
        float to;
        float time = 0.0f;
        /**
         * Seconds; 0 or less finishes on the first step.
         */
        float duration;
        int flags;
        /**
         * Hide the widget when the tween ends; removeAtEnd destroys it.
         */
        boolean hideAtEnd;
        boolean removeAtEnd;
        /**
         * Seconds still to wait; while above 0 the tween neither advances nor writes.
         */
        float delay = 0.0f;

        /**
         * Holds the tween for delay seconds; it starts from the value the property has then.
         */
        public final Tween setDelay(float delay)
        {
            this.delay = delay;
            return this;
        }

        /**
         * Bits are tested 8, 16, 4, 2 in turn, so the first present wins and none gives linear. At
         * t 0.5, out gives 0.75, in 0.25, in-out 0.5; spike peaks at 1 halfway and returns to 0,
         * so the property ends where it began. popIn's flag 128 has none of these bits and runs
         * linear.
         */
        final float eased(float t)
        {
            if ((this.flags & 8) != 0)
            {
                return 1.0f - (1.0f - t) * (1.0f - t);
            }
            if ((this.flags & 16) != 0)
            {
                return t * t;
            }
            if ((this.flags & 4) != 0)
            {
                return t < 0.5f ? t * 2.0f : (1.0f - t) * 2.0f;
            }
            if ((this.flags & 2) != 0)
            {
                return t < 0.5f ? 2.0f * t * t : 1.0f - 2.0f * (1.0f - t) * (1.0f - t);
            }
            return t;
        }
    }

    /**
     * Spine, particles, movie, list and sliced kinds get their own subclass; every other kind is a
     * plain Widget. kind is set after construction.
     */
    public static Widget forKind(int kind)
    {
        Widget w = kind == Widget2.KIND_SPINE ? new SpineActor() : kind == Widget2.KIND_PARTICLES ? new LevelScene() : kind == Widget2.KIND_MOVIE ? new MovieView()
            : kind == Widget2.KIND_LIST ? new SnapScrollList() : kind == Widget2.KIND_SLICED ? new NineSliceSprite() : new Widget();
        w.kind = kind;
        return w;
    }

    public static int registerFont(String name, BitmapFont font)
    {
        // Replaces any earlier font under the name, including a cached null.
        fonts.put(name, font);
        return 0;
    }

    /**
     * The font a label names ("hdr", "txt"): one registered by the loader, else the descriptor
     * fonts/<name>.txt; null when there is none.
     */
    public static BitmapFont fontFor(String name)
    {
        // A name missing from the map is looked up once; the result, even null when the descriptor
        // is absent, is stored, so only registerFont can change it later.
        if (!fonts.containsKey(name))
        {
            String path = "fonts/" + name + ".txt";
            fonts.put(name, FontLookup.find(path).length() == 0 ? null : new BitmapFont().loadFont(path));
        }
        return fonts.get(name);
    }

    // ---- set up ----

    public final int init(Widget parent, int id, float x, float y, float width, float height, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int flags, float alpha, int rgb)
    {
        // removed is cleared so a widget taken from the pool is live again; depth starts at id and
        // the shift goes back to 0.
        this.removed = false;
        this.id = id;
        this.depth = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.flags = flags;
        this.alpha = alpha;
        this.rgb = rgb;
        this.visible = true;
        this.shiftX = 0.0f;
        this.shiftY = 0.0f;
        // Attached last, so addChild may hand this widget the parent's screen.
        if (parent != null)
        {
            parent.addChild(this);
        }
        return 0;
    }

    public final int init(Widget parent, int id, Widget2 rect, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int flags, float alpha, int rgb)
    {
        if (rect == null)
        {
            // With no layout node the widget covers its parent at 0, 0, which needs a parent.
            return init(parent, id, 0.0f, 0.0f, parent.getWidth(), parent.getHeight(), pivotX, pivotY, scaleX, scaleY, rotation, flags, alpha, rgb);
        }
        // init runs first so the widget is already the parent's child when placeFrom anchors it
        // against the parent's size.
        init(parent, id, 0.0f, 0.0f, rect.getWidth(), rect.getHeight(), pivotX, pivotY, scaleX, scaleY, rotation, flags, alpha, rgb);
        this.base = rect;
        placeFrom(rect);
        return 0;
    }

    /**
     * setup, initNode and attachTop are the same call as init; the layout-node forms below all
     * forward to the other init.
     */
    public final int setup(Widget parent, int id, float x, float y, float width, float height, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int flags, float alpha, int rgb)
    {
        return init(parent, id, x, y, width, height, pivotX, pivotY, scaleX, scaleY, rotation, flags, alpha, rgb);
    }

    public final int initNode(Widget parent, int id, float x, float y, float width, float height, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int flags, float alpha, int rgb)
    {
        return init(parent, id, x, y, width, height, pivotX, pivotY, scaleX, scaleY, rotation, flags, alpha, rgb);
    }

    public final int attachTop(Widget parent, int id, float x, float y, float width, float height, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int flags, float alpha, int rgb)
    {
        return init(parent, id, x, y, width, height, pivotX, pivotY, scaleX, scaleY, rotation, flags, alpha, rgb);
    }

    public final int initFromLayout(Widget parent, int id, Widget2 rect, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int flags, float alpha, int rgb)
    {
        return init(parent, id, rect, pivotX, pivotY, scaleX, scaleY, rotation, flags, alpha, rgb);
    }

    public final int initWidget(Widget parent, int id, Widget2 rect, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int flags, float alpha, int rgb)
    {
        return init(parent, id, rect, pivotX, pivotY, scaleX, scaleY, rotation, flags, alpha, rgb);
    }

    public final int setupWidget(Widget parent, int id, Widget2 rect, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int flags, float alpha, int rgb)
    {
        return init(parent, id, rect, pivotX, pivotY, scaleX, scaleY, rotation, flags, alpha, rgb);
    }

    public final int setupWithImage(Widget parent, int id, Widget2 rect, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int flags, float alpha, int rgb)
    {
        return init(parent, id, rect, pivotX, pivotY, scaleX, scaleY, rotation, flags, alpha, rgb);
    }

    public final int setupFromLayout(Widget parent, int id, Widget2 rect, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int flags, float alpha, int rgb)
    {
        return init(parent, id, rect, pivotX, pivotY, scaleX, scaleY, rotation, flags, alpha, rgb);
    }

    public final int attachAt(Widget parent, int id, Widget2 rect, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int flags, float alpha, int rgb)
    {
        return init(parent, id, rect, pivotX, pivotY, scaleX, scaleY, rotation, flags, alpha, rgb);
    }

    /**
     * Takes the look of a layout node: its kind, art, text, colour and flags.
     */
    public final int applyTemplate(Widget2 t, BaseScreen screen)
    {
        // Position and size are not touched here; placeFrom sets them.
        this.screen = screen;
        this.kind = t.kind;
        this.rgb = t.rgb;
        this.alpha = t.alpha;
        // Hidden unless the layout node is both visible and active.
        this.visible = t.visible && t.active;
        this.interactive = t.interactive;
        // enabled is always reset to true.
        this.enabled = true;
        this.clipChildren = t.clipChildren;
        this.depth = t.depth;
        this.frame = t.frame;
        this.sound = t.sound;
        this.text = t.text;
        this.font = t.font;
        this.fontSize = t.size;
        this.align = t.align;
        this.valign = t.valign;
        this.wrap = t.wrap;
        // Only image, button and sliced kinds load art; a label keeps any art path unused.
        if (t.kind == Widget2.KIND_IMAGE || t.kind == Widget2.KIND_BUTTON || t.kind == Widget2.KIND_SLICED)
        {
            setImage(t.art);
        }
        if (t.kind == Widget2.KIND_RECT)
        {
            // A rect's alpha is the node alpha times its fill alpha: 0.8 and 0.5 give 0.4.
            this.alpha = t.alpha * t.fillAlpha;
        }
        return 0;
    }

    /**
     * Places this widget inside its parent from the layout rectangle and the anchor bits (8 left,
     * 16 right, 2 top, 4 bottom; both bits of an axis centre it); x and y take the rectangle's
     * pivot point.
     */
    final int placeFrom(Widget2 r)
    {
        // With no parent the node's own size stands in for the parent's, so centring and right
        // anchoring reduce to r.x.
        float pw = this.parent != null ? this.parent.width : r.width;
        float ph = this.parent != null ? this.parent.height : r.height;
        int h = r.anchor & 24;
        int v = r.anchor & 6;
        this.width = r.width;
        this.height = r.height;
        // Example: parent 960 wide, node 520 wide, pivotX 0.5. Anchor 24 with r.x 0 gives 220 + 0
        // + 260 = 480, the centre; anchor 16 with r.x 10 gives 960 − 520 − 10 + 260 = 690, so r.x
        // counts inward from the right edge. Anchor 0 or 8 places from the left.
        this.x = (h == 24 ? (pw - r.width) / 2.0f + r.x : h == 16 ? pw - r.width - r.x : r.x) + r.pivotX * r.width;
        this.y = (v == 6 ? (ph - r.height) / 2.0f + r.y : v == 4 ? ph - r.height - r.y : r.y) + r.pivotY * r.height;
        return 0;
    }

    // ---- layout hooks (subclasses override one of them and call super) ----

    public int act(Widget2 rect, float delta)
    {
        // act is the entry point: draw(rect) for each child, updateLayout and relayout all call
        // it, so an override at any link runs.
        return applyLayout(rect, delta);
    }

    public int applyLayout(Widget2 rect, float delta)
    {
        return onAttach(rect, delta);
    }

    public int onAttach(Widget2 rect, float delta)
    {
        return setConfig(rect, delta);
    }

    public int setConfig(Widget2 rect, float delta)
    {
        return onBind(rect, delta);
    }

    public int onBind(Widget2 rect, float delta)
    {
        return draw(rect, delta);
    }

    /**
     * Lays this widget and, by id, its children out from rect.
     */
    public int draw(Widget2 rect, float delta)
    {
        // A null node changes nothing; base stays as it was.
        if (rect == null)
        {
            return 0;
        }
        // Kept so updateLayout and reposition can replay the layout later.
        this.base = rect;
        placeFrom(rect);
        // applyBounds runs after the new size is set and before the children are placed.
        applyBounds();
        // Each child is laid out from the node under rect with its id, against this widget's new
        // size; a child with no such node keeps its place.
        for (int i = 0; i < this.children.size(); i++)
        {
            Widget c = this.children.get(i);
            Widget2 r = rect.findChild(c.id, false);
            if (r != null)
            {
                c.act(r, delta);
            }
        }
        return 0;
    }

    public final int updateLayout()
    {
        // Only a widget that was placed from a layout node redoes it; delta is 0.
        return this.base != null ? act(this.base, 0.0f) : 0;
    }

    public int relayout(Widget2 rect, Widget parent, BaseScreen screen)
    {
        // The screen is set before act so hooks that call getScreen during the layout find it.
        this.screen = screen;
        return act(rect, 0.0f);
    }

    public int reposition()
    {
        return updateLayout();
    }

    // ---- tree ----

    public final int addChild(Widget child)
    {
        // Taken out of any earlier parent first; re-adding a child to the same parent moves it to
        // the end, so it draws on top.
        if (child.parent != null)
        {
            child.parent.children.remove(child);
        }
        child.parent = this;
        // A child that already has its own screen keeps it.
        if (child.screen == null)
        {
            child.screen = this.screen;
        }
        this.children.add(child);
        return 0;
    }

    public final Widget getParent()
    {
        return this.parent;
    }

    public final Widget getParentWidget()
    {
        return this.parent;
    }

    public final Widget getRoot()
    {
        Widget w = this;
        while (w.parent != null)
        {
            w = w.parent;
        }
        return w;
    }

    /**
     * The layout the screen of this widget was built from.
     */
    public final Widget2 getLayoutRoot()
    {
        BaseScreen s = getScreen();
        // Falls back to the root's layout node when no widget up the chain has a screen.
        return s != null ? s.getActiveLayout() : getRoot().getBase();
    }

    public final BaseScreen getScreen()
    {
        // Starts at this widget itself, so a widget with its own screen returns it.
        Widget w = this;
        while (w != null)
        {
            if (w.screen != null)
            {
                return w.screen;
            }
            w = w.parent;
        }
        return null;
    }

    public final Widget2 getBase()
    {
        return this.base;
    }

    public final Widget2 getBaseRect()
    {
        return this.base;
    }

    public final Widget2 getTemplate()
    {
        return this.base;
    }

    /**
     * The children by id.
     */
    public final ChainedSubtractorH getChildren()
    {
        // null, not an empty map, when there are no children.
        if (this.children.isEmpty())
        {
            return null;
        }
        ChainedSubtractorH map = new ChainedSubtractorH().reset();
        for (int i = 0; i < this.children.size(); i++)
        {
            map.set(this.children.get(i).id, this.children.get(i));
        }
        return map;
    }

    public final int getChildCount()
    {
        return this.children.size();
    }

    /**
     * Out of range gives null.
     */
    public final Widget getChildAt(int index, boolean deep)
    {
        return index >= 0 && index < this.children.size() ? this.children.get(index) : null;
    }

    /**
     * Breadth first, so a direct child wins over a deeper widget with the same id; deep=false
     * looks at the direct children only.
     */
    public final Widget findWidget(int id, boolean deep)
    {
        return findWidget(id, deep, Widget.class);
    }

    public final Widget findWidget(int id, boolean deep, Class<?> kind)
    {
        // The queue starts as a copy of the children and grows with each visited widget's
        // children, so the index walk is breadth first. Example: child A with id 5 and grandchild
        // B with id 5 under another child: A is found first even when deep.
        ArrayList<Widget> queue = new ArrayList<Widget>(this.children);
        for (int i = 0; i < queue.size(); i++)
        {
            Widget w = queue.get(i);
            // Removed widgets never match, even if still in a list.
            if (w.id == id && !w.removed && kind.isInstance(w))
            {
                return w;
            }
            if (deep)
            {
                queue.addAll(w.children);
            }
        }
        return null;
    }

    /**
     * One bit per kind value, shifted by the kind, so a kind matches when its bit is in the mask.
     */
    static final int TEXT = 1 << Widget2.KIND_LABEL | 1 << Widget2.KIND_INPUT | 1 << Widget2.KIND_TEXTBOX;
    static final int BUTTON = 1 << Widget2.KIND_BUTTON;
    static final int IMAGE = 1 << Widget2.KIND_IMAGE | 1 << Widget2.KIND_SLICED;
    static final int SLICED = 1 << Widget2.KIND_SLICED;
    static final int RECT = 1 << Widget2.KIND_RECT;
    static final int GROUP = 1 << Widget2.KIND_GROUP;
    static final int LIST = 1 << Widget2.KIND_LIST;
    /**
     * Every bit except the plain group's.
     */
    static final int NODE = ~GROUP;

    /**
     * A typed find: the widget with that id whose kind is one of kinds (bits 1 << KIND_*), as a
     * label shares its id with the frame or button that holds it (a node is any kind but a plain
     * group); the first with the id when none of those kinds has it.
     */
    public final Widget findWidget(int id, boolean deep, int kinds)
    {
        // Example: children frame (image, id 7) and label (id 7): findLabel(7) remembers the frame
        // as first, goes on and returns the label; findButton(7) finds no button and returns the
        // frame.
        ArrayList<Widget> queue = new ArrayList<Widget>(this.children);
        Widget first = null;
        for (int i = 0; i < queue.size(); i++)
        {
            Widget w = queue.get(i);
            if (w.id == id && !w.removed)
            {
                if ((kinds & 1 << w.kind) != 0)
                {
                    return w;
                }
                first = first == null ? w : first;
            }
            if (deep)
            {
                queue.addAll(w.children);
            }
        }
        return first;
    }

    /**
     * The named finders only forward: untyped ones take the first widget with the id, TEXT ones
     * labels, inputs and text boxes, IMAGE ones images and sliced images, NODE ones anything but a
     * plain group; the generic ones cast to the caller's type unchecked.
     */
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findChild(int id, boolean deep) { return (T)findWidget(id, deep); }
    public final Widget findChild(int id) { return findWidget(id, false); }
    public final Widget findChildById(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getChild(int id) { return findWidget(id, false); }
    public final Widget getChild(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getChildByTag(int id) { return findWidget(id, false); }
    public final Widget childAt(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findActor(int id, boolean deep) { return findWidget(id, deep); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findButton(int id, boolean deep) { return (T)findWidget(id, deep, BUTTON); }
    public final Widget findColorChild(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findCountLabel(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget findEffect(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findElement(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findGroup(int id, boolean deep) { return findWidget(id, deep, GROUP); }
    public final Widget findIcon(int id, boolean deep) { return findWidget(id, deep, IMAGE); }
    public final Widget findImage(int id, boolean deep) { return findWidget(id, deep, IMAGE); }
    public final Widget findInput(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget findLabel(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget findNode(int id, boolean deep) { return findWidget(id, deep, NODE); }
    public final Widget findRect(int id, boolean deep) { return findWidget(id, deep, RECT); }
    public final Widget findSheet(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findSlicedImage(int id, boolean deep) { return findWidget(id, deep, SLICED); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findSprite(int id, boolean deep) { return (T)findWidget(id, deep); }
    public final Widget findText(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget findTextChild(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget findTextField(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget findTextLabel(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget findValueLabel(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget findView(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getActor(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getBar(int id, boolean deep) { return findWidget(id, deep); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T getButton(int id, boolean deep) { return (T)findWidget(id, deep, BUTTON); }
    public final Widget getChildEffect(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getChildImage(int id, boolean deep) { return findWidget(id, deep, IMAGE); }
    public final Widget getChildLayout(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getChildNode(int id, boolean deep) { return findWidget(id, deep, NODE); }
    public final Widget getChildText(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget getEffect(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getIcon(int id, boolean deep) { return findWidget(id, deep, IMAGE); }
    public final Widget getImage(int id, boolean deep) { return findWidget(id, deep, IMAGE); }
    public final Widget getInputBox(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget getLabel(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget getNode(int id, boolean deep) { return findWidget(id, deep, NODE); }
    public final Widget getOverlayField(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T getPanel(int id, boolean deep) { return (T)findWidget(id, deep); }
    public final Widget getSlot(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget getText(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget getTextChild(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget getTextField(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget getTextInput(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget group(int id, boolean deep) { return findWidget(id, deep, GROUP); }
    public final Widget imageAt(int id, boolean deep) { return findWidget(id, deep, IMAGE); }
    public final Widget label(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget labelAt(int id, boolean deep) { return findWidget(id, deep, TEXT); }
    public final Widget blockAt(int id, boolean deep) { return findWidget(id, deep); }

    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findList(int id, boolean deep) { return (T)findWidget(id, deep, LIST); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findScrollList(int id, boolean deep) { return (T)findWidget(id, deep, LIST); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T getListView(int id, boolean deep) { return (T)findWidget(id, deep, LIST); }
    /**
     * Matches by class, so any SpineActor with the id, whatever its kind field.
     */
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findSpine(int id, boolean deep) { return (T)findWidget(id, deep, SpineActor.class); }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findLabelButton(int id, boolean deep) { return (T)findWidget(id, deep, BUTTON); }
    public final Widget findById(int id, boolean deep) { return findWidget(id, deep); }
    public final Widget findPin(int id, boolean deep) { return findWidget(id, deep); }

    public final int add(Widget child)
    {
        return addChild(child);
    }

    /**
     * Unlike recycle() with no argument, which destroys, this only detaches child.
     */
    public final int recycle(Widget child)
    {
        return removeChild(child);
    }

    /**
     * Takes child out of this widget without destroying it.
     */
    public final int removeChild(Widget child)
    {
        // A widget that is not this one's child is ignored; the child keeps its screen field.
        if (child != null && child.parent == this)
        {
            this.children.remove(child);
            child.parent = null;
        }
        return 0;
    }

    public final boolean hasChild(int id)
    {
        // Direct children only.
        return findWidget(id, false) != null;
    }

    /**
     * Takes this widget out of its parent; pooled subclasses go back to their pool.
     */
    public final int destroy()
    {
        // Destroying twice does nothing; removed is set first, so a child or hook that reaches
        // this widget again returns here.
        if (this.removed)
        {
            return 0;
        }
        this.removed = true;
        // Tweens are dropped so a pending removeAtEnd cannot run later.
        this.tweens.clear();
        // Iterates a copy of the keys because entries are removed inside the loop; any device
        // field this input had open is closed.
        for (int field : new ArrayList<Integer>(editing.keySet()))
        {
            if (editing.get(field) == this)
            {
                editing.remove(field);
                FieldRegistry.removeField(field);
            }
        }
        if (this.gameNode != null)
        {
            this.gameNode.kill();
            this.gameNode.recycle();
            this.gameNode = null;
        }
        // Counting down, since each child's destroy takes it out of this list.
        for (int i = this.children.size() - 1; i >= 0; i--)
        {
            this.children.get(i).destroy();
        }
        // Detached only after the children are gone.
        if (this.parent != null)
        {
            this.parent.children.remove(this);
            this.parent = null;
        }
        // Hook, texture, state reset, then back to the pool; super.recycle is PooledObject's,
        // since calling this class's recycle here would only come back to destroy.
        onRelease();
        releaseTexture();
        reset();
        super.recycle();
        return 0;
    }

    public final int remove()
    {
        return destroy();
    }

    /**
     * Pool code that calls recycle destroys the widget first.
     */
    @Override
    public int recycle()
    {
        return destroy();
    }

    public int release()
    {
        return destroy();
    }

    public int reset()
    {
        return clearState();
    }

    public int clearState()
    {
        return 0;
    }

    public final boolean isRemoved() { return this.removed; }
    public final boolean isDestroyed() { return this.removed; }
    public final boolean isDisposed() { return this.removed; }
    /**
     * A root widget counts as detached too.
     */
    public final boolean isDetached() { return this.removed || this.parent == null; }

    public final boolean isAttachedToStage()
    {
        Widget r = getRoot();
        // Live only if the root's screen exists and is showing.
        return !this.removed && r.screen != null && r.screen.isShowing();
    }

    // ---- geometry ----

    public final int getId() { return this.id; }
    public final int getKind() { return this.kind; }
    public final int getTag() { return this.tag; }
    public final int getIndex() { return this.tag; }
    public final int getDepth() { return this.depth; }
    public final int getZIndex() { return this.depth; }
    public final int getLayer() { return this.layer; }
    public int getState() { return this.state; }
    public final float getX() { return this.x; }
    public final float getY() { return this.y; }
    public final float getCurrentX() { return this.x; }
    public final float getCurrentY() { return this.y; }
    public final float getLastX() { return this.lastTouchX; }
    public final float getLastY() { return this.lastTouchY; }
    // The edges in the parent's space: x and y are where the pivot point stands.
    public final float getLeft() { return this.x - (this.pivotOnX ? this.pivotX * getWidth() : 0.0f) - this.shiftX * getWidth(); }
    /**
     * Example: y 100, height 40, pivotY 0.5, shiftY 0 gives top 80; with pivotOnY false it is 100.
     */
    public final float getTop() { return this.y - (this.pivotOnY ? this.pivotY * getHeight() : 0.0f) - this.shiftY * getHeight(); }
    /**
     * Edges use the unscaled size; the screen getters apply scale.
     */
    public final float getRight() { return getLeft() + getWidth(); }
    public final float getBottom() { return getTop() + getHeight(); }
    public float getCenterX() { return getLeft() + getWidth() / 2.0f; }
    public float getCenterY() { return getTop() + getHeight() / 2.0f; }
    public float getWidth() { return this.width; }
    public float getHeight() { return this.height; }
    /**
     * Absolute values, so a mirrored widget reports a positive size.
     */
    public final float getBoundsWidth() { return getWidth() * Math.abs(this.scaleX); }
    public final float getBoundsHeight() { return getHeight() * Math.abs(this.scaleY); }
    public final float getBoundsX() { return getScreenX(); }
    public final float getBoundsY() { return getScreenY(); }
    public float getContentWidth() { return getWidth(); }
    public float getContentHeight() { return getHeight(); }
    public final float getExtentX() { return getWidth() / 2.0f; }
    public final float getExtentY() { return getHeight() / 2.0f; }
    public final float getPivotX() { return this.pivotX; }
    public final float getPivotY() { return this.pivotY; }
    public final float getAnchorX() { return this.pivotX; }
    public final float getAnchorY() { return this.pivotY; }
    public final float getScaleX() { return this.scaleX; }
    public final float getScaleY() { return this.scaleY; }
    public final float getScale() { return this.scaleX; }
    /**
     * 1 without a layout node.
     */
    public final float getDefaultScaleX() { return this.base != null ? this.base.scaleX : 1.0f; }
    public final float getDefaultScaleY() { return this.base != null ? this.base.scaleY : 1.0f; }
    public final float getRotation() { return this.rotation; }
    public final float getAlpha() { return this.alpha; }
    public float getValue() { return this.value; }
    public final float getProgress() { return this.value; }
    public final TouchEvent getUserData() { return this.userData; }
    public final int getColor() { return this.rgb; }
    public final int getTintRgb() { return this.rgb; }

    public float getTint()
    {
        return this.rgb;
    }

    public final float[] getTintComponents()
    {
        // Each byte over 255: 0xff8000 gives 1, about 0.502, 0.
        return new float[] {((this.rgb >> 16) & 255) / 255.0f, ((this.rgb >> 8) & 255) / 255.0f, (this.rgb & 255) / 255.0f};
    }

    public final float getParentAlpha()
    {
        return this.parent != null ? this.parent.getWorldAlpha() : 1.0f;
    }

    public final float getWorldAlpha()
    {
        // Alpha multiplies up the chain: 0.5 under a parent at 0.3 under a root at 1 gives 0.15.
        return this.alpha * getParentAlpha();
    }

    public final float getWorldScaleX()
    {
        // Uses absolute scales, so mirroring never flips the sign.
        return this.parent != null ? this.parent.getWorldScaleX() * Math.abs(this.scaleX) : Math.abs(this.scaleX);
    }

    public final float getWorldScaleY()
    {
        return this.parent != null ? this.parent.getWorldScaleY() * Math.abs(this.scaleY) : Math.abs(this.scaleY);
    }

    public final float getScreenScaleX() { return getWorldScaleX(); }
    public final float getScreenScaleY() { return getWorldScaleY(); }

    /**
     * The left edge on the screen: x is where the widget's pivot point stands, and scale turns
     * around it. A flip (a negative scale) mirrors only the look, so the box stays where it is drawn.
     */
    public final float getScreenX()
    {
        // The pivot offset in unscaled units, including the shift.
        float px = (this.pivotOnX ? this.pivotX * getWidth() : 0.0f) + this.shiftX * getWidth();
        // Example: x 100, width 40, pivotX 0.5, scaleX 2 gives 100 − 20 × 2 = 60, the point
        // placeTransform maps local 0 to. Rotation is not applied here, so the box is the
        // unrotated one.
        float local = this.x - px * Math.abs(this.scaleX);
        if (this.parent == null)
        {
            return local;
        }
        // The parent's scroll is taken off before scaling by the parent's world scale.
        return this.parent.getScreenX() + (local - this.parent.getScrollX()) * this.parent.getWorldScaleX();
    }

    public final float getScreenY()
    {
        float py = (this.pivotOnY ? this.pivotY * getHeight() : 0.0f) + this.shiftY * getHeight();
        float local = this.y - py * Math.abs(this.scaleY);
        if (this.parent == null)
        {
            return local;
        }
        return this.parent.getScreenY() + (local - this.parent.getScrollY()) * this.parent.getWorldScaleY();
    }

    /**
     * World scale, so nested scales multiply.
     */
    public final float getScreenWidth() { return getWidth() * getWorldScaleX(); }
    public final float getScreenHeight() { return getHeight() * getWorldScaleY(); }
    public final float getAbsoluteX() { return getScreenX(); }
    public final float getAbsoluteY() { return getScreenY(); }
    public final float getGlobalX() { return getScreenX(); }
    public final float getGlobalY() { return getScreenY(); }
    public final float getWorldX() { return getScreenX(); }
    public final float getWorldY() { return getScreenY(); }
    public final float getDrawX() { return getScreenX(); }
    public final float getDrawY() { return getScreenY(); }
    public final float getGlobalWidth() { return getScreenWidth(); }
    public final float getGlobalHeight() { return getScreenHeight(); }

    public final int getBounds(Vec2 topLeft, Vec2 size)
    {
        // Writes into the caller's vectors instead of making new ones.
        topLeft.x = getScreenX();
        topLeft.y = getScreenY();
        size.x = getScreenWidth();
        size.y = getScreenHeight();
        return 0;
    }

    public final int setX(float x) { this.x = x; return 0; }
    public final int setY(float y) { this.y = y; return 0; }

    public final int setPosition(float x, float y)
    {
        this.x = x;
        this.y = y;
        return 0;
    }

    public final int setLocation(float x, float y) { return setPosition(x, y); }
    /**
     * Moves y only.
     */
    public final int moveBy(float dy) { this.y += dy; return 0; }
    // Moves the widget from where it stands by x of its width to the left and y of its height up
    // (a loading bar's fill, the prizes side by side); its place stays.
    public final int setOffset(float x, float y) { this.shiftX = x; this.shiftY = y; return 0; }
    /**
     * This one-value form sets y itself, unlike the two-value setOffset, which sets the shift.
     */
    public final int setOffset(float y) { this.y = y; return 0; }
    public int setOffsetX(float x) { this.x = x; return 0; }
    public int setOffsetY(float y) { this.y = y; return 0; }
    public int setExtraX(float x) { this.x = x; return 0; }
    public int setExtraY(float y) { this.y = y; return 0; }
    public final int setYOffset(int y) { this.y = y; return 0; }
    public float getOffsetX() { return this.x; }
    public float getOffsetY() { return this.y; }

    public final int shift(float delta, int axis)
    {
        // Axis 0 moves x; any other value moves y.
        if (axis == 0)
        {
            this.x += delta;
        }
        else
        {
            this.y += delta;
        }
        return 0;
    }

    /**
     * Overridable, so setSize and resize reach a subclass's own sizing.
     */
    public int setWidth(float width) { this.width = width; return 0; }
    public int setHeight(float height) { this.height = height; return 0; }

    public int setSize(float width, float height)
    {
        // Goes through the overridable setters, so subclasses see both sides.
        setWidth(width);
        setHeight(height);
        return 0;
    }

    // Sets the two sides by setWidth and setHeight, not setSize, which a NineSliceSprite takes as its corner scale.
    public final int resize(float width, float height) { setWidth(width); return setHeight(height); }

    public final int setAnchor(float x, float y)
    {
        // Pivot fractions, not anchor bits; x and y stay, so the box moves around the pivot point.
        this.pivotX = x;
        this.pivotY = y;
        return 0;
    }

    public final int setPivot(float x, float y) { return setAnchor(x, y); }
    public final int setOrigin(float x, float y) { return setAnchor(x, y); }

    public int setScale(float x, float y)
    {
        // A negative value mirrors the look, as renderTree tests the sign.
        this.scaleX = x;
        this.scaleY = y;
        return 0;
    }

    /**
     * The same factor on both axes.
     */
    public final int setScale(float s) { return setScale(s, s); }
    public final int setScaleX(float s) { this.scaleX = s; return 0; }
    public final int setScaleY(float s) { this.scaleY = s; return 0; }
    // Mirrored (s below 0) or not (s above 0), at the scale the widget has: SpineActor.setFlipped
    // mirrors across with (-1, 1) and turns back with (1, 1).
    public final int setMirrorX(float s) { this.scaleX = Math.copySign(this.scaleX, s); return 0; }
    /**
     * Keeps the size of the scale: scaleY 0.8 with s −1 gives −0.8; s 0 counts as positive.
     */
    public final int setMirrorY(float s) { this.scaleY = Math.copySign(this.scaleY, s); return 0; }
    /**
     * flipX and a negative scaleX cancel each other: renderTree mirrors when exactly one holds.
     */
    public final int setFlipX(boolean flip) { this.flipX = flip; return 0; }
    public final int setFlipY(boolean flip) { this.flipY = flip; return 0; }
    public int setFlipped(boolean flip) { this.flipX = flip; return 0; }
    public final int setMirrored(boolean flip) { this.flipX = flip; return 0; }
    /**
     * Degrees: the wobble in update converts its radians to degrees before writing rotation.
     */
    public final int setRotation(float angle) { this.rotation = angle; return 0; }
    public final int setAngle(float angle) { this.rotation = angle; return 0; }

    public final Widget2 getLayout() { return this.base; }
    public final Widget2 getConfig() { return this.base; }
    /**
     * The layout node's values when there is one, else the live ones.
     */
    public final float getBaseX() { return this.base != null ? this.base.x : this.x; }
    public final float getBaseY() { return this.base != null ? this.base.y : this.y; }
    public final float getBaseWidth() { return this.base != null ? this.base.width : this.width; }
    public final float getBaseHeight() { return this.base != null ? this.base.height : this.height; }
    public final Texture getImageSize() { return texture(); }
    public final int invalidate(boolean deep) { return updateLayout(); }
    public final int markDirty(boolean deep) { return updateLayout(); }
    public int refresh() { return updateLayout(); }
    /**
     * Done when no tween runs and the game node reports nothing for group 0.
     */
    public boolean isDone() { return !hasEffect(0); }
    public final boolean isInside(float x, float y, float padX, float padY) { return hitTest(x, y, padX, padY); }

    public boolean isReady()
    {
        // No art counts as ready; asking may start the texture load, since texture() loads on
        // first use.
        Texture t = texture();
        return t == null || t.isLoaded();
    }

    public final boolean isLoaded() { return isReady(); }
    public final int show(boolean visible) { return setVisible(visible); }
    public int setDisabled(boolean disabled) { return setEnabled(!disabled); }
    public final int setLocked(boolean locked) { return setEnabled(!locked); }
    public int setHighlighted(boolean on) { return setSelected(on); }
    public Widget setFrame(int frame) { setFrameIndex(frame); return this; }
    public final int setStyle(int style) { this.align = style; return 0; }
    public final int setTextStyle(int style) { return setStyle(style); }
    public final int setStringTag(String tag) { this.stringTag = tag; return 0; }
    public final String getStringTag() { return this.stringTag; }
    public final int setShrinkToFit(boolean shrink) { this.shrinkToFit = shrink; return 0; }
    public final int setAutoFit(boolean shrink) { return setShrinkToFit(shrink); }
    public final int setAutoSize(boolean shrink) { return setShrinkToFit(shrink); }
    public final int setAutoUpdate(boolean on) { this.autoUpdate = on; return 0; }

    /**
     * A widget with a lifetime destroys itself after that many frames.
     */
    public final int setLifetime(int frames) { this.lifetime = frames; return 0; }

    /**
     * All the pool-index aliases set the same PooledObject index.
     */
    public final Widget withPoolIndex(int index) { super.setPoolIndex(index); return this; }
    public final Widget withPoolTag(int index) { super.setPoolIndex(index); return this; }
    public final int setPoolId(int index) { super.setPoolIndex(index); return 0; }
    public final int setPoolType(int index) { super.setPoolIndex(index); return 0; }
    public final int initPool(int index) { super.setPoolIndex(index); return 0; }

    public final int setIntTag(int tag) { this.tag = tag; return 0; }
    public final int setContentScale(float x, float y) { return setScale(x, y); }

    // ---- look ----

    public int setAlpha(float alpha) { this.alpha = alpha; return 0; }
    /**
     * The int is taken as it is, so 1 is full alpha, not 255.
     */
    public final int setAlpha(int alpha) { return setAlpha((float)alpha); }
    public final int setOpacity(float alpha) { return setAlpha(alpha); }
    public final int setOpacity(int alpha) { return setAlpha((float)alpha); }

    public int setTint(int rgb) { this.rgb = rgb; return 0; }
    public final int setTintRgb(int rgb) { return setTint(rgb); }
    public final int setColor(int rgb) { return setTint(rgb); }

    public int setVisible(boolean visible) { this.visible = visible; return 0; }
    public final int setShown(boolean visible) { return setVisible(visible); }
    /**
     * Shows and enables together, or hides and disables.
     */
    public final int setActive(boolean active) { this.visible = active; return setEnabled(active); }

    public boolean isVisible() { return this.visible; }
    public final boolean isHidden() { return !this.visible; }
    public final boolean isShown() { return this.visible; }

    public final boolean isOnScreen()
    {
        // Any hidden or removed widget up the chain hides this one; alpha and screen are not
        // checked.
        for (Widget w = this; w != null; w = w.parent)
        {
            if (!w.visible || w.removed)
            {
                return false;
            }
        }
        return true;
    }

    public final int setClipChildren(boolean clip) { this.clipChildren = clip; return 0; }
    /**
     * Returns this for chaining, unlike setZOrder and the like, which return 0.
     */
    public Widget setDepth(int depth) { this.depth = depth; return this; }
    public final int setDepthValue(int depth) { this.depth = depth; return 0; }
    public final int setZOrder(int depth) { setDepth(depth); return 0; }
    public final int setOrder(int depth) { setDepth(depth); return 0; }
    public final int setPriority(int depth) { setDepth(depth); return 0; }
    public Widget setLayer(int layer) { this.layer = layer; return this; }
    public final int assignLayer(int layer) { this.layer = layer; return 0; }
    public Widget setTag(int tag) { this.tag = tag; return this; }
    public Widget setIndex(int tag) { this.tag = tag; return this; }
    public int setState(int state) { this.state = state; return 0; }
    public int setValue(float value) { this.value = value; return 0; }
    public final int setProgress(float value) { this.value = value; return 0; }
    public final int setUserData(TouchEvent data) { this.userData = data; return 0; }
    public final int setFrameIndex(int frame) { this.frame = frame; return 0; }
    /**
     * The boolean form sets selected; the int form below sets state.
     */
    public final int setSelected(boolean selected) { this.selected = selected; return 0; }
    public int setSelected(int state) { this.state = state; return 0; }
    public final int setFlags(int flags) { this.flags = flags; return 0; }
    public final int addFlags(int flags) { this.flags |= flags; return 0; }
    public final int clearFlags(int flags) { this.flags &= ~flags; return 0; }
    public final boolean hasFlag(int flag) { return (this.flags & flag) != 0; }
    public final boolean isFlagSet(int flag) { return (this.flags & flag) != 0; }

    /**
     * The art path of an image or button; the texture loads on first draw.
     */
    public final int setImage(String art)
    {
        if (art == null)
        {
            // null counts as no art.
            art = "";
        }
        // The same art keeps the loaded texture; new art drops it and the next texture() call
        // loads the new file. The hook runs even when the new art is empty.
        if (!art.equals(this.art))
        {
            this.art = art;
            releaseTexture();
            onTextureChanged();
        }
        return 0;
    }

    public final int setTexture(String art) { return setImage(art); }
    public final int setArt(String art) { return setImage(art); }
    public final int setIcon(String art) { return setImage(art); }
    public final String getImage() { return this.art; }

    public final float getImageWidth()
    {
        Texture t = texture();
        // 0 without art or while texture() has no texture.
        return t != null ? t.getWidth() : 0.0f;
    }

    public final float getImageHeight()
    {
        Texture t = texture();
        return t != null ? t.getHeight() : 0.0f;
    }

    // An art name without its extension names the .png; a web address stays as it is.
    static String imageFile(String art)
    {
        // Examples: art/panel gives art/panel.png; a name ending in .jpg or holding :// stays as
        // it is.
        return art.endsWith(".png") || art.endsWith(".jpg") || art.contains("://") ? art : art + ".png";
    }

    final Texture texture()
    {
        // Loaded once and retained, and given back by releaseTexture, so retain and release stay
        // in pairs.
        if (this.texture == null && this.art.length() != 0)
        {
            this.texture = TextureLoader.load(imageFile(this.art));
            this.texture.retain();
        }
        return this.texture;
    }

    // A widget holds the texture it draws, so low memory frees only what nothing shows.
    final void releaseTexture()
    {
        if (this.texture != null)
        {
            this.texture.release();
        }
        // Cleared even with nothing to release.
        this.texture = null;
    }

    // A closed screen's widgets give back the textures they hold; drawn again, they take them again.
    void releaseTextures()
    {
        releaseTexture();
        for (int i = 0; i < this.children.size(); i++)
        {
            // Recurses into every descendant.
            this.children.get(i).releaseTextures();
        }
    }

    // ---- text ----

    // On a button or an image, a text naming art ("art/...") is its look, as the screens set a
    // pin's or a tile's state.
    public int setText(String text)
    {
        // null becomes an empty string.
        this.text = text == null ? "" : text;
        // The art path is kept as the text too, so getText returns it; labels never take it as
        // art.
        if ((this.kind == Widget2.KIND_IMAGE || this.kind == Widget2.KIND_BUTTON || this.kind == Widget2.KIND_SLICED) && this.text.startsWith("art/"))
        {
            setImage(this.text);
        }
        return 0;
    }

    public final String getText() { return this.text; }
    public final int setLabel(String text) { return setText(text); }
    public final int setLabelText(String text) { return setText(text); }

    /**
     * fontSize 0 keeps the default of 32.
     */
    public final int setFontSize(float size) { this.fontSize = size; return 0; }
    public final int setFontSize(int size) { this.fontSize = size; return 0; }
    public final int setTextSize(float size) { this.fontSize = size; return 0; }
    public final int setFontStyle(int style) { this.align = style; return 0; }
    public final int setWordWrap(boolean wrap) { this.wrap = wrap; return 0; }
    public final int setWrap(boolean wrap) { this.wrap = wrap; return 0; }
    public final int setAlignment(int align) { this.align = align; return 0; }

    public final int setAlignment(int align, int valign, boolean wrap)
    {
        this.align = align;
        this.valign = valign;
        this.wrap = wrap;
        return 0;
    }

    final float fontScale()
    {
        // Glyphs are measured at 32 units: size 16 gives 0.5, size 0 or less gives 1.
        return this.fontSize > 0.0f ? this.fontSize / 32.0f : 1.0f;
    }

    /**
     * The text's lines: a line ends at \r, \n or \r\n.
     */
    final String[] lines()
    {
        // A negative limit keeps trailing empty lines: text ending in a newline gives a last empty
        // line, and an empty text gives one line.
        return this.text.split("\r\n|\r|\n", -1);
    }

    /**
     * The widest line's width.
     */
    public final float getTextWidth()
    {
        // 0 without a font; empty lines are skipped.
        BitmapFont f = fontFor(this.font);
        float w = 0.0f;
        for (String line : lines())
        {
            w = f == null || line.length() == 0 ? w : Math.max(w, f.measure(line) * fontScale());
        }
        return w;
    }

    public final float getTextHeight()
    {
        // Counts source lines, not wrapped rows, and ignores shrinkToFit.
        return lines().length * (this.fontSize > 0.0f ? this.fontSize : 32.0f);
    }

    /**
     * A label with the text set after a fade: the text changes at once and the label fades in
     * over duration.
     */
    public final int setText(String text, float duration, boolean fade)
    {
        setText(text);
        if (fade)
        {
            // Always fades from 0 to 1, not to the layout alpha, and earlier fades are not
            // cleared.
            this.alpha = 0.0f;
            addTween(Tween.ALPHA, 1.0f, duration, 0);
        }
        return 0;
    }

    // The exit of a widget: it fades out and is hidden at the end (removed too when remove is set).
    public final int setText(String text, float duration, boolean fade, boolean remove)
    {
        return fadeOut(text, duration, true, remove);
    }

    /**
     * These aliases show the widget first where they set visible, then set the text as the forms
     * above.
     */
    public final int setTextAnim(String text, float duration, boolean fade) { this.visible = true; return setText(text, duration, fade); }
    public final int setTextAnimFull(String text, float duration, boolean fade, boolean remove) { return setText(text, duration, fade, remove); }
    public final int setLabel(String text, float duration) { return setText(text, duration, true); }
    public final int setLabelFast(String text, float duration) { return setText(text, duration, false); }
    public final int setLabelAnim(String text, float duration, boolean fade) { this.visible = true; return setText(text, duration, fade); }
    public final int setLabelAnim(String text, float duration, boolean fade, boolean remove) { return setText(text, duration, fade, remove); }

    // ---- tweens ----

    final Tween addTween(int property, float to, float duration, int flags)
    {
        // from is read from the live property now; SCALE reads scaleX, and WAIT reads rotation but
        // writes nothing.
        Tween t = new Tween();
        t.property = property;
        t.from = property == Tween.ALPHA ? this.alpha : property == Tween.X ? this.x : property == Tween.Y ? this.y : property == Tween.SCALE ? this.scaleX : this.rotation;
        t.to = to;
        t.duration = duration;
        t.flags = flags;
        this.tweens.add(t);
        // A tween of no duration is applied and removed before this returns, and the zero step
        // advances no other tween. A caller that sets hideAtEnd or removeAtEnd on the result must
        // handle zero itself, as fadeOut and popOut do.
        if (duration <= 0.0f)
        {
            stepTweens(0.0f);
        }
        return t;
    }

    public final int fadeTo(float alpha, float duration, int flags)
    {
        fadeTween(alpha, duration, flags);
        return 0;
    }

    final Tween fadeTween(float alpha, float duration, int flags)
    {
        // With a group, every tween sharing a bit with it ends, whatever its property; with none,
        // 0x7fff ends every tween whose group has a bit in the low 15. Example: fadeTo(0, 0.3, 2)
        // has no group, so a grouped moveTo ends but an ungrouped one keeps running.
        clearActions(ShortPacker.high16(flags) != 0 ? ShortPacker.high16(flags) : 0x7fff);
        // A fade of no group also ends the earlier fades of no group, which clearActions leaves.
        for (int i = this.tweens.size() - 1; i >= 0; i--)
        {
            if (ShortPacker.high16(flags) == 0 && this.tweens.get(i).property == Tween.ALPHA)
            {
                this.tweens.remove(i);
            }
        }
        return addTween(Tween.ALPHA, alpha, duration, flags);
    }

    public final int moveTo(float x, float y, float duration, int flags)
    {
        // Earlier X or Y tweens are not cleared; both run, and the newer, later in the list, sets
        // the value last each frame.
        addTween(Tween.X, x, duration, flags);
        addTween(Tween.Y, y, duration, flags);
        return 0;
    }

    public final int scaleTo(float scale, float duration, int flags)
    {
        addTween(Tween.SCALE, scale, duration, flags);
        return 0;
    }

    public final int rotateTo(float angle, float duration, int flags)
    {
        addTween(Tween.ROTATION, angle, duration, flags);
        return 0;
    }

    public final int wait(float duration, int flags)
    {
        // Holds hasEffect true for its group for duration without changing anything.
        addTween(Tween.WAIT, 0.0f, duration, flags);
        return 0;
    }

    final int stepTweens(float delta)
    {
        // Indexed loop because finished tweens are removed as it goes.
        for (int i = 0; i < this.tweens.size(); i++)
        {
            Tween t = this.tweens.get(i);
            if (t.delay > 0.0f)
            {
                // The full delta still counts once the delay ends: delay 0.1 and delta 0.25 start
                // the tween this frame with time 0.25.
                t.delay -= delta;
                if (t.delay > 0.0f)
                {
                    continue;
                }
                // from is read again when the delay ends, so a chained tween starts where the one
                // before it left the property.
                t.from = t.property == Tween.ALPHA ? this.alpha : t.property == Tween.X ? this.x : t.property == Tween.Y ? this.y : t.property == Tween.SCALE ? this.scaleX : this.rotation;
            }
            t.time += delta;
            // Example: duration 0.5 and time 0.2 give k 0.4; with no easing, alpha from 0 to 1 is
            // then 0.4.
            float k = t.duration <= 0.0f ? 1.0f : Math.min(1.0f, t.time / t.duration);
            float v = t.from + (t.to - t.from) * t.eased(k);
            switch (t.property)
            {
                case Tween.ALPHA: this.alpha = v; break;
                case Tween.X: this.x = v; break;
                case Tween.Y: this.y = v; break;
                // Sets both axes, so a non-uniform or mirrored scale becomes uniform at v.
                case Tween.SCALE: this.scaleX = v; this.scaleY = v; break;
                case Tween.ROTATION: this.rotation = v; break;
                default: break;
            }
            if (k >= 1.0f)
            {
                this.tweens.remove(i);
                // Steps back so the next tween, now at i, is not skipped.
                i--;
                if (t.hideAtEnd)
                {
                    this.visible = false;
                    // A slide out leaves the widget hidden at its place, where a slide in brings it back.
                    if (t.property == Tween.Y)
                    {
                        this.y = t.from;
                    }
                }
                if (t.removeAtEnd)
                {
                    // destroy clears the tweens, so the rest of the list is not stepped.
                    destroy();
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Group 0 matches any running tween or action; otherwise any shared bit of the tween's group
     * (the action's group) counts.
     */
    public final boolean hasEffect(int group)
    {
        for (int i = 0; i < this.tweens.size(); i++)
        {
            if (group == 0 || (ShortPacker.high16(this.tweens.get(i).flags) & group) != 0)
            {
                return true;
            }
        }
        // The game node's timed actions count too, with the same group.
        return this.gameNode != null && this.gameNode.hasGroupChild(group, true);
    }

    public final boolean isAnimating(int group) { return hasEffect(group); }
    public boolean isAnimating() { return hasEffect(0); }
    public final boolean isAnimated() { return hasEffect(0); }
    public final boolean isRunning(int group) { return hasEffect(group); }
    public final boolean isRunning() { return hasEffect(0); }
    public final boolean isPlaying(int group) { return hasEffect(group); }
    public final boolean hasAction(int group) { return hasEffect(group); }
    public final boolean hasAnimation(int group) { return hasEffect(group); }
    /**
     * Visible and not running the group's tweens.
     */
    public final boolean isShown(int group) { return this.visible && !hasEffect(group); }

    public final int clearActions(int group)
    {
        // Counted down because entries are removed; group 0 clears every tween.
        for (int i = this.tweens.size() - 1; i >= 0; i--)
        {
            if (group == 0 || (ShortPacker.high16(this.tweens.get(i).flags) & group) != 0)
            {
                this.tweens.remove(i);
            }
        }
        return 0;
    }

    public final int clearActions(int group, int priority, boolean includePending)
    {
        if (this.gameNode != null)
        {
            // Passes priority and includePending on to the game node, then clears the tweens.
            this.gameNode.terminateGroup(group, priority, includePending);
        }
        return clearActions(group);
    }

    /**
     * The highest priority, with pending actions too.
     */
    public final int removeAction(int group) { return clearActions(group, Integer.MAX_VALUE, true); }
    public final int removeEffect(int group) { return clearActions(group, Integer.MAX_VALUE, true); }
    /**
     * Clears every tween, but not the game node's actions.
     */
    public final int cancelActions() { return clearActions(0); }

    // Named animations: the name only tags the call; duration is in seconds. A fade in ends at the
    // alpha the layout gave the widget (a dim stays a dim).
    public final int fadeIn(String name, float duration) { return fadeIn(name, duration, false); }
    /**
     * Flags 2: in-out and no group, so the fade replaces earlier ungrouped fades.
     */
    public final int fadeIn(String name, float duration, boolean fromZero) { this.visible = true; if (fromZero) { this.alpha = 0.0f; } return fadeTo(this.base != null ? this.base.alpha : 1.0f, duration, 2); }
    /**
     * Fades out without hiding; the widget stays visible at alpha 0.
     */
    public final int fadeOut(String name, float duration) { return fadeTo(0.0f, duration, 2); }

    public final int fadeOut(String name, float duration, boolean hide, boolean remove)
    {
        // hide and remove apply only when the fade ends; with zero duration the tween is already
        // gone, so they are applied here at once.
        Tween t = fadeTween(0.0f, duration, 2);
        if (duration <= 0.0f)
        {
            this.visible = this.visible && !hide;
            return remove ? destroy() : 0;
        }
        t.hideAtEnd = hide;
        t.removeAtEnd = remove;
        return 0;
    }

    /**
     * Always 0.25 seconds.
     */
    public final int fadeTo(String name, float alpha, boolean fromZero) { if (fromZero) { this.alpha = 0.0f; } return fadeTo(alpha, 0.25f, 2); }
    public final int fadeTo(String name, float alpha, boolean fromZero, boolean hide) { return fadeTo(name, alpha, fromZero); }
    public final int addFade(String name, float duration, boolean hide, boolean remove) { return fadeOut(name, duration, hide, remove); }
    public final int showAnimated(String name, float duration) { return fadeIn(name, duration, true); }
    public final int hideAnimated(String name, float duration) { return fadeOut(name, duration, true, false); }
    public final int showText(String name, float duration) { return fadeIn(name, duration, true); }
    public final int hideText(String name, float duration) { return fadeOut(name, duration, true, false); }
    public final int animateIn(String name, float duration) { return popIn(name, duration); }
    public final int animateOut(String name, float duration) { return popOut(name, duration); }

    public final int popIn(String name, float duration)
    {
        // Shown again: an outro still running (popOut, slideOut) no longer hides it at its end.
        for (Tween t : this.tweens) { t.hideAtEnd = false; }
        this.visible = true;
        this.scaleX = 0.0f;
        this.scaleY = 0.0f;
        // Flag 128 has no easing bit, so the growth is linear and ungrouped. A running scale tween
        // is kept; this one, last in the list, sets the scale last each frame.
        return scaleTo(1.0f, duration, 128);
    }

    public final int popIn(String name, float duration, float delay)
    {
        popIn(name, duration);
        // The delay goes on the tween popIn just added, the last in the list; until it ends the
        // scale stays 0.
        this.tweens.get(this.tweens.size() - 1).setDelay(delay);
        return 0;
    }

    public final int popOut(String name, float duration)
    {
        // Ease in (16) down to 0; with zero duration the tween is already finished, hence the
        // direct hide.
        Tween t = addTween(Tween.SCALE, 0.0f, duration, 16);
        if (duration <= 0.0f)
        {
            this.visible = false;
            return 0;
        }
        t.hideAtEnd = true;
        return 0;
    }

    public final int zoomIn(String name, float duration) { return popIn(name, duration); }
    public final int zoomOut(String name, float duration) { return popOut(name, duration); }
    /**
     * Spins from −360 to 0 easing out while it pops in.
     */
    public final int spinIn(String name, float duration) { this.rotation = -360.0f; rotateTo(0.0f, duration, 8); return popIn(name, duration); }
    /**
     * Spins to 360 easing in while it pops out.
     */
    public final int spinOut(String name, float duration) { rotateTo(360.0f, duration, 16); return popOut(name, duration); }

    public final int slideIn(String name, float duration)
    {
        // The target is the current y, or the start of a slide out still running.
        float target = this.y;
        // A slide out still running: back to where it started.
        for (Tween t : this.tweens) { if (t.property == Tween.Y && t.hideAtEnd) { target = t.from; } t.hideAtEnd = false; }
        // Example: y 200 in a parent 640 high starts at −440 and eases out (8) to 200.
        this.y = target - (this.parent != null ? this.parent.height : 640.0f);
        this.visible = true;
        addTween(Tween.Y, target, duration, 8);
        return 0;
    }

    /**
     * The fade starts from 0 and runs alongside the slide.
     */
    public final int slideIn(String name, float duration, boolean fade) { if (fade) { fadeIn(name, duration, true); } return slideIn(name, duration); }

    public final int slideOut(String name, float duration)
    {
        // A slide in still running stops: out from where it was going, the laid-out place.
        for (int i = 0; i < this.tweens.size(); i++)
        {
            Tween t = this.tweens.get(i);
            // Any Y tween not set to hide is dropped after y jumps to its end, including one from
            // moveTo.
            if (t.property == Tween.Y && !t.hideAtEnd)
            {
                this.y = t.to;
                this.tweens.remove(i--);
            }
        }
        // Ease in (16) by one parent height, or 640 with no parent: y 200 goes to 840, then
        // stepTweens hides it and puts y back to 200.
        addTween(Tween.Y, this.y + (this.parent != null ? this.parent.height : 640.0f), duration, 16).hideAtEnd = true;
        return 0;
    }

    public final int slideOut(String name, float duration, boolean fade) { if (fade) { fadeTo(0.0f, duration, 16); } return slideOut(name, duration); }
    /**
     * The slide's Y tween is added after any fade, so it is the last tween and takes removeAtEnd.
     */
    public final int slideOut(String name, float duration, boolean fade, boolean remove) { slideOut(name, duration, fade); this.tweens.get(this.tweens.size() - 1).removeAtEnd = remove; return 0; }
    public final int dropIn(String name, float duration) { return slideIn(name, duration); }
    public final int dropOut(String name, float duration) { return slideOut(name, duration); }

    public final int pulse(String name, float scale, float duration)
    {
        // Two halves: out (8) to s × scale, then in (16) back to s after a delay of half the time;
        // the second tween's from is read again when its delay ends. Example: s 1, scale 1.1,
        // duration 1 gives 1.1 at 0.5 s and 1 again at 1 s.
        float s = this.scaleX;
        scaleTo(s * scale, duration / 2.0f, 8);
        addTween(Tween.SCALE, s, duration / 2.0f, 16).setDelay(duration / 2.0f).from = s * scale;
        return 0;
    }

    /**
     * In-out and ungrouped.
     */
    public final int addScale(String name, float scale, float duration) { return scaleTo(scale, duration, 2); }

    public final int addShake(String name, float amount, float duration)
    {
        float x0 = this.x;
        // Spike easing (4) moves to x0 + amount halfway and back to x0 at the end: x0 100, amount
        // 10, duration 0.2 give 110 at 0.1 s and 100 at 0.2 s.
        addTween(Tween.X, x0 + amount, duration, 4).from = x0;
        return 0;
    }

    /**
     * An ungrouped WAIT tween.
     */
    public final int addPause(String name, float duration, boolean hide) { wait(duration, 0); return 0; }

    // ---- frame ----

    /**
     * Per frame: runs the tweens, then the update hooks (a hidden widget's game nodes wait until it
     * shows), then the children.
     */
    public int update(float delta)
    {
        // Returns before anything runs, children included.
        if (!this.autoUpdate)
        {
            return 0;
        }
        stepTweens(delta);
        // Drift, in units a second, adds after the tweens, so it moves a tweened position further
        // too.
        this.x += this.driftX * delta;
        this.y += this.driftY * delta;
        if (this.wobbleAmount != 0.0f)
        {
            this.wobbleTime += delta;
            // Example: amount 0.1, period 2, at 0.5 s: 0.1 × sin(π/2) = 0.1 rad, about 5.73
            // degrees.
            this.rotation = (float)Math.toDegrees(this.wobbleAmount * Math.sin(2.0 * Math.PI * this.wobbleTime / this.wobblePeriod));
        }
        // tweenEnd gives NaN only when no scale tween is in the list, so a new pulse starts once
        // the last one ends, including the delayed second half.
        if (this.pulsing && Float.isNaN(tweenEnd(Tween.SCALE, Float.NaN)))
        {
            pulse("", 1.1f, 1.0f);
        }
        if (this.gameNode != null && this.visible) { this.gameNode.advance(delta); }
        // Bound once, on the first update after setListener.
        if (this.bindPending && this instanceof PooledSlotWidget)
        {
            this.bindPending = false;
            PooledSlotWidget row = (PooledSlotWidget)this;
            this.listener.bindItem(row, row.getColIndex(), row.getRowIndex(), false);
        }
        refreshFromParent();
        onRefresh(delta);
        // Counts updates: lifetime 3 destroys on the third.
        if (this.lifetime > 0 && --this.lifetime == 0)
        {
            destroy();
        }
        // Also catches a destroy by a tween or hook above; the later hooks and the children then
        // do not run.
        if (this.removed)
        {
            return 0;
        }
        // The three per-frame hooks run in this order, before the children.
        tick(delta);
        step(delta);
        stepLate(delta);
        for (int i = 0; i < this.children.size(); i++)
        {
            Widget c = this.children.get(i);
            c.update(delta);
            // A child that removed itself shifts the next one to i, so i steps back. Example:
            // children A, B, C and A destroys itself: B is now at 0 and is updated next. Children
            // added meanwhile are updated this frame, since size is read each pass.
            if (i < this.children.size() && this.children.get(i) != c)
            {
                i--;
            }
        }
        return 0;
    }

    public int tick(float delta) { return onUpdate(delta); }

    /**
     * Per frame, after the tweens: follow the parent (refreshFromParent), then refresh.
     */
    public int refreshFromParent() { return 0; }
    public int onRefresh(float delta) { return 0; }

    /**
     * After the size changed (by layout) and after the art changed.
     */
    public int applyBounds() { return 0; }
    public int onTextureChanged() { return 0; }

    public final Widget getDisplay() { return this.parent; }
    public int onUpdate(float delta) { return 0; }
    public int step(float delta) { return 0; }
    public int stepLate(float delta) { return 0; }

    /**
     * Draws this widget and its children; alpha multiplies down the tree.
     */
    public final int renderTree()
    {
        return renderTree(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * The same, drawing only the children whose depth is from low to high.
     */
    public final int renderTree(int low, int high)
    {
        // Hidden, removed or fully transparent widgets skip their whole subtree.
        if (!this.visible || this.removed || this.alpha <= 0.0f)
        {
            return 0;
        }
        // Alpha and clip from outside are kept for the restore at the end.
        float outer = GlMatrix.getAlpha();
        Rect outerClip = GlMatrix.device != null ? GlMatrix.device.clip : null;
        GlMatrix.push();
        placeTransform();
        GlMatrix.setAlpha(outer * this.alpha);
        if (this.crop != null)
        {
            // The crop clip is in local space, after the transform, and holds for the look and all
            // children.
            GlMatrix.setClip(this.crop[0] * getWidth(), this.crop[1] * getHeight(), (this.crop[2] - this.crop[0]) * getWidth(), (this.crop[3] - this.crop[1]) * getHeight());
        }
        // render runs first, before the negative-depth children.
        render();
        // Children below zero in depth (a panel's shadow) are drawn under this widget's own look.
        for (int i = 0; i < this.children.size(); i++)
        {
            // These are drawn before the scroll shift and the child clip, so they neither scroll
            // nor get cut to the box; only low limits them.
            if (this.children.get(i).depth < 0 && this.children.get(i).depth >= low)
            {
                this.children.get(i).renderTree();
            }
        }
        // A flip (flipX, or a negative scale as a layout's setFlip gives) mirrors the widget's own
        // look in its box; its children stand and read as laid out.
        boolean mirrorX = (this.scaleX < 0.0f) != this.flipX, mirrorY = (this.scaleY < 0.0f) != this.flipY;
        // Example: scaleX −1 with flipX true cancel out and draw unmirrored.
        if (mirrorX || mirrorY)
        {
            GlMatrix.push();
            // Shifting by the size before scaling by −1 maps x to width − x, keeping the mirrored
            // look inside the same box.
            GlMatrix.translate(mirrorX ? getWidth() : 0.0f, mirrorY ? getHeight() : 0.0f);
            GlMatrix.scale(mirrorX ? -1.0f : 1.0f, mirrorY ? -1.0f : 1.0f);
            draw();
            GlMatrix.pop();
        }
        else
        {
            draw();
        }
        // A list shows its items only inside its own box, and a list inside a list (a page's
        // rows) only where both show.
        if (this.clipChildren || this.kind == Widget2.KIND_LIST)
        {
            GlMatrix.setClip(0.0f, 0.0f, getWidth(), getHeight());
            // Rect.intersect leaves the clip unchanged when the two do not overlap, so it is
            // emptied by hand.
            if (outerClip != null && !GlMatrix.device.clip.intersect(outerClip))
            {
                GlMatrix.device.clip.setEmpty();
            }
        }
        // Only the children scroll; this widget's own look was drawn before.
        GlMatrix.translate(-getScrollX(), -getScrollY());
        for (int i = 0; i < this.children.size(); i++)
        {
            // Negative depths were drawn already, so this pass starts at 0 even when low is lower.
            if (this.children.get(i).depth >= Math.max(low, 0) && this.children.get(i).depth <= high)
            {
                this.children.get(i).renderTree();
            }
        }
        if ((this.clipChildren || this.kind == Widget2.KIND_LIST || this.crop != null) && GlMatrix.device != null)
        {
            // Restored only when this widget changed the clip.
            GlMatrix.device.setClip(outerClip);
        }
        GlMatrix.setAlpha(outer);
        GlMatrix.pop();
        return 0;
    }

    /**
     * Shows only part of the widget: fractions of its size, from (x0, y0) to (x1, y1).
     */
    public final int setCrop(float x0, float y0, float x1, float y1)
    {
        // The full range clears the crop. Example: (0, 0, 0.5, 1) shows the left half.
        this.crop = x0 <= 0.0f && y0 <= 0.0f && x1 >= 1.0f && y1 >= 1.0f ? null : new float[] {x0, y0, x1, y1};
        return 0;
    }

    /**
     * Cuts the fractions right and bottom off the widget's right and bottom edges.
     */
    public final int setCrop(float right, float bottom)
    {
        // Example: right 0.25 and bottom 0 give (0, 0, 0.75, 1).
        return setCrop(0.0f, 0.0f, 1.0f - right, 1.0f - bottom);
    }

    public int render()
    {
        return 0;
    }

    /**
     * Draws this widget's own look at the local origin.
     */
    public int draw()
    {
        // Components run 0 to 255: 0xff8000 gives 255, 128, 0.
        float r = (this.rgb >> 16) & 255;
        float g = (this.rgb >> 8) & 255;
        float b = this.rgb & 255;
        // Groups, lists and other kinds draw nothing of their own here; subclasses override.
        switch (this.kind)
        {
            case Widget2.KIND_RECT:
                GlMatrix.setColor(r, g, b);
                GlMatrix.setBounds(0.0f, 0.0f, getWidth(), getHeight());
                // The colour goes back to white so later draws are not tinted.
                GlMatrix.setColor(255.0f, 255.0f, 255.0f);
                break;
            case Widget2.KIND_IMAGE:
            case Widget2.KIND_BUTTON:
            case Widget2.KIND_SLICED:
                Texture t = texture();
                // A texture not loaded yet, or of zero size, draws nothing this frame.
                if (t != null && t.getWidth() > 0 && t.getHeight() > 0)
                {
                    GlMatrix.setColor(r, g, b);
                    GlMatrix.push();
                    // Stretched to the box: a 128-wide texture in a 64-wide widget scales by 0.5.
                    GlMatrix.scale(getWidth() / t.getWidth(), getHeight() / t.getHeight());
                    t.draw(0.0f, 0.0f);
                    GlMatrix.pop();
                    GlMatrix.setColor(255.0f, 255.0f, 255.0f);
                }
                break;
            case Widget2.KIND_LABEL:
            case Widget2.KIND_INPUT:
            case Widget2.KIND_TEXTBOX:
                drawText(r, g, b);
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Align bits 1 and 4 centre the text across, 2 puts it right; bits 4 and 8 centre it down. The
     * second value, where it names a side, puts the text there: 1 left and 2 right (centred down), 3 top,
     * 4 bottom, 5 to 8 the corners left-top, right-top, left-bottom and right-bottom.
     */
    final int drawText(float r, float g, float b)
    {
        BitmapFont f = fontFor(this.font);
        // Nothing is drawn for an empty text, a missing font, or an input open in a device field,
        // which shows the text itself.
        if (this.text.length() == 0 || f == null || editing.containsValue(this))
        {
            return 0;
        }
        float s = fontScale();
        float w = getTextWidth();
        if (this.shrinkToFit && w > getWidth() && w > 0.0f)
        {
            // Example: size 32 (s 1) and a widest line of 300 in a box 200 wide give s 2/3, so
            // each row is 32 × 2/3 high.
            s *= getWidth() / w;
        }
        ArrayList<String> rows = rows(f, s);
        float lineHeight = 32.0f * s;
        // Where the text stands in the room its box leaves: 0 left or top, 0.5 centred, 1 right or bottom.
        int side = this.valign;
        // Example: valign 0, align 1, box 200 wide, row 80 wide: across 0.5, so tx is 60.
        float across = side == 1 || side == 5 || side == 7 ? 0.0f : side == 2 || side == 6 || side == 8 ? 1.0f : (this.align & 5) != 0 ? 0.5f : (this.align & 2) != 0 ? 1.0f : 0.0f;
        float down = side == 3 || side == 5 || side == 6 ? 0.0f : side == 4 || side == 7 || side == 8 ? 1.0f : side == 1 || side == 2 || (this.align & 12) != 0 ? 0.5f : 0.0f;
        // The block of rows is placed as a whole: box 100 high, two rows of 32 and down 0.5 give
        // ty 18.
        float ty = down * (getHeight() - rows.size() * lineHeight);
        GlMatrix.setColor(r, g, b);
        for (String row : rows)
        {
            float rw = row.length() == 0 ? 0.0f : f.measure(row) * s;
            float tx = across * (getWidth() - rw);
            GlMatrix.push();
            GlMatrix.translate(tx, ty);
            GlMatrix.scale(s, s);
            f.drawAt(row, 0.0f, 0.0f);
            GlMatrix.pop();
            ty += lineHeight;
        }
        GlMatrix.setColor(255.0f, 255.0f, 255.0f);
        return 0;
    }

    /**
     * The text's rows as drawn: each of its lines, which a wrapping label breaks between words
     * where a row would run past its width (a word wider than the label stands alone).
     */
    final ArrayList<String> rows(BitmapFont f, float s)
    {
        ArrayList<String> rows = new ArrayList<String>();
        for (String rest : lines())
        {
            // Greedy: the row ends at the first space, then moves to each later space while the
            // text before it still fits. Example: box 100, aa bb measuring 90 and aa bb cc 140
            // give rows aa bb and cc. A line whose first space is its first character is not
            // wrapped.
            while (this.wrap && rest.indexOf(' ') > 0 && f.measure(rest) * s > getWidth())
            {
                int cut = rest.indexOf(' ');
                for (int next = rest.indexOf(' ', cut + 1); next > 0 && f.measure(rest.substring(0, next)) * s <= getWidth(); next = rest.indexOf(' ', next + 1))
                {
                    cut = next;
                }
                rows.add(rest.substring(0, cut));
                rest = rest.substring(cut + 1);
            }
            rows.add(rest);
        }
        return rows;
    }

    public int setClip(float x, float y, float width, float height)
    {
        GlMatrix.setClip(x, y, width, height);
        return 0;
    }

    public final int clearClip()
    {
        if (GlMatrix.device != null)
        {
            // Drops the clip for all later drawing.
            GlMatrix.device.setClip(null);
        }
        return 0;
    }

    // ---- touch ----

    public final int setInputEnabled(boolean enabled) { this.interactive = enabled; return 0; }
    /**
     * The input, touchable, touch and interactive setters all set interactive; enabled is
     * separate.
     */
    public final int setTouchable(boolean enabled) { this.interactive = enabled; return 0; }
    public final int setTouchEnabled(boolean enabled) { this.interactive = enabled; return 0; }
    public final int setInteractive(boolean enabled) { this.interactive = enabled; return 0; }
    public final int setEnabled(boolean enabled) { this.enabled = enabled; return 0; }
    public final boolean isEnabled() { return this.enabled; }
    public boolean isDisabled() { return !this.enabled; }
    public final boolean isInputEnabled() { return this.interactive; }
    public final boolean isPressed() { return this.pressed; }
    public final boolean isTouched() { return this.pressed; }

    public final int setPressed(boolean pressed)
    {
        // state follows: 1 pressed, 0 not, overwriting any setState value.
        this.pressed = pressed;
        this.state = pressed ? 1 : 0;
        return 0;
    }

    /**
     * Screen coordinates, widened by padX and padY on each side.
     */
    public boolean hitTest(float x, float y, float padX, float padY)
    {
        float sx = getScreenX();
        float sy = getScreenY();
        // Right and bottom edges are exclusive; rotation is not taken into account.
        return x >= sx - padX && y >= sy - padY && x < sx + getScreenWidth() + padX && y < sy + getScreenHeight() + padY;
    }

    public final boolean hitTest(float x, float y, int padX, int padY) { return hitTest(x, y, (float)padX, (float)padY); }

    public boolean hitTest(float x, float y)
    {
        return containsPoint(x, y);
    }

    public boolean containsPoint(float x, float y)
    {
        // Example: hitScale 0.1 on a widget 200 wide on screen adds 20 on the left and on the
        // right.
        return hitTest(x, y, this.hitScale * getScreenWidth(), this.hitScale * getScreenHeight());
    }

    /**
     * Widens the touch area by this fraction of the size on each side.
     */
    public int setHitScale(float scale)
    {
        this.hitScale = scale;
        return 0;
    }

    public boolean isTouchable(float x, float y)
    {
        // The point is not used here; a subclass can refine it.
        return this.interactive && this.enabled && this.visible && !this.removed;
    }

    /**
     * The topmost widget under (x,y) that takes touches: buttons, lists and widgets whose class
     * handles touches itself.
     */
    final Widget touchTarget(float x, float y)
    {
        return touchTarget(x, y, Integer.MIN_VALUE);
    }

    /**
     * The same among the children whose depth is low or more.
     */
    final Widget touchTarget(float x, float y, int low)
    {
        // A list takes touches for its items only inside its own box.
        if (!this.visible || this.removed || this.kind == Widget2.KIND_LIST && !hitTest(x, y, 0.0f, 0.0f))
        {
            return null;
        }
        // Last child first, since it draws on top; low limits only this level, and deeper levels
        // take every depth.
        for (int i = this.children.size() - 1; i >= 0; i--)
        {
            Widget hit = this.children.get(i).depth < low ? null : this.children.get(i).touchTarget(x, y);
            if (hit != null)
            {
                return hit;
            }
        }
        // Plain images, labels, rects and groups of class Widget, and NineSliceSprite, let touches
        // pass to what lies under them; buttons, lists, inputs and any other subclass take them.
        if ((this.kind == Widget2.KIND_BUTTON || this.kind == Widget2.KIND_LIST || this.kind == Widget2.KIND_INPUT || getClass() != Widget.class && getClass() != NineSliceSprite.class) && isTouchable(x, y) && hitTest(x, y))
        {
            return this;
        }
        return null;
    }

    /**
     * Hook chains: down runs onTouchDown, onPress, onDown, onPointerDown, onHover; move runs
     * onDrag, onPointerMove; up runs onTouchUp, onRelease(x, y), onTouchEnd, onPointerUp. Override
     * one link.
     */
    public int onTouchDown(float x, float y) { return onPress(x, y); }
    public int onPress(float x, float y) { return onDown(x, y); }
    public int onDown(float x, float y) { return onPointerDown(x, y); }
    public int onPointerDown(float x, float y) { return onHover(x, y); }
    public int onHover(float x, float y) { return 0; }

    public int onDrag(float x, float y) { return onPointerMove(x, y); }
    public int onPointerMove(float x, float y) { return 0; }

    public int onTouchUp(float x, float y) { return onRelease(x, y); }
    public int onRelease(float x, float y) { return onTouchEnd(x, y); }
    public int onTouchEnd(float x, float y) { return onPointerUp(x, y); }
    public int onPointerUp(float x, float y) { return 0; }

    /**
     * Runs when the widget is destroyed and goes back to its pool.
     */
    public int onRelease() { return onHide(); }
    /**
     * Reached from onRelease() during destroy, before the texture goes back.
     */
    public int onHide() { return 0; }

    /**
     * Called by cancelInput when a press is dropped.
     */
    public int onCancel() { return onPointerCancel(); }
    public int onPointerCancel() { return 0; }

    /**
     * A tap (press and release on this widget): a button plays its sound and posts event 100 with
     * its id, which the screen gets as an action, with its tag and its value and text.
     */
    public int onTouch(float x, float y)
    {
        // onTouch, onClick and onActivate form one chain, so overriding any one replaces the
        // default tap.
        return onClick(x, y);
    }

    public int onClick(float x, float y)
    {
        return onActivate();
    }

    public int onActivate()
    {
        // A disabled button stays silent. The event packs 100 with the id; the tag goes as an
        // index, and the value carries value, text and stringTag.
        if (this.kind == Widget2.KIND_BUTTON && this.enabled)
        {
            TouchEvent value = TouchEvent.wrap(this.value);
            value.text = this.text;
            value.stringTag = this.stringTag;
            EffectPlayer.play(ShortPacker.pack(100, this.id), TouchEvent.fromIndex(this.tag), value, null);
        }
        else if (this.kind == Widget2.KIND_INPUT && this.enabled && !editing.containsValue(this))
        {
            // A text input is edited in the device's own field, laid over it with its text on no
            // background (the input draws none till then): asked for hidden, the keyboard then,
            // and shown, so the field takes the focus as it comes.
            float size = fontScale() * 32.0f * getWorldScaleY(), x = getScreenX(), y = getScreenY(), w = getScreenWidth(), h = getScreenHeight();
            // Placed on the input's screen box, with a font size in screen units: fontSize, or 32,
            // times the world scale.
            int field = FieldRegistry.createView(x, y, w, h, this.text, "", size, this.rgb, 0, false, false, true, false, 1.0f, 0);
            // Registered before the keyboard opens, so drawText hides the input's own text and
            // destroy or takeFieldMessage can close the field.
            editing.put(field, this);
            FieldRegistry.showKeyboard(field);
            FieldRegistry.updateView(field, x, y, w, h, this.text, "", size, this.rgb, 0, true, false, true, false, 1.0f, false, 0);
        }
        return 0;
    }

    // The text inputs being edited, by the id of their device field.
    static HashMap<Integer, Widget> editing = new HashMap<Integer, Widget>();

    /**
     * A message of a device field (FieldRegistry): its Done (event 3) takes the text into the input
     * and sends it as the input's action with its tag (its row), back (4) leaves it as it was; either
     * closes the field.
     */
    static int takeFieldMessage(String message)
    {
        if (message.length() == 0)
        {
            // An empty message is ignored.
            return 0;
        }
        JsonObject m = new JsonObject().parse(message);
        // n is the field id and e its event.
        int field = m.getInt("n", 0), event = m.getInt("e", 0);
        Widget input = editing.get(field);
        // An unknown field or any other event leaves the field open.
        if (input != null && (event == 3 || event == 4))
        {
            editing.remove(field);
            FieldRegistry.removeField(field);
            if (event == 3)
            {
                // The text is URL-decoded before the input takes it; setText can turn an art path
                // on an image kind into its look.
                input.setText(MiscUtils.urlDecodeUtf8(m.getString("t", "")));
                // Here the text comes before the tag, where a button tap passes the tag first.
                EffectPlayer.play(ShortPacker.pack(100, input.id), TouchEvent.fromText(input.text, true), TouchEvent.fromIndex(input.tag), null);
            }
        }
        return 0;
    }

    /**
     * A widget that takes the touches over its children itself (the map, which drags) hands a
     * press, its cancel and a tap on to the child under the finger that takes touches; its own
     * touch (isTouched) lasts while the finger is down.
     */
    public final int tapAt(float x, float y)
    {
        // The target gets touchDown and touchUp at one point: it is pressed and the point is
        // inside, so its tap fires.
        Widget hit = childAt(x, y);
        if (hit != null)
        {
            hit.touchDown(x, y);
            hit.touchUp(x, y);
        }
        return 0;
    }

    public final int pressAt(float x, float y)
    {
        // The position is kept on this widget; the child is only marked pressed, without
        // onTouchDown, so a later touchUp on it taps.
        this.lastTouchX = x;
        this.lastTouchY = y;
        Widget hit = childAt(x, y);
        return hit != null ? hit.setPressed(true) : 0;
    }

    final Widget childAt(float x, float y)
    {
        // Topmost first, as in touchTarget; this widget itself is never returned.
        for (int i = this.children.size() - 1; i >= 0; i--)
        {
            Widget hit = this.children.get(i).touchTarget(x, y);
            if (hit != null)
            {
                return hit;
            }
        }
        return null;
    }

    final int touchDown(float x, float y)
    {
        // Recorded before the hooks so they can read getLastX and getLastY.
        this.lastTouchX = x;
        this.lastTouchY = y;
        setPressed(true);
        return onTouchDown(x, y);
    }

    final int touchMove(float x, float y)
    {
        this.lastTouchX = x;
        this.lastTouchY = y;
        return onDrag(x, y);
    }

    final int touchUp(float x, float y)
    {
        // A tap needs the press to be still on and the release inside: pressed, dragged off and
        // released outside gives onTouchUp but no onTouch.
        boolean was = this.pressed;
        setPressed(false);
        onTouchUp(x, y);
        if (was && hitTest(x, y))
        {
            onTouch(x, y);
        }
        return 0;
    }

    public final int cancelInput()
    {
        // Only a pressed widget gets onCancel.
        if (this.pressed)
        {
            setPressed(false);
            onCancel();
        }
        return 0;
    }

    public final int cancelPress()
    {
        for (int i = 0; i < this.children.size(); i++)
        {
            // Every descendant is cancelled, not this widget itself.
            this.children.get(i).cancelInput();
            this.children.get(i).cancelPress();
        }
        return 0;
    }

    /**
     * A list row: its screen fills it (bindItem) at its next update.
     */
    public final int setListener(BindListener listener)
    {
        this.listener = listener;
        // Clearing the listener with null also drops a pending bind.
        this.bindPending = listener != null;
        return 0;
    }

    // ---- builders of live widgets under a parent ----

    public static Widget create(Widget parent, int id, float x, float y, float width, float height, float pivotX, float pivotY, float scaleX, float scaleY, float rotation, int flags, float alpha, int rgb)
    {
        // Always a plain Widget, since a group kind gets no subclass; the builders below change
        // kind afterwards but the class stays Widget.
        Widget w = forKind(Widget2.KIND_GROUP);
        w.init(parent, id, x, y, width, height, pivotX, pivotY, scaleX, scaleY, rotation, flags, alpha, rgb);
        return w;
    }

    public static Widget create(Widget parent, int id, float x, float y, float width, float height, String art, int rgb, float pivotX, float pivotY, float scaleX, float scaleY, boolean interactive)
    {
        // Rotation 0, flags 0 and alpha 1.
        Widget w = create(parent, id, x, y, width, height, pivotX, pivotY, scaleX, scaleY, 0.0f, 0, 1.0f, rgb);
        w.kind = Widget2.KIND_IMAGE;
        w.interactive = interactive;
        w.setImage(art);
        return w;
    }

    public static Widget createArt(Widget parent, int id, float x, float y, float width, float height, String art, int rgb, float pivotX, float pivotY, float scaleX, float scaleY, boolean interactive)
    {
        return create(parent, id, x, y, width, height, art, rgb, pivotX, pivotY, scaleX, scaleY, interactive);
    }

    public static Widget create(Widget parent, int id, float x, float y, float width, float height, String text, String font, float size, int rgb, int align, int valign, boolean wrap)
    {
        // Labels start with pivot 0, 0 and scale 1.
        Widget w = create(parent, id, x, y, width, height, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, rgb);
        w.kind = Widget2.KIND_LABEL;
        w.text = text;
        w.font = font;
        w.fontSize = size;
        w.align = align;
        w.valign = valign;
        w.wrap = wrap;
        return w;
    }

    public static Widget create(Widget parent, int id, float x, float y, float width, float height, int rgb)
    {
        Widget w = create(parent, id, x, y, width, height, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, rgb);
        w.kind = Widget2.KIND_RECT;
        return w;
    }

    public static Widget addRect(Widget parent, int id, float x, float y, float width, float height, int rgb)
    {
        return create(parent, id, x, y, width, height, rgb);
    }

    // The layout shapes of Widget2, made live at once under a widget.
    public static Widget create(Widget parent, float x, float y, float width, float height, int anchor, int id, int rgb)
    {
        // A one-off layout node with no layout parent, made live under parent at once with no
        // screen passed.
        return Widget2.addRect(null, x, y, width, height, anchor, id, rgb).instantiate(parent, null);
    }

    public static Widget create(Widget parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY)
    {
        return Widget2.addImage(null, x, y, width, height, anchor, id, art, frame, pivotX, pivotY, scaleX, scaleY).instantiate(parent, null);
    }

    public static Widget create(Widget parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return Widget2.addTintedImage(null, x, y, width, height, anchor, id, art, frame, pivotX, pivotY, scaleX, scaleY, rgb).instantiate(parent, null);
    }

    public static Widget create(Widget parent, float x, float y, float width, float height, int anchor, int id, String text, String font, float size, int rgb, int align, int valign, boolean wrap)
    {
        return Widget2.addLabel(null, x, y, width, height, anchor, id, text, font, size, rgb, align, valign, wrap).instantiate(parent, null);
    }

    public static Widget create(Widget parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        return Widget2.addButton(null, x, y, width, height, anchor, id, art, sound, toggle, delay, silent).instantiate(parent, null);
    }

    /**
     * Draws child last, above its siblings.
     */
    public final int moveToTop(Widget child)
    {
        // Only a widget already in the list moves.
        if (this.children.remove(child))
        {
            this.children.add(child);
        }
        return 0;
    }

    public final float getAnchor() { return this.pivotX; }
    public final float getAnchorEnd() { return this.pivotY; }

    // Skeleton animation: a SpineActor plays its animations; other widgets have none to play.
    // The animation with no name is a widget's own fade over the given time: the form with three
    // values fades it in (from nothing when it was hidden), the form with four fades it out and
    // hides it.
    public int playAnimation(String name, boolean loop, float mixDuration, boolean flip) { return 0; }
    public final int play(String name, float mixDuration, boolean loop, boolean flip) { return name.length() == 0 ? fadeOut(name, mixDuration, true, false) : playAnimation(name, loop, mixDuration, flip); }
    public final int play(String name, float mixDuration, boolean loop) { return name.length() == 0 ? fadeIn(name, mixDuration, !this.visible) : playAnimation(name, loop, mixDuration, false); }
    public final Widget playAnimation(String name, float mixDuration, boolean loop, boolean flip) { play(name, mixDuration, loop, flip); return this; }
    public final Widget playAnimation(String name, float mixDuration, boolean loop) { play(name, mixDuration, loop); return this; }
    public final int animate(String name, float mixDuration, boolean loop, boolean flip) { return play(name, mixDuration, loop, flip); }

    // Scrolling: the scroll lists move their items; a plain widget has nothing to scroll and stays at 0.
    public int scrollToItem(int itemIdx, boolean immediate, float offset, float duration) { return 0; }
    public int scrollTo(int itemIdx, boolean immediate, float offset, float duration) { return scrollToItem(itemIdx, immediate, offset, duration); }
    public int scrollToFraction(int itemIdx, float fraction, float duration) { return 0; }
    public int scrollToFraction(float fraction) { return 0; }
    public float getScrollFraction() { return 0.0f; }
    public float getSelectedIndex() { return getScrollFraction(); }
    public float getPosition() { return 0.0f; }
    public float getScrollX() { return 0.0f; }
    public float getScrollY() { return 0.0f; }
    public int setScrollOffset(float offset) { return 0; }
    public int scrollToTop(boolean animated) { return setScrollOffset(0.0f); }
    public int stopScrolling() { return 0; }
    public int clear() { return 0; }
    public PooledSlotWidget getItem(int slotIdx, int rowIdx) { return null; }
    public int setLoop(boolean loop) { return 0; }
    public int setSpeed(float speed) { return 0; }

    public int getFlags() { return this.flags; }
    public int refreshLayout() { return updateLayout(); }
    public int setFocused(boolean focused) { this.focused = focused; return 0; }
    public final boolean isFocused() { return this.focused; }
    @SuppressWarnings("unchecked")
    public final <T extends Widget> T findParticles(int id, boolean deep) { return (T)findWidget(id, deep); }

    // The part of the widget, in its own space, where it and its children show: a battle's
    // tokens show from the board's first row down (BattleScreen.layoutSprites).
    public final int setBounds(float x, float y, float width, float height)
    {
        // Pixel box to crop fractions: a widget 200 by 400 with (0, 50, 200, 100) gives (0, 0.125,
        // 1, 0.375).
        return setCrop(x / getWidth(), y / getHeight(), (x + width) / getWidth(), (y + height) / getHeight());
    }

    /**
     * Draws child just below sibling: it moves to the place before sibling among the children.
     */
    public final int setChildOrder(Widget child, Widget sibling)
    {
        // Example: children A, B, C and setChildOrder(C, A): C is removed, A is at 0, giving C, A,
        // B. Nothing happens if sibling is missing or is child itself.
        if (child != sibling && this.children.contains(sibling) && this.children.remove(child))
        {
            this.children.add(this.children.indexOf(sibling), child);
        }
        return 0;
    }

    public int setImagePath(String path) { return setImage(path); }
    public int setTextureName(String path) { return setImage(path); }

    public final boolean hasChildVisible(int group)
    {
        return hasEffect(group);
    }

    /**
     * True while this widget or one below it still runs an animation.
     */
    public final boolean isBusy()
    {
        // Recursive: any tween or game-node action anywhere below keeps it busy.
        if (isAnimating())
        {
            return true;
        }
        for (int i = 0; i < this.children.size(); i++)
        {
            if (this.children.get(i).isBusy())
            {
                return true;
            }
        }
        return false;
    }
    // The root of this widget's timed actions (MoveAction, PooledTimer, ...): made on first use,
    // advanced by update.
    GameNode gameNode = null;
    /**
     * Made on first use, so asking for it always gives one.
     */
    public final GameNode getGameNode() { if (this.gameNode == null) { this.gameNode = GameNode.create(this); } return this.gameNode; }

    /**
     * 0 normal, 1 additive; set by setBlend or setAdditive.
     */
    int blend = 0;
    ArrayList<Object> modifiers = null;

    public final int construct(int poolIndex) { setPoolIndex(poolIndex); return 0; }
    public final int setTouchHandling(boolean handles, boolean enabled) { this.interactive = handles; this.enabled = enabled; return 0; }
    public final int setBlend(int blend) { this.blend = blend; return 0; }
    public final int setAdditive(boolean additive) { this.blend = additive ? 1 : 0; return 0; }
    public final boolean isAdditive() { return this.blend == 1; }

    /**
     * Objects that change how this widget draws (a clip, ...), in the order they were added.
     */
    public final int addModifier(Object modifier)
    {
        if (this.modifiers == null)
        {
            // Made on first add, so a widget with none keeps null.
            this.modifiers = new ArrayList<Object>();
        }
        this.modifiers.add(modifier);
        return 0;
    }

    public final Object getModifier(int index)
    {
        // Out of range, or none added, gives null.
        return this.modifiers != null && index >= 0 && index < this.modifiers.size() ? this.modifiers.get(index) : null;
    }

    public final Widget getEffectAt(int index)
    {
        return index >= 0 && index < this.children.size() ? this.children.get(index) : null;
    }

    public int setAnimating(boolean animating) { return 0; }
    public final int setEmitting(boolean emitting) { return setAnimating(emitting); }
    public final int start() { return setAnimating(true); }
    public final int setBlocked(boolean blocked) { this.interactive = !blocked; return 0; }
    public final boolean isTransitioning() { return isAnimating(); }
    public final int shake(String name, float amount, float duration) { return addShake(name, amount, duration); }

    boolean bold = false;
    boolean italic = false;
    boolean observed = false;

    public int setBold(boolean bold) { this.bold = bold; return 0; }
    public int setItalic(boolean italic) { this.italic = italic; return 0; }
    public final int setObserved(boolean observed) { this.observed = observed; return 0; }

    /**
     * After the view changed size: each widget, children first, redoes what depends on the size.
     */
    public final int screenChanged()
    {
        // Children first, so a parent's onScreenChanged sees them done.
        for (int i = 0; i < this.children.size(); i++)
        {
            this.children.get(i).screenChanged();
        }
        return onScreenChanged();
    }

    /**
     * onScreenChanged runs relayout() and then reload(); this relayout with no arguments is not
     * the layout form that takes a node.
     */
    public int onScreenChanged() { return relayout(); }
    public int relayout() { return reload(); }
    public int reload() { return 0; }

    boolean moving = false;

    public final int setMoving(boolean moving) { this.moving = moving; return 0; }
    public final boolean isMoving() { return this.moving; }
    public final GameNode getAction() { return getGameNode(); }
    public final int setEmitterSize(float width, float height) { return setSize(width, height); }
    public final int setFlip(boolean flip) { return setFlipX(flip); }
    public final int setCentered(boolean centered) { return centered ? setPivot(0.5f, 0.5f) : setPivot(0.0f, 0.0f); }
    public final Widget2 getContent() { return this.base; }
    /**
     * The matrix of this widget's own placement (applyTransform from the identity), worked out again
     * after markDirty. A disabled transform keeps the matrix its owner gave with setMatrix; a hidden one
     * leaves the widget's own placement out.
     */
    final class Transform
    {
        float[] matrix = null;
        boolean enabled = true;
        boolean visible = true;

        /**
         * Ignored while disabled, so a matrix from setMatrix stays.
         */
        public final int markDirty() { if (this.enabled) { this.matrix = null; } return 0; }
        public final int setEnabled(boolean enabled) { this.enabled = enabled; return 0; }
        /**
         * Always drops the cached matrix, enabled or not.
         */
        public final int setVisible(boolean visible) { this.visible = visible; this.matrix = null; return 0; }
        /**
         * Keeps a copy, so changing m later does not affect it.
         */
        public final int setMatrix(float[] m) { this.matrix = m.clone(); return 0; }

        public final float[] getMatrix()
        {
            if (this.matrix == null)
            {
                // An inner class, so applyTransform is the owning widget's. Push, identity,
                // placement, read, pop: the matrix stack outside is left as it was, and the result
                // is cached until markDirty.
                GlMatrix.push();
                GlMatrix m = GlMatrix.current;
                m.ix = 1.0f; m.iy = 0.0f; m.jx = 0.0f; m.jy = 1.0f; m.tx = 0.0f; m.ty = 0.0f;
                if (this.visible)
                {
                    applyTransform();
                }
                this.matrix = GlMatrix.matrix();
                GlMatrix.pop();
            }
            return this.matrix;
        }
    }
    Transform transform = null;
    /**
     * Made on first use.
     */
    public final Transform getTransform() { if (this.transform == null) { this.transform = new Transform(); } return this.transform; }

    /**
     * This widget's placement, as renderTree sets it: its pivot at its position, then rotation and
     * scale about the pivot.
     */
    public int applyTransform()
    {
        return placeTransform();
    }

    final int placeTransform()
    {
        // Pivot offset in unscaled units, plus the shift.
        float px = (this.pivotOnX ? this.pivotX * getWidth() : 0.0f) + this.shiftX * getWidth();
        float py = (this.pivotOnY ? this.pivotY * getHeight() : 0.0f) + this.shiftY * getHeight();
        // Order: move to the position, rotate, scale by the absolute values (mirroring is done in
        // renderTree), then move back by the pivot. Because the pivot offset is undone last,
        // rotation and scale turn about the pivot point, which stays at x, y.
        GlMatrix.translate(this.x, this.y);
        if (this.rotation != 0.0f)
        {
            GlMatrix.rotate(this.rotation);
        }
        GlMatrix.scale(Math.abs(this.scaleX), Math.abs(this.scaleY));
        GlMatrix.translate(-px, -py);
        return 0;
    }

    /**
     * Moves the drawing origin to the pivot, where centred content (particles) is placed.
     */
    public int applyOffset()
    {
        // Uses the plain pivot fractions, whatever the pivotOn flags and the shift.
        GlMatrix.translate(this.pivotX * getWidth(), this.pivotY * getHeight());
        return 0;
    }

    /**
     * Moves both axes at once; shift moves one.
     */
    public int translate(float dx, float dy) { this.x += dx; this.y += dy; return 0; }
    public int setExtentX(float extent) { return setWidth(extent * 2.0f); }
    public int setExtentY(float extent) { return setHeight(extent * 2.0f); }

    /**
     * Across speed of the running x tween, in units a second; 0 when none runs.
     */
    public final float getSpeedX()
    {
        // The first X tween still running; easing is ignored. Example: 0 to 300 over 1.5 s gives
        // 200.
        for (int i = 0; i < this.tweens.size(); i++)
        {
            Tween t = this.tweens.get(i);
            if (t.property == Tween.X && t.duration > 0.0f && t.time < t.duration)
            {
                return (t.to - t.from) / t.duration;
            }
        }
        return 0.0f;
    }

    /**
     * Where this widget is moving to: the end of its last x (y) tween, else where it stands.
     */
    public final float getTargetX() { return tweenEnd(Tween.X, this.x); }
    /**
     * The same for y.
     */
    public final float getTargetY() { return tweenEnd(Tween.Y, this.y); }

    final float tweenEnd(int property, float value)
    {
        // The last matching tween in the list wins; update passes NaN to learn whether any scale
        // tween exists.
        for (int i = 0; i < this.tweens.size(); i++)
        {
            if (this.tweens.get(i).property == property)
            {
                value = this.tweens.get(i).to;
            }
        }
        return value;
    }

    /**
     * Checked by update each frame.
     */
    boolean pulsing = false;
    /**
     * Off on an axis: that axis turns and scales about the left or top edge.
     */
    boolean pivotOnX = true;
    boolean pivotOnY = true;
    /**
     * Fractions of the size, as setOffset(x, y) sets them.
     */
    float shiftX = 0.0f;
    float shiftY = 0.0f;
    /**
     * Units a second, added by update.
     */
    float driftX = 0.0f;
    float driftY = 0.0f;

    /**
     * While on, the widget keeps pulsing: update starts a new pulse whenever no scale tween runs.
     */
    public final int setPulse(boolean on)
    {
        this.pulsing = on;
        return 0;
    }

    /**
     * Labels of another theme draw with the font of the same name under prefix ("f_hdr").
     */
    public final int setFontPrefix(String prefix)
    {
        // Adds the prefix once: hdr with f_ becomes f_hdr, and a second call changes nothing. The
        // font is then looked up under the new name.
        if (!this.font.startsWith(prefix))
        {
            this.font = prefix + this.font;
        }
        return 0;
    }

    /**
     * Places w against target by anchor bits as in a layout (8 left, 16 right, 2 top, 4 bottom;
     * both bits of an axis centre it), moved by dx and dy. A target that is w's parent is its
     * own space; any other target stands in w's parent's space.
     */
    public static int align(Widget w, Widget target, int anchor, float dx, float dy, int flags)
    {
        if (w == null || target == null)
        {
            return 0;
        }
        // The pivot offset is added since x is the pivot's place. Target as parent, 960 wide, w
        // 100 wide, pivotX 0.5, anchor 24: x = 50 + 430 = 480. Any other target adds its left
        // edge. An axis with no anchor bits keeps its value.
        float ox = (w.parent == target ? 0.0f : target.getLeft()) + w.pivotX * w.getWidth();
        float oy = (w.parent == target ? 0.0f : target.getTop()) + w.pivotY * w.getHeight();
        int h = anchor & 24;
        int v = anchor & 6;
        if (h != 0)
        {
            w.x = ox + dx + (h == 24 ? (target.getWidth() - w.getWidth()) / 2.0f : h == 16 ? target.getWidth() - w.getWidth() : 0.0f);
        }
        if (v != 0)
        {
            w.y = oy + dy + (v == 6 ? (target.getHeight() - w.getHeight()) / 2.0f : v == 4 ? target.getHeight() - w.getHeight() : 0.0f);
        }
        return 0;
    }

    /**
     * Shows or hides this widget and its children, with deep all the widgets below it.
     */
    public final int setVisibleRecursive(boolean visible, boolean deep)
    {
        // Without deep only direct children change; grandchildren keep their own flags, though
        // renderTree hides them under a hidden parent.
        setVisible(visible);
        for (int i = 0; i < this.children.size(); i++)
        {
            if (deep)
            {
                this.children.get(i).setVisibleRecursive(visible, true);
            }
            else
            {
                this.children.get(i).setVisible(visible);
            }
        }
        return 0;
    }

    /**
     * Runs the tweens of group again from their start.
     */
    public final int startEffect(int group)
    {
        // Only time goes back to 0; from and any spent delay stay, so the tween starts again from
        // from at the next step. Group 0 matches nothing here, unlike hasEffect.
        for (int i = 0; i < this.tweens.size(); i++)
        {
            Tween t = this.tweens.get(i);
            if ((ShortPacker.high16(t.flags) & group) != 0)
            {
                t.time = 0.0f;
            }
        }
        return 0;
    }

    /**
     * The gap between the rows a list lays out: the line gap of its layout (Widget2.setLineGap).
     */
    public final float getSpacing() { return this.valign; }

    /**
     * Fades to percent of full alpha over frames (60 a second); fromZero starts it unseen.
     */
    public final int startFade(int frames, int percent, boolean fromZero)
    {
        this.visible = true;
        if (fromZero)
        {
            this.alpha = 0.0f;
        }
        // Example: 30 frames at 50 percent fades to 0.5 over 0.5 s, in-out and ungrouped.
        return fadeTo(percent / 100.0f, frames / 60.0f, 2);
    }

    /**
     * Moves the widget on by vx, vy units a second until set again.
     */
    public final int setVelocity(float vx, float vy)
    {
        // Set both to 0 to stop.
        this.driftX = vx;
        this.driftY = vy;
        return 0;
    }

    /**
     * Whether scale and rotation turn about the pivot on each axis, else about the left/top edge.
     */
    public final int setPivotEnabled(boolean x, boolean y)
    {
        this.pivotOnX = x;
        this.pivotOnY = y;
        return 0;
    }

    /**
     * Hands this widget's children to target, which takes its place on screen.
     */
    public final int bindTo(Widget target, BaseScreen screen)
    {
        while (!this.children.isEmpty())
        {
            // Always index 0, because addChild takes each child out of this list; the loop ends
            // when it is empty.
            target.addChild(this.children.get(0));
        }
        // The target keeps a screen it already has.
        if (target.screen == null)
        {
            target.screen = screen;
        }
        return 0;
    }

    /**
     * Moves this widget over duration to where the layout node rect places it in its parent.
     */
    public final int transitionTo(Widget2 rect, float duration)
    {
        float x0 = this.x;
        float y0 = this.y;
        float w0 = this.width;
        float h0 = this.height;
        // placeFrom is used only to work out the target; position and size go back before the
        // tween starts, and the size is not tweened.
        placeFrom(rect);
        float x1 = this.x;
        float y1 = this.y;
        this.x = x0;
        this.y = y0;
        this.width = w0;
        this.height = h0;
        return moveTo(x1, y1, duration, 2);
    }

    /**
     * The widget a handle stands for; a widget stands for itself.
     */
    public final Widget getWidget() { return this; }

    float wobbleAmount = 0.0f;
    float wobblePeriod = 1.0f;
    float wobbleTime = 0.0f;

    /**
     * Rocks the widget: it turns amount radians either way and back every period seconds, until
     * set again with amount 0.
     */
    public final int setWobble(float period, float amount)
    {
        // period divides the time in update, so it must not be 0 while amount is set.
        this.wobblePeriod = period;
        this.wobbleAmount = amount;
        this.wobbleTime = 0.0f;
        // Amount 0 stops and sets rotation to 0, not to what it was before.
        if (amount == 0.0f)
        {
            this.rotation = 0.0f;
        }
        return 0;
    }
}

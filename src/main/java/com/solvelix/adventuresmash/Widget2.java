/*
 * Describes each screen's layout as a tree of plain nodes that record a widget's kind, rectangle,
 * anchor, id and look, and turns that tree into live widgets. Every factory goes through node,
 * which sets the kind and geometry and hooks the node under its parent; the with* setters then
 * fill the look and return the node for chaining. A node can also borrow another node's children
 * through linked, and childList, findChild, getCount, instantiate and attach all read children
 * through childList, so the borrowed subtree acts as its own. instantiate builds widgets top down,
 * from the node to its children, skipping template children and everything under a list; attach
 * instead fills an existing row widget from a template's children.
 */
package com.solvelix.adventuresmash;

import java.util.ArrayList;

/**
 * A node of a screen's layout: the rectangle, anchor, id and look of one widget, built once per
 * screen type through the static add* and create* methods (one per widget shape) for the landscape
 * (960x640) and portrait (640x960) trees. instantiate makes the live Widget tree from it.
 * Anchor bits: 16 left, 8 right, 2 top, 4 bottom; both bits of an axis centre the node when the
 * parent is resized, one bit keeps the distance to that edge.
 */
class Widget2
{
    /**
     * The kind values run from 0 to 12. instantiate hands kind to Widget.forKind, and its child
     * loop compares kind with KIND_LIST and KIND_TEMPLATE directly, so renumbering a constant
     * changes what forKind receives from every factory below.
     */
    static final int KIND_GROUP = 0;
    static final int KIND_RECT = 1;
    static final int KIND_LIST = 2;
    static final int KIND_IMAGE = 3;
    /**
     * KIND_BUTTON also comes from addImage, addShape, addSprite, attach, build, create,
     * createImage and sprite when they are called with the button parameter list (art, sound,
     * toggle, delay, silent).
     */
    static final int KIND_BUTTON = 4;
    static final int KIND_LABEL = 5;
    static final int KIND_INPUT = 6;
    /**
     * KIND_TEXTBOX nodes come from the static addTextBox and addScrollBar and from the instance
     * addTextBox. The static forms store text with size 0, align 0, valign 0 and wrap set.
     */
    static final int KIND_TEXTBOX = 7;
    static final int KIND_MOVIE = 8;
    /**
     * KIND_SPINE also comes from addTextBlock, whose four strings land in the same art, sound,
     * extra1 and extra2 fields as in add's four-string form.
     */
    static final int KIND_SPINE = 9;
    static final int KIND_PARTICLES = 10;
    /**
     * KIND_SLICED comes from addSlicedImage, addSlicedPanel, addNineSlice, createBorderedImage,
     * addSprite with a colour, and add or addChild with image arguments plus a colour. The same
     * arguments passed to addImage, addPanel, addShape, addTintedImage, the static addFrame,
     * create or createImage give KIND_IMAGE instead.
     */
    static final int KIND_SLICED = 11;
    /**
     * Template children are skipped by instantiate's child loop. They stay in the tree for
     * findChild and for attach, but no widget is made for them when their parent is built.
     */
    static final int KIND_TEMPLATE = 12;

    /**
     * Only node sets this, and only when it is given a parent; createRoot and detached nodes keep
     * null. setParent does not touch it.
     */
    Widget2 parent = null;
    /**
     * The node's own children in the order they were added. instantiate builds them in this order,
     * and findChild searches them in this order at each level.
     */
    ArrayList<Widget2> children = new ArrayList<Widget2>();
    /**
     * The node whose children childList returns while this node has none of its own. It is set by
     * copyLayoutFrom and its aliases, and by the copy argument of the instance add forms.
     */
    Widget2 linked = null;
    int kind = KIND_GROUP;
    /**
     * The lookup key for findChild, and also the id passed to the live widget. Ids need not be
     * unique, so a search returns the first match in breadth-first order; a node left at 0 matches
     * a search for 0.
     */
    int id = 0;
    /**
     * The resize bit mask described on the class. keepAspect clears it, setAutoScale toggles bits
     * 32 and 64, and withCentered toggles the four edge bits; setAnchor does not touch it.
     */
    int anchor = 0;
    float x = 0.0f;
    float y = 0.0f;
    float width = 0.0f;
    float height = 0.0f;
    /**
     * The pivot is set by withImage and by setAnchor and its aliases, and copyLayoutFrom copies it
     * together with the size. A sliced node hands these values to NineSliceSprite.setup as well as
     * to setPivot.
     */
    float pivotX = 0.0f;
    float pivotY = 0.0f;
    /**
     * The sign of each scale holds the flip: setFlipped and setFlip change the sign and keep the
     * magnitude. getScale and getLayoutScale return scaleX alone.
     */
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    float rotation = 0.0f;
    float alpha = 1.0f;
    /**
     * Kept separate from alpha, and not passed to initFromLayout by instantiate. setSolid can
     * raise it to 1 but never lowers it.
     */
    float fillAlpha = 1.0f;
    /**
     * White by default. withText writes this same field, so a label's text colour and a node's
     * tint share it; setTint, setColor and setBlendColor overwrite it too.
     */
    int rgb = 0xffffff;
    /**
     * Stays -1 unless an image factory writes it. instantiate passes it unchanged to
     * NineSliceSprite.setup for sliced nodes.
     */
    int frame = -1;
    /**
     * Holds the image or button art, the movie path, the skeleton or the particle path, depending
     * on kind. instantiate loads a LevelScene or a MovieView from it only when it is not empty.
     */
    String art = "";
    /**
     * Holds the button sound, the movie's second string or the spine atlas, depending on the
     * factory that filled it.
     */
    String sound = "";
    String text = "";
    /**
     * Labels and text boxes overwrite this through withText; the instance addTextBox leaves it at
     * its default.
     */
    String font = "txt";
    /**
     * extra1 and extra2 receive the third and fourth strings of withStrings. For spine nodes these
     * are the animation and skin passed to loadSkeleton.
     */
    String extra1 = "";
    String extra2 = "";
    float size = 0.0f;
    float delay = 0.0f;
    /**
     * valign also receives the gap from setLineGap, which overwrites any vertical alignment given
     * to withText.
     */
    int align = 0;
    int valign = 0;
    boolean wrap = false;
    /**
     * Set only through withFlag by the list factories. instantiate passes it to
     * SnapScrollList.init.
     */
    boolean flag = false;
    boolean toggle = false;
    boolean silent = false;
    boolean visible = true;
    boolean interactive = true;
    boolean clipChildren = false;
    boolean scrollable = true;
    boolean active = true;
    /**
     * invalidate sets this flag and commit clears it.
     */
    boolean dirty = false;
    /**
     * Starts equal to id (see node) until setDepth or one of its aliases changes it.
     */
    int depth = 0;
    /**
     * Each entry is an int array; getInt reads element 0 of the entry at the given index.
     */
    ArrayList<int[]> sections = new ArrayList<int[]>();

    /**
     * Builds a parentless group of the given size at 0,0 with anchor and id 0. It is the top of a
     * landscape or portrait tree, and factories hang nodes under it.
     */
    public static Widget2 createRoot(float width, float height)
    {
        Widget2 root = new Widget2();
        root.width = width;
        root.height = height;
        return root;
    }

    /**
     * The common builder behind every factory. It sets kind and geometry and appends the node to
     * parent's own children list. Ids are not checked for duplicates, so a second node with the
     * same id is found only when the first lies deeper or later in breadth-first order.
     */
    static Widget2 node(int kind, Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        Widget2 n = new Widget2();
        n.kind = kind;
        n.x = x;
        n.y = y;
        n.width = width;
        n.height = height;
        n.anchor = anchor;
        n.id = id;
        // Depth starts as the id, so siblings built with rising ids also rise in depth until
        // setDepth changes it.
        n.depth = id;
        // With a null parent the node is returned detached: no tree holds it, so findChild from
        // another node never reaches it.
        if (parent != null)
        {
            n.parent = parent;
            parent.children.add(n);
        }
        return n;
    }

    final Widget2 withColor(int rgb)
    {
        this.rgb = rgb;
        return this;
    }

    final Widget2 withFlag(boolean flag)
    {
        this.flag = flag;
        return this;
    }

    final Widget2 withImage(String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY)
    {
        this.art = art;
        this.frame = frame;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return this;
    }

    final Widget2 withButton(String art, String sound, boolean toggle, float delay, boolean silent)
    {
        this.art = art;
        this.sound = sound;
        this.toggle = toggle;
        this.delay = delay;
        this.silent = silent;
        return this;
    }

    /**
     * withText also replaces rgb, so calling withColor before it has no lasting effect on a label.
     */
    final Widget2 withText(String text, String font, float size, int rgb, int align, int valign, boolean wrap)
    {
        this.text = text;
        this.font = font;
        this.size = size;
        this.rgb = rgb;
        this.align = align;
        this.valign = valign;
        this.wrap = wrap;
        return this;
    }

    /**
     * The four strings are stored by position in art, sound, extra1 and extra2. Movie and particle
     * factories pass an empty string for the positions they do not use.
     */
    final Widget2 withStrings(String a, String b, String c, String d)
    {
        this.art = a;
        this.sound = b;
        this.extra1 = c;
        this.extra2 = d;
        return this;
    }

    // Instance forms: a group child of this node; the last argument names a node whose look it copies.
    public final Widget2 addGroup(float x, float y, float width, float height, int anchor, int id, Widget2 copy)
    {
        Widget2 n = node(KIND_GROUP, this, x, y, width, height, anchor, id);
        // With a copy, the new node links to it with copySize set. The copy's width, height and
        // pivot then replace the width and height passed in, while x, y, anchor and id stay as
        // given. For example, addGroup(10, 20, 0, 0, 0, 5, panel) with a 300 by 200 panel gives a
        // 300 by 200 node at 10,20.
        if (copy != null)
        {
            n.copyLayoutFrom(copy, true);
        }
        return n;
    }

    /**
     * addChild, addSlot, setup and configure all build the same group child as addGroup.
     */
    public final Widget2 addChild(float x, float y, float width, float height, int anchor, int id, Widget2 copy)
    {
        return addGroup(x, y, width, height, anchor, id, copy);
    }

    /**
     * A frame only marks a place in the layout (where a panel moves to, where a tip goes): no live
     * widget is made from it.
     */
    public final Widget2 addFrame(float x, float y, float width, float height, int anchor, int id, Widget2 copy)
    {
        Widget2 n = addGroup(x, y, width, height, anchor, id, copy);
        // The kind is replaced after addGroup has run, so a frame made with a copy is still linked
        // and sized from that copy.
        n.kind = KIND_TEMPLATE;
        return n;
    }

    public final Widget2 addSlot(float x, float y, float width, float height, int anchor, int id, Widget2 copy)
    {
        return addGroup(x, y, width, height, anchor, id, copy);
    }

    public final Widget2 addTextBox(float x, float y, float width, float height, int anchor, int id, Widget2 copy)
    {
        Widget2 n = addGroup(x, y, width, height, anchor, id, copy);
        // Only the kind is replaced; text keeps its empty default and font keeps its default
        // unless they are set later.
        n.kind = KIND_TEXTBOX;
        return n;
    }

    public final Widget2 setup(float x, float y, float width, float height, int anchor, int id, Widget2 copy)
    {
        return addGroup(x, y, width, height, anchor, id, copy);
    }

    /**
     * This node takes its children from other (and with copySize also its size): the portrait tree
     * reuses a landscape subtree this way.
     */
    public final Widget2 copyLayoutFrom(Widget2 other, boolean copySize)
    {
        // The link is replaced even when other is null, which removes an earlier link. With a null
        // other, copySize changes nothing else.
        this.linked = other;
        // Only the size and pivot are copied. Position, anchor, id, kind, art and text stay this
        // node's own.
        if (copySize && other != null)
        {
            this.width = other.width;
            this.height = other.height;
            this.pivotX = other.pivotX;
            this.pivotY = other.pivotY;
        }
        return this;
    }

    /**
     * linkTo, copyFrom, attachTo, copyChildren, cloneChildren, shareChildren, copyLayout, mirror
     * and setParent all forward here unchanged.
     */
    public final Widget2 linkTo(Widget2 other, boolean copySize)
    {
        return copyLayoutFrom(other, copySize);
    }

    public final Widget2 copyFrom(Widget2 other, boolean copySize)
    {
        return copyLayoutFrom(other, copySize);
    }

    public final Widget2 attachTo(Widget2 other, boolean copySize)
    {
        return copyLayoutFrom(other, copySize);
    }

    final ArrayList<Widget2> childList()
    {
        // A node's own children always win: once it has one child of its own, its linked children
        // are no longer seen. An empty linked node forwards the call again, so links are followed
        // one hop at a time.
        if (this.children.isEmpty() && this.linked != null)
        {
            // Returns the linked node's list itself. findChild copies the result into a new list
            // before growing its queue, so the search leaves that shared list unchanged.
            return this.linked.childList();
        }
        return this.children;
    }

    /**
     * Breadth first, so a direct child wins over a deeper node with the same id.
     */
    public final Widget2 findChild(int id, boolean deep)
    {
        // For example, take a root with children A (id 5) and B (id 7), where A has a child C (id
        // 7). With deep set, the queue starts as [A, B]. A does not match, so C is appended to
        // give [A, B, C]. B then matches and is returned before C is reached.
        ArrayList<Widget2> queue = new ArrayList<Widget2>(childList());
        for (int i = 0; i < queue.size(); i++)
        {
            Widget2 n = queue.get(i);
            if (n.id == id)
            {
                return n;
            }
            // Without deep, only the first level is searched. Templates count at every level, and
            // deep search also descends through linked children, since each level is read with
            // childList.
            if (deep)
            {
                queue.addAll(n.childList());
            }
        }
        return null;
    }

    public final Widget2 findConfig(int id, boolean deep)
    {
        return findChild(id, deep);
    }

    public final Widget2 findButtonDef(int id, boolean deep)
    {
        return findChild(id, deep);
    }

    public final Widget2 findRectDef(int id, boolean deep)
    {
        return findChild(id, deep);
    }

    public final Widget2 findSlot(int id, boolean deep)
    {
        return findChild(id, deep);
    }

    /**
     * Looks at direct children only, including children borrowed through a link.
     */
    public final boolean hasChild(int id)
    {
        return findChild(id, false) != null;
    }

    /**
     * Despite its name, it returns the found node or null, not a boolean like hasChild.
     */
    public final Widget2 hasKey(int id, boolean deep)
    {
        return findChild(id, deep);
    }

    /**
     * With create set a missing child is added as an empty group. A key packed with 1006 names a
     * list's row template by its id (the high half).
     */
    public final Widget2 getOrCreate(int id, boolean create)
    {
        // The key is split with ShortPacker. If its low half is 1006, the high half is the id
        // searched; any other key is searched as it stands. Only direct children are searched.
        Widget2 n = findChild(ShortPacker.low16(id) == 1006 ? ShortPacker.high16(id) : id, false);
        // With create false, a miss returns null.
        if (n == null && create)
        {
            // The new group fills this node from 0,0 with anchor 0 and carries the same unpacked
            // id, so the next call with that key finds it. Because it becomes an own child,
            // childList stops returning any linked children of this node from then on.
            n = node(KIND_GROUP, this, 0.0f, 0.0f, this.width, this.height, 0, ShortPacker.low16(id) == 1006 ? ShortPacker.high16(id) : id);
        }
        return n;
    }

    /**
     * Builds the live widget of this node and of its children under parent.
     */
    public final Widget instantiate(Widget parent, BaseScreen screen)
    {
        // The branch is chosen by testing the class of what forKind returns, not by kind, so which
        // branch runs depends on forKind's mapping.
        Widget w = Widget.forKind(this.kind);
        if (w instanceof SnapScrollList)
        {
            ((SnapScrollList) w).init(parent, 0, this, this.flag, 0, screen);
        }
        else if (w instanceof NineSliceSprite)
        {
            // A sliced node's frame, pivot and scale are its sprite's flags, insets and corner
            // scales (NineSliceSprite.setup); the pivot stays the widget's pivot too.
            ((NineSliceSprite) w).setup(parent, this.id, this, this.art, this.frame, this.pivotX, this.pivotY, this.scaleX, this.scaleY, this.rgb);
            w.setPivot(this.pivotX, this.pivotY);
        }
        else
        w.initFromLayout(parent, this.id, this, this.pivotX, this.pivotY, this.scaleX, this.scaleY, this.rotation, 0, this.alpha, this.rgb);
        // This runs for each widget after its init branch and before any skeleton, level or movie
        // loading and before any child is built.
        w.applyTemplate(this, screen);
        if (w instanceof SpineActor)
        {
            ((SpineActor) w).loadSkeleton(this.art, this.sound, this.extra1, this.extra2);
        }
        else if (w instanceof LevelScene)
        {
            ((LevelScene) w).rope = new RopeBody().init((LevelScene) w);
            if (this.art.length() != 0)
            {
                ((LevelScene) w).loadFile(this.art);
            }
        }
        else if (w instanceof MovieView && this.art.length() != 0)
        {
            ((MovieView) w).load(this.art, this.art.substring(0, this.art.lastIndexOf('/') + 1));
        }
        // Read through childList, so a linked node builds the linked node's children under its own
        // widget. The same layout nodes can therefore be built several times, under different
        // widgets.
        ArrayList<Widget2> list = childList();
        // A list's children are its row templates: its rows are built from them.
        for (int i = 0; i < list.size() && this.kind != KIND_LIST; i++)
        {
            // Template children are skipped. Each other child is built recursively with w as its
            // parent, in list order, so later siblings are added after earlier ones.
            if (list.get(i).kind != KIND_TEMPLATE)
            {
                list.get(i).instantiate(w, screen);
            }
        }
        // The node keeps no reference to the widget it built; callers hold the returned widget,
        // and calling again builds a fresh tree.
        return w;
    }

    /**
     * Fills a list row (or a map sprite) with this template's contents; listener is told to fill it,
     * and a list inside the row takes its rows from the same screen.
     */
    public final int attach(Widget item, BindListener listener)
    {
        // Unlike instantiate, this builds every child read through childList, template or not. A
        // list child is still built, but its own children are skipped by its instantiate.
        ArrayList<Widget2> list = childList();
        for (int i = 0; i < list.size(); i++)
        {
            // The screen handed down is the listener when the listener is a BaseScreen, and null
            // otherwise; applyTemplate and any SnapScrollList built inside then receive null.
            list.get(i).instantiate(item, listener instanceof BaseScreen ? (BaseScreen) listener : null);
        }
        // The listener is set only after every child widget exists.
        item.setListener(listener);
        // Always returns 0, whatever was built.
        return 0;
    }

    public final int commit()
    {
        // Clears only this node's flag; children marked by a deep invalidate stay dirty.
        this.dirty = false;
        return 0;
    }

    public final int invalidate(boolean deep)
    {
        this.dirty = true;
        if (deep)
        {
            // Walks the node's own children only. Children borrowed through linked are not marked
            // through this node.
            for (int i = 0; i < this.children.size(); i++)
            {
                this.children.get(i).invalidate(true);
            }
        }
        return 0;
    }

    public final Widget2 setInteractive(boolean interactive)
    {
        this.interactive = interactive;
        return this;
    }

    /**
     * setTouchable, setClickable and setStatic all forward to setInteractive; setStatic always
     * passes false.
     */
    public final Widget2 setTouchable(boolean interactive)
    {
        return setInteractive(interactive);
    }

    /**
     * setClip and setClipping forward here. addBox's boolean form also sets this field.
     */
    public final Widget2 setClipChildren(boolean clip)
    {
        this.clipChildren = clip;
        return this;
    }

    public final Widget2 setTint(int rgb)
    {
        this.rgb = rgb;
        return this;
    }

    /**
     * Despite its name, this writes pivotX and pivotY; the anchor bit mask is not touched. anchor,
     * setPivot, setOrigin, handle, pivot and withAnchor all forward here.
     */
    public final Widget2 setAnchor(float x, float y)
    {
        this.pivotX = x;
        this.pivotY = y;
        return this;
    }

    public final Widget2 anchor(float x, float y)
    {
        return setAnchor(x, y);
    }

    public final Widget2 setPivot(float x, float y)
    {
        return setAnchor(x, y);
    }

    public final Widget2 setOrigin(float x, float y)
    {
        return setAnchor(x, y);
    }

    /**
     * alpha, withOpacity, setOpacity and withAlpha forward here.
     */
    public final Widget2 setAlpha(float alpha)
    {
        this.alpha = alpha;
        return this;
    }

    public final Widget2 alpha(float alpha)
    {
        return setAlpha(alpha);
    }

    public final Widget2 setFillAlpha(float alpha)
    {
        this.fillAlpha = alpha;
        return this;
    }

    /**
     * visible, setInitiallyVisible and withVisible forward here.
     */
    public final Widget2 setVisible(boolean visible)
    {
        this.visible = visible;
        return this;
    }

    public final Widget2 visible(boolean visible)
    {
        return setVisible(visible);
    }

    public final Widget2 setActive(boolean active)
    {
        this.active = active;
        return this;
    }

    public final Widget2 setRotation(float rotation)
    {
        this.rotation = rotation;
        return this;
    }

    /**
     * setZOrder, zOrder, depth, withDepth and setLayer forward here.
     */
    public final Widget2 setDepth(int depth)
    {
        this.depth = depth;
        return this;
    }

    public final Widget2 setZOrder(int depth)
    {
        return setDepth(depth);
    }

    public final Widget2 zOrder(int depth)
    {
        return setDepth(depth);
    }

    public final Widget2 setScrollable(boolean scrollable)
    {
        this.scrollable = scrollable;
        return this;
    }

    /**
     * Only the fields change; a widget already built from this node keeps its old size.
     */
    public final Widget2 setSize(float width, float height)
    {
        this.width = width;
        this.height = height;
        return this;
    }

    public final Widget2 setFlipped(boolean flipped)
    {
        // Only the sign of scaleX changes and the magnitude stays. For example, 0.8 becomes -0.8,
        // a second call leaves -0.8, and setFlipped(false) restores 0.8.
        this.scaleX = flipped ? -Math.abs(this.scaleX) : Math.abs(this.scaleX);
        return this;
    }

    public final int getId()
    {
        return this.id;
    }

    public final float getX()
    {
        return this.x;
    }

    public final float getY()
    {
        return this.y;
    }

    public final float getWidth()
    {
        return this.width;
    }

    public final float getHeight()
    {
        return this.height;
    }

    /**
     * The layout, base, frame and cell getters below, and getSize, all read the same width and
     * height fields as getWidth and getHeight, including values replaced by copyLayoutFrom or
     * setSize.
     */
    public final float getLayoutWidth()
    {
        return this.width;
    }

    public final float getLayoutHeight()
    {
        return this.height;
    }

    public final float getBaseWidth()
    {
        return this.width;
    }

    public final float getBaseHeight()
    {
        return this.height;
    }

    public final float getFrameWidth()
    {
        return this.width;
    }

    public final float getFrameHeight()
    {
        return this.height;
    }

    public final float getCellWidth()
    {
        return this.width;
    }

    public final float getCellHeight()
    {
        return this.height;
    }

    /**
     * The node's height: the free coins' panel and list grow by one list height a row.
     */
    public final float getSize()
    {
        return this.height;
    }

    /**
     * For example, y 100 and height 40 give 140.
     */
    public final float getBottom()
    {
        return this.y + this.height;
    }

    /**
     * For example, x 20 and width 100 give 70; getCenterY works the same way on y and height.
     */
    public final float getCenterX()
    {
        return this.x + this.width / 2.0f;
    }

    public final float getCenterY()
    {
        return this.y + this.height / 2.0f;
    }

    public final float getScaleX()
    {
        return this.scaleX;
    }

    public final float getScaleY()
    {
        return this.scaleY;
    }

    /**
     * Returns scaleX alone; scaleY is ignored, even when the two differ.
     */
    public final float getScale()
    {
        return this.scaleX;
    }

    public final float getPivotY()
    {
        return this.pivotY;
    }

    /**
     * The node's place in its parent, as a slot's offset is read (ChapterScene.layoutLabel).
     */
    public final float getOffsetX()
    {
        return this.x;
    }

    public final float getOffsetY()
    {
        return this.y;
    }

    /**
     * Counts own children only. getCount counts through childList, so for an empty linked node the
     * two differ.
     */
    public final int getSpriteCount()
    {
        return this.children.size();
    }

    public final int getInt(int index)
    {
        // For example, with sections holding {3, 9} and {4}, getInt(1) gives 4 and getInt(2) gives
        // 0. A negative index passes the bound check and reaches get.
        return index < this.sections.size() ? this.sections.get(index)[0] : 0;
    }

    public final Widget2 findNode(int id, boolean deep) { return findChild(id, deep); }
    public final Widget2 findLayout(int id, boolean deep) { return findChild(id, deep); }
    public final Widget2 findSubNode(int id, boolean deep) { return findChild(id, deep); }
    public final Widget2 getNode(int id, boolean deep) { return findChild(id, deep); }
    public final Widget2 getChild(int id, boolean deep) { return findChild(id, deep); }
    public final float getLayoutX() { return this.x; }
    public final float getLayoutY() { return this.y; }
    public final float getBaseScaleX() { return this.scaleX; }
    public final float getBaseScaleY() { return this.scaleY; }
    public final float getLayoutScale() { return this.scaleX; }
    public final boolean isShown() { return this.visible; }
    /**
     * Follows the link, so an empty node linked to a node with three children reports 3.
     */
    public final int getCount() { return childList().size(); }
    public final Widget2 withOpacity(float alpha) { return setAlpha(alpha); }

    /**
     * Row cells are template nodes, built only through attach and skipped by instantiate.
     */
    public static Widget2 addListCell(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_TEMPLATE, parent, x, y, width, height, anchor, id);
    }

    public final Widget2 configure(float x, float y, float width, float height, int anchor, int id, Widget2 copy)
    {
        return addGroup(x, y, width, height, anchor, id, copy);
    }

    public final Widget2 copyChildren(Widget2 other, boolean copySize) { return copyLayoutFrom(other, copySize); }
    public final Widget2 cloneChildren(Widget2 other, boolean copySize) { return copyLayoutFrom(other, copySize); }
    public final Widget2 shareChildren(Widget2 other, boolean copySize) { return copyLayoutFrom(other, copySize); }
    public final Widget2 copyLayout(Widget2 other, boolean copySize) { return copyLayoutFrom(other, copySize); }
    public final Widget2 mirror(Widget2 other, boolean copySize) { return copyLayoutFrom(other, copySize); }
    public final Widget2 setParent(Widget2 other, boolean copySize) { return copyLayoutFrom(other, copySize); }
    public final float baseX() { return this.x; }
    public final float baseY() { return this.y; }
    public final Widget2 depth(int depth) { return setDepth(depth); }
    public final Widget2 withDepth(int depth) { return setDepth(depth); }
    public final Widget2 setLayer(int depth) { return setDepth(depth); }
    public final Widget2 handle(float x, float y) { return setAnchor(x, y); }
    public final Widget2 pivot(float x, float y) { return setAnchor(x, y); }
    public final Widget2 withAnchor(float x, float y) { return setAnchor(x, y); }
    public final Widget2 rotation(float angle) { return setRotation(angle); }
    public final Widget2 setColor(int rgb) { return setTint(rgb); }
    public final Widget2 setBlendColor(int rgb) { return setTint(rgb); }
    public final Widget2 setEnabled(boolean active) { return setActive(active); }
    public final Widget2 setClickable(boolean interactive) { return setInteractive(interactive); }
    public final Widget2 setStatic() { return setInteractive(false); }
    public final Widget2 setClip(boolean clip) { return setClipChildren(clip); }
    public final Widget2 setClipping(boolean clip) { return setClipChildren(clip); }
    public final Widget2 setInitiallyVisible(boolean visible) { return setVisible(visible); }
    public final Widget2 withVisible(boolean visible) { return setVisible(visible); }
    public final Widget2 setOpacity(float alpha) { return setAlpha(alpha); }
    public final Widget2 withAlpha(float alpha) { return setAlpha(alpha); }
    /**
     * Sets align only; valign and wrap keep their values.
     */
    public final Widget2 setTextAlign(int align) { this.align = align; return this; }
    // A label given a gap between its lines is one that runs on several: it wraps.
    public final Widget2 setLineGap(int gap) { this.valign = gap; this.wrap = true; return this; }
    /**
     * setSolid(true) sets fillAlpha to 1; setSolid(false) leaves it unchanged rather than clearing
     * it.
     */
    public final Widget2 setSolid(boolean solid) { this.fillAlpha = solid ? 1.0f : this.fillAlpha; return this; }

    /**
     * Both axes get the same value, and any earlier flip sign is lost.
     */
    public final Widget2 setScale(float scale)
    {
        this.scaleX = scale;
        this.scaleY = scale;
        return this;
    }

    /**
     * Each axis is handled like setFlipped. For example, scales 1.5 and -2 with setFlip(true,
     * false) give -1.5 and 2.
     */
    public final Widget2 setFlip(boolean x, boolean y)
    {
        this.scaleX = x ? -Math.abs(this.scaleX) : Math.abs(this.scaleX);
        this.scaleY = y ? -Math.abs(this.scaleY) : Math.abs(this.scaleY);
        return this;
    }

    public final Widget2 flip(boolean x, boolean y) { return setFlip(x, y); }

    /**
     * Keeps the node's size and place when the parent is resized: no anchor bits.
     */
    public final Widget2 keepAspect()
    {
        this.anchor = 0;
        return this;
    }

    public final Widget2 setAutoScale(boolean scale)
    {
        // 96 is the bits 32 and 64 together, and the edge bits are left alone. For example, anchor
        // 18 (16 and 2) becomes 114 with true and returns to 18 with false.
        this.anchor = scale ? this.anchor | 96 : this.anchor & ~96;
        return this;
    }

    public final Widget2 withCentered(boolean centred)
    {
        // 30 is 16, 8, 4 and 2, both bits on each axis, which centres the node on both axes. With
        // false, all four edge bits are cleared; for example, 114 becomes 96, keeping bits 32 and
        // 64.
        this.anchor = centred ? this.anchor | 30 : this.anchor & ~30;
        return this;
    }

    /**
     * Writes both flags at once, unlike setInteractive and setVisible, which each write one.
     */
    public final Widget2 setFlags(boolean interactive, boolean visible)
    {
        this.interactive = interactive;
        this.visible = visible;
        return this;
    }

    /**
     * The add overloads choose the kind from the parameter list alone: no extras gives a group, an
     * int a rect, a boolean a list, image arguments an image, image arguments plus colour a sliced
     * node, button arguments a button, text arguments a label, and one, two or four strings
     * particles, a movie or a spine.
     */
    public static Widget2 add(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 add(Widget2 parent, float x, float y, float width, float height, int anchor, int id, int rgb)
    {
        return node(KIND_RECT, parent, x, y, width, height, anchor, id).withColor(rgb);
    }

    /**
     * The boolean becomes the list's flag, not clipChildren.
     */
    public static Widget2 add(Widget2 parent, float x, float y, float width, float height, int anchor, int id, boolean flag)
    {
        return node(KIND_LIST, parent, x, y, width, height, anchor, id).withFlag(flag);
    }

    public static Widget2 add(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY);
    }

    public static Widget2 add(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_SLICED, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    public static Widget2 add(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        return node(KIND_BUTTON, parent, x, y, width, height, anchor, id).withButton(art, sound, toggle, delay, silent);
    }

    public static Widget2 add(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, float size, int rgb, int align, int valign, boolean wrap)
    {
        return node(KIND_LABEL, parent, x, y, width, height, anchor, id).withText(text, font, size, rgb, align, valign, wrap);
    }

    /**
     * The same label as the form with wrap, with wrap left off.
     */
    public static Widget2 add(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, float size, int rgb, int align, int valign)
    {
        return node(KIND_LABEL, parent, x, y, width, height, anchor, id).withText(text, font, size, rgb, align, valign, false);
    }

    /**
     * The second string goes into sound; the path goes into art, where instantiate reads it for a
     * MovieView.
     */
    public static Widget2 add(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String path, String sound)
    {
        return node(KIND_MOVIE, parent, x, y, width, height, anchor, id).withStrings(path, sound, "", "");
    }

    public static Widget2 add(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String skeleton, String atlas, String animation, String skin)
    {
        return node(KIND_SPINE, parent, x, y, width, height, anchor, id).withStrings(skeleton, atlas, animation, skin);
    }

    public static Widget2 add(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String path)
    {
        return node(KIND_PARTICLES, parent, x, y, width, height, anchor, id).withStrings(path, "", "", "");
    }

    public static Widget2 addBox(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 addBox(Widget2 parent, float x, float y, float width, float height, int anchor, int id, int rgb)
    {
        return node(KIND_RECT, parent, x, y, width, height, anchor, id).withColor(rgb);
    }

    /**
     * Unlike add's boolean form, this makes a group and the boolean sets clipChildren.
     */
    public static Widget2 addBox(Widget2 parent, float x, float y, float width, float height, int anchor, int id, boolean flag)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id).setClipChildren(flag);
    }

    public static Widget2 addButton(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        return node(KIND_BUTTON, parent, x, y, width, height, anchor, id).withButton(art, sound, toggle, delay, silent);
    }

    /**
     * The static addChild forms forward to add or addTextBox with the same arguments, so each
     * builds the kind that add or addTextBox builds for that parameter list.
     */
    public static Widget2 addChild(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 addChild(Widget2 parent, float x, float y, float width, float height, int anchor, int id, int rgb)
    {
        return add(parent, x, y, width, height, anchor, id, rgb);
    }

    public static Widget2 addChild(Widget2 parent, float x, float y, float width, float height, int anchor, int id, boolean flag)
    {
        return add(parent, x, y, width, height, anchor, id, flag);
    }

    public static Widget2 addChild(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY)
    {
        return add(parent, x, y, width, height, anchor, id, art, frame, pivotX, pivotY, scaleX, scaleY);
    }

    public static Widget2 addChild(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return add(parent, x, y, width, height, anchor, id, art, frame, pivotX, pivotY, scaleX, scaleY, rgb);
    }

    public static Widget2 addChild(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        return add(parent, x, y, width, height, anchor, id, art, sound, toggle, delay, silent);
    }

    public static Widget2 addChild(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, float size, int rgb, int align, int valign, boolean wrap)
    {
        return add(parent, x, y, width, height, anchor, id, text, font, size, rgb, align, valign, wrap);
    }

    public static Widget2 addChild(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String skeleton, String atlas, String animation, String skin)
    {
        return add(parent, x, y, width, height, anchor, id, skeleton, atlas, animation, skin);
    }

    public static Widget2 addChild(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String path, String sound)
    {
        return add(parent, x, y, width, height, anchor, id, path, sound);
    }

    public static Widget2 addChild(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String path)
    {
        return add(parent, x, y, width, height, anchor, id, path);
    }

    /**
     * Becomes a text box with size 0, align 0, valign 0 and wrap set.
     */
    public static Widget2 addChild(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, int rgb)
    {
        return addTextBox(parent, x, y, width, height, anchor, id, text, font, rgb);
    }

    /**
     * Forwards to add's boolean form, so the node is a list whose flag is the boolean, and
     * clipChildren stays false.
     */
    public static Widget2 addClipContainer(Widget2 parent, float x, float y, float width, float height, int anchor, int id, boolean flag)
    {
        return add(parent, x, y, width, height, anchor, id, flag);
    }

    public static Widget2 addColor(Widget2 parent, float x, float y, float width, float height, int anchor, int id, int rgb)
    {
        return node(KIND_RECT, parent, x, y, width, height, anchor, id).withColor(rgb);
    }

    public static Widget2 addColorRect(Widget2 parent, float x, float y, float width, float height, int anchor, int id, int rgb)
    {
        return node(KIND_RECT, parent, x, y, width, height, anchor, id).withColor(rgb);
    }

    public static Widget2 addContainer(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 addDot(Widget2 parent, float x, float y, float width, float height, int anchor, int id, int rgb)
    {
        return node(KIND_RECT, parent, x, y, width, height, anchor, id).withColor(rgb);
    }

    /**
     * Unlike the instance addFrame, which makes a template, this static form makes a tinted image.
     */
    public static Widget2 addFrame(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    public static Widget2 addGroup(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 addIcon(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY);
    }

    public static Widget2 addImage(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY);
    }

    public static Widget2 addImage(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    /**
     * With button arguments, addImage makes a button node, not an image.
     */
    public static Widget2 addImage(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        return node(KIND_BUTTON, parent, x, y, width, height, anchor, id).withButton(art, sound, toggle, delay, silent);
    }

    public static Widget2 addLabel(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, float size, int rgb, int align, int valign, boolean wrap)
    {
        return node(KIND_LABEL, parent, x, y, width, height, anchor, id).withText(text, font, size, rgb, align, valign, wrap);
    }

    public static Widget2 addLayer(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 addList(Widget2 parent, float x, float y, float width, float height, int anchor, int id, boolean flag)
    {
        return node(KIND_LIST, parent, x, y, width, height, anchor, id).withFlag(flag);
    }

    /**
     * addListItem, addRowTemplate and addTemplate all make template nodes, like addListCell.
     */
    public static Widget2 addListItem(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_TEMPLATE, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 addNineSlice(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_SLICED, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    public static Widget2 addNode(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 addPanel(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 addPanel(Widget2 parent, float x, float y, float width, float height, int anchor, int id, int rgb)
    {
        return node(KIND_RECT, parent, x, y, width, height, anchor, id).withColor(rgb);
    }

    public static Widget2 addPanel(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    public static Widget2 addParticles(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String path)
    {
        return node(KIND_PARTICLES, parent, x, y, width, height, anchor, id).withStrings(path, "", "", "");
    }

    public static Widget2 addRect(Widget2 parent, float x, float y, float width, float height, int anchor, int id, int rgb)
    {
        return node(KIND_RECT, parent, x, y, width, height, anchor, id).withColor(rgb);
    }

    public static Widget2 addRow(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 addRowTemplate(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_TEMPLATE, parent, x, y, width, height, anchor, id);
    }

    /**
     * Builds the same text box as addTextBox: a KIND_TEXTBOX node with wrapped text, size 0 and no
     * alignment.
     */
    public static Widget2 addScrollBar(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, int rgb)
    {
        return node(KIND_TEXTBOX, parent, x, y, width, height, anchor, id).withText(text, font, 0.0f, rgb, 0, 0, true);
    }

    public static Widget2 addScrollList(Widget2 parent, float x, float y, float width, float height, int anchor, int id, boolean flag)
    {
        return node(KIND_LIST, parent, x, y, width, height, anchor, id).withFlag(flag);
    }

    public static Widget2 addScroller(Widget2 parent, float x, float y, float width, float height, int anchor, int id, boolean flag)
    {
        return node(KIND_LIST, parent, x, y, width, height, anchor, id).withFlag(flag);
    }

    public static Widget2 addShape(Widget2 parent, float x, float y, float width, float height, int anchor, int id, int rgb)
    {
        return node(KIND_RECT, parent, x, y, width, height, anchor, id).withColor(rgb);
    }

    public static Widget2 addShape(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY);
    }

    public static Widget2 addShape(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    /**
     * With button arguments, addShape makes a button, and with text arguments a label.
     */
    public static Widget2 addShape(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        return node(KIND_BUTTON, parent, x, y, width, height, anchor, id).withButton(art, sound, toggle, delay, silent);
    }

    public static Widget2 addShape(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, float size, int rgb, int align, int valign, boolean wrap)
    {
        return node(KIND_LABEL, parent, x, y, width, height, anchor, id).withText(text, font, size, rgb, align, valign, wrap);
    }

    public static Widget2 addSlicedImage(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_SLICED, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    public static Widget2 addSlicedPanel(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_SLICED, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    public static Widget2 addSprite(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY);
    }

    /**
     * With a colour, addSprite makes a sliced node, while the form without a colour makes a plain
     * image.
     */
    public static Widget2 addSprite(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_SLICED, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    public static Widget2 addSprite(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        return node(KIND_BUTTON, parent, x, y, width, height, anchor, id).withButton(art, sound, toggle, delay, silent);
    }

    public static Widget2 addTemplate(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_TEMPLATE, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 addText(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, float size, int rgb, int align, int valign, boolean wrap)
    {
        return node(KIND_LABEL, parent, x, y, width, height, anchor, id).withText(text, font, size, rgb, align, valign, wrap);
    }

    /**
     * Makes a spine node from four strings, not a text node.
     */
    public static Widget2 addTextBlock(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String skeleton, String atlas, String animation, String skin)
    {
        return node(KIND_SPINE, parent, x, y, width, height, anchor, id).withStrings(skeleton, atlas, animation, skin);
    }

    public static Widget2 addTextBox(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, int rgb)
    {
        return node(KIND_TEXTBOX, parent, x, y, width, height, anchor, id).withText(text, font, 0.0f, rgb, 0, 0, true);
    }

    /**
     * An input node keeps wrap off, and its text, font, size, colour and alignment come from
     * withText.
     */
    public static Widget2 addTextInput(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, float size, int rgb, int align, int valign)
    {
        return node(KIND_INPUT, parent, x, y, width, height, anchor, id).withText(text, font, size, rgb, align, valign, false);
    }

    public static Widget2 addTintedImage(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    /**
     * These static attach forms take a layout parent and build nodes; the instance attach takes a
     * Widget and a BindListener and builds widgets, so overload resolution tells them apart by
     * argument types.
     */
    public static Widget2 attach(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 attach(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY);
    }

    public static Widget2 attach(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, float size, int rgb, int align, int valign, boolean wrap)
    {
        return node(KIND_LABEL, parent, x, y, width, height, anchor, id).withText(text, font, size, rgb, align, valign, wrap);
    }

    public static Widget2 attach(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        // Forwards to add's button form, so the node is a button.
        return add(parent, x, y, width, height, anchor, id, art, sound, toggle, delay, silent);
    }

    public static Widget2 build(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        return node(KIND_BUTTON, parent, x, y, width, height, anchor, id).withButton(art, sound, toggle, delay, silent);
    }

    public static Widget2 create(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 create(Widget2 parent, float x, float y, float width, float height, int anchor, int id, int rgb)
    {
        return node(KIND_RECT, parent, x, y, width, height, anchor, id).withColor(rgb);
    }

    public static Widget2 create(Widget2 parent, float x, float y, float width, float height, int anchor, int id, boolean flag)
    {
        return node(KIND_LIST, parent, x, y, width, height, anchor, id).withFlag(flag);
    }

    public static Widget2 create(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY);
    }

    /**
     * With image arguments plus colour, create makes a tinted image, where add with the same
     * arguments makes a sliced node.
     */
    public static Widget2 create(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    public static Widget2 create(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        return node(KIND_BUTTON, parent, x, y, width, height, anchor, id).withButton(art, sound, toggle, delay, silent);
    }

    public static Widget2 create(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, float size, int rgb, int align, int valign, boolean wrap)
    {
        return node(KIND_LABEL, parent, x, y, width, height, anchor, id).withText(text, font, size, rgb, align, valign, wrap);
    }

    /**
     * Makes a sliced node with a colour, the same as addNineSlice.
     */
    public static Widget2 createBorderedImage(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_SLICED, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    public static Widget2 createButton(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        return node(KIND_BUTTON, parent, x, y, width, height, anchor, id).withButton(art, sound, toggle, delay, silent);
    }

    public static Widget2 createChild(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 createContainer(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 createGroup(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 createImage(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY);
    }

    public static Widget2 createImage(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, int frame, float pivotX, float pivotY, float scaleX, float scaleY, int rgb)
    {
        return node(KIND_IMAGE, parent, x, y, width, height, anchor, id).withImage(art, frame, pivotX, pivotY, scaleX, scaleY).withColor(rgb);
    }

    public static Widget2 createImage(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        return node(KIND_BUTTON, parent, x, y, width, height, anchor, id).withButton(art, sound, toggle, delay, silent);
    }

    public static Widget2 createLabel(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, float size, int rgb, int align, int valign, boolean wrap)
    {
        return node(KIND_LABEL, parent, x, y, width, height, anchor, id).withText(text, font, size, rgb, align, valign, wrap);
    }

    public static Widget2 createPanel(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 createParticles(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String path)
    {
        return node(KIND_PARTICLES, parent, x, y, width, height, anchor, id).withStrings(path, "", "", "");
    }

    public static Widget2 createRect(Widget2 parent, float x, float y, float width, float height, int anchor, int id, int rgb)
    {
        return node(KIND_RECT, parent, x, y, width, height, anchor, id).withColor(rgb);
    }

    /**
     * Makes a plain group, unlike the instance addFrame (a template) and the static addFrame (an
     * image).
     */
    public static Widget2 frame(Widget2 parent, float x, float y, float width, float height, int anchor, int id)
    {
        return node(KIND_GROUP, parent, x, y, width, height, anchor, id);
    }

    public static Widget2 sprite(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String art, String sound, boolean toggle, float delay, boolean silent)
    {
        return node(KIND_BUTTON, parent, x, y, width, height, anchor, id).withButton(art, sound, toggle, delay, silent);
    }

    /**
     * Builds the same label as addLabel; the method shares its name with the text field, which
     * Java allows.
     */
    public static Widget2 text(Widget2 parent, float x, float y, float width, float height, int anchor, int id, String text, String font, float size, int rgb, int align, int valign, boolean wrap)
    {
        return node(KIND_LABEL, parent, x, y, width, height, anchor, id).withText(text, font, size, rgb, align, valign, wrap);
    }
}

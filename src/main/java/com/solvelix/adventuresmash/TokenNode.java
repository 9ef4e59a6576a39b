/*
 * On-board widget for one piece, drawn from cached state and redrawn only on change. init builds
 * the child sprites, draws them and creates the TokenAction that keeps the widget placed over its
 * cell. update compares the piece's type, state-9 flag, wait time, hidden flag and wild status
 * with cached copies and calls refreshVisual only when one differs. Touch handlers mark the piece
 * hidden while held and start a drag when the touch leaves the widget. That first exit either
 * swaps toward that side or, in state 41, mirrors board selection, and later drag points feed row
 * or column offsets to the board. Children are found by slot: 0 sprite, 1 rings, 2 particles, 3
 * ice, 4 to 6 triangle parts, 7 image copy.
 */
package com.solvelix.adventuresmash;

class TokenNode extends Widget {
    /**
     * Node 461 from the board's root widget; its size, base size and scale drive the sprite,
     * particle and drop-dust sizes.
     */
    Widget2 imageData;
    Widget renderSprite;
    /**
     * Copy of the piece's hidden flag at the last redraw; getArtPath picks the "_select" art when
     * it is set.
     */
    boolean highlighted;
    /**
     * Wild status at the last redraw, or as forced by setWild; getArtPath picks the "_wild" art
     * when it is set.
     */
    boolean wasWild;
    boolean dragging;
    BattleScreen board;
    Piece token;
    /**
     * Is -1 until refreshVisual sets 0, or 1 for a piece in state 9.
     */
    int lastKind = -1;
    TokenData tokenData;
    /**
     * Wait time at the last redraw; update compares it only while lastKind is non-zero.
     */
    float lastCharge;
    TokenAction actionNode;
    /**
     * Touch position when the drag began; onDrag measures its offsets from it.
     */
    float dragStartX;
    float dragStartY;

    public final TokenNode setNodeId(int _nodeId) {
        super.withPoolIndex(_nodeId);
        return this;
    }

    /**
     * Reuses a pooled instance when the pool at index 201 has one; otherwise builds a new node and
     * gives it that same index.
     */
    public static Object pooledInstance() {
        ObjectPool pool = PooledObject.poolAt(201);
        return pool.size() > 0 ? pool.take() : new TokenNode().setNodeId(201);
    }

    /**
     * Clears every reference and cached flag, and sets lastKind back to -1, so a reused widget
     * carries nothing from its previous piece.
     */
    @Override
    public final int reset() {
        this.board = null;
        this.token = null;
        this.imageData = null;
        this.tokenData = null;
        this.actionNode = null;
        this.lastKind = -1;
        this.lastCharge = 0.0f;
        this.wasWild = false;
        this.highlighted = false;
        this.renderSprite = null;
        this.dragging = false;
        this.dragStartX = 0.0f;
        this.dragStartY = 0.0f;
        return 0;
    }

    /**
     * Outside map mode, clears the piece's hidden flag when the widget hides, as onTouchUp does.
     */
    @Override
    public final int onHide() {
        if (this.board.getMap() == null) {
            this.token.setHidden(false);
        }
        return 0;
    }

    public static TokenNode create(BattleScreen _board, Piece _token) {
        TokenNode node = StringUtils.cast(TokenNode.class, TokenNode.pooledInstance());
        node.init(_board, _token);
        return node;
    }

    public final int init(BattleScreen _board, Piece _token) {
        super.setup(_board.getHealthBar(), 460, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 16777215);
        this.board = _board;
        this.token = _token;
        // The widget is a square whose side equals the board scale; child sprites take their size
        // from the reference node instead.
        this.setSize(_board.getScale(), _board.getScale());
        this.imageData = _board.getRootWidget().getNode(461, true);
        float cellSize = this.imageData.getWidth();
        float cellHeight = this.imageData.getHeight();
        PlacementSpec tileRef = _token.getTile();
        if (_token.isActive() && _token.getType() != null) {
            StringUtils.logMessage("TokenNode New " + _token.getType().tokenName + " " + String.valueOf(tileRef.getX()) + "," + String.valueOf(tileRef.getY()) + " size=" + String.valueOf(this.getWidth()) + "," + String.valueOf(this.getHeight()) + " imgSize=" + String.valueOf(cellSize) + "," + String.valueOf(cellHeight));
        }
        {
            // The ring sprite goes in slot 1 and stays hidden until TokenAction shows it on turn
            // 1.
            Widget _rings = Widget.create(
                    this, 1,
                    this.getWidth() / 2.0f, this.getHeight() / 2.0f,
                    cellSize, cellHeight,
                    "art/fx_rings", 0xFFFFFF,
                    0.5f, 0.5f, 1.0f, 1.0f, false);
            _rings.setVisible(false);
        }
        // The main sprite goes in slot 0 with an empty image; refreshVisual sets its art just
        // after.
        this.renderSprite = Widget.create(
                this, 0,
                this.getWidth() / 2.0f, this.getHeight() / 2.0f,
                cellSize, cellHeight,
                "", 0xFFFFFF,
                0.5f, 0.5f, 1.0f, 1.0f, false);
        this.refreshVisual();
        // Created last because TokenAction's init positions this widget and needs it sized and
        // populated.
        this.actionNode = TokenAction.create(_board, this, _token);
        this.setTouchable(true);
        this.setFocused(true);
        return 0;
    }

    /**
     * Starts a blink on the token sprite.
     */
    public final BlinkingSprite invalidateRating(String _unused, float _delay, float _count) {
        if (this.renderSprite != null) {
            BlinkingSprite.create(this.renderSprite, 3, 0.03f, 0.0f, 0.033f, 131072);
        }
        return null;
    }

    /**
     * In board mode (no map), marks the piece hidden, which refreshVisual shows as select art, and
     * raises the widget above its siblings.
     */
    @Override
    public final int onTouchDown(float _x, float _y) {
        if (this.board.getMap() == null) {
            this.token.setHidden(true);
            this.getParent().moveToTop(this);
        }
        return 0;
    }

    /**
     * Redraws only when a cached value differs from the live one, so an unchanged piece costs a
     * handful of comparisons per frame.
     */
    @Override
    public final int update(float _dt) {
        super.update(_dt);
        // A piece without a type recycles this widget instead of drawing it.
        if (this.token.getType() == null) {
            StringUtils.logMessage("*** token with no data detected");
            this.recycle();
        } else {
            this.getToken();
            int newKind = this.token.getState() == 9 ? 1 : 0;
            boolean wild = this.isWild();
            // Wait time matters only while lastKind is 1, so a changing wait time triggers a
            // redraw only then.
            if (this.token.getType() != this.tokenData || this.lastKind != newKind || (this.lastKind != 0 && this.token.getWaitTime() != this.lastCharge) || this.token.isHidden() != this.highlighted || this.wasWild != wild) {
                this.refreshVisual();
            }
        }
        return 0;
    }

    /**
     * During a drag every touch counts. Otherwise a point counts only in board states 21, 31 or 41
     * with no interactive tutorial, while the engine is disabled, in mode 2, and its hint state is
     * not ready.
     */
    @Override
    public final boolean hitTest(float _x, float _y) {
        boolean result = false;
        if (this.isAlwaysHit()) {
            result = true;
        } else if (this.board != null && (this.board.getState() == 21 || this.board.getState() == 31 || this.board.getState() == 41) && !TutorialLayer.isInteractive()) {
            Board engine = this.board.getEngine();
            if (engine != null && !engine.isEnabled() && engine.getMode() == 2 && !engine.getHintState().isReady()) {
                result = this.hitTest(_x, _y, 0.0f, 0.0f);
            }
        }
        return result;
    }

    /**
     * Passes the value to the action node as its jiggle countdown; does nothing before init has
     * created the action node.
     */
    public final int updateAction(float _dt) {
        if (this.actionNode != null) {
            this.actionNode.setJiggleTimer(_dt);
        }
        return 0;
    }

    public final Piece getToken() {
        return this.token;
    }

    /**
     * Wild when the engine's selected type is this piece's definition; in engine modes 4 and 9 the
     * piece must also be hidden.
     */
    public final boolean isWild() {
        return this.token != null && this.board.getEngine().getSelectedType() == this.token.getDefinition() && (this.board.getEngine().getMode() != 4 && this.board.getEngine().getMode() != 9 || this.token.isHidden());
    }

    /**
     * Reads the cached highlighted and wasWild flags, so they must be set first. Example: image
     * name "gem" gives art/gem, art/gem_wild, art/gem_select or art/gem_wild_select, and null data
     * gives "".
     */
    public final String getArtPath(TokenData _tokenData_1) {
        if (_tokenData_1 == null) {
            return "";
        }
        if (!this.highlighted) {
            return this.wasWild ? "art/" + _tokenData_1.imageName + "_wild" : "art/" + _tokenData_1.imageName;
        }
        return this.wasWild ? "art/" + _tokenData_1.imageName + "_wild_select" : "art/" + _tokenData_1.imageName + "_select";
    }

    /**
     * The first point outside the widget begins the drag and acts on the move; later points only
     * update the board's drag and camera offsets.
     */
    @Override
    public final int onDrag(float _x, float _y) {
        // The larger axis wins. Horizontal movement drives the hovered row's offset and clears the
        // column selection; vertical movement selects this column and drives the camera Y offset.
        // Example: dx 30, dy -10 is horizontal, and a tie goes vertical.
        if (this.dragging) {
            float dx = _x - this.dragStartX;
            float dy = _y - this.dragStartY;
            if (MathUtil.abs(dx) > MathUtil.abs(dy)) {
                this.board.setDragX(dx);
                this.board.setCameraY(0.0f);
                this.board.setHoverIndex(this.token.getTile().getY());
                this.board.setSelectedIndex(-1);
            } else {
                this.board.setDragX(0.0f);
                this.board.setCameraY(dy);
                this.board.setHoverIndex(-1);
                this.board.setSelectedIndex(this.token.getTile().getX());
            }
        } else if (!this.hitTest(_x, _y, 0.0f, 0.0f)) {
            this.beginDrag();
            // In state 41 no swap is tried; the piece's hidden flag follows whether the game board
            // marks its cell as selected.
            if (this.board.getState() == 41) {
                this.token.setHidden(this.token.getBoard().isSelected(this.token.getTile().getX(), this.token.getTile().getY()));
            } else {
                this.token.setHidden(false);
                // The side the touch left the token through picks the neighbour to swap with.
                int newTx;
                int newTy;
                // Checks run left, up, right, else down, so a point past both the left and top
                // edges counts as left.
                if (_x < this.getScreenX()) {
                    newTx = this.token.getTile().getX() - 1;
                    newTy = this.token.getTile().getY();
                } else if (_y < this.getScreenY()) {
                    newTx = this.token.getTile().getX();
                    newTy = this.token.getTile().getY() - 1;
                } else if (_x >= this.getScreenX() + this.getScreenWidth()) {
                    newTx = this.token.getTile().getX() + 1;
                    newTy = this.token.getTile().getY();
                } else {
                    newTx = this.token.getTile().getX();
                    newTy = this.token.getTile().getY() + 1;
                }
                // In state 31 a first trySwap with its fifth argument true yields canSwap; when
                // that is false the board selection is cancelled, and the ordinary trySwap runs
                // either way.
                if (this.board.getState() == 31) {
                    boolean canSwap = this.token.getBoard().trySwap(
                            this.token.getTile().getX(), this.token.getTile().getY(),
                            newTx, newTy, true, false, -1, 1);
                    if (!canSwap) {
                        this.board.cancelSelection();
                    }
                    this.token.getBoard().trySwap(
                            this.token.getTile().getX(), this.token.getTile().getY(),
                            newTx, newTy, false, false, -1, 1);
                } else {
                    this.token.getBoard().trySwap(
                            this.token.getTile().getX(), this.token.getTile().getY(),
                            newTx, newTy, false, false, -1, 1);
                }
            }
        }
        return 0;
    }

    public final int refreshVisual() {
        // Nothing to draw until init has created the sprite.
        if (this.renderSprite == null) {
            return 0;
        }
        int prevKind = this.lastKind;
        this.lastKind = 0;
        Piece token = this.getToken();
        if (token.getState() == 9) {
            this.lastKind = 1;
        }
        // wasWild and highlighted are refreshed before getArtPath, which reads them; the old wild
        // value is kept to catch a newly wild piece.
        boolean prevWild = this.wasWild;
        this.wasWild = this.isWild();
        this.tokenData = token.getType();
        this.highlighted = token.isHidden();
        this.renderSprite.setImage(this.getArtPath(this.tokenData));
        // Without a triangle, any part sprites in slots 4 to 6 are recycled.
        if (this.tokenData == null || this.tokenData.triangle == null) {
            for (int i = 0; i < 3; ++i) {
                Widget c = this.getChild(i + 4);
                if (c != null) {
                    c.recycle();
                }
            }
        }
        {
            // Keeps the slot-7 copy on the same image as the sprite.
            Widget glowSprite = StringUtils.cast(Widget.class, this.getChild(7));
            if (glowSprite != null) {
                glowSprite.setImage(this.renderSprite.getImage());
            }
        }
        if (token.isActive()) {
            StringUtils.logMessage("TokenNode UpdateVisual image " + this.renderSprite.getImage());
        }
        // Kind 1 scales the sprite by wait time over the level's clear time. Example: wait 0.5 and
        // clear time 2 give 0.25, and each triangle part multiplies that by its own point scale.
        if (this.lastKind != 0) {
            float clearT = token.getWaitTime();
            float levelScale = token.getBoard().getLevel().getClearTime();
            float clearScale = clearT / levelScale;
            this.renderSprite.setScale(clearScale, clearScale);
            if (this.tokenData != null && this.tokenData.triangle != null) {
                for (int ti = 0; ti < 3; ++ti) {
                    Widget c = this.getChild(ti + 4);
                    if (c != null) {
                        PathPoint pathPt = this.tokenData.triangle.points[ti];
                        float p = pathPt.scale;
                        c.setScale(p * clearScale, p * clearScale);
                    }
                }
            }
            {
                Widget glowSprite2 = StringUtils.cast(Widget.class, this.getChild(7));
                if (glowSprite2 != null) {
                    glowSprite2.setScale(clearScale, clearScale);
                }
            }
            if (token.isActive()) {
                StringUtils.logMessage("TokenNode UpdateVisual tokenClear scale " + String.valueOf(clearScale));
            }
        }
        {
            LevelScene pe = StringUtils.cast(LevelScene.class, this.getChild(2));
            // A non-empty particle name reuses the slot-2 emitter, reloading only on a path
            // change, or creates one. An empty name just stops an existing emitter.
            if (this.tokenData != null && this.tokenData.particleName.compareTo("") != 0) {
                if (pe != null) {
                    String newPath = "particles/" + this.tokenData.particleName + ".json";
                    if (pe.getPath().compareTo(newPath) != 0) {
                        pe.loadFile(newPath);
                    }
                    pe.setEmitting(true);
                } else {
                    // Emitter scale is the reference base width over the sprite's image width,
                    // times the reference scale. Example: base 100, image 200, scale 2 give 1.
                    float clearX = this.imageData.getBaseWidth() / this.renderSprite.getImageWidth() * this.imageData.getScaleX();
                    float clearY = this.imageData.getBaseHeight() / this.renderSprite.getImageHeight() * this.imageData.getScaleY();
                    LevelScene newPe = LevelScene.createAt(
                            this, 2,
                            this.getWidth() / 2.0f, this.getHeight() / 2.0f,
                            "particles/" + this.tokenData.particleName,
                            clearX, clearY);
                    newPe.setFlipped(false);
                }
            } else if (pe != null) {
                pe.setEmitting(false);
            }
        }
        // Blinks only on the redraw where the piece becomes wild, not on every redraw while it
        // stays wild.
        if (this.wasWild && !prevWild) {
            this.invalidateRating("", 0.1f, 0.03f);
        }
        // Records the wait time so update can spot the next change.
        this.lastCharge = token.getWaitTime();
        return 0;
    }

    /**
     * Spawns dust at the sprite's bottom centre on the board's effect layer; TokenAction calls
     * this when the piece leaves state 1 with nothing settled below.
     */
    public final int playDropDust() {
        float cx = this.renderSprite.getLeft() + this.renderSprite.getWidth() / 2.0f;
        float cy = this.renderSprite.getTop() + this.renderSprite.getHeight();
        LevelScene.createAt(this.board.getEffectLayer(), 0, cx, cy, "particles/dropdust", this.imageData.getScaleX(), this.imageData.getScaleY()).setAutoReset(true);
        return 0;
    }

    /**
     * Raises the widget, makes sure slot 7 exists as a copy of the sprite image, then lays out
     * both and starts the same timed effect on each.
     */
    public final int playClearEffect() {
        if (this.renderSprite == null || this.token == null || this.token.getType() == null) {
            return 0;
        }
        EffectSprite.createWithPosition(this.board, this.token.getTile().getX(), this.token.getTile().getY(), 1, 0, 0, null, 0.0f, "");
        this.getParent().moveToTop(this);
        Widget glowSprite = StringUtils.cast(Widget.class, this.getChild(7));
        if (glowSprite == null) {
            glowSprite = Widget.create(this, 7, 0.0f, 0.0f, 0.0f, 0.0f, "", 0xFFFFFF, 0.5f, 0.5f, 1.0f, 1.0f, false);
        }
        glowSprite.setImage(this.renderSprite.getImage());
        // Size is reset first because layoutSprites shrinks from the current size; repeated calls
        // would otherwise compound the shrink.
        this.renderSprite.setSize(this.imageData.getWidth(), this.imageData.getHeight());
        this.layoutSprites();
        TimedSprite.spawn(this.renderSprite, 1, 1.5f, 0.3f, 0xFFFFFF, 0);
        TimedSprite.spawn(glowSprite, 1, 1.5f, 0.3f, 0xFFFFFF, 0);
        return 0;
    }

    /**
     * Sets art from the piece's current type without touching tokenData, so update still sees any
     * type change on its next pass.
     */
    public final int playRefreshEffect() {
        if (this.renderSprite == null || this.token == null || this.token.getType() == null) {
            return 0;
        }
        EffectSprite.createWithPosition(this.board, this.token.getTile().getX(), this.token.getTile().getY(), 1, 0, 0, null, 0.0f, "");
        this.getParent().moveToTop(this);
        this.renderSprite.setImage(this.getArtPath(this.token.getType()));
        TimedSprite.spawn(this.renderSprite, 1, 1.5f, 0.3f, 0xFFFFFF, 0);
        return 0;
    }

    public final int playSelectEffect() {
        if (this.renderSprite == null) {
            return 0;
        }
        EffectSprite.createWithPosition(this.board, this.token.getTile().getX(), this.token.getTile().getY(), 1, 0, 0, null, 0.0f, "");
        TimedSprite.spawn(this.renderSprite, 1, 1.25f, 0.3f, 0xFFFFFF, 0);
        this.getParent().moveToTop(this);
        return 0;
    }

    /**
     * In board mode, undoes onTouchDown and any drag: it clears the board's drag, camera, hover
     * and selection values, then reports the release of this cell to the game board.
     */
    @Override
    public final int onTouchUp(float _x, float _y) {
        if (this.board.getMap() == null) {
            this.token.setHidden(false);
            if (this.dragging) {
                this.dragging = false;
                this.dragStartX = 0.0f;
                this.dragStartY = 0.0f;
                this.board.setDragX(0.0f);
                this.board.setCameraY(0.0f);
                this.board.setHoverIndex(-1);
                this.board.setSelectedIndex(-1);
            }
            this.token.getBoard().onTileReleased(this.token.getTile().getX(), this.token.getTile().getY());
        }
        return 0;
    }

    /**
     * Only bit 1 of the mask is read; the ice sprite goes in slot 3, is added only if absent, and
     * fades in over 0.2.
     */
    public final int addIceOverlay(int _mask) {
        this.getToken();
        if ((_mask & 1) != 0) {
            Widget existing = this.getChild(3);
            if (existing == null) {
                Widget ice = Widget.create(this, 3, this.getWidth() / 2.0f, this.getHeight() / 2.0f, this.getWidth(), this.getHeight(), "art/token_ice.png", 0xFFFFFF, 0.5f, 0.5f, 1.0f, 1.0f, false);
                ice.setAngle(0.0f);
                AnimUtil.fade(ice, 1.0f, 0.2f, 2);
                ice.setBlend(1);
            }
        }
        return 0;
    }

    /**
     * Only bit 1 of the mask is read; the slot-3 ice gets tint -1 and fades to 0, and is not
     * removed here.
     */
    public final int removeIceOverlay(int _mask) {
        this.getToken();
        if ((_mask & 1) != 0) {
            Widget ice = this.getChild(3);
            if (ice != null) {
                ice.setTint(-1);
                AnimUtil.fade(ice, 0.0f, 0.2f, 524290);
            }
        }
        return 0;
    }

    /**
     * Recomputes every size from the board scale and the reference node after a layout change,
     * then has the action node reposition the widget.
     */
    @Override
    public final int relayout() {
        this.imageData = this.board.getRootWidget().getNode(461, true);
        float scale = this.board.getScale();
        this.setSize(scale, scale);
        float w = this.imageData.getWidth();
        float h = this.imageData.getHeight();
        this.renderSprite.setSize(w, h);
        this.renderSprite.setPosition(scale / 2.0f, scale / 2.0f);
        this.layoutSprites();
        {
            LevelScene pe = StringUtils.cast(LevelScene.class, this.getChild(2));
            if (pe != null) {
                float px = this.imageData.getBaseWidth() / this.renderSprite.getImageWidth() * this.imageData.getScaleX();
                float py = this.imageData.getBaseHeight() / this.renderSprite.getImageHeight() * this.imageData.getScaleY();
                pe.setScale(px, py);
                pe.setPosition(this.getWidth() / 2.0f, this.getHeight() / 2.0f);
            }
        }
        // Slot 1 is used without a null check; it relies on init having created the ring there.
        Widget effect = StringUtils.cast(Widget.class, this.getChild(1));
        effect.setSize(w, h);
        effect.setPosition(scale / 2.0f, scale / 2.0f);
        Widget ice = this.getChild(3);
        if (ice != null) {
            ice.setSize(this.getWidth(), this.getHeight());
            ice.setPosition(this.getWidth() / 2.0f, this.getHeight() / 2.0f);
        }
        this.actionNode.updatePosition(true);
        return 0;
    }

    /**
     * Shrinks the sprite and offsets it against its shadow copy in child slot 7.
     */
    public final int layoutSprites() {
        // Example: a 100-wide sprite with reference scale 2 becomes 86 wide. The sprite and its
        // copy then sit 10 units either side of centre, the sprite left and down, the copy right
        // and up.
        if (this.renderSprite != null && this.imageData != null) {
            Widget shadow = this.getChild(7);
            if (shadow != null) {
                float sw = this.renderSprite.getWidth() * 0.86f;
                float sh = this.renderSprite.getHeight() * 0.86f;
                float ox = this.imageData.getScaleX() * 5.0f;
                float oy = this.imageData.getScaleY() * 5.0f;
                this.renderSprite.setSize(sw, sh);
                this.renderSprite.setPosition(this.getWidth() / 2.0f - ox, this.getHeight() / 2.0f + oy);
                shadow.setSize(sw, sh);
                shadow.setPosition(this.getWidth() / 2.0f + ox, this.getHeight() / 2.0f - oy);
            }
        }
        return 0;
    }

    /**
     * While a drag is under way the token keeps every touch, even outside its cell.
     */
    public final boolean isAlwaysHit() {
        // Reads only the dragging flag, which beginDrag sets and onTouchUp clears.
        return this.dragging;
    }

    /**
     * Drag offsets are measured from the point where the touch left the token.
     */
    public final int beginDrag() {
        // Called from onDrag on the first point outside the widget.
        this.dragging = true;
        this.dragStartX = this.getLastX();
        this.dragStartY = this.getLastY();
        return 0;
    }

    public final TokenAction getActionNode() {
        return this.actionNode;
    }

    /**
     * Writes the token's screen position into _pos and its size into _size.
     */
    public final int moveBetween(Vec2 _pos, Vec2 _size) {
        // Both vectors are written in place; nothing is returned through them besides position and
        // size.
        _pos.set(this.getScreenX(), this.getScreenY());
        _size.set(this.getWidth(), this.getHeight());
        return 0;
    }

    /**
     * Overrides the cached wild flag and redraws the art; the next update recomputes isWild and
     * redraws again if it differs.
     */
    public final int setWild(boolean _wild) {
        this.wasWild = _wild;
        if (this.renderSprite != null) {
            this.renderSprite.setImage(this.getArtPath(this.tokenData));
        }
        return 0;
    }
}

/*
 * Pooled game node that keeps a token's widget placed over the piece's board cell and drives
 * per-frame token effects. create takes an instance from the pool at index 206 or builds one, and
 * init links board, piece and parent widget and places the widget once. Each advance compares the
 * cached cell, offsets and row or column bounce with the live piece and board, and repositions
 * only when one differs. When the piece loses its tile the widget is recycled. advance also runs
 * the turn highlight, lock blink, hint jiggle and landing dust, and prepare clears all cached
 * state so a reused instance starts fresh.
 */
package com.solvelix.adventuresmash;

class TokenAction extends GameNode {
    Piece token;
    PlacementSpec cell;
    BattleScreen board;
    /**
     * Piece state seen last frame; advance compares it with the live state to catch transitions
     * such as leaving state 1.
     */
    int state;
    float jiggleTimer;
    /**
     * Last turn number handled by the highlight step; it stays 0 until a turn is seen, and the
     * lock blink waits for it to be non-zero.
     */
    int lastHighlight;
    int cellX;
    int cellY;
    float offsetX;
    float offsetY;
    /**
     * Row or column bounce applied at the last reposition; advance recomputes it every frame and
     * repositions only when it changed.
     */
    float bounceX;
    float bounceY;
    /**
     * Jiggles played while this piece stayed the hinted one; it lengthens the wait between jiggles
     * and resets when the hint moves elsewhere.
     */
    int jiggleCount;

    public TokenAction() {

    }

    public final TokenAction setNodeId(int _nodeId) {
        super.withPoolIndex(_nodeId);
        return this;
    }

    /**
     * Reuses a pooled instance when the pool at index 206 has one; otherwise builds a new node and
     * gives it that same index through setNodeId.
     */
    public static Object pooledInstance() {
        ObjectPool pool = PooledObject.poolAt(206);
        return pool.size() > 0 ? pool.take() : new TokenAction().setNodeId(206);
    }

    /**
     * Clears every cached reference, counter and timer so a node taken from the pool carries
     * nothing from its previous token.
     */
    @Override
    public final int prepare() {
        this.board = null;
        this.token = null;
        this.cell = null;
        this.cellX = 0;
        this.cellY = 0;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.bounceX = 0.0f;
        this.bounceY = 0.0f;
        this.state = 0;
        this.jiggleTimer = 0.0f;
        this.jiggleCount = 0;
        this.lastHighlight = 0;
        return 0;
    }

    public static TokenAction create(BattleScreen _board, Widget _parent, Piece _token) {
        TokenAction tokenNode = StringUtils.cast(TokenAction.class, TokenAction.pooledInstance());
        tokenNode.init(_board, _parent, _token);
        return tokenNode;
    }

    /**
     * Caches the piece's tile and state so advance can later spot changes, attaches this node to
     * the parent widget's game node, then positions the target at once.
     */
    public final int init(BattleScreen tokenBoard, Widget tokenParent, Piece tokenData) {
        this.board = tokenBoard;
        this.token = tokenData;
        this.cell = tokenData.getTile();
        this.state = tokenData.getState();
        this.attachTo(tokenParent.getGameNode(), 512, 0, 0);
        this.updatePosition(false);
        return 0;
    }

    /**
     * Sets the countdown before the next hint jiggle; TokenNode.updateAction forwards its value
     * here.
     */
    public final int setJiggleTimer(float useUniformAngles) {
        this.jiggleTimer = useUniformAngles;
        return 0;
    }

    /**
     * The target widget's own width and height serve as the cell size, so the widget must already
     * be sized before this runs.
     */
    public final int updatePosition(boolean _animate) {
        this.cellX = this.cell.getX();
        this.cellY = this.cell.getY();
        this.offsetX = this.token.getOffsetX();
        this.offsetY = this.token.getOffsetY();
        this.bounceX = 0.0f;
        this.bounceY = 0.0f;
        // A selected column (matched against cell X) takes the board's vertical hover value;
        // otherwise a hovered row (matched against cell Y) takes the horizontal drag offset.
        // Column selection wins when both match.
        if (this.board.getSelectedIndex() == this.cell.getX()) {
            this.bounceY = this.board.getHoverTime();
        } else if (this.board.getHoverSlot() == this.cell.getY()) {
            this.bounceX = this.board.getDragX();
        }
        Widget hudTarget = this.getTarget();
        float cellSize = hudTarget.getWidth();
        float cellHeight = hudTarget.getHeight();
        // Example: originX 100, cellX 2, width 64, offsetX 0.5 and no bounce give 100 + 128 + 32 =
        // 260.
        float targetX = this.board.getOriginX() + (float)this.cellX * cellSize + cellSize * this.offsetX + this.bounceX;
        float targetY = this.board.getOriginY() + (float)this.cellY * cellHeight + cellHeight * this.offsetY + this.bounceY;
        // Skips setPosition when the widget already sits at the target.
        if (hudTarget.getX() != targetX || hudTarget.getY() != targetY) {
            hudTarget.setPosition(targetX, targetY);
        }
        return 0;
    }

    /**
     * Checks run in a fixed order each frame: tile change first, then offsets, then bounce, so at
     * most one reposition happens per frame.
     */
    @Override
    public final int advance(float deltaTime) {
        super.advance(deltaTime);
        if (this.cell != this.token.getTile()) {
            this.cell = this.token.getTile();
            // A null tile means the piece has left the board: the widget is recycled and the rest
            // of this frame's work is skipped.
            if (this.cell == null) {
                if (this.token.isActive()) {
                    StringUtils.logMessage("TokenAction Node.Destroy");
                }
                this.getTarget().recycle();
                return 0;
            }
            this.updatePosition(false);
        } else if (this.offsetX != this.token.getOffsetX() || this.offsetY != this.token.getOffsetY()) {
            this.updatePosition(false);
        } else {
            // Recomputes the bounce with the same rule as updatePosition and repositions only if
            // it differs from the cached values.
            float offsetBounceY;
            float offsetBounceX;
            if (this.board.getSelectedIndex() == this.cell.getX()) {
                offsetBounceY = this.board.getHoverTime();
                offsetBounceX = 0.0f;
            } else if (this.board.getHoverSlot() == this.cell.getY()) {
                offsetBounceX = this.board.getDragX();
                offsetBounceY = 0.0f;
            } else {
                offsetBounceY = 0.0f;
                offsetBounceX = 0.0f;
            }
            if (this.bounceX != offsetBounceX || this.bounceY != offsetBounceY) {
                this.updatePosition(false);
            }
        }
        // Runs once per change of turn number, and only for tokens whose type has no transform
        // token; lastHighlight records the turn handled.
        if (this.lastHighlight != this.token.getBoard().getTurnNumber() && this.token.getType().transformToken == null) {
            this.lastHighlight = this.token.getBoard().getTurnNumber();
            // On turn 1 the ring child in slot 1, hidden since TokenNode.init, is shown at half
            // alpha and an effect is started on it.
            if (this.lastHighlight == 1) {
                Widget tokenRenderChild = this.getTarget().getChild(1);
                if (tokenRenderChild != null) {
                    tokenRenderChild.setVisible(true);
                    tokenRenderChild.setAlpha(0.5f);
                    PooledEffect.create(tokenRenderChild, 1.0f, 1.5f, 0.5f, 65536);
                }
            }
        }
        // Locked pieces blink their sprite in slot 0, unless that child already has flag 128 set.
        if (this.lastHighlight != 0 && this.token.isLocked()) {
            Widget tokenRenderChild = this.getTarget().getChild(0);
            if (!tokenRenderChild.hasFlag(128)) {
                BlinkingSprite.create(tokenRenderChild, 0, 0.03f, 0.0f, 0.033f, 196608);
            }
        }
        // Only the piece whose index equals the engine's step count counts down to a jiggle; every
        // other piece has its counter and timer reset each frame.
        if (this.token.getIndex() != this.board.getEngine().getStepCount()) {
            this.jiggleCount = 0;
            this.jiggleTimer = 0.0f;
        } else if (this.board.isHintEnabled()) {
            this.jiggleTimer -= deltaTime;
            // With the timer at 0 after prepare or a reset, the first jiggle fires on the first
            // hinted frame unless setJiggleTimer set a delay.
            if (this.jiggleTimer <= 0.0f) {
                this.jiggleCount++;
                // Each further jiggle waits longer, up to 20 seconds.
                this.jiggleTimer = 7.0f + 2.0f * (float)this.jiggleCount;
                // Example: the first jiggle sets 7 + 2 × 1 = 9 seconds; from the seventh on, 7 +
                // 14 = 21 is clamped to 20.
                if (this.jiggleTimer > 20.0f) {
                    this.jiggleTimer = 20.0f;
                }
                Widget tokenRenderChild = this.getTarget().getChild(0);
                SoundSettings.playSound("suggested_move_jiggle", 2, 0, false);
                // Marked pieces blink with the second and third blink values swapped.
                if (this.token.isMarked()) {
                    BlinkingSprite.create(tokenRenderChild, 5, 0.0f, 0.03f, 0.033f, 131072);
                } else {
                    BlinkingSprite.create(tokenRenderChild, 5, 0.03f, 0.0f, 0.033f, 131072);
                }
            }
        }
        // On a state change, leaving state 1 plays drop dust when the cell below (Y + 1) has no
        // piece or a piece in state 0.
        if (this.state != this.token.getState()) {
            int previousState = this.state;
            this.state = this.token.getState();
            if (previousState == 1) {
                Piece neighborBelow = this.token.getBoard().getTile(this.token.getTile().getX(), this.token.getTile().getY() + 1);
                if (neighborBelow == null || neighborBelow.getState() == 0) {
                    // The target is cast to TokenNode, so this node must be attached to one, as
                    // TokenNode.init does.
                    StringUtils.cast(TokenNode.class, this.getTarget()).playDropDust();
                }
            }
        }
        return 0;
    }

    /**
     * Exposes the inherited priority field as this node's order.
     */
    public final int getOrder() {
        return this.priority;
    }
}

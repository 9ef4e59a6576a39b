/*
 * Models one board piece: its type, the cell it occupies, its pixel offsets from that cell and a
 * numeric state that drives movement. create and obtainCopy draw from pool 208, register the piece
 * in its Board cell and build a TokenNode visual when the board has an overlay. updateMovement is
 * the per-frame step. It moves the offsets toward zero or toward a target, moves the piece into
 * the next cell in board mode 14 and recycles it once a cleared piece's wait runs out. recycle
 * removes the piece from its cell and resets every field to state 10. Flag changes are diffed so
 * the visual only receives the bits that actually changed.
 */
package com.solvelix.adventuresmash;

class Piece
  extends PooledObject
{
  /**
   * Most type-derived getters guard against null, but resolveMove, checkTypeFlag, hasNoSpecial and
   * getMovePoints' color lookup dereference it directly.
   */
  TokenData pieceType = null;
  /**
   * 10 marks a recycled piece that updateMovement ignores, and 9 is a timed clear that recycles
   * the piece when waitTime runs out. States 1, 4 and 6 slide the offsets to zero, 2 and 3 form a
   * rebound, and 5 moves toward targetOffset and targetY.
   */
  int state = 0;
  Board board = null;
  PlacementSpec tile = null;
  float offsetX = 0.0F;
  float offsetY = 0.0F;
  
  boolean active = false;
  boolean hidden = false;
  
  TokenNode effect = null;
  
  float waitTime = 0.0F;
  boolean locked = false;
  
  float targetOffset = 0.0F;
  
  float targetY = 0.0F;
  
  /**
   * Acts as the current speed in states 1, 2 and 3, and is copied onto a piece that follows into a
   * vacated locked cell.
   */
  float pauseTimer = 0.0F;
  
  float velocityX = 0.0F;
  
  float velocityY = 0.0F;
  
  boolean marked = false;
  
  int index = -1;
  int flags = 0;
  
  public static Piece create(Board board, PlacementSpec cell, TokenData tokenType, float offsetX, float offsetY)
  {
    Piece tile = obtain();
    tile.init(board, cell, tokenType, offsetX, offsetY);
    return tile;
  }
  
  public static Piece obtain()
  {
    // Reuses a pooled piece when one is available; otherwise a new one is tagged with pool index
    // 208.
    Piece p = StringUtils.cast(Piece.class, PooledObject.peekPooled(208));
    return p == null ? new Piece().resetPooled() : p;
  }
  
  public static Piece obtainCopy(Board board, Piece copy)
  {
    Piece tile = obtain();
    tile.placeCopy(board, copy);
    return tile;
  }
  
  public static Piece obtainDefault()
  {
    return obtain();
  }
  
  public final int refreshTarget()
  {
    if ((this.effect != null) && (this.effect.getActionNode() != null)) {
      this.effect.setOrder(this.effect.getActionNode().getOrder());
    }
    return 0;
  }
  
  public final int getIndex()
  {
    return this.index;
  }
  
  public final boolean isMarked()
  {
    return this.marked;
  }
  
  public final int tickEffect()
  {
    if (this.effect != null) {
      this.effect.playDropDust();
    }
    return 0;
  }
  
  @Override
  public final int recycle()
  {
    // The visual is released first, and the board cell is cleared only if this piece still has a
    // board and a tile.
    if (this.effect != null) {
      clearEffect();
    }
    if ((this.board != null) && (this.tile != null)) {
      this.board.setTile(this.tile.getX(), this.tile.getY(), (Piece) null);
    }
    this.board = null;this.tile = null;
    
    this.pieceType = null;
    // State 10 makes any later updateMovement call on a pooled piece return at once.
    this.state = 10;this.offsetX = (this.offsetY = 0.0F);this.targetOffset = (this.targetY = 0.0F);this.waitTime = (this.pauseTimer = 0.0F);this.velocityX = (this.velocityY = 0.0F);this.hidden = false;
    
    this.active = (this.locked = this.marked = false);this.index = -1;this.flags = 0;
    
    super.recycle();
    return 0;
  }
  
  public final int setOffsetX(float offset)
  {
    this.offsetX = offset;return 0;
  }
  
  public final int setState(int state)
  {
    // Leaving state 4 while hidden makes the piece visible again, whatever the new state is.
    if ((this.state == 4) && (isHidden()))
      setHidden(false);
    this.state = state;
    if (this.state == 9)
    {
      // Entering state 9 loads the level's clear time as the countdown that updateMovement uses
      // before recycling, so board must be set.
      this.waitTime = this.board.getLevel().getClearTime();
      this.locked = false;
    }
    return 0;
  }
  
  public final int setTile(PlacementSpec tile)
  {
    this.tile = tile;return 0;
  }
  
  public final int setType(TokenData type)
  {
    this.pieceType = type;return 0;
  }
  
  public final int applyEffect(Vec2 from, Vec2 to)
  {
    if (this.effect != null) {
      this.effect.moveBetween(from, to);
    }
    return 0;
  }
  
  public final int init(Board board, PlacementSpec tile, TokenData tokenType, float offsetX, float offsetY)
  {
    this.state = 0;
    this.board = board;
    setTile(tile);
    setType(tokenType);
    setOffsetX(offsetX);
    setOffsetY(offsetY);
    // Builds the visual only for a piece that sits in a cell; in board mode 22 it starts
    // deselected.
    if ((board.getOverlay() != null) && (tile != null)) {
      this.effect = TokenNode.create(board.getOverlay(), this);
      getBoard();
      if (board.getMode() == 22)
        getEffect().setSelected(false);
    }
    if (tile != null) {
      board.setTile(tile.getX(), tile.getY(), this);
    }
    // Any nonzero starting offset starts the piece moving in state 1 and re-enables the board so
    // updates keep running.
    if ((offsetX == 0.0F) && (offsetY == 0.0F))
    {
      setState(0);
    }
    else
    {
      setState(1);
      board.setEnabled(true);
    }
    return 0;
  }
  
  public final int copyFrom(Board board, Piece other)
  {
    // Copies only the board, tile, type and flags. All motion state is reset and the visual is
    // left null for placeCopy to build.
    this.board = board;
    this.tile = other.tile;
    this.pieceType = other.pieceType;
    this.state = 0;
    this.offsetX = 0.0F;
    this.offsetY = 0.0F;
    this.targetOffset = 0.0F;
    this.targetY = 0.0F;
    this.waitTime = 0.0F;
    this.pauseTimer = 0.0F;
    this.velocityX = 0.0F;
    this.velocityY = 0.0F;
    this.effect = null;
    this.hidden = false;
    this.active = false;
    this.locked = false;
    this.marked = false;
    this.index = -1;
    updateFlags(other.flags);
    return 0;
  }
  
  public final int setHidden(boolean flag)
  {
    this.hidden = flag;
    if (this.effect != null) {
      this.effect.refreshVisual();
    }
    return 0;
  }
  
  public final TokenData getType()
  {
    return this.pieceType;
  }
  
  public final Action resolveMove(Piece other)
  {
    return this.pieceType.findSwapEffect(other.getType());
  }
  
  public final int setOffsetY(float offset)
  {
    this.offsetY = offset;return 0;
  }
  
  public final int addFlags(int flags)
  {
    // XOR against the old value keeps only newly set bits. For example, flags 0b0101 plus 0b0110
    // gives 0b0111, so only 0b0010 reaches addIceOverlay.
    int originally = this.flags;
    this.flags |= flags;
    if ((this.effect != null) && ((flags = this.flags ^ originally) != 0)) {
      this.effect.addIceOverlay(flags);
    }
    return 0;
  }
  
  public final int placeCopy(Board board, Piece copy)
  {
    copyFrom(board, copy);
    if ((board.getOverlay() != null) && (this.tile != null)) {
      this.effect = TokenNode.create(board.getOverlay(), this);
      getBoard();
      if (board.getMode() == 22)
        getEffect().setSelected(false);
    }
    if (this.tile != null) {
      board.setTile(this.tile.getX(), this.tile.getY(), this);
    }
    return 0;
  }
  
  public final int setLocked(boolean flag)
  {
    this.locked = flag;return 0;
  }
  
  public final Piece resetPooled()
  {
    super.setPoolIndex(208);return this;
  }
  
  public final int updateMovement(float dt)
  {
    // Pieces with no type or in state 10 are not moved.
    if ((this.pieceType == null) || (this.state == 10)) {
      return 0;
    }
    getBoard();
    // Outside board mode 14, a piece in state 1 stays frozen at its offsets and does not re-enable
    // the board.
    if ((this.state == 1) && (this.board.getMode() != 14)) {
      return 0;
    }
    // distance and slide carry the overshoot past zero on the Y and X offsets
    float distance = 0.0F;
    float slide = 0.0F;
    float step;
    // All speeds and timers below use this scaled dt, so level scale factor 2 doubles every
    // movement step.
    dt *= this.board.getLevel().getScaleFactor();
    int startState = this.state;
    if ((this.state == 1) || (this.state == 4) || (this.state == 6))
    {
      if (getEffect() != null) {
        getEffect().setSelected(true);
      }
      if (this.state == 1)
      {
        // The speed rises by 24 per unit of time up to a cap of 18. For example, with scaled dt
        // 0.25 the speed goes 6, 12, 18, and the steps are 1.5, 3 and 4.5.
        if (this.pauseTimer < 18.0F)
        {
          this.pauseTimer += 24.0F * dt;
          if (this.pauseTimer > 18.0F) {
            this.pauseTimer = 18.0F;
          }
        }
        step = this.pauseTimer * dt;
      }
      else
      {
        step = this.board.getLevel().getSwapSpeed() * dt;
      }
      // The Y axis is handled first. Crossing zero stores the overshoot in distance, and the state
      // returns to 0 only once both axes are at zero.
      if (this.offsetY < 0.0F)
      {
        this.offsetY += step;
        if (this.offsetY >= 0.0F)
        {
          distance = this.offsetY;this.offsetY = 0.0F;
          if (this.offsetX == 0.0F) {
            setState(0);
          }
        }
        else
        {
          distance = 0.0F;
        }
      }
      else if (this.offsetY > 0.0F)
      {
        this.offsetY -= step;
        if (this.offsetY <= 0.0F)
        {
          // When moving downward the overshoot is zero or negative. For example, offsetY 0.5 minus
          // step 1.5 leaves distance −1.0.
          distance = this.offsetY;this.offsetY = 0.0F;
          if (this.offsetX == 0.0F) {
            setState(0);
          }
        }
        else
        {
          distance = 0.0F;
        }
      }
      if (this.offsetX < 0.0F)
      {
        this.offsetX += step;
        if (this.offsetX >= 0.0F)
        {
          slide = this.offsetX;this.offsetX = 0.0F;
          if (this.offsetY == 0.0F) {
            setState(0);
          }
        }
        else
        {
          slide = 0.0F;
        }
      }
      else if (this.offsetX > 0.0F)
      {
        this.offsetX -= step;
        if (this.offsetX <= 0.0F)
        {
          slide = this.offsetX;this.offsetX = 0.0F;
          if (this.offsetY == 0.0F) {
            setState(0);
          }
        }
        else
        {
          slide = 0.0F;
        }
      }
    }
    else if (this.state == 2)
    {
      // Rebound: the speed drops by 54 per unit of time while offsetY keeps decreasing. For
      // example, speed 7.2 with dt 0.1 becomes 1.8, so offsetY drops by 0.18; the next frame goes
      // below zero and switches to state 3.
      this.pauseTimer -= 54.0F * dt;
      if (this.pauseTimer <= 0.0F)
      {
        this.pauseTimer = 0.0F;this.state = 3;
      }
      else
      {
        step = this.pauseTimer * dt;
        this.offsetY -= step;
      }
    }
    else if (this.state == 3)
    {
      // Returns offsetY to zero with speed rising by 24 per unit of time, then clears the speed
      // and settles in state 0.
      this.pauseTimer += 24.0F * dt;
      step = this.pauseTimer * dt;
      this.offsetY += step;
      if (this.offsetY >= 0.0F)
      {
        this.offsetY = 0.0F;this.pauseTimer = 0.0F;this.state = 0;
      }
    }
    else if (this.state == 5)
    {
      step = this.board.getLevel().getSwapSpeed() * dt;
      // Y is brought to targetY before X is moved. Whichever axis reaches its target first
      // switches the piece to state 6, which then slides the offsets back to zero.
      if (this.offsetY > this.targetY)
      {
        this.offsetY -= step;
        if (this.offsetY <= this.targetY)
        {
          this.offsetY = this.targetY;setState(6);
        }
      }
      else if (this.offsetY < this.targetY)
      {
        this.offsetY += step;
        if (this.offsetY >= this.targetY)
        {
          this.offsetY = this.targetY;setState(6);
        }
      }
      else if (this.offsetX > this.targetOffset)
      {
        this.offsetX -= step;
        if (this.offsetX <= this.targetOffset)
        {
          this.offsetX = this.targetOffset;setState(6);
        }
      }
      else if (this.offsetX < this.targetOffset)
      {
        this.offsetX += step;
        if (this.offsetX >= this.targetOffset)
        {
          this.offsetX = this.targetOffset;setState(6);
        }
      }
    }
    else if (this.state == 9)
    {
      // Once the clear countdown expires, the piece recycles itself and returns early, skipping
      // every later step for this frame.
      this.waitTime -= dt;
      if (this.waitTime <= 0.0F)
      {
        this.board.setEnabled(true);recycle();return 0;
      }
    }
    getBoard();
    // In mode 14 an idle piece that is not stunned asks the board for the next cell from its
    // current position. It then starts there with offsets that place it visually back where it
    // was, minus any overshoot carried from this frame.
    if ((this.state == 0) && (this.board.getMode() == 14) && (!isStunned()))
    {
      PlacementSpec destinationCell = this.board.getCellAt(this.tile.getX(), this.tile.getY());
      if (destinationCell != null)
      {
        PlacementSpec sourceCell = this.tile;
        
        setOffsetX(-this.board.getLevel().getMoveCount() + slide);
        setOffsetY(-this.board.getLevel().getStartCount() + distance);
        // With a nonzero start count, a change of column makes the X offset match the Y offset in
        // size, so the slide into the new cell runs diagonally.
        if (this.board.getLevel().getStartCount() > 0)
        {
          if (destinationCell.getX() > sourceCell.getX()) {
            setOffsetX(getOffsetY());
          } else if (destinationCell.getX() < sourceCell.getX()) {
            setOffsetX(-getOffsetY());
          }
        }
        if ((this.offsetX != 0.0F) || (this.offsetY != 0.0F))
        {
          // The board is updated before the tile field, so the source cell is emptied and the
          // destination cell points at this piece.
          this.board.setTile(sourceCell.getX(), sourceCell.getY(), (Piece) null);
          this.board.setTile(destinationCell.getX(), destinationCell.getY(), this);
          setTile(destinationCell);
          setState(1);
          
          // When the vacated cell is locked, the piece now in that cell is updated in the same
          // frame. It inherits this piece's speed and overshoot so a column of pieces moves
          // together.
          if (sourceCell.isLocked())
          {
            this.board.updatePieceAt(sourceCell.getX(), sourceCell.getY(), dt);
            Piece anchor = this.board.getTile(sourceCell.getX(), sourceCell.getY());
            if (anchor != null)
            {
              anchor.pauseTimer = this.pauseTimer;
              if (slide != 0.0F) {
                anchor.setOffsetX(slide + anchor.getOffsetX());
              }
              if (distance != 0.0F) {
                anchor.setOffsetY(anchor.getOffsetY() + distance);
              }
            }
          }
        }
      }
    }
    // Detects the frame in which the piece settled from state 1. A piece that moved on to a new
    // cell is back in state 1 and so does not count. A settled piece with remaining speed rebounds
    // at 40% of that speed.
    if ((startState == 1) && (this.state == 0))
    {
      this.board.bumpDropFrames();
      if (this.pauseTimer > 0.0F)
      {
        this.pauseTimer *= 0.4F;this.state = 2;
      }
    }
    getBoard();
    // Any state other than 0 or 8 keeps the board enabled so another update follows.
    if ((this.state != 1) || (this.board.getMode() == 14))
    {
      if ((this.state != 0) && (this.state != 8)) {
        this.board.setEnabled(true);
      }
    }
    return 0;
  }
  
  public final int removeFlags(int flags)
  {
    int originally = this.flags;
    // XOR with 0xFFFFFFFF inverts the mask, so only the given bits are cleared. The removed bits
    // passed on are those that were actually set before.
    this.flags &= (flags ^ 0xFFFFFFFF);
    if ((this.effect != null) && ((flags = this.flags ^ originally) != 0)) {
      this.effect.removeIceOverlay(flags);
    }
    return 0;
  }
  
  public final int setEffectEnabled(boolean flag)
  {
    if (this.effect != null) {
      this.effect.setWild(flag);
    }
    return 0;
  }
  
  public final int setTargetOffset(float targetOffset)
  {
    this.targetOffset = targetOffset;return 0;
  }
  
  // Replaces the flag set, adding the new bits and removing the dropped ones
  public final int updateFlags(int flags)
  {
    // For example, old flags 0b0011 and new flags 0b0110 give changed 0b0101, so 0b0100 is added
    // and 0b0001 is removed.
    int changed = this.flags ^ flags;
    int removed = this.flags & changed;
    addFlags(changed & flags);
    removeFlags(removed);
    return 0;
  }
  
  public final int setMarked(boolean flag)
  {
    this.marked = flag;return 0;
  }
  
  public final int setTargetY(float targetY)
  {
    this.targetY = targetY;return 0;
  }
  
  public final int checkTypeFlag(int flag)
  {
    // Returns 1 or 0 rather than a boolean, like hasFlag.
    return this.pieceType.kinematics.isSet(flag) ? 1 : 0;
  }
  
  public final PlacementSpec getTile()
  {
    return this.tile;
  }
  
  public final float getOffsetX()
  {
    return this.offsetX;
  }
  
  public final int shiftEffect(float delta)
  {
    if ((this.effect != null) && (this.effect.getActionNode() != null)) {
      this.effect.moveBy(delta);
    }
    return 0;
  }
  
  public final Action getTypeInfo(int type)
  {
    return this.pieceType.getMoveEffect(type);
  }
  
  public final float getOffsetY()
  {
    return this.offsetY;
  }
  
  public final int setEffectScale(float scale)
  {
    if (this.effect != null) {
      this.effect.updateAction(scale);
    }
    return 0;
  }
  
  public final int hasFlag(int flag)
  {
    return (this.flags & flag) != 0 ? 1 : 0;
  }
  
  public final boolean isActive()
  {
    return this.active;
  }
  
  public final boolean isFlagSet(int flag)
  {
    return hasFlag(1) != 0;
  }
  
  public final int getState()
  {
    return this.state;
  }
  
  public final int setEffectFrame(int frame)
  {
    if (this.effect != null) {
      this.effect.setOrder(frame);
    }
    return 0;
  }
  
  public final int setIndex(int index)
  {
    this.index = index;return 0;
  }
  
  public final boolean isHidden()
  {
    return this.hidden;
  }
  
  public final AttackConfig getDefinition()
  {
    return this.pieceType != null ? this.pieceType.color : null;
  }
  
  public final float getWaitTime()
  {
    return this.waitTime;
  }
  
  public final Board getBoard()
  {
    return this.board;
  }
  
  public final TokenNode getEffect()
  {
    return this.effect;
  }
  
  public final TypedEntry getSprite()
  {
    return this.pieceType != null ? this.pieceType.typeDef : null;
  }
  
  public final float getScale()
  {
    return this.pieceType != null ? this.pieceType.multiplier_1 : 1.0F;
  }
  
  public final int getMovePoints()
  {
    return this.pieceType != null ? this.pieceType.color.bonus : 0;
  }
  
  public final int getRange()
  {
    return this.pieceType != null ? this.pieceType.points : 0;
  }
  
  public final String getName()
  {
    return (this.pieceType != null) && (this.pieceType.tokenName.compareTo("") != 0) ? this.pieceType.tokenName : "";
  }
  
  public final int isBusy()
  {
    // States 7 through 10 count as busy.
    return (this.state == 7) || (this.state == 8) || (this.state == 9) || (this.state == 10) ? 1 : 0;
  }
  
  public final boolean isLocked()
  {
    return this.locked;
  }
  
  public final int clearEffect()
  {
    if (this.effect != null) {
      this.effect.recycle();this.effect = null;
    }
    return 0;
  }
  
  public final boolean isMoving()
  {
    // A piece also counts as moving whenever flag bit 1 is set, the same bit that isStunned tests.
    return (getState() == 9) || (getState() == 7) || (hasFlag(1) != 0);
  }
  
  public final boolean isFlying()
  {
    return this.pieceType != null ? this.pieceType.sticky : false;
  }
  
  public final boolean isStunned()
  {
    return hasFlag(1) != 0;
  }
  
  public final boolean hasNoSpecial()
  {
    return this.pieceType.transformToken == null;
  }

  public final int setLayer(int layer)
  {
    if (this.effect != null) {
      this.effect.setDepth(layer);
    }
    return 0;
  }
  
  public final int setAlpha(float alpha)
  {
    if (this.effect != null) {
      this.effect.setAlpha(alpha);
    }
    return 0;
  }
  
  public final int setTargeted(boolean flag)
  {
    if (this.effect != null) {
      this.effect.setTouchable(flag);
    }
    return 0;
  }
  
  public final int clearHighlight()
  {
    return setLayer(0);
  }
}

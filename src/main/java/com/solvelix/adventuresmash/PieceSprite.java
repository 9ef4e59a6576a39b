/*
 * A pooled widget that draws one Piece2 on a BattleScreen. acquire takes a sprite from pool 204 or
 * builds one; create then calls setup, which attaches the sprite to the HUD group for underlay
 * types or to the ability panel otherwise, and builds the image. Child slots are fixed: 0 holds
 * the image, 1 the particle emitter and 2 the count text. Each update recycles the sprite once the
 * piece is null, has no type, or is in state 3 or 4. Otherwise it compares the cached type,
 * charge, count and cell with the piece and redraws only what changed. relayout reapplies the
 * board scale and child sizes.
 */
package com.solvelix.adventuresmash;

class PieceSprite extends Widget {
	BattleScreen board = null;
	Piece2 piece = null;
	
	int cellX = -1; // for checking movement
	int cellY = -1;
	/**
	 * Fractional horizontal offset added to cellX when computing the render position.
	 */
	float cellOffset = 0;
	/**
	 * The cached values start at -1 so the first comparison in update differs from any real type
	 * id or delay.
	 */
	int lastType = -1;
	int lastCount = 0;
	float lastCharge = -1;
	
	/**
	 * Returns Object, so create casts the result.
	 */
	public static Object acquire() {
		ObjectPool pool = PooledObject.poolAt(204);
		if (pool.size() > 0)
			return pool.take();
		else
			return new PieceSprite().setLayer(204);
	}
	
	public static PieceSprite create(BattleScreen screen, Piece2 piece) {
		PieceSprite blobby = StringUtils.cast(PieceSprite.class, acquire());
		blobby.setup(screen, piece);
		return blobby;
	}

	// create from an existing piece
	public final int setup(BattleScreen screen, Piece2 inPiece) {
		// For a null or type-less piece, only the parent and references are set; no image child is
		// built.
		if ((inPiece != null) && (inPiece.getType() != null)) {
			
			if (inPiece.getType().underlay)
				super.attachTop(screen.getHudGroup(), 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0xffffff);
			else
				super.attachTop(screen.getAbilityPanel(), 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0xffffff);
			
			setZOrder(inPiece.getType().zIndex);
			
			board = screen;
			piece = inPiece;
			
			setScale(screen.getScale(), screen.getScale());
			
			updatePosition(true);
			
			Widget2 layout = screen.getRootWidget().findConfig(462, true);
			// Example: layout 462 is 100 wide and the type's scale is 1.2, so the image gets 120.
			float availWidth = layout.getWidth() * inPiece.getType().scale;
			float availHeight = layout.getHeight() * inPiece.getType().scale;	
			
			Widget2 parent = screen.getRootWidget().findConfig(452, true);
			
			// Centres the image in the sprite, then shifts it by offsetX times the width of config
			// 452; with offsetX 0 it stays centred.
			float x = getWidth() / 2 + inPiece.getType().offsetX * parent.getWidth();
			float y = getHeight() / 2 + inPiece.getType().offsetY * parent.getHeight();
			// Built as child 0, the slot that refreshArt, refreshCounter, setEffectValue and
			// relayout read.
			Widget image = Widget.create(this, 0, x, y, availWidth, availHeight, "", 0xffffff, 0.5f, 0.5f, 1, 1, false);
			
			if (inPiece.getType().glow) {
				image.setVisible(true);
				Orbiter.createOrbiter(image, 0.8f, 2.0f, 0);
			}
			
			// refreshCounter runs second because for countable types it replaces the image that
			// refreshArt just set.
			refreshArt();
			refreshCounter();
		} else {
			super.attachTop(screen.getAbilityPanel(), 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0xffffff);
			board = screen;
			piece = inPiece;
		}

		return 0;
	}

	@Override public final int reset() {
		board = null;
		piece = null;
		lastCount = 0;
		cellX = -1;
		cellY = -1;
		cellOffset = 0;
		lastCharge = -1;
		lastType = -1;

		return 0;
	}

	/**
	 * Caches the cell first, so update sees no change until the piece moves again. forceSet snaps
	 * to the position; otherwise it tweens there over 0.5. Example: origin X 10, width 40, cellX
	 * 2, offset 0.5 gives 10 + 40 * 2.5 = 110.
	 */
	public final int updatePosition(boolean forceSet) {
		if ((piece != null) && (piece.getType() != null)) {

			// cache the current cell
			cellX = piece.getCellX();
			cellY = piece.getCellY();
			cellOffset = piece.getOffsetX();

			float blockWidth = getWidth();
			float blockHeight = getHeight();

			// determine rendered position 
			float renderX = board.getOriginX() + blockWidth * (cellX + cellOffset);
			float renderY = board.getOriginY() + blockHeight * cellY;
			float minEase = 0;

			// apply it
			if (forceSet)
				setPosition(renderX, renderY);
			else {				
				if (piece.getType().moveWidth > 0) {
					Widget image = StringUtils.cast(Widget.class, getChild(0));
					if (image != null) {
						// get angle and current rotation
						float turnAngle = (float)(Math.atan2(getTargetX() - renderX, getTargetY() - renderY) * StringUtils.radToDeg);
						if (turnAngle < 0.0f)
							turnAngle += 360.0f;

						float desiredRot = image.getRotation();
						// normalize rotation to 0 to 360 
						if (desiredRot > 360)
							desiredRot -= 360.0f;
						if (desiredRot < 0)
							desiredRot += 360.0f;
						image.setRotation(desiredRot);

						// Picks the shorter turn. Example: turnAngle 10 and rotation 350 give
						// -340, which becomes 20.
						float diff2 = (turnAngle - desiredRot);
						if (diff2 != 0) {
							// if diff > 180 then subtract 360
							if (diff2 > 180)
								diff2 += -360;
							if (diff2 < -180)
								diff2 += 360;
							
							// ease for the rotation
							minEase = MathUtil.sign(diff2)/90.0f * 0.2f;
	
							OscillatingMover.create(image, diff2, minEase, 2);	
						}						
					}
				}
				Tweener.tweenTo(this, renderX, renderY, 0.5f, 2);
			}
		}

		return 0;
	}

	@Override public final int update(float dt) {
		// getPiece() returns the piece field, so each test here reads the same piece.
		if ((getPiece() == null) || (piece.getState() == 3) || (piece.getState() == 4) || (getPiece().getType() == null)) {
			recycle();
		} else {
			if (lastType != piece.getTypeId())
				refreshArt();

			// set the alpha of the image based on progress
			if (getPiece().getState() == 2) {
				// Alpha is the delay divided by 0.5, so a delay of 0.25 gives alpha 0.5 and 0.5
				// gives full alpha; it is applied only when the delay changes.
				if (piece.getDelay() != lastCharge) {		
					lastCharge = piece.getDelay();
					Widget widget = getChild(0);
					if (widget != null)
						widget.setAlpha(lastCharge / 0.5f);
				}
			}

			if (piece.getVariant() != lastCount)
				refreshCounter();

			// update position when the cell changes
			if ((piece.getCellX() != cellX) || 
					(piece.getCellY() != cellY) || 
					(piece.getOffsetX() != cellOffset)) {
				updatePosition(false);
			}

		}

		return 0;
	}

	/**
	 * Records lastType first, so update does not call this again until the piece's type id
	 * changes.
	 */
	public final int refreshArt() {
		if ((piece != null) && (piece.getType() != null)) {

			lastType = piece.getTypeId();

			Widget image = StringUtils.cast(Widget.class, getChild(0));	
			
			// art
			if (image != null) {				
				image.setImage("art/" + piece.getType().imageName);
				
				image.setFlipX(piece.getType().flipX);
				image.setFlipY(piece.getType().flipY);
			}
			
			// remove the previous emitter (child 1)
			LevelScene prev = StringUtils.cast(LevelScene.class, getChild(1));
			if (prev != null)
				prev.recycle();
			
			// show by default
			if (image != null)
				image.setActive(true);
			
			// particle effect
			if (piece.getType().particleName.length() != 0) {
				
				// if particles control visibility no need to show the actor's image
				if ((piece.getType().particleOnly) && (image != null))
					image.setActive(false);
				
				// create the particle emitter, scale by the widget scale ratios
				if ((board != null) && (board.getRootWidget() != null)) {
					Widget2 layout = board.getRootWidget().findConfig(462, true);
					if (layout != null) {
						// Example: frame width 64, image width 128 and layout scale 1 give an
						// emitter scale of 0.5.
						float scaleX = layout.getFrameWidth() / image.getWidth() * layout.getScaleX();
						float scaleY = layout.getFrameHeight() / image.getHeight() * layout.getScaleY();
						LevelScene.createAt(this, 1, getWidth() / 2, getHeight() / 2, 
								"particles/" + piece.getType().particleName, scaleX, scaleY).setFlipped(false);				
					}
				}
			}	
			
			// animate the image
			if (image != null) {
				// The cast truncates the random value before it is multiplied by 0.1, so the
				// argument is 1 plus a whole number of 0.1 steps.
				if (piece.getType().animated)
					PulsingSprite.createOrbit(image, 0.07f, (int) RandomUtil.nextFloat(10.0f) * 0.1f + 1.0f, 0.33f);
				else if (piece.getType().animatedAlt)
					PulsingSprite.createOrbit(image, 0.07f, 1.0f, 0);
				else	
					image.getGameNode().terminateGroup(65544, 100, true);
			}
		}

		return 0;
	}

	/**
	 * The piece's variant serves as the count, cached in lastCount so update calls this only when
	 * the variant changes.
	 */
	public final int refreshCounter() {
		if ((piece != null) && (piece.getType() != null)) {

			// cache and update the counter if needed
			lastCount = piece.getVariant();

			// shrinkable
			if (piece.getType().shrinkable) {
				Widget text = StringUtils.cast(Widget.class, getChild(2));

				// A zero count blanks the text instead of removing child 2, which is created only
				// the first time a nonzero count appears.
				if (lastCount == 0) {
					if (text != null)
						text.setText("");
				} else {
					if (text == null)
						text = Widget.create(this, 2, getWidth() / 2, 0.05f * getHeight(), getWidth() / 2, 1.0f * getHeight(), "", "hdr", 32, 0xffffff, 1, 4, false);
					text.setYOffset(-20);
					text.setText(String.valueOf(lastCount));
				}
			}

			// changing image for countable
			if ((piece.getType().count > 0) && (piece.getType().imageCount > 1)) {
				Widget image = StringUtils.cast(Widget.class, getChild(0));	
				if (image != null) {
					int maxIndex = piece.getType().imageCount;
					if (piece.getType().periodic)
						maxIndex--;

					if (lastCount >= maxIndex)
						image.setImage("art/" + piece.getType().imageName);
					else 
						image.setImage("art/" + piece.getType().imageName + String.valueOf(maxIndex - lastCount));						
				}
			}

		}

		return 0;
	}

	/**
	 * Shows the given frame of the piece image.
	 */
	public final int setEffectValue(int value) {
		Widget image = StringUtils.cast(Widget.class, getChild(0));
		if (image != null)
			image.setFrame(value);
		return 0;
	}

	public final Piece2 getPiece() { 
		return piece; 
	}

	/**
	 * Recomputes the same sizes as setup from the board's current scale and config 462, then
	 * resizes each child that exists in slots 0 to 2.
	 */
	@Override public final int relayout() {
		
		if ((piece != null) && (piece.getType() != null)) {			
			
			// update the actual scale
			setScale(board.getScale(), board.getScale());
			updatePosition(true);
			
			// resize the image child
			Widget2 layout = board.getRootWidget().findConfig(462, true);
			float availWidth = layout.getWidth() * piece.getType().scale;
			float availHeight = layout.getHeight() * piece.getType().scale;	
			Widget image = StringUtils.cast(Widget.class, getChild(0));	
			if (image != null) {
				image.setPosition(getWidth() / 2, getHeight() / 2);
				image.setScale(availWidth, availHeight);
			}
			
			// resize the particle emitter widget
			LevelScene emitter = StringUtils.cast(LevelScene.class, getChild(1)); 
			if (emitter != null) {
				// The same scale formula as in refreshArt, so the emitter keeps its ratio to the
				// image after a resize.
				float scaleX = layout.getFrameWidth() / image.getWidth() * layout.getScaleX();
				float scaleY = layout.getFrameHeight() / image.getHeight() * layout.getScaleY();
				emitter.setScale(scaleX, scaleY);
				emitter.setPosition(getWidth() / 2, getHeight() / 2);
			}

			if ((piece != null) && piece.getType().shrinkable) {			
				Widget text = StringUtils.cast(Widget.class, getChild(2)); 
				// The text is resized only when a count is shown, matching refreshCounter, which
				// blanks it at zero.
				if ((text != null) && (lastCount > 0)) {
					text.setPosition(getWidth() / 2, 0.05f * getHeight());
					text.setScale(getWidth() / 2, 1.0f * getHeight());
				}
			}			
		}

		return 0;
	}

	/**
	 * Returns this so acquire can chain it onto the new sprite.
	 */
	public final PieceSprite setLayer(int layer) { 
		super.setDepth(layer); 
		return this; 
	}
}
// end class PieceSprite

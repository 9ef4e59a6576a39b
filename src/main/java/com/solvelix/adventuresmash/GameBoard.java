/*
 * Edits a level on a 9 by 8 grid of cell widgets laid over a TileBoard. setup gathers the
 * paintable tokens and obstacles, finds the cell widgets and loads the level; renderBoard and
 * updateCell then show in each cell the layers the current mode calls for. Pointer down and move
 * find the cell under the finger with updateHover and, when it changes, applyTool edits that tile:
 * tokens in mode 2, obstacles in mode 3, and the active, locked or visible flag in mode 4. mode
 * and selectedIndex are the state these methods share.
 */
package com.solvelix.adventuresmash;

class GameBoard extends Widget
{
	Widget tokenSprite;
	Widget overloadSprite;
	/**
	 * Index 0 stays null after setup; painting with it in mode 2 clears the tile's token.
	 */
	TokenData[] tokens;
	/**
	 * Index 0 stays null here too; in mode 3 it clears every obstacle from the tile.
	 */
	LevelBlock[] obstacles;
	Widget boardLayer;
	Widget[][] cells;
	Level level;
	TileBoard hud;
	int mode;
	int selectedIndex;
	/**
	 * -1 in hoverRow and hoverCol means no cell is under the pointer.
	 */
	int hoverRow;
	int hoverCol;
	
	GameBoard()
	{
		this.mode = 0;
		this.selectedIndex = 0;
		this.hoverRow = -1;
		this.hoverCol = -1;
		this.tokenSprite = null;
		this.overloadSprite = null;
		this.tokens = new TokenData[0];
		this.obstacles = new LevelBlock[0];
		this.boardLayer = null;
		this.cells = new Widget[0][];
		this.level = null;
		this.hud = null;
	}
	
	@Override
	public final int onPointerCancel()
	{
		this.clearHover();
		return 0;
	}
	
	public final int refresh()
	{
		this.renderBoard(false);
		return 0;
	}
	
	// The editor's brush and token rows choose the board's selection.
	@Override
	public final int setSelected(final int selectedIndex) { return this.setSelectedIndex(selectedIndex); }
	
	// A finger on the board applies a brush (modes 2 to 4); in the other modes it reaches the
	// property panel over the board.
	@Override
	public final boolean isTouchable(final float x, final float y) { return this.mode > 1 && super.isTouchable(x, y); }
	
	public final int setSelectedIndex(final int selectedIndex)
	{
		if (this.selectedIndex != selectedIndex)
		{
			this.selectedIndex = selectedIndex;
		}
		return 0;
	}
	
	public final int updateLayer(final Widget parent, final int layer, final boolean active, final SlotGroup slot)
	{
		// Each cell holds at most one child per layer id: 0 is the star for an active tile, 1 the
		// red cross for a locked one, 2 the token image and 10 a container of obstacle images.
		Widget node = StringUtils.<Widget>cast(Widget.class, parent.findChild(layer));
		if (active)
		{
			if (node == null)
			{
				// The new node is centred in the cell at half its size; the layer branches below
				// change its origin, or its size to the token's or the obstacles'.
				node = Widget.create(parent, layer, parent.getWidth() / 2.0f, parent.getHeight() / 2.0f, parent.getWidth() / 2.0f, parent.getHeight() / 2.0f, "", 16777215, 0.5f, 0.5f, 1, 1, false);
				if (layer == 0)
				{
					node.setOrigin(0.5f, 1.0f);
					node.setImage("art/star");
				}
				else
				{
					if (layer == 1)
					{
						node.setOrigin(0.5f, 0.0f);
						node.setImage("art/redx");
					}
					else
					{
						if (layer == 2)
						{
							node.setWidth(this.tokenSprite.getWidth());
							node.setHeight(this.tokenSprite.getHeight());
							node.setImage("art/"+slot.owner.imageName);
							node.setDepth(1);
						}
						else
						{
							if (layer == 10)
							{
								node.setWidth(this.overloadSprite.getWidth());
								node.setHeight(this.overloadSprite.getHeight());
								this.updateObstacles(node, slot);
							}
						}
					}
				}
			}
			else
			{
				// An existing node keeps its size; only the token image and the obstacle set are
				// refreshed, so size changes need the rebuild path in updateCell, which removes
				// nodes first.
				if (layer == 2)
				{
					node.setImage("art/"+slot.owner.imageName);
					
				}
				else
				{
					if (layer == 10)
					{
						this.updateObstacles(node, slot);
					}
				}
			}
		}
		else
		{
			if (node != null)
			{
				node.remove();
			}
		}
		return 0;
	}
	
	public final int updateObstacles(final Widget parent, final SlotGroup slot)
	{
		// Obstacle children are keyed by the obstacle's gridX, which is also the id stored in the
		// tile; the null entry at index 0 is skipped.
		for (LevelBlock obstacle : this.obstacles)
		{
			if (obstacle != null)
			{
				boolean active = slot.contains(obstacle.gridX);
				Widget node = StringUtils.<Widget>cast(Widget.class, parent.findChild(obstacle.gridX));
				if (active)
				{
					if (node == null)
					{
						node = Widget.create(parent, obstacle.gridX, 0.0f, 0.0f, parent.getWidth(), parent.getHeight(), "art/"+obstacle.imageName, 16777215, 0.0f, 0.0f, 1, 1, false);
						node.setFlip(obstacle.flipX);
						// Obstacles that are not underlays get priority 1; underlays keep the
						// default.
						if (!obstacle.underlay)
						{
							node.setPriority(1);
						}
					}
				}
				else
				{
					if (node != null)
					{
						node.remove();
					}
				}
			}
		}
		return 0;
	}
	
	public final int setLevel(final Level level)
	{
		this.level = level;
		this.rebuildHud();
		return 0;
	}
	
	public final int renderBoard(final boolean rebuild)
	{
		if (this.level != null)
		{
			this.boardLayer.setVisible(true);
			// Visits all 72 cell widgets; updateCell hides those outside the level's size.
			for (int i = 0; i < 9; ++i)
			{
				for (int j = 0; j < 8; ++j)
				{
					this.updateCell(i, j, rebuild);
				}
			}
		}
		else
		{
			this.boardLayer.setVisible(false);
		}
		return 0;
	}
	
	public final GameBoard setup(final Widget parent, final int id, final Widget config, final BaseScreen screen, final Level level)
	{
		{
			this.init(parent, id, config.getBase(), 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 16777215);
			this.relayout(config.getBase(), parent, null);
		}
		// After init, which sets the depth to the id: the editor's panels stand over the board.
		super.setZOrder(-1);
		// One slot more than the rule count leaves index 0 empty; entries with an image fill from
		// 1, and the array is then trimmed to idx. For example, 5 tokens of which 4 have images
		// give indexes 0 to 4.
		this.tokens = StringUtils.<TokenData[]>resizeArray(this.tokens, BoardRules.tokens.size() + 1, TokenData.class);
		int idx = 1;
		NodeQueue<TokenDataNode> iterTokens = BoardRules.tokens.iterator();
		while (iterTokens.hasHead())
		{
			TokenDataNode entry = iterTokens.pop();
			if(entry.getValue() != null && entry.getValue().imageName.compareTo("") != 0)
			{
				this.tokens[idx] = ((entry.getValue()));
				idx += 1;
			}
		}
		this.tokens = StringUtils.<TokenData[]>resizeArray(this.tokens, idx, TokenData.class);
		this.obstacles = StringUtils.<LevelBlock[]>resizeArray(this.obstacles, BoardRules.blockersByName.size() + 1, LevelBlock.class);
		int idx2 = 1;
		ValueIterator<LevelBlock> iterObstacles = BoardRules.blockersByName.entries().nodeStack();
		while (iterObstacles.hasNodes())
		{
			LevelBlock entry2 = iterObstacles.pop();
			// Only editable obstacles with an image are offered, again starting from index 1.
			if(entry2 != null && entry2.imageName.compareTo("") != 0 && entry2.editable)
			{
				this.obstacles[idx2] = ((entry2));
				idx2 += 1;
			}
		}
		this.obstacles = StringUtils.<LevelBlock[]>resizeArray(this.obstacles, idx2, LevelBlock.class);
		config.bindTo(this, screen);
		// The token and overload sizes are among the children bindTo hands over.
		this.tokenSprite = this.<Widget>findSprite(1003, false);
		this.overloadSprite = this.<Widget>findSprite(1004, false);
		this.boardLayer = this.findNode(1000, false);
		this.boardLayer.setLayer(1);
		// The id of row i, column j is 1100 + i*9 + j, with nine ids per row for eight columns, so
		// row 1, column 2 is 1111 and 1108 is never looked up.
		this.cells = StringUtils.<Widget[][]>resizeArray(this.cells, 9, Widget[].class);
		for (int i = 0; i < 9; ++i)
		{
			this.cells[i] = StringUtils.<Widget[]>resizeArray(this.cells[i], 8, Widget.class);
			for (int j = 0; j < 8; ++j)
			{
				// cell ids start at 1100
				this.cells[i][j] = this.boardLayer.findEffect(1100 + (i * 9 + j), false);
			}
		}
		// setLevel builds the TileBoard and draws the cells, so it needs the sprites and cells
		// found above.
		this.setLevel(level);
		this.setEnabled(true);
		return this;
	}
	
	public final int updateCell(final int row, final int col, final boolean rebuild)
	{
		boolean hasToken = true;
		Widget cell = this.cells[row][col];
		// The bounds come from the level: the row is checked against width and the column against
		// height.
		if (row < this.level.width && col < this.level.height)
		{
			cell.setVisible(true);
			SlotGroup slot = this.level.getTile(row, col);
			// Only mode 4 shows the block image, and only on hidden tiles; otherwise the cell's
			// own image is set empty.
			if(this.mode == 4 && slot.visible == false)
			{
				cell.setImage("art/block");
			}
			else
			{
				cell.setImage("");
			}
			// Rebuild removes all four layers first, so the ones set active below are created anew
			// at the current sprite sizes.
			if (rebuild)
			{
				this.updateLayer(cell, 0, false, slot);
				this.updateLayer(cell, 1, false, slot);
				this.updateLayer(cell, 2, false, slot);
				this.updateLayer(cell, 10, false, slot);
			}
			// Mode 4 shows the active and locked flags; every other mode, 2 and 3 alike, shows the
			// token and obstacles instead.
			if (this.mode == 4)
			{
				this.updateLayer(cell, 0, slot.active, slot);
				this.updateLayer(cell, 1, slot.locked, slot);
				this.updateLayer(cell, 2, false, slot);
				this.updateLayer(cell, 10, false, slot);
			}
			else
			{
				if (this.mode == 2)
				{
					this.updateLayer(cell, 0, false, slot);
					this.updateLayer(cell, 1, false, slot);
					this.updateLayer(cell, 2, ((slot.owner != null) ? hasToken : false), slot);
					this.updateLayer(cell, 10, slot.isOccupied(), slot);
				}
				else
				{
					if (this.mode == 3)
					{
						this.updateLayer(cell, 0, false, slot);
						this.updateLayer(cell, 1, false, slot);
						this.updateLayer(cell, 2, ((slot.owner != null) ? hasToken : false), slot);
						this.updateLayer(cell, 10, slot.isOccupied(), slot);
					}
					else
					{
						this.updateLayer(cell, 0, false, slot);
						this.updateLayer(cell, 1, false, slot);
						this.updateLayer(cell, 2, ((slot.owner != null) ? hasToken : false), slot);
						this.updateLayer(cell, 10, slot.isOccupied(), slot);
					}
				}
			}
		}
		else
		{
			cell.setVisible(false);
		}
		return 0;
	}
	
	@Override
	public final int onPointerDown(final float x, final float y)
	{
		// The tool runs only when the hovered cell changes, so a drag applies it once per cell and
		// holding still does not toggle a flag back.
		if (this.updateHover(x, y))
		{
			this.applyTool();
		}
		return 0;
	}
	
	public final int rebuildHud()
	{
		if (this.hud != null)
		{
			this.hud.destroy();
		}
		if (this.level != null)
		{
			// Sprites 1001 and 1002 are passed to the new TileBoard along with the level.
			this.hud = TileBoard.create(this, 0, this.<Widget>findSprite(1001, false).getBase(), this.<Widget>findSprite(1002, true).getBase(), "art/board_pieces2", this.level, 13, 70);
			// boardLayer follows the new sheet's origin so the cells line up with its tiles.
			this.boardLayer.setPosition(this.hud.getOriginX(), this.hud.getOriginY());
			// The cells and what they hold draw over the board's sheet.
			this.addChild(this.boardLayer);
		}
		else
		{
			this.hud = null;
		}
		this.refresh();
		return 0;
	}
	
	public final TokenData[] getTokens() { return this.tokens; }
	
	@Override
	public final int onPointerMove(final float x, final float y)
	{
		if (this.updateHover(x, y))
		{
			this.applyTool();
		}
		return 0;
	}
	
	public final LevelBlock[] getObstacles() { return this.obstacles; }
	
	public final int applyTool()
	{
		boolean hasToken = true;
		// Nothing happens while the pointer is off every cell.
		if (this.hoverRow != -1 && this.hoverCol != -1)
		{
			SlotGroup slot = this.level.getTile(this.hoverRow, this.hoverCol);
			if (this.mode == 4)
			{
				if (this.selectedIndex == 1)
				{
					// hasToken is always true, so each of these three branches just toggles its
					// flag.
					slot.active = (slot.active ? false : hasToken);
					this.updateCell(this.hoverRow, this.hoverCol, false);
				}
				else if (this.selectedIndex == 2)
				{
					slot.locked = (slot.locked ? false : hasToken);
					this.updateCell(this.hoverRow, this.hoverCol, false);
				}
				else if (this.selectedIndex == 3)
				{
					// Toggling visibility recreates the TileBoard from the level and redraws every
					// cell, not only this one.
					slot.visible = (slot.visible ? false : hasToken);
					this.rebuildHud();
				}
			}
			else if (this.mode == 2)
			{
				// selectedIndex indexes tokens directly; index 0 is null and removes the token.
				slot.owner = this.tokens[this.selectedIndex];
				this.updateCell(this.hoverRow, this.hoverCol, false);
			}
			else if (this.mode == 3)
			{
				if (this.obstacles[this.selectedIndex] == null)
				{
					slot.clear();
				}
				else
				{
					int obstacleId = this.obstacles[this.selectedIndex].gridX;
					if (slot.contains(obstacleId))
					{
						// The same obstacle brush adds the obstacle where it is absent and removes
						// it where it is present.
						slot.remove(obstacleId);
					}
					else
					{
						slot.add(obstacleId);
					}
				}
				this.updateCell(this.hoverRow, this.hoverCol, false);
			}
		}
		return 0;
	}
	
	@Override
	public final int onPointerUp(final float x, final float y)
	{
		// Clearing hover makes the next press on the same cell count as a change, so the tool
		// applies again.
		this.clearHover();
		return 0;
	}
	
	public final int clearHover()
	{
		this.hoverRow = -1;
		this.hoverCol = -1;
		return 0;
	}
	
	public final int setMode(final int mode)
	{
		if (this.mode != mode)
		{
			this.mode = mode;
			// Mode 4 starts on the visibility brush and mode 2 on the null token; mode 3 keeps the
			// index it already had.
			if (this.mode == 4)
			{
				this.setSelectedIndex(3);
			}
			else
			{
				if (this.mode == 2)
				{
					this.setSelectedIndex(0);
				}
			}
			this.refresh();
		}
		return 0;
	}
	
	@Override
	public final int reload()
	{
		this.tokenSprite = this.<Widget>findSprite(1003, false);
		this.overloadSprite = this.<Widget>findSprite(1004, false);
		if (this.hud != null)
		{
			this.boardLayer.setPosition(this.hud.getOriginX(), this.hud.getOriginY());
		}
		// true removes and recreates every layer, so the sizes just re-read from sprites 1003 and
		// 1004 take effect.
		this.renderBoard(true);
		return 0;
	}
	
	// Returns true when the hovered cell changed; the last row with a hit wins.
	public final boolean updateHover(final float x, final float y)
	{
		boolean changed = true;
		int hitRow = -1;
		int hitCol = -1;
		for (int i = 0; i < 9; ++i)
		{
			for (int j = 0; j < 8; ++j)
			{
				if (this.cells[i][j].isVisible() && this.cells[i][j].hitTest(x, y, 0.0f, 0.0f))
				{
					hitRow = i;
					hitCol = j;
					// Within a row the first column with a hit is kept.
					break;
				}
			}
		}
		// Leaving every cell also counts as a change, to -1, -1, which applyTool ignores.
		if (hitRow == this.hoverRow && hitCol == this.hoverCol)
		{
			changed = false;
		}
		else
		{
			this.hoverRow = hitRow;
			this.hoverCol = hitCol;
		}
		return changed;
	}
}

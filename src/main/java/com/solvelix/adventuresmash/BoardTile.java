/*
 * Models one reward marker on the world map: load reads its type, levels and map position from
 * JSON, finds its PowerInfo by type and registers it with the tile under that position and with
 * WorldMap. setX and setY move it between tiles as its coordinates change. activate builds the
 * sprite once, and refresh then derives a state (hidden, closed, opened or ready) by comparing the
 * player's capped level with level and subLevel and styles the sprite to match. Only the ready
 * state makes this tile WorldMap.focusedReward; every other state clears that focus if this tile
 * held it.
 */
package com.solvelix.adventuresmash;

class BoardTile
{
	UiWidget cell = null;
	
	Widget sprite = null;
	String typeId = "";
	int level = 0;
	int subLevel = 0;
	/**
	 * Map coordinates; they are truncated to int to pick the tile, so x = 2.7 falls on tile column
	 * 2.
	 */
	float x = 0, y = 0;
	PowerInfo info = null;
	// 0 hidden, 1 closed, 2 opened, 3 ready
	int state = 0;
	/**
	 * Latches once the reward is found already owned at the exact level, so later refreshes at
	 * that level skip the hasReward lookup; dropping below level clears it.
	 */
	boolean flagged = false;
	
	/**
	 * Nulling sprite after recycling keeps repeated calls and later refresh or hitTest calls from
	 * touching a recycled widget.
	 */
	public final int dispose()
	{
		if(sprite != null)
		{
			sprite.recycle();
			sprite = null;
		}
		
		return 0;
	}
	
	/**
	 * info stays null when typeId has no entry in the reward table, and then activate and refresh
	 * do nothing for this tile.
	 */
	public final BoardTile load(JsonObject data)
	{
		typeId = data.getString("r", "");
		level = data.getInt("lvl", 0);
		subLevel = data.getInt("slvl", 0);
		x = FloatParser.toFloat(data.getInt("x", 0), false);
		y = FloatParser.toFloat(data.getInt("y", 0), false);
		
		info = WorldMap.instance.getRewards().get(typeId);
		
		cell = WorldMap.instance.getTile((int)x, (int)y);
		
		if(cell != null)
		{
			// Only a position that maps to a tile registers with it and with WorldMap; off-map
			// positions leave cell null.
			cell.removeSprite(this);
			
			WorldMap.instance.addReward(this);
		}
    	
    	return this;
	}
	
	public final boolean hitTest(float x, float y)
	{
		if(sprite != null)
		{
			Widget button = sprite.findLabelButton(481, false);

			return button.hitTest(x, y, 0, 0);
		}
		
		return false;
	}
	
	/**
	 * Calls addSprite on the cell being left, the reverse of the removeSprite call made on entry,
	 * then recycles the sprite.
	 */
	public final int removeFromBoard()
	{
		if(cell != null)
		{
			cell.addSprite(this);
		}
		
		cell = null;
		
		dispose();

		return 0;
	}
	
	public final int setX(float value)
	{		
		// When the new x maps to a different tile, only the tile registration moves and refresh is
		// not called; on the same tile refresh repositions the sprite.
		if(x != value)
		{
			x = value;

			UiWidget _cell = WorldMap.instance.getTile((int)x, (int)y);
			
			if(_cell != cell)
			{
				if(cell != null)
				{
					cell.addSprite(this);
				}
				
				cell = _cell;
				
				if(cell != null)
				{
					cell.removeSprite(this);
				}
			}
			else
			{
				refresh();
			}
		}
		
		return 0;
	}
	
	public final int flash()
	{
		if(sprite != null)
		{
			BlinkingSprite.create(sprite.getChild(481, false), 4, 0.05f, 0, 0.03f, 131072);
		}
		
		return 0;
	}
	
	public final int setY(float value)
	{
		// Same steps as setX, with the tile looked up from the new y.
		if(y != value)
		{
			y = value;
			
			UiWidget _cell = WorldMap.instance.getTile((int)x, (int)y);
			
			if(_cell != cell)
			{
				if(cell != null)
				{
					cell.addSprite(this);
				}
				
				cell = _cell;
				
				if(cell != null)
				{
					cell.removeSprite(this);
				}
			}
			else
			{
				refresh();
			}
		}
		
		return 0;
	}
	
	public final Widget getSprite()
	{
		if(sprite != null)
		{
			return sprite.getChild(481, false);
		}
		
		return null;
	}
	
	public final int refresh()
	{	
		// Does nothing until activate has created the sprite.
		if(sprite != null)
		{
			if(info != null)
			{
				sprite.setPosition(WorldMap.instance.toScreenX(x), WorldMap.instance.toScreenY(y));
				
				int currentLevel = GameState.getLevelCapped(true);
				
				// With subLevel 3 and level 5: player level 2 gives hidden, 4 gives closed, 6
				// gives opened, and 5 gives ready unless the reward is already owned.
				if(currentLevel < subLevel)
				{
					state = 0;
					flagged = false;
				}
				else if(currentLevel < level)
				{
					state = 1;
					flagged = false;
				}
				else if(currentLevel > level)
				{
					state = 2;
				}
				else
				{
					if(!flagged)
					{
						if(GameState.hasReward(info.name))
						{
							state = 2;
							flagged = true;
						}
						else
						{
							state = 3;
						}
					}
					else
					{
						state = 2;
					}
				}
				
				Widget button = sprite.findLabelButton(481, false);
				Widget effect = sprite.getEffect(482, true);
				Widget glow = sprite.getEffect(483, true);
				
				switch(state)
				{
					case 0:
						sprite.setVisible(false);
						button.setDisabled(true);
						
						if(WorldMap.instance.focusedReward == this)
						{
							WorldMap.instance.focusedReward = null;
						}
					break;
					case 1:
						sprite.setVisible(true);
						button.setDisabled(true);
						effect.setImage(info.closedImage);
						glow.setVisible(false);
						
						if(WorldMap.instance.focusedReward == this)
						{
							WorldMap.instance.focusedReward = null;
						}
					break;
					case 2:
						sprite.setVisible(true);
						button.setDisabled(true);
						effect.setImage(info.openedImage);
						glow.setVisible(false);
						
						if(WorldMap.instance.focusedReward == this)
						{
							WorldMap.instance.focusedReward = null;
						}
					break;
					case 3:
						sprite.setVisible(true);
						button.setDisabled(false);
						button.setLabelText(info.name);
						effect.setImage(info.readyImage);
						glow.setVisible(true);
						
						BlinkingSprite.create(glow, 0, 0.07f, 0.07f, 0.6f, 196608);
						
						WorldMap.instance.focusedReward = this;
					break;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Creates the sprite only on the first call, sets the button's hit scale and then applies the
	 * current state.
	 */
	public final int activate()
	{
		if(info != null && sprite == null)
		{
			sprite = WorldMap.instance.createRightSprite();
			
			sprite.findLabelButton(481, false).setHitScale(0.1f);
			
			refresh();
		}

		return 0;
	}
	
	public final float getX()
	{
		return x;
	}
	
	public final float getY()
	{
		return y;
	}
}

package com.solvelix.adventuresmash;

/**
 * The page a region of a SpriteSheet comes from; SpriteSheet.addSprite reads each region from its
 * own file, so it is passed as null.
 */
class SpriteDef
{
	String name = "";
}

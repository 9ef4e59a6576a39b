/*
 * Tree node keyed by an int and holding a Level. setEntry assigns key, value, rank and parent,
 * returns this and leaves both child links as they were.
 */
package com.solvelix.adventuresmash;

class LevelDataKeyNode
{
	int key;
	LevelDataKeyNode leftChild;
	LevelDataKeyNode rightChild;
	Level value;
	int rank;
	LevelDataKeyNode parent;

	public LevelDataKeyNode()
	{
		key = 0;
		leftChild = null;
		rightChild = null;
		value = null;
		rank = 0;
		parent = null;
	}

	public final LevelDataKeyNode setEntry(int keyIn, Level valueIn, int rankIn, LevelDataKeyNode parentIn)
	{
		key = keyIn;
		value = valueIn;
		rank = rankIn;
		parent = parentIn;
		return this;
	}
}

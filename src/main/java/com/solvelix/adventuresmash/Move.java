package com.solvelix.adventuresmash;

/**
 * A swap of two board cells, as MoveQueue collects them for a hint.
 */
class Move
{
	int x1;
	int y1;
	int x2;
	int y2;

	public static Move make(int x1, int y1, int x2, int y2)
	{
		Move move = new Move();
		move.x1 = x1;
		move.y1 = y1;
		move.x2 = x2;
		move.y2 = y2;
		return move;
	}
}

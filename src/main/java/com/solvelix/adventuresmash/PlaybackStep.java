/*
 * One step of a recording. It holds the move (action, piece, from and to cells, index) and its
 * wait in milliseconds. It also holds a board snapshot as layout and piece strings, plus health
 * and four stats for up to two sides. load fills a step from a stored JSON object, and capture
 * fills one from a live Board while playing. PlaybackScript keeps the steps in order and can later
 * tag the last one through extra and extraSecond.
 */
package com.solvelix.adventuresmash;

class PlaybackStep
{
	int piece;
	int action;
	int fromX;
	int fromY;
	int toX;
	int toY;
	int index;
	int durationMs;
	String layout;
	String tiles;
	int remainingMoves;
	int health1;
	int stat11;
	int stat12;
	int stat13;
	int stat14;
	int health2;
	int stat21;
	int stat22;
	int stat23;
	int stat24;
	int flagCount;
	int shake;
	boolean completed;
	int extra;
	int extraSecond;

	public PlaybackStep()
	{
		this.piece = 0;
		this.action = 0;
		this.fromX = 0;
		this.fromY = 0;
		this.toX = 0;
		this.toY = 0;
		this.index = 0;
		this.durationMs = 0;
		this.layout = "";
		this.tiles = "";
		this.remainingMoves = 0;
		this.health1 = 0;
		this.stat11 = 0;
		this.stat12 = 0;
		this.stat13 = 0;
		this.stat14 = 0;
		this.health2 = 0;
		this.stat21 = 0;
		this.stat22 = 0;
		this.stat23 = 0;
		this.stat24 = 0;
		this.flagCount = 0;
		this.shake = 0;
		this.completed = false;
		this.extra = 0;
		this.extraSecond = 0;
	}

	public final PlaybackStep load(JsonObject source)
	{
		layout = source.getString("b", "");
		tiles = source.getString("k", "");
		piece = source.getInt("p", 0);
		health1 = source.getInt("h1", 0);
		health2 = source.getInt("h2", 0);
		stat11 = source.getInt("m11", 0);
		stat12 = source.getInt("m12", 0);
		stat13 = source.getInt("m13", 0);
		stat14 = source.getInt("m14", 0);
		stat21 = source.getInt("m21", 0);
		stat22 = source.getInt("m22", 0);
		stat23 = source.getInt("m23", 0);
		stat24 = source.getInt("m24", 0);
		// A missing "tl" reads as 1, not 0 like the other counters.
		remainingMoves = source.getInt("tl", 1);
		action = source.getInt("a", 0);
		// Absent coordinates and index read as -1, so they are not mistaken for cell 0.
		fromX = source.getInt("x1", -1);
		fromY = source.getInt("y1", -1);
		toX = source.getInt("x2", -1);
		toY = source.getInt("y2", -1);
		index = source.getInt("n", -1);
		flagCount = source.getInt("sc", 0);
		shake = source.getInt("s", 0);
		extra = source.getInt("s2", 0);
		extraSecond = source.getInt("ss2", 0);
		durationMs = source.getInt("m", 0);
		// Only the exact value 1 counts as completed; any other value reads false.
		completed = source.getInt("w", 0) == 1;
		return this;
	}
	
	public final PlaybackStep capture(Board map, int action, int piece, int fromX, int fromY, int toX, int toY, int index, float wait)
	{
		this.piece = piece;
		this.action = action;
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
		this.index = index;
		// Seconds become whole milliseconds, truncated toward zero, so a wait of 0.25 gives 250.
		this.durationMs = (int)(1000.0f * wait);
		this.layout = map.toLayoutString();
		this.tiles = map.describePieces();
		this.remainingMoves = map.getRemainingMoves2();

		// Counter 0 is read without a check, so the board must have at least one.
		CharacterState localPlayer = map.getCounters()[0];

		health1 = localPlayer.getHealth();
		stat11 = localPlayer.getStat(0);
		stat12 = localPlayer.getStat(1);
		stat13 = localPlayer.getStat(2);
		stat14 = localPlayer.getStat(3);
		
		// With a single counter, the second side's fields keep their earlier values, which are
		// zero on a new step.
		if (StringUtils.arrayLength(map.getCounters()) > 1)
		{
			CharacterState remotePlayer = map.getCounters()[1];

			health2 = remotePlayer.getHealth();
			stat21 = remotePlayer.getStat(0);
			stat22 = remotePlayer.getStat(1);
			stat23 = remotePlayer.getStat(2);
			stat24 = remotePlayer.getStat(3);
		}
		
		{
			flagCount = map.getFlagCount();
			shake = (int)map.getShake();
			
			// completed is sampled only for action 5 and above; lower actions leave it unchanged.
			if (action >= 5)
				completed = map.isLevelComplete();
		}
		
		return this;
	}
}

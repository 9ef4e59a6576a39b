/*
 * Holds one recorded play of a level. load fills the summary fields from a listing entry, and read
 * fills the board header and step sequence from the full record. Steps can also be appended one by
 * one through addStep, and finishLastStep tags the last of them. applySeed keeps only the first
 * seed it is given and counts every call. steps stays null until addStep runs or read finds a step
 * array.
 */
package com.solvelix.adventuresmash;

class PlaybackScript
{
	String folder;
	int level;
	int x;
	int y;
	int state;
	int outcome;
	int time;
	int score;
	int endTime;
	int totalTime;
	int timeLimit;
	int health;
	String key;
	String user;
	String name;
	String email;
	IndexedArray steps;
	int version;
	/**
	 * The random seed at the first recorded draw, which playback starts from, and how many draws
	 * were recorded. A script with none is played back on a fixed minimum step time instead.
	 */
	int seed;
	int randomCount;
	
	public PlaybackScript()
	{
		this.folder = "";
		this.level = 0;
		this.x = 0;
		this.y = 0;
		this.state = 0;
		this.outcome = 0;
		this.time = 0;
		this.score = 0;
		this.endTime = 0;
		this.totalTime = 0;
		this.timeLimit = 0;
		this.health = 0;
		this.key = "";
		this.user = "";
		this.name = "";
		this.email = "";
		// Default format number for a new script; read replaces it with "v", or with 0 when that
		// key is absent.
		this.version = 4;
		this.steps = null;
	}
	
	public final int finishLastStep(int tutorialStep)
	{
		// With no steps this does nothing; otherwise only the last step gets tutorialStep in extra
		// and 1 in extraSecond.
		if (steps != null && steps.size() > 0)
		{
			PlaybackStep step = steps.get(steps.size()-1);
			step.extra = tutorialStep;
			step.extraSecond = 1;
		}
		
		return 0;
	}
	
	public final int addStep(PlaybackStep step)
	{
		if (steps == null)
			steps = new IndexedArray().self();
		
		steps.add(step);
		return 0;
	}
	
	public final PlaybackScript load(JsonObject source)
	{
		folder = source.getString("fo", "");
		level = source.getInt("lv", 0);
		outcome = source.getInt("oc", 0);
		// "tm" is read as a string, trimmed and parsed, so text that is not a whole number throws
		// NumberFormatException.
		time = Integer.parseInt(source.getString("tm", "0").trim());
		score = source.getInt("sc", 0);
		endTime = source.getInt("et", 0);
		totalTime = source.getInt("tt", 0);
		timeLimit = source.getInt("tl", 0);
		health = source.getInt("he", 0);
		key = source.getString("k", "");
		user = source.getString("us", "");
		name = MiscUtils.urlDecodeUtf8(source.getString("nm", ""));
		email = MiscUtils.urlDecodeUtf8(source.getString("em", ""));
		return this;
	}
	
	public final int read(JsonObject source)
	{
		version = source.getInt("v", 0);
		state = source.getInt("s", 0);
		x = source.getInt("x", 0);
		y = source.getInt("y", 0);
		JsonArray stepsArray = source.getArray("a");
		
		// The "a" array takes precedence; "r" is tried only when "a" is absent.
		if (stepsArray == null)
			stepsArray = source.getArray("r");
		
		if (stepsArray != null)
		{
			// A found array replaces any earlier steps instead of appending to them; with neither
			// key present, existing steps stay.
			steps = new IndexedArray().self();
            for (int i = 0, c = stepsArray.size(); i < c; ++i)
                steps.add(new PlaybackStep().load(stepsArray.getObject(i)));
		}
		
		return 0;
	}
	
	public final int applySeed(int seed)
	{
		// Calls with 7 and then 9 leave seed at 7 and randomCount at 2.
		if (randomCount == 0)
			this.seed = seed;
		randomCount++;
		return 0;
	}
}

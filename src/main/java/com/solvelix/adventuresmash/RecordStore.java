/*
 * Keeps, for each name, a list of best level results in one static map shared by all calls.
 * recordResult adds or raises results, pruneResults drops results that a tournament level already
 * matches or beats, removeRecord deletes a name, and encodeResults flattens one name's list into
 * text. saveAll and loadAll move the whole map to and from a JSON object under "uta". loadAll
 * clears the map first, so it replaces the map rather than merging into it. Changes made by
 * recordResult, pruneResults and removeRecord schedule a save through GameState.
 */
package com.solvelix.adventuresmash;

/**
 * Keeps the best result per level for each name, in a static map keyed by name.
 */
class RecordStore {

	/**
	 * Shared by every static method, and keyed by RecordStore.name.
	 */
	static SortedStringQueueB store = new SortedStringQueueB().reset();
	String name;

	/**
	 * Kept in insertion order, with no sorting by level.
	 */
	LevelResultList results;

	public RecordStore() {
		this.name = "";
		this.results = new LevelResultList().init();
	}

	/**
	 * Widget: "uta" holds an array of {t: name, l: [{l: level, s: score, r: stars}]}.
	 */
	public static int saveAll(final JsonObject subObj)
	{
	    final JsonArray array = new JsonArray().init();
	    final NodeStackRecordStore it = RecordStore.store.values().iterator();
	    while (it.hasNext())
	    {
	        final RecordStore record = it.next();
	        final JsonObject obj = new JsonObject().init();
	        obj.putString("t", record.name);
	        final JsonArray levels = new JsonArray().init();
	        final LevelResultIterator levelIt = record.results.iterator();
	        while (levelIt.hasNext())
	        {
	            final LevelResult level = levelIt.next();
	            final JsonObject info = new JsonObject().init();
	            info.putInt("l", level.level);
	            info.putInt("s", level.score);
	            info.putInt("r", level.stars);
	            levels.add(info);
	        }
	        obj.putArray("l", levels);
	        array.add(obj);
	    }
	    subObj.putArray("uta", array);
	    return 0;
	}

	public final RecordStore getSelf()
	{
		return this;
	}

	public static int loadAll(final JsonObject subObj)
	{
		int i = 0;
		// Clearing first drops names absent from the JSON; a missing "uta" array leaves the map
		// empty.
		RecordStore.store.clear();
		final JsonArray list = subObj.getArray("uta");
		if (list != null)
		{
			int size = list.size();
			for (i = 0; i < size; i++)
			{
				final JsonObject subObj2 = list.get(i);
				final RecordStore record = new RecordStore().getSelf();
				record.name = subObj2.getString("t", "");
				final JsonArray list2 = subObj2.getArray("l");
				final int levelCount = list2.size();
				for (int j = 0; j < levelCount; j++)
				{
					final JsonObject subObj3 = list2.get(j);
					final LevelResult levelData = new LevelResult().getSelf();
					// A missing level key reads as -1, and a missing score or star count reads as
					// 0.
					levelData.level = subObj3.getInt("l", -1);
					levelData.score = subObj3.getInt("s", 0);
					levelData.stars = subObj3.getInt("r", 0);
					record.results.add(levelData);
				}
				RecordStore.store.put(record.name, record);
			}
		}
		return 0;
	}

	/**
	 * Writes level,score,stars triples joined by commas; results (3,1200,2) and (4,900,1) give
	 * "3,1200,2,4,900,1". An unknown name or an empty list gives an empty string.
	 */
	public static String encodeResults(final String name)
	{
		final RecordStore record = RecordStore.store.get(name);
		String output = "";
		if (record != null)
		{
			final int size = record.results.size();
			if (size > 0)
			{
				for (int i = 0; i < size; i++)
				{
					final LevelResult levelData = record.results.get(i);
					if (i > 0)
						output += ",";
					output += String.valueOf(levelData.level) + "," + String.valueOf(levelData.score) + "," + String.valueOf(levelData.stars);
				}
			}
		}
		return output;
	}

	public static int recordResult(final String name, final int level, final int score, final int stars)
	{
		RecordStore record = RecordStore.store.get(name);
		// A new name is stored, with a save scheduled, before its first result is added.
		if (record == null)
		{
			record = new RecordStore().getSelf();
			record.name = name;
			RecordStore.store.put(record.name, record);
			GameState.scheduleSave(false);
		}
		final int size = record.results.size();
		for (int i = 0; i < size; i++)
		{
			final LevelResult levelData = record.results.get(i);
			if (levelData.level == level)
			{
				// Only a strictly higher score replaces a stored result, and its stars are taken
				// along with it even if they are fewer.
				if (score > levelData.score)
				{
					levelData.score = score;
					levelData.stars = stars;
					GameState.scheduleSave(false);
				}
				return 0;
			}
		}
		// A level with no stored result is appended at the end of the list.
		final LevelResult levelData = new LevelResult().getSelf();
		levelData.level = level;
		levelData.score = score;
		levelData.stars = stars;
		record.results.add(levelData);
		GameState.scheduleSave(false);
		return 0;
	}

	public static int pruneResults(final String name, final Tournament tournament)
	{
		final RecordStore record = RecordStore.store.get(name);
		if (record != null)
		{
			// Walking backwards keeps the indices still to be visited valid after removeAt.
			for (int i = record.results.size() - 1; (i >= 0); i--)
			{
				final LevelResult levelData = record.results.get(i);
				final ScoreSubmitter levelEntry = tournament.getLevel(levelData.level);
				// A result is dropped when the tournament's entry for its level has an equal or
				// higher score; levels without an entry are kept.
				if (levelEntry != null && levelEntry.score >= levelData.score)
				{
					record.results.removeAt(i);
					GameState.scheduleSave(false);
				}
			}
		}
		return 0;
	}

	public static int removeRecord(final String name)
	{
		if (RecordStore.store.contains(name))
		{
			RecordStore.store.remove(name);
			GameState.scheduleSave(false);
		}
		return 0;
	}
}

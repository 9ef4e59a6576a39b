/*
 * Holds one level's local progress (stars, hints, bonus points, a saved version), a ranked list of
 * score entries, and a separate list of online entries filled by a request. restore sets the level
 * and, given JSON, calls readState, which ends by pushing the player's own numbers into the ranked
 * list through saveCurrentScore. updateProgress and setStarsAndHints do the same after changing
 * them, with hints ranked as the score and stars as the bonus. recordEntry keeps the ranked list
 * in descending score order and reports each score and bonus change to TableRegistry for this
 * level. requestRankings starts a request, and its reply arriving in onComplete replaces
 * onlineEntries.
 */
package com.solvelix.adventuresmash;

class ScoreBoard implements RequestCallback {

	int hints;
	int stars;
	EntryList entries;
	int level;
	int bonusPoints;
	int savedVersion;
	/**
	 * Set by requestRankings and cleared when its reply arrives; only this reply fills
	 * onlineEntries.
	 */
	HttpRequestTask pendingRequest;
	ScoreEntryList onlineEntries;
	/**
	 * Cleared in onComplete when a reply matching it arrives.
	 */
	HttpRequestTask pendingLoad;
	boolean loading;
	boolean needsRefresh;

	public ScoreBoard() {
		this.hints = 0;
		this.stars = 0;
		this.entries = new EntryList().init();
		// Stays -1 until restore assigns the level.
		this.level = -1;
		this.bonusPoints = 0;
		this.savedVersion = -1;
		this.pendingRequest = null;
		this.onlineEntries = new ScoreEntryList().init();
		this.pendingLoad = null;
		this.loading = false;
		this.needsRefresh = false;
	}

	public final int prune()
	{
		// Removal runs backwards so indices still to be visited stay valid; only local entries
		// remain.
		for (int n = this.entries.size() - 1; n >= 0; --n)
		{
			final ScoreEntry2 entry = this.entries.get(n);
			if (!entry.local)
				this.entries.removeAt(n);
		}
		return 0;
	}

	public final int fillFreeSlot(final String name, final String id, final String displayName)
	{
		// Renames only the first local entry; its score and bonus stay, and nothing is re-sorted
		// or reported.
		int count = entries.size();
		for (int i = 0; i < count; i++)
		{
			final ScoreEntry2 entry = entries.get(i);
			if (entry.local)
			{
				entry.name = name;
				entry.id = id;
				entry.displayName = displayName;
				break;
			}
		}
		return 0;
	}

	public final int recordEntry(final String name, final String id, final String displayName, int score, int bonus, final boolean local)
	{
		ScoreEntry2 existing = null;
		// A zero score is ignored entirely, even for a local entry.
		if (score == 0)
			return 0;
		int count = entries.size();
		int match = 0;
		while (true)
		{
			if (match >= count)
				break;
			final ScoreEntry2 entry = entries.get(match);
			// A local call matches any local entry whatever its name, so it takes over the
			// existing local row.
			if (entry.name.compareTo(name) == 0 || (local && entry.local))
			{
				existing = entry;
				// For local calls, the stored bonus and score act as floors. Example: stored score
				// 50 and bonus 2, local call with 40 and 3: the bonus rises to 3 (reporting +1),
				// the score stays 50, and the method returns because the score is unchanged.
				// Non-local calls can lower the score.
				if (local && existing.bonus > bonus)
					bonus = existing.bonus;
				else if (bonus > existing.bonus)
				{
					TableRegistry.addEntryToIndex(this.level, existing, 0, bonus - existing.bonus);
					existing.bonus = bonus;
				}
				if (local && existing.score > score)
					score = existing.score;
				if (score == existing.score)
					return 0;
				// Taken out so it can be reinserted at its new rank below.
				this.entries.removeAt(match);
				break;
			}
			match += 1;
		}
		if (existing == null)
		{
			existing = new ScoreEntry2().init(name, id, displayName, score, bonus, local);
			// A new entry reports its full score and bonus to the index.
			TableRegistry.addEntryToIndex(this.level, existing, score, bonus);
		}
		else
		{
			final int scoreDelta = score - existing.score;
			// existing.bonus may already have been raised above, with its rise added to the index
			// there, which makes this delta 0.
			final int bonusDelta = bonus - existing.bonus;
			existing.update(name, id, displayName, score, bonus, local);
			TableRegistry.addEntryToIndex(this.level, existing, scoreDelta, bonusDelta);
		}
		// place the entry before the first one with a lower or equal score
		match = 0;
		int insertCount = entries.size();
		for (int i = 0; i < insertCount; i++)
		{
			final ScoreEntry2 entry = entries.get(i);
			// match now serves as a found flag; with scores 90, 70 and 40, a new 70 lands at index
			// 1 and a new 10 falls through to the end.
			if (score >= entry.getScore())
			{
				entries.insert(i, existing);
				match = 1;
				break;
			}
		}
		if (match == 0)
			entries.add(existing);
		GameState.setInMenu(true);
		return 0;
	}

	public final int saveCurrentScore()
	{
		recordEntry(GameState.getUserId(), GameState.getFbId(), GameState.getDisplayName(), this.hints, this.stars, true);
		return 0;
	}

	public final int writeState(final JsonObject json)
	{
		// Default values are left out, and readState restores the same defaults when keys are
		// missing, so a round trip keeps the values.
		if (this.stars != 0)
			json.putInt("se", this.stars);
		if (this.hints != 0)
			json.putInt("hs", this.hints);
		if (this.bonusPoints != 0)
			json.putInt("ps", this.bonusPoints);
		if (this.savedVersion != -1)
			json.putInt("vr", this.savedVersion);
		return 0;
	}

	public final int readState(final JsonObject json, final int version)
	{
		this.stars = json.getInt("se", 0);
		this.hints = json.getInt("hs", 0);
		this.bonusPoints = json.getInt("ps", 0);
		this.savedVersion = json.getInt("vr", -1);
		// Saves from versions below 23 get their stars recomputed from hints, and stars only rise.
		// Example: with thresholds [100, 200, 300], 301 hints give 3 stars, 250 give 2, 150 give 1
		// and 100 give 0.
		if (version < 23 && this.hints > 0)
		{
			final Level levelData = Level.getLevel(this.level);
			if (levelData != null)
			{
				int starCount = 2;
				if (this.hints > levelData.stars[2])
					starCount = 3;
				else if (this.hints <= levelData.stars[1])
				{
					if (this.hints > levelData.stars[0])
						starCount = 1;
					else
						starCount = 0;
				}
				if (starCount > this.stars)
				{
					this.stars = starCount;
					GameState.scheduleSave(false);
					GameState.markStatsDirty();
				}
			}
		}
		// Runs even when no keys were present; with 0 hints nothing is recorded, because
		// recordEntry ignores a zero score.
		saveCurrentScore();
		return 0;
	}

	public final ScoreBoard restore(int level, final JsonObject json, final int version)
	{
		this.level = level;
		// Without JSON, the progress fields keep their current values and no entry is recorded.
		if (json != null)
			readState(json, version);
		return this;
	}

	public final int reset()
	{
		this.hints = 0;
		this.stars = 0;
		this.bonusPoints = 0;
		this.savedVersion = -1;
		// Only the first local entry is removed, and TableRegistry is not told of the removal.
		int count = this.entries.size();
		for (int i = 0; i < count; i++)
		{
			final ScoreEntry2 entry = this.entries.get(i);
			if (entry.local)
			{
				this.entries.removeAt(i);
				break;
			}
		}
		return 0;
	}

	public final boolean isTopEntryCurrent()
	{
		boolean current = false;
		if (!this.entries.isEmpty())
		{
			final ScoreEntry2 entry = this.entries.get(0);
			if (entry.isCurrentPlayer())
				current = true;
		}
		return current;
	}

	public final boolean updateProgress(int newStars, int newHints)
	{
		// Nothing happens unless stars or hints rise; when only stars rise, hints are still set to
		// newHints, even if that is lower.
		if (newStars > this.stars || newHints > this.hints)
		{
			if (newStars > this.stars)
			{
				int oldCoins = 0;
				int newCoins = 0;
				// Coins are paid only for newly reached star tiers, using config values earn1 to
				// earn3. Example: with earn values 10, 20 and 30 and stars going from 1 to 3, the
				// payout is 60 - 10 = 50 coins.
				for (int i = 1; i <= 3; i++)
				{
					final String key = "earn" + String.valueOf(i);
					final int earnAmount = AnalyticsManager.getIntConfig(key, 0);
					if (this.stars >= i)
						oldCoins += earnAmount;
					if (newStars >= i)
						newCoins += earnAmount;
				}
				final int coinDiff = newCoins - oldCoins;
				GameState.addCoins(coinDiff, 0, false);
				this.stars = newStars;
			}
			this.hints = newHints;
			saveCurrentScore();
		}
		// The result is false on every path.
		return false;
	}

	@Override
	public final void onComplete(final HttpRequestTask req) {
	    // A status of -1, an empty body or the literal body "error" counts as failure; on failure
	    // the previous online list is kept.
	    final boolean error = req.getStatusCode() == -1 || req.getResponseBody().length() == 0 || req.getResponseBody().compareTo("error") == 0;
	    // Replies are matched by identity, so a reply to a request that has since been replaced is
	    // ignored.
	    if (req == this.pendingRequest)
	    {
	        this.pendingRequest = null;
	        if (!error)
	        {
	            final JsonArray array = new JsonArray().parse(req.getResponseBody());
	            // A body that does not parse as an array also leaves the old list in place.
	            if (array != null)
	            {
	                this.onlineEntries.clear();
	                final int count = array.size();
	                for (int i = 0; i < count; i++)
	                {
	                    final JsonObject entry = array.get(i);
	                    this.onlineEntries.add(new ScoreEntry().readFrom(entry));
	                }
	            }
	        }
	    }
	    else if (req == this.pendingLoad)
	        this.pendingLoad = null;
	}

	public final int getSavedVersion()
	{
		return this.savedVersion;
	}

	public final int setSavedVersion(final int version)
	{
		this.savedVersion = version;
		return 0;
	}

	public final int getOnlineCount()
	{
		return this.onlineEntries.count();
	}

	public final ScoreEntry getOnlineEntry(int index)
	{
		ScoreEntry result = null;
		// Out-of-range indices give null rather than throwing.
		if (index >= 0)
		{
			final int count = this.onlineEntries.count();
			if (index < count)
				result = this.onlineEntries.get(index);
		}
		return result;
	}

	public final int requestRankings()
	{
		// Needs a non-empty user id and a running game; otherwise nothing is sent and the loading
		// flags keep their values.
		if (GameState.getUserId().length() != 0 && GameState.isRunning())
		{
			this.loading = true;
			this.needsRefresh = true;
			// The level is sent one-based, so level 0 goes as lv=1.
			this.pendingRequest = MainGame.buildRequestUrl("gtcm", "&lv=" + String.valueOf(this.level + 1), "", this, true, true);
		}
		return 0;
	}

	public final boolean isRequestPending()
	{
		return this.pendingRequest != null;
	}

	public final ScoreEntry2 getEntry(int index)
	{
		ScoreEntry2 result = null;
		if (index >= 0)
		{
			final int count = this.entries.size();
			if (index < count)
				result = this.entries.get(index);
		}
		return result;
	}

	public final int addOnlineEntry(final String displayName)
	{
		// The player's own entry goes at the front, ahead of entries from the server.
		this.onlineEntries.insert(0, new ScoreEntry().set(MiscUtils.getFlags(), GameState.getUserId(), GameState.getDisplayName(), displayName));
		return 0;
	}

	public final int setStarsAndHints(int starCount, int hintCount)
	{
		this.hints = hintCount;
		this.stars = starCount;
		saveCurrentScore();
		return 0;
	}
}

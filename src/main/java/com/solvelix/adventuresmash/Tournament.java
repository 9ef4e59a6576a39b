/*
 * Holds one tournament's state as the server reports it and keeps the player's own rank current
 * between server replies. load reads the tournament definition and loadLevels the player's
 * per-level results; applyUpdate runs both, in that order, when onComplete receives a reply to the
 * request that fetchStandings started. updateLevel adds a fresh level result into the running
 * totals, and updateStandings then re-ranks the player inside the cached standings. The request
 * field is shared state: while it is non-null, fetchStandings does nothing and isRequesting
 * reports true.
 */
package com.solvelix.adventuresmash;

class Tournament implements RequestCallback {

	String tournamentId = "";
	int endTime = 0;
	/**
	 * One ScoreSubmitter per board; level number n lives at index n - 1.
	 */
	ClearableConvertibleArray levels = new ClearableConvertibleArray().self();
	int number = 0;
	boolean hasError = false;
	/**
	 * Stays -1 until a reply carries "sp"; applyUpdate keeps the previous value when the key is
	 * absent.
	 */
	int sessionPoints = -1;
	int ownScore = 0;
	int ownRound = 0;
	int bestScore = 0;
	int userCount = 0;
	/**
	 * Best score first; each entry's slot is its 1-based position.
	 */
	UserProfileList standings = new UserProfileList().build();
	int ownPlace = 0;
	int level = 0;
	String backgroundArt = "";
	String title = "";
	int state = 0;
	boolean active = false;
	int tickets = 0;	
	PrizeList prizes = new PrizeList().init();
	BoostList bonuses = new BoostList().init();
	/**
	 * Non-null only while a reply is awaited; onComplete clears it.
	 */
	HttpRequestTask request = null;	
	int boostId = 0;
	RewardList rewards = new RewardList().init();
	boolean claimed = false;
	/**
	 * -1 means no row is selected.
	 */
	int selectedSlot = -1;

	/**
	 * Level numbers are 1-based, so 1 maps to index 0; anything outside 1..size gives null.
	 */
	public final ScoreSubmitter getLevel(int levelnumber) {
		
		if (levelnumber < 1 || levelnumber > levels.size()) {
			return null;
		}
		
		return levels.get(levelnumber - 1);
	}

	/**
	 * Re-ranks locally so the standings reflect ownScore without another request. Nothing changes
	 * unless ownScore is positive, and the result is always 0.
	 */
	public final int updateStandings() {
		
		if (ownScore > 0) {
			
			// A best score or user count of 0 is treated as unset and seeded from the player.
			if (bestScore == 0) {
				bestScore = ownScore;
			}
			
			if (userCount == 0) {
				userCount = 1;
			}
			
			int listcount = standings.size();
			
			// With an empty list, the player becomes the only entry, at place 1.
			if (listcount == 0) {
				
				UserProfile firstprof = new UserProfile().self();
				firstprof.slot = 1;
				firstprof.userId = GameState.getUserId();
				firstprof.facebookId = GameState.getFbId();
				firstprof.playerName = GameState.getFirstName();
				firstprof.coins = GameState.getStarsSpent();				
				firstprof.score = ownScore;
				standings.push(firstprof);
				ownPlace = 1;
			}
			else {
				
				// Find the player's current entry in the standings
				int lastslot = -1;
				// Matched by userId; lastslot stays -1 when the player is not listed.
				for (int i = 0; i < listcount; i++) {
					
					UserProfile existing = standings.get(i);
					if (existing.userId.compareTo(GameState.getUserId()) == 0) {
						lastslot = i;
						break;
					}
				}
				
				// Move the player's entry to the first slot whose score it reaches
				for (int i = 0; i < listcount; i++) {
					
					UserProfile existing = standings.get(i);					
					// Ties place the player ahead. Example: scores [500, 300, 100], ownScore 300,
					// player unlisted: i = 1, a new entry is inserted there, the list becomes
					// [500, 300 (player), 300, 100], slots are renumbered 1 to 4 and ownPlace is
					// 2.
					if (ownScore >= existing.score) {
						
						// When i equals lastslot, the existing entry is updated in place.
						// Otherwise the old entry is removed, so the player appears only once.
						if (i != lastslot) {
							
							if (lastslot != -1) {
								standings.removeAt(lastslot);
								listcount--;
							}
							
							existing = new UserProfile().self();
							standings.insert(i, existing);
							listcount++;
						}
						
						existing.slot = i + 1;
						existing.userId = GameState.getUserId();
						existing.facebookId = GameState.getFbId();
						existing.playerName = GameState.getFirstName();
						existing.coins = GameState.getStarsSpent();
						existing.score = ownScore;
						ownPlace = (existing.slot);
						
						// An insert or a removal shifts later entries, so every slot is
						// renumbered.
						for (int j = 0; j < listcount; j++) {
							
							UserProfile reslot = standings.get(j);
							reslot.slot = j + 1;
						}
						
						// Once the list has grown past ten entries, the last one is dropped,
						// unless the player's own entry is last.
						if (listcount > 10 && i != listcount - 1) {
							standings.removeAt((listcount - 1));
						}
						
						break;
					}
				}
				
				// A player below every entry is appended while the standings have room
				if (lastslot == -1 && listcount < 10 && ownScore < standings.get(listcount - 1).score) {
					
					UserProfile lastprof = new UserProfile().self();
					lastprof.slot = listcount + 1;
					lastprof.userId = GameState.getUserId();
					lastprof.facebookId = GameState.getFbId();
					lastprof.playerName = GameState.getFirstName();
					lastprof.coins = GameState.getStarsSpent();
					lastprof.score = ownScore;
					standings.push(lastprof);
					ownPlace = lastprof.slot;
				}
			}
		}
		
		return 0;
	}

	/**
	 * Always returns false. The level's high-water mark rises even when the score did not improve.
	 */
	public final boolean updateLevel(int levelnumber, int leveltotal, int rate) {
		
		ScoreSubmitter lvl = getLevel(levelnumber);
		if (lvl != null) {
			
			// These are read before submitScore, so the subtraction uses the values held before
			// this submission.
			int prevscore = lvl.score;
			int prevrate = lvl.scoreRate;			
			lvl.submitScore(leveltotal, rate);
			
			// Only an improvement swaps the old level values out of the totals. Example: previous
			// 200, new 350, ownScore 1000 gives 1000 - 200 + 350 = 1150.
			if (leveltotal > prevscore) {
				
				ownScore -= prevscore;
				ownScore += leveltotal;
				ownRound -= prevrate;
				ownRound += rate;
				
				updateStandings();
			}
			
			if (levelnumber > this.level) {
				this.level = levelnumber;
			}
		}
		
		return false;
	}

	public final Tournament self() {
		
		return this;
	}

	/**
	 * Parses the tournament definition. Levels are reused by index, so existing ScoreSubmitter
	 * objects survive a reload. New ones get the 1-based number i + 1, and entries beyond the
	 * array's length are kept unchanged.
	 */
	public final int load(JsonObject src) {
		
		tournamentId = src.getString("id", "");
		number = src.getInt("nu", 0);
		title = MiscUtils.urlDecodeUtf8(src.getString("tl", ""));
		backgroundArt = MiscUtils.urlDecodeUtf8(src.getString("bk", ""));
		state = src.getInt("st", 0);
		endTime = src.getInt("et", 0);
		active = src.getInt("ac", 0) == 1;
		tickets = src.getInt("tk", 0);
		userCount = src.getInt("uc", 0);
		bestScore = src.getInt("bs", 0);
		JsonArray boards = src.getArray("lv");
		
		int levels_len = boards.size();
		for (int i = 0; i < levels_len; i++) {
			
			String lvlpath = MiscUtils.urlDecodeUtf8(boards.getString(i, ""));
			ScoreSubmitter object;			
			if (i < levels.size()) {
				object = levels.get(i);
			}
			else {
				object = new ScoreSubmitter().setTournament(this, i + 1);
				levels.add(object);
			}
			
			object.setLevelPath(lvlpath);
		}
		
		// Prizes, bonuses and standings are rebuilt from scratch on every load.
		prizes.clear();
		JsonArray przList = src.getArray("tp");
		JsonArray ptzPrizes = src.getArray("pz");
		
		int prizes_len = przList.size();
		for (int i = 0; i < prizes_len; i++) {
			
			JsonObject prize_src = przList.getObject(i);
			// Every tier is given the whole "pz" array.
			prizes.add(new TournamentTier().loadFrom(prize_src, ptzPrizes));
		}
		
		bonuses.clear();
		
		JsonArray boosts = src.getArray("bn");
		int bonuses_len = boosts.size();
		for (int i = 0; i < bonuses_len; i++) {
			
			JsonObject  boost_src = boosts.getObject(i);
			bonuses.add(new LevelInfo().load(boost_src));
		}
		
		standings.clear();
		
		JsonArray profiles = src.getArray("us");
		int standings_len = profiles.size();
		for (int i = 0; i < standings_len; i++) {
			
			JsonObject ppsrc = profiles.getObject(i);
			// Slots come from array order, starting at 1.
			standings.push(new UserProfile().load((i + 1), ppsrc));
		}
		return 0;
	}

	public final LevelInfo getBonus(int bonusIndex) {
		
		if (bonusIndex < 0 || bonusIndex >= bonuses.count()) {
			return null;
		}
		
		return bonuses.get(bonusIndex);
	}

	/**
	 * Reads the player's own progress. Run after load, so that levels already exists.
	 */
	public final int loadLevels(JsonObject src) {
		
		level = src.getInt("lv", 0);
		ownScore = src.getInt("os", 0);
		ownRound = src.getInt("or", 0);
		ownPlace = src.getInt("on", 0);
		
		int levels_len = levels.size();
		JsonArray tos = src.getArray("ls");
		JsonArray tor = src.getArray("lr");
		JsonArray ton = src.getArray("ln");
		JsonArray tow = src.getArray("lw");
		JsonArray toc = src.getArray("lc");
		
		int tos_len = tos != null ? tos.size() : 0;
		int tor_len = tor != null ? tor.size() : 0;
		int ton_len = ton != null ? ton.size() : 0;
		int tow_len = tow != null ? tow.size() : 0;
		int toc_len = toc != null ? toc.size() : 0;
		
		for (int i = 0; i < levels_len; i++) {
			
			ScoreSubmitter lvl = levels.get(i);
			// A level gets results only when "ls", "lr", "ln" and "lw" all have an entry at its
			// index; otherwise it is zeroed. "lc" is optional and its coins default to 0.
			if (i < tos_len && i < tor_len && i < ton_len && i < tow_len) {
				
				int _level_coins = 0;
				if (toc != null && i < toc_len) {
					_level_coins = toc.getInt(i, 0);
				}
				lvl.setResult(tos.getInt(i, 0), tor.getInt(i, 0), ton.getInt(i, 0), tow.getInt(i, 0), _level_coins);
			}
			else {
				lvl.setResult(0, 0, 0, 0, 0);
			}
		}
		
		// Entries map to bonuses by index; getBonus returns null for extra entries, so they are
		// skipped.
		JsonArray tob = src.getArray("bs");
		if (tob != null) {
			
			int tob_len = tob.size();
			for (int i = 0; i < tob_len; i++) {
				
				LevelInfo bonus = getBonus(i);
				if (bonus != null) {
					bonus.tierIndex = tob.getInt(i, 0);
				}
			}
		}
		
		// Re-rank against the freshly loaded own score.
		updateStandings();
		return 0;
	}

	/**
	 * Order matters: "tn" runs load before "tu" runs loadLevels, which only fills levels that load
	 * has created. Always returns 0.
	 */
	public final int applyUpdate(JsonObject source) {
		
		sessionPoints = source.getInt("sp", sessionPoints);
		JsonObject root = source.getObject("tn");
		if (root != null) {
			load(root);
		}

		JsonObject contents = source.getObject("tu");
		if (contents != null) {
			loadLevels(contents);
		}

		if (source.has("tb")) {
			GameState.setTokenCount(source.getInt("tb", 0));
		}

		// The coin balance is applied only when GameState.isOptedIn() is true.
		if (source.has("cb") && GameState.isOptedIn()) {
			GameState.setCoinCount(source.getInt("cb", 0));
		}

		// Grant the reward of the purchased boost
		if (source.has("bs")) {

			// boostId is compared with each bonus's tierIndex, the value loadLevels sets from
			// "bs".
			boostId = source.getInt("bs", 0);
			for (int i = 0; i < bonuses.count(); i++) {

				LevelInfo bonus = getBonus(i);
				if (bonus.tierIndex == boostId) {

					RewardItem reward = bonus.config;
					// Type 1 adds coins, type 2 sets life progress, and types 4 to 7 use booster
					// slots 0 to 3. Type 3 applies nothing here, but every matched reward is still
					// added to rewards.
					int rt = reward.type;
					if (rt == 1) {
						GameState.addCoinsIfFree(reward.count);
					}
					else if (rt == 2) {
						GameState.setLifeProgress(reward.count);
					}
					else if (rt != 3) {
						if (rt == 4) {
							GameState.useBoosterSlot(0, reward.count, 0);							
						}
						else if (rt == 5) {
							GameState.useBoosterSlot(1, reward.count, 0);
						}
						else if (rt == 6) {
							GameState.useBoosterSlot(2, reward.count, 0);
						}
						else if (rt == 7) {
							GameState.useBoosterSlot(3, reward.count, 0);
						}
					}

					rewards.add(new RewardItem().setValues(reward.type, reward.count));
				}
			}
		}

		// Runs at the end of every update, whatever keys were present.
		RecordStore.pruneResults(tournamentId, this);
		return 0;
	}

	/**
	 * Rewards build up across updates until clearRewards is called.
	 */
	public final int getRewardCount() {
		return rewards.count();
	}

	public final RewardItem getReward(int rewardIndex) {
		
		if (rewardIndex < 0 || rewardIndex >= rewards.count()) {
			return null;
		}
		
		return rewards.get(rewardIndex);
	}

	public final int clearRewards() {
		
		rewards.clear();
		return 0;
	}

	/**
	 * A levelnumber of zero or less asks whether any level has a pending task; otherwise only that
	 * level is checked. Out-of-range numbers give false.
	 */
	public final boolean hasProgress(int levelnumber) {
		
		if (levelnumber <= 0) {
			
			int levl_len = levels.size();
			for (int i = 0; i < levl_len; i++) {
				
				ScoreSubmitter lvl = levels.get(i);
				if (lvl.task != null) {
					return true;
				}
			}
		}
		else {
			
			ScoreSubmitter lvl = getLevel(levelnumber);
			if (lvl != null) {
				
				if (lvl.task != null) {
					return true;
				}
				else {
					return false;
				}
			}
		}
		
		return false;
	}

	public final TournamentTier getPrize(int tier) {
		
		if (tier < 0 || tier >= prizes.count()) {
			return null;
		}
		
		return prizes.get(tier);
	}

	/**
	 * Returns the first tier in list order whose tier value reaches ownPlace. Example: tiers 1, 3,
	 * 10 and place 2 give tier 3. Returns null when there is no place or no tier reaches it.
	 */
	public final TournamentTier getCurrentPrize() {
		
		if (ownPlace == 0)
			return null;
		Cursor it = prizes.toCursor();
		while (it.hasNext()) {
			
			TournamentTier element = it.next();
			if (element.tier >= ownPlace) {
				return element;
			}
		}
		
		return null;
	}

	public final int markClaimed() {
		
		claimed = true;
		return 0;
	}

	public final boolean isRequesting() {
		return request != null;
	}

	/**
	 * When locally stored results exist, they are posted with "potp" under the player's first
	 * name, or "-" without one. Otherwise "gttd" only fetches. hasError marks a request that could
	 * not be built.
	 */
	public final void fetchStandings() {
		
		if (request == null) {
			
			hasError = false;
			String data = RecordStore.encodeResults(tournamentId);
			
			if (data.length() != 0) {				
				
				String firstname = GameState.getFirstName();
				String userid = "-";
				if (firstname.length() != 0) {
					userid = firstname;
				}
				request = MainGame.buildRequestUrl(
						"potp",
						"&tn=" + tournamentId + "&sp=" + String.valueOf(sessionPoints) + "&cs=" + String.valueOf(GameState.getStarsSpent()) + "&sd=" + data,
						userid,
						this,
						false,
						true
						);
			}
			else {
				
				request = MainGame.buildRequestUrl(
						"gttd", 
						"&tn=" + tournamentId + "&sp=" + String.valueOf(sessionPoints),
						"",
						this,
						false,
						true
						);
			}
			
			if (request == null) {
				hasError = true;
			}
		}
	}

	public final boolean hasError() {		
		return hasError;
	}

	public final boolean isActive() {		
		return active;
	}

	public final boolean isOpen() {
		
		// Open only while active and while endTime is greater than the value MiscUtils.getFlags()
		// returns.
		if (!active || endTime <= MiscUtils.getFlags()) {
			return false;
		}
		else {
			return true;
		}
	}

	public final int getTopScore() {	
		return standings.size() > 0 ? standings.get(0).score : 0;
	}

	/**
	 * Gives the score of the last tier in the list, or 0 with no tiers.
	 */
	public final int getLastPrizeAmount() {
		
		int lastTier = prizes.count();
		if (lastTier > 0) {
			
			lastTier -= 1;
			TournamentTier  prz = prizes.get(lastTier);
			return prz.score;
		}
		
		return 0;
	}

	public final int getScore() {	
		return ownScore;
	}

	public final UserProfile getStanding(int slot) {
		
		if (slot < 0 || slot >= standings.size()) {
			return null;
		}
		
		return standings.get(slot);
	}

	public final int clearSelection() {
		
		selectedSlot = -1;
		return 0;
	}

	public final int selectSlot(int slot) {
		
		selectedSlot = slot;
		return 0;
	}

	@Override
	public final void onComplete(HttpRequestTask task) {
		
		// Replies to any other task are ignored, so only the current request is handled.
		if (task == request) {
			
			request = null;
			// A reply counts as an error on status -1, an empty body, the literal "error", or a
			// body not starting with "{".
			hasError = task.getStatusCode() == -1 || task.getResponseBody().length() == 0 || task.getResponseBody().compareTo("error") == 0 || StringUtils.substringRange(task.getResponseBody(), 0, 1).compareTo("{") != 0;
			if (!hasError) {
				JsonObject json = new JsonObject().parse(task.getResponseBody());
				applyUpdate(json);
			}
		}
	}

}

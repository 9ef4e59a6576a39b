/*
 * Keeps the game's static tournament registry: the loaded tournaments, a schedule of periods, and
 * two id sets for pending and finished tournaments. requestTournaments sends one request at a
 * time, and onComplete passes a JSON reply to loadTournaments, which merges entries and registers
 * new ids as pending. refreshWindow and refreshReady cache their results. They recompute only when
 * scheduleDirty or dirty is set or their cached time has passed, so any change to periods or the
 * id sets must set those flags. initialize creates the instance that requestTournaments passes as
 * its callback.
 */
package com.solvelix.adventuresmash;

class TournamentManager implements RequestCallback
{
	static int requestTime;
	static TournamentManager instance;
	static TournamentSet tournaments = new TournamentSet().init();
	static ResettableStringMatcher completedIds = new ResettableStringMatcher().reset();
	static ResettableStringMatcher pendingIds = new ResettableStringMatcher().reset();
	/**
	 * Set whenever pendingIds changes, which forces refreshReady to rescan on its next call.
	 */
	static boolean dirty;
	static int points;
	static HttpRequestTask pendingRequest;
	static boolean ready;
	/**
	 * Earliest future getScore among pending ids, or 0 when there is none; refreshReady rescans
	 * once the current time passes it.
	 */
	static int nextEndTime;
	/**
	 * Set by loadPeriods so that refreshWindow rescans on its next call.
	 */
	static boolean scheduleDirty;
	/**
	 * Cached result of refreshWindow: the chosen period id, its boundary time, and whether that
	 * boundary is the end of a running period (nextIsStart true) or the start of an upcoming one.
	 */
	static String nextId = "";
	static int nextTime;
	static boolean nextIsStart;
	static TournamentPeriodList periods = new TournamentPeriodList().init();
	/**
	 * 0 at first, 1 after setStateActive, 2 after setStateEnded; isEnded tests for 2.
	 */
	static int state;
	static boolean closing;

	public static Tournament getTournament(int index)
	{
		// Returns null instead of throwing for an index outside the list.
		return (index < 0 || index >= tournaments.size())
			? null
			: tournaments.get(index);
	}

	public static Tournament findTournament(String id)
	{
		int count = tournaments.size();

		for(int index = 0; index < count; ++index)
		{
			Tournament tournament = tournaments.get(index);

			// Linear scan where the first match wins, so a duplicate id hides any later entry with
			// the same id.
			if(tournament.tournamentId.compareTo(id) == 0)
			{
				return tournament;
			}
		}

		return null;
	}

	public static int markFinished(String id)
	{
		// Moves the id from pending to completed; dirty is set only when the pending set really
		// changed, so finishing an unknown id forces no rescan.
		if(!completedIds.contains(id))
		{
			completedIds.add(id);
		}

		if(pendingIds.contains(id))
		{
			pendingIds.remove(id);
			dirty = true;
		}

		return 0;
	}

	public final TournamentManager init()
	{
		return this;
	}

	public static int initialize()
	{
		instance = (new TournamentManager()).init();
		return 0;
	}

	public static int addPending(String id)
	{
		// Ids already finished are never made pending again, and duplicates are ignored.
		if(!completedIds.contains(id) && !pendingIds.contains(id))
		{
			pendingIds.add(id);
			dirty = true;
		}

		return 0;
	}

	public static int loadTournaments(JsonObject json)
	{
		// Keeps the current points when the reply has no "sp" key.
		points = json.getInt("sp", points);
		JsonArray list = json.getArray("tn");

		if(list != null)
		{
			int count = list.length();

			for(int index = 0; index < count; ++index)
			{
				JsonObject tournamentJson = list.getObject(index);
				String id = tournamentJson.getString("id", "");
				Tournament tournament = findTournament(id);

				// An unknown id gets a new tournament that is also registered as pending; a known
				// one is reloaded in place.
				if(tournament == null)
				{
					tournament = (new Tournament()).self();
					tournaments.add(tournament);
					addPending(id);
				}

				tournament.load(tournamentJson);
				tournament.updateStandings();
			}
		}

		return 0;
	}

	@Override
	public final void onComplete(HttpRequestTask request)
	{
		// Replies to any request other than the current one are ignored.
		if(request == pendingRequest)
		{
			// Cleared before parsing so requestTournaments can send a new request even when this
			// reply is rejected.
			pendingRequest = null;
			// The empty-body check runs before the substring test, so the first character is only
			// read from a non-empty body; a reply is used only if it starts with an opening brace.
			boolean failed = request.getStatusCode() == -1 || request.getResponseBody().length() == 0
				|| request.getResponseBody().compareTo("error") == 0
				|| StringUtils.substringRange(request.getResponseBody(), 0, 1).compareTo("{") != 0;

			if(!failed)
			{
				JsonObject response = (new JsonObject()).parse(request.getResponseBody());
				loadTournaments(response);
			}
		}
	}

	public static int pruneTournaments()
	{
		// Walks backwards so removals do not shift entries still to be visited. A tournament is
		// dropped if it is claimed, or if it is inactive and has neither a game task nor an event
		// task under its id.
		for(int index = tournaments.size() - 1; index >= 0; --index)
		{
			Tournament tournament = tournaments.get(index);

			if(tournament.claimed || (!tournament.active && !GameState.hasTask(tournament.tournamentId) && !GameState.hasEventTask(tournament.tournamentId)))
			{
				tournaments.remove(index);
			}
		}

		return 0;
	}

	public static int refreshWindow()
	{
		int now = MiscUtils.getFlags();

		// A cached time of 0 or less means nothing is scheduled, so without scheduleDirty the old
		// result stands.
		if(!scheduleDirty && (nextTime <= 0 || now <= nextTime))
		{
			return 0;
		}

		scheduleDirty = false;
		nextId = "";
		nextTime = 0;
		nextIsStart = false;
		now = MiscUtils.getFlags();
		int count = periods.size();

		for(int index = 0; index < count; ++index)
		{
			TournamentPeriod period = periods.get(index);
			int end = period.endTime;
			int start = period.startTime;

			// A running period (strictly between start and end) beats any upcoming one, and among
			// running periods the earliest end wins. For example, at now 100 the periods 50–200
			// and 120–300 give nextTime 200 with nextIsStart true. A period starting exactly at
			// now counts as neither.
			if(end > now && start < now)
			{
				if(!nextIsStart || end < nextTime)
				{
					nextId = period.id;
					nextTime = end;
					nextIsStart = true;
				}
			}
			else if(!nextIsStart && start > now && (nextTime == 0 || start < nextTime))
			{
				nextId = period.id;
				nextTime = start;
				nextIsStart = false;
			}
		}

		return 0;
	}

	public static String getNextId()
	{
		refreshWindow();
		return nextId;
	}

	public static int getNextTime()
	{
		refreshWindow();
		return nextTime;
	}

	public static boolean isNextStart()
	{
		refreshWindow();
		return nextIsStart;
	}

	public static TournamentPeriod findPeriod(String id)
	{
		int count = periods.size();

		for(int index = 0; index < count; ++index)
		{
			TournamentPeriod period = periods.get(index);

			if(period.id.compareTo(id) == 0)
			{
				return period;
			}
		}

		return null;
	}

	/**
	 * Returns the tournament's state field if a tournament has this id, otherwise the matching
	 * period's startTime, otherwise 0; refreshReady and removeExpired compare this value with the
	 * current time.
	 */
	public static int getScore(String id)
	{
		Tournament tournament = findTournament(id);

		if(tournament != null)
		{
			return tournament.state;
		}
		else
		{
			TournamentPeriod period = findPeriod(id);

			if(period != null)
			{
				return period.startTime;
			}
		}

		return 0;
	}

	/**
	 * Same lookup order as getScore, but returns the tournament's or period's endTime, or 0.
	 */
	public static int getStartTime(String id)
	{
		Tournament tournament = findTournament(id);

		if(tournament != null)
		{
			return tournament.endTime;
		}
		else
		{
			TournamentPeriod period = findPeriod(id);

			if(period != null)
			{
				return period.endTime;
			}
		}

		return 0;
	}

	public static boolean refreshReady()
	{
		int now = MiscUtils.getFlags();

		// Reuses the cached answer unless dirty is set or the recorded nextEndTime has passed.
		if(!dirty && (nextEndTime <= 0 || now <= nextEndTime))
		{
			return ready;
		}

		dirty = false;
		ready = false;
		nextEndTime = 0;
		int count = pendingIds.count();

		for(int index = 0; index < count; ++index)
		{
			String id = pendingIds.get(index);
			int end = getScore(id);

			// Only ids with a positive getScore and a getStartTime still in the future count. At
			// now 100, an id with 80 and 150 makes ready true, while one with 130 and 200 sets
			// nextEndTime to 130 so the scan reruns after that time.
			if(end > 0 && getStartTime(id) > now)
			{
				if(end <= now)
				{
					ready = true;
				}
				else if(nextEndTime == 0 || end < nextEndTime)
				{
					nextEndTime = end;
				}
			}
		}

		return ready;
	}

	public static int setStateActive()
	{
		state = 1;
		return 0;
	}

	public static boolean isClosing()
	{
		return closing;
	}

	public static int setClosing(boolean value)
	{
		closing = value;
		return 0;
	}

	public static int getTournamentCount()
	{
		return tournaments.size();
	}

	public static int setStateEnded()
	{
		state = 2;
		return 0;
	}

	public static void requestTournaments()
	{
		if(pendingRequest == null)
		{
			// Only one request is in flight at a time; the current points go in the sp parameter,
			// and requestTime feeds getRequestAge.
			pendingRequest = MainGame.buildRequestUrl("gttl", "&sp=" + String.valueOf(points), "", instance, false, true);
			requestTime = MiscUtils.getFlags();
		}
	}

	public static int getRequestAge()
	{
		return MiscUtils.getFlags() - requestTime;
	}

	public static boolean isRequestPending()
	{
		return pendingRequest != null;
	}

	public static int removeExpired()
	{
		int now = MiscUtils.getFlags();

		// Backwards iteration keeps removeAt from skipping entries. An id matching neither a
		// tournament nor a period scores 0, so it expires once the current time is positive.
		for(int index = pendingIds.count() - 1; index >= 0; --index)
		{
			String id = pendingIds.get(index);

			if(getScore(id) < now)
			{
				completedIds.add(id);
				pendingIds.removeAt(index);
				dirty = true;
			}
		}

		return 0;
	}

	public static boolean isEnded()
	{
		return state == 2;
	}

	public static int loadPeriods(JsonArray array)
	{
		if(array != null)
		{
			// A null array leaves the current periods untouched; otherwise the list is rebuilt
			// from scratch and null entries are skipped.
			periods.clear();
			int count = array.length();

			for(int index = 0; index < count; ++index)
			{
				JsonObject periodJson = array.getObject(index);

				if(periodJson != null)
				{
					TournamentPeriod period = (new TournamentPeriod()).readFrom(periodJson);
					periods.add(period);
					// Each period id becomes pending unless it is already finished, and
					// scheduleDirty makes the next getNextId, getNextTime or isNextStart
					// recompute.
					addPending(period.id);
					scheduleDirty = true;
				}
			}
		}

		return 0;
	}

	public static Tournament createTournament(String id)
	{
		// Unlike loadTournaments, this does not register the id as pending.
		Tournament tournament = (new Tournament()).self();
		tournament.tournamentId = id;
		tournaments.add(tournament);
		return tournament;
	}
}

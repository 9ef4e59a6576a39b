/*
 * Submits the player's best score on a tournament level to a server and applies the JSON reply to
 * the Tournament. submitScore acts only when the new score beats the stored one. It then starts a
 * request with this object as callback and records the result locally. task keeps only the newest
 * request, so onComplete ignores replies to older ones. busy pairs the addCharge(1) made on the
 * first submission with an addCharge(-1) when that request completes or is replaced. setTournament
 * must come before submitScore, which reads tournament.
 */
package com.solvelix.adventuresmash;

class ScoreSubmitter implements RequestCallback
{
	int submitCount, score, scoreRate, firstCount;
	boolean busy;
	Tournament tournament;
	int level;
	HttpRequestTask task;
	String levelPath;
	int flag;
	
	ScoreSubmitter()
	{
		this.submitCount = 0;
		this.score = 0;
		this.scoreRate = 0;
		this.firstCount = 0;
		this.busy = false;
		this.tournament = null;
		this.level = 0;
		this.task = null;
		this.levelPath = ("");
		this.flag = 0;
	}
	
	public final int setResult(int score, int scoreRate, int flag, int submitCount, int firstCount)
	{
		this.score = score;
		this.scoreRate = scoreRate;
		this.flag = flag;
		this.submitCount = submitCount;
		this.firstCount = firstCount;
		return 0;
	}
	
	public final int setLevelPath(String levelPath)
	{
		this.levelPath = levelPath;
		return 0;
	}
	
	public final ScoreSubmitter setTournament(Tournament tournament, int level)
	{
		this.tournament = tournament;
		this.level = level;
		return this;
	}
	
	public final String getDirectory()
	{
		int a = this.levelPath.lastIndexOf("/");
		if (a >= 0)
			return StringUtils.substringRange(this.levelPath, 0, a);
		return ("");
	}
	
	@Override
	public final void onComplete(HttpRequestTask t)
	{
		if (t == this.task)
		{
			this.task = null;
			boolean error;
			error = true;
			// A reply counts as success only if the status is not -1 and the body is non-empty, is
			// not "error", and starts with "{".
			if ((t.getStatusCode() != -1) && (t.getResponseBody().length() != 0) && (t.getResponseBody().compareTo("error") != 0) && (StringUtils.substringRange(t.getResponseBody(), 0, 1).compareTo("{") == 0))
				error = false;
			this.tournament.hasError = error;
			// "{}" is still success; it clears the error without changing the tournament.
			if ((error == false) && (t.getResponseBody().compareTo("{}") != 0))
			{
				JsonObject scoreResult = new JsonObject().parse(t.getResponseBody());
				this.tournament.applyUpdate(scoreResult);
			}
			if (this.busy == true)
			{
				GameState.addCharge(-1);
				this.busy = false;
			}
		}
	}
	
	public final boolean submitScore(int a, int b)
	{
		if (a > this.score)
		{
			// firstCount only rises when a score is set while the stored score is 0.
			if (this.score == 0)
				this.firstCount++;
			this.score = a;
			this.scoreRate = b;
			this.submitCount++;
			if (this.busy == true)
			{
				GameState.addCharge(-1);
				this.busy = false;
			}
			// Charge is taken only on the first submission that raises the score; later ones only
			// release a pending charge.
			if (this.submitCount == 1)
			{
				GameState.addCharge(1);
				this.busy = true;
			}
			String c = GameState.getGameSession();
			if (c.length() == 0)
				c = ("-");
			this.tournament.hasError = false;
			this.task = MainGame.buildRequestUrl("potp", "&tn=" + this.tournament.tournamentId + "&sp=" + String.valueOf(this.tournament.sessionPoints) + "&lv=" + String.valueOf(this.level) + "&sc=" + String.valueOf(this.score) + "&sr=" + String.valueOf(this.scoreRate) + "&cs=" + String.valueOf(GameState.getStarsSpent()) + "&sd=" + RecordStore.encodeResults(this.tournament.tournamentId), c, this, false, true);
			RecordStore.recordResult(this.tournament.tournamentId, this.level, this.score, this.scoreRate);
		}
		// Always returns false, whether or not a request was sent.
		return false;
	}
	
	public final int getLevelNumber()
	{
		// The last three characters are parsed as a 1-based level. For a path ending in "012",
		// that gives 12 and returns 11; values below 1, or paths shorter than three characters,
		// give 0.
		int l = this.levelPath.length() - 3;
		if (l >= 0)
		{
			String num = StringUtils.substringFrom(this.levelPath, l);
			int level = Integer.parseInt(num.trim());
			if (level >= 1)
				return level - 1;
		}
		return 0;
	}
	
	public final Level getLevelKey()
	{
		return Level.loadLevel(this.getDirectory(), this.getLevelNumber());
	}
	
	public final int getAttemptCount()
	{
		// Counts of 0 and 1 both report one attempt.
		if (this.submitCount >= 2)
			return this.submitCount;
		return 1;
	}
}

package com.solvelix.adventuresmash;

/**
 * The list screen's view of a tournament's asset package; the package itself is named and
 * loaded by MainGame.
 */
class TournamentAssets
{
	/**
	 * Reads the manifest once, so the package's state and progress can be asked before it loads.
	 */
	public static int prefetch(Tournament tournament)
	{
		MainGame.isTournamentLocked(tournament);
		return 0;
	}

	public static int prepare(Tournament tournament)
	{
		prefetch(tournament);
		AssetManager.releasePackage(tournament.tournamentId);
		return 0;
	}

	public static boolean needsDownload(Tournament tournament)
	{
		return MainGame.isTournamentLocked(tournament);
	}
}

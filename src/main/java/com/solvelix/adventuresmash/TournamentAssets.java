package com.solvelix.adventuresmash;

/**
 * A tournament's files form one asset package, named after the directory of its levels and listed
 * by the manifest there.
 */
class TournamentAssets
{
	public static String getPackageName(Tournament tournament)
	{
		if (tournament.levels.size() == 0)
		{
			return "";
		}

		return tournament.levels.get(0).getDirectory();
	}

	/**
	 * Reads the manifest once, so the package's state and progress can be asked before it loads.
	 */
	public static int prefetch(Tournament tournament)
	{
		String name = getPackageName(tournament);
		if (name.length() != 0 && !AssetManager.hasPackage(name))
		{
			AssetManager.loadPackage(name, name);
		}

		return 0;
	}

	public static int prepare(Tournament tournament)
	{
		prefetch(tournament);
		AssetManager.releasePackage(getPackageName(tournament));
		return 0;
	}

	public static boolean needsDownload(Tournament tournament)
	{
		return !AssetManager.isPackageReady(getPackageName(tournament));
	}

	public static float getProgress(Tournament tournament)
	{
		return AssetManager.getPackageProgress(getPackageName(tournament));
	}
}

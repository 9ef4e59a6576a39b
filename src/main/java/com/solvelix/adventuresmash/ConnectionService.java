package com.solvelix.adventuresmash;

/**
 * The device's network link. It reports ready once started and while NativeBridge finds the
 * device online.
 */
class ConnectionService
{
	static boolean started = false;

	public static int initialize()
	{
		started = true;
		return 0;
	}

	public static boolean isReady()
	{
		return started && MiscUtils.isOnline();
	}
}

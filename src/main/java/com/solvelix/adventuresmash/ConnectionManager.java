/*
 * Starts ConnectionService at most once, however often initialize is called, and passes its
 * readiness through; isConnected answers the same as isReady.
 */
package com.solvelix.adventuresmash;

class ConnectionManager
{
	static boolean initialized = false;
	
	public static int initialize()
	{
		if (!initialized)
		{
			initialized = true;
			ConnectionService.initialize();
		}
		
		return 0;
	}
	
	public static boolean isReady()
	{
		return ConnectionService.isReady();
	}

	public static boolean isConnected()
	{
		return isReady();
	}
}

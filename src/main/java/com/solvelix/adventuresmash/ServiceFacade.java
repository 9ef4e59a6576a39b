/*
 * A static front for a social bridge. Most methods forward their arguments straight to one bridge
 * call, but logEvent, sendEvent, update and flush do nothing until start has run. start records
 * the listener and initializes the bridge with the app id. Across repeated calls, update notifies
 * the listener once when the bridge reports it is enabled. After that, on each consumed resume
 * request, it checks the bridge's user id, pending count and pending total against the last seen
 * values and reports only the ones that changed.
 */
package com.solvelix.adventuresmash;

class ServiceFacade
{

	static boolean started;
	static boolean initialized;
	static IntLookup listener;
	/**
	 * The last user id, count and total seen by update. They start at "" and 0, so the first
	 * non-empty id or non-zero value counts as a change.
	 */
	static String lastLabel = "";
	static int lastCount;
	static int lastRank;

	public static int start(String appId, IntLookup intLookup)
	{
		ServiceFacade.started = true;
		ServiceFacade.listener = intLookup;
		GetSocialBridge.initialize(appId);
		return 0;
	}

	public static void logEvent(String label, String label2, String label3)
	{
		if (ServiceFacade.started)
		{
			GetSocialBridge.queueProfile(label, label2, label3);
		}
	}

	public static int reportProgress(String achievement, String info, String source, String extra)
	{
		GetSocialBridge.shareMessage(achievement, info, source, extra);
		return 0;
	}

	public static int setUserId(String userId)
	{
		GetSocialBridge.showActivity(userId);
		return 0;
	}

	public static int endSession()
	{
		GetSocialBridge.showInbox();
		return 0;
	}

	public static int recordEvent(String label, String label2, String key)
	{
		GetSocialBridge.reportScore(label, label2, key);
		return 0;
	}

	public static int trackString(String key, String value)
	{
		GetSocialBridge.logEvent(key, value);
		return 0;
	}

	public static int trackEvent(String category, String rating, String event, float value, int score)
	{
		GetSocialBridge.logRecord(category, rating, event, value, score);
		return 0;
	}

	public static int trackFlag(String category, float value, boolean flag)
	{
		GetSocialBridge.logFlag(category, value, flag);
		return 0;
	}

	public static int trackFloat(String category, int id, float floatValue)
	{
		GetSocialBridge.logValue(category, id, floatValue);
		return 0;
	}

	public static int trackDetailed(String label, String label2, String label3, float opCode, int result, int spec, float value2, float value3, float floatValue)
	{
		GetSocialBridge.logDetailed(label, label2, label3, opCode, result, spec, value2, value3, floatValue);
		return 0;
	}

	public static void sendEvent(String label, String extra, String category)
	{
		if (ServiceFacade.started)
		{
			GetSocialBridge.queueLabel(label, extra, category);
		}
	}

	public static int setOffset(float userId, float scale)
	{
		GetSocialBridge.setScale(userId, scale);
		return 0;
	}

	public static int stop()
	{
		GetSocialBridge.showLeaderboard();
		return 0;
	}

	public static int setScore(int score)
	{
		GetSocialBridge.setLevel(score);
		return 0;
	}

	public static int update()
	{
		if (ServiceFacade.started)
		{
			// initialized flips only once, so listener.getCount runs at most once.
			if (!ServiceFacade.initialized && GetSocialBridge.isEnabled())
			{
				ServiceFacade.initialized = true;
				if (ServiceFacade.listener != null)
				{
					ServiceFacade.listener.getCount();
				}
			}
			// Resume requests are consumed only after initialization. Each changed value is stored
			// in its field before the listener is told, so it is reported only once.
			if (ServiceFacade.initialized && GetSocialBridge.consumeResumeRequest())
			{
				String oldUserId = ServiceFacade.lastLabel;
				String newUserId = GetSocialBridge.getUserId();
				if (newUserId.compareTo(oldUserId) != 0)
				{
					ServiceFacade.lastLabel = newUserId;
					if (ServiceFacade.listener != null)
					{
						ServiceFacade.listener.getIndexOf(ServiceFacade.lastLabel);
					}
				}
				int oldLevel = ServiceFacade.lastCount;
				int newLevel = GetSocialBridge.consumePendingCount();
				if (newLevel != oldLevel)
				{
					ServiceFacade.lastCount = newLevel;
					if (ServiceFacade.listener != null)
					{
						ServiceFacade.listener.getValueAt(newLevel);
					}
				}
				int oldScore = ServiceFacade.lastRank;
				int newScore = GetSocialBridge.consumePendingTotal();
				if (newScore != oldScore)
				{
					ServiceFacade.lastRank = newScore;
					if (ServiceFacade.listener != null)
					{
						ServiceFacade.listener.getOffset(newScore);
					}
				}
			}
		}
		return 0;
	}

	public static void flush()
	{
		if (ServiceFacade.started)
		{
			GetSocialBridge.refresh();
		}
	}
}

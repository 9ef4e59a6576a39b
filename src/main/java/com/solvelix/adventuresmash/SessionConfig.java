/*
 * Holds feedback session text in static fields shared by all callers. initSession stores four
 * texts and a slot count and logs an event immediately, and setExtras stores four more.
 * sendSession hands everything to Feedback.showFeedback using the values set last, so the setters
 * must run first; unset fields are empty strings and a zero slot count.
 */
package com.solvelix.adventuresmash;

class SessionConfig {

	static String firstText = "";
	static String secondText = "";
	static String thirdText = "";
	static String fourthText = "";
	static int slotCount;
	static String extraText1 = "";
	static String extraText2 = "";
	static String extraText3 = "";
	static String extraText4 = "";

	/**
	 * The second parameter fills fourthText, while the third and fourth fill secondText and
	 * thirdText.
	 */
	public static int initSession(final String first, final String fourth, final String second, final String third, final String logText, int slots)
	{
		SessionConfig.firstText = first;
		SessionConfig.secondText = second;
		SessionConfig.thirdText = third;
		SessionConfig.fourthText = fourth;
		SessionConfig.slotCount = slots;
		Feedback.logEvent(logText);
		return 0;
	}

	public static int setExtras(final String extra1, final String extra2, final String extra3, final String extra4)
	{
		SessionConfig.extraText1 = extra1;
		SessionConfig.extraText2 = extra2;
		SessionConfig.extraText3 = extra3;
		SessionConfig.extraText4 = extra4;
		return 0;
	}

	public static int sendSession()
	{
		// fourthText is passed after slotCount, not in field order.
		Feedback.showFeedback(false, SessionConfig.firstText, SessionConfig.secondText, SessionConfig.thirdText, SessionConfig.slotCount, SessionConfig.fourthText, SessionConfig.extraText1, SessionConfig.extraText2, SessionConfig.extraText3, SessionConfig.extraText4);
		return 0;
	}
}

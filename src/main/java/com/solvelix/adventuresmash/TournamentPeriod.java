/*
 * Holds one schedule period: an id plus start and end times read from "id", "st" and "et".
 */
package com.solvelix.adventuresmash;

class TournamentPeriod
{
	int endTime;
	int startTime;
	String id;

	{
		endTime = 0;
		startTime = 0;
		id = "";
	}

	public final TournamentPeriod readFrom(JsonObject json)
	{
		id = json.getString("id", "");
		startTime = json.getInt("st", 0);
		endTime = json.getInt("et", 0);
		return this;
	}
}

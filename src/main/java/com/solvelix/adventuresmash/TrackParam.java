/*
 * One event parameter; type picks which value field LeanplumTrackTask reads.
 */
package com.solvelix.adventuresmash;

class TrackParam {
	public String name;
	public String stringValue;
	public int type;
	public int intValue;
	public float floatValue;
}

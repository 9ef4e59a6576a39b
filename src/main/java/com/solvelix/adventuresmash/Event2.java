package com.solvelix.adventuresmash;

/**
 * A text file read by MediaLoader.loadStringAsync; text is "" when it could not be read.
 */
class Event2
{
	String path = "";
	String text = "";

	public final Event2 init(String path, String text)
	{
		this.path = path;
		this.text = text;
		return this;
	}

	public final String getText()
	{
		return text;
	}
}

package com.solvelix.adventuresmash;

/**
 * Something an AttachmentFactory makes for a skeleton slot, known by its name and type.
 */
class Attachment
{
	String name = "";
	int type = 0;

	public Attachment init(String name, int type)
	{
		this.name = name;
		this.type = type;
		return this;
	}

	public final String getName()
	{
		return name;
	}
}

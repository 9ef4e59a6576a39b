package com.solvelix.adventuresmash;

/**
 * A loaded asset handed to a DataResultCallback: a file's bytes, or a Texture or AudioSample.
 */
class Asset
{
	String path = "";
	byte[] bytes = null;

	public final Asset init(String path, byte[] bytes)
	{
		this.path = path;
		this.bytes = bytes;
		return this;
	}

	public final int size()
	{
		return bytes != null ? bytes.length : 0;
	}
}

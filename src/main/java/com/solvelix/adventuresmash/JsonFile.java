package com.solvelix.adventuresmash;

/**
 * One particle effect file, shared by every LevelScene that plays the same path. The file holds
 * the body settings and an "emitters" array; it is read on the first isLoaded() after init or
 * unload. A stopped file is pending: it is not read, and scenes waiting on it count as ready.
 */
class JsonFile
{
	String path = "";
	JsonObject data = null;
	JsonArray actions = null;
	boolean loaded = false;
	boolean stopped = false;

	public final JsonFile init(String path, String text)
	{
		this.path = path;
		if (text.length() > 0)
		{
			parse(text);
		}
		return this;
	}

	public final int parse(String text)
	{
		data = new JsonObject().init().parse(text);
		if (data == null)
		{
			data = new JsonObject().init();
		}
		actions = data.getArray("emitters");
		if (actions == null)
		{
			actions = new JsonArray().init();
		}
		loaded = true;
		return 0;
	}

	public final boolean isLoaded()
	{
		if (!loaded && !stopped)
		{
			String text = ResourceReader.read(path);
			parse(text.length() > 0 ? text : "{}");
		}
		return loaded;
	}

	public final JsonObject getData()
	{
		return data;
	}

	public final boolean isPending()
	{
		return stopped && !loaded;
	}

	public final int unload()
	{
		data = null;
		actions = null;
		loaded = false;
		stopped = false;
		return 0;
	}

	public final int stop()
	{
		if (!loaded)
		{
			stopped = true;
		}
		return 0;
	}
}

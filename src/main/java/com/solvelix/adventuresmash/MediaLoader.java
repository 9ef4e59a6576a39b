package com.solvelix.adventuresmash;

/**
 * Reads files by their monkey:// or asset path. The async forms read on a plain thread and
 * deliver the result from PluginRegistry's per-frame poll.
 */
class MediaLoader
{
	/**
	 * Returns null when the file cannot be read.
	 */
	public static Asset load(String path)
	{
		byte[] bytes = BaseApp.getInstance().readBytes(PathUtils.resolve(path));
		return bytes != null ? new Asset().init(path, bytes) : null;
	}

	/**
	 * The callback gets null when the file cannot be read.
	 */
	public static int loadDataAsync(String path, DataResultCallback callback)
	{
		new ReadTask(path, callback, null).begin();
		return 0;
	}

	public static int loadStringAsync(String path, StringResultCallback callback)
	{
		new ReadTask(path, null, callback).begin();
		return 0;
	}

	static class ReadTask implements Processable, Runnable
	{
		final String path;
		final DataResultCallback dataListener;
		final StringResultCallback textListener;
		volatile boolean done = false;
		Asset result = null;

		ReadTask(String path, DataResultCallback dataListener, StringResultCallback textListener)
		{
			this.path = path;
			this.dataListener = dataListener;
			this.textListener = textListener;
		}

		final void begin()
		{
			PluginRegistry.register(this);
			new Thread(this).start();
		}

		@Override
		public final void run()
		{
			result = load(path);
			done = true;
		}

		@Override
		public final void process()
		{
			if (!done) return;

			PluginRegistry.unregister(this);

			if (dataListener != null)
			{
				dataListener.onResult(result, path);
			}
			else
			{
				String text = (result != null) ? new String(result.bytes, java.nio.charset.StandardCharsets.UTF_8) : "";
				textListener.onResult(new Event2().init(path, text), path);
			}
		}
	}
}

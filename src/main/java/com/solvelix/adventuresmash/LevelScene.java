/*
 * A pooled widget that plays a rope effect described by a JSON file. loadFile resolves a path to a
 * shared cached JsonFile, and once that file is loaded applyFile sets up the RopeBody from its
 * data and builds one RopeUpdate per entry in its actions list. update waits for the load, counts
 * down an optional delay, steps every action and then the rope, and can call recycle when nothing
 * is left running. When flipped is set, the widget skips its own transform and draw and only
 * stores a computed matrix in its transform. reset returns action objects to a static recycler so
 * later scenes can reuse them.
 */
package com.solvelix.adventuresmash;

class LevelScene extends Widget
{
	static String basePath = "";
	/**
	 * Cache of file objects keyed by full path, shared by all scenes, so scenes on one path share
	 * its load state.
	 */
	static SortedStringRegistry fileHash;
	/**
	 * Shared stock of RopeUpdate objects, filled by reset and drawn on by addAction.
	 */
	static RopeList recycler;

	public static int setBasePath(String value)
	{
		basePath = value;
		return 0;
	}

	RopeBody rope = null;
	String currentPath = "";
	JsonFile currentFile = null;
	RopeList activeBodies = new RopeList().init();
	/**
	 * True until the current file has been applied; update retries each frame while it is set.
	 */
	boolean needsLoad = true;
	boolean flipped = true;
	boolean animating = true;
	boolean autoReset = false;
	boolean moveWithParent = true;
	/**
	 * Seconds update waits, after loading, before stepping actions and the rope.
	 */
	float delay = 0f;

	public final LevelScene asPooledTask(int layer)
	{
		super.setLayer(layer);
		return this;
	}

	public static Object obtain()
	{
		ObjectPool pool = PooledObject.poolAt(10);

		if (pool.size() > 0)
		{
			return pool.take();
		}
		else
		{
			return new LevelScene().asPooledTask(10);
		}
	}

	public static JsonFile fileFor(String path)
	{
		JsonFile j = fileHash.get(path);
		if (j == null)
		{
			j = new JsonFile().init(path, "");
			fileHash.put(path, j);
		}
		return j;
	}

	/**
	 * Reuses a recycled RopeUpdate through start when one is available, else builds one with init;
	 * both bind it to this scene's rope.
	 */
	public final int addAction(JsonObject action)
	{
		if (recycler.isEmpty())
		{
			activeBodies.add(new RopeUpdate().init(rope, action));
		}
		else
		{
			activeBodies.add(recycler.take().start(rope, action));
		}
		return 0;
	}

	/**
	 * Does nothing until the file is loaded, so update can call it every frame; clearing
	 * activeBodies first keeps a second apply from doubling the actions.
	 */
	public final int applyFile()
	{
		if (currentFile.isLoaded())
		{
			rope.reset();
			rope.setup(currentFile.getData());
			activeBodies.clear();

			JsonArray element = currentFile.actions;

			for (int i = 0; i < element.length(); i++)
			{
				addAction(element.getObject(i));
			}

			this.getTransform().markDirty();
			needsLoad = false;
		}
		return 0;
	}

	public final int stopAll()
	{
		RopeUpdateIterator element = activeBodies.iterator();

		while (element.hasNext())
		{
			RopeUpdate action = element.next();
			action.stop();
		}

		return 0;
	}

	public final int clearState()
	{
		stopAll();
		rope.reset();

		return 0;
	}

	/**
	 * Loads the given scene file, adding the ".json" suffix and the base path
	 * when missing. Nothing happens if the file is already the current one.
	 *
	 * @param path
	 * @return
	 */
	public final int loadFile(String path)
	{
		// With basePath "fx/", "fire" becomes "fx/fire.json", and "fx/fire.json" is left as is.
		if (!path.endsWith(".json")) { path += ".json"; }
		if (!path.startsWith(basePath)) { path = basePath + path; }

		// Repeat calls for the current path do nothing; reset empties currentPath so the same file
		// can be applied again.
		if (currentPath.compareTo(path) != 0)
		{
			currentPath = path;

			currentFile = fileFor(currentPath);

			if (currentFile.isLoaded())
			{
				applyFile();
			}
			else
			{
				// Stops the old actions and empties the rope so nothing from the previous file
				// plays while the new one loads.
				clearState();
				needsLoad = true;
			}
		}
		return 0;
	}

	public final String getPath()
	{
		return currentPath;
	}

	public final int setup(
		Widget parent,
		int layer,
		float posX, float posY,
		String file,
		float scaleX, float scaleY
	)
	{
		super.attachTop(parent, layer, posX, posY, 0f, 0f, 0.5f, 0.5f, scaleX, scaleY, 0f, 0, 1.0f, 0xffffff);

		getTransform().setEnabled(false);

		// The rope is built once and kept across pooling, since reset only clears it.
		if (rope == null)
		{
			rope = new RopeBody().init(this);
		}

		loadFile(file);
		this.getTransform().markDirty();

		return 0;
	}

	public final int setupAt(Widget parent, int layer, Widget2 at, String file)
	{
		super.attachAt(parent, layer, at, 0.5f, 0.5f, 1, 1, 0, 0, 1.0f, 0xffffff);

		getTransform().setEnabled(false);

		if (getExtentX() > 0)
		{
			setExtentX(getExtentX());
		}

		if (getExtentY() > 0)
		{
			setExtentY(getExtentY());
		}

		if (rope == null)
		{
			rope = new RopeBody().init(this);
		}

		loadFile(file);

		return 0;
	}

	public static LevelScene create
	(
		Widget parent,
		String file
	)
	{
		LevelScene task = StringUtils.cast(LevelScene.class, obtain());

		task.setup(parent, 0, 0, 0, file, 1.0f, 1.0f);
		return task;
	}

	/**
	 *  Creates a pooled scene.
	 */
	public static LevelScene createAt
	(
		Widget parent,
		int layer,
		float posX, float posY,
		String file,
		float scaleX, float scaleY
	)
	{
		LevelScene task = StringUtils.cast(LevelScene.class, obtain());
		task.setup(parent, layer, posX, posY, file, scaleX, scaleY);
		return task;
	}

	public static LevelScene createWith
	(
		Widget parent,
		int layer,
		Widget2 at,
		String file
	)
	{
		LevelScene task = StringUtils.cast(LevelScene.class, obtain());

		task.setupAt(parent, layer, at, file);
		return task;
	}
	
	public final int setFlipped(boolean value)
	{
		flipped = value;

		if (getTransform() != null)
		{
			getTransform().setVisible(false);
		}

		return 0;
	}

	public final boolean isEffectRunning()
	{
		// Reports running while the file is unapplied, while the rope holds content, and, when
		// animating, while any action is active.
		if (needsLoad) return true;
		if (rope.size() > 0) return true;

		if (animating)
		{
			RopeUpdateIterator element = activeBodies.iterator();

			while (element.hasNext())
			{
				RopeUpdate action = element.next();

				if (action.getActive() != 0)
				{
					return true;
				}
			}
		}

		return false;
	}


	/**
	 * Releases each action into the shared recycler and restores the default flags; delay and
	 * currentFile keep their values.
	 */
	@Override
	public final int reset()
	{
		rope.reset();

		RopeUpdateIterator element = activeBodies.iterator();

		while (element.hasNext())
		{
			RopeUpdate take = element.next();
			take.release();
			recycler.add(take);
		}

		activeBodies.clear();
		flipped = true;
		animating = true;
		needsLoad = true;
		currentPath = "";
		autoReset = false;
		moveWithParent = true;

		return 0;
	}

	@Override
	public final int update(float dt)
	{
		super.update(dt);

		// Until a file is set and loads, nothing else runs, including the delay countdown.
		if (needsLoad)
		{
			if (currentFile == null || !currentFile.isLoaded())
			{
				return 0;
			}

			applyFile();
		}

		// A disabled scene still finishes loading but neither counts down nor steps.
		if (!isEnabled()) return 0;

		// With delay 0.5 and dt 0.2 the first two frames return (0.3, then 0.1); on the third
		// delay reaches -0.1 and stepping runs in that same frame.
		if (delay > 0f)
		{
			delay -= dt;
			if (delay > 0) return 0;
		}

		if (animating)
		{
			this.getTransform().markDirty();
			RopeUpdateIterator element = activeBodies.iterator();

			while (element.hasNext())
			{
				RopeUpdate action = element.next();

				if (flipped)
				{
					action.step(dt, -getSpeedX(), getAnchorX(), getAnchorY());
				}
				else
				{
					action.step(dt, 0, 1.0f, 1.0f);
				}
			}
		}

		// The rope is stepped even when animating is off.
		if (flipped)
		{
			rope.update(dt, getAnchorX(), getAnchorY());
		}
		else
		{
			rope.update(dt, 1.0f, 1.0f);
		}

		// Recycles once isEffectRunning() reports false, that is, loaded, with an empty rope and no
		// active action.
		if (autoReset && !isEffectRunning())
		{
			recycle();
		}

		return 0;
	}


	@Override
	public final int applyTransform()
	{
		if (!flipped)
		{
			super.applyTransform();
		}

		Widget parent = getParent();

		if (parent != null)
		{
			TextureLoader.multiply(parent.getTransform().getMatrix());
			float sx = parent.getScaleX();
			float sy = parent.getScaleY();
			// Divides out the parent's scale, using 1 for a zero axis: parent scales 2 and 0 give
			// scale(0.5, 1).
			if (sx != 0 || sy != 0)
			{
				TextureLoader.scale(sx != 0 ? 1f / sx : 1f, sy != 0 ? 1f / sy : 1f);
			}

			float offsetX = parent.getOffsetX();
			float offsetY = parent.getOffsetY();
			if (offsetX != 0 || offsetY != 0)
			{
				TextureLoader.translate(-offsetX, -offsetY);
			}
		}

		return 0;
	}

	@Override
	public final int draw()
	{
		if (!flipped)
		{
			super.draw();
		}
		else
		{
			// The push and pop keep this matrix from affecting later drawing; it survives only
			// through setMatrix.
			TextureLoader.push();
			this.applyTransform();
			this.applyOffset();

			// undo the transform- we are just providing the draw positions
			float[] m = TextureLoader.currentMatrix();

			m[0] = 1;
			m[1] = 0;

			m[2] = 0;
			m[3] = 1;

			getTransform().setMatrix(m);
			TextureLoader.pop();
		}

		return 0;
	}


	@Override
	public final int release()
	{
		rope.release();

		return 0;
	}

	/**
	 * Shifts rope content by the opposite of the move (a move of +5 in x shifts it by -5), only
	 * when moveWithParent, applied, flipped and the rope is not empty.
	 */
	@Override
	public final int translate(float dx, float dy)
	{
		float oldx = getX();
		float oldy = getY();

		super.translate(dx, dy);

		if (moveWithParent)
		{
			if (!needsLoad && flipped)
			{
				if (rope != null && rope.size() > 0)
				{
					rope.shiftX(oldx - getX());
					rope.shiftY(oldy - getY());
				}
			}
		}

		return 0;
	}


	@Override
	public final int setConfig(Widget2 at, float motion)
	{
		super.setConfig(at, motion);

		if (at != null)
		{
			float sc = at.getScale();
			if (sc > 0) setScale(sc, sc);
		}
		return 0;
	}

	public final int setDelay(float delay)
	{
		this.delay = delay;
		return 0;
	}

	public final int setAutoReset(boolean value)
	{
		autoReset = value;
		return 0;
	}

	/**
	 * Adds only the ".json" suffix, not basePath, and creates a cache entry if none exists;
	 * stopFile does the same.
	 */
	public static int unloadFile(String path)
	{
		if (!path.endsWith(".json")) { path += ".json"; }
		JsonFile file = fileFor(path);
		file.unload();

		return 0;
	}
	

	public static String getBasePath()
	{
		return basePath;
	}


	public final int setAnimating(boolean value)
	{
		animating = value;
		return 0;
	}

	public static int stopFile(String path)
	{
		if (!path.endsWith(".json")) { path += ".json"; }
		JsonFile file = fileFor(path);
		file.stop();
		return 0;
	}

	/**
	 * A pending file counts as ready; otherwise it waits for the file to be applied and for every
	 * action to report done.
	 */
	@Override
	public final boolean isReady()
	{
		if (currentFile.isPending()) return true;
		if (needsLoad) return false;

		RopeUpdateIterator element = activeBodies.iterator();

		while (element.hasNext())
		{
			RopeUpdate action = element.next();

			if (!action.isDone())
			{
				return false;
			}
		}
		return true;
	}
}

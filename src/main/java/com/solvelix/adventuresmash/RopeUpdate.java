package com.solvelix.adventuresmash;

/**
 * One emitter of a particle file, feeding a RopeBody. Read from the emitter's entry: "burst"
 * particles at the start, then "rate" per second for "duration" seconds (below 0 runs until
 * stopped), each living "life" seconds and leaving at "speed" along "angle" +/- "spread" degrees,
 * from a point within "rangeX"/"rangeY" of "x"/"y".
 */
class RopeUpdate
{
	static java.util.Random random = new java.util.Random();

	RopeBody rope = null;
	JsonObject def = null;
	int active = 0;
	boolean started = false;
	float elapsed = 0f;
	float pending = 0f;

	public final RopeUpdate init(RopeBody rope, JsonObject def)
	{
		return start(rope, def);
	}

	public final RopeUpdate start(RopeBody rope, JsonObject def)
	{
		this.rope = rope;
		this.def = def;
		active = (def != null) ? 1 : 0;
		started = false;
		elapsed = 0f;
		pending = 0f;
		return this;
	}

	/**
	 * Emits for one frame: drift is added to each new particle's x speed, and sx/sy scale the
	 * emission offsets and speeds.
	 */
	public final int step(float dt, float drift, float sx, float sy)
	{
		if (active == 0) return 0;

		if (!started)
		{
			started = true;
			emit(def.getInt("burst", 0), drift, sx, sy);
		}

		float duration = def.getFloat("duration", 1.0f);
		float span = dt;

		if (duration >= 0f && elapsed + dt > duration)
		{
			span = Math.max(0f, duration - elapsed);
		}

		elapsed += dt;
		pending += def.getFloat("rate", 0f) * span;

		int n = (int) pending;
		pending -= n;
		emit(n, drift, sx, sy);

		if (duration >= 0f && elapsed >= duration)
		{
			active = 0;
		}

		return 0;
	}

	final int emit(int n, float drift, float sx, float sy)
	{
		float life = def.getFloat("life", 1.0f);
		float speed = def.getFloat("speed", 0f);
		float angle = def.getFloat("angle", 0f);
		float spread = def.getFloat("spread", 360f);
		float rx = def.getFloat("rangeX", 0f);
		float ry = def.getFloat("rangeY", 0f);
		float ox = def.getFloat("x", 0f);
		float oy = def.getFloat("y", 0f);

		for (int i = 0; i < n; i++)
		{
			double a = Math.toRadians(angle + (random.nextFloat() - 0.5f) * spread);
			float px = (ox + (random.nextFloat() * 2f - 1f) * rx) * sx;
			float py = (oy + (random.nextFloat() * 2f - 1f) * ry) * sy;
			rope.emit(px, py, (float) Math.cos(a) * speed * sx + drift, (float) Math.sin(a) * speed * sy, life);
		}

		return 0;
	}

	public final int getActive()
	{
		return active;
	}

	public final boolean isDone()
	{
		return active == 0;
	}

	public final int stop()
	{
		active = 0;
		return 0;
	}

	public final int release()
	{
		active = 0;
		rope = null;
		def = null;
		return 0;
	}
}

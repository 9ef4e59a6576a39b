package com.solvelix.adventuresmash;

/**
 * The live particles of one LevelScene: position, velocity, age and lifetime of each, moved by
 * the file's gravity and dropped when their lifetime runs out. Positions are local to the scene.
 */
class RopeBody
{
	LevelScene owner = null;
	float[] x = new float[0];
	float[] y = new float[0];
	float[] vx = new float[0];
	float[] vy = new float[0];
	float[] age = new float[0];
	float[] life = new float[0];
	int count = 0;
	int limit = 500;
	float gravityX = 0f;
	float gravityY = 0f;

	public final RopeBody init(LevelScene owner)
	{
		this.owner = owner;
		return this;
	}

	/**
	 * Takes the particle cap and the gravity from the file's top level.
	 */
	public final int setup(JsonObject data)
	{
		limit = data.getInt("max", 500);
		gravityX = data.getFloat("gravityX", 0f);
		gravityY = data.getFloat("gravityY", 0f);
		return 0;
	}

	public final int size()
	{
		return count;
	}

	/**
	 * Adds one particle. Nothing is added once the cap is reached.
	 */
	public final boolean emit(float px, float py, float pvx, float pvy, float lifetime)
	{
		if (count >= limit || lifetime <= 0f) return false;

		if (count == x.length)
		{
			int n = count * 2 + 16;
			x = java.util.Arrays.copyOf(x, n);
			y = java.util.Arrays.copyOf(y, n);
			vx = java.util.Arrays.copyOf(vx, n);
			vy = java.util.Arrays.copyOf(vy, n);
			age = java.util.Arrays.copyOf(age, n);
			life = java.util.Arrays.copyOf(life, n);
		}

		x[count] = px;
		y[count] = py;
		vx[count] = pvx;
		vy[count] = pvy;
		age[count] = 0f;
		life[count] = lifetime;
		count++;
		return true;
	}

	/**
	 * Ages and moves every particle; sx and sy scale the movement. An expired particle is replaced
	 * by the last one.
	 */
	public final int update(float dt, float sx, float sy)
	{
		int i = 0;

		while (i < count)
		{
			age[i] += dt;

			if (age[i] >= life[i])
			{
				count--;
				x[i] = x[count];
				y[i] = y[count];
				vx[i] = vx[count];
				vy[i] = vy[count];
				age[i] = age[count];
				life[i] = life[count];
				continue;
			}

			vx[i] += gravityX * dt;
			vy[i] += gravityY * dt;
			x[i] += vx[i] * dt * sx;
			y[i] += vy[i] * dt * sy;
			i++;
		}

		return 0;
	}

	public final int shiftX(float dx)
	{
		for (int i = 0; i < count; i++) x[i] += dx;
		return 0;
	}

	public final int shiftY(float dy)
	{
		for (int i = 0; i < count; i++) y[i] += dy;
		return 0;
	}

	public final int reset()
	{
		count = 0;
		return 0;
	}

	public final int release()
	{
		count = 0;
		x = new float[0];
		y = new float[0];
		vx = new float[0];
		vy = new float[0];
		age = new float[0];
		life = new float[0];
		return 0;
	}
}

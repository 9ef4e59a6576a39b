/*
 * Holds one AI player's tuning values, set from explicit numbers by configure or from a JSON
 * object by load, plus a four-entry weights array that both of those size. computeWeights then
 * overwrites those weights from the colour totals of the player's pieces, so it must run after one
 * of them.
 */
package com.solvelix.adventuresmash;

class AiBehavior
{   
    public final float getHBias()
    {
        return hBias;
    }

    /**
     * Sums colorAmounts of every non-null piece into per-colour totals and a grand total. With a
     * positive total, each present colour gets 0.75 plus a quarter of its ratio to the largest
     * total, so totals {2, 4, 0, 1} give 0.875, 1.0, 0 and 0.8125. With no colour at all, every
     * weight is 0. The return value is always 0.
     */
    public final int computeWeights(Board b, int player)
    {
        // Resizing the shared empty array gives a new zero-filled array of four and leaves the
        // shared constant untouched.
        float[] colorAmounts = (float[])StringUtils.resizeArray(StringUtils.emptyFloats, 4, float.class);
        float travelCount = 0;
        Gear[] pieces = b.getCounters()[player].getAbilities();
        if (pieces.length != 0)
        {
            for (int i = 0; i < StringUtils.arrayLength(pieces); i++)
            {
                if (pieces[i] != null)
                {
                    for (int j = 0; j < 4; j++)
                    {
                        colorAmounts[j] += pieces[i].colorAmounts[j];
                        travelCount += pieces[i].colorAmounts[j];
                    }
                }
            }
        }
        if (travelCount > 0)
        {
            float max = 0f;
            for (int i = 0; i < StringUtils.arrayLength(weights); i++)
            {
                if (colorAmounts[i] > max)
                {
                    max = colorAmounts[i];
                }
            }
            for (int i = 0; i < StringUtils.arrayLength(weights); i++)
            {
                float bias = 0.75F;
                if (colorAmounts[i] > 0)
                    weights[i] = bias + colorAmounts[i] / max / 4;
                else
                    weights[i] = 0;
            }
        } else
        {
            for (int i = 0; i < StringUtils.arrayLength(weights); i++)
                weights[i] = 0;
        }   
        return 0;
    }
    /**
     * Stores every argument, with the one named oBias going into hBias. It clears nerfbat and
     * clever and sets all four weights to 1 - dBias, so dBias 0.6 gives 0.4 each. Returns this for
     * chaining.
     */
    public final AiBehavior configure(String behaviorId, int planLimit, float dBias, float oBias, float oPBias, float rand, float xtraTurn, float kill, float pointLimit)
    {
        name = behaviorId;
        this.planLimit = planLimit;
        this.dBias = dBias;
        hBias = oBias;
        this.oPBias = oPBias;
        this.rand = rand;
        this.xtraTurn = xtraTurn;
        this.kill = kill;
        this.pointLimit = pointLimit;
        nerfbat = false;
        clever = 0f;
        weights = (float[])StringUtils.resizeArray(weights, 4, float.class);
        for (int i = 0; i < StringUtils.arrayLength(weights); i++)
            weights[i] = (float)1 - dBias;
        return this;
    }
    /**
     * Reads each value from config by key with the default shown (planLmt 1, the three biases 1,
     * the rest 0 or false), then sets all four weights to 1.
     */
    public final AiBehavior load(String behaviorId, JsonObject config)
    {
        name = behaviorId;
        planLimit = config.getInt("planLmt", 1);
        dBias = config.getFloat("dBias", (float)1);
        hBias = config.getFloat("hBias", (float)1);
        oPBias = config.getFloat("oPBias", (float)1);
        rand = config.getFloat("rand", 0f);
        xtraTurn = config.getFloat("xtraTurn", 0f);
        kill = config.getFloat("kill", 0f);
        pointLimit = config.getFloat("pointLimit", 0f);
        nerfbat = config.getBool("nerfbat", false);
        clever = config.getFloat("clever", 0f);
        weights = (float[])StringUtils.resizeArray(weights, 4, float.class);
        for (int i = 0; i < StringUtils.arrayLength(weights); i++)
            weights[i] = 1;
        return this;
    }
    public final float getDBias()
    {
        return dBias;
    }
    public final float[] getWeights()
    {
        return weights;
    }
    public final float getXtraTurn()
    {
        return xtraTurn;
    }
    public final int getPlanLimit()
    {
        return planLimit;
    }
    public final float getRand()
    {
        return rand;
    }
    public final String getName()
    {
        return name;
    }

    float[] weights = StringUtils.emptyFloats;
    String name = "";
    int planLimit = 0;
    float dBias = 0f;
    float hBias = 0f;
    float oPBias = 0f;
    float rand = 0f;
    float xtraTurn = 0f;
    float kill = 0f;
    float pointLimit = 0f;
    boolean nerfbat = false;
    float clever = 0f;
}

package com.solvelix.adventuresmash;

/**
 * An idle animation a battle actor plays now and then: its name, its weight among the
 * character's fidgets and the range of seconds to wait before the next one.
 */
class Fidget {
    String animName = "";
    int weight = 1;
    float minTime = 0.0f;
    float maxTime = 0.0f;

    public final Fidget loadFromConfig(JsonObject config) {
        this.animName = config.getString("anim", "");
        this.weight = config.getInt("wgt", 1);
        this.minTime = config.getFloat("min", 0.0f);
        this.maxTime = config.getFloat("max", 0.0f);
        return this;
    }
}

/*
 * Level entry filled by load from JSON: level from "lv", sortRank from "sr", and a RewardItem read
 * from the same object; tierIndex stays 0.
 */
package com.solvelix.adventuresmash;

class LevelInfo {
    int level;
    RewardItem config;
    int tierIndex;
    int sortRank;

    public LevelInfo() {
        this.level = 0;
        this.sortRank = 0;
        this.config = null;
        this.tierIndex = 0;
    }

    public final LevelInfo load(JsonObject _data) {
        this.level = _data.getInt("lv", 0);
        this.sortRank = _data.getInt("sr", 0);
        this.config = new RewardItem().readFrom(_data);
        return this;
    }

}

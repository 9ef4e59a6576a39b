/*
 * One weighted reward entry of a wheel slot, read from JSON: amount bounds, pick weight and a
 * reward kind code.
 */
package com.solvelix.adventuresmash;

class WheelItemRule {
    int min;
    int max;
    float weight;
    int kind;

    public WheelItemRule() {
        this.min = 0;
        this.max = 0;
        this.weight = 0.0f;
        this.kind = 0;
    }

    public final WheelItemRule load(JsonObject obj) {
        this.min = obj.getInt("mn", 1);
        this.max = obj.getInt("mx", 1);
        this.weight = obj.getFloat("wgt", 1.0f);
        // Keeps the range non-empty: mn 5 with mx 2 becomes 5..5, and awardReward passes min and
        // max+1 to randomBetween.
        if ((this.max < this.min)) {
            this.max = this.min;
        }
        String type = obj.getString("i", "");
        // A name not in this chain leaves kind at its current value, which is 0 for a new rule.
        if ((type.compareTo("mulligan") == 0)) {
            this.kind = 1;
        } else if ((type.compareTo("swap") == 0)) {
            this.kind = 2;
        } else if ((type.compareTo("stun") == 0)) {
            this.kind = 3;
        } else if ((type.compareTo("shuffle") == 0)) {
            this.kind = 4;
        } else if ((type.compareTo("coin") == 0)) {
            this.kind = 5;
        }
        return this;
    }
}

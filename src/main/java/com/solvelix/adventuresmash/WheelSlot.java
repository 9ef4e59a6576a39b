/*
 * A reward region spanning size consecutive wheel segments, plus weighted item rules. Slots must
 * load in order, because each one claims the next unassigned segments.
 */
package com.solvelix.adventuresmash;

class WheelSlot {
    int size;
    float weight;
    int index;
    float angle;
    WheelItemList items;

    public WheelSlot() {
        this.size = 0;
        this.weight = 0.0f;
        this.index = 0;
        this.angle = 0.0f;
        this.items = new WheelItemList().build();
    }

    public final WheelSlot load(JsonObject obj, float ang, int i, String[] weights) {
        // Trimmed by clampSpins to the segments still free; the JSON weight defaults to that size.
        this.size = WheelSpinner.clampSpins(obj.getInt("siz", 1));
        this.weight = obj.getInt("wgt", this.size);
        // A numeric entry at index i of the remote config list overrides it; a non-numeric entry
        // makes parseFloat throw.
        if ((i < StringUtils.arrayLength(weights))) {
            this.weight = Float.parseFloat(weights[i].trim());
        }
        this.index = i;
        int start = WheelSpinner.getSpinCount();
        int end = start + this.size;
        WheelSpinner.addSpins(this.size);
        if ((start >= 0)) {
            for (int j = start; j < end; j++) {
                WheelSegment segment = WheelSpinner.getSlice(j);
                if ((segment != null)) {
                    // Each segment gets an even share, e.g. weight 6 over 3 segments is 2 each.
                    segment.setSlot(this, this.weight / this.size);
                }
            }
            // Negated centre of the claimed range: start 2, size 2 and ang 36 give -108.
            this.angle = -((start + (this.size * 0.5f)) * ang);
        }
        JsonArray itemsArray = obj.getArray("items");
        if ((itemsArray != null)) {
            int count = itemsArray.size();
            for (int i2 = 0; i2 < count; i2++) {
                this.items.add(new WheelItemRule().load(itemsArray.getObject(i2)));
            }
        }
        return this;
    }

    public final WheelItemRule pickItem() {
        if (this.size > 0) {
            int count = this.items.size();
            float totalWeight = 0.0f;
            for (int i = 0; i < count; i++) {
                totalWeight += this.items.get(i).weight;
            }
            // Cumulative pick: weights 1 and 3 total 4, so a draw of 2.5 lands on the second item;
            // the result is null if the slot has no segments or no items.
            float random = RandomUtil.randomUpTo(totalWeight);
            float current = 0.0f;
            for (int i2 = 0; i2 < count; i2++) {
                WheelItemRule item = this.items.get(i2);
                current += item.weight;
                if ((current >= random)) {
                    return item;
                }
            }
        }
        return null;
    }
}

/*
 * Serializable block requirement: a blocker id with a count and min/max bounds, read from and
 * written to JSON under the keys blk, cnt, min and max.
 */
package com.solvelix.adventuresmash;

class BlockSpec {
    int blockId = -1;
    int count = 0;
    int minCount = -1;
    int maxCount = -1;

    public final int writeTo(JsonArray target) {
        JsonObject entry = (new JsonObject()).init();
        LevelBlock block;
        // blk is omitted when the id names no blocker, so readFrom later looks up an empty name.
        if ((block = BoardRules.getBlockerById(this.blockId)) != null) {
            entry.put("blk", block.blockName);
        }

        entry.put("cnt", this.count);
        entry.put("min", this.minCount);
        entry.put("max", this.maxCount);
        target.add(entry);
        return 0;
    }

    public final BlockSpec getSelf() {
        return this;
    }

    public final BlockSpec copyFrom(BlockSpec other) {
        this.blockId = other.blockId;
        this.count = other.count;
        this.minCount = other.minCount;
        this.maxCount = other.maxCount;
        return this;
    }

    public final BlockSpec readFrom(JsonObject config) {
        this.blockId = BoardRules.getBlockerId(config.getString("blk", ""));
        this.count = config.getInt("cnt", 0);
        // min and max default to -1 when absent, matching the field defaults.
        this.minCount = config.getInt("min", -1);
        this.maxCount = config.getInt("max", -1);
        return this;
    }

    public final LevelBlock getBlock() {
        return BoardRules.getBlockerById(this.blockId);
    }
}

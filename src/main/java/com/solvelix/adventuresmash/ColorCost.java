/*
 * Serializable count of one colour, stored in JSON under col (or tok when read) and cnt. consume
 * and restore forward to the colour's message methods.
 */
package com.solvelix.adventuresmash;

class ColorCost {
    AttackConfig color = null;
    int count = 0;

    public final int writeTo(JsonArray target) {
        JsonObject entry = (new JsonObject()).init();
        if (this.color != null) {
            entry.put("col", this.color.color);
        }

        entry.put("cnt", this.count);
        target.add(entry);
        return 0;
    }

    public final ColorCost getSelf() {
        return this;
    }

    public final ColorCost copyFrom(ColorCost other) {
        this.color = other.color;
        this.count = other.count;
        return this;
    }

    public final ColorCost readFrom(JsonObject config) {
        this.color = BoardRules.getColor(config.getString("col", ""));
        // Falls back to the tok key when col names no colour, while writeTo always writes col.
        // color stays null if neither key resolves, and consume and restore need it set.
        if (this.color == null) {
            this.color = BoardRules.getColor(config.getString("tok", ""));
        }

        this.count = config.getInt("cnt", 0);
        return this;
    }

    public final int consume() {
        this.color.playMessages();
        return 0;
    }

    public final int restore() {
        this.color.queueMessages();
        return 0;
    }
}

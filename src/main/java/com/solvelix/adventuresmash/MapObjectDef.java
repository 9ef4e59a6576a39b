/*
 * Reads one map object definition from JSON, storing the image path with an "art/" prefix and a
 * scale that defaults to 1.
 */
package com.solvelix.adventuresmash;

class MapObjectDef {
    int index = 0;
    String name = "";
    String artPath = "";
    boolean hasKeys = false;
    String charName = "";
    float scale = 0.0f;

    public final MapObjectDef load(int defIndex, JsonObject data) {
        this.index = defIndex;
        this.name = data.getString("name", "");
        this.artPath = "art/" + data.getString("image", "");
        this.hasKeys = data.getBoolean("ks", false);
        this.charName = data.getString("char", "");
        this.scale = data.getFloat("scl", 1.0f);
        return this;
    }
}

package com.solvelix.adventuresmash;

/**
 * A token's triangle ("tri"): the three balls drawn around it, each with its own scale.
 */
class BallPathSet {
    PathPoint[] points = new PathPoint[3];

    /**
     * "pts" lists up to three balls as {"scl": scale}; missing balls keep scale 1.
     */
    public final BallPathSet parse(JsonObject json) {
        JsonArray list = json.getArray("pts");
        for (int i = 0; i < 3; i++) {
            points[i] = new PathPoint();
            if (list != null && i < list.size()) {
                points[i].scale = list.getObject(i).getFloat("scl", 1.0f);
            }
        }
        return this;
    }
}

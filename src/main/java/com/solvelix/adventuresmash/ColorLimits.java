/*
 * Reads per-color settings from a JSON object: a minimum count per slot from "min", a capped flag
 * per slot from "cap", and a chance from "cha". Color names are resolved through
 * BoardRules.getColor, and names it does not resolve are skipped. A null object leaves the
 * defaults unchanged.
 */
package com.solvelix.adventuresmash;

class ColorLimits {
    int[] minCounts = new int[4];

    boolean[] capped = new boolean[4];

    float chance = 1.0f;

    public final ColorLimits load(JsonObject o) {

        if (o == null) {

            return this;
        }

        JsonArray minsArray = o.getArray("min");

        if (minsArray != null && minsArray.size() > 0) {

            int extractCount = minsArray.size();

            int extractIndex = 0;

            while (extractIndex < extractCount) {

                JsonObject eo = minsArray.getObject(extractIndex);

                AttackConfig col = BoardRules.getColor(eo.getString("col", ""));

                if (col != null) {

                    // The slot indexes four-element arrays, so it must lie in 0..3. A repeated
                    // color keeps its last amount, and a missing "amt" stores 0.
                    minCounts[col.slot] = eo.getInt("amt", 0);
                }

                extractIndex += 1;
            }
        }

        JsonArray capsArray = o.getArray("cap");

        if (capsArray != null && capsArray.size() > 0) {

            int capCount = capsArray.size();

            int capIndex = 0;

            while (capIndex < capCount) {

                AttackConfig cap = BoardRules.getColor(capsArray.getString(capIndex, ""));

                if (cap != null) {

                    capped[cap.slot] = true;
                }

                capIndex += 1;
            }
        }

        chance = o.getFloat("cha", 1.0f);

        return this;
    }

}

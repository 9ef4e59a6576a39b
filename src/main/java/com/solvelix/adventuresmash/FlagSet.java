/*
 * Records which board kinds a JSON array names, as one boolean per kind index taken from
 * BoardRules.getKind; unknown names are skipped.
 */
package com.solvelix.adventuresmash;

class FlagSet {
    boolean[] flags = StringUtils.emptyBooleans;

    public final FlagSet load(JsonArray f) {

        if (f == null) {

            return this;
        }

        // Replaces any earlier flags with a fresh array holding one entry per kind.
        flags = new boolean[BoardRules.kindCount];

        int extractCount = f.size();

        int extractIndex = 0;

        while (extractIndex < extractCount) {

            IndexedString kind = BoardRules.getKind(f.getString(extractIndex, ""));

            if (kind != null) {

                flags[kind.index] = true;
            }

            extractIndex += 1;
        }

        return this;
    }

    public final boolean isSet(int index) {

        // An empty array or an out-of-range index gives false.
        return flags.length != 0 && index >= 0 && index < StringUtils.arrayLength(flags) ? flags[index] : false;
    }

}

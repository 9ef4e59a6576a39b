/*
 * A single help entry read from JSON. parse lets ComponentList load the base content, then turns
 * the tab, size and goal strings into int codes. HelpScene groups entries by size, and
 * matchesFilter decides whether an entry fits a tab and goal filter.
 */
package com.solvelix.adventuresmash;

class HelpTabItem extends ComponentList {

    int tab;
    int size;
    int goal;

    public HelpTabItem() {
        size = 0;
        tab = 0;
        goal = 0;
    }

    public final int getSize() {
        return size;
    }

    public final boolean matchesFilter(int tabFilter, int goalFilter) {
        // A tab filter of 0 accepts every tab.
        if (tabFilter != 0 && tabFilter != tab) {
            return false;
        } else {
            // A goal filter of 0, or an entry goal of 1, always matches. For example, a "combat"
            // entry (goal 2) fails filter 3 and passes filter 2.
            return goalFilter == 0 || goal == 1 || goalFilter == goal;
        }
    }

    public final HelpTabItem parse(JsonObject json) {
        super.load(json);
        String t = json.getString("tab", "");
        // An unrecognised tab string leaves tab unchanged, which is 0 for a new item.
        if (t.compareTo("how") == 0)
            tab = 1;
        else if (t.compareTo("match") == 0)
            tab = 2;
        else if (t.compareTo("power") == 0)
            tab = 5;
        else if (t.compareTo("score") == 0)
            tab = 3;
        else if (t.compareTo("credits") == 0)
            tab = 4;
        String s = json.getString("size", "");
        // A missing or unknown size falls back to 3, the same as "small".
        if (s.compareTo("spacer") == 0)
            size = 1;
        else if (s.compareTo("tiny") == 0)
            size = 2;
        else if (s.compareTo("small") == 0)
            size = 3;
        else if (s.compareTo("medium") == 0)
            size = 4;
        else if (s.compareTo("large") == 0)
            size = 5;
        else
            size = 3;
        String g = json.getString("goal", "");
        // An empty or unknown goal becomes 1, so the entry passes every goal filter.
        if (g.compareTo("") == 0)
            goal = 1;
        else if (g.compareTo("combat") == 0)
            goal = 2;
        else if (g.compareTo("collect") == 0)
            goal = 3;
        else if (g.compareTo("score") == 0)
            goal = 4;
        else if (g.compareTo("build") == 0)
            goal = 5;
        else if (g.compareTo("clear") == 0)
            goal = 6;
        else if (g.compareTo("empower") == 0)
            goal = 7;
        else
            goal = 1;
        return this;
    }
}

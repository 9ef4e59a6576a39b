/*
 * Holds an inclusive integer span read from JSON, with its name, channel and load index, and
 * answers membership and end-point tests. Every load also updates one static maximum length shared
 * across all ranges.
 */
package com.solvelix.adventuresmash;

class IndexRange
{
    int                  first = 0;
    int                  last = 0;
    int                  index = 0;
    String                 name = "";
    String                 channel = "";

    /**
     * Static and shared by all instances; only load changes it here, and only upward.
     */
    static int             maxLength = 0;

    public final boolean contains(int ix)
    {
        if(ix>=first && ix<=last)
            return true;
        else
            return false;
    }
    public final int length()
    {
        // Inclusive, so first 2 and last 4 give 3.
        return last - first + 1;
    }
    public final IndexRange load(int newIndex, JsonObject src)
    {
        index = newIndex;

        name = src.getString("nm", "");
        // Channel defaults to "e" when the key is missing.
        channel = src.getString("ch", "e");
        first = src.getInt("f", 0);
        last = src.getInt("l", 0);

        // A reversed span collapses to one index; for example, f 5 and l 3 become 5..5 with length
        // 1.
        if(last < first)
            last = first;

        int len = length();
        if(maxLength==0 || maxLength < len)
            maxLength = len;

        return this;
    }
    public final boolean isLast(int ix)
    {
        if(ix==last)
            return true;
        else
            return false;
    }
    public final boolean isFirst(int ix)
    {
        if(ix==first)
            return true;
        else
            return false;
    }
}

/*
 * Named group of animation frames with a path, a count, and looping and visibility flags. Frames
 * are looked up by exact name with a linear scan, or by index.
 */
package com.solvelix.adventuresmash;

class FrameGroup
{
    public final int getCount()
    {
        return count;
    }

    public final boolean isLooping()
    {
        return looping;
    }

    public final AnimFrame findFrame(String name)
    {
        int count = frames.size();
        for (int i = 0; i < count; i++)
        {
            AnimFrame frame = frames.get(i);
            int nameResult = frame.getName().compareTo(name);
            if (nameResult == 0)
                return frame;
        }
        return null;
    }

    /**
     * Out-of-range indexes, negative or too large, give null instead of throwing.
     */
    public final AnimFrame getFrame(int i)
    {
        return i >= 0 && i < frames.size() ? frames.get(i) : null;
    }

    public final String getName()
    {
        return name;
    }

    public final String getPath()
    {
        return path;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    FrameList frames;
    String name;
    String path;
    /**
     * Returned by getCount, while the lookups use frames.size() instead.
     */
    int count;
    boolean looping;
    boolean visible;
}

/*
 * Read-only holder for one animation frame's name, asset path, pixel size, origin point and
 * rotation. Its fields are package-private and are set directly by code in the same package.
 */
package com.solvelix.adventuresmash;

class AnimFrame
{
    public final String getName()
    {
        return name;
    }

    public final String getPath()
    {
        return path;
    }

    public final int getWidth()
    {
        return width;
    }

    public final float getOriginX()
    {
        return originX;
    }

    public final int getHeight()
    {
        return height;
    }

    public final float getOriginY()
    {
        return originY;
    }

    public final float getRotation()
    {
        return rotation;
    }
    String name;
    String path;
    int width;
    float originX;
    int height;
    float originY;
    float rotation;
}

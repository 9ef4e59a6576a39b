/*
 * Something advanced each frame through update, which receives the frame's delta.
 */
package com.solvelix.adventuresmash;

interface Updatable
{
    int update(float delta);
}

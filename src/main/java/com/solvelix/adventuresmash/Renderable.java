package com.solvelix.adventuresmash;

/**
 * A scene node that takes numbered events with three arguments.
 */
interface Renderable
{
    int onMessage4(int message, TouchEvent first, TouchEvent second, TouchEvent third);
}

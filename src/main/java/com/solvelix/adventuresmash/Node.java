package com.solvelix.adventuresmash;

/**
 * Receiver of numbered events with up to three boxed arguments; the timed actions (GameNode) take
 * them through layout.
 */
interface Node
{
    int layout(int event, TouchEvent first, TouchEvent second, TouchEvent third);
}

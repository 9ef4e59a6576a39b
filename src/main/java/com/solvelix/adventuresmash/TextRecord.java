/*
 * Plain record of four display strings and an integer rank.
 */
package com.solvelix.adventuresmash;

class TextRecord
{
    public final TextRecord getSelf() {return this;}
    String title = "";
    String subtitle = "";
    String caption = "";
    String tooltip = "";
    int rank = 0;
}

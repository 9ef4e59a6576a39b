package com.solvelix.adventuresmash;

/**
 * A scene a lesson or tutorial runs in: the battle or the map. The two name the same facts
 * differently; each default passes on to the other name, so whichever one a scene implements
 * answers.
 */
interface GameHost
{
    Widget findWidget(String widgetId);

    Board getBoard();

    boolean isReady();

    default String getDisplayName() { return getHostName(); }
    default String getHostName() { return ""; }
    default String getIconPath() { return getHostTag(); }
    default String getHostTag() { return ""; }
    default int getRank() { return getCurrentLevel(); }
    default int getCurrentLevel() { return 0; }
    default int getLevel() { return getHostType(); }
    default int getHostType() { return 0; }
    default int getScore() { return getHostFlags(); }
    default int getHostFlags() { return 0; }
    default boolean isActive() { return isHostReady(); }
    default boolean isHostReady() { return false; }
    default int finishTurn() { return 0; }
    default int runCheat(String cheat) { return 0; }
    int getCount(String tagName);
}

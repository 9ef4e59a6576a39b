package com.solvelix.adventuresmash;

/**
 * The current scene and the ones before and after it in a change of scene (see
 * ScreenManager.register).
 */
class SceneDirector
{
    static BaseScreen previous = null;
    static BaseScreen current = null;
    static BaseScreen next = null;

    public static BaseScreen getPreviousScene()
    {
        return previous;
    }

    public static BaseScreen getNextScene()
    {
        return next;
    }

    public static BaseScreen getCurrentScene()
    {
        return current;
    }

    public static String getLastSceneName()
    {
        return previous != null ? previous.getSceneName() : "";
    }
}

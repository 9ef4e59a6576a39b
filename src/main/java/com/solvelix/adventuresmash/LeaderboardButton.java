/*
 * An icon-bar button that shows progress and rank for the current chapter, where chapter 0 stands
 * for all chapters. attachTo registers it and filter builds its widgets; onGraphic then anchors
 * the ordinal suffix to the rank label. onUpdate enables the button once the level cap is
 * positive. While active, it rebuilds the text only when the rank or level differs from the cached
 * values, which onVisibility resets to force a redraw.
 */
package com.solvelix.adventuresmash;

class LeaderboardButton extends SceneNode
{
    /**
     * Both start at -1, so the first active update always writes the labels.
     */
    int lastLevel = (-1);
    int lastRank = (-1);

    @Override
    public final int onUpdate(float dt)
    {
        // Turns the button on once and never off here.
        if (!enabled && (GameState.getLevelCapped(false) > 0))
            setEnabled(true);

        if (active)
        {
            Widget root = getGraphic();

            if (root != null)
            {
                int level = GameState.getCharacterId();

                // A negative rank hides the rank label below.
                int rank = TableRegistry.findFlaggedIndex(level);

                if ((lastRank != rank) || (lastLevel != level))
                {
                    lastRank = rank;
                    lastLevel = level;

                    int numMax = 0;
                    int numNow = 0;

                    // For the all page, the maximum is 3 per level, e.g. getMaxLevel() of 9 gives
                    // 30, and the stage totals are summed.
                    if (level <= 0)
                    {
                        int maxStage = GameState.getStageLimit();

                        numMax = 3 * (GameState.getMaxLevel() + 1);

                        for (int n = 0; n < maxStage; ++n)
                            numNow += GameState.getStageLifeTotal(n);
                    }
                    else
                    {
                        // For a chapter, the maximum is 3 times the chapter length, e.g. length 5
                        // gives 15; the chapter uses rule index level-1.
                        numMax = BoardRules.getChapterClamped(lastLevel - 1).length();
                        numMax *= 3;

                        numNow = GameState.getStageLifeTotal(lastLevel - 1);
                    }

                    // Shows the count as "now/max" after a symbol prefix, e.g. 12 of 15.
                    root.findText(56, true).setText("\u2206" + String.valueOf(numNow) + "/" + String.valueOf(numMax));

                    Widget label = root.findText(52, true);

                    if (lastRank >= 0)
                    {
                        label.setVisible(true);
                        label.setText(String.valueOf(lastRank));
                        // The suffix text, id 53, sits inside the rank label, so hiding the label
                        // hides both.
                        label.findText(53, false).setText(MiscUtils.formatOrdinal(lastRank, false));
                    }
                    else
                    {
                        label.setVisible(false);
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public final int onGraphic(Widget graphic)
    {
        Widget label = graphic.findText(52, true);

        label.setAutoSize(true);

        // Keeps the suffix placed beside the auto-sized rank number.
        AnchorLayout.attach(label.findText(53, true), label, 10, (-0.15f), 0, 0);

        return 0;
    }

    public final LeaderboardButton attachTo(NodeScene scene)
    {
        super.attachToScene(scene, 8, "leaderboard");

        setKind(5);

        setFrame(50);

        setEnabled(GameState.getLevelCapped(false) > 0);

        return this;
    }

    @Override
    public final Widget2 filter(Widget2 bg, boolean icon)
    {
        // The group id 50 is the same number attachTo passes to setFrame.
        Widget2 button = Widget2.addGroup(bg, 0, 4, 106, 106, 108, 50).setInitiallyVisible(false);

        Widget2 face = Widget2.addButton(button, 0, 0, 106, 106, 0, 51, "art/button_leaderboard", "button_1", true, 0, false).setPivot(0.5f, 0.5f);
        // Rank label 52 starts hidden; onUpdate shows it when a rank exists.
        Widget2 label1 = Widget2.addText(face, -5, 18, 22, 22, 30, 52, "XXX", "hdr", 22, 0xffffff, 9, 0, false).setInitiallyVisible(false).setPivot(0.5f, 0.5f);
        Widget2.addText(label1, 0, 10, 12, 18, 30, 53, "XXX", "txt", 12, 0xffffff, 9, 1, false).setPivot(0, 1);

        Widget2.addText(button, -3, -5, 106, 20, 12, 56, "15/15", "hdr", 18, 0xffffff, 9, 0, false);

        return button;
    }

    @Override
    public final int onVisibility(boolean now)
    {
        // Clearing lastLevel forces onUpdate to rewrite the labels on its next active pass.
        lastLevel = -1;

        return 0;
    }
}

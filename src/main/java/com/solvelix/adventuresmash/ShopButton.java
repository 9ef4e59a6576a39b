/*
 * A scene node for a shop button, attached under its parent as "shop" with frame 90 and kept
 * disabled until onUpdate sees it hidden while GameState.getLevelCapped(false) is positive.
 */
package com.solvelix.adventuresmash;

class ShopButton extends SceneNode
{
    @Override
    public final int onUpdate(float delta)
    {
        if (!isVisible() && GameState.getLevelCapped(false) > 0)
            setEnabled(true);

        return 0;
    }

    public final ShopButton setup(SceneNode parent)
    {
        super.attachTo(parent, 1048576, "shop");
        setFrame(90);
        setEnabled(false);
        return this;
    }

    @Override
    public final Widget2 filter(Widget2 parent, boolean append)
    {
        // The group starts hidden, and its button and label share id 90, the value that setup
        // passes to setFrame.
        Widget2 m = Widget2.addGroup(parent, 0, 0, 106, 106, 30, 90).setVisible(false);
        Widget2.addLabel(Widget2.addButton(m, 0,  0, 106, 106, 0, 90, "art/button_shop", "button_1", true, 0.0f, false).setPivot(0.5f, 0.5f), -1, 57, 106, 22, 26, 90, "SHOP", "hdr", 22, 0xFFFFFF, 9, 0, false);
        return m;
    }

}

/*
 * Scene node for a social activity button, created disabled. onUpdate enables it once it is not
 * visible, ServiceFacade reports initialized and GameState's capped level is above 0. filter wraps
 * the widget in a non-interactive group holding one image anchored at its centre.
 */
package com.solvelix.adventuresmash;

class SocialButton extends SceneNode
{
    @Override
    public final int onUpdate(float deltaTime)
    {
        if (!isVisible() && ServiceFacade.initialized && GameState.getLevelCapped(false) > 0)
            setEnabled(true);
        return 0;
    }
    public final SocialButton initSocialButton(SceneNode parent)
    {
        super.attachTo(parent, 0x4000, "get social activity");
        setFrame(420);
        setEnabled(false);
        return this;
    }
    @Override
    public final Widget2 filter(Widget2 widget, boolean enabled)
    {
        widget = Widget2.createGroup(widget, 0, 0, 106, 100, 24, 420).setInteractive(false);
        Widget2.createImage(widget, 0, 0, 106, 106, 24, 421, "art/button_activity", "button_1", true, 0, false).setAnchor((float)0.5, (float)0.5);
        return widget;
    }
}

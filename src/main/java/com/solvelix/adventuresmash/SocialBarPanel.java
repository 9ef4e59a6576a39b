/*
 * Builds the social bar: setup registers the node and creates its social, badge and invites
 * children. filter builds a background panel with a nine-slice sprite tagged 400. onStart and
 * onLayoutDone later find that sprite by tag and stretch its height to fit the number of active
 * entries.
 */
package com.solvelix.adventuresmash;

class SocialBarPanel extends SceneNode {
    public final SocialBarPanel setup(NodeScene scene) {
        // Registers under flag 8192. The frame id 400 set below is the same tag the background
        // sprite gets in filter.
        super.attachToScene(scene, 8192, "get social bar");
        setKind(5);
        setLayoutMode(5);
        setFrame(400);
        // Each child is given this panel as its parent.
        new SocialButton().initSocialButton(this);
        new BadgeNode().attachBadge(this);
        new SocialInvitesButton().init(this);
        return this;
    }

    @Override
    public final Widget2 filter(Widget2 parent, boolean active) {
        Widget2 base = Widget2.createPanel(parent, 0.0f, -10.0f, 424.0f, 106.0f, 124, 400).setInteractive(false);
        // The nine-slice carries tag 400, and the lookups in onStart and onLayoutDone depend on
        // that tag. Depth -1 keeps it behind the children.
        Widget2.addNineSlice(base, 0.0f, 5.0f, 100.0f, 70.0f, 30, 400,
                "art/panel_buttons", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setInteractive(false)
                .setDepth(-1).setAnchor(0.5f, 0.5f);
        return base;
    }

    @Override
    public final int onStart() {
        if (isActive()) {
            // The count of active entries is stored in slotY. The background is only resized when
            // more than one entry is active.
            slotY = countActive();
            if (slotY > 1) {
                Widget gfx = getGraphic();
                if (gfx != null) {
                    NineSliceSprite bg = gfx.findSprite(400, true);
                    if (bg != null) {
                        Widget2 tpl = bg.getTemplate();
                        // Height is a quarter cell taller than the entry count. For example, 3
                        // active entries with a cell height of 40 give 3.25 * 40 = 130.
                        float h = (((float) slotY) + 0.25f) * tpl.getCellHeight();
                        // Pending actions are cleared first, so an earlier resize does not fight
                        // the new height.
                        bg.clearActions(512, 100, true);
                        bg.playAnimation("", 0.25f, false);
                        bg.setHeight(h);
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public final int onLayoutDone(int arg) {
        Widget gfx = getGraphic();
        if (gfx != null) {
            NineSliceSprite bg = gfx.findSprite(400, true);
            if (bg != null) {
                // One entry or none uses the four-argument playAnimation and leaves the height
                // untouched.
                if (arg <= 1) {
                    bg.playAnimation("", 0.25f, false, false);
                } else {
                    Widget2 tpl = bg.getTemplate();
                    // Same height rule as onStart, using the count passed in arg.
                    float h = (((float) arg) + 0.25f) * tpl.getCellHeight();
                    bg.playAnimation("", 0.25f, false);
                    // Animate the resize when the panel is shown, otherwise apply it directly
                    if (bg.isShown()) {
                        MoveToAction.create(bg, h, tpl.getCellWidth(), 0.3f, 2);
                    } else {
                        bg.setHeight(h);
                    }
                }
            }
        }
        return 0;
    }
}

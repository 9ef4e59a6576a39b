/*
 * Shows a mission label bubble at a slot index. attach stores the texts, calls removeTimer on that
 * mission's tile and hands itself to WorldMap.addEffect; detach releases the bubble and calls
 * addTimer, the reverse step. createSprite fills the bubble, and updateScale follows the map's
 * scrollSpeed.
 */
package com.solvelix.adventuresmash;

class MapLabel {
    Widget sprite = null;
    int slotIndex = 0;
    String title = "";
    String subtitle = "";

    public final int release() {
        if (this.sprite != null) {
            WorldMap.instance.releaseBubble(this.sprite);
            this.sprite = null;
        }
        return 0;
    }

    public final MapLabel attach(int slotIdx, String titleText, String subtitleText) {
        this.slotIndex = slotIdx;
        this.title = titleText;
        this.subtitle = subtitleText;
        // A missing mission or tile skips the timer call.
        MapLevelNode mission = WorldMap.instance.getMission(this.slotIndex);
        if (mission != null) {
            UiWidget tile = mission.tile;
            if (tile != null) {
                tile.removeTimer(this);
            }
        }
        WorldMap.instance.addEffect(this);
        return this;
    }

    public final int detach() {
        release();
        MapLevelNode mission = WorldMap.instance.getMission(this.slotIndex);
        if (mission != null) {
            UiWidget tile = mission.tile;
            if (tile != null) {
                tile.addTimer(this);
            }
        }
        return 0;
    }

    public final int updateScale() {
        if (this.sprite != null) {
            float scale = WorldMap.getInstance().scrollSpeed;
            this.sprite.setScale(scale, scale);
        }
        return 0;
    }

    public final int createSprite() {
        if (this.sprite == null) {
            this.sprite = WorldMap.instance.obtainSprite();
            // Positioned at the slot's mission edge, converted to screen coordinates.
            Vec2 pos = WorldMap.instance.getMissionEdge(this.slotIndex);
            this.sprite.setPosition(WorldMap.instance.toScreenX(pos.x), WorldMap.instance.toScreenY(pos.y));
            if (this.title.compareTo("") != 0) {
                this.sprite.getTextField(452, true).setText(this.title);
            }
            // The subtitle shows only after ServiceFacade has started, when it is non-empty and
            // differs from the current game session; otherwise the overlay text is cleared and
            // field 454 is hidden.
            if (ServiceFacade.started && this.subtitle.length() != 0 && this.subtitle.compareTo(GameState.getGameSession()) != 0) {
                this.sprite.getOverlayField(452, true).setText(this.subtitle);
                this.sprite.getTextField(454, true).setVisible(true);
            } else {
                this.sprite.getOverlayField(452, true).setText("");
                this.sprite.getTextField(454, true).setVisible(false);
            }
            updateScale();
        }
        return 0;
    }
}

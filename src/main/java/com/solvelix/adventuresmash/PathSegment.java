/*
 * Shows a half-transparent flag for one point of a mission path and lets that point be edited.
 * init stores the point, its index and the previous point, builds the sprite and registers the
 * segment with WorldMap.addButton. setX and setY write into the PooledPoint held by the owning
 * node's path, then reset and refresh the map. When a previous point exists, a clipping modifier
 * in slot 0 is aimed at it on every updateSprite.
 */
package com.solvelix.adventuresmash;

class PathSegment {
    Widget sprite = null;
    PooledPoint point = null;
    PooledPoint previousPoint = null;
    int index = 0;

    public final int removeSprite() {
        if (sprite != null) {
            sprite.destroy();
            sprite = null;
        }
        return 0;
    }


    /**
     * Only a real change touches the map: the point is edited in place, then WorldMap resets its
     * buttons and refreshes the stage.
     */
    public final int setX(float _x) {
        if (point.x != _x) {
            point.x = _x;
            WorldMap.instance.resetButtons();
            WorldMap.instance.refreshStage(true);
        }
        return 0;
    }


    public final PathSegment init(PooledPoint pointInfo, int _index, PooledPoint prevPointInfo) {
        point = pointInfo;
        previousPoint = prevPointInfo;
        index = _index;
        addSprite();
        WorldMap.instance.addButton(this);
        return this;
    }


    public final boolean containsPoint(float _x, float _y) {
        return sprite != null && sprite.hitTest(_x, _y, 0, 0);
    }

    public final int dispose() {
        removeSprite();
        return 0;
    }


    public final int setY(float _y) {
        if (point.y != _y) {
            point.y = _y;
            WorldMap.instance.resetButtons();
            WorldMap.instance.refreshStage(true);
        }
        return 0;
    }


    public final int updateSprite() {
        if (sprite != null) {
            sprite.setPosition(WorldMap.instance.toScreenX(point.x), WorldMap.instance.toScreenY(point.y));

            // Clip the flag towards the previous point of the path
            ClippingSprite clipSprite = StringUtils.cast(ClippingSprite.class, sprite.getModifier(0));
            if (clipSprite != null && previousPoint != null) {
                // The clip target is the previous point, relative to the flag offset by half its
                // width and its full height. For example, a previous point at screen x 100 and a
                // flag at 150 with width 40 give dx = 100 - 150 + 20 = -30.
                final float dx = WorldMap.instance.toScreenX(previousPoint.x) - sprite.getX() + sprite.getWidth() / 2.0f;
                final float dy = WorldMap.instance.toScreenY(previousPoint.y) - sprite.getY() + sprite.getHeight();
                clipSprite.setClip(sprite.getWidth() / 2.0f, sprite.getHeight(), dx, dy);
            }
        }

        return 0;
    }


    /**
     * Sets size 40 by 40 and alpha 0.5. The clip modifier is added only when previousPoint is set,
     * so init must store previousPoint before it calls addSprite.
     */
    public final int addSprite() {
        if (sprite == null) {
            sprite = WorldMap.instance.createBubbleLabel();

            sprite.setSize(40, 40);
            sprite.setAlpha(0.5f);
            sprite.setImage("art/developer/path_flag");
            if (previousPoint != null) {
                ClippingSprite.create(sprite, 0, 0, 0, 0, 0, 0x00FFFFFF);
            }
            updateSprite();
        }
        return 0;
    }


    public final Widget getSprite() {
        return sprite;
    }


    public final float getX() {
        return point.x;
    }

    public final float getY() {
        return point.y;
    }

}

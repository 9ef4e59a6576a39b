/*
 * Places a marker icon on the world map. load reads its type, unlock level and position, attaches
 * it to the tile under the truncated coordinates and passes it to WorldMap.addMovie. addSprite
 * builds the widget with markerType as the button icon. updateSprite repositions and scales it,
 * and shows or hides it by comparing the capped level with level. setX and setY keep tile matched
 * to the coordinates.
 */
package com.solvelix.adventuresmash;

/**
 * A marker on the map. It is shown once its level is reached; before that it
 * is only shown, dimmed, in pan mode.
 */


class MapMarker {
    UiWidget tile = null;
    Widget sprite = null;
    String markerType = "";
    int level = 0;
    float x = 0;
    float y = 0;


    public final int removeSprite() {
        if (sprite != null) {
            sprite.destroy();
            sprite = null;
        }
        return 0;
    }



    /**
     * Crossing a tile boundary calls addOverlay on the old tile and removeOverlay on the new one,
     * without repositioning the sprite. A move inside the same tile, such as x from 2.1 to 2.9,
     * calls updateSprite instead.
     */
    public final int setX(float _x) {
        if (x != _x) {
            x = _x;
            UiWidget newTile = WorldMap.instance.getTile((int) x, (int) y);

            if (newTile != tile) {
                if (tile != null) {
                    tile.addOverlay(this);
                }

                tile = newTile;

                if (tile != null) {
                    tile.removeOverlay(this);
                }
            } else {
                updateSprite();
            }
        }
        return 0;
    }


    public final MapMarker load(JsonObject json) {
        markerType = json.getString("c", "");
        level = json.getInt("lvl", 0);

        x = FloatParser.toFloat(json.getInt("x", 0), false);
        y = FloatParser.toFloat(json.getInt("y", 0), false);
        // When there is no tile under (int) x, (int) y, the marker is not passed to addMovie.
        tile = WorldMap.instance.getTile((int)x, (int)y);
        if (tile != null) {
            tile.removeOverlay(this);

            WorldMap.instance.addMovie(this);
        }
        return this;
    }


    public final boolean containsPoint(float _x, float _y) {
        boolean flag = false;
        if (sprite != null) {
            Widget labelButton = sprite.findButton(471, false);
            flag = labelButton.hitTest(_x,_y,0,0);
        }
        return flag;
    }


    /**
     * tile is cleared and the sprite destroyed even when no tile was attached.
     */
    public final int removeFromMap() {
        if (tile != null) {
            tile.addOverlay(this);
        }
        tile = null;
        removeSprite();
        return 0;
    }


    /**
     * Same as setX, for the y axis.
     */
    public final int setY(float _y) {
        if (y != _y) {
            y = _y;
            UiWidget newTile = WorldMap.instance.getTile((int) x, (int) y);

            if (newTile != tile) {
                if (tile != null) {
                    tile.addOverlay(this);
                }

                tile = newTile;

                if (tile != null) {
                    tile.removeOverlay(this);
                }
            } else {
                updateSprite();
            }
        }
        return 0;
    }


    /**
     * Example: with level 5 and the player at level 3, pan mode shows the button disabled at alpha
     * 0.5, and outside pan mode the button is hidden.
     */
    public final int updateSprite() {
        if (sprite != null) {
            sprite.setPosition(WorldMap.instance.toScreenX(x), WorldMap.instance.toScreenY(y));
            final float bulletScale = WorldMap.getInstance().scrollSpeed;
            sprite.setScale(bulletScale, bulletScale);
            Widget button = sprite.findButton(471, false);
            if (GameState.getLevelCapped(true) >= level) {
                button.setVisible(true);
                button.setAlpha(1.0f);
                button.setDisabled(false);
            } else {
                if (WorldMap.instance.panMode) {
                    button.setVisible(true);
                    button.setAlpha(0.5f);
                    button.setDisabled(true);
                } else {
                    button.setVisible(false);
                    button.setDisabled(true);
                }
            }
        }
        return 0;
    }


    public final int addSprite() {
        if (sprite == null) {
            sprite = WorldMap.instance.createLeftSprite();
            Widget button = sprite.findButton(471, false);
            button.setIcon(markerType);
            button.setHitScale(0.1f);
            updateSprite();
        }
        return 0;
    }


    public final Widget getSprite() {
        return sprite != null ? sprite.findButton(471, false) : null;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }
}

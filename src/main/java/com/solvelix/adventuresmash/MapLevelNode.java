/*
 * Represents one mission pin on the world map. load reads its id, position, offsets, flags, pin
 * character and path points from JSON, ties the node to the tile under its truncated coordinates,
 * and registers it with WorldMap.instance under its id. addSprite takes a widget from the map and
 * updatePinVisuals styles it by comparing id with GameState's capped level; removeSprite hands the
 * widget back. setX and setY keep tile matched to the current coordinates, and the path stack
 * feeds the PathSegment flags built by addPathPoint and rebuildPathSegments. Every method works
 * against WorldMap.instance, so the map must exist before load runs.
 */
package com.solvelix.adventuresmash;

class MapLevelNode {
    UiWidget tile = null;
    float x = 0;
    float y = 0;
    Widget sprite = null;
    int id = 0;
    float offsetX = 0;
    float offsetY = 0;

    boolean flagged = false;
    boolean tracked = false;
    String pin = "";
    /**
     * Path points in load order; each PathSegment built from this node keeps a reference to the
     * same PooledPoint objects.
     */
    IndexedStack path = new IndexedStack().self();

    public final MapLevelNode load(JsonObject json) {
        int index;

        id = json.getInt("id", 0);


        x = FloatParser.toFloat(json.getInt("x", 0), false);
        y = FloatParser.toFloat(json.getInt("y", 0), false);

        offsetX = FloatParser.toFloat(json.getInt("ox", 0), false);
        offsetY = FloatParser.toFloat(json.getInt("oy", 0), false);


        flagged = json.getBoolean("f", false);
        tracked = json.getBoolean("t", false);
        pin = json.getString("pin", "explorer");
        // A pin index, when present, overrides the pin name
        index = json.getInt("pi", -1);
        // Only the indices 0, 1 and 2 map to names. The default -1, or any other value, keeps the
        // string read from "pin"; for example, pin "space" with pi 0 becomes "explorer".
        if (index == 0)
            pin = "explorer";
        else if (index == 1)
            pin = "knight";
        else if (index == 2)
            pin = "space";


        // A missing "path" leaves the stack as it is; each entry becomes a pooled point whose kind
        // "a" defaults to 1.
        JsonArray pathInfo = json.getArray("path");
        if (pathInfo != null) {
            index = pathInfo.size();
            for (int i = 0; i < index; ++i) {
                PooledPoint p = new PooledPoint().asPooled();

                JsonObject pointInfo = pathInfo.getObject(i);
                p.x = FloatParser.toFloat(pointInfo.getInt("x", 0), false);
                p.y = FloatParser.toFloat(pointInfo.getInt("y", 0), false);
                p.kind = pointInfo.getInt("a", 1);
                path.push(p);
            }
        }

        // The tile lookup truncates the coordinates, so (3.7, 2.2) looks up tile (3, 2). When
        // there is no tile there, the node is neither attached nor registered through setMission.
        tile = WorldMap.instance.getTile((int) x, (int) y);
        if (tile != null) {
            tile.removeComponent(this);
            WorldMap.instance.setMission(this, id);
        }
        return this;
    }

    /**
     * Returns child widget 410 of the sprite, or null before addSprite or after removeSprite.
     */
    public final Widget getSprite() {
        if (sprite != null)
            return sprite.findWidget(410, false);
        return null;
    }


    /**
     * Appends a point of kind 1 and builds its flag. The segment index is the point's position in
     * the path, and the segment is linked to the point before it, so the first point gets no
     * previous point. For example, with two points already stored, the new point gets index 2 and
     * links to index 1.
     */
    public final PathSegment addPathPoint(float x, float y) {
        // (0, 0) stands for the centre of the current view
        if (x == 0 && y == 0) {
            x = WorldMap.instance.getCenterX();
            y = WorldMap.instance.getCenterY();
        }

        PooledPoint p = PooledPoint.obtain(x, y, 1);
        path.push(p);
        PathSegment ret;

        if (path.size() > 1)
            ret = new PathSegment().init(p, path.size() - 1, (path.get(path.size() - 2)));
        else
            ret = new PathSegment().init(p, path.size() - 1, null);

        WorldMap.instance.refreshStage(true);
        return ret;
    }


    /**
     * Changes x and keeps tile matched to the truncated coordinates. Crossing a tile boundary,
     * such as 3.8 to 4.1, calls addComponent on the old tile and removeComponent on the new one. A
     * move within one tile, such as 3.2 to 3.8, instead rebuilds an existing sprite so that
     * addSprite places it at the new position. Setting the same value does nothing.
     */
    public final int setX(float _x) {
        if (x != _x) {
            x = _x;
            UiWidget newTile = WorldMap.instance.getTile((int) x, (int) y);

            if (newTile != tile) {
                if (tile != null) {
                    tile.addComponent(this);
                }

                tile = newTile;

                if (tile != null) {
                    tile.removeComponent(this);
                }


            } else {
                if (sprite != null) {
                    removeSprite();
                    addSprite();
                }
            }
            // WorldMap is notified after every real change, in either branch.
            WorldMap.instance.addUnequippedWeapons();
        }
        return 0;
    }


    /**
     * The glow must be detached while sprite is still set, because getSprite reads that field; the
     * widget is then handed back through releaseMissionSprite.
     */
    public final int removeSprite() {
        if (sprite != null) {
            if (WorldMap.instance.selectedMission == this) {
                WorldMap.instance.detachEffect(getSprite());
            }
            WorldMap.instance.releaseMissionSprite(sprite);
            sprite = null;
        }
        return 0;
    }


    /**
     * Same tile handling as setX, for the y axis.
     */
    public final int setY(float _y) {
        if (y != _y) {
            y = _y;
            UiWidget newTile = WorldMap.instance.getTile((int) x, (int) y);

            if (newTile != tile) {
                if (tile != null) {
                    tile.addComponent(this);
                }

                tile = newTile;

                if (tile != null) {
                    tile.removeComponent(this);
                }
            } else {
                if (sprite != null) {
                    removeSprite();
                    addSprite();
                }
            }
            WorldMap.instance.addUnequippedWeapons();
        }
        return 0;
    }

    public final int copyPosition(Vec2 pos) {
        pos.x = x;
        pos.y = y;
        return 0;
    }
    public final int getPosition(Vec2 pos) {
        pos.x = x;
        pos.y = y;
        return 0;
    }

    /**
     * Leaves pos untouched when there is no sprite, so callers keep their previous values.
     */
    public final int getSpritePosition(Vec2 pos) {
        if (sprite != null) {
            pos.x = sprite.getAbsoluteX();
            pos.y = sprite.getAbsoluteY();
        }
        return 0;
    }


    /**
     * Only button 413 inside foreground 410 counts for hits. The margins are minus a quarter of
     * the button's size, for example -20 and -10 for an 80 by 40 button.
     */
    public final boolean containsPoint(float _x, float _y) {
        boolean res = false;
        if (sprite != null) {
            Widget foreGround = sprite.findWidget(410, false);
            if (foreGround != null) {
                Widget button = foreGround.findButton(413, false);
                res = button.hitTest(_x, _y, -button.getWidth() / 4.0f, -button.getHeight() / 4.0f);
            }
        }
        return res;
    }


    /**
     * Detaches the node from its tile and clears the mission slot for id. clearMission runs even
     * when tile is already null, as for a node whose load found no tile.
     */
    public final int removeFromMap() {
        if (tile != null) {
            tile.addComponent(this);

            tile = null;
        }
        WorldMap.instance.clearMission(id);
        return 0;
    }


    public final int setOffsetX(float _offsetX) {
        offsetX = _offsetX;
        return 0;
    }

    public final int setOffsetY(float _offsetY) {
        offsetY = _offsetY;
        return 0;
    }

    /**
     * Clears the map's button queue first, then creates one PathSegment per point; each init
     * registers itself through WorldMap.addButton. The first segment gets no previous point, and
     * each later one links to the point before it.
     */
    public final int rebuildPathSegments() {
        WorldMap.instance.clearButtonQueue();
        PooledPoint previous = null;
        for (int i = 0; i < path.size(); i++) {
            new PathSegment().init(path.get(i), i, previous);
            previous = path.get(i);
        }
        return 0;
    }

    /**
     * Styles the pin by comparing id with the capped level. When they are equal it shows the
     * current pin; a higher id shows a disabled locked pin; a lower id shows a played pin with
     * state 3 and a star row. For example, at level 7, node 4 is played, node 7 is current and
     * node 9 is locked. Effect 422 is hidden at the start of every call, so only the blinking
     * branch shows it.
     */
    public final int updatePinVisuals() {
        float bulletScale = WorldMap.getInstance().scrollSpeed;
        if (sprite != null) {
            Widget foreGround = sprite.findWidget(410, false);
            if (foreGround != null) {

                final int currentLevel = GameState.getLevelCapped(true);
                Widget button = foreGround.findButton(413, false);
                Widget effect = foreGround.findEffect(422, false);
                if (effect != null) {
                    effect.setVisible(false);
                }

                button.setHitScale(0.1f);
                boolean showStars = false;
                if (currentLevel == id) {
                    // While a reward is focused outside pan mode, the current pin is drawn static,
                    // without the blink or the squash animation.
                    if (WorldMap.instance.focusedReward != null && WorldMap.instance.panMode == false) {
                        button.setText("art/map_pin_current");
                        button.setDisabled(false);
                        button.setScale(1.0f, 1.0f);
                        button.setAlignment(40, 100, true);
                        sprite.setScale(bulletScale, bulletScale);
                        sprite.setState(-1);
                    } else if ((id == 0 || id == 3) && effect != null) {
                        effect.setVisible(true);
                        float new_x = 0.07f;
                        float new_y = 0.07f;
                        BlinkingSprite.create(effect, 0, new_x, new_y, 0.6f, 196608);


                        button.setText("art/map_pin_current");
                        button.setDisabled(false);
                        button.setScale(1.0f, 1.0f);
                        button.setAlignment(40, 100, true);
                        sprite.setScale(bulletScale, bulletScale);
                        sprite.setState(-1);
                    } else {
                        button.setText("art/map_pin_current");
                        button.setDisabled(false);
                        sprite.setScale(1.0f, 1.0f);
                        button.setAlignment(40, 100, true);
                        button.setScale(1.06f * bulletScale, 0.93f * bulletScale);
                        TimedSprite.spawnAt(button, 1, 0.94f * bulletScale, 1.07f * bulletScale, 1.5f, 0x00FFFFFF, 393216);
                        sprite.setState(-1);
                        if (WorldMap.instance.panMode) {
                            rebuildPathSegments();
                        }
                    }
                } else if (currentLevel < id) {
                    button.setText("art/map_pin_locked");
                    button.setDisabled(true);
                    button.setAlignment(40, 100, true);
                    sprite.setScale(bulletScale, bulletScale);
                    button.setScale(1.0f, 1.0f);
                    sprite.setState(-1);
                } else {
                    showStars = true;
                    button.setText("art/map_pin");
                    button.setDisabled(false);
                    button.setAlignment(40, 100, true);
                    sprite.setScale(bulletScale, bulletScale);
                    button.setScale(1.0f, 1.0f);
                    sprite.setState(3);
                }

                // Pan mode ignores the saved record: every passed level shows all three star
                // effects and image 421, and every other level shows none.
                if (WorldMap.instance.panMode) {
                    if (currentLevel > id) {
                        foreGround.findEffect(417, false).setVisible(true);
                        foreGround.findEffect(416, false).setVisible(true);
                        foreGround.findEffect(418, false).setVisible(true);
                        foreGround.findEffect(418, false).setImage("art/map_stars3");
                        foreGround.findImage(421, false).setVisible(true);
                    } else {
                        foreGround.findEffect(417, false).setVisible(false);
                        foreGround.findEffect(416, false).setVisible(false);
                        foreGround.findEffect(418, false).setVisible(false);
                        foreGround.findImage(421, false).setVisible(false);
                    }
                } else {
                    if (showStars) {
                        // Star counts 0 to 3 pick the matching art/map_stars image, and only three
                        // stars show image 421. Any other count leaves effect 418 as it was.
                        final int numSlots = GameState.getLevelStars(id);

                        if (numSlots == 0) {
                            foreGround.findEffect(418, false).setVisible(true);
                            foreGround.findEffect(418, false).setImage("art/map_stars0");
                            foreGround.findImage(421, false).setVisible(false);
                        } else if (numSlots == 1) {
                            foreGround.findEffect(418, false).setVisible(true);
                            foreGround.findEffect(418, false).setImage("art/map_stars1");
                            foreGround.findImage(421, false).setVisible(false);
                        } else if (numSlots == 2) {
                            foreGround.findEffect(418, false).setVisible(true);
                            foreGround.findEffect(418, false).setImage("art/map_stars2");
                            foreGround.findImage(421, false).setVisible(false);
                        } else if (numSlots == 3) {
                            foreGround.findEffect(418, false).setVisible(true);
                            foreGround.findEffect(418, false).setImage("art/map_stars3");
                            foreGround.findImage(421, false).setVisible(true);
                        }

                        // Effects 416 and 417 follow GameState.hasCompletedTaskAt for this id.
                        if (GameState.hasCompletedTaskAt(id)) {
                            foreGround.findEffect(416, false).setVisible(true);
                            foreGround.findEffect(417, false).setVisible(true);
                        } else {
                            foreGround.findEffect(416, false).setVisible(false);
                            foreGround.findEffect(417, false).setVisible(false);
                        }
                    } else {
                        foreGround.findEffect(417, false).setVisible(false);
                        foreGround.findEffect(416, false).setVisible(false);
                        foreGround.findEffect(418, false).setVisible(false);
                        foreGround.findImage(421, false).setVisible(false);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Pin lookups go through BoardRules.getMapCharacter. An unknown pin gives an empty name, scale
     * 1, no animation and the explorer image path.
     */
    public final String getPinName() {
        MapObjectDef mapObjectDef = BoardRules.getMapCharacter(pin);
        return mapObjectDef != null ? mapObjectDef.charName : "";
    }

    public final float getPinScale() {
        MapObjectDef mapObjectDef = BoardRules.getMapCharacter(pin);
        return mapObjectDef != null ? mapObjectDef.scale : 1.0f;
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final boolean isPinAnimated() {
        MapObjectDef mapObjectDef = BoardRules.getMapCharacter(pin);
        return mapObjectDef != null ? mapObjectDef.hasKeys : false;
    }


    public final String getPinImagePath() {
        MapObjectDef mapObjectDef = BoardRules.getMapCharacter(pin);
        return mapObjectDef != null ? mapObjectDef.artPath : "art/map_player_image_explorer";
    }



    /**
     * Does nothing when a sprite is already attached. Otherwise it takes a widget from the map,
     * places it at the screen position of (x, y), hides image 421, tags button 413 with id and
     * labels it id + 1, so mission 0 shows "1".
     */
    public final int addSprite() {
        if (sprite == null) {
            sprite = WorldMap.instance.obtainMissionSprite();
            sprite.setPosition(WorldMap.instance.toScreenX(x), WorldMap.instance.toScreenY(y));

            Widget foreGround = sprite.findWidget(410, false);
            foreGround.findImage(421, false).setActive(false);
            Widget button = foreGround.findButton(413, false);
            button.setTag(id);
            Widget missionNumberText = button.findText(415, false);
            // Smaller text once the shown number has three digits
            if (id >= 99)
                missionNumberText.setTextSize(24.0f);
            else
                missionNumberText.setTextSize(30.0f);
            missionNumberText.setText(String.valueOf(id + 1));

            // A selected mission gets its glow back when its sprite is recreated, matching the
            // detach in removeSprite.
            if (WorldMap.instance.selectedMission == this) {
                WorldMap.instance.addGlow(getSprite());
            }

            updatePinVisuals();
        }


        return 0;
    }

    public final boolean isTracked() {
        return tracked;
    }


    /**
     * Returns the depth of the attached tile, or 0 when the node has no tile.
     */
    public final int getLevel() {
        return tile != null ? tile.depth : 0;
    }


    public final float getOffsetX() {
        return offsetX;
    }

    public final float getOffsetY() {
        return offsetY;
    }

    public final IndexedStack getPath() {
        return path;
    }

}

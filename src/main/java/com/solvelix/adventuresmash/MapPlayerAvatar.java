/*
 * Draws the player's avatar on the world map at a mission. show creates the widget;
 * refreshLevelView dresses it as the character or image named by that mission's pin; animatePath
 * or moveTo place it at the mission's path or anchor point. moveTo with isAnimated false walks the
 * avatar along the path through PathWalker, using the CharacterData that refreshLevelView stored
 * in pathEffect, so the view refresh at the start of moveTo has to come before the walk.
 * levelIndex is the mission the avatar belongs to, while currentIndex records which mission the
 * view was last built for.
 */
package com.solvelix.adventuresmash;

class MapPlayerAvatar {
    Widget sprite = null;
    int levelIndex = -1;
    CharacterData pathEffect = null;
    int currentIndex = -1;
    /**
     * Shared by all instances. When set, the next show that lands on a level other than startLvl
     * places the avatar directly instead of walking it, then clears the flag.
     */
    static boolean pendingFirstReveal = false;

    /**
     * Does nothing while a sprite exists. A negative startLvl falls back to levelIndex, and only
     * when that is still -1 and the capped level is above 0 does the target become the capped
     * level. For example, levelIndex -1 and capped level 5 give target 5, which the avatar walks
     * to unless pendingFirstReveal is set. When the target equals startLvl, the avatar is set at
     * the end of that path with no walk.
     */
    public final int show(int startLvl) {
        if (sprite == null) {
            sprite = WorldMap.instance.createBubble();

            if (startLvl < 0) {
                startLvl = levelIndex;
            }

            int capped;
            if (startLvl == -1 && GameState.getLevelCapped(false) > 0) {
                capped = GameState.getLevelCapped(false);
            } else {
                capped = startLvl;
            }

            refreshLevelView(startLvl);
            if (capped == startLvl) {
                animatePath(capped, true);
            } else if (pendingFirstReveal) {
                animatePath(capped, true);
                pendingFirstReveal = false;
            } else {
                animatePath(capped, false);
                moveTo(capped, false);
            }
        }
        return 0;
    }


    public final boolean isVisible() {
        return !sprite.hasEffect(0);
    }


    /**
     * With animated true, the avatar is set on the last path point. With false, it moves to the
     * first point only for a completed mission, and otherwise keeps its position. Without a path,
     * the anchor of levelIndex is used, not that of targetLevel. The view is then refreshed for
     * targetLevel.
     */
    public final int animatePath(int targetLevel, boolean animated) {
        IndexedStack path = WorldMap.instance.getMissionInfo(targetLevel);
        if (path != null && path.size() > 0) {
            sprite.setAlignment(512, 100, true);
            if (animated) {
                sprite.setPosition(WorldMap.instance.toScreenX(path.get(path.size() - 1).x), WorldMap.instance.toScreenY(path.get(path.size() - 1).y));
            } else if (WorldMap.instance.isMissionCompleted(targetLevel)) {
                sprite.setPosition(WorldMap.instance.toScreenX(path.get(0).x), WorldMap.instance.toScreenY(path.get(0).y));
            }
        } else {
            Vec2 anchorPt = WorldMap.instance.getMissionAnchor(levelIndex);
            sprite.setPosition(WorldMap.instance.toScreenX(anchorPt.x), WorldMap.instance.toScreenY(anchorPt.y));
        }
        refreshLevelView(targetLevel);
        return 0;
    }


    public final boolean containsPoint(float _x, float _y) {
        return sprite != null && sprite.findEffect(442, true).hitTest(_x, _y, 0, 0);
    }


    public final MapPlayerAvatar setLevelIndex(int level) {
        levelIndex = level;
        return this;
    }


    public final int dispose() {
        if (sprite != null) {
            sprite.destroy();
            sprite = null;
            currentIndex = -1;
        }
        return 0;
    }


    /**
     * A non-negative levelNumber picks that mission, and a negative one picks levelIndex. If the
     * view was already built for that mission, nothing is redone. dispose resets currentIndex to
     * -1, so a new sprite is always dressed.
     */
    public final int refreshLevelView(int levelNumber) {
        if (sprite != null) {
            if (levelNumber >= 0) {
                if (currentIndex == levelNumber) {
                    return 0; //Avoid unnecessary work
                }
                currentIndex = levelNumber;
            } else {
                if (currentIndex == levelIndex) {
                    return 0; //Avoid unnecessary work
                }
                currentIndex = levelIndex;
            }

            MapLevelNode mapLevelNode = WorldMap.instance.getMission(currentIndex);
            if (mapLevelNode != null) {
                SpineActor spineActor = sprite.findSpine(443, true);
                Widget effect = sprite.findEffect(442, true);
                // A pin with a character name shows the spine actor and clears the static image;
                // an empty name hides the actor and shows the pin image instead.
                if (mapLevelNode.getPinName().compareTo("") != 0) {
                    if (effect != null) {
                        effect.setImage("");
                    }
                    if (spineActor != null) {
                        spineActor.setVisible(true);
                        CharacterData data = pathEffect = BoardRules.getCharacter(mapLevelNode.getPinName());
                        if (pathEffect != null) {
                            // The spine scale is the map's sprite offset times the character's
                            // scale times the pin's scale, for example 0.5 × 2 × 0.8 = 0.8.
                            float pathSpeed = WorldMap.getInstance().getSpriteOffset();
                            pathSpeed *= data.scale;
                            pathSpeed *= mapLevelNode.getPinScale();

                            String skinName = data.getActiveSkill();
                            // A skin name ending in "_" is completed with "damage0", so "knight_"
                            // becomes "knight_damage0".
                            if (skinName.endsWith("_")) {
                                skinName += "damage0";
                            }
                            spineActor.loadSkeleton(data.spine, data.spine, data.idleAnim, skinName);
                            spineActor.setScale(pathSpeed, pathSpeed);
                            spineActor.setSkin(skinName);
                            spineActor.playAnimation(data.idleAnim, true, -1.0f, false);

                            if (data.attachments != null) {
                                for (AttachmentIterator it = data.attachments.iterator(); it.hasNext(); ) {
                                    it.next().addTo(spineActor);
                                }
                            }
                            spineActor.setFlipped(mapLevelNode.isFlagged());
                        } else {
                            spineActor.setVisible(false);
                            spineActor.resumeAnimation();
                        }
                    }
                } else {
                    pathEffect = null;
                    if (spineActor != null) {
                        spineActor.setVisible(false);
                        spineActor.resumeAnimation();
                    }
                    if (effect != null) {
                        effect.setVisible(true);
                        // Animated pin images get size 0 and the sprite-offset scale; other images
                        // get their natural size at scale 1.
                        if (mapLevelNode.isPinAnimated()) {
                            effect.setSize(0, 0);
                            float pathSpeed = WorldMap.instance.getSpriteOffset();
                            effect.setScale(pathSpeed, pathSpeed);
                        } else {
                            effect.setSize(effect.getImageSize().getWidth(), effect.getImageSize().getHeight());
                            effect.setScale(1.0f, 1.0f);
                        }
                        effect.setImage(mapLevelNode.getPinImagePath());
                        effect.setMirrored(mapLevelNode.isFlagged());
                    }
                }
            }
        }
        return 0;
    }


    /**
     * Acts only when the level changes, in pan mode, or when isAnimated is set. isAnimated true
     * jumps straight to the last path point, or to the anchor when there is no path. False walks
     * the path through PathWalker, starting from the first point for a completed mission, or
     * tweens to the anchor when the mission has no path. A missing mission hides the avatar.
     */
    public final int moveTo(int targetLevel, boolean isAnimated) {
        if (levelIndex != targetLevel || WorldMap.instance.panMode || isAnimated) {
            levelIndex = targetLevel;

            refreshLevelView(-1);

            if (sprite != null) {
                if (WorldMap.instance.getMission(levelIndex) == null) {
                    sprite.setVisible(false);
                    return 0;
                }
                sprite.setVisible(true);

                IndexedStack path = WorldMap.instance.getMissionInfo(levelIndex);
                Vec2 anchorPt = WorldMap.instance.getMissionAnchor(levelIndex);
                if (isAnimated) {
                    sprite.setAlignment(512, 100, true);
                    if (path != null && path.size() > 0) {
                        sprite.setPosition(WorldMap.instance.toScreenX(path.get(path.size() - 1).x), WorldMap.instance.toScreenY(path.get(path.size() - 1).y));
                    } else {
                        sprite.setPosition(WorldMap.instance.toScreenX(anchorPt.x), WorldMap.instance.toScreenY(anchorPt.y));
                    }
                } else {
                    if (path != null && path.size() > 0) {
                        if (WorldMap.instance.isMissionCompleted(levelIndex)) {
                            sprite.setPosition(WorldMap.instance.toScreenX(path.get(0).x), WorldMap.instance.toScreenY(path.get(0).y));
                        }
                        // The walker gets new screen-space points that keep each kind, so the
                        // mission's stored map coordinates stay unchanged. Its speed is 100 ×
                        // level progress ÷ sprite count, so progress 3 with 6 sprites gives 50.
                        PooledPoint[] points = new PooledPoint[path.size()];
                        for (int i = 0; i < path.size(); ++i) {
                            PooledPoint curPoint = path.get(i);
                            points[i] = PooledPoint.obtain(WorldMap.instance.toScreenX(curPoint.x), WorldMap.instance.toScreenY(curPoint.y), curPoint.kind);
                        }
                        PathWalker.create(sprite, points, 100.0F * WorldMap.instance.getLevelProgress() / WorldMap.instance.spriteSet.getSpriteCount(), 65569, sprite.findSpine(443, true), pathEffect);
                    } else {
                        Tweener.moveTo(sprite, WorldMap.instance.toScreenX(anchorPt.x), WorldMap.instance.toScreenY(anchorPt.y), 1.0f, 3);
                    }
                }
            }
        }
        return 0;
    }

    public final Widget getSprite() {
        return sprite != null ? sprite.findEffect(442, true) : null;
    }

    public final int getPosition(Vec2 pos) {
        if (sprite != null) {
            pos.x = sprite.getAbsoluteX();
            pos.y = sprite.getAbsoluteY();
        }
        return 0;
    }


    /**
     * Converts the sprite's local position to tile units. Y is negated, so y = -128 with tileSizeY
     * 64 gives 2.
     */
    public final float getSpriteOffsetX() {
        return sprite.getX() / WorldMap.instance.tileSizeX;
    }


    public final float getSpriteOffsetY() {
        return -(sprite.getY() / WorldMap.instance.tileSizeY);
    }


    /**
     * Returns the image height in tile units, or 0 when there is no sprite or no image size.
     */
    public final float getSpriteHeight() {
        return sprite != null && sprite.findEffect(442, true).getImageSize() != null ? sprite.findEffect(442, true).getImageSize().getHeight() / WorldMap.instance.tileSizeY : 0.0f;
    }


    /**
     * Reads from the mission at levelIndex, returning 0 when that mission is missing.
     */
    public final int getLevelNumber() {
        MapLevelNode levelNode = WorldMap.instance.getMission(levelIndex);
        return levelNode != null ? levelNode.getLevel() : 0;
    }


    public final float getLevelOffsetX() {
        MapLevelNode levelNode = WorldMap.instance.getMission(levelIndex);
        return levelNode != null ? levelNode.getOffsetX() : 0;
    }


    public final float getLevelOffsetY() {
        MapLevelNode levelNode = WorldMap.instance.getMission(levelIndex);
        return levelNode != null ? levelNode.getOffsetY() : 0;
    }


    /**
     * Stores the offset on the current mission and calls moveTo with the same level. Because
     * levelIndex equals the target and isAnimated is false, that call does work only in pan mode.
     */
    public final int setOffsetX(float _offsetX) {
        MapLevelNode levelNode = WorldMap.instance.getMission(levelIndex);
        if (levelNode != null) {
            levelNode.setOffsetX(_offsetX);
        }

        moveTo(levelIndex, false);
        return 0;
    }


    public final int setOffsetY(float _offsetY) {
        MapLevelNode levelNode = WorldMap.instance.getMission(levelIndex);
        if (levelNode != null) {
            levelNode.setOffsetY(_offsetY);
        }

        moveTo(levelIndex, false);
        return 0;
    }
}

/*
 * Models one timed map decoration. load reads placement, timing and art settings from JSON, then
 * finds the tile under its position via WorldMap.instance and registers itself there. The active
 * window runs from startTime inclusive to endTime exclusive, and a negative endTime means it never
 * closes. updateCell and onTimeChanged call removeControl on the cell when entering the window and
 * addControl when leaving, with inCell recording which call came last. createSprite builds a
 * container, lets updateArt add child 0 by kind and then has refreshSprite style it, so that order
 * matters; disposeSprite releases the sprite or fades it out.
 */
package com.solvelix.adventuresmash;

class MapEntity {
    /**
     * Tile returned by getTile for the truncated position; null when there is no tile, which turns
     * the timing methods into no-ops.
     */
    UiWidget cell = null;
    /**
     * True after removeControl was called on cell for this entity and before the matching
     * addControl.
     */
    boolean inCell = false;
    Widget sprite = null;
    /**
     * Read from key "to"; makes reaching endTime an animated transition, just as triggerIn does
     * for startTime.
     */
    boolean tapTriggers = false;
    boolean tapShake = false;
    /**
     * Sound name from "ts", played on animated appear and fade-out; an empty string means no
     * sound.
     */
    String text = "";
    float posX = 0.0f;
    float posY = 0.0f;
    float size = 0.0f;
    float rotation = 0.0f;
    /**
     * Both times default to -1 in load; clampTimes lifts startTime to at least 0, while a negative
     * endTime stays negative.
     */
    int startTime = 0;
    int endTime = 0;
    int zOrder = 0;
    String artName = "";
    boolean flipped = false;
    /**
     * Selects what updateArt builds: 0 image, 1 SpineActor, 2 AnimatedSprite, 3 LevelScene
     * particles; other values build nothing.
     */
    int kind = 0;
    String sheetName = "";
    String animName = "";
    int avatar = 0;
    float animDuration = 1.0f;
    float animRadius = 0.0f;
    boolean staticAnim = false;
    boolean triggerIn = false;
    /**
     * Extra conditions read only by canTriggerEnter (triggerZone) and canTriggerExit
     * (triggerPress).
     */
    boolean triggerZone = false;
    boolean triggerPress = false;

    /**
     * Undoes an active cell registration with addControl(false), then drops the cell so later
     * timing calls do nothing.
     */
    public final int release() {
        if (this.cell != null) {
            if (this.inCell) {
                this.cell.addControl(this, false);
                this.inCell = false;
            }
            this.cell = null;
        }
        return 0;
    }

    // Clamps the size to the range 0.1 to 4.
    public final int setSize(float value) {
        // Starts at the lower bound and takes value only when it is not below 0.1; e.g. 0.05 gives
        // 0.1 and 5 gives 4.
        float clamped = 0.1f;
        if (!(value < 0.1f)) {
            clamped = value;
        }
        if (clamped > 4.0f) {
            clamped = 4.0f;
        }
        // Refreshes only on a real change.
        if (this.size != clamped) {
            this.size = clamped;
            refreshSprite();
        }
        return 0;
    }

    public final int playAudio(int cellId, int actorId) {
        // A cellId of 0 or less matches any cell, otherwise it must equal cell.depth; a negative
        // actorId matches any time, otherwise it must fall in the window, e.g. startTime 3 and
        // endTime 6 accept 3 to 5.
        if (this.kind == 2 && (cellId <= 0 || (this.cell != null && this.cell.depth == cellId)) && (actorId < 0 || (actorId >= this.startTime && (this.endTime < 0 || actorId < this.endTime)))) {
            SoundSettings.stopSound(this.artName, this.avatar);
        }
        // The text sound is stopped for a negative actorId or when actorId hits an edge whose
        // trigger flag is set.
        if (this.text.length() != 0 && (actorId < 0 || ((this.triggerIn && actorId == this.startTime) || (this.tapTriggers && actorId == this.endTime)))) {
            SoundSettings.stopSound(this.text, 0);
        }
        return 0;
    }

    /**
     * immediate survives only when t is exactly the edge being crossed, and then an edge with its
     * trigger flag is skipped, leaving it to onTimeChanged. Example: startTime 2, triggerIn set,
     * not in cell: t 2 with immediate does nothing, t 3 enters with immediate false.
     */
    public final int updateCell(int t, boolean immediate) {
        if (this.cell != null) {
            if (t >= this.startTime && (t < this.endTime || this.endTime < 0)) {
                if (!this.inCell) {
                    if (t != this.startTime) {
                        immediate = false;
                    }
                    if (!immediate || !this.triggerIn) {
                        this.cell.removeControl(this, immediate);
                        this.inCell = true;
                    }
                }
            } else if (this.inCell) {
                // endTime itself lies outside the window, so t 5 with endTime 5 leaves; with a
                // negative endTime this branch is reached only before startTime.
                if (t != this.endTime) {
                    immediate = false;
                }
                if (!immediate || !this.tapTriggers) {
                    this.cell.addControl(this, immediate);
                    this.inCell = false;
                }
            }
        }
        return 0;
    }

    /**
     * With both tapTriggers and grayDecorations set, the sprite fades to 0 instead of being
     * released, the map timer covers the fade (1.0, or 1.5 with the tapShake 0.5 delay) and the
     * text sound plays. Either way the reference is cleared.
     */
    public final int disposeSprite(boolean grayDecorations) {
        if (this.sprite != null) {
            if (!this.tapTriggers || !grayDecorations) {
                this.sprite.release();
            } else {
                if (this.tapShake) {
                    WorldMap.instance.pulseRoot(0.75f);
                    AnimUtil.fade(this.sprite, 0.0f, 1.0f, 524290).setDelay(0.5f);
                    WorldMap.instance.setTimer(1.5f);
                } else {
                    AnimUtil.fade(this.sprite, 0.0f, 1.0f, 524290);
                    WorldMap.instance.setTimer(1.0f);
                }
                if (this.text.length() != 0) {
                    SoundSettings.playSound(this.text, 0, 0, false);
                }
            }
            this.sprite = null;
        }
        return 0;
    }

    /**
     * Numeric keys are read as ints and passed through FloatParser.toFloat; returns this for
     * chaining.
     */
    public final MapEntity load(JsonObject data) {
        this.posX = FloatParser.toFloat(data.getInt("x", 0), false);
        this.posY = FloatParser.toFloat(data.getInt("y", 0), false);
        this.size = FloatParser.toFloat(data.getInt("h", 1000), false);
        this.rotation = FloatParser.toFloat(data.getInt("r", 0), false);
        this.startTime = data.getInt("s", -1);
        this.endTime = data.getInt("e", -1);
        this.zOrder = data.getInt("z", 0);
        this.artName = data.getString("b", "");
        this.flipped = data.getBoolean("f", false);
        this.kind = data.getInt("t", 0);
        this.sheetName = data.getString("ss", "");
        this.animName = data.getString("sa", "");
        this.avatar = data.getInt("av", 0);
        this.animDuration = FloatParser.toFloat(data.getInt("ad", 1000), false);
        this.animRadius = FloatParser.toFloat(data.getInt("ar", 0), false);
        this.staticAnim = data.getBoolean("sao", false);
        this.triggerIn = data.getBoolean("ti", false);
        this.tapTriggers = data.getBoolean("to", false);
        this.text = data.getString("ts", "");
        this.triggerZone = data.getBoolean("tz", false);
        this.triggerPress = data.getBoolean("tp", false);
        this.tapShake = data.getBoolean("tsh", false);
        // updateArt prepends "art/" for kind 0, so a stored prefix is removed to avoid doubling
        // it.
        if (StringUtils.substringRange(this.artName, 0, 4).compareTo("art/") == 0) {
            this.artName = StringUtils.substringFrom(this.artName, 4);
        }
        // Moves rotations above 180 into the negative range, e.g. 270 becomes -90.
        if (this.rotation > 180.0f) {
            this.rotation -= 360.0f;
        }
        clampTimes();
        // Without a tile the entity is never passed to placeDecoration.
        this.cell = WorldMap.instance.getTile((int) this.posX, (int) this.posY);
        if (this.cell != null) {
            WorldMap.instance.placeDecoration(this);
        }
        return this;
    }

    // Grows the hit area of sprites smaller than 20 and shrinks that of sprites larger than 200.
    public final boolean hitTest(float px, float py) {
        Widget base = getSprite();
        boolean hit = false;
        if (base != null) {
            float x = 0.0f;
            float y = 0.0f;
            // Each margin is half the gap to the limit: width 10 gives x 5, width 300 gives x -50.
            if (base.getWidth() < 20.0f) { x = (20.0f - base.getWidth()) / 2.0f; }
            if (base.getHeight() < 20.0f) { y = (20.0f - base.getHeight()) / 2.0f; }
            if (base.getWidth() > 200.0f) { x = -(base.getWidth() - 200.0f) / 2.0f; }
            if (base.getHeight() > 200.0f) { y = -(base.getHeight() - 200.0f) / 2.0f; }
            // Margins are scaled by the sprite scale; getSprite may return the pan-mode marker
            // instead of the art.
            hit = base.hitTest(px, py, x * base.getScaleX(), y * base.getScaleY());
        }
        return hit;
    }

    /**
     * True only when onTimeChanged would make an animated transition at this time and triggerZone
     * is set as well.
     */
    public final boolean canTriggerEnter(int time) {
        return this.cell != null && (this.inCell ? time == this.endTime && this.tapTriggers && this.triggerZone : time == this.startTime && this.triggerIn && this.triggerZone);
    }

    /**
     * Keeps the window non-empty: startTime -1 becomes 0, and an endTime at or before startTime
     * becomes startTime + 1, e.g. start 5, end 3 gives end 6.
     */
    public final int clampTimes() {
        if (this.startTime < 0) {
            this.startTime = 0;
        }
        if (this.endTime >= 0 && this.endTime <= this.startTime) {
            this.endTime = this.startTime + 1;
        }
        return 0;
    }

    /**
     * If the tile under the new position differs, calls addControl on the current cell and
     * removeControl on the new one, leaving inCell unchanged; if the tile is the same, an existing
     * sprite is rebuilt at the new screen position.
     */
    public final int setPosX(float value) {
        if (this.posX != value) {
            this.posX = value;
            UiWidget oldCell = WorldMap.instance.getTile((int) this.posX, (int) this.posY);
            if (oldCell != this.cell) {
                if (this.cell != null) {
                    this.cell.addControl(this, false);
                }
                this.cell = oldCell;
                if (this.cell != null) {
                    this.cell.removeControl(this, false);
                }
            } else if (this.sprite != null) {
                disposeSprite(false);
                createSprite(false);
            }
        }
        return 0;
    }

    /**
     * Same flow as setPosX for the y coordinate.
     */
    public final int setPosY(float value) {
        if (this.posY != value) {
            this.posY = value;
            UiWidget oldCell = WorldMap.instance.getTile((int) this.posX, (int) this.posY);
            if (oldCell != this.cell) {
                if (this.cell != null) {
                    this.cell.addControl(this, false);
                }
                this.cell = oldCell;
                if (this.cell != null) {
                    this.cell.removeControl(this, false);
                }
            } else if (this.sprite != null) {
                disposeSprite(false);
                createSprite(false);
            }
        }
        return 0;
    }

    /**
     * Does nothing when a sprite exists. With animate and triggerIn set, the sprite starts
     * transparent and fades to 1, mirroring disposeSprite's fade-out with the same timers and text
     * sound.
     */
    public final int createSprite(boolean animate) {
        if (this.sprite == null) {
            this.sprite = WorldMap.instance.createOverlay();
            this.sprite.setPosition(WorldMap.instance.toScreenX(this.posX), WorldMap.instance.toScreenY(this.posY));
            updateArt();
            refreshSprite();
            if (this.triggerIn && animate) {
                this.sprite.setOpacity(0.0f);
                if (this.tapShake) {
                    WorldMap.instance.pulseRoot(0.75f);
                    AnimUtil.fade(this.sprite, 1.0f, 1.0f, 2).setDelay(0.5f);
                    WorldMap.instance.setTimer(1.5f);
                } else {
                    AnimUtil.fade(this.sprite, 1.0f, 1.0f, 2);
                    WorldMap.instance.setTimer(1.0f);
                }
                if (this.text.length() != 0) {
                    SoundSettings.playSound(this.text, 0, 0, false);
                }
            }
        }
        return 0;
    }

    /**
     * Same test as canTriggerEnter with triggerPress in place of triggerZone.
     */
    public final boolean canTriggerExit(int time) {
        return this.cell != null && (this.inCell ? time == this.endTime && this.tapTriggers && this.triggerPress : time == this.startTime && this.triggerIn && this.triggerPress);
    }

    /**
     * Adds the kind's art as child 0 of the existing sprite. Kind 0 is anchored at bottom centre;
     * the others sit centred in a fixed 100 or 50 box, with the art placed at its middle.
     */
    public final int updateArt() {
        if (this.sprite != null) {
            if (this.kind == 0) {
                Widget.create(this.sprite, 0, 0.0f, 0.0f, 0.0f, 0.0f, "art/" + this.artName, 16777215, 0.0f, 0.0f, 1.0f, 1.0f, false).setAnchor(0.5f, 1.0f);
            } else if (this.kind == 1) {
                SpineActor.createNode(this.sprite, 0, 0.0f, 0.0f, 1.0f, 1.0f, this.artName, this.artName, this.animName, this.sheetName, 16777215).setPosition(50.0f, 50.0f);
                this.sprite.setSize(100.0f, 100.0f);
                this.sprite.setAnchor(0.5f, 0.5f);
            } else if (this.kind == 2) {
                AnimatedSprite.create(this.sprite, 0, 25.0f, 25.0f, 0.0f, 0.0f, this.artName, this.avatar, this.animDuration, this.animRadius);
                // In pan mode a half-transparent icon is added as child 2 on layer 1.
                if (WorldMap.instance.panMode) {
                    Widget icon = Widget.create(this.sprite, 2, 0.0f, 0.0f, 50.0f, 50.0f, "art/developer/map_audio_icon", 16777215, 0.0f, 0.0f, 1.0f, 1.0f, false);
                    icon.setAlpha(0.5f);
                    icon.setLayer(1);
                    this.sprite.setZOrder(10);
                }
                this.sprite.setSize(50.0f, 50.0f);
                this.sprite.setAnchor(0.5f, 0.5f);
            } else if (this.kind == 3) {
                LevelScene.createAt(this.sprite, 0, 25.0f, 25.0f, "particles/" + this.artName, 1.0f, 1.0f).setFlipped(false);
                if (WorldMap.instance.panMode) {
                    Widget icon = Widget.create(this.sprite, 2, 0.0f, 0.0f, 50.0f, 50.0f, "art/developer/map_particle_icon", 16777215, 0.0f, 0.0f, 1.0f, 1.0f, false);
                    icon.setAlpha(0.5f);
                    icon.setLayer(1);
                }
                this.sprite.setSize(50.0f, 50.0f);
                this.sprite.setAnchor(0.5f, 0.5f);
            }
            // Child 1 is a hidden marker that refreshSprite shows for missing art and that
            // getSprite prefers once it is ready.
            if (WorldMap.instance.panMode) {
                Widget.create(this.sprite, 1, 0.0f, 0.0f, 0.0f, 0.0f, "art/developer/ability_unequipped", 16777215, 0.0f, 0.0f, 1.0f, 1.0f, false).setVisible(false);
            }
        }
        return 0;
    }

    /**
     * Handles only the animated edge crossings that updateCell skips: entering at startTime with
     * triggerIn, and leaving at endTime with tapTriggers, both with immediate true.
     */
    public final int onTimeChanged(int time) {
        if (this.cell != null) {
            if (this.inCell) {
                if (time == this.endTime && this.tapTriggers) {
                    this.cell.addControl(this, true);
                    this.inCell = false;
                }
            } else if (time == this.startTime && this.triggerIn) {
                this.cell.removeControl(this, true);
                this.inCell = true;
            }
        }
        return 0;
    }

    /**
     * In pan mode a ready marker in slot 1 takes priority. Kind 0 may yield null if child 0 is not
     * an Widget. Unknown kinds give null.
     */
    public final Widget getSprite() {
        if (this.sprite != null) {
            if (WorldMap.instance.panMode) {
                Widget icon = StringUtils.cast(Widget.class, this.sprite.getChild(1));
                if (icon != null && icon.isReady()) {
                    return icon;
                }
            }
            if (this.kind == 0) {
                return StringUtils.cast(Widget.class, this.sprite.getChild(0));
            }
            if (this.kind == 1) {
                return this.sprite;
            }
            if (this.kind == 2) {
                return this.sprite;
            }
            if (this.kind == 3) {
                return this.sprite;
            }
        }
        return null;
    }

    public final int refreshSprite() {
        if (this.sprite != null) {
            // Layers 1 and 2 are kept as they are; the others are moved away from them.
            if (this.zOrder <= 0) {
                // Worked values: 0 gives -2, -1 gives -3, 2 stays 2, 3 gives 4.
                this.sprite.setZOrder(this.zOrder - 2);
            } else if (this.zOrder >= 3) {
                this.sprite.setZOrder(this.zOrder + 1);
            } else {
                this.sprite.setZOrder(this.zOrder);
            }
            boolean missingArt = false;
            // missingArt stays false for kinds 2 and 3.
            if (this.kind == 0) {
                Widget effect = StringUtils.cast(Widget.class, this.sprite.getChild(0));
                if (effect != null) {
                    effect.setFlipped(this.flipped);
                    effect.setRotation(this.rotation);
                    missingArt = effect.refresh() != 0 || effect.getImageWidth() <= 0.0f;
                    this.sprite.setSize(effect.getWidth(), effect.getHeight());
                }
            } else if (this.kind == 1) {
                SpineActor actor = StringUtils.cast(SpineActor.class, this.sprite.getChild(0));
                if (actor != null) {
                    actor.setSkin(this.sheetName);
                    actor.playAnimation(this.animName, true, -1.0f, false);
                    actor.setFlipped(this.flipped);
                    actor.setRotation(this.rotation);
                    missingArt = actor.isFailed();
                }
            } else if (this.kind == 2) {
                AnimatedSprite sprite = StringUtils.cast(AnimatedSprite.class, this.sprite.getChild(0));
                if (sprite != null) {
                    sprite.setInterval(this.animDuration);
                    sprite.setJitter(this.animRadius);
                    if (this.staticAnim) {
                        sprite.setClipToBounds(true);
                        sprite.setAlignment(false, false);
                    } else {
                        sprite.setClipToBounds(false);
                        sprite.setAlignment(true, true);
                    }
                }
            } else if (this.kind == 3) {
                StringUtils.cast(LevelScene.class, this.sprite.getChild(0)).setRotation(this.rotation);
            }
            // Final scale is size times getSpriteOffset, so setSize takes effect here.
            float spriteScale = this.size * WorldMap.instance.getSpriteOffset();
            this.sprite.setScale(spriteScale, spriteScale);
            // In pan mode the marker is visible only for missing art, and then the container takes
            // the marker's size.
            if (WorldMap.instance.panMode) {
                Widget effect = StringUtils.cast(Widget.class, this.sprite.getChild(1));
                if (effect != null) {
                    effect.setVisible(missingArt);
                    if (missingArt) {
                        this.sprite.setSize(effect.getWidth(), effect.getHeight());
                    }
                }
            }
            // For the selected decoration the glow is detached and re-added on whatever getSprite
            // now returns, which can change with the marker.
            if (WorldMap.instance.selectedDecoration == this) {
                WorldMap.instance.detachEffect(getSprite());
                WorldMap.instance.addGlow(getSprite());
            }
        }
        return 0;
    }

    public final float getPosX() { return this.posX; }

    /**
     * Adds half the sprite height in tile units. For example, height 64 with tileHeight 32 gives
     * posY + 1. Falls back to posY without an Widget in slot 0.
     */
    public final float getCenterY() {
        if (this.sprite != null) {
            Widget effect = StringUtils.cast(Widget.class, this.sprite.getChild(0));
            if (effect != null) {
                return this.posY + effect.getImageHeight() / WorldMap.getInstance().tileHeight / 2.0f;
            }
        }
        return this.posY;
    }
}

/*
 * Pooled effect node that pulses a target node's scale, and optionally its colour, back and forth.
 * The spawn methods take an instance from pool 111 and call launch, which attaches it and stores
 * the outward scale, timing and tint. onTick records the target's current scale and colour and
 * starts the first outward leg. After that, onAnimate alternates return and outward legs while no
 * group child remains, counting outward legs against maxFrames. kill puts the recorded scale and
 * colour back, and prepare clears every field for reuse.
 */
package com.solvelix.adventuresmash;

/**
 * Pooled sprite that scales its target between a start scale and its recorded scale, alternating
 * legs until its frame limit or kill.
 */
class TimedSprite extends GameNode {
    /**
     * True means the next leg queued by onAnimate returns to the recorded target scale. False
     * means it goes out to startX and startY.
     */
    boolean toggled = false;
    /**
     * Positive values limit the number of legs, 0 kills at launch, and -1 (from flag 262144) never
     * counts, so the pulse runs until kill.
     */
    int maxFrames = 0;
    int frameCount = 0;
    float startX = 0.0f;
    float startY = 0.0f;
    /**
     * Half the size passed to launch. Each MoveAction scales this value by flag, giving 0.5x or
     * 1.5x under 65536.
     */
    float size = 0.0f;
    /**
     * Colour for the outward legs. The value 16777215 turns off every colour move and the colour
     * restore in kill.
     */
    int tint = 0;
    /**
     * Scale and colour captured in onTick. Return legs head back to these values, and kill
     * restores them.
     */
    float targetX = 0.0f;
    float targetY = 0.0f;
    int targetTint = 0;

    /**
     * Returns null for a missing or detached widget. Otherwise x and y become separate outward
     * scales for the widget's game node.
     */
    public static TimedSprite spawnAt(Widget target, int frames, float x, float y, float size, int esflags, int eflags) {
        if (target == null || target.isDetached()) {
            return null;
        }
        TimedSprite particle = StringUtils.cast(TimedSprite.class, obtain());
        particle.launch(target.getGameNode(), frames, x, y, size, esflags, eflags);
        return particle;
    }

    /**
     * Same as spawnAt but with one scale s used for both axes.
     */
    public static TimedSprite spawn(Widget target, int frames, float s, float size, int esflags, int eflags) {
        if (target == null || target.isDetached()) {
            return null;
        }
        TimedSprite particle = StringUtils.cast(TimedSprite.class, obtain());
        particle.launch(target.getGameNode(), frames, s, s, size, esflags, eflags);
        return particle;
    }

    /**
     * Takes a GameNode directly, so only null is checked, not detachment.
     */
    public static TimedSprite spawnFrom(GameNode target, int frames, float s, float size, int esflags, int eflags) {
        if (target == null) {
            return null;
        }
        TimedSprite particle = StringUtils.cast(TimedSprite.class, obtain());
        particle.launch(target, frames, s, s, size, esflags, eflags);
        return particle;
    }

    /**
     * Pool 111 matches the index set through setLayer, so released sprites return to the pool this
     * method draws from.
     */
    public static Object obtain() {
        // reuse a pooled instance when one is free
        ObjectPool pool;
        return (pool = PooledObject.poolAt(111)).count() > 0 ? pool.take() : new TimedSprite().setLayer(111);
    }

    @Override
    public final int onAnimate(float deltaTime) {
        // Nothing is queued while hasGroupChild(0, true) holds, so a new leg starts only after
        // that check turns false.
        if (this.hasGroupChild(0, true) == false) {
            if (this.toggled) {
                if (this.hasFlag(65536) == true) {
                    // Under flag 65536 the return leg gets 1.5 times size and the outward leg 0.5
                    // times. With launch size 1.0, size is 0.5, so these are 0.75 and 0.25.
                    MoveAction.create(this, this.targetX, this.targetY, this.size * 1.5f, 4);
                    if (this.tint != 16777215) {
                        MoveAction2.create(this, this.targetTint, this.size * 1.5f, 65540);
                    }
                } else if (this.hasFlag(131072) == true) {
                    MoveAction.create(this, this.targetX, this.targetY, this.size, 16);
                    if (this.tint != 16777215) {
                        MoveAction2.create(this, this.targetTint, this.size, 65552);
                    }
                } else {
                    MoveAction.create(this, this.targetX, this.targetY, this.size, 2);
                    if (this.tint != 16777215) {
                        MoveAction2.create(this, this.targetTint, this.size, 65538);
                    }
                }
                this.toggled = false;
            } else {
                // Only outward legs are counted. With maxFrames 3, the third pass here reaches 3
                // and kills the sprite instead of starting a fourth outward leg.
                if (this.maxFrames > 0) {
                    this.frameCount += 1;
                    if (this.frameCount >= this.maxFrames) {
                        this.setDead(true);
                        return 0;
                    }
                }
                if (this.hasFlag(65536) == true) {
                    MoveAction.create(this, this.startX, this.startY, this.size * 0.5f, 16);
                    if (this.tint != 16777215) {
                        MoveAction2.create(this, this.tint, this.size * 0.5f, 65552);
                    }
                } else if (this.hasFlag(131072) == true) {
                    MoveAction.create(this, this.startX, this.startY, this.size, 8);
                    if (this.tint != 16777215) {
                        MoveAction2.create(this, this.tint, this.size, 65544);
                    }
                } else {
                    MoveAction.create(this, this.startX, this.startY, this.size, 2);
                    if (this.tint != 16777215) {
                        MoveAction2.create(this, this.tint, this.size, 65538);
                    }
                }
                this.toggled = true;
            }
        }
        return 0;
    }

    public final int launch(GameNode target, int frames, float startX, float startY, float size, int esflags, int eflags) {
        // attachTo may leave the sprite dead, so the setup below runs only if it is still alive.
        this.attachTo(target, 40, eflags, 0);
        if (this.isDead() == false) {
            this.toggled = true;
            this.maxFrames = frames;
            this.frameCount = 0;
            // Flag 262144 overrides the frames argument and makes the pulse unbounded.
            if (this.hasFlag(262144) == true) {
                this.maxFrames = -1;
            }
            // A frame count of 0 ends the sprite at once, and the start values are never stored.
            if (this.maxFrames == 0) {
                this.setDead(true);
            } else {
                this.startX = startX;
                this.startY = startY;
                // Example: a size of 2.0 is stored as 1.0, so a plain leg passes 1.0 and a 65536
                // outward leg passes 0.5.
                this.size = size / 2.0f;
                this.tint = esflags;
            }
        }
        return 0;
    }

    /**
     * Records the pool index so the instance can go back to pool 111 as obtain expects.
     */
    public final TimedSprite setLayer(int layer) {
        super.withPoolIndex(layer);
        return this;
    }

    @Override
    public final int prepare() {
        // Clears all per-run state so a sprite taken from the pool does not carry over another
        // run's scale, tint or counters.
        this.toggled = false;
        this.maxFrames = 0;
        this.frameCount = 0;
        this.size = 0.0f;
        this.startX = 0.0f;
        this.startY = 0.0f;
        this.tint = 0;
        this.targetX = 0.0f;
        this.targetY = 0.0f;
        this.targetTint = 0;
        return 0;
    }

    @Override
    public final int onTick() {
        // The target's scale and colour are captured before scaling so kill can restore them.
        this.targetX = this.getTarget().getScaleX();
        this.targetY = this.getTarget().getScaleY();
        this.targetTint = this.getTarget().getColor();
        // Starts the first outward leg with the same flag-based values as the outward branch of
        // onAnimate. toggled was set true in launch, so the next leg returns.
        if (this.hasFlag(65536) == true) {
            MoveAction.create(this, this.startX, this.startY, this.size * 0.5f, 16);
            if (this.tint != 16777215) {
                MoveAction2.create(this, this.tint, this.size * 0.5f, 65552);
            }
        } else if (this.hasFlag(131072) == true) {
            MoveAction.create(this, this.startX, this.startY, this.size, 8);
            if (this.tint != 16777215) {
                MoveAction2.create(this, this.tint, this.size, 65544);
            }
        } else {

            MoveAction.create(this, this.startX, this.startY, this.size, 2);
            if (this.tint != 16777215) {
                MoveAction2.create(this, this.tint, this.size, 65538);
            }
        }
        return 0;
    }

    @Override
    public final int kill() {
        // Restores the target to its recorded scale and colour even mid-animation; an already
        // dead sprite is left alone.
        if (this.isDead() == false) {
            super.kill();
            this.getTarget().setScaleX(this.targetX);
            this.getTarget().setScaleY(this.targetY);
            // Colour is only put back under the same condition that allowed colour moves, so a
            // target the sprite never recoloured keeps its colour.
            if (this.tint != 16777215) {
                this.getTarget().setColor(this.targetTint);
            }
        }
        return 0;
    }
}

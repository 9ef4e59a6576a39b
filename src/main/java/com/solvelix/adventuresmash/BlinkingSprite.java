/*
 * A pooled node that attaches under a widget's game node and keeps queuing chained movers that
 * swing its target between the anchor minus an offset and the anchor plus that offset. create
 * checks the widget and takes an instance from pool 115, and start loads the swing values. onTick
 * copies the target's pivot into the anchor. onAnimate queues the next mover whenever group child
 * 0 is absent, and kill resets the target's pivot to the anchor.
 */
package com.solvelix.adventuresmash;

class BlinkingSprite extends GameNode {
    boolean flipped;
    boolean pending;
    int loops;
    int step;
    float offsetX;
    float offsetY;
    float size;
    int frameIndex;
    float anchorX;
    float anchorY;

    BlinkingSprite() {
        flipped = false;
        pending = false;
        loops = 0;
        step = 0;
        offsetX = 0.0f;
        offsetY = 0.0f;
        size = 0.0f;
        frameIndex = 0;
        anchorX = 0.0f;
        anchorY = 0.0f;
    }

    /**
     * Returns null when the widget is null or removed; otherwise it returns a pooled instance
     * already started on the widget's game node.
     */
    public static BlinkingSprite create(Widget widget, int count, float dx, float dy, float duration, int priority) {
        BlinkingSprite spawn = null;

        if (widget != null) {
            if (!widget.isRemoved()) {
                spawn = StringUtils.cast(BlinkingSprite.class, obtain3());
                spawn.start(widget.getGameNode(), count, dx, dy, duration, priority);
            }
        }

        return spawn;
    }

    public static Object obtain3() {
        ObjectPool pool = PooledObject.poolAt(115);
        // Reuses an instance from pool slot 115 when one is available, and otherwise builds a new
        // one tagged with that slot.
        return pool.size() > 0 ? pool.take() : new BlinkingSprite().setId(115);
    }

    // Moves back and forth around the anchor; stops after the given number of moves
    @Override
    public final int onAnimate(float f) {
        if (!hasGroupChild(0, true)) {
            if (flipped) {
                // A count of zero or less never equals step, so the swing runs until killed. With
                // loops 2 the moves are: minus (half duration), plus, minus, back to the anchor
                // (half duration), then kill.
                if (loops <= 0 || step != loops) {
                    if (pending) {
                        NodeMover.createChainedMover(this, anchorX - offsetX, anchorY - offsetY, size / 2.0f, frameIndex);
                        pending = false;
                    } else {
                        NodeMover.createChainedMover(this, anchorX - offsetX, anchorY - offsetY, size, frameIndex);
                    }
                    flipped = false;
                } else {
                    kill();
                }
            } else {
                step++;

                if (loops <= 0 || step != loops)
                    NodeMover.createChainedMover(this, anchorX + offsetX, anchorY + offsetY, size, frameIndex);
                else
                    NodeMover.createChainedMover(this, anchorX, anchorY, size / 2.0f, frameIndex);

                flipped = true;
            }
        }

        return 0;
    }

    public final int start(GameNode node, int count, float dx, float dy, float duration, int priority) {
        attachTo(node, 128, priority, 0);

        if (!isDead()) {
            flipped = true;
            pending = true;
            loops = count;
            step = 0;
            offsetX = dx;
            offsetY = dy;
            size = duration;

            // Flag 131072 passes frame index 2 to every mover, and flag 65536 clears loops so the
            // swing never ends.
            if (hasFlag(131072))
                frameIndex = 2;

            if (hasFlag(65536))
                loops = 0;
        }

        return 0;
    }

    public final BlinkingSprite setId(int id) {
        super.withPoolIndex(id);
        return this;
    }

    @Override
    public final int prepare() {
        flipped = false;
        loops = 0;
        step = 0;
        size = 0.0f;
        offsetX = 0.0f;
        offsetY = 0.0f;
        anchorX = 0.0f;
        anchorY = 0.0f;
        frameIndex = 0;
        return 0;
    }

    @Override
    public final int onTick() {
        anchorX = getTarget().getPivotX();
        anchorY = getTarget().getPivotY();
        return 0;
    }

    @Override
    public final int kill() {
        if (!isDead()) {
            super.kill();
            // Only on the first kill is the target's pivot reset to the last anchor read by
            // onTick.
            getTarget().setPivot(anchorX, anchorY);
        }

        return 0;
    }
}

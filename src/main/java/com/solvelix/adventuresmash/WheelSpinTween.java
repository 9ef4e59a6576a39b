/*
 * Pooled game node that start attaches to an owner node, storing a speed and a targetSlice. While
 * its target is ready, or while valid input is pressed, it calls OscillatingMover.createFor with
 * targetSlice*360 (e.g. 720 for 2) and that speed. Valid unpressed input calls terminateGroup
 * instead. obtain reuses instances from pool 113.
 */
package com.solvelix.adventuresmash;

class WheelSpinTween extends GameNode {
    float speed;
    int targetSlice;

    public WheelSpinTween() {
        this.speed = 1.0f;
        this.targetSlice = -1;
    }

    public static WheelSpinTween obtain(Widget context, float strength, int type) {
        // Returns null for a missing or disabled widget, so callers must check the result.
        if ((context != null) && (!context.isDisabled())) {
            WheelSpinTween tween = StringUtils.cast(WheelSpinTween.class, obtainPooled());
            tween.start(context.getGameNode(), strength, type);
            return tween;
        }
        return null;
    }

    public static Object obtainPooled() {
        ObjectPool pool = PooledObject.poolAt(113);
        // New instances get withDuration(113), which passes 113 to withPoolIndex, the same index
        // poolAt reads here.
        return pool.count() > 0 ? pool.pop() : new WheelSpinTween().withDuration(113);
    }

    @Override // com.solvelix.adventuresmash.GameNode
    public final int layout(int inputX, TouchEvent inputY, TouchEvent context, TouchEvent lastInput) {
        if ((getTarget() != null) && (inputY != null) && inputY.isValid()) {
            if (inputY.isPressed()) {
                OscillatingMover.createFor(this, this.targetSlice * 360, this.speed, 65536);
            } else {
                terminateGroup(64, 100, true);
            }
        }
        return 0;
    }

    public final int start(GameNode owner, float strength, int type) {
        attachTo(owner, 64, 0, 0);
        // Values are stored only if attaching did not leave the node dead.
        if (!isDead()) {
            this.speed = strength;
            this.targetSlice = type;
        }
        return 0;
    }

    public final WheelSpinTween withDuration(int duration) {
        super.withPoolIndex(duration);
        return this;
    }

    @Override // com.solvelix.adventuresmash.GameNode
    public final int prepare() {
        if ((getTarget() != null)) {
            applyEasing(ShortPacker.pack(303, getTarget().getId()));
        }
        // Any speed stored by start is reset to 1.0 here.
        this.speed = 1.0f;
        return 0;
    }

    @Override // com.solvelix.adventuresmash.GameNode
    public final int onTick() {
        // getTarget() is not checked here, so a target must be set before ticks run.
        getTarget().setVisible(true);
        playEffect(ShortPacker.pack(303, getTarget().getId()));
        if ((getTarget().isReady())) {
            OscillatingMover.createFor(this, this.targetSlice * 360, this.speed, 65536);
        }
        return 0;
    }
}

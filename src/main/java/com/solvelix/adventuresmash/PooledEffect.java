/*
 * Runs a pooled scale-and-fade effect on a widget's game node. create rejects a null or detached
 * widget, takes an instance from pool 116 or builds one tagged for it, then init attaches it and
 * records the scales and duration. On animation, while hasGroupChild(0, true) is false, it sets
 * the target to startScale, starts a MoveAction with endScale on both axes, and fades alpha from 1
 * to 0 over the same duration. kill resets the target's scale and alpha to 1, so the next effect
 * starts from a neutral state.
 */
package com.solvelix.adventuresmash;

class PooledEffect extends GameNode {
    float startScale = 0.0f;
    float endScale = 1.0f;
    float duration = 1.0f;
    int easing = 0;

    public static PooledEffect create(Widget widget, float startScale, float endScale, float duration, int layer) {
        if (widget == null || widget.isDetached()) {
            return null;
        }
        PooledEffect pe = StringUtils.cast(PooledEffect.class, PooledEffect.obtain());
        pe.init(widget.getGameNode(), startScale, endScale, duration, layer);
        return pe;
    }

    // Reuses an instance from pool 116 when one is available
    public static Object obtain() {
        ObjectPool pool = PooledObject.poolAt(116);
        if (pool.count() > 0) {
            return pool.take();
        }
        // New instances carry pool index 116, the same pool obtain takes from.
        return new PooledEffect().withPool(116);
    }

    @Override
    public final int onAnimate(float u) {
        if (!hasGroupChild(0, true)) {
            getTarget().setScale(startScale, startScale);
            MoveAction.create(this, endScale, endScale, duration, easing);
            getTarget().setAlpha(1.0f);
            AnimUtil.fadeTo(getTarget(), 0.0f, duration, easing);
        }
        return 0;
    }

    public final int init(GameNode node, float startScale, float endScale, float duration, int layer) {
        attachTo(node, 24, layer, 0);
        // isDead is checked after attachTo; if attaching leaves the node dead, the fields keep
        // their defaults.
        if (!isDead()) {
            this.startScale = startScale;
            this.endScale = endScale;
            this.duration = duration;
            // Flag 65536 switches the easing to mode 2, which both the move and the fade in
            // onAnimate use.
            if (hasFlag(65536)) {
                this.easing = 2;
            }
        }
        return 0;
    }

    public final PooledEffect withPool(int i) {
        super.withPoolIndex(i);
        return this;
    }

    @Override
    public final int prepare() {
        return 0;
    }

    @Override
    public final int onTick() {
        return 0;
    }

    @Override
    public final int kill() {
        if (!isDead()) {
            super.kill();
            getTarget().setScale(1.0f, 1.0f);
            getTarget().setAlpha(1.0f);
        }
        return 0;
    }
}

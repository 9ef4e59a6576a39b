/*
 * Pooled game node that, once attached to a widget's node, spawns a SpringSprite on every tick,
 * pushed at its stored speed along one axis chosen by its flags. create takes it from pool 110,
 * and setup stores speed and offsets only if attaching left it alive. onAnimate marks it dead once
 * hasGroupChild(0, true) is false.
 */
package com.solvelix.adventuresmash;

class Slider2 extends GameNode {
    float speed;
    float offsetX;
    float offsetY;

    Slider2() {
        speed = 0;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Returns null when the widget is null or destroyed; otherwise reuses a pooled instance and
     * attaches it to that widget's game node.
     */
    public static Slider2 create(Widget cc, float s, float ox, float oy, int t) {
        Slider2 n = null;
        if (cc != null && !cc.isDestroyed()) {
            n = StringUtils.cast(Slider2.class, createPooled());
            n.setup(cc.getGameNode(), s, ox, oy, t);
        }
        return n;
    }

    public static Object createPooled() {
        ObjectPool pool = PooledObject.poolAt(110);
        if (pool.size() > 0) {
            return pool.pop();
        }
        return new Slider2().withPool(110);
    }

    @Override
    public final int onAnimate(float t) {
        if (!hasGroupChild(0, true)) {
            setDead(true);
        }
        return 0;
    }

    public final int setup(GameNode cc, float s, float ox, float oy, int t) {
        attachTo(cc, 512, t, 0);
        if (!isDead()) {
            speed = s;
            offsetX = ox;
            offsetY = oy;
        }
        return 0;
    }

    public final Slider2 withPool(int t) {
        super.withPoolIndex(t);
        return this;
    }

    @Override
    public final int onTick() {
        float x = 0;
        float y = 0;
        // The first matching flag wins; with none of the three set the push is -speed on y.
        if (hasFlag(65536)) {
            y = speed;
        } else if (hasFlag(262144)) {
            x = -speed;
        } else if (hasFlag(524288)) {
            x = speed;
        } else {
            y = -speed;
        }
        SpringSprite.createFor(this, getTarget().getX(), getTarget().getY(), offsetX, x, y, 0.1f, offsetY, 1);
        return 0;
    }
}

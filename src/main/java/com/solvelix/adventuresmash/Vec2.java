/*
 * A mutable 2D point whose setters and arithmetic change this instance and return it for chaining.
 * set and setXY do the same thing, and copy takes another vector's values. Dividing by zero calls
 * StringUtils.fail and zeroes both components instead of producing infinities.
 */
package com.solvelix.adventuresmash;

class Vec2 {
    float x = 0.0f;
    float y = 0.0f;

    public final Vec2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public final Vec2 copy(Vec2 other) {
        this.x = other.x;
        this.y = other.y;
        return this;
    }

    public final Vec2 setXY(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public final float distanceTo(float x, float y) {
        float f = x - this.x;
        float f2 = y - this.y;
        return (float)Math.sqrt(f * f + f2 * f2);
    }

    public final float distance(Vec2 vec2) {
        return distanceTo(vec2.x, vec2.y);
    }

    public final boolean isSameAs(Vec2 vec2) {
        // Uses exact float equality, so values that differ only by rounding do not match.
        return this.x == vec2.x && this.y == vec2.y;
    }

    public final Vec2 divide(float f) {
        if (f == 0.0f) {
            StringUtils.fail("1");
            this.x = 0.0f;
            this.y = 0.0f;
            return this;
        }
        this.x /= f;
        this.y /= f;
        return this;
    }

    public final Vec2 add(Vec2 other) {
        this.x += other.x;
        this.y += other.y;
        return this;
    }
}

package com.solvelix.adventuresmash;

/**
 * Timeline base with one curve per frame span. Spans interpolate linearly.
 */
abstract class CurveBase implements TimedEffect {
    int pointCount = 0;

    public final CurveBase setPointCount(int frameCount) {
        pointCount = frameCount;
        return this;
    }

    public final float interpolate(int frameIndex, float percent) {
        return MathUtil.max(0.0f, MathUtil.min(1.0f, percent));
    }
}

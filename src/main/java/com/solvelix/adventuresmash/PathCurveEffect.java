/*
 * Adds keyframed x and y offsets to one skeleton slot, chosen by targetIndex. Frames sit in points
 * as flat triples of time, x and y. initPoints sizes the array and must run before setPoint fills
 * it, and applyWeighted blends the two frames around the given time.
 */
package com.solvelix.adventuresmash;

class PathCurveEffect extends CurveBase {
    float[] points;
    int targetIndex;

    public PathCurveEffect() {
        this.points = StringUtils.emptyFloats;
        this.targetIndex = 0;
    }

    public final PathCurveEffect initPoints(int frameCount) {
        super.setPointCount(frameCount);
        this.points = new float[(frameCount * 3)];
        return this;
    }

    public final void setPoint(int pointIndex, float time, float panAmount, float value) {
        int i = (pointIndex * 3);
        this.points[i] = time;
        this.points[(i + 1)] = panAmount;
        this.points[(i + 2)] = value;
    }

    @Override
    public void applyWeighted(Skeleton skeleton, float factor, float repeatCount, float appliedState, EventBuffer events, boolean updatePose) {
        // Before the first frame time nothing is applied; at or past the last frame time, that
        // frame's x and y are added without interpolation.
        if (!((repeatCount < this.points[0]))) {
            Slot slot = skeleton.slots[this.targetIndex];
            if ((repeatCount >= this.points[(StringUtils.arrayLength(this.points) - 3)])) {
                slot.x += (this.points[(StringUtils.arrayLength(this.points) - 2)] * appliedState);
                slot.y += (this.points[(StringUtils.arrayLength(this.points) - 1)] * appliedState);
                return;
            }

            int i = Animation.findFrameIndex(this.points, repeatCount, 3);
            float panAmount = this.points[(i - 2)];
            float value = this.points[(i - 1)];
            float panAmount2 = this.points[i];
            float time = this.points[(i - 3)];
            // i is read as the next frame and i-3 as the previous one; e.g. previous time 0.5,
            // next time 1.0 and time 0.75 give 1-(-0.25/-0.5) = 0.5, clamped to 0..1.
            float value2 = MathUtil.max(0.0f, MathUtil.min(1.0f, 1.0f - ((repeatCount - panAmount2) / (time - panAmount2))));
            value2 = interpolate((i / 3 - 1), value2);
            slot.x += ((panAmount + ((this.points[(i + 1)] - panAmount) * value2)) * appliedState);
            slot.y += ((value + ((this.points[(i + 2)] - value) * value2)) * appliedState);
        }
    }

    @Override
    public void applyAtTime(Skeleton skeleton, float time, EventBuffer events) {
    }

    @Override
    public void reset(EventBuffer events) {
    }
}

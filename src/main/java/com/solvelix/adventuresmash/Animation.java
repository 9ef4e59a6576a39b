/*
 * Holds a named list of TimedEffect timelines with a duration, and passes each apply call on to
 * every timeline in array order. init must run first, because the defaults are an empty name and
 * no timelines. applyToSkeleton and applyScaled differ only in the alpha and mixOut values they
 * hand to applyWeighted, while applyFrame samples a single time point. findFrameIndex is a static
 * lookup over flat frame arrays, where each record is stride floats long and its first float is
 * the record's time.
 */
package com.solvelix.adventuresmash;

class Animation {
    String name = "";
    TimedEffect[] timelines = new TimedEffect[0];
    float duration = 0.0f;

    /**
     * Resets every timeline against the given buffer and returns that same buffer, so the call can
     * be chained.
     */
    public final EventBuffer applyAll(EventBuffer setup) {
        for (int i = 0; i < StringUtils.arrayLength(timelines); i++) {
            timelines[i].reset(setup);
        }
        return setup;
    }

    public final Animation init(String name, TimedEffect[] timelines, float duration) {
        // Both checks reject input before any field is written, so a failed init leaves the
        // previous name, timelines and duration unchanged.
        if (name.length() == 0) {
            throw new SkeletonException().withMessage("name cannot be empty.");
        }
        if (StringUtils.arrayLength(timelines) == 0) {
            throw new SkeletonException().withMessage("timelines cannot be null.");
        }
        this.name = name;
        this.timelines = timelines;
        this.duration = duration;
        return this;
    }

    public final void applyToSkeleton(Skeleton skeleton, float lastTime, float time, boolean loop, EventBuffer events) {
        if (skeleton == null) {
            throw new SkeletonException().withMessage("skeleton cannot be null.");
        }
        int i = 0;
        int n = StringUtils.arrayLength(timelines);
        while (i < n) {
            // Full-strength pass: alpha is fixed at 1 and mixOut at false for every timeline.
            timelines[i].applyWeighted(skeleton, lastTime, time, 1.0f, events, false);
            i++;
        }
    }

    public final void applyFrame(Skeleton skeleton, float time, EventBuffer events) {
        if (skeleton == null) {
            throw new SkeletonException().withMessage("skeleton cannot be null.");
        }
        int i = 0;
        int n = StringUtils.arrayLength(timelines);
        while (i < n) {
            // Samples each timeline at one time instead of over a lastTime-to-time interval.
            timelines[i].applyAtTime(skeleton, time, events);
            i++;
        }
    }

    public final void applyScaled(Skeleton skeleton, float lastTime, float time, boolean loop, EventBuffer events, float alpha,
            boolean mixOut) {
        if (skeleton == null) {
            throw new SkeletonException().withMessage("skeleton cannot be null.");
        }
        int i = 0;
        int n = StringUtils.arrayLength(timelines);
        while (i < n) {
            // The caller's alpha and mixOut go to each timeline unchanged, so this is the weighted
            // form of applyToSkeleton.
            timelines[i].applyWeighted(skeleton, lastTime, time, alpha, events, mixOut);
            i++;
        }
    }

    // Binary search over frame records of the given stride; returns the offset of the matching frame
    public static int findFrameIndex(float[] frames, float time, int stride) {
        int lo = 0;
        // hi is the record count minus 2, so the search covers records 1 through count-1 and
        // returns the offset of the first record whose time is greater than time, or the offset of
        // the last record.
        int hi = (StringUtils.arrayLength(frames) / stride) - 2;
        // With exactly two records hi is 0, and the second record's offset is the only possible
        // answer.
        if (hi == 0) {
            return stride;
        }
        // Example with stride 2 and 8 floats (4 records, times at offsets 0, 2, 4, 6): hi is 2 and
        // curr is 1. If frames[4] <= time, lo becomes 2 and offset 6 is returned. Otherwise the
        // search narrows to offset 4 or 2.
        int curr = hi >> 1;
        while (true) {
            if (frames[(curr + 1) * stride] <= time) {
                lo = curr + 1;
            } else {
                hi = curr;
            }
            if (lo == hi) {
                return stride * (lo + 1);
            }
            curr = (lo + hi) >> 1;
        }
    }
}

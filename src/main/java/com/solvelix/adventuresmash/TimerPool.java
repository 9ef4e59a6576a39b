package com.solvelix.adventuresmash;

/**
 * The RotationTimers in use, one per speed.
 */
class TimerPool extends KeyedMap<Float, RotationTimer, RotationTimerNode> {
    final RotationTimerNode newNode() {
        return new RotationTimerNode();
    }

    final int order(Float key, RotationTimerNode node) {
        return Float.compare(key, node.weight);
    }

    final void setKey(RotationTimerNode node, Float key) {
        node.weight = key;
    }

    /**
     * null when no timer runs at this speed yet.
     */
    public final RotationTimer obtain(float speed) {
        return get(speed);
    }
}

package com.solvelix.adventuresmash;

/**
 * One delayed event of a SceneNode: frame value for target, due delay seconds after it was
 * queued. The node's update hands frame to onFrame once the event has expired.
 */
class NodeEvent {
    Widget target = null;
    int frame = 0;
    String path = "";
    float x = 0.0f;
    float y = 0.0f;
    float width = 0.0f;
    float height = 0.0f;
    float scale = 1.0f;
    boolean flag = false;
    int dueTime = 0;

    public final NodeEvent init(Widget target, int frame, String path, float x, float y, float width, float height, float scale, float delay, boolean flag) {
        this.target = target;
        this.frame = frame;
        this.path = path;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.flag = flag;
        this.dueTime = Clock.millis() + (int)(delay * 1000.0f);
        return this;
    }

    public final boolean isExpired() {
        return Clock.millis() >= this.dueTime;
    }
}

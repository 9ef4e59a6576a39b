package com.solvelix.adventuresmash;

/**
 * A named skin of a skeleton and the pictures it shows on the slots.
 */
class EventData {
    String name = "";

    public final EventData init(String name) {
        this.name = name;
        return this;
    }

    int[] slots = new int[0];
    String[] images = new String[0];
    float[] boxes = new float[0];

    /**
     * The picture the skin shows on a slot, its centre (x, y) from the slot with y up, and its
     * size.
     */
    public final void addRegion(int slot, String image, float x, float y, float width, float height) {
        int n = slots.length;
        slots = java.util.Arrays.copyOf(slots, n + 1);
        images = java.util.Arrays.copyOf(images, n + 1);
        boxes = java.util.Arrays.copyOf(boxes, (n + 1) * 4);
        slots[n] = slot;
        images[n] = image;
        boxes[n * 4] = x;
        boxes[n * 4 + 1] = y;
        boxes[n * 4 + 2] = width;
        boxes[n * 4 + 3] = height;
    }
}

package com.solvelix.adventuresmash;

class ImageLayerNode extends StringKeyNode<Animator, ImageLayerNode> {
    public final Animator getValue() {
        return value;
    }
}

package com.solvelix.adventuresmash;

class GearNode extends StringKeyNode<Gear, GearNode> {
    public final Gear getValue() {
        return value;
    }
}

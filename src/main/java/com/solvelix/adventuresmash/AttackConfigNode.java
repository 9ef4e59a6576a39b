package com.solvelix.adventuresmash;

class AttackConfigNode extends StringKeyNode<AttackConfig, AttackConfigNode> {
    public final AttackConfig getValue() {
        return value;
    }
}

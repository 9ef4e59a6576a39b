package com.solvelix.adventuresmash;

class LevelBlockKeyNode extends IntKeyNode<LevelBlock, LevelBlockKeyNode> {
}

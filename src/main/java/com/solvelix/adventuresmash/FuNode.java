package com.solvelix.adventuresmash;

class FuNode extends ChainLink<FuNode> {
    int key;
}

package com.solvelix.adventuresmash;

class NodeIntA extends ChainLink<NodeIntA> {
    int value;
}

package com.solvelix.adventuresmash;

class NodeIntB extends ChainLink<NodeIntB> {
    int value;
}

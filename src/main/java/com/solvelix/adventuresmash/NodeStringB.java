package com.solvelix.adventuresmash;

class NodeStringB extends ChainLink<NodeStringB> {
    String value;
}

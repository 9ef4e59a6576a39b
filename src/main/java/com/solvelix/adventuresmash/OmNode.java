package com.solvelix.adventuresmash;

class OmNode extends ChainLink<OmNode> {
    String label;
}

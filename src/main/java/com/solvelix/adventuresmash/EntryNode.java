package com.solvelix.adventuresmash;

class EntryNode extends ChainLink<EntryNode> {
}

package com.solvelix.adventuresmash;

class GearQueue extends NodeQueue<GearNode> {
}

package com.solvelix.adventuresmash;

class ColorQueue extends NodeQueue<AttackConfigNode> {
}

package com.solvelix.adventuresmash;

class BackgroundQueue extends NodeQueue<ImageLayerNode> {
}

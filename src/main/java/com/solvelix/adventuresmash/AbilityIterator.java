package com.solvelix.adventuresmash;

class AbilityIterator extends ValueCursor<Gear, GearNode> {
}

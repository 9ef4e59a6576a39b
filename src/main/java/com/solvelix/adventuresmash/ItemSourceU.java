/*
 * String-keyed map of JsonNode values whose nodes are LabelNode instances.
 */
package com.solvelix.adventuresmash;

abstract class ItemSourceU extends StringKeyMap<JsonNode, LabelNode> {
    final LabelNode newNode() {
        return new LabelNode();
    }
}

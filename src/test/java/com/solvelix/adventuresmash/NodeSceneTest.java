/*
 * Checks node visibility in a NodeScene: under init(..., false) attached nodes stay inactive after
 * layout, updateIcon with mask 8|64 activates the node attached with 8 but not the one with 1, and
 * flushQueue deactivates it again, while under init(..., true) a node is active right after
 * layout.
 */
package com.solvelix.adventuresmash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NodeSceneTest {
    @Test
    public void aShownMaskShowsItsNodesUntilTheQueueIsFlushed() {
        NodeScene bar = new NodeScene().init("bar", false);
        SceneNode back = new SceneNode().attachToScene(bar, 1, "back");
        SceneNode shop = new SceneNode().attachToScene(bar, 8, "shop");
        bar.layoutChildren();
        assertFalse(back.isActive());
        assertFalse(shop.isActive());
        bar.updateIcon(8 | 64, false, true);
        assertFalse(back.isActive());
        assertTrue(shop.isActive());
        bar.flushQueue();
        assertFalse(shop.isActive());

        NodeScene open = new NodeScene().init("open", true);
        SceneNode always = new SceneNode().attachToScene(open, 1, "back");
        open.layoutChildren();
        assertTrue(always.isActive());
    }
}

/*
 * Exercises the game's ordered containers: a red-black string pool, id and registry maps, a
 * tier-keyed map, an id range set, shared rotation timers, int and string trees, a growing int
 * ring queue and an object pool. Each test fills one container, checks its lookup and replacement
 * rules, then walks it to confirm the order; the pool test also checks the red-black rules after
 * each removal through blackHeight.
 */
package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import org.junit.Test;

public class OrderedMapsTest {
    // Black height of the subtree; fails on a red node with a red child or unequal black heights.
    private static int blackHeight(TreeLinks<?> node) {
        if (node == null) {
            return 1;
        }
        // rank -1 marks a red node, whose two children must both be black.
        if (node.rank == -1) {
            assertTrue(LinkedTree.isBlack(node.leftChild) && LinkedTree.isBlack(node.rightChild));
        }
        int left = blackHeight(node.leftChild);
        assertEquals(left, blackHeight(node.rightChild));
        // Red nodes add nothing: a black node with two null children gives 1 + 1 = 2.
        return left + (node.rank == -1 ? 0 : 1);
    }

    @Test
    public void counterPoolKeepsKeyOrderAndBalanceThroughInsertsAndRemovals() {
        SortedStringPool pool = new SortedStringPool().reset();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            // Zero-padding makes string order match number order, so k005 sorts before k010.
            keys.add(String.format("k%03d", i));
        }
        // A fixed seed keeps the insertion order the same on every run.
        Collections.shuffle(keys, new Random(7));
        for (String key : keys) {
            assertTrue(pool.put(key, key.hashCode()));
        }
        // A repeated key answers false yet stores the new value, 5, in place of the hash code.
        assertFalse(pool.put("k005", 5));
        assertEquals(5, pool.find("k005").getValue());
        // Removes i = 0, 3, ..., 198, which is 67 keys, leaving 133.
        for (int i = 0; i < 200; i += 3) {
            pool.remove(pool.find(String.format("k%03d", i)));
            blackHeight(pool.root);
        }
        assertNull(pool.find("k000"));
        assertEquals(133, pool.size());

        CounterIterator it = pool.iterator();
        String previous = "";
        int seen = 0;
        while (it.hasNext()) {
            String key = it.next().getKey();
            // Strictly increasing keys show an in-order walk with no repeats; "" sorts before all
            // of them.
            assertTrue(key.compareTo(previous) > 0);
            previous = key;
            seen++;
        }
        assertEquals(133, seen);
    }

    @Test
    public void missingKeysAnswerTheEmptyValueAndIdsStartAtOne() {
        SortedStringIndexB ids = new SortedStringIndexB().reset();
        // A missing key reads 0.
        assertEquals(0, ids.find("a"));
        // nextId reads 1 while empty and 2 with one key stored, so calling it does not use an id
        // up.
        assertEquals(1, ids.nextId());
        ids.put("a", ids.nextId());
        ids.set("a", 4);
        assertEquals(4, (int) ids.get("a"));
        assertEquals(2, ids.nextId());
        // remove hands back the stored 4, then 0 once the key is gone.
        assertEquals(4, (int) ids.remove("a"));
        assertEquals(0, (int) ids.remove("a"));
        assertTrue(ids.isEmpty());
    }

    @Test
    public void jsonRegistryQueueVisitsEveryEntryEvenThoughItsNodesWalkBackwards() {
        SortedStringRegistryB map = new SortedStringRegistryB().reset();
        for (String key : new String[] {"m", "c", "x", "a", "p"}) {
            // Each value is the key's character code.
            map.put(key, new JsonInt().setInt(key.charAt(0)));
        }
        map.remove("x");
        LabelNodeQueue queue = map.entryQueue();
        StringBuilder order = new StringBuilder();
        while (queue.hasHead()) {
            order.append(queue.pop().getLabel());
        }
        // After x is removed, the keys a, c, m and p come out in reverse order.
        assertEquals("pmca", order.toString());
    }

    // Level drops are kept by tier: add keeps the first record of a tier, put replaces it, and the
    // values view walks the tiers in ascending order.
    @Test
    public void dropsByTierAddKeepsFirstPutReplacesAndValuesWalkInTierOrder() {
        ChainedSubtractorE drops = new ChainedSubtractorE().reset();
        LevelRecord first = new LevelRecord().reset(2);
        drops.put(3, new LevelRecord().reset(3));
        drops.put(2, first);
        // add on tier 2, which is already taken, keeps first.
        drops.add(2, new LevelRecord().reset(2));
        drops.put(1, new LevelRecord().reset(1));
        assertTrue(drops.get(2) == first);
        LevelRecord replaced = new LevelRecord().reset(3);
        // put on tier 3, which is already taken, swaps in replaced.
        drops.put(3, replaced);
        NodeStackLevelRecord values = drops.values().iterator();
        StringBuilder tiers = new StringBuilder();
        LevelRecord last = null;
        while (values.hasNext()) {
            last = values.next();
            tiers.append(last.tier);
        }
        // Inserted as 3, 2, 1, yet walked 1, 2, 3; the last value seen is the replacement.
        assertEquals("123", tiers.toString());
        assertTrue(last == replaced);
    }

    @Test
    public void rangeSetHandsOutIdsInOrderAndMergesReturnedOnes() {
        // reset(true) starts full, and ids come out from 0.
        RangeSet ids = new RangeSet().reset(true);
        assertEquals(0, ids.pollFirst());
        assertEquals(1, ids.pollFirst());
        RangeSet spare = new RangeSet().reset(false);
        // Returned ids come out ascending whatever the return order (9, 7, 8 gives 7, 8, 9), and
        // the repeated 8 comes out once.
        spare.removeValue(9);
        spare.removeValue(7);
        spare.removeValue(8);
        spare.removeValue(8);
        assertEquals(1, spare.size());
        assertEquals(7, spare.pollFirst());
        assertEquals(8, spare.pollFirst());
        assertEquals(9, spare.pollFirst());
        assertEquals(32766, spare.pollFirst());
        assertTrue(spare.isEmpty());
    }

    @Test
    public void rotationTimersAreSharedPerSpeed() {
        RotationTimer slow = new RotationTimer().init(12.5f);
        new RotationTimer().init(12.5f);
        new RotationTimer().init(40f);
        // Two timers share the speed 12.5; obtain gives the first one made, and an unused speed
        // gives null.
        assertEquals(slow, RotationTimer.obtain(12.5f));
        assertNull(RotationTimer.obtain(13f));
    }

    @Test
    public void intTreeReplacesValuesButStringTreeKeepsTheFirst() {
        ChainedSubtractorA ints = new ChainedSubtractorA().reset();
        Dimensions first = new Dimensions();
        Dimensions second = new Dimensions();
        assertTrue(ints.put(3, first));
        // The int tree answers false for an existing key but stores the new value; the string tree
        // below answers false and keeps the old one.
        assertFalse(ints.put(3, second));
        assertEquals(second, ints.find(3).value);
        assertFalse(ints.contains(4));

        ResettableStringOrder strings = new ResettableStringOrder().reset();
        TreeValue kept = new TreeValue();
        assertTrue(strings.put("b", kept));
        assertFalse(strings.put("b", new TreeValue()));
        assertEquals(kept, strings.getValue("b"));
    }

    @Test
    public void intQueuePollsInArrivalOrderAcrossWrapAndGrowth() {
        IntQueue queue = new IntQueueResetter().reset();
        for (int i = 0; i < 8; i++) {
            queue.push(i);
        }
        // After 8 pushes and 2 polls the 12 adds wrap and grow the buffer, leaving 18 items;
        // get(3) counts from the head, 2, 3, 4, 5, so it gives 5.
        assertEquals(0, queue.poll());
        assertEquals(1, queue.poll());
        for (int i = 8; i < 20; i++) {
            queue.add(i);
        }
        assertEquals(18, queue.size());
        assertEquals(5, queue.get(3));
        for (int i = 2; i < 20; i++) {
            assertEquals(i, queue.poll());
        }
        assertTrue(queue.isEmpty());
    }

    @Test
    public void pooledObjectsComeBackLastInFirstOut() {
        PooledObject a = new PooledObject().setPoolIndex(41);
        PooledObject b = new PooledObject().setPoolIndex(41);
        a.recycle();
        b.recycle();
        new PooledObject().recycle();
        // Index 41 pools a then b; peekPooled removes as it returns, so b, then a, then null, and
        // the unindexed object never shows there.
        assertEquals(b, PooledObject.peekPooled(41));
        assertEquals(a, PooledObject.peekPooled(41));
        assertNull(PooledObject.peekPooled(41));
    }
}

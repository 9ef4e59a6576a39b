/*
 * Checks the game's JSON classes: lenient parsing of a data file that holds comments, typed
 * getters with defaults, loading rule objects from parsed entries, writing values out and parsing
 * them back, replacing keys in a large object, and null results for malformed text or a value of
 * the wrong kind.
 */
package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonDataTest {
    static final String WHEEL = "{ // wheel slices\n"
            + "  \"items\": [ {\"i\": \"coin\", \"mn\": 5, \"mx\": 2, \"wgt\": 2.5},\n"
            + "             {\"i\": \"swap\"} ],\n"
            + "  /* ranges */ \"ranges\": [ {\"nm\": \"caf\\u00e9 \\\"x\\\"\", \"f\": 3, \"l\": 1} ],\n"
            + "  \"tiers\": {\"st\": -4, \"id\": \"t1\"}, \"on\": true\n}";

    @Test
    public void dataFileIsReadWithDefaultsAndWrittenBack() {
        JsonObject data = new JsonObject().parse(WHEEL);
        JsonArray items = data.getArray("items");
        assertEquals(2, items.length());
        // get(0) and getObject(1) both feed load; with mn 5 and mx 2, max comes out as 5.
        WheelItemRule coin = new WheelItemRule().load(items.get(0));
        assertEquals(5, coin.kind);
        assertEquals(5, coin.max);
        assertEquals(2.5f, coin.weight, 0f);
        WheelItemRule swap = new WheelItemRule().load(items.getObject(1));
        // swap has no mn or wgt, so min and weight fall back to 1.
        assertEquals(2, swap.kind);
        assertEquals(1, swap.min);
        assertEquals(1.0f, swap.weight, 0f);
        // The name decodes to é and plain quotes; with f 3 and l 1, last reads 3 and channel "e".
        IndexRange range = new IndexRange().load(0, data.getArray("ranges").getObject(0));
        assertEquals("caf\u00e9 \"x\"", range.name);
        assertEquals("e", range.channel);
        assertEquals(3, range.last);
        TournamentPeriod period = new TournamentPeriod().readFrom(data.getObject("tiers"));
        // st -4 is kept as a negative start; the missing end reads 0.
        assertEquals(-4, period.startTime);
        assertEquals(0, period.endTime);
        assertTrue(data.getBool("on", false));
        assertFalse(data.has("off"));

        JsonObject out = new JsonObject().init();
        // Backslash, newline and tab must be escaped by toJsonString and restored by parse.
        out.put("nm", range.name + "\\\n\t");
        out.putInt("f", range.first);
        out.putFloat("wgt", coin.weight);
        out.putBoolean("on", false);
        JsonArray list = new JsonArray().init();
        // A comma inside a string must not split the element.
        list.addString("a,b");
        list.addInt(7);
        list.addObject(data.getObject("tiers"));
        out.putArray("list", list);
        JsonObject back = new JsonObject().parse(out.toJsonString());
        assertEquals(range.name + "\\\n\t", back.getString("nm", ""));
        assertEquals(3, back.getInt("f", 0));
        assertEquals(2.5f, back.getFloat("wgt", 0f), 0f);
        assertFalse(back.getBoolean("on", true));
        JsonArray listBack = back.getArray("list");
        assertEquals("a,b", listBack.getString(0, ""));
        assertEquals(7, listBack.getInt(1, 0));
        assertEquals("t1", listBack.getObject(2).getString("id", ""));
        // Index 3 is past the three elements, so the default comes back.
        assertEquals("none", listBack.getString(3, "none"));
    }

    @Test
    public void keysAreReplacedAndLookedUpInLargeObjects() {
        // Keys k1000 to k1199 are all distinct; writing k1005 again replaces its value, so the
        // size stays 200.
        JsonObject obj = new JsonObject().init();
        for (int i = 0; i < 200; i++) {
            obj.putInt("k" + (1000 + i), i);
        }
        obj.put("k1005", 77);
        assertEquals(200, obj.size());
        assertEquals(77, obj.getInt("k1005", -1));
        assertEquals(199, obj.getInt("k1199", -1));
        // k999 was never stored, so the default -1 comes back.
        assertEquals(-1, obj.getInt("k999", -1));
        assertEquals(200, new JsonObject().parse(obj.toJsonString()).size());
    }

    // Server replies as the game gets them: a millisecond time past an int's range, a player's
    // message ending in a backslash, and a reply cut off inside a string.
    @Test
    public void repliesWithLongTimesAndBackslashEndedMessagesAreReadAndACutReplyGivesNull() {
        // tm exceeds an int's range, yet the parse succeeds and the other keys still read.
        JsonObject reply = new JsonObject().parse("{\"tm\": 1700000000000, \"cb\": 300}");
        assertEquals(300, reply.getInt("cb", 0));
        // The text holds C: and an escaped backslash, so the closing quote follows an escape, not
        // an escaped quote; the value is C:\.
        JsonObject comment = new JsonArray().parse("[{\"ms\": \"C:\\\\\", \"nm\": \"Ann\"}]").getObject(0);
        assertEquals("C:\\", comment.getString("ms", ""));
        assertEquals("Ann", comment.getString("nm", ""));
        // The text ends inside a string, so the parse gives null, not a partial array.
        assertNull(new JsonArray().parse("[{\"us\": \"u2\", \"nm\": \"Ann"));
    }

    @Test
    public void malformedTextOrWrongKindGivesNull() {
        // Missing colon, trailing comma, an array, a bare string and empty text all give null from
        // the object parser.
        assertNull(new JsonObject().parse("{\"a\" 1}"));
        assertNull(new JsonObject().parse("{\"a\": 1,}"));
        assertNull(new JsonObject().parse("[1, 2]"));
        assertNull(new JsonObject().parse("\"text\""));
        assertNull(new JsonObject().parse(""));
        assertNull(new JsonArray().parse("[1 2]"));
        assertNull(new JsonArray().parse("{}"));
        // Asking for the wrong kind gives null; getInt on 2.9 gives 2.
        JsonObject obj = new JsonObject().parse("{\"s\": \"x\", \"n\": 2.9, \"o\": {}}");
        assertNull(obj.getArray("s"));
        assertNull(obj.getObject("n"));
        assertNull(obj.getObject("missing"));
        assertEquals(2, obj.getInt("n", 0));
        assertEquals(0, obj.getObject("o").size());
        assertEquals(2, new JsonArray().parse("[\"p\", 3]").size());
    }
}

/*
 * Runs the game's request code against a local GameServer built on port 0, whose reported port
 * goes into the client's base URL, and checks saved state, level comments and level uploads end to
 * end. Requests finish asynchronously: Replies appends each finished task and each upload's
 * success flag to two shared lists, and poll pumps PluginRegistry.update until a list reaches the
 * size expected. start must run before any request so that AppEngineClient points at the current
 * server; a test that stops the server and calls start again gets a fresh server on the same
 * folders.
 */
package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvelix.server.GameServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The game's request code (AppEngineClient, HttpRequestTask) against the server stand-in.
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {
    /**
     * The folders are deleted after each test, so stored files survive a restart within one test
     * but never carry into the next.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Tasks in completion order; reply checks that the newest entry is the task it waited for.
     */
    final List<HttpRequestTask> finished = new ArrayList<HttpRequestTask>();
    /**
     * One success flag per putData call, in the order the results arrive.
     */
    final List<Boolean> outcomes = new ArrayList<Boolean>();
    GameServer server;
    File files;
    File data;

    /**
     * One object serves both callback kinds; onLogin answers 0 after recording the flag.
     */
    class Replies implements RequestCallback, LoginCallback {
        @Override public void onComplete(HttpRequestTask task) { finished.add(task); }
        @Override public int onLogin(PendingRequest request, boolean success, String key, String value) { outcomes.add(success); return 0; }
    }

    final Replies replies = new Replies();

    @Before
    public void setUp() throws Exception {
        files = folder.newFolder("server-files");
        data = folder.newFolder("server-data");
        start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void start() throws Exception {
        // Reuses files and data, so a restarted server reads what the stopped one wrote.
        server = new GameServer(0, files, data);
        AppEngineClient.init("http://127.0.0.1:" + server.getPort() + "/app/", "pf=android", "sg");
    }

    /**
     * Waits at most 1000 rounds of 10 ms, about 10 s, pumping updates so that finished requests
     * deliver their callbacks, then requires the exact size; with expected 2 and one entry it
     * keeps looping, and it stops as soon as a second entry arrives.
     */
    void poll(int expected, List<?> list) throws Exception {
        for (int i = 0; i < 1000 && list.size() < expected; i++) {
            Thread.sleep(10);
            PluginRegistry.update();
        }
        assertEquals(expected, list.size());
    }

    /**
     * Expects exactly one more finished task than now, and that it is the given one, so requests
     * must be awaited one at a time in the order they were sent.
     */
    String reply(HttpRequestTask task) throws Exception {
        poll(finished.size() + 1, finished);
        assertEquals(task, finished.get(finished.size() - 1));
        return task.getResponseBody();
    }

    @Test
    public void theStateSavedInOneRunLoadsInTheNext() throws Exception {
        assertEquals("ok", reply(AppEngineClient.buildRequest("svst", "", "c2F2ZWQgc3RhdGU=", "k", replies, false)));
        // Stop and start on the same folders, so the load below must come from stored data, not
        // server memory.
        server.stop();
        start();
        assertEquals("c2F2ZWQgc3RhdGU=", reply(AppEngineClient.buildRequest("ldst", "", "", "k", replies, false)));
    }

    @Test
    public void aPostedLevelCommentShowsInTheListAsTheScoreBoardReadsIt() throws Exception {
        // The name holds a space, so it is URL-encoded into the query.
        String query = "&lv=4&fo=" + MiscUtils.urlEncodeUtf8("Ann Lee");
        assertEquals("ok", reply(AppEngineClient.buildRequest("sbcm", query, "Nice level!", "k", replies, true)));
        JsonArray list = new JsonArray().parse(reply(AppEngineClient.buildRequest("gtcm", "&lv=4", "", "k", replies, true)));
        assertEquals(1, list.size());
        ScoreEntry entry = new ScoreEntry().readFrom(list.get(0));
        assertEquals("Ann Lee", entry.getName());
        assertEquals("Nice level!", entry.getMessage());
        // A level with no comments answers the literal empty array.
        assertEquals("[]", reply(AppEngineClient.buildRequest("gtcm", "&lv=5", "", "k", replies, true)));
    }

    @Test
    public void aSavedLevelCanBeFetchedAndARefusedOrFailedSaveTakesTheErrorPath() throws Exception {
        // Upload results come through onLogin's success flag, not onComplete.
        AppEngineClient.putData("levels/mine", "castle.json", "{\"w\":7}", replies);
        poll(1, outcomes);
        assertTrue(outcomes.get(0));
        // The status key joins folder and file name with a slash: "levels/mine" and "castle.json"
        // give "levels/mine/castle.json".
        assertEquals(3, (int) AppEngineClient.statusStore.get("levels/mine/castle.json"));
        // Reads the stored level straight from its path under /app/.
        HttpRequestTask fetch = new HttpRequestTask().startRequest("GET", "http://127.0.0.1:" + server.getPort() + "/app/levels/mine/castle.json", replies);
        fetch.send();
        assertEquals("{\"w\":7}", reply(fetch));

        // An empty body is refused, and the store holds 4 for that file, unlike the 3 after the
        // accepted save.
        AppEngineClient.putData("levels/mine", "empty.json", "", replies);
        poll(2, outcomes);
        assertFalse(outcomes.get(1));
        assertEquals(4, (int) AppEngineClient.statusStore.get("levels/mine/empty.json"));

        // With the server down the upload cannot connect; it takes the same false path and
        // overwrites castle.json's 3 with 4.
        server.stop();
        AppEngineClient.putData("levels/mine", "castle.json", "{\"w\":8}", replies);
        poll(3, outcomes);
        assertFalse(outcomes.get(2));
        assertEquals(4, (int) AppEngineClient.statusStore.get("levels/mine/castle.json"));
    }
}

package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.solvelix.server.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The account jobs in the running program, with the server stand-in at the address the settings
// name. The server knows the player u1, with three stars and 900 points on level 4.
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    GameServer server;
    File files;
    File data;

    @Before
    public void setUp() throws Exception {
        files = folder.newFolder("files");
        data = folder.newFolder("data");
        Files.writeString(new File(data, "store.properties").toPath(), "player.u1=1\nlevels.u1=4,3,900\n");
        server = LaunchTest.serve(files, data);
    }

    @After
    public void tearDown() {
        server.stop();
        MainGame.replayLevel = 0;
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.friends");
        AccessToken.setCurrentAccessToken(null);
        SoundManager.setDisabled(false);
        SoundManager.setPaused(false);
    }

    void save(JSONObject state) {
        RuntimeEnvironment.getApplication().getSharedPreferences("gxtkAppState", Context.MODE_PRIVATE).edit().putString(".monkeystate", state.toString()).commit();
    }

    // The stand-in's tournament under the given title.
    void serveTournaments(String title) throws Exception {
        String held = Files.readString(new File("stubs/server-files/tournaments.json").toPath());
        Files.writeString(new File(files, "tournaments.json").toPath(), held.replace("Jungle Cup", title));
    }

    boolean runUntil(BooleanSupplier done, int seconds) {
        return LaunchTest.until(done, seconds);
    }

    // The newest post on the logged-in user's feed, as the graph answers it.
    static JSONObject lastPost() {
        JSONArray[] feed = {null};
        GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/feed", response -> feed[0] = response.getJSONObject().optJSONArray("data")).executeAsync();
        LaunchTest.until(() -> feed[0] != null, 2);
        return feed[0].optJSONObject(feed[0].length() - 1);
    }

    void start() {
        Robolectric.buildActivity(MonkeyGame.class).setup();
        assertTrue(runUntil(() -> ScreenManager.top() instanceof ChapterScene, 60));
    }

    @Test
    public void theSyncReplyReachesTheGameStateAndTheLocalSaveRestoresItOnTheNextStart() throws Exception {
        serveTournaments("Jungle Cup");
        start();
        assertTrue(runUntil(() -> GameState.getUserId().equals("u1") && GameState.getLevelStars(3) == 3, 10));
        assertEquals("tae", TournamentManager.getNextId());
        assertTrue(runUntil(() -> Clock.readSave().length() != 0, 5));
        server.stop();
        GameState.init();
        start();
        assertEquals("u1", GameState.getUserId());
        assertEquals(900, GameState.getLevelRecord(3).getEntry(0).getScore());
        assertEquals(3, GameState.getLevelRecord(3).getEntry(0).getBonus());
    }

    @Test
    public void theCommentsScreenRefusesAnEmptyCommentPostsOneAndListsItFromTheServer() throws Exception {
        start();
        assertTrue(runUntil(() -> GameState.isRunning(), 10));
        FeedbackScreen screen = new FeedbackScreen().initFeedback(null, 3, "base");
        assertTrue(runUntil(() -> GameState.isCommentsReady(3), 5));
        screen.onMessage(53, null, null);
        assertEquals(0, GameState.getCommentCount(3));
        screen.inputField.setText("Nice level!");
        screen.onMessage(53, null, null);
        assertEquals("", screen.inputField.getText());
        screen.onMessage(60, null, null);
        assertTrue(runUntil(() -> !(ScreenManager.top() instanceof FeedbackScreen), 5));
        new FeedbackScreen().initFeedback(null, 3, "base");
        assertTrue(runUntil(() -> GameState.isCommentsReady(3), 5));
        assertEquals(1, GameState.getCommentCount(3));
        assertEquals("Nice level!", GameState.getComment(3, 0).getMessage());
        assertEquals("base", GameState.getComment(3, 0).getName());
    }

    // The list opens as the icon bar's tournament button opens it.
    @Test
    public void theTournamentListShowsTheTournamentsTheServerLists() throws Exception {
        start();
        assertTrue(runUntil(() -> GameState.getUserId().equals("u1"), 10));
        serveTournaments("River Cup");
        new TournamentListScreen().enter();
        assertTrue(runUntil(() -> ScreenManager.top() instanceof TournamentListScreen && TournamentManager.findTournament("tae") != null
                && TournamentManager.findTournament("tae").title.equals("River Cup"), 10));
    }

    // A saved replay starts as a battle and plays the recording by itself: swaps that bounce, then
    // the swap of (2,0) and (2,1), whose line wins the level, and its end shows the win screen,
    // with no life taken. Closed, it lists the player's recordings of the level from the server
    // stand-in (gtrcs), and a tapped row is fetched (gtrc) and replayed; between two of its steps a
    // finger on rewind shows the step before and forward steps on again. Quitting that replay
    // lists the recordings.
    @Test
    public void quittingAReplayListsThePlayersRecordingsAndATappedOneReplaysAsABattle() throws Exception {
        File recordings = new File(files, "recordings");
        recordings.mkdir();
        String recording = Files.readString(new File("stubs/server-files/recordings/r1.json").toPath());
        Files.writeString(new File(recordings, "r1.json").toPath(), recording);
        JSONObject save = new JSONObject("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1,\"lcn\":5}}").put("rpl", 1).put("rps", "base").put("rpm", recording)
                .put("rpc", "{\"lv\":0,\"k\":\"r1\",\"em\":\"ann\",\"nm\":\"Ann\",\"tm\":\"1700000000\"}");
        save(save);
        MonkeyGame activity = Robolectric.buildActivity(MonkeyGame.class).setup().get();
        assertTrue(runUntil(() -> ScreenManager.top() instanceof BattleScreen, 30));
        int lives = GameState.getLifeCount();
        assertTrue(runUntil(() -> ScreenManager.top() instanceof LevelWinScreen && ((LevelWinScreen) ScreenManager.top()).state == 5, 60));
        BattleScreen replay = BattleScreen.instance;
        assertTrue(replay.replayController != null && replay.board2.getScene().getTotalPoints() >= 150);
        assertEquals(lives, GameState.getLifeCount());
        activity.onBackPressed();
        assertTrue(runUntil(() -> ScreenManager.top() instanceof RecordingScreen && ((RecordingScreen) ScreenManager.top()).records.size() == 1, 10));
        ScreenManager.top().onMessage(21, TouchEvent.fromIndex(0), null);
        assertTrue(runUntil(() -> ScreenManager.top() instanceof BattleScreen && ScreenManager.top() != replay, 10));
        BattleScreen row = (BattleScreen) ScreenManager.top();
        Board board = row.board2.getScene();
        assertEquals(17, row.replayController.steps.size());
        // A bounced swap's step waits a second on the board's turn: the finger comes within it.
        LaunchTest.framesUntil(() -> ScreenManager.top() == row && board.state == 2 && board.getPlaybackIndex() >= 2 && board.getPlaybackIndex() <= 13, 900);
        int step = board.getPlaybackIndex();
        BattleJobsTest.drag(row, row.findButton(522, true), 0, 0);
        assertTrue(runUntil(() -> board.getPlaybackIndex() == step - 1 && row.findText(525, true).getText().equals(String.valueOf(step - 1)), 2));
        BattleJobsTest.drag(row, row.findButton(523, true), 0, 0);
        assertTrue(runUntil(() -> board.getPlaybackIndex() == step && row.findText(525, true).getText().equals(String.valueOf(step)), 2));
        activity.onBackPressed();
        ScreenManager.top().onMessage(31, null, null);
        assertTrue(runUntil(() -> ScreenManager.top() instanceof GameOverScreen, 10));
        ScreenManager.top().onMessage(31, null, null);
        assertTrue(runUntil(() -> ScreenManager.top() instanceof RecordingScreen, 10));
    }

    // With the wheel spun today, the chapter select's connect button offers the Facebook bonus (or,
    // before a level is played, goes straight to the login); connecting logs in through the sign-in
    // stand-in and finds the Facebook friend who plays (adff), whose level result ranks above the
    // player's on the level's leaderboard and on the chapters' leaderboard; the server, told the
    // user key and the Facebook id, pays the 300 coins; asking the friends for lives sends an app
    // request to them (the lives popup's ask); the options log out. The friend's life gift and
    // ask, sent before, show in the lives popup: ACCEPT adds the life, SEND sends the friend one.
    @Test
    public void theFacebookBonusLogsInFindsThePlayingFriendAndTheOptionsLogOut() throws Exception {
        server.stop();
        Files.writeString(new File(data, "store.properties").toPath(), "player.u1=1\nspinday.u1=" + System.currentTimeMillis() / 86400000L + "\nlevels.u1=1,3,500\nplayer.u2=1\nfb.u2=f2\nname.u2=Ann Lee\nlevels.u2=1,2,700\n");
        server = LaunchTest.serve(files, data);
        System.setProperty("facebook.user.id", "f1");
        System.setProperty("facebook.friends", "f2:Ann Lee");
        AccessToken.setCurrentAccessToken(new AccessToken("token-f2", "f2"));
        for (String kind : new String[] {"sendlife", "asklife"})
            GameRequestDialog.show(null, new GameRequestContent.Builder().setRecipients(Arrays.asList("f1")).setData(kind).build());
        AccessToken.setCurrentAccessToken(null);
        save(new JSONObject("{\"pd\":{\"v\":44,\"cl\":1,\"if\":true}}"));
        start();
        assertTrue(runUntil(() -> GameState.getUserId().equals("u1"), 10));
        ScreenManager.top().onMessage(81, null, null);
        assertTrue(runUntil(() -> ScreenManager.top() instanceof FacebookAdScreen || ScreenManager.top() instanceof FacebookLoginDialog, 5));
        ScreenManager.top().onMessage(31, null, null);
        assertTrue(runUntil(() -> GameState.isOnlineReady() && GameState.getFriendByName("f2") != null, 20));
        assertTrue(runUntil(() -> GameState.getCoinCount() == 300 && FacebookSession.friendCount() == 2, 5));
        LeaderboardScreen ranks = new LeaderboardScreen().open(ScreenManager.top(), 0, false, false);
        assertTrue(runUntil(() -> ranks.listView.findText(39, true).getText().equals("700") && LaunchTest.shown(ranks.listView).contains("Ann Lee\n"), 5));
        assertTrue(ranks.entries.get(1).isCurrentPlayer() && ranks.entries.get(1).getScore() == 500);
        IconBarScene.instance.onMessage(51, null, null);
        ChapterSelectDialog chapters = (ChapterSelectDialog) ScreenManager.top();
        assertEquals(2, chapters.chapters[1].size());
        assertEquals("u2", chapters.chapters[1].get(0).getName());
        assertTrue(runUntil(() -> LaunchTest.shown(chapters.getWidgets()).contains("Ann Lee\n") && !LaunchTest.shown(chapters.getWidgets()).contains("000\n"), 5));
        // Its pages stand side by side along the list, The Jungle's a page right of the overall one.
        SnapScrollList pages = chapters.getScrollList(20, true);
        assertEquals(pages.findActiveView(0, 110).getX() + 582, pages.findActiveView(0, 111).getX(), 0);
        IconBarScene.instance.onMessage(31, null, null);
        assertTrue(runUntil(() -> LaunchTest.shown(ScreenManager.top().getWidgets()).contains("ACCEPT\n"), 5));
        assertTrue(LaunchTest.shown(ScreenManager.top().getWidgets()).contains("SEND\n"));
        // A request row reads left to right: the friend's picture, the texts, the request's image, the button.
        Widget row = TournamentJobsTest.row(ScreenManager.top(), LivesPopup.WIDGET_REQUEST_LIST, LivesPopup.WIDGET_REQUEST_ITEM);
        Widget picture = row.findImage(LivesPopup.WIDGET_IMG_REQUEST_FRIEND, false);
        float text = row.findLabel(LivesPopup.WIDGET_LAB_REQUEST_TITLE, false).getX(), image = row.findImage(LivesPopup.WIDGET_IMG_REQUEST_ACTION, false).getX();
        assertTrue(picture.getX() + picture.getWidth() <= text && text < image && image < row.findButton(LivesPopup.WIDGET_BTN_REQUEST_ACCEPT, false).getX());
        // The friend's picture is asked for at the address the game builds.
        assertTrue(picture.art.startsWith("https://graph.facebook.com/"));
        assertEquals(picture.art, picture.texture().name);
        int lives = GameState.getLifeCount();
        ScreenManager.top().onMessage(116, TouchEvent.fromIndex(0), null);
        assertEquals(lives + 1, GameState.getLifeCount());
        ScreenManager.top().onMessage(116, TouchEvent.fromIndex(0), null);
        assertTrue(runUntil(() -> FacebookSession.args.length == 1 && FacebookSession.args[0].equals("f2"), 5));
        String answer = FacebookSession.gameMode;
        ScreenManager.top().onMessage(50, null, null);
        assertTrue(runUntil(() -> LaunchTest.shown(ScreenManager.top().getWidgets()).contains("Ann Lee\n"), 5));
        String asking = LaunchTest.shown(ScreenManager.top().getWidgets());
        assertEquals(asking.indexOf("INVITE OTHERS"), asking.lastIndexOf("INVITE OTHERS"));
        // INVITE OTHERS shares the invitation: its sentence is the post's description, with no link.
        ScreenManager.top().onMessage(41, null, null);
        JSONObject invite = lastPost();
        assertEquals("Adventure Smash Invitation", invite.getString("name"));
        assertEquals("Come play Adventure Smash!", invite.getString("description"));
        assertFalse(invite.has("link"));
        ScreenManager.top().onMessage(50, null, null);
        ScreenManager.top().onMessage(51, null, null);
        assertTrue(runUntil(() -> !FacebookSession.gameMode.equals(answer) && FacebookSession.args[0].equals("f2"), 5));
        IconBarScene.instance.onMessage(70, null, null);
        assertTrue(runUntil(() -> ScreenManager.top() instanceof OptionsMenu, 5));
        ScreenManager.top().onMessage(180, null, null);
        assertFalse(GameState.isOnlineReady());
    }

    // A player still logged in to Facebook starts with a friend the save holds by user key alone:
    // the Facebook lookup finds the friend again, and the server's results on levels 1 and 2
    // replace the saved one in what the game keeps of the friend and in its chapter board's sum.
    @Test
    public void aSavedFriendFoundAgainOnFacebookKeepsTheServersResultsForEachLevel() throws Exception {
        server.stop();
        Files.writeString(new File(data, "store.properties").toPath(), "player.u1=1\nspinday.u1=" + System.currentTimeMillis() / 86400000L + "\nplayer.u2=1\nfb.u2=f2\nname.u2=Ann Lee\nlevels.u2=1,2,700,2,1,300\n");
        server = LaunchTest.serve(files, data);
        System.setProperty("facebook.user.id", "f1");
        System.setProperty("facebook.friends", "f2:Ann Lee");
        AccessToken.setCurrentAccessToken(new AccessToken("token-f1", "f1"));
        save(new JSONObject("{\"pd\":{\"v\":44,\"cl\":1,\"fa\":[{\"us\":\"u2\",\"nm\":\"Ann Lee\",\"st\":\"1,1,600\"}]}}"));
        start();
        assertTrue(runUntil(() -> GameState.getFriendByName("f2") != null, 20));
        assertEquals("1,2,700,2,1,300", GameState.getFriendByName("f2").encodeStarHistory());
        EntryList chapter = TableRegistry.getTable(1);
        for (int i = 0; i < chapter.size(); i++) if (!chapter.get(i).isCurrentPlayer()) assertEquals("1000 3", chapter.get(i).getScore() + " " + chapter.get(i).getBonus());
    }

    // Past level 12, three days after the last prompt and with no popup before it in the chapter
    // select's chain, the rating prompt shows; rating opens the game's store page and the prompt
    // is not shown again.
    @Test
    public void theRatingPromptOpensTheStorePage() throws Exception {
        server.stop();
        Files.writeString(new File(data, "store.properties").toPath(), "player.u1=1\nspinday.u1=" + System.currentTimeMillis() / 86400000L + "\n");
        server = LaunchTest.serve(files, data);
        save(new JSONObject().put("pd", new JSONObject("{\"v\":44,\"cl\":12,\"la\":[],\"tu\":true,\"if\":false}").put("rt", System.currentTimeMillis() / 1000 - 300000)));
        MonkeyGame activity = Robolectric.buildActivity(MonkeyGame.class).setup().get();
        assertTrue(runUntil(() -> ScreenManager.top() instanceof RatingScreen, 30));
        // The question shows on rows that stay within its label, inside the panel.
        Widget question = ScreenManager.top().findWidget(33, true);
        BitmapFont font = Widget.fontFor(question.font);
        for (String row : question.rows(font, question.fontScale())) assertTrue(row, font.measure(row) * question.fontScale() <= question.getWidth());
        ScreenManager.top().onMessage(110, null, null);
        assertTrue(runUntil(() -> !(ScreenManager.top() instanceof RatingScreen), 5));
        assertEquals("market://details?id=com.solvelix.adventuresmash", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(GameState.shouldShowReward());
    }

    // The options' sound and music buttons turn the sound managers off, and the choice is kept in
    // the save the next start reads; help from the icon bar changes tabs, and over a battle it lists
    // the rows of the battle's goal.
    @Test
    public void theOptionsSilenceSoundAndMusicForTheNextStartAndHelpChangesTabs() throws Exception {
        start();
        IconBarScene.instance.onMessage(70, null, null);
        assertTrue(runUntil(() -> ScreenManager.top() instanceof OptionsMenu, 5));
        ScreenManager.top().onMessage(130, null, null);
        ScreenManager.top().onMessage(135, null, null);
        assertTrue(SoundManager.isDisabled() && SoundManager.isPaused());
        // A new process starts with both on and reads the save.
        SoundManager.setDisabled(false);
        SoundManager.setPaused(false);
        SaveManager.loadGame();
        assertTrue(SoundManager.isDisabled() && SoundManager.isPaused());
        ScreenManager.top().onMessage(120, null, null);
        assertTrue(runUntil(() -> !(ScreenManager.top() instanceof OptionsMenu), 5));
        IconBarScene.instance.onMessage(530, null, null);
        assertTrue(runUntil(() -> ScreenManager.top() instanceof HelpScene, 5));
        ScreenManager.top().onMessage(102, null, null);
        assertEquals(3, ((HelpScene) ScreenManager.top()).currentTab);
        assertTrue(runUntil(() -> LaunchTest.shown(ScreenManager.top().getWidgets()).contains("Four in a row clears a line.\n"), 2));
        // The row shows its picture and its text in white, read on the dark list.
        Widget row = TournamentJobsTest.row(ScreenManager.top(), 50, 55), tip = row.getChildAt(row.getChildCount() - 1, false);
        assertEquals("art/help_match4", tip.getChildAt(0, false).art);
        assertEquals(0xffffff, tip.getChildAt(1, false).getColor());
        // Level 2's goal is score.
        BattleJobsTest.start(1);
        IconBarScene.instance.onMessage(530, null, null);
        assertTrue(runUntil(() -> ScreenManager.top() instanceof HelpScene, 5));
        ScreenManager.top().onMessage(102, null, null);
        assertTrue(runUntil(() -> LaunchTest.shown(ScreenManager.top().getWidgets()).contains("Four in a row clears a line.\n"), 2));
    }
}

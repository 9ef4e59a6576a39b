package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.solvelix.server.GameServer;

import java.time.Duration;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    GameServer server;
    static MonkeyGame activity;
    static boolean lessonClosed;

    @Before
    public void setUp() throws Exception {
        server = LaunchTest.serve(folder.newFolder("files"), folder.newFolder("data"));
        LaunchTest.fresh(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Boots as LaunchTest does; the chapter pick shows the icon bar, sets the chapter and makes the
    // world map, then the level starts as the map pin starts it.
    static BattleScreen startBattle(int levelIndex) {
        boot();
        return start(levelIndex);
    }

    static void boot() {
        activity = Robolectric.buildActivity(MonkeyGame.class).setup().get();
        assertTrue(LaunchTest.runUntil(ChapterScene.class, 30) instanceof ChapterScene);
        IconBarScene.showButton(7991530, false);
        GameState.setCharacterId(1);
        WorldMap.ensureInstance();
    }

    static BattleScreen start(int levelIndex) {
        new BattleScreen().startLevel(Level.getLevel(levelIndex), false, false, null, null, null, 0);
        return (BattleScreen) LaunchTest.runUntil(BattleScreen.class, 5);
    }

    static void idle(int tenths) {
        for (int i = 0; i < tenths; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // A finger drags a token from its cell by dx, dy.
    static void drag(BaseScreen battle, Widget w, float dx, float dy) {
        float x = w.getScreenX() + w.getScreenWidth() / 2, y = w.getScreenY() + w.getScreenHeight() / 2;
        battle.touch(0, x, y);
        battle.touch(1, x + dx, y + dy);
        battle.touch(2, x + dx, y + dy);
    }

    // Drags the token in column 2, row 0 down one cell; on level 1's fill that lines up AAA.
    static void swapDown(BaseScreen battle, Board board) {
        Widget token = board.getTile(2, 0).getEffect();
        drag(battle, token, 0, token.getScreenHeight());
    }

    // Taps PLAY after the intro and waits for the player's turn. The board's first idle starts a
    // lesson where one is due (level 1's): its panel stands whole on the view, above the TARGET
    // box it points at, and a finger on its GOT IT panel closes it.
    static Board play(BattleScreen battle) {
        drag(battle, battle.findButton(696, true), 0, 0);
        LaunchTest.until(() -> battle.getState() == 21, 5);
        assertEquals(21, battle.getState());
        Board board = battle.getEngineHost().getScene();
        LaunchTest.until(() -> board.state == 2, 5);
        TutorialLayer lesson = TutorialLayer.instance;
        lessonClosed = TutorialLayer.isActive();
        LaunchTest.until(() -> !(lessonClosed && (lesson.state != 1 || lesson.delay > 0)), 3);
        if (lessonClosed) {
            assertEquals(1, lesson.state);
            Widget panel = lesson.target, goal = battle.getWidget(470, true);
            assertTrue(panel.getScreenX() >= 0 && panel.getScreenX() + panel.getScreenWidth() <= ScreenManager.getViewWidth() && panel.getScreenY() >= 0 && panel.getScreenY() + panel.getScreenHeight() <= goal.getScreenY());
            Widget ok = lesson.findButton(35, true);
            float x = ok.getScreenX() + ok.getScreenWidth() / 2, y = ok.getScreenY() + ok.getScreenHeight() / 2;
            ScreenManager.touch(0, x, y);
            ScreenManager.touch(2, x, y);
            LaunchTest.until(() -> !TutorialLayer.isActive(), 3);
            assertFalse(TutorialLayer.isActive());
        }
        return board;
    }

    // Level 1's first row is "AABDABC": the board's tokens follow the level's fill, and dragging
    // the B down onto the A below it makes AAA, which scores, and the B's token moves to its new
    // row. The level asks for 10 points in 3 turns, so that match wins it: the win screen counts
    // its three stars and the player moves on to level 2: NEXT goes back to the map, which offers
    // the day's wheel to a player past level 1.
    // Beside the win screen the level's leaderboard shows the player's score; it closes with it.
    // Before that move, the level's lesson shows over the board and GOT IT closes it.
    @Test
    public void aMatchWinsTheLevelAndNextGoesToTheMap() {
        BattleScreen battle = startBattle(0);
        Board board = play(battle);
        assertTrue(lessonClosed);
        // The board's sheet draws its cells, and the first row's token stands in the first row.
        assertTrue(battle.board.sheet.getWidth() > 0);
        float scale = battle.board.getScreenHeight() / battle.board.getHeight();
        assertEquals(battle.board.getScreenY() + battle.board.getOriginY() * scale, board.getTile(0, 0).getEffect().getScreenY(), 0.5f);
        assertSame(board.getTile(0, 0).getType(), board.getTile(1, 0).getType());
        assertSame(board.getTile(0, 0).getType(), board.getTile(2, 1).getType());
        assertNotSame(board.getTile(0, 0).getType(), board.getTile(2, 0).getType());
        swapDown(battle, board);
        // The match's points rise centred over the swapped token's column.
        Supplier<Messenger> points = () -> (Messenger) battle.getWidgets().children.stream().filter(w -> w instanceof Messenger && ((Messenger) w).m_effectType == 7).findFirst().orElse(null);
        assertTrue(LaunchTest.framesUntil(() -> points.get() != null, 120));
        Messenger popup = points.get();
        Widget column = board.getTile(popup.m_column, popup.m_row).getEffect();
        float x = popup.getScreenX() + popup.getScreenWidth() / 2;
        assertTrue(x + " outside " + column.getScreenX() + "+" + column.getScreenWidth(), x > column.getScreenX() && x < column.getScreenX() + column.getScreenWidth());
        idle(10);
        assertTrue(board.getTotalPoints() > 0);
        assertEquals(board.getTile(1, 1).getEffect().getY(), board.getTile(2, 1).getEffect().getY(), 0);
        LevelWinScreen win = (LevelWinScreen) LaunchTest.runUntil(LevelWinScreen.class, 12);
        LaunchTest.until(() -> win.state == 5, 5);
        assertEquals(3, win.starCount);
        LeaderboardScreen ranks = (LeaderboardScreen) ScreenManager.stack.get(ScreenManager.count() - 1);
        assertSame(win, ScreenManager.top());
        LaunchTest.until(() -> !ranks.listView.findText(39, true).getText().isEmpty(), 3);
        assertEquals(MiscUtils.formatWithCommas(win.score), ranks.listView.findText(39, true).getText());
        // Share, for a logged-in player, posts the score with the game's link and picture.
        AccessToken.setCurrentAccessToken(new AccessToken("token-f1", "f1"));
        win.handleAction(302, null, null);
        JSONObject post = AccountJobsTest.lastPost();
        AccessToken.setCurrentAccessToken(null);
        assertEquals("I scored " + win.score + " points on level 1 in Adventure Smash!", post.optString("name"));
        assertEquals("https://apps.facebook.com/adventuresmash", post.optString("link"));
        assertEquals("https://share.example/img/share_score.jpg", post.optString("picture"));
        Widget next = win.findButton(301, true);
        ScreenManager.touch(0, next.getScreenX() + next.getScreenWidth() / 2, next.getScreenY() + next.getScreenHeight() / 2);
        ScreenManager.touch(2, next.getScreenX() + next.getScreenWidth() / 2, next.getScreenY() + next.getScreenHeight() / 2);
        assertEquals(1, GameState.getLevelCapped(true));
        WheelScene wheel = (WheelScene) LaunchTest.runUntil(WheelScene.class, 5);
        LaunchTest.until(() -> wheel.active, 5);
        activity.onBackPressed();
        assertTrue(LaunchTest.runUntil(MapScene.class, 5) instanceof MapScene);
        assertFalse(ScreenManager.contains(ranks));
    }

    // Level 2 gives one turn for 5,000 points, as its TARGET box reads: one plain match, with what
    // its random refills may cascade, leaves it short and the board runs out of turns. Each
    // game-over screen takes a life: RETRY starts the level again while one is left, and opens the
    // lives popup after the last, with no send spinner while no refill is pending. A run of lines
    // may reach 5,000 points, so the test fixes the game's random draws to refills that do not.
    @Test
    public void theTurnsRunOutAndTheLevelIsLost() {
        BattleScreen battle = startBattle(1);
        assertEquals("5,000", battle.getLabel(201, true).getText());
        GameState.setLifeProgress(2 - GameState.getLifeCount());
        RandomUtil.seed = 1;
        for (int lives = 1; lives >= 0; lives--) {
            Board board = play(battle);
            swapDown(battle, board);
            BaseScreen over = LaunchTest.runUntil(GameOverScreen.class, 8);
            // A cascade that earns a FREE TURN hands the turn back: the player moves again.
            for (int moves = 0; !(over instanceof GameOverScreen) && board.getMode() == 2 && moves < 5; moves++) {
                BoardRulesTest.dragALine(battle, board);
                over = LaunchTest.runUntil(GameOverScreen.class, 8);
            }
            assertTrue(over instanceof GameOverScreen);
            assertTrue(board.getTotalPoints() < 5000);
            assertEquals(lives, GameState.getLifeCount());
            drag(over, over.findButton(32, true), 0, 0);
            if (lives > 0) {
                BattleScreen again = (BattleScreen) LaunchTest.runUntil(BattleScreen.class, 5);
                assertNotSame(battle, again);
                assertSame(battle.getLevelData(), again.getLevelData());
                battle = again;
            }
        }
        assertTrue(LaunchTest.runUntil(LivesPopup.class, 2) instanceof LivesPopup);
        assertFalse(ScreenManager.top().findSprite(LivesPopup.WIDGET_SPIN_SEND, true).isVisible());
    }

    // Back asks QuitDialog; QUIT forfeits the level (a life is spent) and back on the game-over
    // screen returns to the map.
    @Test
    public void backThenQuitSpendsALifeAndReturnsToTheMap() {
        BattleScreen battle = startBattle(0);
        play(battle);
        int lives = GameState.getLifeCount();
        activity.onBackPressed();
        BaseScreen quit = LaunchTest.runUntil(QuitDialog.class, 2);
        assertTrue(quit instanceof QuitDialog);
        drag(quit, quit.findButton(31, true), 0, 0);
        assertTrue(LaunchTest.runUntil(GameOverScreen.class, 5) instanceof GameOverScreen);
        assertEquals(lives - 1, GameState.getLifeCount());
        activity.onBackPressed();
        assertTrue(LaunchTest.runUntil(MapScene.class, 5) instanceof MapScene);
    }

    // A level won before with three stars (the player is past it) pays no coins again, so its win screen shows REPLAY
    // beside DONE; REPLAY starts the same level in a new battle.
    @Test
    public void replayOnTheWinScreenStartsTheLevelAgain() {
        boot();
        GameState.setLevelStatus("1,3,10");
        GameState.syncLevel(1);
        BattleScreen battle = start(0);
        swapDown(battle, play(battle));
        LevelWinScreen win = (LevelWinScreen) LaunchTest.runUntil(LevelWinScreen.class, 12);
        LaunchTest.until(() -> win.state == 5, 5);
        drag(win, win.findButton(300, true), 0, 0);
        BattleScreen again = (BattleScreen) LaunchTest.runUntil(BattleScreen.class, 5);
        assertNotSame(battle, again);
        assertSame(battle.getLevelData(), again.getLevelData());
        play(again);
    }

    // A finger on the middle of the token's picture, at column c, row r.
    static void tap(BaseScreen battle, Board board, int c, int r) {
        drag(battle, board.getTile(c, r).getEffect().renderSprite, 0, 0);
    }

    // A finger drags level 1's D (column 3) onto the B left of it: no line, so the two bounce
    // back, nothing stays selected, and the board takes the next swap. Two taps on the same pair
    // bounce it too; two taps on the B and the A under it swap them, which wins the level.
    @Test
    public void aPairThatMakesNoLineBouncesAndTwoTapsSwapALine() {
        BattleScreen battle = startBattle(0);
        Board board = play(battle);
        assertFalse(BoardRulesTest.linesUp(BoardRulesTest.tokens(board), 3, 0, 2, 0));
        Widget token = board.getTile(3, 0).getEffect();
        drag(battle, token, -token.getScreenWidth(), 0);
        LaunchTest.until(() -> board.getMode() == 2, 3);
        assertEquals(2, board.getMode());
        assertFalse(board.isOver());
        assertSame(token, board.getTile(3, 0).getEffect());
        tap(battle, board, 3, 0);
        assertTrue(board.isSelected(3, 0));
        tap(battle, board, 2, 0);
        LaunchTest.until(() -> board.getMode() == 2 && !board.isOver(), 3);
        assertSame(token, board.getTile(3, 0).getEffect());
        tap(battle, board, 2, 0);
        tap(battle, board, 2, 1);
        assertTrue(LaunchTest.runUntil(LevelWinScreen.class, 12) instanceof LevelWinScreen);
    }
}

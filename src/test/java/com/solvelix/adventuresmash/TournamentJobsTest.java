package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvelix.server.GameServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The tournament and level editor jobs in the running program, with the server stand-in serving
// its files (the tournament tae and its package) at the addresses the settings name.
@RunWith(RobolectricTestRunner.class)
public class TournamentJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = LaunchTest.serve(new File("stubs/server-files"), folder.newFolder("data"));
        Robolectric.buildActivity(MonkeyGame.class).setup();
        assertTrue(LaunchTest.runUntil(ChapterScene.class, 30) instanceof ChapterScene);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // PLAY on the listed tournament spends its ticket and joins; the package downloaded from the
    // asset server holds the levels, so the map's first pin opens the level select with level 1,
    // and its PLAY spends another ticket and starts that level as the tournament's battle; the
    // level select closes once its fade ends, so it doesn't stay under the battle. Level 1's first
    // row is "AABDABC" as in the base level 1, so one swap wins it: the tournament's win screen
    // opens.
    @Test
    public void joiningFromTheListReachesTheTournamentBattleAndAWinOpensItsWinScreen() {
        IconBarScene.instance.onMessage(201, null, null);
        TournamentListScreen list = (TournamentListScreen) LaunchTest.runUntil(TournamentListScreen.class, 5);
        for (int i = 0; i < 100 && list.tournaments.size() == 0; i++) BattleJobsTest.idle(1);
        assertEquals(2, GameState.getTokens());
        list.onMessage(120, null, TouchEvent.fromIndex(0));
        BaseScreen map = LaunchTest.runUntil(TournamentScene.class, 10);
        assertTrue(map instanceof TournamentScene);
        assertEquals(1, GameState.getTokens());
        map.onMessage(300, null, null);
        TournamentLevelSelect select = (TournamentLevelSelect) LaunchTest.runUntil(TournamentLevelSelect.class, 5);
        assertEquals("Tournament 1", select.levelData.title);
        select.onMessage(21, null, null);
        BaseScreen battle = LaunchTest.runUntil(BattleScreen.class, 5);
        assertTrue(battle instanceof BattleScreen);
        assertSame(TournamentManager.findTournament("tae"), ((BattleScreen) battle).animator);
        assertEquals(0, GameState.getTokens());
        for (int i = 0; i < 20 && ScreenManager.stack.contains(select); i++) BattleJobsTest.idle(1);
        assertFalse(ScreenManager.stack.contains(select));
        Widget token = BattleJobsTest.play((BattleScreen) battle).getTile(2, 0).getEffect();
        BattleJobsTest.drag(battle, token, 0, token.getScreenHeight());
        assertTrue(LaunchTest.runUntil(TournamentWonScreen.class, 8) instanceof TournamentWonScreen);
    }

    // The editor's test play starts a level as finished (an editor level); won, NEXT on the win
    // screen goes back to the level editor, which opens with its board.
    @Test
    public void winningAnEditorLevelReturnsToTheLevelEditor() {
        IconBarScene.showButton(7991530, false);
        GameState.setCharacterId(1);
        WorldMap.ensureInstance();
        new BattleScreen().startLevel(Level.getLevel(0), false, true, null, null, null, 0);
        BattleScreen battle = (BattleScreen) LaunchTest.runUntil(BattleScreen.class, 5);
        Board board = BattleJobsTest.play(battle);
        Widget token = board.getTile(2, 0).getEffect();
        BattleJobsTest.drag(battle, token, 0, token.getScreenHeight());
        LevelWinScreen win = (LevelWinScreen) LaunchTest.runUntil(LevelWinScreen.class, 8);
        for (int i = 0; i < 50 && win.state != 5; i++) BattleJobsTest.idle(1);
        BattleJobsTest.drag(win, win.findButton(301, true), 0, 0);
        BaseScreen editor = LaunchTest.runUntil(LevelEditor.class, 5);
        assertTrue(editor instanceof LevelEditor);
        assertTrue(((LevelEditor) editor).palette.hud != null);
    }
}

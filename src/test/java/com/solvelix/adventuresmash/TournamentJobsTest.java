package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvelix.server.GameServer;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.GetSocialTest;
import im.getsocial.standin.GetSocialServer;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The tournament and level editor jobs in the running program, with the server stand-in serving
// its files (the tournament tae and its package) at the addresses the settings name, and the
// social server stand-in at the address the manifest names.
@RunWith(RobolectricTestRunner.class)
public class TournamentJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    GameServer server;
    GetSocialServer social = new GetSocialServer(8095);
    MonkeyGame game;

    @Before
    public void setUp() throws Exception {
        server = LaunchTest.serve(new File("stubs/server-files"), folder.newFolder("data"));
        LaunchTest.fresh(false);
        social.start();
        GetSocialTest.awaitListening(8095);
        game = Robolectric.buildActivity(MonkeyGame.class).setup().get();
        assertTrue(LaunchTest.runUntil(ChapterScene.class, 30) instanceof ChapterScene);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        social.stop(1000);
    }

    // What the server stand-in stores under the key, once it is there.
    String stored(String key) throws Exception {
        Properties store = new Properties();
        for (int i = 0; i < 50 && !store.containsKey(key); i++) {
            BattleJobsTest.idle(1);
            try (InputStream in = new FileInputStream(new File(folder.getRoot(), "data/store.properties"))) {
                store.load(in);
            }
        }
        return store.getProperty(key);
    }

    // PLAY on the listed tournament spends its ticket and joins; the package downloaded from the
    // asset server holds the levels, so the map's first pin opens the level select with level 1,
    // and its PLAY spends another ticket and starts that level as the tournament's battle; the
    // level select closes once its fade ends, so it doesn't stay under the battle.
    BattleScreen joinAndStartLevel1() {
        IconBarScene.instance.onMessage(201, null, null);
        TournamentListScreen list = (TournamentListScreen) LaunchTest.runUntil(TournamentListScreen.class, 5);
        LaunchTest.until(() -> list.tournaments.size() != 0, 10);
        assertEquals(2, GameState.getTokens());
        LaunchTest.until(() -> LaunchTest.shown(list.getWidgets()).contains("Jungle Cup\n") && list.isInputEnabled(), 5);
        BattleJobsTest.drag(list, row(list, 50, 60).findButton(120, false), 0, 0);
        BaseScreen map = LaunchTest.runUntil(TournamentScene.class, 10);
        assertTrue(map instanceof TournamentScene);
        assertEquals(1, GameState.getTokens());
        map.onMessage(300, null, null);
        TournamentLevelSelect select = (TournamentLevelSelect) LaunchTest.runUntil(TournamentLevelSelect.class, 5);
        assertEquals("Tournament 1", select.levelData.title);
        BattleJobsTest.idle(4);
        assertEquals(ScreenManager.getWidth() / 2f, select.root.getScreenX() + select.root.getScreenWidth() / 2, 1);
        select.onMessage(21, null, null);
        BaseScreen battle = LaunchTest.runUntil(BattleScreen.class, 5);
        assertTrue(battle instanceof BattleScreen);
        assertSame(TournamentManager.findTournament("tae"), ((BattleScreen) battle).animator);
        assertEquals(0, GameState.getTokens());
        LaunchTest.until(() -> !ScreenManager.stack.contains(select), 2);
        assertFalse(ScreenManager.stack.contains(select));
        return (BattleScreen) battle;
    }

    // Level 1's first row is "AABDABC" as in the base level 1, so one swap wins it: the
    // tournament's win screen opens with its rank list (Leaderboard2) beside it, the player first
    // (the win screen's rank text shows once the rank has come, its spinner gone),
    // and the result is posted to the server (potp). DONE goes back to the map (the rank list
    // closes with the win screen), whose STANDINGS opens the info screen: the player first among
    // the leaders, level 1's score among the levels, and the prize list's row of the three tiers.
    @Test
    public void joiningFromTheListReachesTheTournamentBattleAndAWinShowsInItsStandings() throws Exception {
        BattleScreen battle = joinAndStartLevel1();
        BattleJobsTest.swapDown(battle, BattleJobsTest.play(battle));
        BaseScreen won = LaunchTest.runUntil(TournamentWonScreen.class, 15);
        assertTrue(won instanceof TournamentWonScreen);
        assertNotNull(stored("results.tae.u1"));
        LaunchTest.until(() -> ScreenManager.stack.get(ScreenManager.count() - 1) instanceof Leaderboard2, 5);
        BaseScreen ranks = ScreenManager.stack.get(ScreenManager.count() - 1);
        LaunchTest.until(() -> !label(ranks, 100, 110, 112).isEmpty(), 3);
        assertEquals("#1", label(ranks, 100, 110, 112));
        Widget panel = ((TournamentWonScreen) won).root, star = panel.findImage(72, false);
        LaunchTest.until(() -> !(star.isAnimating(0) || panel.findImage(83, false).isVisible()), 2);
        assertEquals(panel.findImage(42, false).getScreenX(), star.getScreenX(), 1);
        assertTrue(panel.findText(82, false).isVisible() && !panel.findImage(83, false).isVisible());
        assertTrue(ranks.findWidget(10, false).getScreenY() >= panel.getScreenY() + panel.getScreenHeight() - 1);
        won.onMessage(301, null, null);
        LaunchTest.runUntil(TournamentScene.class, 5).onMessage(51, null, null);
        BaseScreen info = LaunchTest.runUntil(TournamentInfoScreen.class, 5);
        LaunchTest.until(() -> !(ScreenManager.contains(ranks) || label(info, 100, 110, 112).isEmpty() || row(info, 300, 330) == null), 3);
        assertFalse(ScreenManager.contains(ranks));
        assertEquals("#1", label(info, 100, 110, 112));
        assertEquals("Level 1", row(info, 200, 220).findLabel(222, false).getText());
        assertEquals(3, ((SnapScrollList) row(info, 300, 330).findList(330, true)).activeViews.size());
    }

    // Another player already leads with more than level 1's win scores, and the connection is
    // lost during the battle (so no reply of the server's redoes the standings): the rank list
    // beside the win screen shows the player second, below that player.
    @Test
    public void aWinBelowTheLeaderShowsThePlayerSecondInTheRankListBesideTheWinScreen() throws Exception {
        server.stop();
        File data = new File(folder.getRoot(), "data");
        Files.writeString(new File(data, "store.properties").toPath(), "player.u2=1\nresults.tae.u2=1,100000,1\n");
        server = LaunchTest.serve(new File("stubs/server-files"), data);
        BattleScreen battle = joinAndStartLevel1();
        server.stop();
        BattleJobsTest.swapDown(battle, BattleJobsTest.play(battle));
        assertTrue(LaunchTest.runUntil(TournamentWonScreen.class, 15) instanceof TournamentWonScreen);
        LaunchTest.until(() -> ScreenManager.stack.get(ScreenManager.count() - 1) instanceof Leaderboard2, 5);
        BaseScreen ranks = ScreenManager.stack.get(ScreenManager.count() - 1);
        LaunchTest.until(() -> LaunchTest.shown(ranks.root).contains("#2\nYou\n"), 3);
        assertTrue(LaunchTest.shown(ranks.root), LaunchTest.shown(ranks.root).contains("#1\nPlayer20\n100,000\n#2\nYou\n"));
    }

    // The server stand-in comes back holding the tournament as ended, with the player first in it:
    // the next sync brings it as completed (eti), the tournament list shows its outcome (won, 1st),
    // and the outcome's STANDINGS opens the info screen on it.
    @Test
    public void anEndedTournamentsResultShowsItsOutcome() throws Exception {
        server.stop();
        File files = folder.newFolder("files"), data = new File(folder.getRoot(), "data");
        Files.writeString(new File(files, "tournaments.json").toPath(), Files.readString(Paths.get("stubs/server-files/tournaments.json")).replace("2000000000", "1"));
        Files.writeString(new File(data, "store.properties").toPath(), "results.tae.u1=1,300,1\n");
        server = LaunchTest.serve(files, data);
        GameState.sync();
        LaunchTest.until(() -> GameState.hasTasks(), 5);
        IconBarScene.instance.onMessage(201, null, null);
        BaseScreen outcome = LaunchTest.runUntil(TournamentOutcome.class, 10);
        BattleJobsTest.idle(2);
        LaunchTest.until(() -> !label(outcome, 50, 60, 106).isEmpty(), 3);
        assertEquals("You won 1st place!", label(outcome, 50, 60, 106));
        outcome.onMessage(120, null, TouchEvent.fromIndex(0));
        BaseScreen info = LaunchTest.runUntil(TournamentInfoScreen.class, 5);
        assertSame(TournamentManager.findTournament("tae"), ((TournamentInfoScreen) info).tournament);
    }

    // Too few tickets: the list's spinner turns in its place while the list loads, and the join's
    // spinner stays hidden over the list; PLAY on the listed tournament opens the shop's tickets;
    // a pack bought with coins gives its tickets and the join goes on. The asset server lacks one
    // of the package's levels at first: the download screen shows the part that is in and the
    // connection notice, and once the level is there it hands over to the tournament map.
    @Test
    public void joiningWithTooFewTicketsBuysThemAndTheDownloadHandsOverToTheMap() throws Exception {
        server.stop();
        File files = folder.newFolder("files"), data = new File(folder.getRoot(), "data");
        for (String name : new String[] {"tournaments.json", "packages/tae.json", "art/tournament_bg_tae.png", "levels/tae/level001.json", "levels/tae/level002.json"}) {
            new File(files, name).getParentFile().mkdirs();
            Files.copy(Paths.get("stubs/server-files", name), new File(files, name).toPath());
        }
        Files.writeString(new File(data, "store.properties").toPath(), "tokens.u1=0\n");
        server = LaunchTest.serve(files, data);
        GameState.sync();
        LaunchTest.until(() -> GameState.getTokens() == 0, 5);
        GameState.instance.coins = 1000;
        IconBarScene.instance.onMessage(201, null, null);
        TournamentListScreen list = (TournamentListScreen) ScreenManager.top();
        Widget spinner = list.root.findImage(90, false);
        float y = spinner.getY(), turn = spinner.getRotation();
        // Frame by frame, as the list may load within a tenth of a second on the real clock.
        LaunchTest.framesUntil(() -> !spinner.isVisible() || spinner.getRotation() != turn, 100);
        assertTrue(spinner.getY() == y && spinner.getRotation() != turn);
        LaunchTest.until(() -> list.tournaments.size() != 0 && TextureLoader.textures.containsKey("art/tournaments/banner_jungle.png"), 10);
        assertFalse(list.getImage(201, false).isVisible());
        assertTrue(TextureLoader.textures.get("art/tournaments/banner_jungle.png").isLoaded());
        list.onMessage(120, null, TouchEvent.fromIndex(0));
        buyTickets();
        BaseScreen download = LaunchTest.runUntil(DownloadTournamentScreen.class, 5);
        assertEquals(2, GameState.getTokens());
        assertEquals(600, GameState.getCoinCount());
        Widget percent = download.getText(25, true);
        LaunchTest.until(() -> percent.getText().equals("75%"), 3);
        assertEquals("75%", percent.getText());
        assertTrue(download.getText(30, true).isVisible());
        Files.copy(Paths.get("stubs/server-files/levels/tae/level003.json"), new File(files, "levels/tae/level003.json").toPath());
        assertTrue(LaunchTest.runUntil(TournamentScene.class, 20) instanceof TournamentScene);
    }

    // The shop for tickets has opened: its first pack (3 tickets for 400 coins) is bought, once
    // its menu has popped in (a quarter second after a delay of 1.25).
    static void buyTickets() {
        ShopScreen2 shop = (ShopScreen2) LaunchTest.runUntil(ShopScreen2.class, 2);
        BattleJobsTest.idle(15);
        ShopJobsTest.tapCard(shop, 101, 0, 103);
    }

    // Another player with results holds a chat id (gs) with the social server: in the standings
    // the list's info button opens, that player's row shows the chat icon, and a tap on its
    // portrait opens the chat with that player; back closes the chat, over the standings.
    @Test
    public void aPlayersRowInTheStandingsOpensTheChatWithThatPlayer() throws Exception {
        server.stop();
        File data = new File(folder.getRoot(), "data");
        Files.writeString(new File(data, "store.properties").toPath(), "player.u2=1\nresults.tae.u2=1,300,1\ngs.u2=" + social.createUser("Bob") + "\n");
        server = LaunchTest.serve(new File("stubs/server-files"), data);
        LaunchTest.until(() -> GetSocialBridge.isEnabled(), 10);
        IconBarScene.instance.onMessage(201, null, null);
        TournamentListScreen list = (TournamentListScreen) LaunchTest.runUntil(TournamentListScreen.class, 5);
        LaunchTest.until(() -> list.tournaments.size() != 0, 10);
        list.onMessage(130, null, TouchEvent.fromIndex(0));
        BaseScreen info = LaunchTest.runUntil(TournamentInfoScreen.class, 5);
        LaunchTest.until(() -> row(info, 100, 110) != null, 3);
        Widget bob = row(info, 100, 110);
        assertTrue(bob.findImage(118, false).isVisible());
        // The first tier's two prizes stand side by side in the middle of its row.
        Widget tier = row(info, 100, 140), first = tier.findChild(144, false), second = tier.findChild(145, false);
        assertEquals(second.getScreenX() + second.getScreenWidth(), first.getScreenX(), 1);
        assertEquals(tier.getScreenX() + tier.getScreenWidth() / 2, first.getScreenX(), 1);
        BattleJobsTest.drag(info, bob.findButton(114, false), 0, 0);
        LaunchTest.until(() -> GetSocial.getInstance().isViewOpen(), 5);
        assertTrue(GetSocial.getInstance().isViewOpen());
        game.onBackPressed();
        BattleJobsTest.idle(1);
        assertFalse(GetSocial.getInstance().isViewOpen());
        assertSame(info, ScreenManager.top());
    }

    // The shown row of that template in the screen's list.
    static Widget row(BaseScreen screen, int list, int template) {
        ViewList rows = ((SnapScrollList) screen.findList(list, true)).activeViews;
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).getRowIndex() == template) return rows.get(i);
        return null;
    }

    // The text of that label in the list's row of that template, or "" while the row is missing.
    static String label(BaseScreen screen, int list, int template, int id) {
        Widget row = row(screen, list, template);
        return row == null ? "" : row.findLabel(id, false).getText();
    }

    // Back in the tournament battle asks QuitDialog; QUIT loses the level, and a lost tournament
    // level opens the tournament's lost screen. Its DONE goes back to the map; with no tickets
    // left, the level's PLAY opens the shop for tickets, and the pack bought starts the level.
    @Test
    public void quittingATournamentBattleOpensItsLostScreenAndBoughtTicketsPlayAgain() {
        BattleScreen battle = joinAndStartLevel1();
        BattleJobsTest.play(battle);
        game.onBackPressed();
        BaseScreen quit = LaunchTest.runUntil(QuitDialog.class, 2);
        BattleJobsTest.drag(quit, quit.findButton(31, true), 0, 0);
        BaseScreen lost = LaunchTest.runUntil(TournamentLostScreen.class, 8);
        assertTrue(lost instanceof TournamentLostScreen);
        GameState.instance.coins = 1000;
        lost.onMessage(32, null, null);
        LaunchTest.runUntil(TournamentScene.class, 5).onMessage(300, null, null);
        LaunchTest.runUntil(TournamentLevelSelect.class, 5).onMessage(21, null, null);
        buyTickets();
        assertTrue(LaunchTest.runUntil(BattleScreen.class, 5) instanceof BattleScreen);
        assertEquals(2, GameState.getTokens());
    }

    // The editor's test play starts a level as finished (an editor level); won, NEXT on the win
    // screen goes back to the level editor, which opens with its board.
    LevelEditor openEditor() {
        IconBarScene.showButton(7991530, false);
        GameState.setCharacterId(1);
        WorldMap.ensureInstance();
        new BattleScreen().startLevel(Level.getLevel(0), false, true, null, null, null, 0);
        BattleScreen battle = (BattleScreen) LaunchTest.runUntil(BattleScreen.class, 5);
        Board board = BattleJobsTest.play(battle);
        BattleJobsTest.swapDown(battle, board);
        LevelWinScreen win = (LevelWinScreen) LaunchTest.runUntil(LevelWinScreen.class, 12);
        LaunchTest.until(() -> win.state == 5, 5);
        BattleJobsTest.drag(win, win.findButton(301, true), 0, 0);
        BaseScreen editor = LaunchTest.runUntil(LevelEditor.class, 5);
        assertTrue(editor instanceof LevelEditor);
        assertTrue(((LevelEditor) editor).palette.hud != null);
        return (LevelEditor) editor;
    }

    @Test
    public void winningAnEditorLevelReturnsToTheLevelEditor() {
        openEditor();
    }

    // The editor's TEST of a new level: NEW gives a level with the player's default character, no
    // description and no token yet; its battle starts, ends at once with no move to make, and
    // back on the game-over screen returns to the editor. The player's Add then gives it an empty
    // ability slot: TEST again, and back from that battle's intro returns to the editor too.
    @Test
    public void theEditorsTestPlaysANewLevelAndItsEndReturnsToTheEditor() {
        LevelEditor editor = openEditor();
        tapMenu(editor, 114);
        assertEquals(-1, editor.level.levelNumber);
        tapMenu(editor, 112);
        BattleScreen battle = (BattleScreen) LaunchTest.runUntil(BattleScreen.class, 5);
        BattleJobsTest.drag(battle, battle.findButton(696, true), 0, 0);
        assertTrue(LaunchTest.runUntil(GameOverScreen.class, 8) instanceof GameOverScreen);
        game.onBackPressed();
        editor = (LevelEditor) LaunchTest.runUntil(LevelEditor.class, 5);
        tapMenu(editor, 131);
        BattleJobsTest.idle(3);
        tapTagged(editor, 301, 486, 0);
        assertEquals(1, editor.level.players[0].abilities.length);
        tapMenu(editor, 112);
        assertTrue(LaunchTest.runUntil(BattleScreen.class, 5) instanceof BattleScreen);
        game.onBackPressed();
        assertTrue(LaunchTest.runUntil(LevelEditor.class, 5) instanceof LevelEditor);
    }

    // A finger on the editor menu's row of that button.
    static void tapMenu(LevelEditor editor, int button) {
        BattleJobsTest.drag(editor, row(editor, 101, button), 0, 0);
    }

    // A finger on the row of a list's index.
    static void tapRow(SnapScrollList list, int index) {
        for (int i = 0; i < list.activeViews.size(); i++) {
            if (list.activeViews.get(i).getSlotIndex() == index) {
                BattleJobsTest.drag(ScreenManager.top(), list.activeViews.get(i), 0, 0);
            }
        }
    }

    // A finger on the editor's button of that id whose tag (its row's index) is tag, in that list.
    static void tapTagged(LevelEditor editor, int list, int id, int tag) {
        ViewList rows = ((SnapScrollList) editor.findList(list, true)).activeViews;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).findButton(id, true) != null && rows.get(i).findButton(id, true).getTag() == tag) {
                BattleJobsTest.drag(editor, rows.get(i).findButton(id, true), 0, 0);
            }
        }
    }

    // A finger down on the board's first cell of xy (column, row pairs), moved over the others, lifted.
    static void touchCells(LevelEditor editor, int... xy) {
        for (int i = 0; i <= xy.length; i += 2) {
            Widget cell = editor.palette.cells[xy[Math.min(i, xy.length - 2)]][xy[Math.min(i, xy.length - 2) + 1]];
            editor.touch(i == 0 ? 0 : i == xy.length ? 2 : 1, cell.getScreenX() + cell.getScreenWidth() / 2, cell.getScreenY() + cell.getScreenHeight() / 2);
        }
    }

    // The palette's index of the token of that name.
    static int token(LevelEditor editor, String name) {
        int i = 1;
        while (!editor.palette.getTokens()[i].tokenName.equals(name)) i++;
        return i;
    }

    // The editor by finger: New; Width and Height shrink and grow the level (to 3 by 3); the Token
    // in brush marks cells by taps and the rest by a drag; the Tokens rows paint cells, each token
    // centred in its cell at the token size and drawn over the board's sheet. Save as: a
    // finger on the test set and its mission 2, Yes; the level goes to the server (ptf) as levels/test/level002.json with those
    // cells and tokens, and the editor stays open under the closing dialogs. New empties the
    // editor, and Load's mission 2 brings the saved level back, its player still coming in from above. Settings: each token entry gets its
    // type from the token list, Turns emptied in the device's field over its input keeps the level's
    // Turns (Done), and Turns 5 is typed there (Done);
    // TEST then plays that level: its cells' tokens, a line swapped by two taps, and back returns to
    // the editor (an editor level is left at once).
    @Test
    public void theEditorSavesALevelToTheServerAndLoadsItBack() throws Exception {
        LevelEditor editor = openEditor();
        tapMenu(editor, 114);
        tapMenu(editor, 133);
        for (int i = 0; i < 6; i++) tapTagged(editor, 202, 211, 0);
        for (int i = 0; i < 5; i++) tapTagged(editor, 202, 214, 0);
        assertEquals(2, editor.level.width);
        assertEquals(3, editor.level.height);
        tapTagged(editor, 202, 212, 0);
        assertEquals(3, editor.level.width);
        tapTagged(editor, 202, 226, 0);
        touchCells(editor, 0, 0);
        touchCells(editor, 1, 0);
        touchCells(editor, 2, 0, 2, 1, 1, 1, 0, 1, 0, 2, 1, 2, 2, 2);
        tapMenu(editor, 134);
        BattleJobsTest.idle(3);
        String[] fill = {"red", "blue", "red", "blue", "red", "blue", "green", "blue", "green"};
        for (int i = 0; i < 9; i++) {
            tapTagged(editor, 202, 229, token(editor, fill[i]));
            touchCells(editor, i % 3, i / 3);
        }
        GameBoard palette = editor.palette;
        Widget cell = palette.cells[1][1], token = cell.findChild(2);
        assertEquals(palette.tokenSprite.getScreenWidth(), token.getScreenWidth(), 0.01);
        assertEquals(cell.getScreenX() + cell.getScreenWidth() / 2, token.getScreenX() + token.getScreenWidth() / 2, 0.01);
        assertTrue(palette.children.indexOf(palette.boardLayer) > palette.children.indexOf(palette.hud));
        editor.level.players[0].cycleEntrance();
        tapMenu(editor, 111);
        LevelSelectScreen select = (LevelSelectScreen) LaunchTest.runUntil(LevelSelectScreen.class, 2);
        tapRow(select.findList(31, true), 3);
        tapRow(select.findList(41, true), 1);
        BaseScreen yes = LaunchTest.runUntil(YesNoScene.class, 2);
        BattleJobsTest.drag(yes, yes.findButton(22, true), 0, 0);
        String saved = stored("level.levels/test/level002.json");
        assertEquals(editor.level.toJson().toJsonString(), saved);
        assertTrue(saved.contains("\"slt\":[\"333\",\"333\",\"333\"]") && saved.contains("\"fil\":[\"ABA\",\"BAB\",\"CBC\"]") && saved.contains("\"ent\":\"up\""));
        LaunchTest.until(() -> !ScreenManager.stack.contains(select) && !ScreenManager.stack.contains(yes), 1);
        assertTrue(ScreenManager.stack.contains(editor));
        tapMenu(editor, 114);
        assertEquals(-1, editor.level.levelNumber);
        tapMenu(editor, 113);
        LevelLoadScene load = (LevelLoadScene) LaunchTest.runUntil(LevelLoadScene.class, 2);
        tapRow(load.findList(41, true), 1);
        assertEquals(2, editor.level.levelNumber);
        assertEquals(saved, editor.level.toJson().toJsonString());
        LaunchTest.runUntil(LevelEditor.class, 5);
        tapMenu(editor, 130);
        BattleJobsTest.idle(3);
        for (int i = 0; i < 6; i++) {
            tapTagged(editor, 301, 360, i);
            BattleJobsTest.idle(3);
            tapTagged(editor, 202, 240, token(editor, fill[i]));
            BattleJobsTest.idle(3);
            assertEquals(fill[i], editor.level.tokens[i].token.tokenName);
        }
        BattleJobsTest.idle(3);
        SnapScrollList settings = (SnapScrollList) editor.findList(301, true);
        for (int i = 0; i < 5 && turnsInput(settings) == null; i++) {
            float x = settings.getScreenX() + settings.getScreenWidth() / 2, y = settings.getScreenY() + settings.getScreenHeight() - 10;
            editor.touch(0, x, y);
            BattleJobsTest.idle(1);
            editor.touch(1, x, y - 190);
            BattleJobsTest.idle(1);
            editor.touch(2, x, y - 190);
            LaunchTest.until(() -> !settings.isSettling(), 3);
        }
        int turns = editor.level.turnLimit;
        BattleJobsTest.drag(editor, turnsInput(settings), 0, 0);
        BattleJobsTest.idle(1);
        EditText field = (EditText) game.findViewById(android.R.id.content).findFocus();
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        BattleJobsTest.idle(1);
        assertEquals(turns, editor.level.turnLimit);
        BattleJobsTest.drag(editor, turnsInput(settings), 0, 0);
        BattleJobsTest.idle(1);
        field = (EditText) game.findViewById(android.R.id.content).findFocus();
        field.setText("5");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        BattleJobsTest.idle(1);
        assertEquals(5, editor.level.turnLimit);
        assertEquals("5", turnsInput(settings).getText());
        tapMenu(editor, 112);
        BattleScreen battle = (BattleScreen) LaunchTest.runUntil(BattleScreen.class, 5);
        Board board = BattleJobsTest.play(battle);
        assertEquals("red", board.getTile(0, 0).getType().tokenName);
        BattleJobsTest.tap(battle, board, 1, 0);
        BattleJobsTest.tap(battle, board, 1, 1);
        LaunchTest.until(() -> board.score > 0 && board.state == 2, 5);
        assertTrue(board.score >= 300);
        game.onBackPressed();
        assertTrue(LaunchTest.runUntil(LevelEditor.class, 8) instanceof LevelEditor);
    }

    // The Turns row's text input of the editor's Settings list, while it is shown.
    static Widget turnsInput(SnapScrollList settings) {
        for (int i = 0; i < settings.activeViews.size(); i++) {
            if (settings.activeViews.get(i).findInput(347, true) != null) return settings.activeViews.get(i).findInput(347, true);
        }
        return null;
    }
}

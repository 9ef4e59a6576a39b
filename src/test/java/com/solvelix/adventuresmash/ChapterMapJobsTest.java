package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;

import com.solvelix.server.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// From the start to the chapter select and the world map, as the program joins them.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterMapJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = LaunchTest.serve(folder.newFolder("files"), folder.newFolder("data"));
        LaunchTest.fresh(false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("leanplum.wcpromo");
    }

    MonkeyGame game;

    MonkeyGame start(String save) {
        if (save != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("gxtkAppState", Context.MODE_PRIVATE).edit().putString(".monkeystate", save).commit();
        }
        return game = Robolectric.buildActivity(MonkeyGame.class).setup().get();
    }

    boolean idleUntil(BooleanSupplier cond, int seconds) {
        return LaunchTest.until(cond, seconds);
    }

    <T> T shows(Class<T> kind, int seconds) {
        boolean shown = idleUntil(() -> kind.isInstance(ScreenManager.top()), seconds);
        assertTrue(String.valueOf(ScreenManager.stack), shown);
        return kind.cast(ScreenManager.top());
    }

    <T> T startOn(String save, Class<T> kind) {
        start(save);
        return shows(kind, 30);
    }

    // The map and the chapter select open the daily wheel on entry for a player past the first
    // level (the server offers it); back closes it once it is active, and the scene below is on top again.
    <T> T closeWheel(Class<T> below) {
        WheelScene wheel = shows(WheelScene.class, 30);
        assertTrue(idleUntil(() -> wheel.active, 10));
        // The wheel lies over the icon bar and hides its buttons.
        assertTrue(ScreenManager.stack.indexOf(IconBarScene.instance) < ScreenManager.stack.indexOf(wheel));
        assertEquals(List.of(), shown(IconBarScene.instance.getRoot()));
        game.onBackPressed();
        return shows(below, 10);
    }

    // The names of the icon bar's nodes that show.
    static List<String> shown(SceneNode node) {
        List<String> names = new ArrayList<>();
        if (node.isActive()) names.add(node.name);
        for (ChildIterator it = node.children == null ? null : node.children.iterator(); it != null && it.hasNext(); ) names.addAll(shown(it.next()));
        return names;
    }

    // A finger taps the middle of the widget on the top screen.
    void tap(Widget w) {
        float x = w.getScreenX() + w.getScreenWidth() / 2, y = w.getScreenY() + w.getScreenHeight() / 2;
        ScreenManager.top().touch(0, x, y);
        ScreenManager.top().touch(2, x, y);
    }

    ChapterScene chapters(String save) {
        start(save);
        ChapterScene chapters = shows(ChapterScene.class, 30);
        assertTrue(idleUntil(() -> chapters.state == 30 && chapters.isReadyState() && ScreenManager.top() == chapters, 10));
        return chapters;
    }

    // A first start hands over to the chapter select, which shows the play button; PLAY runs the
    // timed intro up to the character choice, where both characters stand on their tile under
    // its title, and a finger on one picks it and ends the choice, whose panel slides up off the
    // view.
    @Test
    public void k_aFirstStartPlaysTheChapterIntro() {
        ChapterScene chapters = startOn(null, ChapterScene.class);
        assertTrue(idleUntil(() -> chapters.state == 0 && chapters.findWidget(92, true).isVisible(), 10));
        finger(chapters.findWidget(92, true));
        assertTrue(idleUntil(() -> chapters.state == 10 && chapters.isReadyState(), 90));
        Widget tile = chapters.<SnapScrollList>getScroll(10, false).findActiveView(0, 17);
        Widget luke = chapters.getWidget(50, false).findWidget(50, true), girl = chapters.getWidget(51, false).findWidget(51, true);
        assertTrue(within(luke, tile) && within(girl, tile) && chapters.findWidget(93, true).isVisible());
        finger(girl);
        assertTrue(idleUntil(() -> chapters.state != 10 && GameState.getStarsSpent() == 2, 5));
        Widget choose = chapters.getWidget(93, false);
        assertTrue(idleUntil(() -> choose.getScreenHeight() > 0 && choose.getScreenY() + choose.getScreenHeight() < 1, 5));
    }

    // A saved character: the chapter select opens on its list, the characters stand on their
    // tile, and a finger on the other character picks it.
    @Test
    public void c_aCharacterIsPicked() {
        ChapterScene chapters = chapters("{\"pd\":{\"v\":44,\"cs\":1}}");
        Widget tile = chapters.<SnapScrollList>getScroll(10, false).findActiveView(0, 17);
        Widget girl = chapters.getWidget(51, false).findWidget(51, true);
        assertTrue(within(chapters.getWidget(50, false).findWidget(50, true), tile) && within(girl, tile));
        finger(girl);
        assertTrue(idleUntil(() -> GameState.getStarsSpent() == 2, 2));
        assertTrue(chapters.rightButton.isVisible() && !chapters.leftButton.isVisible());
    }

    // The map's movie pin plays the cinematic; NEXT goes on to the map.
    @Test
    public void d_theMoviePinPlaysTheCinematic() {
        start("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1}}");
        MapScene map = shows(MapScene.class, 30);
        map.handleEvent(471, TouchEvent.wrap("cinematic_1_1"), null);
        CinematicScene cinematic = shows(CinematicScene.class, 5);
        assertTrue(idleUntil(() -> cinematic.state == 2 && cinematic.findWidget(20, false).getAlpha() > 0, 5));
        cinematic.onMessage(20, null, null);
        assertTrue(shows(MapScene.class, 5) != map);
    }

    // A tap on the first chapter's tile in the list enters that chapter.
    @Test
    public void e_aChapterTileEntersItsChapter() {
        ChapterScene chapters = chapters("{\"pd\":{\"v\":44,\"cs\":1}}");
        tap(chapters.<SnapScrollList>getScroll(10, false).findActiveView(0, 19));
        assertTrue(idleUntil(() -> ScreenManager.top() instanceof MapScene || ScreenManager.top() instanceof CinematicScene, 10));
    }

    // The fourth tap on the tiki mask opens the credits.
    @Test
    public void f_theTikiMaskOpensTheCredits() {
        ChapterScene chapters = chapters("{\"pd\":{\"v\":44,\"cs\":1}}");
        for (int i = 0; i < 4; i++) {
            tap(chapters.findWidget(33, true));
            idleUntil(chapters::isReadyState, 2);
        }
        assertTrue(idleUntil(() -> ScreenManager.stack.stream().anyMatch(s -> s instanceof CreditsScreen), 5));
    }

    // A saved game with a chapter chosen starts on the world map, its pins built from the map's
    // templates, the current level's in its own look; a finger on that pin starts its battle.
    // Won, its NEXT comes back to the map from the battle scene: the avatar walks on to level 2's
    // pin, and the map offers the wheel; closed, the chapter shows, and level 2's pin starts its
    // battle.
    @Test
    public void g_aPinStartsTheLevel() {
        start("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1,\"lcn\":5}}");
        MapScene map = shows(MapScene.class, 30);
        assertEquals("art/map_pin_current", pin(0).getImage());
        finger(pin(0));
        BattleScreen battle = shows(BattleScreen.class, 5);
        BattleJobsTest.swapDown(battle, BattleJobsTest.play(battle));
        LevelWinScreen win = shows(LevelWinScreen.class, 8);
        assertTrue(idleUntil(() -> win.state == 5, 5));
        BattleJobsTest.drag(win, win.findButton(301, true), 0, 0);
        closeWheel(MapScene.class);
        assertEquals(1, WorldMap.instance.mapPanel.levelIndex);
        showsTheChapter(0);
        finger(pin(1));
        shows(BattleScreen.class, 5);
    }

    // A finger on a locked level's pin opens nothing; on a beaten level's pin it opens that
    // level's select, in view.
    @Test
    public void s_aBeatenPinOpensItsLevelSelect() {
        start("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1,\"lcn\":5,\"cl\":1,\"la\":[{}]}}");
        MapScene map = closeWheel(MapScene.class);
        finger(pin(2));
        assertTrue(!idleUntil(() -> ScreenManager.top() != map, 1));
        finger(pin(0));
        LevelSelectScreen2 select = shows(LevelSelectScreen2.class, 5);
        assertTrue(idleUntil(() -> !select.root.isAnimated(), 5));
        assertEquals(0, select.levelIndex);
        assertTrue(within(select.root.findButton(21, true), map.board));
    }

    // With no lives left on the server, the current level's pin opens the lives popup instead of
    // the battle.
    @Test
    public void i_aPinWithNoLivesLeftOpensTheLivesPopup() throws Exception {
        server.stop();
        File data = folder.newFolder("nolives");
        Files.writeString(new File(data, "store.properties").toPath(), "lives.u1=0\n");
        server = LaunchTest.serve(new File(folder.getRoot(), "files"), data);
        start("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1,\"lcn\":0}}");
        shows(MapScene.class, 30);
        finger(pin(0));
        shows(LivesPopup.class, 5);
    }

    // Once the map's transition in has run, the map shows the first entry popup whose condition
    // holds (the daily wheel for a new player) and that one only: when it closes the map is on top
    // and takes touches, and nothing else opens.
    @Test
    public void h_theMapShowsOneEntryPopup() {
        start("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1}}");
        MapScene map = shows(MapScene.class, 30);
        assertTrue("state " + map.state, idleUntil(() -> map.state == 2, 10));
        assertTrue(!idleUntil(() -> ScreenManager.top() != map, 2) && map.isInputEnabled());
    }

    // Back on the map goes to the chapter select; back there closes the game.
    @Test
    public void j_backGoesFromTheMapToTheChaptersAndOut() {
        MonkeyGame game = start("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1}}");
        shows(MapScene.class, 30);
        game.onBackPressed();
        ChapterScene chapters = shows(ChapterScene.class, 15);
        assertTrue(chapters.state + " " + ScreenManager.stack, idleUntil(() -> chapters.state == 30, 15));
        game.onBackPressed();
        assertTrue(idleUntil(() -> game.isFinishing(), 5));
    }

    // Back from the map, a tap on chapter 2's tile; the server holds the player's unlocks at
    // chapter 1's end.
    void tapNextChapter(String save) throws Exception {
        server.stop();
        File data = folder.newFolder("locked");
        Files.writeString(new File(data, "store.properties").toPath(), "unlocked.u1=3\n");
        server = LaunchTest.serve(new File(folder.getRoot(), "files"), data);
        start(save);
        closeWheel(MapScene.class);
        game.onBackPressed();
        ChapterScene chapters = shows(ChapterScene.class, 15);
        assertTrue(idleUntil(() -> chapters.state == 30 && chapters.isReadyState(), 15));
        tap(chapters.<SnapScrollList>getScroll(10, false).findActiveView(1, 19));
    }

    // The next chapter's tile opens the unlock panel; with the coins saved, UNLOCK NOW spends
    // them and the chapter opens.
    @Test
    @Config(qualifiers = "w960dp-h640dp")
    public void l_coinsUnlockTheNextChapter() throws Exception {
        tapNextChapter("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1,\"cl\":3,\"ul\":3,\"cb\":300,\"la\":[{},{},{}]}}");
        ChapterUnlockPanel panel = shows(ChapterUnlockPanel.class, 5);
        assertTrue(idleUntil(() -> panel.isInputEnabled(), 5));
        tap(panel.findButton(64, true));
        assertTrue(idleUntil(() -> GameState.getStageLimit() == 2, 10));
        assertEquals(0, GameState.getCoinCount());
    }

    // All of chapter 1's stars open chapter 2 at its tile, for free.
    @Test
    @Config(qualifiers = "w960dp-h640dp")
    public void q_theStarsUnlockTheNextChapter() throws Exception {
        tapNextChapter("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1,\"cl\":3,\"ul\":3,\"la\":[{\"se\":3},{\"se\":3},{\"se\":3}]}}");
        assertTrue(idleUntil(() -> GameState.getStageLimit() == 2, 10));
        assertEquals(0, GameState.getCoinCount());
    }

    // Chapter 2's unlock timer (which the game starts at a chapter's end from level 15 on) has
    // two seconds of its three days (unlock_time) left while the panel is open: it runs out, and
    // the chapter opens.
    @Test
    @Config(qualifiers = "w960dp-h640dp")
    public void r_theUnlockTimerOpensTheNextChapter() throws Exception {
        tapNextChapter("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1,\"cl\":3,\"ul\":3,\"la\":[{},{},{}]}}");
        shows(ChapterUnlockPanel.class, 5);
        GameState.instance.unlockLevel = 2;
        GameState.instance.unlockStart = (int) (System.currentTimeMillis() / 1000) - 259200 + 2;
        assertTrue(idleUntil(() -> GameState.getStageLimit() == 2, 10));
        assertEquals(0, GameState.getCoinCount());
    }

    // The icon bar over the map takes a finger on the game view: its lives button opens the lives
    // popup, its leaderboard button the chapters' leaderboard, and its shop button the shop. A
    // player past the first level: before it the bar's inventory row and leaderboard stay off.
    @Test
    public void m_theIconBarTakesFingerTaps() {
        start("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1,\"cl\":3,\"la\":[{},{},{}]}}");
        closeWheel(MapScene.class);
        finger(31);
        shows(LivesPopup.class, 5);
        game.onBackPressed();
        shows(MapScene.class, 5);
        finger(51);
        shows(ChapterSelectDialog.class, 5);
        game.onBackPressed();
        shows(MapScene.class, 5);
        finger(90);
        shows(ShopScreen.class, 5);
    }

    // The chapters' leaderboard closes by a finger on the middle of its red X, over the corner of
    // its page list: the list takes touches for its pages only inside its own box.
    @Test
    public void u_theChapterBoardClosesByItsX() {
        start("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1,\"cl\":3,\"la\":[{},{},{}]}}");
        closeWheel(MapScene.class);
        finger(51);
        ChapterSelectDialog board = shows(ChapterSelectDialog.class, 5);
        assertTrue(idleUntil(() -> !board.rootGroup.isAnimating(0), 5));
        Widget x = board.findButton(30, true);
        finger(x);
        shows(MapScene.class, 5);
    }

    // Over a battle the icon bar shows its gear alone, not the map's buttons over the board. Once
    // the options that the gear's menu opens have closed, the gear stands in the view again and a
    // finger opens its menu.
    @Test
    public void s_theBattleShowsTheGearInView() {
        start("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1,\"cl\":1,\"lcn\":5,\"la\":[{}]}}");
        MapScene map = closeWheel(MapScene.class);
        map.handleEvent(413, TouchEvent.ofNumber(GameState.getLevelCapped(true)), null);
        shows(BattleScreen.class, 5);
        assertEquals(List.of("game menu buttons"), shown(IconBarScene.instance.getRoot()));
        finger(501);
        finger(520);
        shows(OptionsMenu.class, 5);
        game.onBackPressed();
        shows(BattleScreen.class, 5);
        Widget gear = IconBarScene.instance.findWidget(501, true);
        assertTrue(idleUntil(() -> gear.isOnScreen() && !gear.parent.isAnimated(), 5));
        assertTrue(gear.getScreenY() >= 0 && gear.getScreenY() + gear.getScreenHeight() <= ScreenManager.getHeight());
        finger(501);
        assertTrue(idleUntil(() -> ((GameMenuButtons) IconBarScene.instance.findNode(131072)).menuOpen, 5));
    }

    // Past level 7, with a weight for the cross-promotion in the remote config (wcpromo), the icon
    // bar over the map shows the WordChums button: a finger on it opens the offer, and the button
    // is not offered again; the offer's TRY NOW opens WordChums' store page and closes the offer.
    @Test
    public void t_theWordChumsPromoOpensItsStorePage() {
        System.setProperty("leanplum.wcpromo", "1,0,0");
        start("{\"pd\":{\"v\":44,\"ch\":2,\"cs\":1,\"cl\":7,\"la\":[{},{},{},{},{},{},{}]}}");
        closeWheel(MapScene.class);
        finger(601);
        WordChumsScene offer = shows(WordChumsScene.class, 5);
        assertTrue(GameState.isWheelInvited());
        Widget tryNow = offer.findButton(40, true);
        assertTrue(idleUntil(() -> !tryNow.parent.isAnimated(), 5));
        finger(tryNow);
        assertTrue(idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 5));
        assertEquals("market://details?id=com.solvelix.wordchums", shadowOf(game).getNextStartedActivity().getDataString());
        shows(MapScene.class, 5);
    }

    // A finger on the game view at the middle of the icon bar's button, once the bar stands still.
    void finger(int id) {
        Widget w = IconBarScene.instance.findWidget(id, true);
        assertTrue(idleUntil(() -> w.isOnScreen() && !w.parent.isAnimated() && !w.parent.parent.isAnimated(), 5));
        finger(w);
    }

    // A finger on the game view at the middle of the widget.
    void finger(Widget w) {
        float x = w.getScreenX() + w.getScreenWidth() / 2, y = w.getScreenY() + w.getScreenHeight() / 2;
        Start.touch(game.findViewById(R.id.gameView), MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Start.touch(game.findViewById(R.id.gameView), MotionEvent.ACTION_UP, x, y);
    }

    // The middle of the widget lies inside the other's rectangle on the screen.
    static boolean within(Widget w, Widget area) {
        float x = w.getScreenX() + w.getScreenWidth() / 2, y = w.getScreenY() + w.getScreenHeight() / 2;
        return x > area.getScreenX() && x < area.getScreenX() + area.getScreenWidth() && y > area.getScreenY() && y < area.getScreenY() + area.getScreenHeight();
    }

    // A level's pin on the map, once the map stands still; its middle is in the map's view.
    Widget pin(int level) {
        WorldMap map = WorldMap.instance;
        assertTrue(idleUntil(() -> map.state == 1 && map.getMission(level).sprite != null, 10));
        Widget pin = map.getMission(level).sprite.findWidget(410, false).findButton(413, false);
        assertTrue(level + ": " + pin.getScreenX() + "," + pin.getScreenY(), within(pin, map));
        return pin;
    }

    // The map shows its ground where the chapter's tiles are, and each of the chapter's pins at
    // its own place in view; a finger dragging the map moves it.
    void showsTheChapter(int first) {
        WorldMap map = WorldMap.instance;
        UiWidget ground = map.getTile(0, first / 3);
        assertTrue(ground.handle != null && within(map, ground.handle));
        for (int level = first; level < first + 3; level++) {
            for (int other = first; other < level; other++) {
                assertTrue(pin(level).getScreenY() != pin(other).getScreenY());
            }
        }
        float x = map.rootSprite.getScreenX(), y = map.rootSprite.getScreenY();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The finger rests before it lifts, so the map does not fling on.
            long now = System.currentTimeMillis();
            idleUntil(() -> System.currentTimeMillis() - now > 200, 1);
            Start.touch(game.findViewById(R.id.gameView), actions[i], i == 0 ? 280 : 180, i == 0 ? 250 : 350);
        }
        assertTrue(map.rootSprite.getScreenX() < x && map.rootSprite.getScreenY() > y);
    }

    // A player on the level that opens the map's chest: the current pin's tap pans to the chest
    // instead of starting the level; the chest's tap opens its popup, TRY IT! starts the power's
    // practice level, and its win shows the VICTORY reward, whose COLLECT goes back to a new map
    // with the power owned and the chest open, the chapter's pins in view.
    @Test
    public void n_theChestsPracticeLevelIsWon() {
        start("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1,\"lcn\":5,\"cl\":2,\"la\":[{},{}]}}");
        MapScene map = closeWheel(MapScene.class);
        finger(pin(2));
        assertTrue(idleUntil(() -> map.board.state == 1 && ScreenManager.top() == map, 5));
        finger(map.board.focusedReward.sprite.findLabelButton(481, false));
        TryItReward tryIt = shows(TryItReward.class, 5);
        assertTrue(idleUntil(() -> tryIt.state == 4, 5));
        tap(tryIt.findButton(220, true));
        BattleScreen battle = shows(BattleScreen.class, 5);
        BattleJobsTest.swapDown(battle, BattleJobsTest.play(battle));
        VictoryReward reward = shows(VictoryReward.class, 8);
        assertTrue(idleUntil(() -> reward.state == 2, 5));
        tap(reward.findButton(220, true));
        assertTrue(shows(MapScene.class, 5) != map && GameState.hasReward("SHUFFLE") && !WorldMap.instance.hasFocusedReward());
        showsTheChapter(0);
    }

    // The chest of a power with no practice level (UNDO, on level 3, the first of chapter 2)
    // opens as a new item; its COLLECT gives two of the power and goes back to the map, the
    // chapter's pins in view.
    @Test
    public void p_theChestsNewItemIsCollected() {
        start("{\"pd\":{\"v\":44,\"ch\":2,\"cs\":1,\"lcn\":5,\"cl\":3,\"la\":[{},{},{}]}}");
        MapScene map = closeWheel(MapScene.class);
        finger(pin(3));
        assertTrue(idleUntil(() -> map.board.state == 1 && ScreenManager.top() == map, 5));
        finger(map.board.focusedReward.sprite.findLabelButton(481, false));
        NewItemReward item = shows(NewItemReward.class, 5);
        assertTrue(idleUntil(() -> item.state == 4, 5));
        int before = GameState.getBoosterSlot(3).count;
        tap(item.findButton(220, true));
        assertTrue(shows(MapScene.class, 5) == map);
        assertEquals(before + 2, GameState.getBoosterSlot(3).count);
        showsTheChapter(3);
    }

    // A finger on the game view dragging the chapter list left moves its tiles with it; a drag
    // that starts on a chapter's tile does not enter the chapter.
    @Test
    public void o_aFingerDragsTheChapterList() {
        ChapterScene chapters = chapters("{\"pd\":{\"v\":44,\"cs\":1}}");
        Widget tile = chapters.<SnapScrollList>getScroll(10, false).findActiveView(0, 19);
        float left = tile.getScreenX(), x = left + tile.getScreenWidth() / 2, y = tile.getScreenY() + tile.getScreenHeight() / 2;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            Start.touch(game.findViewById(R.id.gameView), actions[i], i == 0 ? x : x - 100, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(left - 100, tile.getScreenX(), 1);
        assertTrue(!idleUntil(() -> chapters.state != 30, 1));
    }
}

package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.solvelix.server.GameServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The shop, the store, free coins, lives and the wheel as a player reaches them from the chapter
// select the program boots into, with the server stand-in at the address the settings name.
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    GameServer server;

    @Before
    public void setUp() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        server = new GameServer(port, folder.newFolder("files"), folder.newFolder("data"));
        Robolectric.buildActivity(MonkeyGame.class).setup();
        assertTrue(LaunchTest.runUntil(ChapterScene.class, 30) instanceof ChapterScene);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void tap(int id, int index) {
        ScreenManager.top().onMessage(id, TouchEvent.fromIndex(index), null);
    }

    @Test
    public void buyingAPowerWithCoinsTakesTheCoinsAndGivesThePower() {
        GameState.instance.coins = 1000;
        IconBarScene.instance.onMessage(22, null, null);
        assertTrue(LaunchTest.runUntil(ShopScreen.class, 2) instanceof ShopScreen);
        tap(51, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int before = GameState.getBoosterSlot(0).count;
        // The card lists draw no cards yet (no RowDataProvider for layout lists), so the card's
        // tap (202) is made here with the panel's bounds for the card's.
        ShopScreen shop = (ShopScreen) ScreenManager.top();
        Widget panel = shop.rootGroup.findWidget(37, true);
        new PurchaseScreen().setup(shop.powerPackages.get(0), 0, 0, 220, 266, null, shop, panel.getScreenX(), panel.getScreenY(), panel.getScreenWidth(), panel.getScreenHeight(), true);
        assertTrue(LaunchTest.runUntil(PurchaseScreen.class, 2) instanceof PurchaseScreen);
        tap(105, 0);
        assertTrue(LaunchTest.runUntil(ShopScreen.class, 5) instanceof ShopScreen);
        assertEquals(800, GameState.getCoinCount());
        assertEquals(before + 2, GameState.getBoosterSlot(0).count);
    }

    @Test
    public void theStoreLoadsNoProductsAndAPurchaseEndsUnpaid() {
        assertEquals(0, BillingManager.getSetupState());
        assertTrue(!StoreManager.isBusy() && !StoreManager.hasProducts());
        int[] answer = {-1};
        StoreManager.startPurchase("coins0", (code, item, receipt) -> answer[0] = code);
        assertEquals(1, answer[0]);
        StoreProduct[][] owned = {null};
        StoreManager.queryOwnedItems((code, items) -> { owned[0] = items; return 0; });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, owned[0].length);
    }

    @Test
    public void freeCoinsVideoAndOfferWallAnswerNoFill() {
        int coins = GameState.getCoinCount();
        IconBarScene.instance.onMessage(151, null, null);
        assertTrue(LaunchTest.runUntil(FreeCoinsScreen.class, 2) instanceof FreeCoinsScreen);
        FreeCoinsScreen screen = (FreeCoinsScreen) ScreenManager.top();
        tap(61, 0);
        assertTrue(!screen.isBusy());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(screen.isBusy() && !screen.videoRequested);
        tap(51, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(screen.isBusy() && !screen.offerwallRequested);
        assertEquals(coins, GameState.getCoinCount());
    }

    @Test
    public void livesRefillWithCoinsAndRegenerateWithTime() {
        GameState.lifeRegenInterval = 1800;
        GameState.instance.lives = 0;
        GameState.instance.lifeTimer = MiscUtils.getFlags();
        GameState.instance.coins = 1000;
        IconBarScene.instance.onMessage(31, null, null);
        assertTrue(LaunchTest.runUntil(LivesPopup.class, 2) instanceof LivesPopup);
        assertEquals(200, ((LivesPopup) ScreenManager.top()).refillCost);
        tap(LivesPopup.WIDGET_BTN_REFILL, 0);
        assertTrue(LaunchTest.runUntil(ChapterScene.class, 3) instanceof ChapterScene);
        assertEquals(GameState.getLifeCap(), GameState.getLifeCount());
        assertEquals(800, GameState.getCoinCount());
        GameState.instance.lives = 3;
        GameState.instance.lifeTimer = MiscUtils.getFlags() - 1800;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(4, GameState.getLifeCount());
    }

    @Test
    public void theDailyWheelSpinsOnceAndAddsThePrize() {
        int coins = GameState.getCoinCount();
        int boosters = 0;
        for (int i = 0; i < 4; i++) boosters += GameState.getBoosterSlot(i).count;
        tap(110, 0);
        WheelScene wheel = null;
        for (int i = 0; i < 30 && (wheel == null || !wheel.active); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (ScreenManager.top() instanceof WheelScene) wheel = (WheelScene) ScreenManager.top();
        }
        assertTrue(wheel.active);
        tap(140, 0);
        for (int i = 0; i < 100 && !wheel.buttonsShown; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        tap(141, 0);
        int after = 0;
        for (int i = 0; i < 4; i++) after += GameState.getBoosterSlot(i).count;
        assertTrue(GameState.getCoinCount() > coins || after > boosters);
        assertTrue(!GameState.isWheelEnabled());
    }
}

package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

// The shop, the store, free coins, lives and the wheel as a player reaches them from the chapter
// select the program boots into, with the server stand-in at the address the settings name.
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = LaunchTest.serve(folder.newFolder("files"), folder.newFolder("data"));
        LaunchTest.fresh(true);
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

    // A finger taps the card of that list's item.
    static void tapCard(BaseScreen screen, int list, int index, int template) {
        PooledSlotWidget card = screen.findWidget(list, true).getItem(index, template);
        float x = card.getScreenX() + card.getScreenWidth() / 2, y = card.getScreenY() + card.getScreenHeight() / 2;
        screen.touch(0, x, y);
        screen.touch(2, x, y);
    }

    @Test
    public void theItemCardsShowAndBuyingOneWithCoinsTakesTheCoinsAndGivesThePower() {
        GameState.instance.coins = 1000;
        IconBarScene.instance.onMessage(22, null, null);
        ShopScreen shop = (ShopScreen) LaunchTest.runUntil(ShopScreen.class, 2);
        assertTrue(TextureLoader.textures.get("art/store_card_green.png").isLoaded()); // STARTER PACK's card
        tap(51, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0.4f, shop.panel.getAlpha(), 0.01f); // its dim faded in stays a dim over the map
        int before = GameState.getBoosterSlot(0).count;
        PooledSlotWidget card = shop.findWidget(200, true).getItem(0, 202);
        ShopOffer power = shop.powerPackages.get(0);
        assertTrue(LaunchTest.shown(card).contains(power.title + "\n") && LaunchTest.shown(card).contains(power.priceText + "\n"));
        tapCard(shop, 200, 0, 202);
        PurchaseScreen buy = (PurchaseScreen) LaunchTest.runUntil(PurchaseScreen.class, 2);
        assertTrue(LaunchTest.shown(buy.view).contains("Buy for " + power.priceText + "\n") && LaunchTest.shown(buy.view).contains(power.description + "\n"));
        tap(105, 0);
        assertTrue(LaunchTest.runUntil(ShopScreen.class, 5) instanceof ShopScreen);
        assertEquals(800, GameState.getCoinCount());
        assertEquals(before + 2, GameState.getBoosterSlot(0).count);
    }

    // Not enough coins: the refill and a power's purchase open the coin shop for the shortfall,
    // with the coin offers that cover it (three at most), and give nothing.
    @Test
    public void withoutEnoughCoinsTheCoinShopOpensForTheShortfallAndNothingIsGiven() {
        GameState.instance.coins = 150;
        GameState.instance.lives = 0;
        IconBarScene.instance.onMessage(31, null, null);
        LaunchTest.runUntil(LivesPopup.class, 2);
        tap(LivesPopup.WIDGET_BTN_REFILL, 0);
        ShopScreen2 coinShop = (ShopScreen2) LaunchTest.runUntil(ShopScreen2.class, 2);
        assertEquals(50, coinShop.coinsNeeded);
        assertTrue(LaunchTest.shown(coinShop.getWidgets()).contains("You need 50\rmore coins for that.\n"));
        assertEquals(2, coinShop.getText(41, true).lines().length);
        assertEquals(3, coinShop.products.size());
        assertTrue(TextureLoader.textures.get("art/store_card_blue2.png").isLoaded());
        coinShop.onBackPressed();
        assertEquals(0, GameState.getLifeCount());
        IconBarScene.instance.onMessage(22, null, null);
        ShopScreen shop = (ShopScreen) LaunchTest.runUntil(ShopScreen.class, 2);
        tap(51, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int before = GameState.getBoosterSlot(0).count;
        tapCard(shop, 200, 2, 202);
        LaunchTest.runUntil(PurchaseScreen.class, 2);
        tap(105, 0);
        coinShop = (ShopScreen2) LaunchTest.runUntil(ShopScreen2.class, 2);
        assertEquals(shop.powerPackages.get(2).cost - 150, coinShop.coinsNeeded);
        assertTrue(coinShop.products.get(0).getPowerCount(1) >= coinShop.coinsNeeded);
        assertTrue(ShopOffer.buildCoinOffers().get(0).getPowerCount(1) < coinShop.coinsNeeded);
        assertEquals(before, GameState.getBoosterSlot(0).count);
        assertEquals(150, GameState.getCoinCount());
    }

    // A coin pack bought in the shop. Bought as the card opens, while the store refreshes, the
    // store refuses at once and the card closes; bought once the store is ready, it answers
    // unpaid and the card stays open, its spinner gone, for another try. No coins are given, and
    // the store's restore finds nothing.
    @Test
    public void aCoinPackPurchaseEndsUnpaidAndTheCardStaysOpen() {
        int coins = GameState.getCoinCount();
        IconBarScene.instance.onMessage(22, null, null);
        ShopScreen shop = (ShopScreen) LaunchTest.runUntil(ShopScreen.class, 2);
        tap(52, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tapCard(shop, 400, 2, 402);
        PurchaseScreen card = (PurchaseScreen) ScreenManager.top();
        tap(105, 0);
        assertTrue(!card.pending && card.state == 1);
        assertTrue(LaunchTest.runUntil(ShopScreen.class, 2) == shop);
        tapCard(shop, 400, 2, 402);
        card = (PurchaseScreen) LaunchTest.runUntil(PurchaseScreen.class, 2);
        assertTrue(card.product.item != null);
        for (int i = 0; i < 20 && StoreManager.isBusy(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        tap(105, 0);
        assertTrue(card.pending);
        for (int i = 0; i < 20 && card.pending; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(!card.pending && ScreenManager.top() == card && card.state == 0 && card.isInputEnabled());
        assertEquals(coins, GameState.getCoinCount());
        StoreProduct[][] owned = {null};
        StoreManager.queryOwnedItems((code, items) -> { owned[0] = items; return 0; });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, owned[0].length);
    }

    // The remove-ads offer holds for a player who is shown ads and has sat through 15 of them.
    @Test
    public void anOfferWhoseConditionsHoldShowsAndItsPurchaseEndsUnpaid() {
        GameState.instance.idleCount = 15;
        OfferManager.showFirstOffer();
        OfferDialog dialog = (OfferDialog) LaunchTest.runUntil(OfferDialog.class, 2);
        assertEquals("removeads", dialog.offer.texture.getSku());
        tap(50, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(ScreenManager.top() == dialog && !dialog.accepted && !dialog.menuVisible);
        assertTrue(!GameState.isNoAds());
    }

    // The shop's FREE COINS! button pops in and a finger on it opens the free coins' panel.
    @Test
    public void freeCoinsVideoAndOfferWallAnswerNoFill() {
        int coins = GameState.getCoinCount();
        IconBarScene.instance.onMessage(22, null, null);
        ShopScreen shop = (ShopScreen) LaunchTest.runUntil(ShopScreen.class, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        BattleJobsTest.drag(shop, shop.findButton(40, true), 0, 0);
        assertTrue(LaunchTest.runUntil(FreeCoinsScreen.class, 2) instanceof FreeCoinsScreen);
        FreeCoinsScreen screen = (FreeCoinsScreen) ScreenManager.top();
        assertTrue(screen.findSprite(10, false).getWidth() > 0 && LaunchTest.shown(screen.getWidgets()).contains("FREE COINS!\nVIDEO\n"));
        // The panel grew for its rows; its shadow still stands 6 below its top, not over the close button.
        Widget panel = screen.findSprite(10, false), shadow = panel.findChild(11, true);
        assertTrue(panel.getHeight() > 212 && shadow.getHeight() == panel.getHeight());
        assertEquals(6.0f, shadow.getTop(), 0.01f);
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
        GameState.instance.lives = 0;
        GameState.instance.lifeTimer = MiscUtils.getFlags();
        GameState.instance.coins = 1000;
        IconBarScene.instance.onMessage(31, null, null);
        assertTrue(LaunchTest.runUntil(LivesPopup.class, 2) instanceof LivesPopup);
        assertEquals(200, ((LivesPopup) ScreenManager.top()).refillCost);
        // While the refill is pending its send spinner shows, and it turns.
        Widget spinner = ScreenManager.top().findSprite(LivesPopup.WIDGET_SPIN_SEND, true);
        float angle = spinner.getRotation();
        tap(LivesPopup.WIDGET_BTN_REFILL, 0);
        assertTrue(spinner.isVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(spinner.getRotation() != angle);
        for (int i = 0; i < 30 && GameState.getLifeCount() < GameState.getLifeCap(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(GameState.getLifeCap(), GameState.getLifeCount());
        assertEquals(800, GameState.getCoinCount());
        GameState.instance.lives = 3;
        GameState.instance.lifeTimer = MiscUtils.getFlags() - 1800;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(4, GameState.getLifeCount());
    }

    // The server offers the day's wheel: the chapter select's wheel button opens it for a new
    // player (on entry it opens only for a player past the first level). A spin adds the prize it stops on and uses the
    // wheel up, so it is no longer offered; opened again the same day, the server refuses it and
    // it closes with nothing given.
    @Test
    public void theDailyWheelSpinsOnceADayAndAddsThePrize() {
        tap(110, 0);
        WheelScene wheel = (WheelScene) LaunchTest.runUntil(WheelScene.class, 3);
        int coins = GameState.getCoinCount();
        int boosters = 0;
        for (int i = 0; i < 4; i++) boosters += GameState.getBoosterSlot(i).count;
        for (int i = 0; i < 30 && !wheel.active; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
        GameState.instance.currentLevel = 1;
        assertTrue(!GameState.isWheelEnabled());
        assertTrue(LaunchTest.runUntil(ChapterScene.class, 3) instanceof ChapterScene);
        coins = GameState.getCoinCount();
        tap(110, 0);
        WheelScene again = WheelSpinner.scene;
        for (int i = 0; i < 30 && !again.closed; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(again.closed && !again.buttonsShown);
        int last = 0;
        for (int i = 0; i < 4; i++) last += GameState.getBoosterSlot(i).count;
        assertEquals(after, last);
        assertEquals(coins, GameState.getCoinCount());
    }
}

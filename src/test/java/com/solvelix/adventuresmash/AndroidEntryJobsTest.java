/*
 * Drives the launcher activity under Robolectric against a local game server kept in a temporary
 * folder. Game time is advanced by idling the main looper, which is how frames, screen changes and
 * broadcast delivery get to run. The setup step gives the media player shadow a track length and
 * calls LaunchTest.fresh. launch starts the server before building the activity, and start goes on
 * to run the boot screens until the chapter screen shows. tearDown stops the server only when a
 * test launched one.
 */
package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.solvelix.server.GameServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

// The Android entry points of the running game: lifecycle, keys, memory warnings and results of
// the launcher activity, the notification and push receivers, the services started at create,
// and what the manifest declares.
@RunWith(RobolectricTestRunner.class)
public class AndroidEntryJobsTest {
    /**
     * Gives each test its own files and data directories, which are deleted after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by launch; it stays null in tests that never launch, which is why tearDown checks
     * it.
     */
    GameServer server;
    ActivityController<MonkeyGame> controller;
    MonkeyGame activity;

    @Before
    public void setUp() {
        // Gives every data source 60000 ms of media and no preparation delay, which the shadow
        // player needs before it can play a track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        LaunchTest.fresh(false);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    void frames(int millis) {
        // Runs each main-looper task that falls due within the span and moves the virtual clock by
        // the whole span, so one call can cover many frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void launch() throws Exception {
        // The server is started before the activity is built, so it is already serving when setup
        // runs create, start and resume.
        server = LaunchTest.serve(folder.newFolder("files"), folder.newFolder("data"));
        controller = Robolectric.buildActivity(MonkeyGame.class).setup();
        activity = controller.get();
    }

    BaseScreen start() throws Exception {
        launch();
        // The chapter screen gets a budget of 30 only when the first wait of 1 turned up the login
        // loading screen; otherwise its budget is 0.
        return LaunchTest.runUntil(ChapterScene.class, LaunchTest.runUntil(LoginLoadScene.class, 1) instanceof LoginLoadScene ? 30 : 0);
    }

    // The pictures of the shown widgets under w are loaded, as Widget.draw needs to draw them.
    static boolean pictures(Widget w) {
        // A widget counts as loaded when it is hidden, removed, has no art name, or has a loaded
        // texture. Children of a hidden widget are never visited, because the loop also tests
        // w.visible.
        boolean loaded = !w.visible || w.removed || w.art.length() == 0 || w.texture().isLoaded();
        for (int i = 0; i < w.getChildCount() && w.visible; i++) loaded &= pictures(w.getChildAt(i, false));
        return loaded;
    }

    @Test
    public void theActivityPassesPauseBackLowMemoryAndResultsToTheGame() throws Exception {
        assertTrue(start() instanceof ChapterScene);
        SoundManager.playTrack("music_start", true);
        // While resumed the network state reads 1; pausing switches it to 2, and resuming switches
        // it back.
        assertEquals(1, NetworkState.getState());
        int frame = ScreenManager.frameCount();
        controller.pause();
        assertEquals(2, NetworkState.getState());
        frames(1000);
        // While paused, a full second of looper time draws no frame.
        assertEquals(frame, ScreenManager.frameCount());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NetworkState.getState());
        // The first frame after resume has a delta under 0.1 s, so the paused second does not
        // reach the game as one long step.
        assertTrue(ScreenManager.frameCount() > frame && ScreenManager.deltaTime() < 0.1F);

        // A closed screen gives its pictures back: after the shop opens and closes twice, low
        // memory frees its cards' picture.
        for (int i = 0; i < 2; i++) {
            // Message 22 to the icon bar opens the shop here; runUntil then waits for it to
            // appear.
            IconBarScene.instance.onMessage(22, null, null);
            BaseScreen shop = LaunchTest.runUntil(ShopScreen.class, 2);
            frames(100);
            activity.onBackPressed();
            // Closing takes frames, so this waits up to 20 × 100 ms for the shop to leave the
            // screen stack.
            for (int j = 0; j < 20 && ScreenManager.contains(shop); j++) frames(100);
        }
        // Before the warning, the shop card's picture is still cached as loaded.
        assertTrue(TextureLoader.textures.get("art/store_card_blue.png").isLoaded());
        activity.onLowMemory();
        assertTrue(MemoryMonitor.isLowMemory());
        // 20 ms of looper time lets the game handle the warning, free the unused picture and clear
        // the flag.
        frames(20);
        assertFalse(MemoryMonitor.isLowMemory());
        assertFalse(TextureLoader.textures.get("art/store_card_blue.png").isLoaded());
        // Low memory frees only what nothing shows: the pictures on screen stay, and a screen opened after it loads its own.
        assertTrue(pictures(ScreenManager.top().getWidgets()));

        BillingManager.purchaseState = -1;
        // A result with a request code other than the billing one is ignored, so the state stays
        // -1.
        activity.onActivityResult(BillingManager.requestCode + 1, Activity.RESULT_CANCELED, new Intent());
        assertEquals(-1, BillingManager.purchaseState);
        // On the billing request code, the RESPONSE_CODE extra becomes the purchase state (1
        // here), even though the result is RESULT_CANCELED.
        activity.onActivityResult(BillingManager.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(1, BillingManager.getPurchaseState());

        BaseScreen chapters = ScreenManager.top();
        new CreditsScreen().showCredits();
        frames(20);
        assertTrue(pictures(ScreenManager.top().getWidgets()));
        activity.onBackPressed();
        // Back closes the credits; this waits up to 20 × 100 ms for the chapter screen to be on
        // top again.
        for (int i = 0; i < 20 && ScreenManager.top() != chapters; i++) {
            frames(100);
        }
        assertTrue(ScreenManager.top() == chapters);
        assertFalse(activity.isFinishing());
        // With the chapter screen on top and nothing above it, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLocalNotificationIntentPostsANotificationThatOpensTheGame() {
        Context context = RuntimeEnvironment.getApplication();
        // The receiver reads title, message, appId, sound and notifId from the intent; notifId 7
        // becomes the id the notification is posted under.
        new LocalNotification().onReceive(context, new Intent(context, LocalNotification.class)
                .putExtra("title", "Lives").putExtra("message", "Your lives are full").putExtra("appId", context.getPackageName())
                .putExtra("sound", "ding").putExtra("notifId", 7));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(7);
        assertTrue(manager.getNotificationChannel(n.getChannelId()) != null);
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        assertEquals("Lives", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your lives are full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The sound extra is turned into a raw resource URI within the package.
        assertEquals("android.resource://" + context.getPackageName() + "/raw/ding", n.sound.toString());
        assertEquals(new ComponentName(context, MonkeyGame.class), shadowOf(n.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void pushIntentsReachTheGameThroughTheReceiversTheActivityRegisters() throws Exception {
        launch();
        String app = activity.getPackageName();
        // Both actions carry the package name as a prefix, and the broadcasts are limited to this
        // package, so only receivers in this app get them.
        activity.sendBroadcast(new Intent(app + ".action.PUSH_MESSAGE_RECEIVE").setPackage(app).putExtra("pw_data_json_string", "{\"title\":\"Hi\"}"));
        activity.sendBroadcast(new Intent(app + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION").setPackage(app).putExtra("registration_id", "r1"));
        // Broadcasts are delivered on the main looper, so it must idle before the stored intents
        // are read.
        frames(20);
        assertEquals("{\"title\":\"Hi\"}", activity.pushMessage.getStringExtra("pw_data_json_string"));
        assertEquals("r1", activity.registerIntent.getStringExtra("registration_id"));

        // Once the activity is destroyed its receivers are gone, so a later push leaves the stored
        // message unchanged.
        controller.pause().stop().destroy();
        activity.sendBroadcast(new Intent(app + ".action.PUSH_MESSAGE_RECEIVE").setPackage(app).putExtra("pw_data_json_string", "{}"));
        frames(20);
        assertEquals("{\"title\":\"Hi\"}", activity.pushMessage.getStringExtra("pw_data_json_string"));
    }

    @Test
    public void theServicesStartedAtCreateReachTheirStandInsAndTellTheGame() throws Exception {
        launch();
        // Creating the activity alone starts analytics: the platform is ready, the config reads
        // 259200 instead of the default 0, and a newly shown event leaves the queue empty.
        assertTrue(PlatformFacade.ready);
        assertEquals(259200, AnalyticsManager.getIntConfig("unlock_time", 0));
        AnalyticsManager.getConfig("Started Chapter").addIntArg("chapter", 1).show();
        assertEquals(0, PlatformFacade.queue.size());
        assertEquals("Organic", Bridge2.getNetwork());
        assertTrue(activity.delegates.stream().anyMatch(d -> d instanceof UpdateChecker));
    }

    @Test
    public void theManifestDeclaresWhatAndroidStarts() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Context context = RuntimeEnvironment.getApplication();
        // getReceiverInfo and getServiceInfo throw NameNotFoundException for an undeclared
        // component, so these calls fail the test without needing an assert.
        pm.getReceiverInfo(new ComponentName(context, LocalNotification.class), 0);
        pm.getReceiverInfo(new ComponentName(context, im.getsocial.sdk.gcm.GcmBroadcastReceiver.class), 0);
        pm.getReceiverInfo(new ComponentName(context, im.getsocial.sdk.gms.InstallReferrerReceiver.class), 0);
        pm.getServiceInfo(new ComponentName(context, com.solvelix.engine.OpenUDID.OpenUDID_service.class), 0);
        assertEquals(MonkeyGame.class.getName(), pm.getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        assertTrue(Arrays.asList(pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
    }
}

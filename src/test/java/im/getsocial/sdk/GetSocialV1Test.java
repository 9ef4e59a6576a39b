/*
 * Drives the GetSocial SDK under Robolectric against a local ApiServer that records each request
 * it gets. The server and the authenticated hub live in static fields: authenticatedHub creates
 * and authenticates them on its first call and afterwards only resumes the hub on the given
 * activity, and signedInUser signs a user in only if the session has none. Asynchronous results
 * arrive through Outcome and are awaited through waitFor, which idles the main looper between
 * polls. Each test then checks the server's request log with requested, or the activity's view
 * tree with shows.
 */
package im.getsocial.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import im.getsocial.sdk.UI.components.RefreshableListView;
import im.getsocial.sdk.UI.content.Activities;
import im.getsocial.sdk.UI.content.ChatList;
import im.getsocial.sdk.communication.Cache;
import im.getsocial.sdk.gcm.GcmBroadcastReceiver;
import im.getsocial.sdk.gcm.GetSocialGcmBroadcastObserver;
import im.getsocial.sdk.gms.InstallReferrerReceiver;
import im.getsocial.sdk.observers.QueueableOperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.Save;
import im.getsocial.sdk.plugins.AuthPlugin;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.server.ApiServer;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.quickblox.core.QBServer;

/**
 * The older SDK against the stand-in API server: one hub per test process (it is a singleton),
 * authenticated on first use.
 */
@RunWith(RobolectricTestRunner.class)
public class GetSocialV1Test {
    /**
     * KEY ends with the game id and is both registered with the server and passed to
     * authenticateGame, so the two stay in step; the id is also matched against request paths and
     * bodies.
     */
    static final String GAME = "game0000000000000001";
    static final String KEY = "s3cr3tgamekey0000000" + GAME;

    /**
     * Static, so a server started and a hub authenticated by one test are reused by the later
     * tests; null means not created yet.
     */
    static ApiServer server;
    static GetSocial hub;

    /**
     * One field takes the outcome of both operation and identity callbacks: each success path
     * writes "success", a failure writes "failure" and an error writes its message, so a failed
     * equality check shows the error text. The field is volatile because await polls it while
     * callbacks may write it from another thread.
     */
    static class Outcome implements GetSocial.OperationObserver, AuthPlugin.VerifyIdentityObserver {
        volatile String result;

        public void onSuccess(String save) { result = "success"; }
        public void onFailure() { result = "failure"; }
        public void onComplete() { result = "success"; }
        public void onError(Exception e) { result = e.getMessage(); }

        /**
         * If nothing is written within waitFor's rounds, waitFor's assertion fails the test.
         */
        String await() throws Exception {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return result != null;
                }
            });
            return result;
        }
    }

    /**
     * The server's address goes into the application's manifest metadata before the hub is
     * created. Authentication runs only when the hub is created and must end in success. onResume
     * runs on every call, so the hub works against the activity the test just built.
     */
    static GetSocial authenticatedHub(Activity activity) throws Exception {
        if (server == null) {
            server = new ApiServer("v25", 0);
            server.addGame(KEY, "Adventure Smash");
            // The stand-in at the address the app's manifest gives the hub.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .applicationInfo.metaData.putString(GetSocial.API_URL_KEY, server.start());
        }
        if (hub == null) {
            hub = GetSocial.getInstance(activity);
            Outcome outcome = new Outcome();
            hub.authenticateGame(KEY, outcome);
            assertEquals("success", outcome.await());
        }
        hub.onResume(activity);
        return hub;
    }

    /**
     * A repeat call reuses the user already in the session; either way the guid comes from the
     * session.
     */
    static String signedInUser(GetSocial getSocial) throws Exception {
        if (!Session.getInstance().has(Session.Entity.Type.USER)) {
            Outcome outcome = new Outcome();
            getSocial.verifyUserIdentity("facebook", AuthPluginUtils.createMap("", "token-ann", "", -1L), outcome);
            assertEquals("success", outcome.await());
        }
        return Session.getInstance().get(Session.Entity.Type.USER).getGuid();
    }

    /**
     * Up to 400 rounds of idling the main looper, so posted callbacks and view work run, then
     * sleeping 10 ms. The final check runs the condition once more and fails the test if it is
     * still false.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * Rescans the whole log on each poll, so matching requests left by earlier tests also count.
     */
    static Callable<Boolean> requested(final String path) {
        return new Callable<Boolean>() {
            public Boolean call() {
                for (ApiServer.Request request : server.getRequests()) {
                    if (request.path.equals(path)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    static Callable<Boolean> shows(final Activity activity, final Class<? extends View> type) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return find(activity.getWindow().getDecorView(), type);
            }
        };
    }

    /**
     * Depth-first search that stops at the first view of the type, the root included.
     */
    static boolean find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void hubAuthenticatesTheGameAndOpensTheActivities() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GetSocial getSocial = authenticatedHub(activity);
        assertTrue(getSocial.isGameAuthenticated());

        // The view must appear in the window, and the hub must request the game's recent
        // activities.
        getSocial.open(GetSocial.VIEW_ACTIVITIES);
        waitFor(shows(activity, Activities.class));
        waitFor(requested("games/" + GAME + "/activities/recent"));
    }

    @Test
    public void installReferrerIsTrackedThroughTheSdk() throws Exception {
        authenticatedHub(Robolectric.buildActivity(Activity.class).setup().get());
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend");
        // The receiver is called directly with an install referrer broadcast; the resulting
        // trackinstalls request must carry the referrer and the game id in its body.
        new InstallReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);

        waitFor(requested("trackinstalls"));
        for (ApiServer.Request request : server.getRequests()) {
            if (request.path.equals("trackinstalls")) {
                assertTrue(request.body.contains("\"referrer\":\"utm_source=friend\""));
                assertTrue(request.body.contains(GAME));
            }
        }
    }

    @Test
    public void gcmMessagePostsItsNotificationAndTheTapOpensItsTarget() throws Exception {
        GetSocial getSocial = authenticatedHub(Robolectric.buildActivity(Activity.class).setup().get());
        String user = signedInUser(getSocial);
        Outcome posted = new Outcome();
        // Posting first gives the server a newest activity, whose id goes into the push's "a"
        // extra.
        getSocial.postActivity("Level 12 done", null, null, null, null, posted);
        assertEquals("success", posted.await());

        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("g_nid", "note1").putExtra("message", "Ann commented on your activity")
                .putExtra("uid", user).putExtra("a", "[\"2\",\"" + server.getNewestActivity() + "\"]");
        new GcmBroadcastReceiver().onReceive(context, push);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        android.app.Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ann commented on your activity", shadowOf(notification).getContentText().toString());

        // Sending the content intent starts an activity whose intent must carry the GetSocial
        // notification extra.
        notification.contentIntent.send();
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(launched.getParcelableExtra(GetSocialGcmBroadcastObserver.KEY_GET_SOCIAL_NOTIFICATION));

        // Resuming the hub on an activity built from that intent must fetch note1's basic data and
        // show the SDK's Activity view.
        Activity target = Robolectric.buildActivity(Activity.class, launched).setup().get();
        getSocial.onResume(target);
        waitFor(requested("notifications/note1/basic"));
        waitFor(shows(target, im.getsocial.sdk.UI.content.Activity.class));
    }

    @Test
    public void signedInUserOpensTheChatOnTheQuickBloxStandIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GetSocial getSocial = authenticatedHub(activity);
        final String guid = signedInUser(getSocial);

        // Besides the chat list, the QuickBlox current user must log in under the GetSocial guid.
        getSocial.open(GetSocial.VIEW_CHAT);
        waitFor(shows(activity, ChatList.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return QBServer.getCurrentUser() != null && guid.equals(QBServer.getCurrentUser().getLogin());
            }
        });
    }

    // The network drops and comes back on Wi-Fi while the app is open: the hub hears each change
    // (its communicator pool grows from two threads to four) and the app goes on.
    @Test
    public void networkComingBackOnWifiKeepsTheAppRunning() throws Exception {
        // No assertions: the test passes as long as neither broadcast nor the looper work it
        // queues throws.
        authenticatedHub(Robolectric.buildActivity(Activity.class).setup().get());
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The player scrolls a long list to its end and drags it further up with a finger: the list
    // asks its listener for older items.
    @Test
    public void draggingUpAtTheBottomOfTheListLoadsOlderOnes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        authenticatedHub(activity);
        RefreshableListView list = new RefreshableListView(activity);
        // Selecting the last of the sixty rows puts the list at its end before the drag.
        String[] rows = new String[60];
        Arrays.fill(rows, "Level 12 done");
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        final boolean[] older = {false};
        list.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            public void onAutoRefreshComplete(int numberOfItems) { }
            public void onLoadNewer() { }
            public void isStart() { }
            public void onLoadOlder() { older[0] = true; }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();

        long time = SystemClock.uptimeMillis();
        // Down at y 300, moves to 260, 220, 180, 140 and 100 at 10 ms steps, then up at 100: a 200
        // pixel upward drag.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 260; y >= 100; y -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(older[0]);
    }

    // The game saves a string for the signed-in player: it goes to the game's saves on the server,
    // and the save's observer hears that it went through.
    @Test
    public void aSaveReachesTheServerAndItsObserverHearsSo() throws Exception {
        GetSocial getSocial = authenticatedHub(Robolectric.buildActivity(Activity.class).setup().get());
        signedInUser(getSocial);
        Save save = new Save();
        save.data = "level 12";
        final Outcome saved = new Outcome();
        // A save that is queued records "queued", so it fails the check instead of passing.
        save.setObserver(new QueueableOperationObserver(true) {
            protected void onSuccess(OperationBase operation) { saved.result = "success"; }
            protected void onFailure(OperationBase operation) { saved.result = "failure"; }
            protected void onQueue(OperationBase operation) { saved.result = "queued"; }
        });
        OperationHandler.getInstance().sendOperation(save);
        assertEquals("success", saved.await());
        waitFor(requested("games/" + GAME + "/saves"));
    }

    // The cached answer about the signed-in player runs out while the game holds an older copy of
    // the player: the hub's pruner fetches it again and the copy takes the server's name.
    @Test
    public void anExpiredCachedPlayerIsFetchedAgainAndTakesTheServersName() throws Exception {
        String guid = signedInUser(authenticatedHub(Robolectric.buildActivity(Activity.class).setup().get()));
        // The entity is built from a resource whose basic user data has the display name "Old
        // name", so player holds the older copy.
        JSONObject older = new JSONObject().put("guid", guid).put("display_name", "Old name").put("avatar", "");
        Entity player = new ResourceFactory<Entity>(Entity.class, new JSONObject().put("uri", "users/" + guid).put("data", new JSONObject()
                .put("user", new JSONObject().put("uri", "users/" + guid + "/basic").put("data", older))
                .put("relationshipStatus", new JSONObject().put("uri", "users/" + guid + "/relationship").put("data", new JSONObject().put("isFollowing", false).put("isFollower", false))))).get(0);
        // Keyed by the API base plus the user's path, the resource player came from; the ttl of
        // -60 makes this cached answer out of date.
        Cache.getInstance().cache(GetSocial.API + "users/" + guid, "", "{\"ttl\":-60}".getBytes());
        // Up to 3000 sleeps of 10 ms, about 30 seconds, without idling the main looper.
        for (int i = 0; i < 3000 && player.getEntityBasic().getDisplayName().equals("Old name"); i++) {
            Thread.sleep(10);
        }
        assertTrue(player.getEntityBasic().getDisplayName().startsWith("Player "));
    }
}

package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelix.server.GameServer;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.UI.components.CommentList;
import im.getsocial.sdk.chat.ChatMessage;
import im.getsocial.sdk.chat.ChatMessageContent;
import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.chat.PrivateChatRoom;
import im.getsocial.sdk.chat.UI.content.Chat;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.GetSocialTest;
import im.getsocial.sdk.core.UI.content.Activities;
import im.getsocial.sdk.core.UI.content.Notifications;
import im.getsocial.sdk.core.UI.content.SmartInvite;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.callback.OperationVoidCallback;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.Discuss;
import im.getsocial.server.ApiServer;
import im.getsocial.standin.GetSocialServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The game's Facebook and GetSocial glue: login through FacebookSession against the Facebook
 * stand-in, GetSocial start-up through GetSocialInitializer against the loopback social server, and
 * the SDK's screens the game opens from the icon bar and a player's avatar. Its own sandbox (the Config) keeps the SDK singletons apart from GetSocialTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solvelix.adventuresmash")
public class SocialGlueTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    // One social server for the sandbox: the SDK keeps its user between the tests.
    private static GetSocialServer server;
    private static String url;
    // The older SDK's API server, knowing the game by the key of the app's settings.
    private static ApiServer api;
    private static String apiUrl;
    private GameServer game;
    private ActivityController<MonkeyGame> controller;

    @After
    public void stop() throws Exception {
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.user.name");
        System.clearProperty("facebook.friends");
        if (game != null) {
            game.stop();
        }
        GetSocialBridge.enabled = false;
        // The current SDK's screen a test opened goes with that test's game.
        GetSocial.getInstance().closeView();
    }

    // The social stand-in on a free port (so that no other server on the machine answers in its
    // place), at the address the app's manifest gives the SDK.
    private void social() throws Exception {
        if (server == null) {
            int port;
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                port = free.getLocalPort();
            }
            url = "ws://127.0.0.1:" + port + "/";
            server = new GetSocialServer(port);
            server.start();
            GetSocialTest.awaitListening(port);
            api = new ApiServer("v25", 0);
            api.addGame(RuntimeEnvironment.getApplication().getString(R.string.getsocial_key), "Adventure Smash");
            apiUrl = api.start();
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString(GetSocial.WAMP_BASE_URL_KEY, url);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString(im.getsocial.sdk.GetSocial.API_URL_KEY, apiUrl);
    }

    // The game, from the given save, with the social stand-in and the game's server, once its
    // GetSocial start is done; gives the view the SDK shows its screens over.
    private ViewGroup start(String save) throws Exception {
        social();
        game = LaunchTest.serve(folder.newFolder("files"), folder.newFolder("data"));
        LaunchTest.fresh(false);
        RuntimeEnvironment.getApplication().getSharedPreferences("gxtkAppState", Context.MODE_PRIVATE).edit().putString(".monkeystate", save).commit();
        controller = Robolectric.buildActivity(MonkeyGame.class).setup();
        await(() -> GetSocialBridge.isEnabled() && IconBarScene.instance != null);
        return controller.get().findViewById(android.R.id.content);
    }

    // Whether the older SDK's API server got a request to that path holding that text.
    private static Callable<Boolean> requested(String path, String text) {
        return () -> api.getRequests().stream().anyMatch(request -> request.path.equals(path) && request.body.contains(text));
    }

    // Does what opens an SDK screen; gives the list of that screen once it is over the game.
    private static ListView shows(ViewGroup content, Class<?> screen, Runnable open) throws Exception {
        open.run();
        await(() -> screen.isInstance(content.getChildAt(content.getChildCount() - 1)));
        return GetSocialTest.find(content.getChildAt(content.getChildCount() - 1));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void facebookLoginFillsProfileAndFriends() throws Exception {
        AndroidGame activity = Robolectric.buildActivity(AndroidGame.class).setup().get();
        new GameEngine(activity, null);
        System.setProperty("facebook.user.id", "1001");
        System.setProperty("facebook.user.name", "Ann Lee");
        System.setProperty("facebook.friends", "2002:Bob Ray,3003:Cy Fox");
        FacebookSession.startSession("s1", "app1", 0, true);
        assertTrue(FacebookSession.isReady());
        assertFalse(FacebookSession.isLoggedIn());

        FacebookSession.requestLogin(true);
        await(FacebookSession::isLoggedIn);
        assertEquals("Ann Lee", FacebookSession.getUserName());
        assertEquals("1001", FacebookSession.getPref("id"));
        assertEquals("Ann", FacebookSession.getPref("first_name"));
        assertEquals("token-1001", FacebookSession.getAccessToken());
        assertFalse(FacebookSession.isLoginPending());

        FacebookSession.requestFriendEntries(500);
        await(() -> !FacebookSession.isFriendEntriesPending());
        assertEquals(2, FacebookSession.friendEntryCount());
        assertEquals("3003", FacebookSession.getFriendEntry(1).getUserId());

        FacebookSession.resetAndConnect();
        assertFalse(FacebookSession.isLoggedIn());
        FacebookSession.requestLogin(false);
        assertFalse(FacebookSession.isLoginPending());
        assertFalse(FacebookSession.isLoggedIn());
    }

    @Test
    public void getSocialStartsThroughTheInitializer() throws Exception {
        social();
        AndroidGame activity = Robolectric.buildActivity(AndroidGame.class).setup().get();
        new GetSocialInitializer(activity, "app1").run();
        await(GetSocialBridge::isEnabled);
        String me = GetSocialBridge.getUserId();
        assertEquals(GetSocialBridge.getSocial.getCurrentUser().getGuid(), me);
        assertFalse(me.isEmpty());

        server.setUnreadNotifications(me, 2);
        GetSocialBridge.getSocial.onResume(activity);
        await(() -> GetSocialBridge.pendingCount == 2);

        // A message in a room the client knows reaches the bridge through the unread rooms count.
        String friend = server.createUser("Friend");
        final List<PrivateChatRoom> rooms = new ArrayList<>();
        GetSocialChat.getInstance().getPrivateRoomForUserId(friend, new OperationCallback<PrivateChatRoom>() {
            @Override
            public void onSuccess(PrivateChatRoom room) {
                rooms.add(room);
            }

            @Override
            public void onFailure(Exception exception) {
            }
        });
        await(() -> !rooms.isEmpty());
        final List<String> sent = new ArrayList<>();
        rooms.get(0).sendMessage(ChatMessageContent.createWithText("hello"), new OperationVoidCallback() {
            @Override
            public void onSuccess() {
                sent.add("ok");
            }

            @Override
            public void onFailure(Exception exception) {
                sent.add(exception.getMessage());
            }
        });
        await(() -> !sent.isEmpty());
        server.sendText(friend, me, "hi");
        await(() -> GetSocialBridge.pendingFirst == 1);
        assertEquals(0, GetSocialBridge.pendingSecond);
    }

    // The icon bar's feed button (421, with the labels the chapter select sets) shows the SDK's
    // activities of the group "all", as the social server holds them.
    @Test
    public void theFeedButtonShowsTheGroupsActivities() throws Exception {
        ViewGroup content = start("{\"pd\":{\"v\":44}}");
        server.postActivity(server.createUser("Ann"), "all", "Beat level 5!");
        ListView feed = shows(content, Activities.class, () -> IconBarScene.instance.onMessage(421, null, null));
        await(() -> feed.getCount() == 1);
        assertEquals("Ann: Beat level 5!", feed.getItemAtPosition(0));
        // In the configuration's text colour on the screen's white, not the app theme's white.
        assertEquals(GetSocial.getConfiguration().getTextStyle("content").getTextColor(), ((TextView) feed.getAdapter().getView(0, null, feed)).getCurrentTextColor());
    }

    // The inbox button (431) shows the player's notifications from the social server.
    @Test
    public void theInboxButtonShowsThePlayersNotifications() throws Exception {
        ViewGroup content = start("{\"pd\":{\"v\":44}}");
        server.notify(GetSocialBridge.getUserId(), server.createUser("Ann"), "like");
        ListView inbox = shows(content, Notifications.class, () -> IconBarScene.instance.onMessage(431, null, null));
        await(() -> inbox.getCount() == 1);
        assertEquals("Ann: like *", inbox.getItemAtPosition(0));
    }

    // The invite button (441) offers the game's Facebook channel; picked with no one logged in,
    // the request is cancelled and the invite closes.
    @Test
    public void theInviteButtonOffersFacebookAndPickingItSendsTheRequest() throws Exception {
        ViewGroup content = start("{\"pd\":{\"v\":44}}");
        ListView channels = shows(content, SmartInvite.class, () -> IconBarScene.instance.onMessage(441, null, null));
        assertEquals("Facebook", channels.getItemAtPosition(0));
        channels.performItemClick(null, 0, 0);
        await(() -> !GetSocialBridge.getSocial.isViewOpen());
    }

    // The game keeps the SDK's user as the player's own chat id. A player's avatar on the world
    // map (452, its text the player's chat id) opens the SDK's chat with that player, holding
    // what the player wrote; Send enables on a typed text, and a finger on it posts the text.
    @Test
    public void aPlayersAvatarOnTheMapOpensTheChatWithThePlayer() throws Exception {
        ViewGroup content = start("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1}}");
        MapScene map = (MapScene) LaunchTest.runUntil(MapScene.class, 30);
        await(() -> GameState.getGameSession().equals(GetSocialBridge.getUserId()));
        String friend = server.createUser("Ann");
        server.sendText(friend, GetSocialBridge.getUserId(), "hi");
        ListView messages = shows(content, Chat.class, () -> map.handleEvent(452, null, TouchEvent.wrap(friend)));
        await(() -> messages.getCount() > 0 && messages.getItemAtPosition(messages.getCount() - 1) instanceof ChatMessage);
        assertEquals("hi", ((ChatMessage) messages.getItemAtPosition(messages.getCount() - 1)).getContent().getText());

        ArrayList<View> input = new ArrayList<>();
        content.findViewsWithText(input, "Post text", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        content.findViewsWithText(input, "Send button", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse(input.get(1).isEnabled());
        ((TextView) input.get(0)).setText("hello Ann");
        assertTrue(input.get(1).isEnabled());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            input.get(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        await(() -> "hello Ann".equals(((ChatMessage) messages.getItemAtPosition(messages.getCount() - 1)).getContent().getText()));
        ((TextView) input.get(0)).setText("");
        assertFalse(input.get(1).isEnabled());
    }

    // The game joins the older SDK's hub with its key and its player: the push registration and
    // the install referrer its receivers get reach the hub's server, and a tapped notification,
    // given to the running game as a new intent, is marked read there and opens its activity's
    // comments over the game at the window's size; back closes them and leaves the game as it was.
    @Test
    public void theOlderSdksReceiversReachItsServer() throws Exception {
        ViewGroup content = start("{\"pd\":{\"v\":44}}");
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context.getPackageName()).putExtra("registration_id", "token1"));
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName()).putExtra("referrer", "utm_source=friend"));
        await(requested("users/pushnotifications", "token1"));
        await(requested("trackinstalls", "utm_source=friend"));
        await(() -> Session.getInstance().has(Session.Entity.Type.USER));
        im.getsocial.sdk.GetSocial.getInstance().postActivity("Beat level 5!", null, null, null, null, null);
        await(() -> api.getNewestActivity() != null);
        String posted = api.getNewestActivity();
        Discuss comment = new Discuss();
        comment.target = posted;
        comment.comment = "Well done!";
        OperationHandler.getInstance().sendOperation(comment);
        await(() -> !posted.equals(api.getNewestActivity()));

        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("g_nid", "note1").putExtra("message", "Ann liked your post").putExtra("a", "[\"2\",\"" + posted + "\"]")
                .putExtra("uid", Session.getInstance().get(Session.Entity.Type.USER).getGuid()));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).contentIntent.send();
        controller.pause().newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).resume();
        await(requested("notifications/note1/basic", "\"status\":\"1\""));
        Object game = ScreenManager.top();
        await(() -> GetSocialTest.find(content.getChildAt(content.getChildCount() - 1)) instanceof CommentList);
        ListView comments = GetSocialTest.find(content.getChildAt(content.getChildCount() - 1));
        await(() -> comments.getWidth() == content.getWidth() && comments.getHeight() > 0 && comments.getCount() == 2);
        // A comment posted by finger is listed once, after the one shown before.
        ArrayList<View> field = new ArrayList<>(), send = new ArrayList<>();
        content.findViewsWithText(field, "Post text", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        content.findViewsWithText(send, "Send button", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((TextView) field.get(0)).setText("Thanks all!");
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            send.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        await(() -> "Thanks all!".equals(((im.getsocial.sdk.resources.Activity) comments.getItemAtPosition(comments.getCount() - 1)).getActivityBasic().getText()));
        assertEquals(3, comments.getCount());
        controller.get().onBackPressed();
        await(() -> GetSocialTest.find(content.getChildAt(content.getChildCount() - 1)) == null);
        assertEquals(game, ScreenManager.top());
    }
}

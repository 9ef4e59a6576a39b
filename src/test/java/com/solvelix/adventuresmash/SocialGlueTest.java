package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.getsocial.sdk.chat.ChatMessageContent;
import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.chat.PrivateChatRoom;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.callback.OperationVoidCallback;
import im.getsocial.standin.GetSocialServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game's Facebook and GetSocial glue: login through FacebookSession against the Facebook
 * stand-in, and GetSocial start-up through GetSocialInitializer against the loopback social server.
 * Its own sandbox (the Config) keeps the SDK singletons apart from GetSocialTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solvelix.adventuresmash")
public class SocialGlueTest {

    private GetSocialServer server;

    @After
    public void stop() throws Exception {
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.user.name");
        System.clearProperty("facebook.friends");
        if (server != null) {
            server.stop(1000);
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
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
        await(() -> !FacebookSession.isFriendEntriesReady());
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
        AndroidGame activity = Robolectric.buildActivity(AndroidGame.class).setup().get();
        // A free port, so that no other server on the machine answers in its place.
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "ws://127.0.0.1:" + port + "/";
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(GetSocial.WAMP_BASE_URL_KEY, url);
        server = new GetSocialServer(port);
        server.start();
        im.getsocial.sdk.core.GetSocialTest.awaitListening(port);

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
}

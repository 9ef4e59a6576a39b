/*
 * Runs the SDK under Robolectric against a GetSocialServer on a loopback port, in one test that
 * follows the game through start-up, identity linking, renaming, the notifications count and chat.
 * Before each test a free port is picked, its WebSocket URL goes into the manifest metadata under
 * the WAMP key, and the server is started and probed until it accepts connections; after each test
 * it is stopped. Callbacks only record into local lists and arrays, and await polls those while
 * idling the main looper.
 */
package im.getsocial.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import im.getsocial.sdk.chat.ChatMessage;
import im.getsocial.sdk.chat.ChatMessageContent;
import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.chat.PrivateChatRoom;
import im.getsocial.sdk.chat.PublicChatRoom;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.standin.GetSocialServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK against the loopback stand-in of the social server, as the game drives it: start-up,
 * identity linking with a conflict, the unread notifications count, and a private chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GetSocialTest {

    /**
     * Made fresh for each test in startServer and stopped in stopServer.
     */
    private GetSocialServer server;

    @Before
    public void startServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A free port, so that no other server on the machine answers in its place.
        int port;
        // Binding port 0 lets the system choose a free port; the socket closes right away so the
        // server can bind that port.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "ws://127.0.0.1:" + port + "/";
        // The URL is stored here, and the SDK is initialised only later, in the test.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(GetSocial.WAMP_BASE_URL_KEY, url);
        server = new GetSocialServer(port);
        server.start();
        awaitListening(port);
    }

    /** Waits until the stand-in server takes connections on the port. */
    public static void awaitListening(int port) throws Exception {
        // Tries a connection every 20 ms for up to 10 seconds; a connection that succeeds is
        // closed and ends the wait, and a refusal after the deadline fails with "server did not
        // start".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (java.net.Socket probe = new java.net.Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException notYet) {
                assertTrue("server did not start", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        server.stop(1000);
    }

    /**
     * The limit is 60 seconds of wall time; each round idles the main looper first so posted
     * callbacks run, then sleeps 10 ms.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void startsLinksIdentitiesCountsAndChats() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> started = new ArrayList<>();
        // -1 until the listener first reports a count.
        final int[] unreadNotifications = {-1};
        final GetSocial getSocial = GetSocial.getInstance();
        getSocial.init(activity, "app1", new GetSocial.OperationObserver() {
            @Override
            public void onSuccess(String data) {
                started.add(data);
            }

            @Override
            public void onFailure(String errorMessage) {
                started.add("failed " + errorMessage);
            }
        });
        getSocial.setOnUnreadNotificationsCountChangedListener(new GetSocial.OnUnreadNotificationsCountChangedListener() {
            @Override
            public void onUnreadNotificationsCountChanged(int count) {
                unreadNotifications[0] = count;
            }
        });
        getSocial.onResume(activity);
        // init's observer adds its success data or a failure text; the first entry must be the
        // current user's guid.
        await(() -> !started.isEmpty());
        final String me = getSocial.getCurrentUser().getGuid();
        assertEquals(me, started.get(0));

        // A new identity joins the current user; one that another user holds is a conflict,
        // and REMOTE switches the session to that user.
        final List<Object> results = new ArrayList<>();
        // One observer serves both addUserIdentity calls: the first adds one result, while the
        // conflicting second adds the remote guid in onConflict and then the outcome of resolving
        // with REMOTE, so results reaches 3.
        AddUserIdentityObserver observer = new AddUserIdentityObserver() {
            @Override
            public void onComplete(AddIdentityResult result) {
                results.add(result);
            }

            @Override
            public void onError(Exception error) {
                results.add(error);
            }

            @Override
            public void onConflict(User currentUser, User remoteUser, UserIdentityResolver resolver) {
                results.add(remoteUser.getGuid());
                resolver.resolve(AddIdentityConflictResolutionStrategy.REMOTE);
            }
        };
        getSocial.getCurrentUser().addUserIdentity(UserIdentity.createFacebookIdentity("fb-token"), observer);
        await(() -> results.size() == 1);
        assertEquals(AddUserIdentityObserver.AddIdentityResult.SUCCESSFULLY_ADDED_IDENTITY, results.get(0));

        // token2 now belongs to the new user, so adding it to the current user conflicts.
        String other = server.createUser("Other");
        server.linkIdentity("custom", "token2", other);
        getSocial.getCurrentUser().addUserIdentity(UserIdentity.create("custom", "u2", "token2"), observer);
        await(() -> results.size() == 3);
        assertEquals(other, results.get(1));
        assertEquals(AddUserIdentityObserver.AddIdentityResult.CONFLICT_WAS_RESOLVED_WITH_REMOTE, results.get(2));
        // From here on the current user is the other user, so the name, count and chat below are
        // theirs.
        assertEquals(other, getSocial.getCurrentUser().getGuid());

        final List<String> named = new ArrayList<>();
        getSocial.getCurrentUser().setDisplayName("Hero", new im.getsocial.sdk.core.callback.OperationVoidCallback() {
            @Override
            public void onSuccess() {
                named.add("ok");
            }

            @Override
            public void onFailure(Exception exception) {
                named.add(exception.getMessage());
            }
        });
        await(() -> !named.isEmpty());
        // The new name is checked on the server, not in the SDK.
        assertEquals("Hero", server.displayName(other));

        // The count the server holds reaches the listener when the game resumes.
        server.setUnreadNotifications(other, 3);
        getSocial.onResume(activity);
        await(() -> unreadNotifications[0] == 3);
        // The count the SDK returns matches the one the listener received.
        assertEquals(3, getSocial.getUnreadNotificationsCount());

        // A sent message comes back in its room; one from the friend marks the room unread.
        final String friend = server.createUser("Friend");
        final List<String> received = new ArrayList<>();
        final int[] unreadRooms = {0};
        GetSocialChat.getInstance().addRoomMessageListener(new GetSocialChat.RoomMessageListener() {
            @Override
            public void onPublicRoomMessage(PublicChatRoom chatRoom, ChatMessage chatMessage) {
            }

            @Override
            public void onPrivateRoomMessage(PrivateChatRoom chatRoom, ChatMessage chatMessage) {
                // Records the sender's guid and the room's last message text, so each entry also
                // shows that the room's last message was updated.
                received.add(chatMessage.getSender().getGuid() + ":" + chatRoom.getLastMessage().getContent().getText());
            }
        });
        GetSocialChat.getInstance().addOnUnreadRoomsCountChangedListener(new GetSocialChat.OnUnreadRoomsCountChangedListener() {
            @Override
            public void onUnreadRoomsCountChanged(int unreadPrivateRoomsCount, int unreadPublicRoomsCount) {
                unreadRooms[0] = unreadPrivateRoomsCount;
            }
        });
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
        // onFailure records nothing, so a failure shows up as await timing out.
        await(() -> !rooms.isEmpty());
        assertEquals(friend, rooms.get(0).getOtherParticipant().getGuid());
        rooms.get(0).sendMessage(ChatMessageContent.createWithText("hello"), null);
        await(() -> !received.isEmpty());
        assertEquals(other + ":hello", received.get(0));
        // The user's own message leaves the unread private room count at 0; the friend's message
        // below raises it to 1.
        assertEquals(0, unreadRooms[0]);

        server.sendText(friend, other, "hi back");
        await(() -> received.size() == 2);
        assertEquals(friend + ":hi back", received.get(1));
        await(() -> unreadRooms[0] == 1);

        // The chat screen opens over the game and the back button closes it first.
        GetSocialChat.getInstance().createChatViewForUserId(friend).show();
        await(getSocial::isViewOpen);
        // Opening the friend's chat view brings the unread count back to 0.
        await(() -> unreadRooms[0] == 0);
        // The first ListView under the content view is the message list; its last item must become
        // the friend's ChatMessage.
        final ListView messages = find(activity.findViewById(android.R.id.content));
        await(() -> messages.getCount() > 0 && messages.getItemAtPosition(messages.getCount() - 1) instanceof ChatMessage);
        assertEquals("hi back", ((ChatMessage) messages.getItemAtPosition(messages.getCount() - 1)).getContent().getText());
        // The first back press closes the open chat view and returns true; the second finds
        // nothing open.
        assertTrue(getSocial.handleBackButtonPressed());
        assertFalse(getSocial.handleBackButtonPressed());

        // The chat list screen loads the user's rooms when it is shown.
        GetSocialChat.getInstance().createChatListView().show();
        await(getSocial::isViewOpen);
        final ListView list = find(activity.findViewById(android.R.id.content));
        // The adapter must hold exactly one room, the private room with the friend.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(friend, ((PrivateChatRoom) list.getAdapter().getItem(0)).getOtherParticipant().getGuid());
    }

    /**
     * Depth-first search that returns the first ListView, the root included, or null if there is
     * none; the loop stops once a child's subtree yields one.
     */
    public static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ListView found = null;
        for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }
}

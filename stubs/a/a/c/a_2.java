/* Stand-in for the obfuscated AndroidAsync websocket library (an AAR only) the GetSocial SDK uses, on Java-WebSocket: called members only. */
package a.a.c;

import a.a.ab;
import a.a.al;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.Protocol;

/** The websocket client: opens a socket for a request and reports it to the callback once open. */
public class a_2 {

    public interface b_2 {
        void onCompleted(Exception error, au webSocket);
    }

    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    public a.a.b.c_2<au> a(j request, String protocol, final b_2 callback) {
        URI uri = URI.create(request.uri.replaceFirst("^http", "ws"));
        final Socket socket = new Socket(uri, new Draft_6455(Collections.emptyList(),
                Collections.singletonList(new Protocol(protocol))), callback);
        socket.setDaemon(true);
        socket.connect();
        return new a.a.b.c_2<au>() {
            @Override
            public boolean cancel(boolean mayInterrupt) {
                socket.close();
                return true;
            }
        };
    }

    static class Socket extends WebSocketClient implements au {
        private final b_2 callback;
        private boolean open;
        private volatile a.a.a.a_2 closedCallback;
        private volatile al.a_2 stringCallback;
        private volatile a.a.a.c_2 dataCallback;

        Socket(URI uri, Draft_6455 draft, b_2 callback) {
            super(uri, draft);
            this.callback = callback;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            open = true;
            callback.onCompleted(null, this);
        }

        @Override
        public void onMessage(String text) {
            if (stringCallback != null) {
                stringCallback.onStringAvailable(text);
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            if (dataCallback != null) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                // The emitter is passed as null here, while AndroidAsync passes the websocket the
                // frame arrived on, so a receiver that reads the emitter gets null.
                dataCallback.onDataAvailable(null, new ab(data));
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (!open) {
                callback.onCompleted(new Exception("Connection closed: " + reason), null);
            } else if (closedCallback != null) {
                closedCallback.onCompleted(null);
            }
            open = false;
        }

        @Override
        public void onError(Exception error) {
        }

        public void a(a.a.a.a_2 closedCallback) {
            this.closedCallback = closedCallback;
        }

        public void a(al.a_2 stringCallback) {
            this.stringCallback = stringCallback;
        }

        public void a(a.a.a.c_2 dataCallback) {
            this.dataCallback = dataCallback;
        }

        public void a(String text) {
            send(text);
        }

        public void d() {
            close();
        }
    }
}

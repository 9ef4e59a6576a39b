package im.getsocial.sdk.core.communication.wamp;

import a.a.b.c_2;
import a.a.c.a_2;
import a.a.c.au;
import a.a.c.j;

import im.getsocial.airjawampa.WampSerialization;
import im.getsocial.airjawampa.connection.IPendingWampConnection;
import im.getsocial.airjawampa.connection.IPendingWampConnectionListener;
import im.getsocial.airjawampa.connection.IWampConnectionListener;
import im.getsocial.airjawampa.connection.IWampConnector;

import java.net.URI;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Connector bound to a single WAMP URI. Each connect() call opens a new websocket to it.
 */
class AndroidAsyncWampConnector$1 implements IWampConnector {
	final AndroidAsyncWampConnector connector;
	final URI uri;

	AndroidAsyncWampConnector$1(AndroidAsyncWampConnector connector, URI uri) {
		this.connector = connector;
		this.uri = uri;
	}

	public IPendingWampConnection connect(final ScheduledExecutorService executor, final IPendingWampConnectionListener connectListener,
	                                      final IWampConnectionListener connectionListener) {
		String uriString = this.uri.toString();
		// The websocket subprotocol is the JSON serialization's name, matching what the connection
		// sends.
		String protocol = WampSerialization.Json.toString();
		AndroidAsyncWampConnector$1$1 callback = new AndroidAsyncWampConnector$1$1(this, connectListener, connectionListener);

		// the websocket handshake is requested over the matching http(s) scheme
		final c_2<au> connectFuture = a_2.a().a(
				new j(uriString.replace("ws://", "http://"
				).replace("wss://", "https://")),
				protocol,
				callback);
		// This handle only cancels the connect attempt. An established connection is closed
		// through IWampConnection.close.
		return new IPendingWampConnection() {
			public void cancelConnect() {
				connectFuture.cancel(false);
			}
		};
	}
}

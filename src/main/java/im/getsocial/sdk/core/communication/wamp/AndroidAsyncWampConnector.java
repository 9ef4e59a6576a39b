/*
 * Adapts a websocket client to the WAMP library's connector interfaces, using JSON serialization.
 * createConnector gives a Connector bound to one URI, whose connect starts the handshake and
 * returns a handle that cancels the pending handshake. When the handshake finishes,
 * HandshakeCallback either reports the failure or registers close and frame handlers on the
 * socket, then hands the connect listener a connection that writes messages as JSON text. Each
 * incoming frame, text or binary, is parsed into a WAMP message for the connection listener, and
 * parse failures are reported as transport errors rather than thrown.
 */
package im.getsocial.sdk.core.communication.wamp;

import a.a.ab;
import a.a.ad;
import a.a.al;
import a.a.c.au;
import a.a.c.j;
import com.google.gson.Gson;
import im.getsocial.airjawampa.WampError;
import im.getsocial.airjawampa.WampMessages;
import im.getsocial.airjawampa.WampSerialization;
import im.getsocial.airjawampa.connection.IPendingWampConnection;
import im.getsocial.airjawampa.connection.IPendingWampConnectionListener;
import im.getsocial.airjawampa.connection.IWampConnection;
import im.getsocial.airjawampa.connection.IWampConnectionListener;
import im.getsocial.airjawampa.connection.IWampConnectionPromise;
import im.getsocial.airjawampa.connection.IWampConnector;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;
import java.net.URI;
import java.util.concurrent.ScheduledExecutorService;
import a.a.c.a_2;
import im.getsocial.airjawampa.connection.IWampConnectorProvider;

/**
 * Gives the WAMP client a connector that speaks JSON over a websocket to the given URI.
 */
public class AndroidAsyncWampConnector implements IWampConnectorProvider {
	static final String TAG = "AndroidAsyncWampConnector";

	public IWampConnector createConnector(URI uri) {
		return new Connector(this, uri);
	}

	/**
	 * Holds only the target URI, so each connect call starts a fresh handshake to the same
	 * address.
	 */
	static class Connector implements IWampConnector {
		final AndroidAsyncWampConnector connector;
		final URI uri;

		Connector(AndroidAsyncWampConnector connector, URI uri) {
			this.connector = connector;
			this.uri = uri;
		}

		public IPendingWampConnection connect(final ScheduledExecutorService executor, final IPendingWampConnectionListener connectListener,
		                                      final IWampConnectionListener connectionListener) {
			String uriString = this.uri.toString();
			// This is the same serialization that the connection's serialization() reports, so the
			// protocol named to the handshake matches how messages are encoded.
			String protocol = WampSerialization.Json.toString();
			HandshakeCallback callback = new HandshakeCallback(this, connectListener, connectionListener);

			// the websocket handshake is requested over the matching http(s) scheme
			final a.a.b.c_2<au> connectFuture = a_2.a().a(
					new j(uriString.replace("ws://", "http://"
					).replace("wss://", "https://")),
					protocol,
					callback);
			return new IPendingWampConnection() {
				public void cancelConnect() {
					connectFuture.cancel(false);
				}
			};
		}
	}

	/**
	 * Receives the handshake outcome. connectListener hears success or failure of this attempt,
	 * and connectionListener hears close, messages and errors afterwards.
	 */
	static class HandshakeCallback implements a.a.c.a_2.b_2 {
		final Connector wampConnector;
		final IPendingWampConnectionListener connectListener;
		final IWampConnectionListener connectionListener;

		HandshakeCallback(Connector wampConnector, IPendingWampConnectionListener connectListener,
		                              IWampConnectionListener connectionListener) {
			this.wampConnector = wampConnector;
			this.connectListener = connectListener;
			this.connectionListener = connectionListener;
		}

		public void onCompleted(Exception error, final au webSocket) {
			// On failure no handlers are registered and no connection is built, so
			// connectionListener hears nothing from this attempt.
			if (error != null) {
				Log.e(AndroidAsyncWampConnector.TAG, error.getMessage());
				this.connectListener.connectFailed(error);
			} else {
				// Any close of the socket is reported as transportClosed, and closeError is not
				// passed on.
				webSocket.a(new a.a.a.a_2() {
					public void onCompleted(Exception closeError) {
						HandshakeCallback.this.connectionListener.transportClosed();
					}
				});
				// text frames carry JSON-serialized WAMP messages
				webSocket.a(new al.a_2() {
					public void onStringAvailable(String text) {
						try {
							// A frame that is not a JSON array, or whose array is not a valid WAMP
							// message, lands in one of the catches below. That frame is dropped,
							// and this code does not close the socket.
							WampMessages.WampMessage message = WampMessages.WampMessage.fromObjectArray(GsonHelper.parse(text).getAsJsonArray());
							HandshakeCallback.this.connectionListener.messageReceived(message);
						} catch (com.google.gson.JsonParseException e) {
							HandshakeCallback.this.connectionListener.transportError(e);
							Log.e(AndroidAsyncWampConnector.TAG, e.getMessage());
						} catch (WampError e) {
							HandshakeCallback.this.connectionListener.transportError(e);
							Log.e(AndroidAsyncWampConnector.TAG, e.getMessage());
						} catch (ParsingException e) {
							HandshakeCallback.this.connectionListener.transportError(e);
							Log.e(AndroidAsyncWampConnector.TAG, e.getMessage());
						}

					}
				});
				// binary frames are decoded as JSON text as well
				webSocket.a(new a.a.a.c_2() {
					public void onDataAvailable(ad emitter, ab data) {
						byte[] bytes = data.a();

						try {
							WampMessages.WampMessage message = WampMessages.WampMessage.fromObjectArray(GsonHelper.parse(new String(bytes)).getAsJsonArray());
							HandshakeCallback.this.connectionListener.messageReceived(message);
						} catch (com.google.gson.JsonParseException e) {
							HandshakeCallback.this.connectionListener.transportError(e);
							Log.e(AndroidAsyncWampConnector.TAG, e.getMessage());
						} catch (WampError e) {
							HandshakeCallback.this.connectionListener.transportError(e);
							Log.e(AndroidAsyncWampConnector.TAG, e.getMessage());
						} catch (ParsingException e) {
							HandshakeCallback.this.connectionListener.transportError(e);
							Log.e(AndroidAsyncWampConnector.TAG, e.getMessage());
						}

						data.g();
					}
				});
				// Built only after the close and frame handlers are in place, and it shares the
				// socket captured by those handlers.
				IWampConnection connection = new IWampConnection() {
					public WampSerialization serialization() {
						return WampSerialization.Json;
					}

					public boolean isSingleWriteOnly() {
						return false;
					}

					// The promise is fulfilled once the text is handed to the socket. Any
					// exception while serializing or writing rejects it instead of propagating.
					public void sendMessage(WampMessages.WampMessage message, final IWampConnectionPromise<Void> promise) {
						try {
							Gson gson = GsonHelper.getGson();
							String text = gson.toJson(message.toObjectArray(gson));
							webSocket.a(text);
							promise.fulfill(null);
						} catch (Exception e) {
							promise.reject(e);
						}

					}

					// sendPending is not used: the socket is closed at once and the promise is
					// fulfilled immediately.
					public void close(boolean sendPending, IWampConnectionPromise<Void> promise) {
						webSocket.d();
						promise.fulfill(null);
					}
				};
				// This is reached only on the success path, after every handler has been
				// registered.
				this.connectListener.connectSucceeded(connection);
			}

		}
	}
}

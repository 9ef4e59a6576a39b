/* Stand-in for the airjawampa WAMP client (a fork of jawampa) that the GetSocial SDK carries: called members only. */
package im.getsocial.airjawampa.connection;

import im.getsocial.airjawampa.WampMessages;
import im.getsocial.airjawampa.WampSerialization;

public interface IWampConnection {
    WampSerialization serialization();

    boolean isSingleWriteOnly();

    void sendMessage(WampMessages.WampMessage message, IWampConnectionPromise<Void> promise);

    void close(boolean sendPending, IWampConnectionPromise<Void> promise);
}

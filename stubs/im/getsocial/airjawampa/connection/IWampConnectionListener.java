/* Stand-in for the airjawampa WAMP client (a fork of jawampa) that the GetSocial SDK carries: called members only. */
package im.getsocial.airjawampa.connection;

import im.getsocial.airjawampa.WampMessages;

public interface IWampConnectionListener {
    void messageReceived(WampMessages.WampMessage message);

    void transportClosed();

    void transportError(Throwable cause);
}

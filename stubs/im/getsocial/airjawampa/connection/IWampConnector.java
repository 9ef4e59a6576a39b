/* Stand-in for the airjawampa WAMP client (a fork of jawampa) that the GetSocial SDK carries: called members only. */
package im.getsocial.airjawampa.connection;

import java.util.concurrent.ScheduledExecutorService;

public interface IWampConnector {
    IPendingWampConnection connect(ScheduledExecutorService executor, IPendingWampConnectionListener connectListener,
                                   IWampConnectionListener connectionListener);
}

/* Stand-in for the airjawampa WAMP client (a fork of jawampa) that the GetSocial SDK carries: called members only. */
package im.getsocial.airjawampa.connection;

import java.net.URI;

public interface IWampConnectorProvider {
    IWampConnector createConnector(URI uri);
}

/* Stand-in for the airjawampa WAMP client (a fork of jawampa) that the GetSocial SDK carries: called members only. */
package im.getsocial.airjawampa;

import im.getsocial.airjawampa.connection.IWampConnectorProvider;

import java.net.URI;

public class WampClientBuilder {
    private IWampConnectorProvider connectorProvider;
    private String uri;
    private String realm;

    public WampClientBuilder withConnectorProvider(IWampConnectorProvider connectorProvider) {
        this.connectorProvider = connectorProvider;
        return this;
    }

    public WampClientBuilder withUri(String uri) {
        this.uri = uri;
        return this;
    }

    public WampClientBuilder withRealm(String realm) {
        this.realm = realm;
        return this;
    }

    public WampClient build() throws ApplicationError {
        if (connectorProvider == null || uri == null || realm == null) {
            throw new ApplicationError("wamp.error.invalid_argument");
        }
        // A malformed uri escapes here as the IllegalArgumentException of URI.create, where
        // jawampa's builder throws an ApplicationError.
        return new WampClient(connectorProvider.createConnector(URI.create(uri)), realm);
    }
}

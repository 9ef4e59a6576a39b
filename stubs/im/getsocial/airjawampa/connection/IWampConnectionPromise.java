/* Stand-in for the airjawampa WAMP client (a fork of jawampa) that the GetSocial SDK carries: called members only. */
package im.getsocial.airjawampa.connection;

public interface IWampConnectionPromise<T> {
    void fulfill(T value);

    void reject(Throwable error);
}

/* Stand-in for the airjawampa WAMP client (a fork of jawampa) that the GetSocial SDK carries: called members only. */
package im.getsocial.airjawampa;

public class ApplicationError extends WampError {
    public ApplicationError(String uri) {
        super(uri);
    }
}

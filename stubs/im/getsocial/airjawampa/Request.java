/* Stand-in for the airjawampa WAMP client (a fork of jawampa) that the GetSocial SDK carries: called members only. */
package im.getsocial.airjawampa;

import com.google.gson.JsonObject;

public class Request {
    private final JsonObject keywordArguments;

    public Request(JsonObject keywordArguments) {
        this.keywordArguments = keywordArguments;
    }

    public JsonObject keywordArguments() {
        return keywordArguments;
    }
}

/*
 * Sends one request to the GetSocial API and reads the API's own status out of the JSON body.
 * Before sending, communicate checks each session entity type set with setSessionRequirements,
 * gives any missing ones to onMissingSessionRequirements, and stops if any are still missing. It
 * then signs the request and makes up to two attempts. A new attempt follows a transport failure,
 * an HTTP status outside 200–399, a JSON error, or an API error code that marks the session as
 * invalid, in which case the session is renewed and the request is signed again.
 * getApiResponseCode, getErrorCode and getErrorMessage hold the last parsed outcome.
 */
package im.getsocial.sdk.communication;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.core.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class GetSocialCommunication extends Communication {

    /**
     * Counts extra attempts, not total ones: the loop runs for i = 0 and i = 1, so there are at
     * most two requests.
     */
    private static final int MAXIMUM_RETRIES = 1;

    /**
     * Resolved once when the class loads and shared by all instances for the requirement checks
     * and the first signing.
     */
    private static Session session = Session.getInstance();

    private String uri;
    private Operation operation;
    /**
     * Null means there are no requirements, and the session check is skipped entirely.
     */
    private Session.Entity.Type[] sessionRequirements;

    private int apiResponseCode;
    private int errorCode;
    private String errorMessage;

    public enum Operation {
        CREATE,
        READ,
        UPDATE,
        DELETE
    }

    /**
     * Lowercased with the English locale so the value matches the header, for example UPDATE
     * becomes "update".
     */
    public String getOperation() {
        return operation.toString().toLowerCase(Locale.ENGLISH);
    }

    public Session.Entity.Type[] getSessionRequirements() {
        return sessionRequirements;
    }

    @Override
    public String getUrl() {
        return GetSocial.API + getUri();
    }

    public String getUri() {
        return uri;
    }

    public int getApiResponseCode() {
        return apiResponseCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
        // Only READ maps to GET, and CREATE, UPDATE and DELETE all go as POST, so the server tells
        // them apart by the Operation header.
        setMethod(this.operation == Operation.READ ? Method.GET : Method.POST);
        setHeader("Operation", this.operation.toString().toLowerCase(Locale.ENGLISH));
    }

    public void setSessionRequirements(Session.Entity.Type[] sessionRequirements) {
        this.sessionRequirements = sessionRequirements;
    }

    public GetSocialCommunication() {
        this(null);
    }

    public GetSocialCommunication(String uri) {
        super();
        this.uri = uri;
        setHeader("CLIENT", "Android " + GetSocial.VERSION);
        setHeader("LANGUAGES",
                Localisation.getUserLanguageCode() + "|" + Localisation.getDeviceLanguageCode());
        // Called last so every new instance defaults to a GET read until a caller picks another
        // operation.
        setOperation(Operation.READ);
    }

    /**
     * Gets every requirement missing at call time. Because the loop below checks again afterwards,
     * an override that fills the session lets the request go ahead.
     */
    protected void onMissingSessionRequirements(ArrayList<Session.Entity.Type> missingEntities) {
        ;
    }

    @Override
    public boolean communicate() {
        boolean ok = false;
        if (null != sessionRequirements) {
            ArrayList<Session.Entity.Type> missingEntities = new ArrayList<Session.Entity.Type>();
            for (Session.Entity.Type requirement : sessionRequirements) {
                if (!session.has(requirement)) {
                    missingEntities.add(requirement);
                }
            }
            if (missingEntities.size() > 0) {
                onMissingSessionRequirements(missingEntities);
            }
            // Checks again after the hook, and any requirement still absent ends the call with
            // false before anything is sent.
            for (Session.Entity.Type requirement : sessionRequirements) {
                if (!session.has(requirement)) {
                    return ok;
                }
            }
        }
        // The request is signed before the first attempt. Only the session-error path signs it
        // again.
        session.signCommunication(this);

        for (int i = 0; i <= MAXIMUM_RETRIES; i++) {
            if (super.communicate()) {
                try {
                    // Integer division accepts 200–399, for example 204/200 = 1 passes, while
                    // 404/200 = 2 and 199/200 = 0 go to the next attempt.
                    if (responseCode / 200 != 1) {
                        Log.w(tag, "GetSocial API server response code was not OK, retrying");
                        continue;
                    } else {
                        try {
                            Log.v(tag, getResponseBodyAsJSONObject().toString(4));
                            // The API status comes from the JSON "responseCode" field, separate
                            // from the HTTP status.
                            apiResponseCode = getResponseBodyAsJSONObject().getInt("responseCode");
                        } catch (NullPointerException e) {
                            // A NullPointerException while reading the body ends the loop with ok
                            // still false.
                            break;
                        }
                        // The same division rule applies. For a non-2xx API code, errorCode and
                        // errorMessage are read from the "data" object.
                        if (apiResponseCode / 200 != 1) {
                            errorCode = getResponseBodyAsJSONObject().getJSONObject("data")
                                    .getInt("errorCode");
                            errorMessage = getResponseBodyAsJSONObject().getJSONObject("data")
                                    .getString("errorMsg");

                            // Error codes in the 1000s, 5000s and 8000s (for example 5003/1000 =
                            // 5) are treated as session rejection, which triggers a session
                            // renewal, a new signing and another attempt.
                            if (errorCode / 1000 == 1 || errorCode / 1000 == 5 ||
                                    errorCode / 1000 == 8) {
                                Log.w(tag, "GetSocial API did not accept our session, creating a new session and retrying");
                                GetSocial.getInstance().onInvalidSession();
                                Session.getInstance().signCommunication(this);
                                continue;
                            }
                        }
                        // Reached both for an API 2xx and for an API error outside the session
                        // ranges, so a true result still needs a check of getApiResponseCode.
                        ok = true;
                        break;
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and the loop then goes on to the next
                    // attempt if one is left.
                    Log.w(tag, e, e.getClass().getSimpleName());
                    Log.v(tag, getResponseBodyAsString());
                }
            }
        }

        return ok;
    }

    @Override
    protected boolean shouldCache() {
        // Caching also needs an API code of exactly 200, so a 201 response is not cached.
        return super.shouldCache() && 200 == apiResponseCode;
    }
}

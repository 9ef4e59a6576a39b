package im.getsocial.sdk.core.communication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.communication.wamp.WAMPResultListener;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Internet;
import im.getsocial.sdk.core.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for one request. run() checks the URL, may answer from cache, then sends over HTTP or WAMP,
 * and reports the result to the observer field, which may be null.
 */
public abstract class Communication implements Runnable {

    /**
     * HttpURLConnection takes these timeouts in milliseconds, so each limit is 8192 ms.
     */
    protected static final int CONNECTION_TIMEOUT = 8192;
    protected static final int READ_TIMEOUT = 8192;
    protected static final int BUFFER_SIZE = 8192;

    // counter used for distinguishing auto-generated tags of communications
    private static int count = 0;

    protected String tag;

    public enum Method {
        GET, POST, PUT, DELETE
    }

    private Method method = Method.GET;

    public Method getMethod() {
        return this.method;
    }

    private String requestBody;

    public String getRequestBody() {
        return this.requestBody;
    }

    protected void setMethod(Method method) {
        this.method = method;
    }

    private Map<String, String> headers = new HashMap<String, String>();
    protected boolean preferCache = false;
    private boolean useCacheRead = true;
    private boolean shouldCache = false;
    private boolean WAMPRequest = false;

    public Communication() {
        // Pre-increment, so the first instance is tagged "Communication 1", the second
        // "Communication 2", and so on.
        this.tag = "Communication " + ++count;
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public abstract String getUrl();

    CommunicationObserver observer;

    /**
     * Set the observer that is notified when this communication completes or fails.
     *
     * @param observer Observer for handling the success or failure of this communication
     */
    public void setObserver(CommunicationObserver observer) {
        this.observer = observer;
    }

    /**
     * Set whether the communications should perform a read from Cache before attempting a network transaction.
     *
     * @param preferCache Flag to set if to read from disk before trying to communicate if the cache is available and
     *                    the Communications are allowed to perform cache reads.
     */
    public void setPreferCache(boolean preferCache) {
        this.preferCache = preferCache;
    }

    /**
     * Set whether the communications should perform a read from Cache before attempting a network transaction.
     *
     * @param useCacheRead Flag to set if to read from disk before trying to communicate if the cache is available
     */
    public void setUseCacheRead(boolean useCacheRead) {
        this.useCacheRead = useCacheRead;
    }

    protected int responseCode;
    byte[] responseBody;
    private JsonObject responseBodyAsJSONObject;

    public int getResponseCode() {
        return this.responseCode;
    }

    public byte[] getResponseBody() {
        return this.responseBody;
    }

    public String getResponseBodyAsString() {
        // With no body read (failed request or unreadable stream), this returns a fixed text
        // rather than null.
        if (this.responseBody == null) {
            return "Communications Error";
        }
        return new String(this.responseBody);
    }

    public JsonObject getResponseBodyAsJSONObject() throws ParsingException {
        // The parse happens once per answer and is kept. A null body makes the String
        // constructor throw NullPointerException, which callers catch.
        if (this.responseBodyAsJSONObject == null) {
            try {
                this.responseBodyAsJSONObject = GsonHelper.parse(new String(this.responseBody, "UTF-8")).getAsJsonObject();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new ParsingException(e);
            }
        }

        return this.responseBodyAsJSONObject;
    }

    private String responseMessage;

    /**
     * Set weather the Communication should be send through WAMPSide ( using it's internal
     * connection ) or just use a normal HTTP connection.
     */
    public void setWAMPRequest(boolean WAMPRequest) {
        this.WAMPRequest = WAMPRequest;
    }

    /**
     * Returns true if the request should be send through WAMPSide.
     */
    public boolean isWAMPRequest() {
        return this.WAMPRequest;
    }

    /**
     * Try reading from cache.
     */
    public boolean tryCache() {
        boolean isSuccess = false;
        // Only GET requests read the cache. A hit always reports code 200, since no real status is
        // stored.
        if (method == Method.GET && useCacheRead) {
            try {
                this.responseBody = Cache.getInstance().retrieve(Communication.this);
                this.responseCode = 200;
                isSuccess = true;
                Log.i(this.tag, "Cache hit for %s", this.getUrl());
            } catch (Cache.NoSuchEntryException e) {
                Log.i(this.tag, "Cache miss for %s", this.getUrl());
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Perform a communication.
     */
    public void communicate(CommunicationObserver observer) {
        // A repeat of this request (GetSocialCommunication's retry) parses its own answer.
        this.responseBodyAsJSONObject = null;
        // These checks report failure to the observer passed in, not to the observer field.
        if (!Internet.isConnected()) {
            Log.v(tag, "No Internet connectivity.");
            observer.callOnFailure(this);
        } else if (!GetSocial.getInstance().isInitialized()) {
            Log.v(tag, "GetSocial has not been initialised.");
            observer.callOnFailure(this);
        } else {
            if (this.isWAMPRequest())
                doWAMPRequest(observer);
            else
                doHTTPRequest(observer);
        }
    }

    /**
     * Perform a http communication.
     */
    private void doHTTPRequest(CommunicationObserver observer) {

        boolean success = false;
        Log.i(this.tag, "Communicating with %s", this.getUrl());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(this.getUrl()).openConnection();
            connection.setRequestMethod(method.toString());
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoInput(true);

            for (String key : headers.keySet()) {
                connection.addRequestProperty(key, headers.get(key));
            }
            Log.d(this.tag, connection.getRequestProperties().toString());

            // Empty or null bodies send nothing. The fixed length is a byte count, which differs
            // from the character count for non-ASCII text.
            if (requestBody != null && requestBody.length() > 0) {
                Log.d(this.tag, "Writing " + Integer.toString(requestBody.getBytes().length) + " bytes to stream.");
                Log.v(this.tag, requestBody);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(requestBody.getBytes().length);
                Utilities.writeStream(connection.getOutputStream(), requestBody, BUFFER_SIZE);
            }
            // This call sends the request and waits for the status line, bounded by the read
            // timeout.
            this.responseCode = connection.getResponseCode();
            this.responseMessage = connection.getResponseMessage();
            Log.i(this.tag, this.responseCode + " " + this.responseMessage);
            try {
                // HttpURLConnection throws IOException here for status 400 and above, so error
                // bodies are read from the error stream below.
                this.responseBody = Utilities.readStream(connection.getInputStream());
                Log.d(this.tag, "Read " + this.responseBody.length + " bytes");
            } catch (IOException e) {
                // If the operation was interrupted, throw the exception.
                if (e instanceof InterruptedIOException) {
                    // Rethrown so a timeout or interrupt reaches the outer catch and is reported
                    // as a failure.
                    throw e;
                }
                Log.d(this.tag, "Nothing to read");
                this.responseBody = null;
                InputStream errorStream = connection.getErrorStream();
                if (errorStream != null) {
                    try {
                        this.responseBody = Utilities.readStream(errorStream);
                    } catch (IOException ignored) {
                    }
                }
            }
            connection.disconnect();
            // Success only means a status was received. A 404 still completes, and callers must
            // check responseCode.
            success = true;
        } catch (Exception e) {
            // Any error, including a malformed URL or a refused connection, ends here and is
            // reported as a failure.
            Log.w(tag, e, e.getClass().getSimpleName());
        } finally {
            if (connection != null) connection.disconnect();
        }

        if (success) {
            observer.callOnComplete(this);
        } else {
            observer.callOnFailure(this);
        }
    }

    /**
     * Perform a WAMP request.
     */
    private void doWAMPRequest(final CommunicationObserver observer) {

        Log.i(this.tag, "Communicating with %s", this.getUrl());

        JsonObject jsonObject = null;
        // With no body, an empty JSON object is sent as the RPC keyword arguments. A body that
        // fails to parse leaves this null, and headers are then skipped.
        if (this.requestBody == null || this.requestBody.length() <= 0)
            jsonObject = new JsonObject();
        else {
            try {
                jsonObject = GsonHelper.parse(requestBody).getAsJsonObject();
            } catch (ParsingException e) {
                e.printStackTrace();
            }
        }

        if (this.headers.size() > 0 && jsonObject != null) {
            JsonObject headersObject = new JsonObject();
            // Headers are nested under "headers" in the arguments, since the RPC call has no
            // header channel.
            jsonObject.add("headers", headersObject);
            for (String key : headers.keySet()) {
                headersObject.addProperty(key, headers.get(key));
            }
        }

        Log.d(this.tag, "Arguments kw: " + jsonObject);

        GSWAMPClient.getInstance().callRPC(this.getUrl(), jsonObject, new WAMPResultListener(false) {
            @Override
            public void onSuccess(JsonObject args) {
                try {

                    Gson gson = GsonHelper.getGson();

                    // The RPC result is re-serialized and given code 200, so callers read it like
                    // an HTTP response.
                    responseBody = gson.toJson(args).getBytes();
                    responseCode = HttpURLConnection.HTTP_OK;
                    observer.callOnComplete(Communication.this);
                } catch (JsonParseException e) {
                    observer.callOnFailure(Communication.this);
                }
            }

            @Override
            public void onFailure(String error) {
                observer.callOnFailure(Communication.this);
            }
        });
    }

    private boolean responseCameFromCache;
    private boolean refresh;

    /**
     * Determine whether to force refresh data received from the network.
     *
     * @return True if the response has come from a local copy of the response data, or a refresh was already forced.
     */
    public boolean forceRefresh() {
        // Cache use is switched off only after a cached answer was served. Once set, refresh stays
        // true for later calls.
        if (responseCameFromCache) {
            this.preferCache = false;
            this.useCacheRead = false;
            this.refresh = true;
        }
        return this.refresh;
    }

    @Override
    public void run() {
        // Reset on every run, so a cached result from an earlier run does not count.
        responseCameFromCache = false;
        boolean hasValidURL;

        String url = getUrl();

        // A WAMP URL is a procedure name, so only null is rejected. HTTP URLs must parse as
        // java.net.URL.
        if (isWAMPRequest()) {
            if (url != null)
                hasValidURL = true;
            else
                hasValidURL = false;
        } else {
            try {
                new URL(getUrl());
                hasValidURL = true;
            } catch (MalformedURLException e) {
                hasValidURL = false;
            } catch (Exception e) {
                hasValidURL = false;
            }
        }

        if (hasValidURL) {

            // prefer cache means that we will try to read cache regardless of internet connectivity.
            if (preferCache) {
                responseCameFromCache = tryCache();
            }

            if (responseCameFromCache) {
                // Complete the Communication, and trigger the listener
                if (observer != null) observer.callOnComplete(Communication.this);
            } else {
                // This wrapper forwards the outcome to the observer field, which may be null or
                // replaced before completion.
                communicate(new CommunicationObserver(false) {
                    @Override
                    protected void onComplete(Communication comm) {
                        // call observer on routine end
                        if (observer != null) observer.callOnComplete(Communication.this);
                    }

                    @Override
                    protected void onFailure(Communication comm) {
                        if (observer != null) observer.callOnFailure(Communication.this);
                    }
                });
            }
        } else {
            // no valid url exists for communications use so fail it now
            Log.w(this.tag, "Can't communicate with a null URL");
            if (observer != null) observer.callOnFailure(Communication.this);
        }
    }

    /**
     * Sets the flag to write to Cache after a successful network transaction takes place.
     */
    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    /**
     * Gets whether Communications of this type should be cached.
     *
     * @return True or false based on HTTP response code and whether the flag was set.
     */
    protected boolean shouldCache() {
        // Only 200 responses are cacheable. Other 2xx codes are not.
        return shouldCache && responseCode == HttpURLConnection.HTTP_OK;
    }
}

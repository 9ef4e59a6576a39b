/*
 * Performs one HTTP request to a URL supplied by a subclass and reports the result to an observer,
 * using Cache either as a fallback or as the first choice. run() either tries the cache first and
 * then the network, or tries the network first, storing 200 responses, and then the cache. It
 * records which source answered. If forceRefresh is called on a cached result, run repeats the
 * request against the network after onComplete.
 */
package im.getsocial.sdk.communication;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.core.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Communication implements Runnable {

  /**
   * Timeouts are in milliseconds, so connect and read each wait about 8.2 seconds.
   */
  protected static final int BUFFER_SIZE = 8192, CONNECTION_TIMEOUT = 8192, READ_TIMEOUT = 8192;

  /**
   * Counter used only to number each instance's log tag.
   */
  private static int count = 0;

  private Method method = Method.GET;

  private Map<String, String> headers = new HashMap<String, String>();

  private String requestBody;

  protected int responseCode;

  private String responseMessage;

  private byte[] responseBody;

  private JSONObject responseBodyAsJSONObject;

  protected String tag;

  protected boolean preferCache;

  /**
   * When false, tryCache always misses, even when it is tried as a fallback.
   */
  private boolean useCacheRead;

  /**
   * Set by forceRefresh; makes run execute once more after the completion callback.
   */
  private boolean refresh;

  private boolean responseCameFromCache;

  public Method getMethod() {
    return method;
  }

  public String getRequestBody() {
    return requestBody;
  }

  {
    tag = "Communication " + (++count);
    method = Method.GET;
    preferCache = false;
    useCacheRead = true;
  }

  protected void setMethod(final Method method) {
    this.method = method;
  }

  public void setHeader(final String key, final String value) {
    headers.put(key, value);
  }

  public void setRequestBody(final String requestBody) {
    this.requestBody = requestBody;
  }

  public void setObserver(CommunicationObserver observer) {
    this.observer = observer;
  }

  public void setPreferCache(boolean preferCache) {
    this.preferCache = preferCache;
  }

  public void setUseCacheRead(boolean useCacheRead) {
    this.useCacheRead = useCacheRead;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public byte[] getResponseBody() {
    return responseBody;
  }

  public String getResponseBodyAsString() {
    return new String(responseBody);
  }

  /**
   * Parsed once and then reused; communicate and a refresh rerun reset it so that a new body is
   * parsed again.
   */
  public JSONObject getResponseBodyAsJSONObject() throws JSONException {
    if (responseBodyAsJSONObject == null) {
      responseBodyAsJSONObject = new JSONObject(new String(responseBody));
    }
    return responseBodyAsJSONObject;
  }

  /**
   * Only GET requests read from the cache. A hit sets responseCode to 200, so shouldCache and
   * callers treat it as a good response.
   */
  public boolean tryCache() {
    boolean success;
    if (method != Method.GET) {
      success = false;
    } else if (!useCacheRead) {
      success = false;
    } else {
      try {
        responseBody = Cache.getInstance().retrieve(this);
        responseCode = 200;
        success = true;
        Log.i(tag, "Cache hit for %s", getUrl());
      } catch (Cache.NoSuchEntryException e) {
        success = false;
        Log.i(tag, "Cache miss for %s", getUrl());
      }
    }
    return success;
  }

  /**
   * Returns true whenever a status line was received, whatever the code, so a 404 counts as
   * success here; false means no connectivity, a connection error or a timeout.
   */
  public boolean communicate() {
    boolean success = true;

    if (!Internet.isConnected()) {
      success = false;
      Log.v(tag, "Refusing to communicate, no connectivity");
    } else {
      Log.i(tag, "Communicating with %s", getUrl());

      HttpURLConnection connection = null;
      try {

        connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        connection.setRequestMethod(method.toString());
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setDoInput(true);

        for (String key : headers.keySet()) {
          connection.addRequestProperty(key, headers.get(key));
        }

        Log.d(tag, connection.getRequestProperties().toString());

        if (requestBody != null && requestBody.length() > 0) {
          Log.d(tag, "Writing " + Integer.toString(requestBody.getBytes().length) + " bytes to stream.");
          Log.v(tag, requestBody);
          connection.setDoOutput(true);
          // The length is the body's byte count, not its character count, so multi-byte text is
          // sized correctly.
          connection.setFixedLengthStreamingMode(requestBody.getBytes().length);
          Utilities.writeStream(connection.getOutputStream(), requestBody, BUFFER_SIZE);
        }

        responseCode = connection.getResponseCode();
        responseMessage = connection.getResponseMessage();

        Log.i(tag, responseCode + " " + responseMessage);

        // HttpURLConnection's getInputStream throws for error statuses; that is only logged and
        // leaves success true and responseBody as it was, while timeouts are rethrown and become a
        // failure.
        try {
          responseBody = Utilities.readStream(connection.getInputStream());
          responseBodyAsJSONObject = null;
          Log.d(tag, "Read " + responseBody.length + " bytes");
        } catch (IOException e) {
          if (e instanceof InterruptedIOException) {
            throw e;
          } else {
            Log.d(tag, "Nothing to read");
          }
        }

      } catch (Exception e) {
        success = false;
        Log.w(tag, e, e.getClass().getSimpleName());
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }
    return success;
  }

  public abstract String getUrl();

  /**
   * Only 200 responses are stored.
   */
  protected boolean shouldCache() {
    return responseCode == 200;
  }

  /**
   * Acts only when the last answer came from the cache. It disables both cache paths, so the rerun
   * after onComplete must use the network. It returns whether a refresh is pending.
   */
  public boolean forceRefresh() {
    if (responseCameFromCache) {
      preferCache = false;
      useCacheRead = false;
      refresh = true;
    }
    return refresh;
  }

  private CommunicationObserver observer;

  /**
   * Example: with preferCache on and a cache miss, the network is tried; if that succeeds, a 200
   * response is cached and responseCameFromCache ends up false.
   */
  public void run() {
    boolean success = true;
    {
      String url = getUrl();
      try {
        // A malformed URL is treated like a null one and fails without any request being made.
        new URL(getUrl());
      } catch (Exception e) {
        url = null;
      }
      if (url == null) {
        Log.w(tag, "Can't communicate with a null URL");
        success = false;
      } else {
        if (preferCache) {
          success = tryCache();
        } else {
          success = communicate();
          if (success && shouldCache() && Cache.isInitialized()) {
            Cache.getInstance().cache(this);
          }
        }
        if (success) {
          // The first attempt always uses the preferred source.
          responseCameFromCache = preferCache;
        }
        if (!success) {
          if (preferCache) {
            success = communicate();
            if (success && shouldCache() && Cache.isInitialized()) {
              Cache.getInstance().cache(this);
            }
          } else {
            success = tryCache();
          }
          if (success) {
            // The fallback always uses the source opposite to the preferred one.
            responseCameFromCache = !preferCache;
          }
        }
      }
    }
    if (observer != null) {
      if (success) {
        observer.callOnComplete(this);
        if (refresh) {
          refresh = false;
          responseBodyAsJSONObject = null;
          // The request runs again with the cache paths that forceRefresh switched off, and the
          // observer is called a second time.
          run();
        }
      } else {
        observer.callOnFailure(this);
      }
    }
  }

  public static enum Method {
    GET, POST, PUT, DELETE
  }

}

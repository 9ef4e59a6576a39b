/*
 * Keeps a local key/value cache in step with a remote HTTP server and tracks the state of each
 * key's requests. init must run first, because it stores the URL settings and creates the shared
 * static stores that every other method reads. putData writes the cache, marks the key busy and
 * posts the value through buildRequest, filing a PendingRequest under the key. When a request
 * finishes, onComplete runs on the shared default handler instance. It finds which table owns the
 * request, updates cached values and status codes, and notifies that request's callback.
 */
package com.solvelix.adventuresmash;

class AppEngineClient
	implements RequestCallback
{

	static String baseUrl = "";
	/**
	 * Either empty or "?" followed by the init params; buildRequest drops its first character when
	 * it builds the signed payload.
	 */
	static String queryPrefix = "";
	static String signatureName = "";
	static AppEngineClient defaultHandler;
	/**
	 * Cached values keyed by the paths joinPath builds. putData fills it, and so do the server
	 * replies parsed in onComplete.
	 */
	static SortedStringTable dataStore;
	/**
	 * Status code per path. putData sets 2 while its write is in flight, onComplete sets 3 on
	 * success and 4 on failure, and putData refuses to start while a path is at 1 or 2.
	 */
	static SortedStringIndexB statusStore;
	static SortedStringListD pendingRequests;
	/**
	 * Checked first by onComplete. When it matches, its reply is parsed as triples and activeState
	 * becomes 3 or 4.
	 */
	static PendingRequest activeRequest;
	static int activeState;
	/**
	 * Requests filed by key. A match in onComplete records 3 or 4 in writeStatus under the same
	 * key.
	 */
	static SortedStringListD pendingWrites;
	static SortedStringIndexB writeStatus;

	public final AppEngineClient self()
	{
		return this;
	}

	public static int init(String url, String params, String authToken)
	{
		AppEngineClient.baseUrl = url;
		// An empty params string leaves queryPrefix at whatever value it already holds.
		if (params.length() != 0)
		{
			AppEngineClient.queryPrefix = "?" + params;
		}
		AppEngineClient.signatureName = authToken;
		// This instance receives the completion of every request built without its own callback,
		// including each one putData sends.
		AppEngineClient.defaultHandler = new AppEngineClient().self();
		AppEngineClient.dataStore = new SortedStringTable().reset();
		AppEngineClient.statusStore = new SortedStringIndexB().reset();
		AppEngineClient.pendingRequests = new SortedStringListD().reset();
		AppEngineClient.pendingWrites = new SortedStringListD().reset();
		AppEngineClient.writeStatus = new SortedStringIndexB().reset();
		return 0;
	}

	public static HttpRequestTask buildRequest(String endpoint, String query, String body, String sharedKey, RequestCallback callback, boolean includeBody)
	{
		// An empty body becomes "x" before signing and sending.
		if (body.length() == 0)
		{
			body = "x";
		}
		// With a non-empty sharedKey, the payload is queryPrefix without its first character, then
		// the query, then the body if includeBody is set, then the key. For example, prefix
		// "?p=1", query "&f=a", body "v" and key "k" give "p=1&f=avk", and MiscUtils.getLocalized
		// of that is appended as the signatureName parameter.
		if (sharedKey.length() != 0)
		{
			String payload;
			if (includeBody)
			{
				payload = StringUtils.substringFrom(AppEngineClient.queryPrefix, 1) + query + body + sharedKey;
			}
			else
			{
				payload = StringUtils.substringFrom(AppEngineClient.queryPrefix, 1) + query + sharedKey;
			}
			String signature = MiscUtils.getLocalized(payload);
			query += "&" + AppEngineClient.signatureName + "=" + signature;
		}
		// For example, baseUrl "base/", endpoint "ptf", prefix "?p=1" and query "&f=a" give
		// "base/ptf?p=1&f=a".
		String url = AppEngineClient.baseUrl + endpoint + AppEngineClient.queryPrefix + query;
		RequestCallback handler;
		if (callback == null)
		{
			handler = AppEngineClient.defaultHandler;
		}
		else
		{
			handler = callback;
		}
		HttpRequestTask req = new HttpRequestTask().startRequest("POST", url, handler);
		if (body.length() != 0)
		{
			req.sendWithBody(body, "text/plain;charset=UTF-8", "utf8");
		}
		else
		{
			req.send();
		}
		return req;
	}

	public static String readValue(String key)
	{
		return AppEngineClient.dataStore.get(key);
	}

	/**
	 * ("save", "coins") gives "save/coins"; an empty objectName gives just "coins".
	 */
	public static String joinPath(String objectName, String key)
	{
		if (objectName.length() != 0)
		{
			return objectName + "/" + key;
		}
		return key;
	}

	public static PendingRequest putData(String objectName, String key, String value, LoginCallback callback)
	{
		String combinedKey = joinPath(objectName, key);
		PendingRequest pending = null;
		// The cache is written before the status check, so readValue returns the new value even
		// when the request is refused or later fails.
		AppEngineClient.dataStore.set(combinedKey, value);
		int status = AppEngineClient.statusStore.get(combinedKey);
		// Status 1 or 2 means a request for this path is still pending. In that case nothing is
		// sent and null is returned.
		if (status != 1 && status != 2)
		{
			AppEngineClient.statusStore.set(combinedKey, 2);
			String query = "&f=" + MiscUtils.urlEncodeUtf8(objectName) + "&n=" + MiscUtils.urlEncodeUtf8(key);
			// An empty shared key is passed, so the write goes out unsigned, with the raw value as
			// its body.
			HttpRequestTask req = AppEngineClient.buildRequest("ptf", query, value, "", AppEngineClient.defaultHandler, true);
			pending = new PendingRequest().setup(3, req, callback);
			AppEngineClient.pendingRequests.set(combinedKey, pending);
		}
		else
		{
			StringUtils.logMessage("GoogleAppEngine.PutData " + combinedKey + " overlapping requests error");
		}
		return pending;
	}

	@Override
	public final void onComplete(HttpRequestTask request)
	{
		boolean success = true;
		// Lookup order is activeRequest, then pendingWrites, then pendingRequests. The first match
		// handles the reply and returns, and a request found in none of them is ignored.
		if (AppEngineClient.activeRequest != null && request == AppEngineClient.activeRequest.request)
		{
			PendingRequest pending = AppEngineClient.activeRequest;
			AppEngineClient.activeRequest = null;
			// A request fails when its status code is -1 or its body is exactly "error".
			if (request.getStatusCode() == -1 || request.getResponseBody().compareTo("error") == 0)
			{
				success = false;
			}
			if (!success)
			{
				AppEngineClient.activeState = 4;
			}
			else
			{
				// The response holds "object|key|value" triples
				String[] items = StringUtils.split(request.getResponseBody(), "|");
				int itemCount = StringUtils.arrayLength(items);
				// Each group of three fills the cache and marks its path 3, and a trailing
				// incomplete group is skipped. For example, "a|b|1|c|d" stores only "a/b" = "1".
				for (int i = 0; i < itemCount; i += 3)
				{
					if (i + 2 < itemCount)
					{
						String objName = items[(i + 0)];
						String objKey = items[(i + 1)];
						String objValue = items[(i + 2)];
						String fullKey = joinPath(objName, objKey);
						AppEngineClient.dataStore.set(fullKey, objValue);
						AppEngineClient.statusStore.set(fullKey, 3);
					}
				}
				AppEngineClient.activeState = 3;
			}
			if (pending.callback != null)
			{
				pending.callback.onLogin(pending, success, "", "");
			}
			return;
		}
		StringLinkCursorC it = AppEngineClient.pendingWrites.keys().iterator();
		for (; it.hasNext();)
		{
			String key = it.nextValue();
			PendingRequest pending = AppEngineClient.pendingWrites.get(key);
			if (pending.request == request)
			{
				// The entry is dropped before the callback runs, so by then the key no longer
				// appears in pendingWrites.
				AppEngineClient.pendingWrites.remove(key);
				success = true;
				if (request.getStatusCode() == -1 || request.getResponseBody().compareTo("error") == 0)
				{
					success = false;
				}
				if (!success)
				{
					AppEngineClient.writeStatus.set(key, 4);
				}
				else
				{
					String[] items = StringUtils.split(request.getResponseBody(), "|");
					int itemCount = StringUtils.arrayLength(items);
					for (int i = 0; i < itemCount; i += 3)
					{
						if (i + 2 < itemCount)
						{
							String objName = items[(i + 0)];
							String objKey = items[(i + 1)];
							String objValue = items[(i + 2)];
							String fullKey = joinPath(objName, objKey);
							AppEngineClient.dataStore.set(fullKey, objValue);
							AppEngineClient.statusStore.set(fullKey, 3);
						}
					}
					AppEngineClient.writeStatus.set(key, 3);
				}
				if (pending.callback != null)
				{
					pending.callback.onLogin(pending, success, key, "");
				}
				return;
			}
		}
		it = AppEngineClient.pendingRequests.keys().iterator();
		String key;
		while (it.hasNext())
		{
			key = it.nextValue();
			PendingRequest pending = AppEngineClient.pendingRequests.get(key);
			if (pending.request == request)
			{
				AppEngineClient.pendingRequests.remove(key);
				int status = AppEngineClient.statusStore.get(key);
				success = true;
				// Status 1 stores the whole body as the path's value and hands it to the callback.
				// On failure the path is marked 4 and the callback gets an empty value.
				if (status == 1)
				{
					if (request.getStatusCode() == -1 || request.getResponseBody().compareTo("error") == 0)
					{
						success = false;
					}
					if (!success)
					{
						AppEngineClient.statusStore.set(key, 4);
						if (pending.callback != null)
						{
							pending.callback.onLogin(pending, success, key, "");
						}
					}
					else
					{
						String resultText = request.getResponseBody();
						AppEngineClient.dataStore.set(key, resultText);
						AppEngineClient.statusStore.set(key, 3);
						if (pending.callback != null)
						{
							pending.callback.onLogin(pending, success, key, resultText);
						}
					}
				}
				else
				{
					// Status 2, which putData sets, succeeds only when the body is exactly "ok";
					// any other body marks the path 4. Any other status just drops the entry
					// without a callback.
					if (status == 2)
					{
						if (request.getStatusCode() == -1 || request.getResponseBody().compareTo("ok") != 0)
						{
							success = false;
						}
						if (success)
						{
							AppEngineClient.statusStore.set(key, 3);
						}
						else
						{
							AppEngineClient.statusStore.set(key, 4);
						}
						if (pending.callback != null)
						{
							pending.callback.onLogin(pending, success, key, "");
						}
					}
				}
				return;
			}
		}
	}
}

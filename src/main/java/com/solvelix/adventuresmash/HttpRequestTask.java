/*
 * Holds one HttpRequest at a time and reports its completion by polling. open creates a fresh
 * request and stores the callback; send or sendWithBody registers the task with PluginRegistry.
 * process, once the request is no longer in progress, unregisters the task and calls the callback,
 * which can then read the status code and body. open must come before send, and each misuse is
 * passed to StringUtils.fail.
 */
package com.solvelix.adventuresmash;

class HttpRequestTask implements Processable {

    HttpRequest request;
    RequestCallback callback;

    public HttpRequestTask() {
        request = null;
        callback = null;
    }

    /**
     * A new HttpRequest replaces the previous one on each call, so status and body reads
     * afterwards refer to the latest request.
     */
    public final void open(String url, String method, RequestCallback callback) {
        if (request != null) {
            if (request.isInProgress()) {
                StringUtils.fail("HttpRequest in progress");
            }
        }
        request = new HttpRequest();
        this.callback = callback;
        request.open(url, method);
    }

    /**
     * Same as open, but returns this so that a send call can follow in the same chain.
     */
    public final HttpRequestTask startRequest(String url, String method, RequestCallback callback) {
        open(url, method, callback);
        return this;
    }

    public final void send() {
        if (request == null) {
            StringUtils.fail("HttpRequest not open");
        }
        if (request.isInProgress()) {
            StringUtils.fail("HttpRequest in progress");
        }
        // Registering lets process be polled until the request finishes.
        PluginRegistry.register(this);
        request.reset();
    }

    public final void sendWithBody(String body, String contentType, String encoding) {
        if (request == null) {
            StringUtils.fail("HttpRequest not open");
        }
        if (request.isInProgress()) {
            StringUtils.fail("HttpRequest in progress");
        }
        // An empty content type sets no Content-Type header.
        if (contentType.length() != 0) {
            request.setHeader("Content-Type", contentType);
        }
        PluginRegistry.register(this);
        request.setBody(body, encoding);
    }

    @Override
    public final void process() {
        // The task is unregistered before the callback runs, so a callback that opens and sends
        // again on this task re-registers without that new registration being removed.
        if (!request.isInProgress()) {
            PluginRegistry.unregister(this);
            callback.onComplete(this);
        }
    }

    public final int getStatusCode() {
        if (request == null) {
            StringUtils.fail("HttpRequest not open");
        }
        return request.getResponseCode();
    }

    public final String getResponseBody() {
        if (request == null) {
            StringUtils.fail("HttpRequest not open");
        }
        return request.getResponseBody();
    }
}

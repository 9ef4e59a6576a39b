// Stand-in for the Facebook SDK's HttpMethod of a graph request.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}

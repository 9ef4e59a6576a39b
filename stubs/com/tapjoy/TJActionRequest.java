// Stand-in for the Tapjoy SDK's TJActionRequest (the game never calls it; no request is made).
package com.tapjoy;

public interface TJActionRequest {
}

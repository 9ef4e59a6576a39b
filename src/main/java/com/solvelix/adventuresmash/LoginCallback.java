/*
 * Callback that receives the request, a success flag, a token and a user id.
 */
package com.solvelix.adventuresmash;

interface LoginCallback {
    int onLogin(PendingRequest request, boolean success, String token, String userId);
}

// Stand-in for the Leanplum SDK's LeanplumPushService: no push registration is made.
package com.leanplum;

public class LeanplumPushService {
    public static void setGcmSenderId(String senderId) {
    }
}

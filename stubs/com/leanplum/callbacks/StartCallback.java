// Stand-in for the Leanplum SDK's StartCallback: told when Leanplum.start has answered.
package com.leanplum.callbacks;

public abstract class StartCallback {
    public abstract void onResponse(boolean success);
}

/*
 * Bound service that creates a new UdidBinder, tied to this service, for every bind request.
 */
package com.solvelix.engine.OpenUDID;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenUDID_service extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new UdidBinder(this);
    }
}

/*
 * Binder that answers every transaction, whatever its code, by writing back the caller's first int
 * and then the "openudid" string from private "openudid_prefs" preferences, or null when unset.
 */
package com.solvelix.engine.OpenUDID;

import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Parcel;

class UdidBinder extends Binder {
    final OpenUDID_service service;

    UdidBinder(OpenUDID_service service) {
        this.service = service;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        SharedPreferences prefs = service.getSharedPreferences("openudid_prefs", 0);
        reply.writeInt(data.readInt());
        reply.writeString(prefs.getString("openudid", null));
        return true;
    }
}

/*
 * Binds the OpenUDID service under Robolectric, stores an id in its preferences and checks that
 * transaction code 1 sends back the caller's int and then the stored id.
 */
package com.solvelix.engine.OpenUDID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenUDIDServiceTest {
    @Test
    public void bindReturnsTheStoredIdAfterTheCallersInt() throws Exception {
        OpenUDID_service service = Robolectric.buildService(OpenUDID_service.class).create().get();
        service.getSharedPreferences("openudid_prefs", 0).edit().putString("openudid", "abc123").commit();
        IBinder binder = service.onBind(null);

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(7);
        // Rewinding the parcel lets the service read the 7 just written; the reply is rewound the
        // same way before it is read.
        data.setDataPosition(0);
        assertTrue(binder.transact(1, data, reply, 0));
        reply.setDataPosition(0);
        assertEquals(7, reply.readInt());
        assertEquals("abc123", reply.readString());
    }
}

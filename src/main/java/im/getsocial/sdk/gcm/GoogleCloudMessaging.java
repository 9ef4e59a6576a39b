/*
 * Registers with GCM through reflection, so it only works when the Play Services GCM class is
 * present at runtime. It calls the static getInstance with the application context, then register
 * with the sender id.
 */
package im.getsocial.sdk.gcm;

import android.content.Context;

import im.getsocial.sdk.core.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GoogleCloudMessaging {

    public static String register(Context context, String senderId) {

        String token = "";
        try{
            Class<?> cloudClass = Class.
                    forName("com.google.android.gms.gcm.GoogleCloudMessaging");

            Method method = cloudClass.getMethod("getInstance", Context.class);

            // A null receiver is passed because getInstance is static.
            Object object = method.invoke(null, context.getApplicationContext());
            Method objectMethod = object.getClass()
                    .getMethod("register", String[].class);

            // The array is cast to Object so it is passed as the single String[] argument and not
            // spread as varargs.
            token = (String) objectMethod.invoke(object, (Object) new String[]{senderId});

        } catch (InvocationTargetException e) {
            Log.e("GoogleCloudMessaging", e, "");
        } catch (IllegalAccessException e) {
            Log.e("GoogleCloudMessaging", e, "");
        } catch (ClassNotFoundException e) {
            Log.e("GoogleCloudMessaging", e, "");
        } catch (NoSuchMethodException e) {
            Log.e("GoogleCloudMessaging", e, "");
        } return token;
    }
}

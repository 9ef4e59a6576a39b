// Stand-in for the support library's notification builder (renamed be, with the builder d_2 and
// the big-text style c_2 that LocalNotification uses), over Android's Notification.Builder; from
// Android 8 on, its notifications go to one default channel.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class be {
    public static class c_2 {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public c_2 a(CharSequence bigText) {
            style.bigText(bigText);
            return this;
        }
    }

    public static class d_2 {
        final Notification.Builder builder;

        public d_2(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel("default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, "default");
            } else {
                builder = new Notification.Builder(context);
            }
        }

        /** Small icon. */
        public d_2 a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Large icon. */
        public d_2 a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Title. */
        public d_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public d_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Ticker text. */
        public d_2 c(CharSequence text) {
            builder.setTicker(text);
            return this;
        }

        public d_2 a(c_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        /** Whether a tap dismisses the notification. */
        public d_2 b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Whether the time is shown. */
        public d_2 a(boolean showWhen) {
            builder.setShowWhen(showWhen);
            return this;
        }

        /** Priority, from -2 (least) to 2 (most). */
        public d_2 b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public d_2 a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public d_2 a(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}

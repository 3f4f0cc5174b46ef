// Stand-in for androidx NotificationCompat; its Builder keeps the shortened names callers use (j = title, q = small icon, a = build).
package androidx.core.app;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder mBuilder;

        public Builder(Context context, String channelId) {
            // Notification.Builder with a channel id exists only from API 26, while the library's
            // compat builder also runs on older releases.
            mBuilder = new Notification.Builder(context, channelId);
        }

        public Builder j(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder q(int smallIconResId) {
            mBuilder.setSmallIcon(smallIconResId);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        public Notification a() {
            return mBuilder.build();
        }
    }
}

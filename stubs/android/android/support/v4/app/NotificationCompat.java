// Stand-in for the support library's NotificationCompat (obfuscated Builder member names as the code calls them).
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        /** setWhen(long). */
        public Builder a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** setShowWhen(boolean). */
        public Builder a(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        /** setPriority(int). */
        public Builder d(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setOngoing(boolean). */
        public Builder f(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** build(). */
        public Notification c() {
            return builder.build();
        }
    }
}

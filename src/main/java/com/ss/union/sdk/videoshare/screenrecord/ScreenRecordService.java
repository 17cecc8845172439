/*
 * Runs as a foreground service that turns the screen-capture consent result in its start intent
 * into a MediaProjection and hands it to AiEditorManager. onCreate posts an ongoing low-priority
 * notification so the service can run in the foreground. onStartCommand reads the result code and
 * data extras, obtains the projection and attaches it. The service offers no binding.
 */
package com.ss.union.sdk.videoshare.screenrecord;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.ss.union.core.util.ResourceHelper;

import a.c.b.b.tiktokshare.AiEditorManager;

public class ScreenRecordService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from Android O. A channel with this id that already
            // exists is reused instead of being created again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelID = "id_tt_game_record";
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelID);

                if (notificationChannel == null) {
                    notificationChannel = new NotificationChannel(channelID, "录屏事件提醒", NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            // 设置通知Notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "id_tt_game_record");
            builder.setWhen(System.currentTimeMillis());
            builder.setShowWhen(false);
            // This priority applies below Android O, where the channel importance is not
            // available.
            builder.setPriority(Notification.PRIORITY_MIN);
            builder.setOngoing(true);
            // The icon is looked up by resource name at run time.
            builder.setSmallIcon(ResourceHelper.getInstance().getIdentifier("drawable", "logo2"));

            // Any Throwable while building or posting the notification is swallowed, so onCreate
            // never throws, and the service then runs without foreground status.
            Notification notification = builder.build();
            // 将服务设置为前台
            startForeground(1001, notification);
        } catch (Throwable e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the notification.
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A restart after the process was killed brings no intent and so no consent to record with.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // getMediaProjection needs the result code and data from the screen-capture consent
        // screen. -1 is used when the extra is missing.
        int resultCode = intent.getIntExtra("code", -1);
        Intent data = intent.getParcelableExtra("data");
        // The process of obtaining `mediaProjection`
        MediaProjectionManager mpManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        MediaProjection projection = mpManager.getMediaProjection(resultCode, data);

        //绑定给screenrecordManger
        AiEditorManager.getInstance().attachProjection(projection);
        // Returns the Service default restart mode for intents that do arrive.
        return super.onStartCommand(intent, flags, startId);
    }
}

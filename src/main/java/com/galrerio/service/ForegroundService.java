/*
 * Keeps the app running as a foreground service by posting an ongoing notification each time the
 * service is started. onStartCommand builds the notification, on Android 8.0 and later first
 * registering its channel through createNotificationChannel, and then calls startForeground.
 * Tapping the notification opens the system app-details settings page for this package.
 */
package com.galrerio.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.galrerio.R;

public class ForegroundService extends Service {

    public static final String SETTINGS_ACTION =
            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Returning null lets the service be started but not bound to.
        return null;
    }

    @Override
    public void onCreate() {

    }
    /**
     * Must match the ID given to the 8.0+ builder, because that notification is posted to this
     * channel.
     */
    private String PUSH_CHANNEL_ID = "com.galrerio.main";

    private String PUSH_CHANNEL_NAME = "主消息渠道";


    /*
     * 在这里建立前台通知，点按通知打开应用详情设置页
    */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {

        /** 8.0前后代码不同 进行版本区分 */
        Notification.Builder builder;
        // Channels, and builders that take a channel ID, exist only from API 26, so older devices
        // take the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            createNotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);

            builder = new Notification.Builder(this, PUSH_CHANNEL_ID);

            // Uri.fromParts gives package:<this package name>, which tells the details-settings
            // page which app to show.
            Intent nfIntent = new Intent().setAction(SETTINGS_ACTION)
                    .setData(Uri.fromParts("package",
                            getApplicationContext().getPackageName(), null));

            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                    .setContentTitle("“" + getApplicationContext().getText(R.string.app_name) + "”正在运行中")
                    .setSmallIcon(R.mipmap.icon_logo_hebzyjsxy)
                    .setContentText("点按即可了解详情或停止应用")
                    .setWhen(System.currentTimeMillis());

        } else {
            // Builds the same notification as above, plus a large icon decoded from the same
            // mipmap, and without a channel.
            builder = new Notification.Builder(getApplicationContext());

            Intent nfIntent = new Intent().setAction(SETTINGS_ACTION)
                    .setData(Uri.fromParts("package",
                            getApplicationContext().getPackageName(), null));

            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_logo_hebzyjsxy))
                    .setContentTitle("“" + getApplicationContext().getText(R.string.app_name) + "”正在运行中")
                    .setSmallIcon(R.mipmap.icon_logo_hebzyjsxy)
                    .setContentText("点按即可了解详情或停止应用")
                    .setWhen(System.currentTimeMillis());

        }

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE; // 设置前台服务 Flag

        // startForeground needs a non-zero id; repeated start commands reuse 110 and so replace
        // the one notification rather than adding another.
        startForeground(110, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        // Registering an ID that already exists updates that channel instead of adding a second
        // one, so doing this on every start is allowed.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

    }

}

/*
 * Builds the notification from the fired broadcast's extras: its "id" int and "msg" text. Title
 * and small icon come from the app's own label and icon, and the tap target is the package's
 * launch intent.
 */
package org.cocos2dx.lua.platform;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

/**
 * Receives the alarms set by NativeProxy.registerLocalNotification and shows their notification;
 * a tap on it opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The id doubles as the PendingIntent request code and the notification id. Alarms with
        // different ids therefore keep separate notifications, while a repeated id replaces the
        // earlier one.
        int id = intent.getIntExtra("id", 0);
        ApplicationInfo app = context.getApplicationInfo();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setAutoCancel removes the notification once it has been tapped.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(app.icon)
                .setContentTitle(app.loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra("msg"))
                .setContentIntent(PendingIntent.getActivity(context, id, launch, 0))
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }
}

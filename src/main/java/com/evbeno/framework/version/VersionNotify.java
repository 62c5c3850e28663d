/*
 * Shows the update as a custom notification. init builds a RemoteViews layout with a title, a
 * progress bar and two buttons whose PendingIntents broadcast the update and cancel actions, plus
 * a content intent that opens MainActivity. The constructor registers the given receiver for those
 * two actions on the application context, so button taps reach it until unregeisterReceiver runs.
 * show, update, completed and cancel all post or remove notification id 1, so each call replaces
 * the previous one. init must run before the others, and the constructor makes sure it does.
 */
package com.evbeno.framework.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ant.antdrg.MainActivity;
import com.ant.antdrg.R;

public class VersionNotify {

    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    private Context context;
    private static final String ACTION_BTN = "com.ant.antdgb.notification.btn.update";
    private static final String CANCEL_BTN = "com.ant.antdgb.notification.btn.cancel";
    public static final int INTENT_BTN_UPDATE = 1;
    public static final int INTENT_BTN_CANCEL = 2;
    public static final String INTENT_NAME = "btnid";
    private String tickerText;
    private String titleText;
    NotificationBroadcastReceiver mReceiver;
    private VersionVO versionVO;
    private static boolean autoCancel = true;


    public VersionNotify(Context context, BroadcastReceiver receiver, VersionVO versionVO) {
        this.context = context;
        this.versionVO = versionVO;
        this.titleText = versionVO.getTitle();
        this.tickerText = versionVO.getTicker();
        init();
        if (receiver != null) {
            registerReceiver(receiver);
        }
    }

    public void completed() {
        this.autoCancel = true;
        // 下载完成后通知可以清除，点击后自动消失
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(1, notification);
    }

    public void cancel() {
        notificationManager.cancel(1);
    }


    public void update(int progress) {
        // Sets the bar to the given value out of 100 and re-posts id 1. The callers pass a
        // percentage, or 0 on failure.
        remoteViews.setProgressBar(R.id.progressbar, 100, progress, false);
        this.autoCancel = false;
        notificationManager.notify(1, notification);
    }

    public void init() {
        //加载notification.xml文件对应的View对象,该类提供一些方法来设置它的属性和格式
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);

        remoteViews.setTextViewText(R.id.tv_up, titleText);
        remoteViews.setTextViewText(R.id.tv_down, "");
        remoteViews.setProgressBar(R.id.progressbar, 100, 0, false);


        // The button intents also carry INTENT_NAME, so a receiver can tell them apart by that
        // extra as well as by action.
        Intent btnIntent = new Intent(ACTION_BTN);
        btnIntent.putExtra(INTENT_NAME, INTENT_BTN_UPDATE);
        //点击立即升级通知执行的方法即立即升级点击事件发送这个广播通知
        PendingIntent btnPI = PendingIntent.getBroadcast(context, 1, btnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_update, btnPI);


        Intent cancelbtnIntent = new Intent(CANCEL_BTN);
        cancelbtnIntent.putExtra(INTENT_NAME, INTENT_BTN_CANCEL);
        //同理，发送这个广播通知系统进行稍后升级
        PendingIntent cancelbtnPI = PendingIntent.getBroadcast(context, 1, cancelbtnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_cancel, cancelbtnPI);

        Intent notifyIntent = new Intent();
        notifyIntent.setClass(context, MainActivity.class);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_ACTIVITY_NEW_TASK is required because the launch comes from a notification rather
        // than from an activity.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent intentContent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setOngoing(false);
        builder.setSmallIcon(R.drawable.icon);
        builder.setTicker(tickerText);

        //设置图标
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        builder.setLargeIcon(bitmap);
        builder.setAutoCancel(true);
        builder.setContent(remoteViews);
        //此处注意不用设置setContentTitle和setContentText
        notification = builder.build();
        notification.sound = null;
        // Null sound and an empty vibration pattern keep the frequent progress re-posts silent.
        notification.vibrate = new long[0];
        // Assigning the flags replaces everything the builder set, including the auto-cancel flag
        // from setAutoCancel. This leaves the notification unclearable during the download until
        // completed switches it to FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.contentIntent = intentContent;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public void show() {
        notificationManager.notify(1, notification);
    }

    public void registerReceiver(BroadcastReceiver receiver) {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BTN);
        intentFilter.addAction(CANCEL_BTN);
        // Registered on the application context, so it stays active beyond the context passed in
        // until unregeisterReceiver removes it.
        context.getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    public void unregeisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                // Any exception is swallowed, including the one Android throws for a receiver that
                // is not registered, so a second call has no effect.
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }
}

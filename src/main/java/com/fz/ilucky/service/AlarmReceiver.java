/*
 * Handles the check-in alarm broadcast: for the ACTION_BROADCAST_ALARM_CHECKIN action it posts a
 * notification built from the intent extras, then calls AlarmManagerUtil.setupCheckinAlarm. Any
 * other action is ignored. Tapping the notification opens WelcomeActivity as a launcher start. The
 * channelId extra serves both as the notification id and as the PendingIntent request code.
 */
package com.fz.ilucky.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fz.ilucky.R;
import com.fz.ilucky.WelcomeActivity;
import com.fz.ilucky.community.infosetting.AlarmManagerUtil;
import com.fz.ilucky.utils.FZLog;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a null action gives false instead of throwing.
        if ("ACTION_BROADCAST_ALARM_CHECKIN".equals(intent.getAction())) {
            FZLog.i("AlarmReceiver", "--ACTION_BROADCAST_ALARM_CHECKIN");
            //显示通知
            showCheckinNotification(context, intent);
            //重新设置签到报警
            AlarmManagerUtil.setupCheckinAlarm(context);
        }
    }


    private void showCheckinNotification(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // With no extras nothing is posted, but onReceive still calls the alarm setup afterwards.
        if (bundle != null) {
            String title = bundle.getString("title");
            String msg = bundle.getString("text");
            int channelId = 0;
            try {
                // channelId arrives as a string; a missing or non-numeric value makes parseInt
                // throw and falls back to 0, so all such alarms share id 0 and replace each
                // other's notification.
                channelId = Integer.parseInt(bundle.getString("channelId"));
            } catch (Exception e) {
                channelId = 0;
            }
            // 获取状态通知栏管理
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN);
            mainActivityIntent.setClass(context, WelcomeActivity.class);

            mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainActivityIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Using channelId as the request code keeps PendingIntents for different ids apart;
            // FLAG_UPDATE_CURRENT reuses and refreshes one already made with the same code.
            PendingIntent appIntent = PendingIntent.getActivity(context, channelId, mainActivityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            // 设置图标，提示文字，标题，通知内容等
            @SuppressWarnings("deprecation")
            Notification notification = new Notification.Builder(context).
                    setSmallIcon(R.drawable.icon_tts)
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(appIntent)
                    .getNotification();

            // 点击后自动清除
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // 声音默认设置
            notification.defaults |= Notification.DEFAULT_SOUND;
            // 震动默认设置
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            // 震动模式
            notification.vibrate = new long[]{0, 100, 200, 300};

            // Posting with an id already shown replaces that notification rather than adding a
            // second one.
            mNotificationManager.notify(channelId, notification);
        }
    }
}

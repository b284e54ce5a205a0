/*
 * Keeps check-in reminders per channel as a JSON map in the app cache under checkin_alarm, keyed
 * by channelId. Each entry holds the reminder's channelId, remindTime, title and text.
 * addCheckinAlarm and removeCheckinAlarm update that map first, then schedule or cancel the alarm,
 * and setupCheckinAlarm reschedules every stored entry from the cache. Each alarm is a one-shot
 * broadcast to AlarmReceiver with action ACTION_BROADCAST_ALARM_CHECKIN. Its request code is the
 * channelId as an int, which lets the stop method find the PendingIntent that the start method
 * created.
 */
package com.fz.ilucky.community.infosetting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.fz.ilucky.service.AlarmReceiver;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.JsonToMap;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

//适用打卡
public class AlarmManagerUtil {
    public static void stopCheckinAlarm(Context context, Bundle bundle) {
        int alarm_id;
        try {
            // A missing or non-numeric channelId falls back to request code 0, the same fallback
            // startCheckinAlarm uses, so such entries share one alarm slot.
            alarm_id = Integer.parseInt(bundle.getString("channelId"));
        } catch (Exception e) {
            alarm_id = 0;
        }
        // PendingIntent matching ignores extras, so this intent without the bundle still finds the
        // one startCheckinAlarm registered with the same action and request code.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("ACTION_BROADCAST_ALARM_CHECKIN");
        PendingIntent sender = PendingIntent.getBroadcast(context, alarm_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);

        FZLog.i("AlarmManagerUtil", "AlarmReceiver--stopCheckinAlarm=" + alarm_id);
    }

    public static void startCheckinAlarm(Context context, Bundle bundle) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int alarm_id = 0;
        String remindTime = bundle.getString("remindTime");
        try {
            alarm_id = Integer.parseInt(bundle.getString("channelId"));
        } catch (Exception e) {
        }
        int mHour;
        int mMinute;
        try {
            // remindTime must be "HH:mm"; if it is missing or cannot be parsed, the method returns
            // without scheduling anything.
            mHour = Integer.parseInt(remindTime.split(":")[0]);
            mMinute = Integer.parseInt(remindTime.split(":")[1]);
        } catch (Exception e) {
            return;
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("ACTION_BROADCAST_ALARM_CHECKIN");
        intent.putExtras(bundle);
        PendingIntent sender = PendingIntent.getBroadcast(context, alarm_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 下面的firstTime参数是表示触发警报的时间
        long firstTime = SystemClock.elapsedRealtime();
        // The wall-clock delay until the reminder is added to elapsedRealtime, because the alarm
        // runs on the ELAPSED_REALTIME_WAKEUP clock rather than wall time.
        long systemTime = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, mHour);
        calendar.set(Calendar.MINUTE, mMinute);

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long selectTime = calendar.getTimeInMillis();
        // 如果当前时间大于设置的时间，那么就从第二天的设定时间开始
        if (systemTime > selectTime) {
            // Example: at 09:30 with remindTime 08:00, today's 08:00 has passed, so the target
            // moves to tomorrow's 08:00 and time is 22.5 hours; at 07:00 it stays today and time
            // is one hour.
            calendar.add(Calendar.DATE, 1);
            selectTime = calendar.getTimeInMillis();
        }

        long time = selectTime - systemTime;
        firstTime += time;

        // 进行闹铃注册
        am.cancel(sender);
        // The earlier alarm for this request code is cancelled just above, then replaced by a
        // single non-repeating alarm.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, sender);

        FZLog.i("AlarmManagerUtil", "AlarmReceiver--startCheckinAlarm=time=" + time);
        FZLog.i("AlarmManagerUtil", "AlarmReceiver--startCheckinAlarm=" + alarm_id);
    }

    public static Map<String, Object> getCheckinAlarmMap(Context context) {
        String json = Common.GetCache(context, "checkin_alarm");
        FZLog.i("AlarmManagerUtil", "get json=" + json);
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            // If parsing throws, the empty map made above is returned instead.
            result = JsonToMap.toMap(json);
        } catch (Exception e) {
        }
        return result;
    }

    public static void saveCheckinAlarmMap(Context context, Map<String, Object> checkinAlarm) {
        String json = new Gson().toJson(checkinAlarm);
        FZLog.i("AlarmManagerUtil", "save json=" + json);
        Common.SetCache(context, "checkin_alarm", json);
    }

    public static void setupCheckinAlarm(Context context) {
        FZLog.i("AlarmManagerUtil", "setupCheckinAlarm");
        Map<String, Object> checkinAlarm = getCheckinAlarmMap(context);
        for (Object map : checkinAlarm.values()) {
            // Stored values are cast to string maps, and each one is turned into a bundle and
            // scheduled again.
            Bundle bundle = mapToBundle((Map<String, String>)map);
            startCheckinAlarm(context, bundle);
        }
    }

    public static void addCheckinAlarm(Context context, Map<String, String> map) {
        Map<String, Object> checkinAlarm = getCheckinAlarmMap(context);
        // Putting the entry under its channelId replaces an existing reminder for that channel
        // rather than adding a second one.
        checkinAlarm.put(map.get("channelId"), map);
        saveCheckinAlarmMap(context, checkinAlarm);

        Bundle bundle = mapToBundle(map);
        startCheckinAlarm(context, bundle);
    }

    public static void removeCheckinAlarm(Context context, Map<String, String> map) {
        Map<String, Object> checkinAlarm = getCheckinAlarmMap(context);
        checkinAlarm.remove(map.get("channelId"));
        saveCheckinAlarmMap(context, checkinAlarm);

        // stopCheckinAlarm only reads channelId from this bundle.
        Bundle bundle = mapToBundle(map);
        stopCheckinAlarm(context, bundle);
    }

    /**
     * Copies just the four keys reminders use; startCheckinAlarm puts the whole bundle into the
     * alarm intent's extras.
     */
    private static Bundle mapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        bundle.putString("channelId", map.get("channelId"));
        bundle.putString("remindTime", map.get("remindTime"));
        bundle.putString("title", map.get("title"));
        bundle.putString("text", map.get("text"));
        return bundle;
    }
}

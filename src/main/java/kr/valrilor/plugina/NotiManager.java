/*
 * Schedules one-shot notifications through AlarmManager and posts them when the alarm fires. The
 * static methods take the current Unity activity and pack title, label and an optional sound
 * string into a broadcast intent aimed at this receiver, keyed by request code. The cancel methods
 * rebuild an intent for the same class and code to remove a pending alarm. When an alarm fires,
 * onReceive reads the extras back and shows a notification that opens the Unity player activity
 * when tapped.
 */
package kr.valrilor.plugina;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class NotiManager extends BroadcastReceiver {


    /**
     * Converts the relative delay to wall-clock millis: with secondsFromNow = 3600 the alarm is
     * set one hour after the call, and a zero or negative value gives a time already passed.
     * RTC_WAKEUP wakes the device to deliver it.
     */
    public static void StartAlarm(int _reqCode, String name, String title, String label, int secondsFromNow) {
        Activity act = UnityPlayer.currentActivity;

        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, secondsFromNow);
        long alarmTime = c.getTimeInMillis();

        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);

        Intent ii = new Intent(act, NotiManager.class);

        ii.putExtra("name", name);
        ii.putExtra("title", title);
        ii.putExtra("label", label);

        // FLAG_CANCEL_CURRENT with the same request code replaces any earlier pending intent, so
        // two calls with code 3 leave one alarm carrying the second call's title and label.
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(act, _reqCode, ii, PendingIntent.FLAG_CANCEL_CURRENT));
        Log.d("StartAlarm", "Number : " + _reqCode);
    }


    /**
     * Same scheduling and replacement by request code as StartAlarm, with one extra string added
     * to the intent.
     */
    public static void StartAlarmWithSound(int _reqCode, String name, String title, String label, String sound, int secondsFromNow) {
        Activity act = UnityPlayer.currentActivity;

        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, secondsFromNow);
        long alarmTime = c.getTimeInMillis();

        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);

        Intent ii = new Intent(act, NotiManager.class);

        ii.putExtra("name", name);
        ii.putExtra("title", title);
        ii.putExtra("label", label);
        // onReceive gives this to the notification as its sound.
        ii.putExtra("sound", sound);

        am.set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(act, _reqCode, ii, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Cancels only request codes 0, 1 and 2; alarms set with other codes stay scheduled. Extras
     * are not part of pending-intent matching, so this bare intent still matches the ones built by
     * the start methods.
     */
    public static void CancelAlarm() {
        Activity act = UnityPlayer.currentActivity;
        Intent intent = new Intent(act, NotiManager.class);
        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getBroadcast(act, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getBroadcast(act, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getBroadcast(act, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Cancels each given code in turn and logs it; an empty argument list cancels nothing.
     */
    public static void CancelAlarm(int... requestCodes) {
        Activity act = UnityPlayer.currentActivity;
        Intent intent = new Intent(act, NotiManager.class);
        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);

        for (int req : requestCodes) {
            am.cancel(PendingIntent.getBroadcast(act, req, intent, PendingIntent.FLAG_CANCEL_CURRENT));
            Log.d("CancelAlarm", "Number : " + req);
        }
    }

    public static void CancelAlarm(int _reqCode) {
        Activity act = UnityPlayer.currentActivity;
        Intent intent = new Intent(act, NotiManager.class);
        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getBroadcast(act, _reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Builds the notification from the alarm's extras. It returns without notifying if the Unity
     * activity class cannot be loaded or the package's own info cannot be read.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The current time truncated to int serves as both the notification id and the content
        // intent's request code, so alarms firing at different moments get separate notifications
        // instead of replacing one another.
        int id = (int) System.currentTimeMillis();
        Bundle bb = intent.getExtras();

        Class<?> c = null;
        try {
            c = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerActivity");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            return;
        }

        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, id, new Intent(context, c), PendingIntent.FLAG_CANCEL_CURRENT);

        // The small icon is the app's own icon, read from its ApplicationInfo.
        int appIconResId = applicationInfo.icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(appIconResId);
        builder.setContentIntent(contentIntent);
        builder.setTicker(bb.getString("label"));
        builder.setContentTitle(bb.getString("title"));
        builder.setContentText(bb.getString("label"));
        builder.setWhen(System.currentTimeMillis());
        // Defaults cover lights and vibration only; a sound is added below just when the intent
        // carries one, so alarms from StartAlarm get no sound set here.
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);

        builder.setPriority(Notification.PRIORITY_MAX);
        String sound = bb.getString("sound");
        if (sound != null) {
            builder.setSound(Uri.parse(sound));
        }

        Notification n = builder.build();

        mNM.notify(id, n);

    }
}

/*
 * Tests UAndroid's calls as Unity makes them: daily and custom reminders that become
 * notifications, the promotion dialog, vibration patterns with and without a vibrator, and the
 * media volume. Alarm times are checked against the current clock with a one-minute tolerance. The
 * dialog is shown through fromUnity because Unity calls from a thread of its own.
 */
package com.tnkfactory.framework.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Calendar;
import java.util.List;

import kr.valrilor.plugina.NotiManager;
import kr.valrilor.plugina.UnityTestBase;

public class UAndroidTest extends UnityTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }

    /**
     * Clock time the given number of minutes from now; for example, 24 * 60 is this time tomorrow.
     */
    private static long inMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTimeInMillis();
    }

    @Test
    public void reminderFiresTomorrowThenDailyAsANotificationAndCancelRemovesIt() throws Exception {
        UAndroid.ScheduleAlarm("Come back", "Your daily reward");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // ScheduleAlarm sets two alarms: one due in a day, and one repeating daily whose first
        // trigger is two days out.
        assertEquals(2, scheduled.size());
        assertEquals(inMinutes(24 * 60), alarms().getNextScheduledAlarm().triggerAtTime, 60_000);
        assertRepeats(AlarmManager.INTERVAL_DAY, inMinutes(48 * 60));

        // Sending the alarm's PendingIntent plays the system firing it, and idle lets the receiver
        // post the notification.
        scheduled.get(0).operation.send();
        idle();
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your daily reward", posted.extras.getString(Notification.EXTRA_TEXT));

        // A NotiManager alarm with the same request code 0 is set first. Only it remains after
        // UAndroid.CancelAlarm, because UAndroid's alarms target a different component.
        NotiManager.StartAlarm(0, "n", "t", "l", 60);
        UAndroid.CancelAlarm();
        scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(NotiManager.class.getName(), shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void repeatingReminderStartsAfterTheGivenMinutes() {
        // Starts in 30 minutes and then repeats hourly, so the repeating alarm's first trigger is
        // at 30 + 60 = 90 minutes.
        UAndroid.ScheduleAlarm("t", "m", 30, AlarmManager.INTERVAL_HOUR);
        assertEquals(inMinutes(30), alarms().getNextScheduledAlarm().triggerAtTime, 60_000);
        assertRepeats(AlarmManager.INTERVAL_HOUR, inMinutes(90));
    }

    /**
     * Takes the first alarm with the given interval and checks its first trigger within a minute;
     * fails if no alarm repeats that often.
     */
    private void assertRepeats(long interval, long from) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.interval == interval) {
                assertEquals(from, alarm.triggerAtTime, 60_000);
                return;
            }
        }
        throw new AssertionError("no alarm repeats every " + interval + " ms");
    }

    @Test
    public void promotionShowsFullScreenLeadsToTheUrlAndReplacesTheLastOne() throws Exception {
        // A first promotion is shown so the test can check that the second one closes it.
        fromUnity(() -> UAndroid.ShowPromotion("Old", "old message", "http://example.com/old"));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        fromUnity(() -> UAndroid.ShowPromotion("New game", "Try it", "http://example.com/new"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(first.isShowing());
        assertTrue(dialog.isShowing());
        assertEquals("New game", shadowOf(dialog).getTitle());
        assertEquals("Try it", shadowOf(dialog).getMessage());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);

        // OK starts an ACTION_VIEW intent for the landing URL and closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent landing = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://example.com/new", landing.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void vibrationPlaysTheChosenPattern() {
        // The same vibrator is read after each call, so each assertion sees the pattern of the
        // call just before it.
        UAndroid.StartVib(1);
        assertArrayEquals(new long[]{0, 100, 200, 200, 400}, vibrator().getPattern());
        UAndroid.StartVib(new long[]{0, 50, 60});
        assertArrayEquals(new long[]{0, 50, 60}, vibrator().getPattern());
        UAndroid.StartVib(9);
        assertArrayEquals(new long[]{0, 100, 200, 300}, vibrator().getPattern());
    }

    @Test
    public void noVibratorNoVibration() {
        // Without a vibrator neither overload vibrates, so no pattern is ever recorded.
        vibrator().setHasVibrator(false);
        UAndroid.StartVib(2);
        UAndroid.StartVib(new long[]{0, 50});
        assertNull(vibrator().getPattern());
    }

    @Test
    public void mediaVolumeIsTheMusicStreamFraction() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Volume is the music stream's level over its maximum; with a maximum of 15, level 3 would
        // give 0.2.
        assertEquals(3f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), UAndroid.GetMediaVolume(), 0.0001f);
    }
}

/*
 * Tests NotiManager's static alarm calls. An alarm set for a delay in seconds fires a notification
 * with the given title and text, and that notification opens UnityPlayerActivity. An optional
 * sound URI is carried onto the notification, and the cancel calls remove alarms by request code.
 */
package kr.valrilor.plugina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotiManagerTest extends UnityTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Request codes of all scheduled alarms in ascending order, so the checks do not depend on the
     * order in which alarms were set.
     */
    private List<Integer> requestCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        codes.sort(null);
        return codes;
    }

    /**
     * Plays the system firing the next alarm, lets the receiver run, and returns the notification
     * posted last.
     */
    private Notification fire() throws Exception {
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    @Test
    public void alarmFiresANotificationThatOpensUnity() throws Exception {
        Calendar inAMinute = Calendar.getInstance();
        inAMinute.add(Calendar.SECOND, 60);
        // The last argument is a delay in seconds: 60 lands about a minute ahead, checked within
        // five seconds.
        NotiManager.StartAlarm(4, "daily", "Energy full", "Come and play", 60);
        assertEquals(inAMinute.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime, 5_000);
        assertEquals("[4]", requestCodes().toString());

        Notification posted = fire();
        assertEquals("Energy full", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and play", posted.extras.getString(Notification.EXTRA_TEXT));
        assertNull(posted.sound);
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmWithSoundPlaysIt() throws Exception {
        NotiManager.StartAlarmWithSound(5, "daily", "t", "l", "content://sounds/7", 10);
        assertEquals(Uri.parse("content://sounds/7"), fire().sound);
    }

    @Test
    public void cancelRemovesTheGivenRequestCodes() {
        for (int code = 0; code < 6; code++) {
            NotiManager.StartAlarm(code, "n", "t", "l", 60 + code);
        }
        // With no arguments, CancelAlarm removes request codes 0, 1 and 2, leaving 3 to 5; the
        // varargs form removes just the codes given.
        NotiManager.CancelAlarm();
        assertEquals("[3, 4, 5]", requestCodes().toString());
        NotiManager.CancelAlarm(3, 5);
        assertEquals("[4]", requestCodes().toString());
        NotiManager.CancelAlarm(4);
        assertEquals("[]", requestCodes().toString());
    }
}

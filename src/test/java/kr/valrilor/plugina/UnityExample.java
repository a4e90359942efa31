/*
 * main packs the command-line steps into the example.calls system property and hands the class to
 * JUnitCore, which runs run() under Robolectric and reports failures through the exit code. run()
 * splits each step into words. It then either plays a user or system action or calls a plugin
 * method by reflection on a thread of its own, drains the main looper, and prints what changed.
 * The steps share state: instances keeps one object per class for non-static calls, and
 * lastStarted ties a printed activity launch to a later answer step. shown and logsSeen make each
 * print report only what is new.
 */
package kr.valrilor.plugina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.plus.PlusOneButton;
import com.unity3d.player.UnityPlayerActivity;

import kr.valrilor.plugina.permission.PermissionRequestActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The README's example: plays Unity's part, with Robolectric playing Android. It starts
 * UnityPlayerActivity, then makes the calls given on the command line ("Class Method arg ...",
 * separated by ';'; quote an argument with spaces in '...'; a,b,c is an array), by class and method
 * name and from a thread of their own, as Unity's scripts do. Listener parameters get a proxy that
 * prints each callback. A few steps play the user or the system: "click yes|no" presses a button of
 * the latest dialog, "grant PERMISSION" grants it, "answer granted|denied" answers the latest
 * permission request, and "fire" fires the scheduled alarms. After each step it prints what
 * Android shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    public static void main(String[] args) {
        // JUnitCore creates the test class itself, so the steps travel through a system property
        // rather than a constructor.
        System.setProperty("example.calls", String.join(";", args));
        Result result = JUnitCore.runClasses(UnityExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 when the run passed, 1 when any step threw.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * One instance per class, made on the first non-static call through the public no-argument
     * constructor and then reused, so later calls act on the same object.
     */
    private final Map<Class<?>, Object> instances = new HashMap<>();
    /**
     * The text last shown under each heading, used by print's change check.
     */
    private final Map<String, String> shown = new HashMap<>();
    /**
     * Index of the first log line not yet printed; it is set after the activity starts, so startup
     * logs are skipped.
     */
    private int logsSeen;
    private Activity activity;
    /**
     * The activity launch printed last; an answer step builds PermissionRequestActivity from it.
     */
    private Intent lastStarted;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        logsSeen = ShadowLog.getLogs().size();
        for (String call : System.getProperty("example.calls", "").split(";")) {
            List<String> words = new ArrayList<>();
            // A quoted word loses its quotes and may hold spaces; any other word is a run of
            // non-spaces. For example, Class Method 'New game' 3 gives Class, Method, New game and
            // 3.
            Matcher m = Pattern.compile("'([^']*)'|(\\S+)").matcher(call);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            // A blank step, such as the single empty one when no steps were given, does nothing
            // and prints nothing.
            if (words.isEmpty()) {
                continue;
            }
            System.out.println("> " + call.trim());
            String step = words.get(0);
            if (step.equals("click")) {
                // button1 is the positive button and button2 the negative one; any word other than
                // yes presses the negative.
                ShadowDialog.getLatestDialog().findViewById(words.get(1).equals("yes") ? android.R.id.button1 : android.R.id.button2).performClick();
            } else if (step.equals("grant")) {
                shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(words.get(1));
            } else if (step.equals("answer")) {
                answerPermissionRequest(words.get(1).equals("granted"));
            } else if (step.equals("fire")) {
                // Every scheduled alarm is sent at once, whatever its time, and each one stays
                // scheduled.
                ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    alarm.operation.send();
                }
            } else {
                // The first word must be a fully qualified class name and the second a method
                // name; the rest are its arguments.
                Object returned = call(Class.forName(step), words.get(1), words.subList(2, words.size()));
                System.out.println("  returned: " + (returned instanceof byte[] ? bytes((byte[]) returned)
                        : returned instanceof Object[] ? Arrays.toString((Object[]) returned) : returned));
            }
            // Runs what the step posted to the UI thread, such as dialog and +1 button work,
            // before anything is printed.
            shadowOf(Looper.getMainLooper()).idle();
            printAndroid();
        }
    }

    /** The system's part: the permission activity started last asks, and gets the answer. */
    private void answerPermissionRequest(boolean granted) {
        // Builds the permission activity from the launch intent printed last, so an earlier step
        // must have started it. The permissions and request code are the ones it asked for while
        // being set up.
        Activity asking = Robolectric.buildActivity(PermissionRequestActivity.class, lastStarted).setup().get();
        String[] permissions = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
        Arrays.fill(results, granted ? 0 : -1);
        if (granted) {
            // A grant is also recorded in the application, so later permission checks agree with
            // the answer.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, permissions, results);
    }

    private Object call(Class<?> type, String name, List<String> args) throws Exception {
        List<Method> methods = new ArrayList<>();
        // getMethods lists public methods only, inherited ones included, so a private method can't
        // be called.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)) {
                methods.add(method);
            }
        }
        // single values are tried before arrays, so "3" is an int and "3,4" an int[]
        methods.sort(Comparator.comparing(method -> Arrays.stream(method.getParameterTypes()).anyMatch(Class::isArray)));
        // The first overload whose parameters all parse from the words is called, and no others
        // are tried.
        for (Method method : methods) {
            Object[] values = values(method.getParameterTypes(), args);
            if (values != null) {
                Object target = null;
                if (!Modifier.isStatic(method.getModifiers())) {
                    if (!instances.containsKey(type)) {
                        instances.put(type, type.getConstructor().newInstance());
                    }
                    target = instances.get(type);
                }
                // A one-element array carries the result out of the lambda, which cannot assign a
                // local.
                Object[] returned = new Object[1];
                Object self = target;
                // fromUnity waits for the call's thread, rethrows its failure as an
                // AssertionError, and then idles the looper.
                UnityTestBase.fromUnity(() -> {
                    try {
                        returned[0] = method.invoke(self, values);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                });
                return returned[0];
            }
        }
        // No overload matched the number and kinds of words given.
        throw new NoSuchMethodException(type.getName() + "." + name + " taking " + args);
    }

    /**
     * Interface parameters take no word and get a printing proxy; every other parameter takes the
     * next word. Too few words, words left over, or a word that does not parse
     * (NumberFormatException is an IllegalArgumentException) all give null, so call moves to the
     * next overload. For example, for (String, int) the words a x fail on x.
     */
    private Object[] values(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        Iterator<String> words = args.iterator();
        try {
            for (int i = 0; i < types.length; i++) {
                if (types[i].isInterface()) {
                    values[i] = listener(types[i]);
                } else if (words.hasNext()) {
                    values[i] = value(types[i], words.next());
                } else {
                    return null;
                }
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return words.hasNext() ? null : values;
    }

    /**
     * Arrays split on commas and convert each part by the component type, so 3,4 for int[] gives
     * {3, 4}. Only int, long, float and String convert; any other type throws, which rejects the
     * overload.
     */
    private static Object value(Class<?> type, String word) {
        if (type.isArray()) {
            String[] parts = word.split(",");
            Object array = Array.newInstance(type.getComponentType(), parts.length);
            for (int i = 0; i < parts.length; i++) {
                Array.set(array, i, value(type.getComponentType(), parts[i]));
            }
            return array;
        }
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type == String.class) return word;
        throw new IllegalArgumentException(type.getName());
    }

    /**
     * Each call on the proxy prints the listener type, method and arguments, and returns null.
     */
    private static Object listener(final Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            System.out.println("  listener: " + type.getSimpleName() + "." + method.getName() + Arrays.deepToString(args));
            return null;
        });
    }

    /**
     * Length plus up to the first four bytes in hex; for example, a PNG starts with 89 50 4E 47.
     */
    private static String bytes(byte[] bytes) {
        StringBuilder first = new StringBuilder();
        for (int i = 0; i < Math.min(4, bytes.length); i++) {
            first.append(String.format(" %02X", bytes[i]));
        }
        return bytes.length + " bytes, starting" + first;
    }

    /**
     * Reads each kind of output Android would show and passes it through print, so only what
     * changed since the previous step appears. Started activities and log lines are consumed
     * instead, so each is printed once.
     */
    private void printAndroid() {
        Application app = RuntimeEnvironment.getApplication();
        if (ShadowToast.getLatestToast() != null) {
            print("toast", ShadowToast.getTextOfLatestToast() + " (toasts shown: " + ShadowToast.shownToastCount() + ")");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
            print("dialog", dialog.getClass().getSimpleName() + " '" + alert.getTitle() + "': '" + alert.getMessage() + "'"
                    + (dialog.isShowing() ? " showing" : " closed")
                    + ", window " + dialog.getWindow().getAttributes().width + "x" + dialog.getWindow().getAttributes().height);
        }
        List<String> notifications = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notifications.add("'" + n.extras.getString(Notification.EXTRA_TITLE) + "': '" + n.extras.getString(Notification.EXTRA_TEXT) + "'"
                    + (n.sound != null ? " sound " + n.sound : "") + " opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
        }
        print("notifications", notifications.toString());
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            ShadowPendingIntent pi = shadowOf(alarm.operation);
            alarms.add(pi.getSavedIntent().getComponent().getShortClassName() + " code " + pi.getRequestCode()
                    + " at " + new java.util.Date(alarm.triggerAtTime) + (alarm.interval > 0 ? " every " + alarm.interval + " ms" : "")
                    + " " + pi.getSavedIntent().getExtras());
        }
        print("alarms", alarms.toString());
        // getNextStartedActivity removes the intent it returns, so each launch prints once; the
        // last one stays in lastStarted.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; lastStarted = started) {
            System.out.println("  started: " + started + " " + started.getExtras());
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null) {
            print("speech", shadowOf(tts).getSpokenTextList() + (shadowOf(tts).isShutdown() ? " (shut down)" : ""));
        }
        // Stays null until something vibrates, and print skips a first null.
        long[] pattern = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
        print("vibration", Arrays.toString(pattern));
        List<String> buttons = new ArrayList<>();
        findButtons(activity.getWindow().getDecorView(), buttons);
        if (Util.plusOneButton != null) {
            findButtons(Util.plusOneButton.getRootView(), buttons);
        }
        print("+1 buttons", buttons.toString());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Prints only the log lines added since the last step.
        for (; logsSeen < logs.size(); logsSeen++) {
            System.out.println("  log " + logs.get(logsSeen).tag + ": " + logs.get(logsSeen).msg);
        }
    }

    /**
     * Walks the view tree depth first, and each +1 button gives its tag, visibility, gravity in
     * hex and margins. For example, top-left gravity, Gravity.TOP | Gravity.LEFT, shows as 0x33.
     */
    private static void findButtons(View view, List<String> buttons) {
        if (view instanceof PlusOneButton) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            buttons.add(view.getTag() + (view.getVisibility() == View.VISIBLE ? " visible" : " hidden")
                    + (params instanceof FrameLayout.LayoutParams ? " gravity 0x" + Integer.toHexString(((FrameLayout.LayoutParams) params).gravity) : "")
                    + " at " + params.leftMargin + "," + params.topMargin);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    /** Prints a line only when what it shows has changed since the last step. */
    private void print(String what, String now) {
        String before = shown.put(what, now);
        // A first value of [] or null is not printed, so sections never used stay silent; after
        // that, any change prints, including a change back to empty.
        if (!now.equals(before) && !(before == null && (now.equals("[]") || now.equals("null")))) {
            System.out.println("  " + what + ": " + now);
        }
    }
}

package kr.valrilor.plugina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the plugin as Unity does: UnityPlayerActivity becomes UnityPlayer.currentActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {

    protected Activity activity;

    @Before
    public void startUnity() {
        // setup() takes the activity through create, start and resume, as a launch would.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    protected static void idle() {
        // Runs everything posted to the UI thread so far, such as runOnUiThread work from other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls as Unity's scripts do, from a thread of their own, then lets the UI thread run. */
    protected static void fromUnity(Runnable call) throws InterruptedException {
        // An exception on another thread would not fail the test, so it is caught here and
        // rethrown.
        Throwable[] failed = new Throwable[1];
        Thread unity = new Thread(call, "UnityMain");
        unity.setUncaughtExceptionHandler((thread, e) -> failed[0] = e);
        unity.start();
        // Joined before idling, so all UI work the call posted is queued when the UI thread runs.
        unity.join();
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
        idle();
    }

    protected static ShadowApplication app() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    /** What reached Unity through UnitySendMessage (or any other tag's log lines). */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}

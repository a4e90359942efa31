/*
 * Drives PermissionCheckUnity through the runtime-permission flow, with Robolectric standing in
 * for the system. A dynamic proxy plays both listeners that Unity passes to Init and records each
 * callback as a string, while the package manager shadow and app().grantPermissions set what the
 * device reports. Multi-permission checks show a dialog and start PermissionRequestActivity;
 * answer() then plays the system by giving one result to every requested permission. The codes
 * traced here are request code 7 when a rationale is due and 8 otherwise, with onResult reporting
 * 9 when everything ends up granted and the request code when it does not.
 */
package kr.valrilor.plugina.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.valrilor.plugina.UnityTestBase;

public class PermissionTest extends UnityTestBase {

    /** Unity's scripts hand in both listeners; this one writes down each callback. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Each listener call, on either interface, is recorded as its method name followed by
     * Arrays.toString of its arguments, so onResult(9) appears as "onResult[9]"; returning null
     * serves void callbacks.
     */
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{PermissionCheckListener.class, PermissionResultListener.class}, (proxy, method, args) -> {
                heard.add(method.getName() + Arrays.toString(args));
                return null;
            });

    /**
     * The strings set the explanation dialog's title and message and the message of the later
     * settings prompt, as the tests below read them back.
     */
    private PermissionCheckUnity init() {
        PermissionCheckUnity check = new PermissionCheckUnity();
        check.Init("Camera", "To take photos", "Ask", "Open settings?", "Yes", "No",
                (PermissionCheckListener) listener, (PermissionResultListener) listener);
        return check;
    }

    /**
     * idle() runs first so a dialog shown by posted work is the latest one; after the positive
     * click idle() runs again so the click's effects are done before the caller checks them.
     */
    private static AlertDialog clickYes() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** The system's part: the request activity asks, and the user answers every permission alike. */
    private ShadowActivity.PermissionsRequest answer(int result) {
        // Building the activity from the intent the plugin started and running setup makes it
        // issue its request, which the shadow records with its permissions and request code.
        PermissionRequestActivity asking = Robolectric.buildActivity(PermissionRequestActivity.class, app().getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        app().clearNextStartedActivities(); // the system's own request screen
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer, so one helper covers both the
        // all-granted and the all-denied case.
        Arrays.fill(results, result);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        // The request activity must close itself once the result is handled.
        assertTrue(asking.isFinishing());
        return request;
    }

    @Test
    public void singleCheckTellsTheListenerWhatToDo() {
        PermissionCheckUnity check = init();
        // CAMERA is neither granted nor due a rationale yet, so this reports onNonExplain with
        // code 3. The next call, after the rationale flag is set, reports onExplain, and the one
        // after the grant reports onAlready.
        check.CheckPermission(CAMERA, 3);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        check.CheckPermission(CAMERA, 3);
        // The one-argument form returns true while the permission is still missing and false once
        // it is granted.
        assertTrue(check.CheckPermission(CAMERA));
        app().grantPermissions(RECORD_AUDIO);
        // Only the ungranted entries come back: RECORD_AUDIO is granted, so just CAMERA remains.
        assertArrayEquals(new String[]{CAMERA}, check.DeninedPermissions(new String[]{CAMERA, RECORD_AUDIO}));
        app().grantPermissions(CAMERA);
        check.CheckPermission(CAMERA, 3);
        assertFalse(check.CheckPermission(CAMERA));
        assertEquals("[onNonExplain[3, " + CAMERA + "], onExplain[3, " + CAMERA + "], onAlready[3, " + CAMERA + "]]", heard.toString());
    }

    @Test
    public void withoutUnityActivityChecksFail() {
        // With no current Unity activity the two-argument check reports onFailed with its code and
        // a message, the one-argument check returns false, and DeninedPermissions returns null.
        UnityPlayer.currentActivity = null;
        PermissionCheckUnity check = init();
        check.CheckPermission(CAMERA, 2);
        assertFalse(check.CheckPermission(CAMERA));
        assertNull(check.DeninedPermissions(new String[]{CAMERA}));
        assertEquals("[onFailed[2, " + CAMERA + ", Current Activity is null.]]", heard.toString());
    }

    @Test
    public void explainedRequestAsksForEveryDeniedPermissionAndReportsNine() throws Exception {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionCheckUnity check = init();
        // A rationale is due only for CAMERA, yet after the dialog both missing permissions are
        // requested together, with request code 7.
        fromUnity(() -> check.CheckPermissions(new String[]{CAMERA, RECORD_AUDIO}));
        AlertDialog explain = clickYes();
        assertEquals("Camera", shadowOf(explain).getTitle());
        assertEquals("To take photos", shadowOf(explain).getMessage());
        ShadowActivity.PermissionsRequest request = answer(PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, request.requestedPermissions);
        assertEquals(7, request.requestCode);
        // Both answers are grants, so the listener gets 9 rather than the request code.
        assertEquals("[onResult[9]]", heard.toString());
    }

    @Test
    public void plainDenialReportsTheRequestCode() throws Exception {
        PermissionCheckUnity check = init();
        fromUnity(() -> check.CheckPermissions(new String[]{CAMERA, RECORD_AUDIO}));
        // A dialog still comes first even with no rationale due; this request uses code 8, which
        // the denial reports back unchanged.
        clickYes();
        ShadowActivity.PermissionsRequest request = answer(PackageManager.PERMISSION_DENIED);
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, request.requestedPermissions);
        assertEquals(8, request.requestCode);
        assertEquals("[onResult[8]]", heard.toString());
    }

    @Test
    public void denialAfterRationaleOffersTheSettings() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionCheckUnity check = init();
        check.CheckPermissions(new String[]{CAMERA});
        clickYes();
        answer(PackageManager.PERMISSION_DENIED);
        // A denial after a rationale brings up a second dialog, whose positive button opens the
        // app's details settings; the listener still gets the request code 7.
        assertEquals("Open settings?", shadowOf(clickYes()).getMessage());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app().getNextStartedActivity().getAction());

        check.CheckPermissions(new String[]{CAMERA});
        clickYes();
        answer(PackageManager.PERMISSION_DENIED);
        idle();
        // On the second round the negative button is pressed instead, and no settings activity is
        // started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(app().getNextStartedActivity());
        assertEquals("[onResult[7], onResult[7]]", heard.toString());
    }

    @Test
    public void everythingGrantedReportsNineWithoutDialog() {
        app().grantPermissions(CAMERA, RECORD_AUDIO);
        init().CheckPermissions(new String[]{CAMERA, RECORD_AUDIO});
        idle();
        // When nothing is missing, no dialog is shown and no request activity is started; the
        // listener gets 9 straight away.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(app().getNextStartedActivity());
        assertEquals("[onResult[9]]", heard.toString());
    }
}

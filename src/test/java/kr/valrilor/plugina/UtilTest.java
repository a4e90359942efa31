/*
 * Exercises Util's static helpers against Robolectric shadows: toasts are read back from
 * ShadowToast, dialogs are found through ShadowAlertDialog and clicked, and started activities are
 * taken from the application's queue. Answers meant for Unity are checked in the "Unity" log,
 * which UnityPlayer.UnitySendMessage writes as gameObject.method("message"). Dialog tests call the
 * Util method through fromUnity, then click and call idle() before reading any result.
 */
package kr.valrilor.plugina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UtilTest extends UnityTestBase {

    /**
     * Clicks the given button of the most recently shown dialog, so it must follow the call that
     * shows it; idle() runs after the click and before the caller checks the returned dialog or
     * the log.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void toastsShowTheText() {
        Util.ShowToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        Util.ShowToast("Long", Toast.LENGTH_LONG);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        Util.ShowToastTop("Top", Toast.LENGTH_SHORT);
        assertEquals("Top", ShadowToast.getTextOfLatestToast());
        // ShowToastTop pins the toast to the top edge and centres it horizontally.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void dialogButtonsAnswerUnity() throws Exception {
        fromUnity(() -> Util.ShowDialog("Quit?", "Really quit", "Yes", "No", "Game", "OnQuit"));
        assertEquals("Quit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Really quit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        fromUnity(() -> Util.ShowDialog("Quit?", "Really quit", "Yes", "No", "Game", "OnQuit"));
        // The negative button also dismisses the dialog.
        assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
        fromUnity(() -> Util.ShowDialog("t", "m", "Yes", "No", "Game", "OnYes", "OnNo"));
        click(AlertDialog.BUTTON_NEGATIVE);
        fromUnity(() -> Util.ShowDialog2("t", "m", "Yes", "No", "Game", "OnRate"));
        click(AlertDialog.BUTTON_NEGATIVE);
        fromUnity(() -> Util.ShowDialog2("t", "m", "Yes", "No", "Game", "OnRate"));
        click(AlertDialog.BUTTON_POSITIVE);
        fromUnity(() -> Util.ShowMessage("t", "m", "Ok", "Game", "OnOk"));
        click(AlertDialog.BUTTON_POSITIVE);
        // The expected log follows the clicks in order: the one-callback ShowDialog sends "1" for
        // the positive and "0" for the negative button, and the two-callback form sends an empty
        // message to OnNo. The two ShowDialog2 clicks leave only one OnRate entry between them,
        // and ShowMessage's button calls OnOk with an empty message.
        assertEquals("[Game.OnQuit(\"1\"), Game.OnQuit(\"0\"), Game.OnNo(\"\"), Game.OnRate(\"\"), Game.OnOk(\"\")]", logs("Unity").toString());
    }

    @Test
    public void settingsAndShareAreStarted() {
        Util.ShowAppSetting();
        Intent settings = app().getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opened is the details page of this app's own package, given as a
        // package: URI.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());

        Util.ShowShare("Share with", "Play with me");
        Intent chooser = app().getNextStartedActivity();
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // ShowShare wraps the text in a separate send intent carried as EXTRA_INTENT, while the
        // chooser itself carries the title.
        assertEquals("Play with me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void automaticTimeComesFromTheDevice() {
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        assertTrue(Util.isTimeAutomatic());
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        // isTimeAutomatic follows the global AUTO_TIME value: 1 gives true, 0 gives false.
        assertFalse(Util.isTimeAutomatic());
    }

    @Test
    public void hiddenPlusButtonIsInitialisedWithTheUrl() {
        Util.CreatePlusButton("http://example.com/game");
        assertEquals("http://example.com/game", Util.plusOneButton.getTag());
        // CreatePlusButton keeps the URL as the button's tag but leaves the button GONE.
        assertEquals(View.GONE, Util.plusOneButton.getVisibility());
    }
}

/*
 * Gives Unity scripts static helpers for Android UI and device queries: toasts, modal dialogs, a
 * share chooser, the app's settings page, and checks for automatic time and a back key. Every
 * helper acts on UnityPlayer.currentActivity. The toast and dialog helpers build their views
 * inside runOnUiThread, so they can be called from a thread other than the UI thread. Dialogs
 * report button presses with UnityPlayer.UnitySendMessage to a named game object and method, all
 * wrap the activity in the theme from GetTheme, and every toast has its text centered by
 * centerText.
 */
package kr.valrilor.plugina;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.unity3d.player.UnityPlayer;

public class Util {

    /**
     * Builds a hidden (GONE) +1 button for _url inside a new RelativeLayout, bottom-centered with
     * a 50-pixel bottom margin, and keeps the button in plusOneButton.
     */
    public static void CreatePlusButton(String _url) {
        Activity act = UnityPlayer.currentActivity;
        RelativeLayout layout = new RelativeLayout(act);

        plusOneButton = new PlusOneButton(act);
        plusOneButton.setAnnotation(2);
        plusOneButton.setSize(2);
        plusOneButton.setVisibility(View.GONE);

        RelativeLayout.LayoutParams plusButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        plusButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        plusButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        plusButtonParams.bottomMargin = 50;

        plusOneButton.initialize(_url, 0);

        layout.addView(plusOneButton, plusButtonParams);
    }

    /**
     * Set by CreatePlusButton; null until that has run.
     */
    public static PlusOneButton plusOneButton;


    /**
     * Short toast with centered text, built on the UI thread because a Toast needs a thread with a
     * looper.
     */
    public static void ShowToast(final String message) {
        final Activity act = UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(act, message, Toast.LENGTH_SHORT);
                centerText(toast.getView());
                toast.show();
            }
        });
    }

    /**
     * _duration goes straight to Toast.makeText, so it is expected to be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void ShowToast(final String _message, final int _duration) {
        final Activity act = UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(act, _message, _duration);
                centerText(toast.getView());
                toast.show();
            }
        });
    }

    public static void ShowToastTop(final String _message, final int _duration) {
        final Activity act = UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(act, _message, _duration);
                centerText(toast.getView());
                // Set after centering the text; places the toast at the top center with no offset
                // instead of the default position.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Walks the view tree depth first and centers every TextView it finds. A null view matches
     * neither instanceof test, so nothing happens.
     */
    private static void centerText(View view) {
        if (view instanceof TextView)
            ((TextView) view).setGravity(Gravity.CENTER);
        else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int n = group.getChildCount();
            for (int i = 0; i < n; ++i) {
                centerText(group.getChildAt(i));
            }
        }
    }


    /**
     * Modal two-button dialog: with setCancelable(false) only a button closes it. Both buttons
     * call the same Unity method, passing "1" for yes and "0" for no.
     */
    public static void ShowDialog(
            final String _title,
            final String _message,
            final String yesButtonText,
            final String noButtonText,
            final String callbackTarget,
            final String callbackMethod) {

        final Activity act = UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder d = new AlertDialog.Builder(new ContextThemeWrapper(act, GetTheme()));
                d.setTitle(_title);
                d.setMessage(_message);
                d.setCancelable(false);

                d.setPositiveButton(yesButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(callbackTarget, callbackMethod, "1");
                    }
                });

                d.setNegativeButton(noButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(callbackTarget, callbackMethod, "0");
                    }
                });

                d.create().show();
            }
        });
    }

    /**
     * Like the six-argument ShowDialog, but each button calls its own Unity method, with an empty
     * string as the message.
     */
    public static void ShowDialog(
            final String _title,
            final String _message,
            final String yesButtonText,
            final String noButtonText,
            final String callbackTarget,
            final String callbackMethodYes,
            final String callbackMethodNo) {

        final Activity act = UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder d = new AlertDialog.Builder(new ContextThemeWrapper(act, GetTheme()));
                d.setTitle(_title);
                d.setMessage(_message);
                d.setCancelable(false);

                d.setPositiveButton(yesButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(callbackTarget, callbackMethodYes, "");
                    }
                });

                d.setNegativeButton(noButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(callbackTarget, callbackMethodNo, "");
                    }
                });

                d.create().show();
            }
        });
    }

    /**
     * Only the yes button reaches Unity; the no button just dismisses the dialog without a
     * callback.
     */
    public static void ShowDialog2(final String _title, final String _message, final String yesButtonText, final String noButtonText, final String callbackTarget, final String callbackMethod) {

        final Activity act = UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder d = new AlertDialog.Builder(new ContextThemeWrapper(act, GetTheme()));
                d.setTitle(_title);
                d.setMessage(_message);
                d.setCancelable(false);

                d.setPositiveButton(yesButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(callbackTarget, callbackMethod, "");
                    }
                });

                d.setNegativeButton(noButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                d.create().show();
            }
        });
    }

    /**
     * Single-button message; since the dialog can't be cancelled, it closes only through that
     * button, which calls back into Unity with an empty message.
     */
    public static void ShowMessage(
            final String _title,
            final String _message,
            final String yesButtonText,
            final String callbackTarget,
            final String callbackMethod) {

        final Activity act = UnityPlayer.currentActivity;

        act.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder d = new AlertDialog.Builder(new ContextThemeWrapper(act, GetTheme()));
                d.setTitle(_title);
                d.setMessage(_message);
                d.setCancelable(false);

                d.setPositiveButton(yesButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(callbackTarget, callbackMethod, "");
                    }
                });

                d.create().show();
            }
        });
    }

    /**
     * Material light dialog theme on API 21 and later, Holo dialog before that.
     */
    @SuppressLint("InlinedApi")
    private static int GetTheme() {
        int theme = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop +
            theme = android.R.style.Theme_Material_Light_Dialog;
        } else {
            theme = android.R.style.Theme_Holo_Dialog;
        }
        return theme;
    }

    /**
     * Opens the system settings page for this app's package; FLAG_ACTIVITY_NEW_TASK starts it in
     * its own task.
     */
    public static void ShowAppSetting() {
        Activity act = UnityPlayer.currentActivity;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", act.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
    }

    /**
     * True only when the automatic time setting reads 1; an unset value falls back to 0 and gives
     * false. From API 17 the setting is read from Settings.Global, earlier from Settings.System.
     */
    public static boolean isTimeAutomatic() {
        Activity act = UnityPlayer.currentActivity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return Settings.Global.getInt(act.getContentResolver(),
                    Settings.Global.AUTO_TIME, 0) == 1;
        else
            return Settings.System.getInt(act.getContentResolver(),
                    Settings.System.AUTO_TIME, 0) == 1;

    }

    /**
     * True when the device's key character maps include KEYCODE_BACK.
     */
    public static boolean ExistBackKey() {
        return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Offers _msg as plain text to apps handling ACTION_SEND, through a chooser titled _title.
     */
    public static void ShowShare(String _title,String _msg) {

        Activity act = UnityPlayer.currentActivity;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, _msg);
        sendIntent.setType("text/plain");
        act.startActivity(Intent.createChooser(sendIntent, _title));

    }

}

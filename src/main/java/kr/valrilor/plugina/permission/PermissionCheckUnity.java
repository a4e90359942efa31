/*
 * Checks and requests Android runtime permissions for a Unity game and reports the outcome as
 * numeric codes. Init must run first, capturing the current Unity activity, the dialog texts and
 * the two listeners. Until it has run, CheckPermissions, CheckPermission and the request methods
 * do nothing, return false or null, or report onFailed. CheckPermissions explains the denied
 * permissions in a dialog whose button starts PermissionRequestActivity, which makes the system
 * request and reports 7, 8 or 9 through the static resultListener. The static strings and
 * resultListener are shared with that activity, so a later Init on any instance changes what it
 * shows and whom it calls.
 */
package kr.valrilor.plugina.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import kr.valrilor.plugina.D;

public class PermissionCheckUnity {

    public PermissionCheckUnity() {
        Log.d("PermissionCheck", "Create class");
    }

    /**
     * _title and _msg are the explain dialog's text and _btn its button label; _lastMessage,
     * _btnPositive and _btnNegative are read by PermissionRequestActivity for the dialog it shows
     * when a code-7 request is denied.
     */
    public void Init(
            String _title, String _msg, String _btn,
            String _lastMessage, String _btnPositive, String _btnNegative,
            PermissionCheckListener check, PermissionResultListener result
    ) {
        currentActivity = UnityPlayer.currentActivity;

        strTitle = _title;
        strMessage = _msg;
        strBtn = _btn;
        strLastMessage = _lastMessage;
        strBtnPositive = _btnPositive;
        strBtnNegative = _btnNegative;

        checkListener = check;
        resultListener = result;

        Log.d("PermissionCheck", "Initialize Permission Check");
    }

    /**
     * Example: with CAMERA and RECORD_AUDIO both denied and a rationale advised for CAMERA, one
     * dialog asks for both under code 7; with a rationale advised for neither, it uses code 8.
     * With only CAMERA denied, the dialog asks for that one alone. When nothing is denied it
     * reports 9 at once, without a dialog.
     */
    public void CheckPermissions(String[] permissions) {
        if (currentActivity != null) {

            deniedPermissions = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(currentActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }

            if (deniedPermissions.size() > 0) {
                needExplainPermissions = new ArrayList<String>();
                for (String perm : deniedPermissions) {
                    if (shouldShowRequestPermissionRationale(perm)) {
                        needExplainPermissions.add(perm);
                    }
                }
                if (needExplainPermissions.size() > 0) {
                    if (deniedPermissions.size() > 1) {
                        // With several permissions denied, every one is requested, not just those
                        // that need a rationale.
                        String[] needs = new String[deniedPermissions.size()];
                        needs = deniedPermissions.toArray(needs);
                        ShowExplainDialog(7, needs, strTitle, strMessage);
                    } else {
                        ShowExplainDialog(7, needExplainPermissions.get(0), strTitle, strMessage);
                    }
                } else {
                    if (deniedPermissions.size() > 1) {
                        String[] denineds = new String[deniedPermissions.size()];
                        denineds = deniedPermissions.toArray(denineds);
                        ShowExplainDialog(8, denineds, strTitle, strMessage);
                    } else {
                        ShowExplainDialog(8, deniedPermissions.get(0), strTitle, strMessage);
                    }
                }
                // The dialog scheduled above holds its own array or string, so clearing the lists
                // here does not change what it requests.
                Clear();
            } else {
                resultListener.onResult(9);
                Clear();
            }
        }
    }

    /**
     * Empties and nulls both working lists; each is null-checked, so calling it twice or before
     * any check does nothing.
     */
    public void Clear() {
        if (deniedPermissions != null) {
            deniedPermissions.clear();
            deniedPermissions = null;
        }
        if (needExplainPermissions != null) {
            needExplainPermissions.clear();
            needExplainPermissions = null;
        }
    }

    /**
     * Like the single-permission version, this one is posted to the UI thread, so it may be called
     * from Unity's thread.
     */
    public void ShowExplainDialog(final int requestCode, final String[] permissions, final String title, final String message) {
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setTitle(title).setMessage(message)
                        .setPositiveButton(strBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Only a positive button is set; closing the dialog any other way
                                // requests nothing.
                                RequestPermissions(permissions, requestCode);
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Single-permission form: the button sends one permission to PermissionRequestActivity under
     * the given code.
     */
    public void ShowExplainDialog(final int requestCode, final String permission, final String title, final String message) {
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setTitle(title).setMessage(message)
                        .setPositiveButton(strBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                RequestPermission(permission, requestCode);
                            }
                        });
                builder.create().show();
            }
        });

    }

    /**
     * Reports through checkListener instead of returning: onFailed when Init has not set an
     * activity, onAlready when granted, otherwise onExplain or onNonExplain according to the
     * rationale advice. A null checkListener silences all four, and this path requests nothing.
     */
    public void CheckPermission(String permission, int requestCode) {
        if (currentActivity != null) {
            if (ContextCompat.checkSelfPermission(currentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    if (checkListener != null) {
                        checkListener.onExplain(requestCode, permission);
                    }
                    Log.d("PermissionCheck", "Need Permission Explain");
                } else {
                    if (checkListener != null) {
                        checkListener.onNonExplain(requestCode, permission);
                    }
                    Log.d("PermissionCheck", "Not need Permission Explain");
                }
            } else {
                if (checkListener != null) {
                    checkListener.onAlready(requestCode, permission);
                }
            }
        } else {
            if (checkListener != null) {
                checkListener.onFailed(requestCode, permission, "Current Activity is null.");
            }
        }
    }

    /**
     * Returns true when the permission is not granted; false when it is granted or when there is
     * no activity.
     */
    public boolean CheckPermission(String permission) {
        if (currentActivity != null) {
            return (ContextCompat.checkSelfPermission(currentActivity, permission) != PackageManager.PERMISSION_GRANTED);
        }
        return false;
    }

    /**
     * Returns the entries not yet granted, in input order: an empty array when all are granted,
     * null when there is no activity.
     */
    public String[] DeninedPermissions(String permissions[]) {
        String[] denineds = null;
        if (currentActivity != null) {
            ArrayList<String> deniedPermissions = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(currentActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            denineds = new String[deniedPermissions.size()];
            denineds = deniedPermissions.toArray(denineds);
            deniedPermissions.clear();
        }
        return denineds;
    }

    /**
     * Puts glue only between entries: glue ", " and {a, b, c} give "a, b, c".
     */
    String JoinString(String glue, String[] values) {
        String result = "";
        for (int i = 0; i < values.length; i++)
            if (i == 0)
                result += values[i];
            else
                result += (glue + values[i]);
        return result;
    }

    /**
     * Starts PermissionRequestActivity, whose onCreate reads these three extras and branches on
     * RequestType; without an activity nothing happens.
     */
    public void RequestPermission(String permission, int requestCode) {
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, PermissionRequestActivity.class);
            intent.putExtra("RequestType", D.PERMISSION_SINGLE);
            intent.putExtra("Permission", permission);
            intent.putExtra("requestCode", requestCode);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * Multi-permission form; the activity drops any permission already granted before asking.
     */
    public void RequestPermissions(String[] permissions, int requestCode) {
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, PermissionRequestActivity.class);
            intent.putExtra("RequestType", D.PERMISSION_MULTI);
            intent.putExtra("Permissions", permissions);
            intent.putExtra("requestCode", requestCode);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * True when Android advises showing a rationale, as after the user has denied the permission
     * once.
     */
    boolean shouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission);
    }

    /**
     * Same as the single-permission ShowExplainDialog, except that the button is labeled OK
     * instead of using the Init text.
     */
    public void ShowDialog(final int requestCode, final String permission, final String title, final String message) {
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setTitle(title).setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                RequestPermission(permission, requestCode);
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Set only by Init; each method that checks it treats null as not initialized.
     */
    private Activity currentActivity;

    /**
     * Static so PermissionRequestActivity can read the texts without a reference to this object.
     */
    public static String strTitle;
    private static String strMessage;

    private static String strBtn;

    public static String strLastMessage;
    public static String strBtnPositive;
    public static String strBtnNegative;

    private ArrayList<String> deniedPermissions;
    private ArrayList<String> needExplainPermissions;

    private PermissionCheckListener checkListener;
    /**
     * Static and public so PermissionRequestActivity can report results; each Init call replaces
     * it.
     */
    public static PermissionResultListener resultListener;
}

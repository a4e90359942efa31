/*
 * Hosts the system permission prompt started by PermissionCheckUnity and turns its answer into a
 * result code. onCreate reads the request type, code and permission names from the intent and asks
 * the system. onRequestPermissionsResult then reports through PermissionCheckUnity's static
 * resultListener and finishes. A denial under code 7 instead shows a dialog on the Unity activity
 * offering the app settings page, and both of its buttons report 7.
 */
package kr.valrilor.plugina.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import kr.valrilor.plugina.D;
import kr.valrilor.plugina.Util;

public class PermissionRequestActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int requestType = intent.getExtras().getInt("RequestType");
        int requestCode = intent.getExtras().getInt("requestCode");

        // A RequestType matching neither value asks for nothing and leaves the activity open.
        if (requestType == D.PERMISSION_SINGLE) {
            String permission = intent.getExtras().getString("Permission");
            RequestPermission(permission, requestCode);
        } else if (requestType == D.PERMISSION_MULTI) {
            String[] permissions = intent.getExtras().getStringArray("Permissions");
            RequestPermissions(permissions, requestCode);
        }
    }

    void RequestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    /**
     * Asks only for permissions still denied when this runs; if none are left, the array passed on
     * is empty.
     */
    void RequestPermissions(String[] permissions, int requestCode) {
        ArrayList<String> deniedPermissions = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        String[] denineds = new String[deniedPermissions.size()];
        denineds = deniedPermissions.toArray(denineds);
        ActivityCompat.requestPermissions(this, denineds, requestCode);
        deniedPermissions.clear();
    }

    /**
     * Stops at the first denied entry. Under code 7 the activity finishes and the settings dialog
     * appears; under any other code, such as 8, that code goes to resultListener. With every entry
     * granted, or an empty result, it reports 9.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionCheckUnity.resultListener != null) {

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (7 == requestCode) {
                        // Finished before the dialog is built; the dialog uses the Unity
                        // activity's context, not this one's.
                        finish();
                        ShowDialog2(
                                PermissionCheckUnity.strTitle,
                                PermissionCheckUnity.strLastMessage,
                                PermissionCheckUnity.strBtnPositive,
                                PermissionCheckUnity.strBtnNegative);
                        return;
                    } else {
                        PermissionCheckUnity.resultListener.onResult(requestCode);
                        finish();
                        return;
                    }
                }
            }
            PermissionCheckUnity.resultListener.onResult(9);
            finish();
        } else {
            finish();
        }
    }

    /**
     * The dialog can't be cancelled, so it closes only through a button, and each button reports
     * 7. The positive one first opens the app's settings page.
     */
    public void ShowDialog2(final String _title, final String _message, final String yesButtonText, final String noButtonText) {

        AlertDialog.Builder d = new AlertDialog.Builder(
                new ContextThemeWrapper(UnityPlayer.currentActivity, GetTheme()));
        d.setTitle(_title);
        d.setMessage(_message);
        d.setCancelable(false);

        d.setPositiveButton(yesButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Util.ShowAppSetting();
                PermissionCheckUnity.resultListener.onResult(7);
                dialog.dismiss();
                finish();
            }
        });

        d.setNegativeButton(noButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionCheckUnity.resultListener.onResult(7);
                dialog.dismiss();
                finish();
            }
        });

        d.create().show();

    }


    /**
     * Same theme choice as Util's dialogs: Material light from API 21, Holo before.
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
}

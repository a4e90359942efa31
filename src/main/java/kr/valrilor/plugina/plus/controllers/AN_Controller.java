/*
 * Shows a Google +1 button over the current Unity activity. On the UI thread, where views must be
 * touched, it inflates the +1 layout and adds it as an extra content view. It then initializes the
 * button found in that layout with the URL and request code, and applies the size and annotation.
 */
package kr.valrilor.plugina.plus.controllers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.plus.PlusOneButton;
import com.unity3d.player.UnityPlayer;

import kr.valrilor.plugina.R;

public class AN_Controller {

    /**
     * Replaced by each createPlusButton call.
     */
    private static PlusOneButton plusButton;
    private static Activity mActivity;

    private static final int PLUS_ONE_REQUEST_CODE = 0;

    public static void createPlusButton(final int id, final String url, final int size, final int annotation) {
        mActivity = UnityPlayer.currentActivity;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LayoutInflater inflater = mActivity.getLayoutInflater();
                View view = inflater.inflate(R.layout.layout_plusone, null);
                // Full-width, full-height params make the added layout cover the whole content
                // area.
                ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mActivity.addContentView(view, param);
                plusButton = mActivity.findViewById(R.id.plus_one_button);
                plusButton.initialize(url, PLUS_ONE_REQUEST_CODE);
                plusButton.setSize(size);
                plusButton.setAnnotation(annotation);
            }
        });
    }
}

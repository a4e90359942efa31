/*
 * Builds a PlusOneButton for the given URL inside a full-screen FrameLayout laid over the current
 * Unity activity. The caller can then place it by gravity or by pixel margins, show or hide it,
 * and re-initialize it. The button and its layout params are created in the constructor's
 * UI-thread task and kept in fields that every later task reads and rewrites. The gravity and
 * position calls therefore share one params object, and whichever runs last wins.
 */
package kr.valrilor.plugina.plus.models;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.plus.PlusOneButton;
import com.unity3d.player.UnityPlayer;

/**
 * One +1 button over the Unity activity. Every step is posted to the UI thread, so calls made
 * right after the constructor act on the button it creates.
 */
public class AN_PlusOneButton {

    /**
     * Passed as the activity request code each time the button is initialized, here and in
     * Refresh.
     */
    private static final int PLUS_ONE_REQUEST_CODE = 0;

    private final int id;
    private final String url;
    private final Activity mActivity;
    private PlusOneButton plusButton;
    private FrameLayout.LayoutParams params;

    public AN_PlusOneButton(final int id, final String url, final int buttonSize, final int annotation) {
        this.id = id;
        this.url = url;
        // The activity is read once, so the button stays on the activity that was current at
        // construction.
        mActivity = UnityPlayer.currentActivity;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The wrapper fills the screen, so gravity and margins place the button relative
                // to the whole activity.
                FrameLayout layout = new FrameLayout(mActivity);
                plusButton = new PlusOneButton(mActivity);
                plusButton.initialize(url, PLUS_ONE_REQUEST_CODE);
                plusButton.setSize(buttonSize);
                plusButton.setAnnotation(annotation);
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.addView(plusButton, params);
                mActivity.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void setGravity(final int gravity) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                params.gravity = gravity;
                plusButton.setLayoutParams(params);
            }
        });
    }

    /**
     * Gravity values are bit flags, so for example Gravity.BOTTOM | Gravity.RIGHT asks for the
     * bottom right corner.
     */
    public void setGravity(int vertical, int horizontal) {
        setGravity(vertical | horizontal);
    }

    public void SetPosition(final int x, final int y) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Gravity is reset to top-left so the margins count from the top-left corner; any
                // gravity set earlier is lost.
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.leftMargin = x;
                params.topMargin = y;
                plusButton.setLayoutParams(params);
            }
        });
    }

    public void Show() {
        setVisibility(View.VISIBLE);
    }

    public void Hide() {
        // GONE, unlike INVISIBLE, also frees the space the button took in the layout.
        setVisibility(View.GONE);
    }

    private void setVisibility(final int visibility) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                plusButton.setVisibility(visibility);
            }
        });
    }

    public void Refresh() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                plusButton.initialize(url, PLUS_ONE_REQUEST_CODE);
            }
        });
    }

    @Override
    public String toString() {
        return "AN_PlusOneButton id: " + id + " url: " + url;
    }
}

// Stand-in for Unity's activity (Unity is the host and is not rebuilt here): it only makes itself
// the activity that the plugin works on, as Unity's own activity does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

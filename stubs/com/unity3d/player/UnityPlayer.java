// Stand-in for Unity's player class (Unity is the host and is not rebuilt here): it holds the
// activity Unity shows and logs the messages the plugin sends back to Unity's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    /** Read by the plugin directly and, in DrawableToUnity, by reflection under this name. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(\"" + message + "\")");
    }
}

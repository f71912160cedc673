/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here). Each message the
 * app sends to the game is logged under the tag "Unity", so that a run prints it and a test reads it.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String object, String method, String value) {
        // It only logs; no game object receives it.
        Log.i(TAG, object + "." + method + ": " + value);
    }
}

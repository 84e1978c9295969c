/*
 * Stand-in for the Unity engine's UnityPlayer (com.unity3d.player), which only the Unity host
 * program supplies. UnitySendMessage logs what the game would receive, so runs and tests can read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}

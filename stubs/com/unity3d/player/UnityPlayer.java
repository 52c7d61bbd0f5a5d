/*
 * Stand-in for the Unity engine's UnityPlayer, which hosts the game and can't be had here. It
 * keeps the activity that runs the game and logs each message sent to the game instead of
 * delivering it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + "(" + arg + ")");
    }
}

// Stand-in for Unity's player (the engine can't be had here): only the members the plug-in calls.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Prints the call as the game would receive it. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Unity delivers this to the game object's method; this stub only prints it.
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}

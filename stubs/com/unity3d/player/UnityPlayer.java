// Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which the Unity engine brings to a
// real build. It holds the current activity and hands each message for the C# side to the log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	/** Log tag under which every message sent to Unity is written. */
	public static final String TAG = "Unity";

	public static Activity currentActivity;

	/** Writes "object.method: message" to the log, the receiving end of the Unity side here. */
	public static void UnitySendMessage(String object, String method, String message) {
		Log.i(TAG, object + "." + method + ": " + message);
	}
}

// Stand-in for Unity's native player activity (com.unity3d.player.UnityPlayerNativeActivity),
// which the Unity engine brings to a real build; it behaves as UnityPlayerActivity.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}

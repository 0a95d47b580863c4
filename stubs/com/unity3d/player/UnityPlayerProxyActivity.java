// Stand-in for Unity's proxy activity (the engine can't be had here): an empty Activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unity's proxy activity starts the player activity; this one does nothing.
 */
public class UnityPlayerProxyActivity extends Activity {
}

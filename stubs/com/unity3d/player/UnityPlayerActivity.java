/*
 * Stand-in for Unity's player activity (Unity's classes.jar is on no registry and the engine is
 * not rebuilt): a plain activity the game's activity extends.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

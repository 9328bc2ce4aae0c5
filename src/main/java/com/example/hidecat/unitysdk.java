package com.example.hidecat;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's Unity activity.
 */
public class unitysdk extends UnityPlayerActivity {
}

/*
 * Stand-in for Unity's player (Unity's classes.jar is on no registry and the engine is not
 * rebuilt): UnitySendMessage logs each message and keeps it, as the game's scene would receive it.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Each message sent to the game, as {object, method, text}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String text) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + text + ")");
        messages.add(new String[] {gameObject, method, text});
    }
}

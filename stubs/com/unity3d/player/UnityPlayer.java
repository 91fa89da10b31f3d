// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: the game engine is not here,
// so each message sent to a game object is logged and recorded for the host example and tests.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Every message received, as "gameObject.method: message", in order. */
    public static final List<String> received = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + ": " + message;
        synchronized (received) {
            received.add(line);
        }
        Log.i("UnityPlayer", line);
    }
}

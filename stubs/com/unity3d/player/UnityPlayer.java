// Stand-in for the Unity engine's player: UnitySendMessage prints each message the app sends to Unity and keeps it.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as "object.method(message)", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Only records and prints the message, where Unity's player calls the named method on a
     * GameObject of that name.
     */
    public static synchronized void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        messages.add(line);
        System.out.println("[unity] " + line);
    }
}

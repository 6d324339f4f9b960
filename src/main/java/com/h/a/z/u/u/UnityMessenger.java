/*
 * Every message from the SDK to Unity goes through Send, so changing OBJECT redirects all of them,
 * and the scene must contain a game object with that name.
 */
package com.h.a.z.u.u;

import com.unity3d.player.UnityPlayer;

/**
 * Passes the SDK's answers and events to the Unity side: each is a call of a method of the game
 * object OBJECT with one string.
 */
public class UnityMessenger {

    public static final String OBJECT = "Facade4Unity";

    private UnityMessenger() {
    }

    public static void Send(String method, String msg) {
        UnityPlayer.UnitySendMessage(OBJECT, method, msg);
    }
}

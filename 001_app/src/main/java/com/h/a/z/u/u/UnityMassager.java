package com.h.a.z.u.u;

/** Sends a message to Unity. */
public final class UnityMassager {
    private UnityMassager() {
    }

    public static void Send(String method, String msg) {
        System.out.println("[unity] " + method + "(" + msg + ")");
    }
}

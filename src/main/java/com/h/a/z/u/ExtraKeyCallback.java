/*
 * Forwards a cloud answer to Unity unchanged, under the OnIvyExtraKey message, and keeps no state
 * between calls.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends an extra value from the cloud in one language to Unity as OnIvyExtraKey.
 */
class ExtraKeyCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyExtraKey", data);
    }
}

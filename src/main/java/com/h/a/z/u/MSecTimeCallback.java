/*
 * The time string goes through UnityMessenger unchanged and is never turned into a number here.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the cloud's time in milliseconds to Unity as OnIvyMSecTime.
 */
class MSecTimeCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyMSecTime", data);
    }
}

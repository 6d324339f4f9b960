/*
 * The answer to a name submission goes unchanged through UnityMessenger.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the cloud's answer to a new name to Unity as OnIvySubmitName.
 */
class SubmitNameCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvySubmitName", data);
    }
}

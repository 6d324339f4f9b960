/*
 * Passes the cloud's answer text to Unity unchanged under OnIvyHasNewMail, keeping no state.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends whether the player has unread mail to Unity as OnIvyHasNewMail.
 */
class HasNewMailCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyHasNewMail", data);
    }
}

/*
 * The string naming the mail marked read goes unchanged through UnityMessenger.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the mail that was marked read to Unity as OnIvyVerifyMail.
 */
class VerifyMailCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyVerifyMail", data);
    }
}

package com.h.a.z.u;

import com.h.a.z.u.u.UnityMassager;

/**
 * Sends the mail that was marked read to Unity as OnIvyVerifyMail.
 */
class VerifyMailCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMassager.Send("OnIvyVerifyMail", data);
    }
}

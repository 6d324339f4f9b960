package com.h.a.z.u;

import com.h.a.z.u.u.UnityMassager;

/**
 * Sends a page of the player's mail to Unity as OnIvyMail.
 */
class MailCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMassager.Send("OnIvyMail", data);
    }
}

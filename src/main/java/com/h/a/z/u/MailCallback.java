/*
 * The mail page string is passed untouched through UnityMessenger for Unity to parse.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends a page of the player's mail to Unity as OnIvyMail.
 */
class MailCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyMail", data);
    }
}

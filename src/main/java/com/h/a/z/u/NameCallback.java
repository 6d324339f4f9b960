/*
 * The name string from Facade's callback goes unchanged to Unity through UnityMessenger.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the player's name kept in the cloud to Unity as OnIvyName.
 */
class NameCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyName", data);
    }
}

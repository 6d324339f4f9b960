/*
 * The notice string is passed as is through UnityMessenger, and nothing is stored.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the cloud's notice to Unity as OnIvyNotice.
 */
class NoticeCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyNotice", data);
    }
}

/*
 * Forwards a cloud answer to Unity unchanged, under the OnIvyExtra message, keeping no state.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends an extra value from the cloud to Unity as OnIvyExtra.
 */
class ExtraCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyExtra", data);
    }
}

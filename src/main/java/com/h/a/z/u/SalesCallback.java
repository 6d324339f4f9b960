/*
 * The sales page string goes unchanged through UnityMessenger for Unity to parse.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends a page of the cloud's sales to Unity as OnIvySales.
 */
class SalesCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvySales", data);
    }
}

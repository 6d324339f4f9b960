package com.h.a.z.u;

import com.h.a.z.u.u.UnityMassager;

/**
 * Sends a page of the cloud's sales to Unity as OnIvySales.
 */
class SalesCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMassager.Send("OnIvySales", data);
    }
}

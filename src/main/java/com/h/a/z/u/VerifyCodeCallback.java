/*
 * The redeem-code answer, reward included, goes as one unparsed string through UnityMessenger.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the cloud's answer to a redeem code (with its reward) to Unity as OnIvyVerifyCode.
 */
class VerifyCodeCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyVerifyCode", data);
    }
}

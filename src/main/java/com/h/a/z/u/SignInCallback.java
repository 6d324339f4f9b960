/*
 * The sign-in answer string goes untouched through UnityMessenger, and Unity does any parsing.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the cloud's answer to a sign-in (uid and name) to Unity as OnIvySignIn.
 */
class SignInCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvySignIn", data);
    }
}

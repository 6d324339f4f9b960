/*
 * The answer to a score submission goes unchanged through UnityMessenger.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the cloud's answer to a score to Unity as OnIvySubmitScore.
 */
class SubmitScoreCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvySubmitScore", data);
    }
}

/*
 * Passes the answer text to Unity unchanged under OnIvyFeedback; the class holds no state.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the cloud's answer to a feedback to Unity as OnIvyFeedback.
 */
class FeedbackCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyFeedback", data);
    }
}

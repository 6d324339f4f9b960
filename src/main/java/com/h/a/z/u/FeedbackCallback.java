package com.h.a.z.u;

import com.h.a.z.u.u.UnityMassager;

/**
 * Sends the cloud's answer to a feedback to Unity as OnIvyFeedback.
 */
class FeedbackCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMassager.Send("OnIvyFeedback", data);
    }
}

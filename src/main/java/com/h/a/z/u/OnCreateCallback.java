/*
 * Tells Unity that the SDK set-up has finished by passing Facade's data string through
 * UnityMessenger; the constructor keeps the OnCreateRunnable it is given.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends that the SDK is set up (the data is empty) to Unity as OnCreateFinish.
 */
class OnCreateCallback implements Facade.ICallbackListener {
    private final OnCreateRunnable task;

    OnCreateCallback(OnCreateRunnable task) {
        this.task = task;
    }

    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnCreateFinish", data);
    }
}

/*
 * Each purchase result string from Facade goes unchanged through UnityMessenger; an instance is
 * built with an OnCreateRunnable, which it keeps in a final field.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends each purchase's result, "sku|1" when paid and "sku|0" when not, to Unity as OnPaymentResult.
 */
class OnCreatePaymentCallback implements Facade.ICallbackListener {
    private final OnCreateRunnable task;

    OnCreatePaymentCallback(OnCreateRunnable task) {
        this.task = task;
    }

    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnPaymentResult", data);
    }
}

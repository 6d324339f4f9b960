/*
 * The achievements string from Facade's callback goes to UnityMessenger as is, with no parsing on
 * this side.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the player's achievements to Unity as OnLoadAchievements.
 */
class LoadAchievementsCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnLoadAchievements", data);
    }
}

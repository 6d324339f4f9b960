package com.h.a.z.u;

import com.h.a.z.u.u.UnityMassager;

/**
 * Sends the player's achievements to Unity as OnLoadAchievements.
 */
class LoadAchievementsCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMassager.Send("OnLoadAchievements", data);
    }
}

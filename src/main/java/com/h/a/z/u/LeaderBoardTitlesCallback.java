/*
 * Each callback's string goes as is through UnityMessenger; no parsing, no checking and no state
 * happen here.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the titles of every cloud leaderboard to Unity as OnIvyLeaderBoardTitles.
 */
class LeaderBoardTitlesCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyLeaderBoardTitles", data);
    }
}

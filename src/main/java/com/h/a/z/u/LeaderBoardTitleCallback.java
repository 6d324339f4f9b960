/*
 * Facade calls this listener with the answer string, and UnityMessenger hands it on unchanged, so
 * Unity does any parsing.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends a cloud leaderboard's title to Unity as OnIvyLeaderBoardTitle.
 */
class LeaderBoardTitleCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyLeaderBoardTitle", data);
    }
}

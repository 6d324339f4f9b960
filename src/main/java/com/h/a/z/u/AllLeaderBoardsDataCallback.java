package com.h.a.z.u;

import com.h.a.z.u.u.UnityMassager;

/**
 * Sends a page of every cloud leaderboard to Unity as OnIvyAllLeaderBoardsData.
 */
class AllLeaderBoardsDataCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMassager.Send("OnIvyAllLeaderBoardsData", data);
    }
}

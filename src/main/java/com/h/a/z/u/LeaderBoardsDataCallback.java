/*
 * The page string is passed on unchanged through UnityMessenger, and any paging or format is for
 * Unity's receiver.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends a page of one cloud leaderboard to Unity as OnIvyLeaderBoardsData.
 */
class LeaderBoardsDataCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyLeaderBoardsData", data);
    }
}

/*
 * The count string from the callback goes straight to UnityMessenger and is never turned into a
 * number here.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends the count of entries in a cloud leaderboard to Unity as OnIvyLeaderBoardsCount.
 */
class LeaderBoardsCountCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyLeaderBoardsCount", data);
    }
}

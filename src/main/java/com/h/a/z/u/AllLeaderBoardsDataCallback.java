/*
 * Passes the callback's data string to Unity unchanged, under the message
 * OnIvyAllLeaderBoardsData.
 */
package com.h.a.z.u;

import com.h.a.z.u.u.UnityMessenger;

/**
 * Sends a page of every cloud leaderboard to Unity as OnIvyAllLeaderBoardsData.
 */
class AllLeaderBoardsDataCallback implements Facade.ICallbackListener {
    @Override
    public void callback(String data) {
        UnityMessenger.Send("OnIvyAllLeaderBoardsData", data);
    }
}

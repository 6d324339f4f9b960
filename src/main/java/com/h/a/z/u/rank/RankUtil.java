/*
 * Holds only the listener, which receives a success flag and the answer string.
 */
package com.h.a.z.u.rank;

/**
 * Rank submissions: Facade.setRank reports each one's answer to these listeners.
 */
public class RankUtil {

    public interface IRankResultListener {
        void onResult(boolean success, String data);
    }
}

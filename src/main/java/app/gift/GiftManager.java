/*
 * Opens the SDK's more-games page through the Facade singleton.
 */
package app.gift;

import com.h.a.z.u.Facade;

/** The "more games" banner of the title opens the SDK's more-games page. */
public final class GiftManager {
    public static void showMoreGames() {
        Facade.Instance().showMoreGame();
    }
}

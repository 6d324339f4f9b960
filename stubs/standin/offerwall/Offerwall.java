// Stand-in for the offerwall service (free coin, boost): it prints and keeps what it is asked; coins are earned only through earn().
package standin.offerwall;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Offerwall {
    public static final List<String> calls = new ArrayList<>();
    private static boolean ready;
    private static int earned;

    private Offerwall() {
    }

    private static void call(String what) {
        calls.add(what);
        System.out.println("[offerwall] " + what);
    }

    public static synchronized void init(Context context) {
        ready = true;
        call("init");
    }

    public static synchronized boolean isAvailable() {
        return ready;
    }

    /**
     * Only records the call and ignores the context, while a real offerwall opens its offer
     * screen.
     */
    public static synchronized void show(Context context) {
        call("show");
    }

    public static synchronized void boost(Context context) {
        call("boost");
    }

    /** The user finished offers worth this many coins. */
    public static synchronized void earn(int coins) {
        earned += coins;
        call("earn " + coins);
    }

    /** The coins earned since the last call. */
    public static synchronized int takeEarned() {
        int coins = earned;
        earned = 0;
        return coins;
    }
}

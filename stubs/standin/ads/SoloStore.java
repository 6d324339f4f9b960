// Stand-in for the Solo store-ad service: it "loads" the app it promotes on the main looper and answers its store link, or fails.
package standin.ads;

import android.os.Handler;
import android.os.Looper;

public class SoloStore {

    /** The answer to one request. */
    public interface Callback {
        void onAd(String packageName);

        void onError(String reason);
    }

    /** Switch: true makes every request fail. */
    public static boolean failing = false;
    /** The app the stand-in promotes. */
    public static String promoted = "com.example.promoted";
    /** Requests made so far. */
    public static int requests;

    public static void request(final Callback callback) {
        requests++;
        System.out.println("[solo] request");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failing) {
                callback.onError("no ad");
            } else {
                callback.onAd(promoted);
            }
        });
    }
}

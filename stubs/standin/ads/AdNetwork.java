// Stand-in for the outside ad networks behind the SDK's providers (interstitial, video, banner): it "loads" a plain ad on the main looper and shows it as a dialog or a view, reporting to its listener.
package standin.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdNetwork {

    /** What the network reports about one ad. */
    public interface Listener {
        void onLoaded();

        void onFailed(String reason);

        void onShown();

        void onClicked();

        void onClosed();
    }

    public static final AdNetwork INTERSTITIAL = new AdNetwork("interstitial");
    public static final AdNetwork VIDEO = new AdNetwork("video");
    public static final AdNetwork BANNER = new AdNetwork("banner");

    public final String name;
    /** Switch: false makes the network report itself unavailable (as if its SDK were missing). */
    public boolean available = true;
    /** Switch: true makes every load fail ("no fill"). */
    public boolean failing = false;
    /** Every call made to this network, in order. */
    public final List<String> calls = new ArrayList<>();

    private AdNetwork(String name) {
        this.name = name;
    }

    private void record(String call) {
        calls.add(call);
        System.out.println("[ads] " + name + "." + call);
    }

    /** Any lifecycle event the SDK passes on (create, start, resume, pause, stop, destroy). */
    public void lifecycle(String event) {
        record(event);
    }

    /** Loads one ad; the listener hears onLoaded or onFailed on the main looper. */
    public void load(String unit, final Listener listener) {
        record("load " + unit);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failing || !available) {
                listener.onFailed("no fill");
            } else {
                listener.onLoaded();
            }
        });
    }

    /** Shows a loaded full-screen ad over the activity: a tap on it is a click, closing it a close. */
    public Dialog show(Activity activity, final Listener listener) {
        record("show");
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = label(activity, name + " ad (stand-in)\ntap to visit, back to close", 0xFF2E7D32);
        ad.setOnClickListener(v -> {
            record("click");
            listener.onClicked();
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> {
            record("close");
            listener.onClosed();
        });
        dialog.show();
        listener.onShown();
        return dialog;
    }

    /** A loaded banner view: a tap on it is a click. */
    public View banner(Activity activity, final Listener listener) {
        record("banner");
        TextView ad = label(activity, name + " ad (stand-in)", 0xFF1565C0);
        ad.setOnClickListener(v -> {
            record("click");
            listener.onClicked();
        });
        return ad;
    }

    private static TextView label(Activity activity, String text, int background) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(background);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}

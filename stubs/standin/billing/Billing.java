// Stand-in for the app store's billing service: it prints each request and answers every purchase unpaid; only recordPurchase, a test's own call, marks a sku bought.
package standin.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Billing {

    public interface Listener {
        void onResult(int sku, boolean paid);
    }

    public static final List<String> calls = new ArrayList<>();
    private static final Set<Integer> bought = new HashSet<>();

    private Billing() {
    }

    /**
     * Always true here, while a real store's billing service can be unavailable on some devices.
     */
    public static synchronized boolean isSupported() {
        return true;
    }

    public static void purchase(int sku, String payload, Listener listener) {
        synchronized (Billing.class) {
            calls.add("purchase " + sku + " " + payload);
        }
        System.out.println("[billing] purchase " + sku + " " + payload + ": unpaid");
        if (listener != null) {
            listener.onResult(sku, false);
        }
    }

    public static synchronized boolean isPurchased(int sku) {
        return bought.contains(sku);
    }

    public static synchronized void recordPurchase(int sku) {
        bought.add(sku);
    }
}

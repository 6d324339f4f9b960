/*
 * Holds one static flag and no logic; it starts false.
 */
package app.billing;

/** Purchases the game records: the starter pack has been granted. */
public final class Billing {
    public static boolean starterPackGranted;
}

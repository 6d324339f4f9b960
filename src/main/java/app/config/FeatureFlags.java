package app.config;

/**
 * Global feature flags.
 */
public final class FeatureFlags {

    /**
     * A mutable static, so a change is seen by every later reader.
     */
    public static boolean bundled = false;

    /** Whether images are kept as JPEG bitmaps instead of lcdui images */
    public static boolean useBinaryAssets = false;
}

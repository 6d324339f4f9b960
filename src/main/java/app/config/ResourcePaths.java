package app.config;

/**
 * Resource path definitions for binary assets.
 */
public final class ResourcePaths {

    /** Root directory for animation assets */
    public static String animationDir = "/bin/ani/Animation/";

    /** Animation binary file */
    public static String animationFile = "/bin/ani/animation.bin";

    /** Choice data */
    public static String choiceFile = "/bin/ani/choice.bin";

    /** Configuration file */
    public static String configFile = "/bin/ani/config.bin";

    /** CSS data */
    public static String cssFile = "/bin/ani/CSS.bin";

    /** Flyer data */
    public static String flyerFile = "/bin/ani/flyer.bin";

    /** Game data */
    public static String gameDataFile = "/bin/ani/gameData.bin";

    /** Key array */
    public static String keyArrayFile = "/bin/ani/keyArray.bin";

    /** Map data */
    public static String mapFile = "/bin/ani/map.bin";

    /** Quest variables */
    public static String questVarFile = "/bin/ani/questvar.bin";

    /** Resource file */
    public static String resFile = "/bin/ani/res.bin";

    /** Scene data */
    public static String sceneFile = "/bin/ani/scenes.bin";

    /** Script file */
    public static String scriptFile = "/bin/ani/script.bin";

    /** String resources */
    public static String stringFile = "/bin/ani/string.bin";

    /** UI form data */
    public static String uiFormFile = "/bin/ani/uiform.bin";

    /** UI resources */
    public static String uiResFile = "/bin/ani/uires.bin";

    /**
     * A shared mutable static counter that starts at zero. Nothing in this class resets it, so it
     * keeps counting for the life of the class.
     */
    public static int loadCount = 0;
}

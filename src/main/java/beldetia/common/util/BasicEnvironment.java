package beldetia.common.util;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Locale;

/**
 * Facts about the running environment: operating system, Java and settings directories.
 */
public class BasicEnvironment {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    protected BasicEnvironment() {
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMacOs() {
        return OS_NAME.startsWith("mac");
    }

    /**
     * True when the program's classes are loaded from a jar file.
     */
    public static boolean isMarvinInJar() {
        return "jar".equals(BasicEnvironment.class.getResource("BasicEnvironment.class").getProtocol());
    }

    /**
     * True when the program runs without a graphical environment, as a command-line program.
     */
    public static boolean checkCommandLine() {
        return GraphicsEnvironment.isHeadless();
    }

    /**
     * The user's settings directory, the same as {@link DotfileUtil#getDotDir()}.
     */
    public static File getUserSettingsDir() {
        return DotfileUtil.getDotDir();
    }

    /**
     * The installation-wide settings directory: the directory the program was loaded from.
     */
    public static File getSystemSettingsDir() {
        return new File(FindCodeBase.getCodeBaseDir());
    }

    public static String getOperatingSystemInfo() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version")
                + " (" + System.getProperty("os.arch") + ")";
    }

    public static String getJavaInfo() {
        return System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")";
    }
}

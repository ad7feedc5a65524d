/*
 * Stand-in for the help browser of the desktop programs (see the README's list of stand-ins).
 * The help browser and its online help site are not part of this project, so no online help is
 * ever available; the help action then tells the user so.
 */
package beldetia.marvin.common.swing.modules.help;

import java.awt.Component;

/**
 * Help module of a panel: offers the online help when it can be reached.
 */
public class JavaHelp {

    /**
     * Tells whether a help location can be reached.
     */
    public interface URLChecker {

        boolean isAvailable(String location);
    }

    /**
     * Gives the help location of a panel.
     */
    public interface HelpRepository {

        String getLocation();
    }

    private final URLChecker checker;
    private final HelpRepository repository;

    public JavaHelp(Component parent, URLChecker checker, HelpRepository repository) {
        this.checker = checker;
        this.repository = repository;
    }

    /**
     * @return a checker that finds no help location reachable, there being no help browser
     */
    public static URLChecker createDefaultURLChecker() {
        return location -> false;
    }

    /**
     * @return a repository without a help location
     */
    public static HelpRepository createHelpRepository(Component panel) {
        return () -> null;
    }

    public boolean isOnlineHelpAvailable() {
        String location = repository.getLocation();
        return location != null && checker.isAvailable(location);
    }

    /**
     * Does nothing: there is no help browser to show the help in.
     */
    public void showOnlineHelp() {
    }
}

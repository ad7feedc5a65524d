package beldetia.marvin.sketch.swing.actions.help;

/**
 * The actions of the help menu: each has the action command its menu item sends and the key of
 * its label in the actions' resource bundle.
 */
public enum HelpActions {

    HELP("help", "help"),
    LICENCES("licenses", "licenses"),
    ABOUT("about", "about");

    private final String command;
    private final String labelKey;

    HelpActions(String command, String labelKey) {
        this.command = command;
        this.labelKey = labelKey;
    }

    public String getCommand() {
        return command;
    }

    public String getLabelKey() {
        return labelKey;
    }
}

package beldetia.marvin.uif.shortcut;

/**
 * A way of invoking a command from the keyboard.
 */
public interface Shortcut {

    /**
     * @return the text shown to the user, for example "Ctrl+S"
     */
    String getName();
}

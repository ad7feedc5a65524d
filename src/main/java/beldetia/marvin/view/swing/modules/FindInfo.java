package beldetia.marvin.view.swing.modules;

/**
 * What to search for in the viewer's text fields.
 */
public interface FindInfo {

    /**
     * @return the searched word
     */
    String getWord();

    /**
     * @return whether the case of letters must match
     */
    boolean getMatchCase();
}

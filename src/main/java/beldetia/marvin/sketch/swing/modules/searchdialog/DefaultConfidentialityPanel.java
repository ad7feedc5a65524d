package beldetia.marvin.sketch.swing.modules.searchdialog;

/**
 * Default implementation for showing the confidentiality message.
 */
public class DefaultConfidentialityPanel extends AbstractConfidentialityPanel {

    /**
     * The short message shown with a "more" link; the long message adds the tail.
     */
    private static final String TEXT_HEAD = "<strong>CONFIDENTIALITY ALERT!</strong> Each structure will be sent out to a database server that may be publicly accessible.";
    private static final String TEXT_TAIL = "Please do not choose this option if any of your structures is confidential. You are taking full responsibility, and Beldetia shall assume no liability whatsoever if you proceed further.";

    /**
     * Creates a panel with the given alert width (as panel size) and shows
     * a "more" link to display the full message.
     *
     * @param width                 width of the text area. Height will be calculated according to the message length.
     */
    public DefaultConfidentialityPanel(int width) {
        super(width);
    }

    @Override
    public final String getShortMessage() {
        return TEXT_HEAD;
    }

    @Override
    public final String getLongMessage() {
        // A space joins head and tail because TEXT_HEAD ends without trailing whitespace.
        return TEXT_HEAD + " " + TEXT_TAIL;
    }

}

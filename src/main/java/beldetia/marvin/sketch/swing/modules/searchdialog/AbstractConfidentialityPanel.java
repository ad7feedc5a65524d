package beldetia.marvin.sketch.swing.modules.searchdialog;

import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.util.NetUtil;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;

/**
 * An "interactive" panel to display security message to the user and some way
 * of getting more details. Also provides a single method to open any URL in the
 * browser.
 *
 */
public abstract class AbstractConfidentialityPanel extends JPanel {

    /**
     * Link targets are matched against the href text itself, so these strings must stay equal to
     * the href values in MORE_LINK and LESS_LINK.
     */
    private static final String MORE = "more";
    private static final String LESS = "less";
    private static final String MORE_LINK = "<a href='" + MORE + "'>more</a>";
    private static final String LESS_LINK = "<a href='" + LESS + "'>less</a>";

    /**
     * Width passed to the text pane; the pane's height follows from the message length at this
     * width.
     */
    private final int width;
    private final boolean showMoreOrLessLink;
    /**
     * Font size in pixels, written into the inline style of every message span.
     */
    private final int fontSize = 8;

    private final Border defaultBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);

    /**
     * Creates a panel with the given alert width (as panel size) and shows
     * "more" link to get a longer description about the security issue
     *
     * @param width width of the text area. Height will be calculated according to the message length.
     */
    protected AbstractConfidentialityPanel(int width) {
        this(width, true);
    }

    /**
     * Creates a panel with the given alert width (as panel size) and lets the
     * concrete implementations decide whether they want to display details more
     * clicking "more".
     *
     * @param width                 width of the text area. Height will be calculated according to the message length.
     * @param showMoreOrLessLink whether to show the "more"/"less" link after the message
     */
    protected AbstractConfidentialityPanel(int width, boolean showMoreOrLessLink) {
        this.width = width;
        this.showMoreOrLessLink = showMoreOrLessLink;

        // A 1x1 grid lets the single message pane fill the panel; showMessagePane keeps exactly
        // one child.
        setLayout(new GridLayout(1, 1));

        // Runs during construction, so getShortMessage must not depend on subclass fields set
        // after the super call.
        showMessagePane(createShortPane());
        setBorder(defaultBorder);
    }

    /**
     * Gets the shorter message about the confidentiality of the structure being
     * sent.
     *
     * @return the shorter part of the security message
     */
    protected abstract String getShortMessage();

    /**
     * Gets the longer message about the confidentiality of the structure being
     * sent.
     *
     * @return the full security message
     */
    protected abstract String getLongMessage();

    private JEditorPane createTextPane(String text) {
        JEditorPane textPane = AbstractDialog.createTextPane(text, width);
        // Every pane, short or long, routes its links through linkClicked, including links
        // embedded in the message text.
        textPane.addHyperlinkListener(this::linkClicked);

        return textPane;
    }

    private JEditorPane createShortPane() {
        return createTextPane(createMessageFromText(getShortMessage(), MORE_LINK));
    }

    private JEditorPane createLongPane() {
        return createTextPane(createMessageFromText(getLongMessage(), LESS_LINK));

    }

    /**
     * Handles clicks on links. If the user clicks on "more" or "less" they want
     * to display the full-length or shorter, respectively, message. Also enables
     * clicking on links that are embedded inside the description. If a link was
     * clicked then the browser is launched with that URL.
     *
     * @param e the hyper-link action event
     */
    protected final void linkClicked(HyperlinkEvent e) {
        // Only activation counts; hover enter and exit events are ignored.
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }

        String description = e.getDescription();

        // The description is the raw href, so "more" and "less" match even though they are not
        // valid URLs.
        if (description.equals(MORE)) {
            showMessagePane(createLongPane());
        } else if (description.equals(LESS)) {
            showMessagePane(createShortPane());
        } else {
            // Any other link goes to the browser; getURL may be null for a relative href, which
            // openLink ignores.
            openLink(e.getURL());
        }
    }

    /**
     * Example: "Hi" with the link shown gives "<span style='font-size:8px'>Hi <a
     * href='more'>more</a></span>"; without the link, the space is dropped as well.
     */
    private String createMessageFromText(String text, String moreOrLessLink) {
        return "<span style='font-size:" + fontSize + "px'>" +
                text + (showMoreOrLessLink ? " " : "") +
                (showMoreOrLessLink ? moreOrLessLink : "") +
                "</span>";
    }

    /**
     * A null URL is silently ignored.
     */
    protected void openLink(URL url) {
        if (url != null) {
            NetUtil.openURL(url);
        }
    }

    /**
     * Replaces the current pane instead of updating its text, so the old pane and its listener are
     * discarded.
     */
    private void showMessagePane(JEditorPane pane) {
        for (Component c : getComponents()) {
            remove(c);
        }
        add(pane);

        // Before the panel is placed in a window there is no Window ancestor and nothing is
        // packed.
        Component top = getTopLevelAncestor();

        // Repacks the window so it grows or shrinks with the longer or shorter message.
        if (top instanceof Window) {
            ((Window) top).pack();
        }
    }
}

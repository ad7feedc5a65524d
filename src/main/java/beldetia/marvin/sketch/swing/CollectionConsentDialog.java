/*
 * Shows a modal dialog that explains usage-data collection and asks the user to accept it or to
 * decline and exit. The isCollectionOptional flag picks one of two modes. When false, the text
 * says collection will happen, a paragraph with a sales contact link is added, the OK button reads
 * "Agree" and isConsent always returns true. When true, the text asks for consent, a checkbox is
 * shown and isConsent returns the checkbox state. Hyperlinks in the policy and sales paragraphs
 * open in the browser through one shared listener.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.util.NetUtil;

import com.jgoodies.forms.builder.ButtonBarBuilder;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class CollectionConsentDialog extends AbstractDialog {
    
    private static final String EULA_URL = "https://docs.examplesoft.example/display/docs/end-user-license-agreement.md";
    private static final String PRIVACY_POLICY_URL = "https://docs.examplesoft.example/display/docs/privacy-policy.md";
    private static final String SALES_EMAIL = "sales@examplesoft.example";
    
    private static final String EULA_LINK = "<a href='" + EULA_URL + "'>End User License Agreement (EULA)</a>";
    private static final String PRIVACY_POLICY_LINK = "<a href='" + PRIVACY_POLICY_URL + "'>Privacy Policy</a>";
    private static final String SALES_EMAIL_LINK= "<a href='mailto:" + SALES_EMAIL + "'>" + SALES_EMAIL + "</a>";

    private static final String TEXT1
        = "At Examplesoft, we constantly work on improving our products and user experience. To do so, we use different input sources. "
        + "One of these input sources is usage patterns.";

    private static final String TEXT2_FREE
        = "Since you have chosen to use MarvinSketch for free as an academic or non-commercial user, "
        + "your usage data will be collected anonymously and used for the above purpose.";

    private static final String TEXT2_COMMERCIAL
        = "To help us improve MarvinSketch, please give your consent to collecting anonymous usage data.";

    private static final String TEXT3
        = "<br><b>What do we collect?</b><br>As stated in our " + EULA_LINK + " and " + PRIVACY_POLICY_LINK + ", "
        + "the collected usage data includes computer, device, and usage information, such as operating system and platform, time zone, product version, "
        + "session duration data, and mode of tool usage.";

    private static final String TEXT4
        = "<br><b>Is my personal data collected?</b><br>No personal data is collected.";
    
    private static final String TEXT5
        = "<br><b>I don't want my usage patterns to be collected.</b><br>"
        + "If you do not wish your usage data to be collected, consider buying a commercial license by contacting the Examplesoft Sales Team at " + SALES_EMAIL_LINK + ".";
    
    private static final String TEXT6_FREE
        = "<br><b>If you continue, please be informed that your usage data will be collected.</b>";
    
    private static final String TEXT6_COMMERCIAL
        = "<br><b>Help us improve MarvinSketch by collecting your usage data.</b>";

    private static final String SEND_DATA = "I consent to sending usage data.";

    /**
     * Only ACTIVATED events, that is clicks, open the link; hover enter and exit events are
     * ignored.
     */
    private static final HyperlinkListener LINK_OPENER = ev -> {
        if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            NetUtil.openURL(ev.getURL());
        }
    };
    
    private final boolean isCollectionOptional;
    
    /**
     * The same width is passed to every text pane so that the paragraphs line up in one column.
     */
    private final int width = 400;
    
    private final JCheckBox agreeCheckBox;
    private final JButton okButton;
    private final JButton exitButton;
    
    public CollectionConsentDialog(boolean isCollectionOptional) {
        // A new, never-shown JFrame serves as owner, so the dialog can be shown before any
        // application window exists.
        super(new JFrame(), "Usage Data Collection", true);
        
        this.isCollectionOptional = isCollectionOptional;
        
        agreeCheckBox = new JCheckBox(SEND_DATA);
        
        // The OK button runs the dialog's OK action and keeps that action's label unless
        // collection is mandatory.
        okButton = new JButton(getOKAction());
        if (!isCollectionOptional) {
            okButton.setText("Agree");
        }
        
        // The exit button runs the dialog's cancel action, so declining goes through the same path
        // as closing with cancel.
        exitButton = new JButton(getCancelAction());
        exitButton.setText("Decline & Exit");
    }
    
    @Override
    protected JComponent buildButtonBar() {
        // Making OK the root pane's default button lets Enter confirm the dialog.
        getRootPane().setDefaultButton(okButton);
        
        ButtonBarBuilder builder = new ButtonBarBuilder();
        // The glue takes up the free space before the buttons, so they sit at the trailing end of
        // the bar.
        builder.addGlue();
        builder.addButton(okButton);
        builder.addRelatedGap();
        builder.addButton(exitButton);
        
        return builder.getPanel();
    }

    @Override
    protected JComponent buildContentPanel() {
        JPanel contentPanel = new JPanel();
        // A Y_AXIS box stacks the paragraphs top to bottom in the order they are added.
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        contentPanel.add(createTextPane(TEXT1, width));
        if (!isCollectionOptional) {
            contentPanel.add(createTextPane(TEXT2_FREE, width));
        } else { 
            contentPanel.add(createTextPane(TEXT2_COMMERCIAL, width));
        }
        
        // Only the panes that contain links, the third and the fifth, get the link listener.
        JEditorPane pane3 = createTextPane(TEXT3, width);
        pane3.addHyperlinkListener(LINK_OPENER);
        contentPanel.add(pane3);
        contentPanel.add(createTextPane(TEXT4, width));
        if (!isCollectionOptional) {
            JEditorPane pane5 = createTextPane(TEXT5, width);
            pane5.addHyperlinkListener(LINK_OPENER);
            contentPanel.add(pane5);
        }
        // The final bold line either asks for help (optional mode) or warns that data will be
        // collected (mandatory mode).
        contentPanel.add(isCollectionOptional ? createTextPane(TEXT6_COMMERCIAL, width) : createTextPane(TEXT6_FREE, width));
        
        // The checkbox is added only in optional mode; in mandatory mode it is still created but
        // never shown.
        if (isCollectionOptional) {
            contentPanel.add(agreeCheckBox);
        }
        
        return contentPanel;
    }
    
    public boolean isConsent() {
        // In mandatory mode consent is always reported, because the only other choice the dialog
        // offers is to decline and exit.
        return isCollectionOptional ? agreeCheckBox.isSelected() : true;
    }

}

/*
 * Builds a dialog that shows a fixed HTML license warning above a button that opens the license
 * manager dialog. The content panel stacks a read-only text pane, whose links are opened through
 * NetUtil, over a row holding the button, and the button bar is a close bar. The button's
 * LicenseAction takes its command and label from the help actions' license entry.
 */
package beldetia.marvin.uif.dialog;

import beldetia.license.gui.LicenseManagerGUI;
import beldetia.marvin.common.swing.action.CommonActions;
import beldetia.marvin.sketch.swing.actions.help.HelpActions;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.util.NetUtil;

import com.beldetia.common.annotations.PublicApi;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

/**
 * A default dialog for showing a formatted license warning message.
 * Also provides an action for opening the License Manager.
 */
@PublicApi
public class LicenseDialog extends AbstractDialog {

    /**
     * Preferred size in pixels, 430 wide by 350 high, applied in the constructor.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(430,350);
    private static final ResourceBundle RESOURCE_BUNDLE = CommonActions.getResourceBundle();

    public LicenseDialog(final Window owner) {
        super(owner, "License warning", true);
        this.setPreferredSize(DEFAULT_SIZE);
    }

    @Override
    protected JComponent buildButtonBar() {
        return super.buildCloseButtonBar();
    }

    @Override
    protected JComponent buildContentPanel() {
        return createInfoPanel();
    }

    private JPanel createInfoPanel() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
        JTextPane text = new JTextPane();
        text.setContentType("text/html");
        text.setText(getFormattedMessage());
        text.setBackground(UIManager.getColor("JPanel"));
        // Insets are 10 on top, 35 on the left and right and 0 at the bottom, which keeps the text
        // away from the side edges.
        text.setBorder(BorderFactory.createEmptyBorder(10, 35, 0, 35));
        // The pane must stay non-editable, because Swing editor panes only fire hyperlink events
        // while not editable; otherwise the link in the message would not respond.
        text.setEditable(false);
        text.addHyperlinkListener(ev -> {
            // Only clicks are handled; the ENTERED and EXITED events fired as the mouse moves over
            // a link are ignored.
            if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                NetUtil.openURL(ev.getURL());
            }
        });
        p.add(text);
        final JButton licenseButton = new JButton(new LicenseAction());
        JPanel hPanel = new JPanel();
        hPanel.add(licenseButton);
        licenseButton.setToolTipText("Click here to install licenses.");
        p.add(hPanel, BorderLayout.WEST);
        return p;
    }

    private String getFormattedMessage() {
        StringBuilder sb = new StringBuilder();
        // The styles are inline because the text pane's HTML kit renders the message; the anchor
        // in the second paragraph is the link the listener opens.
        sb.append("<h1 style=\"font-family: arial, serif; color: #CC4600; text-align: left; font-size: 16px;\">")
                .append("Oops! You don't seem to have a valid license...")
                .append("</h1>");
        sb.append("<p style=\"font-family: arial, serif; font-size: 13px; text-align: left;\">")
                .append("For information on how to proceed please ")
                .append("<a href=\"https://software.example/products/marvin/download\"> visit our website.</a> ")
                .append("</p>");
        sb.append("<p style=\"font-family: arial, serif; font-size: 13px; text-align: left;\">")
                .append("If you have a valid license, check that it is installed in the License Manager.")
                .append("</p>");
        return sb.toString();
    }

    /**
     * Simple action for activating the License Manager.
     */
    private static class LicenseAction extends MAction {

        LicenseAction() {
            // The label key is resolved through RESOURCE_BUNDLE, whose getString throws
            // MissingResourceException if the key is absent.
            super(HelpActions.LICENCES.getCommand(), RESOURCE_BUNDLE.getString(HelpActions.LICENCES.getLabelKey()));
        }

        @Override
        protected void doAction(ActionEvent ev) {
            // A new JFrame that is never shown serves as the owner; because the dialog is
            // application-modal, setVisible blocks until the license manager dialog closes.
            final JDialog dlg = LicenseManagerGUI.createDialog(new JFrame());
            dlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            dlg.setVisible(true);
        }
    }
}

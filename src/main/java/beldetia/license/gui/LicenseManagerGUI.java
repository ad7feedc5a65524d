package beldetia.license.gui;

import beldetia.license.License;
import beldetia.license.LicenseHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The licence manager: lists the installed licences of the desktop applications and tells the user
 * which product is missing a licence.
 */
public final class LicenseManagerGUI {

    /**
     * The product the desktop applications are licensed by.
     */
    private static final String DESKTOP_PRODUCT = "Marvin Beans";

    private LicenseManagerGUI() {
    }

    /**
     * Creates the licence manager dialog, listing the installed licences.
     *
     * @param owner a component of the owner window, may be null
     * @return the dialog, not yet shown
     */
    public static JDialog createDialog(Component owner) {
        Window window = owner instanceof Window w ? w : owner == null ? null : SwingUtilities.getWindowAncestor(owner);
        JDialog dialog = new JDialog(window, "License Manager");
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        DefaultListModel<String> model = new DefaultListModel<>();
        for (License license : LicenseHandler.getInstance().getTechnicalLicenses(DESKTOP_PRODUCT)) {
            model.addElement(license.getLicensee() + ", " + license.getLicenseTerm()
                    + ", expires " + license.getExpirationDate());
        }
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(model.isEmpty() ? "No licenses are installed." : "Installed licenses:"),
                BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(new JList<>(model));
        scrollPane.setPreferredSize(new Dimension(400, 200));
        content.add(scrollPane, BorderLayout.CENTER);
        JButton close = new JButton("Close");
        close.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        content.add(buttons, BorderLayout.SOUTH);

        dialog.setContentPane(content);
        dialog.pack();
        dialog.setLocationRelativeTo(window);
        return dialog;
    }

    /**
     * Checks the licence of the desktop applications once the licence manager is closed and warns
     * if it is missing.
     *
     * @param parent the component the warning is shown over
     */
    public static void doLicenseCheck(Component parent) {
        if (!LicenseHandler.getInstance().isLicensed(DESKTOP_PRODUCT)) {
            JOptionPane.showMessageDialog(parent, getLicenseExceptionPanel(DESKTOP_PRODUCT),
                    "License warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * @param product the name of the product
     * @return a panel telling that the product has no valid licence
     */
    public static JComponent getLicenseExceptionPanel(String product) {
        JPanel panel = new JPanel(new BorderLayout(0, 4));
        panel.add(new JLabel("No valid license found for " + product + "."), BorderLayout.NORTH);
        panel.add(new JLabel("Install a license in the License Manager to use this feature."),
                BorderLayout.CENTER);
        return panel;
    }
}

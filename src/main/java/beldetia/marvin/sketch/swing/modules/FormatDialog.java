/*
 * Shows a non-modal dialog with two tabs, one formatting a selection molecule and one editing
 * graphical objects, above OK and Cancel buttons. OK hides and disposes the dialog, then has both
 * panels apply their edits, calls historize and repaints the sketch. Cancel only hides it.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.swing.DelegatingAction;
import beldetia.struc.MObject;
import beldetia.struc.SelectionMolecule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class FormatDialog implements ActionListener {

    private static final String CANCEL_COMMAND = "cancel";
    private static final String OK_COMMAND = "ok";

    private final SketchPanel sketchPanel;
    private final SelectionMolecule molecule;
    private final MObject[] mObjects;
    private final JDialog dialog;
    private FormatMoleculePanel moleculePanel;
    private MObjectPropertiesPanel mObjPropsPanel;
    /**
     * getBundle throws MissingResourceException during construction if no bundle named after this
     * class is found.
     */
    private final ResourceBundle resources = ResourceBundle.getBundle(FormatDialog.class.getName());

    
    public FormatDialog(SketchPanel sketchPanel, MObject[] mObjects, SelectionMolecule molecule) {
        this.sketchPanel = sketchPanel;
        this.mObjects = mObjects;
        this.molecule = molecule;
        // Owned by the window holding the sketch panel, or by no window if the panel is not in one
        // yet.
        dialog = new JDialog(SwingUtilities.getWindowAncestor(sketchPanel));
        dialog.setResizable(false);
        dialog.setTitle(resources.getString(FormatDialog.class.getSimpleName()));
        dialog.getContentPane().setLayout(new BoxLayout(dialog.getContentPane(), BoxLayout.Y_AXIS));
        dialog.getContentPane().add(createContent());
        dialog.getContentPane().add(createOkCancelPanel());
        dialog.pack();
    }
    
    
    public void show() {
        dialog.setLocationRelativeTo(sketchPanel);
        dialog.setVisible(true);
    }
    
    
    /**
     * Called from the constructor; it fills the two panel fields that apply uses, so a second call
     * replaces them.
     */
    public JComponent createContent() {
        JTabbedPane tabbedPane = new JTabbedPane();
        moleculePanel = new FormatMoleculePanel(sketchPanel, molecule, dialog);
        mObjPropsPanel = new MObjectPropertiesPanel(sketchPanel, mObjects, dialog);
        tabbedPane.add(resources.getString("Molecule"), moleculePanel);
        tabbedPane.add(resources.getString("Graphics"), mObjPropsPanel);
        return tabbedPane;
    }
    
    
    private JPanel createOkCancelPanel() {
        JPanel panel = new JPanel();
        panel.add(createButton(OK_COMMAND));
        panel.add(createButton(CANCEL_COMMAND));
        return panel;
    }
    
    
    public JButton createButton(String command) {
        // The label comes from MolPanel.GRESOURCES under the command key; actionPerformed tells
        // the buttons apart only by action command.
        DelegatingAction action = new DelegatingAction(command, MolPanel.GRESOURCES.getString(command));
        action.addActionListener(this);
        return new JButton(action);
    }
    
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        if (OK_COMMAND.equals(ev.getActionCommand())) apply();
        else if (CANCEL_COMMAND.equals(ev.getActionCommand())) cancel();
    }
    
    
    private void cancel() {
        // The panels' edits are not applied, and the dialog is hidden but not disposed.
        dialog.setVisible(false);
    }
    
    
    private void apply() {
        dialog.setVisible(false);
        dialog.dispose();
        // Molecule panel first, then graphics panel; historize and repaint come last, so both
        // include the two panels' changes.
        moleculePanel.applyChanges();
        mObjPropsPanel.performChanges();
        sketchPanel.getEditor().historize(true);
        sketchPanel.repaint();
    }
}

/*
 * Shows a dialog with a single FormatMoleculePanel for a selection molecule, laid out by
 * GridBagLayout above OK and Cancel buttons. OK hides the dialog, applies the panel's changes,
 * calls ColorSetUtil.copyDefaultSetColor on the editor's document and piece, historizes and
 * repaints. Cancel only hides it, and closing from the window frame returns focus to the sketch
 * panel.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.swing.DelegatingAction;
import beldetia.marvin.util.ColorSetUtil;
import beldetia.marvin.util.SwingUtil;
import beldetia.struc.SelectionMolecule;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FormatMoleculeDialog implements ActionListener {
    
    private static final String CANCEL_COMMAND = "cancel";
    private static final String OK_COMMAND = "ok";
    
    private static final ResourceBundle RESOURCES;
    static { // Initialize RESOURCES
        ResourceBundle rc = null;
        try {
            rc = MolPanel.getResourceBundle(FormatMoleculePanel.class.getName());
        } catch (MissingResourceException ex) {
            System.err.println("FormatMoleculePanel.properties not found");
        }
        RESOURCES = rc;
    }
    
    private final SketchPanel sketchPanel;
    private final SelectionMolecule molecule;
    private final JDialog dialog;
    private final FormatMoleculePanel moleculePanel;
    
    
    public FormatMoleculeDialog(SketchPanel sketchPanel, SelectionMolecule molecule) {
        this.sketchPanel = sketchPanel;
        this.molecule = molecule;
        dialog = new JDialog(SwingUtilities.getWindowAncestor(sketchPanel));
        moleculePanel  = new FormatMoleculePanel(this.sketchPanel, this.molecule, dialog);
        buildDialog();
        dialog.pack();
    }
    
    
    public void show() {
        dialog.setLocationRelativeTo(sketchPanel);
        dialog.setVisible(true);
    }
    
    
    private void buildDialog() {
        dialog.addWindowListener(new WindowHandler(sketchPanel));
        dialog.setTitle(RESOURCES.getString("FormatMoleculeDialog"));
        Container contentPane = dialog.getContentPane();
        GridBagLayout gbl = new GridBagLayout();
        contentPane.setLayout(gbl);
        GridBagConstraints gbc = SwingUtil.createTopLeftConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weighty = 0;
        // contentPane.add returns the panel, so adding and constraining happen in one step;
        // setConstraints keeps a copy, so later changes to gbc leave this row alone.
        gbl.setConstraints(contentPane.add(moleculePanel), gbc);
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 2;
        gbc.insets.bottom = 1;
        gbc.weighty = 0;
        // Second row: the button panel is anchored at the bottom and stretched to full width, with
        // a top inset of 2 and a bottom inset of 1.
        gbc.gridy++;
        gbc.gridx = 0;
        gbl.setConstraints(addOkCancelPanel(), gbc);
    }
    
    
    private JPanel addOkCancelPanel() {
        JPanel panel = new JPanel();
        // Added without constraints; buildDialog sets them afterwards, which works because
        // GridBagLayout looks constraints up at layout time.
        dialog.getContentPane().add(panel);
        panel.add(createButton(OK_COMMAND));
        panel.add(createButton(CANCEL_COMMAND));
        return panel;
    }
    
    
    private JButton createButton(String id) {
        JButton result;
        result = new JButton(new DelegatingAction(id, MolPanel.GRESOURCES.getString(id)));
        result.addActionListener(this);
        return result;
    }
    
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        if (OK_COMMAND.equals(ev.getActionCommand())) apply();
        else if (CANCEL_COMMAND.equals(ev.getActionCommand())) cancel();
    }
    
    
    private void cancel() {
        // The panel's edits are not applied, and the dialog is hidden and kept rather than
        // disposed.
        dialog.setVisible(false);
    }
    
    
    private void apply() {
        dialog.setVisible(false);
        moleculePanel.applyChanges();
        ColorSetUtil.copyDefaultSetColor(sketchPanel.getEditor().getDocument(), sketchPanel.getEditor().getPiece());
        sketchPanel.getEditor().historize(false);
        sketchPanel.repaint();
    }
    
    
    private static class WindowHandler extends WindowAdapter {
        
        private final SketchPanel pane;
        
        
        WindowHandler(SketchPanel pane) {
            this.pane = pane;
        }
        
        
        @Override
        public void windowClosing(WindowEvent ignored) {
            pane.requestFocus();
        }
    }
}

package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The modal dialog of the properties of graphical objects.
 */
public class MObjectPropertiesDialog {

    private final SketchPanel sketchPanel;
    private final JDialog dialog;

    public MObjectPropertiesDialog(SketchPanel sketchPanel, MObject[] objects) {
        this.sketchPanel = sketchPanel;
        dialog = new JDialog(SwingUtilities.getWindowAncestor(sketchPanel), "Object Properties",
                JDialog.DEFAULT_MODALITY_TYPE);
        MObjectPropertiesPanel panel = new MObjectPropertiesPanel(sketchPanel, objects, dialog);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            panel.performChanges();
            dialog.dispose();
        });
        cancel.addActionListener(e -> dialog.dispose());
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
    }

    public void show() {
        dialog.setLocationRelativeTo(sketchPanel);
        dialog.setVisible(true);
    }
}

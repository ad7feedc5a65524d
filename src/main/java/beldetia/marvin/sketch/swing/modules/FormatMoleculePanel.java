package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MDocument;
import beldetia.struc.SelectionMolecule;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The format of a molecule: atom colour, bond colour and bond thickness of the atom and bond set
 * the molecule belongs to (the set of its first atom and bond, the default set 0 without a
 * molecule). The values are kept in the sketch's document; applying sets the changed ones.
 */
public class FormatMoleculePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final SketchPanel sketchPanel;
    private final JDialog dialog;
    private final int atomSet;
    private final int bondSet;
    private Color atomColor;
    private Color bondColor;
    private boolean atomColorChanged;
    private boolean bondColorChanged;
    private final JSpinner thickness = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 10.0, 0.05));
    private final double thicknessBefore;

    public FormatMoleculePanel(SketchPanel sketchPanel, SelectionMolecule molecule, JDialog dialog) {
        super(new GridLayout(0, 2, 6, 6));
        this.sketchPanel = sketchPanel;
        this.dialog = dialog;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        atomSet = molecule != null && molecule.getAtomCount() > 0 ? molecule.getAtom(0).getSetSeq() : 0;
        bondSet = molecule != null && molecule.getBondCount() > 0 ? molecule.getBond(0).getSetSeq() : 0;
        MDocument doc = sketchPanel.getEditor().getDocument();
        atomColor = doc != null ? doc.getAtomSetColor(atomSet) : null;
        bondColor = doc != null ? doc.getBondSetColor(bondSet) : null;
        thicknessBefore = doc != null ? doc.getBondSetThickness(bondSet) : 0;
        thickness.setValue(thicknessBefore);
        add(new JLabel("Atom color:"));
        add(colorButton(true));
        add(new JLabel("Bond color:"));
        add(colorButton(false));
        add(new JLabel("Bond thickness:"));
        add(thickness);
    }

    private JButton colorButton(boolean atoms) {
        JButton b = new JButton(" ");
        b.setBackground(atoms ? atomColor : bondColor);
        b.addActionListener(e -> {
            Color c = JColorChooser.showDialog(dialog, "Color", b.getBackground());
            if (c == null) {
                return;
            }
            b.setBackground(c);
            if (atoms) {
                atomColor = c;
                atomColorChanged = true;
            } else {
                bondColor = c;
                bondColorChanged = true;
            }
        });
        return b;
    }

    /**
     * Sets the changed values on the sets of the sketch's document. The callers record the
     * change in the history.
     */
    public void applyChanges() {
        MDocument doc = sketchPanel.getEditor().getDocument();
        if (doc == null) {
            return;
        }
        if (atomColorChanged) {
            doc.setAtomSetRGB(atomSet, atomColor.getRGB());
        }
        if (bondColorChanged) {
            doc.setBondSetRGB(bondSet, bondColor.getRGB());
        }
        double t = ((Number) thickness.getValue()).doubleValue();
        if (t != thicknessBefore) {
            doc.setBondSetThickness(bondSet, t);
        }
    }
}

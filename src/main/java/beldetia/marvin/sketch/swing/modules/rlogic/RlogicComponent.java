package beldetia.marvin.sketch.swing.modules.rlogic;

import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The R-logic editor: one row per R-group of the molecule with its occurrence range, its "rest H"
 * flag and the R-group that must be present if it is (if-then).
 */
public class RlogicComponent {

    /** Occurrences: empty, or comma separated numbers, ranges (1-3) and bounds (&gt;0, &lt;4). */
    private static final Pattern RANGE = Pattern.compile(
            "\\s*|\\s*([<>]?\\d+|\\d+\\s*-\\s*\\d+)(\\s*,\\s*([<>]?\\d+|\\d+\\s*-\\s*\\d+))*\\s*");
    private static final String NONE = "none";

    private final RgMolecule rgmol;
    private final List<Element> elements = new ArrayList<>();
    private JPanel component;

    public RlogicComponent(RgMolecule rgmol) {
        this.rgmol = rgmol;
        for (int i = 0; i < rgmol.getRgroupCount(); i++) {
            elements.add(new Element(rgmol, i));
        }
    }

    public JComponent getComponent() {
        if (component == null) {
            component = new JPanel();
            GroupLayout layout = new GroupLayout(component);
            component.setLayout(layout);
            layout.setAutoCreateGaps(true);
            layout.setAutoCreateContainerGaps(true);
            GroupLayout.ParallelGroup labels = layout.createParallelGroup();
            GroupLayout.ParallelGroup ranges = layout.createParallelGroup();
            GroupLayout.ParallelGroup restHs = layout.createParallelGroup();
            GroupLayout.ParallelGroup conditionals = layout.createParallelGroup();
            GroupLayout.SequentialGroup rows = layout.createSequentialGroup();
            JLabel[] headers = {new JLabel("R-group"), new JLabel("Occurrence"), new JLabel("Rest H"),
                new JLabel("If present, then")};
            labels.addComponent(headers[0]);
            ranges.addComponent(headers[1]);
            restHs.addComponent(headers[2]);
            conditionals.addComponent(headers[3]);
            GroupLayout.ParallelGroup headerRow = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            for (JLabel h : headers) {
                headerRow.addComponent(h);
            }
            rows.addGroup(headerRow);
            for (Element e : elements) {
                e.addComponentsToGroups(labels, ranges, restHs, conditionals);
                GroupLayout.ParallelGroup row = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
                e.addComponentsToGroup(row);
                rows.addGroup(row);
            }
            layout.setHorizontalGroup(layout.createSequentialGroup().addGroup(labels).addGroup(ranges)
                    .addGroup(restHs).addGroup(conditionals));
            layout.setVerticalGroup(rows);
        }
        return component;
    }

    public boolean isValid() {
        boolean valid = true;
        for (Element e : elements) {
            valid &= e.isValid();
        }
        return valid;
    }

    /**
     * @return true if the R-logic of any R-group changed
     */
    public boolean applyChanges() {
        boolean changed = false;
        for (Element e : elements) {
            changed |= e.applyChanges();
        }
        return changed;
    }

    /**
     * The row of one R-group.
     */
    private static final class Element extends RlogicElement {

        private final int index;

        Element(RgMolecule rgmol, int index) {
            super(rgmol);
            this.index = index;
        }

        @Override
        protected JComponent getRlabel() {
            if (rlable == null) {
                rlable = new JLabel(rgmol.getRgroupDisplayLabel(index));
            }
            return rlable;
        }

        @Override
        protected JComponent getRange() {
            if (range == null) {
                JTextField field = new JTextField(rgmol.getRlogicRange(index), 8);
                field.addCaretListener(e -> field.setBackground(isValid() ? Color.WHITE : Color.PINK));
                range = field;
            }
            return range;
        }

        @Override
        protected JComponent getRestH() {
            if (restH == null) {
                restH = new JCheckBox("", rgmol.isRestH(index));
            }
            return restH;
        }

        @Override
        protected JComponent getConditional() {
            if (conditional == null) {
                JComboBox<String> box = new JComboBox<>();
                box.addItem(NONE);
                int current = RgMoleculeUtil.getDependency(rgmol, index);
                for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                    if (i != index) {
                        box.addItem(rgmol.getRgroupDisplayLabel(i));
                        if (rgmol.getRgroupId(i) == current) {
                            box.setSelectedIndex(box.getItemCount() - 1);
                        }
                    }
                }
                conditional = box;
            }
            return conditional;
        }

        @Override
        protected boolean isValid() {
            return RANGE.matcher(((JTextField) getRange()).getText()).matches();
        }

        @Override
        public boolean applyChanges() {
            String newRange = ((JTextField) getRange()).getText().trim();
            int newLogic = rgmol.getRlogic(index) & 0xffff;
            if (((JCheckBox) getRestH()).isSelected()) {
                newLogic |= 0x80000000;
            }
            Object then = ((JComboBox<?>) getConditional()).getSelectedItem();
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                if (rgmol.getRgroupDisplayLabel(i).equals(then)) {
                    newLogic |= (rgmol.getRgroupId(i) & 0x7fff) << 16;
                }
            }
            boolean changed = newLogic != rgmol.getRlogic(index) || !newRange.equals(rgmol.getRlogicRange(index));
            rgmol.setRlogic(index, newLogic);
            rgmol.setRlogicRange(index, newRange);
            return changed;
        }
    }
}

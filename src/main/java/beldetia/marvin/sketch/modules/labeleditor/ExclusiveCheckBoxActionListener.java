/*
 * Keeps a group of check boxes mutually exclusive and ties one combo box's visibility to them.
 * Selecting any box in the group clears the others and shows the combo, and clearing the selected
 * box hides it.
 */
package beldetia.marvin.sketch.modules.labeleditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class ExclusiveCheckBoxActionListener implements ActionListener {

    private final List<JCheckBox> checkBoxes = new ArrayList<>();

    private final JComboBox toEnable;

    public ExclusiveCheckBoxActionListener(JComboBox toEnable, JCheckBox... checkBoxes) {
        Collections.addAll(this.checkBoxes, checkBoxes);
        this.toEnable = toEnable;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events from components outside the group are ignored. Calling setSelected on the other
        // boxes fires no action event, so this handler is not re-entered.
        if (checkBoxes.contains(e.getSource())) {
            JCheckBox source = (JCheckBox) e.getSource();
            if (source.isSelected()) {
                for (JCheckBox jcb : checkBoxes) {
                    if (jcb != source) {
                        jcb.setSelected(false);
                    }
                }
                toEnable.setVisible(true);
            } else {
                toEnable.setVisible(false);
            }
        }
    }
}

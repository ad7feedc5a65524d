/*
 * Swing action for one element: it shows the element's name from PeriodicSystem as both text and
 * tooltip, and when fired passes its atomic number to the PeriodicSystemPM.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.struc.PeriodicSystem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AtomAction extends AbstractAction{
    private final PeriodicSystemPM pm;
    private final int atomNumber;

    public AtomAction(PeriodicSystemPM pm, int atomNumber) {
        this.pm = pm;
        this.atomNumber = atomNumber;
        putValue(NAME, PeriodicSystem.getName(atomNumber));
        putValue(SHORT_DESCRIPTION, PeriodicSystem.getName(atomNumber));
    }

    public void actionPerformed(ActionEvent e) {
        pm.atomActionPerformed(atomNumber);
    }

    public int getAtomNumber() {
        return atomNumber;
    }
}

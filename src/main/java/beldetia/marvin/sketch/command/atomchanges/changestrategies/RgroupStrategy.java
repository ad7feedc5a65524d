/*
 * Turns an atom into an R-group atom with the number given by value, keeping its minimum and
 * maximum repetition counts and removing the formatted label property. It always returns true, so
 * AtomChangeCommand records a history entry even when the atom already had this R-group number.
 */
package beldetia.marvin.sketch.command.atomchanges.changestrategies;

import beldetia.marvin.paint.internal.properties.NonVisiblePropertyKey;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.struc.MolAtom;

/**
 * Strategy for RGROUP atom changes
 */
public class RgroupStrategy extends DefaultAtomChangeStrategy {

    @Override
    public boolean specificAction(MolAtom atom, int value, EditorContext context) {
        // Both repetition limits are read before clear() and written back afterwards, so they
        // survive the reset.
        int lnkmin = atom.getMinRepetitions();
        int lnkmax = atom.getMaxRepetitions();
        atom.clear();
        atom.removeProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString());

        atom.setMinRepetitions(lnkmin);
        atom.setMaxRepetitions(lnkmax);
        // The atomic number is set to the fixed value 134 and the mass number to 0, and only then
        // is the R-group number set.
        atom.setAtno(134);
        atom.setMassno(0);
        atom.setRgroup(value);
        atom.valenceCheck();

        // Unlike ChargeStrategy, this passes true to ungroupSgroupOf.
        SgroupUtilShadow.ungroupSgroupOf(atom, true, context);
        return true;
    }

}

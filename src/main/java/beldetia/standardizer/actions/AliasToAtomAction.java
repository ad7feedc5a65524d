/*
 * Replaces each real atom whose alias string names an element with a new atom of that element. The
 * new atom takes over the old atom's bonds and position, and the swap is recorded in the returned
 * Changes.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.StandardizerLogger;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * Converts atom aliases to that atom where the atom alias is a real atom
 */
@StandardizerActionInfo(name = "Alias to Atom", description = "Converts aliases to atom where possible", actionStringToken = "aliastoatom", iconPath = "/beldetia/standardizer/actions/icons/alias_to_atom24.png",
xmlToken = "AliasToAtom",
tags = "Data",
helpText = "Converts aliases to atom where possible")
@PublicApi
public final class AliasToAtomAction extends AbstractStandardizerAction {

    public AliasToAtomAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        Changes changes = new Changes(molecule);
        int count = molecule.getAtomCount();
        // The loop runs from the last index down, so removing the current atom does not shift the
        // atoms still to be visited, and replacements appended at the end are never visited.
        for (int i = count - 1; i >= 0; i--) {
            MolAtom atom = molecule.getAtom(i);
            if (StandardizerUtility.isRealAtom(atom)) {
                try {
                    if (atom.getAliasstr() != null) {
                        // An alias that findAtomicNumber rejects with IllegalArgumentException
                        // fails before anything is added, so that atom stays as it was and only a
                        // fine-level log line is written.
                        int atomicNumber = PeriodicSystem.findAtomicNumber(atom.getAliasstr());
                        MolAtom newAtom = new MolAtom(atomicNumber);
                        molecule.add(newAtom);
                        changes.addAtom(newAtom, false);
                        // Bonds are taken from the last one down because each one is removed right
                        // after it is copied; each copy keeps the flags but puts the new atom
                        // first.
                        for (int j = atom.getBondCount() - 1; j >= 0; j--) {
                            molecule.add(new MolBond(newAtom, atom.getLigand(j), atom.getBond(j).getFlags()));
                            molecule.removeBond(atom.getBond(j));
                        }
                        newAtom.setLocation(atom.getLocation());
                        molecule.removeAtom(atom);
                        changes.removeAtom(atom, false);
                    }
                } catch (IllegalArgumentException ex) {
                    StandardizerLogger.getLogger().fine("Unknown alias: " + atom.getAliasstr());
                }
            }
        }
        return changes;
    }
}

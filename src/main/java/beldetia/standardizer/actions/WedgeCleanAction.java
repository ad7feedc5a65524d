/*
 * Cleans the wedges of a molecule, but only after a trial run on a clone shows the result is
 * acceptable. The clone is stereo-cleaned and searched for a stereo center that has a
 * wedge-flagged bond whose second atom is that center. If one is found, the input molecule is left
 * unchanged and an empty Changes is returned. Otherwise the real molecule is cleaned and its bond
 * stereo changes are collected.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.actions.changes.BondStereoChangeCollector;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * This standardization action rearranges the wedges of the input molecule.
 */
@StandardizerActionInfo(name = "Wedge Clean",
        description = "Rearranges the wedges of the molecule",
        actionStringToken = "wedgeclean",
        iconPath = "/beldetia/standardizer/actions/icons/clean_wedges24.png",
        xmlToken = "WedgeClean",
        tags = "Clean",
        helpText = "Rearranges the wedges of the molecule",
        license = "no license")
@PublicApi
public final class WedgeCleanAction extends AbstractStandardizerAction {

    /**
     * Creates new instance of WedgeCleanAction.
     *
     * @param params The extra parameters of the action in key->data relation.
     */
    public WedgeCleanAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        // The trial runs on a clone so that a rejected clean never alters the input.
        Molecule shadowMolecule = molecule.clone();
        shadowMolecule.stereoClean();
        if (hasIllegalWedge(shadowMolecule)) {
            // Returns a Changes with nothing recorded, because the molecule was not touched.
            return new Changes(molecule);
        }
        Changes changes = new Changes(molecule);
        molecule.stereoClean();
        // Runs after stereoClean so that the collector sees the cleaned bonds.
        new BondStereoChangeCollector().collect(molecule, changes);
        return changes;
    }

    private boolean hasIllegalWedge(Molecule molecule) {
        // The search stops at the first offending atom.
        for (MolAtom atom : molecule.getAtomArray()) {
            if (isStereoCenter(atom, molecule) && atom.bonds().stream()
                    .anyMatch(bond -> hasIllegalWedge(atom, bond))) {
                return true;
            }
        }
        return false;
    }

    // a wedge flag (0x30 mask) on a bond whose second atom is the stereo center
    private boolean hasIllegalWedge(MolAtom atom, MolBond bond) {
        return bond.getAtom2() == atom
                && (bond.getFlags() & MolBond.STEREO1_MASK) != 0;
    }

    private boolean isStereoCenter(MolAtom atom, Molecule molecule) {
        // The index is looked up in the molecule passed in, which is the cleaned clone, and parity
        // type 1 alone counts as a stereo center.
        int idx1 = molecule.indexOf(atom);
        return molecule.getParityType(idx1) == 1;
    }
}

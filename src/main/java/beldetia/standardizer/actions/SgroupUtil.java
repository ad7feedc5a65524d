package beldetia.standardizer.actions;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * S-group helpers of the S-group actions.
 */
final class SgroupUtil {

    private SgroupUtil() {
    }

    /**
     * Returns the S-groups of the given types.
     *
     * @param sgroups the S-groups
     * @param types the accepted type codes ({@link Sgroup#getType()})
     */
    static Sgroup[] filterSgroups(Sgroup[] sgroups, int... types) {
        List<Sgroup> result = new ArrayList<Sgroup>();
        for (Sgroup sgroup : sgroups) {
            for (int type : types) {
                if (sgroup.getType() == type) {
                    result.add(sgroup);
                    break;
                }
            }
        }
        return result.toArray(new Sgroup[0]);
    }

    /**
     * Returns the atoms of the S-groups, each once, in the order of the S-groups.
     */
    static MolAtom[] getAtomsInSgroups(Sgroup[] sgroups) {
        Set<MolAtom> atoms = new LinkedHashSet<MolAtom>();
        for (Sgroup sgroup : sgroups) {
            for (MolAtom atom : sgroup.getAtomArray()) {
                atoms.add(atom);
            }
        }
        return atoms.toArray(new MolAtom[0]);
    }

    /**
     * Returns the atoms of the molecule outside the given atoms that are bonded to one of them.
     */
    static MolAtom[] getConnectedAtoms(Molecule mol, MolAtom[] atoms) {
        Set<MolAtom> inside = new LinkedHashSet<MolAtom>(List.of(atoms));
        Set<MolAtom> result = new LinkedHashSet<MolAtom>();
        for (MolAtom atom : atoms) {
            for (MolAtom ligand : atom.getLigands()) {
                if (!inside.contains(ligand) && mol.contains(ligand)) {
                    result.add(ligand);
                }
            }
        }
        return result.toArray(new MolAtom[0]);
    }
}

/*
 * Rewrites a metallocene into a multicenter form. The first flagged atom is taken as the metal,
 * and the rest are split into rings of up to five atoms by walking from bond to bond. Each ring
 * gets aromatic bonds and becomes a MulticenterSgroup whose central atom is bonded to the metal by
 * a coordination bond. The flagged bonds are removed at the end.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

@Fixes(StructureCheckerErrorType.METALLOCENE)
@FixerInfo(name = "Fix Metallocene", description = "Converts metallocenes to coordinative multicenter representation.", actionStringToken = "fixmetallocene")
@PublicApi
public class MetalloceneFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult checkerResult) {
        Molecule mol = checkerResult.getMolecule();

        List<MolAtom> atoms = checkerResult.getAtoms();
        // The flagged atom list is used up in place: its first entry becomes the metal, and each
        // ligand's atoms are removed as they are grouped.
        MolAtom ferrumAtom = atoms.remove(0);
        while (!atoms.isEmpty()) {
            MolAtom atom = atoms.remove(0);
            List<MolAtom> atomList = new ArrayList<MolAtom>();
            atomList.add(atom);
            while (!atoms.isEmpty() && atomList.size() < 5) { // collect the ring atoms of one ligand
                // A single remaining atom is added without a bond check, which closes out the
                // current ring.
                if (atoms.size() == 1) {
                    atomList.add(atoms.remove(0));
                    continue;
                }
                atom = getNeighbourAtom(atoms, atom);
                // When no remaining atom is bonded to the last one, the method returns false.
                // Ligands converted in earlier rounds stay converted, and the flagged bonds are
                // not removed.
                if (atom == null) {
                    return false;
                }
                atomList.add(atom);
            }
            for (int i = 0; i < atomList.size(); i++) {
                // The modulo closes the ring: for five atoms, the bonds set aromatic are 0-1, 1-2,
                // 2-3, 3-4 and 4-0.
                atomList.get(i).getBondTo(atomList.get((i + 1) % atomList.size())).setType(MolBond.AROMATIC);
            }
            MulticenterSgroup multicenterSgroup = new MulticenterSgroup(mol);
            for (MolAtom groupAtom : atomList) {
                multicenterSgroup.add(groupAtom);
            }
            multicenterSgroup.addCentralAtom();
            mol.addSgroup(multicenterSgroup, true);
            mol.add(new MolBond(ferrumAtom, multicenterSgroup.getCentralAtom(), MolBond.COORDINATION));
        }
        List<MolBond> bonds = checkerResult.getBonds();
        for (MolBond molBond : bonds) {
            mol.removeBond(molBond);
        }
        return true;
    }

    /**
     * Returns the first listed atom bonded to the given one and removes it from the list, or
     * returns null if there is none.
     */
    private MolAtom getNeighbourAtom(List<MolAtom> atoms, MolAtom atom) {
        for (int i = 0; i < atoms.size(); i++) {
            MolAtom neighbour = atoms.get(i);
            if (neighbour.getBondTo(atom) != null) {
                atoms.remove(neighbour);
                return neighbour;
            }
        }
        return null;
    }
}

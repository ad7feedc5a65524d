package beldetia.hitdisplay;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.enumeration.homology.HomologyConversionUtil;
import beldetia.enumeration.homology.HomologyUtil;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;

/**
 * Expanding homologies into a displayed structure.
 */
class HomologyExpansionUtil {

    private HomologyExpansionUtil() {
    }

    /**
     * Replaces hidden homology groups with their expanded definitions.
     * @param mol Molecule to work on.
     * @param query Query molecule.
     * @param hit One match of query on mol. Indexing scheme of HitIndexing.COMPLETE is expected that is each mol atom has a hit index.
     * @return Updated hit indices to display atoms.
     */
    static int[] expand(Molecule mol, Molecule query, int[] hit) {
        // Atoms are visited from the highest index down, so removing an atom never shifts the
        // index of one still to be visited.
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            MolAtom hgAtom = mol.getAtom(i);
            if (HomologyUtil.isHandledHomology(hgAtom.getAliasstr())) {
                int[] qHgInd = getAtomsMatchingOnHG(hit, i);
                // A homology atom that no query atom matched is left in place.
                if (qHgInd.length == 0) {
                    continue;
                }
                // Expand hg group into query sub structure
                ArrayList<MolAtom> targetOuterAtoms = new ArrayList<MolAtom>();
                ArrayList<MolAtom> defBorderAtoms = new ArrayList<MolAtom>();
                Molecule hgDef = getHomologyPart(query, mol, qHgInd, targetOuterAtoms, defBorderAtoms, hit);
                addMissingAttachments(hgAtom, hgDef, targetOuterAtoms, defBorderAtoms);
                // Add connection to main mol
                mol.fuse(hgDef);
                // Each new bond copies the bond from the homology atom to the same outer atom,
                // pairing list entries by position.
                for (int l = 0; l < targetOuterAtoms.size(); l++) {
                    MolBond bond = hgAtom.getBondTo(targetOuterAtoms.get(l));
                    mol.add(bond.cloneBond(targetOuterAtoms.get(l), defBorderAtoms.get(l)));
                }

                mol.removeAtom(hgAtom);
                // Update hit indices
                updateHitIndexes(hit, mol, throwOutGroupHitIndexes(qHgInd, query), i);
            }
        }
        return hit;
    }

    private static void addMissingAttachments(MolAtom hgAtom, Molecule hgDef, ArrayList<MolAtom> targetOuterAtoms,
                                        ArrayList<MolAtom> defBorderAtoms) {
        // When the definition already has as many border atoms as the homology atom has bonds,
        // nothing is added.
        int fixAttachNum = defBorderAtoms.size();
        int neededAttachNum = hgAtom.getBondCount();
        if (fixAttachNum == neededAttachNum) {
            return;
        }
        // temporarily mark the fixed attachment points
        for (int i = 0; i < fixAttachNum; i++) {
            // Existing border atoms get attachment points 1..n first, so the random points added
            // afterwards are numbered after them.
            defBorderAtoms.get(i).addRgroupAttachmentPoint(i + 1, 1);
        }
        HomologyConversionUtil.addRandomAttachmentPoints(hgDef, neededAttachNum, hgAtom.getAliasstr(), fixAttachNum);
        MolAtom[] attachAtoms = MolImportUtil.getAtomsWithAttachments(hgDef);

        //search for added attach points
        defBorderAtoms.clear();
        for (MolAtom atom : attachAtoms) {
            if (atom != null) {
                defBorderAtoms.add(atom);
                MolImportUtil.clearAttachments(atom);
            }
        }

        // The outer atom list is padded with the homology atom's ligands not yet in it, so it
        // lines up with the border atoms.
        for (int i = targetOuterAtoms.size(), n = defBorderAtoms.size(); i < n; i++) {
            boolean found = false;
            for (int j = 0, n2 = hgAtom.getBondCount(); j < n2 && !found; j++) {
                MolAtom ligand = hgAtom.getLigand(j);
                if (!targetOuterAtoms.contains(ligand)) {
                    targetOuterAtoms.add(ligand);
                    found = true;
                }
            }
        }
    }

    private static void updateHitIndexes(int[] hit, Molecule mol, int[] qHgInd, int hgInd) {
        for (int i = 0; i < hit.length; i++) {
            // Removing the homology atom shifts every higher target index down by one.
            if (hit[i] > hgInd) {
                hit[i]--;
            }
        }
        int targetAtNum = mol.getAtomCount();
        for (int i = 0; i < qHgInd.length; i++) {
            // The fused definition atoms take the last indexes of mol, in qHgInd order; for
            // example, with 20 atoms and 3 matches they map to 17, 18 and 19.
            hit[qHgInd[i]] = targetAtNum - qHgInd.length + i;
        }
    }

    private static Molecule getHomologyPart(Molecule query, Molecule target, int[] qHgInd,
                ArrayList<MolAtom> targetOuterAtoms, ArrayList<MolAtom> defBorderAtoms, int[] hit) {
        Molecule res = new Molecule();
        // If query is a group RG-molecule then qHgInd contains atom indexes outside of query
        qHgInd = throwOutGroupHitIndexes(qHgInd, query);
        if (query instanceof RgMolecule) {
            ((RgMolecule) query).getRoot().clonecopy(qHgInd, res);
        } else {
            query.clonecopy(qHgInd, res);
        }
        for (int i = 0; i < qHgInd.length; i++) {
            MolAtom atom = query.getAtom(qHgInd[i]);
            for (int j = 0, n = atom.getBondCount(); j < n; j++) {
                MolAtom other = atom.getLigand(j);
                int otherInd = query.indexOf(other);
                if (!ArrayTools.contains(qHgInd, otherInd)) {
                    // Outer query atoms with a negative hit index have no target atom, so no
                    // border connection is recorded for them.
                    int othersHit = hit[otherInd];
                    if (othersHit >= 0) {
                        targetOuterAtoms.add(target.getAtom(othersHit));
                        defBorderAtoms.add(res.getAtom(i));
                    }
                }
            }
        }
        return res;
    }

    /**
     * If the query is an RG-molecule then atoms in groups are indexed after atoms of
     * the query atoms itself. This induce an index error.
     * @param qHgInd indexes of atoms actually parallel with the hg atom.
     * @param query the query
     * @return the actual indexes of atoms which match on hg atom.
     */
    private static int[] throwOutGroupHitIndexes(int[] qHgInd, Molecule query) {
        int atomCount = query.getAtomCount();
        IntVector res = new IntVector();
        for (int elem : qHgInd) {
            // Only indexes below the query atom count are kept; indexes of R-group definition
            // atoms come after them.
            if (elem < atomCount) {
                res.add(elem);
            }
        }
        return res.toArray();
    }

    /**
     * Get the list of query atom indices parallel to the specified atom of the mol on hit.
     * @param hit Search result.
     * @param hgInd Atom index of mol.
     * @return List of indexes of matched query atoms.
     *         Never returns null.
     */
    private static int[] getAtomsMatchingOnHG(int[] hit, int hgInd) {
        IntVector atomV = new IntVector();
        for (int i = 0; i < hit.length; i++) {
            if (hit[i] == hgInd) {
                atomV.add(i);
            }
        }
        return atomV.toArray();
    }
}

/*
 * Deletes from an R-group target each R-group member that shares no atom with the fragment's hit,
 * then rearranges the molecule's components. Targets of other types pass through unchanged. The
 * fragment itself is returned, with its target changed in place.
 */
package beldetia.hitdisplay.pipeline;

import beldetia.marvin.util.CleanUtil;
import beldetia.sss.search.SearchHit;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.HashMap;
import java.util.HashSet;

/**
 * For removing unused R-group definitions from the target after the transformations
 * the hit in coming from a cloned and transformed target
 */
public class XRemoveUnusedDef extends AbstractPipelineTransformatorElement {
    @Override
    protected HitFragment process(HitFragment e) {
        removeUnusedDefinitions(e.getTarget(), e.getSearchHit());
        return e;
    }


    /**
     * Removes unused R group definitions from the structure after the match was found
     *
     * @param mol the structure to clean
     * @param hit the hit on the structure
     */
    private void removeUnusedDefinitions(Molecule mol, SearchHit hit) {
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule) mol;
            // Collects every index in the hit, negative entries included, into one set for
            // lookups.
            HashSet<Integer> hitIndices = new HashSet<Integer>();
            int[][] groupHit = hit.getGroupHit();
            for (int[] line : groupHit) {
                for (int index : line) {
                    hitIndices.add(index);
                }
            }
            MolAtom[] atomsInOrig = rgmol.getAtomArray();
            // Maps each atom object to its index in the root atom array. Member atoms missing from
            // that array give null, which the set never contains, so they count as unmatched.
            HashMap<MolAtom, Integer> atomIndexesInOrig = new HashMap<MolAtom, Integer>(atomsInOrig.length * 2);
            for (int atomIndex = 0; atomIndex < atomsInOrig.length; atomIndex++) {
                atomIndexesInOrig.put(atomsInOrig[atomIndex], atomIndex);
            }
            // Both loops run from the last index down, so a removal can only shift entries already
            // visited.
            for (int rgIndex = rgmol.getRgroupCount() - 1; rgIndex >= 0; rgIndex--) {
                for (int rmIndex = rgmol.getRgroupMemberCount(rgIndex) - 1; rmIndex >= 0; rmIndex--) {
                    Molecule rmmol = rgmol.getRgroupMember(rgIndex, rmIndex);
                    boolean unused = true;
                    MolAtom[] atomsInRDef = rmmol.getAtomArray();
                    for (int atomIndex = 0; atomIndex < atomsInRDef.length; atomIndex++) {
                        if (hitIndices.contains(atomIndexesInOrig.get(atomsInRDef[atomIndex]))) {
                            unused = false;
                        }
                    }
                    if (unused) {
                        // Removes all member atoms except the first, which is then removed through
                        // the R-group molecule.
                        for (int atomIndex = rmmol.getAtomCount() - 1; atomIndex > 0; atomIndex--) {
                            rmmol.removeAtom(atomIndex);
                        }
                        rgmol.removeAtom(rmmol.getAtom(0));
                    }
                }
            }
            CleanUtil.arrangeComponents(mol);
        }
    }
}

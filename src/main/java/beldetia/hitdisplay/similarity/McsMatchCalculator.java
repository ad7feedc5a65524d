/*
 * Finds the maximum common substructure of the standardized query and target, and turns it into a
 * Match whose substructure is a copy of the original query trimmed to the common part.
 * calculateHit runs the search and keeps its result in a field. run calls calculateHit first and
 * then reads the bond mapping from that field, so that order must hold. The query standardizer's
 * old-new and new-old maps carry indices between original and standardized atoms.
 */
package beldetia.hitdisplay.similarity;

import beldetia.core.util.BondTable;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.search.mcs.MaxCommonSubstructure;
import com.beldetia.search.mcs.McsSearchOptions;
import com.beldetia.search.mcs.McsSearchResult;

class McsMatchCalculator extends SimilarityMatchCalculator {

    /**
     * Set by calculateHit and read by run for the bond mapping; it is null until a search has run.
     */
    private McsSearchResult result;
        
    McsMatchCalculator(SimilarityStandardizer qs, SimilarityStandardizer ts) {
        super(qs, ts);
    }
    
    @Override
    Match run() {
        // This call must come first, because it fills result, which the next line reads.
        int[] hit = calculateHit();
        int[] hitMap = hit;
        int[] bm = result.getBondMapping();

        // Remove non-MCS atoms and bonds
        Molecule mcs = querySource.getOrigMol().cloneMoleculeWithDocument();
        // Pruning happens on the clone, so the original query keeps all its atoms and bonds.
        removeNonMcsBondsAtoms(mcs, querySource.getStandardMol(), querySource.getMapOldNew(), bm, hit);               
                
        // Calculate atom mappings
        int[] matchToQueryMap = new int[mcs.getAtomCount()];
        int[] matchToTargetMap = new int[mcs.getAtomCount()];        
        // mcsId advances once per matched standardized query atom, so entry k of both maps belongs
        // to the k-th matched atom in standardized order. For example, with hit {2, -1, 0}, entry
        // 0 gets query newOld[0] and target newOld[2], and entry 1 gets query newOld[2] and target
        // newOld[0].
        int mcsId = 0;
        int[] queryNewToOldMap = querySource.getMapNewOld();
        int[] targetNewToOldMap = targetSource.getMapNewOld();
        // Calculate mapping: standardized --> original
        for (int i = 0; i < hit.length; i++) {            
            if (hit[i] >= 0) {
                matchToQueryMap[mcsId] = queryNewToOldMap[i];
                matchToTargetMap[mcsId] = targetNewToOldMap[hit[i]];
                mcsId++;
            }
        }                        
        
        // The pruned clone serves as both substructure query and substructure target, and the raw
        // standardized hit becomes the query-to-target map.
        return new Match(querySource.getOrigMol(), targetSource.getOrigMol(), mcs, mcs, hitMap, matchToQueryMap, matchToTargetMap);
    }

    /**
     * Bonds are removed first, while clone atom indices still equal original query indices. Each
     * loop walks backwards, so a removal never shifts an index still to be visited.
     */
    private void removeNonMcsBondsAtoms(Molecule mcs,
                                        MoleculeGraph standardizedQueryMol,
                                        int[] standardizerQueryMapOldNew,
                                        int[] bm,
                                        int[] am) {
        // Remove non-matching bonds
        BondTable bondTable = standardizedQueryMol.getBondTable();
        for (int bondIdx = mcs.getBondCount() - 1; bondIdx >= 0; bondIdx--) {
            MolBond bondOrig = mcs.getBond(bondIdx);
            int atom1 = mcs.indexOf(bondOrig.getAtom1());
            // Original to standardized index; a negative value means standardization dropped the
            // atom, so the bond is removed.
            atom1 = standardizerQueryMapOldNew[atom1];
            int atom2 = mcs.indexOf(bondOrig.getAtom2());
            atom2 = standardizerQueryMapOldNew[atom2];
            if (atom2 >= 0 && atom1 >= 0) {
                // Calculate bond index in standardized mol                                    
                int bondIdxStandardized = bondTable.getBondIndex(atom1, atom2);
                // A negative index means the two atoms are not bonded in the standardized
                // molecule; a negative bm entry means the bond is outside the common substructure.
                if (bondIdxStandardized < 0) {
                    // no such bond in the standardized mol
                    mcs.removeBond(bondIdx);                    
                } else if (bm[bondIdxStandardized] < 0) {
                    mcs.removeBond(bondIdx);                    
                }                
            } else {
                mcs.removeBond(bondIdx);                
            }
        }

        // Remove non-matching atoms
        for (int i = mcs.getAtomCount() - 1; i >= 0; i--) {
            // Index i still equals the original index, because only atoms with higher indices have
            // been removed so far. An atom is kept only if it has a standardized counterpart that
            // the atom mapping matches.
            if (!(standardizerQueryMapOldNew[i] >= 0 && am[standardizerQueryMapOldNew[i]] >= 0)) {
                mcs.removeAtom(i);
            }
        }
            
    }
    
    @Override
    int[] calculateHit() {
        // Atoms and bonds must match by type and exactly as in the query. Charge, isotope, radical
        // and atom maps are ignored. The common part may be disconnected, with a minimum fragment
        // size of 2.
        McsSearchOptions mcsOpts = new McsSearchOptions.Builder()
                .atomTypeMatching(true)
                .bondTypeMatching(true)
                .chargeMatching(false)
                .isotopeMatching(false)
                .radicalMatching(false)
                .atomMapMatching(false)
                .exactQueryAtomMatching(true)
                .exactQueryBondMatching(true)
                .connectedMode(false)
                .minFragmentSize(2)
                .build();
        
        MaxCommonSubstructure searcher = MaxCommonSubstructure.newInstance(mcsOpts);
        searcher.setMolecules(querySource.getStandardMol(), targetSource.getStandardMol());        
        // Kept in the field so that run can later read the bond mapping.
        result = searcher.find();

        // Indexed by standardized query atom; the value is the standardized target atom, and the
        // callers treat negative values as unmatched.
        return result.getAtomMapping();        
    }
    
}

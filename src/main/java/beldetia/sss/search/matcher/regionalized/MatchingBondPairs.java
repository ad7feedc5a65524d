package beldetia.sss.search.matcher.regionalized;

import beldetia.sss.search.SearchHit;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A class for storing a mapping of query and target bonds.
 */
public class MatchingBondPairs implements Iterable<MatchingBondPairs.BondMapEntry> {
    public record BondMapEntry(int qBondIndex, int tBondIndex) {
        @Override
        public int hashCode() {
            // The shift binds tighter than the plus, so this is qBondIndex + (tBondIndex << 8);
            // collisions are possible but equals stays exact.
            return qBondIndex + tBondIndex << 8;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            BondMapEntry o = (BondMapEntry) obj;
            return qBondIndex == o.qBondIndex && tBondIndex == o.tBondIndex;
        }
    }

    Set<BondMapEntry> bondMap;

    /**
     * Creates a bond map from a query, a target and a searchHit
     * @param q Query molecule
     * @param t Target molecule
     * @param searchHit Search hit
     */
    public MatchingBondPairs(Molecule q, Molecule t, SearchHit searchHit) {
        bondMap = new HashSet<>();
        MolAtom[] qaa = q.getAtomArray();
        for (int qAI = 0; qAI<qaa.length; qAI++){
            MolAtom qA = qaa[qAI];
            // Every bond is seen from both end atoms; the set keeps only one entry per
            // query/target bond pair.
            for (MolBond qBond : qA.getBondArray()){
                MolAtom qB = qBond.getOtherAtom(qA);
                // The hit maps query atom indexes to target atom indexes; the assert expects every
                // query bond to have a matching target bond.
                MolAtom tA = t.getAtom(searchHit.getSingleHit()[q.indexOf(qA)]);
                MolAtom tB = t.getAtom(searchHit.getSingleHit()[q.indexOf(qB)]);
                MolBond tBond = tA.getBondTo(tB);
                assert tBond != null;
                bondMap.add(new BondMapEntry(q.indexOf(qBond), t.indexOf(tBond)));
            }
        }
    }

    @Override
    public Iterator<BondMapEntry> iterator() {
        return bondMap.iterator();
    }
}

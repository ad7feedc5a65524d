package beldetia.sss.search.matcher.regionalized;

import beldetia.sss.search.tautomer.TautomerDecorationUtil;
import beldetia.struc.BondType;
import beldetia.struc.MolBondUtil;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MoleculeTautomerRegionAdministrator {
    Map<Integer, GenericTautomerFragment> bondIdToRepresentative = new HashMap<>();
    final TautomerRegion[] regions;
    final Molecule kekuleOrigMol;
    final Molecule genericTautomer;

    /**
     * Endpoint order is normalised, so a-b and b-a are equal; bIdx takes no part in equality or
     * hashing.
     */
    public final static class BondEndPoints {
        public final int smaller;
        public final int larger;

        public int bIdx;

        BondEndPoints(int p1, int p2, int bIdx) {
            this.bIdx = bIdx;
            smaller = Math.min(p1, p2);
            larger = Math.max(p1, p2);
        }

        public int hashCode(){
            // Indexes are packed as (smaller << 16) + larger, so distinct pairs only hash apart
            // while indexes stay below 65536.
            return (smaller << 16) + larger;
        }

        public boolean equals(Object obj){
            if (obj instanceof BondEndPoints other){
                return other.smaller == this.smaller && other.larger == this.larger;
            } else {
                return false;
            }
        }

        public String toString() {
            return String.format("%d - %d (%d)", smaller, larger, bIdx);
        }
    }

    /**
     * Creates the tautomer region administrator object.
     *
     * @param genericTautomer the regionalized tautomer
     * @param originalMol the original mol on which the regionalization process was run
     */
    public MoleculeTautomerRegionAdministrator(Molecule genericTautomer, Molecule originalMol) {
        this.genericTautomer = genericTautomer;
        // bond type 4: aromatic
        if (MolBondUtil.hasBondWithType(originalMol, 4)) {
            final Object preKekuleMol = originalMol.getPropertyObject("PRE_AAENUM");
            if (preKekuleMol instanceof Molecule) {
                kekuleOrigMol = (Molecule)preKekuleMol;
            } else {
                kekuleOrigMol = originalMol.clone();
            }
            kekuleOrigMol.dearomatize();
        } else {
            kekuleOrigMol = originalMol;
        }
        final Collection<DataSgroup> tautomerSgroups = TautomerDecorationUtil.getGenericTautomerSgroups(genericTautomer);
        regions = new TautomerRegion[tautomerSgroups.size()];
        int i = 0;
        for (Sgroup sg : tautomerSgroups) {
            // Each region registers its own bonds in bondIdToRepresentative; region ids are the
            // array positions 0..n-1.
            regions[i] = new TautomerRegion(sg, kekuleOrigMol, i, bondIdToRepresentative, genericTautomer);
            i++;
        }
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("regionCnt: "); sb.append(this.regions.length); sb.append("\n");
        for (GenericTautomerFragment r : regions) {
            sb.append(r.toString());
        }
        return sb.toString();
    }

    public GenericTautomerFragment getRegionForBond(int qBondIdx) {
        return getRegionForBond(qBondIdx, false);
    }

    /**
     * Returns with the region a bond is part of.
     *
     * @param qBondIdx the index of the bond
     * @param isOriginalBondAromatic if true than the bond belongs to an aromatic query, in this case
     *                               query bond types are replaced by aromatic ones.
     * @return the region the bond is part of
     */
    public GenericTautomerFragment getRegionForBond(int qBondIdx, boolean isOriginalBondAromatic) {
        // Bonds outside every region are cached lazily as a shared SpecificBond of their corrected
        // type.
        GenericTautomerFragment region = bondIdToRepresentative.get(qBondIdx);
        if (region == null) {
            BondType bondType = kekuleOrigMol.getBond(qBondIdx).getBondType();
            bondType = correctQueryBondType(isOriginalBondAromatic, bondType);
            region = SpecificBond.of(bondType);
            bondIdToRepresentative.put(qBondIdx, region);
        }
        return region;
    }

    /**
     * Corrects invalid query bond types.
     *
     * @param isOriginalBondAromatic if true than the bond belongs to an aromatic query, in this case
     *                               query bond types are replaced by aromatic ones; otherwise
     *                               single-or-aromatic and double-or-aromatic bonds become single and double.
     */
    BondType correctQueryBondType(boolean isOriginalBondAromatic, BondType bondType) {
        if (!isOriginalBondAromatic && bondType == BondType.SINGLE_OR_AROMATIC) {
            bondType = BondType.SINGLE;
        }
        if (!isOriginalBondAromatic && bondType == BondType.DOUBLE_OR_AROMATIC) {
            bondType = BondType.DOUBLE;
        }
        // For an aromatic query every query bond type becomes AROMATIC; otherwise only the two "or
        // aromatic" types are narrowed.
        if (isOriginalBondAromatic && bondType.isQueryBond()) {
            bondType = BondType.AROMATIC;
        }
        return bondType;
    }
}

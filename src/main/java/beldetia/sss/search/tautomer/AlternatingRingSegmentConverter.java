package beldetia.sss.search.tautomer;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;

/**
 * Post-modifies a generic tautomer: a ring segment of alternating single and double bonds whose
 * two end atoms lie in the same tautomer region joins the region, since the electrons moving in
 * the region shift the double bonds of the segment too. The segment's double bonds add two
 * bonding electrons each to the region data ("6e1D0T" style).
 */
public final class AlternatingRingSegmentConverter {

    private AlternatingRingSegmentConverter() {
    }

    /**
     * Converts the alternating ring segments of the tautomer in place.
     *
     * @param tautomer a generic tautomer with its region Data S-groups
     */
    public static void executeConversion(Molecule tautomer) {
        int[][] rings = tautomer.getSSSR();
        for (DataSgroup region : TautomerDecorationUtil.getGenericTautomerSgroups(tautomer)) {
            for (int[] ring : rings) {
                convertRing(tautomer, region, ring);
            }
        }
    }

    private static void convertRing(Molecule mol, DataSgroup region, int[] ring) {
        int n = ring.length;
        for (int start = 0; start < n; start++) {
            // a segment starts at a region atom whose next ring atom is outside the region
            if (!region.contains(mol.getAtom(ring[start])) || region.contains(mol.getAtom(ring[(start + 1) % n]))) {
                continue;
            }
            int doubleBonds = 0;
            int expected = 0; // 0: any, else the type the next bond must have
            int end = -1;
            for (int k = 1; k < n; k++) {
                MolAtom a = mol.getAtom(ring[(start + k - 1) % n]);
                MolAtom b = mol.getAtom(ring[(start + k) % n]);
                MolBond bond = a.getBondTo(b);
                int type = bond == null ? -1 : bond.getType();
                if (type != MolBond.SINGLE && type != MolBond.DOUBLE || expected != 0 && type != expected) {
                    break;
                }
                if (type == MolBond.DOUBLE) {
                    doubleBonds++;
                }
                expected = type == MolBond.SINGLE ? MolBond.DOUBLE : MolBond.SINGLE;
                if (region.contains(b)) {
                    end = k;
                    break;
                }
            }
            if (end > 1 && doubleBonds > 0) {
                for (int k = 1; k < end; k++) {
                    mol.setSgroupParent(mol.getAtom(ring[(start + k) % n]), region, true);
                }
                region.setData(addElectrons(region.getData(), 2 * doubleBonds));
            }
        }
    }

    private static String addElectrons(String data, int electrons) {
        if (data == null) {
            return data;
        }
        int e = data.indexOf('e');
        if (e <= 0) {
            return data;
        }
        try {
            return (Integer.parseInt(data.substring(0, e).trim()) + electrons) + data.substring(e);
        } catch (NumberFormatException ex) {
            return data;
        }
    }
}

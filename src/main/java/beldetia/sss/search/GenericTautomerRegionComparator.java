package beldetia.sss.search;

import beldetia.sss.search.datasgroup.ElectronAndDTMatchingChecker;
import beldetia.sss.search.tautomer.TautomerDecorationUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;

import java.util.List;

/**
 * Compares the generic tautomer regions (the "BEC" data S-groups) of query and target atoms in an
 * equality search: an atom in a region matches only an atom in a region with the same number of
 * bonding electrons and, unless isotopes are ignored (isotope matching 2), the same deuterium and
 * tritium counts; an atom outside the regions matches only an atom outside them.
 */
public class GenericTautomerRegionComparator extends MolComparator {

    private final int isotopeMatching;
    private DataSgroup[] queryRegions;
    private DataSgroup[] targetRegions;

    public GenericTautomerRegionComparator(int isotopeMatching) {
        this.isotopeMatching = isotopeMatching;
    }

    @Override
    public void setQuery(Molecule q) {
        super.setQuery(q);
        queryRegions = q == null ? null : regionsOfAtoms(q);
    }

    @Override
    public void setTarget(Molecule t) {
        super.setTarget(t);
        targetRegions = t == null ? null : regionsOfAtoms(t);
    }

    private static DataSgroup[] regionsOfAtoms(Molecule mol) {
        DataSgroup[] regions = new DataSgroup[mol.getAtomCount()];
        List<DataSgroup> sgroups = TautomerDecorationUtil.getGenericTautomerSgroups(mol);
        for (DataSgroup sg : sgroups) {
            for (MolAtom a : sg.getAtomArray()) {
                int i = mol.indexOf(a);
                if (i >= 0) {
                    regions[i] = sg;
                }
            }
        }
        return regions;
    }

    @Override
    public boolean compareAtoms(int queryAtom, int targetAtom) {
        if (queryRegions == null || targetRegions == null) {
            return true;
        }
        int q = getOrigQueryAtom(queryAtom);
        int t = getOrigTargetAtom(targetAtom);
        if (q < 0 || t < 0 || q >= queryRegions.length || t >= targetRegions.length) {
            return true;
        }
        DataSgroup qr = queryRegions[q];
        DataSgroup tr = targetRegions[t];
        if (qr == null || tr == null) {
            return qr == tr;
        }
        String qd = qr.getData();
        String td = tr.getData();
        if (!electrons(qd).equals(electrons(td))) {
            return false;
        }
        return isotopeMatching == 2
                || ElectronAndDTMatchingChecker.getDCount(qd) == ElectronAndDTMatchingChecker.getDCount(td)
                && ElectronAndDTMatchingChecker.getTCount(qd) == ElectronAndDTMatchingChecker.getTCount(td);
    }

    private static String electrons(String data) {
        if (data == null) {
            return "";
        }
        int e = data.indexOf('e');
        return e < 0 ? data.trim() : data.substring(0, e).trim();
    }
}

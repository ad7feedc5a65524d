package beldetia.sss.search;

import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.sss.search.bracket.PolymerMatcher;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Compares the brackets (polymer, mixture and formulation S-groups) around query and target
 * atoms. A query atom matches a target atom only if both are enclosed by the same kinds of
 * brackets, from the innermost outwards; in duplicate search (type 5) the brackets must also
 * agree in connectivity and label.
 */
public class BracketComparator extends MolComparator {

    private static final Set<SgroupType> COPOLYMER_TYPES = EnumSet.of(SgroupType.COPOLYMER,
            SgroupType.COPOLYMER_RAN, SgroupType.COPOLYMER_BLK, SgroupType.COPOLYMER_ALT);

    private static final Set<SgroupType> MIXTURE_TYPES = EnumSet.of(SgroupType.MIXTURE, SgroupType.FORMULATION);

    private final Set<SgroupType> comparedTypes;
    private final int searchType;
    private final int attachedDataMatch;
    private final PolymerMatcher polymerMatcher;

    private int[][] querySgInd;
    private int[][] targetSgInd;

    /**
     * @param mixSgroupMatching  compares mixture and formulation brackets
     * @param polymerMatching    compares polymer brackets
     * @param searchType         the search type
     * @param copolymerMatching  compares copolymer brackets (with polymer matching)
     * @param attachedDataMatch  the data S-group match mode of the search
     * @param polymerMatcher     the polymer matcher that transformed the structures, or null
     */
    public BracketComparator(boolean mixSgroupMatching, boolean polymerMatching, int searchType,
            boolean copolymerMatching, int attachedDataMatch, PolymerMatcher polymerMatcher) {
        this.searchType = searchType;
        this.attachedDataMatch = attachedDataMatch;
        this.polymerMatcher = polymerMatcher;
        comparedTypes = EnumSet.noneOf(SgroupType.class);
        if (mixSgroupMatching) {
            comparedTypes.addAll(MIXTURE_TYPES);
        }
        if (polymerMatching) {
            comparedTypes.addAll(PolymerUtil.getRelevantTypes());
            if (!copolymerMatching) {
                comparedTypes.removeAll(COPOLYMER_TYPES);
            }
        }
    }

    /**
     * @return the polymer matcher given at creation, or null
     */
    public PolymerMatcher getPolymerMatcher() {
        return polymerMatcher;
    }

    /**
     * @return the data S-group match mode given at creation
     */
    public int getAttachedDataMatch() {
        return attachedDataMatch;
    }

    @Override
    public void setQuery(Molecule q) {
        super.setQuery(q);
        querySgInd = q == null ? null : initSgroupData(q, null, comparedTypes);
    }

    @Override
    public void setTarget(Molecule t) {
        super.setTarget(t);
        targetSgInd = t == null ? null : initSgroupData(t, null, comparedTypes);
    }

    @Override
    public boolean compareAtoms(int queryAtom, int targetAtom) {
        if (comparedTypes.isEmpty() || querySgInd == null || targetSgInd == null) {
            return true;
        }
        int q = getOrigQueryAtom(queryAtom);
        int t = getOrigTargetAtom(targetAtom);
        if (q < 0 || t < 0 || q >= querySgInd.length || t >= targetSgInd.length) {
            return true;
        }
        int[] qs = querySgInd[q];
        int[] ts = targetSgInd[t];
        if (qs.length != ts.length) {
            return false;
        }
        for (int i = 0; i < qs.length; i++) {
            Sgroup qsg = query.getSgroup(qs[i]);
            Sgroup tsg = target.getSgroup(ts[i]);
            if (qsg.getSgroupType() != tsg.getSgroupType()) {
                return false;
            }
            if (searchType == 5 && (qsg.getConnectivity() != tsg.getConnectivity()
                    || !Objects.equals(qsg.getSubscript(), tsg.getSubscript()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects for each atom (of the graph union) the indexes of the S-groups of the given types
     * that contain it, innermost first (the smaller S-group first; of equal ones the child
     * first).
     *
     * @param mol   the molecule
     * @param sgInd an earlier result to refill, or null
     * @param types the S-group types to collect
     * @return the S-group indexes per atom, an empty array for an atom in no such S-group
     */
    public static int[][] initSgroupData(Molecule mol, int[][] sgInd, Set<SgroupType> types) {
        MoleculeGraph union = mol.getGraphUnion();
        int atomCount = union.getAtomCount();
        int[][] result = sgInd != null && sgInd.length == atomCount ? sgInd : new int[atomCount][];
        List<Integer> relevant = new ArrayList<>();
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (types.contains(mol.getSgroup(i).getSgroupType())) {
                relevant.add(i);
            }
        }
        relevant.sort((a, b) -> {
            Sgroup sa = mol.getSgroup(a);
            Sgroup sb = mol.getSgroup(b);
            int c = Integer.compare(sa.getAtomCount(), sb.getAtomCount());
            if (c != 0) {
                return c;
            }
            if (isAncestor(sb, sa)) {
                return -1;
            }
            if (isAncestor(sa, sb)) {
                return 1;
            }
            return Integer.compare(a, b);
        });
        for (int i = 0; i < atomCount; i++) {
            MolAtom atom = union.getAtom(i);
            List<Integer> list = new ArrayList<>();
            for (int s : relevant) {
                if (mol.getSgroup(s).hasAtom(atom)) {
                    list.add(s);
                }
            }
            result[i] = list.stream().mapToInt(Integer::intValue).toArray();
        }
        return result;
    }

    private static boolean isAncestor(Sgroup ancestor, Sgroup sg) {
        for (Sgroup p = sg.getParentSgroup(); p != null; p = p.getParentSgroup()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }
}

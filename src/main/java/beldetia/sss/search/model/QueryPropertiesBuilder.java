package beldetia.sss.search.model;

import beldetia.sss.search.tautomer.TautomerDecorationUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builders are driven in order: prepareForAtomCount, visitAtom per atom, prepareForEdgeCount,
 * visitEdge per edge, then build.
 */
public abstract class QueryPropertiesBuilder {

    protected BitSet implicitHCountUnDeterminable;

    private final Set<MolAtom> tautomerSgroupAtomsComparedByTautomerComparator;

    protected final Molecule rearrangedMol;

    public abstract void prepareForAtomCount(final int atomCount);
    public abstract void visitAtom(int atomIndex, MolAtom atom);
    public abstract void prepareForEdgeCount(final int edgeCount);
    public abstract void visitEdge(int edgeIndex, DirectedEdge data);
    public abstract QueryProperties build();

    /**
     * <pre>
     * Implicit H count cannot be determined if the atom has a bond of an ambiguous query type
     * or belongs to a generic tautomer sgroup compared by the tautomer comparator.
     * </pre>
     *
     * @param atom Molecule atom
     * @return true if implicit H count on atom can be determined
     */
    protected boolean isImplicitHCountDeterminable(MolAtom atom) {
        boolean determinableForThisAtom = true;
        // The loop does not stop early; any one ambiguous bond type makes the result false.
        for (final MolBond molBond : atom.bonds()) {
            switch (molBond.getBondType()) {
                case ANY:
                case SINGLE_OR_AROMATIC:
                case SINGLE_OR_DOUBLE:
                case DOUBLE_OR_AROMATIC:
                    determinableForThisAtom = false;
            }
        }
        return determinableForThisAtom && !tautomerSgroupAtomsComparedByTautomerComparator.contains(atom);
    }

    protected QueryPropertiesBuilder(Molecule rearrangedMol, boolean hasTautomerComparator) {
        this.rearrangedMol = rearrangedMol;
        if (hasTautomerComparator) {
            // Atoms of generic tautomer sgroups are collected once here so the per-atom check is a
            // set lookup.
            this.tautomerSgroupAtomsComparedByTautomerComparator = TautomerDecorationUtil.getGenericTautomerSgroups(rearrangedMol)
                    .stream()
                    .map(dataSgroup -> dataSgroup.getAtomArray())
                    .flatMap(atomArray -> Arrays.stream(atomArray))
                    .collect(Collectors.toSet());
        } else {
            this.tautomerSgroupAtomsComparedByTautomerComparator = Collections.emptySet();
        }
    }
}

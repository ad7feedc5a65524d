/*
 * Records the matching requirements of each query atom and edge in index-addressed containers and
 * hands them to a DefaultQueryProperties in build. prepareForAtomCount must run before visitAtom,
 * and prepareForEdgeCount before visitEdge, because the visit methods write into containers that
 * those calls allocate. Atom containers start at -1, and visitAtom overwrites only what the atom's
 * query properties or explicit Hs specify. Hydrogen counts, ring bond counts and the implicit H
 * determinability flag are derived from the atom, its bonds and the whole rearranged query.
 */
package beldetia.sss.search.model;

import beldetia.core.calculations.BondClassifier;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.MoleculePropertiesUtil;
import beldetia.sss.search.SearchUtil;
import beldetia.sss.search.options.semantics.SearchSemantics;
import beldetia.sss.search.util.LazyIntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.BitSet;

/**
 * <pre>
 * Determining the requirements of the query atoms and bonds for the matching process.
 *
 * Storing the requirements of the exact query in containers with inner ordering.
 * </pre>
 */
public class DefaultQueryPropertiesBuilder extends QueryPropertiesBuilder {

    /**
     * Values of the ring query properties that stand for plain ring membership or non-membership
     * rather than a count.
     */
    private static final int IS_IN_RING = 0b1_0000_0000;
    private static final int IS_NOT_IN_RING = 0b0;

    /**
     * An rb value meaning the ring bond count is taken from the query as drawn instead of from a
     * number.
     */
    private static final int AS_DRAWN = -2;

    private final MolSearchOptions searchOptions;
    private final boolean isExactQueryAtomMatching;
    private final boolean convertExplHToHCount;

    /**
     * Built only on first use, when some atom asks for an as-drawn ring bond count, and then
     * reused for every later atom.
     */
    private BondClassifier bondClassifier;
    private LazyIntVector connectionCounts;
    private BitSet isInRings;
    private BitSet isNotInRings;
    private LazyIntVector ringCounts;
    private LazyIntVector smallestRingSizes;
    private LazyIntVector ringBondCounts;
    private BitSet hasRingBondCountAsDrawn;
    private LazyIntVector hydrogens;
    private LazyIntVector hydrogenGreaterRelations;
    private LazyIntVector implicitHs;
    private LazyIntVector valences;
    private LazyIntVector bondTopology;


    private final SearchSemantics semantics;

    public DefaultQueryPropertiesBuilder(
            Molecule rearrangedQuery,
            MolSearchOptions searchOptions,
            SearchSemantics semantics,
            boolean isExactQueryAtomMatching,
            boolean convertExplHToHCount,
            boolean hasTautomerComparator) {

        super(rearrangedQuery, hasTautomerComparator);
        this.searchOptions = searchOptions;
        this.semantics = semantics;
        this.isExactQueryAtomMatching = isExactQueryAtomMatching;
        this.convertExplHToHCount = convertExplHToHCount;
    }

    @Override
    public void prepareForAtomCount(int atomCount) {
        // Every atom vector is filled with -1, so an atom whose query omits a property keeps -1 in
        // that slot. The inherited implicitHCountUnDeterminable bit set is also allocated here.
        connectionCounts = new LazyIntVector(atomCount, -1);
        ringCounts = new LazyIntVector(atomCount, -1);
        isInRings = new BitSet(atomCount);
        isNotInRings = new BitSet(atomCount);
        smallestRingSizes = new LazyIntVector(atomCount, -1);
        ringBondCounts = new LazyIntVector(atomCount, -1);
        hasRingBondCountAsDrawn = new BitSet(atomCount);
        hydrogens = new LazyIntVector(atomCount, -1);
        hydrogenGreaterRelations = new LazyIntVector(atomCount, -1);
        implicitHs = new LazyIntVector(atomCount, -1);
        valences = new LazyIntVector(atomCount, -1);
        implicitHCountUnDeterminable = new BitSet(atomCount);
    }

    @Override
    public void visitAtom(int atomIndex, final MolAtom atom) {

        this.connectionCounts.set(atomIndex, atom.getQPropAsInt("X"));

        /* isInRing, ringCount: */
        final int ringCount = atom.getQPropAsInt("R");
        // An R equal to either marker only sets a membership bit. Any other value, for example 2,
        // is stored as the atom's ring count.
        if (ringCount == IS_NOT_IN_RING) {
            this.isNotInRings.set(atomIndex, true);
        } else if (ringCount == IS_IN_RING) {
            this.isInRings.set(atomIndex, true);
        } else {
            this.ringCounts.set(atomIndex, ringCount);
        }

        /* isInRing, smallestRingSize: */
        final int smallestRingSize = atom.getQPropAsInt("r");
        // r shares the isInRings bit with R, so either property can mark the atom as in a ring.
        // Any other r value goes to smallestRingSizes unchanged.
        if (smallestRingSize == IS_IN_RING) {
            this.isInRings.set(atomIndex, true);
        } else {
            this.smallestRingSizes.set(atomIndex, smallestRingSize);
        }

        calculateRingBondCount(atomIndex, atom);

        calculateHydrogenCount(atomIndex, atom);

        final int hCount = atom.getQPropAsInt("h");
        // -1 marks an absent h property, so in that case the slot keeps its default.
        if (hCount != -1) {
            this.implicitHs.set(atomIndex, hCount);
        }

        calculateValence(atomIndex, atom);

        // The determinability check runs only when the atom carries none of H, h and X. With any
        // of them present, the flag is cleared.
        if (atom.getQProp("H") == null && atom.getQProp("h") == null && atom.getQProp("X") == null) {
            this.implicitHCountUnDeterminable.set(atomIndex, !isImplicitHCountDeterminable(atom));
        } else {
            this.implicitHCountUnDeterminable.set(atomIndex, false);
        }
    }


    private void calculateValence(int atomIndex, MolAtom atom) {
        if (searchOptions.isValenceMatching()) {
            this.valences.set(atomIndex, atom.getValenceProp());
        }
    }

    private void calculateRingBondCount(int atomIndex, MolAtom atom) {
        if (atom == null) {
            return;
        }

        int ringBondCount = atom.getQPropAsInt("rb");
        // An as-drawn count is computed by SearchUtil with the bond classifier over the rearranged
        // query and flagged in hasRingBondCountAsDrawn. Numeric counts above 4 are capped, so 6 is
        // stored as 4.
        if (ringBondCount == AS_DRAWN) {
            BondClassifier qbc = getBondClassifier();
            ringBondCount = SearchUtil.getActualQueryRingBondCount(qbc, atom, this.rearrangedMol);
            this.hasRingBondCountAsDrawn.set(atomIndex);
        } else if (ringBondCount > 4) {
            ringBondCount = 4;
        }
        this.ringBondCounts.set(atomIndex, ringBondCount);
    }

    private BondClassifier getBondClassifier() {
        // Classification covers the whole rearranged query once, so one instance serves every
        // atom.
        if (bondClassifier == null) {
            this.bondClassifier = new BondClassifier();
            this.bondClassifier.classify(this.rearrangedMol);
        }
        return bondClassifier;
    }


    private void calculateHydrogenCount(int atomIndex, MolAtom atom) {
        final int bigHCount = atom.getQPropAsInt("H");
        final int modifiedBigHCount = modifyHCountWithExplicitH(atom, bigHCount);

        // -1 here means there is neither an H property nor a converted explicit H count, so no
        // hydrogen requirement or relation is stored for the atom.
        if (modifiedBigHCount != -1) {
            hydrogens.set(atomIndex, modifiedBigHCount);

            final boolean hPropOpEq = semantics.isHPropCompareWithEquals();
            final boolean haveHPropConstraint = bigHCount != -1;

            // The relation is stored as the char code of '=' or '>'. Under equals semantics it is
            // '=' when an H property was given and '>' when the count came only from explicit Hs.
            // Otherwise it is '=' only for H0 and '>' for any other value.
            if (hPropOpEq) {
                if (haveHPropConstraint) {
                    this.hydrogenGreaterRelations.set(atomIndex, '=');
                } else {
                    this.hydrogenGreaterRelations.set(atomIndex, '>');
                }
            } else {
                if (bigHCount == 0) {
                    this.hydrogenGreaterRelations.set(atomIndex, '=');
                } else {
                    this.hydrogenGreaterRelations.set(atomIndex, '>');
                }
            }

            // Without equals semantics and without conversion, the atom's explicit Hs are added to
            // the stored count. For example, H1 on an atom with two explicit Hs is stored as 3
            // with relation '>'.
            if (!hPropOpEq && !convertExplHToHCount) {
                hydrogens.set(atomIndex, hydrogens.get(atomIndex) + atom.getExplicitHcount());
            }
        }
    }


    private int modifyHCountWithExplicitH(MolAtom atom, final int qProp) {
        // Explicit Hs are folded in only for non-exact matching with conversion enabled. Atoms
        // with atomic number 137 or 138 keep the property unchanged.
        if (!isExactQueryAtomMatching && convertExplHToHCount) {
            int atno = atom.getAtno();
            if (atno == 137 || atno == 138) {
                return qProp;
            }
            int hCount = atom.getExplicitHcount();
            if (hCount > 0) {
                // With no H property, the explicit count becomes the requirement. With one, the
                // two are summed unless the query's input format is a Daylight format: H1 plus two
                // explicit Hs gives 3, or 1 for Daylight input.
                if (qProp == -1) {
                    return hCount;
                } else {
                    boolean addE = !MoleculePropertiesUtil.isDaylightFormat(rearrangedMol.getInputFormat());
                    if (addE) {
                        return hCount + qProp;
                    } else {
                        return qProp;
                    }
                }
            } else {
                return qProp;
            }
        } else {
            return qProp;
        }
    }

    @Override
    public void prepareForEdgeCount(int edgeCount) {
        // Every edge starts at topology 0 until visitEdge records its value.
        this.bondTopology = new LazyIntVector(edgeCount, 0);
    }

    @Override
    public void visitEdge(int edgeIndex, DirectedEdge edge) {
        this.bondTopology.set(edgeIndex, edge.getTopology());
    }

    @Override
    public QueryProperties build() {
        return new DefaultQueryProperties(
                connectionCounts,
                bondTopology,
                ringCounts,
                isInRings,
                isNotInRings,
                smallestRingSizes,
                ringBondCounts,
                hasRingBondCountAsDrawn,
                hydrogens,
                hydrogenGreaterRelations,
                implicitHs,
                valences,
                valences, // TODO: getMultiValent
                implicitHCountUnDeterminable);
    }
}

package beldetia.sss.search.model;

import beldetia.core.calculations.BondClassifier;
import beldetia.core.calculations.RingClassifier;
import beldetia.sss.search.InitializationIndicator;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.util.LazyIntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.MolAtomUtil;
import beldetia.struc.Molecule;

import java.util.BitSet;
import java.util.Optional;

/**
 * Computes, for the atoms and edges of a target, the properties that the query asks for (those
 * its {@link QueryProperties} contain, or that the target's initialization indicator requests):
 * connection counts with implicit hydrogens, ring membership, ring counts and smallest ring
 * sizes from the smallest set of smallest rings, ring bond counts, hydrogen counts and valences.
 */
public class TargetQueryPropertiesBuilder extends QueryPropertiesBuilder {

    private final SearchDataAtomMapper innerToRearrangedMapper;
    private final QueryProperties queryProperties;
    private final InitializationIndicator ii;
    private final MolSearchOptions searchOptions;

    private RingClassifier bondClassifier;
    private int[][] rings;
    private boolean ringsRead;

    private LazyIntVector connectionCounts;
    private BitSet isInRings;
    private BitSet isNotInRings;
    private LazyIntVector ringCounts;
    private LazyIntVector smallestRingSizes;
    private LazyIntVector ringBondCounts;
    private LazyIntVector hydrogens;
    private LazyIntVector implicitHs;
    private LazyIntVector valenceMins;
    private LazyIntVector valenceMaxs;
    private LazyIntVector bondTopology;

    public TargetQueryPropertiesBuilder(Molecule rearrangedTarget, SearchDataAtomMapper innerToRearrangedMapper,
            QueryProperties queryProperties, InitializationIndicator targetInitializationIndicator,
            MolSearchOptions searchOptions, boolean hasTautomerComparator) {
        super(rearrangedTarget, hasTautomerComparator);
        this.innerToRearrangedMapper = innerToRearrangedMapper;
        this.queryProperties = queryProperties;
        this.ii = targetInitializationIndicator != null ? targetInitializationIndicator : new InitializationIndicator();
        this.searchOptions = searchOptions;
    }

    /**
     * @return the classifier telling the ring bonds of the target
     */
    protected RingClassifier createBondClassifier() {
        return new BondClassifier();
    }

    /**
     * @return the rings of the target: its smallest set of smallest rings
     */
    protected Optional<int[][]> getRings() {
        return Optional.of(rearrangedMol.getSSSR());
    }

    protected int getValenceMin(int atomIndex, MolAtom atom) {
        return MolAtomUtil.getValenceMin(atom);
    }

    protected int getValenceMax(int atomIndex, MolAtom atom) {
        return MolAtomUtil.getValenceMax(atom);
    }

    @Override
    public void prepareForAtomCount(int atomCount) {
        connectionCounts = new LazyIntVector(atomCount, -1);
        isInRings = new BitSet(atomCount);
        isNotInRings = new BitSet(atomCount);
        ringCounts = new LazyIntVector(atomCount, -1);
        smallestRingSizes = new LazyIntVector(atomCount, -1);
        ringBondCounts = new LazyIntVector(atomCount, -1);
        hydrogens = new LazyIntVector(atomCount, -1);
        implicitHs = new LazyIntVector(atomCount, -1);
        valenceMins = new LazyIntVector(atomCount, -1);
        valenceMaxs = new LazyIntVector(atomCount, -1);
        implicitHCountUnDeterminable = new BitSet(atomCount);
    }

    private boolean needed(boolean contained, boolean indicated) {
        return contained || indicated;
    }

    @Override
    public void visitAtom(int atomIndex, MolAtom atom) {
        int r = innerToRearrangedMapper.getInnerToRearrangedMap(atomIndex);
        if (atom == null || r < 0) {
            return;
        }
        boolean q = queryProperties != null;
        if (needed(q && queryProperties.containsConnectionCount(), ii.isConnectionNeeded)) {
            connectionCounts.set(atomIndex, atom.getBondCount() + atom.getImplicitHcount());
        }
        if (needed(q && (queryProperties.containsIsInRing() || queryProperties.containsIsNotInRing()
                || queryProperties.containsRingCount() || queryProperties.containsSmallestRingSize()),
                ii.isRingMembershipNeeded || ii.isRingCountNeeded || ii.isRingSizeNeeded)) {
            ringData(atomIndex, r);
        }
        if (needed(q && queryProperties.containsRingBondCount(), ii.isRingBondCountNeeded)) {
            int count = 0;
            for (int i = 0; i < atom.getBondCount(); i++) {
                if (classifier().isRingBond(r, rearrangedMol.indexOf(atom.getLigand(i)))) {
                    count++;
                }
            }
            ringBondCounts.set(atomIndex, count);
        }
        if (needed(q && queryProperties.containsHydrogenCount(), ii.isHydrogenCountNeeded)) {
            int explicitH = 0;
            for (int i = 0; i < atom.getBondCount(); i++) {
                if (atom.getLigand(i).getAtno() == 1) {
                    explicitH++;
                }
            }
            hydrogens.set(atomIndex, atom.getImplicitHcount() + atom.getExplicitHcount() + explicitH);
        }
        if (q && queryProperties.containsImplicitHydrogenCount()) {
            implicitHs.set(atomIndex, atom.getImplicitHcount());
        }
        if (needed(q && queryProperties.containsValence(), ii.isValenceNeeded || searchOptions.isValenceMatching())) {
            valenceMins.set(atomIndex, getValenceMin(r, atom));
            valenceMaxs.set(atomIndex, getValenceMax(r, atom));
        }
        implicitHCountUnDeterminable.set(atomIndex, !isImplicitHCountDeterminable(atom));
    }

    private RingClassifier classifier() {
        if (bondClassifier == null) {
            bondClassifier = createBondClassifier();
            bondClassifier.classify(rearrangedMol);
        }
        return bondClassifier;
    }

    private void ringData(int atomIndex, int rearrangedIndex) {
        if (!ringsRead) {
            rings = getRings().orElse(null);
            ringsRead = true;
        }
        if (rings == null) {
            return;
        }
        int count = 0;
        int smallest = Integer.MAX_VALUE;
        for (int[] ring : rings) {
            for (int a : ring) {
                if (a == rearrangedIndex) {
                    count++;
                    smallest = Math.min(smallest, ring.length);
                    break;
                }
            }
        }
        ringCounts.set(atomIndex, count);
        isInRings.set(atomIndex, count > 0);
        isNotInRings.set(atomIndex, count == 0);
        smallestRingSizes.set(atomIndex, count > 0 ? smallest : 0);
    }

    @Override
    public void prepareForEdgeCount(int edgeCount) {
        bondTopology = new LazyIntVector(edgeCount, 0);
    }

    @Override
    public void visitEdge(int edgeIndex, DirectedEdge data) {
        bondTopology.set(edgeIndex, data.getTopology());
    }

    @Override
    public QueryProperties build() {
        return new DefaultQueryProperties(connectionCounts, bondTopology, ringCounts, isInRings, isNotInRings,
                smallestRingSizes, ringBondCounts, new BitSet(), hydrogens, new LazyIntVector(0, -1), implicitHs,
                valenceMins, valenceMaxs, implicitHCountUnDeterminable);
    }
}

package beldetia.sss.search.model;

import beldetia.common.util.IntVector;
import beldetia.enumeration.AromUtil;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.marvin.util.MolImportUtil;
import beldetia.sss.search.AtomRearranger;
import beldetia.sss.search.HydrogenInitMode;
import beldetia.sss.search.InitializationIndicator;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.util.IntArrayIntSet;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolAtomUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The prepared form of a query or target molecule for the step-by-step search: inner (search)
 * atoms with their element, mass and hydrogen data, the bonds as directed edges, and the maps
 * between inner indices and the atoms of the rearranged molecule. Filled by the molecule
 * initializer through {@link WriteOnlySearchData}; atom features it does not store are read from
 * the atom behind an inner index (none for an added hydrogen).
 */
public class SearchData implements WriteOnlySearchData {

    private static final int MULTICENTER = 137;

    private Molecule molecule;
    private AtomInitResult atomInitResult;
    private SimpleNode[] smartsAtomTrees;
    private QueryProperties queryProperties;
    private InitializationIndicator atomInitializationIndicator;
    private int initialAtomCount;
    private int atomCount;
    private int excludedAtomCount;
    private int explicitHCount;
    private int[] explicitHCountPerAtom;
    private int[] implicitHCountPerAtom = new int[0];
    private int implicitHCount;
    private IntVector lpIndices = new IntVector();
    private int multiCenterCount;
    private BitSet specialHToHandle = new BitSet();
    private int maxBonds;
    private int[] atno = new int[0];
    private int[] massno = new int[0];
    private MolAtom[] molAtoms = new MolAtom[0];
    private int[] innerToRearranged = new int[0];
    private int[] rearrangedToInner = new int[0];
    private int[] hydrogens;
    private int[] hcount = new int[0];
    private SearchBondData bondData;
    private int[] canMatchToH = new int[0];
    private int[] heavyConnectionCount = new int[0];
    private int[] hConnectionCount = new int[0];
    private int[] componentLevelGrouping;
    private boolean hasUnsaturatedFlag;
    private SubstitutionCounts substitutionCounts = SubstitutionCounts.EMPTY;
    private boolean substitutionCountCalculated;
    private int[] lpCount;
    private boolean lpCalculated;
    private int[] aromatic;
    private int[] chiralAtoms;
    private int[] chiralAtomWaitsFor;

    // ----- setters -----

    @Override
    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    @Override
    public void setSmartsAtomTrees(SimpleNode[] smartsAtomTrees) {
        this.smartsAtomTrees = smartsAtomTrees;
    }

    @Override
    public void setAtomInitResult(AtomInitResult atomInitResult) {
        this.atomInitResult = atomInitResult;
    }

    @Override
    public void setAtomInitializationIndicator(InitializationIndicator indicator) {
        this.atomInitializationIndicator = indicator;
    }

    @Override
    public void setInitialAtomCount(int count) {
        this.initialAtomCount = count;
    }

    @Override
    public void setAtomCount(int atomCount) {
        this.atomCount = atomCount;
        atno = new int[atomCount];
        massno = new int[atomCount];
        molAtoms = new MolAtom[atomCount];
        canMatchToH = new int[atomCount];
        heavyConnectionCount = new int[atomCount];
        hConnectionCount = new int[atomCount];
    }

    @Override
    public void setExludedAtomCount(int excludedAtomCount) {
        this.excludedAtomCount = excludedAtomCount;
    }

    @Override
    public void setExplicitHCount(int explicitHCount) {
        this.explicitHCount = explicitHCount;
    }

    @Override
    public void setExplicitHCount(int[] explicitHCountPerAtom) {
        this.explicitHCountPerAtom = explicitHCountPerAtom;
    }

    @Override
    public void setImplicitHCountPerAtom(int[] implicitHCountPerAtom) {
        this.implicitHCountPerAtom = implicitHCountPerAtom;
    }

    @Override
    public void setImplicitHCount(int implicitHCount) {
        this.implicitHCount = implicitHCount;
    }

    @Override
    public void setLpIndices(IntVector lpIndices) {
        this.lpIndices = lpIndices;
    }

    @Override
    public void setMultiCenterCount(int multiCenterCount) {
        this.multiCenterCount = multiCenterCount;
    }

    @Override
    public void setSpecialHToHandle(BitSet specialHToHandle) {
        this.specialHToHandle = specialHToHandle;
    }

    @Override
    public void setMaxBonds(int maxBonds) {
        this.maxBonds = maxBonds;
    }

    @Override
    public void setAtno(int innerAtomIndex, int atno) {
        this.atno[innerAtomIndex] = atno;
    }

    @Override
    public void setMassno(int innerAtomIndex, int massno) {
        this.massno[innerAtomIndex] = massno;
    }

    @Override
    public void setMolAtom(int innerAtomIndex, MolAtom atom) {
        this.molAtoms[innerAtomIndex] = atom;
    }

    @Override
    public void setInnerToRearrangedMap(int[] innerToRearranged) {
        this.innerToRearranged = innerToRearranged;
    }

    @Override
    public void setRearrangedToInnerMap(int[] rearrangedToInner) {
        this.rearrangedToInner = rearrangedToInner;
    }

    @Override
    public void setHydrogens(int[] hydrogens) {
        this.hydrogens = hydrogens;
    }

    @Override
    public void setHcount(int[] hcount) {
        this.hcount = hcount;
    }

    @Override
    public void setBondData(SearchBondData bondData) {
        this.bondData = bondData;
    }

    @Override
    public void setCanMatchToH(int innerAtomIndex, int count) {
        canMatchToH[innerAtomIndex] = count;
    }

    @Override
    public void setHeavyConnectionCount(int innerAtomIndex, int count) {
        heavyConnectionCount[innerAtomIndex] = count;
    }

    @Override
    public void setHConnectionCount(int innerAtomIndex, int count) {
        hConnectionCount[innerAtomIndex] = count;
    }

    @Override
    public void setComponentLevelGrouping(int[] componentLevelGrouping) {
        this.componentLevelGrouping = componentLevelGrouping;
    }

    @Override
    public void setHasUnsaturatedFlag(boolean hasUnsaturatedFlag) {
        this.hasUnsaturatedFlag = hasUnsaturatedFlag;
    }

    @Override
    public void setSubstitutionCounts(SubstitutionCounts substitutionCounts) {
        this.substitutionCounts = substitutionCounts;
    }

    @Override
    public void setSubstitutionCountCalculated() {
        substitutionCountCalculated = true;
    }

    @Override
    public void setLpCount(int[] lpCount) {
        this.lpCount = lpCount;
    }

    @Override
    public void setLpCalculated() {
        lpCalculated = true;
    }

    @Override
    public void setAromatic(int[] aromatic) {
        this.aromatic = aromatic;
    }

    @Override
    public int[] getFullRearrangedToInnerMap() {
        return rearrangedToInner;
    }

    @Override
    public int[] getFullInnerToRearrangedMapper() {
        return innerToRearranged;
    }

    // ----- atoms -----

    /** the atom behind an inner index, null for an added hydrogen */
    private MolAtom atom(int inner) {
        if (inner >= 0 && inner < molAtoms.length && molAtoms[inner] != null) {
            return molAtoms[inner];
        }
        int r = getInnerToRearrangedMap(inner);
        return r >= 0 && molecule != null && r < molecule.getAtomCount() ? molecule.getAtom(r) : null;
    }

    @Override
    public int getInnerToRearrangedMap(int innerAtomIndex) {
        return innerAtomIndex >= 0 && innerAtomIndex < innerToRearranged.length ? innerToRearranged[innerAtomIndex] : -1;
    }

    @Override
    public int getRearrangedToInnerMap(int rearrangedAtomIndex) {
        return rearrangedAtomIndex >= 0 && rearrangedAtomIndex < rearrangedToInner.length
                ? rearrangedToInner[rearrangedAtomIndex] : -1;
    }

    @Override
    public int getAtomCount() {
        return atomCount;
    }

    @Override
    public int getInitialAtomCount() {
        return initialAtomCount;
    }

    @Override
    public int getAtno(int innerAtomIndex) {
        return atno[innerAtomIndex];
    }

    @Override
    public int getMassno(int innerAtomIndex) {
        return massno[innerAtomIndex];
    }

    @Override
    public MolAtom getAtom(int index) {
        return atom(index);
    }

    @Override
    public String getAliasStr(int atomIdx) {
        MolAtom a = atom(atomIdx);
        return a == null ? null : a.getAliasstr();
    }

    @Override
    public boolean isPseudo(int atomIdx) {
        MolAtom a = atom(atomIdx);
        return a != null && a.isPseudo();
    }

    @Override
    public Set<Map.Entry<String, Object>> getPropertySet(int atomIdx) {
        MolAtom a = atom(atomIdx);
        Map<String, Object> props = new LinkedHashMap<>();
        if (a != null) {
            for (String key : a.propertyKeySet()) {
                props.put(key, a.getProperty(key));
            }
        }
        return props.entrySet();
    }

    @Override
    public int getImplicitHcount(int atomIndex) {
        MolAtom a = atom(atomIndex);
        return a == null ? 0 : a.getImplicitHcount();
    }

    @Override
    public int getMinRepetitions(int atomIndex) {
        MolAtom a = atom(atomIndex);
        return a == null ? 1 : a.getMinRepetitions();
    }

    @Override
    public int getMaxRepetitions(int atomIndex) {
        MolAtom a = atom(atomIndex);
        return a == null ? 1 : a.getMaxRepetitions();
    }

    @Override
    public int getQPropAsInt(int atomIndex, String name) {
        MolAtom a = atom(atomIndex);
        return a == null ? -1 : a.getQPropAsInt(name);
    }

    @Override
    public int getValenceMin(int atomIndex) {
        MolAtom a = atom(atomIndex);
        return a == null ? 1 : MolAtomUtil.getValenceMin(a);
    }

    @Override
    public int getValenceMax(int atomIndex) {
        MolAtom a = atom(atomIndex);
        return a == null ? 1 : MolAtomUtil.getValenceMax(a);
    }

    @Override
    public int getCharge(int atomIndex) {
        MolAtom a = atom(atomIndex);
        return a == null ? 0 : a.getCharge();
    }

    @Override
    public AtomProperty.Radical getRadical(int atomIndex) {
        MolAtom a = atom(atomIndex);
        return a == null ? AtomProperty.Radical.NO_RADICAL : a.getRadicalValue();
    }

    @Override
    public Set<Integer> getAtomList(int atomIndex) {
        MolAtom a = atom(atomIndex);
        int[] list = a == null ? null : a.getList();
        if (list == null) {
            return Collections.emptySet();
        }
        Set<Integer> set = new LinkedHashSet<>();
        for (int x : list) {
            set.add(x);
        }
        return set;
    }

    @Override
    public QueryProperties getQueryProperties() {
        return queryProperties;
    }

    /**
     * Sets the query properties of the atoms (ring, connection and hydrogen data), built for the
     * SMARTS expressions of a query.
     */
    public void setQueryProperties(QueryProperties queryProperties) {
        this.queryProperties = queryProperties;
    }

    /**
     * Builds query properties over the atoms and edges of this search data.
     */
    public QueryProperties buildQueryProperties(QueryPropertiesBuilder builder) {
        builder.prepareForAtomCount(getAtomCount());
        for (int i = 0; i < getAtomCount(); i++) {
            if (atom(i) != null) {
                builder.visitAtom(i, atom(i));
            }
        }
        builder.prepareForEdgeCount(getEdgeCount());
        for (int i = 0; i < getEdgeCount(); i++) {
            builder.visitEdge(i, getEdge(i));
        }
        return builder.build();
    }

    // ----- bonds -----

    @Override
    public String getQueryString(int bondIndex) {
        return bondData.getEdge(bondIndex).getQueryString();
    }

    @Override
    public DirectedEdge getEdge(int edgeIndex) {
        return bondData.getEdge(edgeIndex);
    }

    @Override
    public int[] getNeighbors(int atomIdx) {
        return bondData.getNeighbors(atomIdx);
    }

    @Override
    public int getEdgeCount() {
        return bondData.getEdgeCount();
    }

    @Override
    public DirectedEdge[] getOutgoingEdgesOfAtom(int fromIndex) {
        return bondData.getOutgoingEdgesOfAtom(fromIndex);
    }

    @Override
    public DirectedEdge getEdgeTo(int from, int to) {
        return bondData.getEdgeTo(from, to);
    }

    @Override
    public IntArrayIntSet getNeighbor(int atomIndex) {
        int[] n = getNeighbors(atomIndex);
        IntArrayIntSet set = new IntArrayIntSet(n.length);
        for (int x : n) {
            set.add(x);
        }
        return set;
    }

    @Override
    public int getMaxBonds() {
        return maxBonds;
    }

    // ----- multicenters, hydrogens, lone pairs -----

    @Override
    public int getMultiCenterCount() {
        return multiCenterCount;
    }

    @Override
    public boolean hasMultiCenterAtom() {
        return multiCenterCount > 0;
    }

    @Override
    public boolean hasMultiValent() {
        for (int a : atno) {
            if (a == MULTICENTER) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean getMultiValentV(int atomIndex) {
        return atno[atomIndex] == MULTICENTER;
    }

    @Override
    public int getPosVarNum(int atomIdx) {
        MolAtom a = atom(atomIdx);
        int n = 0;
        if (a != null) {
            for (int i = 0; i < molecule.getSgroupCount(); i++) {
                if (molecule.getSgroup(i) instanceof MulticenterSgroup msg && msg.hasAtom(a)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Override
    public int getCanMatchToH(int atomIndex) {
        return canMatchToH[atomIndex];
    }

    @Override
    public int getNumOfPossiblyHLigands(int index) {
        return canMatchToH[index];
    }

    @Override
    public int getHeavyConnectionCount(int atomIndex) {
        return heavyConnectionCount[atomIndex];
    }

    @Override
    public int getHConnectionCount(int atomIndex) {
        return hConnectionCount[atomIndex];
    }

    @Override
    public boolean getSpecialHToHandle(int atomIndex) {
        return specialHToHandle.get(atomIndex);
    }

    @Override
    public boolean hasSpecialHToHandle() {
        return !specialHToHandle.isEmpty();
    }

    @Override
    public int getSpecialHToHandleCount() {
        return specialHToHandle.cardinality();
    }

    @Override
    public int getHCount(int atomIndex) {
        return atomIndex < hcount.length ? hcount[atomIndex] : 0;
    }

    @Override
    public boolean hasHydrogens() {
        for (int a : atno) {
            if (a == 1) {
                return true;
            }
        }
        return hydrogens != null && hydrogens.length > 0;
    }

    @Override
    public int getExplicitHCount(int atomIdx) {
        return explicitHCountPerAtom == null ? 0 : explicitHCountPerAtom[atomIdx];
    }

    @Override
    public int getExplicitHCount() {
        return explicitHCount;
    }

    @Override
    public int getImplicitHCountPerAtom(int atomIdx) {
        return atomIdx < implicitHCountPerAtom.length ? implicitHCountPerAtom[atomIdx] : 0;
    }

    @Override
    public int getImplicitHCount() {
        return implicitHCount;
    }

    @Override
    public HydrogenInitMode getInitMode() {
        // the initializer makes the hydrogen array only when special hydrogens are handled alone
        return hydrogens != null ? HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY : HydrogenInitMode.INITMODE_ALL;
    }

    @Override
    public boolean isAllHydrogensNeeded() {
        return atomInitializationIndicator != null && atomInitializationIndicator.isAllHydrogensNeeded;
    }

    @Override
    public boolean canBeH(int index) {
        return atno[index] == 1 || getAtomList(index).contains(1);
    }

    @Override
    public boolean canBeNonH(int index) {
        if (atno[index] != 1) {
            return true;
        }
        for (int x : getAtomList(index)) {
            if (x != 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getLpIndexesSize() {
        return lpIndices.size();
    }

    @Override
    public int getLpIndex(int position) {
        return lpIndices.get(position);
    }

    @Override
    public boolean hasLp() {
        return lpIndices.size() > 0;
    }

    @Override
    public int getLPCount(int atomIdx) {
        return lpCount == null ? 0 : lpCount[atomIdx];
    }

    @Override
    public boolean hasLpCount() {
        return lpCount != null;
    }

    @Override
    public boolean hasLpCalculated() {
        return lpCalculated;
    }

    @Override
    public int getExcludedAtomCount() {
        return excludedAtomCount;
    }

    // ----- stereo -----

    @Override
    public int getParity(int atomIdx) {
        int r = getInnerToRearrangedMap(atomIdx);
        return r < 0 ? 0 : molecule.getLocalParity(r);
    }

    @Override
    public int getGlobalParity(int atomIndex) {
        int r = getInnerToRearrangedMap(atomIndex);
        return r < 0 ? 0 : molecule.getParity(r);
    }

    @Override
    public boolean hasParity() {
        for (int i = 0; i < atomCount; i++) {
            if (getParity(i) != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getAtomStereo(int atomIdx) {
        int r = getInnerToRearrangedMap(atomIdx);
        return r < 0 ? 0 : molecule.getAtomStereo(r);
    }

    @Override
    public boolean hasAtomStereo() {
        for (int i = 0; i < atomCount; i++) {
            if (getAtomStereo(i) != 0 || getStereoGroupType(i) != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasSpecificAtomStereo() {
        for (int i = 0; i < atomCount; i++) {
            if (getAtomStereo(i) != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getStereoGroupType(int index) {
        MolAtom a = atom(index);
        return a == null ? 0 : a.getStereoGroupType();
    }

    @Override
    public int getStereoGroupNumber(int index) {
        MolAtom a = atom(index);
        return a == null ? 0 : a.getStereoGroupNumber();
    }

    @Override
    public int getPrevIndexInStereoGroup(int index) {
        int type = getStereoGroupType(index);
        if (type == 0) {
            return -1;
        }
        int number = getStereoGroupNumber(index);
        for (int i = index - 1; i >= 0; i--) {
            if (getStereoGroupType(i) == type && getStereoGroupNumber(i) == number) {
                return i;
            }
        }
        return -1;
    }

    /** the chiral atoms (with parity) in inner order, and for each the last inner atom among it and its neighbours */
    private void initChirality() {
        if (chiralAtoms != null) {
            return;
        }
        IntVector chiral = new IntVector();
        IntVector waits = new IntVector();
        for (int i = 0; i < atomCount; i++) {
            if (getParity(i) != 0) {
                chiral.add(i);
                int last = i;
                for (int n : getNeighbors(i)) {
                    last = Math.max(last, n);
                }
                waits.add(last);
            }
        }
        chiralAtoms = chiral.toArray();
        chiralAtomWaitsFor = waits.toArray();
    }

    @Override
    public int getChiralAtom(int index) {
        initChirality();
        return chiralAtoms[index];
    }

    @Override
    public int getChiralAtomsLength() {
        initChirality();
        return chiralAtoms.length;
    }

    @Override
    public int getChiralAtomWaitsFor(int index) {
        initChirality();
        return chiralAtomWaitsFor[index];
    }

    @Override
    public int[] getChiralAtomWaitsFor() {
        initChirality();
        return chiralAtomWaitsFor;
    }

    @Override
    public boolean hasChiralityAndParityInitialized() {
        return chiralAtoms != null;
    }

    // ----- query features -----

    @Override
    public boolean hasUnsaturatedFlag() {
        return hasUnsaturatedFlag;
    }

    @Override
    public int[] getComponentLevelGrouping() {
        return componentLevelGrouping;
    }

    @Override
    public int getComponentLevelGrouping(int componentIndex) {
        return componentLevelGrouping[componentIndex];
    }

    @Override
    public boolean hasComponentLevelGrouping() {
        return componentLevelGrouping != null;
    }

    @Override
    public boolean isComponentNumberNeeded() {
        return componentLevelGrouping != null;
    }

    @Override
    public boolean hasSubstitutionCountProperty() {
        return substitutionCounts.size() > 0;
    }

    @Override
    public byte getSubstitutionCount(int atomIndex) {
        return substitutionCounts.getSubstitutionCount(atomIndex);
    }

    @Override
    public boolean hasAsDrawnProperty(int atomIndex) {
        return substitutionCounts.size() > 0 && substitutionCounts.hasAsDrawnProperty(atomIndex);
    }

    @Override
    public byte getCanBeHCount(int atomIndex) {
        return substitutionCounts.getCanBeHCount(atomIndex);
    }

    @Override
    public boolean hasSubstitutionCountCalculated() {
        return substitutionCountCalculated;
    }

    @Override
    public boolean hasAromatic() {
        return aromatic != null;
    }

    @Override
    public int getAromatic(int atomIndex) {
        if (aromatic != null) {
            return aromatic[atomIndex];
        }
        // without stored values, from the bonds: 1 aromatic, 2 aliphatic, 3 undecided (query bonds)
        int result = 2;
        for (DirectedEdge e : getOutgoingEdgesOfAtom(atomIndex)) {
            if (e.getType() == 0 || e.getType() == 6 || e.getType() == 7) {
                return 3;
            }
            if (e.getType() == 4) {
                result = 1;
            }
        }
        return result;
    }

    @Override
    public boolean hasAmbigArom() {
        for (int i = 0; i < atomCount; i++) {
            MolAtom a = atom(i);
            if (a != null && AromUtil.getFirstAmbigAromRingMarker(a) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasQueryProperty() {
        if (smartsAtomTrees != null) {
            return true;
        }
        for (int i = 0; i < atomCount; i++) {
            MolAtom a = atom(i);
            if (a != null && a.getQPropNames().length > 0) {
                return true;
            }
        }
        return false;
    }

    // ----- Markush -----

    @Override
    public int[] getWalk(int uIdx) {
        int r = getInnerToRearrangedMap(uIdx);
        if (molecule instanceof Supergraph sg && r >= 0) {
            return sg.getGraphUnionWalk(r);
        }
        return new int[] {r};
    }

    @Override
    public int getNumAtomAttach(int atomIdx) {
        MolAtom a = atom(atomIdx);
        return a == null ? 1 : MolImportUtil.countBondsAndAttachments(a);
    }

    @Override
    public int getLinkNodeOuterAtom(int linkNodeIndex, int linkedAtomIndex) {
        MolAtom a = atom(linkNodeIndex);
        int bondIndex = a == null ? -1 : a.getLinkNodeOuterAtom(linkedAtomIndex);
        if (bondIndex < 0 || bondIndex >= a.getBondCount()) {
            return -1;
        }
        MolBond b = a.getBond(bondIndex);
        return getRearrangedToInnerMap(molecule.indexOf(b.getOtherAtom(a)));
    }

    @Override
    public int getRearrangedToInnerMapperSize() {
        return rearrangedToInner.length;
    }

    // ----- the molecule -----

    @Override
    public Molecule getMolecule() {
        return molecule;
    }

    @Override
    public SimpleNode[] getSmartsAtomTrees() {
        return smartsAtomTrees;
    }

    @Override
    public SimpleNode[] getSmartsBondTrees() {
        return null;
    }

    @Override
    public AtomRearranger getAtomRearranger() {
        return atomInitResult == null ? null : atomInitResult.getAtomRearranger();
    }

    @Override
    public InitializationIndicator getBondInitializationIndicator() {
        return atomInitializationIndicator;
    }

    @Override
    public InitializationIndicator getAtomInitializationIndicator() {
        return atomInitializationIndicator;
    }

    /**
     * A key of the atoms from an index: element, mass, charge and, when charge matching counts,
     * of each atom in turn.
     */
    @Override
    public String getKey(MolSearchOptions searchOptions, int index, int length) {
        List<String> parts = new ArrayList<>();
        for (int i = index; i < index + length && i < atomCount; i++) {
            parts.add(atno[i] + "/" + massno[i] + "/" + getCharge(i));
        }
        return String.join(",", parts);
    }
}

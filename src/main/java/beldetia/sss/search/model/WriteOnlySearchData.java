package beldetia.sss.search.model;

import beldetia.common.util.IntVector;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.sss.search.InitializationIndicator;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.BitSet;

/**
 * The search data of a molecule while it is being prepared: what {@link ReadOnlySearchData}
 * reads, and the setters the preparation fills it with. Atom indices are inner (search) indices
 * unless a parameter says rearranged.
 */
public interface WriteOnlySearchData extends ReadOnlySearchData {

    void setMolecule(Molecule molecule);

    void setSmartsAtomTrees(SimpleNode[] smartsAtomTrees);

    void setAtomInitResult(AtomInitResult atomInitResult);

    void setAtomInitializationIndicator(InitializationIndicator indicator);

    void setInitialAtomCount(int count);

    /** the number of inner atoms; sizes the per-atom arrays */
    void setAtomCount(int atomCount);

    void setExludedAtomCount(int excludedAtomCount);

    void setExplicitHCount(int explicitHCount);

    /** explicit hydrogens per inner atom */
    void setExplicitHCount(int[] explicitHCountPerAtom);

    /** implicit hydrogens by rearranged atom index */
    void setImplicitHCountPerAtom(int[] implicitHCountPerAtom);

    void setImplicitHCount(int implicitHCount);

    /** lone pair atoms, rearranged indices */
    void setLpIndices(IntVector lpIndices);

    void setMultiCenterCount(int multiCenterCount);

    /** the hydrogens to handle specially, by rearranged index */
    void setSpecialHToHandle(BitSet specialHToHandle);

    void setMaxBonds(int maxBonds);

    void setAtno(int innerAtomIndex, int atno);

    void setMassno(int innerAtomIndex, int massno);

    void setMolAtom(int innerAtomIndex, MolAtom atom);

    void setInnerToRearrangedMap(int[] innerToRearranged);

    void setRearrangedToInnerMap(int[] rearrangedToInner);

    void setHydrogens(int[] hydrogens);

    void setHcount(int[] hcount);

    void setBondData(SearchBondData bondData);

    void setCanMatchToH(int innerAtomIndex, int count);

    void setHeavyConnectionCount(int innerAtomIndex, int count);

    void setHConnectionCount(int innerAtomIndex, int count);

    void setComponentLevelGrouping(int[] componentLevelGrouping);

    void setHasUnsaturatedFlag(boolean hasUnsaturatedFlag);

    void setSubstitutionCounts(SubstitutionCounts substitutionCounts);

    void setSubstitutionCountCalculated();

    void setLpCount(int[] lpCount);

    void setLpCalculated();

    void setAromatic(int[] aromatic);

    /** @return the rearranged-to-inner map over all rearranged atoms */
    int[] getFullRearrangedToInnerMap();

    /** @return the inner-to-rearranged map over all inner atoms */
    int[] getFullInnerToRearrangedMapper();
}

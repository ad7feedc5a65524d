/*
 * Declares read access to the prepared search data of one molecule. This covers atom counts,
 * element and query properties, edges and neighbours, stereo, hydrogen and lone pair data,
 * component grouping, SMARTS trees and initialization indicators, mostly addressed by atom or edge
 * index. Translation between atom index spaces is inherited from SearchDataAtomMapper. Only
 * getters are declared, so storage and initialization order are left to implementations.
 */
package beldetia.sss.search.model;

import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.sss.search.AtomRearranger;
import beldetia.sss.search.HydrogenInitMode;
import beldetia.sss.search.InitializationIndicator;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.util.IntArrayIntSet;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Map;
import java.util.Set;

public interface ReadOnlySearchData extends SearchDataAtomMapper {

    /**
     * Gets the current number of the atoms in the outer query.
     * It could be different than the initial number because of
     * explicit Hs and pseudo atoms. New pseudo atoms could be
     * concat to the list if it is necessary.
     */
    int getAtomCount();

    /**
     * @return initial number of the atoms.
     */
    int getInitialAtomCount();

    int getAtno(int innerAtomIndex);

    int getMassno(int innerAtomIndex);

    String getQueryString(int bondIndex);

    /**
     * Edges can be reached three ways: by global edge index here, by source atom through
     * getOutgoingEdgesOfAtom, or by endpoint pair through getEdgeTo.
     */
    DirectedEdge getEdge(int edgeIndex);

    /**
     * Returns neighbour indexes as a plain array, while getNeighbor returns an IntArrayIntSet for
     * an atom index.
     */
    int[] getNeighbors(int atomIdx);

    int getEdgeCount();

    /**
     * @return an array of edges, each edge has fromIndex atom connected
     * to, with different indices
     */
    DirectedEdge[] getOutgoingEdgesOfAtom(int fromIndex);

    /**
     * @param from fromIndex
     * @param to   toIndex
     * @return if there is a from-to edge, the returned value is that; otherwise,
     * null will be returned
     */
    DirectedEdge getEdgeTo(int from, int to);

    String getAliasStr(int atomIdx);

    boolean isPseudo(int atomIdx);

    Set<Map.Entry<String, Object>> getPropertySet(int atomIdx);

    int getImplicitHcount(int atomIndex);

    int getMinRepetitions(int atomIndex);

    int getMaxRepetitions(int atomIndex);

    /**
     * Atom-indexed counterpart of MolAtom.getQPropAsInt, which the property builders call with
     * names such as X, R, r, H, h and rb.
     */
    int getQPropAsInt(int atomIndex, String name);

    int getValenceMin(int atomIndex);

    int getValenceMax(int atomIndex);

    int getCharge(int atomIndex);

    AtomProperty.Radical getRadical(int atomIndex);

    Set<Integer> getAtomList(int atomIndex);

    QueryProperties getQueryProperties();

    int getMultiCenterCount();

    boolean hasMultiValent();

    boolean getMultiValentV(int atomIndex);

    int getCanMatchToH(int atomIndex);

    int getHeavyConnectionCount(int atomIndex);

    int getHConnectionCount(int atomIndex);

    boolean getSpecialHToHandle(int atomIndex);

    boolean hasSpecialHToHandle();

    int getHCount(int atomIndex);

    /**
     * Paired with getLpIndex, which reads a single lone pair index by position.
     */
    int getLpIndexesSize();

    int getLpIndex(int position);

    int getParity(int atomIdx);

    boolean hasParity();

    int getAtomStereo(int atomIdx);

    boolean hasAtomStereo();

    boolean hasUnsaturatedFlag();

    int getStereoGroupType(int index);

    int getStereoGroupNumber(int index);

    boolean hasSpecificAtomStereo();

    int getPrevIndexInStereoGroup(int index);

    int getChiralAtom(int index);

    int getChiralAtomsLength();

    /**
     * One overload reads the entry for a single index, and the other returns the whole array.
     */
    int getChiralAtomWaitsFor(int index);

    int[] getChiralAtomWaitsFor();

    int getLPCount(int atomIdx);

    boolean hasLpCount();

    int getExplicitHCount(int atomIdx);

    /**
     * Offered both as a whole array and per component index, alongside hasComponentLevelGrouping.
     */
    int[] getComponentLevelGrouping();

    int getComponentLevelGrouping(int componentIndex);

    boolean hasComponentLevelGrouping();

    boolean hasHydrogens();

    boolean hasSubstitutionCountProperty();

    /**
     * This, getCanBeHCount and hasAsDrawnProperty have the same names, parameters and return types
     * as the accessors of SubstitutionCounts.
     */
    byte getSubstitutionCount(int atomIndex);

    boolean hasAsDrawnProperty(int atomIndex);

    byte getCanBeHCount(int atomIndex);

    boolean hasAromatic();

    int getAromatic(int atomIndex);

    int getGlobalParity(int atomIndex);

    boolean hasLp();

    int getExcludedAtomCount();

    int getImplicitHCountPerAtom(int atomIdx);

    int getImplicitHCount();

    int getExplicitHCount();

    boolean hasMultiCenterAtom();

    int getPosVarNum(int atomIdx);

    int getSpecialHToHandleCount();

    int getMaxBonds();

    boolean isComponentNumberNeeded();

    boolean hasLpCalculated();

    boolean hasSubstitutionCountCalculated();

    boolean hasAmbigArom();

    /**
     * Returns a HydrogenInitMode, read alongside isAllHydrogensNeeded.
     */
    HydrogenInitMode getInitMode();

    boolean isAllHydrogensNeeded();

    boolean hasChiralityAndParityInitialized();

    IntArrayIntSet getNeighbor(int atomIndex);

    int[] getWalk(int uIdx);

    int getNumAtomAttach(final int atomIdx);

    int getNumOfPossiblyHLigands(int index);

    boolean canBeH(int index);

    boolean canBeNonH(int index);

    int getRearrangedToInnerMapperSize();

    boolean hasQueryProperty();

    /**
     * Takes both a link node index and a linked atom index and returns a single atom index.
     */
    int getLinkNodeOuterAtom(int linkNodeIndex, int linkedAtomIndex);

    Molecule getMolecule();

    SimpleNode[] getSmartsAtomTrees();

    SimpleNode[] getSmartsBondTrees();

    AtomRearranger getAtomRearranger();

    /**
     * Bonds and atoms each have their own InitializationIndicator.
     */
    InitializationIndicator getBondInitializationIndicator();

    InitializationIndicator getAtomInitializationIndicator();

    /**
     * Builds a string from the search options plus an index and a length.
     */
    String getKey(MolSearchOptions searchOptions, int index, int length);

    MolAtom getAtom(int index);
}

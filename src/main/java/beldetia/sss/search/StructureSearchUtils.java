/*
 * Provides static helpers that prepare search data for a query or a target molecule and compare
 * query atoms with target atoms during structure search. The setSpecHLpMultiCenterCount,
 * initEzoteric, initQueryForQueryProperties, initAromaticForQuery and LP initializers write
 * counts, flags and per-atom arrays into WriteOnlySearchData, mostly indexed by inner
 * (search-internal) atom index. The comparison helpers read those values back through
 * ReadOnlySearchData. Molecule atom indices and inner indices are translated through the
 * rearranged-to-inner and inner-to-rearranged maps, where -1 marks an atom with no counterpart.
 * Keeping inner order consistent with the order in which rearranged atoms are visited is what lets
 * running counters serve as inner indices.
 */
package beldetia.sss.search;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.common.util.Pair;
import beldetia.core.ChemConst;
import beldetia.enumeration.MarkushChecker;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.marvin.modelling.util.MulticenterTransform;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.sss.SearchTypeUtils;
import beldetia.sss.search.model.AtomInitResult;
import beldetia.sss.search.model.BondDataBuilder;
import beldetia.sss.search.model.DirectedEdge;
import beldetia.sss.search.model.QueryProperties;
import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.model.SubstitutionCounts;
import beldetia.sss.search.model.WriteOnlySearchData;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.options.HomologyTranslationOption;
import beldetia.sss.search.options.semantics.SearchSemantics;
import beldetia.sss.search.tautomer.TautomerDecorationUtil;
import beldetia.sss.search.util.EmptyArrays;
import beldetia.struc.AtomProperty;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Stateless, package-private collection of static methods and constants. Nothing here is cached
 * between calls, so callers must invoke the initializers before any reader needs their output.
 */
class StructureSearchUtils {

    /**
     * Returned by the QueryProperties getters below when a property is absent. Two atoms both
     * lacking a property therefore compare equal.
     */
    static final int MAGIC_NUMBER_FOR_NON_PRESENT_PROPERTY = -1;
    /**
     * Sentinels that stand in for a neighbor index in chirality handling. Both lie above any real
     * atom index, and the plain-hydrogen value is one higher than the lone-pair value.
     */
    static final int CHIRAL_VALUE_FOR_IMPLICIT_H = Integer.MAX_VALUE;
    static final int CHIRAL_VALUE_FOR_LP = Integer.MAX_VALUE - 1;

    /*
     * With exact query atom matching the query aromaticity value is stored
     * shifted by QUERY_AROMATICITY_SHIFT bits above the lower aromaticity bits.
     */
    static final int QUERY_AROMATICITY_SHIFT = 5;
    /**
     * Two-bit mask over bits 5 and 6 (3 << 5 = 96) that selects the shifted copy of the query
     * aromaticity written by getQueryAromaticity.
     */
    static final int QUERY_AROMATICITY_MASK = 3 << QUERY_AROMATICITY_SHIFT;

    /**
     * Pseudo-atom indices as compared against MarkushChecker.getSpecialPseudoIndex and
     * ChemConst.getColumn in areCompatiblePseudoAndSpecific. Indices below PSEUDO_IDX_QH that have
     * no constant here fall into the column-based default branch.
     */
    static final int PSEUDO_IDX_AH = 0;
    static final int PSEUDO_IDX_G1 = 1;
    static final int PSEUDO_IDX_QH = 19;
    static final int PSEUDO_IDX_M = 20;
    static final int PSEUDO_IDX_MH = 21;
    static final int PSEUDO_IDX_X = 22;
    static final int PSEUDO_IDX_XH = 23;

    /**
     * Pseudo indices whose atoms canMatchToH treats as able to match hydrogen. M and X are absent,
     * so only their H variants qualify.
     */
    static final Set<Integer> PSEUDO_INDICES_MATCHING_HYDROGEN = Set.of(
        PSEUDO_IDX_AH,
        PSEUDO_IDX_G1,
        PSEUDO_IDX_MH,
        PSEUDO_IDX_QH,
        PSEUDO_IDX_XH);

    /**
     * Indicates that the stereocenter belongs to a group but there is no group label or stereocenter label.
     */
    static final int UNLABELLED_STEREOCENTER_AND_GROUP_LABEL = -2;
    /**
     * Shares the value -2 with UNLABELLED_STEREOCENTER_AND_GROUP_LABEL, so a -2 must be read in
     * the context that produced it.
     */
    static final int IMPLICIT_HYDROGEN_INTEGER_MIN_VALUE_FIND_BETTER_NAME = Integer.MIN_VALUE;
    /**
     * Indicates that the query attribute and the target property are not matching.
     */
    static final int NOT_MATCHING = -2;

    static final String DUPLICATE_CHECK_MARKER = "[DUP]";

    /**
     * Result for a query with nothing to match. Search type 5 (the duplicate type, as
     * compareHydrogensAndNumberOfHeavyAtomConnections treats it) yields no hit. Type 4 yields an
     * empty hit only if the searched data has zero atoms. Every other type yields an empty hit.
     */
    static SearchHit getHitForEmpty(SearchOptions sOptions, final int searchDataAtomCount) {
        if (sOptions.getSearchType() == 5) {
            return null;
        }

        if (sOptions.getSearchType() == 4) {
            if (searchDataAtomCount == 0) {
                return new SearchHit(EmptyArrays.INT);
            } else {
                return null;
            }
        }

        return new SearchHit(EmptyArrays.INT);
    }

    /**
     * A null QueryProperties means the target carries no query features, so its implicit hydrogen
     * count is treated as known.
     */
    static boolean isImplicitHCountDeterminable(int targetAtom, QueryProperties targetQueryProperties) {
        return targetQueryProperties == null || targetQueryProperties.isImplicitHCountDeterminable(targetAtom);
    }

    /**
     * Uses the stereo group type when atom stereo data exists, otherwise 0. An atom with no group
     * type whose atom stereo value is 32 is then given label 1.
     */
    static int getEnhancedLabel(ReadOnlySearchData searchData, int i) {
        int enhancedLabel;
        if (searchData.hasAtomStereo()) {
             enhancedLabel = searchData.getStereoGroupType(i);
        } else {
            enhancedLabel = 0;
        }

        if (enhancedLabel == 0 && 32 == searchData.getAtomStereo(i)) {
            enhancedLabel = 1;
        }
        return enhancedLabel;
    }


    /**
     * Both types are first normalized so that 0 and 0xC0 become 0x1C0. Under exact matching the
     * normalized values must be equal, and a target of -1 then matches only -1. Otherwise a target
     * of -1, or a query with both 0xC0 bits set, matches anything. A target with bit 0x100 or both
     * 0xC0 bits counts as unspecified and matches only a query with bit 0x100. All remaining pairs
     * compare only their 0xC0 bits: 0x40 against 0x40 matches, 0x40 against 0x80 does not.
     */
    static boolean areMatchingCTITypes(int qtype, int stype, boolean optIsExactStereoMatching) {
        if (qtype == 0 || qtype == 0xC0) {
            qtype = 0x1C0;
        }
        if (stype == 0 || stype == 0xC0) {
            stype = 0x1C0;
        }

        if (optIsExactStereoMatching) {
            return qtype == stype;
        }

        // Under non-exact matching only, a target value of -1 acts as a wildcard.
        if (stype == -1) {
            return true;
        }

        if ((qtype & 0xC0) == 0xC0) {
            return true;
        }

        final boolean sUnspec = (stype & 0x100) > 0 || (stype & 0xC0) == 0xC0;
        if ((qtype & 0x100) > 0 && sUnspec) {
            return true;
        } else if ((qtype & 0x100) == 0 && sUnspec) {
            return false;
        } else {
            qtype &= 0xC0;
            stype &= 0xC0;
            return stype == qtype;
        }
    }

    /**
     * Sends text to standard error when no buffer is given, otherwise collects it in the buffer.
     */
    static void print(String string, StringBuffer wholeSb) {
        if (wholeSb == null) {
            System.err.print(string);
        } else {
            wholeSb.append(string);
        }
    }

    /**
     * Works on a cloned array so the caller's zero-based indices stay intact. For example, {0, 4}
     * becomes {1, 5}.
     */
    static int[] copyAsOneBased(final int[] orig) {
        final int[] idxOneBased = orig.clone();
        for (int i = 0; i < idxOneBased.length; i++) {
            idxOneBased[i]++;
        }
        return idxOneBased;
    }

    /**
     * Decides whether an alias pseudo atom can stand for a concrete atomic number. Atomic number
     * 134 is compatible with every pseudo index, and numbers above 118 with none.
     */
    static boolean areCompatiblePseudoAndSpecific(int pseudoIdx, int atomType) {
        if (atomType == 134) {
            return true;
        }
        //Beyond the last element
        if (atomType > 118) {
            return false;
        }

        switch (pseudoIdx) {
            case -1:
                //Not listed alias
                return false;
            case PSEUDO_IDX_AH:
                //A
                return true;
            case PSEUDO_IDX_QH:
                //Q
                return atomType != 6;
            // M falls through to MH. Hydrogen is accepted only for MH, while metals are accepted
            // by both.
            case PSEUDO_IDX_M:
                //M
            case PSEUDO_IDX_MH:
                //MH
                return (atomType == 1 && pseudoIdx == PSEUDO_IDX_MH) || PeriodicSystem.isMetal(atomType);
            // Likewise X accepts only the halogens 9, 17, 35 and 53 (F, Cl, Br, I), and XH
            // additionally accepts hydrogen.
            case PSEUDO_IDX_X:
                //X
            case PSEUDO_IDX_XH:
                //XH
                return (atomType == 1 && pseudoIdx == PSEUDO_IDX_XH)
                    || atomType == 9
                    || atomType == 17
                    || atomType == 35
                    || atomType == 53;
            // Remaining indices below PSEUDO_IDX_QH, including G1, match atoms whose ChemConst
            // column equals the index. Pseudo index 2, for example, accepts atoms in column 2.
            default:
                //e.g. G2
                if (pseudoIdx < PSEUDO_IDX_QH) {
                    if (pseudoIdx == ChemConst.getColumn(atomType)) {
                        return true;
                    }
                }
                return false;
        }
    }

    /**
     * Each getter below returns the stored value when the property is present and
     * MAGIC_NUMBER_FOR_NON_PRESENT_PROPERTY otherwise.
     */
    static int getRingCountInfo(QueryProperties qprop, int atomIndex) {
        return qprop.containsRingCount() ? qprop.getRingCount(atomIndex) : MAGIC_NUMBER_FOR_NON_PRESENT_PROPERTY;
    }

    static int getRingSizeInfo(QueryProperties qprop, int atomIndex) {
        return qprop.containsSmallestRingSize() ? qprop.getSmallestRingSize(atomIndex) : MAGIC_NUMBER_FOR_NON_PRESENT_PROPERTY;
    }

    static int getHydrogenCount(QueryProperties qprop, int atomIndex) {
        return qprop.containsHydrogenCount() ? qprop.getHydrogenCount(atomIndex) : MAGIC_NUMBER_FOR_NON_PRESENT_PROPERTY;
    }

    /**
     * Unlike the other getters, the fallback when hydrogen counts are absent is the fixed value
     * 61, not -1.
     */
    static int getGreaterRelation(QueryProperties qprop, int atomIndex) {
        return qprop.containsHydrogenCount()
            ? qprop.getHydrogenGreaterRelation(atomIndex) : 61;
    }

    static int getImplicitHydrogenCount(QueryProperties qprop, int atomIndex) {
        return qprop.containsImplicitHydrogenCount() ? qprop.getImplicitHydrogenCount(atomIndex) : MAGIC_NUMBER_FOR_NON_PRESENT_PROPERTY;
    }

    static int getRingBondCount(QueryProperties qprop, int atomIndex) {
        return qprop.containsRingBondCount() ? qprop.getRingBondCount(atomIndex) : MAGIC_NUMBER_FOR_NON_PRESENT_PROPERTY;
    }

    static int getValenceMin(QueryProperties qprop, int atomIndex) {
        return qprop.containsValence() ? qprop.getValenceMin(atomIndex) : MAGIC_NUMBER_FOR_NON_PRESENT_PROPERTY;
    }

    static int getValenceMax(QueryProperties qprop, int atomIndex) {
        return qprop.containsValence() ? qprop.getValenceMax(atomIndex) : MAGIC_NUMBER_FOR_NON_PRESENT_PROPERTY;
    }

    static int getConnectionCount(QueryProperties qprop, int atomIndex) {
        return qprop.containsConnectionCount() ? qprop.getConnectionCount(atomIndex) : MAGIC_NUMBER_FOR_NON_PRESENT_PROPERTY;
    }

    /**
     * Marks a hydrogen that must stay explicit in the search. That is the case when it does not
     * have exactly one bond, or has a mass, charge or radical whose matching option is not 2, or
     * is bonded to another hydrogen. Short-circuiting reaches getLigand(0) only when the bond
     * count is exactly 1.
     */
    static boolean isSpecialHToHandle(MolAtom atom, SearchOptions options) {
        return atom.getBondCount() != 1 || ((atom.getMassno() != 0 && options.getIsotopeMatching() != 2))
            || ((atom.getCharge() != 0 && options.getChargeMatching() != 2))
            || ((atom.getRadicalValue() != AtomProperty.Radical.NO_RADICAL && options.getRadicalMatching() != 2))
            || (atom.getLigand(0).getAtno() == 1);
    }

    /**
     * Returns -1 for a null array. A non-null array is indexed directly with no bounds check.
     */
    static int getValueIfNotNull(final int[] values, final int index) {
        if (values == null) {
            return -1;
        }
        return values[index];
    }

    /**
     * Returns the molecule index of the first ligand with atno 130, or -1 when no ligand has that
     * number.
     */
    static int findLPNeighbor(Molecule mol, MolAtom ma) {
        int bondCount = ma.getBondCount();
        for (int i = 0; i < bondCount; i++) {
            MolAtom n = ma.getLigand(i);
            if (n.getAtno() == 130) {
                return mol.indexOf(n);
            }
        }
        return -1;
    }

    /**
     * Substitutes the sentinels for plain hydrogens and atno-130 neighbors so that all such
     * neighbors share one value, independent of their index.
     */
    static int getChiralValue(MolAtom neighbor, int neighborIndex) {
        if (isPlainH(neighbor)) {
            return CHIRAL_VALUE_FOR_IMPLICIT_H;
        } else if (neighbor.getAtno() == 130) {
            return CHIRAL_VALUE_FOR_LP;
        } else {
            return neighborIndex;
        }
    }

    /**
     * @param searchData searchData
     * @param atomIndex search data index of the atom in question
     * @return the number of neighbors that are not plain hydrogens
     * @throws SearchException ..
     */
    static int getSubstitutionCountFromNeighbors(ReadOnlySearchData searchData, int atomIndex) throws SearchException {
        // Counts any neighbor that is not hydrogen or that carries a mass number. Charge is not
        // checked, so a charged hydrogen with mass 0 is not counted.
        int c = 0;

        for (int neighborIndex : searchData.getNeighbors(atomIndex)) {
            if (searchData.getAtno(neighborIndex) != 1 || searchData.getMassno(neighborIndex) != 0) {
                c++;
            }
        }

        return c;
    }

    /**
     * Non-hydrogen atoms always need a hit. A hydrogen needs one when isotope matching is 1 and it
     * has a mass number, or when it has no heavy neighbor in a full or duplicate search.
     */
    static boolean isHitRequiredOnAtom(ReadOnlySearchData searchData, MolSearchOptions options, int i) {
        final int atno = searchData.getAtno(i);
        return (atno != 1 || (options.getIsotopeMatching() == 1 && searchData.getMassno(i) != 0))
            || (atno == 1 && searchData.getHeavyConnectionCount(i) == 0
            && SearchTypeUtils.isFullOrDuplicateSearch(options.getSearchType()));
    }

    /**
     * The option string is split on commas and each piece is compared case-insensitively without
     * trimming. A listed " R" with a leading space therefore does not match alias "R".
     */
    static boolean isExactPseudoMatchingNeeded(final SearchOptions searchOptions, final String alias) {
        String specialMatch = searchOptions.getExactSpecialAtomMatching();

        if (specialMatch != null && specialMatch.length() > 0) {
            String[] list = specialMatch.split(",");

            for (int i = 0; i < list.length; i++) {
                if (alias.equalsIgnoreCase(list[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null when the flag is absent, so Objects.equals in compareQueryProperties treats two
     * absent flags as equal and an absent flag versus a present one as different.
     */
    static Boolean getIsInRing(QueryProperties qprop, int atomIndex) {
        return qprop.containsIsInRing() ? qprop.isInRing(atomIndex) : null;
    }


    static Boolean getIsNotInRing(QueryProperties qprop, int atomIndex) {
        return qprop.containsIsNotInRing() ? qprop.isNotInRing(atomIndex) : null;
    }

    /**
     * Query-property equality check. Each property must be identical, absence included, so a
     * property present on one side and absent on the other mismatches unless its value happens to
     * equal the absent marker. The first differing property ends the comparison.
     */
    static boolean compareQueryProperties(QueryProperties queryProperties,
                                                  int queryAtom,
                                                  QueryProperties targetQueryProperties,
                                                  int targetAtom) {
        int qConn = getConnectionCount(queryProperties, queryAtom);
        int tConn = getConnectionCount(targetQueryProperties, targetAtom);
        if (qConn != tConn) {
            return false;
        }

        int rcoQ = getRingCountInfo(queryProperties, queryAtom);
        int rcoT = getRingCountInfo(targetQueryProperties, targetAtom);

        if (rcoQ != rcoT) {
            return false;
        }

        int srsQ = getRingSizeInfo(queryProperties, queryAtom);
        int srsT = getRingSizeInfo(targetQueryProperties, targetAtom);

        if (srsQ != srsT) {
            return false;
        }

        int hydQ = getHydrogenCount(queryProperties, queryAtom);
        int hydT = getHydrogenCount(targetQueryProperties, targetAtom);

        if (hydQ != hydT) {
            return false;
        }

        int hydQR = getGreaterRelation(queryProperties, queryAtom);
        int hydTR = getGreaterRelation(targetQueryProperties, targetAtom);
        if (hydQR != hydTR) {
            return false;
        }

        int implHQ = getImplicitHydrogenCount(queryProperties, queryAtom);
        int implHT = getImplicitHydrogenCount(targetQueryProperties, targetAtom);
        if (implHQ != implHT) {
            return false;
        }

        int rbQ = getRingBondCount(queryProperties, queryAtom);
        int rbT = getRingBondCount(targetQueryProperties, targetAtom);
        if (rbQ != rbT) {
            return false;
        }

        Boolean rbQInRing = getIsInRing(queryProperties, queryAtom);
        Boolean rbTInRing = getIsInRing(targetQueryProperties, targetAtom);
        if (!Objects.equals(rbQInRing, rbTInRing)) {
            return false;
        }

        Boolean rbQNotInRing = getIsNotInRing(queryProperties, queryAtom);
        Boolean rbTNotInRing = getIsNotInRing(targetQueryProperties, targetAtom);
        if (!Objects.equals(rbQNotInRing, rbTNotInRing)) {
            return false;
        }

        return true;
    }

    /**
     * True as soon as any bond of the atom is double, triple or aromatic.
     */
    static boolean isUnsaturatedAtomCandidate(MolAtom atom) {
        for (int i = 0; i < atom.getBondCount(); i++) {
            final int type = atom.getBond(i).getType();
            if (type == MolBond.DOUBLE || type == MolBond.TRIPLE || type == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    /**
     * Packs both edge counts into one key: the query count shifted left by 4 plus the target
     * count. For example, 3 query edges and 2 target edges give 48 + 2 = 50. A target with 16 or
     * more edges would overflow the 4 bits, so the key becomes -1 instead.
     */
    static int getHashCode(DirectedEdge[] edgesOfQueryAtom, DirectedEdge[] edgesOfTargetAtom) {
        int hashCode = edgesOfQueryAtom.length << 4;
        if (edgesOfTargetAtom.length < 16) {
            hashCode += edgesOfTargetAtom.length;
        } else {
            hashCode = -1;
        }
        return hashCode;
    }

    /**
     * Checks only the first three entries, so chneib must have at least three elements.
     */
    static boolean isNbFound(int[] chneib, int neib) {
        for (int j = 0; j < 3; j++) {
            if (chneib[j] == neib) {
                return true;
            }
        }
        return false;
    }

    static boolean isCoordinateMulticenterAtom(MolAtom neighborAtom) {
        return neighborAtom.getAtno() == 137 && MulticenterTransform.hasCoordinateBond(neighborAtom);
    }

    /**
     * Turns an Arrays.binarySearch result into a position. A found index is kept, and a miss
     * encoded as -(insertion point) - 1 is decoded: -3 gives 2.
     */
    static int getInsertionPoint(int candidate) {
        return candidate >= 0 ? candidate : -1 - candidate;
    }

    /**
     * Starts from 2. The first edge of type 4 lowers it to 1, and any edge of type 0, 6 or 7
     * returns 3 immediately. Edge types {1, 4, 4} give 1, and {4, 0} give 3.
     */
    static int getTargetAromaticity(DirectedEdge[] edgesOfAtom) {
        int aromaticity = 2;
        for (DirectedEdge edge : edgesOfAtom) {
            if (edge.getType() == 4 && aromaticity == 2) {
                aromaticity = 1;
            } else if (edge.getType() == 0 || edge.getType() == 6 || edge.getType() == 7) {
                return 3;
            }
        }
        return aromaticity;
    }

    /**
     * Stricter than isSpecialHToHandle: ignores the matching options and also flags query bonds
     * and ligands with atno 136 or 134. The first clause guards getLigand(0) in the same way.
     */
    static boolean isSpecialH(MolAtom atom) {
        return (atom.getBondCount() != 1) ||
            (atom.getMassno() != 0) || (atom.getCharge() != 0) ||
            (atom.getRadicalValue() != AtomProperty.Radical.NO_RADICAL) ||
            atom.hasQueryBonds() ||
            (atom.getLigand(0).getAtno() == 1) ||
            (atom.getLigand(0).getAtno() == 136) ||
            (atom.getLigand(0).getAtno() == 134);
    }

    static boolean isPlainH(ReadOnlySearchData searchData, int atomIndex) {
        return isPlainH(searchData.getAtno(atomIndex), searchData.getMassno(atomIndex), searchData.getCharge(atomIndex));
    }

    static boolean isPlainH(MolAtom atom) {
        return isPlainH(atom.getAtno(), atom.getMassno(), atom.getCharge());
    }

    static boolean isPlainH(int atno, int mass, int charge) {
        return atno == 1 && mass == 0 && charge == 0;
    }

    /**
     * Builds a per-atom neighbor descriptor by folding every outgoing edge type into
     * SearchAtomDescriptor.addToNeighborDescriptor. When either homology translation is active,
     * every entry is -1 instead.
     */
    static int[] calculateTargetDescriptors(ReadOnlySearchData sd, MolSearchOptions sOpt) {
        final int atomCount = sd.getAtomCount();
        final int arrayLength = Math.max(atomCount, sd.getAtomCount());
        int[] attBondsHash;
        if (sOpt.getHomologyBroadTranslation() == HomologyTranslationOption.NONE && sOpt.getHomologyNarrowTranslation() == HomologyTranslationOption.NONE) {
            attBondsHash = new int[arrayLength];
            Molecule molecule = sd.getMolecule();
            boolean isSuperGraph = molecule instanceof Supergraph;
            for (int i = 0; i < atomCount; i++) {
                DirectedEdge[] outgoingEdgesOfAtom = sd.getOutgoingEdgesOfAtom(i);
                for (DirectedEdge currentEdge : outgoingEdgesOfAtom) {
                    attBondsHash[i] = SearchAtomDescriptor.addToNeighborDescriptor(attBondsHash[i], currentEdge.getType());
                    // In a Supergraph, a type 1, 2 or 5 edge between two mapped atoms that the
                    // supergraph calls ambiguous aromatic is also folded in as type 4. Such a bond
                    // then contributes both its own type and the aromatic type.
                    if (isSuperGraph
                        && (currentEdge.getType() == 1
                        || currentEdge.getType() == 2
                        || currentEdge.getType() == 5)) {
                        int rearrangedIndex = sd.getInnerToRearrangedMap(i);
                        if (rearrangedIndex != -1) {
                            final int rearrangedIndexTo = sd.getInnerToRearrangedMap(currentEdge.to());
                            if (rearrangedIndexTo != -1 && ((Supergraph) molecule).isAmbiguousAromaticBond(rearrangedIndex, rearrangedIndexTo)) {
                                attBondsHash[i] = SearchAtomDescriptor.addToNeighborDescriptor(attBondsHash[i], 4);
                            }
                        }

                    }
                }
            }
            final int to = attBondsHash.length;
            if (to > atomCount) {
                Arrays.fill(attBondsHash, atomCount, to, -1);
            }
        } else {
            attBondsHash = ArrayTools.createArray(arrayLength, -1);
        }
        return attBondsHash;
    }


    /**
     * Query counterpart of calculateTargetDescriptors. Only edge types 1 to 4 are folded, so other
     * edge types leave the descriptor unchanged.
     */
    static int[] calculateQueryDescriptors(ReadOnlySearchData sd) {
        final int[] attBondsHash = new int[Math.max(sd.getAtomCount(), sd.getAtomCount())];
        for (int i = 0; i < sd.getAtomCount(); i++) {
            DirectedEdge[] outgoingEdgesOfAtom = sd.getOutgoingEdgesOfAtom(i);
            for (DirectedEdge currentEdge : outgoingEdgesOfAtom) {
                if (currentEdge.getType() > 0 && currentEdge.getType() < 5) {
                    attBondsHash[i] = SearchAtomDescriptor.addToNeighborDescriptor(attBondsHash[i], currentEdge.getType());
                }
            }
        }
        return attBondsHash;
    }

    /**
     * Plain hydrogen neighbors share Integer.MAX_VALUE, so any one of them can stand in for
     * another.
     */
    static int getChneibValue(ReadOnlySearchData searchData, int neib) {
        return isPlainH(searchData, neib) ? Integer.MAX_VALUE : neib;
    }

    /**
     * Appends every query-neighbor/target-neighbor pair to the two queues in lockstep,
     * query-major. Two query and three target neighbors add six entries to each queue, at matching
     * positions.
     */
    static void addNeighbourCartesian(int queryAtomInd, int targetAtomInd,
                                              IntVector queryQueue, IntVector targetQueue,
                                              ReadOnlySearchData queryData,
                                              ReadOnlySearchData targetData) {
        final int[] targetNeighbors = targetData.getNeighbors(targetAtomInd);
        final int[] queryNeighbors = queryData.getNeighbors(queryAtomInd);
        for (int qInd : queryNeighbors) {
            for (int tInd : targetNeighbors) {
                queryQueue.add(qInd);
                targetQueue.add(tInd);
            }
        }
    }

    /**
     * In special-hydrogen mode, explicit hydrogens are dropped and only the special ones are added
     * back: 10 atoms, 3 explicit H and 1 special H give 8. INITMODE_ALL adds the implicit
     * hydrogens instead.
     */
    static int getAtomCount(HydrogenInitMode initModeBoth, int atomsInSearch, int explicitHCount, int implicitHCount, int specialHCount) {
        switch (initModeBoth) {
            case INITMODE_SPECIAL_HYDROGENS_ONLY:
                return atomsInSearch - explicitHCount + specialHCount;
            case INITMODE_ALL:
                return atomsInSearch + implicitHCount;
            default:
                return atomsInSearch;
        }
    }

    /**
     * First counting pass over the molecule. It stores the atom count and the hydrogen, lone-pair
     * and multicenter bookkeeping in the search data, and returns the number of atoms that will
     * take part in the search.
     */
    static int setSpecHLpMultiCenterCount(Molecule molecule,
                                                  HydrogenInitMode initModeBoth,
                                                  Set<Integer> excludedAtomIndices,
                                                  MolSearchOptions searchOptionsAlgOnly,
                                                  WriteOnlySearchData writeableSearchData) {
        // Works on a copy with ANY bonds made single when generic tautomer groups exist, so
        // implicit hydrogen counts are read from that copy.
        if (initModeBoth == HydrogenInitMode.INITMODE_ALL) {
            molecule = replaceGenericTautomerRegionBondsWithSingleBond(molecule);
        }

        final int atomCount = molecule.getAtomCount();
        final int[] implicitHCountPerAtom = new int[atomCount];
        int explicitHCount = 0;
        int implicitHCount = 0;
        int multiCenterCount = 0;
        final BitSet specialHToHandle = new BitSet(atomCount);
        final IntVector lpIndices = new IntVector();

        for (int atomInd = 0; atomInd < atomCount; atomInd++) {
            if (excludedAtomIndices.contains(atomInd)) {
                continue;
            }

            final int atno = molecule.getAtom(atomInd).getAtno();
            switch (atno) {
                case 1:
                    // Hydrogens are marked special only in special-hydrogen mode with implicit H
                    // matching 3. Every hydrogen is still counted as explicit.
                    if (initModeBoth == HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY &&
                        (searchOptionsAlgOnly.getImplicitHMatching() == 3)
                        && isSpecialHToHandle(molecule.getAtom(atomInd), searchOptionsAlgOnly)) {
                        specialHToHandle.set(atomInd, true);
                    }
                    explicitHCount++;
                    break;
                case 130:
                    lpIndices.add(atomInd);
                    break;
                case 137:
                    if (isCoordinateMulticenterAtom(molecule.getAtom(atomInd))) {
                        multiCenterCount++;
                    }
                    break;
                default:
                    // Excluded and non-default atoms keep 0 in the per-atom array. A negative
                    // implicit count is stored but left out of the total.
                    implicitHCountPerAtom[atomInd] = molecule.getAtom(atomInd).getImplicitHcount();
                    if (implicitHCountPerAtom[atomInd] >= 0) {
                        implicitHCount += implicitHCountPerAtom[atomInd];
                    }
            }
        }

        final int excludedAtomCount = excludedAtomIndices.size();
        final int specialHCount = specialHToHandle.cardinality();
        // Excluded atoms, atno-130 atoms and coordinate multicenter atoms are not search atoms.
        // For example, 12 atoms with 1 excluded and 1 lone pair leave 10 candidates.
        final int atomsInSearchCandidate =
            atomCount - excludedAtomCount - lpIndices.size() - multiCenterCount;
        final int atomsInSearch =
            getAtomCount(initModeBoth, atomsInSearchCandidate, explicitHCount, implicitHCount, specialHCount);

        writeableSearchData.setAtomCount(atomsInSearch);
        writeableSearchData.setExludedAtomCount(excludedAtomCount);
        writeableSearchData.setExplicitHCount(explicitHCount);
        writeableSearchData.setImplicitHCountPerAtom(implicitHCountPerAtom);
        writeableSearchData.setImplicitHCount(implicitHCount);
        writeableSearchData.setLpIndices(lpIndices);
        writeableSearchData.setMultiCenterCount(multiCenterCount);
        writeableSearchData.setSpecialHToHandle(specialHToHandle);
        return atomsInSearch;
    }

    /**
     * The caller's molecule is left untouched. A clone is made only when generic tautomer groups
     * exist, and every bond of type ANY in the clone is set to single.
     */
    private static Molecule replaceGenericTautomerRegionBondsWithSingleBond(Molecule molecule) {
        List<DataSgroup> tautomerSgroups = TautomerDecorationUtil.getGenericTautomerSgroups(molecule);
        if (!tautomerSgroups.isEmpty()) {
            molecule = molecule.clone();
            molecule.bonds().forEach((b) -> {
                if (b.getBondType() == BondType.ANY) {
                    b.setType(MolBond.SINGLE);
                }
            });
        }
        return molecule;
    }

    /**
     * Reads the stereo group type and, for types 2 and 3 only, the group number. An atom with no
     * group type, or any atom without a group number when the stereo search type is 4, is
     * rewritten. It becomes type 3 with UNLABELLED_STEREOCENTER_AND_GROUP_LABEL when neither the
     * molecule nor the side's option is absolute, or in the type-4 case. Otherwise it becomes type
     * 1.
     */
    static Pair<Integer, Integer> getGroupTypeAndGroupNumber(Molecule molecule, int index,
                                                             MolSearchOptions searchOptions, boolean isQuery) {
        final MolAtom atom = molecule.getAtom(index);
        int groupType = atom.getStereoGroupType();
        int groupNumber = -1;
        if (groupType == 2 || groupType == 3) {
            groupNumber = atom.getStereoGroupNumber();
        }

        final boolean enantiomerAndNoEnh = groupNumber == -1 && searchOptions.getStereoSearchType() == 4;
        if (0 == groupType || enantiomerAndNoEnh) {
            if ((!molecule.isAbsStereo()
                && (isQuery ? !searchOptions.isQueryAbsoluteStereo() : !searchOptions.isTargetAbsoluteStereo()))
                || enantiomerAndNoEnh) {
                groupType = 3;
                groupNumber = UNLABELLED_STEREOCENTER_AND_GROUP_LABEL;
            } else {
                groupType = 1;
            }
        }
        return new Pair<>(groupType, groupNumber);
    }

    /**
     * Connection and hydrogen filter applied before deeper atom matching. The checks run in order
     * and the first failing one decides.
     */
    static boolean compareHydrogensAndNumberOfHeavyAtomConnections(ReadOnlySearchData querySearchData,
                                                                   ReadOnlySearchData targetSearchData,
                                                                   int queryAtom, int targetAtom,
                                                                   MolSearchOptions options) {
        // Exact query atom matching disallows letting query neighbors stand in for hydrogens.
        final int canMatchToHCount = options.isExactQueryAtomMatching() ? 0 : querySearchData.getCanMatchToH(queryAtom);
        final int queryNonHConnectionCount = querySearchData.getHeavyConnectionCount(queryAtom);
        final int targetNonHConnectionCount = targetSearchData.getHeavyConnectionCount(targetAtom);
        final boolean isDuplicateSearch = options.getSearchType() == 5;

        if (isDuplicateSearch && queryNonHConnectionCount != targetNonHConnectionCount) {
            return false;
        }

        if (SearchTypeUtils.isEqualitySearch(options.getSearchType())
            && targetNonHConnectionCount > queryNonHConnectionCount) {
            return false;
        }

        // query neighbors that may match hydrogen need no heavy target neighbor
        if (queryNonHConnectionCount - canMatchToHCount > targetNonHConnectionCount) {
            return false;
        }

        final int queryHCount = getQueryHydrogenCount(querySearchData, queryAtom, isDuplicateSearch);

        // When the target's implicit hydrogen count cannot be known, or implicit H matching is 3,
        // the hydrogen comparison is skipped and the atoms pass.
        if (!isImplicitHCountDeterminable(targetAtom, targetSearchData.getQueryProperties())) {
            return true;
        }

        if (options.getImplicitHMatching() == 3) {
            return true;
        }

        final int targetHCount = getTargetHydrogenCount(targetSearchData, targetAtom);
        final int queryAtno = querySearchData.getAtno(queryAtom);

        // A duplicate search requires equal hydrogen counts on real elements (atno 1 to 118). In
        // other searches the target may carry extra hydrogens.
        if (isDuplicateSearch && queryAtno > 0 && queryAtno <= 118 && queryHCount != targetHCount) {
            return false;
        }

        return queryHCount <= targetHCount;
    }

    /**
     * With hydrogens in the search data, a duplicate search compares total H counts and other
     * searches compare explicit ones. Without hydrogens, the count of hydrogen neighbors is used.
     */
    private static int getQueryHydrogenCount(ReadOnlySearchData querySearchData, int queryAtom,
                                             boolean isDuplicateSearch) {
        if (querySearchData.hasHydrogens()) {
            if (isDuplicateSearch) {
                return querySearchData.getHCount(queryAtom);
            }
            return querySearchData.getExplicitHCount(queryAtom);
        }
        return querySearchData.getHConnectionCount(queryAtom);
    }

    private static int getTargetHydrogenCount(ReadOnlySearchData targetSearchData, int targetAtom) {
        if (targetSearchData.hasHydrogens()) {
            return targetSearchData.getHCount(targetAtom);
        }
        return targetSearchData.getHConnectionCount(targetAtom);
    }

    /**
     * Returns the tetrahedral parity of the atom: 0 for an unspecified parity type, otherwise the
     * global or the local parity depending on the stereo model of the search options.
     *
     * @param mol    molecule
     * @param i      atom index
     * @param searchOptions search options
     * @return the parity
     */
    public static int getTetrahedralParity(Molecule mol, int i, MolSearchOptions searchOptions) {
        if (mol.getParityType(i) == 2) {
            return 0;
        }

        if (searchOptions.getStereoModel() == 2) {
            return mol.getParity(i);
        }

        return mol.getLocalParity(i);
    }

    /**
     * An atom whose rearranged index has no inner index is not part of the search data.
     */
    static boolean skipAtom(ReadOnlySearchData searchData, int i) {
        return searchData.getRearrangedToInnerMap(i) == -1;
    }

    /**
     * Gives each inner atom the fragment id of its rearranged atom. An inner atom without a
     * rearranged index inherits the id of its first neighbor, which must itself be mapped or a
     * SearchException is thrown.
     */
    static int[] calculateComponentLevelGrouping(ReadOnlySearchData searchData, int[] fragIds) throws SearchException {
        int[] componentLevelGrouping = ArrayTools.createArray(searchData.getAtomCount(), -1);

        for (int atomIndex = 0; atomIndex < componentLevelGrouping.length; atomIndex++) {
            int rearrangedIndex = searchData.getInnerToRearrangedMap(atomIndex);

            if (rearrangedIndex == -1) {
                final int nextAtom = searchData.getNeighbors(atomIndex)[0];
                final int rearrangedNextIndex = searchData.getInnerToRearrangedMap(nextAtom);
                if (rearrangedNextIndex == -1) {
                    throw new SearchException("Error at CLG.");
                }
                componentLevelGrouping[atomIndex] = fragIds[rearrangedNextIndex];
            } else {
                componentLevelGrouping[atomIndex] = fragIds[rearrangedIndex];
            }
        }

        return componentLevelGrouping;
    }

    /**
     * Registers the full rearranged/inner maps as the SEARCH_INTERNAL layer, so the mol stack can
     * translate between those index spaces.
     */
    static void putRearrangedIndexesToMolStackAndSearchData(MolStack molStack,
                                                            WriteOnlySearchData writeableSearchData) {
        molStack.addLayer(MolStack.LayerName.SEARCH_INTERNAL, null,
            writeableSearchData.getFullRearrangedToInnerMap(),
            writeableSearchData.getFullInnerToRearrangedMapper());
    }

    /**
     * Collects the indices in [0, atomCount) that isExcluded reports, as a fresh set.
     */
    static Set<Integer> getExcludedAtomIndices(int atomCount, int[] queryRearrangedToOrigQueryOnly,
                                                        int[] nonInitializedExcludedIndexesQueryOnly) {
        final Set<Integer> excludedAtomIndices = new HashSet<>();

        for (int atomInd = 0; atomInd < atomCount; atomInd++) {
            if (isExcluded(atomInd, queryRearrangedToOrigQueryOnly, nonInitializedExcludedIndexesQueryOnly)) {
                excludedAtomIndices.add(atomInd);
            }
        }

        return excludedAtomIndices;
    }

    /**
     * Maps the index to the original query index when a map is given. The excluded array must be
     * sorted for Arrays.binarySearch, and an empty array excludes nothing.
     */
    static boolean isExcluded(int index, int[] queryRearrangedToOrigQueryOnly,
                                      int[] nonInitializedExcludedIndexesQueryOnly) {
        final int newIndex = queryRearrangedToOrigQueryOnly != null ?
            queryRearrangedToOrigQueryOnly[index] : index;
        return Arrays.binarySearch(nonInitializedExcludedIndexesQueryOnly, newIndex) >= 0;
    }

    /**
     * Resolves an inner index to its atom in the molecule. The inner index must be mapped, because
     * -1 is passed on to getAtom.
     */
    static MolAtom getInnerToRearrangedAtom(ReadOnlySearchData searchData, int index) {
        return searchData.getMolecule().getAtom(searchData.getInnerToRearrangedMap(index));
    }

    /**
     * For each inner atom, stores how many non-hydrogen neighbors could match a hydrogen, and
     * splits the neighbor count into heavy and hydrogen connections.
     * compareHydrogensAndNumberOfHeavyAtomConnections reads these values.
     */
    static void initEzoteric(Molecule molecule, WriteOnlySearchData writeableSearchData,
                                     HydrogenInitMode initMode, SearchSemantics semantics, boolean isAllHydrogensNeeded) {
        final int atomCount = writeableSearchData.getAtomCount();

        for (int queryAtom = 0; queryAtom < atomCount; queryAtom++) {
            final int[] neighbors = writeableSearchData.getNeighbors(queryAtom);
            int list = 0;

            for (int neighbor : neighbors) {
                if (writeableSearchData.getAtno(neighbor) == 1) {
                    continue;
                }

                // toPlainH is false here, so a NOT list without hydrogen counts whenever the
                // semantics do not rule it out.
                if (canMatchToH(writeableSearchData, neighbor, false, semantics, isAllHydrogensNeeded, molecule)) {
                    list++;
                }
            }

            writeableSearchData.setCanMatchToH(queryAtom, list);
            int queryNonHConnection = neighbors.length;

            // Hydrogen neighbors are subtracted only outside special-hydrogen mode or when special
            // hydrogens exist. Otherwise every neighbor counts as heavy and the hydrogen
            // connection count is 0.
            if (initMode != HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY
                || writeableSearchData.hasSpecialHToHandle()) {
                for (int neighbour : neighbors) {
                    if (writeableSearchData.getAtno(neighbour) == 1) {
                        queryNonHConnection--;
                    }
                }
            }

            writeableSearchData.setHeavyConnectionCount(queryAtom, queryNonHConnection);
            writeableSearchData.setHConnectionCount(queryAtom, neighbors.length - queryNonHConnection);
        }
    }

    /**
     * Decides by atno whether a query atom may match a hydrogen. List atoms are checked for
     * element 1, and atno 131 depends on its SMARTS text.
     */
    static boolean canMatchToH(ReadOnlySearchData writeOnlySearchData, int queryAtom, boolean toPlainH,
                                       SearchSemantics semantics, boolean isAllHydrogensNeeded,
                                       Molecule molecule) {
        switch (writeOnlySearchData.getAtno(queryAtom)) {
            case 1: //H always matches to H
            case 133:
            case 134:
            case 138:
                return true;
            case 128: //atom list
                return writeOnlySearchData.getAtomList(queryAtom).contains(1);
            // A NOT list naming hydrogen never matches it. Otherwise the semantics or a SMARTS
            // hydrogen reference allow it, and when the match is not against a plain hydrogen it
            // is allowed anyway.
            case 129: //NOT list
                if (writeOnlySearchData.getAtomList(queryAtom).contains(1)) {
                    return false;
                }

                if (semantics.notListContainsHImplicitly()) {
                    return true;
                }

                return hasHReferenceInSMARTS(writeOnlySearchData, queryAtom, writeOnlySearchData.getSmartsAtomTrees(),
                    isAllHydrogensNeeded) || !toPlainH;
            case 131: //any atom
                if (hasHReferenceInSMARTS(writeOnlySearchData, queryAtom, writeOnlySearchData.getSmartsAtomTrees(),
                    isAllHydrogensNeeded)) {
                    return true;
                } else {
                    return false;
                }
            // The alias is upper-cased before lookup, so alias case does not matter. An unmapped
            // atom cannot match.
            case 136: { //pseudo atom, matches H depending on its alias
                final int atomIdx = writeOnlySearchData.getInnerToRearrangedMap(queryAtom);
                if (atomIdx == -1) {
                    return false;
                }
                final int qPseudoIdx =
                    MarkushChecker.getSpecialPseudoIndex(molecule.getAtom(atomIdx).getAliasstr().toUpperCase());
                return PSEUDO_INDICES_MATCHING_HYDROGEN.contains(qPseudoIdx);
            }
            default:
                return false;
        }
    }

    /**
     * Only consulted when all hydrogens are needed and the atom has a SMARTS tree. The atom's
     * query string is then searched for "#1" or "[H".
     */
    static boolean hasHReferenceInSMARTS(ReadOnlySearchData readOnlySearchData, int queryAtom,
                                                 SimpleNode[] smartsAtomTrees, boolean isAllHydrogensNeeded) {
        if (smartsAtomTrees != null && smartsAtomTrees[queryAtom] != null && isAllHydrogensNeeded) {
            final String querystr = getInnerToRearrangedAtom(readOnlySearchData, queryAtom).getQueryString();
            return querystr.contains("#1") || querystr.contains("[H");
        }
        return false;
    }

    /**
     * Returns -1 unless some atom had the "u" query property (see initQueryForQueryProperties) and
     * the atom is mapped.
     */
    static int getUnsatQPropery(ReadOnlySearchData searchData, int atomIndex) {
        return searchData.hasUnsaturatedFlag() && searchData.getInnerToRearrangedMap(atomIndex) >= 0 ?
            getInnerToRearrangedAtom(searchData, atomIndex).getQPropAsInt("u") : -1;
    }

    static int getBasicTargetAromaticity(WriteOnlySearchData searchData, int atomIdx) {
        return StructureSearchUtils.getTargetAromaticity(searchData.getOutgoingEdgesOfAtom(atomIdx));
    }

    /**
     * Walks the molecule in rearranged order, skipping unmapped atoms and hydrogens that are not
     * initialized. The processed atoms are counted with internalAtomIndex, which therefore must
     * follow inner index order. Reads the "c", "s", "D" and "u" query properties into the search
     * data.
     */
    static void initQueryForQueryProperties(WriteOnlySearchData writeOnlySearchData, SearchSemantics semantics)
        throws SearchException {
        SubstitutionCounts substitutionCounts = SubstitutionCounts.EMPTY;
        int internalAtomIndex = 0;
        final Molecule molecule = writeOnlySearchData.getMolecule();
        writeOnlySearchData.getSmartsAtomTrees();

        for (int atomIndex = 0; atomIndex < molecule.getAtomCount(); atomIndex++) {
            final MolAtom atom = molecule.getAtom(atomIndex);
            if (skipAtom(writeOnlySearchData, atomIndex)
                || isNonInititializedHydrogen(atom.getAtno(), atomIndex, writeOnlySearchData.getInitMode(),
                writeOnlySearchData.getSpecialHToHandle(atomIndex))) {
                continue;
            }

            // The component-level grouping array is created on first use with -1 for atoms lacking
            // "c".
            final int cCount = atom.getQPropAsInt("c");
            if (cCount != -1) {
                int[] componentLevelGrouping = writeOnlySearchData.getComponentLevelGrouping();
                if (componentLevelGrouping == null) {
                    componentLevelGrouping = ArrayTools.createArray(writeOnlySearchData.getAtomCount(), -1);
                }
                componentLevelGrouping[internalAtomIndex] = cCount;
                writeOnlySearchData.setComponentLevelGrouping(componentLevelGrouping);
            }

            int sCount = atom.getQPropAsInt("s");
            int dCount = atom.getQPropAsInt("D");

            // "D" overrides "s": s = 3 with D = 2 stores 2.
            if (dCount != -1) {
                sCount = dCount;
            }

            if (sCount != -1) {
                // SubstitutionCounts.EMPTY is replaced by a sized instance only when some atom has
                // a substitution count. Otherwise EMPTY is stored.
                if (substitutionCounts.size() < writeOnlySearchData.getAtomCount()) {
                    substitutionCounts = new SubstitutionCounts(writeOnlySearchData.getAtomCount());
                }

                if (sCount > 6) { //values above 6 are stored as 6
                    substitutionCounts.setSubstitutionCount(internalAtomIndex, 6);
                } else if (sCount == -2) { //-2=as drawn
                    // As drawn: counts neighbors that are not plain hydrogens, and among them
                    // those that could match a plain hydrogen, so matching can allow those to
                    // become H.
                    int qSubst = 0;
                    int qCanBeH = 0;

                    final int[] neighbors = writeOnlySearchData.getNeighbors(internalAtomIndex);

                    for (int n : neighbors) {
                        if (!isPlainH(writeOnlySearchData, n)) {
                            qSubst++;
                            if (canMatchToH(writeOnlySearchData, n, true, semantics,
                                writeOnlySearchData.isAllHydrogensNeeded(), molecule)) {
                                qCanBeH++;
                            }
                        }
                    }

                    substitutionCounts.setHasAsDrawnProperty(internalAtomIndex, true);
                    substitutionCounts.setSubstitutionCount(internalAtomIndex, qSubst);
                    substitutionCounts.setCanBeHCount(internalAtomIndex, qCanBeH);
                } else {
                    substitutionCounts.setSubstitutionCount(internalAtomIndex, sCount);
                }
            }

            int uCount = atom.getQPropAsInt("u");
            if (uCount != -1) {
                writeOnlySearchData.setHasUnsaturatedFlag(true);
            }

            internalAtomIndex++;
        }

        writeOnlySearchData.setSubstitutionCounts(substitutionCounts);

        // LP counts are only built when the query has lone-pair atoms, and always after the loop
        // above.
        if (writeOnlySearchData.hasLp()) {
            initLPQuery(writeOnlySearchData, molecule);
        }

        writeOnlySearchData.setSubstitutionCountCalculated();
    }

    /**
     * Query lone-pair counts start at zero and come only from explicit lone-pair atoms.
     */
    private static void initLPQuery(WriteOnlySearchData writeOnlySearchData, Molecule molecule) throws SearchException {
        final int[] lpCount = new int[writeOnlySearchData.getAtomCount()];
        writeOnlySearchData.setLpCount(lpCount);

        innerInitLP(writeOnlySearchData, lpCount, molecule);
    }

    /**
     * Target counts start from the molecule's own lone-pair count for each mapped atom. Explicit
     * lone-pair atoms are then added on top.
     */
    static void initLPTarget(WriteOnlySearchData writeOnlySearchData, Molecule molecule) {
        final int[] lpCount = new int[writeOnlySearchData.getAtomCount()];

        for (int i = 0; i < writeOnlySearchData.getAtomCount(); i++) {
            final int atomIdx = writeOnlySearchData.getInnerToRearrangedMap(i);
            if (atomIdx >= 0) {
                lpCount[i] = molecule.getLonePairCount(atomIdx);
            }
        }

        writeOnlySearchData.setLpCount(lpCount);

        if (writeOnlySearchData.hasLp()) {
            innerInitLP(writeOnlySearchData, lpCount, molecule);
        }

        writeOnlySearchData.setLpCalculated();
    }

    /**
     * Each explicit lone-pair atom adds one to every mapped neighbor. A lone-pair atom without
     * bonds raises UnsupportedQueryException.
     */
    private static void innerInitLP(WriteOnlySearchData writeOnlySearchData, int[] lpCount, Molecule molecule) {
        for (int i = 0; i < writeOnlySearchData.getLpIndexesSize(); i++) {
            final MolAtom atom = molecule.getAtom(writeOnlySearchData.getLpIndex(i));
            final int bondCount = atom.getBondCount();

            if (bondCount == 0) {
                throw new UnsupportedQueryException("Isolated lone pair is not supported!");
            }
            for (int j = 0; j < bondCount; j++) {
                final int nIndex = molecule.indexOf(atom.getLigand(j));
                final int nIndInMatom = writeOnlySearchData.getRearrangedToInnerMap(nIndex);
                if (nIndInMatom != -1) {
                    lpCount[nIndInMatom]++;
                }
            }
        }
    }

    /**
     * Only a zero explicit count falls back to the molecule's lone-pair count of the mapped atom.
     * A nonzero explicit count is returned unchanged.
     */
    static int getImplicitLpCount(ReadOnlySearchData searchData, int queryAtom, int explicitLpCount) {
        if (explicitLpCount == 0) {
            final int mqa = searchData.getInnerToRearrangedMap(queryAtom);
            if (mqa >= 0) {
                return searchData.getMolecule().getLonePairCount(mqa);
            }
        }

        return explicitLpCount;
    }

    /**
     * Counts the atoms of the containing multicenter S-group that take part in the search, using
     * the same test as storeBond. The result is 0 when there is no such group.
     */
    static int getMultiCenterInternalAtomCount(MolAtom atom, ReadOnlySearchData readOnlySearchData,
                                                       Molecule molecule, HydrogenInitMode initMode,
                                                       int[] queryRearrangedToOrigQueryOnly,
                                                       int[] nonInitializedExcludedIndexesQueryOnly) {
        int mcInnerAtomCount = 0;
        MulticenterSgroup msg = molecule.findContainingMulticenterSgroup(atom);
        if (msg != null) {
            for (int i = 0; i < msg.getAtomCount(); i++) {
                MolAtom sgAtom = msg.getAtom(i);
                final int sgAtomIdx = molecule.indexOf(sgAtom);
                if (isInternalAtom(sgAtomIdx, sgAtom.getAtno(), initMode,
                    readOnlySearchData.getSpecialHToHandle(sgAtomIdx),
                    queryRearrangedToOrigQueryOnly, nonInitializedExcludedIndexesQueryOnly)) {
                    mcInnerAtomCount++;
                }
            }
        }
        return mcInnerAtomCount;
    }

    static boolean isExcludedOrLP(int atomIndex, int atno, int[] queryRearrangedToOrigQueryOnly,
                                          int[] nonInitializedExcludedIndexesQueryOnly) {
        return isExcluded(atomIndex, queryRearrangedToOrigQueryOnly, nonInitializedExcludedIndexesQueryOnly)
            || (atno == 130);
    }

    static boolean isInternalAtom(int atomIndex, int atno, HydrogenInitMode initMode, boolean specialHToHandle,
                                          int[] queryRearrangedToOrigQueryOnly,
                                          int[] nonInitializedExcludedIndexesQueryOnly) {
        return !isExcludedOrLP(atomIndex, atno, queryRearrangedToOrigQueryOnly,
            nonInitializedExcludedIndexesQueryOnly) && !isNonInititializedHydrogen(atno, atomIndex, initMode, specialHToHandle);
    }

    /**
     * Only in special-hydrogen mode is a hydrogen left out, and then only when it is not marked
     * special.
     */
    static boolean isNonInititializedHydrogen(int atno, int atomIndex, HydrogenInitMode initMode, boolean specialHToHandle) {
        return (initMode == HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY)
            && (atno == 1) && !specialHToHandle;
    }

    /**
     * Adds one bond, or several, and returns how many were added. A bond to a coordinate
     * multicenter atom is expanded into one bond to each search atom of its S-group, in reverse
     * S-group order. For example, 3 group atoms with 1 excluded give 2 bonds. Without an S-group,
     * nothing is added and 0 is returned.
     */
    static int storeBond(BondDataBuilder bondDataBuilder, int bondIdx, int fromAtom, int toAtomIdx, MolAtom toAtom,
                                 int bondType, int topology, int exactMatchFlags, String queryString,
                                 ReadOnlySearchData readOnlySearchData, Molecule molecule,
                                 HydrogenInitMode initMode, int[] queryRearrangedToOrigQueryOnly,
                                 int[] nonInitializedExcludedIndexesQueryOnly) throws SearchException {
        int deposited = 0;
        // a coordinate multicenter atom is replaced by bonds to the internal atoms of its S-group
        if (isCoordinateMulticenterAtom(toAtom)) {
            MulticenterSgroup msg = molecule.findContainingMulticenterSgroup(toAtom);
            if (msg != null) {
                for (int l = msg.getAtomCount() - 1; l >= 0; l--) {
                    MolAtom sgAtom = msg.getAtom(l);
                    final int sgAtomIdx = molecule.indexOf(sgAtom);
                    final int sgAtomNo = sgAtom.getAtno();
                    if (isInternalAtom(sgAtomIdx, sgAtomNo, initMode, readOnlySearchData.getSpecialHToHandle(sgAtomIdx),
                        queryRearrangedToOrigQueryOnly, nonInitializedExcludedIndexesQueryOnly)) {
                        if (toAtomIdx == sgAtomIdx) {
                            // A group containing the central atom itself would make the recursion
                            // repeat forever.
                            throw new SearchException("Multicenter S-group contains its central atom (atom " + toAtomIdx + ").");
                        }
                        deposited += storeBond(bondDataBuilder, bondIdx + deposited, fromAtom, sgAtomIdx, sgAtom, bondType,
                            topology, exactMatchFlags, queryString, readOnlySearchData, molecule, initMode,
                            queryRearrangedToOrigQueryOnly, nonInitializedExcludedIndexesQueryOnly);
                    }
                }
            }
        } else {
            // Both ends are converted from rearranged to inner indices before storage.
            bondDataBuilder.addBond(readOnlySearchData.getRearrangedToInnerMap(fromAtom),
                readOnlySearchData.getRearrangedToInnerMap(toAtomIdx), bondType, topology, exactMatchFlags, queryString);

            deposited++;
        }

        return deposited;
    }

    /**
     * Query aromaticity 3 is treated as 0. In exact mode the value is also copied above
     * QUERY_AROMATICITY_SHIFT, so 2 becomes 64 | 2 = 66.
     */
    private static int getQueryAromaticity(WriteOnlySearchData searchData, MolAtom atom, int atomIdx,
                                                   boolean optIsExactQueryAtomMatching) {
        int v = atom.getQueryAromaticity();

        if (v == 3) {
            v = 0;
        }

        int queryValue = v;
        if (optIsExactQueryAtomMatching) {
            v <<= QUERY_AROMATICITY_SHIFT;
            v |= queryValue;
        }

        if (queryValue == 1 || queryValue == 2) {
            return v;
        }

        // Only an explicit query value of 1 or 2 stands alone. Otherwise the atom's own
        // aromaticity is ORed in, where only a result of 1 adds anything: query 0 with target 1
        // gives 1.
        int ta = getBasicTargetAromaticity(searchData, atomIdx);

        if (ta == 2 || ta == 3) {
            ta = 0;
        }

        v |= ta;
        return v;
    }

    /**
     * The array is allocated only when some atom has a nonzero value, so a molecule without
     * aromaticity stores null. The inner index advances only for mapped atoms.
     */
    static void initAromaticForQuery(WriteOnlySearchData writeOnlySearchData, boolean optIsExactQueryAtomMatching) {
        int[] aromatic = null;
        final Molecule molecule = writeOnlySearchData.getMolecule();
        int nextAromIndex = 0;
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            if (skipAtom(writeOnlySearchData, i)) {
                continue;
            }

            final MolAtom atom = molecule.getAtom(i);
            final int value = getQueryAromaticity(writeOnlySearchData, atom, nextAromIndex, optIsExactQueryAtomMatching);

            if (value != 0) {
                if (aromatic == null) {
                    aromatic = new int[writeOnlySearchData.getAtomCount()];
                }

                aromatic[nextAromIndex] = (value == 3) ? 0 : value;
            }
            nextAromIndex++;
        }
        writeOnlySearchData.setAromatic(aromatic);
    }

    /**
     * Matches against a plain hydrogen, with the all-hydrogens flag taken from the indicators of
     * both sides.
     */
    static boolean canMatchToH(ReadOnlySearchData querySearchData, ReadOnlySearchData targetSearchData, int queryAtom,
                                       SearchSemantics semanticsAlgOnly) {
        return canMatchToH(querySearchData, queryAtom, true, semanticsAlgOnly,
            getCombinedInitializationIndicator(querySearchData, targetSearchData).isAllHydrogensNeeded,
            querySearchData.getMolecule());
    }

    /**
     * Passes the atom and bond indicators of the query and target to one new indicator through
     * fill, atoms first.
     */
    static InitializationIndicator getCombinedInitializationIndicator(ReadOnlySearchData querySearchData,
                                                                              ReadOnlySearchData targetSearchData) {
        InitializationIndicator initializationIndicator = new InitializationIndicator();
        initializationIndicator.fill(querySearchData.getAtomInitializationIndicator());
        initializationIndicator.fill(targetSearchData.getAtomInitializationIndicator());
        initializationIndicator.fill(querySearchData.getBondInitializationIndicator());
        initializationIndicator.fill(targetSearchData.getBondInitializationIndicator());
        return initializationIndicator;
    }

    static InitializationIndicator getCombinedInitializationIndicator(AtomInitResult queryAtomInitResult,
                                                                              AtomInitResult targetAtomInitResult) {
        InitializationIndicator initializationIndicator = new InitializationIndicator();
        initializationIndicator.fill(queryAtomInitResult.getInitializationIndicator());
        initializationIndicator.fill(targetAtomInitResult.getInitializationIndicator());
        return initializationIndicator;
    }

    static InitializationIndicator getCombinedInitializationIndicator(ReadOnlySearchData searchData) {
        InitializationIndicator initializationIndicator = new InitializationIndicator();
        initializationIndicator.fill(searchData.getAtomInitializationIndicator());
        initializationIndicator.fill(searchData.getBondInitializationIndicator());
        return initializationIndicator;
    }


    /**
     * False unless the query has LP counts and both atoms have a nonzero count. It is then true
     * when either mapped atom is bonded to an atno-130 atom.
     */
    static boolean isLPStereoCentre(ReadOnlySearchData querySearchData, ReadOnlySearchData targetSearchData,
                                            int queryIndex, final int[] idxAlgOnly) {
        final int targetIndex = idxAlgOnly[queryIndex];
        if (!querySearchData.hasLpCount() || querySearchData.getLPCount(queryIndex) == 0
            || !querySearchData.hasLpCount() || targetSearchData.getLPCount(targetIndex) == 0) {
            return false;
        }

        final MolAtom qma = StructureSearchUtils.getInnerToRearrangedAtom(querySearchData, queryIndex);
        final MolAtom tma =
            StructureSearchUtils.getInnerToRearrangedAtom(targetSearchData, targetIndex);

        return findLPNeighbor(querySearchData.getMolecule(), qma) != -1 || findLPNeighbor(targetSearchData.getMolecule(), tma) != -1;
    }

    /**
     * The target side gets an empty array, so isExcluded never reports a target atom.
     */
    static int[] getNonInitializedExcludedIndexesInQuery(boolean isQuery,
                                                                  int[] nonInitializedExcludedIndexesInQuery) {
        if (isQuery) {
            return nonInitializedExcludedIndexesInQuery;
        }
        return EmptyArrays.INT;
    }

    /**
     * Lets callers iterate or binary-search without a null check.
     */
    static int[] getEmptyArrayForNull(int[] orig) {
        return orig == null ? EmptyArrays.INT : orig;
    }

}

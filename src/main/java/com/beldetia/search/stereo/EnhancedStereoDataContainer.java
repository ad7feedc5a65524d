/*
 * Builds, from each atom's enhanced stereo label, a per-atom stereo group and a reverse map from
 * each distinct group to its member atom indexes. The constructor first fixes which group types
 * absolute-labelled atoms and unlabelled stereocenters turn into, based on the search type and the
 * absolute-stereo option and flag. It then runs init, which walks the atoms once. Atoms outside
 * the checked region, and unlabelled atoms that are not stereocenters, share NONE_GROUP. Groups
 * are records, so atoms whose deduced type and number are equal fall into the same bucket.
 * hasEnhancedStereoLabel applies the same type deduction statically, without building a container.
 */
package com.beldetia.search.stereo;

import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public class EnhancedStereoDataContainer {

    /**
     * Shared by atoms that are outside the checked region or are unlabelled non-stereocenters. Any
     * other group built as (NONE, 0) is equal to it by record equality.
     */
    private static final EnhancedStereoGroup NONE_GROUP = new EnhancedStereoGroup(EnhancedStereoGroupType.NONE, 0);

    /**
     * The group type given to unlabelled stereocenters; set once in the constructor.
     */
    private final EnhancedStereoGroupType deducedNoneType;
    /**
     * The group type given to atoms labelled absolute; set once in the constructor.
     */
    private final EnhancedStereoGroupType deducedAbsType;

    /**
     * Indexed by atom index with length atomCount; after init every slot is non-null.
     */
    EnhancedStereoGroup[] atomStereoGroups;

    /**
     * Each key's array lists its atoms in ascending index order, because init visits the atoms
     * from 0 upwards.
     */
    Map<EnhancedStereoGroup, int[]> stereoGroupMembers = new HashMap<>();

    public EnhancedStereoDataContainer(int atomCount,
                                       Predicate<Integer> isInCheckedRegion,
                                       Function<Integer, MolAtom> atomProvider,
                                       Predicate<Integer> isStereoCenter,
                                       boolean isEnantiomerStereoSearchType,
                                       boolean isAbsStereoOption,
                                       boolean isAbsStereoFlag) {
        // Both deduced types must be set before init, because getDeducedStereoGroup reads them for
        // every atom.
        deducedAbsType = getDeducedABSType(isEnantiomerStereoSearchType);
        deducedNoneType = getDeducedNONEType(isEnantiomerStereoSearchType, isAbsStereoOption, isAbsStereoFlag);
        init(atomCount, isInCheckedRegion, atomProvider, isStereoCenter);
    }

    private void init(int atomCount,
                      Predicate<Integer> isInCheckedRegion,
                      Function<Integer, MolAtom> atomProvider,
                      Predicate<Integer> isStereoCenter) {
        atomStereoGroups = new EnhancedStereoGroup[atomCount];
        HashMap<EnhancedStereoGroup, IntVector> groupMemberStore = new HashMap<>();
        // groups already seen, so the first member creates the member list
        Set<EnhancedStereoGroup> collectedStereoGroups = new HashSet<>();

        for (int j = 0; j < atomCount; j++) {
            EnhancedStereoGroup deducedGroup;
            if (isInCheckedRegion.test(j)) {
                MolAtom atom = atomProvider.apply(j);
                int stereoGroupType = atom.getStereoGroupType();
                // Absolute and unlabelled atoms keep number 0, so all atoms of such a type
                // collapse into one group rather than splitting by number.
                int stereoGroupNumber = 0;
                // only AND (3) and OR (2) groups keep their number
                if (stereoGroupType == 3 || stereoGroupType == 2) {
                    stereoGroupNumber = atom.getStereoGroupNumber();
                }
                deducedGroup = getDeducedStereoGroup(stereoGroupType,
                                stereoGroupNumber,
                                isStereoCenter.test(j));
            } else {
                deducedGroup = NONE_GROUP;
            }

            // Set.add returns false for a group already seen, and in that case the store already
            // holds its vector. A new group gets a fresh one-element vector.
            if (!collectedStereoGroups.add(deducedGroup)) {
                groupMemberStore.get(deducedGroup).add(j);
            } else {
                IntVector vector = new IntVector();
                vector.add(j);
                groupMemberStore.put(deducedGroup, vector);
            }

            atomStereoGroups[j] = deducedGroup;
        }

        // Freezes the collected vectors into int arrays; the temporary store is discarded after
        // this.
        for (Map.Entry<EnhancedStereoGroup, IntVector> entry : groupMemberStore.entrySet()) {
            stereoGroupMembers.put(entry.getKey(), entry.getValue().toArray());
        }
    }

    /**
     * An enantiomer search treats absolute labels as AND, so mirror images can match; otherwise
     * they stay ABS.
     */
    private static EnhancedStereoGroupType getDeducedABSType(boolean isEnantiomerStereoSearchType) {
        return isEnantiomerStereoSearchType ? EnhancedStereoGroupType.AND : EnhancedStereoGroupType.ABS;
    }

    private static EnhancedStereoGroupType getDeducedNONEType(boolean isEnantiomerStereoSearchType,
                                                              boolean isAbsStereoOption,
                                                              boolean isAbsStereoFlag) {

        if (isEnantiomerStereoSearchType) {
            return EnhancedStereoGroupType.AND;
        } else {
            // Example: a non-enantiomer search with the option and the flag both false gives AND;
            // if either is true, unlabelled stereocenters become ABS.
            return (!isAbsStereoOption && !isAbsStereoFlag) ? EnhancedStereoGroupType.AND : EnhancedStereoGroupType.ABS;
        }
    }

    /**
     * Type codes follow EnhancedStereoGroupType: 0 none, 1 absolute, 2 OR, 3 AND; any other code
     * throws IllegalArgumentException. Example: code 2 with number 5 gives (OR, 5), while code 0
     * on a stereocenter in an enantiomer search gives (AND, 0).
     */
    private EnhancedStereoGroup getDeducedStereoGroup(int stereoGroupType, int stereoGroupNumber, boolean isStereoCenter) {
        int deducedNumber = stereoGroupNumber;
        EnhancedStereoGroupType deducedType;
        switch (stereoGroupType) {
            case 0: // no group
                deducedNumber =  0;
                // A non-stereocenter without a label carries no stereo, so it joins the shared
                // NONE group.
                if (!isStereoCenter) {
                    return NONE_GROUP;
                }
                deducedType = deducedNoneType;
                break;
            case 1: // absolute
                deducedType =  deducedAbsType;
                deducedNumber =  0;
                break;
            case 2:
                deducedType =  EnhancedStereoGroupType.OR;
                break;
            case 3:
                deducedType =  EnhancedStereoGroupType.AND;
                break;
            default:
                throw new IllegalArgumentException("Invalid value of enhanced stereo group type: " + stereoGroupType);
        }

        return new EnhancedStereoGroup(deducedType, deducedNumber);
    }

    /**
     * An index outside 0..atomCount-1 throws ArrayIndexOutOfBoundsException.
     */
    public EnhancedStereoGroup getStereoGroup(int atomIndex) {
        return atomStereoGroups[atomIndex];
    }

    /**
     * @return array of atom indexes, read-only
     */
    public int[] getStereoGroupMembers(EnhancedStereoGroup enhancedStereoGroup) {
        // The stored array itself is returned, not a copy. A group that no atom was assigned to
        // yields null from the map.
        return stereoGroupMembers.get(enhancedStereoGroup);
    }

    /**
     * First checks the deduced types: an enantiomer search, or an unset option and flag, makes
     * absolute or unlabelled centers AND, which counts as a label. Only otherwise does it scan
     * atomsToCheck for an explicit OR (2) or AND (3) label. Example: in an enantiomer search
     * absType is AND, so it returns true without looking at any atom.
     */
    public static boolean hasEnhancedStereoLabel(Molecule mol, List<MolAtom> atomsToCheck,
                                                 boolean isEnantiomerStereoSearchType,
                                                 boolean isMolAbsoluteStereoOption) {
        EnhancedStereoGroupType absType = getDeducedABSType(isEnantiomerStereoSearchType);
        EnhancedStereoGroupType noneType = getDeducedNONEType(isEnantiomerStereoSearchType,
                                                                isMolAbsoluteStereoOption,
                                                                mol.isAbsStereo());

        if (absType == EnhancedStereoGroupType.AND || absType == EnhancedStereoGroupType.OR
                || noneType == EnhancedStereoGroupType.AND || noneType == EnhancedStereoGroupType.OR) {
            return true;
        }

        for (MolAtom atom : atomsToCheck) {
            int stereoGroupType = atom.getStereoGroupType();
            if (stereoGroupType == 3 || stereoGroupType == 2) {
                return true;
            }
        }
        return false;
    }

}

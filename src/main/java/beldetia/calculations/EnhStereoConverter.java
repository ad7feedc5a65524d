package beldetia.calculations;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.StereoActivePart;
import beldetia.struc.StereoConstants;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Utility for processing enhanced stereo in molecules.
 */
public class EnhStereoConverter implements StereoConstants {

    /**
     * Not instantiable; every entry point is static.
     */
    private EnhStereoConverter() {
    }

    /**
     * If the molecule is absolute (or the legacy flag is set) and has no enhanced stereo, then it converts the stereocenters
     * without stereo group to ABS. Otherwise it converts these stereocenters to a new AND group.
     * @param molecule      the input molecule
     * @param legacyAbsFlag if true then treat atoms without stereo group flag as if it was stereo group abs
     */
    public static void convertAbsLegacy(Molecule molecule, boolean legacyAbsFlag) {
        // Java binds && tighter than ||, so this is (not absolute and no legacy flag) or any
        // enhanced stereo present. A single atom already carrying a group forces the AND path even
        // when the molecule is flagged absolute.
        if (!molecule.isAbsStereo() && !legacyAbsFlag || enhancedStereoPresent(molecule)) {
            convert(molecule, STGRP_AND);
        } else {
            convertToAbs(molecule);
        }
    }

    /**
     * Converts the tetrahedral stereocenters without stereo group to stereo-group type ABS.
     * If the input is RgMolecule then all components are handled including RGroup members.
     * @param molecule the input molecule
     */
    public static void convertToAbs(Molecule molecule) {
        // An RgMolecule is processed per component, root first and then each R-group member, so
        // member atoms are converted as well as the root.
        if (molecule instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) molecule;
            convertSingleMolAllToAbs(rg.getRoot());
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    convertSingleMolAllToAbs(rg.getRgroupMember(i, j));
                }
            }
        } else {
            convertSingleMolAllToAbs(molecule);
        }
    }

    /**
     * Converts the tetrahedral stereocenters without stereo group to a new AND or OR stereo group.
     * If the input is RgMolecule then all components are handled including RGroup members.
     * @param molecule           the input molecule
     * @param newNonABSGroupType the stereo group type to set, STGRP_AND or STGRP_OR
     */
    public static void convert(Molecule molecule, int newNonABSGroupType) {
        // ABS is rejected here on purpose; use convertToAbs for it. Any other value throws before
        // the molecule is touched.
        if (newNonABSGroupType != STGRP_AND && newNonABSGroupType != STGRP_OR) {
            throw new IllegalArgumentException("newNonABSGroupType must be StereoConstants.STGRP_AND or StereoConstants.STGRP_OR");
        }
        if (molecule instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) molecule;
            // The group number is threaded through the root and all members, so every component
            // that gets atoms receives its own higher number. For example, the root gets 1, the
            // first member with atoms gets 2, and a member with no qualifying atoms leaves the
            // counter unchanged.
            int groupIndex = convertSingleMol(rg.getRoot(), newNonABSGroupType, 0);
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    groupIndex = convertSingleMol(rg.getRgroupMember(i, j), newNonABSGroupType, groupIndex);
                }
            }
        } else {
            convertSingleMol(molecule, newNonABSGroupType, 0);
        }
    }

    /**
     * Any atom whose stereo group type is not STGRP_NONE counts as enhanced stereo, ABS included.
     */
    private static boolean enhancedStereoPresent(Molecule molecule) {
        return Arrays.stream(molecule.getAtomArray())
                .anyMatch(atom -> atom.getStereoGroupType() != STGRP_NONE);
    }

    /**
     * Puts all ungrouped tetrahedral centers of one molecule into a single new group. Returns the
     * number it used, or the incoming starting number when no atom qualified.
     */
    private static int convertSingleMol(Molecule molecule, int newStereoGroupType, int startingStereoGroupNo) {
        // Only AND and OR numbers are considered; ABS atoms never raise the maximum.
        Integer greatestStereoGroupNumberInMol = IntStream.range(0, molecule.getAtomCount())
                .mapToObj(molecule::getAtom)
                .filter(atom -> atom.getStereoGroupType() == STGRP_AND ||
                        atom.getStereoGroupType() == STGRP_OR)
                .mapToInt(MolAtom::getStereoGroupNumber)
                .max().orElse(0);
        // The new number is one above both the running counter and the largest number already in
        // the molecule, to avoid merging with an existing group. For example, start 2 and existing
        // max 5 give 6.
        int newGroupNumber = Math.max(startingStereoGroupNo, greatestStereoGroupNumberInMol) + 1;
        // Set from inside the lambda, so it needs to be an effectively final holder.
        AtomicBoolean found = new AtomicBoolean(false);
        getAtomsToSetStereoGroupTypeOf(molecule)
                .forEach(atom -> {
                    atom.setStereoGroupType(newStereoGroupType);
                    atom.setStereoGroupNumber(newGroupNumber);
                    found.set(true);
                });
        // If nothing qualified, the counter is not advanced, so no group numbers are skipped
        // across components.
        return found.get() ? newGroupNumber : startingStereoGroupNo;
    }

    /**
     * Only the group type is set; the stereo group number is left as it was.
     */
    private static void convertSingleMolAllToAbs(Molecule m) {
        getAtomsToSetStereoGroupTypeOf(m).forEach(atom -> atom.setStereoGroupType(STGRP_ABS));
    }

    /**
     * Runs a full CIP calculation on every call. Only tetrahedral centers with a definite R/S/r/s
     * value that are not yet in any group are yielded.
     */
    private static Stream<MolAtom> getAtomsToSetStereoGroupTypeOf(Molecule m) {
        return CIPStereoCalculator.calculateCIPStereoDescriptors(m)
                .stream()
                .filter(descriptor -> CIPStereoDescriptorIface.CIPType.TETRAHEDRAL == descriptor.getType())
                .filter(descriptor -> isAcceptedValue(descriptor.getStereoValue()))
                .map(CIPStereoDescriptorIface::getStereoActiveParts)
                .flatMap(Arrays::stream)
                .map(StereoActivePart::getStereoActiveRef)
                .filter(atom -> STGRP_NONE == atom.getStereoGroupType());
    }

    /**
     * Other values, such as unspecified or non-stereo ones, are excluded, so those atoms stay
     * ungrouped.
     */
    private static boolean isAcceptedValue(CIPStereoDescriptorIface.CIPValue v) {
        return CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.R == v ||
                CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.S == v ||
                CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.r == v ||
                CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.s == v;
    }

}

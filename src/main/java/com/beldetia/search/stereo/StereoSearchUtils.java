package com.beldetia.search.stereo;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.function.Predicate;

public class StereoSearchUtils {

    /**
     * See atom::normalizeParity in indigo's molstereocomposite.cpp.
     * See comments at the first lines of atom::getParity function in indigo.
     */
    public static boolean hasEnoughBondsForStereo(final MolAtom atom) {
        // Fewer than two bonds can never carry a center.
        if (atom.getBondCount() < 2) {
            return false;
        }

        int nonHLigands = 0;
        boolean hasDoubleBond = false;

        for (MolBond bond : atom.bonds()) {
            final int type = bond.getType();
            if (type == MolBond.TRIPLE) { // triple bond
                return false;
            }
            if (type == MolBond.DOUBLE) { // double bond
                hasDoubleBond = true;
            }
            if (!isPlainH(bond.getOtherAtom(atom))) {
                nonHLigands++;
            }
        }

        // With a double bond two non-hydrogen neighbours are enough; otherwise three are needed.
        // Isotopic or charged hydrogens count as non-hydrogen.
        return hasDoubleBond ? nonHLigands >= 2 : nonHLigands >= 3;
    }

    /**
     * Checks whether an atom is capable of handling parity information considering local atom properties only.
     * @return true, if an atom has at least three bonds and none of them is a double bond, otherwise false.
     */
    public static boolean canHaveParity(final MolAtom atom) {
        return atom.getBondCount() >= 3 && atom.bonds().stream()
                .noneMatch(b -> b.getType() == MolBond.DOUBLE);
    }

    /**
     * Plain hydrogen means no mass number and no charge.
     */
    private static boolean isPlainH(final MolAtom atom) {
        return atom.getAtno() == 1 && atom.getMassno() == 0 && atom.getCharge() == 0;
    }

    public static int calculateLonePairCount(final MolAtom atom) {
        int atno = atom.getAtno();
        // S, P and neutral or negative N with exactly three bonds count one lone pair as a fourth
        // ligand.
        final boolean canHaveLonePair = atno == 16 || atno == 15 || (atno == 7 && atom.getCharge() <= 0);
        // TODO: at this point we don't check free p-orbitals, as that isn't trivial. Thus there might be an additional
        // lone pair
        // there, which makes our parity calculation a lot simpler. In exchange, if we discover that parity is not
        // defined,
        // we should assign UNSPEC into that atom, which is a catastrophe if we search in a canonical structure.
        return canHaveLonePair && atom.getBondCount() == 3 ? 1 : 0;
    }

    /**
     * Fix parities on structures, where the central atom is a single atom group
     */
    public static void correctSingleGroupParities(StereoSearchType stereoSearchType,
                                                  Parity[] qParities,
                                                  Parity[] tParities,
                                                  EnhancedStereoDataContainer qEnhancedStereoGetter,
                                                  EnhancedStereoDataContainer tEnhancedStereoGetter) {
        // Query parities are corrected only in EXACT search; target parities always are.
        if (stereoSearchType == StereoSearchType.EXACT) {
            correctSingleGroupParities(qParities, qEnhancedStereoGetter);
        }

        correctSingleGroupParities(tParities, tEnhancedStereoGetter);
    }

    private static void correctSingleGroupParities(Parity[] parities, EnhancedStereoDataContainer enhancedStereoGetter) {
        if (enhancedStereoGetter == null) {
            return;
        }

        // Non-ODD/EVEN parity of an atom alone in a non-ABS group becomes ODD, so such a lone
        // center matches regardless of its marked state.
        for (int innerIndex = 0; innerIndex < parities.length; innerIndex++) {
            if (parities[innerIndex] == Parity.ODD || parities[innerIndex] == Parity.EVEN) {
                // nothing to do here
                continue;
            }
            EnhancedStereoGroup stereoGroup = enhancedStereoGetter.getStereoGroup(innerIndex);
            // Every index has a group, and its member list holds at least that index, so the
            // lookup is not null here.
            if (enhancedStereoGetter.getStereoGroupMembers(stereoGroup).length == 1
                    && stereoGroup.type() != EnhancedStereoGroupType.ABS) {
                parities[innerIndex] = Parity.ODD;
            }
        }
    }

    public static int getLocalParity(Molecule mol, int atomIndex) {
        MolAtom atom = mol.getAtom(atomIndex);
        int localParity = mol.getLocalParity(atomIndex);
        // A wiggly local parity with no wavy bond on the atom is downgraded to 4, read later as
        // UNSPEC.
        if (localParity == 3 && getAtomStereo(atom, localParity) == 0) {
            localParity = 4;
        }
        return localParity;
    }

    public static Parity getParity(Molecule mol, int atomIndex) {
        Parity parity;
        MolAtom atom = mol.getAtom(atomIndex);
        final int lonePairCount = StereoSearchUtils.calculateLonePairCount(atom);
        // Bonds, implicit hydrogens and lone pairs must total four, e.g. three bonds plus one
        // implicit H.
        final boolean hasSuitableBonds = (
                atom.getBondCount() + atom.getImplicitHcount() + lonePairCount == 4
                && StereoSearchUtils.hasEnoughBondsForStereo(atom)
        );

        // Parity is read only when the parity type is 1; anything else yields NONE.
        if (!hasSuitableBonds || mol.getParityType(atomIndex) != 1) {
            parity = Parity.NONE;
        } else {
            int localParity = StereoSearchUtils.getLocalParity(mol, atomIndex);
            parity = Parity.fromParityInfo(localParity, hasSuitableBonds);
        }

        return parity;
    }

    /**
     * BeldeTia equivalent of atom::getAtomStereo function in indigo's stereochemistry.cpp BeldeTia does not have the
     * exact same getStereo methods, so we used the theoretically closest one
     */
    public static int getAtomStereo(final MolAtom atom, final int parity) {
        // Returns 0 when parity 3 has no wavy bond, which getLocalParity uses to reject it.
        switch (parity) {
            case 1:
            case 2:
            case 5:
            case 6:
                return 32;
            case 3:
                final int bondCount = atom.getBondCount();
                int i;
                for (i = 0; ; ++i) {
                    if (i == bondCount) {
                        break;
                    }
                    final MolBond bond = atom.getBond(i);
                    if (bond.getStereo1(atom) == MolBond.WIGGLY) { // wavy bond
                        break;
                    }
                }
                if (i == bondCount) { // no wavy bond
                    return 0;
                }
                return 64;
            default:
                return 0;
        }
    }

    /**
     * Changes the type of query bonds that can match a single bond to single bond.<br>
     * Returns the original molecule if there is no such bond, otherwise a modified clone.
     */
    public static Molecule replaceQueryBondsWithSingleBonds(Molecule mol) {
        if (mol.bonds().stream().noneMatch(StereoSearchUtils::isQueryBondMatchingToSingleBond)) {
            return mol;
        }

        // The input is never changed; bonds are edited on the clone only.
        Molecule clonedMol = mol.clone();
        for (MolBond bond : clonedMol.bonds()) {
            if (isQueryBondMatchingToSingleBond(bond)) {
                bond.setType(MolBond.SINGLE);
                // Valence should be recalculated, since there aren't any electrons reserved for the generic bond types
                // during valence calculation
                bond.getAtom1().valenceCheck();
                bond.getAtom2().valenceCheck();
            }
        }
        return clonedMol;
    }

    private static boolean isQueryBondMatchingToSingleBond(MolBond bond) {
        int type = bond.getType();
        // Bond types 0, 5 and 6 can match a single bond.
        return type == MolBond.ANY || type == MolBond.SINGLE_OR_DOUBLE || type == MolBond.SINGLE_OR_AROMATIC;
    }

    public static boolean allTargetGroupMembersBelongToHit(int[] indexes,
                                                           EnhancedStereoGroup group, EnhancedStereoDataContainer enhancedStereoContainer) {
        // NONE and ABS groups need no complete membership in the hit.
        if (group.type() == EnhancedStereoGroupType.NONE || group.type() == EnhancedStereoGroupType.ABS) {
            return true;
        }
        int[] stereoGroupMembers = enhancedStereoContainer.getStereoGroupMembers(group);
        // Linear scan per member, so the cost is members times hit size.
        for (int groupMember : stereoGroupMembers) {
            if (!ArrayTools.contains(indexes, groupMember)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps elements passing the predicate in their original order; an empty array gives an empty
     * vector.
     */
    public static IntVector filterIntArray(int[] array, Predicate<Integer> predicate) {
        IntVector result = new IntVector(array.length);
        for (int i : array) {
            if (predicate.test(i)) {
                result.add(i);
            }
        }
        return result;
    }

}

/*
 * Static helpers for aligning molecules by flipping fragments about bonds. They trim a molecule to
 * the part an MCS result matched or to its ring bonds, measure squared 2D distances between
 * non-bonded atoms, and mirror an atom set about a bond while guarding wedge stereo. Two custom
 * MCS matchers are also provided. Each removal loop runs from the highest index down, so deleting
 * an element never shifts an index still to be visited.
 */
package com.beldetia.hitdisplay.alignment;

import beldetia.core.calculations.BondClassifier;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;

import com.beldetia.search.mcs.McsCustomMatcher;
import com.beldetia.search.mcs.McsSearchResult;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class BondRotatingAlignerUtils {

	private BondRotatingAlignerUtils() {
	}

	/**
	 * Entries of -1 in the reverse mappings mark elements of mol with no MCS partner. Bonds are
	 * removed before atoms.
	 */
	static void removeNonMatchedParts(Molecule mol, McsSearchResult result) {
		int[] bondMap = result.getBondReverseMapping();
		for (int j = bondMap.length - 1; j >= 0; j--) {
			if (bondMap[j] == -1) {
				mol.removeBond(j);
			}
		}
		int[] atomMap = result.getAtomReverseMapping();
		for (int i = atomMap.length - 1; i >= 0; i--) {
			if (atomMap[i] == -1) {
				mol.removeAtom(i);
			}
		}
	}

	static void removeAcyclicParts(Molecule mol) {
		Set<MolBond> ringBonds = collectRingBonds(mol);

		for (int j = mol.getBondCount() - 1; j >= 0; j--) {
			if (!ringBonds.contains(mol.getBond(j))) {
				mol.removeBond(j);
			}
		}
		// Once only ring bonds remain, atoms left with zero or one bond are dropped.
		for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
			if (mol.getAtom(i).getBondCount() <= 1) {
				mol.removeAtom(i);
			}
		}
	}

	static Set<MolBond> collectRingBonds(Molecule mol) {
		BondClassifier classifier = new BondClassifier(mol);
		HashSet<MolBond> set = new HashSet<>();
		int[][] ctab = mol.getCtab();
		for (int i = 0; i < ctab.length; i++) {
			// Each row lists the neighbour indices of atom i, so every ring bond is met once from
			// each end, and the set keeps it only once.
			for (int j : ctab[i]) {
				if (classifier.isRingBond(i, j)) {
					set.add(mol.getAtom(i).getBondTo(mol.getAtom(j)));
				}
			}
		}
		return set;
	}

	// smallest squared distance between any two distinct, non-bonded atoms of the molecule
	static double calculateMinAtomDistance(Molecule mol) {
		// Passing the same collection twice compares every pair. The identity check skips an atom
		// paired with itself.
		return calculateMinAtomDistance(mol.atoms(), mol.atoms());
	}

	/**
	 * Compares only the given atoms against the rest of mol, such as a fragment after rotation
	 * against the fixed part.
	 */
	static double calculateMinAtomDistance(Molecule mol, Set<MolAtom> atoms) {
		List<MolAtom> otherAtoms = mol.atoms().stream().filter(a -> !atoms.contains(a)).toList();
		return calculateMinAtomDistance(atoms, otherAtoms);
	}

	private static double calculateMinAtomDistance(Collection<MolAtom> atoms1, Collection<MolAtom> atoms2) {
		// Stays Double.MAX_VALUE when either side is empty or every pair is identical or bonded.
		double minDist = Double.MAX_VALUE;
		for (MolAtom atom1 : atoms1) {
			for (MolAtom atom2 : atoms2) {
				double d = getSquaredDistance(atom1, atom2);
				if (d < minDist && atom1 != atom2 && atom1.getBondTo(atom2) == null) {
					minDist = d;
				}
			}
		}
		return minDist;
	}

	/**
	 * Only x and y are used, and the square root is skipped because ordering is unchanged. For
	 * example, (0,0) and (3,4) give 25.
	 */
	static double getSquaredDistance(MolAtom a1, MolAtom a2) {
		double dx = a1.getX() - a2.getX();
		double dy = a1.getY() - a2.getY();
		return dx * dx + dy * dy;
	}

	/**
	 * Rotates the given atoms, plus the bonds between them, by pi about the bond axis. For planar
	 * coordinates this mirrors them across the bond line.
	 */
	static void rotateAroundBond(Molecule mol, MolBond bond, Set<MolAtom> atoms) {
		SelectionMolecule selectionMol = new SelectionMolecule();
		atoms.forEach(selectionMol::add);
		mol.bonds().stream()
						.filter(b -> atoms.contains(b.getAtom1()) && atoms.contains(b.getAtom2()))
						.forEach(selectionMol::add);

		// For a wedge bond between the rotated and the fixed part, rotating could flip parities.
		// If both ends have parity nothing is rotated; if only the rotated end has parity,
		// the other end and the bond are rotated as well.
		int stereoFlags = bond.getFlags() & MolBond.STEREO1_MASK;
		if (stereoFlags == MolBond.UP || stereoFlags == MolBond.DOWN) {
			// atom from which parity is modified
			MolAtom rotatedAtom = (atoms.contains(bond.getAtom1())) ? bond.getAtom1() : bond.getAtom2();
			// other atom of edge from which parity is modified
			MolAtom otherAtom = bond.getOtherAtom(rotatedAtom);
			boolean rotatedAtomHasParity = mol.getLocalParity(mol.indexOf(rotatedAtom)) != 0;
			boolean otherAtomHasParity = mol.getLocalParity(mol.indexOf(otherAtom)) != 0;
			if (rotatedAtomHasParity && otherAtomHasParity) {
				// Leaves the molecule untouched.
				return;
			} else if (rotatedAtomHasParity) {
				selectionMol.add(otherAtom);
				selectionMol.add(bond);
			}
		}
		CTransform3D rotation = CleanUtil.createRotationAboutBond(bond, Math.PI);
		selectionMol.transform(rotation);
		mol.setDim(mol.getDim());
	}

	/**
	 * Any atom pair matches. Bond types are compared with double counted as single, so single and
	 * double match each other, and other types match only the same type.
	 */
	static class FuzzyMcsMatcher implements McsCustomMatcher {

		public boolean match(MolAtom queryAtom, MolAtom targetAtom) {
			return true;
		}

		public boolean match(MolBond queryBond, MolBond targetBond) {
			int queryType = queryBond.getType() == MolBond.DOUBLE ? MolBond.SINGLE : queryBond.getType();
			int targetType = targetBond.getType() == MolBond.DOUBLE ? MolBond.SINGLE : targetBond.getType();
			return queryType == targetType;
		}

	}

	/**
	 * Atom map numbers are compared whenever either atom carries one; bonds always match.
	 */
	static class FixedMappingMcsMatcher implements McsCustomMatcher {

		private final boolean checkAtomTypes;

		FixedMappingMcsMatcher(boolean checkAtomTypes) {
			this.checkAtomTypes = checkAtomTypes;
		}

		@Override
		public boolean match(MolAtom queryAtom, MolAtom targetAtom) {
			int queryAtomMap = queryAtom.getAtomMap();
			int targetAtomMap = targetAtom.getAtomMap();
			if (queryAtomMap == 0 && targetAtomMap == 0) {
				// unmapped atoms: optionally require the same element
				return !checkAtomTypes || queryAtom.getAtno() == targetAtom.getAtno();
			} else {
				// A mapped atom never matches an unmapped one. For example, maps 5 and 0 give
				// false.
				return queryAtomMap == targetAtomMap;
			}
		}

		@Override
		public boolean match(MolBond queryBond, MolBond targetBond) {
			return true;
		}
	}
}

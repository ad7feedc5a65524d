/*
 * Saves the bond types of the guest molecule and of the host's active fragment before a fusion,
 * and writes them back afterwards. saveBondOrders must run first, because both restore methods
 * read the two maps and these are null until then. Each snapshot maps a bond object to its type,
 * and restoring touches only bonds that are keys in a map.
 */
package com.beldetia.marvin.editor.molecule.fusion.sanitize;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BondOrderCorrector {

	private final MoleculeGraph molToJoin;
	private final MoleculeGraph activePartOfOriginalMol;
	
	private Map<MolBond, Integer> savedJoinedBonds;
	private Map<MolBond, Integer> savedOriginalBonds;

	BondOrderCorrector(MoleculeGraph molToJoin, MoleculeGraph activePartOfOriginalMol) {
		this.molToJoin = molToJoin;
		this.activePartOfOriginalMol = activePartOfOriginalMol;
	}

	/**
	 * Walks the bonds of the molecule's union and sets each bond listed in savedBonds to its saved
	 * type. Bonds absent from the map keep their current type.
	 */
	void restoreBondOrders(MoleculeGraph molecule, Map<MolBond, Integer> savedBonds) {
		final MoleculeGraph union = molecule.getGraphUnion();
		for (int i = 0; i < union.getBondCount(); i++) {
            final MolBond bond = union.getBond(i);
			Integer savedType = savedBonds.get(bond);
			if (savedType != null) {
				bond.setType(savedType);
			}
		}
	}

	/**
	 * This method only ever sets bonds to AROMATIC and never back to another type. An original
	 * bond with no joined bond on the same two atoms regains AROMATIC if it had it. An original
	 * bond whose joined pair was aromatic becomes aromatic. Every other original bond waits for
	 * the ring check at the end.
	 */
	void restoreOriginallyAromaticBonds(Map<MolBond, Integer> savedOriginalBonds, Map<MolBond, Integer> savedJoinedBonds) {
		List<MolBond> checkInTheEnd = new ArrayList<MolBond>();
		final Set<MolBond> bonds = savedOriginalBonds.keySet();
		for (MolBond bond : bonds) {
			final MolBond joinPair = findCorrespondingJoinBond(savedJoinedBonds, bond);
			if (joinPair == null) {
				if (savedOriginalBonds.get(bond).intValue() == MolBond.AROMATIC) {
					bond.setType(MolBond.AROMATIC);
				}
			} else {
				if (savedJoinedBonds.get(joinPair).intValue() == MolBond.AROMATIC) {
					bond.setType(MolBond.AROMATIC);
				} else {
					checkInTheEnd.add(bond);
				}
			}
		}
		// Joined bonds are marked before the deferred check, so the ring search below can walk
		// through them.
		final Set<MolBond> bondsJoined = savedJoinedBonds.keySet();
		for (MolBond bond : bondsJoined) {
			if (savedJoinedBonds.get(bond).intValue() == MolBond.AROMATIC) {
				bond.setType(MolBond.AROMATIC);
			}
		}
		for (MolBond bond : checkInTheEnd) {
			// For example, an originally aromatic bond whose joined pair was single becomes
			// aromatic only if a ring of currently aromatic bonds closes around it.
			if ((savedOriginalBonds.get(bond).intValue() == MolBond.AROMATIC) && isBondInAromaticRing(bond, 8)) {
				bond.setType(MolBond.AROMATIC);
			}
		}
	}

	void saveBondOrders() {
		savedJoinedBonds = saveBondOrders(molToJoin);
		savedOriginalBonds = saveBondOrders(activePartOfOriginalMol);
	}

	Map<MolBond, Integer> saveBondOrders(MoleculeGraph molecule) {
		final Map<MolBond, Integer> savedBonds = new HashMap<MolBond, Integer>();
		final MoleculeGraph union = molecule.getGraphUnion();
		for (int i = 0; i < union.getBondCount(); i++) {
            final MolBond bond = union.getBond(i);
			savedBonds.put(bond, bond.getType());
		}
		return savedBonds;
	}

	private MolBond findCorrespondingJoinBond(Map<MolBond, Integer> savedBonds, MolBond bond) {
		final MolAtom atom1 = bond.getAtom1();
		final MolAtom atom2 = bond.getAtom2();
		final Set<MolBond> bonds = savedBonds.keySet();
		for (MolBond candidate : bonds) {
			final MolAtom candidateAtom1 = candidate.getAtom1();
			final MolAtom candidateAtom2 = candidate.getAtom2();
			// Matches on atom identity in either direction and returns the first matching key.
			// Each call is a linear scan over the map.
			if (((candidateAtom1 == atom1) && (candidateAtom2 == atom2)) || ((candidateAtom2 == atom1) && (candidateAtom1 == atom2))) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * Breadth-first search from atom1 to atom2 over aromatic bonds other than the start bond,
	 * expanding one level per outer pass for at most maxRingSize passes. The two lists stay in
	 * step, so each atom waiting to be expanded sits beside the bond it was reached by. In a
	 * six-membered aromatic ring, the target is reached on the fifth pass (i = 4).
	 */
	private boolean isBondInAromaticRing(MolBond bond, int maxRingSize) {
		List<MolBond> bonds = new ArrayList<MolBond>();
		List<MolAtom> atoms = new ArrayList<MolAtom>();
		bonds.add(bond);
		atoms.add(bond.getAtom1());
		final MolAtom targetAtom = bond.getAtom2();
		for (int i = 0; i < maxRingSize && !bonds.isEmpty(); i++) {
			final int actLevelSize = bonds.size();
			for (int j = 0; j < actLevelSize; j++) {
				MolBond actBond = bonds.remove(0);
				MolAtom actAtom = atoms.remove(0);
				if (checkOtherBonds(actAtom, actBond, targetAtom, atoms, bonds)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Appends each aromatic neighbour to the frontier, skipping the bond just crossed so the
	 * search does not step straight back. Returns true as soon as a neighbour is the target atom.
	 */
	private boolean checkOtherBonds(MolAtom actAtom, MolBond actBond, MolAtom targetAtom, List<MolAtom> atoms, List<MolBond> bonds) {
		for (int i = 0; i < actAtom.getBondCount(); i++) {
			final MolBond bond = actAtom.getBond(i);
			if (bond != actBond) {
				if (bond.getType() == MolBond.AROMATIC) {
					final MolAtom otherAtom = bond.getOtherAtom(actAtom);
					if (otherAtom == targetAtom) {
						return true;
					}
					atoms.add(otherAtom);
					bonds.add(bond);
				}
			}
		}
		return false;
	}

	public void restoreOriginallyAromaticBonds() {
		restoreOriginallyAromaticBonds(savedOriginalBonds, savedJoinedBonds);
	}

	/**
	 * The joined snapshot is applied second, so a bond present in both maps ends with its
	 * guest-side type.
	 */
	public void restoreBondOrders() {
		final MoleculeGraph activePartOfJoinedMol = molToJoin.getGraphUnion();
		restoreBondOrders(activePartOfJoinedMol, savedOriginalBonds);
		restoreBondOrders(activePartOfJoinedMol, savedJoinedBonds);
	}

}

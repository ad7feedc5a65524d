/*
 * Encodes each atom's local environment as two numbers and tallies charged atoms into ionic-group
 * counts. getAtomID gives the atom's connectivity (implicit hydrogens plus bonds) and a code that
 * sums a weighted term per neighbour plus 1 per implicit hydrogen. IonicDescriptor walks every
 * atom once and sorts charged N, O, S and C atoms by these codes into the cation and anion
 * counters that LogPUserModel reads.
 */
package beldetia.calculations.training.logp;

import beldetia.calculations.pka.Ionizer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class LogPUtil {

	protected static final class IonicDescriptor {

		int araAnion_N = 0;
		int aliAnion_N = 0;

		int araKation = 0;
		int aliKation = 0;

		int aliAnion_CO = 0;
		int aliAnion_O = 0;
		int aliAnion_S = 0;
		int aliAnion_C = 0;
		int aliAnion_XOOO = 0;

		IonicDescriptor(Molecule molecule, Ionizer ionizer) {
			processMolecule(molecule, ionizer);
		}

		private void processMolecule(Molecule molecule, Ionizer ionizer) {
			for (int i = 0; i < molecule.getAtomCount(); ++i) {
				processAtom(molecule, i, ionizer);
			}
		}

		private void processAtom(Molecule molecule, int atomIndex, Ionizer ionizer) {
			final int[] ids = getAtomID(molecule, atomIndex);
			final int pc = molecule.getAtom(atomIndex).getAtno();
			final int charge = molecule.getAtom(atomIndex).getCharge();
			// nitrogen
			if (pc == 7 && (ids[0] == 1 || ids[0] == 2) && charge != 0) {
				// A charged nitrogen with two single-bonded plain carbons and no hydrogen has
				// connectivity 2 and code 6 + 6 = 12, so it counts as aliAnion_N.
				switch (ids[1]) {
				case 12:
					aliAnion_N++;
					break;
				case 156:
				case 36:
				case 72:
					break;
				case 200:
					aliKation++;
					break;
				case 2592:
					araAnion_N++;
					break;
				default:
					// Unlisted codes are decided by the ionizer's getCarboxy value for the atom:
					// exactly 400 makes a cation, and anything else an anion.
					if (ionizer.getCarboxy(atomIndex) == 400) {
						aliKation++;
					} else {
						aliAnion_N++;
					}
				}
			}
			if (pc == 7 && charge != 0 && ids[0] == 3) {
				switch (ids[1]) {
				case 9078:
				case 9108:
				case 2593:
					araKation++;
					break;
				case 223:
				case 228:
				case 267:
					aliKation++;
					break;
				case 2598:
					araKation++;
					break;
				default:
					// With connectivity 3, unlisted codes count as aliKation unless getCarboxy
					// returns 1200, in which case nothing is counted.
					if (ionizer.getCarboxy(atomIndex) != 1200) {
						aliKation++;
					}
				}
			}
			if (pc == 7 && charge != 0 && ids[0] == 4) {
				aliKation++;
			}
			// oxygen
			if (pc == 8 && charge != 0 && ids[0] == 1) {
				// For a charged oxygen with one neighbour, code 36 (a non-carbon neighbour), 6 (a
				// plain carbon) and 50 (a carbon with an aromatic bond) are told apart; any other
				// code counts as aliAnion_O.
				switch (ids[1]) {
				case 36:
					aliAnion_XOOO++;
					break;
				case 50:
					aliAnion_O++;
					break;
				case 6:
					aliAnion_CO++;
					break;
				default:
					aliAnion_O++;
				}
			}
			// sulfur
			if (pc == 16 && charge != 0) {
				// Every charged sulfur counts, whatever its neighbours.
				aliAnion_S++;
			}
			// carbon
			if (pc == 6 && charge != 0 && ids[0] == 3) {
				aliAnion_C++;
			}

		}
	}

	public static int[] getAtomID(Molecule molecule, int atomIndex) {
		MolAtom atom = molecule.getAtom(atomIndex);
		int h = getHybridState(atom);
		int t = 0;
		int hCounter = atom.getImplicitHcount();
		for (int i = 0; i < atom.getBondCount(); i++) {
			MolBond b = atom.getBond(i);
			MolAtom a = b.getOtherAtom(atom);
			t = t + getAtomTypeCounter(atom, a);
		}
		return new int[] { h, t + hCounter };
	}

	private static int getHybridState(MolAtom atom) {

		// Explicit hydrogens are bonds, so they are counted here just like implicit ones.
		return atom.getImplicitHcount() + atom.getBondCount();
	}

	private static int getAtomTypeCounter(MolAtom atom1, MolAtom atom2) {
		int pc = atom2.getAtno();
		int bondorder = atom1.getBondTo(atom2).getType();

		int rCounter = 0;
		int xCounter = 0;
		int dbCCounter = 0;
		int arRCounter = 0;
		int arXCounter = 0;
		int arSingleBond = 0;
		int Ar = 0;
		int xTripBond = 0;

		// carbon neighbour
		if (pc == 6) {
			if (bondorder == MolBond.AROMATIC) {
				arRCounter = arRCounter + 1;
			} else if (bondorder == MolBond.DOUBLE) {
				dbCCounter = dbCCounter + 1;
			} else if (atom2.hasAromaticBond()) {
				Ar = Ar + 1;
			} else {
				rCounter = rCounter + 1;
			}
		} else {
			if (bondorder == MolBond.AROMATIC) {
				int h = getHybridState(atom2);
				if (h == 3) {
					arSingleBond = arSingleBond + 1;
				} else if (h == 2) {
					double charge = atom2.getCharge();
					if (charge == 0.0) {
						if (pc == 7) {
							arXCounter = arXCounter + 1;
						} else {
							arSingleBond = arSingleBond + 1;
						}
					} else if (charge == -1) {
						arSingleBond = arSingleBond + 1;
					}
				} else {
					arXCounter = arXCounter + 1;
				}

			} else if (bondorder == MolBond.TRIPLE) {
				xTripBond = xTripBond + 1;
			} else {
				xCounter = xCounter + 1;
			}
		}
		// At most one counter becomes 1, so each neighbour adds a single weight. A carbon adds
		// 1296 over an aromatic bond, 216 over a double bond, else 50 if it has an aromatic bond
		// elsewhere, else 6. A non-carbon adds 150 over a triple bond and 36 otherwise, explicit
		// hydrogens included. Over an aromatic bond a non-carbon adds 46656 or 7776 depending on
		// its connectivity, element and charge, or 0 if it has connectivity 2 and a charge other
		// than 0 or -1.
		int fragmentId = rCounter * 6 + xCounter * 36 + dbCCounter * 216 + arRCounter * 1296 + arXCounter * 7776
				+ arSingleBond * 46656 + Ar * 50 + xTripBond * 150;
		return fragmentId;
	}

}

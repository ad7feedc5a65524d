/*
 * Decides whether a molecule has a critical valence problem by scanning every atom once. Atoms
 * already flagged with a valence error are judged by atomic number and valence, with exceptions
 * for nitrogen double-bonded to a non-carbon atom, for metal-like elements, and for sulfur with
 * four double-bonded oxygens. Unflagged negative nitrogens are checked separately from their
 * hydrogens, charge and bonds. The static calculate method runs check on a fresh instance, which
 * holds no state.
 */
package beldetia.calculations;

import beldetia.calculator.CalculatorValenceChecker;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Calculates critical valence problem dependening on the type of atoms in a molecule.
 */
public final class CriticalErrorCalculation implements CalculatorValenceChecker {


    /**
     * calculates valence error for a molecule based on atom types
     * @return boolean
     */
    public static boolean calculate(Molecule mol) {
        return new CriticalErrorCalculation().check(mol);
    }


    public boolean check(Molecule mol) {
        // A null molecule is reported as a critical error.
        if (mol == null) {
            return true;
        }

        // The loop does not stop at the first hit: once any atom sets the flag, it stays true.
        boolean criticalError = false;
        int cnt = mol.getAtomCount();
        for (int i = 0; i < cnt; i++) {

            MolAtom atom = mol.getAtom(i);
            int atno = atom.getAtno();

            if (atom.hasValenceError()) {
                int val = atom.getValence();
                // Any flagged hydrogen is critical, whatever its valence.
                if (atno == 1) {
                    criticalError = true;
                }
                else if (atno <= 10 && val > 4) {
                    // For atomic numbers up to 10, a valence above 4 is critical unless isRNO
                    // finds a nitrogen double-bonded to a non-carbon atom.
                    if(!isRNO(atom)) {
                        criticalError = true;
                    }
                }
                else if (atno > 10 && val > 8) {
                    criticalError = true;
                }
                else if (!isMetal(atno, atom) && !isMissedSulfate(atno, atom)) {
                    // Example: a flagged sulfur with four double bonds to oxygen has valence 8, so
                    // it skips the previous branch, and isMissedSulfate excuses it here.
                    criticalError = true;
                }

            } else if (atno == 7) {
                // Implicit H plus absolute charge plus bond count must not exceed 3. A charge of
                // -1 with two bonds and one implicit H gives 1+1+2 = 4, which is critical.
                int charge = atom.getCharge();
                if (charge < 0) {
                        charge = -1 * charge;
                    int hcnt = atom.getImplicitHcount();
                    int val = hcnt + (charge + atom.getBondCount());
                    if (val > 3) {
                        criticalError = true;
                    }
                }
            }
        } // for i
        return criticalError;
    }

    /**
     * An element is treated as a metal when it has at most six bonds and
     * it is different from B,C,N,O,F,Si,P,S,Cl,As,Se,Br,Te,I,Po,At.
     * @return boolean
     */
    static boolean isMetal(int atno, MolAtom a) {
        int BNDarr = a.getBondCount();

        if (BNDarr > 6) {
            return false;
        }
        if (atno >= 5 && atno <= 9) {
            return false;
        }

        if (atno >= 14 && atno <= 17) {
            return false;
        }

        if (atno >= 33 && atno <= 35) {
            return false;
        }

        if (atno >= 52 && atno <= 53) {
            return false;
        }

        if (atno >= 84 && atno <= 85) {
            return false;
        }
        return true;
    }

    private static boolean isMissedSulfate(int atno, MolAtom a) {
        MolBond b = null;
        int oxygenCnt = 0;

        // Only sulfur with exactly four bonds is inspected, and all four must be double bonds to
        // oxygen.
        if (atno == 16 && a.getBondCount() == 4) {
            for (int j = 0; j < 4; j++) {
                b = a.getBond(j);
                if (b.getType() == MolBond.DOUBLE && b.getOtherAtom(a).getAtno() == 8) {
                    oxygenCnt++;
                }
            }
        }
        return (oxygenCnt == 4);
    }


    /**
     * Verify whether an element is a proton or not.
     * @return boolean
     */
    static boolean isHydron(int atno) {
        if (atno == 1) {
            return true;
        }
        return false;
    }


    /**
     * Checks whether the atom is a nitrogen with a double bond
     * to a non-carbon atom.
     * @return boolean
     */
    private static boolean isRNO(MolAtom a) {
        if (a.getAtno() == 7) {
            int bondCnt = a.getBondCount();
            // Returns on the first double bond to a non-carbon partner and ignores single bonds.
            for (int i=0; i<bondCnt; i++) {
                MolBond bond = a.getBond(i);
                if (bond.getType() == MolBond.DOUBLE) {
                    MolAtom carbon = bond.getOtherAtom(a);
                    if (carbon.getAtno() != 6) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    static boolean hasHValenceError(Molecule mol) {
        // Returns true on the first hydrogen with more than one bond and ignores the valence error
        // flags.
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if ((atom.getAtno() == 1) && (atom.getBondCount() > 1)) {
                return true;
            }
        }
        return false;
    }

}

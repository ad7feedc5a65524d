/*
 * Produces a standardized form of a molecule: it takes the molecule from
 * cloneMoleculeWithDocument, expands its s-groups, neutralizes charge-separated N+–O− and S+–O−
 * single bonds, and recomputes aromaticity. transformIonicGroups picks the atom pairs, and
 * transformIonic rewrites one bond and both charges. The result is either a double bond or, when
 * the positive atom has a hydrogen to spare, a neutral single bond. The constructor is protected,
 * so instances come from subclasses or this package.
 */
package beldetia.calculations;

import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

public class MolStandardizer {

    protected MolStandardizer() {
    }

    public Molecule calculate(final Molecule input)
            throws CalculationException {
        // Every step below acts on the molecule from cloneMoleculeWithDocument, not on input
        // directly.
        Molecule molecule = input.cloneMoleculeWithDocument();
        molecule.expandSgroups();
        // Runs before aromaticity is recomputed, so bonds it turns into double bonds are taken
        // into account.
        transformIonicGroups(molecule);

        // recalculate aromaticity
        molecule.dearomatize();
        molecule.aromatize(1);

        return molecule;
    }

    private static boolean hasValenceError(Molecule molecule) {
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom a = molecule.getAtom(i);
            int chg = a.getCharge();
            int valence = a.getValence();
            if (a.hasValenceError()) {
                if (1 == a.getAtno()) {
                    return true;
                }
                if (a.getAtno() <= 10 && valence > 4) {
                    if (!isRNO(a)) {
                        return true;
                    }
                } else if (a.getAtno() > 10 && valence > 8) {
                    return true;
                } else if (!PeriodicSystem.isMetal(a.getAtno())) {
                    return true;
                }
            } else if (7 == a.getAtno() && chg < 0 &&
                    a.getBondCount() + (a.getImplicitHcount() - chg) > 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans atoms from the last index down, since transformIonic can remove a hydrogen atom and
     * shift indices. A positive N that is not a divalent radical gets at most one N–O− single bond
     * converted, the first found from its last bond down. A positive S is converted only if it
     * also has at least two single bonds to neutral carbons. Example: C–S+(–O−)–C with no hydrogen
     * on S becomes C–S(=O)–C.
     */
    protected void transformIonicGroups(Molecule mol) {
        // replace charge-separated N+-O- and S+-O- single bonds by neutral forms
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            MolAtom a = mol.getAtom(i);
            if (a.getAtno() == 7 &&
                    a.getCharge() == 1) {
                AtomProperty.Radical radical = a.getRadicalValue();
                if (radical == AtomProperty.Radical.DIVALENT ||
                        radical == AtomProperty.Radical.DIVALENT_SINGLET ||
                        radical == AtomProperty.Radical.DIVALENT_TRIPLET) {
                    continue;
                }
                for (int j = a.getBondCount() - 1; j >= 0; j--) {
                    MolAtom o = a.getLigand(j);
                    if (o.getAtno() == 8) {
                        MolBond b = a.getBond(j);
                        if (b.getType() == MolBond.SINGLE &&
                                o.getCharge() == -1) {
                            transformIonic(mol, a, o, b);
                            break;
                        }
                    }
                }
            } else if (a.getAtno() == 16 &&
                    a.getCharge() == 1) {
                int sc = 0;
                MolBond b1 = null;
                MolAtom o1 = null;
                for (int j = a.getBondCount() - 1; j >= 0; j--) {
                    MolAtom o = a.getLigand(j);
                    if (o.getAtno() == 8) {
                        MolBond b = a.getBond(j);
                        if (b.getType() == MolBond.SINGLE &&
                                o.getCharge() == -1) {
                            b1 = b;
                            o1 = o;
                        }
                    } else if (o.getAtno() == 6) {
                        MolBond b = a.getBond(j);
                        if (b.getType() == MolBond.SINGLE &&
                                o.getCharge() == 0) {
                            sc++;
                        }
                    }
                }
                // With several O− candidates, o1 ends as the one with the lowest bond index,
                // because the loop runs downward and overwrites.
                if (b1 != null && sc >= 2) {
                    transformIonic(mol, a, o1, b1);
                }
            }
        }
    }

    /**
     * a is the positively charged atom of the pair. If it has implicit hydrogens, the bond stays
     * single. Otherwise the first ligand, from its last bond down, that passes
     * isImplicitizableH(0) is removed and the bond stays single; only when there is none does the
     * bond become double. Both charges are then cleared and both atoms are valence-checked.
     * Example: an N+–O− on a nitrogen without hydrogens becomes N=O.
     */
    private static void transformIonic(Molecule mol,
                                       MolAtom a1, MolAtom a2, MolBond b) {
        MolAtom a = a1.getCharge() > 0 ? a1 : a2;
        // double bond unless a hydrogen on the positive atom can be dropped instead
        int type = MolBond.DOUBLE;
        if (a.getImplicitHcount() <= 0) {
            for (int i = a.getBondCount() - 1; i >= 0; i--) {
                MolAtom ligand = a.getLigand(i);
                if (ligand.isImplicitizableH(0)) {
                    mol.removeAtom(ligand);
                    type = MolBond.SINGLE;
                    break;
                }
            }
        } else {
            type = MolBond.SINGLE;
        }
        b.setType(type);
        a1.setCharge(0);
        a2.setCharge(0);
        a1.valenceCheck();
        a2.valenceCheck();
    }


    private static boolean isRNO(MolAtom a) {
        if (a.getAtno() == 7) {
            for (int i = 0; i < a.getBondCount(); i++) {
                if (a.getBond(i).getType() == MolBond.DOUBLE) {
                    return true;
                }
            }
        }
        return false;
    }
}

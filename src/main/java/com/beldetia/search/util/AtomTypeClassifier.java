/*
 * Classifies a MolAtom as a given element, a hetero atom, a halogen or a metal, and answers with a
 * TernaryBoolean: TRUE when the code is sure, FALSE when the atom cannot qualify, UNKNOWN when it
 * cannot tell. Atomic numbers 1 to 118 are answered exactly from the number itself. Other atom
 * numbers go through a switch that reads the atom's list, its generic symbol or its alias string,
 * and any number that switch does not cover gives UNKNOWN. isHydrogen, isCarbon and isHetero reuse
 * isSpecifiedAtom, while isHalogen and isMetal repeat the same list logic with a PeriodicSystem
 * test in place of equality.
 */
package com.beldetia.search.util;

import beldetia.common.util.TernaryBoolean;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;

/**
 * This class encapsulates operations for identifying query atom types.
 */
public final class AtomTypeClassifier {
    /**
     * Group alias strings that isHalogen compares case-insensitively with the atom's alias string;
     * together the two arrays cover G1 to G18, so each of those aliases gives a definite answer
     * there.
     */
    private static final String[] halogenGroups = {"G17"};
    private static final String[] nonHalogenGroups = {
            "G1", "G2", "G3", "G4", "G5", "G6", "G7", "G8", "G9",
            "G10", "G11", "G12", "G13", "G14", "G15", "G16", "G18",
    };

    /**
     * Used the same way by isMetal; G1 and G13 to G15 are in neither array, so those aliases give
     * UNKNOWN there.
     */
    private static final String[] metalGroups = {
            "G2", "G3", "G4", "G5", "G6", "G7", "G8", "G9",
            "G10", "G11", "G12",
    };
    private static final String[] nonMetalGroups = {
            "G16", "G17", "G18",
    };

    public static boolean isChemicalAtom(MolAtom atom) {
        return isChemicalAtom(atom.getAtno());
    }

    /**
     * Only atomic numbers 1 to 118 count as chemical; 0, negative values and larger codes go to
     * the query-atom branches.
     */
    public static boolean isChemicalAtom(int atno) {
        return atno >= 1 && atno <= 118;
    }

    /**
     * chemType must itself be a chemical atomic number, otherwise IllegalArgumentException is
     * thrown.
     */
    public static TernaryBoolean isSpecifiedAtom(MolAtom atom, int chemType) {
        if (chemType < 1 || chemType > 118) {
            throw new IllegalArgumentException("Illegal atom type argument: " + chemType);
        }

        int atno = atom.getAtno();
        if (isChemicalAtom(atno)) {
            return TernaryBoolean.valueOf(atno == chemType);
        } else {
            switch (atno) {
            case 128: {
                int[] list = atom.getList();
                // found records whether chemType occurs in the list, and all records whether every
                // entry equals it. For example, list {6, 7} with chemType 6 gives found true and
                // all false, so UNKNOWN; {6} gives TRUE and {7} gives FALSE. An empty list leaves
                // found false and returns FALSE.
                boolean found = false, all = true;
                for (int t : list) {
                    if (t == chemType) {
                        found = true;
                    } else {
                        all = false;
                    }
                }
                if (!found) {
                    return TernaryBoolean.FALSE;
                }
                if (all) {
                    return TernaryBoolean.TRUE;
                }
                return TernaryBoolean.UNKNOWN;
            }
            case 129: {
                int[] notList = atom.getList();
                // A match in this list rules the type out; no match leaves it open, so this case
                // never returns TRUE.
                for (int t : notList) {
                    if (t == chemType) {
                        return TernaryBoolean.FALSE;
                    }
                }
                return TernaryBoolean.UNKNOWN;
            }
            case 131:
            case 132:
            case 136:
                // A generic atom that does not cover chemType gives FALSE; one that does cover it
                // still gives UNKNOWN rather than TRUE.
                GenericQueryAtom qa = GenericQueryAtomHandler.fromSymbol(atom.getSymbol());
                // If qa is not a real generic atom but an alias, then it can represent any atom type
                if (qa != null && !qa.isRepresentedAtomType(chemType)) {
                    return TernaryBoolean.FALSE;
                }
                return TernaryBoolean.UNKNOWN;
            default:
                return TernaryBoolean.UNKNOWN;
            }
        }
    }

    public static TernaryBoolean isHydrogen(MolAtom atom) {
        return isSpecifiedAtom(atom, 1);
    }

    public static TernaryBoolean isCarbon(MolAtom atom) {
        return isSpecifiedAtom(atom, 6);
    }

    /**
     * For a chemical atom, hetero means neither 6 nor 1; otherwise the carbon and hydrogen answers
     * are combined with TernaryBoolean.or and negated, so the result follows isSpecifiedAtom's
     * per-type rules.
     */
    public static TernaryBoolean isHetero(MolAtom atom) {
        int atno = atom.getAtno();
        return isChemicalAtom(atno) ?
                TernaryBoolean.valueOf(atno != 6 && atno != 1) :
                TernaryBoolean.not(TernaryBoolean.or(isCarbon(atom), isHydrogen(atom)));
    }

    public static TernaryBoolean isHalogen(MolAtom atom) {
        int atno = atom.getAtno();
        if (isChemicalAtom(atno)) {
            return TernaryBoolean.valueOf(PeriodicSystem.isHalogen(atno));
        } else {
            switch (atno) {
            case 128: {
                int[] list = atom.getList();
                // Same scheme as isSpecifiedAtom, with PeriodicSystem.isHalogen as the test; for
                // example, a list in which only some entries are halogens gives UNKNOWN.
                boolean found = false, all = true;
                for (int t : list) {
                    if (PeriodicSystem.isHalogen(t)) {
                        found = true;
                    } else {
                        all = false;
                    }
                }
                if (!found) {
                    return TernaryBoolean.FALSE;
                }
                if (all) {
                    return TernaryBoolean.TRUE;
                }
                return TernaryBoolean.UNKNOWN;
            }
            case 129:
                // Simply cannot be sure
                return TernaryBoolean.UNKNOWN;
            case 131:
            case 132:
            case 136:
                String symbol = atom.getSymbol();
                // The symbol is checked before the alias: X gives TRUE, M and MH give FALSE, and
                // any other symbol, XH included, falls through to the alias groups.
                if ("X".equalsIgnoreCase(symbol)) {
                    return TernaryBoolean.TRUE;
                } else if ("M".equalsIgnoreCase(symbol)) {
                    return TernaryBoolean.FALSE;
                } else if ("MH".equalsIgnoreCase(symbol)) {
                    return TernaryBoolean.FALSE;
                }
                String aliasStr = atom.getAliasstr();
                for (String groupStr : halogenGroups) {
                    if (groupStr.equalsIgnoreCase(aliasStr)) {
                        return TernaryBoolean.TRUE;
                    }
                }
                for (String groupStr : nonHalogenGroups) {
                    if (groupStr.equalsIgnoreCase(aliasStr)) {
                        return TernaryBoolean.FALSE;
                    }
                }
                return TernaryBoolean.UNKNOWN;
            default:
                return TernaryBoolean.UNKNOWN;
            }
        }
    }

    public static TernaryBoolean isMetal(MolAtom atom) {
        int atno = atom.getAtno();
        if (isChemicalAtom(atno)) {
            return TernaryBoolean.valueOf(PeriodicSystem.isMetal(atno));
        } else {
            switch (atno) {
            case 128: {
                int[] list = atom.getList();
                boolean found = false, all = true;
                for (int t : list) {
                    if (PeriodicSystem.isMetal(t)) {
                        found = true;
                    } else {
                        all = false;
                    }
                }
                if (!found) {
                    return TernaryBoolean.FALSE;
                }
                if (all) {
                    return TernaryBoolean.TRUE;
                }
                return TernaryBoolean.UNKNOWN;
            }
            case 129:
                // Simply cannot be sure
                return TernaryBoolean.UNKNOWN;
            case 131:
            case 132:
            case 136:
                String symbol = atom.getSymbol();
                // Mirror of isHalogen: M gives TRUE, X and XH give FALSE, and MH or any other
                // symbol goes on to the alias groups, where an alias in neither array gives
                // UNKNOWN.
                if ("M".equalsIgnoreCase(symbol)) {
                    return TernaryBoolean.TRUE;
                } else if ("X".equalsIgnoreCase(symbol)) {
                    return TernaryBoolean.FALSE;
                } else if ("XH".equalsIgnoreCase(symbol)) {
                    return TernaryBoolean.FALSE;
                }
                String aliasStr = atom.getAliasstr();
                for (String groupStr : metalGroups) {
                    if (groupStr.equalsIgnoreCase(aliasStr)) {
                        return TernaryBoolean.TRUE;
                    }
                }
                for (String groupStr : nonMetalGroups) {
                    if (groupStr.equalsIgnoreCase(aliasStr)) {
                        return TernaryBoolean.FALSE;
                    }
                }
                return TernaryBoolean.UNKNOWN;
            default:
                return TernaryBoolean.UNKNOWN;
            }
        }
    }
}

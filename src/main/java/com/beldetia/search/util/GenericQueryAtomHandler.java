/*
 * Maps generic query atom symbols to GenericQueryAtom objects, whose isRepresentedAtomType tells
 * whether an atomic number falls under the symbol. Eight named atoms and one GroupQueryAtom per
 * periodic group 1 to 18 are registered once in the static block, and fromSymbol looks them up by
 * upper-cased symbol.
 */
package com.beldetia.search.util;

import beldetia.core.ChemConst;
import beldetia.struc.PeriodicSystem;

import java.util.HashMap;
import java.util.Map;

public final class GenericQueryAtomHandler {
    private static final Map<String, GenericQueryAtom> genericAtoms;

    /**
     * Lookup ignores case only because keys are stored in upper case and the argument is
     * upper-cased, so "xh" finds XH; null or an unknown symbol gives null.
     */
    public static GenericQueryAtom fromSymbol(String symbol) {
        if (symbol == null) {
            return null;
        }
        return genericAtoms.get(symbol.toUpperCase());
    }

    private static final GenericQueryAtom X = new GenericQueryAtom("X") {
        @Override
        public boolean isRepresentedAtomType(int t) {
            // Represents 9, 17, 35 and 53 only; XH below adds 1 to this set.
            return t == 9 || t == 17 || t == 35 || t == 53;
        }
    };
    private static final GenericQueryAtom A = new GenericQueryAtom("A") {
        @Override
        public boolean isRepresentedAtomType(int t) {
            // Every number above 1; AH extends this to every number above 0.
            return t > 1;
        }
    };
    private static final GenericQueryAtom Q = new GenericQueryAtom("Q") {
        @Override
        public boolean isRepresentedAtomType(int t) {
            // Like A but also excludes 6; QH does the same starting from 1.
            return (t > 1 && t != 6);
        }
    };
    private static final GenericQueryAtom M = new GenericQueryAtom("M") {
        @Override
        public boolean isRepresentedAtomType(int t) {
            return PeriodicSystem.isMetal(t);
        }
    };
    private static final GenericQueryAtom XH = new GenericQueryAtom("XH") {
        @Override
        public boolean isRepresentedAtomType(int t) {
            return t == 9 || t == 17 || t == 35 || t == 53 || t == 1;
        }
    };
    private static final GenericQueryAtom AH = new GenericQueryAtom("AH") {
        @Override
        public boolean isRepresentedAtomType(int t) {
            return t > 0;
        }
    };
    private static final GenericQueryAtom QH = new GenericQueryAtom("QH") {
        @Override
        public boolean isRepresentedAtomType(int t) {
            return (t > 0 && t != 6);
        }
    };
    private static final GenericQueryAtom MH = new GenericQueryAtom("MH") {
        @Override
        public boolean isRepresentedAtomType(int t) {
            return PeriodicSystem.isMetal(t) || t == 1;
        }
    };

    static {
        // Static initializers run in textual order, so this block sees the constants above already
        // set; moved above them, it would store nulls. Each group atom goes in under its own
        // symbol and under "G" plus the group number, so "G17" and that atom's symbol reach the
        // same object.
        genericAtoms = new HashMap<>(32);
        genericAtoms.put(X.getSymbol(), X);
        genericAtoms.put(A.getSymbol(), A);
        genericAtoms.put(Q.getSymbol(), Q);
        genericAtoms.put(M.getSymbol(), M);
        genericAtoms.put(XH.getSymbol(), XH);
        genericAtoms.put(AH.getSymbol(), AH);
        genericAtoms.put(QH.getSymbol(), QH);
        genericAtoms.put(MH.getSymbol(), MH);
        for (int groupId = 1; groupId <= 18; groupId++) {
            GroupQueryAtom gqa = new GroupQueryAtom(groupId);
            genericAtoms.put(gqa.getSymbol(), gqa);
            genericAtoms.put("G" + groupId, gqa);
        }
    }

    static class GroupQueryAtom extends GenericQueryAtom {
        private final int groupId;

        GroupQueryAtom(int groupId) {
            super("G_{" + groupId + "}");
            this.groupId = groupId;
        }

        @Override
        public boolean isRepresentedAtomType(int t) {
            // Compares ChemConst.getColumn with the group number; for example, group 17 represents
            // any t whose column is 17.
            return ChemConst.getColumn(t) == groupId;
        }
    }
}

package com.beldetia.transformer;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.Objects;

/**
 * Class for storing reaction schema elements and applying them to target bonds.
 */
class SchemaBond implements Comparable<SchemaBond> {
    
    private final int atomMap1;
    private final int atomMap2;
    private final boolean swapped;
    private final Integer type;
    private final Integer stereo1;
    private final Integer stereo2;
    
    /**
     * Creates a schema bond from the properties of the given bond.
     */
    SchemaBond(MolBond bond) {
        final int map1 = bond.getAtom1().getAtomMap();
        final int map2 = bond.getAtom2().getAtomMap();
        swapped = map1 > map2;
        atomMap1 = swapped ? map2 : map1;
        atomMap2 = swapped ? map1 : map2;
        type = bond.getType();
        final MoleculeGraph mol = bond.getParent();
        final boolean considerStereo1Flag = 
                mol.getLocalParity(mol.indexOf(bond.getAtom1())) == 0 &&
                mol.getLocalParity(mol.indexOf(bond.getAtom2())) == 0;
        stereo1 = considerStereo1Flag ? bond.getFlags() & MolBond.STEREO1_MASK : 0;
        stereo2 = getEzStereo(bond);
    }

    /**
     * Creates a schema bond storing the differences between the corresponding reactant and
     * product bonds.
     * 
     * @param rBond Reactant side bond.
     * @param pBond Product side bond.
     */
    SchemaBond(SchemaBond rBond, SchemaBond pBond) {
        atomMap1 = pBond.atomMap1;
        atomMap2 = pBond.atomMap2;
        swapped = rBond.swapped != pBond.swapped;
        if (pBond.type.equals(rBond.type)) {
            type = null;
            stereo1 = pBond.type == MolBond.SINGLE ?
                    getProductPropertyIfDifferent(rBond.stereo1, pBond.stereo1) : null;
            stereo2 = pBond.type == MolBond.DOUBLE ?
                    getProductPropertyIfDifferent(rBond.stereo2, pBond.stereo2) : null;
        } else {
            type = pBond.type;
            stereo1 = pBond.stereo1 == MolBond.UP || pBond.stereo1 == MolBond.DOWN ?
                    pBond.stereo1 : null;
            stereo2 = pBond.stereo2 == MolBond.CIS || pBond.stereo2 == MolBond.TRANS ?
                    pBond.stereo2 : null;
        }
    }
    
    @Override
    public int hashCode() {
        return atomMap1 << 16 | atomMap2;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SchemaBond other = (SchemaBond)obj;
        return atomMap1 == other.atomMap1
                && atomMap2 == other.atomMap2
                && (swapped == other.swapped || stereo1 == null || stereo1 == 0)
                && Objects.equals(type, other.type)
                && Objects.equals(stereo1, other.stereo1)
                && Objects.equals(stereo2, other.stereo2);
    }
    
    @Override
    public int compareTo(SchemaBond other) {
        return atomMap1 != other.atomMap1 ?
                atomMap1 - other.atomMap1 :
                atomMap2 - other.atomMap2;
    }

    /**
     * Returns the atom map of the first atom of the bond.
     * 
     * @return the atom map of the first atom of the bond.
     */
    int getAtomMap1() {
        return atomMap1;
    }

    /**
     * Returns the atom map of the second atom of the bond.
     * 
     * @return the atom map of the second atom of the bond.
     */
    int getAtomMap2() {
        return atomMap2;
    }

    /**
     * Returns the atom map of the other atom of the schema bond.
     * 
     * @param atomMap the atom map of an atom of the bond.
     * 
     * @return the atom map of the other atom of the schema bond.
     */
    int getOtherAtomMap(int atomMap) {
        return atomMap == atomMap1 ? atomMap2 : atomMap1;
    }

    /**
     * Creates a new {@code MolBond} object and applies the stored data on the given atoms.
     * 
     * @param atom1 atom to associate.
     * @param atom2 other atom to associate.
     * 
     * @return the newly created bond.
     */
    MolBond createMolBond(MolAtom atom1, MolAtom atom2) {
        final MolBond bond = new MolBond(atom1, atom2, type);
        apply(bond);
        return bond;
    }
    
    /**
     * Copies the stored data to a given MolBond.
     * 
     * @param bond bond to modify.
     */
    void apply(MolBond bond) {
        if (type != null) {
            bond.setFlags(type, MolBond.TYPE_MASK);
            if (type != MolBond.SINGLE) {
                bond.setFlags(0, MolBond.STEREO1_MASK);
            }
            if (type != MolBond.DOUBLE) {
                bond.setFlags(0, MolBond.STEREO2_MASK);
            }
        }
        if (stereo1 != null) {
            if (swapped) {
                bond.swap();
            }
            bond.setFlags(stereo1, MolBond.STEREO1_MASK);
        }
        if (stereo2 != null) {
            bond.setStereo2Flags(bond.getCTAtom1(), bond.getCTAtom4(), stereo2);
        }
    }

    private static <T> T getProductPropertyIfDifferent(T reactProperty, T prodProperty) {
        return Objects.equals(reactProperty, prodProperty) ? null : prodProperty;
    }
    
    private static int getEzStereo(MolBond bond) {
        return bond.getParent().getStereo2(bond);
    }
    
}

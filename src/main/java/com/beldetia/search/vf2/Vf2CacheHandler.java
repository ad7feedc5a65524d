/*
 * Stores precomputed stereo lists on a molecule as property objects under two fixed keys, and
 * reads them back. The tetrahedral list holds atoms that can have parity but have zero parity; the
 * matcher uses it to decide target global parity. The double-bond list holds double bonds whose
 * stereo value is zero, measured against the first non-hydrogen single or aromatic ligand on each
 * end.
 */
package com.beldetia.search.vf2;

import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.stereo.StereoSearchUtils;

import java.util.Optional;

public class Vf2CacheHandler {

    private static final String TETRAHEDRAL_STEREO_CACHE_KEY = "vf2_tetrahedral_stereo";
    private static final String DOUBLE_BOND_STEREO_CACHE_KEY = "vf2_double_bond_stereo";

    public static void storeTetrahedralStereoData(final Molecule mol, final int[] data) {
        mol.setPropertyObject(TETRAHEDRAL_STEREO_CACHE_KEY, data);
    }

    public static void storeDoubleBondStereoData(final Molecule mol, final int[] data) {
        mol.setPropertyObject(DOUBLE_BOND_STEREO_CACHE_KEY, data);
    }

    public static int[] getTetrahedralStereoData(final Molecule mol) {
        // The cast throws ClassCastException if something other than an int[] was stored under
        // this key.
        return (int[]) mol.getPropertyObject(TETRAHEDRAL_STEREO_CACHE_KEY);
    }

    public static int[] getDoubleBondStereoData(final Molecule mol) {
        return (int[]) mol.getPropertyObject(DOUBLE_BOND_STEREO_CACHE_KEY);
    }

    public static int[] calculateTetrahedralStereoData(final Molecule mol) {
        IntVector result = new IntVector();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (StereoSearchUtils.canHaveParity(mol.getAtom(i)) && mol.getParity(i) == 0) {
                result.add(i);
            }
        }
        return result.toArray();
    }

    public static int[] calculateDoubleBondStereoData(final Molecule mol) {
        IntVector result = new IntVector();
        for (int j = 0; j < mol.getBondCount(); j++) {
            Optional<Integer> doubleBondStereo = calculateDoubleBondStereo(mol, j);
            if (doubleBondStereo.isPresent() && doubleBondStereo.get() == 0) {
                result.add(j);
            }
        }
        return result.toArray();
    }

    /**
     * Returns empty for bonds that are not double, or when either end lacks a heavy ligand, so
     * such bonds are never listed.
     */
    private static Optional<Integer> calculateDoubleBondStereo(final Molecule mol, final int bondIndex) {
        MolBond bond = mol.getBond(bondIndex);
        if (bond.getType() == MolBond.DOUBLE) {
            Optional<MolAtom> ligand1 = getHeavyLigand(bond.getAtom1());
            Optional<MolAtom> ligand2 = getHeavyLigand(bond.getAtom2());
            if (ligand1.isPresent() && ligand2.isPresent()) {
                return Optional.of(mol.getStereo2(bond, ligand1.get(), ligand2.get(), true));
            }
        }
        return Optional.empty();
    }

    /**
     * Follows the order of atom.bonds() and returns the first neighbour reached over a single or
     * aromatic bond that is not hydrogen.
     */
    private static Optional<MolAtom> getHeavyLigand(MolAtom atom) {
        return atom.bonds()
                .stream()
                .filter(b -> b.getType() == MolBond.SINGLE || b.getType() == MolBond.AROMATIC)
                .map(b -> b.getOtherAtom(atom))
                .filter(a -> a.getAtno() != 1)
                .findFirst();
    }

}

/*
 * Static helpers that return stereo centres of a molecule as atom lists. getRSChiralCenters takes
 * chiral centre indices from Stereochemistry. getrsChiralCenters takes possible atom-centred
 * stereo atoms without parity from StereoUtil and keeps those whose chirality is neither 8 nor 16.
 * The Undefined and NotAbsolute variants filter these lists further. Every list method returns
 * null instead of an empty list when nothing is found, so callers must test for null, and isStereo
 * relies on this.
 */
package beldetia.checkers;

import beldetia.calculations.stereo.Stereochemistry;
import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

class StereoCheckUtil {

    /**
     * A non-null list always has at least one atom, so this is true when either kind of centre
     * exists; the RS list is only computed when the rs list is null.
     */
    public static boolean isStereo(Molecule mol) {
        return getrsChiralCenters(mol) != null || getRSChiralCenters(mol) != null;
    }

    public static List<MolAtom> getRSChiralCenters(Molecule mol) {
        ArrayList<MolAtom> result = null;
        // A new Stereochemistry is created on each call and bound to mol before chiralCenters is
        // queried.
        Stereochemistry sc = new Stereochemistry();
        sc.setMolecule(mol);
        int[] centers = sc.chiralCenters();
        if (centers == null) {
            return result;
        }
        for (int i = 0; i < centers.length; i++) {
            // The list is created lazily, so a null or empty centers array both return null.
            if (result == null) {
                result = new ArrayList<MolAtom>();
            }
            result.add(mol.getAtom(centers[i]));
        }
        return result;
    }

    public static List<MolAtom> getUndefinedRSChiralCenters(Molecule mol) {
        ArrayList<MolAtom> result = null;
        List<MolAtom> centers = getRSChiralCenters(mol);
        if (centers == null) {
            return result;
        }
        for (MolAtom atom : centers) {
            // Chirality is looked up by index, so each atom is mapped back with indexOf; any value
            // other than 8, 16, 32 or 64 counts as undefined.
            int chirality = mol.getChirality(mol.indexOf(atom));
            if (chirality != 8 && chirality != 16 && chirality != 32 && chirality != 64) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(atom);
            }
        }
        return result;
    }
    
    /**
     * Gets all the not absolute RS chiral centers.
     *
     * @param mol molecule
     * @return list of atoms
     */
    public static List<MolAtom> getNotAbsoluteRSChiralCenters(Molecule mol) {
        return getNotAbsoluteRSChiralCenters(getRSChiralCenters(mol));
    }
    
    /**
     * Gets all the not absolute RS chiral centers.
     *
     * @param allRSChiralCenters list of atoms (populate it using {@link StereoCheckUtil#getRSChiralCenters}
     * @return list of atoms
     */
    public static List<MolAtom> getNotAbsoluteRSChiralCenters(List<MolAtom> allRSChiralCenters) {
        // Null or empty input gives null, as the other helpers do.
        if (allRSChiralCenters == null || allRSChiralCenters.isEmpty()) {
            return null;
        }
        ArrayList<MolAtom> result = null;
        for (MolAtom center : allRSChiralCenters) {
            // Keeps only atoms whose stereo group type equals 3; if none match, the result stays
            // null.
            if (center.getStereoGroupType() == 3) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(center);
            }
        }
        return result;
    }
    
    public static List<MolAtom> getrsChiralCenters(Molecule mol) {
        ArrayList<MolAtom> result = null;
        // This source already yields atom indices, so chirality can be read directly without an
        // indexOf lookup.
        int[] rsCenters = StereoUtil.getPossibleAtomCenteredStereoAtomsWithNoParity(mol);
        if (rsCenters == null) {
            return result;
        }
        for (int i = 0; i < rsCenters.length; i++) {
            int chirality = mol.getChirality(rsCenters[i]);
            // Values 8 and 16 are dropped here, so every atom returned has some other chirality
            // value.
            if (chirality != 8 && chirality != 16) {
                if (result == null) {
                    result = new ArrayList<MolAtom>();
                }
                result.add(mol.getAtom(rsCenters[i]));
            }
        }
        return result;
    }

    public static List<MolAtom> getUndefinedrsChiralCenters(Molecule mol) {
        ArrayList<MolAtom> result = null;
        List<MolAtom> centers = getrsChiralCenters(mol);
        if (centers == null) {
            return result;
        }
        for (MolAtom center : centers) {
            int chirality = mol.getChirality(mol.indexOf(center));
            // Same filter as in getUndefinedRSChiralCenters, but its 8 and 16 tests never match
            // here because getrsChiralCenters has already dropped those values.
            if (chirality != 8 && chirality != 16 && chirality != 32 && chirality != 64) {
                if (result == null) {
                    result = new ArrayList<MolAtom>();
                }
                result.add(center);
            }
        }
        return result;
    }
}

package beldetia.calculations.stereo;

import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoConstants;
import beldetia.struc.stereo.EZConfiguration;

/**
 * Stereo analysis of a molecule: its tetrahedral stereo centres with their R/S labels and its
 * double bonds with E/Z configuration.
 */
public class Stereochemistry {

    private MoleculeGraph mol;

    /**
     * Sets the molecule to analyse.
     *
     * @param mol the molecule
     */
    public void setMolecule(MoleculeGraph mol) {
        this.mol = mol;
    }

    /**
     * Returns the asymmetric atoms: sp3 atoms with four different ligands.
     *
     * @return the atom indices, or null if there is none
     */
    public int[] asymmetricAtoms() {
        return StereoUtil.getPossibleAtomCenteredStereoAtoms(mol);
    }

    /**
     * @return the number of asymmetric atoms
     */
    public int asymmetricAtomCount() {
        int[] atoms = asymmetricAtoms();
        return atoms == null ? 0 : atoms.length;
    }

    /**
     * Returns the tetrahedral stereogenic centres, the atoms whose ligands can be arranged in two
     * distinguishable ways.
     *
     * @return the atom indices, or null if there is none
     */
    public int[] chiralCenters() {
        return StereoUtil.getPossibleAtomCenteredStereoAtoms(mol);
    }

    /**
     * @return the number of tetrahedral stereogenic centres
     */
    public int chiralCenterCount() {
        int[] centers = chiralCenters();
        return centers == null ? 0 : centers.length;
    }

    /**
     * Tells whether the molecule has a stereogenic centre with an R or S configuration.
     *
     * @return true if an R or S centre is found
     */
    public boolean isChiral() {
        int[] centers = chiralCenters();
        if (centers != null) {
            for (int center : centers) {
                int chirality = mol.getChirality(center);
                if ((chirality & (StereoConstants.CHIRALITY_R | StereoConstants.CHIRALITY_S)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the configuration label of an atom.
     *
     * @param atom the atom index
     * @return "R", "S", "r" or "s", or an empty string if the atom has none
     */
    public String stereo(int atom) {
        int chirality = mol.getChirality(atom);
        if ((chirality & StereoConstants.CHIRALITY_R) != 0) {
            return "R";
        } else if ((chirality & StereoConstants.CHIRALITY_S) != 0) {
            return "S";
        } else if ((chirality & StereoConstants.CHIRALITY_r) != 0) {
            return "r";
        } else if ((chirality & StereoConstants.CHIRALITY_s) != 0) {
            return "s";
        }
        return "";
    }

    /**
     * Returns the configuration label of the double bond between two atoms.
     *
     * @param atom1 index of the first atom
     * @param atom2 index of the second atom
     * @return "E" or "Z", or an empty string if the bond has no such configuration
     */
    public String stereo(int atom1, int atom2) {
        int index = mol.getBondTable().getBondIndex(atom1, atom2);
        if (index < 0) {
            return "";
        }
        EZConfiguration configuration = mol.getEZStereo(mol.getBond(index));
        return configuration == EZConfiguration.E || configuration == EZConfiguration.Z
                ? configuration.name() : "";
    }

    /**
     * @return the number of double bonds with E or Z configuration
     */
    public int stereoDoubleBondCount() {
        int count = 0;
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond bond = mol.getBond(i);
            EZConfiguration configuration = mol.getEZStereo(bond);
            if (configuration == EZConfiguration.E || configuration == EZConfiguration.Z) {
                count++;
            }
        }
        return count;
    }
}

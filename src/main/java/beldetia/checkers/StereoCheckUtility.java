package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.List;

/**
 *
 * @deprecated This class is subject to removal
 */
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
@PublicApi
public class StereoCheckUtility {

    public static boolean isStereo(Molecule mol) {
        return StereoCheckUtil.isStereo(mol);
    }

    public static List<MolAtom> getRSChiralCenters(Molecule mol) {
        return StereoCheckUtil.getRSChiralCenters(mol);
    }

    public static List<MolAtom> getUndefinedRSChiralCenters(Molecule mol) {
        return StereoCheckUtil.getUndefinedRSChiralCenters(mol);
    }
    
    /**
     * Gets all the not absolute RS chiral centers.
     *
     * @param mol molecule
     * @return list of atoms
     */
    public static List<MolAtom> getNotAbsoluteRSChiralCenters(Molecule mol) {
        return StereoCheckUtil.getNotAbsoluteRSChiralCenters(mol);
    }
    
    /**
     * Gets all the not absolute RS chiral centers.
     *
     * @param allRSChiralCenters list of atoms (populate it using {@link StereoCheckUtil#getRSChiralCenters}
     * @return list of atoms
     */
    public static List<MolAtom> getNotAbsoluteRSChiralCenters(List<MolAtom> allRSChiralCenters) {
        return StereoCheckUtil.getNotAbsoluteRSChiralCenters(allRSChiralCenters);
    }

    public static List<MolAtom> getrsChiralCenters(Molecule mol) {
        return StereoCheckUtil.getrsChiralCenters(mol);
    }

    public static List<MolAtom> getUndefinedrsChiralCenters(Molecule mol) {
        return StereoCheckUtil.getUndefinedrsChiralCenters(mol);
    }
}

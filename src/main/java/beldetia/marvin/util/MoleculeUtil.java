package beldetia.marvin.util;

import beldetia.core.util.GeomUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.util.moleculeutil.BondCrossingUtil;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
public class MoleculeUtil {

	/**
	 * Turn the bonds (to <code>front</code> (true) or back (false)) which cross
	 * <code>bond</code> (which lies on the <code>2D image plane</code>).
	 * 
	 * @deprecated Use {@link BondCrossingUtil#arrangeCrossingBonds(MolBond, Molecule, boolean)} instead.
	 */
	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public static void arrangeCrossingBonds(MolBond bond, Molecule mol, boolean front) {
		// Forwards to BondCrossingUtil with the same arguments.
		BondCrossingUtil.arrangeCrossingBonds(bond, mol, front);
	}
	
	/**
	 * Detect the bonds which cross the line defined by the two points
	 * 
	 * @return array of crossing bonds, can be null
	 * @deprecated This method is deprecated and will be removed in JUL_2025, use
	 * {@link GeomUtil#getCrossingBonds(MolBond[], DPoint3, DPoint3, boolean)} instead
	 */
	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public static MolBond[] getCrossingBonds(MolBond[] b, DPoint3 e1, DPoint3 e2) {
		// Always passes true as the fourth argument of GeomUtil.getCrossingBonds.
		return GeomUtil.getCrossingBonds(b, e1, e2, true);
	}
}

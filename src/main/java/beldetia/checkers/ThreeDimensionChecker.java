/*
 * Marks an atom as an error when its Z coordinate is anything other than exactly zero, so a flat
 * drawing passes and any depth is reported.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@CheckerInfo(name = "Three Dimension Checker", localMenuName = "Three Dimensional Structure",
   description = "Detects atoms with non-zero Z-coordinates",
   noErrorMessage = "No three dimensional coordinate found",
   oneErrorMessage = "atom with three dimensional coordinates found",
   moreErrorMessage = "atoms with three dimensional coordinates found",
   actionStringToken = "3d",
   helpText = "Checker detects third dimension (Z) coordinates")
@PublicApi
public class ThreeDimensionChecker extends AtomChecker {

    /**
     * Constructor
     */
    public ThreeDimensionChecker() {
        super(StructureCheckerErrorType.THREE_DIM);
    }

    @Override
    protected boolean check(Molecule molecule, MolAtom atom) {
        // The comparison is exact: even 0.0001 counts as three-dimensional, while -0.0 equals 0.0
        // and passes.
        return atom.getZ() != 0.;
    }
}

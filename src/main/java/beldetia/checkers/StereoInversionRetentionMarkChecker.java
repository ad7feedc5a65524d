/*
 * Flags each atom that carries a reaction stereo mark, meaning getReactionStereo returns a nonzero
 * value; this class supplies only the per-atom test that AtomChecker calls.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@CheckerInfo(
        name = "Stereo Inversion Retention Mark Checker",
        localMenuName = "Stereo Inversion Retention Mark",
        description = "Detects reaction inversion/retention marks on atoms",
        noErrorMessage = "No stereo inversion/retention mark found",
        oneErrorMessage = "stereo inversion/retention mark found",
        moreErrorMessage = "stereo inversion/retention marks found",
        actionStringToken = "stereoinversionretentionmark",
        helpText = "Checker detects stereo inversion/retention marks on atoms"
)
@PublicApi
public class StereoInversionRetentionMarkChecker extends AtomChecker {
    
    @SuppressWarnings("unused")
    public StereoInversionRetentionMarkChecker() {
        super(StructureCheckerErrorType.STEREO_INVERSION_RETENTION_MARK);
    }
    
    @Override
    protected boolean check(Molecule molecule, MolAtom atom) {
        // Zero is the only value treated as no mark; every nonzero value is reported, whatever it
        // stands for.
        return atom.getReactionStereo() != 0;
    }
}

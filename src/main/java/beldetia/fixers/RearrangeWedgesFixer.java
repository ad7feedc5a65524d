package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.WedgeCleaner;

import com.beldetia.common.annotations.PublicApi;

/** Rearranges stereo wedge bonds according to IUPAC recommendations. */
@Fixes(StructureCheckerErrorType.NON_STANDARD_WEDGE_SCHEME)
@FixerInfo(
        name = "Rearrange Wedges",
        description = "Rearranges stereo wedge bonds according to IUPAC recommendations",
        actionStringToken = "rearrangewedges"
)
@PublicApi
public class RearrangeWedgesFixer extends AbstractStructureFixer {

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        // Only the molecule is passed, so every non-standard wedge in it is rearranged, not just
        // the bonds the result points at. The fix always reports success.
        WedgeCleaner.rearrangeNonStandardStereoBonds(result.getMolecule());
        return true;
    }
}

/*
 * Flags atoms whose valence the valence check rejects, or whose implicit hydrogen count changes
 * when valence is recomputed. check1 runs the valence check on a clone configured from
 * allowTraditionalNitrogen, then compares clone and input atom by atom and reports the input's
 * atoms. The option comes from the parameter map or the setter and should be in place before
 * checking.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checks for valence errors. Default allowTraditionalNitrogen option is false,
 * but it can be changed using the {@link #ValenceErrorChecker(Map)} constructor or
 * the {@link ValenceErrorChecker#setAllowTraditionalNitrogen(boolean)} method.
 */
@CheckerInfo(name = "Valence Error Checker", localMenuName = "Valence Error",
   description = "Detects valence errors",
   noErrorMessage = "No valence error found",
   oneErrorMessage = "valence error found",
   moreErrorMessage = "valence errors found",
   severity = CheckerSeverity.ERROR,
   actionStringToken = "valence,valenceerror",
   editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.ValenceErrorCheckerEditor",
   helpText = "Checker detects valence errors")
@PublicApi
public class ValenceErrorChecker extends AbstractStructureChecker {

    /**
     * Key used both for persistence and for the parameter map.
     */
    public static final String PROPERTY_KEY_TRADITIONAL_N_ALLOWED = "allowTraditionalNitrogen";

    /**
     * allowTraditionalNitrogen is false by default
     */
    @Persistent(alias = PROPERTY_KEY_TRADITIONAL_N_ALLOWED)
    private boolean allowTraditionalNitrogen = false;

   /**
    * Constructor
    */
    public ValenceErrorChecker() {
        super(StructureCheckerErrorType.VALENCE);
    }

    /**
     * @param params settings of checker
     */
    public ValenceErrorChecker(Map<String, String> params) {
        super(StructureCheckerErrorType.VALENCE);
        if (params.containsKey(PROPERTY_KEY_TRADITIONAL_N_ALLOWED)) {
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other text
            // gives false.
            this.allowTraditionalNitrogen = Boolean.parseBoolean(
                    params.get(PROPERTY_KEY_TRADITIONAL_N_ALLOWED)
            );
        }
    }

    public void setAllowTraditionalNitrogen(boolean traditionalNallowed) {
        this.allowTraditionalNitrogen = traditionalNallowed;
    }

    public boolean isAllowTraditionalNitrogen() {
        return this.allowTraditionalNitrogen;
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        final List<MolAtom> atoms = new ArrayList<>();
        // Options are set and valence is recomputed on a clone, so the input keeps its stored
        // implicit hydrogen counts for the comparison below.
        final Molecule clone = molecule.clone();

        ValenceCheckOptions.Builder builder =
                new ValenceCheckOptions.Builder();
        
        // Local aromatic checking is turned off, and traditional nitrogen follows the checker's
        // option.
        ValenceCheckOptions vco = builder.setLocalAromaticChecking(false).setTraditionalNitrogenAllowed(
                        this.allowTraditionalNitrogen).build();
        clone.setValenceCheckOptions(vco);

        clone.valenceCheck();
        final MolAtom[] originalAtoms = molecule.getAtomArray();
        final MolAtom[] cloneAtoms = clone.getAtomArray();
        // The two arrays are matched by position, which relies on the clone keeping the same atom
        // order.
        for (int i = 0; i < cloneAtoms.length; i++) {
            // An atom is reported if the check sets an error on it, or if its stored implicit
            // hydrogen count differs from the recomputed one, such as a carbon stored with 3
            // implicit hydrogens that the check recomputes as 2.
            if (cloneAtoms[i].hasValenceError() || 
                    originalAtoms[i].getImplicitHcount() != cloneAtoms[i].getImplicitHcount()) {
                atoms.add(originalAtoms[i]);
            }
        }
        // The count is the number of flagged atoms, and no bonds are marked.
        return atoms.isEmpty()
                ? null
                : new DefaultStructureCheckerResult(this, atoms, new ArrayList(),
                        errorType, molecule, getErrorDescription(atoms.size()),
                        getName(), getLocalMenuName(), getHelpText(), getIcon(), atoms.size());
    }
}

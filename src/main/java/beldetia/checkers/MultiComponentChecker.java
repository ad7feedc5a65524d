/*
 * Reports a molecule that splits into more than one fragment, as counted by getFragCount(1), and
 * uses the fragment count as the error count.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;

@CheckerInfo(name = "Multicomponent Checker",
             localMenuName = "Multicomponent",
             description = "Detects disconnected fragments",
             noErrorMessage = "No multicomponent found",
             oneErrorMessage = "multicomponent found",
             moreErrorMessage = "multicomponents found",
             actionStringToken = "multicomponent",
             helpText = "Checker detects multiple components in scheme")
@PublicApi
public class MultiComponentChecker extends AbstractStructureChecker {

    public MultiComponentChecker() {
        super(StructureCheckerErrorType.MULTI_COMPONENT);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        int fragCount = molecule.getFragCount(1);
        // Zero or one fragment gives no result. Otherwise the result has empty atom and bond
        // lists, so nothing is highlighted, and it uses the inherited errorType field.
        return molecule.getFragCount(1) <= 1 ? null :
                new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(), new ArrayList<MolBond>(),
                        errorType, molecule,
                        getErrorDescription(fragCount), getName(), getLocalMenuName(), getHelpText(), getIcon(),
                        fragCount);
    }
}

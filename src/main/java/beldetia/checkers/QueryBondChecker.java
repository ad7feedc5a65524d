/*
 * Flags every bond for which MolBond.isQuery returns true, reusing the BondChecker flow unchanged.
 */
package beldetia.checkers;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
* Examines if the molecule contains query bonds
*/
@CheckerInfo(
       name = "Query Bond Checker",
       localMenuName = "Query Bond",
       description = "Detects generic bonds or bonds having query features",
       noErrorMessage = "No query bond found",
       oneErrorMessage = "query bond found",
       moreErrorMessage = "query bonds found",
       actionStringToken = "querybond",
       helpText = "Checker detects query bonds"
)
@PublicApi
public class QueryBondChecker extends BondChecker {
    public QueryBondChecker() {
        super(StructureCheckerErrorType.QUERY_BOND);
    }


    @Override
    protected boolean check(Molecule molecule, MolBond bond) {
        // The result depends only on the bond itself; the molecule argument is not used.
        return bond.isQuery();
    }
}

/*
 * Adapts ComponentChecker to bonds. Its check1 loop asks getComponentCount for the bond count,
 * fetches each bond by index through getComponent, and passes the matching bonds to createResult,
 * so subclasses supply only the per-bond check.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class to implement StructureCheckers for checking individual
 * {@link MolBond}s
 */
@PublicApi
public abstract class BondChecker extends ComponentChecker<MolBond> {

    /**
     * Creates and initializes a BondChecker
     */
    protected BondChecker(StructureCheckerErrorType errorType) {
        super(errorType);
    }

    @Override
    protected int getComponentCount(Molecule in) {
        return in.getBondCount();
    }

    @Override
    protected MolBond getComponent(Molecule in, int index) {
        return in.getBond(index);
    }

    @Override
    protected StructureCheckerResult createResult(Molecule in, List<MolBond> bonds) {
        // An empty list returns null, meaning no problem. Otherwise the bonds are highlighted with
        // no atoms, and their number is both the description count and the reported count.
        return bonds.isEmpty() ? null : new DefaultStructureCheckerResult(this,
                new ArrayList<MolAtom>(),
                bonds,
                errorType,
                in,
                getErrorDescription(bonds.size()),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon(),
                bonds.size());
    }

}

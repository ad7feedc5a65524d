/*
 * Adapts the component checker to atoms, addressing the components as the molecule's atoms by
 * index from 0 to getAtomCount() minus 1. Subclasses supply the per-atom test and may override
 * createResult, as the alias checker does.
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

@PublicApi
public abstract class AtomChecker extends ComponentChecker<MolAtom> {
    /**
     * Constructor.
     *
     * @param errorType error type
     */
    protected AtomChecker(final StructureCheckerErrorType errorType) {
        super(errorType);
    }

    @Override
    protected int getComponentCount(Molecule mol) {
        return mol.getAtomCount();
    }

    @Override
    protected MolAtom getComponent(Molecule mol, int i) {
        return mol.getAtom(i);
    }

    @Override
    protected StructureCheckerResult createResult(final Molecule mol, final List<MolAtom> errors) {
        // An empty list yields null, meaning no error. Otherwise a single result holds the flagged
        // atoms, no bonds, this checker's error type and their count.
        return errors.isEmpty() ? null
                : new DefaultStructureCheckerResult(
                      this, errors, new ArrayList<MolBond>(), errorType, mol, getErrorDescription(errors.size()),
                      getName(), getLocalMenuName(), getHelpText(), getIcon(), errors.size()
        );
    }
}

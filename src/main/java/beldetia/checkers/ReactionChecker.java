/*
 * Runs a wrapped checker on each reactant and product of a reaction and merges the failing results
 * into one. check1 collects component IDs, reactants first and then products, and checks each
 * component. It keeps the results that the subclass's isCorrect rejects, and createResult unions
 * their atoms and bonds. A molecule that is not a reaction gets no result.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@PublicApi
public abstract class ReactionChecker extends AbstractStructureChecker {

    /**
     * This is the checker run on every reactant and product. It is set once in the constructor.
     */
    private final StructureChecker checker;

    protected ReactionChecker(StructureCheckerErrorType errorType, StructureChecker checker) {
        super(errorType);
        this.checker = checker;
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // When getReaction returns null the input is not a reaction, so the method falls through
        // and returns null.
        RxnMolecule reaction = RxnMolecule.getReaction(mol);
        if (reaction != null) {
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < reaction.getReactantCount(); ++i) {
                ids.add(reaction.getComponentID(reaction.getReactant(i)));
            }
            for (int i = 0; i < reaction.getProductCount(); ++i) {
                ids.add(reaction.getComponentID(reaction.getProduct(i)));
            }
            List<StructureCheckerResult> resultList = new ArrayList<>();
            for (Long id: ids) {
                Molecule component = reaction.getComponent(id);
                StructureCheckerResult result = checker.check(component);
                // A null result means the component passed. Non-null results are kept only when
                // isCorrect rejects them.
                if (result != null && !isCorrect(result)) resultList.add(result);
            }

            return createResult(mol, resultList);
        }
        return null;
    }

    /**
     * Subclasses decide which non-null component results count as errors.
     */
    protected abstract boolean isCorrect(StructureCheckerResult result);

    protected StructureCheckerResult createResult(Molecule mol, List<StructureCheckerResult> resultList) {
        if (!resultList.isEmpty()) {
            // LinkedHashSets drop atoms and bonds that more than one component reports, while
            // keeping the order in which they were first seen.
            Set<MolAtom> atomSet = new LinkedHashSet<>();
            Set<MolBond> bondSet = new LinkedHashSet<>();
            for (StructureCheckerResult result: resultList) {
                atomSet.addAll(result.getAtoms());
                bondSet.addAll(result.getBonds());
            }
            List<MolAtom> atoms = new ArrayList<>(atomSet);
            List<MolBond> bonds = new ArrayList<>(bondSet);
            // The count is the number of failing components, not of atoms. For example, two
            // failing products that flag five atoms in total give a count of two.
            return new DefaultStructureCheckerResult(this, atoms, bonds, errorType, mol, getErrorDescription(resultList.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(), resultList.size());
        }
        return null;
    }
}

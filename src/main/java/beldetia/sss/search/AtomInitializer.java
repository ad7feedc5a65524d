/*
 * Prepares the atom-level data for a search. For a query it may reorder atoms and builds SMARTS
 * atom trees; for a target it only wraps the molecule with an empty initialization indicator. The
 * returned result carries the possibly replaced molecule, the rearranger, the trees and the
 * indicator filled while analysing them.
 */
package beldetia.sss.search;

import beldetia.marvin.modules.smarts.ParseException;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.sss.search.model.AtomInitResult;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.Set;

class AtomInitializer {

    private static final System.Logger LOGGER = System.getLogger(AtomInitializer.class.getName() + ".general");

    private final Molecule molecule;

    private final MolSearchOptions searchOptions;

    private final int[] nonInitializedExcludedIndexesQueryOnly;

    private final boolean isQuery;

    AtomInitializer(Molecule molecule, MolSearchOptions searchOptions,
                    int[] nonInitializedExcludedIndexesQueryOnly, boolean isQuery) {
        this.molecule = molecule;
        this.searchOptions = searchOptions;
        this.nonInitializedExcludedIndexesQueryOnly = nonInitializedExcludedIndexesQueryOnly;
        this.isQuery = isQuery;
    }

    AtomInitResult initAtoms() throws SearchException {
        AtomInitResult atomInitResult = new AtomInitResult();
        atomInitResult.setMolecule(molecule);
        InitializationIndicator initializationIndicator = new InitializationIndicator();
        if (isQuery) {
            int[] localQueryRearrangedToOrigQueryOnly = null;
            // The rearranger's molecule replaces the original only when it is a different object,
            // and only then is its new-to-old map kept for mapping excluded indexes; otherwise
            // that map stays null.
            if (!searchOptions.isKeepQueryOrder()) {
                AtomRearranger localAtomRearranger = new AtomRearranger(atomInitResult.getMolecule());
                atomInitResult.setAtomRearranger(localAtomRearranger);
                Molecule mol = localAtomRearranger.getRearrangedMolecule();
                if (mol != atomInitResult.getMolecule()) {
                    atomInitResult.setMolecule(mol);
                    localQueryRearrangedToOrigQueryOnly = localAtomRearranger.getNewToOld();
                    // The level check keeps the mapping arrays from being turned into strings
                    // unless trace output is enabled.
                    if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
                        LOGGER.log(System.Logger.Level.TRACE, "Orig->Rearranged (0-based): " + Arrays.toString(localAtomRearranger.getOldToNew()));
                        LOGGER.log(System.Logger.Level.TRACE, "Rearranged->Orig (0-based): " + Arrays.toString(localAtomRearranger.getNewToOld()));
                    }
                }
            }
            // A SMARTS parse failure surfaces as SearchException. When no trees are prepared, the
            // indicator is left as it was created.
            if (!searchOptions.isExactQueryAtomMatching()) {
                try {
                    Set<Integer> excludedAtomIndices = StructureSearchUtils.getExcludedAtomIndices(atomInitResult.getMolecule().getAtomCount(),
                            localQueryRearrangedToOrigQueryOnly, nonInitializedExcludedIndexesQueryOnly);
                    SimpleNode[] smartsAtomTreesBoth = SmartsAtomMatcher.prepareSMARTSTrees(atomInitResult.getMolecule(), excludedAtomIndices);
                    atomInitResult.setSmartsAtomTrees(smartsAtomTreesBoth);
                    if (smartsAtomTreesBoth != null) {
                        SmartsAtomMatcher.analyseTrees(smartsAtomTreesBoth, initializationIndicator);
                    }
                } catch (ParseException e) {
                    throw new SearchException(e);
                }
            }
        }
        atomInitResult.setInitializationIndicator(initializationIndicator);
        return atomInitResult;
    }

}

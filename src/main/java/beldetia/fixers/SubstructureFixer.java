package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.result.SubstructureCheckerResult;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.sss.search.MolSearchOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.transformer.Transformer;

import java.util.Set;

/**
 * This fixer fixes the
 * {@link beldetia.checkers.StructureCheckerErrorType#SUBSTRUCTURE} problem.
 * <br/>
 * Fixes bad structural representation of forbidden fragments.
 */
@Fixes(StructureCheckerErrorType.SUBSTRUCTURE)
@FixerInfo(name = "Transform", description = "Modifies substructures.", actionStringToken = "transform")
@PublicApi
public class SubstructureFixer extends AbstractStructureFixer {

    private static final System.Logger LOGGER = System.getLogger(
            SubstructureFixer.class.getName());

    @Override
    public boolean fix(StructureCheckerResult result) {
        // Only substructure results carry a reaction SMARTS; any other result is reported as not
        // fixed.
        if (result instanceof SubstructureCheckerResult) {
            String smarts = ((SubstructureCheckerResult) result)
                    .getReactionSmarts();
            final Molecule molecule;
            try {
                molecule = MolImporter.importMol(smarts, "smarts");
            } catch (MolFormatException e) {
                // Molecule can not be imported from the smarts, it can not be
                // corrected
                if (LOGGER.isLoggable(System.Logger.Level.WARNING)) {
                    LOGGER.log(System.Logger.Level.WARNING,
                            "Cannot import SMARTS: " + smarts, e);
                }
                return false;
            }
            // The SMARTS must describe a reaction; a plain query gives no reaction and the fix
            // fails.
            final RxnMolecule reaction = RxnMolecule.getReaction(molecule);
            if (reaction == null) {
                return false;
            }
            // Any transformer failure is reported as not fixed rather than thrown.
            try {
                final Set<MolAtom> changedAtoms = createTransformer(reaction)
                        .transform(result.getMolecule());
                // If there are changed atoms, it means it
                // has been some changes to the molecule
                return !changedAtoms.isEmpty();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * @param transform the reaction describing the transformation
     * @return a transformer applying the given reaction
     */
    private Transformer createTransformer(RxnMolecule transform) {
        // The transformer always uses search type 2 for its substructure matching.
        MolSearchOptions options = new MolSearchOptions(
                2);
        return new Transformer(transform, options);
    }

}

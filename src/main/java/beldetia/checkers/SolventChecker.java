/*
 * Reports atoms of a multi-fragment molecule that match any structure in a fixed list of solvents.
 * The constructor reads the solvent molecules from a SMILES resource on the class path and builds
 * one aromatized substructure searcher. check1 reuses that searcher: it sets the target once and
 * then sets each solvent as the query in turn. check1 is synchronized because every call on the
 * instance shares that searcher and its query and target. When the matched atoms number as many as
 * the molecule's atoms, the result uses SOLVENT_AMBIGOUS instead of SOLVENT.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.formats.MolImporter;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@CheckerInfo(name = "Solvent Checker", 
        localMenuName = "Solvent", 
        description = "Detects solvent moieties", 
        noErrorMessage = "No solvent found", 
        oneErrorMessage = "solvent found", 
        moreErrorMessage = "solvents found", 
        actionStringToken = "solvent",
        helpText = "Checker searches for fragments in the molecule file defined as solvent "
    + "molecules if more than one fragment is present")
@PublicApi
public final class SolventChecker extends AbstractStructureChecker {
    
    /**
     * Filled once by the constructor and emptied again if reading fails.
     */
    private final List<Molecule> solventMolecules = new ArrayList<>();
    
    private final SimpleSearcher searcher;
    
    private static final System.Logger logger = System.getLogger(SolventChecker.class.getName());

    @SuppressWarnings("unused")
    public SolventChecker() {
        super(StructureCheckerErrorType.SOLVENT);

        try {
            // Each read returns one molecule until it returns null at the end of the input.
            MolImporter importer = new MolImporter(SolventChecker.class.getResourceAsStream("/beldetia/checkers/resource/solvents.smiles"));
            Molecule mol;
            while ((mol = importer.read()) != null) {
                solventMolecules.add(mol);
            }
            importer.close();
        } 
        catch (IOException ex) {
            // A partly read list is discarded, so a load failure leaves the checker with no
            // solvents instead of failing construction.
            solventMolecules.clear();
            
            if (logger.isLoggable(System.Logger.Level.WARNING)) {
                logger.log(System.Logger.Level.WARNING, "Solvent checker: cannot load solvents!", ex);
            }
        }
        
        MolSearchOptions searchOptions = new MolSearchOptions(7);
        searchOptions.setChargeMatching(1);
        searcher = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL, searchOptions);
    }

    @Override
    protected synchronized StructureCheckerResult check1(Molecule molecule) {
        // Single-fragment molecules and reaction molecules return null (no error) before any
        // search is run.
        if (molecule.getFragCount(1) == 1 || molecule instanceof RxnMolecule) {
            // one fragment is ok, or reaction molecules
            return null;
        }
        
        searcher.setTarget(molecule);
        
        int solventCount = 0;
        List<MolAtom> atoms = new ArrayList<>();
        
        try {
            for (Molecule solvent : solventMolecules) {
                // A clone is set as the query, so the stored solvent molecule itself is never
                // passed to the searcher.
                searcher.setQuery(solvent.clone());
                int atomsBefore = atoms.size();
                
                SearchHit hit;                
                // Walks every hit of the current solvent and maps each hit's atom indices to
                // target atoms. An atom matched by two hits or two solvents is added again, so the
                // list can repeat atoms.
                while ((hit = searcher.findNextHit()) != null) {
                    for (int i : hit.getSingleHit()) {
                        atoms.add(molecule.getAtom(i));
                    }
                }
                
                // Counts only the solvents that were matched at least once.
                if (atoms.size() > atomsBefore) {
                    solventCount++;
                }
            }
        }
        catch (SearchException ex) {
            if (logger.isLoggable(System.Logger.Level.WARNING)) {
                logger.log(System.Logger.Level.WARNING, "Solvent checker: solvent search failed!", ex);
            }
        }
        
        boolean noError = atoms.isEmpty();
        // Compares the list length, repeats included, with the atom count; a 3-atom molecule whose
        // hits add up to 3 atoms is reported as ambiguous.
        boolean isAmbigous = atoms.size() == molecule.getAtomCount();
        
        StructureCheckerErrorType errorType = isAmbigous ? StructureCheckerErrorType.SOLVENT_AMBIGOUS 
                : StructureCheckerErrorType.SOLVENT;

        // The description and the error count use the number of solvents matched, not the number
        // of atoms.
        return noError ? null : new DefaultStructureCheckerResult(
                this,
                atoms,
                new ArrayList<>(),
                errorType,
                molecule,
                getErrorDescription(solventCount),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon(),
                solventCount);
    }    
}

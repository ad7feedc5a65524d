/*
 * Finds occurrences of a SMARTS-defined query in a molecule and reports each match as a checker
 * error. setReactionSmarts parses the string into a query molecule, stores both, and sets the
 * query on a single searcher that getSearch creates on first use; for a reaction SMARTS the
 * reactants are fused into one query. check1 then points that same searcher at each target,
 * collects every hit and its matched atoms, and builds a result that carries the hit list and the
 * SMARTS. Property change events announce both the new string and any change in validity.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.result.SubstructureCheckerResult;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.sss.search.SearchHit;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Structure checker for searching substructures defined by reaction smarts.
 */
@CheckerInfo(name = "Substructure Checker", localMenuName = "Substructure",
   description = "Detects specified substructure",
   noErrorMessage = "No substructure found",
   oneErrorMessage = "substructure found",
   moreErrorMessage = "substructures found",
   editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.SubstructureCheckerEditor",
   actionStringToken = "substructure",
   helpText = "Checker detects SMARTS defined substructures. Checkers can be set individually")
@PublicApi
@HasSpecialLicenseRule
public class SubstructureChecker extends AbstractStructureChecker {

    /**
     * Key under which the SMARTS is persisted, named in change events, and read from the parameter
     * map.
     */
    private static final String PROPERTY_KEY_REACTION_SMARTS = "reactionSmarts";

    /**
     * All-lowercase spelling that the map constructor also accepts; it is applied after the
     * camel-case key, so when both are present the lowercase value wins.
     */
    private static final String PROPERTY_KEY_REACTION_SMARTS_LOWCASE = "reactionsmarts";

    /**
     * Shared by setReactionSmarts and check1; the query set on it stays in place for every later
     * target.
     */
    private SimpleSearcher search = null;

    /**
     * Parsed form of reactionSmarts; while it is null, check1 searches nothing and reports
     * nothing.
     */
    private Molecule query = null;

   /**
    * Reaction smarts definining substructure to be searched.
    */
    @Persistent(alias = PROPERTY_KEY_REACTION_SMARTS)
    private String reactionSmarts = null;

    private final boolean isAvailable = true;

    private static final System.Logger LOGGER = System.getLogger(SubstructureChecker.class.getName());

   /**
    * Constructor
    */
    public SubstructureChecker() {
        super(StructureCheckerErrorType.SUBSTRUCTURE);
        // Creates the searcher up front so that setReactionSmarts can set a query on it at once.
        getSearch();
    }

    /**
     * @param params parameters settings
     */
    public SubstructureChecker(Map<String, String> params) {
        this();
        if (params.containsKey(SubstructureChecker.PROPERTY_KEY_REACTION_SMARTS)) {
            try {
                this.setReactionSmarts(params.get(SubstructureChecker.PROPERTY_KEY_REACTION_SMARTS));
            } catch (MolFormatException e) {
                // An unparsable value is still kept as the raw string, so getReactionSmarts
                // returns it and isValid reports false.
                this.reactionSmarts = params.get(SubstructureChecker.PROPERTY_KEY_REACTION_SMARTS);
            }
        }
        if (params.containsKey(SubstructureChecker.PROPERTY_KEY_REACTION_SMARTS_LOWCASE)) {
            try {
                this.setReactionSmarts(params.get(SubstructureChecker.PROPERTY_KEY_REACTION_SMARTS_LOWCASE));
            } catch (MolFormatException e) {
                this.reactionSmarts = params.get(SubstructureChecker.PROPERTY_KEY_REACTION_SMARTS_LOWCASE);
            }
        }
    }

   /**
    * Constructor
    *
    * @param reactionSmarts reaction smarts
    * @throws MolFormatException if reaction smarts is invalid
    */
    public SubstructureChecker(String reactionSmarts) throws MolFormatException {
        this();
        this.setReactionSmarts(reactionSmarts);
    }

    public String getReactionSmarts() {
        return reactionSmarts;
    }

   /**
    * Sets the reaction smarts; for reactions the fused reactants form the query.
    *
    * @param reactionSmarts reaction smarts
    * @throws MolFormatException if reaction smarts is invalid
    */
    public void setReactionSmarts(String reactionSmarts) throws MolFormatException {
        // Validity is captured before the change so the VALID event can carry both the old and the
        // new state.
        final boolean oldValid = isValid();
        final String oldValue = getReactionSmarts();
        // Stored before parsing, so a string that fails to parse is still kept while query keeps
        // its previous value.
        this.reactionSmarts = reactionSmarts;
        try {
            // An empty string skips parsing and leaves query unchanged, while isValid then reports
            // false.
            if (!"".equals(reactionSmarts)) {
                final Molecule mol = MolImporter.importMol(reactionSmarts, "smarts");
                final RxnMolecule rxn = RxnMolecule.getReaction(mol);
                if (rxn == null) {
                    this.query = mol;
                    getSearch().setQuery(query);
                } else {
                    final Molecule[] reactants = rxn.getReactants();
                    // Reactants are cloned before fusing so the parsed reaction stays untouched;
                    // for reactants A and B the query is a copy of A with a copy of B fused in.
                    // Products and agents play no part in the query.
                    Molecule fused = reactants[0].clone();
                    for (int i = 1; i < reactants.length; i++) {
                        fused.fuse(reactants[i].clone());
                    }
                    this.query = fused;
                    getSearch().setQuery(query);
                }
            }
        } catch (MolFormatException e) {
            throw e;
        } finally {
            // The finally block fires both events whether parsing succeeded or threw.
            this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_REACTION_SMARTS, oldValue, reactionSmarts);
            this.propertyChangeSupport.firePropertyChange("VALID", oldValid, isValid());
        }
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        return StructureCheckerErrorType.SUBSTRUCTURE;
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // Without a parsed query the molecule is never searched and no error is reported.
        if (query != null) {
            getSearch().setTarget(molecule);
            final List<MolAtom> atoms = new ArrayList<>();

            final ArrayList<int[]> hitList = new ArrayList<>();
            try {
                SearchHit searchHit = null;
                // Each call to findNextHit moves on to the next match in the current target until
                // it returns null.
                while ((searchHit = getSearch().findNextHit()) != null) {
                    final int[] hit = searchHit.getSingleHit();
                    hitList.add(hit);
                    for (final int i : hit) {
                        // Only non-negative entries are read as target atom indexes. An atom
                        // matched by several hits is added once for each of those hits.
                        if (i >= 0) {
                            atoms.add(molecule.getAtom(i));
                        }
                    }
                }
            } catch (Exception e) {
                if (LOGGER.isLoggable(System.Logger.Level.WARNING)) {
                    LOGGER.log(System.Logger.Level.WARNING, "Substructure checker: error during substructure search.", e);
                }
                // A failing search is logged and then treated the same as finding no match.
                return null;
            }
            if (hitList.isEmpty()) {
                return null;
            }
            // The count passed to the description is the number of hits, not atoms; two hits of
            // three atoms each give a count of 2 and a list of six atoms.
            return new SubstructureCheckerResult(this, atoms, new ArrayList<>(), getErrorType(), molecule, 
                    getErrorDescription(hitList.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(), hitList, reactionSmarts);
        }
        return null;
    }

    private SimpleSearcher getSearch() {
        if (this.search == null) {
            this.search = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL);
        }
        return search;
    }

    @Override
    public boolean isValid() {
        // Validity is recomputed from the string on every call and does not depend on query.
        if (reactionSmarts == null || reactionSmarts.isEmpty()) {
            return false;
        }
        Molecule mol = null;
        try {
            mol = MolImporter.importMol(reactionSmarts, "smarts");
        } catch (MolFormatException ex) {
            return false;
        }
        // A string that parses to no atoms is not accepted as a query.
        if (mol == null || mol.getAtomCount() == 0) {
            return false;
        }

        // A custom name, when one is set, must not be empty.
        return (getDescriptor().getCustomName() == null || getDescriptor().getCustomName().length() > 0) && super.isValid();
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable();
    }

    @Override
    public SubstructureChecker clone() throws CloneNotSupportedException {
        // super.clone copies the search and query references, and both are replaced below.
        final SubstructureChecker clone = (SubstructureChecker)super.clone();
        if (this.search != null) {
            // The clone gets its own fresh searcher, so clones do not share search state. Its
            // query is set on that searcher below.
            clone.search = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL);
        }
        if (this.query != null) {
            // The query is copied and set on the clone's own searcher; getSearch creates that
            // searcher if the clone has none.
            clone.query = query.clone();
            clone.getSearch().setQuery(clone.query);
        }
        return clone;
    }

    @Override
    public String toString() {
        return super.toString() + "[reactionSmarts=" + reactionSmarts + "]";
    }
}

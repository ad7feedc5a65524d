package beldetia.sss.search;

import beldetia.calculations.EnhStereoConverter;
import beldetia.license.Licensable;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.rg.RgSearchComplex;
import beldetia.sss.search.rg.RgSearchQuery;
import beldetia.sss.search.rg.RgSearchUtil;
import beldetia.sss.search.rg.RgSearcher;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.StereoConstants;

import com.beldetia.search.model.ChemicalStructure;

import java.util.ArrayList;
import java.util.List;

/**
 * Search engine for R-group queries.
 */
public class RgSearch extends ExtendedSearcherBase implements StereoConstants, Licensable {


    /**
     * Working copy of the query; setQueryMolStack clones the input so stereo conversion during
     * init never touches the caller's molecule.
     */
    private RgMolecule query = null;

    private RgMolecule inputQuery = null;

    private ChemicalStructure target = null;

    private ChemicalStructure inputTarget = null;

    /**
     * Built once per query in init and reused for every target until a new query resets
     * queryInitialized.
     */
    private RgSearchQuery markushQuery = null; // set query once, use multiple times

    private RgSearcher searcher; // set target and query via this searcher



    private boolean initialized = false;

    // Initialization of the query is needed only once.
    // Set the flag to false only in case of setting a different query!
    private boolean queryInitialized = false;

    private List<int[][]> hits = null;

    private int[] excludedTargetAtoms = null;

    private String licenseEnvironment = "";



    /**
     * Returns the input target which was set by setTargetMolStack().
     *
     * @return the target
     */
    @Override
    public Molecule getTarget() {
        // Throws NullPointerException if no target stack was set yet.
        return inputTarget.asMolecule();
    }

    /**
     * Returns the input query set by setQueryMolStack().
     *
     * @return the query.
     */
    @Override
    public Molecule getQuery() {
        return inputQuery;
    }



    private void init() throws SearchException {
        // search type 7 is FULL_FRAGMENT
        if (searchOptionsAlgOnly.getSearchType() == 7) {
            throw new UnsupportedQueryException("R-group search with FULL_FRAGMENT mode is not implemented yet.");
        }

        hits = new ArrayList<int[][]>();

        if (!queryInitialized) {
            // Runs only once per query; it changes the cloned query, and repeating it on an
            // already converted query is avoided by the flag.
            EnhStereoConverter.convertAbsLegacy(query, searchOptionsAlgOnly.isQueryAbsoluteStereo());

            // Check for unwanted query features
            try {
                // Any failure while building the query model is reported as an unsupported query,
                // keeping the cause.
                markushQuery = new RgSearchQuery(query, searchOptionsAlgOnly);
            } catch (Exception e) {
                throw new UnsupportedQueryException("Unsupported query for rgroup search.", e);
            }
        } // query initialization

        initSearcher();

        initialized = true;
    }

    private void initSearcher() throws SearchException {
        // The first search after a new query builds a fresh searcher with the current target;
        // later searches only swap the target into the existing searcher.
        if (!queryInitialized) {
            if (markushQuery.hasUnusedRGroupsOnly()) {
                searcher = new UnusedRgSearcher(query, target, searchOptionsAlgOnly);

            } else {
                // The query contains some bonding r-groups
                searchOptionsAlgOnly.ignoreChiralityForAtoms = markushQuery.getChiralAtomIndices();
                searcher = new RgSearchComplex(searchOptionsAlgOnly, licenseEnvironment, markushQuery, target.asMolecule(), excludedTargetAtoms, timeLimit);
            }
            // Set only after a searcher exists, so a failed construction retries the whole query
            // setup next time.
            queryInitialized = true;
        } else {
            searcher.setTarget(target.asMolecule(), excludedTargetAtoms);
        }
    }


    // -------------------------------------------------------------------------
    // Search API

    /**
     * Starts a new search.
     *
     */
    @Override
    public SearchHit findFirstHit() throws SearchException {
        // Forces init on the next call, which clears the hit history and rebinds the target.
        initialized = false;

        return findNextHit();
    }

    /**
     * Calculates the next hit after previous call to findFirst or findNext.
     *
     * @return the next hit or null if no further hit.
     */
    @Override
    public SearchHit findNextHit() throws SearchException {
        if (!initialized) {
            init();
        }

        SearchHit hit = null;
        SearchHit groupHit;

        // Repeats until an unseen group hit appears; the time limit is checked on every try, so
        // long runs of duplicate hits still time out.
        do {
            if (timeLimit != null && timeLimit.isExpired()) {
                throw new SearchTimeoutException();
            }
            hit = searcher.findNext();

            if (hit == null) {
                return null;
            }
            groupHit = hit;
        } while (searchOptionsAlgOnly.isOrderSensitiveSearch() ? false : !RgSearchUtil.isNewHit(hits, groupHit.getGroupHit()));

        // Only accepted hits are recorded, and later hits are compared against them.
        hits.add(groupHit.getGroupHit());
        return groupHit;
    }

    /**
     * The searching of target may terminate before a concrete hit.
     */
    @Deprecated
    @Override
    public void stop() {
    }

    /**
     * Checks whether this searcher class is licensed.
     *
     * @return true if the user has a valid license for the class
     */
    public boolean isLicensed() {
        return true;
    }

    /**
     * Sets the name of the environment representing the main calling element
     * (plugin/library) which can be revealed when a License problem occurs.
     *
     * @param env the name of the environment
     */
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    @Override
    public void addMatcher(MoleculeMatcher matcher) {}

    @Override
    public void setQueryMolStack(MolStack queryMolStack) {
        // A null molecule leaves the previous working query in place while getQuery returns null.
        Molecule queryParam = queryMolStack.peekMol().asMolecule();

        inputQuery = (RgMolecule) queryParam;

        if (queryParam != null) {
            query = (RgMolecule) queryParam.clone();
        }
        initialized = false;
        // A new query forces the query model and searcher to be rebuilt.
        queryInitialized = false;
    }

    @Override
    public void setTargetMolStack(MolStack targetMolStack) {
        inputTarget = targetMolStack.peekMol();
        // Both fields hold the same stack top; getTarget reads inputTarget while searching uses
        // target.
        target = targetMolStack.peekMol();
        excludedTargetAtoms = targetMolStack.getExcludedOrigAtomIndices();
        initialized = false;
    }

}

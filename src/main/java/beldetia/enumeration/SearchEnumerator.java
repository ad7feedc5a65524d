/*
 * Enumerates molecules for search in two chained stages: a Markush stage expands the input, and
 * for each molecule it yields, a query stage built from the query flags expands it further. When
 * no Markush flags remain, a one-shot enumerator stands in for the first stage and yields a single
 * selected clone of the input. Every molecule returned is passed through SelectionUtil.select
 * first. Both stages get their enumerators from factories cached per thread and keyed by the
 * feature value, and the static isEnumerable methods use the same factories to probe whether
 * either stage would produce anything.
 */
package beldetia.enumeration;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * Enumerator for search/screening purposes.
 */
public class SearchEnumerator implements Enumeration<Molecule> {
    
    /**
     * First stage; its current element feeds each new query enumerator, and its origNeeded setting
     * is copied onto that enumerator.
     */
    private final MolEnumerator markushEnumerator;
    /**
     * Zero means Markush results are returned directly, with no query stage.
     */
    private final int queryFeatures;
    private final boolean markushSearch;
    
    /**
     * Stays null until a Markush element is expanded; it is then replaced for every Markush
     * element.
     */
    private QueryMolEnumerator queryEnumerator = null;
    
    /**
     * Each thread gets its own map, so the plain HashMap is never shared between threads, and a
     * factory built for one feature value is reused on later calls from that thread.
     */
    private static final ThreadLocal<HashMap<Integer, MarkushEnumeratorFactory>> markushFactoryStore =
            new ThreadLocal<HashMap<Integer, MarkushEnumeratorFactory>>() {
                @Override
                protected HashMap<Integer, MarkushEnumeratorFactory> initialValue() {
                    return new HashMap<Integer, MarkushEnumeratorFactory>();
                }
            };

    private static final ThreadLocal<HashMap<Integer, QueryEnumeratorFactory>> queryFactoryStore =
            new ThreadLocal<HashMap<Integer, QueryEnumeratorFactory>>() {
                @Override
                protected HashMap<Integer, QueryEnumeratorFactory> initialValue() {
                    return new HashMap<Integer, QueryEnumeratorFactory>();
                }
            };

    /**
     * Constructs a new SearchEnumerator instance for mol.
     *
     * @param features enumeration feature flags.
     * @param mol the molecule to enumerate
     */
    public SearchEnumerator(int features, Molecule mol) {
        this(features, mol, true, false);
    }
    
    public SearchEnumerator(int features, Molecule mol, boolean checkComplexRgroups, boolean origNeeded) {
        this(features, mol, checkComplexRgroups, origNeeded, false);
    }
    
    /**
     * Constructs a new SearchEnumerator instance for mol.
     * @param features enumeration feature flags.
     * @param mol the molecule to enumerate
     */
    public SearchEnumerator(int features, Molecule mol, boolean checkComplexRgroups, boolean origNeeded, boolean markushSearch) {
        this.markushSearch = markushSearch;
        // The Markush flags are narrowed before choosing the first stage, so a complex R-group
        // molecule can lose bit 8 here and fall back to SimpleEnumerator if nothing else is set.
        int markushFeatures = adjustMarkushFeatures(checkComplexRgroups, getMarkushFeatures(features), mol);
        markushEnumerator = markushFeatures != 0 ? createMarkushEnumerator(markushFeatures, mol) : new SimpleEnumerator(mol);
        markushEnumerator.setOrigNeeded(origNeeded);
        // The query flags are only stored here; they are applied lazily in nextElement, one
        // Markush element at a time.
        queryFeatures = getQueryFeatures(features);
    }
    
    
    /**
     * Constructs a new SearchEnumerator instance with the provided markushEnumerator and queryFeatures
     */
    public SearchEnumerator(MolEnumerator markushEnumerator, int queryFeatures) {
        // The enumerator is used as given, and markushSearch is fixed to false for this path.
        this.markushEnumerator = markushEnumerator;
        this.queryFeatures = queryFeatures;
        this.markushSearch = false;
    }
    

    @Override
    public boolean hasMoreElements() {
        // Results still pending in the current query enumerator are reported before the Markush
        // stage is consulted.
        if (queryEnumerator != null && queryEnumerator.hasMoreElements()) {
            return true;
        }

        return markushEnumerator.hasMoreElements();
    }

    /**
     * Returns the next enumerated instance, or null if there is none.
     */
    @Override
    public Molecule nextElement() {
        // The current query enumerator is drained completely before the Markush stage is advanced.
        if (queryEnumerator != null && queryEnumerator.hasMoreElements()) {
            return nextElement(queryEnumerator);
        } else if (markushEnumerator.hasMoreElements()) {
            Molecule m = markushEnumerator.nextElement();
            if (queryFeatures == 0) {
                SelectionUtil.select(m);
                return m;
            }

            // If this new query enumerator is empty, the call returns null, and the next call
            // advances to the following Markush element.
            queryEnumerator = createQueryEnumerator(queryFeatures, m);
            queryEnumerator.setOrigNeeded(markushEnumerator.isOrigNeeded());
            queryEnumerator.setMarkushSearch(markushSearch);
            if (queryEnumerator.hasMoreElements()) {
                return nextElement(queryEnumerator);
            }
        }

        return null;
    }
    
    /**
     * Returns the next result wrapped in an {@link EnumeratedMol}.
     */
    public final EnumeratedMol nextResult() {
        return new EnumeratedMol(nextElement());
    }

    /**
     * Selects the atoms of the query result the same way the Markush-only path does.
     */
    private static Molecule nextElement(QueryMolEnumerator enumerator) {
        Molecule m = enumerator.nextElement();
        SelectionUtil.select(m);
        return m;
    }

    
    // ----------------------------------------- STATIC HELPER METHODS ------------------------------------------------
    
    
    
    /** Queries whether the markush structure {@code mol} is enumerable with the given features listed by {@code features} parameter.
     * @param mol molecule
     * @param features the features used for enumeration
     * @return true when the molecule is enumerable with the given features by the enumerators
     */
    public static boolean isEnumerable(Molecule mol, int features) {
        return isEnumerable(mol, features, true);
    }
    
    /**
     * Returns true if {@code molP} is enumerable.
     */
    public static boolean isEnumerable(Molecule molP, int features, boolean checkComplexRgroups) {
        return isEnumerable(molP, null, features, checkComplexRgroups);
    }
    
    public static boolean isEnumerable(Molecule molP, int[] indexes, int features, boolean checkComplexRgroups) {
        Molecule mol = molP;
        // The molecule is cloned only when indexes are given, so the caller's molecule keeps its
        // own selection.
        if (indexes != null) {
            mol = mol.clone();
            SelectionUtil.select(mol, indexes);
        }
        
        int markushFeatures = adjustMarkushFeatures(checkComplexRgroups, getMarkushFeatures(features), mol);
        int queryFeatures = getQueryFeatures(features);
        boolean enumerable = false;
        // A Markush probe that yields a first clone is enough, and the query probe is then
        // skipped.
        if (markushFeatures != 0) {
            MarkushEnumeratorFactory markushFactory = getMarkushFactory(markushFeatures);
            enumerable = markushFactory.getFirstEnumeratorClone(mol, markushFeatures,
                    "FreeMarkushEnumerationForInternalUseLicenseEnvironment") != null;
        }

        if (enumerable) {
            return true;
        }
        if (queryFeatures != 0) {
            QueryEnumeratorFactory queryFactory = getQueryFactory(queryFeatures);
            // The query probe clears bit 0x200 and passes whether bit 8 survived the Markush
            // adjustment.
            enumerable = queryFactory.getFirstEnumeratorClone(mol, null, queryFeatures & ~0x200,
                    (markushFeatures & 8) > 0, "FreeMarkushEnumerationForInternalUseLicenseEnvironment") != null;
        }
        return enumerable;
    }
    
    /**
     * Returns only the Markush feature flags of {@code f}.
     */
    public static int getMarkushFeatures(int f) {
        // This mask shares no bits with the query mask. For example, 0x0803 splits into Markush
        // 0x0801 and query 0x0002, and bits in neither mask, such as 0x2000, are dropped.
        return f & 0x1839;
    }
    
    /**
     * Returns only the query feature flags of {@code f}.
     */
    public static int getQueryFeatures(int f) {
        return f & 0x47c6;
    }
    
    public static MolEnumerator createMarkushEnumerator(int markushFeatures, Molecule mol) {
        return getMarkushFactory(markushFeatures).createEnumerator(mol);
    }
    
    /**
     * Bit 8 is cleared only when the check is requested, mol is an RgMolecule and MarkushChecker
     * reports a complex query. For example, 0x19 becomes 0x11 in that case and stays 0x19
     * otherwise.
     */
    private static int adjustMarkushFeatures(boolean checkComplexRgroups, int markushFeatures, Molecule mol) {
        if (checkComplexRgroups
                    && mol instanceof RgMolecule
                    && (markushFeatures & 8) != 0) {
            return !MarkushChecker.isComplexQuery(mol) ? markushFeatures : markushFeatures & ~8;
        }
        return markushFeatures;
    }
    
    public static QueryMolEnumerator createQueryEnumerator(int queryFeatures, Molecule mol) {
        return getQueryFactory(queryFeatures).createEnumerator(mol);
    }
    
    
    /**
     * Builds the factory on the first request for this feature value in this thread, sets its
     * license environment and keeps selection markers, then returns the cached instance on later
     * requests.
     */
    private static MarkushEnumeratorFactory getMarkushFactory(int features) {
        if (!markushFactoryStore.get().containsKey(features)) {
            MarkushEnumeratorFactory factory = new MarkushEnumeratorFactory(features);
            factory.setLicenseEnvironment("FreeMarkushEnumerationForInternalUseLicenseEnvironment");
            factory.setKeepSelectionMarkers(true);
            markushFactoryStore.get().put(features, factory);
        }
        return markushFactoryStore.get().get(features);
    }
    
    private static QueryEnumeratorFactory getQueryFactory(int features) {
        if (!queryFactoryStore.get().containsKey(features)) {
            QueryEnumeratorFactory factory = new QueryEnumeratorFactory(features);
            factory.setLicenseEnvironment("FreeMarkushEnumerationForInternalUseLicenseEnvironment");
            queryFactoryStore.get().put(features, factory);
        }
        return queryFactoryStore.get().get(features);
    }
    
    
    // --------------------------------------------- HELPER CLASSES ---------------------------------------------------
    
    
    private static final class SimpleEnumerator extends MolEnumerator {
        
        /**
         * Yields exactly one selected clone of mol, and then only null until setMolInternal is
         * called again.
         */
        private Molecule mol = null;
        private boolean more = false;
        
        SimpleEnumerator(Molecule mol) {
            setMolInternal(mol);
        }

        public void setMolInternal(Molecule molP) {
            this.mol = molP;
            more = true;
        }

        @Override
        public Object clone() {
            throw new UnsupportedOperationException();
        }

        public boolean hasMoreElements0() {
            return more;
        }

        protected Molecule nextElement0() {
            if (hasMoreElements0()) {
                Molecule m = mol.clone();
                SelectionUtil.select(m);
                more = false;
                return m;
            }
            return null;
        }
    }
}

package beldetia.sss.search;

import beldetia.sss.SearchConstants;
import beldetia.sss.search.options.ChemTermsFilterOption;
import beldetia.sss.search.options.HomologyTranslationOption;
import beldetia.sss.search.options.SetOfSmallestRingsOption;
import beldetia.sss.search.options.annotations.Option;
import beldetia.sss.search.options.discovery.SearchOptionAccessor;
import beldetia.sss.search.options.discovery.SearchOptionDiscoverer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Options of structure searches. Each option can also be read and written by name through
 * {@link #getOption(String)} and {@link #setOption(String, String)}, and a whole option string of
 * space separated {@code name:value} pairs is read by {@link #setOptions(String)}.
 */
public class SearchOptions implements SearchConstants, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Raised whenever an option changes, so a searcher can tell that it must re-read its options.
     */
    protected boolean dirty = false;

    private transient List<MolComparator> userComparators = new ArrayList<>();

    /**
     * Prints the steps of the search (the enumerated queries, timeouts) to standard error.
     */
    public boolean verbose = false;

    /**
     * True when the polymer monomers of the structures were replaced before the search, so their
     * end groups cannot be counted.
     */
    private boolean monomersTransformed = false;

    private ChemTermsFilterOption chemTermsFilterOption = ChemTermsFilterOption.NULL;

    @Option(name = "t")
    private int searchType;

    @Option(name = "stereoSearch")
    private int stereoSearchType = 0;
    @Option(name = "stereoModel")
    private int stereoModel = 3;
    @Option(name = "charge")
    private int chargeMatching = 0;
    @Option(name = "isotope")
    private int isotopeMatching = 0;
    @Option(name = "radical")
    private int radicalMatching = 0;
    @Option(name = "hCount")
    private int hCountMatching = 0;
    @Option(name = "implicitH")
    private int implicitHMatching = 0;
    @Option(name = "vagueBond")
    private int vagueBondLevel = 5;
    @Option(name = "exactBondMatching")
    private boolean exactBondMatching = false;
    @Option(name = "exactQueryAtomMatching")
    private boolean exactQueryAtomMatching = false;
    @Option(name = "tautomer")
    private int tautomerSearch = 0;
    @Option(name = "orderSensitive")
    private boolean orderSensitiveSearch = false;
    @Option(name = "undefinedR")
    private int undefinedRAtom = 0;
    @Option(name = "keepQueryOrder")
    private boolean keepQueryOrder = false;
    @Option(name = "ignoreTetrahedralStereo")
    private boolean ignoreTetrahedralStereo = false;
    @Option(name = "ignoreDoubleBondStereo")
    private boolean ignoreDoubleBondStereo = false;
    @Option(name = "ignoreAxialStereo")
    private boolean ignoreAxialStereo = false;
    @Option(name = "ignoreSynAntiStereo")
    private boolean ignoreSynAntiStereo = false;
    @Option(name = "ignoreCumuleneOrRingCisTransStereo")
    private boolean ignoreCumuleneOrRingCisTransStereo = false;
    @Option(name = "doubleBondStereoMatchingMode")
    private int doubleBondStereoMatchingMode = 0;
    @Option(name = "timeoutLimit")
    private int timeoutLimitMilliseconds = Integer.MAX_VALUE;
    @Option(name = "throwExceptionOnTimeout")
    private boolean throwExceptionOnTimeout = true;
    @Option(name = "homologyBroadTranslation")
    private HomologyTranslationOption homologyBroadTranslation = HomologyTranslationOption.NONE;
    @Option(name = "homologyNarrowTranslation")
    private HomologyTranslationOption homologyNarrowTranslation = HomologyTranslationOption.NONE;
    @Option(name = "polymerMatching")
    private boolean polymerMatching = true;
    @Option(name = "copolymerMatching")
    private boolean copolymerMatching = true;
    @Option(name = "mixSgroupMatching")
    private boolean mixSgroupMatching = true;
    @Option(name = "endgroupMatching")
    private boolean endgroupMatching = true;
    @Option(name = "attachedData")
    private int attachedDataMatch = 0;
    @Option(name = "attachedDataPrefixes")
    private String attachedDataPrefixes = null;
    @Option(name = "valenceMatching")
    private boolean valenceMatching = true;
    @Option(name = "exactSpecialAtomMatching")
    private String exactSpecialAtomMatching = null;
    @Option(name = "bridgingRAllowed")
    private boolean bridgingRAllowed = false;
    @Option(name = "rLigandEqualityCheck")
    private boolean rLigandEqualityCheck = true;
    @Option(name = "hitOrdering")
    private int hitOrdering = 0;
    @Option(name = "ssrType")
    private SetOfSmallestRingsOption sSRType = SetOfSmallestRingsOption.SSSR;
    @Option(name = "checkSpHyb")
    private boolean checkSpHyb = false;

    /**
     * Creates options for the given search type.
     */
    public SearchOptions(int searchType) {
        this.searchType = searchType;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int value) {
        if (searchType != value) {
            searchType = value;
            dirty = true;
        }
    }

    /**
     * Sets the search type; the legacy entry of {@link LegacySearchOptionsModifier}.
     */
    void setSearchType0(int value) {
        setSearchType(value);
    }

    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Sets verbose search: the steps of the search are printed to standard error.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean areMonomersTransformed() {
        return monomersTransformed;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Whether undefined R atoms match a group of atoms (undefined R atom matching 2, 3 or 4).
     */
    public boolean isUndefinedRAtomMatchingGroup() {
        return undefinedRAtom == UNDEF_R_MATCHING_GROUP || undefinedRAtom == UNDEF_R_MATCHING_GROUP_H
                || undefinedRAtom == UNDEF_R_MATCHING_GROUP_H_EMPTY;
    }

    /**
     * Adds a comparator that must accept every matched atom and bond pair.
     */
    public void addUserComparator(MolComparator comparator) {
        userComparators.add(comparator);
        dirty = true;
    }

    public boolean hasUserComparators() {
        return !userComparators.isEmpty();
    }

    public List<MolComparator> getUserComparators() {
        return userComparators;
    }

    public ChemTermsFilterOption getChemTermsFilterOption() {
        return chemTermsFilterOption;
    }

    /**
     * Sets the Chem Terms filter expression; null removes the filter.
     */
    public void setChemTermsFilter(String filter) {
        chemTermsFilterOption = filter == null ? ChemTermsFilterOption.NULL
                : ChemTermsFilterOption.copyOf(chemTermsFilterOption).chemTermsFilter(filter).build();
        dirty = true;
    }

    public String getChemTermsFilter() {
        return chemTermsFilterOption.getChemTermsFilter();
    }

    /**
     * Returns the string form of the named option.
     * @throws IllegalArgumentException for an unknown option name
     */
    public String getOption(String name) {
        return new SearchOptionAccessor(this).getOption(name);
    }

    /**
     * Sets the named option from its string form.
     * @throws IllegalArgumentException for an unknown option name or value
     */
    public void setOption(String name, String value) {
        new SearchOptionAccessor(this).setOption(name, value);
    }

    /**
     * Sets options from a string of {@code name:value} pairs separated by spaces or commas.
     * @throws IllegalArgumentException for an unknown option or a pair without a value
     */
    public void setOptions(String options) {
        if (options == null) {
            return;
        }
        SearchOptionAccessor accessor = new SearchOptionAccessor(this);
        for (String pair : options.trim().split("[\\s,]+")) {
            if (pair.isEmpty()) {
                continue;
            }
            int colon = pair.indexOf(':');
            if (colon <= 0) {
                throw new IllegalArgumentException("Invalid search option: " + pair);
            }
            accessor.setOption(pair.substring(0, colon), pair.substring(colon + 1));
        }
    }

    /**
     * Lists the options that differ from the defaults of this search type, as {@code name:value}.
     */
    public ArrayList<String> toList() {
        ArrayList<String> ret = new ArrayList<>();
        fillOptionList(ret, new SearchOptions(searchType));
        return ret;
    }

    @Override
    public String toString() {
        return String.join(" ", toList());
    }

    /**
     * Adds to the list each option of this object whose value differs from the one in the given
     * defaults, skipping the search type and deprecated names.
     */
    protected void fillOptionList(List<String> list, SearchOptions defaults) {
        SearchOptionAccessor mine = new SearchOptionAccessor(this);
        SearchOptionAccessor theirs = new SearchOptionAccessor(defaults);
        List<String> names = new ArrayList<>();
        for (Option option : new SearchOptionDiscoverer(this).getAllOptions()) {
            if (!option.deprecated() && !option.name().equalsIgnoreCase("t")) {
                names.add(option.name());
            }
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        for (String name : names) {
            String value = mine.getOption(name);
            if (!Objects.equals(value, theirs.getOption(name))) {
                list.add(name + ":" + value);
            }
        }
    }

    /**
     * The user comparators are not serialized; a deserialized object starts with none.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        userComparators = new ArrayList<>();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SearchOptions so = (SearchOptions) super.clone();
        so.userComparators = new ArrayList<>(userComparators);
        return so;
    }

    /**
     * Copies all options, the search type, the user comparators and the dirty flag into the other
     * object.
     */
    public void clonecopy(SearchOptions other) {
        clonecopyOptions(other);
        other.searchType = searchType;
        other.userComparators = new ArrayList<>(userComparators);
        other.dirty = dirty;
    }

    /**
     * Copies the matching options, not the search type, into the other object.
     */
    public void clonecopyOptions(SearchOptions other) {
        other.stereoSearchType = stereoSearchType;
        other.stereoModel = stereoModel;
        other.chargeMatching = chargeMatching;
        other.isotopeMatching = isotopeMatching;
        other.radicalMatching = radicalMatching;
        other.hCountMatching = hCountMatching;
        other.implicitHMatching = implicitHMatching;
        other.vagueBondLevel = vagueBondLevel;
        other.exactBondMatching = exactBondMatching;
        other.exactQueryAtomMatching = exactQueryAtomMatching;
        other.tautomerSearch = tautomerSearch;
        other.orderSensitiveSearch = orderSensitiveSearch;
        other.verbose = verbose;
        other.undefinedRAtom = undefinedRAtom;
        other.keepQueryOrder = keepQueryOrder;
        other.ignoreTetrahedralStereo = ignoreTetrahedralStereo;
        other.ignoreDoubleBondStereo = ignoreDoubleBondStereo;
        other.ignoreAxialStereo = ignoreAxialStereo;
        other.ignoreSynAntiStereo = ignoreSynAntiStereo;
        other.ignoreCumuleneOrRingCisTransStereo = ignoreCumuleneOrRingCisTransStereo;
        other.doubleBondStereoMatchingMode = doubleBondStereoMatchingMode;
        other.timeoutLimitMilliseconds = timeoutLimitMilliseconds;
        other.throwExceptionOnTimeout = throwExceptionOnTimeout;
        other.homologyBroadTranslation = homologyBroadTranslation;
        other.homologyNarrowTranslation = homologyNarrowTranslation;
        other.polymerMatching = polymerMatching;
        other.copolymerMatching = copolymerMatching;
        other.mixSgroupMatching = mixSgroupMatching;
        other.endgroupMatching = endgroupMatching;
        other.attachedDataMatch = attachedDataMatch;
        other.attachedDataPrefixes = attachedDataPrefixes;
        other.valenceMatching = valenceMatching;
        other.exactSpecialAtomMatching = exactSpecialAtomMatching;
        other.bridgingRAllowed = bridgingRAllowed;
        other.rLigandEqualityCheck = rLigandEqualityCheck;
        other.hitOrdering = hitOrdering;
        other.sSRType = sSRType;
        other.checkSpHyb = checkSpHyb;
        other.chemTermsFilterOption = chemTermsFilterOption;
    }

    public int getStereoSearchType() {
        return stereoSearchType;
    }

    public void setStereoSearchType(int value) {
        if (stereoSearchType != value) {
            stereoSearchType = value;
            dirty = true;
        }
    }

    public int getStereoModel() {
        return stereoModel;
    }

    public void setStereoModel(int value) {
        if (stereoModel != value) {
            stereoModel = value;
            dirty = true;
        }
    }

    public int getChargeMatching() {
        return chargeMatching;
    }

    public void setChargeMatching(int value) {
        if (chargeMatching != value) {
            chargeMatching = value;
            dirty = true;
        }
    }

    public int getIsotopeMatching() {
        return isotopeMatching;
    }

    public void setIsotopeMatching(int value) {
        if (isotopeMatching != value) {
            isotopeMatching = value;
            dirty = true;
        }
    }

    public int getRadicalMatching() {
        return radicalMatching;
    }

    public void setRadicalMatching(int value) {
        if (radicalMatching != value) {
            radicalMatching = value;
            dirty = true;
        }
    }

    public int getHCountMatching() {
        return hCountMatching;
    }

    public void setHCountMatching(int value) {
        if (hCountMatching != value) {
            hCountMatching = value;
            dirty = true;
        }
    }

    public int getImplicitHMatching() {
        return implicitHMatching;
    }

    public void setImplicitHMatching(int value) {
        if (implicitHMatching != value) {
            implicitHMatching = value;
            dirty = true;
        }
    }

    public int getVagueBondLevel() {
        return vagueBondLevel;
    }

    public void setVagueBondLevel(int value) {
        if (vagueBondLevel != value) {
            vagueBondLevel = value;
            dirty = true;
        }
    }

    public boolean isExactBondMatching() {
        return exactBondMatching;
    }

    public void setExactBondMatching(boolean value) {
        if (exactBondMatching != value) {
            exactBondMatching = value;
            dirty = true;
        }
    }

    public boolean isExactQueryAtomMatching() {
        return exactQueryAtomMatching;
    }

    public void setExactQueryAtomMatching(boolean value) {
        if (exactQueryAtomMatching != value) {
            exactQueryAtomMatching = value;
            dirty = true;
        }
    }

    public int getTautomerSearch() {
        return tautomerSearch;
    }

    public void setTautomerSearch(int value) {
        if (tautomerSearch != value) {
            tautomerSearch = value;
            dirty = true;
        }
    }

    public boolean isOrderSensitiveSearch() {
        return orderSensitiveSearch;
    }

    public void setOrderSensitiveSearch(boolean value) {
        if (orderSensitiveSearch != value) {
            orderSensitiveSearch = value;
            dirty = true;
        }
    }

    public int getUndefinedRAtom() {
        return undefinedRAtom;
    }

    public void setUndefinedRAtom(int value) {
        if (undefinedRAtom != value) {
            undefinedRAtom = value;
            dirty = true;
        }
    }

    public boolean isKeepQueryOrder() {
        return keepQueryOrder;
    }

    public void setKeepQueryOrder(boolean value) {
        if (keepQueryOrder != value) {
            keepQueryOrder = value;
            dirty = true;
        }
    }

    public boolean isIgnoreTetrahedralStereo() {
        return ignoreTetrahedralStereo;
    }

    public void setIgnoreTetrahedralStereo(boolean value) {
        if (ignoreTetrahedralStereo != value) {
            ignoreTetrahedralStereo = value;
            dirty = true;
        }
    }

    public boolean isIgnoreDoubleBondStereo() {
        return ignoreDoubleBondStereo;
    }

    public void setIgnoreDoubleBondStereo(boolean value) {
        if (ignoreDoubleBondStereo != value) {
            ignoreDoubleBondStereo = value;
            dirty = true;
        }
    }

    public boolean isIgnoreAxialStereo() {
        return ignoreAxialStereo;
    }

    public void setIgnoreAxialStereo(boolean value) {
        if (ignoreAxialStereo != value) {
            ignoreAxialStereo = value;
            dirty = true;
        }
    }

    public boolean isIgnoreSynAntiStereo() {
        return ignoreSynAntiStereo;
    }

    public void setIgnoreSynAntiStereo(boolean value) {
        if (ignoreSynAntiStereo != value) {
            ignoreSynAntiStereo = value;
            dirty = true;
        }
    }

    public boolean isIgnoreCumuleneOrRingCisTransStereo() {
        return ignoreCumuleneOrRingCisTransStereo;
    }

    public void setIgnoreCumuleneOrRingCisTransStereo(boolean value) {
        if (ignoreCumuleneOrRingCisTransStereo != value) {
            ignoreCumuleneOrRingCisTransStereo = value;
            dirty = true;
        }
    }

    public int getDoubleBondStereoMatchingMode() {
        return doubleBondStereoMatchingMode;
    }

    public void setDoubleBondStereoMatchingMode(int value) {
        if (doubleBondStereoMatchingMode != value) {
            doubleBondStereoMatchingMode = value;
            dirty = true;
        }
    }

    public int getTimeoutLimitMilliseconds() {
        return timeoutLimitMilliseconds;
    }

    public void setTimeoutLimitMilliseconds(int value) {
        if (timeoutLimitMilliseconds != value) {
            timeoutLimitMilliseconds = value;
            dirty = true;
        }
    }

    public boolean isThrowExceptionOnTimeout() {
        return throwExceptionOnTimeout;
    }

    public void setThrowExceptionOnTimeout(boolean value) {
        if (throwExceptionOnTimeout != value) {
            throwExceptionOnTimeout = value;
            dirty = true;
        }
    }

    public HomologyTranslationOption getHomologyBroadTranslation() {
        return homologyBroadTranslation;
    }

    public void setHomologyBroadTranslation(HomologyTranslationOption value) {
        if (!Objects.equals(homologyBroadTranslation, value)) {
            homologyBroadTranslation = value;
            dirty = true;
        }
    }

    public HomologyTranslationOption getHomologyNarrowTranslation() {
        return homologyNarrowTranslation;
    }

    public void setHomologyNarrowTranslation(HomologyTranslationOption value) {
        if (!Objects.equals(homologyNarrowTranslation, value)) {
            homologyNarrowTranslation = value;
            dirty = true;
        }
    }

    public boolean isPolymerMatching() {
        return polymerMatching;
    }

    public void setPolymerMatching(boolean value) {
        if (polymerMatching != value) {
            polymerMatching = value;
            dirty = true;
        }
    }

    public boolean isCopolymerMatching() {
        return copolymerMatching;
    }

    public void setCopolymerMatching(boolean value) {
        if (copolymerMatching != value) {
            copolymerMatching = value;
            dirty = true;
        }
    }

    public boolean isMixSgroupMatching() {
        return mixSgroupMatching;
    }

    public void setMixSgroupMatching(boolean value) {
        if (mixSgroupMatching != value) {
            mixSgroupMatching = value;
            dirty = true;
        }
    }

    public boolean isEndgroupMatching() {
        return endgroupMatching;
    }

    public void setEndgroupMatching(boolean value) {
        if (endgroupMatching != value) {
            endgroupMatching = value;
            dirty = true;
        }
    }

    public int getAttachedDataMatch() {
        return attachedDataMatch;
    }

    public void setAttachedDataMatch(int value) {
        if (attachedDataMatch != value) {
            attachedDataMatch = value;
            dirty = true;
        }
    }

    public String getAttachedDataPrefixes() {
        return attachedDataPrefixes;
    }

    public void setAttachedDataPrefixes(String value) {
        if (!Objects.equals(attachedDataPrefixes, value)) {
            attachedDataPrefixes = value;
            dirty = true;
        }
    }

    public boolean isValenceMatching() {
        return valenceMatching;
    }

    public void setValenceMatching(boolean value) {
        if (valenceMatching != value) {
            valenceMatching = value;
            dirty = true;
        }
    }

    public String getExactSpecialAtomMatching() {
        return exactSpecialAtomMatching;
    }

    public void setExactSpecialAtomMatching(String value) {
        if (!Objects.equals(exactSpecialAtomMatching, value)) {
            exactSpecialAtomMatching = value;
            dirty = true;
        }
    }

    public boolean isBridgingRAllowed() {
        return bridgingRAllowed;
    }

    public void setBridgingRAllowed(boolean value) {
        if (bridgingRAllowed != value) {
            bridgingRAllowed = value;
            dirty = true;
        }
    }

    public boolean getRLigandEqualityCheck() {
        return rLigandEqualityCheck;
    }

    public void setRLigandEqualityCheck(boolean value) {
        if (rLigandEqualityCheck != value) {
            rLigandEqualityCheck = value;
            dirty = true;
        }
    }

    public int getHitOrdering() {
        return hitOrdering;
    }

    public void setHitOrdering(int value) {
        if (hitOrdering != value) {
            hitOrdering = value;
            dirty = true;
        }
    }

    public SetOfSmallestRingsOption getSSRType() {
        return sSRType;
    }

    public void setSSRType(SetOfSmallestRingsOption value) {
        if (!Objects.equals(sSRType, value)) {
            sSRType = value;
            dirty = true;
        }
    }

    public boolean getCheckSpHyb() {
        return checkSpHyb;
    }

    public void setCheckSpHyb(boolean value) {
        if (checkSpHyb != value) {
            checkSpHyb = value;
            dirty = true;
        }
    }
}

/*
 * Holds the settings of one molecular search pipeline: its own MolSearchOptions instance, a common
 * transformer plus separate sub and super transformers, a pre-match matcher, hit mode, time limit
 * and several tautomer flags. Most of the tautomer checks go through
 * getTautomerSearchTransformationMode, which reads the tautomer search value, the search type and
 * the tautomer sub-modes from the options and yields a mode or null. The other is/should methods
 * combine that result with the flags. Settings are changed through public fields and setters.
 */
package beldetia.sss.search.pipeline;

import beldetia.sss.SearchTypeUtils;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.PreMatchMatcher;
import beldetia.sss.search.options.TautomerTransformationMode;
import beldetia.sss.search.options.semantics.FormatDependentSearchSemanticsFactory;
import beldetia.sss.search.options.semantics.SearchSemanticsFactory;
import beldetia.sss.search.timeout.TimeLimit;

import com.beldetia.search.transformation.Transformer;
import com.beldetia.search.transformation.transformers.ChainedTransformer;

public class SearchSettings {
    public enum SearchHitMode { MATCHING, HITS }

    private MolSearchOptions searchOptions;
    /**
     * This is only the stored flag; isOrigTargetMayBeMarkush also checks it against the tautomer
     * mode, so the getter is not a plain read.
     */
    private boolean isOrigTargetMayBeMarkush = true;
    public boolean keepUndefRgroupOrder = false;
    public String  licenseEnvironment = "";
    /**
     * All three transformers start as ChainedTransformer.EMPTY_TRANSFORMER, so the chains built by
     * getSubTransformer and getSuperTransformer have both parts set even when no setter was
     * called.
     */
    private Transformer commonTransformer = ChainedTransformer.EMPTY_TRANSFORMER;
    private Transformer subTransformer = ChainedTransformer.EMPTY_TRANSFORMER;
    private Transformer superTransformer = ChainedTransformer.EMPTY_TRANSFORMER;
    public PreMatchMatcher preMatcher = new PreMatchMatcher();
    /**
     * Null until a caller assigns it; toString then prints "null".
     */
    public SearchHitMode searchHitMode = null;
    public TimeLimit timeLimit;
    /**
     * When false, shouldUseAromaticityMatcher returns false without looking at the options.
     */
    private boolean aromaticityCheckInTautomerMatch = true;
    // targetIsTautomerDecorated shows whether there is a need to decorate target at the beginning of the search.
    public boolean targetIsTautomerDecorated;
    /**
     * Defaults to 4; in this class it is only copied, printed and returned by
     * getGenericTautomerPathLength.
     */
    public int genericTautomerPathLength = 4;
    public SearchSemanticsFactory searchSemanticsFactory = FormatDependentSearchSemanticsFactory.INSTANCE;
    
    /** copy constructor */
    public SearchSettings(SearchSettings settings) {
        // These are plain reference assignments, so the transformers, preMatcher, timeLimit and
        // searchSemanticsFactory are shared between the copy and the original. Only the options go
        // through setSearchOptions and get a new instance.
        this.isOrigTargetMayBeMarkush  = settings.isOrigTargetMayBeMarkush;
        this.keepUndefRgroupOrder      = settings.keepUndefRgroupOrder;
        this.licenseEnvironment        = settings.licenseEnvironment;
        this.commonTransformer         = settings.commonTransformer;
        this.superTransformer          = settings.superTransformer;
        this.subTransformer            = settings.subTransformer;
        this.preMatcher                = settings.preMatcher;
        this.searchHitMode             = settings.searchHitMode;
        this.timeLimit                 = settings.timeLimit;
        this.aromaticityCheckInTautomerMatch = settings.aromaticityCheckInTautomerMatch;
        this.targetIsTautomerDecorated = settings.targetIsTautomerDecorated;
        this.genericTautomerPathLength = settings.genericTautomerPathLength;
        this.searchSemanticsFactory = settings.searchSemanticsFactory;
        this.setSearchOptions(settings.searchOptions);
    }
    
    public SearchSettings(MolSearchOptions searchOptionsParam) {
        // Goes through setSearchOptions, so this object holds a new MolSearchOptions rather than
        // the argument itself.
        this.setSearchOptions(searchOptionsParam);
    }
    
    public SearchSettings() {
        searchOptions = new MolSearchOptions(2);
    }
    
    /**
     * Unlike the single-argument constructor, this stores the given options object itself, so the
     * caller and these settings share it. The transformer becomes the common part of both chains.
     */
    public SearchSettings(Transformer transformerParam, MolSearchOptions searchOptionsParam) {
        this.setCommonTransformer(transformerParam);
        this.searchOptions = searchOptionsParam;
    }

    public void setSearchOptions(MolSearchOptions searchOptionsParam) {
        // Always allocates a new MolSearchOptions(2) and lets the argument's clonecopy fill it; a
        // null argument fails at the clonecopy call.
        searchOptions = new MolSearchOptions(2);
        searchOptionsParam.clonecopy(searchOptions);
    }

    public MolSearchOptions getSearchOptions() {
        return searchOptions;
    }

    private Transformer getCommonTransformer() {
        return commonTransformer;
    }

    public void setCommonTransformer(Transformer transformer) {
        this.commonTransformer = transformer;
    }
    
    public void setSubTransformer(Transformer transformer) {
        this.subTransformer = transformer;
    }
    
    public void setSuperTransformer(Transformer transformer) {
        this.superTransformer = transformer;
    }

    public ChainedTransformer getSubTransformer() {
        // Builds a new ChainedTransformer on every call, passing the sub transformer first and the
        // common transformer second.
        return new ChainedTransformer(subTransformer, getCommonTransformer());
    }

    public ChainedTransformer getSuperTransformer() {
        return new ChainedTransformer(superTransformer, getCommonTransformer());
    }
    
    public TautomerTransformationMode getTautomerSearchTransformationMode() {
    	// The checks run in order. A non-tautomer search gives null. Search type 2 with generic
    	// tautomers enabled gives NORMAL_GENERIC or GENERIC, depending on isNormal. An equality
    	// search type takes its mode from the tautomer equality mode. Anything else gives null.
    	// Example: tautomer search 3, type 2, generic enabled and not normal yields GENERIC.
    	boolean tautomerSearch = isTautomerSearchType();
    	
    	if (!tautomerSearch) {
    		return null;
    	}
    	else if (searchOptions.getSearchType() == 2
    	        && searchOptions.getTautomerSubstructureMode().isEnableGenericTautomerInSSS()) {
    		
    	    if (searchOptions.getTautomerSubstructureMode().isNormal()) {
    	        return TautomerTransformationMode.NORMAL_GENERIC;
    	    }
    	    else {
    	        return TautomerTransformationMode.GENERIC;
    	    }
    	}
    	else if (SearchTypeUtils.isEqualitySearch(searchOptions.getSearchType())) {
            return searchOptions.getTautomerEqualityMode().getTautomerTransformationMode();
        }
        else {
        	return null;
        }
	}
    
    private boolean isTautomerSearchType() {
    	// Only tautomer search values 1 and 3 count; any other value makes
    	// getTautomerSearchTransformationMode return null.
    	boolean tautomerSearch = searchOptions.getTautomerSearch() == 1 ||
    	                         searchOptions.getTautomerSearch() == 3;
    	return tautomerSearch;
	}

	public boolean isTautomerSearchWithDataSGroup() {
        TautomerTransformationMode tautomerTransformationMode = this.getTautomerSearchTransformationMode();
        // This is the same test as isTautomerUsedForTarget: true exactly when a mode is resolved.
        return tautomerTransformationMode != null;
    }
	
    public boolean isTautomerEnumerationNeeded() {
    	TautomerTransformationMode tautomerTransformationMode = this.getTautomerSearchTransformationMode();
    	
        // Requires a tautomer search value of 1 or 3. Within that, enumeration is needed either
        // when no mode is resolved, such as a search type that matches neither branch above, or
        // when the resolved mode asks for it.
        return isTautomerSearchType() && (tautomerTransformationMode == null || 
        		tautomerTransformationMode.isEnumerationNeeded());
	}
    
    /** This method returns false in case of substructure search */
    public boolean isTautomerUsedForQuery() {
        // Needs both a resolved mode and an equality search type.
        return this.isTautomerUsedForTarget() && 
        		SearchTypeUtils.isEqualitySearch(searchOptions.getSearchType());
    }

    public boolean isTautomerUsedForTarget() {
    	TautomerTransformationMode tautomerTransformationMode = this.getTautomerSearchTransformationMode();
        return tautomerTransformationMode != null;
    }

    public boolean isRegionalizedElectronMatching() {
        // Only types 2, 5 and 7 qualify. For types 5 and 7 a mode can come only from the equality
        // branch, because the generic branch requires type 2.
        if (searchOptions.getSearchType() != 2 && 
            searchOptions.getSearchType() != 5 &&
            searchOptions.getSearchType() != 7) {

            return false;
        }

        return isRegionalizedElectronMatchingCompatible() && 
                searchOptions.getTautomerSubstructureMode().isEnableGenericTautomerInSSS();
    }

    public boolean isRegionalizedElectronMatchingCompatible() {
        TautomerTransformationMode tautomerTransformationMode = this.getTautomerSearchTransformationMode();

        return tautomerTransformationMode != null && tautomerTransformationMode.isRegionalizedMatchingCompatible();
    }

    public boolean shouldUseAromaticityMatcher() {
        if (!aromaticityCheckInTautomerMatch) {
            return false;
        }

        TautomerTransformationMode tautomerTransformationMode = this.getTautomerSearchTransformationMode();

        // NORMAL_CANONICAL never comes from the type-2 generic branch, which yields only
        // NORMAL_GENERIC or GENERIC. A true result therefore needs the equality branch together
        // with the generic flag.
        return searchOptions.getTautomerSubstructureMode().isEnableGenericTautomerInSSS() 
                && TautomerTransformationMode.NORMAL_CANONICAL == tautomerTransformationMode;
    }
    
    public boolean isTautomerDecorationUsed() {
        TautomerTransformationMode tautomerTransformationMode = this.getTautomerSearchTransformationMode();
    
        // Needs both a resolved mode and the generic flag, whatever the search type.
        return tautomerTransformationMode != null &&
                        searchOptions.getTautomerSubstructureMode().isEnableGenericTautomerInSSS();
    }

    /**
     * Returns true if decoration is necessary.
     * */
    public boolean isTargetTautomerDecorationNeeded() {
        // Once targetIsTautomerDecorated is set to true, this stays false even while decoration is
        // in use.
        return !targetIsTautomerDecorated && isTautomerDecorationUsed();
    }

    public boolean isTautomerSubstructureSearch() {
        TautomerTransformationMode tautomerTransformationMode = this.getTautomerSearchTransformationMode();
        // The mode may come from either branch; only the search type value 2 is checked here.
        return tautomerTransformationMode != null && searchOptions.getSearchType() == 2;
    }

    public int getGenericTautomerPathLength() {
        return genericTautomerPathLength;
    }

    public boolean isAromaticityCheckInTautomerMatch() {
        return aromaticityCheckInTautomerMatch;
    }

    public void setAromaticityCheckInTautomerMatch(boolean checkAromaticity) {
        this.aromaticityCheckInTautomerMatch = checkAromaticity;
    }

    public boolean isOrigTargetMayBeMarkush() {
        // markush targets are not searched if the tautomer transformation is markush
        if (this.isOrigTargetMayBeMarkush) {
            TautomerTransformationMode tautomerTransformationMode = this.getTautomerSearchTransformationMode();
            
            // A null mode, meaning no tautomer search, keeps the stored true.
            return tautomerTransformationMode == null || !tautomerTransformationMode.isMarkush();
        }
        else {
            return false;
        }
    }

    public void setOrigTargetMayBeMarkush(boolean isOrigTargetMayBeMarkush) {
        this.isOrigTargetMayBeMarkush = isOrigTargetMayBeMarkush;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("searchoptions: ").append(searchOptions);
        
        // These two flags are printed only when they differ from their defaults; the fields after
        // them are always printed.
        if (!isOrigTargetMayBeMarkush) {
            sb.append(";isOrigTargetMayBeMarkush:n");
        }
        
        if (keepUndefRgroupOrder) {
            sb.append(";keepUndefRgroupOrder:y");
        }
        
        sb.append(";targetIsTautomerDecorated:").append(targetIsTautomerDecorated ? 'y' : 'n');
        sb.append(";genericTautomerPathLength:").append(genericTautomerPathLength);
        sb.append(";searchHitMode:").append(searchHitMode);
        sb.append(";commonTransformer:").append(commonTransformer);
        sb.append(";subTransformer:").append(subTransformer);
        sb.append(";superTransformer:").append(superTransformer);
        sb.append(";searchSemanticsFactory:").append(searchSemanticsFactory);
        
        return sb.toString();
    }
}

package beldetia.standardizer.concurrent;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>A structurized result object containing the information about a standardization.
 * The result of standardization contains the following: 
 * <ul>
 * <li>Original molecule before standardization</li>
 * <li>Standardized molecule</li>
 * <li>List of changes during the standardization</li>
 * <li>List of appliedActions</li>
 * </ul></p>
 * 
 */
@PublicApi
public class StandardizerResult {
    /**
     * Standardized is the same object the worker passed in and changed in place; original is a
     * clone taken before standardization.
     */
    private final Molecule original;
    private final Molecule standardized;
    
    private final Exception occurredException;
    private final List<StandardizerAction> appliedActions;
    private final List<Changes> changeList;
    
    /**
     * Filled lazily on the first call and cached afterwards.
     */
    private Map<StandardizerAction, Changes> changeMap;
    
    public StandardizerResult(Molecule original, Molecule standardized, List<Changes> changeList, List<StandardizerAction> appliedActions) {
    	this.original = original;
    	this.standardized = standardized;
    	this.appliedActions = appliedActions;
    	this.changeList = changeList;
    	occurredException = null;
    }

    /**
     * Constructor for result without changeList (with appliedActions)
     * 
     * @param original input molecule before standardization
     * @param standardized molecule after standardized 
     * @param appliedActions list of applied StandardizerAction
     */
    public StandardizerResult(Molecule original, Molecule standardized, List<StandardizerAction> appliedActions){
        this.original = original;
        this.standardized = standardized;
        this.appliedActions = appliedActions;
        this.changeList = null;
        occurredException = null;
    }

    /**
     * Constructor for error message
     * 
     * @param original input molecule
     * @param exception the occurred standardization exception
     */
    public StandardizerResult(Molecule original, Exception exception){
        this.original = original;
        this.standardized = null;
        this.appliedActions = null;
        this.changeList = null;
        occurredException = exception;
    }

    /**
     * 
     * @return original molecule before standardization
     */
    public Molecule getOriginal() {
        return original;
    }
    /**
     * 
     * @return standardized molecule 
     */
    public Molecule getStandardized() {
        return standardized;
    }
    /**
     * 
     * @return list of applied StandardizerAction
     */
    public List<StandardizerAction> getAppliedActions() {
        // Error results have null lists, so this copy and getChangeList throw NullPointerException
        // for them; getChangeList also throws when changes were not saved.
        return new ArrayList<>(appliedActions);
    }
    
    /**
     * 
     * @return list of applied changes
     */
    public List<Changes> getChangeList() {
		return new ArrayList<>(changeList);
	}
    
    /**
     * 
     * @return new to old atom map
     */
    public int[] getNewToOldMap() {
    	// Depends on changeList, so both atom maps need a result created with a saved change list.
    	return Changes.newToOld(changeList, standardized);
    }
    
    /**
     * 
     * @return old to new atom map
     */
    public int[] getOldToNewMap() {
    	return Changes.oldToNew(changeList, standardized);
    }
    
    public Map<StandardizerAction, Changes> getChangeMap() {
    	if(changeMap == null){
    		changeMap = new LinkedHashMap<>();
    		// Keeps the applied-action order. When several changes belong to one action, the last
    		// one wins; an action with no change maps to null.
    		for(StandardizerAction a : appliedActions) {
    			Changes ch = null;
    			for(Changes b : changeList) {
    				if(b.getAction().equals(a)) {
    					ch = b;
    				}
    			}
    			changeMap.put(a, ch);
    		}
    	}
    	return changeMap;
    }
    
    /**
     * 
     * @return occurred exception
     */
    public Exception getOccurredException() {
        return occurredException;
    }
    
    /**
     * If {@code true} the standardization of the current molecule failed.
     */
    public boolean isExceptionOccurred() {
        return occurredException != null;
    }
}

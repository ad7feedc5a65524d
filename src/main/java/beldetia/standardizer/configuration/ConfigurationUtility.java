package beldetia.standardizer.configuration;

import beldetia.standardizer.StandardizerAction;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.List;

/**
 * Utility functions for {@link StandardizerConfiguration}.
 */
@PublicApi
public class ConfigurationUtility {
    
    /**
     * Final cleaning action's Action ID.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static final String FINAL_CLEAN_ID = "FINAL_CLEAN";
    
    /**
     * Removes actions from the configuration which does not belong to the
     * specified group.
     * 
     * @param configuration StandardizerConfiguration
     * @param groups group names
     */
    public static void filterGroups(StandardizerConfiguration configuration, String[] groups) {
        // The list of kept actions is taken first, and the loop walks over a copy from
        // getActions(). Because of that copy, removing actions inside the loop does not cause a
        // ConcurrentModificationException.
        List<StandardizerAction> actions = configuration.getActions(groups);
        for (StandardizerAction action : configuration.getActions()) {
            // Actions without any group assignment are always part of the kept list, so this
            // filter never removes them.
            if (!actions.contains(action)) {
                configuration.removeAction(action);
            }
        }
    }
    
    /**
     * @deprecated No longer used
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static void setFinalClean(StandardizerConfiguration configuration) throws IllegalArgumentException {
    }
    
    /**
     * @deprecated No longer used
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static void setFinalClean(StandardizerConfiguration configuration, int dim) throws IllegalArgumentException {
    }
    
    /**
     * @deprecated No longer used
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static void setFinalClean(StandardizerConfiguration configuration, int dim, boolean partial) throws IllegalArgumentException {
    }

}

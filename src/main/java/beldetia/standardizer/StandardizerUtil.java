package beldetia.standardizer;

import beldetia.standardizer.advancedactions.Clean2DAction;
import beldetia.standardizer.advancedactions.Clean3DAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerActionStringReader;
import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for the standardizer.
 */
@PublicApi
public class StandardizerUtil {

    /**
     * Add the tasks of the inactiveTasks configuration to the inactive list.
     * Tasks of the inactiveTasks configuration can be given in action string
     * or in xml format. The tasks already in the standardizer's configuration 
     * will be in addition added to the inactive list.
     *
     * @param stan standardizer
     * @param inactiveTasks comma-separated string of tasks
     */
    public static boolean addInactiveTasks(Standardizer stan, String inactiveTasks) throws IllegalArgumentException {
        boolean applied = false;
        // Only actions already in the standardizer's configuration are touched; a parsed task with
        // no matching class there is ignored, so the return value is false when nothing matched.
        for (StandardizerAction a1 : collectActions(stan.getConfiguration(), initializeReader(inactiveTasks).getConfiguration())) {
            applied = true;
            a1.setActive(false);
        }
        return applied;
    }

    /**
     * Removes the tasks of the inactiveTasks configuration from the inactive list.
     * Tasks of the inactiveTasks configuration can be given in action string
     * or in xml format.
     *
     * @param stan standardizer
     * @param inactiveTasks comma-separated string of tasks
     */
    public static boolean removeInactiveTasks(Standardizer stan, String inactiveTasks) throws IllegalArgumentException {
        boolean applied = false;
        // Same matching as addInactiveTasks; returns true if at least one configured action was
        // reactivated.
        for (StandardizerAction a1 : collectActions(stan.getConfiguration(), initializeReader(inactiveTasks).getConfiguration())) {
            applied = true;
            a1.setActive(true);
        }
        return applied;
    }

    /**
     * Sets tasks of the inactiveTasks configuration to the inactive list.
     * Tasks of the inactiveTasks configuration can be given in action string
     * or in xml format.
     *
     * @param stan standardizer
     * @param inactiveTasks comma-separated string of tasks
     */
    public static void setInactiveTasks(Standardizer stan, String inactiveTasks) {
        // All actions are reset to active first, then the matched actions are deactivated.
        List<StandardizerAction> matched = collectActions(stan.getConfiguration(), initializeReader(inactiveTasks).getConfiguration());
        clearInactiveTasks(stan);
        for (StandardizerAction a1 : matched) {
            a1.setActive(false);
        }
    }

    /**
     * Sets all tasks of standardizer to active.
     * @param stan standardizer
     */
    public static void clearInactiveTasks(Standardizer stan) {
        // Reactivates every configured action, undoing any earlier inactive settings.
        for (StandardizerAction a1 : stan.getConfiguration().getActions()) {
            a1.setActive(true);
        }
    }

    /**
     * Matching is by exact runtime class, not by parameters: two configured actions of the same
     * class both match one parsed task.
     */
    private static List<StandardizerAction> collectActions(StandardizerConfiguration config, StandardizerConfiguration config2) {
        List<StandardizerAction> ret = new ArrayList<StandardizerAction>();
        for (StandardizerAction a1 : config.getActions()) {
            for (StandardizerAction a2 : config2.getActions()) {
                // The contains check keeps each configured action at most once even when several
                // parsed tasks share its class.
                if (!ret.contains(a1)) {
                    boolean b = a1.getClass().equals(a2.getClass());
                    if (b) {
                        ret.add(a1);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Chooses the XML reader or the action string reader from the leading text of the string; a
     * null string fails in isXML.
     */
    public static StandardizerConfigurationReader initializeReader(String configurationString) {
        StandardizerConfigurationReader stokenizer = null;
        if (!StandardizerUtil.isXML(configurationString)) {
            stokenizer = new StandardizerActionStringReader(configurationString);
        } else {
            // The bytes use the platform default charset, so non-ASCII XML content depends on that
            // setting.
            stokenizer = new StandardizerXMLReader(new ByteArrayInputStream(configurationString.getBytes()));
        }
        return stokenizer;
    }

    private static boolean isXML(String config) {
        // Leading whitespace is ignored before checking the prefixes; anything else, including
        // other XML roots, is read as an action string.
        config = config.trim();
        return (config.startsWith("<?xml") || config.startsWith("<?XML") || config.startsWith("<Standardizer") || config.startsWith("<!--"));
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean isLastTaskClean(Standardizer standardizer) {
        List<StandardizerAction> config = standardizer.getConfiguration().getActions();
        if (!config.isEmpty()) {
            // Only the very last configured action is checked, whether or not it is active.
            return ((config.get(config.size() - 1) instanceof Clean2DAction) || (config.get(config.size() - 1) instanceof Clean3DAction)) ? true : false;
        }
        return false;
    }

    /**
     * Templates are given only to template-based 2D clean actions that have none yet; existing
     * non-empty templates are kept.
     */
    public static void setCleanTemplates(Standardizer standardizer, Molecule[] templates) {
        for (StandardizerAction a : standardizer.getConfiguration().getActions()) {
            if (a instanceof Clean2DAction) {
                Clean2DAction claction = (Clean2DAction) a;
                if (Clean2DAction.Type.TEMPLATEBASED.equals(claction.getType())) {
                    if (claction.getTemplates() == null || claction.getTemplates().length == 0) {
                        claction.setTemplates(templates);
                    }
                }
            }
        }
    }
}

/*
 * Turns a string of action entries separated by ".." into a StandardizerConfiguration. The
 * constructor builds a lookup from every action-string token of the factory's available actions to
 * that action's class name. getConfiguration then splits the string and strips an optional
 * "{g1,g2}" group prefix from each entry. It lowercases the name before the first ":", parses the
 * colon-separated parameters after it and rewrites legacy names. Known names are built by the
 * factory from the class name; unknown ones become a TransformAction over the whole entry. setPath
 * has effect only if called before getConfiguration.
 */
package beldetia.standardizer.configuration.reader;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.StandardizerLogger;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.advancedactions.TransformAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates a StandardizerConfiguration from an action string.
 *
 */
@PublicApi
public class StandardizerActionStringReader implements StandardizerConfigurationReader {

    /**
     * Token to fully qualified action class name; built once at construction, so later changes to
     * the factory's action list are not seen. A token declared by two actions keeps the class seen
     * last.
     */
    private Map<String, String> actionStringMap;
    /*String map of standardizer actions */

    //parser and formatter settings:
    /*parameter separator for parse / export*/
    public static final String PARAM_SEPARATOR = ":";
    /*entry separator for parse*/
    public static final String ENTRY_SEPARATOR = "\\.\\.";
    /*key-value separator for parse / export*/
    public static final String KEY_VALUE_SEPARATOR = "=";
    //Custom groups
    public static final String GROUP_START_TOKEN = "{";
    /**
     * Found with indexOf, so the first "}" in an entry always closes the group list.
     */
    public static final String GROUP_END_TOKEN = "}";
    /**
     * Passed to String.split as a regex; "," has no special meaning there.
     */
    public static final String GROUP_SEPARATOR = ",";
    /**
     * Null or empty yields an empty configuration.
     */
    private final String configString;
    /**
     * Not final because getConfiguration replaces a null factory before building actions.
     */
    private StandardizerActionFactory factory;
    /**
     * Stays null until setPath; while null no "configPath" parameter is added.
     */
    private String path;

    private static final Logger logger = StandardizerLogger.getLogger();

    /**
     *
     * @param configString action string
     */
    public StandardizerActionStringReader(final String configString) {
        this(configString, new StandardizerActionFactory());
    }

    public StandardizerActionStringReader(final String configString, final StandardizerActionFactory factory) {
        this.factory = factory;
        this.configString = configString;
        // Uses the argument rather than the field, so the lookup comes from the factory passed in
        // here.
        initializeMap(factory);
    }

    /**
     * Init the action string map with the factory provided actions.
     *
     * @param factory
     */
    private void initializeMap(final StandardizerActionFactory factory) {
        actionStringMap = new HashMap<String, String>();
        for (StandardizerAction action : factory.getAvailableStandardizerActions()) {
            for (String token : action.getDescriptor().getActionStringTokens()) {
                // Skipping null and empty tokens keeps an entry with an empty name from matching
                // an action by accident.
                if (token != null && token.length() > 0) {
                    // Stores only the class name; the factory creates a fresh action per entry in
                    // getStandardizerAction.
                    actionStringMap.put(token, action.getClass().getName());
                }
            }
        }
    }

    @Override
    public StandardizerConfiguration getConfiguration() {
        StandardizerConfiguration configuration = new StandardizerConfiguration();
        if (configString != null && !configString.isEmpty()) {
            if (factory == null) {
                factory = new StandardizerActionFactory();
            }
            // ENTRY_SEPARATOR is a regex for a literal "..", so "clean:3..sgroups:expand" gives
            // "clean:3" and "sgroups:expand".
            final String [] actionStrings = configString.split(ENTRY_SEPARATOR);
            for (String actionString : actionStrings) {
                String element = actionString;
                List<String> groups = new ArrayList<String>();
                // Returns true only for a "{" prefix with no closing "}"; such an entry becomes an
                // InvalidStandardizerAction and is not added to any group.
                boolean invalid = parseGroups(element, groups);
                if (!groups.isEmpty()) {
                    // Drops everything up to the first "}", so "{a, b}clean:3" leaves "clean:3"
                    // with groups [a, b].
                    element = element.substring(element.indexOf(GROUP_END_TOKEN) + 1);
                }

                if (invalid) {
                    configuration.addAction(new InvalidStandardizerAction("Invalid action string entry: " + actionString));
                } else {// real parsing here
                    int firstColon = element.indexOf(PARAM_SEPARATOR);
                    // "clean:dim=3" gives "clean"; an entry without a colon is taken whole as the
                    // name.
                    String actionName = firstColon >= 0 ? element.substring(0, firstColon) : element;
                    actionName = actionName.toLowerCase();
                    // Parameters are read from the stripped element, the same string that
                    // firstColon indexes into.
                    Map<String, String> params = parseParameters(element, firstColon);
                    // Rewritten before lookup, so legacy names such as "clean" or "sgroups"
                    // resolve to their current tokens.
                    actionName = getBackwardCompatibleActionName(actionName, params);
                    StandardizerAction action = null;
                    // The transform receives the element with its parameters, not only the name.
                    if (!actionStringMap.containsKey(actionName)) { //unknown token: treated as a transform
                        action = getTransformAction(element);
                        configuration.addAction(action);
                    } else {
                        action = getStandardizerAction(factory, actionName, params);
                        configuration.addAction(action);
                    }

                    if (!groups.isEmpty()) {
                        // Applies to transform actions too, since both branches assign action.
                        configuration.addActionToGroups(groups, action);
                    }
                }
            }
            // A new configuration is built on each call, so calling twice parses the string again.
            return configuration;
        } else {
            return configuration;
        }
    }

    private String getBackwardCompatibleActionName(String actionName, Map<String, String> params) {
        // Because of the outer "||", an "rgroups" flag selects removergroupdefinitions whatever
        // the action name, e.g. "foo:rgroups".
        if ((("removal".equals(actionName) || "keepone".equals(actionName))
                && ("rgroups".equalsIgnoreCase(params.get("method"))
                    || "rgroups".equalsIgnoreCase(params.get("measure"))))
                || params.containsKey("rgroups")) {
            actionName = "removergroupdefinitions";

        } else if ("absolutestereo".equals(actionName)) {
            final String act = params.get("act");
            final String type = params.get("type");
            if ("clear".equalsIgnoreCase(act) || "clear".equalsIgnoreCase(type)
                    || params.containsKey("clear") || params.containsKey("remove")) {
                // Any one of act=clear, type=clear, a "clear" flag or a "remove" flag selects
                // removal; "absolutestereo" alone sets.
                actionName = "removeabsolutestereo";
            } else {
                actionName = "setabsolutestereo";
            }
        } else if ("clean".equals(actionName)) {
            // dim=3 or the flag "3" ("clean:3") selects clean3d; otherwise it falls back to clean2d.
            if ("3".equalsIgnoreCase(params.get("dim")) || params.containsKey("3")) {
                actionName = "clean3d";
            } else {
                actionName = "clean2d";
            }
        } else if ("sgroups".equals(actionName)) {
            String act = params.get("act");
            if ("expand".equalsIgnoreCase(act) || params.containsKey("expand")) {
                actionName = "expandsgroups";
            } else if ("ungroup".equalsIgnoreCase(act) || params.containsKey("ungroup")) {
                actionName = "ungroupsgroups";
            } else {
                // "sgroups" with no recognised act or flag contracts.
                actionName = "contractsgroups";
            }
        }
        return actionName;
    }

    /**
     * Splits the parameter part of the action string (after the first colon)
     * into parameter entries.
     *
     * @param actionString
     * @param firstColon
     * @return the parameter entries
     */
    private List<String> getParameterEntries(String actionString, int firstColon) {

        // Consumes one entry per loop pass from the text after the first colon, keeping quoted
        // colons inside their entry. Traced: "a:key='x:y':b" gives "a", "key='x:y'" and "b";
        // "a::b" gives "a", "" and "b".
        List<String> result = new ArrayList<String>();

        // No colon means no parameters.
        if (firstColon < 0) {
            return result;
        }

        String paramString = actionString.substring(firstColon + 1);
        while (!paramString.isEmpty()) {
            // Removes the colon that the simple-entry branch leaves at the front of the remainder.
            if (paramString.startsWith(PARAM_SEPARATOR)) {
                paramString = paramString.substring(1);
            }
            if (paramString.startsWith("\'")) { //first item is directly within quotes
                final int endIndex = paramString.indexOf('\'', 1);
                if (endIndex < 0) {
                    // Not caught in getConfiguration, so an unterminated quote aborts the whole
                    // parse.
                    throw new IllegalArgumentException(
                            "Missing tailing ' character in the action string.");
                }
                // A leading quoted item such as "'x:y'" is stored without its quotes as "x:y".
                result.add(paramString.substring(1, endIndex)); //add item between quotes (excluding)
                if (paramString.length() > endIndex + 1) {
                    paramString = paramString.substring(endIndex + 1);
                } else {
                    paramString = "";
                }
                continue;
            }

            final int nextQuote = paramString.indexOf('\'');
            final int nextEntry = paramString.indexOf(':');
            // A quote before the next colon marks a quoted value like key='a:b', read up to its
            // closing quote rather than the colon.
            if (nextQuote >= 0 && nextQuote < nextEntry) { //there is a preceding element before the quote
                final int endIndex = paramString.indexOf('\'', nextQuote + 1);
                if (endIndex < 0) {
                    throw new IllegalArgumentException(
                            "Missing tailing ' character in the action string.");
                }
                result.add(paramString.substring(0, endIndex + 1)); //add item with quotes (something='value')
                if (paramString.length() > endIndex + 1) {
                    paramString = paramString.substring(endIndex + 1);
                } else {
                    paramString = "";
                }
            } else {
                if (nextEntry >= 0) {//simple parameter entry no quotes
                    result.add(paramString.substring(0, nextEntry));
                    // Keeps the colon at the front of the remainder; the next pass strips it.
                    if (paramString.length() > nextEntry) {
                        paramString = paramString.substring(nextEntry);
                    } else {
                        paramString = "";
                    }
                } else { //last item
                    result.add(paramString);
                    paramString = "";
                }
            }
        }
        return result;
    }

    /**
     * Turns entries into a map: "Dim='3'" becomes dim -> 3, while a bare entry such as "clear"
     * becomes the key clear with a null value. Only keys written as key=value are lowercased.
     */
    private Map<String, String> parseParameters(String actionString, int firstColon) {
        final Map<String, String> params = new HashMap<String, String>();
        List<String> entries = getParameterEntries(actionString, firstColon);

        for (String entry : entries) {
            final int separatorIndex = entry.indexOf(KEY_VALUE_SEPARATOR);
            String value = null;
            if (separatorIndex >= 0) {
                value = entry.substring(separatorIndex + 1);
            } else {
                value = entry;
            }
            if (value.startsWith("\'")) {
                // Cuts at the next quote, so "'x:y'" becomes "x:y".
                value = value.substring(1, value.indexOf('\'', 1));
            }

            if (separatorIndex < 0) {
                params.put(value, null);
            } else {
                params.put(entry.substring(0, separatorIndex).toLowerCase(), value);
            }
            // Added inside the loop, so an entry without parameters gets no "configPath".
            if (path != null) {
                params.put("configPath", path);
            }
        }
        return params;
    }

    /**
     * Fills groups with the trimmed names between "{" and the first "}". Leading spaces before "{"
     * are allowed, and "{}" yields one empty group name.
     */
    private boolean parseGroups(String element, List<String> groups) {
        if (element.trim().startsWith(GROUP_START_TOKEN)) {
            final int startindex = element.indexOf(GROUP_START_TOKEN);
            final int endIndex = element.indexOf(GROUP_END_TOKEN);
            if (endIndex < 0) {
                return true;
            }
            final String[] groupNames = element.substring(startindex + 1, endIndex).split(GROUP_SEPARATOR);
            for (String groupName : groupNames) {
                groups.add(groupName.trim());
            }
        }
        return false;
    }

    /**
     * Wraps the entry as a non-exact TransformAction structure. If TransformAction rejects it with
     * IllegalArgumentException, a warning is logged and an InvalidStandardizerAction is returned,
     * so one bad token does not stop the other entries.
     */
    private StandardizerAction getTransformAction(String actionString) {
        StandardizerAction result = null;
        try {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("exact", "false"); //action string transforms are not exact
            params.put("structure", actionString);
            result = new TransformAction(params);
        } catch (IllegalArgumentException e) {
            logger.log(Level.WARNING, "Invalid transform action string token: " + actionString, e);
            result = new InvalidStandardizerAction(
                    "Action string token could not be recognized: "
                    + actionString + "\n"
                    + "Error: " + e.getLocalizedMessage());
        }
        return result;
    }

    private StandardizerAction getStandardizerAction(StandardizerActionFactory factory,
                                                     String standardizerString,
                                                     Map<String, String> params) {

        StandardizerAction result;

        final String actionString = standardizerString.toLowerCase();
        // Looks up the class name by token and lets the factory build the action with the parsed
        // parameters.
        result = factory.getStandardizerAction(actionStringMap.get(actionString), params);

        return result;
    }

    @Override
    public void setPath(String path) {
        // Read by parseParameters, so it must be set before getConfiguration to reach the actions.
        this.path = path;
    }
}

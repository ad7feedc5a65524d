/*
 * Turns a compact action string into configured structure checkers. The constructors register
 * every non-empty action-string token of the factory's checkers and fixers in two static maps, and
 * they record default fixers for two error types. getCheckerList then splits the string on "..".
 * It reads each entry as a checker name with colon-separated key=value parameters and an optional
 * "->fixer" suffix, and it resolves names and fixers through those maps. Entries starting with
 * "substructure:" take a separate path that accepts either a bare SMARTS or name/reactionsmarts
 * parameters. Unknown names, malformed parameters and unknown fixers yield InvalidChecker entries
 * rather than exceptions.
 */
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.FixMode;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerFactory;
import beldetia.fixers.StructureFixer;
import beldetia.fixers.StructureFixerFactory;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@PublicApi
public class ActionStringBasedConfigurationReader implements ConfigurationReader {

    /**
     * Maps an action-string token to a checker's simple class name, which getChecker passes to the
     * factory. It is static, so all instances share it: every constructor adds to it, nothing
     * removes entries, and a token registered again points to the latest class.
     */
    private final static Map<String, String> actionStringCheckerNameMap = new HashMap<>();
    /**
     * Maps an action-string token to a fixer's canonical class name, which addFixerToChecker sets
     * on a descriptor. It is shared and filled in the same way as the checker map.
     */
    private final static Map<String, String> actionStringFixerNameMap = new HashMap<>();

    private final String configString;
    /**
     * Default fixers keyed by error type, filled once in the constructor and handed out by
     * getErrorTypeDefaultFixerMap.
     */
    private final Map<StructureCheckerErrorType, StructureFixer> errorTypeDefaultFixerMap;

    private final static String FIXER_SEPARATOR = "->";
    /**
     * Regex for a literal "..": String.split takes a regular expression, and an unescaped dot
     * would match any character.
     */
    private final static String ENTRY_SEPARATOR = "\\.\\.";

    /**
     * Set only by the deprecated constructor. getChecker uses it when it is non-null and otherwise
     * uses checkerFixerFactory, which only the other constructors set.
     */
    private StructureCheckerFactory checkerFactory;

    private final static String PARAM_SEPARATOR = ":";

    private CheckerFixerFactory checkerFixerFactory;

    /**
     * Creates a configuration reader which provides StructureChecker objects based on
     * the configuration string given as parameter.
     *
     * @param configString the configuration string
     */
    public ActionStringBasedConfigurationReader(String configString) {
        this(configString, CheckerFixerFactory.getInstance());
    }

    /**
     * Creates a configuration reader which provides StructureChecker objects based on
     * the configuration string given as parameter.
     *
     * @deprecated use the constructor taking a {@link CheckerFixerFactory} instead
     *
     * @param configString    the configuration string
     * @param checkerFactory  the checker factory to use
     * @param fixerFactory    the fixer factory to use
     */
    @Deprecated
    public ActionStringBasedConfigurationReader(String configString, StructureCheckerFactory checkerFactory, StructureFixerFactory fixerFactory) {
        this.errorTypeDefaultFixerMap = new EnumMap<>(StructureCheckerErrorType.class);
        this.checkerFactory = checkerFactory;
        this.configString = configString;

        //Collect available token information:
        for(StructureChecker checker : checkerFactory.getAvailableCheckers()) {
            for(String token : checker.getDescriptor().getActionStringTokens()) {
                // Null and empty tokens are skipped, so an empty entry in the action string can
                // never resolve to a checker.
                if(token != null && token.length() > 0) {
                    // Checkers are registered by simple class name, while fixers use the canonical
                    // name; getChecker and addFixerToChecker pass these on unchanged.
                    actionStringCheckerNameMap.put(token, getClassName(checker.getClass()));
                }
            }
        }
        for(StructureFixer fixer : fixerFactory.getFixers()) {
            for(String token : fixer.getDescriptor().getActionStringTokens()) {
                if(token != null && token.length() > 0) {
                    actionStringFixerNameMap.put(token, fixer.getClass().getCanonicalName());
                }
            }
        }

        // Default fixers for specific error types
        errorTypeDefaultFixerMap.put(StructureCheckerErrorType.ABBREVIATED_GROUP, fixerFactory.getFixer("ContractGroupFixer"));
        errorTypeDefaultFixerMap.put(StructureCheckerErrorType.ALIAS, fixerFactory.getFixer("ConvertAliasToGroupFixer"));
    }

    /**
     * Creates a configuration reader which provides StructureChecker objects based on
     * the configuration string given as parameter.
     *
     * @param configString        the configuration string
     * @param checkerFixerFactory the checker and fixer factory to use
     */
    public ActionStringBasedConfigurationReader(String configString, CheckerFixerFactory checkerFixerFactory) {
        // Same token registration as the deprecated constructor, but through CheckerFixerFactory;
        // the default fixers are created with createFixer instead of being fetched with getFixer.
        this.errorTypeDefaultFixerMap = new EnumMap<>(StructureCheckerErrorType.class);
        this.checkerFixerFactory = checkerFixerFactory;
        this.configString = configString;

        //Collect available token information:
        for(StructureChecker checker : checkerFixerFactory.getAvailableCheckers()) {
            for(String token : checker.getDescriptor().getActionStringTokens()) {
                if(token != null && token.length() > 0) {
                    actionStringCheckerNameMap.put(token, getClassName(checker.getClass()));
                }
            }
        }
        for(StructureFixer fixer : checkerFixerFactory.getAvailableFixers()) {
            for(String token : fixer.getDescriptor().getActionStringTokens()) {
                if(token != null && token.length() > 0) {
                    actionStringFixerNameMap.put(token, fixer.getClass().getCanonicalName());
                }
            }
        }

        // Default fixers for specific error types
        errorTypeDefaultFixerMap.put(StructureCheckerErrorType.ABBREVIATED_GROUP, checkerFixerFactory.createFixer("ContractGroupFixer"));
        errorTypeDefaultFixerMap.put(StructureCheckerErrorType.ALIAS, checkerFixerFactory.createFixer("ConvertAliasToGroupFixer"));
    }

    /**
     * Strips the package prefix: for "a.b.FooChecker" the last dot is at index 3, so firstChar is
     * 4 and "FooChecker" is returned. With no dot, lastIndexOf gives -1, firstChar is 0 and the
     * name is kept whole; a nested class keeps its "$" part.
     */
    private String getClassName(Class<?> target) {
        String FQClassName = target.getName();
        int firstChar = FQClassName.lastIndexOf('.') + 1;
        if (firstChar > 0) {
            FQClassName = FQClassName.substring(firstChar);
        }
        return FQClassName;
    }

    /**
     * Parses the whole string on each call, so each call returns a new list of new checker
     * instances; a null or empty string gives an empty list.
     */
    @Override
    public List<StructureChecker> getCheckerList() {
        final List<StructureChecker> checkerList = new ArrayList<>();

        if(configString == null || configString.isEmpty()) {
            return checkerList;
        }

        // For "foo:a=1..bar->baz" this gives "foo:a=1" and "bar->baz". An empty middle entry, as
        // in "a....b", reaches getChecker as "" and becomes an InvalidChecker, while trailing
        // empty entries are dropped by split.
        final String[] actions = this.configString.split(ENTRY_SEPARATOR);

        for (String action : actions) {
            String fixerName = null;

            final String checkerActionString;
            // Only the first "->" splits the entry; everything after it, including any further
            // arrow, is taken as the fixer token.
            final int indexOfArrow = action.indexOf(FIXER_SEPARATOR);

            if(indexOfArrow == -1) {
                checkerActionString = action;
            } else {
                checkerActionString = action.substring(0, indexOfArrow);
                fixerName = action.substring(indexOfArrow + 2);
            }

            StructureChecker checker = null;

            final int firstColon = checkerActionString.indexOf(PARAM_SEPARATOR);

            // The substructure path needs a colon after a non-empty name. A bare "substructure"
            // with no colon is looked up like any other checker below. A null result from this
            // path adds nothing to the list.
            if (firstColon > 0 && checkerActionString.startsWith("substructure")) {
                checker = getSubstructureChecker(checkerFactory, checkerFixerFactory, checkerActionString);

                if(checker != null) {
                    checkerList.add(checker);
                }
            } else {
                String checkerName = checkerActionString;
                final Map<String, String> params = new HashMap<>();
                String invalidParam = null;

                if (firstColon >= 0) {
                    checkerName = checkerActionString.substring(0, firstColon);
                    // Parameters are split on every colon, so a quoted value containing ":" is cut
                    // apart, and its tail, lacking "=", makes the entry invalid. For
                    // "foo:a=1:b='x'" the name is "foo" and the params are {a=1, b=x}.
                    final String[] paramString = checkerActionString.substring(firstColon + 1).split(PARAM_SEPARATOR);

                    for (String string : paramString) {
                        final int indexOfEqual = string.indexOf('=');

                        // Each parameter must contain "=". Without one, the entry becomes an
                        // InvalidChecker.
                        if (indexOfEqual < 0) {
                            invalidParam = string;
                            break;
                        }
                        // Each parameter is split at its first "=", so a value may itself contain
                        // "="; a repeated key keeps its last value.
                        final String key = string.substring(0, indexOfEqual);
                        final String value = extractValue(string.substring(indexOfEqual + 1));

                        params.put(key, value);
                    }
                }

                checker = invalidParam == null
                        ? getChecker(checkerFactory, checkerFixerFactory, checkerName, params)
                        : new InvalidChecker("Invalid checker parameter found: " + invalidParam);

                if(checker != null) {
                    try {
                        // A fixer is attached to invalid checkers too. If the fixer token is
                        // unknown, its message replaces the checker, so an entry with both a bad
                        // parameter and a bad fixer reports the fixer.
                        addFixerToChecker(checker, fixerName);
                    } catch (IllegalArgumentException ex) {
                        checker = new InvalidChecker(ex.getMessage());
                    }

                    checkerList.add(checker);
                }
            }
        }
        return checkerList;
    }

    /**
     * Builds a checker from "substructure:<rest>". The rest is first tried as a bare SMARTS and
     * stored under "reactionsmarts"; otherwise it is read as an optional name=<value> followed by
     * reactionsmarts=<value>. A reaction SMARTS also gets the "transform" fixer. Returns null when
     * the text before the first colon is not exactly "substructure", as in "substructures:x".
     */
    private StructureChecker getSubstructureChecker(StructureCheckerFactory checkerFactory,
                                                    CheckerFixerFactory checkerFixerFactory,
                                                    String actionString) {
        StructureChecker checker = null;

        int colonIndex = actionString.indexOf(PARAM_SEPARATOR);

        String checkerName = actionString.substring(0, colonIndex);

        String paramName = "reactionsmarts";
        Map<String, String> params = new HashMap<>();

        boolean addTransformFixer = false;

        if("substructure".equals(checkerName)) {
            String smarts = actionString.substring(colonIndex + 1);
            String name = null;

            boolean isValidSmarts = false;
            if(!smarts.isEmpty()) {
                // isValidSmarts returns an error message, so null means the string parsed.
                isValidSmarts = isValidSmarts(smarts) == null;
                addTransformFixer = isReactionSmarts(smarts);
            }

            // If the remainder is not valid SMARTS as a whole, it is read as key=value form. With
            // no "=", an InvalidChecker is returned.
            if(!isValidSmarts) {
                int indexOfEqual = actionString.indexOf('=');
                if(indexOfEqual < 0) {
                    return new InvalidChecker("Substructure checker error. Could not read structure string: " + smarts);
                }
                // The key runs from the first colon to the first "=" and is lowercased; in
                // "substructure:name='N':reactionsmarts=X" it is "name".
                paramName = actionString.substring(colonIndex + 1, indexOfEqual).toLowerCase();

                if("name".equalsIgnoreCase(paramName)) {
                    // Finds the colon that ends the name value. In the example above, the name
                    // becomes "N", and the next key, from that colon to the second "=", is
                    // "reactionsmarts" with value "X".
                    colonIndex = actionString.indexOf(PARAM_SEPARATOR, colonIndex + 1);

                    if(colonIndex > 0 && colonIndex > indexOfEqual) {
                        name = extractValue(actionString.substring(indexOfEqual + 1, colonIndex));
                    }

                    indexOfEqual = actionString.indexOf('=', indexOfEqual + 1);
                    paramName = actionString.substring(colonIndex + 1, indexOfEqual).toLowerCase();
                }

                if("reactionsmarts".equalsIgnoreCase(paramName) && indexOfEqual > 0) {
                    paramName = paramName.toLowerCase();

                    smarts = extractValue(actionString.substring(indexOfEqual + 1));

                    // A value that fails to parse yields an InvalidChecker. The reaction check
                    // below still runs, but it returns false for unparsable text, so no fixer is
                    // added.
                    if (isValidSmarts(smarts) != null) {
                        checker = new InvalidChecker("Substructure checker error. Could not read structure string: " + smarts);
                    }

                    addTransformFixer = isReactionSmarts(smarts);
                }
            }

            // The key is "reactionsmarts" unless key=value parsing found a different key; in that
            // case the whole text after the first colon is stored under that key.
            params.put(paramName, smarts);

            if(checker == null) {
                checker = getChecker(checkerFactory, checkerFixerFactory, checkerName, params);
            }

            // The custom name is applied after the checker is created; it is never passed to the
            // factory as a parameter.
            if(checker != null && name != null && !name.isEmpty()) {
                checker.getDescriptor().setCustomName(name);
            }

            if(checker != null && addTransformFixer) {
                try {
                    addFixerToChecker(checker, "transform");
                } catch (IllegalArgumentException ex) {
                    checker = new InvalidChecker(ex.getMessage());
                }
            }
        }

        return checker;
    }

    /**
     * Returns the importer's error message, or null when the text imports as SMARTS; callers test
     * for null.
     */
    private String isValidSmarts(String smarts) {
        String error = null;

        try {
            MolImporter.importMol(smarts, "smarts");
        } catch (MolFormatException e) {
            error = e.getMessage();
        }

        return error;
    }

    /**
     * Imports the text again and reports whether it is a reaction; unparsable text gives false.
     */
    private boolean isReactionSmarts(String smarts)  {
        boolean isReaction = false;

        try {
            Molecule mol = MolImporter.importMol(smarts, "smarts");
            if(mol.isReaction()) {
                isReaction = true;
            }
        } catch (MolFormatException e) {
            // There is no reason to do anything in case of invalid smarts
        }

        return isReaction;
    }

    /**
     * Looks up the lowercased name in the token map and asks whichever factory this reader holds
     * for a checker of the mapped class with the given parameters. A "name" parameter is removed
     * first and becomes the checker's custom name. An unknown name gives an InvalidChecker quoting
     * the name as written, while a null from the factory is returned as is and dropped by the
     * caller.
     */
    private StructureChecker getChecker(StructureCheckerFactory checkerFactory,
                                        CheckerFixerFactory checkerFixerFactory,
                                        String checkerString, Map<String, String> params) {
        StructureChecker result = null;

        String actionString = checkerString.toLowerCase();

        String customName = extractName(params);

        if(actionStringCheckerNameMap.containsKey(actionString)) {
            if(checkerFactory != null) {
                result = checkerFactory.getChecker(actionStringCheckerNameMap.get(actionString), params);
            } else {
                result = checkerFixerFactory.createChecker(actionStringCheckerNameMap.get(actionString), params);
            }

            if(customName != null && !customName.isEmpty() && result != null) {
                result.getDescriptor().setCustomName(customName);
            }
        } else {
            result = new InvalidChecker("Invalid checker identifier found: " + checkerString);
        }

        return result;
    }

    /**
     * Removes the first key equal to "name", ignoring case, so it is not passed on as a checker
     * parameter, and returns its value with quotes stripped. Returning right after the removal
     * means the keySet iteration does not continue past the change.
     */
    private String extractName(Map<String, String> params) {
        if(params == null)
            return null;

        for(String key : params.keySet()) {
            if("name".equalsIgnoreCase(key)) {
                String name = params.get(key);
                params.remove(key);
                return extractValue(name);
            }
        }

        return null;
    }

    /**
     * Strips at most one leading and one trailing quote, each checked on its own, so "'x\"" gives
     * x and a lone quote gives an empty string.
     */
    private String extractValue(String value) {
        if (value.startsWith("\"") || value.startsWith("'")) {
            value = value.substring(1);
        }

        if (value.endsWith("\"") || value.endsWith("'")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Does nothing for a null or empty token. Otherwise it sets FIX mode first, then lowercases
     * the token and looks it up in the fixer map. An unknown token throws, and both callers turn
     * the exception into an InvalidChecker.
     */
    private void addFixerToChecker(StructureChecker checker, String fixerString) throws IllegalArgumentException {
        if(fixerString != null && !fixerString.isEmpty()) {
            checker.getDescriptor().setFixMode(FixMode.FIX);

            if(actionStringFixerNameMap.get(fixerString.toLowerCase()) != null) {
                checker.getDescriptor().setFixerClassName(actionStringFixerNameMap.get(fixerString.toLowerCase()));
            } else {
                throw new IllegalArgumentException("Invalid fixer identifier found: " + fixerString);
            }
        }
    }

    /**
     * Returns the field itself, so changes a caller makes to the map are seen by later calls.
     */
    @Override
    public Map<StructureCheckerErrorType, StructureFixer> getErrorTypeDefaultFixerMap() {
        return errorTypeDefaultFixerMap;
    }
}

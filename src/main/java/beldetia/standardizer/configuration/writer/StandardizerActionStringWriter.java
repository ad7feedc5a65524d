package beldetia.standardizer.configuration.writer;

import beldetia.marvin.io.MPropHandler;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerLogger;
import beldetia.standardizer.advancedactions.Clean2DAction;
import beldetia.standardizer.advancedactions.CreateGroupAction;
import beldetia.standardizer.advancedactions.GroupDefinition;
import beldetia.standardizer.advancedactions.RemoveSolventsAction;
import beldetia.standardizer.advancedactions.StripSaltsAction;
import beldetia.standardizer.configuration.ConfigurationIOUtility;
import beldetia.standardizer.configuration.ConfigurationIOUtility.MoleculeStringRepresentation;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Transforms a {@link StandardizerConfiguration} into an action string.
 */
public class StandardizerActionStringWriter implements StandardizerConfigurationWriter {
    /**
     * Parameter separator character set
     */
    public static final String PARAM_SEPARATOR = ":";
    /**
     * Standardizer action separator character set
     */
    public static final String ENTRY_SEPARATOR = "..";
    /**
     * Key value separator character set
     */
    public static final String KEY_VALUE_SEPARATOR = "=";
    /**
     * Group start token
     */
    public static final String GROUP_START_TOKEN = "{";
    /**
     * Group end token
     */
    public static final String GROUP_END_TOKEN = "}";
    /**
     * Group separator token
     */
    public static final String GROUP_SEPARATOR = ",";

    private final static Logger logger = StandardizerLogger.getLogger();

    /**
     * Default format for molecule and atom valued persistent fields that don't name their own
     * format. The salt, solvent and group lists ignore it and use fixed formats of their own.
     */
    private String format = "cxsmarts";

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeConfiguration(StandardizerConfiguration configuration, OutputStream output) {
        // Actions are written in the order the configuration returns them, joined by
        // ENTRY_SEPARATOR. Each one is "{groups}token:key='value':...", with the group prefix
        // placed before the action token.
        StringBuilder actionString = new StringBuilder(); // builder for the action string
        for (StandardizerAction action : configuration.getActions()) {
            // adding action separator (end the previous action if any)
            if (actionString.length() != 0) {
                actionString.append(ENTRY_SEPARATOR);
            }

            // A null result means the action belongs to no group and gets no brace prefix.
            String groups = configuration.getGroupsOf(action);
            if (groups != null) {
                // The groups string is written as returned. A group name holding "}" or ".." would
                // break the syntax, because nothing escapes it.
                actionString.append(GROUP_START_TOKEN).append(configuration.getGroupsOf(action)).append(GROUP_END_TOKEN);
            }

            // adding action identifier
            actionString.append(action.getDescriptor().getActionStringTokens()[0]);
            // The ID is quoted, but a quote inside the ID is not escaped.
            if (action.getID() != null) {
                actionString.append(PARAM_SEPARATOR).append("ID").append(KEY_VALUE_SEPARATOR).append("'").append(action.getID())
                        .append("'");
            }
            // adding persistent fields of standardizer action
            addPersistentValueToElement(actionString, action);

            // adding persistent fields of standardizer action descriptor
            addPersistentValueToElement(actionString, action.getDescriptor());

            // adding parameters of create group action
            if (action instanceof CreateGroupAction) {
                // Type-specific parameters always come after the generic persistent fields. The
                // four checks are independent, so an action matching several types gets every
                // matching block.
                addGroupDefinitions(actionString, (CreateGroupAction) action);
            }

            // adding list of salts
            if (action instanceof StripSaltsAction) {
                addSalts(actionString, (StripSaltsAction) action);
            }

            // adding list of solvents
            if (action instanceof RemoveSolventsAction) {
                addSolvents(actionString, (RemoveSolventsAction) action);
            }

            // adding templates for clean 2D based on templates
            if (action instanceof Clean2DAction) {
                addTemplates(actionString, (Clean2DAction) action);
            }
        }
        // An empty configuration writes zero bytes. getBytes() uses the platform default charset,
        // so the bytes can differ between machines for non-ASCII content.
        try {
            output.write(actionString.toString().getBytes());
        } catch (IOException e) {
            // A write failure is logged and reported to the caller. The output stream is
            // not closed here.
            logger.log(Level.SEVERE, "Exporting standardizer configuration in action string was not successful!", e);
            throw new IllegalStateException("Exporting standardizer configuration in action string was not successful!", e);
        }

    }

    /**
     * Adds the list of salts to the configuration.
     * 
     * @param builder
     *            action string builder
     * @param action
     *            action containing the list of salts
     */
    private void addSalts(StringBuilder builder, StripSaltsAction action) {
        // If the list is empty, exported stays false and no "format" key is written either. Only a
        // list with at least one salt produces output.
        boolean exported = false;
        // This local shadows the format field, so setFormat has no effect on salts.
        String format = "cxsmarts";
        StringBuilder salts = new StringBuilder(); // salt list to be saved

        // write out each salt definition
        try {
            for (Molecule salt : action.getSaltList()) {
                MoleculeStringRepresentation representation = ConfigurationIOUtility.encode(salt, format);
                // The key is the salt's "ID" property. Salts without that property still produce a
                // key, taken from whatever the property lookup returns.
                salts.append(PARAM_SEPARATOR).append(MPropHandler.getPropertyString(salt, "ID")).append(KEY_VALUE_SEPARATOR).append("'")
                        .append(representation.getMolecule()).append("'");
                exported = true;
            }
        } catch (IOException e) {
            // Salts encoded before the failure are dropped. The whole list is all-or-nothing, and
            // the rest of the action string is still written.
            exported = false;
            logger.log(Level.SEVERE, "Exporting standardizer action: " + action + " in action string was not successful!", e);
        }

        if (exported) { // salt list only added when no errors occurred
            // One shared "format" key follows all the salt entries. This only works because every
            // salt is encoded with the same fixed format.
            builder.append(salts).append(PARAM_SEPARATOR).append("format").append(KEY_VALUE_SEPARATOR).append("'").append(format).append("'");
        }
    }

    /**
     * Adds the list of solvents to the configuration.
     * 
     * @param builder
     *            action string builder
     * @param action
     *            action containing the list of solvents
     */
    private void addSolvents(StringBuilder builder, RemoveSolventsAction action) {
        // An empty solvent list emits nothing, not even the "format" key.
        boolean exported = false;
        // This local shadows the format field, so setFormat does not affect solvents.
        String format = "cxsmarts";
        StringBuilder solvents = new StringBuilder(); // solvent list to be saved

        // write out each solvent definition
        try {
            for (Molecule solvent : action.getSolventList()) {
                MoleculeStringRepresentation representation = ConfigurationIOUtility.encode(solvent, format);
                solvents.append(PARAM_SEPARATOR).append(MPropHandler.getPropertyString(solvent, "ID")).append(KEY_VALUE_SEPARATOR)
                        .append("'").append(representation.getMolecule()).append("'");
                exported = true;
            }
        } catch (IOException e) {
            // Any encoding failure discards every solvent encoded so far.
            exported = false;
            logger.log(Level.SEVERE, "Exporting standardizer action: " + action + " in action string was not successful!", e);
        }

        if (exported) { // solvent list only added when no errors occurred
            builder.append(solvents).append(PARAM_SEPARATOR).append("format").append(KEY_VALUE_SEPARATOR).append("'").append(format).append("'");
        }
    }

    /**
     * Adds templates to a template based clean 2D action element.
     * 
     * @param builder
     *            action string builder
     * @param action
     *            template based clean 2D action containing the templates to be saved
     */
    private void addTemplates(StringBuilder builder, Clean2DAction action) {
        // Templates are written only for template-based cleaning. Other Clean2D types get no
        // templates key.
        if (action.getType() == Clean2DAction.Type.TEMPLATEBASED) {
            try {
                // All templates are encoded together into a single value. A null template array
                // would fail here before any output is written.
                MoleculeStringRepresentation representation = ConfigurationIOUtility.encode(Arrays.asList(action.getTemplates()),
                        "base64:gzip:mrv");
                // The format is written from the representation rather than the requested name, so
                // it records whatever the encoder actually produced.
                builder.append(PARAM_SEPARATOR).append("templates").append(KEY_VALUE_SEPARATOR).append("'")
                        .append(representation.getMolecule()).append("'").append(PARAM_SEPARATOR).append("format").append(KEY_VALUE_SEPARATOR)
                        .append("'").append(representation.getFormat()).append("'");
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Exporting standardizer action: " + action + " in action string was not successful!", e);
            }
        }
    }

    /**
     * Adds the group definitions to the configuration file.
     * 
     * @param builder
     *            action string builder
     * @param action
     *            {@link CreateGroupAction} containing the group definitions
     */
    private void addGroupDefinitions(StringBuilder builder, CreateGroupAction action) {
        // An empty group list emits nothing, not even the "format" key.
        boolean exported = false;
        // Group definitions always use this fixed compressed format, independent of the format
        // field.
        String format = "base64:gzip:mrv";
        StringBuilder groups = new StringBuilder(); // list of group definitions to be saved

        // write out each group definition
        try {
            for (GroupDefinition definition : action.getGroupList()) {
                MoleculeStringRepresentation representation = ConfigurationIOUtility.encode(definition.getOriginal(), format);
                // The abbreviation becomes the parameter key as written. Duplicate abbreviations
                // give duplicate keys.
                groups.append(PARAM_SEPARATOR).append(definition.getAbbreviation()).append(KEY_VALUE_SEPARATOR).append("'")
                        .append(representation.getMolecule()).append("'");
                exported = true;
            }
        } catch (IOException e) {
            // One failing definition drops the whole group list from the output.
            exported = false;
            logger.log(Level.SEVERE, "Exporting standardizer action: " + action + " in action string was not successful!", e);
        }

        if (exported) { // group definition list only added when no errors occurred
            builder.append(groups).append(PARAM_SEPARATOR).append("format").append(KEY_VALUE_SEPARATOR).append("'").append(format).append("'");
        }
    }

    /**
     * Appends the persistent fields of the instance to the action string as key-value parameters.
     * 
     * @param builder
     *            action string builder
     * @param instance
     *            the instance to be saved
     */
    private void addPersistentValueToElement(StringBuilder builder, Object instance) {
        // Only fields declared on the runtime class are visited. Persistent fields inherited from
        // superclasses are skipped, and field order follows reflection, which is not guaranteed.
        for (Field field : instance.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Persistent.class)) {
                Persistent persistent = field.getAnnotation(Persistent.class);
                try {
                    // The accessor name comes from the field name, for example field
                    // "removeFragments" maps to getRemoveFragments(). An empty field name would
                    // throw here.
                    String functionSuffix = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                    Method method = null;
                    try {
                        // getMethod finds public methods only. The "is" form is tried as a
                        // fallback, and if neither exists the field fails as a whole.
                        method = field.getDeclaringClass().getMethod("get" + functionSuffix, (Class<?>[]) null);
                    } catch (NoSuchMethodException ex) {
                        method = field.getDeclaringClass().getMethod("is" + functionSuffix, (Class<?>[]) null);
                    }
                    // Null values are skipped entirely, so they cannot be told apart from absent
                    // fields when the string is read back.
                    Object result = method.invoke(instance, (Object[]) null);

                    if (result != null) {
                        if (result instanceof Molecule) {
                            // A non-empty format on the annotation overrides the writer-wide
                            // default.
                            String currentFormat = (persistent.format() != null && !persistent.format().isEmpty()) ? persistent.format()
                                    : format;
                            MoleculeStringRepresentation representation = ConfigurationIOUtility.encode((Molecule) result, currentFormat);
                            // The "format" key is written before the value it describes. Several
                            // molecule fields on one object each emit their own "format" key.
                            builder.append(PARAM_SEPARATOR).append("format").append(KEY_VALUE_SEPARATOR).append("'")
                                    .append(representation.getFormat()).append("'").append(PARAM_SEPARATOR)
                                    .append(("".equals(persistent.alias())) ? field.getName() : persistent.alias()).append(KEY_VALUE_SEPARATOR)
                                    .append("'").append(representation.getMolecule()).append("'");
                        } else if (result instanceof MolAtom) {
                            String currentFormat = (persistent.format() != null && !persistent.format().isEmpty()) ? persistent.format()
                                    : format;
                            // A single atom is wrapped in a new one-atom molecule so it can go
                            // through the molecule encoder.
                            Molecule molecule = new Molecule();
                            molecule.add((MolAtom) result);
                            MoleculeStringRepresentation representation = ConfigurationIOUtility.encode(molecule, currentFormat);
                            builder.append(PARAM_SEPARATOR).append("format").append(KEY_VALUE_SEPARATOR).append("'")
                                    .append(representation.getFormat()).append("'").append(PARAM_SEPARATOR)
                                    .append(("".equals(persistent.alias())) ? field.getName() : persistent.alias()).append(KEY_VALUE_SEPARATOR)
                                    .append("'").append(representation.getMolecule()).append("'");
                        } else {
                            // Other values are written through their string conversion, quoted but
                            // not escaped.
                            builder.append(PARAM_SEPARATOR).append(("".equals(persistent.alias())) ? field.getName() : persistent.alias())
                                    .append(KEY_VALUE_SEPARATOR).append("'").append(result).append("'");
                        }
                    }
                } catch (Exception e) {
                    // Unlike molecule list failures, a failing persistent field aborts the whole
                    // write. The exception reaches the caller, and nothing is written to the
                    // output.
                    throw new IllegalArgumentException("The persistent field '" + field.getName() + "' of '"
                            + field.getDeclaringClass().getName() + "' can not be saved.", e);
                }
            }
        }
    }

    /**
     * Returns the default format of molecule valued persistent fields.
     * 
     * @return Returns the format.
     */
    public String getFormat() {
        return format;
    }

    /**
     * Sets the default format of molecule valued persistent fields.
     * 
     * @param format
     *            The format to set.
     */
    public void setFormat(String format) {
        this.format = format;
    }

}

package beldetia.checkers.runner.configuration.writer;

import beldetia.checkers.FixMode;
import beldetia.checkers.Persistent;
import beldetia.checkers.StructureChecker;
import beldetia.fixers.FixerInfo;
import beldetia.fixers.StructureFixer;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;
import beldetia.structurechecker.StructureCheckerLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class saves configuration to action string.
 */
public class ActionStringBasedConfigurationWriter implements ConfigurationWriter {

    /** Separator of a configuration parameter. */
    public static final String PARAM_SEPARATOR = ":";
    /** Separator between action strings. */
    public static final String ENTRY_SEPARATOR = "..";
    /** Key-value separator. */
    public static final String KEY_VALUE_SEPARATOR = "=";
    /** Token for the start of a parameter group such as a group of atom labels. */
    public static final String GROUP_START_TOKEN = "{";
    /** Token for the end of a parameter group such as a group of atom labels. */
    public static final String GROUP_END_TOKEN = "}";
    /** Token for separating items in a parameter group such as a group of atom labels. */
    public static final String GROUP_SEPARATOR = ",";


    /**
     * Shared logger for the final write failure; the per-checker messages below fetch the logger
     * again from StructureCheckerLogger.
     */
    private static final Logger logger = StructureCheckerLogger.getLogger();
    private String format = "cxsmarts";

    /**
     * Writes the persistent fields of the instance into the configuration and returns
     * the fixer class name. When there is no fixer configuration found then null returns.
     * @param configurationSB the {@link StringBuilder} where the configuration can be written
     * @param instance the instance of {@link StructureChecker} or its descriptor
     * @return the fixer class name. If there is no fixer, or fix mode is
     * 		{@link FixMode#DO_NOT_FIX} then return null.
     */
    private String addPersistentValueToElement(StringBuilder configurationSB, Object instance) {
        // Both values are gathered over all fields, so field order does not matter; the fixer name
        // is returned only when a fix mode other than DO_NOT_FIX was also seen.
        String fixerAction = null;
        boolean fixing = false;
        
        for(Field field: instance.getClass().getDeclaredFields()) {
            if(field.isAnnotationPresent(Persistent.class)) {
                Persistent persistent = field.getAnnotation(Persistent.class);
                try {
                    // Builds the property suffix, e.g. field "fixMode" gives "FixMode", so
                    // getFixMode is tried first and isFixMode second.
                    String fName = field.getName().substring(0, 1).toUpperCase()
                            + field.getName().substring(1);
                    
                    Method getter = null;
                    try {
                        // getMethod finds only public getters; a persistent field with neither
                        // accessor ends in the IllegalArgumentException below.
                        getter = field.getDeclaringClass().getMethod("get" + fName, (Class<?>[])null);
                    } catch(NoSuchMethodException e) {
                        getter = field.getDeclaringClass().getMethod("is" + fName, (Class<?>[])null);
					}

                    Object value = getter.invoke(instance, (Object[])null);
                    // Null values are not written at all, so their key is absent from the action
                    // string.
                    if(value != null) {
                        // fixMode and fixerClassName are never written as parameters; they only
                        // decide which fixer token follows "->".
                        if (field.getName().equals("fixMode")) {
                            fixing = value != FixMode.DO_NOT_FIX;
                        } else if (field.getName().equals("fixerClassName")) {
                            fixerAction = value.toString();
                        } else if (value instanceof Molecule) {
                            String molString = MolExporter.exportToFormat((Molecule)value, format);
                            
                            configurationSB.append(PARAM_SEPARATOR);
                            configurationSB.append("format='").append(format).append("'");
                            configurationSB.append(PARAM_SEPARATOR);
                            // An empty alias means the field name itself is used as the key.
                            configurationSB.append("".equals(persistent.alias())? field.getName(): persistent.alias());
                            configurationSB.append(KEY_VALUE_SEPARATOR);
                            configurationSB.append("'").append(molString).append("'");
                        } else {
                            configurationSB.append(PARAM_SEPARATOR);
                            configurationSB.append("".equals(persistent.alias())? field.getName(): persistent.alias());
                            configurationSB.append(KEY_VALUE_SEPARATOR);
                            // Every parameter has the shape ":key='value'", using the value's
                            // toString.
                            configurationSB.append("'").append(value).append("'");
                        }
                    }
                } catch(Exception e) {
                    // Any reflection or export failure aborts the whole write for all checkers.
                    throw new IllegalArgumentException("The persistent field '"
                            + field.getName() + "' of '" + field.getDeclaringClass().getName()
                            + "' can not be saved.", e);
                }
            }
        }
        
        return fixing ? fixerAction : null;
    }

    /**
     * @return the current structure format.
     */
    public String getFormat() {
        return format;
    }
    
    /**
     * Sets the structure format.
     * @param format the format to set
     */
    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public void writeConfiguration(List<StructureChecker> checkerList, OutputStream stream) {
        StringBuilder configurationSB = new StringBuilder();
        // Entries are joined with "..", e.g. "checkerA:key='1'..checkerB".
        for (StructureChecker checker: checkerList) {
            // Get checker action token
            String[] actionStringTokens = checker.getDescriptor().getActionStringTokens();
            // Checkers without a token are logged and skipped, and no separator is added for them.
            if (actionStringTokens == null || actionStringTokens.length == 0) {
                StructureCheckerLogger.getLogger().log(Level.SEVERE,
                        "Error: Checker " + checker.getClass().getSimpleName() + " has no action string token!");
                continue;
            }
            if (configurationSB.length() != 0) {
                configurationSB.append(ENTRY_SEPARATOR);
            }
            // Only the first token is written even if the checker has several.
            configurationSB.append(actionStringTokens[0]);

            // Adding checker descriptor configuration.
            String fixerClassName = addPersistentValueToElement(configurationSB, checker.getDescriptor());
            // Adding checker configuration.
            addPersistentValueToElement(configurationSB, checker);
            
            if(fixerClassName != null && !fixerClassName.isEmpty()) {
                // Get fixer action token
                try {
                    // A missing class or a class without FixerInfo is only logged; the entry is
                    // kept without a fixer part.
                    Class<StructureFixer> fixerClass = (Class<StructureFixer>) Class.forName(fixerClassName);
                    FixerInfo fixerInfo = fixerClass.getAnnotation(FixerInfo.class);
                    // Only the first comma-separated token is used, e.g.
                    // "clearabsstereo,removeinvalidchiralflag" gives "clearabsstereo".
                    configurationSB.append("->").append(fixerInfo.actionStringToken().split(",")[0]);
                } catch (Exception ex) {
                    StructureCheckerLogger.getLogger().log(Level.WARNING, "Can not add fixer for configuration: " + fixerClassName);
                }
            }
        }
        try {
            // getBytes uses the platform default charset; the stream is neither flushed nor closed
            // here.
            stream.write(configurationSB.toString().getBytes());
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Exporting standardizer configuration in action string was not successful!", ex);
            throw new IllegalStateException("Exporting standardizer configuration in action string was not successful!", ex);
        }
    }
}

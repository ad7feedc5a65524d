package beldetia.marvin.calculations;

import beldetia.formats.MFileFormatUtil;
import beldetia.license.Licensable;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

/**
 * Calculator plugin for getting the IUPAC names and CAS numbers for the given chemical structure.
 * <br>
 * <br>This method supports the following parameters:<br>
 * <table summary="parameters" cellpadding="5">
 * <tr align="left" valign="top">
 * <th width="20%">Key</th>
 * <th width="80%">Mapped Setter Method</th></tr>
 * <tr valign="top"><td><code>type</code></td>
 * <td><code>setGeneratePreferredIUPACName, setGenerateTraditionalIUPACName,
 * setGenerateCASNumber</code></td></tr>
 * </table>
 * <br>
 *
 * @see beldetia.formats.MMNameFormat 
 */
@PublicApi
public class IUPACNamingPlugin extends CalculatorPlugin {

    /**
     * Parameter key for the single mode; read in setParameters and reported through
     * handlesMultiFragmentMolecules.
     */
    private static final String SINGLE_MODE = "single";

    private Molecule mol;
    /**
     * Keys are the requested name types, and a null value means that name still has to be
     * generated. EnumMap iterates in enum declaration order, so result types and error lines
     * follow that order.
     */
    private final Map<IUPACNamingType, String> names = new EnumMap<IUPACNamingType, String>(IUPACNamingType.class);
    /**
     * Holds the failure message for each type that failed in the last run; it is cleared at the
     * start of each run.
     */
    private final Map<IUPACNamingType, String> errors = new EnumMap<IUPACNamingType, String>(IUPACNamingType.class);
    private boolean single;

    /**
     * Always returns <code>false</code> due to lengthy execution time of the
     * plugin.
     */
    public boolean canRepeat() {
        return false;
    }

    /**
     * Method does nothing.
     *
     * @param mol
     */
    @Override
    public void checkMolecule(Molecule mol) {
    }

    /**
     * Returns the CAS number. If CAS number generation is not set or there was an error, then
     * <code>null</code> is returned.
     *
     * @throws PluginException
     * @see #getErrorMessage()
     */
    public String getCASNumber() throws PluginException {
        return getName(IUPACNamingType.CAS);
    }

    /**
     * Returns bundled error message of IUPAC name and CAS number generations.
     *
     * @see #getPreferredIUPACName()
     * @see #getTraditionalName()
     * @see #getCASNumber()
     */
    @Override
    public String getErrorMessage() {
        // If no name type failed, the superclass message is used.
        if (errors.isEmpty()) {
            return super.getErrorMessage();
        }
        StringBuilder errorMessage = new StringBuilder();
        // One line per failed type, in the form "label: message", joined by newlines.
        errors.entrySet().forEach((e) -> {
            if (errorMessage.length() > 0) {
                errorMessage.append("\n");
            }
            errorMessage.append(e.getKey().getLabel());
            errorMessage.append(": ");
            errorMessage.append(e.getValue());
        });
        return errorMessage.toString();
    }

    public String getPreferredIUPACName() throws PluginException {
        return getName(IUPACNamingType.PREFERRED);
    }

    /**
     * Returns the name of the product.
     */
    public String getProductName() {
        return "Structure to Name";
    }

    /**
     * Returns the result for the specified type and domain index. Same as
     * {@link #getResultAsString(java.lang.Object, int, java.lang.Object)
     * getResultAsString(type, index, null)}.
     *
     * @param type the type of result
     * @param index domain location to get the result for
     * @return the result as String
     * @throws PluginException if calculation cannot be performed
     */
    public Object getResult(Object type, int index) throws PluginException {
        return getResultAsString(type, index, null);
    }

    /**
     * Returns the result as String.<br><i>Note: QueryModule may return
     * <code>null</code> if the requested result could not be retrieved.</i>
     */
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        return names.get(getType(type));
    }

    public Molecule getResultMolecule() throws PluginException {
        checkLicense();
        Molecule mol = getDisplayMolecule();
        // Only names that were actually generated are written, each under its type key.
        names.entrySet().forEach((e) -> {
            if (e.getValue() != null) {
                mol.setProperty(e.getKey().getTypeKey(), e.getValue());
            }
        });
        return mol;
    }

    public Object[] getResultTypes() {
        // Result types are the type keys of the requested types, in enum order.
        return names.keySet().stream().map(type -> type.getTypeKey()).toArray();
    }

    public String getTraditionalName() throws PluginException {
        return getName(IUPACNamingType.TRADITIONAL);
    }

    /**
     * Returns the display name of the requested result type.
     */
    public String getTypeString(Object type) {
        return getType(type).getLabel();
    }

    /**
     * Returns <code>false</code> if the single mode is set, <code>true</code> otherwise.
     *
     * @return <code>true</code> if multifragment molecules are handled as a whole
     */
    @Override
    public boolean handlesMultiFragmentMolecules() {
        // In single mode only the most significant fragment is examined, so multi-fragment
        // molecules are not handled as a whole.
        return !single;
    }

    public boolean run() {
        checkLicense();
        errors.clear();
        for (Map.Entry<IUPACNamingType, String> entry : names.entrySet()) {
            try {
                // Storing the result caches it, so later getters do not run the export again for
                // the same molecule.
                entry.setValue(getName(entry.getKey()));
            } catch (PluginException pe) {
                // For export failures the cause is the MolExportException wrapped by getName. The
                // entry keeps its null value, so a later getter tries the export again.
                errors.put(entry.getKey(), pe.getCause().getMessage());
            }
        }

        // True only if every requested type produced a name.
        return errors.isEmpty();
    }

    /**
     * Specifies if CAS number should be generated.
     */
    public void setGenerateCASNumber(boolean generate) {
        if (generate) {
            markTypeToQuery(IUPACNamingType.CAS);
        } else {
            names.remove(IUPACNamingType.CAS);
        }
    }

    /**
     * Specifies if preferred IUPAC name should be generated.
     */
    public void setGeneratePreferredIUPACName(boolean generate) {
        if (generate) {
            markTypeToQuery(IUPACNamingType.PREFERRED);
        } else {
            names.remove(IUPACNamingType.PREFERRED);
        }
    }

    /**
     * Specifies if traditional IUPAC name should be generated.
     */
    public void setGenerateTraditionalIUPACName(boolean generate) {
        if (generate) {
            markTypeToQuery(IUPACNamingType.TRADITIONAL);
        } else {
            names.remove(IUPACNamingType.TRADITIONAL);
        }
    }

    /**
     * Sets the calculation arguments.<br>
     * <ul>
     * <li><b>type</b> - the list of name types, separated by comma. Possible values: "traditional", "preferred", "CAS"</li>
     * <li><b>single</b> - a boolean value, examining only the most significant fragment in a multifragment molecule</li>
     * </ul>
     *
     * @param params Argument string
     */
    @Override
    public void setParameters(Properties params) throws PluginException {
        // Earlier requested types are dropped, so only the types named in this call remain.
        names.clear();
        // Boolean.parseBoolean gives false for a missing value or any value other than "true", so
        // whole-molecule handling is the default.
        single = Boolean.parseBoolean(params.getProperty(SINGLE_MODE));
        String typeProperty = params.getProperty("type", "preferred");
        for (IUPACNamingType type : IUPACNamingType.values()) {
            // This is a case-sensitive substring test on the whole property value, not a split on
            // commas, so a type is selected wherever its key occurs in the string.
            if (typeProperty.contains(type.getTypeKey())) {
                markTypeToQuery(type);
            }
        }
    }

    /**
     * Method does nothing.
     *
     * @param mol
     */
    @Override
    public void standardize(Molecule mol) {
    }

    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.mol = mol;
        // A new molecule makes cached names stale. The requested types are kept and their values
        // reset, so getName generates them again.
        names.entrySet().forEach((e) -> e.setValue(null));
    }

    /**
     * Returns the already generated name of the given type, or generates it
     * with the name export module.
     */
    private String getName(IUPACNamingType type) throws PluginException {
        checkLicense();
        String name = names.get(type);
        if (name == null) {
            try {
                // A new export module is created and opened with the type's command for every
                // generation.
                MolExportModule exportModule = MFileFormatUtil.createExportModule("name");
                exportModule.open(type.getQueryCommand());
                // The license environment is set after open and before convert.
                setLicenseEnvironment(exportModule);
                // Surrounding whitespace and line breaks from the exporter output are removed.
                name = ((String)exportModule.convert(mol)).trim();
            } catch (MolExportException mee) {
                throw new PluginException(mee);
            }
        }
        return name;
    }

    private IUPACNamingType getType(Object type) {
        // The type is upper-cased to match an enum constant name; valueOf throws
        // IllegalArgumentException for an unknown name.
        return IUPACNamingType.valueOf(type.toString().toUpperCase());
    }

    private String markTypeToQuery(IUPACNamingType type) {
        // Putting null both adds the type and discards any name already generated for it.
        return names.put(type, null);
    }

    private void setLicenseEnvironment(MolExportModule module) {
        if (module instanceof Licensable) {
            ((Licensable) module).setLicenseEnvironment(licenseEnvironment);
        }
    }
}

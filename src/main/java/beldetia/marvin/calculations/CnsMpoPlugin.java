/*
 * Computes a CNS MPO score for one molecule as a calculator plugin. setParameters decides whether
 * per-property contributions are listed and sets output precision, setInputMolecule stores the
 * molecule, and run computes the CnsMpo result. getResult, getResultAsString and getResultMolecule
 * all read that stored result, so run must come first. getResultTypes names the overall score and,
 * with contributions on, each function's value and score.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.cnsmpo.CnsMpo;
import beldetia.calculations.cnsmpo.CnsMpoFunction;
import beldetia.license.LicenseException;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;

public class CnsMpoPlugin extends CalculatorPlugin {

    private static final String  MPO_SCORE_ID = "MPO score";

    private Molecule input;
    private CnsMpo result;
    private boolean contributions = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProductName() {
        return "ADMET Plugin Group";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.input = mol;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameters(Properties params) throws PluginException {
        // A missing property or any value other than "true", ignoring case, leaves contributions
        // off.
        contributions = "true".equalsIgnoreCase(params.getProperty("contributions"));
        final String pr = params.getProperty("precision");
        setDoublePrecision(pr);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean run() throws PluginException {
        result =  CnsMpo.calculate(input);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getResult(Object type, int index) throws PluginException {
        final String typeStr =  type.toString();
        // Only the overall score name is matched ignoring case; other names must equal an enum
        // constant once "_SCORE" is removed.
        if ( typeStr.equalsIgnoreCase(MPO_SCORE_ID)) {
            return result.score();
        } else if (result.properties().isEmpty()) {
            throw new LicenseException("No valid licenses found for the CNS MPO contributions.");
        } else {
            // For a type "N_SCORE" the key becomes "N" and the property's score is returned; for
            // plain "N" its raw value is returned.
            final String key = typeStr.replace("_SCORE", "");
            final CnsMpo.Property prop = result.properties().get(CnsMpoFunction.valueOf(key));
            return typeStr.endsWith("_SCORE") ? prop.score() : prop.value();

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        // The cast unboxes, so the given result must be a Double.
        return format((double) result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getResultDomain() {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getResultTypes() {
        final List<Object> types = new ArrayList<>();
        types.add(MPO_SCORE_ID);
        if ( contributions ) {
            final EnumSet<CnsMpoFunction> mpoFunctions = EnumSet.allOf(CnsMpoFunction.class);
            mpoFunctions.forEach(mpoFunction -> types.add(mpoFunction.name()));
            // All value names come before all score names, each group in enum order.
            mpoFunctions.forEach(mpoFunction -> types.add(mpoFunction.name() + "_SCORE"));
        }
        return types.toArray();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Molecule getResultMolecule() throws PluginException {
        final Molecule mol = getDisplayMolecule();
        // Each key plus "_SCORE" is padded to 13 characters, and its value and score are joined by
        // an arrow.
        result.properties().forEach((key, prop) -> mol.setProperty(String.format("%-13s", key.toString() + "_SCORE"), format(prop.value(), 3) + " -> " + format(prop.score())));
        mol.setProperty("CNS_MPO_SCORE", format(result.score(), 11));
        return mol;
    }
}

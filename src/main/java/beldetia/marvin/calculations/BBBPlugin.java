/*
 * Computes a blood-brain-barrier score for the input molecule and optionally its per-function
 * contributions. run() calls BBB.calculate once and keeps the result object. getResult,
 * getResultMolecule and the result types all read that object, so run() must come first. The
 * overall "BBB score" type is always offered. When the contributions parameter is true,
 * getResultTypes also lists each BBBFunction name and its "_SCORE" variant, and getResult maps
 * those names back to the matching property's value or score.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.bbb.BBB;
import beldetia.calculations.bbb.BBBFunction;
import beldetia.license.LicenseException;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Properties;

public class BBBPlugin extends CalculatorPlugin {

    private static final String BBB_SCORE_ID = "BBB score";

    private Molecule input;

    private BBB result;

    private boolean contributions = false;


    @Override
    public String getProductName() {
        return "ADMET Plugin Group";
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.input = mol;
    }

    @Override
    public void setParameters(Properties par) throws PluginException {
        // Only a case-insensitive "true" turns contributions on; a missing value leaves them off.
        contributions = "true".equalsIgnoreCase(par.getProperty("contributions"));
        String pr = par.getProperty("precision");
        setDoublePrecision(pr);
    }

    @Override
    public boolean run() throws PluginException {
        // Always reports success; nothing in the result is checked here.
        result = BBB.calculate(input);
        return true;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        String typeStr = type.toString();
        // The overall score is returned even when no contribution properties are available.
        if (typeStr.equalsIgnoreCase(BBB_SCORE_ID)) {
            return result.score();
        }
        // An empty property map is reported as a missing license for the contributions.
        if (result.properties().isEmpty()) {
            throw new LicenseException("No valid licenses found for the BBB contributions.");
        }
        // A trailing "_SCORE" selects the property's score instead of its value. Example:
        // "X_SCORE" becomes key "X" and returns prop.score(), while "X" returns prop.value(). A
        // name that is not a BBBFunction makes valueOf throw IllegalArgumentException.
        String key = typeStr.replace("_SCORE", "");
        BBB.Property prop = result.properties().get(BBBFunction.valueOf(key));
        return typeStr.endsWith("_SCORE") ? prop.score() : prop.value();
    }

    @Override
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        // Casts the result to Double before formatting.
        return format(((Double) result).doubleValue());
    }

    @Override
    public int getResultDomain() {
        return 2;
    }

    @Override
    public Object[] getResultTypes() {
        ArrayList<Object> types = new ArrayList<>();
        types.add(BBB_SCORE_ID);
        if (contributions) {
            // All plain function names are listed first, then all the "_SCORE" names.
            EnumSet<BBBFunction> bbbFunctions = EnumSet.allOf(BBBFunction.class);
            bbbFunctions.forEach(bbbFunction -> types.add(bbbFunction.name()));
            bbbFunctions.forEach(bbbFunction -> types.add(bbbFunction.name() + "_SCORE"));
        }
        return types.toArray();
    }

    @Override
    public Molecule getResultMolecule() throws PluginException {
        Molecule mol = getDisplayMolecule();
        // Each label is left-justified to 13 characters, so a key "ABC" gives "ABC_SCORE" plus
        // four spaces. The text is the value, an arrow, then the score.
        result.properties().forEach((key, prop) -> mol.setProperty(
                String.format("%-13s", key.toString() + "_SCORE"),
                format(prop.value(), 3) + " -> " + format(prop.score())));
        // The trailing spaces give this label the same 13-character width as the per-function
        // labels.
        mol.setProperty("BBB_SCORE    ", format(result.score(), 11));
        return mol;
    }

}

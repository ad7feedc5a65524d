/*
 * Computes the topological polar surface area of a molecule through a TPSA calculator and reports
 * it as one whole-molecule value. Parameters go to the major-microspecies base class first, and
 * then set the precision and whether sulfur and phosphorus are counted. setInputMolecule hands the
 * molecule over, run calculates, and the getters and getResultMolecule all read the same stored
 * area.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.TPSA;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.Properties;

@PublicApi
public class TPSAPlugin extends MajorMicrospeciesAccessorPlugin {

    private final Object[] types = new Object[] {"psa"};

    private final TPSA tpsa = new TPSA();

    public String getProductName() {
        return "Free Plugin";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        super.setParameters(params);
        String pr = params.getProperty("precision");
        setDoublePrecision(pr);
        // Both exclusions default to true, and any value other than "true" in any case includes
        // the element.
        setExcludeSulfur("true".equalsIgnoreCase(params.getProperty("excludesulfur", "true")));
        setExcludePhosphorus("true".equalsIgnoreCase(params.getProperty("excludephosphorus", "true")));
    }

    @Override
    public void checkMolecule(final Molecule mol) throws PluginException {
        // Base checks run first, and reactions are then rejected.
        super.checkMolecule(mol);
        if (mol.isReaction()) {
            throw new PluginException("Calculation is not defined for reactions.");
        }
    }

    protected void setInputMolecule(final Molecule mol) throws PluginException {
        tpsa.setMolecule(mol);
    }

    public void setExcludeSulfur(boolean s) {
        tpsa.excludeSulfur(s);
    }

    public void setExcludePhosphorus(boolean p) {
        tpsa.excludePhosphorus(p);
    }
    
    public boolean run() throws PluginException {
        tpsa.calcTPSA();
        // A critical error from the calculator makes run return false and getErrorMessage report
        // the inconsistency.
        return !tpsa.getCriticalErrorFlag();
    }

    @Override
    public String getErrorMessage() {
        if (tpsa.getCriticalErrorFlag()) {
            return "Inconsistent molecular structure.";
        }
        return "";
    }

    public Object[] getResultTypes() {
        return types;
    }

    public int getResultDomain(final Object type) {
        return 2;
    }

    @Override
    public int getResultCount(final Object type) {
        return 1;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public double getTPSA() {
        return getSurfaceArea();
    }

    public double getSurfaceArea() {
        return tpsa.getTPSA();
    }

    public Object getResult(final Object type, final int index) throws PluginException {
        // Type and index are ignored because the plugin has only the single "psa" result.
        return getSurfaceArea();
    }

    public String getResultAsString(final Object type, final int index, final Object result) throws PluginException {
        if (result instanceof Double) {
            double x = (Double) result;
            return format(x);
        }
        throw new PluginException("Result is not a Double object: " + result);
    }

    public String getTypeString(final Object type) {
        return "Polar surface area";
    }

    public Molecule getResultMolecule() throws PluginException {
        final Molecule mol = getDisplayMolecule();

        // The area is written as the "psa" property of the display molecule, formatted with the
        // configured precision.
        mol.setProperty("psa", format(getSurfaceArea()));
        return mol;
    }
}

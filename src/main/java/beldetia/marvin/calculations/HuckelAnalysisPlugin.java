/*
 * Exposes Hückel analysis results through the plugin interface by keeping two HuckelAnalysis
 * instances, one built with false and one with true, and sending every result type that starts
 * with "hmo" to the second. The expected call order is: setParameters fills the types array,
 * setInputMolecule hands the same molecule to both analyses, run performs only the calculations
 * those types need, and the getters then read the stored arrays. getResult picks an accessor by
 * type string; getResultMolecule then turns each result into an atom label and colour or into a
 * molecule property.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.HuckelAnalysis;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Properties;
import java.util.StringTokenizer;

@PublicApi
public class HuckelAnalysisPlugin extends MajorMicrospeciesAccessorPlugin {
    /**
     * Returned by getWarningMessage when neither analysis has a result and the first requested
     * type is an order or localization type.
     */
    private static final String WARNING1 = "No aromatic bonds found.";

    /**
     * Returned by getWarningMessage for every other first type when neither analysis has a result.
     */
    private static final String WARNING2 = "No delocalizable bonds found.";

    /**
     * Whitelist passed to checkType for each parsed token, so every name that getType can produce,
     * including the ":e" and ":n" forms, must appear here.
     */
    private static final String[] TYPE_RANGE = new String[] {
            // HuckelAnalysis
            "order", "order:e", "order:n", "localizationenergy",
            "localizationenergy:e", "localizationenergy:n", "pienergy",
            "eigenvalue", "eigenvector", "orbitals", "electrondensity",
            "pichargedensity", "chargedensity", "totalchargedensity",
            // HMO
            "hmoorder", "hmoorder:e", "hmoorder:n", "hmolocalizationenergy",
            "hmolocalizationenergy:e", "hmolocalizationenergy:n",
            "hmopienergy", "hmoeigenvalue", "hmoeigenvector", "hmoorbitals",
            "hmoelectrondensity", "hmochargedensity", };

    /**
     * Serves the non-"hmo" types; it shares the input molecule with hmoHuckelAnalysis.
     */
    private HuckelAnalysis huckelAnalysis = null;

    /**
     * Serves every type whose name starts with "hmo".
     */
    private HuckelAnalysis hmoHuckelAnalysis = null;

    /**
     * Default used until setParameters replaces it; it matches the default type that setParameters
     * applies when no "type" property is given.
     */
    private Object[] types = new Object[] { "hmoorder" };

    public HuckelAnalysisPlugin() {
        huckelAnalysis = new HuckelAnalysis(false);
        hmoHuckelAnalysis = new HuckelAnalysis(true);
    }

    @Override
    public boolean isLicensed() {
        // The license lookup uses the product name below together with the inherited
        // licenseEnvironment.
        return LicenseHandler.getInstance().isLicensed(getProductName(),
                licenseEnvironment);
    }

    public String getProductName() {
        return "Huckel Analysis Plugin";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        super.setParameters(params);

        // Works as two flags: 2 means electrophilic ("+" or "e" found anywhere in the value) and 1
        // means nucleophilic ("-" or "n"). If both match, the value is 3, and getType then adds no
        // suffix, so "e,n" leaves "order" as the combined type.
        int subtypes = 0;
        String chsubtypes = params.getProperty("subtype");
        if (chsubtypes != null) {
            chsubtypes = chsubtypes.toLowerCase();
            if (chsubtypes.contains("+") || chsubtypes.contains("e")) {
                subtypes += 2;
            }
            if (chsubtypes.contains("-") || chsubtypes.contains("n")) {
                subtypes += 1;
            }
        }

        // Without a "type" property the HMO combined order is computed, in line with the field
        // default.
        String chtypes = params.getProperty("type");
        if (chtypes == null) {
            chtypes = "hmoorder";
        }
        chtypes = chtypes.toLowerCase();
        // Tokens are split on commas and are not trimmed, so a token that contains a space goes
        // through the phrase mapping in getType(String).
        StringTokenizer st = new StringTokenizer(chtypes, ",");
        // Sized from the token count, so an empty "type" value leaves types with no entries.
        types = new String[st.countTokens()];
        // The index advances only where a token is stored, which keeps it in step with
        // countTokens.
        for (int i = 0; st.hasMoreTokens();) {
            String token = st.nextToken().toLowerCase();
            token = getType(token, subtypes);
            // Every token is checked against TYPE_RANGE after mapping and suffixing and before it
            // is stored, so a name like "order:e" is checked in its final form.
            checkType(token, TYPE_RANGE);
            types[i++] = token;
        }
        String pr = params.getProperty("precision");
        setDoublePrecision(pr);
    }

    /**
     * Normalises a type and, for order and localization energy only, adds ":e" when subtypes is
     * exactly 2 or ":n" when it is exactly 1. For example, "hmoorder" with subtype "+" becomes
     * "hmoorder:e", while "pienergy" is never changed.
     */
    private String getType(String type, int subtypes) {
        type = getType(type);
        if (type.equals("order") || type.equals("hmoorder")
                || type.equals("localizationenergy")
                || type.equals("hmolocalizationenergy")) {
            if (subtypes == 2) {
                type += ":e";
            } else if (subtypes == 1) {
                type += ":n";
            }
        }
        return type;
    }

    /**
     * 
     * @param type
     * @return mapped type for calculation
     */
    private String getType(String type) {
        // Names without spaces are already in internal form and pass through unchanged.
        if (!type.contains(" ")) {
            return type;
        } else {
            // These are substring tests, so any spaced phrase that contains "order" maps to the
            // non-HMO "order", for example "aromatic order" becomes "order".
            if (type.contains("order")) {
                return "order";
            } else if (type.contains("localization")) {
                return "localizationenergy";
            } else if (type.equals("pi energy")) {
                return "pienergy";
            } else if (type.equals("eigenvalue")) {
                return "eigenvalue";
            } else if (type.equals("eigenvector")) {
                return "eigenvector";
            } else if (type.equals("orbitals")) {
                return "orbitals";
            } else if (type.equals("electron density")) {
                return "electrondensity";
            } else if (type.equals("pi charge density")) {
                return "pichargedensity";
            } else if (type.equals("charge density")) {
                return "chargedensity";
            } else if (type.equals("total charge density")) {
                return "totalchargedensity";
            } else {
                // An unknown phrase is returned unchanged, and checkType then tests it against
                // TYPE_RANGE.
                return type;
            }
        }
    }

    protected void setInputMolecule(Molecule mol) throws PluginException {
        // Both analyses get the same molecule, so one parameter set may mix HMO and non-HMO types.
        huckelAnalysis.setMolecule(mol);
        hmoHuckelAnalysis.setMolecule(mol);
    }

    public boolean run() throws PluginException {
        // The license is checked before any calculation runs.
        checkLicense();
        // Each requested type starts only the calculation its getter needs, on the analysis picked
        // by the "hmo" prefix. Combined types compute both directions, the energy, eigen and
        // orbital types share calcHMOPiEnergy, and a type that matches no branch computes nothing.
        for (int i = 0; i < types.length; i++) {
            String type = (String) types[i];
            if (type.equals("order")) {
                huckelAnalysis.calcAtomicElectrophility();
                huckelAnalysis.calcAtomicNucleophility();
            } else if (type.equals("hmoorder")) {
                hmoHuckelAnalysis.calcAtomicElectrophility();
                hmoHuckelAnalysis.calcAtomicNucleophility();
            } else if (type.equals("order:e")) {
                huckelAnalysis.calcAtomicElectrophility();
            } else if (type.equals("hmoorder:e")) {
                hmoHuckelAnalysis.calcAtomicElectrophility();
            } else if (type.equals("order:n")) {
                huckelAnalysis.calcAtomicNucleophility();
            } else if (type.equals("hmoorder:n")) {
                hmoHuckelAnalysis.calcAtomicNucleophility();
            } else if (type.equals("localizationenergy")) {
                huckelAnalysis.calcAtomicElectrophility();
                huckelAnalysis.calcAtomicNucleophility();
            } else if (type.equals("hmolocalizationenergy")) {
                hmoHuckelAnalysis.calcAtomicElectrophility();
                hmoHuckelAnalysis.calcAtomicNucleophility();
            } else if (type.equals("localizationenergy:e")) {
                huckelAnalysis.calcAtomicElectrophility();
            } else if (type.equals("hmolocalizationenergy:e")) {
                hmoHuckelAnalysis.calcAtomicElectrophility();
            } else if (type.equals("localizationenergy:n")) {
                huckelAnalysis.calcAtomicNucleophility();
            } else if (type.equals("hmolocalizationenergy:n")) {
                hmoHuckelAnalysis.calcAtomicNucleophility();
            } else if (type.equals("pienergy") || type.equals("eigenvalue")
                    || type.equals("eigenvector") || type.equals("orbitals")) {
                huckelAnalysis.calcHMOPiEnergy();
            } else if (type.equals("hmopienergy")
                    || type.equals("hmoeigenvalue")
                    || type.equals("hmoeigenvector")
                    || type.equals("hmoorbitals")) {
                hmoHuckelAnalysis.calcHMOPiEnergy();
            } else if (!type.startsWith("hmo") && type.endsWith("density")) {
                huckelAnalysis.calcHMOChargeDensity();
            } else if (type.startsWith("hmo") && type.endsWith("density")) {
                hmoHuckelAnalysis.calcHMOChargeDensity();
            }
        }
        // Succeeds only if neither analysis raised its critical error flag, which includes the
        // analysis that no requested type used.
        return !huckelAnalysis.getCriticalErrorFlag()
                && !hmoHuckelAnalysis.getCriticalErrorFlag();
    }

    @Override
    public String getErrorMessage() {
        // One generic message covers a critical error flag on either analysis.
        if (huckelAnalysis.getCriticalErrorFlag()
                || hmoHuckelAnalysis.getCriticalErrorFlag()) {
            return "Inconsistent molecular structure.";
        } else {
            return "";
        }
    }

    public String getWarningMessage() {
        // A warning appears only when neither analysis has a result, and its text depends on the
        // first requested type alone.
        if (!huckelAnalysis.isResultAvailable()
                && !hmoHuckelAnalysis.isResultAvailable()) {
            String typestr = types[0].toString().toLowerCase();
            if (typestr.contains("order") || typestr.contains("hmoorder")
                    || typestr.contains("localization")
                    || typestr.contains("hmolocalization")) {
                return WARNING1;
            } else {
                return WARNING2;
            }
        } else {
            return "";
        }
    }

    @Deprecated
    public int getElectrophilicOrder(int atom) {
        // Shared pattern for per-atom getters: getAtomIndex translates the caller's atom index,
        // and -1 becomes a sentinel (-1 here, NaN for doubles) that the string formatters render
        // as empty.
        atom = getAtomIndex(atom);
        if (atom == -1) {
            return -1;
        } else {
            return huckelAnalysis.getElectrophilicOrder()[atom];
        }
    }

    public int getHMOElectrophilicOrder(int atom) {
        atom = getAtomIndex(atom);
        if (atom == -1) {
            return -1;
        } else {
            return hmoHuckelAnalysis.getElectrophilicOrder()[atom];
        }
    }

    @Deprecated
    public int getNucleophilicOrder(int atom) {
        atom = getAtomIndex(atom);
        if (atom == -1) {
            return -1;
        } else {
            return huckelAnalysis.getNucleophilicOrder()[atom];
        }
    }

    public int getHMONucleophilicOrder(int atom) {
        atom = getAtomIndex(atom);
        if (atom == -1) {
            return -1;
        } else {
            return hmoHuckelAnalysis.getNucleophilicOrder()[atom];
        }
    }

    /**
     * Localization energies use NaN instead of -1 as the "no atom" sentinel.
     */
    public double getElectrophilicEnergy(int atom) {
        atom = getAtomIndex(atom);
        if (atom == -1) {
            return Double.NaN;
        } else {
            return huckelAnalysis.getElecLocEnergy()[atom];
        }
    }

    public double getHMOElectrophilicEnergy(int atom) {
        atom = getAtomIndex(atom);
        if (atom == -1) {
            return Double.NaN;
        } else {
            return hmoHuckelAnalysis.getElecLocEnergy()[atom];
        }
    }

    public double getNucleophilicEnergy(int atom) {
        atom = getAtomIndex(atom);
        if (atom == -1) {
            return Double.NaN;
        } else {
            return huckelAnalysis.getNucLocEnergy()[atom];
        }
    }

    public double getHMONucleophilicEnergy(int atom) {
        atom = getAtomIndex(atom);
        if (atom == -1) {
            return Double.NaN;
        } else {
            return hmoHuckelAnalysis.getNucLocEnergy()[atom];
        }
    }

    @Deprecated
    public double getTotalPiEnergy() {
        // Molecule-wide value, so no atom index is translated.
        return huckelAnalysis.getTotalPiEnergy();
    }

    public double getHMOTotalPiEnergy() {
        return hmoHuckelAnalysis.getTotalPiEnergy();
    }

    @Deprecated
    public double[] getRealEigenValue() {
        return huckelAnalysis.getRealEigenValue();
    }

    public double[] getHMORealEigenValue() {
        return hmoHuckelAnalysis.getRealEigenValue();
    }

    @Deprecated
    public double[][] getEigenVector() {
        return huckelAnalysis.getEigenVector();
    }

    public double[][] getHMOEigenVector() {
        return hmoHuckelAnalysis.getEigenVector();
    }

    @Deprecated
    public double[][] getHuckelOrbitalCoefficients() {
        return huckelAnalysis.getHuckelOrbital();
    }

    public double[][] getHMOHuckelOrbitalCoefficients() {
        return hmoHuckelAnalysis.getHuckelOrbital();
    }

    public double getElectronDensity(int atom) {
        atom = getAtomIndex(atom);
        if (atom == -1) {
            return Double.NaN;
        } else {
            // The electron density getters read getPiCDens, and the charge density getters read
            // getTotCDens.
            return huckelAnalysis.getPiCDens()[atom];
        }
    }

    public double getHMOElectronDensity(int atom) {
        atom = getAtomIndex(atom);
        if (atom == -1) {
            return Double.NaN;
        } else {
            return hmoHuckelAnalysis.getPiCDens()[atom];
        }
    }

    public double getChargeDensity(int atom) {
        atom = getAtomIndex(atom);
        if (atom == -1) {
            return Double.NaN;
        } else {
            return huckelAnalysis.getTotCDens()[atom];
        }
    }

    public double getHMOChargeDensity(int atom) {
        atom = getAtomIndex(atom);
        if (atom == -1) {
            return Double.NaN;
        } else {
            return hmoHuckelAnalysis.getTotCDens()[atom];
        }
    }

    /**
     * Returns the result types initialized by setParameters(Properties).
     */
    public Object[] getResultTypes() {
        // Returns the field array itself, not a copy.
        return types;
    }

    /**
     * Returns a readable name for the given result type.
     */
    public String getTypeString(Object type) {
        // HMO and non-HMO forms share a label, and a type with no entry is returned lower-cased.
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("order") || typestr.equals("hmoorder")) {
            return "Aromatic E(+)/Nu(-) order";
        } else if (typestr.equals("order:e") || typestr.equals("hmoorder:e")) {
            return "Aromatic E(+) order";
        } else if (typestr.equals("order:n") || typestr.equals("hmoorder:n")) {
            return "Aromatic Nu(-) order";
        } else if (typestr.equals("localizationenergy")
                || typestr.equals("hmolocalizationenergy")) {
            return "Localization energy L(+)/L(-)";
        } else if (typestr.equals("localizationenergy:e")
                || typestr.equals("hmolocalizationenergy:e")) {
            return "Localization energy L(+)";
        } else if (typestr.equals("localizationenergy:n")
                || typestr.equals("hmolocalizationenergy:n")) {
            return "Localization energy L(-)";
        } else if (typestr.equals("pienergy") || typestr.equals("hmopienergy")) {
            return "Pi energy";
        } else if (typestr.equals("eigenvalue")
                || typestr.equals("hmoeigenvalue")) {
            return "Eigenvalue";
        } else if (typestr.equals("eigenvector")
                || typestr.equals("hmoeigenvector")) {
            return "Eigenvector";
        } else if (typestr.equals("orbitals") || typestr.equals("hmoorbitals")) {
            return "Orbitals";
        } else if (typestr.equals("electrondensity")
                || typestr.equals("hmoelectrondensity")) {
            return "Electron density";
        } else if (typestr.equals("pichargedensity")) {
            return "Pi charge density";
        } else if (typestr.equals("chargedensity")
                || typestr.equals("hmochargedensity")) {
            return "Charge density";
        } else if (typestr.equals("totalchargedensity")) {
            return "Total charge density";
        } else {
            return typestr;
        }
    }

    public int getResultDomain(Object type) {
        // Domain 2 marks the molecule-wide results (energy, eigenvalues, eigenvectors, orbitals),
        // and getResultMolecule stores these as molecule properties. Domain 1 marks per-atom
        // results; unlike getTypeString, this compares without lower-casing.
        if (type.toString().equals("pienergy")
                || type.toString().equals("eigenvalue")
                || type.toString().equals("eigenvector")
                || type.toString().equals("orbitals")
                || type.toString().equals("hmopienergy")
                || type.toString().equals("hmoeigenvalue")
                || type.toString().equals("hmoeigenvector")
                || type.toString().equals("hmoorbitals")) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getResultCount(Object type) {
        if (type.toString().equals("pienergy")
                || type.toString().equals("eigenvalue")
                || type.toString().equals("eigenvector")
                || type.toString().equals("orbitals")
                || type.toString().equals("hmopienergy")
                || type.toString().equals("hmoeigenvalue")
                || type.toString().equals("hmoeigenvector")
                || type.toString().equals("hmoorbitals")) {
            // Molecule-wide results have one value each; per-atom results have one value per atom
            // of the inherited atom count.
            return 1;
        } else {
            return getAtomCount();
        }
    }

    public Object getResult(Object type, int index) throws PluginException {
        // Combined order and localization types return a two-element array [electrophilic,
        // nucleophilic], which the formatting and colour methods below read by position.
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("order")) {
            return new int[] { getElectrophilicOrder(index),
                    getNucleophilicOrder(index) };
        } else if (typestr.equals("order:e")) {
            return getElectrophilicOrder(index);
        } else if (typestr.equals("order:n")) {
            return getNucleophilicOrder(index);
        } else if (typestr.equals("localizationenergy")) {
            return new double[] { getElectrophilicEnergy(index),
                    getNucleophilicEnergy(index) };
        } else if (typestr.equals("localizationenergy:e")) {
            return getElectrophilicEnergy(index);
        } else if (typestr.equals("localizationenergy:n")) {
            return getNucleophilicEnergy(index);
        } else if (typestr.equals("pienergy")) {
            return getTotalPiEnergy();
        } else if (typestr.equals("eigenvalue")) {
            return getRealEigenValue();
        } else if (typestr.equals("eigenvector")) {
            return getEigenVector();
        } else if (typestr.equals("orbitals")) {
            return getHuckelOrbitalCoefficients();
        } else if (typestr.equals("electrondensity")) {
            return getElectronDensity(index);
        } else if (typestr.equals("pichargedensity")) {
            return getElectronDensity(index);
        } else if (typestr.equals("chargedensity")) {
            return getChargeDensity(index);
        } else if (typestr.equals("totalchargedensity")) {
            return getChargeDensity(index);
        } else if (typestr.equals("hmoorder")) {
            return new int[] { getHMOElectrophilicOrder(index),
                    getHMONucleophilicOrder(index) };
        } else if (typestr.equals("hmoorder:e")) {
            return getHMOElectrophilicOrder(index);
        } else if (typestr.equals("hmoorder:n")) {
            return getHMONucleophilicOrder(index);
        } else if (typestr.equals("hmolocalizationenergy")) {
            return new double[] { getHMOElectrophilicEnergy(index),
                    getHMONucleophilicEnergy(index) };
        } else if (typestr.equals("hmolocalizationenergy:e")) {
            return getHMOElectrophilicEnergy(index);
        } else if (typestr.equals("hmolocalizationenergy:n")) {
            return getHMONucleophilicEnergy(index);
        } else if (typestr.equals("hmopienergy")) {
            return getHMOTotalPiEnergy();
        } else if (typestr.equals("hmoeigenvalue")) {
            return getHMORealEigenValue();
        } else if (typestr.equals("hmoeigenvector")) {
            return getHMOEigenVector();
        } else if (typestr.equals("hmoorbitals")) {
            return getHMOHuckelOrbitalCoefficients();
        } else if (typestr.equals("hmoelectrondensity")) {
            return getHMOElectronDensity(index);
        } else if (typestr.equals("hmochargedensity")) {
            return getHMOChargeDensity(index);
        } else {
            // Reached for any type without a branch here, such as "hmopichargedensity".
            throw new PluginException("Unknown type: " + type);
        }
    }

    public String getResultAsString(Object type, int index, Object result)
            throws PluginException {
        // The format is chosen by the result's runtime class, and the -1 and NaN sentinels both
        // produce an empty string.
        if (result instanceof Integer) {
            int value = ((Integer) result).intValue();
            if (value == -1) {
                return "";
            } else {
                return value + "";
            }
        } else if (result instanceof Double) {
            double value = ((Double) result).doubleValue();
            if (Double.isNaN(value)) {
                return "";
            } else {
                return format(value);
            }
        } else if (result instanceof int[]) {
            int[] ints = (int[]) result;
            // When only one slot is missing, its position stays visible, e.g. {3, -1} gives "[3;]"
            // and {-1, 5} gives "[;5]".
            if ((ints[0] == -1) && (ints[1] == -1)) {
                return "";
            } else if (ints[0] == -1) {
                return "[;" + ints[1] + "]";
            } else if (ints[1] == -1) {
                return "[" + ints[0] + ";]";
            } else {
                return "[" + ints[0] + ";" + ints[1] + "]";
            }
        } else if (result instanceof double[]) {
            StringBuilder sb = new StringBuilder();
            double[] values = (double[]) result;
            sb.append("[");
            for (int i = 0; i < values.length; ++i) {
                // A NaN element leaves an empty slot between its separators, so {a, NaN, b} gives
                // "[a;;b]".
                if (!Double.isNaN(values[i])) {
                    sb.append(format(values[i]));
                }
                if (i < values.length - 1) {
                    sb.append(";");
                }
            }
            sb.append("]");
            return sb.toString();
        } else if (result instanceof double[][]) {
            StringBuilder sb = new StringBuilder();
            double[][] matrix = (double[][]) result;
            // Each row gets its own brackets, and the rows are joined with no separator between
            // them, e.g. "[a;b][c;d]".
            for (int i = 0; i < matrix.length; ++i) {
                double[] row = matrix[i];
                sb.append("[");
                for (int j = 0; j < row.length; ++j) {
                    if (!Double.isNaN(row[j])) {
                        sb.append(format(row[j]));
                    }
                    if (j < row.length - 1) {
                        sb.append(";");
                    }
                }
                sb.append("]");
            }
            return sb.toString();
        } else {
            // Any other result class cannot be formatted.
            throw new PluginException("Invalid result object type: " + result);
        }
    }

    /**
     * Builds the atom label text. Order ranks are shown 1-based and joined by "|", so {0, 2} gives
     * "1|3", and a missing direction is dropped instead of leaving an empty slot. Localization
     * energies follow the same rule, and every other type falls back to getResultAsString.
     */
    public String getResultsAsString(Object type, int index, Object result)
            throws PluginException {
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("order") || typestr.equals("hmoorder")) {
            int[] r = (int[]) result;
            if ((r[0] != -1) && (r[1] != -1)) {
                return (r[0] + 1) + "|" + (r[1] + 1);
            } else if (r[0] != -1) {
                return "" + (r[0] + 1);
            } else if (r[1] != -1) {
                return "" + (r[1] + 1);
            } else {
                return "";
            }
        } else if (typestr.equals("order:e") || typestr.equals("order:n")
                || typestr.equals("hmoorder:e") || typestr.equals("hmoorder:n")) {
            // Single-direction orders are also shifted to 1-based, so 0 is shown as "1".
            int r = ((Integer) result).intValue();
            if (r != -1) {
                return "" + (r + 1);
            } else {
                return "";
            }
        } else if (typestr.equals("localizationenergy")
                || typestr.equals("hmolocalizationenergy")) {
            double[] r = (double[]) result;
            if ((!Double.isNaN(r[0])) && (!Double.isNaN(r[1]))) {
                return format(r[0]) + "|" + format(r[1]);
            } else if (!Double.isNaN(r[0])) {
                return format(r[0]);
            } else if (!Double.isNaN(r[1])) {
                return format(r[1]);
            } else {
                return "";
            }
        } else if (typestr.equals("localizationenergy:e")
                || typestr.equals("localizationenergy:n")
                || typestr.equals("hmolocalizationenergy:e")
                || typestr.equals("hmolocalizationenergy:n")) {
            // Single localization energies are formatted directly, with no NaN check.
            double r = ((Double) result).doubleValue();
            return format(r);
        } else {
            return getResultAsString(type, index, result);
        }
    }

    /**
     * Gives the colour for each atom label, with 255 placed in separate 16-bit fields of the long:
     * times 0x100000000L puts it at bit 32, times 0x10000L at bit 16, and times 0x1L at bit 0.
     * Which fields are used depends on which directions are present, and a result with neither
     * present gives 0.
     */
    public long getResultsAsRGB(Object type, int index, Object result)
            throws PluginException {
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("order") || typestr.equals("hmoorder")) {
            int[] r = (int[]) result;
            if ((r[0] != -1) && (r[1] != -1)) {
                return 255 * 0x100000000L + 255 * 0x10000L;
            } else if (r[0] != -1) {
                return 255 * 0x10000L;
            } else if (r[1] != -1) {
                return 255 * 0x1L;
            } else {
                return 0;
            }
        } else if (typestr.equals("order:e") || typestr.equals("hmoorder:e")) {
            return 255 * 0x10000L;
        } else if (typestr.equals("order:n") || typestr.equals("hmoorder:n")) {
            return 255 * 0x1L;
        } else if (typestr.equals("localizationenergy")
                || typestr.equals("hmolocalizationenergy")) {
            // the color parameters must be the same as aromatic
            double[] r = (double[]) result;
            if ((!Double.isNaN(r[0])) && (!Double.isNaN(r[1]))) {
                return 255 * 0x100000000L + 255 * 0x10000L;
            } else if (!Double.isNaN(r[0])) {
                return 255 * 0x10000L;
            } else if (!Double.isNaN(r[1])) {
                return 255 * 0x1L;
            } else {
                return 0;
            }
        } else if (typestr.equals("localizationenergy:e")
                || typestr.equals("hmolocalizationenergy:e")) {
            return 255 * 0x10000L;
        } else if (typestr.equals("localizationenergy:n")
                || typestr.equals("hmolocalizationenergy:n")) {
            return 255 * 0x1L;
        } else {
            // Types that are not orders or localization energies use the inherited colour scheme.
            return getResultAsRGB(type, index, result);
        }
    }

    /**
     * Writes results onto the display molecule: per-atom types become an extra label and colour on
     * each atom, and molecule-wide types become a property named after the type, read at index 0.
     * The per-atom getters map each display index through getAtomIndex.
     */
    public Molecule getResultMolecule() throws PluginException {
        Molecule mol = getDisplayMolecule();
        for (int t = 0; t < types.length; t++) {
            Object type = types[t];
            if (getResultDomain(type) == 1) {
                // Goes from the last atom down to 0; the labels do not depend on this order.
                for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
                    Object result = getResult(type, i);
                    String label = getResultsAsString(type, i, result);
                    long rgbs = getResultsAsRGB(type, i, result);
                    mol.getAtom(i).setExtraLabel(label);
                    mol.getAtom(i).setExtraLabelColor(rgbs);
                }
            } else {
                Object result = getResult(type, 0);
                mol.setProperty(type.toString(), getResultAsString(type, 0, result));
            }
        }
        return mol;
    }
}

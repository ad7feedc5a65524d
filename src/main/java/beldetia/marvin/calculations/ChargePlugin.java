/*
 * Calculates formal, total, sigma, pi and aromatic system or ring charges of a molecule through
 * one Charge instance. The constructor creates that instance, setInputMolecule hands it the
 * molecule, and run() fills it with either standard or major-resonance-structure charges. Each
 * per-atom getter first maps the caller's atom index with getAtomIndex and returns NaN, or
 * Integer.MAX_VALUE for ints, when the atom cannot be mapped. The requested types come from the
 * comma-separated "type" parameter, and getResult dispatches on the lowercased type name.
 * getResultAsString formats the values and, when implh is on, appends the implicit-hydrogen
 * charge. getResultMolecule writes the first type as atom labels.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.Charge;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Formal and partial charge calculation.
 *
 */
@PublicApi
public class ChargePlugin extends MajorMicrospeciesAccessorPlugin {

    /**
     * Names accepted in the "type" parameter. "implh" is handled by getResult but is not listed
     * here.
     */
    private static final String[] TYPE_RANGE = {
        "total",
        "pi",
        "sigma",
        "formalcharge",
        "atomicformalcharge",
        "aromaticsystem",
        "aromaticsystemtotal",
        "aromaticsystemsigma",
        "aromaticsystempi",
        "aromaticring",
        "aromaticringtotal",
        "aromaticringsigma",
        "aromaticringpi"
    };

    private Charge charge = null;
    /**
     * Defaults to total charge only; setParameters replaces it whenever "type" is given.
     */
    private Object[] types = {"total"};
    /**
     * When true, getResultAsString appends the resultant implicit-hydrogen charge in parentheses.
     */
    private boolean implh = false;
    private boolean resonance = false;

    public ChargePlugin() {
        charge = new Charge();
    }

    @Override
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment);
    }

    @Override
    public String getProductName() {
        return "Charge Plugin Group";
    }

    @Override
    public void setParameters(Properties par) throws PluginException {
        // Parent parameters are applied first, then the charge-specific ones.
        super.setParameters(par);
        String chtypes = par.getProperty("type");
        if (chtypes != null) {
            // The array is sized by countTokens, and StringTokenizer skips empty tokens. Example:
            // "total, ,pi" gives a two-element array, ["total", "pi"], after whitespace is removed
            // and each token is checked against TYPE_RANGE.
            StringTokenizer st = new StringTokenizer(chtypes, ",");
            types = new Object[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                token = removeWhitespace(token);
                checkType(token, TYPE_RANGE);
                types[i++] = token;
            }
        }
        // Only a case-insensitive "true" enables implh or resonance; a missing key disables them.
        implh = "true".equalsIgnoreCase(par.getProperty("implh"));
        resonance = "true".equalsIgnoreCase(par.getProperty("resonance"));
        String pr = par.getProperty("precision");
        setDoublePrecision(pr);
    }

    /**
     * Sets whether to calculate resonant structure for the molecule and use
     * that to perform charge calculations.
     *
     * @param resonance true if resonance plugin should be used for charge
     * calculation
     *
     */
    public void setTakeResonantStructures(boolean resonance) {
        this.resonance = resonance;
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        charge.setMolecule(mol);
    }

    @Override
    public Molecule setMolecule(Molecule mol, boolean st, boolean om) throws PluginException {
        return setMolecule(mol, st, om, true);
    }

    @Override
    public boolean handlesMultiFragmentMolecules() {
        return true;
    }

    @Override
    public boolean run() throws PluginException {
        checkLicense();
        // The resonance flag decides whether charges come from the major resonance structure or
        // from the structure as given.
        if (resonance) {
            charge.calcMajorResonanceCharge();
        } else {
            charge.calcCharges();
        }
        // Success means no critical error was flagged, and getErrorMessage reads the same flag.
        return !charge.getCriticalErrorFlag();
    }

    @Override
    public String getErrorMessage() {
        if (charge.getCriticalErrorFlag()) {
            return "Inconsistent molecular structure.";
        }
        return "";
    }

    public int getFormalCharge() {
        // This is the formal charge of the whole molecule held by the calculator, not of one atom.
        return charge.getMolecule().getFormalCharge();
    }

    /**
     * Get formal charge.
     * @param index atom index
     * @return formal charge on the index'th atom
     */
    public int getFormalCharge(int index) {
        index = getAtomIndex(index);
        // An int cannot hold NaN, so Integer.MAX_VALUE marks an unmapped atom; getResultAsString
        // prints it as formatted positive infinity.
        if (index == -1) {
            return Integer.MAX_VALUE;
        }
        return charge.getMolecule().getAtom(index).getCharge();
    }

    /**
     * Get total charge.
     * @param index atom index
     * @return total charge on the index'th atom
     */
    public double getTotalCharge(int index) {
        // NaN marks an atom that getAtomIndex cannot map, and getResultAsString prints it as an
        // empty string.
        int calcIndex = getAtomIndex(index);
        if (calcIndex == -1) {
            return Double.NaN;
        }
        return charge.getTotalCharge(calcIndex);
    }

    /**
     * Get sigma charge.
     * @param index atom index
     * @return sigma charge on the index'th atom
     */
    public double getSigmaCharge(int index) {
        int calcIndex = getAtomIndex(index);
        if (calcIndex == -1) {
            return Double.NaN;
        }
        return charge.getSigmaCharge(calcIndex);
    }

    /**
     * Get pi charge.
     * @param index atom index
     * @return pi charge on the index'th atom
     */
    public double getPiCharge(int index) {
        index = getAtomIndex(index);
        if (index == -1) {
            return Double.NaN;
        }
        return charge.getPiCharge(index);
    }

    /**
     * Get charge on resultant hydrogen atom.
     * @param index atom index
     * @return charge on the resultant hydrogen atom
     */
    public double getResultantImplicitHCharge(int index) {
        index = getAtomIndex(index);
        if (index == -1) {
            return Double.NaN;
        }
        return charge.getResultantImplicitHCharge(index);
    }

    public double getAromaticSystemCharge(int index) {
        // Charge type 0 is used by default; getChargeType yields 1 for sigma and 2 for pi names.
        return getAromaticSystemCharge(index, 0);
    }

    public double getAromaticSystemCharge(int index, int chgtype) {
        index = getAtomIndex(index);
        if (index == -1) {
            return Double.NaN;
        }
        return charge.getAromaticSystemCharge(index, chgtype);
    }

    public double getAromaticRingCharge(int index) {
        return getAromaticRingCharge(index, 0);
    }

    public double getAromaticRingCharge(int index, int chgtype) {
        index = getAtomIndex(index);
        if (index == -1) {
            return Double.NaN;
        }
        return charge.getAromaticRingCharge(index, chgtype);
    }

    @Override
    public Object[] getResultTypes() {
        return types;
    }

    @Override
    public int getResultDomain(Object type) {
        // Formal charge is a single molecule-wide value, while every other type has one value per
        // atom, as getResultCount reflects.
        if (type.toString().equalsIgnoreCase("formalcharge")) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getResultCount(Object type) {
        if (type.toString().equalsIgnoreCase("formalcharge")) {
            return 1;
        }
        return getAtomCount();
    }

    @Override
    public String getTypeString(Object type) {
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("total")) {
            return "Total charge";
        }
        if (typestr.equals("formalcharge")) {
            return "Formal charge";
        }
        if (typestr.equals("atomicformalcharge")) {
            return "Atomic formal charge";
        }
        if (typestr.equals("sigma")) {
            return "Sigma charge";
        }
        if (typestr.equals("pi")) {
            return "Pi charge";
        }
        if (typestr.equals("aromaticsystem")) {
            return "Aromatic system charge";
        }
        if (typestr.equals("aromaticsystemtotal")) {
            return "Aromatic system total charge";
        }
        if (typestr.equals("aromaticsystemsigma")) {
            return "Aromatic system sigma charge";
        }
        if (typestr.equals("aromaticsystempi")) {
            return "Aromatic system pi charge";
        }
        if (typestr.equals("aromaticring")) {
            return "Aromatic ring charge";
        }
        if (typestr.equals("aromaticringtotal")) {
            return "Aromatic ring total charge";
        }
        if (typestr.equals("aromaticringsigma")) {
            return "Aromatic ring sigma charge";
        }
        if (typestr.equals("aromaticringpi")) {
            return "Aromatic ring pi charge";
        }
        // Unrecognised types are shown under their raw name.
        return type.toString();
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        // The exact names are tested before the contains checks, so "aromaticsystempi" reaches the
        // aromatic-system branch rather than the "pi" branch.
        String typestr = type.toString().toLowerCase();
        double charge;
        if (typestr.equals("total")) {
            charge = getTotalCharge(index);
        } else if (typestr.equals("formalcharge")) {
            // Returns an Integer rather than a Double; getResultAsString handles Integers
            // separately.
            return getFormalCharge();
        } else if (typestr.equals("atomicformalcharge")) {
            return getFormalCharge(index);
        } else if (typestr.equals("sigma")) {
            charge = getSigmaCharge(index);
        } else if (typestr.equals("pi")) {
            charge = getPiCharge(index);
        } else if (typestr.contains("aromaticsystem")) {
            charge = getAromaticSystemCharge(index, getChargeType(typestr));
        } else if (typestr.contains("aromaticring")) {
            charge = getAromaticRingCharge(index, getChargeType(typestr));
        } else if (typestr.equals("implh")) {
            charge = getResultantImplicitHCharge(index);
        } else {
            throw new PluginException("Unknown type: " + type);
        }
        return charge;
    }

    private static int getChargeType(String str) {
        // Sigma is tested first. Example: "aromaticringpi" contains "pi" and gives 2,
        // "aromaticsystemsigma" gives 1, and "aromaticring" or "aromaticsystemtotal" gives 0.
        if (str.contains("sigma")) {
            return 1;
        } else if (str.contains("pi")) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        if (result instanceof Integer) {
            // Converts the unmapped-atom sentinel from getFormalCharge(int) into an infinity
            // string; other integers print as they are.
            if ((int) result == Integer.MAX_VALUE) {
                return format(Double.POSITIVE_INFINITY);
            }
            return result.toString();
        }
        if (!(result instanceof Double)) {
            throw new PluginException("Result is not a Double object: " + result);
        }
        double x = (Double) result;
        // NaN from an unmapped atom becomes an empty string rather than "NaN".
        String str = Double.isNaN(x) ? "" : format(x);
        // add implicit h?
        String typestr = type.toString().toLowerCase();
        // The implicit-hydrogen charge is appended only for total, sigma and other per-atom double
        // types. Pi, aromatic and implh types are excluded. Example: a total charge x with
        // hydrogen charge y prints as "x (y)", and a NaN y adds nothing.
        if (implh && !(typestr.equals("pi") || typestr.contains("aromaticsystem")
                || typestr.contains("aromaticring") || typestr.equals("implh"))) {
            int idx = getAtomIndex(index);
            if (idx == -1) {
                return str;
            }
            double y = charge.getResultantImplicitHCharge(idx);
            str += Double.isNaN(y) ? "" : " (" + format(y) + ")";
        }
        return str;
    }

    @Override
    public Molecule getResultMolecule() throws PluginException {
        Molecule mol = getDisplayMolecule();

        // Only the first requested type is drawn. Each atom index of the display molecule is
        // passed through getResult and getResultAsString, so a "formalcharge" first type would put
        // the molecule's formal charge on every atom.
        Object type = types[0];
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            Object result = getResult(type, i);
            String label = getResultAsString(type, i, result);
            mol.getAtom(i).setExtraLabel(label);
        }
        return mol;
    }

}

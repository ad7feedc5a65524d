/*
 * Computes elemental-analysis results for a molecule by handing every calculation to one
 * LegacyElementalAnalysisWrapper and formatting what it returns. Callers configure the plugin
 * through setParameters, give it a molecule through setInputMolecule or a formula string through
 * setMolecule, and then ask getResult for a ResultType. getResult, getResultAsString and
 * getTypeString read the shared option fields (types, precision, digits, atno, massno, symbolD)
 * when they are called, so parameters must be set before results are requested. run validates the
 * calculation molecule and records any failure in errorMessage. getResultMolecule writes each
 * selected result as a string property on the display molecule.
 */
package beldetia.marvin.calculations;

import beldetia.common.util.Pair;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.calculations.elemanal.factory.LegacyElementalAnalysisWrapper;
import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.StringTokenizer;

@PublicApi
public class ElementalAnalyserPlugin extends CalculatorPlugin {

    /**
     * Each constant is built from a display name: id is that name with spaces and hyphens removed,
     * and alternateName keeps the original only if it differed. For example, "exact mass" gives id
     * "exactmass" and alternate name "exact mass", while "mass" gives id "mass" and a null
     * alternate name.
     */
    public enum ResultType {
        MASS("mass"),
        EXACT_MASS("exact mass"),
        NOMINAL_MASS("nominal mass"),
        FORMULA("formula"),
        FORMAL_CHARGE_FORMULA("formal charge formula"),
        ISOTOPE_FORMULA("isotope formula"),
        ISOTOPE_FORMAL_CHARGE_FORMULA("isotope formal charge formula"),
        DOTDISCONNECTED_FORMULA("dot-disconnected formula"),
        DOTDISCONNECTED_FORMAL_CHARGE_FORMULA("dot-disconnected formal charge formula"),
        DOTDISCONNECTED_ISOTOPE_FORMULA("dot-disconnected isotope formula"),
        DOTDISCONNECTED_ISOTOPE_FORMAL_CHARGE_FORMULA("dot-disconnected isotope formal charge formula"),
        GROUPED_DOTDISCONNECTED_FORMULA("grouped dot-disconnected formula"),
        COMPOSITION("composition"),
        ISOTOPE_COMPOSITION("isotope composition"),
        /**
         * The name has no space, so only "massspectrum" or "MASS_SPECTRUM" parse to this constant;
         * "mass spectrum" matches neither the id nor an alternate name.
         */
        MASS_SPECTRUM("massspectrum"),
        ATOM_COUNT("atom count");

        private final String id;
        private final String alternateName;

        ResultType(String name) {
            id = name.replace(" ", "").replace("-", "");
            alternateName = name.equals(id) ? null : name;
        }

        public String id() {
            return id;
        }

        String alternateName() {
            return alternateName;
        }

        @Override
        public String toString() {
            return id;
        }

        /**
         * An enum instance is returned as is. Anything else goes through String.valueOf, so null
         * becomes "null" and matches nothing. The text is lowercased and underscores are stripped,
         * so a constant name like "EXACT_MASS" becomes "exactmass" and matches the id. Spaces and
         * hyphens are not stripped from the input, so "exact-mass" fails while "exact mass"
         * matches the alternate name.
         */
        static Optional<ResultType> parse(Object type) {
            if (type instanceof ResultType) {
                return Optional.of((ResultType)type);
            }
            String s = String.valueOf(type).toLowerCase().replace("_", "");
            for (ResultType t : values()) {
                if (s.equals(t.id()) || s.equals(t.alternateName())) {
                    return Optional.of(t);
                }
            }
            return Optional.empty();
        }
    }

    /**
     * Holds the current molecule and performs every mass, formula, composition and count
     * calculation; the setMolecule overloads replace its molecule.
     */
    private final LegacyElementalAnalysisWrapper elemanal;
    /**
     * Result types reported by getResultMolecule and getResultTypes; the list is immutable and is
     * replaced only when setParameters receives a "type" key.
     */
    private List<ResultType> types = List.of(ResultType.MASS, ResultType.EXACT_MASS, ResultType.FORMULA, ResultType.COMPOSITION);
    /**
     * -1 means automatic. Composition and mass-spectrum output use 2 decimals for any negative
     * value, and getResultAsString asks the wrapper for a precision only when this is exactly -1.
     */
    private int precision = -1;
    /**
     * Only a positive value selects the digits overloads for FORMULA and FORMAL_CHARGE_FORMULA.
     */
    private int digits = 0;
    /**
     * Atomic number for ATOM_COUNT and its label; -1 means no element is selected and the total
     * count is returned.
     */
    private int atno = -1;
    /**
     * Mass number that narrows an ATOM_COUNT to one isotope; it has an effect only when atno is
     * also set.
     */
    private int massno = -1;
    private boolean symbolD = true;
    private boolean single = false;
    /**
     * Empty after a successful run; holds the checkMolecule message after a failed one.
     */
    private String errorMessage = "";
    /**
     * When true, checkMolecule accepts pseudo atoms and setInputMolecule passes the flag on to the
     * wrapper.
     */
    private boolean formulafrompseudo = false;

    /**
     * Creates a new elemental analyser plugin.
     */
    public ElementalAnalyserPlugin() {
        elemanal = new LegacyElementalAnalysisWrapper();
    }

    /**
     * Hands a formula string straight to the wrapper, so none of the checks in checkMolecule apply
     * to this input.
     */
    public void setMolecule(String formula) throws IllegalArgumentException {
        elemanal.setMolecule(formula);
    }

    /**
     *
     * @return "Free Plugin"
     */
    public String getProductName() {
        return "Free Plugin";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        // Only the text "true", in any case, turns single-fragment mode on; a missing key switches
        // it off again.
        single = "true".equalsIgnoreCase(params.getProperty("single"));
        formulafrompseudo = params.getProperty("formulafrompseudo") != null && "true".equalsIgnoreCase(params.getProperty("formulafrompseudo"));
        // These fields are reset on every call so that options from an earlier call do not carry
        // over. types is not reset and keeps its previous list when "type" is absent.
        precision = -1;
        atno = -1;
        massno = -1;
        digits = 0;
        String chtypes = params.getProperty("type");
        if (chtypes != null) {
            // The list is split on commas only, so spaces around a comma stay in the token. A
            // token such as " mass" then fails to parse.
            StringTokenizer st = new StringTokenizer(chtypes, ",");
            List<ResultType> types = new ArrayList<>();
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // The first unknown token throws before this.types is assigned, so a rejected list
                // leaves the previous selection in place.
                types.add(ResultType.parse(token).orElseThrow(() -> new PluginException("Invalid type: " + token)));
            }
            this.types = List.copyOf(types);
        }
        String pr = params.getProperty("precision"); // negative values mean "automatic precision"
        if (pr != null) {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException rather than
            // PluginException; the same holds for digits, z, atno, m and massno.
            precision = Integer.parseInt(pr);
        }
        // The raw string is passed on even when it is null.
        setDoublePrecision(pr);
        String d = params.getProperty("digits"); // used by formula and formalchargeformula
        if (d != null) {
            digits = Integer.parseInt(d);
        }
        String z = params.getProperty("z");
        if (z != null) {
            atno = Integer.parseInt(z);
        }
        // "atno" is read after "z", so it wins when both keys are given.
        z = params.getProperty("atno");
        if (z != null) {
            atno = Integer.parseInt(z);
        }
        String m = params.getProperty("m");
        if (m != null) {
            massno = Integer.parseInt(m);
        }
        // "massno" is read after "m" and overrides it in the same way.
        m = params.getProperty("massno");
        if (m != null) {
            massno = Integer.parseInt(m);
        }
        // True when neither key is present. Otherwise true only if either key equals "true" in any
        // case. For example, symbolD=false alone gives false, but symbolD=false together with
        // symbold=true gives true.
        symbolD = params.getProperty("symbolD") == null && params.getProperty("symbold") == null || // default value is true
                params.getProperty("symbolD") != null && "true".equalsIgnoreCase(params.getProperty("symbolD")) || // explicitly specifying true
                params.getProperty("symbold") != null && "true".equalsIgnoreCase(params.getProperty("symbold")); // explicitly specifying true
    }

    /**
     * Parses the argument given with the chemical types.
     * @deprecated use {@link #setParameters(Properties)} instead
     * @param arg a String representing the type
     * @throws PluginException in case of an invalid string
     */
    @Deprecated
    protected void setChemicalTermsArgument(String arg) throws PluginException {
        // The argument has the form atno or atno.massno. "6.13" gives atno 6 and massno 13, "6.0"
        // gives massno -1 because zero means unset, and "6" also gives massno -1.
        try {
            int k = arg.indexOf('.');
            if (k != -1) {
                massno = Integer.parseInt(arg.substring(k + 1));
                atno = Integer.parseInt(arg.substring(0, k));
                if (massno == 0) {
                    massno = -1;
                }
            } else {
                massno = -1;
                atno = Integer.parseInt(arg);
            }
        } catch (NumberFormatException e) {
            throw new PluginException("Argument string is invalid: " + arg);
        }
    }

    /**
     * Sets whether formulas are recognized from pseudo atoms.
     *
     * @param recognize true if formulas are to be recognized from pseudo atoms
     */
    public void setFormulaRecognition(boolean recognize) {
        formulafrompseudo = recognize;
    }

    /**
     * Returns true unless single fragment mode is set.
     */
    @Override
    public boolean handlesMultiFragmentMolecules() {
        return !single;
    }

    /**
     * Checks the molecule.
     *
     * @param mol molecule
     * @throws PluginException
     */
    @Override
    public void checkMolecule(Molecule mol) throws PluginException {
        // The checks run in this order, so a molecule that breaks several rules reports the first
        // one only: query, then pseudo atoms, then reaction, then R-groups.
        if (mol.isQuery()) {
            throw new PluginException(getQueryMoleculeErrorMessage(mol));
        }
        if (containsPseudoAtom(mol) && !formulafrompseudo) {
            throw new PluginException("Calculation result is not defined for molecules with pseudo atoms.");
        }
        if (mol.isReaction()) {
            throw new PluginException("Calculation result is not defined for reactions.");
        }
        if (isRgrouped(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");
        }
    }

    protected void setInputMolecule(Molecule mol) throws PluginException {
        // The pseudo-atom flag is read at this moment; calling setFormulaRecognition afterwards
        // does not resend it with this molecule.
        elemanal.setMolecule(mol, formulafrompseudo);
    }

    /**
     * Calculates the molecular weight of the molecule.
     *
     * @return molecular weight
     */
    public double getMass() {
        return elemanal.mass();
    }

    /**
     * Calculates the exact mass of the molecule.
     *
     * @return exact mass
     */
    public double getExactMass() {
        return elemanal.exactMass();
    }

    /**
     * Calculates the nominal mass of the molecule.
     *
     * @return nominal mass
     */
    public int getNominalMass() {
        return elemanal.nominalMass();
    }

    /**
     * Calculates the molecular formula of the molecule.
     *
     * @return molecular formula
     */
    public String getFormula() {
        return elemanal.formula(LegacyElementalAnalysisWrapper.ChargeMode.IGNORE);
    }

    public String getFormula(int digits) {
        return elemanal.formula(LegacyElementalAnalysisWrapper.ChargeMode.IGNORE, digits);
    }

    /**
     * Calculates the molecular formula of the molecule utilizing the formal charges.
     *
     * @return molecular formula with formal charges
     */
    public String getFormalChargeFormula() {
        return elemanal.formula(LegacyElementalAnalysisWrapper.ChargeMode.FORMAL);
    }

    public String getFormalChargeFormula(int digits) {
        return elemanal.formula(LegacyElementalAnalysisWrapper.ChargeMode.FORMAL, digits);
    }

    public String getIsotopeFormula() {
        return elemanal.isotopeFormula(LegacyElementalAnalysisWrapper.ChargeMode.IGNORE);
    }

    /**
     * Calculates the isotope formula of the molecule.
     *
     * @param symbolD if true, deuterium will be represented by D
     *                otherwise the symbol for deuterium will be 2H.
     * @return isotope formula
     */
    public String getIsotopeFormula(boolean symbolD) {
        return elemanal.isotopeFormula(LegacyElementalAnalysisWrapper.ChargeMode.IGNORE, symbolD);
    }

    public String getIsotopeFormalChargeFormula() {
        return elemanal.isotopeFormula(LegacyElementalAnalysisWrapper.ChargeMode.FORMAL);
    }

    public String getIsotopeFormalChargeFormula(boolean symbolD) {
        return elemanal.isotopeFormula(LegacyElementalAnalysisWrapper.ChargeMode.FORMAL, symbolD);
    }

    public String getDotDisconnectedFormula() {
        return elemanal.dotDisconnectedFormula(LegacyElementalAnalysisWrapper.ChargeMode.IGNORE);
    }

    public String getDotDisconnectedFormalChargeFormula() {
        return elemanal.dotDisconnectedFormula(LegacyElementalAnalysisWrapper.ChargeMode.FORMAL);
    }

    public String getDotDisconnectedIsotopeFormula() {
        return elemanal.dotDisconnectedIsotopeFormula(LegacyElementalAnalysisWrapper.ChargeMode.IGNORE);
    }

    public String getDotDisconnectedIsotopeFormula(boolean symbolD) {
        return elemanal.dotDisconnectedIsotopeFormula(LegacyElementalAnalysisWrapper.ChargeMode.IGNORE, symbolD);
    }


    public String getDotDisconnectedIsotopeFormalChargeFormula() {
        return elemanal.dotDisconnectedIsotopeFormula(LegacyElementalAnalysisWrapper.ChargeMode.FORMAL);
    }

    public String getDotDisconnectedIsotopeFormalChargeFormula(boolean symbolD) {
        return elemanal.dotDisconnectedIsotopeFormula(LegacyElementalAnalysisWrapper.ChargeMode.FORMAL, symbolD);
    }

    public String getGroupedDotDisconnectedFormula() {
        return elemanal.dotDisconnectedFormulaWithGrouping(LegacyElementalAnalysisWrapper.ChargeMode.IGNORE);
    }

    /**
     * Calculates elemental composition of the molecule.
     *
     * @return elemental composition
     */
    public String getComposition() {
        // Any negative precision, including the default -1, falls back to 2 decimal places.
        int p = precision >= 0 ? precision : 2;
        return elemanal.composition(p);
    }

    /**
     * Calculates isotope composition of the molecule.
     *
     * @return isotope composition
     */
    public String getIsotopeComposition() {
        int p = precision >= 0 ? precision : 2;
        return elemanal.isotopeComposition(p);
    }

    /**
     * Calculates isotope composition of the molecule.
     *
     * @param symbolD if true, deuterium will be represented by D
     *                otherwise the symbol for deuterium will be 2H.
     * @return isotope composition
     */
    public String getIsotopeComposition(boolean symbolD) {
        int p = precision >= 0 ? precision : 2;
        return elemanal.isotopeComposition(p, symbolD);
    }

    public List<Pair<BigDecimal, BigDecimal>> getIsotopeDistribution() {
        return elemanal.calcIsotopeDistribution(false);
    }

    /**
     * Calculates the total number of atoms in the molecule.
     *
     * @return number of atoms
     */
    public int getAllAtomCount() {
        return elemanal.atomCount();
    }

    /**
     * Calculates the number of atoms with the given atomic number in the molecule.
     *
     * @param z atomic number
     * @return number of atoms with the given atomic number
     */
    public int getAtomCount(int z) {
        return elemanal.atomCount(z);
    }

    /**
     * Calculates the number of atoms with the given atomic and mass number in the molecule.
     *
     * @param z atomic number
     * @param m mass number
     * @return number of atoms with the given atomic and mass number
     */
    public int getAtomCount(int z, int m) {
        return elemanal.atomCount(z, m);
    }

    /**
     * Returns the value of the property according to <code>type</code> and <code>index</code>
     *
     * @param type  the desired properties
     * @param index 0
     * @return the value of the property
     */
    public Object getResult(Object type, int index) throws PluginException {
        // index is not used; each type has a single result, which matches getResultCount returning
        // 1.
        ResultType t = ResultType.parse(type).orElseThrow(() -> new PluginException("Unknown type: " + type));
        switch (t) {
            case MASS:
                return getMass();
            case EXACT_MASS:
                return getExactMass();
            case NOMINAL_MASS:
                return getNominalMass();
            case FORMULA:
                // With digits 0 or below, which is the default, the overload without a digits
                // argument is used.
                if (digits > 0) {
                    return getFormula(digits);
                } else {
                    return getFormula();
                }
            case FORMAL_CHARGE_FORMULA:
                if (digits > 0) {
                    return getFormalChargeFormula(digits);
                } else {
                    return getFormalChargeFormula();
                }
            case ISOTOPE_FORMULA:
                return getIsotopeFormula(symbolD);
            case ISOTOPE_FORMAL_CHARGE_FORMULA:
                return getIsotopeFormalChargeFormula(symbolD);
            case DOTDISCONNECTED_FORMULA:
                return getDotDisconnectedFormula();
            case DOTDISCONNECTED_FORMAL_CHARGE_FORMULA:
                return getDotDisconnectedFormalChargeFormula();
            case DOTDISCONNECTED_ISOTOPE_FORMULA:
                return getDotDisconnectedIsotopeFormula(symbolD);
            case DOTDISCONNECTED_ISOTOPE_FORMAL_CHARGE_FORMULA:
                return getDotDisconnectedIsotopeFormalChargeFormula(symbolD);
            case GROUPED_DOTDISCONNECTED_FORMULA:
                return getGroupedDotDisconnectedFormula();
            case MASS_SPECTRUM:
                // Each pair is printed as left, a colon, then right rounded HALF_UP to p decimals,
                // which matches the "m/z: relative abundance" label in getTypeString. Peaks that
                // round to zero are dropped: with p = 2, an abundance of 0.004 becomes 0.00 and is
                // skipped, while 0.005 becomes 0.01 and is kept. Each entry, including the last,
                // ends with three spaces.
                StringBuilder sb = new StringBuilder();
                int p = precision >= 0 ? precision : 2;
                for (Pair<BigDecimal, BigDecimal> pair : getIsotopeDistribution()) {
                    BigDecimal value = pair.right().setScale(p, RoundingMode.HALF_UP);
                    if (value.compareTo(BigDecimal.ZERO) != 0) {
                        sb.append(pair.left());
                        sb.append(": ");
                        sb.append(value);
                        sb.append("   ");
                    }
                }
                return sb.toString();
            case COMPOSITION:
                return getComposition();
            case ISOTOPE_COMPOSITION:
                return getIsotopeComposition(symbolD);
            case ATOM_COUNT:
                // With no element selected, the total count is returned. With an element and a
                // mass number of 0 or more, only that isotope is counted; otherwise all atoms of
                // the element are counted. A massno without an atno is ignored.
                if (atno < 0) {
                    return getAllAtomCount();
                } else if (massno >= 0) {
                    return getAtomCount(atno, massno);
                } else {
                    return getAtomCount(atno);
                }
        }
        // Every constant returns inside the switch, so this line is reached only by a constant
        // that has no case above; Java also needs it because the switch has no default.
        throw new PluginException("Unknown type: " + type);
    }

    /**
     * Returns the value of the property according to <code>type</code> and <code>arg</code>
     *
     * @deprecated use {@link #setParameters(Properties)} instead, and call {@link #getResult(Object, int)}
     *
     * @param type  the desired properties
     * @param arg type-specific argument
     * @return the value of the property
     * @throws PluginException
     */
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Deprecated(forRemoval=true)
    public Object getResult(Object type, String arg) throws PluginException {
        // The type is ignored and the result is always an atom count. Neither atno nor massno is
        // changed. Unlike getResult(Object, int), zero counts as unset here: "8.18" counts atomic
        // number 8 with mass number 18, "8.0" and "8" count atomic number 8, and null or "0"
        // counts all atoms.
        int n = -1;
        int m = -1;
        if (arg != null) {
            try {
                int k = arg.indexOf('.');
                if (k != -1) {
                    m = Integer.parseInt(arg.substring(k + 1));
                    n = Integer.parseInt(arg.substring(0, k));
                } else {
                    n = Integer.parseInt(arg);
                }
            } catch (NumberFormatException e) {
                throw new PluginException("Argument string is invalid: " + arg);
            }
        }
        if (n > 0) {
            if (m > 0) {
                return elemanal.atomCount(n, m);
            } else {
                return elemanal.atomCount(n);
            }
        }
        return elemanal.atomCount();
    }

    /**
     * The type is matched through its string form, which for a ResultType is its id, so the mass
     * branches receive "mass" or "exactmass". Raw strings such as "exact mass" are also accepted.
     * For these two types, result must be a Double, as getResult returns.
     */
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        String typestr = type.toString();

        if (typestr.equalsIgnoreCase("mass")) {
            int p = -1;
            // Only in automatic mode is the display precision taken from the wrapper. In that case
            // p holds this value; otherwise p stays -1.
            if (precision == -1) {
                p = elemanal.massPrecision();
                setDoublePrecision(p, true);
            }
            String res = format(((Double) result).doubleValue());
            // add space at the end if there are 3 frac digits
            if (p == 3) {
                res = res + " ";
            }
            return res;
        } else if (typestr.equalsIgnoreCase("exactmass") || typestr.equalsIgnoreCase("exact mass")) {
            if (precision == -1) {
                setDoublePrecision(elemanal.exactMassPrecision(), true);
            }
            return format(((Double) result).doubleValue());
        } else {
            return result.toString();
        }
    }

    @Override
    public int getResultCount(Object type) {
        return 1;
    }

    public int getResultDomain(Object type) {
        return 2;
    }

    /**
     * Returns the ids, for example "exactmass", not the enum constants, in the order stored in
     * types.
     */
    public Object[] getResultTypes() {
        return types.stream().map(ResultType::id).toArray();
    }

    /**
     * Returns the stored list itself, which is immutable because it always comes from List.of or
     * List.copyOf.
     */
    public List<ResultType> getResultTypeList() {
        return types;
    }

    /**
     *  Returns the label of the type.
     */
    public String getTypeString(Object type) {
        // A type that does not parse is shown as its lowercased string instead of raising an
        // error.
        Optional<ResultType> r = ResultType.parse(type);
        if (r.isEmpty()) {
            return String.valueOf(type).toLowerCase();
        }

        switch (r.get()) {
            case MASS:
                return "Molecular weight";
            case EXACT_MASS:
                return "Exact molecular weight";
            case NOMINAL_MASS:
                return "Nominal mass";
            case FORMULA:
                return "Formula";
            case FORMAL_CHARGE_FORMULA:
                return "Formula with charge";
            case ISOTOPE_FORMULA:
                return "Isotope formula";
            case ISOTOPE_FORMAL_CHARGE_FORMULA:
                return "Isotope formula with charge";
            case DOTDISCONNECTED_FORMULA:
                return "Dot-disconnected formula";
            case DOTDISCONNECTED_FORMAL_CHARGE_FORMULA:
                return "Dot-disconnected formula with charge";
            case DOTDISCONNECTED_ISOTOPE_FORMULA:
                return "Dot-disconnected isotope formula";
            case DOTDISCONNECTED_ISOTOPE_FORMAL_CHARGE_FORMULA:
                return "Dot-disconnected isotope formula with charge";
            case GROUPED_DOTDISCONNECTED_FORMULA:
                return "Grouped dot-disconnected formula";
            case MASS_SPECTRUM:
                return "Mass spectrum [m/z: relative abundance]";
            case COMPOSITION:
                return "Composition";
            case ISOTOPE_COMPOSITION:
                return "Isotope composition";
            case ATOM_COUNT:
                // The element symbol and the mass number are appended only when they are set. With
                // atno 6 and massno 13, the label reads "Atom count (" followed by the symbol of
                // atomic number 6, then ") (m=13)".
                String str = "Atom count";
                if (atno != -1) {
                    str += " (" + MolAtom.symbolOf(atno) + ")";
                }
                if (massno != -1) {
                    str += " (m=" + massno + ")";
                }
                return str;
            default:
                // Unreachable while every constant has a case above.
                throw new AssertionError("Unknown type: " + r);
        }
    }

    /**
     *
     * @return true, if no error occurs
     * @throws PluginException
     */
    public boolean run() throws PluginException {
        // With no calculation molecule, run returns true and leaves errorMessage as it was.
        Molecule calcMolecule = getCalcMolecule();
        if (calcMolecule != null) {
            try {
                // A failed check is reported through the return value and getErrorMessage instead
                // of being thrown.
                checkMolecule(calcMolecule);
                errorMessage = "";
            } catch (PluginException e) {
                errorMessage = e.getMessage();
                return false;
            }
        }
        return true;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void standardize(Molecule mol) {
    }

    public Molecule getResultMolecule() throws PluginException {
        // For each selected type, in list order, the result is computed and stored as a string
        // property named by the type id. The loop stops at the first type that throws.
        Molecule mol = getDisplayMolecule();
        for (ResultType type : types) {
            Object result = getResult(type, 0);
            mol.setProperty(type.toString(), getResultAsString(type, 0, result));
        }
        return mol;
    }

}

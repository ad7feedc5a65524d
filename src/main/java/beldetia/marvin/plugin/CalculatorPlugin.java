package beldetia.marvin.plugin;

import beldetia.calculations.MolStandardizer;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculator.CalculatorInputValidator.BasicChecker;
import beldetia.calculator.CalculatorTag;
import beldetia.common.util.MProgressMonitor;
import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Base class of the calculator plugins. {@link #setMolecule(Molecule)} checks the input, keeps a
 * copy of it for display, standardizes a second copy for the calculation (see
 * {@link #standardize(Molecule)}) and hands that to {@link #setInputMolecule(Molecule)};
 * {@link #run()} calculates, and the results are read per type and atom index. Atom indexes of the
 * results refer to the input molecule; {@link #getAtomIndex(int)} maps them to the calculated
 * molecule.
 */
public abstract class CalculatorPlugin implements Licensable {

    /**
     * Atom property holding the input atom index while the molecule is standardized.
     */
    private static final String INPUT_INDEX = "CalculatorPlugin.inputIndex";

    /**
     * Implicitization flags of the explicit hydrogens that standardization removes.
     */
    private static final int EXPLICIT_H_FLAGS = 49151;

    /**
     * The result of an undefined calculation.
     */
    protected static final Double NAN = Double.NaN;

    /**
     * The licence environment the plugin is checked in.
     */
    protected String licenseEnvironment = "";

    /**
     * Whether the explicit hydrogens of the input are put back on the result molecules.
     */
    protected boolean keepHydrogens = false;

    private Molecule originalMolecule = null;
    private Molecule inputMolecule = null;
    private Molecule calcMolecule = null;
    private boolean inputMoleculeAromatized = false;
    private int[] atomIndexMap = new int[0];
    private List<HydrogenData> hydrogenData = Collections.emptyList();
    private int doublePrecision = 2;
    private boolean fixedPrecision = false;
    private MProgressMonitor progressMonitor = null;
    private final Consumer<Molecule> standardizer;
    private final Consumer<Molecule> ionicGroupStandardizer;

    /**
     * A plugin that aromatizes the calculated molecule and neutralizes its ionic groups in the
     * standardization steps.
     */
    protected CalculatorPlugin() {
        this(Molecule::aromatize, mol -> new IonicGroupStandardizer().standardize(mol));
    }

    /**
     * @param standardizer the standardization of the calculated molecule ({@link #standardize})
     * @param ionicGroupStandardizer the standardization of its ionic groups
     * ({@link #standardizeIonicGroups})
     */
    protected CalculatorPlugin(Consumer<Molecule> standardizer, Consumer<Molecule> ionicGroupStandardizer) {
        this.standardizer = standardizer;
        this.ionicGroupStandardizer = ionicGroupStandardizer;
    }

    /**
     * The explicit hydrogens on one atom of the input molecule.
     */
    protected static class HydrogenData {
        private final int atomIndex;
        private final int hydrogenCount;

        /**
         * @param atomIndex the index of the heavy atom in the calculated molecule
         * @param hydrogenCount the number of explicit hydrogens on it
         */
        public HydrogenData(int atomIndex, int hydrogenCount) {
            this.atomIndex = atomIndex;
            this.hydrogenCount = hydrogenCount;
        }

        public int getAtomIndex() {
            return atomIndex;
        }

        public int getHydrogenCount() {
            return hydrogenCount;
        }
    }

    // ------------------------------------------------------------------ licence

    /**
     * @return the product name the plugin is licensed under
     */
    public abstract String getProductName();

    @Override
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment);
    }

    @Override
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    /**
     * Refuses the calculation unless the plugin is licensed.
     *
     * @throws LicenseException naming the product
     */
    protected void checkLicense() throws LicenseException {
        if (!isLicensed()) {
            LicenseHandler.getInstance().checkLicense(getProductName(), licenseEnvironment);
        }
    }

    // ------------------------------------------------------------------ input

    /**
     * Sets the parameters; the plugins read their own keys.
     */
    public void setParameters(Properties params) throws PluginException {
    }

    /**
     * Sets the value given in a chemical terms expression.
     */
    protected void setChemicalTermsArgument(String arg) throws PluginException {
    }

    /**
     * Reads the "keepexplicithydrogens" parameter.
     */
    protected void setKeepHydrogens(Properties params) {
        keepHydrogens = "true".equalsIgnoreCase(params.getProperty("keepexplicithydrogens"));
    }

    /**
     * Sets whether the explicit hydrogens of the input are put back on the result molecules.
     */
    public void setKeepExplicitHydrogens(boolean keepExplicitHydrogens) {
        keepHydrogens = keepExplicitHydrogens;
    }

    public void setProgressMonitor(MProgressMonitor pmon) {
        progressMonitor = pmon;
    }

    protected MProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    /**
     * Sets the input molecule, standardized and aromatized.
     */
    public Molecule setMolecule(Molecule mol) throws PluginException {
        return setMolecule(mol, false, true);
    }

    /**
     * Sets the input molecule, keeping none of its query features.
     *
     * @param mol the input molecule
     * @param aromatize whether the molecule is standardized
     * @return the molecule the calculation runs on
     */
    public Molecule setMolecule(Molecule mol, boolean aromatize) throws PluginException {
        return setMolecule(mol, false, aromatize);
    }

    /**
     * Sets the input molecule, storing its explicit hydrogens.
     *
     * @param mol the input molecule
     * @param keepQuerys whether query features are kept (the input is then not checked)
     * @param aromatize whether the molecule is standardized
     * @return the molecule the calculation runs on
     */
    public Molecule setMolecule(Molecule mol, boolean keepQuerys, boolean aromatize) throws PluginException {
        return setMolecule(mol, keepQuerys, aromatize, true);
    }

    /**
     * Sets the input molecule.
     *
     * @param mol the input molecule
     * @param keepQuerys whether query features are kept (the input is then not checked)
     * @param aromatize whether the molecule is standardized
     * @param storeExplicitHydrogens whether the explicit hydrogens are stored for
     *        {@link #restoreExplicitHydrogens(Molecule)}
     * @return the molecule the calculation runs on
     */
    protected Molecule setMolecule(Molecule mol, boolean keepQuerys, boolean aromatize,
            boolean storeExplicitHydrogens) throws PluginException {
        if (!keepQuerys) {
            checkMolecule(mol);
        }
        originalMolecule = mol;
        inputMolecule = mol.cloneMoleculeWithDocument();
        inputMoleculeAromatized = false;
        for (int i = 0; i < mol.getBondCount(); i++) {
            if (mol.getBond(i).getType() == MolBond.AROMATIC) {
                inputMoleculeAromatized = true;
                break;
            }
        }
        Molecule copy = mol.cloneMoleculeWithDocument();
        for (int i = 0; i < copy.getAtomCount(); i++) {
            copy.getAtom(i).putProperty(INPUT_INDEX, i);
        }
        List<HydrogenData> hdata = storeExplicitHydrogens
                ? getExplicitHydrogenData(copy, EXPLICIT_H_FLAGS) : Collections.emptyList();
        Molecule calc = aromatize ? createStandardizedMolecule(copy) : copy;
        int[] map = new int[mol.getAtomCount()];
        java.util.Arrays.fill(map, -1);
        for (int i = 0; i < calc.getAtomCount(); i++) {
            MolAtom a = calc.getAtom(i);
            Object idx = a.getProperty(INPUT_INDEX);
            if (idx instanceof Integer && (Integer) idx < map.length) {
                map[(Integer) idx] = i;
            }
            a.removeProperty(INPUT_INDEX);
        }
        // the stored hydrogen data refers to input indexes until here
        List<HydrogenData> mapped = new ArrayList<>();
        for (HydrogenData h : hdata) {
            if (map[h.getAtomIndex()] >= 0) {
                mapped.add(new HydrogenData(map[h.getAtomIndex()], h.getHydrogenCount()));
            }
        }
        hydrogenData = mapped;
        atomIndexMap = map;
        calc = createModifiedInputMolecule(calc);
        calcMolecule = calc;
        setInputMolecule(calc);
        return calc;
    }

    /**
     * Creates the molecule the calculation runs on: the largest fragment if the plugin takes
     * single fragments only, standardized.
     *
     * @param mol a copy of the input molecule, modified
     * @return the standardized molecule
     */
    protected Molecule createStandardizedMolecule(Molecule mol) throws PluginException {
        Molecule molForUse = mol;
        if (!handlesMultiFragmentMolecules() && mol.getFragCount(1) > 1) {
            MoleculeGraph[] frags = mol.findFrags(mol.getClass(), 1);
            MoleculeGraph frag = frags[0];
            for (int i = 1; i < frags.length; i++) {
                if (frags[i].getAtomCount() > frag.getAtomCount()) {
                    frag = frags[i];
                }
            }
            molForUse = (Molecule) frag;
        }
        standardize(molForUse);
        return molForUse;
    }

    /**
     * @deprecated the flag is not used
     */
    @Deprecated
    protected Molecule createStandardizedMolecule(Molecule mol, boolean storeAromMol) throws PluginException {
        return createStandardizedMolecule(mol);
    }

    /**
     * Gives the molecule the calculation runs on, made from the standardized input (e.g. its
     * major microspecies); a plugin that changes the atoms updates the atom index map.
     *
     * @param mol the standardized input molecule
     * @return the molecule itself
     */
    protected Molecule createModifiedInputMolecule(Molecule mol) throws PluginException {
        return mol;
    }

    /**
     * Lists the explicit hydrogens of the molecule per heavy atom.
     *
     * @param cmol the input molecule
     * @param filterAttrBounds the implicitization flags the hydrogens are selected by
     * @return the hydrogen data, atom indexes of cmol
     */
    protected List<HydrogenData> getExplicitHydrogenData(Molecule cmol, int filterAttrBounds) {
        List<HydrogenData> list = new ArrayList<>();
        boolean[] implicitizable = Hydrogenize.getImplicitizableHList(cmol, filterAttrBounds);
        for (int i = 0; i < cmol.getAtomCount(); i++) {
            MolAtom a = cmol.getAtom(i);
            if (a.getAtno() == 1) {
                continue;
            }
            int n = 0;
            for (int j = 0; j < a.getBondCount(); j++) {
                MolAtom h = a.getLigand(j);
                if (h.getAtno() == 1 && implicitizable[cmol.indexOf(h)]) {
                    n++;
                }
            }
            if (n > 0) {
                list.add(new HydrogenData(i, n));
            }
        }
        return list;
    }

    /**
     * Puts the stored explicit hydrogens back on a result molecule whose atoms follow the
     * calculated molecule's order.
     */
    protected void restoreExplicitHydrogens(Molecule mol) {
        for (HydrogenData h : hydrogenData) {
            if (h.getAtomIndex() >= mol.getAtomCount()) {
                continue;
            }
            MolAtom a = mol.getAtom(h.getAtomIndex());
            int n = Math.min(h.getHydrogenCount(), a.getImplicitHcount());
            for (int k = 0; k < n; k++) {
                MolAtom hatom = new MolAtom(1);
                mol.add(hatom);
                mol.add(new MolBond(a, hatom));
            }
        }
    }

    /**
     * Standardizes the molecule the calculation runs on: aromatizes it, unless the plugin was
     * made with another standardization.
     */
    public void standardize(Molecule mol) {
        standardizer.accept(mol);
    }

    /**
     * Turns charge-separated N+-O- and S+-O- groups into their neutral double bonded form.
     */
    protected void standardizeIonicGroups(Molecule mol) {
        ionicGroupStandardizer.accept(mol);
    }

    /**
     * Checks the input molecule.
     *
     * @throws PluginException if the calculation is not defined for it
     */
    public void checkMolecule(Molecule mol) throws PluginException {
    }

    /**
     * Sets the standardized molecule on the calculation.
     */
    protected abstract void setInputMolecule(Molecule mol) throws PluginException;

    /**
     * @return true if a molecule of several fragments is calculated as a whole; otherwise its
     *         largest fragment is calculated
     */
    public boolean handlesMultiFragmentMolecules() {
        return false;
    }

    // ------------------------------------------------------------------ molecules and indexes

    /**
     * @return the molecule given to setMolecule
     */
    protected Molecule getOriginalMolecule() {
        return originalMolecule;
    }

    /**
     * @return the standardized molecule the calculation runs on
     */
    protected Molecule getCalcMolecule() {
        return calcMolecule;
    }

    /**
     * @return a copy of the input molecule to show the results on
     */
    protected Molecule getDisplayMolecule() throws PluginException {
        return inputMolecule.cloneMoleculeWithDocument();
    }

    /**
     * @return true if the input molecule had aromatic bonds
     */
    protected boolean isInputMoleculeAromatized() {
        return inputMoleculeAromatized;
    }

    /**
     * @return the number of atoms of the input molecule
     */
    public int getAtomCount() {
        return atomIndexMap.length;
    }

    /**
     * Maps an input atom index to the index of the atom in the calculated molecule.
     *
     * @return the index, or -1 if the atom was not calculated
     */
    protected int getAtomIndex(int index) {
        return index >= 0 && index < atomIndexMap.length ? atomIndexMap[index] : -1;
    }

    protected int[] getAtomIndexMap() {
        return atomIndexMap;
    }

    protected void setAtomIndexMap(int[] map) {
        atomIndexMap = map;
    }

    // ------------------------------------------------------------------ input checks

    protected String getQueryMoleculeErrorMessage(Molecule mol) {
        return "Calculation result is not defined for query molecules.";
    }

    protected boolean containsPseudoAtom(Molecule mol) {
        return BasicChecker.PSEUDOATOM.check(mol) != null;
    }

    protected boolean containsSRUSgroup(Molecule mol) {
        return BasicChecker.SRUSGROUP.check(mol) != null;
    }

    protected boolean containsMulticenterSgroup(Molecule mol) {
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i) instanceof MulticenterSgroup) {
                return true;
            }
        }
        return false;
    }

    protected boolean isRgrouped(Molecule mol) {
        return BasicChecker.RGROUP.check(mol) != null;
    }

    /**
     * @throws PluginException if the type is not one of the range, ignoring case
     */
    protected void checkType(String type, String[] range) throws PluginException {
        for (String r : range) {
            if (r.equalsIgnoreCase(type)) {
                return;
            }
        }
        throw new PluginException("Invalid type: " + type);
    }

    protected static String removeWhitespace(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ calculation and results

    /**
     * Runs the calculation.
     *
     * @return true if the calculation succeeded
     */
    public abstract boolean run() throws PluginException;

    public String getErrorMessage() {
        return "";
    }

    public String getWarningMessage() {
        return "";
    }

    public String getRemark() {
        return null;
    }

    public boolean isMultiThreadedRunEnabled() {
        return false;
    }

    public Set<CalculatorTag> tags() {
        return EnumSet.noneOf(CalculatorTag.class);
    }

    public Object[] getResultTypes() {
        return new Object[0];
    }

    public String getTypeString(Object type) {
        return type.toString();
    }

    /**
     * @return 1 for atomic results, 2 for one value of the molecule
     */
    public int getResultDomain(Object type) {
        return getResultDomain();
    }

    /**
     * @return the result domain of all types, see {@link #getResultDomain(Object)}
     */
    public int getResultDomain() {
        return 2;
    }

    public int getResultCount(Object type) {
        return 1;
    }

    public Object getResult(Object type, int index) throws PluginException {
        throw new PluginException("Unknown type: " + type);
    }

    /**
     * Returns a result for the argument of a chemical terms expression: the argument is set, the
     * calculation rerun and the first result of the type returned.
     */
    public Object getResult(Object type, String arg) throws PluginException {
        setChemicalTermsArgument(arg);
        run();
        return getResult(type, 0);
    }

    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        return result instanceof Double ? format((Double) result) : String.valueOf(result);
    }

    /**
     * @return the standard error of a result, NaN if the calculation gives none
     */
    public double getStandardError(Object type, int index) {
        return Double.NaN;
    }

    /**
     * @return the colour of an atomic result
     */
    public int getResultAsRGB(Object type, int index, Object result) throws PluginException {
        return 0;
    }

    /**
     * @return the input molecule with the results as labels and properties
     */
    public Molecule getResultMolecule() throws PluginException {
        return getDisplayMolecule();
    }

    /**
     * Writes an atomic result on a result molecule: the label on the atom, and the hydrogen part of
     * the result shared out on the atom's explicit hydrogens, if it has any.
     *
     * @param mol the result molecule
     * @param index the atom index
     * @param label the label of the atom
     * @param hydrogenIncrement the part of the result that belongs to the atom's hydrogens
     */
    protected void arrangeHydrogenIncerments(Molecule mol, int index, String label, double hydrogenIncrement) {
        MolAtom atom = mol.getAtom(index);
        atom.setExtraLabel(label);
        List<MolAtom> hydrogens = new ArrayList<>();
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolAtom h = atom.getLigand(i);
            if (h.getAtno() == 1) {
                hydrogens.add(h);
            }
        }
        if (!hydrogens.isEmpty() && !Double.isNaN(hydrogenIncrement) && hydrogenIncrement != 0) {
            String hlabel = format(hydrogenIncrement / hydrogens.size());
            for (MolAtom h : hydrogens) {
                h.setExtraLabel(hlabel);
            }
        }
    }

    /**
     * @return the molecule shown beside the results, e.g. under a chart
     */
    public Molecule getImageMolecule() throws PluginException {
        return getDisplayMolecule();
    }

    /**
     * @return the result molecules as a document source
     */
    public PluginMDocSource getResultSource() throws PluginException {
        return new PluginMDocSource(List.of(getDocument(getResultMolecule())).iterator(), 1);
    }

    /**
     * Wraps a result molecule in a document.
     */
    public static MDocument getDocument(Molecule mol) {
        MDocument doc = mol.getDocument();
        return doc != null ? doc : new MDocument(mol);
    }

    // ------------------------------------------------------------------ number format

    /**
     * Sets the number of fraction digits from a parameter value; null leaves it unchanged.
     */
    protected void setDoublePrecision(String precision) throws PluginException {
        if (precision == null) {
            return;
        }
        try {
            setDoublePrecision(Integer.parseInt(precision.trim()));
        } catch (NumberFormatException e) {
            throw new PluginException("Invalid precision: " + precision);
        }
    }

    public void setDoublePrecision(int precision) {
        setDoublePrecision(precision, false);
    }

    /**
     * @param precision the number of fraction digits
     * @param fixed true to keep trailing zeros
     */
    protected void setDoublePrecision(int precision, boolean fixed) {
        doublePrecision = precision;
        fixedPrecision = fixed;
    }

    protected String format(double x) {
        return format(x, doublePrecision);
    }

    protected String format(double x, int precision) {
        if (Double.isNaN(x)) {
            return "NaN";
        }
        if (Double.isInfinite(x)) {
            return x > 0 ? "Infinity" : "-Infinity";
        }
        BigDecimal d = BigDecimal.valueOf(x).setScale(Math.max(precision, 0), RoundingMode.HALF_UP);
        if (!fixedPrecision) {
            d = d.stripTrailingZeros();
            if (d.scale() < 0) {
                d = d.setScale(0);
            }
        }
        return d.toPlainString();
    }

    /**
     * Formats a table: rows on separate lines, values separated by tabs.
     */
    protected String format(double[][] table, int precision) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < table.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            for (int j = 0; j < table[i].length; j++) {
                if (j > 0) {
                    sb.append('\t');
                }
                sb.append(format(table[i][j], precision));
            }
        }
        return sb.toString();
    }

    /**
     * Gives access to the ionic group transformation of {@link MolStandardizer}.
     */
    private static final class IonicGroupStandardizer extends MolStandardizer {
        void standardize(Molecule mol) {
            transformIonicGroups(mol);
        }
    }
}

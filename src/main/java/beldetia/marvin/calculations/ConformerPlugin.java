package beldetia.marvin.calculations;

import beldetia.calculations.HBondViewer;
import beldetia.calculations.clean.Clean3D;
import beldetia.calculations.clean.Cleaner;
import beldetia.calculator.CalculatorTag;
import beldetia.common.util.EnumTools;
import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MolExporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.modelling.linalg.GradientOptimization;
import beldetia.marvin.modelling.mm.mmff94.MMFF94;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MPolyline;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Color;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

@PublicApi
public class ConformerPlugin extends CalculatorPlugin {

    private static final int CONFORMERS = 0;
    private static final int LECONFORMER = 1;
    private static final int HAS_VALID_CONFORMER = 2;

    // Optimization settings
    /**
     * Equivalent to very loose optimization.
     */
    public static final int OPTIMIZATION_VERY_LOOSE = 0;
    /**
     * Equivalent to normal optimization.
     */
    public static final int OPTIMIZATION_NORMAL = 1;
    /**
     * Equivalent to strict optimization.
     */
    public static final int OPTIMIZATION_STRICT = 2;
    /**
     * Equivalent to very strict optimization.
     */
    public static final int OPTIMIZATION_VERY_STRICT = 3;

    private static final Color HBOND_COLOR = Color.cyan.darker();
    private static final double CALORIE_TO_JOULE = 4.184;

    /**
     * Iterate over the results.
     */
    private class ResultIterator implements Iterator<MDocument> {
        private int currentCount = 0;

        public boolean hasNext() {
            return currentCount < getStructureCount();
        }

        public MDocument next() {
            if (hasNext()) {
                Molecule structure = getStructure(currentCount);
                MDocument doc = getDocument(structure);
                if (displayoptions.equals("conformers")) {
                    //Drop out inapplicable property data to avoid confusing
                    //Marvin
                    structure.setProperty("Clean3DConformersDescriptor", null);
                    // getDisplayHBonds is true only after calculateHBonds found a bond, so
                    // numberOfHBonds is filled when it is indexed here.
                    if (getDisplayHBonds() && hasHBondsConformer(currentCount)) {
                        int hBondCount = getHBondCountOfConformer(currentCount);
                        for (int j = 0; j < hBondCount; j++) {
                            int[] hb = getHBondOfConformer(currentCount, j);
                            MolAtom atom1 = structure.getAtom(hb[0]);
                            MolAtom atom2 = structure.getAtom(hb[1]);
                            MPolyline line = new MPolyline(
                                    new MAtomSetPoint(new MolAtom[]{atom1}),
                                    new MAtomSetPoint(new MolAtom[]{atom2}));
                            line.setColor(HBOND_COLOR);
                            // Each H-bond is drawn as a thin cyan polyline bound to the two atoms,
                            // so it follows them if they move.
                            line.setThickness(0.04);
                            doc.addObject(line);
                        }
                    }
                }
                currentCount++;
                return doc;
            } else {
                // Past the end, null is returned rather than throwing NoSuchElementException.
                return null;
            }
        }

        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException("Element removal is not supported.");
        }
    }

    private class ResultSource extends PluginMDocSource {

        ResultSource(Iterator<MDocument> iterator, int maxCount) {
            super(iterator, maxCount);
        }

        @Override
        public String getDocLabel(int k, MDocument doc) {
            Molecule mol = (Molecule) doc.getMainMoleculeGraph();
            // Energy is stored in kcal/mol and rounded to two decimals after conversion; for
            // example 10.123 kcal/mol times 4.184 is 42.3546, times 100 is 4235.46, rint gives
            // 4235, shown as 42.35 kJ/mol.
            if (!isDefaultEnergyUnit) {
                return "Conf: " + String.valueOf(k + 1) +
                        "  Energy: " + Math.rint(Double.parseDouble(MPropHandler.getPropertyString(mol, "Energy")) * CALORIE_TO_JOULE * 100) / 100d +
                        " kJ/mol";
            }
            return "Conf: " + String.valueOf(k + 1) +
                    "  Energy: " + Math.rint(Double.parseDouble(MPropHandler.getPropertyString(mol, "Energy")) * 100) / 100d +
                    " kcal/mol";
        }
    }

    int calcType = CONFORMERS;
    /**
     * Static, so the message returned by getWarningMessage is the last one set by any instance of
     * this class.
     */
    private static String warningmsg = "";
    private static final String[] TYPE_RANGE = new String[]{"structure", "structures", "count", "hasvalidconformer"};
    private Object[] types = new Object[]{"structures"};

    private String displayoptions = "conformers";

    private Molecule mol = null;
    private Molecule leconformer = null;
    private Molecule[] conformers = null;
    private int count = 0;
    private String forcefield = "";
    private boolean multifrag = false;

    private String prehydrogenize = "";
    private String hyperfine = "";
    private String maxNumberOfConformers = "100";
    private String timelimit = "900";
    private String optlimit = "1";
    private String diversity = "0.1";
    private boolean existValidConformer;

    private MProgressMonitor progressMonitor = null;
    private HBondViewer hbondViewer = null;

    private boolean hbondCalculationSelected = false;
    private int[] numberOfHBonds = null;
    private int[][][] hbondDAAtomIndexes = null;
    private boolean molHasHBonds = false;
    private boolean isDefaultEnergyUnit = true;

    /**
     * Creates a new plugin object.
     */
    public ConformerPlugin() {
        hbondViewer = new HBondViewer();
    }

    /**
     * Return the name of the plugin.
     */
    public String getProductName() {
        return "Conformation Plugin Group";
    }

    /**
     * Determine whether the plugin is capable to execute the calculation on
     * multi-fragment molecules. This is the case only if multi-fragment
     * handling is switched on and the MMFF94 force field is used; the
     * fragments of the lowest energy conformer are then optimized together
     * after the calculation.
     *
     * @return true if the calculation can be performed on multi-fragment
     * molecules, false otherwise
     */
    @Override
    public boolean handlesMultiFragmentMolecules() {
        return multifrag && forcefield.equalsIgnoreCase("[mmff94]");
    }

    public void setProgressMonitor(MProgressMonitor pmon) {
        progressMonitor = pmon;
    }

    /**
     * Sets the parameters to BeldeTia's standard properties. This plugin uses
     * "type", "forcefield", "multifrag", "optimization", "maxconformers",
     * "timelimit" and "leconformercalculation" properties.
     */
    @Override
    public void setParameters(Properties params) throws PluginException {
        // calcType is reset first so settings from an earlier call do not leak. A
        // "hasvalidconformer" token then switches to that mode, and the later
        // leconformercalculation=true switches again to LECONFORMER, so that flag wins when both
        // are given.
        calcType = CONFORMERS;
        String chtypes = params.getProperty("type");
        if (chtypes != null) {
            StringTokenizer st = new StringTokenizer(chtypes, ",");
            types = new Object[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // checkType rejects tokens outside TYPE_RANGE before they are stored in types.
                checkType(token, TYPE_RANGE);
                types[i++] = token;
                if (token.equalsIgnoreCase("hasvalidconformer")) {
                    calcType = HAS_VALID_CONFORMER;
                }
            }
        }
        // Only the exact value "mmff94" (any case) selects MMFF94; any other or missing value
        // clears the force field.
        setMMFF94("mmff94".equalsIgnoreCase(params.getProperty("forcefield")));
        multifrag = "true".equalsIgnoreCase(params.getProperty("multifrag"));
        optlimit = params.getProperty("optimization", "1");
        maxNumberOfConformers = params.getProperty("maxconformers", "100");
        timelimit = params.getProperty("timelimit", "900");
        diversity = params.getProperty("diversity", "0.1");
        setHyperfine("true".equalsIgnoreCase(params.getProperty("hyperfine", "")));
        setLowestEnergyConformerCalculation(
                "true".equalsIgnoreCase(params.getProperty("leconformercalculation")));
        hbondCalculationSelected =
                "true".equalsIgnoreCase(params.getProperty("hbonds"));
        // The default "[prehydrogenize]" is not "true", so a missing property turns
        // prehydrogenization off.
        setPrehydrogenize(
                "true".equalsIgnoreCase(
                        params.getProperty("prehydrogenize", "[prehydrogenize]")));
        displayoptions = params.getProperty("displayoptions", "conformers");
        // Any unit other than "kcal/mol" (case-insensitive) makes result labels use kJ/mol.
        isDefaultEnergyUnit = params.getProperty("energyunit", "kcal/mol").equalsIgnoreCase("kcal/mol");
    }

    @Override
    public void checkMolecule(Molecule mol) throws PluginException {
        if (mol.isQuery()) {
            throw new PluginException(getQueryMoleculeErrorMessage(mol));
        }
        if (containsPseudoAtom(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with pseudo atoms.");
        }
        if (containsSRUSgroup(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with SRU S-groups.");
        }
        if (mol.isReaction()) {
            throw new PluginException("Calculation result is not defined for reactions.");
        }
        if (isRgrouped(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");
        }
    }

    /**
     * Sets the current molecule object.
     *
     * @param mol Molecule or reaction object.
     */
    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.mol = mol;
    }

    /**
     * Calculates the selected properties.
     *
     * @return <code>true</code> if the calculation was successful,
     * <code>false</code> otherwise.
     *
     * @throws PluginException In case of a runtime error.
     */
    @Override
    public boolean run() throws PluginException {
        checkLicense();
        if (calcType == CONFORMERS) {
            if (!calculateConformers(mol)) {
                return false;
            }
        } else if (calcType == LECONFORMER) {
            if (!calculateLowestEnergyConformer(mol)) {
                return false;
            }
        } else if (calcType == HAS_VALID_CONFORMER) {
            existValidConformer = calculateHasValidConformer(mol);
        }

        // H-bonds are computed per conformer only after a successful run, because calculateHBonds
        // sizes its arrays from the conformer array.
        if (hbondCalculationSelected && conformers != null) {
            molHasHBonds = calculateHBonds(conformers);
        }
        return true;
    }

    /**
     * Sets whether the MMFF94 force field is used in the calculation.
     *
     * @param mmff if true, the MMFF94 force field is used
     */
    public void setMMFF94(boolean mmff) {
        if (mmff) {
            forcefield = "[mmff94]";
        } else {
            forcefield = "";
        }
    }

    /**
     * Set the calculation type to {@code Lowest Energy Conformer}. The effect of
     * this method is enabled in case of {@code if (le == true)}.
     *
     * @param le If true, <b>Lowest Energy Conformer</b> calculation is set,
     * otherwise the calculation type is left unchanged.
     */
    public void setLowestEnergyConformerCalculation(boolean le) {
        if (le) {
            calcType = LECONFORMER;
        }
    }

    /**
     * <p>
     * Sets the number of maximum conformers.
     *
     * <p>
     * Note: This setting take place as {@code [ca]{number}} argument in command
     * line call of {@code Clean3D}.
     *
     * @param n value of maximum conformers
     */
    public void setMaxNumberOfConformers(int n) {
        maxNumberOfConformers = Integer.toString(n);
    }

    /**
     * timelimit parameter for the Clean3D
     *
     * @param sec timelimit in seconds
     */
    public void setTimelimit(int sec) {
        timelimit = Integer.toString(sec);
    }

    /**
     * Set diversity minimal distance among generated conformers
     *
     * @param limit minimal distance between conformers, default is 0.1
     */
    public void setDiversity(double limit) {
        diversity = Double.toString(limit);
    }

    /**
     * Optimization settings (see {@code OPTIMIZATION_*} constants), it sets the
     * optimization type.
     *
     * <li>Note:This setting take place as {@code L{number}} argument in command
     * line call of {@code Clean3D}.
     *
     * @param optimization optimization level, 0 to 3
     * @throws PluginException if the value is out of range
     */
    public void setOptimization(final int optimization) throws PluginException {
        // Only levels 0 to 3 are accepted, matching the OPTIMIZATION_* constants and the cases in
        // optimizeFragments.
        if (optimization < OPTIMIZATION_VERY_LOOSE || optimization > OPTIMIZATION_VERY_STRICT) {
            throw new PluginException("Optimization value must be 0, 1, 2 or 3.");
        }
        this.optlimit = Integer.toString(optimization);
    }

    /**
     * Set prehydrogenize switch in the calculation, the effect of this method
     * takes place as it is enabled in case {@code (preH == true)}, otherwise it
     * is disabled. In that case the calculation is not 'Pre-Hydrogenize' the
     * input molecule.
     *
     * <li>Note: This setting take place as {@code \[prehydrogenize\]} property
     * in command line call of {@code Clean3D}.
     *
     * @param preH whether to perform prehydrogenize or not
     */
    public void setPrehydrogenize(boolean preH) {
        if (preH) {
            prehydrogenize = "[prehydrogenize]";
        } else {
            prehydrogenize = "";
        }
    }

    /**
     * Set hyperfine switch in the calculation, the effect of this method takes
     * place as it is enabled in case {@code (hyp == true)}, otherwise it is
     * disabled. In that case the calculation is not 'Hyperfine' the process
     * during the calculation.
     *
     * <li>Note: This setting take place as {@code [hyperfine]}
     * property in command line call of {@code Clean3D}.
     *
     * @param hyp whether to perform hyperfine or not
     */
    public void setHyperfine(boolean hyp) {
        if (hyp) {
            hyperfine = "[hyperfine]";
        } else {
            hyperfine = "";
        }
    }

    /**
     * Extracts the conformers of the cleaned molecule with the Clean3D module.
     *
     * @return the conformers as molecule array.
     */
    private Molecule[] calcConformersCallback(Molecule m) throws PluginException {
        Clean3D module = new Clean3D();
        return module.calcConformers(m);
    }

    
    private boolean calculateConformers(Molecule m) throws PluginException {
        //clone mol. Input molecule should not be modified!
        m = m.cloneMoleculeWithDocument();
        // The Clean3D argument string is built from the bracketed switches (each empty when off),
        // so with all switches off and defaults it reads
        // c3[ca]{100}{100}[timelimit]{900}L{1}[diversity]{0.1}E. maxNumberOfConformers fills both
        // braces of [ca].
        String args = "c3" + prehydrogenize + forcefield + hyperfine + "[ca]{" +
                maxNumberOfConformers + "}{" + maxNumberOfConformers + "}[timelimit]{" +
                timelimit + "}L{" + optlimit + "}[diversity]{" + diversity + "}E";
        //generate conformers
        Cleaner.clean(m, 3, args, progressMonitor);
        // Cleaner reports failure through the Energy property rather than by throwing, so the two
        // sentinel strings are checked before any conformer is read.
        String energyStr = MPropHandler.getPropertyString(m, "Energy");
        if (energyStr != null) {
            if (energyStr.equals("CLEAN3D_ABORTED")) {
                warningmsg = "Timelimit exceeded or calculation aborted by user.";
                count = 0;
                return false;
            }
            if (energyStr.equals("CLEAN3D_FAILED")) {
                warningmsg = "No valid conformer or structure generation failed.";
                count = 0;
                return false;
            }
        }
        // The conformers are taken from the cleaned clone, so this must run after Cleaner.clean
        // has stored them on it.
        conformers = calcConformersCallback(m);
        if (conformers != null) {
            count = conformers.length;
        }
        if (count == 0) {
            warningmsg = "No conformers.";
        }

        return true;
    }

    /**
     * Calculates the lowest energy conformer.
     *
     * @return true if the lowest energy conformer was calculated, false otherwise.
     */
    private boolean calculateLowestEnergyConformer(Molecule m) throws PluginException {
        //clone mol. Input molecule should not be modified!
        leconformer = m.cloneMoleculeWithDocument();
        if (leconformer == null || leconformer.isEmpty()) {
            warningmsg = "Empty molecule.";
            return false;
        }
        // This variant adds S{fine} and a second L{1} after the timelimit, and gives [ca] only one
        // count; the cleaned leconformer itself becomes the single best conformer.
        String args = "c3" + prehydrogenize + forcefield + "[ca]{" +
                maxNumberOfConformers + "}" + hyperfine + "S{fine}L{" +
                optlimit + "}[timelimit]{" + timelimit + "}L{1}[diversity]{" +
                diversity + "}E";
        //generate conformers
        Cleaner.clean(leconformer, 3, args, progressMonitor); //leconformer is the 1st best conformer!
        String energyStr = MPropHandler.getPropertyString(leconformer, "Energy");
        // Unlike calculateConformers, the Energy value is compared here without a null check.
        if (energyStr.equals("CLEAN3D_ABORTED")) {
            warningmsg = "Timelimit exceeded or calculation aborted by user.";
            leconformer = null;
            count = 0;
            return false;
        }
        if (energyStr.equals("CLEAN3D_FAILED")) {
            warningmsg = "No valid conformer or structure generation failed.";
            leconformer = null;
            count = 0;
            return false;

        }

        // Same condition as handlesMultiFragmentMolecules, so fragments are jointly reoptimized
        // only when the plugin declares multi-fragment support.
        if (multifrag && forcefield.equalsIgnoreCase("[mmff94]")) {
            optimizeFragments(leconformer);
        }

        // The lowest energy mode always yields exactly one structure, so count and conformers are
        // set together to keep the result iterator and getStructure in step.
        count = 1;
        conformers = new Molecule[]{leconformer};
        return true;
    }

    private boolean calculateHasValidConformer(Molecule m) throws PluginException {
        // One conformer is enough to answer whether any valid conformer exists; no progress
        // monitor is passed, so this check cannot be cancelled through it.
        String args = "[ca]{1}{1}E";
        // A plain clone is cleaned so the input molecule keeps its coordinates and properties.
        Molecule rndconformer = m.clone();
        Cleaner.clean(rndconformer, 3, args, null);
        String energyStr = MPropHandler.getPropertyString(rndconformer, "Energy");
        if (energyStr.equals("CLEAN3D_ABORTED")) {
            return false;
        }
        if (energyStr.equals("CLEAN3D_FAILED")) {
            return false;
        }
        return true;
    }

    public boolean hasValidConformer() throws PluginException {
        return existValidConformer;
    }

    public Molecule getLowestEnergyConformer() {
        return leconformer;
    }

    /**
     * Valid only after a lowest energy run succeeded; otherwise leconformer is null.
     */
    public double getEnergy() {
        return Double.parseDouble(MPropHandler.getPropertyString(leconformer, "Energy"));
    }

    public double getEnergy(int i) {
        return Double.parseDouble(MPropHandler.getPropertyString(conformers[i], "Energy"));
    }

    private boolean calculateHBonds(Molecule[] mols) {
        boolean foundHBond = false;
        numberOfHBonds = new int[mols.length];
        hbondDAAtomIndexes = new int[mols.length][][];
        // With conformer mode off, each molecule is handled as a single conformer, which is why
        // index 0 is always read below.
        hbondViewer.setTakeConformers(false);
        for (int i = 0; i < mols.length; i++) {
            hbondViewer.setMolecule(mols[i]);
            hbondViewer.calcDACouples();
            if (hbondViewer.getConformerCount() == 0) {
                // For a conformer without H-bonds its hbondDAAtomIndexes row stays null; callers
                // must check hasHBondsConformer before getHBondOfConformer.
                numberOfHBonds[i] = 0;//no hbonds
            } else {
                foundHBond = true;
                numberOfHBonds[i] =
                        hbondViewer.getHBondCountOfConformer(/*conformer index =*/ 0);
                hbondDAAtomIndexes[i] = new int[numberOfHBonds[i]][];

                for (int bi = 0; bi < numberOfHBonds[i]; bi++) {
                    //parameters above are the only available for disabling
                    //multiple conformer calculation
                    hbondDAAtomIndexes[i][bi] = new int[2];
                    // Each pair holds the two atom indexes of one donor-acceptor couple, later
                    // used to draw a line between those atoms.
                    hbondDAAtomIndexes[i][bi][0] =
                            hbondViewer.getADCoupleOfConformer(0, bi)[0];
                    hbondDAAtomIndexes[i][bi][1] =
                            hbondViewer.getADCoupleOfConformer(0, bi)[1];
                }
            }
        }
        return foundHBond;
    }

    private boolean optimizeFragments(Molecule conf) {
        // Single-fragment conformers are left as Clean3D produced them and the method reports
        // success.
        if (conf.getFragCount(0) > 1) {
            // optimization of the fragments for site hindrance eliminations
            // and to get the real lowest energy conformation
            int limit = Integer.parseInt(optlimit);
            double rmsdLimit = 0.00001;
            // Each optimization level tightens the gradient RMS limit tenfold, from 0.001 for very
            // loose to 0.000001 for very strict; an unknown level keeps 0.00001, the strict value.
            switch (limit) {
                case OPTIMIZATION_VERY_LOOSE:
                    rmsdLimit = 0.001;
                    break;
                case OPTIMIZATION_NORMAL:
                    rmsdLimit = 0.0001;
                    break;
                case OPTIMIZATION_STRICT:
                    rmsdLimit = 0.00001;
                    break;
                case OPTIMIZATION_VERY_STRICT:
                    rmsdLimit = 0.000001;
                    break;
                default:
                    break;
            }
            MMFF94 mmff = new MMFF94();
            mmff.init(conf);
            mmff.setGradientRMSLimit(rmsdLimit);
            try {
                mmff.optimize();
            } catch (GradientOptimization.GradientOptimizationException e) {
                return false;
            }
            conf = mmff.getMoleculeWithLastUsedCoordinates();
            // The energy is stored as a string so getEnergy can parse it like the Clean3D result.
            conf.setProperty("Energy", mmff.getEnergy() + "");
        }
        return true;
    }

    boolean hasHBondsConformer(int index) {
        return (numberOfHBonds[index] != 0);
    }

    int getHBondCountOfConformer(int index) {
        return numberOfHBonds[index];
    }

    int[] getHBondOfConformer(int conformerIndex, int bondIndex) {
        return hbondDAAtomIndexes[conformerIndex][bondIndex];
    }

    void setHBondCalculation(boolean hb) {
        hbondCalculationSelected = hb;
    }

    boolean getDisplayHBonds() {
        return hbondCalculationSelected && molHasHBonds;
    }

    /**
     * Get the result source of the calculation
     *
     * @return The source object of the iterator
     * @throws PluginException Applied by the plugin in case of a runtime error.
     */
    @Override
    public PluginMDocSource getResultSource() throws PluginException {
        // The source is bounded by the current structure count, matching the iterator's own end
        // check.
        return new ResultSource(new ResultIterator(), getStructureCount());
    }

    /**
     * Get the number of conformers.
     *
     * @return number of conformers
     */
    public int getConformerCount() {
        return getStructureCount();
    }

    int getStructureCount() {
        return count;
    }

    /**
     * Get a conformer given with its index. The property data related to this
     * calculation has been removed from this {@code Molecule} by the
     * invocation
     * of {@code setProperty("Clean3DConformersDescriptor", null)} on it.
     *
     * @param index The index of the conformer.
     * @return Conformer. The property data related to this calculation has been
     * removed from this {@code Molecule}
     */
    public Molecule getConformer(int index) {
        Molecule structure = getStructure(index);
        // The property is removed from the stored conformer, so later calls of
        // getConformerWithConformerInfoProperty for the same index no longer see it.
        structure.setProperty("Clean3DConformersDescriptor", null);
        return structure;
    }

    /**
     * Get a conformer given with its index. The property data of the molecule
     * are
     * <b>not</b> removed.
     *
     * @param index The index of the conformer.
     * @return Conformer.
     *
     * @deprecated Conformer info property in the molecule {@see
     * calculation.xml}.
     */
    @Deprecated
    public Molecule getConformerWithConformerInfoProperty(int index) {
        return getStructure(index);
    }

    Molecule getStructure(int index) {
        return conformers[index];
    }

    /**
     * Get all conformers of a molecule. The Clean3D calculations' related
     * property
     * data has been removed from the conformer molecules by the invocation of
     * {@code setProperty("Clean3DConformersDescriptor", null)} on them.
     *
     * @return All conformers as array-of molecule which the property data
     * related to this calculation has been removed from the {@code
     * Molecule}s
     */
    public Molecule[] getConformers() {
        // The internal array is returned and modified in place, so the caller shares it with the
        // plugin.
        Molecule[] structures = getStructures();
        for (int i = 0; i < structures.length; i++) {
            structures[i].setProperty("Clean3DConformersDescriptor", null);
        }
        return structures;
    }

    /**
     * Get all conformers of a molecule as array-of-{@code Molecule}, with
     * their conformer info property kept.
     *
     * @return All conformers as array-of molecule.
     */
    Molecule[] getStructures() {
        return conformers;
    }

    /**
     * Returns the types of the calculation.
     *
     * @return Array of <code>Object</code> containing selected result types.
     */
    @Override
    public Object[] getResultTypes() {
        return types;
    }

    /**
     * Returns the (short) name of the result with the given type.
     *
     * @param type The type of the result.
     * @return Type string of the result type.
     */
    @Override
    public String getTypeString(Object type) {
        // Type names are matched case-insensitively; unknown types are returned as given.
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("structure")) {
            return "Conformer";
        }
        if (typestr.equals("structures")) {
            return "Conformers";
        }
        if (typestr.equals("count")) {
            return "Conformer count";
        }
        if (typestr.equals("hasvalidconformer")) {
            return "Has valid conformer";
        }
        return type.toString();
    }

    /**
     * Returns the domain of the result with the given type.
     *
     * @param type Type of the calculation result
     * @return Domain of the result type. Can be one of the following
     * constants
     * <code>DOMAIN_ATOM</code>, <code>DOMAIN_BOND</code>,
     * <code>DOMAIN_FRAG</code> or <code>DOMAIN_STRUCTURE</code>.
     */
    @Override
    public int getResultDomain(Object type) {
        return 4;
    }

    /**
     * Returns the number of results with the given type in the structure.
     *
     * @param type The type of the result.
     * @return Number of results.
     */
    @Override
    public int getResultCount(Object type) {
        String typestr = type.toString();
        if (typestr.equalsIgnoreCase("structure")) {
            return getConformerCount();
        }
        // Every type except "structure" is a single result, including the whole conformer array.
        return 1;
    }

    /**
     * Returns the results of the calculation with the given type.
     *
     * @param type The type of the result.
     * @param index The index of the result.
     * @return Result of the calculation with the given type.
     * @throws PluginException In case of a runtime error.
     */
    @Override
    public Object getResult(Object type, int index) throws PluginException {
        String typestr = type.toString();
        if (typestr.equalsIgnoreCase("structure")) {
            return getStructure(index);
        }
        if (typestr.equalsIgnoreCase("structures")) {
            return getStructures();
        }
        if (typestr.equalsIgnoreCase("count")) {
            return getStructureCount();
        }
        if (typestr.equalsIgnoreCase("hasvalidconformer")) {
            return hasValidConformer();
        }

        throw new PluginException("Unknown type: " + type);
    }

    /**
     * Returns a String representation of the selected result.
     *
     * @param type The type of the result.
     * @param index The index of the result.
     * @param result An object containing result (might be <code>null</code>)
     * @return String representation of the result.
     * @throws PluginException In case of a runtime error.
     */
    @Override
    public String getResultAsString(Object type, int index, Object result)
            throws PluginException {
        if (result instanceof Molecule) {
            // Each molecule is exported as SDF with the given options; arrays are concatenated
            // into one string.
            return MolExporter.toFormat((Molecule) result, "sdf:-a");
        } else if (result instanceof Molecule[]) {
            Molecule[] mols = (Molecule[]) result;
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < mols.length; i++) {
                buffer.append(MolExporter.toFormat(mols[i], "sdf:-a"));
            }
            return new String(buffer);
        } else if (result instanceof Boolean) {
            return String.valueOf(((Boolean) result).booleanValue());
        } else if (result instanceof Integer) {
            return result.toString();
        } else {
            throw new PluginException("Result should be a molecule, " +
                    "integer or boolean object\ninstead of: " + result);
        }
    }

    /**
     * Get the warning message in case no conformers were produced.
     *
     * @return General warning message
     */
    @Override
    public String getWarningMessage() {
        // The warning is shown only when no structures were produced; otherwise an empty string is
        // returned.
        return getConformerCount() == 0 ? warningmsg : "";
    }

    /**
     * Clean up the molecule before calculation by ungrouping its S-groups.
     */
    @Override
    public void standardize(Molecule mol) {
        // S-groups are expanded before the calculation so Clean3D works on the plain atom graph.
        mol.ungroupSgroups();
    }

    @Override
    public Set<CalculatorTag> tags() {
        Set<CalculatorTag> set;
        // The tag follows the calculation mode chosen by the last setParameters or setter call.
        switch (calcType) {
            case CONFORMERS:
                set = CalculatorTag.CONFORMER_CONFORMERS.asSet();
                break;
            case LECONFORMER:
                set = CalculatorTag.CONFORMER_LECONFORMER.asSet();
                break;
            case HAS_VALID_CONFORMER:
                set = CalculatorTag.CONFORMER_HASVALIDCONFORMER.asSet();
                break;
            default:
                set = EnumTools.setOf();
        }
        return set;
    }
}

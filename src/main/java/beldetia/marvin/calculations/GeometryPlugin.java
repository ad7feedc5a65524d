package beldetia.marvin.calculations;

import beldetia.calculations.Geometry;
import beldetia.calculations.HBondViewer;
import beldetia.calculator.CalculatorTag;
import beldetia.common.util.EnumTools;
import beldetia.common.util.MProgressMonitor;
import beldetia.common.util.StringTools;
import beldetia.formats.MolExporter;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

@PublicApi
public class GeometryPlugin extends CalculatorPlugin {

    /**
     * Every token of the "type" parameter is checked against this list, and setParameters fails on
     * a name not in it.
     */
    private static final String[] TYPE_RANGE = new String[]{
            "dreidingenergy", "mmff94energy", "distance", "angle", "dihedral", "hindrance",
            "minimalprojectionarea", "maximalprojectionarea", "minimalprojectionradius",
            "maximalprojectionradius", "volume", "minz", "maxz"
    };
    /**
     * Default result types used when setParameters gets no "type" property; replaced entirely when
     * one is given.
     */
    private Object[] types = {"dreidingenergy", "hindrance", "minimalprojectionarea",
            "maximalprojectionarea", "minimalprojectionradius", "maximalprojectionradius",
            "minz", "maxz"};
    /**
     * Multiplier from kcal/mol to kJ/mol, used when the "energyunit" parameter is anything other
     * than "kcal/mol".
     */
    private static final double CALORIE_TO_JOULE = 4.184;
    private static final String NO_TYPE_SELECTED_REMARK =
            "No calculation type selected in the options dialog.";

    private static String warningmsg = "";
    private Geometry geometry = null;
    private String calculateForLEConformer = "if2D";
    private boolean calculateEnergy = false;
    private boolean calculateMMFF94Energy = false;
    private boolean mmff94Optimization = false;
    private boolean calculateMoleculeProjection = false;
    private int[] atoms;
    private final HBondViewer hbondViewer = new HBondViewer();
    private boolean hbondCalculationSelected = false;
    private int numberOfHBonds = 0;
    private int[][] hbondDAAtomIndexes = null;
    private boolean molHasHBonds = false;
    private boolean isDefaultEnergyUnit = true;
    private boolean calculateVolume = false;

    /**
     * One Geometry instance serves all calculations and holds the molecule and results between run
     * and the getters.
     */
    public GeometryPlugin() {
        geometry = new Geometry();
    }

    public String getProductName() {
        return "Geometry Plugin Group";
    }

    /**
     * Sets the parameters of the plugin
     * <p/>
     * Possible calculation types:
     * <br>dreidingenergy
     * <br>mmff94energy - MMFF94 energy
     * <br>distance - Distance
     * <br>angle - Angle
     * <br>dihedral - Dihedral
     * <br>hindrance - Steric hindrance
     * <br>minimalprojectionarea - Minimal projection area
     * <br>maximalprojectionarea - Maximal projection area
     * <br>minimalprojectionradius - Minimal projection radius
     * <br>maximalprojectionradius - Maximal projection radius
     * <br>volume - Volume
     * <br>minz - Length perpendicular to the min area
     * <br>maxz - Length perpendicular to the max area
     */
    public void setParameters(Properties params) throws PluginException {
        String chtypes;

        chtypes = params.getProperty("type");
        if (chtypes != null) {
            // Types are comma separated and compared lower-cased with whitespace removed, so "
            // Volume , minZ" selects "volume" and "minz".
            StringTokenizer st = new StringTokenizer(chtypes, ",");
            // Sized from the token count up front; every token is stored, so the array is filled
            // exactly.
            types = new Object[st.countTokens()];
            for (int i = 0; st.hasMoreTokens();) {
                String token = st.nextToken().toLowerCase();
                token = removeWhitespace(token);
                checkType(token, TYPE_RANGE);
                if (token.equals("volume")) {
                    setCalculateVolume(true);
                }
                if (token.equals("dreidingenergy")) {
                    setCalculateEnergy(true);
                }
                if (token.equalsIgnoreCase("mmff94energy")) {
                    setCalculateMMFF94Energy(true);
                }
                if (token.equals("hbondcount")) {
                    setHBondCalculation(true);
                }
                // Any of the six projection-based types switches on the single projection
                // calculation that serves all of them.
                if (token.equals("minimalprojectionarea")
                        || token.equals("maximalprojectionarea")
                        || token.equals("minimalprojectionradius")
                        || token.equals("maximalprojectionradius")
                        || token.equals("minz") || token.equals("maxz")) {
                    setCalculateMoleculeProjections(true);
                }
                types[i++] = token;
            }
        }
        String pr = params.getProperty("precision");
        setDoublePrecision(pr);
        // Parameters missing from params fall back to the defaults given here: "if2D",
        // optimization 1, kcal/mol, and false for both flags.
        setCalculateForLEConformer(
                params.getProperty("calcforleconformer", "if2D"));
        setOptimization(
                Integer.parseInt(params.getProperty("optimization", "1")));
        // Any unit other than "kcal/mol", in any letter case, selects kJ/mol for every energy
        // result.
        isDefaultEnergyUnit = params.getProperty("energyunit", "kcal/mol").
                equalsIgnoreCase("kcal/mol");
        setOptimizeProjection(params.getProperty("optimizeprojection",
                "false").equalsIgnoreCase("true"));
        setMMFF94Optimization(params.getProperty("mmff94optimization",
                "false").equalsIgnoreCase("true"));
        setAtoms(params.getProperty("atoms"));
    }

    /**
     * Sets the selected atoms.
     *
     * @param arg string representing the selection
     * @throws PluginException if {@code arg} cannot be parsed
     */
    @Deprecated
    protected void setChemicalTermsArgument(String arg) throws PluginException {
        setAtoms(arg);
    }

    /**
     * Sets the selected atoms.
     *
     * @param atomsString 1-based atom indices to be selected for
     * calculation
     */
    private void setAtoms(String atomsString) throws PluginException {
        // A missing "atoms" property clears any earlier selection, so distance, angle and dihedral
        // results then fail in their array getters.
        if (atomsString == null) {
            atoms = null;
            return;
        }
        // Parsed into a local array first so that this.atoms is only replaced once every index has
        // been validated.
        int[] atoms;
        try {
            atoms = StringTools.parseInts(atomsString);
        } catch (NumberFormatException e) {
            throw new PluginException("Atoms are not set properly.");
        }
        for (int i = 0; i < atoms.length; i++) {
            // Converts each 1-based index to 0-based in place, so "1,5" is stored as {0, 4}; an
            // input of 0 or below becomes negative and the whole selection is rejected, leaving
            // the previous atoms unchanged.
            if (--atoms[i] < 0) {
                throw new PluginException("Atoms are not set properly.");
            }
        }
        this.atoms = atoms;
    }

    public void setProgressMonitor(MProgressMonitor pmon) {
        geometry.setProgressMonitor(pmon);
    }

    /**
     * If the value of this option is true, van der Waals volume will be
     * calculated.
     * <p/>
     * {@code default value = false}
     *
     * @param calculateVolume van der Waals volume is calculated if true.
     */
    public void setCalculateVolume(boolean calculateVolume) {
        this.calculateVolume = calculateVolume;
    }

    /**
     * Multi-fragment input is not split by the framework; checkMolecule rejects it instead.
     */
    public boolean handlesMultiFragmentMolecules() {
        return false;
    }

    /**
     * Rejects reactions, R-group structures and molecules with more than one fragment, since a
     * single connected 3D structure is needed.
     */
    public void checkMolecule(Molecule mol) throws PluginException {
        super.checkMolecule(mol);
        if (mol.isReaction()) {
            throw new PluginException(
                    "Calculation result is not defined for reactions.");
        }
        if (isRgrouped(mol)) {
            throw new PluginException(
                    "Calculation result is not defined for molecules with R-groups.");
        }
        if (mol.getFragCount(1) > 1) {
            throw new PluginException(
                    "Calculation result is not defined " +
                    "for molecules with multiple fragments.");
        }

    }

    protected void setInputMolecule(Molecule mol) throws PluginException {
        geometry.setMolecule(mol);
    }

    /**
     * If the value of this option is true, Dreiding energy
     * will be calculated.
     * <p/>
     * {@code default value = false}
     *
     * @param e dreiding energy will be calculated if true
     */
    public void setCalculateEnergy(boolean e) {
        calculateEnergy = e;
    }

    /**
     * If the value of this option is true, MMFF94 energy will be calculated.
     * <p/>
     * {@code default value = false}
     *
     * @param mmffe MMFF94 energy will be calculated if true
     */
    public void setCalculateMMFF94Energy(boolean mmffe) {
        calculateMMFF94Energy = mmffe;
    }

    /**
     * Switches on MMFF94 based structure optimization.
     *
     * @param opt MMFF94 structure optimization
     */
    public void setMMFF94Optimization(boolean opt) {
        mmff94Optimization = opt;
    }

    /**
     * If the value of the option is "always", the lowest energy conformer
     * will be calculated even if the molecule has 3D coordinates.
     * <p/>
     * if2D: the lowest energy conformer is calculated only if the input
     * molecule has at most 2 dimensions.
     * <p/>
     * Possible values are: "if2D" "always"
     * <p/>
     * {@code default value = "if2D"}
     *
     * @param condition lowest energy conformer.
     */
    public void setCalculateForLEConformer(String condition) {
        calculateForLEConformer = condition;
    }

    public void setOptimization(int opt) {
        geometry.setOptimization(opt);
    }

    /**
     * The force field of the conformer search follows the MMFF94 optimization flag; Dreiding is
     * used otherwise.
     */
    private boolean calculateLowestEnergyConformer() {
        if (mmff94Optimization) {
            return geometry.calculateLowestEnergyConformer(Geometry.ForceField.MMFF94);
        }
        return geometry.calculateLowestEnergyConformer(Geometry.ForceField.DREIDING);
    }

    /**
     * Returns the lowest energy conformer.
     */
    public Molecule getLowestEnergyConformer() {
        return geometry.getLowestEnergyConformer();
    }

    /**
     * The license environment is passed to Geometry too, since it performs the licensed
     * calculations.
     */
    public void setLicenseEnvironment(String env) {
        super.setLicenseEnvironment(env);
        geometry.setLicenseEnvironment(env);
    }

    private void calculateDreidingEnergy() {
        geometry.calculateDreidingEnergy();
    }

    /**
     * The calculated energy will show in the molecule viewer.
     * <p/>
     * {@code default unit = kcal/mol}
     *
     * @return Dreiding energy.
     */
    public double getDreidingEnergy() {
        // Rounded to two decimals after the unit conversion; for example 10.0 kcal/mol becomes
        // 41.84 kJ/mol.
        return isDefaultEnergyUnit ? round(geometry.dreidingEnergy())
                : round(geometry.dreidingEnergy() * CALORIE_TO_JOULE);
    }

    /**
     * Any exception from the MMFF94 calculation is wrapped so callers see only PluginException.
     */
    private boolean calculateMMFF94Energy() throws PluginException {
        try {
            return geometry.calculateMMFF94Energy(mmff94Optimization);
        } catch (Exception e) {
            throw new PluginException(e);
        }
    }

    /**
     * The calculated energy will show in the molecule viewer.
     * <p/>
     * {@code default unit = kcal/mol}
     *
     * @return MMFF94 energy.
     */
    public double getMMFF94Energy() {
        return isDefaultEnergyUnit ? round(geometry.getMMFF94Energy())
                : round(geometry.getMMFF94Energy() * CALORIE_TO_JOULE);
    }

    /**
     * @param atom1 first atom
     * @param atom2 second atom
     * @return the distance (in angstrom) between two atoms.
     */
    public double getDistance(int atom1, int atom2) {
        return geometry.distance(atom1, atom2);
    }

    /**
     * The calculated distance will show in the molecule viewer.
     *
     * @param atoms The indexes of two atoms to be measured the distance
     * between.
     * @return the distance between two atoms specified by the given indexes.
     */
    public double getDistance(int[] atoms) throws PluginException {
        if (atoms != null && atoms.length == 2) {
            return geometry.distance(atoms[0], atoms[1]);
        } else {
            throw new PluginException("Atoms are not set properly for " +
                    "distance calculation.");
        }
    }

    /**
     * @param atom1 first atom
     * @param atom2 second atom
     * @param atom3 third atom
     * @return the angle (in degree) between three atoms.
     */
    public double getAngle(int atom1, int atom2, int atom3) {
        return geometry.angle(atom1, atom2, atom3);
    }

    /**
     * The calculated angle will show in the molecule viewer.
     *
     * @param atoms The indexes of three atoms to be measured the angle
     * between.
     * @return the angle between atoms specified by the given indexes.
     */
    public double getAngle(int[] atoms) throws PluginException {
        if (atoms != null && atoms.length == 3) {
            return geometry.angle(atoms[0], atoms[1], atoms[2]);
        } else {
            throw new PluginException("Atoms are not set properly for " +
                    "angle calculation.");
        }
    }

    /**
     * @param atom1 first atom
     * @param atom2 second atom
     * @param atom3 third atom
     * @param atom4 fourth atom
     * @return the dihedral (in degree) between four atoms.
     */
    public double getDihedral(int atom1, int atom2, int atom3, int atom4) {
        return geometry.dihedral(atom1, atom2, atom3, atom4);
    }

    /**
     * The calculated dihedral will show in the molecule viewer.
     *
     * @param atoms The indexes of four atoms to be measured the dihedral
     * between.
     * @return the dihedral between the four atoms specified by the given indexes.
     */
    public double getDihedral(int[] atoms) throws PluginException {
        if (atoms != null && atoms.length == 4) {
            return geometry.dihedral(atoms[0], atoms[1], atoms[2], atoms[3]);
        } else {
            throw new PluginException("Atoms are not properly set for " +
                    "dihedral calculaton.");
        }
    }

    /**
     * @param atom the index of the atom to be measured the steric hindrance
     * of.
     * @return the steric hindrance value of the atom.
     */
    public double getStericHindrance(int atom) {
        return geometry.stericHindrance(atom);
    }

    /**
     * If the value of this option is {@code true}, the projection area and
     * projection radius of the max and min range of the given molecule will
     * be calculated.<br>
     * {@code default value = false}
     *
     * @param c the projection area and projection radius of the max and min
     * range of the given molecule will be calculated if {@code true}.
     */
    public void setCalculateMoleculeProjections(boolean c) {
        calculateMoleculeProjection = c;
    }

    /**
     * The calculated min projection area will show in the molecule viewer.
     *
     * @return the minimal projection area of the given molecule.
     */
    public double getMinimalProjectionArea() {
        return geometry.getMinimalArea();
    }

    /**
     * The calculated max projection area will show in the molecule viewer.
     *
     * @return the maximal projection area of the given molecule.
     */
    public double getMaximalProjectionArea() {
        return geometry.getMaximalArea();
    }

    /**
     * The calculated min projection radius will show in the molecule viewer.
     *
     * @return the minimal projection radius of the given molecule.
     */
    public double getMinimalProjectionRadius() {
        return geometry.getMinimalRadius();
    }

    /**
     * The calculated max projection radius will show in the molecule
     * viewer.
     *
     * @return the maximal projection radius of the given molecule.
     */
    public double getMaximalProjectionRadius() {
        return geometry.getMaximalRadius();
    }

    /**
     * The calculated volume will show in the molecule viewer. This method
     * should be called only after {@code run()} with volume calculation
     * switched on.
     *
     * @return the van der Waals volume of the given molecule.
     */
    public double getVolume() {
        return geometry.getVolume();
    }

    /**
     * Defines whether faster or more accurate but slower mode will be used
     * for projection calculation.
     * <p/>
     * {@code default value = false}
     *
     * @param optimize more accurate but slower mode will be used if
     *                 {@code true}.
     */
    public void setOptimizeProjection(boolean optimize) {
        geometry.setAccurateMode(optimize);
    }

    /**
     * Counts intramolecular H bonds of the first conformer only and stores each as a two-element
     * donor-acceptor pair; returns true when at least one conformer was found.
     */
    private boolean calculateHBonds(Molecule mol) {
        boolean foundHBond = false;

        numberOfHBonds = 0;

        hbondViewer.setTakeConformers(false);
        hbondViewer.setMolecule(mol);
        hbondViewer.calcDACouples();
        if (hbondViewer.getConformerCount() == 0) {
            numberOfHBonds = 0;
        } else {
            foundHBond = true;

            // The index array is rebuilt on every call so that pairs from an earlier molecule are
            // never returned.
            numberOfHBonds = hbondViewer.getHBondCountOfConformer(0);
            hbondDAAtomIndexes = new int[numberOfHBonds][];
            for (int bi = 0; bi < numberOfHBonds; bi++) {
                hbondDAAtomIndexes[bi] = new int[2];
                hbondDAAtomIndexes[bi][0] =
                        hbondViewer.getADCoupleOfConformer(0, bi)[0];
                hbondDAAtomIndexes[bi][1] =
                        hbondViewer.getADCoupleOfConformer(0, bi)[1];
            }
        }
        return foundHBond;
    }

    boolean hasHBonds() {
        return numberOfHBonds != 0;
    }

    /**
     * Get the number of intramolecular H bonds of the first conformer.
     * The data becomes available after calling {@code run()}.
     *
     * @return the H bond count.
     */
    public int getHBondCount() {
        return numberOfHBonds;
    }

    /**
     * Get the i<sup>th</sup> intramolecular H bond of the first conformer.
     * The data becomes available after calling {@code run()}.
     *
     * @param bondIndex the bondIndex
     * @return 2 element integer array. 2 elements mean the donor and
     * acceptor atoms' indexes.
     */
    public int[] getHBond(int bondIndex) {
        // A copy is returned so callers cannot alter the stored pair.
        return hbondDAAtomIndexes[bondIndex].clone();
    }

    void setHBondCalculation(boolean hb) {
        hbondCalculationSelected = hb;
    }

    /**
     * Runs the selected calculations.
     *
     * @return true if the run finished successfully, false otherwise
     */
    public boolean run() throws PluginException {
        // Checked before any geometry work so that an unlicensed run does no calculation at all.
        checkLicense();
        // The lowest energy conformer is computed when the input is at most 2D under "if2D", or
        // for any input under "always"; any other value of calculateForLEConformer falls through
        // to use the input coordinates as they are.
        if ((calculateForLEConformer.equals("if2D") &&
                geometry.getInputMolDim() <= 2) ||
                (calculateForLEConformer.equals("always"))) {
            if (!calculateLowestEnergyConformer()) {
                // The message is kept in a static field and is reported by getWarningMessage only
                // while no 3D molecule exists.
                warningmsg = "Calculation failed.";
                return false;
            }
        } else if (geometry.getInputMolDim() == 0) {
            throw new PluginException(
                    "Geometry calculation with molecule in 0 dimension format.");
        } else if (calculateEnergy) {
            calculateDreidingEnergy();
        }
        // With MMFF94 optimization on, the conformer search above already used the MMFF94 force
        // field, so the separate MMFF94 energy run is skipped.
        if (calculateMMFF94Energy && !mmff94Optimization) {
            if (!calculateMMFF94Energy()) {
                warningmsg = "MMFF94 energy calculation failed.";
                return false;
            }
        }
        // Display circles and vectors are switched on before the projection is computed so that
        // the result molecule carries them.
        if (calculateMoleculeProjection) {
            geometry.setDisplayCirclesAndVectors(true);
            geometry.calculateMoleculeProjection();
        }
        if (hbondCalculationSelected) {
            // H bonds are searched on the 3D molecule produced above, not on the raw input.
            molHasHBonds = calculateHBonds(geometry.get3DMolecule());
        }
        if (calculateVolume) {
            geometry.volume();
        }
        return true;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        String typestr = type.toString();
        if (typestr.equalsIgnoreCase("dreidingenergy")) {
            return getDreidingEnergy();
        } else if (typestr.equalsIgnoreCase("mmff94energy")) {
            return getMMFF94Energy();
        } else if (typestr.equalsIgnoreCase("hbondcount")) {
            return getHBondCount();
        } else if (typestr.equalsIgnoreCase("distance")) {
            // atoms must hold exactly two indices here, three for angle and four for dihedral, or
            // a PluginException is thrown.
            return getDistance(atoms); //throws an exception if there is an error
        } else if (typestr.equalsIgnoreCase("angle")) {
            return getAngle(atoms);
        } else if (typestr.equalsIgnoreCase("dihedral")) {
            return getDihedral(atoms);
        } else if (typestr.equalsIgnoreCase("hindrance")) {
            // Hindrance is the only atom-domain type, so index is an atom index here and is
            // ignored by the other types.
            return getStericHindrance(index);
        } else if (typestr.equalsIgnoreCase("minimalprojectionarea")) {
            return getMinimalProjectionArea();
        } else if (typestr.equalsIgnoreCase("maximalprojectionarea")) {
            return getMaximalProjectionArea();
        } else if (typestr.equalsIgnoreCase("minimalprojectionradius")) {
            return getMinimalProjectionRadius();
        } else if (typestr.equalsIgnoreCase("maximalprojectionradius")) {
            return getMaximalProjectionRadius();
        } else if (typestr.equalsIgnoreCase("volume")) {
            return getVolume();
        } else if (typestr.equalsIgnoreCase("minz")) {
            return getMinZ();
        } else if (typestr.equalsIgnoreCase("maxz")) {
            return getMaxZ();
        } else {
            throw new PluginException("Unknown type: " + type);
        }
    }

    public double getMaxZ() {
        return geometry.getMaxZ();
    }

    public double getMinZ() {
        return geometry.getMinZ();
    }

    /**
     * Returns the result of the given type. If an argument is given, it is
     * parsed as the selected atoms used by the distance, angle and dihedral
     * calculations.
     *
     * @param type the result type
     * @param arg  the string representing the selected atoms
     *             necessary to the calculation, e.g.: atomic indexes for a dihedral
     *             calculation
     * @return the result object
     * @deprecated use {@link #getResult(Object, int)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public Object getResult(Object type, String arg) throws PluginException {
        if (arg != null) {
            setAtoms(arg);
        }
        return getResult(type, 0);
    }

    @Override
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        if (result instanceof Double) {
            double x = ((Double) result).doubleValue();
            return format(x);
        } else if (result instanceof Integer) {
            int i = ((Integer) result).intValue();
            return String.valueOf(i);
        } else if (result instanceof Molecule) {
            // Molecule results are written as SDF with the "-a" option.
            return MolExporter.toFormat((Molecule) result, "sdf:-a");
        }
        throw new PluginException("Result should be a double, integer \n" +
                " or molecule object instead of: " + result);
    }

    /**
     * Atom-domain types yield one result per atom, molecule-domain types a single result.
     */
    public int getResultCount(Object type) {
        return getResultDomain(type) == 1 ?
                getAtomCount() : 1;
    }

    // 1: atom domain, 2: molecule domain
    public int getResultDomain(Object type) {
        String typestr = type.toString();
        if (typestr.equalsIgnoreCase("hindrance")) {
            return 1;
        }
        return 2;
    }

    /**
     * @return a list of types that the plugin could calculate.
     */
    public Object[] getResultTypes() {
        return types;
    }

    /**
     * Unknown types are shown by their own string rather than failing.
     */
    public String getTypeString(Object type) {
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("dreidingenergy")) {
            return "Dreiding energy";
        } else if (typestr.equalsIgnoreCase("mmff94energy")) {
            return "MMFF94 energy";
        } else if (typestr.equals("hbondcount")) {
            return "Intramolecular H bond count";
        } else if (typestr.equals("distance")) {
            return "Distance";
        } else if (typestr.equals("angle")) {
            return "Angle";
        } else if (typestr.equals("dihedral")) {
            return "Dihedral";
        } else if (typestr.equals("hindrance")) {
            return "Steric hindrance";
        } else if (typestr.equals("minimalprojectionarea")) {
            return "Minimal projection area";
        } else if (typestr.equals("maximalprojectionarea")) {
            return "Maximal projection area";
        } else if (typestr.equals("minimalprojectionradius")) {
            return "Minimal projection radius";
        } else if (typestr.equals("maximalprojectionradius")) {
            return "Maximal projection radius";
        } else if (typestr.equals("maxz")) {
            return "Length perpendicular to the max area";
        } else if (typestr.equals("minz")) {
            return "Length perpendicular to the min area";
        } else if (typestr.equals("volume")) {
            return "van der Waals volume";
        } else {
            return type.toString();
        }
    }

    /**
     * Collects all molecule-domain results as properties of the 3D molecule; energies get their
     * unit appended, for example "12.35 kcal/mol".
     */
    public Molecule getResultMolecule() throws PluginException {
        Molecule displayMol = geometry.get3DMolecule();
        if (displayMol == null) {
            return null;
        }
        // Existing properties are cleared so the property count below reflects only results of
        // this call.
        displayMol.clearProperties();
        for (int t = 0; t < types.length; t++) {
            Object type = types[t];
            if (getResultDomain(type) == 2) {
                Object result = getResult(type, 0);
                if (type.toString().equalsIgnoreCase("dreidingenergy") ||
                        type.toString().equalsIgnoreCase("mmff94energy")) {
                    StringBuilder energyWithUnit = new StringBuilder(getResultAsString(type, 0, result));
                    if (isDefaultEnergyUnit) {
                        energyWithUnit.append(" kcal/mol");
                    } else {
                        energyWithUnit.append(" kJ/mol");
                    }
                    displayMol.setProperty(type.toString(), energyWithUnit.toString());
                } else {
                    displayMol.setProperty(type.toString(), getResultAsString(type, 0, result));
                }
            }
        }

        // Returns null when no molecule-domain type produced a property.
        return displayMol.getPropertyCount() > 0 ? displayMol : null;
    }

    /**
     * Returns the molecule-domain result molecule, if any, followed by one molecule per
     * atom-domain type with each atom labelled by its value; null when there is nothing to show.
     */
    public Molecule[] getResultMolecules() throws PluginException {
        ArrayList<Molecule> list = new ArrayList<Molecule>();
        Molecule mol = getResultMolecule();
        if (mol != null) {
            list.add(mol);
        }
        for (int t = 0; t < types.length; t++) {
            Object type = types[t];
            if (getResultDomain(type) == 1) {
                mol = getDisplayMolecule();
                // The type name is kept as an empty-valued property so the labelled molecule can
                // be told apart by its result type.
                mol.clearProperties();
                mol.setProperty(type.toString(), "");
                for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
                    Object result = getResult(type, i);
                    String label = getResultAsString(type, i, result);
                    mol.getAtom(i).setExtraLabel(label);
                }
                list.add(mol);
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        Molecule[] mols = new Molecule[list.size()];
        list.toArray(mols);
        return mols;
    }

    /**
     * Returns remark if no calculation type was selected.
     */
    public String getRemark() {
        // Reports the remark only when no result type is configured.
        if (types == null || types.length == 0) {
            return NO_TYPE_SELECTED_REMARK;
        }
        return null;
    }

    /**
     * Returns calculation failed message if there is no 3D result
     * molecule.
     */
    public String getWarningMessage() {
        // Any warning from run is hidden once a 3D molecule is available.
        if (geometry.get3DMolecule() == null) {
            return warningmsg;
        }
        return "";
    }

    /**
     * Runs are kept single-threaded since the plugin holds per-run state in its fields and in a
     * shared Geometry instance.
     */
    public boolean isMultiThreadedRunEnabled() {
        return false;
    }

    /**
     * S-groups are ungrouped before calculation so the geometry sees the expanded atoms.
     */
    public void standardize(Molecule mol) {
        mol.ungroupSgroups();
    }

    private double round(double d) {
        // Rounds half up to two decimals: 1.234 gives 123.4, rounds to 123, and returns 1.23.
        return (double) Math.round(d * 100) / 100.0;
    }

    /**
     * The projection tag is added only when a projection type was requested.
     */
    public Set<CalculatorTag> tags() {
        return calculateMoleculeProjection ?
                EnumTools.setOf(CalculatorTag.GEOMETRY, CalculatorTag.GEOMETRY_PROJECTION) :
                CalculatorTag.GEOMETRY.asSet();
    }
}

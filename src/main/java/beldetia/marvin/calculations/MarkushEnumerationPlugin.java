package beldetia.marvin.calculations;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.clean.fixers.Fixer2D;
import beldetia.common.util.StringTools;
import beldetia.enumeration.ExpansionCounter;
import beldetia.enumeration.ExpansionException;
import beldetia.enumeration.MarkushEnumeratorFactory;
import beldetia.enumeration.MolEnumerator;
import beldetia.enumeration.homology.HomologyConversionUtil;
import beldetia.formats.MolExporter;
import beldetia.marvin.alignment.MolAligner;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.util.MolFilter;
import beldetia.util.ValenceFilter;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.awt.Color;
import java.io.IOException;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.function.Consumer;

/**
 * This plugin calculates the Markush molecules of a molecule,
 * that have generic features represented by attached atoms.
 * This plugin can operate on molecules that contain other
 * structure features in addition to Markush atoms.
 *
 * Parameter	Values	 Default	 Description
 * atoms		string			 The optional list of indexes of the atoms to
 * enumerate,
 * e.g. atoms="1,2,3"
 * calctype		enumeration,	enumerate How to calculate the structures:
 * It can be "countonly", "enumerate",
 * or "random". The
 * "countonly" option calculates only the
 * number of the enumerated structures.
 * When the "random" option is active then
 * the number of random selected structures
 * is given by the max or num parameter.
 * mode			small,			small	This property is active only when
 * large,		the "countonly" option is also specified
 * magnitude,	through the "calctype" parameter.
 * string		It can be "small" "large", "magnitude",
 * "string". This parameter determines the
 * actual type of the number to return:
 * small - integer count data
 * large - random precision integer count data 
 * magnitude - approximate integer count data 
 * string - string calculator return
 * max			integer			This parameter determines the maximum number
 * (-1: no limit /default/) of structures to
 * return.
 * num	    	integer			Requested number of enumerated molecules.
 * Default value is 1.
 * random		true				If value is equal to "true" (f.e.
 * random="true" ), that means that the
 * calctype is
 * "random".
 * valencecheck		boolean			If true the resulting enumerates will be
 * filtered.
 * scaffold		boolean			If true the scaffold part of Markush
 * structure will be set nad colored.
 * rgroups			boolean			If true the attachment point atoms will
 * be set and colored.
 * alignscaffold	boolean			If true the resulting enumerates will be
 * in respect to the scaffold.
 * coloring	enumeration		none	If "all" then the scaffold and the
 * attachment point atoms will be set and
 * colored.
 * none - does nothing
 * scaffold - set and color scaffold
 * rgroups - set and color R-group atoms
 * all - set and color scaffold and R-group atoms
 * <p>
 * In addition, the type parameter is also useful. It can be a comma-separated list of the followings:
 * Parameter	Values	 Default	 Description
 * type		enumeration		structures	For FrontEnd applications this parameter
 * determines if the plugin only counts the
 * number of the enumerated structures
 * ("count" type), or it also enumerates
 * structures ("structures" type). The
 * default value is type="structures"
 */
@PublicApi
public class MarkushEnumerationPlugin extends CalculatorPlugin {

    /**
     * This is the propery key for identifying the aligning hits.
     */
    private static final String PROP_ALIGNHIT = "alignHitIndex";

    /**
     * This string is filled into the remark field as the "large number"
     */
    private static final String WARNING = "The number of enumerated structures >= 2^63\n" +
            "(arithmetical overflow, only 100,000 will be generated)";

    /**
     * calcType - count structures only
     */
    private static final int COUNT = 0;

    /**
     * calcType - enumerate structures
     */
    private static final int ENUMERATE = 1;

    /**
     * calcType - enumerate random structures
     */
    private static final int RANDOM = 2;

    /**
     * count mode - small integer (default)
     */
    private static final int SMALL = 0;

    /**
     * count mode - large big integer
     */
    private static final int LARGE = 1;

    /**
     * count mode - engineering notation
     */
    private static final int MAGNITUDE = 2;

    /**
     * count mode - string
     */
    private static final int STRING = 3;

    /**
     * No-op callbacks for the superclass; this plugin handles its input in setInputMolecule and
     * run instead.
     */
    private static final Consumer<Molecule> DUMMY_FUNCTION = input -> {
    };

    /**
     * Default filter for enumerated molecules.
     * When a structure filter is set, only those molecules
     * will be generated for which the filter returns <CODE>true</CODE>.
     *
     * @see #setFilter
     */
    public static final MolFilter FILTER_VALENCE = ValenceFilter.INSTANCE;

    /**
     * The coloring option
     * Do not set and color anything
     */
    public static final int COLORING_NONE = 0;
    /**
     * The coloring option
     * Set and color only the scaffold atoms
     */
    public static final int COLORING_SCAFFOLD = 1;
    /**
     * The coloring option
     * Set and color only the R-group atoms
     */
    public static final int COLORING_RGROUPS = 2;
    /**
     * The coloring option
     * Set and color all atoms
     */
    public static final int COLORING_ALL = COLORING_RGROUPS | COLORING_SCAFFOLD;

    /**
     * The iterator implementation as a helper class for the
     * interface method <CODE>PluginMDocSource getResultSource()</CODE>.
     *
     */
    private class ResultIterator implements Iterator<MDocument> {
        private MolEnumerator enumerator = null;

        /**
         * Create a new molecule iterator over the enumerator.
         *
         * @param enumerator the enumerator to iterate over
         */
        ResultIterator(MolEnumerator enumerator) {
            this.enumerator = enumerator;
        }

        /**
         * True if there is more molecules.
         */
        @Override
        public boolean hasNext() {
            return enumerator.hasMoreElements();
        }

        /**
         * Get the next molecule.
         *
         * @return the next document or <CODE>null</CODE> if there are no more molecules
         */
        @Override
        public MDocument next() {
            if (hasNext()) {
                Molecule mol = enumerator.nextElement();
                applyDisplayOptions(mol);
                return CalculatorPlugin.getDocument(mol);
            } else {
                // Returns null at the end instead of throwing NoSuchElementException.
                return null;
            }
        }

        /**
         * Not supported.
         */
        @Override
        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException("Element removal is not supported.");
        }
    }


    /**
     * The result source for the <CODE>getResultSource()</CODE> method.
     * It is overwritten to display the enumeration code in the document labels.
     */
    private static class ResultSource extends PluginMDocSource {
        private boolean codeNeeded = false;

        /**
         * Create a new source.
         *
         * @param iterator   the molecule iterator over document objects
         * @param maxCount   the maximum number of documents
         * @param codeNeeded append the Markush code to the labels if true
         */
        ResultSource(Iterator<MDocument> iterator, int maxCount, boolean codeNeeded) {
            super(iterator, maxCount);
            this.codeNeeded = codeNeeded;
        }

        /**
         * Overwritten to append the Markush enumeration code into the
         * result label.
         *
         * @return the result label
         */
        @Override
        public String getDocLabel(int k, MDocument doc) {
            String label = super.getDocLabel(k, doc);
            if (codeNeeded) {
                // The code is read from the molecule's "Markush code" property, which the factory
                // is asked to fill when enumCodeNeeded is set.
                MPropertyContainer props = doc.getMainMoleculeGraph().properties();
                label += "    " + MPropHandler.convertToString(props,
                        "Markush code");
            }
            return label;
        }
    }


    /**
     * Molecule enumerator factory.
     */
    private final MarkushEnumeratorFactory factory =
            new MarkushEnumeratorFactory();

    /**
     * Expansion counter.
     */
    private final ExpansionCounter counter = new ExpansionCounter();

    /**
     * Live enumerator for counter, enumerator, and random enumerator.
     */
    private MolEnumerator molEnum = null;

    /**
     * Molecule filter for the enumerated structures.
     * Set it to null if no filtering is needed.
     */
    private MolFilter filter = null;

    /**
     * Optional indexes of atoms to enumerate
     */
    private int[] enumIndexes = null;

    /**
     * Maximum number of structures to enumerate or random
     * number of structures to create.
     */
    private long maxStructureCount = -1L;

    /**
     * Total number of structures to generate.
     */
    private long structureCount = 0L;

    /**
     * Limited the number of structures to generate.
     */
    private int limitedStructureCount = 0;

    /**
     * Small, large or magnitude number mode.
     * The default is small.
     */
    private int countMode = MarkushEnumerationPlugin.SMALL;

    /**
     * Calculation type that can be "enumerate" or "random".
     * The default is "enumerate".
     */
    private int calcType = MarkushEnumerationPlugin.ENUMERATE;

    /**
     * The random seed. The default is zero.
     * It is ignored for deterministic enumerations.
     */
    private long randomSeed = 0L;

    /**
     * Enumerate molecules with R-group homology expansion.
     */
    private boolean enumHomology = true;

    /**
     * The todo list for getNext().
     */
    private Molecule[] structures = null;

    /**
     * Remember that the processed molecule had selected atoms.
     */
    private boolean hasSelectedAtoms = false;

    /**
     * Required Markush code for the enumerated
     * molecules.
     */
    private boolean enumCodeNeeded = false;

    /**
     * Required structure ID for the enumerated
     * molecules.
     */
    private String structureID = null;

    /**
     * Required scaffold alignment option.
     */
    private boolean alignScaffold = false;

    /**
     * Required coloring option.
     * By default nothing is colored.
     */
    private int coloring = COLORING_NONE;

    /**
     * Helper molecule for Scaffold alignment.
     */
    private Molecule scaffoldSkeleton;

    /**
     * Possible result types.
     */
    private static final String[] TYPE_RANGE = {
            "structures",
            "count",
            "allcount",
    };

    /**
     * The selected result types.
     */
    private Object[] types = {"structures",};

    /**
     * Creates the Markush enumeration plugin.
     */
    public MarkushEnumerationPlugin() {
        super(DUMMY_FUNCTION, DUMMY_FUNCTION);
    }

    /**
     * Is the plugin licensed?
     */
    public boolean isLicensed() {
        // The enumerator is checked only once it exists; before the first input, only the
        // counter's license counts.
        return counter.isLicensed() && (molEnum == null || molEnum.isLicensed());
    }

    /**
     * Set the license environment.
     */
    @Override
    public void setLicenseEnvironment(final String env) {
        super.setLicenseEnvironment(env);
        counter.setLicenseEnvironment(env);
        if (molEnum != null) {
            molEnum.setLicenseEnvironment(env);
        }
    }


    /*
     * Returns the product name.
     *
     * @return  the name of the plugin
     */
    public String getProductName() {
        return "Markush Enumeration Plugin";
    }


    /**
     * If the value is true then the multifragment structure can be
     * set.
     */
    @Override
    public boolean handlesMultiFragmentMolecules() {
        return true;
    }

    /*
     * Set parameters for the plugin.
     *
     * @param params  the parameters of the plugin calculation
     * @exception PluginException  if the given parameter is not in the correct format
     */
    @Override
    public void setParameters(final Properties params)
            throws PluginException {
        String chtypes;

        // types is reset on every call so that an earlier "type" list does not carry over.
        types = new Object[]{"structures",};
        if ("countonly".equals(params.getProperty("calctype"))) {
            calcType = COUNT;
            types[0] = "count";
            String mode = params.getProperty("mode");
            countMode = SMALL;
            if ("large".equalsIgnoreCase(mode)) {
                countMode = LARGE;
            } else if ("magnitude".equalsIgnoreCase(mode)) {
                countMode = MAGNITUDE;
            } else if ("string".equalsIgnoreCase(mode)) {
                countMode = STRING;
            }
        } else {
            if ((chtypes = params.getProperty("type")) != null) {
                StringTokenizer st = new StringTokenizer(chtypes, ",");
                types = new Object[st.countTokens()];
                for (int i = 0; st.hasMoreTokens(); i++) {
                    String token = st.nextToken();
                    checkType(token, MarkushEnumerationPlugin.TYPE_RANGE);
                    types[i] = token;
                }
            }
            // In random mode "num" takes priority over "max"; if neither is given, one structure
            // is requested.
            calcType = ("random".equals(params.getProperty("calctype")) ||
                    "true".equalsIgnoreCase(params.getProperty("random")))
                    ? RANDOM : ENUMERATE;
            long max = -1L;
            switch (calcType) {
                case ENUMERATE:
                    max = Long.parseLong(params.getProperty("max", "-1"));
                    break;
                case RANDOM:
                    max = Long.parseLong(params.getProperty("num", "-1"));
                    if (max == -1L) {
                        max = Long.parseLong(params.getProperty("max", "1"));
                    }
                    break;
            }
            setMaxStructureCount(max);
            setEnumCodeNeeded("true".equalsIgnoreCase(params.getProperty("code")));
            String structureID = params.getProperty("structureid");
            if (structureID == null) {
                structureID = params.getProperty("structureID");
            }
            setStructureID(structureID);
            int coloring = COLORING_NONE;
            if ("true".equalsIgnoreCase(params.getProperty("scaffold"))) {
                coloring |= COLORING_SCAFFOLD;
            }
            if ("true".equalsIgnoreCase(params.getProperty("rgroups"))) {
                coloring |= COLORING_RGROUPS;
            }
            // "none" and "all" override the scaffold and rgroups flags; any other value adds its
            // keywords to the flags.
            String coloringStr = params.getProperty("coloring");
            if (coloringStr != null) {
                coloringStr = coloringStr.toLowerCase();
                if ("none".equals(coloringStr)) {
                    coloring = COLORING_NONE;
                } else if ("all".equals(coloringStr)) {
                    coloring = COLORING_ALL;
                } else {
                    if (coloringStr.contains("scaffold")) {
                        coloring |= COLORING_SCAFFOLD;
                    }
                    if (coloringStr.contains("rgroups")) {
                        coloring |= COLORING_RGROUPS;
                    }
                }
            }
            setColoring(coloring);
            setAlignScaffold("true".equalsIgnoreCase(params.getProperty("alignscaffold")));
        }
        // The setter default for homology is true, but a parameter set without "enumhomology=true"
        // turns it off.
        setEnumerateHomology("true".equalsIgnoreCase(params.getProperty("enumhomology")));
        boolean valenceCheck = "true".equalsIgnoreCase(params.getProperty("valencecheck"));
        setFilter(valenceCheck ? FILTER_VALENCE : null);
        setAtomIndexes(params.getProperty("atoms"));
    }

    /**
     * Optional numbers of atoms to enumerate. Numbers must be separated
     * by comma: e.g. atoms=1,2,3,4,5
     * Note: atoms are numbered by 1 in the property.
     *
     * @param arg the list of atom numbers to count and/or enumerate
     * @throws beldetia.marvin.plugin.PluginException
     *          parse error
     * @deprecated use the renamed method {@link #setAtomIndexes(String)} instead
     */
    @Deprecated
    protected void setChemicalTermsArgument(final String arg)
            throws PluginException {
        setAtomIndexes(arg);
    }

    /**
     * Set to return a random number of structures
     * in the getResult() method.
     */
    public void setRandomEnumeration() {
        calcType = RANDOM;
    }

    /**
     * Set the seed of the random number generator.
     * A zero seed is not passed to the enumerator.
     *
     * @param randomSeed the seed of the random number generator
     */
    public void setRandomSeed(final long randomSeed) {
        this.randomSeed = randomSeed;
    }

    /**
     * Is the random enumeration required?
     *
     * @return true if the generation is random
     */
    public boolean isRandomEnumeration() {
        return calcType == RANDOM;
    }

    /**
     * Should the R-group homology enumeration be utilized?
     * By default the homology conversions are utilized.
     *
     * @param enumerate uses the homology conversions if true
     */
    public void setEnumerateHomology(final boolean enumerate) {
        this.enumHomology = enumerate;
    }

    /**
     * Should the R-group homology enumeration be utilized?
     * By default the homology conversions are utilized.
     *
     * @return true if the homology conversions are utilized
     */
    public boolean isHomologyEnumerated() {
        return enumHomology;
    }

    /**
     * Should the Markush enumeration code be displayed?
     *
     * @param value display the Markush code if value is true
     */
    public void setEnumCodeNeeded(final boolean value) {
        enumCodeNeeded = value;
    }

    /**
     * Should the Markush enumeration code be displayed?
     *
     * @return true if the Markush enumeration code is needed
     */
    public boolean getEnumCodeNeeded() {
        return enumCodeNeeded;
    }

    /**
     * Sets the required structure ID for the enumerated
     * molecules.
     *
     * @param id the base of the structure ID
     */
    public void setStructureID(final String id) {
        // A non-null structure ID also turns on the Markush code, but passing null does not turn
        // it off.
        structureID = id;
        if (id != null) {
            setEnumCodeNeeded(true);
        }
    }

    /**
     * Required structure ID for the enumerated
     * molecules.
     *
     * @return the base of the structure ID
     */
    public String getStructureID() {
        return structureID;
    }

    /**
     * Set the structure filter for the enumeration.
     *
     * @param filter the molecule filter to use or <CODE>null</CODE>
     */
    public void setFilter(final MolFilter filter) {
        this.filter = filter;
    }

    /**
     * Is the enumeration filtered?
     */
    public boolean isFiltered() {
        return filter != null;
    }

    /**
     * Is the Markush count approximate or not?
     * Approximate counts are due to Markush expressions that contain
     * custom user atom lists that cannot be evaluated with 100% accuracy.
     *
     * @return true if the count is only approximate
     * @throws beldetia.marvin.plugin.PluginException
     *          evaluation error
     */
    public boolean isApproximateCount()
            throws PluginException {
        try {
            return counter.isApproximateCount();
        } catch (ExpansionException e) {
            throw new PluginException(e);
        }
    }


    /**
     * Optional numbers of atoms to enumerate. Numbers must be separated
     * by comma: e.g. atoms="1,2,3,4,5"
     * Note: atoms are numbered by 1 in the property.
     *
     * @param atoms the list of atom numbers to count and/or enumerate
     * @throws beldetia.marvin.plugin.PluginException
     *          invalid number list
     */
    private void setAtomIndexes(final String atoms)
            throws PluginException {
        // Null means "no explicit list"; setInputMolecule then falls back to the selected atoms.
        if ((atoms == null)) {
            enumIndexes = null;
            return;
        }
        try {
            enumIndexes = StringTools.parseInts(atoms);
            for (int i = 0; i < enumIndexes.length; i++) {
                // Converts the 1-based input numbers to 0-based indexes in place; a 0 or negative
                // entry becomes negative and is rejected.
                if (--enumIndexes[i] < 0) {
                    throw new PluginException("Atoms are not set properly.");
                }
            }
        } catch (NumberFormatException e) {
            throw new PluginException("Atoms are not set properly.");
        }
    }


    /**
     * Set the maximum number of structures to generate.
     * The default value is -1, means no limit.
     *
     * @param max the max number of structures to generate or -1L
     */
    public void setMaxStructureCount(final long max) {
        maxStructureCount = max;
    }

    /**
     * If true the aligned structures to the scaffold is generated.
     * Default false.
     *
     * @param value the true then the new molecules generated aligned by the scaffold.
     */
    public void setAlignScaffold(final boolean value) {
        this.alignScaffold = value;
    }

    /**
     * If true the new molecules generated aligned by the scaffold.
     *
     * @return true if the new molecules generated aligned by the scaffold.
     */
    public boolean getAlignScaffold() {
        return this.alignScaffold;
    }

    /**
     * Sets the coloring option
     */
    public void setColoring(final int coloring) {
        this.coloring = coloring;
    }

    /**
     * returns the coloring option
     */
    public int getColoring() {
        return coloring;
    }

    /**
     * returns true if clean is needed
     */
    public boolean isCleanNeeded() {
        // Cleaning is skipped whenever alignment or coloring already prepares the layout.
        return !alignScaffold && coloring == COLORING_NONE;
    }

    /**
     * Check the given structure.
     *
     * @param mol checked molecule
     * @throws beldetia.marvin.plugin.PluginException
     *          on error
     */
    @Override
    public void checkMolecule(final Molecule mol)
            throws PluginException {
    }

    /**
     * Prepare the structure for enumeration.
     * Markush terms are not stored as explicit hydrogens.
     */
    @Override
    protected Molecule setMolecule(final Molecule mol,
                                   final boolean storeTerms, final boolean subst,
                                   final boolean storeExplicitHydrogens)
            throws PluginException {
        return super.setMolecule(mol, false, false, false);
    }

    /**
     * Count or enumerate the structure.
     */
    protected void setInputMolecule(final Molecule mol)
            throws PluginException {
        hasSelectedAtoms = false;
        // Explicit atom indexes take precedence over the selection; a null result from both means
        // the whole molecule is enumerated.
        int[] indexes = (enumIndexes == null) ?
                getSelectedUnionAtomIndexes(mol) : enumIndexes;
        // Count-only mode builds no enumerator, so molEnum keeps whatever it held before, or null.
        if (calcType != COUNT) {
            factory.setFilter(filter);
            factory.setRandom(calcType == RANDOM);
            factory.setEnumCodeNeeded(enumCodeNeeded);
            factory.setStructureID(structureID);
            factory.setEnumerateHomology(enumHomology);
            // A zero seed means "not set", so the factory keeps its own seeding.
            if (calcType == RANDOM && randomSeed != 0L) {
                factory.setRandomSeed(randomSeed);
            }
            try {
                // The coloring set sequences and the alignment hit properties must be written onto
                // mol before the enumerator is created from it, so that the enumerates inherit
                // them.
                prepareColoring(mol);
                if (getAlignScaffold()) {
                    scaffoldSkeleton = this.createScaffoldSkeleton(mol);
                }
                molEnum = factory.createEnumerator(mol, indexes);
            } catch (IllegalArgumentException e) {
                throw new PluginException(e);
            }
            // licenseEnvironment is the value stored by the superclass; a new enumerator must
            // receive it because setLicenseEnvironment only reaches an existing one.
            molEnum.setLicenseEnvironment(licenseEnvironment);
        }
        counter.setEnumerateHomology(enumHomology);
        counter.setMolecule(mol, indexes);
    }

    /**
     * Mark the scaffold atoms
     */
    private void prepareColoring(final Molecule mol) {
        if (isScaffoldColoring() || isRgroupColoring()) {
            // Set sequence 1 marks the scaffold; each non-homology R-group atom gets its own
            // sequence from 2 upward, so they can be colored separately.
            int setSeq = 2;
            int scaffoldAtomCount = mol.getAtomCount();
            for (int i = 0; i < scaffoldAtomCount; i++) {
                // atomic number 134: R-group atom
                if (mol.getAtom(i).getAtno() == 134 &&
                        !HomologyConversionUtil.isHomologyRatom(mol.getAtom(i))) {
                    mol.getAtom(i).setSetSeq(setSeq++);
                } else {
                    mol.getAtom(i).setSetSeq(1);
                }
            }
            int scaffoldBondCount = mol.getBondCount();
            for (int i = 0; i < scaffoldBondCount; i++) {
                mol.getBond(i).setSetSeq(1);
            }

            // For an R-group molecule only the root structure's superatoms are reset to the
            // scaffold set.
            Sgroup[] sgroups = mol instanceof RgMolecule ?
                    ((RgMolecule) mol).getRoot().getSgroupArray() : mol.getSgroupArray();
            for (Sgroup sg : sgroups) {
                if (sg instanceof SuperatomSgroup) {
                    ((SuperatomSgroup) sg).getSuperAtom().setSetSeq(1);
                }
            }
        }
    }

    /**
     * Creates clean scaffold skeleton from the input molecule
     */
    private Molecule createScaffoldSkeleton(final Molecule mol) {
        if (mol == null) {
            return null;
        }

        Molecule scaffoldSkeleton;
        if (mol instanceof RgMolecule) {
            scaffoldSkeleton = ((RgMolecule) mol).getRoot().clone();
        } else {
            scaffoldSkeleton = mol.clone();
        }

        // A 0D input would give the aligner no coordinates, so 2D coordinates are generated first.
        if (getAlignScaffold() && scaffoldSkeleton.getDim() == 0) {
            // Generate 2D coordinates
            Cleaner.clean(scaffoldSkeleton, 2, null);
        }
        int atomCount = scaffoldSkeleton.getAtomCount();
        boolean[] removed = new boolean[atomCount];
        // Atoms are removed from the highest index down, so the indexes still to be visited stay
        // valid.
        for (int i = atomCount - 1; i >= 0; i--) {
            MolAtom atom = scaffoldSkeleton.getAtom(i);
            int atno = atom.getAtno();
            // keep real elements and the homology atoms 128 and 129
            if (atno > 118 &&
                    atno != 128 &&
                    atno != 129) {
                scaffoldSkeleton.removeAtom(i);
                removed[i] = true;
            }
        }

        int j = 0;
        // Each kept atom of the input is tagged with its index in the shrunken skeleton. Example:
        // with 5 atoms where atom 2 is removed, atoms 0,1,3,4 get hits 0,1,2,3.
        for (int i = 0; i < atomCount; i++) {
            if (removed[i]) {
                continue;
            }
            // The tag is put on the input mol, not the skeleton, so that enumerated molecules
            // carry it for createHitArray.
            mol.getAtom(i).putProperty(PROP_ALIGNHIT, j++);
        }

        return scaffoldSkeleton;
    }

    /**
     * Removes helper properties
     */
    private void removeHelperProperties(final Molecule m) {
        int atomCount = m.getAtomCount();
        for (int i = 0; i < atomCount; i++) {
            m.getAtom(i).removeProperty(PROP_ALIGNHIT);
        }
    }

    /**
     * Return the array of selected atoms
     */
    private int[] getSelectedUnionAtomIndexes(final Molecule mol) {
        int count = 0;
        MoleculeGraph union = mol.getGraphUnion();
        int n = union.getAtomCount();
        for (int i = 0; i < n; i++) {
            if (union.getAtom(i).isSelected()) {
                count++;
            }
        }
        // No selection returns null, not an empty array, and hasSelectedAtoms stays false.
        if (count == 0) {
            return null;
        }
        hasSelectedAtoms = true;
        int[] indexes = new int[count];
        for (int k = 0, i = 0; i < n; i++) {
            // The selection is cleared, except in count mode, so the enumerated molecules do not
            // inherit selected atoms.
            if (union.getAtom(i).isSelected()) {
                if (calcType != COUNT) {
                    union.getAtom(i).setSelected(false);
                }
                indexes[k++] = i;
            }
        }
        return indexes;
    }

    /**
     * Calculate something using plugin specific parameter settings.
     * Basically, this is the starting point of a plugin.
     */
    public boolean run()
            throws PluginException {
        structures = null;
        try {
            structureCount = counter.countExpansions();
        } catch (ExpansionCounter.ArithmeticOverflowException e) {
            // An overflow is recorded as -1; getRemark and setLimitedStructureCount treat -1 as
            // "too many".
            structureCount = -1L;
        } catch (IllegalArgumentException | ExpansionException e) {
            throw new PluginException(e);
        }
        // In random mode the reported count is the requested sample size, default 1, not the
        // library size. The default is written back into maxStructureCount.
        if (calcType == RANDOM) {
            if (maxStructureCount == -1L) {
                maxStructureCount = 1L;
            }
            structureCount = maxStructureCount;
        }
        setLimitedStructureCount();
        // Restarts the limit counter for getNextStructure on each run.
        currentCount = 0;
        return true;
    }

    /**
     * Number of enumerated structures.
     * This number can be unsupportably large.
     *
     * @return a large number of enumerated structures
     */
    public BigInteger countEnumerations()
            throws PluginException {
        try {
            return counter.countExpansionsLarge();
        } catch (ExpansionException e) {
            throw new PluginException(e);
        }
    }

    /**
     * Number of enumerated structures in E+xy format.
     *
     * @return the number of enumerated structures
     * in engineering notation
     */
    public int countEnumerationsMagnitude()
            throws PluginException {
        try {
            return counter.countExpansionsMagnitude();
        } catch (ExpansionException e) {
            throw new PluginException(e);
        }
    }


    /**
     * Number of enumerated structures.
     * This method returns -1L if the number of structures
     * is larger then 2^63.
     *
     * @return the number of enumerated structures
     * or -1L if there are too many structures
     */
    public long getStructureCount() {
        return structureCount;
    }

    /**
     * Number of enumerated structures.
     *
     * @return the number of enumerated structures
     * or -1 if there are too many structures
     */
    public int getLimitedStructureCount() {
        return limitedStructureCount;
    }

    /**
     * Set the integer value limited number of structures to generate.
     */
    private void setLimitedStructureCount() {
        long count;
        // An overflowed count (-1) always falls back to the maximum, even when that maximum is
        // also -1.
        if ((structureCount == -1L) ||
                ((maxStructureCount != -1L) && (structureCount > maxStructureCount))) {
            count = maxStructureCount;
        } else {
            count = structureCount;
        }
        // A negative count (an overflow with no maximum set) or a count that does not fit in an
        // int is clamped to Integer.MAX_VALUE. Example: structureCount 10, max 3 gives 3;
        // structureCount -1, max -1 gives Integer.MAX_VALUE.
        limitedStructureCount =
                (count < 0L || count >= Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) count;
        // Keeps the enumerator's random target in step with the limit; this is a no-op in
        // count-only mode, where no enumerator is built.
        if (molEnum != null) {
            molEnum.setNumberOfRandomEnumeratesToGenerate(getEnumStructureCount());
        }
    }

    /**
     * The limited number of structures to generate.
     */
    private int getEnumStructureCount() {
        // limitedStructureCount is never -1 after setLimitedStructureCount, which maps negatives
        // to Integer.MAX_VALUE, so this normally returns limitedStructureCount.
        return (limitedStructureCount != -1) ? limitedStructureCount : Integer.MAX_VALUE;
    }

    /**
     * Is there any structures left from the previous run()?.
     */
    public boolean hasMoreStructures() {
        // Requires setInputMolecule to have built molEnum first; in count-only mode molEnum stays
        // null.
        return (currentCount < getEnumStructureCount()) && molEnum.hasMoreElements();
    }

    private int currentCount = 0;

    /**
     * Get the next generated structure.
     * Hydrogen atoms can be removed by {@link
     * beldetia.struc.Molecule#removeExplicitHydrogens() removeExplicitHydrogens}.
     *
     * @return a valid molecule object or <CODE>null</CODE> if there is no
     * more structure left
     */
    public Molecule getNextStructure() {
        if (hasMoreStructures()) {
            try {
                Molecule mol = molEnum.nextElement();
                applyDisplayOptions(mol);
                return mol;
            } finally {
                // Random enumeration and the -1 sentinel do not advance the counter, so
                // hasMoreStructures then relies only on the enumerator running out.
                if (!isRandomEnumeration() && (limitedStructureCount != -1)) {
                    currentCount++;
                }
            }
        }
        return null;
    }

    /**
     * Sets the alignments and applys the coloring
     */
    private void applyDisplayOptions(final Molecule mol) {
        boolean coloringRequired = (isScaffoldColoring() || isRgroupColoring());
        if (coloringRequired || getAlignScaffold()) {
            if (getAlignScaffold()) {
                // Cleans the enumerate's 2D layout before it is aligned onto the scaffold
                // skeleton.
                Fixer2D.fixStructure(mol, "t2000");
                MolAligner aligner = new MolAligner(scaffoldSkeleton, mol);
                aligner.calculate(createHitArray(mol));
                aligner.align();
            }
            if (coloringRequired) {
                MDocument doc = getDocument(mol);
                // Set 1 is always recolored: red for scaffold coloring, otherwise black.
                setSetColoring(doc, 1, isScaffoldColoring() ? Color.RED : Color.BLACK);
                // Without R-group coloring, R-group sets 2 to 63 are forced to black so only the
                // scaffold stands out.
                if (!isRgroupColoring()) {
                    for (int seq = 2; seq <= 63; seq++) {
                        setSetColoring(doc, seq, Color.BLACK);
                    }
                }
            }
        }
        // The alignment tags are removed even when no alignment was done, so they never reach
        // returned molecules.
        removeHelperProperties(mol);
    }

    /**
     * Applys the given color on the molecule
     */
    private static void setSetColoring(final MDocument doc, final int seq, final Color color) {
        // color mode 1: use the given custom color
        doc.setAtomSetRGB(seq, color.getRGB());
        doc.setAtomSetColorMode(seq, 1);
        doc.setBondSetRGB(seq, color.getRGB());
        doc.setBondSetColorMode(seq, 1);
    }

    /**
     * Generates hit array between the scaffold and the molecule
     */
    private int[] createHitArray(final Molecule target) {
        // hit[n] maps skeleton atom n to the target atom carrying tag n; a skeleton atom with no
        // tagged target stays 0.
        int[] hit = new int[scaffoldSkeleton.getAtomCount()];
        for (int i = target.getAtomCount() - 1; i >= 0; i--) {
            MolAtom atom = target.getAtom(i);
            if (atom.containsPropertyKey(PROP_ALIGNHIT)) {
                int n = ((Integer) target.getAtom(i).getProperty(PROP_ALIGNHIT)).intValue();
                hit[n] = i;
            }
        }
        return hit;
    }

    /**
     * Returns true if rgroup coloring required
     */
    private boolean isRgroupColoring() {
        return ((coloring & COLORING_RGROUPS) == COLORING_RGROUPS);
    }

    /**
     * Returns true if scaffold coloring required
     */
    private boolean isScaffoldColoring() {
        return ((coloring & COLORING_SCAFFOLD) == COLORING_SCAFFOLD);
    }

    /**
     * Get the next generated structure and aromatize it.
     * Hydrogen atoms can be removed by {@link
     * beldetia.struc.Molecule#removeExplicitHydrogens() removeExplicitHydrogens}.
     *
     * @return a valid molecule object or <CODE>null</CODE> if there is no
     * more structure left
     */
    public Molecule getNextAromatizedStructure() {
        Molecule mol = getNextStructure();
        if (mol != null) {
            mol.aromatize();
        }
        return mol;
    }

    /**
     * The list of enumerated or generated structures.
     * Hydrogen atoms can be removed by {@link
     * beldetia.struc.Molecule#removeExplicitHydrogens() removeExplicitHydrogens}.
     * It is better to use <code>getNextStructure()</code> method if the number of structures is big
     * (e.g. bigger than 2^31).
     *
     * @return the enumerated or generated structures
     * @throws beldetia.marvin.plugin.PluginException
     *          no enumeration result
     */
    public Molecule[] getStructures()
            throws PluginException {
        // Without a maximum, an overflowed or int-exceeding count cannot be turned into an array,
        // so the caller must set a limit first.
        if ((maxStructureCount == -1L) &&
                ((structureCount == -1L) || (structureCount > Integer.MAX_VALUE))) {
            throw new PluginException("Too many structures: call setMaxStructureCount(long)"
                    + " to set the number of strucutres to be returned");
        }
        // With no maximum, the exact count is known here to fit in an int because of the check
        // above; otherwise the clamped limit is used.
        int count = (maxStructureCount == -1L) ? (int) structureCount : limitedStructureCount;
        // The array is built only once per run(), because run() resets structures to null; later
        // calls return the same molecules.
        if (structures == null) {
            structures = new Molecule[count];
            for (int i = 0; i < structures.length; i++) {
                structures[i] = getNextStructure();
            }
        }
        return structures;
    }

    /**
     * The list of enumerated or generated structures.
     * These molecules of the list have been aromatized.
     * Hydrogen atoms can be removed by {@link
     * beldetia.struc.Molecule#removeExplicitHydrogens() removeExplicitHydrogens}.
     *
     * @return the aromatized enumerated or generated structures
     * @throws beldetia.marvin.plugin.PluginException
     *          no enumeration result
     */
    public Molecule[] getAromatizedStructures()
            throws PluginException {
        Molecule[] mols = getStructures();
        Molecule[] amols = new Molecule[mols.length];
        for (int i = 0; i < mols.length; i++) {
            // The cached structures are cloned before aromatizing, so getStructures keeps
            // returning the unaromatized forms.
            amols[i] = mols[i].clone();
            amols[i].aromatize();
        }
        return amols;
    }

    /**
     * Get the iterator pointing to a document.
     *
     * @return an iterator of MDocument objects
     * @throws beldetia.marvin.plugin.PluginException
     *          on error
     */
    public PluginMDocSource getResultSource() throws PluginException {
        return new ResultSource(
                new ResultIterator(molEnum),
                limitedStructureCount,
                enumCodeNeeded);
    }

    /**
     * Get the supported types of results.
     */
    public Object[] getResultTypes() {
        return types;
    }

    /**
     * The result domain of every result type.
     */
    public int getResultDomain(final Object type) {
        // The same domain value 4 is reported for every type.
        return 4;
    }

    /**
     * The "structures" type has the limited structure count,
     * every other type has a single value.
     */
    @Override
    public int getResultCount(final Object type) {
        String typestr = type.toString();
        return typestr.equalsIgnoreCase("structures") ? getLimitedStructureCount() : 1;
    }

    /**
     * Get the description of the given result type.
     *
     * @param type the type of result for the title text
     */
    public String getTypeString(final Object type) {
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("count")) {
            return "Markush library size";
        } else {
            return type.toString();
        }
    }

    /**
     * Get the result for the given major result type.
     *
     * @param type specifies the major result type
     * @param arg  the list of atom numbers to count and/or enumerate
     * @throws beldetia.marvin.plugin.PluginException evaluation error
     * @deprecated subject to removal
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public Object getResult(final Object type, final String arg)
            throws PluginException {
        setAtomIndexes(arg);
        setMolecule(getCalcMolecule());
        run();
        return getResult(type, 0);
    }

    /**
     * Get a molecule or an integer object as result.
     *
     * @param type  result type
     * @param index unused
     */
    public Object getResult(final Object type, final int index)
            throws PluginException {
        String typestr = type.toString();
        if (typestr.equalsIgnoreCase("structures")) {
            return getStructures();
        } else if (typestr.equalsIgnoreCase("count")) {
            switch (countMode) {
                case LARGE:
                    return countEnumerations();
                case MAGNITUDE:
                    return countEnumerationsMagnitude();
                case STRING:
                    return getLibrarySizeString();
                case SMALL:
                default:
                    return getStructureCount();
            }
        } else {
            throw new PluginException("Unknown type: " + type);
        }
    }

    /**
     * Get the string representation of a molecule object or an
     * integer object.
     *
     * @param type  result type
     * @param index unused
     */
    public String getResultAsString(final Object type, final int index,
                                    final Object result)
            throws PluginException {
        try {
            if (result instanceof Molecule) {
                return MolExporter.exportToFormat((Molecule) result, "smarts");
            } else if (result instanceof Molecule[]) {
                Molecule[] mols = (Molecule[]) result;
                StringBuilder buffer = new StringBuilder();
                // SMARTS strings are joined with no separator between them.
                for (int i = 0; i < mols.length; i++) {
                    buffer.append(MolExporter.exportToFormat(mols[i], "smarts"));
                }
                return new String(buffer);
            } else if (result instanceof Number) {
                return result.toString();
            } else if (!(result instanceof String)) {
                throw new PluginException("Result should be a molecule or integer object\n" +
                        "instead of: " + result);
            }
        } catch (IOException e) {
            throw new PluginException(e);
        }
        return (String) result;
    }

    /**
     * Get a remark about the generated result.
     *
     * @return null or some information about the result
     */
    public String getRemark() {
        if (calcType == COUNT) {
            return null;
        } else if (getStructureCount() == -1L && getLimitedStructureCount() == -1) {
            return WARNING;
        } else {
            return null;
        }
    }


    /**
     * String that contains the number of molecules in the Markush library.
     *
     * @return the Markush library size as string
     */
    public String getLibrarySizeString()
            throws PluginException {
        // A random sample has no library size string, so null is returned.
        if (calcType == RANDOM) {
            return null;
        } else {
            BigInteger count = countEnumerations();
            // Up to 9 digits the count fits in an int and is printed with English grouping, for
            // example 1234567 becomes "1,234,567". Longer counts are given only as a power of ten
            // by digit count, for example 12 digits gives "~10^12".
            int digits = count.toString().length();
            if (digits <= 9) {
                String formattedCount = new MessageFormat("{0}", Locale.ENGLISH)
                        .format(new Object[]{Integer.valueOf(count.intValue())});
                return (isApproximateCount() ? "~" + formattedCount : formattedCount);
            } else {
                return "~10^" + digits;
            }
        }
    }


    /**
     * Returns the Markush library size as a molecule property.
     * The Markush structure is displayed with the comment field.
     *
     * @return the molecule with the Markush library size annotation
     * @throws beldetia.marvin.plugin.PluginException
     *          evaluation or molecule access error
     */
    public Molecule getResultMolecule()
            throws PluginException {
        Molecule mol = getDisplayMolecule();
        String libSize = getLibrarySizeString();
        // The property name tells whether the size covers only the selected generic features.
        if (hasSelectedAtoms) {
            mol.setProperty("Markush library size for selected generic features", libSize);
        } else {
            mol.setProperty("Markush library size", libSize);
        }
        return mol;
    }
}

/*
 * Enumerates the resonance structures of a molecule, or builds a single canonical resonance form,
 * and reports them through the calculator-plugin protocol as molecules, a molecule array or a
 * count. Parameters and setters configure a Tautomerization engine set to resonance mode.
 * createStandardizedMolecule prepares a copy, optionally cut down to its largest fragment,
 * setInputMolecule hands it to the engine, and run either builds the canonical form or enumerates
 * structures. Afterwards getStructure serves results by index, falls back to the input molecule
 * when the engine flags a critical error, and can clean coordinates on the way out; ResultIterator
 * streams the same structures as documents.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.CanonicResonant;
import beldetia.calculations.Tautomerization;
import beldetia.calculations.clean.Cleaner;
import beldetia.calculator.CalculatorTag;
import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MolExporter;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

@PublicApi
public class ResonancePlugin extends CalculatorPlugin {

    /**
     * Walks structure indices from zero up to getStructureCount and wraps each structure in its
     * document.
     */
    private class ResultIterator implements Iterator<MDocument> {
        private int currentCount = 0;

        @Override
        public boolean hasNext() {
            return currentCount < getStructureCount();
        }

        @Override
        public MDocument next() {
            // Past the end this yields null rather than throwing, so callers should stop when
            // hasNext is false.
            return hasNext() ? getDocument(getStructure(currentCount++)) : null;
        }

        @Override
        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException("Element removal is not supported.");
        }
    }

    private Tautomerization tautomerization = null;
    /**
     * Filled only by run in canonical mode; in that mode getStructure returns it for every index.
     */
    private Molecule canonicResonant = null;
    /**
     * Chooses between the canonical form, whose count is fixed at 1, and full enumeration; it is
     * set through setTakeCanonicalForm or the "canonical" parameter.
     */
    private boolean canonicResonantCalculation = false;
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    private boolean modifyInputStructure = false;
    /**
     * Kept so the canonical calculation can use it and so getStructure can return it when the
     * engine reports a critical error.
     */
    private Molecule inputMol = null;

    private static final String WARNING = "No multiple structures.";

    private static final String[] TYPE_RANGE = {"structure", "structures", "count"};

    private Object[] types = new Object[] {"structure"};

    /**
     * Set by the "single" parameter; when true the plugin declares that it does not handle
     * multi-fragment input, and createStandardizedMolecule keeps only one fragment.
     */
    private boolean single = false;

    /**
     * Set when the tautomerization reports a critical error.
     */
    private boolean criticalError = false;

    /**
     * When true, getStructure cleans the coordinates of each structure before returning it.
     */
    private boolean cleanResultStructures;

    public ResonancePlugin() {
        tautomerization = new Tautomerization();
        // Puts the engine in resonance mode for every instance.
        tautomerization.setResonantCalc(true);
    }

    public String getProductName() {
        return "Isomers Plugin Group";
    }

    @Override
    public boolean handlesMultiFragmentMolecules() {
        return !single;
    }

    public void setProgressMonitor(MProgressMonitor pmon) {
        tautomerization.setProgressMonitor(pmon);
    }

    @Override
    public void setParameters(final Properties params) throws PluginException {
        this.single = "true".equalsIgnoreCase(params.getProperty("single"));

        String chtypes = params.getProperty("type");
        // Without a "type" parameter the earlier types are kept, which at first is just
        // "structure"; tokens keep their case, and the case-insensitive comparisons in getResult
        // and getResultCount accept that.
        if (chtypes != null) {
            StringTokenizer st = new StringTokenizer(chtypes, ",");
            types = new Object[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                checkType(token, TYPE_RANGE);
                types[i++] = token;
            }
        }
        // Symmetry filtering and major-contributor selection default to on and turn off only for
        // an explicit "false", while canonical mode turns on only for an explicit "true".
        boolean symfilter = !"false".equalsIgnoreCase(params.getProperty("symfilter",
            "true"));
        setSymmetryFiltering(symfilter);

        // Caps enumeration at 1000 structures by default; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        int max = Integer.parseInt(params.getProperty("max", "1000"));
        setMaxStructureCount(max);

        boolean canonical = "true".equalsIgnoreCase(params.getProperty("canonical"));
        setTakeCanonicalForm(canonical);

        boolean mcontrib = !"false".equalsIgnoreCase(params.getProperty("mcontrib"));
        setTakeMajorContributors(mcontrib);
    }

    public void setCleanResultStructures(boolean clean) {

        this.cleanResultStructures = clean;
    }

    public void setSymmetryFiltering(boolean filtering) {
        tautomerization.setSymmetryFiltering(filtering);
    }

    public void setMaxStructureCount(int max) {
        tautomerization.setMaxSpeciesCount(max);
    }

    /**
     * The implementation does nothing.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setpH(final double pH) {
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setInputMoleculeModified(boolean inputMoleculeModified) {
        modifyInputStructure = inputMoleculeModified;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    private boolean isInputMoleculeModified() {
        return modifyInputStructure;
    }

    @Override
    public void checkMolecule(final Molecule mol) throws PluginException {
        if (mol.isQuery()) {
            throw new PluginException(getQueryMoleculeErrorMessage(mol));
        }
        if (containsPseudoAtom(mol)) {
            throw new PluginException(
                    "Calculation result is not defined for molecules with pseudo atoms.");
        }
        if (containsSRUSgroup(mol)) {
            throw new PluginException(
                    "Calculation result is not defined for molecules with SRU S-groups.");
        }
        if (containsMulticenterSgroup(mol)) {
            throw new PluginException(
                    "Calculation result is not defined for molecules with multicenter S-groups.");
        }
        if (isRgrouped(mol)) {
            throw new PluginException(
                    "Calculation is not defined for molecules with R-groups.");
        }
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    protected Molecule createStandardizedMolecule(final Molecule mol, boolean om) throws PluginException {
        return createStandardizedMolecule(mol);
    }

    /**
     * standardize runs on the result of cloneMoleculeWithDocument, or on the fragment picked from
     * it.
     */
    protected Molecule createStandardizedMolecule(final Molecule mol) throws PluginException {
        Molecule copy = mol.cloneMoleculeWithDocument();
        // in single mode only the largest fragment is kept
        if (!handlesMultiFragmentMolecules() && (copy.getFragCount(1) > 1)) {
            final MoleculeGraph frags[] = copy.findFrags(copy.getClass(), 1);
            MoleculeGraph frag = frags[0];
            int m = frag.getAtomCount();
            for (int i = 1; i < frags.length; ++i) {
                // The strict comparison keeps the earliest fragment on ties, so fragments of 7, 12
                // and 12 atoms leave the first 12-atom fragment.
                if (frags[i].getAtomCount() > m) {
                    frag = frags[i];
                    m = frag.getAtomCount();
                }
            }
            copy = (Molecule) frag;
        }

        standardize(copy);
        return copy;
    }

    protected void setInputMolecule(final Molecule mol) throws PluginException {
        inputMol = mol;
        tautomerization.setMolecule(inputMol);
        // The same molecule is passed both as the working molecule and as the row input.
        tautomerization.setRowInputMolecule(inputMol);
    }

    public void setTakeCanonicalForm(boolean canonical) {
        canonicResonantCalculation = canonical;
    }

    public void setTakeMajorContributors(boolean mcontrib) {
        tautomerization.setMajorResonantCalc(mcontrib);
    }

    public boolean run() throws PluginException {
        checkLicense();
        // Only the enumeration branch updates criticalError; the canonical branch leaves it as it
        // was.
        if (canonicResonantCalculation) {
            canonicResonant = calcCanonicResonant(inputMol);
        } else {
            tautomerization.createDACouples();
            criticalError = tautomerization.getCriticalErrorFlag();
        }
        return !criticalError;
    }

    private Molecule calcCanonicResonant(final Molecule mol) {
        CanonicResonant cr = new CanonicResonant();
        cr.setMolecule(mol);
        cr.setParentOfCanonicalStructureConserved(false);
        cr.calcCanonicalResonant();
        return cr.getCanonicResonant();
    }

    public PluginMDocSource getResultSource() throws PluginException{
        return new PluginMDocSource(new ResultIterator(), getStructureCount());
    }

    public int getStructureCount() {
        // In canonical mode the count is 1 even before run has produced the canonical molecule.
        return canonicResonantCalculation ? 1 : tautomerization.getTCount();
    }

    public Molecule getStructure(final int index) {
        Molecule struc = null;
        // On a critical error the input molecule is returned for every index, so callers still
        // receive a structure.
        if (criticalError) {
            struc = inputMol;
        } else if (canonicResonantCalculation) {
            struc = canonicResonant;
        } else {
            struc = tautomerization.getTMolecule(index);
        }

        if (cleanResultStructures) {
            // Structures with dimension 0 get a full clean. Structures that have coordinates get a
            // partial clean only when the engine supplies fixed atom indexes; otherwise they are
            // left as they are.
            if (0 == struc.getDim()) {
                Cleaner.clean(struc, 2);
            } else if (tautomerization.getFixedAtomIndexesForPartialClean() != null) {
                Cleaner.partialClean(struc, 2, tautomerization.getFixedAtomIndexesForPartialClean(), null);
            }
        }

        return struc;
    }

    public Molecule[] getStructures() {
        final Molecule[] mols = new Molecule[getStructureCount()];
        for (int i = 0; i < mols.length; ++i) {
            mols[i] = getStructure(i);
        }
        return mols;
    }

    public Object[] getResultTypes() {
        return types;
    }

    public int getResultDomain(final Object type) {
        // Every type reports domain 4.
        return 4;
    }

    @Override
    public int getResultCount(final Object type) {
        final String typestr = type.toString();
        // Only "structure" gives one result per structure; "structures" and "count" each give a
        // single result.
        return typestr.equalsIgnoreCase("structure") ? getStructureCount() : 1;
    }

    public Object getResult(final Object type, final int index) throws PluginException {
        final String typestr = type.toString();
        if (typestr.equalsIgnoreCase("structure")) {
            return getStructure(index);
        } else if (typestr.equalsIgnoreCase("structures")) {
            return getStructures();
        } else if (typestr.equalsIgnoreCase("count")) {
            return getStructureCount();
        }
        throw new PluginException("Unknown type: " + type);
    }

    public String getResultAsString(final Object type, final int index, final Object result) throws PluginException {
        // Molecules become SMILES; an array is exported one molecule at a time, and the SMILES
        // strings are appended with no separator between them.
        if (result instanceof Molecule) {
            return MolExporter.toFormat((Molecule) result, "smiles");
        } else if (result instanceof Molecule[]) {
            final Molecule[] mols = (Molecule[]) result;
            final StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < mols.length; ++i) {
                buffer.append(MolExporter.toFormat(mols[i], "smiles"));
            }
            return new String(buffer);
        } else if (result instanceof Integer) {
            return result.toString();
        }
        throw new PluginException("Result should be a molecule or integer object\ninstead of: " + result);
    }

    public String getRemark() {
        // A remark appears only when no structure was produced; otherwise null means there is
        // none.
        return getStructureCount() == 0 ? WARNING : null;
    }

    @Override
    public String getErrorMessage() {
        return criticalError ? "Inconsistent molecular structure." : "";
    }

    /**
     * Replaces the inherited steps entirely: S-groups are ungrouped, the molecule is aromatized
     * and ionic groups are standardized, and super.standardize is not called.
     */
    @Override
    public void standardize(Molecule mol) {
        mol.ungroupSgroups();
        mol.aromatize(2);
        standardizeIonicGroups(mol);
    }

    public boolean isMultiThreadedRunEnabled() {
        // Multi-threaded runs are always disabled for this plugin.
        return false;
    }

    public Set<CalculatorTag> tags() {
        // Tags follow the same precedence as run: canonical mode first, then major-contributor
        // selection, then full enumeration.
        if (canonicResonantCalculation)
            return CalculatorTag.RESONANCE_CANONICAL.asSet();

        if (tautomerization.isMajorResonantCalc())
            return CalculatorTag.RESONANCE_MAJORCONTRIBUTORS.asSet();

        return CalculatorTag.RESONANCE_ALL.asSet();
    }

}

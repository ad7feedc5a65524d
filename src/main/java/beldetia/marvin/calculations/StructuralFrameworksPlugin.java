/*
 * Reduces a molecule to a structural framework, such as the ring scaffold left after stripping
 * terminal acyclic atoms, ring sets, ring systems, the largest ring or ring system, or pairwise
 * maximum common substructures of its fragments. Setters and setParameters record options and
 * empty the operation chain; run then has getHost build an ordered list of Operation objects from
 * those options, and an OperationHostImpl executes them one after another on a single molecule.
 * Each operation reads the current molecule from the host and either edits it in place or hands
 * back a replacement, which becomes the next operation's input. The input must be stored through
 * setInputMolecule before run, and the result is read back from the same host afterwards, as a
 * molecule or as text in the configured format.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.common.util.ArrayTools;
import beldetia.core.calculations.BondClassifier;
import beldetia.core.util.BondTable;
import beldetia.formats.MolExporter;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.modelling.util.ArrayUtils;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.mcs.MaxCommonSubstructure;
import com.beldetia.search.mcs.McsSearchResult;
import com.beldetia.search.vf2.Vf2Search;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Properties;

@PublicApi
@HasSpecialLicenseRule
public class StructuralFrameworksPlugin extends CalculatorPlugin {

    /**
     * Selects the framework operation that getHost adds; keep adds none, so only the optional
     * hydrogen, pruning, largest-fragment and duplicate steps run.
     */
    public static enum FrameworkTypes {
        bemismurcko,
        bemismurckoloose,
        allringsystems,
        largestringsystem,
        sssr,
        cssr,
        largestring,
        mcs,
        keep
    }

    public interface VerbosePrinter {
        void verbose(Object value);
    }

    private FrameworkTypes ft = FrameworkTypes.bemismurcko;
    /**
     * The single result type reported by getResultTypes, matching getResultCount of 1.
     */
    private final Object[] types = {"structure"};
    /**
     * Created lazily by getHost and set to null when a run throws a PluginException or a chain
     * cannot be cleared, which also drops the molecule stored on it.
     */
    private OperationHostImpl host = null;

    /**
     * Option flags read only by getHost when it builds the chain.
     */
    private boolean keepSingleForAcyclic = true;
    private boolean lfin = false;
    private boolean lfout = false;
    private boolean prunein = false;
    private boolean pruneout = false;
    private boolean oeqcheck = false;
    private boolean hydrogenize = false;
    private boolean dehydrogenize = false;
    /**
     * Output format handed to MolExporter.toFormat in getResultAsString; only setFormat changes
     * it.
     */
    private String format = "sdf";

    public StructuralFrameworksPlugin() {
    }

    /**
     * Only the mcs type adds a check: the input needs at least two fragments, as MCSOperation also
     * requires at run time.
     */
    public void checkMolecule(Molecule mol) throws PluginException {
        super.checkMolecule(mol);
        switch (ft) {
            case mcs:
                int fc = mol.getFragCount(1);
                if (fc < 2)
                    throw new PluginException("MCS requires at least two fragments.");
                break;
            default:
                break;
        }
    }

    /**
     * Stores the molecule on the host without building the chain; the host then counts as ready,
     * which its run requires.
     */
    protected void setInputMolecule(Molecule mol) throws PluginException {
        getHost(false).setInputMolecule(mol);
    }

    public boolean canRepeat() {
        return false;
    }

    public void standardize(Molecule mol) {
        super.standardize(mol);
        mol.ungroupSgroups();
    }

    /**
     * The chain is built on the first run after any option change. If an operation throws, the
     * host is left in its running state and would reject every later call, so it is discarded; the
     * input must then be set again before the next run succeeds.
     */
    public boolean run() throws PluginException {
        checkLicense();
        try {
            return getHost(true).run();
        } catch (PluginException e) {
            host = null;
            throw e;
        }
    }

    /**
     * Returns whatever the host holds: the input before a run, the last replacement or in-place
     * edit after it. Throws if this host never received an input.
     */
    public Molecule getResultMolecule() throws PluginException {
        return getHost(false).getInputMolecule();
    }

    public boolean handlesMultiFragmentMolecules() {
        return true;
    }

    /**
     * Empties the chain so getHost rebuilds it from the changed options. Clearing fails only while
     * the host is running; the error is printed and the host is discarded together with its
     * molecule.
     */
    private void newParameterSet() {
        if (host != null) {
            try {
                host.clearOpChain();
            } catch (PluginException e) {
                System.err.println(e.getMessage());
                e.printStackTrace();
                // a new host is created on the next call to getHost
                host = null;
            }
        }
    }

    /**
     * With build false this only ensures a host exists. With build true and an empty chain it
     * appends, in a fixed order: an optional largest-fragment filter on the input, hydrogen
     * conversion, optional atom and bond type pruning, the operation for ft, then optional
     * pruning, largest-fragment filtering and duplicate removal on the output. A chain that is
     * already filled is reused unchanged.
     */
    private OperationHostImpl getHost(boolean build) {
        if (host == null)
            host = new OperationHostImpl();
        if (build && host.opChainSize() == 0) {
            // Skipped for mcs, which compares every fragment against every other.
            if (lfin && ft != FrameworkTypes.mcs) {
                host.addOp(new KeepLargestFragmentOperation());
            }
            // Explicit hydrogens are made implicit first when input pruning or either bemismurcko
            // type follows; pruning would otherwise turn explicit H atoms into carbons. The
            // hydrogenize flag only takes effect when none of these applies, so dehydrogenize wins
            // when both are set.
            if (dehydrogenize || prunein || ft == FrameworkTypes.bemismurcko || ft == FrameworkTypes.bemismurckoloose) {
                host.addOp(new HydrogenizeOperation(false));
            } else if (hydrogenize) {
                host.addOp(new HydrogenizeOperation(true));
            }
            // Input pruning is forced for bemismurcko and never applied for bemismurckoloose, even
            // when prunein is set.
            if ((prunein || ft == FrameworkTypes.bemismurcko) && ft != FrameworkTypes.bemismurckoloose) {
                host.addOp(new PruneTypesOperation());
            }

            switch (ft) {
                case mcs:
                    host.addOp(new MCSOperation());
                    break;
                case allringsystems:
                    host.addOp(new AllRingSystemOperation());
                    break;
                case bemismurcko:
                    host.addOp(new BemisMurckoOperation(keepSingleForAcyclic));
                    break;
                case bemismurckoloose:
                    host.addOp(new BemisMurckoLooseOperation(keepSingleForAcyclic));
                    break;
                case cssr:
                    host.addOp(new CSSROperation());
                    break;
                case sssr:
                    host.addOp(new SSSROperation());
                    break;
                case largestring:
                    host.addOp(new LargestRingOperation());
                    break;
                case largestringsystem:
                    host.addOp(new LargestRingSystemOperation());
                    break;
                default:
                    // NOP
                    break;
            }

            // Output steps run after the framework operation in this order: prune, keep largest
            // fragment, drop duplicate fragments.
            if (pruneout) {
                host.addOp(new PruneTypesOperation());
            }
            if (lfout) {
                host.addOp(new KeepLargestFragmentOperation());
            }
            if (oeqcheck) {
                host.addOp(new RemoveEQOperation());
            }

        }
        return host;
    }


    /**
     * Each setter empties the chain before storing its value, so the change takes effect on the
     * next run.
     */
    public void setKeepSingleAtom(boolean keepSingle) {
        newParameterSet();
        keepSingleForAcyclic = keepSingle;
    }

    public void setFormat(String format) {
        newParameterSet();
        this.format = format;
    }

    public void setLfin(boolean enabled) {
        newParameterSet();
        lfin = enabled;
    }

    public void setLfout(boolean enabled) {
        newParameterSet();
        lfout = enabled;
    }

    public void setType(FrameworkTypes ft) {
        newParameterSet();
        this.ft = ft;
    }

    public void setPruneIn(boolean enabled) {
        newParameterSet();
        prunein = enabled;
    }

    public void setPruneOut(boolean enabled) {
        newParameterSet();
        pruneout = enabled;
    }

    public void setHydrogenize(boolean enabled) {
        newParameterSet();
        hydrogenize = enabled;
    }

    public void setDehydrogenize(boolean enabled) {
        newParameterSet();
        dehydrogenize = enabled;
    }

    public void setOeqcheck(boolean enabled) {
        newParameterSet();
        oeqcheck = enabled;
    }

    /**
     * Boolean options accept only true or false in any letter case; any other value throws, and an
     * absent option keeps its current value.
     */
    public void setParameters(Properties params) throws PluginException {
        super.setParameters(params);
        newParameterSet();
        String s = params.getProperty("keepsingleatom");
        if (s != null) {
            // This assigns the field directly; the chain was already emptied above by
            // newParameterSet. The same holds for the other boolean parameters here; only "type"
            // goes through its setter.
            if (s.equalsIgnoreCase("true")) keepSingleForAcyclic = true;
            else if (s.equalsIgnoreCase("false")) keepSingleForAcyclic = false;
            else throw new PluginException("Parameter value for --" + "keepsingleatom" + " \"" + s + "\" invalid. Use \"true\" or \"false\".");
        }

        s = params.getProperty("lfin");
        if (s != null) {
            if (s.equalsIgnoreCase("true")) lfin = true;
            else if (s.equalsIgnoreCase("false")) lfin = false;
            else throw new PluginException("Parameter value for --" + "lfin" + " \"" + s + "\" invalid. Use \"true\" or \"false\".");
        }

        s = params.getProperty("lfout");
        if (s != null) {
            if (s.equalsIgnoreCase("true")) lfout = true;
            else if (s.equalsIgnoreCase("false")) lfout = false;
            else throw new PluginException("Parameter value for --" + "lfout" + " \"" + s + "\" invalid. Use \"true\" or \"false\".");
        }

        s = params.getProperty("prunein");
        if (s != null) {
            if (s.equalsIgnoreCase("true")) prunein = true;
            else if (s.equalsIgnoreCase("false")) prunein = false;
            else
                throw new PluginException("Parameter value for --" + "prunein" + " \"" + s + "\" invalid. Use \"true\" or \"false\".");
        }

        s = params.getProperty("pruneout");
        if (s != null) {
            if (s.equalsIgnoreCase("true")) pruneout = true;
            else if (s.equalsIgnoreCase("false")) pruneout = false;
            else
                throw new PluginException("Parameter value for --" + "pruneout" + " \"" + s + "\" invalid. Use \"true\" or \"false\".");
        }

        s = params.getProperty("hydrogenize");
        if (s != null) {
            if (s.equalsIgnoreCase("true")) hydrogenize = true;
            else if (s.equalsIgnoreCase("false")) hydrogenize = false;
            else
                throw new PluginException("Parameter value for --" + "hydrogenize" + " \"" + s + "\" invalid. Use \"true\" or \"false\".");
        }

        s = params.getProperty("dehydrogenize");
        if (s != null) {
            if (s.equalsIgnoreCase("true")) dehydrogenize = true;
            else if (s.equalsIgnoreCase("false")) dehydrogenize = false;
            else
                throw new PluginException("Parameter value for --" + "dehydrogenize" + " \"" + s + "\" invalid. Use \"true\" or \"false\".");
        }

        s = params.getProperty("oeqcheck");
        if (s != null) {
            if (s.equalsIgnoreCase("true")) oeqcheck = true;
            else if (s.equalsIgnoreCase("false")) oeqcheck = false;
            else
                throw new PluginException("Parameter value for --" + "oeqcheck" + " \"" + s + "\" invalid. Use \"true\" or \"false\".");
        }

        // Values are matched by prefix, so longer names are tested before names they begin with:
        // bmfl and bemismurckoloose before bmf and bemismurcko, largestringsystem before
        // largestring. For example "bemismurckoloose" would otherwise hit the bemismurcko test. A
        // value matching no prefix leaves the type unchanged without an error.
        s = params.getProperty("type");
        if (s != null) {
            if (s.startsWith("bmfl") || s.startsWith("bemismurckoloose")) setType(FrameworkTypes.bemismurckoloose);
            else if (s.startsWith("bmf") || s.startsWith("bemismurcko")) setType(FrameworkTypes.bemismurcko);
            else if (s.startsWith("mcs")) setType(FrameworkTypes.mcs);
            else if (s.startsWith("largestringsystem")) setType(FrameworkTypes.largestringsystem);
            else if (s.startsWith("largestring")) setType(FrameworkTypes.largestring);
            else if (s.startsWith("allringsystems")) setType(FrameworkTypes.allringsystems);
            else if (s.startsWith("sssr")) setType(FrameworkTypes.sssr);
            else if (s.startsWith("cssr")) setType(FrameworkTypes.cssr);
            else if (s.startsWith("keep")) setType(FrameworkTypes.keep);
        }

    }

    public String getProductName() {
        return "Structural Frameworks Plugin";
    }

    public int getResultDomain(Object type) {
        return 2;
    }

    public Object[] getResultTypes() {
        return types;
    }

    public int getResultCount() {
        return 1;
    }

    public Molecule getResult() throws PluginException {
        return getHost(false).getInputMolecule();
    }

    /**
     * Type and index are ignored, since there is just one result.
     */
    public Object getResult(Object type, int index) throws PluginException {
        return getResult();
    }

    /**
     * Only Molecule results are converted; anything else throws.
     */
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        if (result instanceof Molecule) {
            Molecule mol = (Molecule) result;
            return MolExporter.toFormat(mol, format);
        }
        throw new PluginException("Cannot convert result to String: " + result);
    }

    /**
     * Gives "structure" for the one result type.
     */
    public String getTypeString(Object type) {
        return type.toString().toLowerCase();
    }

    /**
     * Removes duplicate (isomorphic) fragments of the molecule.
     */
    private static class RemoveEQOperation implements Operation {

        /**
         * Compares each fragment with every later one and nulls the later one when the Vf2 search
         * finds the earlier fragment in it; with equal atom and bond counts such a hit covers the
         * whole target. The first fragment of each matching group survives. Example: fragments A,
         * B, A2 with A2 matching A: i=0 nulls A2, B stays unless it matches A, and the result
         * holds A then B.
         */
        public void run(OperationHost host) throws PluginException {
            Molecule in = host.getInputMolecule();
            Molecule[] frags = in.convertToFrags();
            Molecule res = new Molecule();
            Vf2Search sss = new Vf2Search();

            for (int i = 0; i < frags.length - 1; i++) {
                // Fragments already nulled as duplicates are not used as queries.
                if (frags[i] == null) continue;
                sss.setQuery(frags[i]);
                for (int j = i + 1; j < frags.length; j++) {
                    if (frags[j] == null) continue;
                    // Count filter before the search; only fragments of equal size can be
                    // duplicates here.
                    if (frags[i].getAtomCount() != frags[j].getAtomCount()) continue;
                    if (frags[i].getBondCount() != frags[j].getBondCount()) continue;
                    sss.setTarget(frags[j]);
                    if (sss.hasNextHit()) frags[j] = null;
                }
            }

            // Surviving fragments are added to one new molecule in their original order; as bonds
            // only join atoms of one fragment, they stay separate parts.
            for (int i = 0; i < frags.length; i++) {
                if (frags[i] == null) continue;
                for (int k = 0; k < frags[i].getAtomCount(); k++)
                    res.add(frags[i].getAtom(k));
                for (int k = 0; k < frags[i].getBondCount(); k++)
                    res.add(frags[i].getBond(k));
            }

            // Cleaning runs only when the input had dimension 2 or 3, and is called with 2 in both
            // cases.
            if (in.getDim() == 2 || in.getDim() == 3) {
                Cleaner.clean(res, 2, "");
            }

            host.setResultMolecule(res);
        }

    }


    /**
     * Finds the MCS of each pair of fragments of the molecule.
     */
    private static class MCSOperation implements Operation {

        /**
         * Runs a fresh MaxCommonSubstructure search for every unordered pair of fragments and adds
         * each common structure to one result molecule. With three fragments the pairs are (0,1),
         * (0,2) and (1,2), giving three parts.
         */
        public void run(OperationHost host) throws PluginException {
            Molecule in = host.getInputMolecule();
            Molecule[] frags = in.convertToFrags();
            // Fewer than two fragments leave no pair to compare.
            if (frags.length == 0 || frags.length == 1) throw new PluginException("MCS needs two fragments");

            Molecule res = new Molecule();


            for (int i = 0; i < frags.length - 1; i++) {
                for (int j = i + 1; j < frags.length; j++) {
                    MaxCommonSubstructure mcs = MaxCommonSubstructure.newInstance();
                    mcs.setMolecules(frags[i], frags[j]);
                    McsSearchResult mcsres = mcs.find();
                    Molecule m = mcsres.getAsMolecule();

                    for (int k = 0; k < m.getAtomCount(); k++)
                        res.add(m.getAtom(k));
                    for (int k = 0; k < m.getBondCount(); k++)
                        res.add(m.getBond(k));
                }
            }

            if (in.getDim() == 2 || in.getDim() == 3) {
                Cleaner.clean(res, 2, "");
            }

            host.setResultMolecule(res);
        }

    }


    /**
     * Strips acyclic atoms from their free ends while keeping ring atoms and, by default, both
     * ends of any non-single bond between a ring atom and an outside atom.
     */
    private static class BemisMurckoLooseOperation implements Operation {

        boolean keepSingle = false;
        /**
         * Never changed after construction, so those boundary bonds are always kept.
         */
        boolean keepRingBoundaries = true;

        BemisMurckoLooseOperation(boolean keepSingle) {
            this.keepSingle = keepSingle;
        }

        public void run(OperationHost host) throws PluginException {
            Molecule m = host.getInputMolecule();

            BondClassifier bc = new BondClassifier();
            BitSet remove = new BitSet(m.getAtomCount());
            BitSet keep = new BitSet(m.getAtomCount());
            boolean found;

            bc.classify(m);
            // A non-single bond whose ends differ in ring membership, such as a double bond from a
            // ring atom to an outside atom, marks both ends as kept, so the outside atom stays
            // though it is a leaf.
            if (keepRingBoundaries) {
                for (int i = 0; i < m.getBondCount(); i++) {
                    MolBond bi = m.getBond(i);
                    if (bi.getType() != MolBond.SINGLE) {
                        int a1 = m.indexOf(bi.getAtom1());
                        int a2 = m.indexOf(bi.getAtom2());
                        if (bc.isRingAtom(a1) != bc.isRingAtom(a2)) {
                            keep.set(a1);
                            keep.set(a2);
                        }
                    }
                }
            }
            for (int i = 0; i < m.getAtomCount(); i++) {
                if (bc.isRingAtom(i)) keep.set(i);
            }

            // Indices in the neighbour table stay valid because atoms are only marked in this
            // loop, not removed.
            int[][] ctab = m.getCtab();
            found = true;
            // Repeats passes until one marks nothing. An atom is marked when exactly one neighbour
            // is still unmarked, so chains are consumed from their free ends inward. An atom whose
            // last neighbour was just marked has none left and is not marked: in a ring-free A-B,
            // A is marked and B remains for the step below.
            while (found) {
                found = false;
                for (int i = 0; i < ctab.length; i++) {
                    if (keep.get(i)) continue;
                    if (remove.get(i)) continue;
                    int nc = 0;
                    for (int j = 0; j < ctab[i].length; j++) {
                        int nj = ctab[i][j];
                        if (remove.get(nj)) continue;
                        nc++;
                    }
                    if (nc == 1) {
                        remove.set(i);
                        found = true;
                    }
                }
            }

            // Removal goes from the highest index down so indices of atoms still to be removed do
            // not shift.
            for (int i = m.getAtomCount() - 1; i >= 0; i--) {
                if (remove.get(i)) m.removeAtom(i);
            }

            // Atoms left without bonds, such as the last atom of a ring-free chain or an isolated
            // input atom, are removed, or with keepSingle turned into carbon.
            if (!keepSingle) {
                for (int i = m.getAtomCount() - 1; i >= 0; i--) {
                    if (m.getAtom(i).getBondCount() == 0) m.removeAtom(i);
                }
            } else {
                for (int i = m.getAtomCount() - 1; i >= 0; i--) {
                    if (m.getAtom(i).getBondCount() == 0) m.getAtom(i).setAtno(6);
                }
            }
        }
    }


    private static class BemisMurckoOperation implements Operation {

        boolean keepSingle = false;

        BemisMurckoOperation(boolean keepSingle) {
            this.keepSingle = keepSingle;
        }

        /**
         * Repeatedly removes the first atom with exactly one bond, and without keepSingle the
         * first bondless atom, then rescans from index 0 since removal shifts indices; it stops
         * after a full scan removes nothing. Ring atoms keep at least two bonds, so rings survive,
         * while atoms double-bonded outside a ring are stripped too, unlike the loose variant.
         * Example: a three-carbon chain with keepSingle loses its ends one per scan, leaving one
         * bondless carbon that stays.
         */
        public void run(OperationHost host) throws PluginException {
            Molecule m = host.getInputMolecule();
            boolean found = true;
            while (found) {
                found = false;
                for (int i = 0; !found && i < m.getAtomCount(); i++) {
                    int bci = m.getAtom(i).getBondCount();
                    if (bci == 1) {
                        m.removeAtom(i);
                        found = true;
                    } else if (!keepSingle && bci == 0) {
                        m.removeAtom(i);
                        found = true;
                    }
                }
            }
        }
    }


    private static class PruneTypesOperation implements Operation {

        /**
         * Makes every atom carbon and every bond single and clears their flags, leaving only
         * connectivity; it works in place and sets no result molecule.
         */
        public static void prune(Molecule m) {
            for (int i = 0; i < m.getAtomCount(); i++) {
                MolAtom ai = m.getAtom(i);
                ai.setAtno(6);
                ai.setFlags(0);
            }
            for (int i = 0; i < m.getBondCount(); i++) {
                MolBond bi = m.getBond(i);
                bi.setFlags(0);
                bi.setType(MolBond.SINGLE);
            }
        }

        public void run(OperationHost host) throws PluginException {
            prune(host.getInputMolecule());
        }
    }

    private static class HydrogenizeOperation implements Operation {

        private boolean toExplicit = false;

        HydrogenizeOperation(boolean toExplicit) {
            this.toExplicit = toExplicit;
        }

        /**
         * Converts hydrogens in place in the direction chosen at construction; the molecule object
         * is kept.
         */
        public void run(OperationHost host) throws PluginException {
            if (toExplicit) {
                Hydrogenize.convertImplicitHToExplicit(host.getInputMolecule());
            } else {
                Hydrogenize.convertExplicitHToImplicit(host.getInputMolecule());
            }
        }
    }

    private static class KeepLargestFragmentOperation implements Operation {

        /**
         * Replaces the molecule with its fragment of most atoms; the strict comparison lets the
         * first of equally large fragments win. Example: fragments of 6, 9 and 9 atoms keep the
         * one at index 1.
         */
        public void run(OperationHost host) throws PluginException {
            Molecule[] frags = host.getInputMolecule().convertToFrags();
            int ms = 0;
            int msi = -1;
            for (int i = 0; i < frags.length; i++) {
                int si = frags[i].getAtomCount();
                if (si > ms) {
                    ms = si;
                    msi = i;
                }
            }
            // an empty molecule is left unchanged
            if (msi >= 0) {
                host.setResultMolecule(frags[msi]);
            }
        }
    }

    /**
     * An operation may fetch the molecule once and then set at most one replacement; one that
     * edits in place only fetches it.
     */
    private interface OperationHost {

        Molecule getInputMolecule() throws PluginException;

        void setResultMolecule(Molecule result) throws PluginException;

    }

    /**
     * One step of the chain, always run while the host is in its running state.
     */
    private interface Operation {
        void run(OperationHost host) throws PluginException;
    }

    /**
     * Groups SSSR rings into ring systems by merging rings that share an atom. Each outer pass
     * seeds a set with the first unprocessed ring, then keeps absorbing any unprocessed ring that
     * shares an atom with the set, rescanning after each absorption so rings linked through a
     * later ring are caught too. Example: rings on atoms 0-5, 4-9 and 12-17 give the systems 0-9
     * and 12-17.
     */
    private static int[][] findRingSystems(Molecule m) {
        List<int[]> ret = new ArrayList<int[]>();
        BitSet procs = new BitSet();
        boolean found;
        int[][] sssr = m.getSSSR();


        found = true;
        while (found) {
            found = false;
            BitSet rs = new BitSet();

            for (int i = 0; i < sssr.length; i++) {
                if (procs.get(i)) continue;
                procs.set(i);
                found = true;
                for (int j = 0; j < sssr[i].length; j++) {
                    rs.set(sssr[i][j]);
                }
                break;
            }
            boolean found2 = true;
            while (found2) {
                found2 = false;
                for (int i = 0; i < sssr.length; i++) {
                    if (procs.get(i)) continue;
                    for (int j = 0; j < sssr[i].length; j++) {
                        if (rs.get(sssr[i][j])) {
                            found2 = true;
                            break;
                        }
                    }
                    if (found2) {
                        procs.set(i);
                        for (int j = 0; j < sssr[i].length; j++) {
                            rs.set(sssr[i][j]);
                        }
                        break;
                    }
                }

            }
            ret.add(ArrayUtils.collectSets(rs));
        }
        int[][] r = new int[ret.size()][];
        for (int i = 0; i < r.length; i++) {
            r[i] = ret.get(i);
        }
        return r;
    }


    /**
     * Copies each selected atom set into one new molecule as its own part: element and coordinates
     * per atom, and only bonds between atoms of the same set, with their types. An atom in two
     * sets is copied twice, so the two SSSR rings of a fused pair come out as two separate rings.
     */
    private static Molecule select(Molecule m, int[][] sel) {

        Molecule res = new Molecule();
        int[][] mct = m.getCtab();
        BondTable mbt = m.getBondTable();

        for (int i = 0; i < sel.length; i++) {
            // ns maps a position in sel[i] to the new atom's index in res.
            int[] ns = new int[sel[i].length];
            for (int j = 0; j < sel[i].length; j++) {
                MolAtom aj = m.getAtom(sel[i][j]);
                MolAtom na = new MolAtom(aj.getAtno());
                if (m.getDim() == 2) {
                    na.setXY(aj.getX(), aj.getY());
                } else if (m.getDim() == 3) {
                    na.setXYZ(aj.getX(), aj.getY(), aj.getZ());
                }
                res.add(na);
                ns[j] = res.indexOf(na);
            }
            for (int j = 0; j < sel[i].length; j++) {
                int aj = sel[i][j];
                int naj = ns[j];
                for (int k = 0; k < mct[aj].length; k++) {
                    int ak = mct[aj][k];
                    // Each bond is handled only from its higher-indexed end, so it is added once.
                    if (ak > aj) continue;
                    // A neighbour outside the current set contributes no bond.
                    int idx = ArrayTools.indexOf(sel[i], ak);
                    if (idx >= 0) {
                        int nak = ns[idx];
                        MolBond mb = m.getBond(mbt.getBondIndex(aj, ak));
                        MolBond nb = new MolBond(res.getAtom(naj), res.getAtom(nak), mb.getType());
                        res.add(nb);
                    }
                }
            }
        }
        // The copy takes the input's dimension and is cleaned with 2 unless that dimension is 0.
        res.setDim(m.getDim());
        if (m.getDim() != 0) Cleaner.clean(res, 2);
        return res;
    }


    /**
     * Finds the Smallest Set of Smallest Rings of the molecule.
     */
    private static class SSSROperation implements Operation {

        /**
         * Each ring becomes a separate part through select.
         */
        public void run(OperationHost host) throws PluginException {
            Molecule m = host.getInputMolecule();
            host.setResultMolecule(select(m, m.getSSSR()));
        }

    }


    /**
     * Finds the Complete Set of Smallest Rings of the molecule.
     */
    private static class CSSROperation implements Operation {

        public void run(OperationHost host) throws PluginException {
            Molecule m = host.getInputMolecule();
            host.setResultMolecule(select(m, m.getCSSR()));
        }

    }


    /**
     * Finds all ring systems.
     */
    private static class AllRingSystemOperation implements Operation {

        public void run(OperationHost host) throws PluginException {
            Molecule m = host.getInputMolecule();
            int[][] rs = findRingSystems(m);
            host.setResultMolecule(select(m, rs));
        }

    }


    /**
     * Finds the largest ring system of the molecule.
     */
    private static class LargestRingSystemOperation implements Operation {

        /**
         * Picks the ring system with most atoms; with the strict comparison the first of equal
         * systems wins. With no rings the result is an empty molecule.
         */
        public void run(OperationHost host) throws PluginException {
            Molecule m = host.getInputMolecule();
            int[][] rs = findRingSystems(m);
            if (rs == null || rs.length == 0) {
                host.setResultMolecule(new Molecule());
                return;
            }
            int ms = -1;
            int mi = -1;
            for (int i = 0; i < rs.length; i++) {
                if (rs[i].length > ms) {
                    ms = rs[i].length;
                    mi = i;
                }
            }
            host.setResultMolecule(select(m, new int[][]{rs[mi]}));
        }

    }


    /**
     * Keeps only the largest ring (SSSR)
     */
    private static class LargestRingOperation implements Operation {

        /**
         * Same size choice over single SSSR rings, so a fused pair of a 6- and a 7-membered ring
         * yields only the 7-membered ring.
         */
        public void run(OperationHost host) throws PluginException {
            Molecule m = host.getInputMolecule();
            int[][] rr = m.getSSSR();
            if (rr == null || rr.length == 0) {
                host.setResultMolecule(new Molecule());
                return;
            }
            int ms = -1;
            int mi = -1;
            for (int i = 0; i < rr.length; i++) {
                if (rr[i].length > ms) {
                    ms = rr[i].length;
                    mi = i;
                }
            }
            host.setResultMolecule(StructuralFrameworksPlugin.select(m, new int[][]{rr[mi]}));
        }

    }


    /**
     * Holds the one molecule and the chain and enforces call order with a state machine: noinput
     * until setInputMolecule, finished between runs, running while the chain executes. mget and
     * rset are reset before each operation and record whether it has fetched the molecule and set
     * a result.
     */
    private static class OperationHostImpl  implements OperationHost {

        private enum OuterStates {
            noinput, running, finished;
        }

        private OuterStates ostate = OuterStates.noinput;
        Molecule molecule = null;
        boolean mget = false;
        boolean rset = false;

        private List<Operation> opchain = null;

        public OperationHostImpl() {
        }


        public void setInputMolecule(Molecule m) throws PluginException {
            // Input cannot be replaced mid-run; storing a molecule makes the host ready at once.
            if (ostate == OuterStates.running)
                throw new PluginException("Internal error");
            ostate = OuterStates.finished;
            molecule = m;
        }

        public void clearOpChain() throws PluginException {
            if (ostate == OuterStates.running)
                throw new PluginException("Internal error");
            if (opchain != null) opchain.clear();
        }

        public int opChainSize() {
            if (opchain == null) return 0;
            return opchain.size();
        }

        public void addOp(Operation o) {
            if (opchain == null) opchain = new ArrayList<Operation>();
            opchain.add(o);
        }

        /**
         * Runs the operations in list order against this host. If one throws, ostate stays running
         * and the host refuses further input, clearing and runs, which is why the plugin discards
         * it.
         */
        public boolean run() throws PluginException {
            if (ostate != OuterStates.finished)
                throw new PluginException("Internal error");
            ostate = OuterStates.running;
            if (opchain != null) {
                for (int i = 0; i < opchain.size(); i++) {
                    mget = false;
                    rset = false;
                    Operation o = opchain.get(i);
                    o.run(this);
                }
            }
            ostate = OuterStates.finished;
            return true;
        }

        public Molecule getInputMolecule() throws PluginException {
            return getInputMolecule(false);
        }

        public void setResultMolecule(Molecule m) throws PluginException {
            // A result is accepted only during a run, after the current operation fetched its
            // input, and once per operation.
            if (ostate != OuterStates.running || !mget || rset) throw new PluginException("Internal error");
            rset = true;
            molecule = m;
        }

        /**
         * Throws before any input is stored. Outside a run the molecule is returned freely; during
         * a run a second fetch by the same operation throws, and a clone request always throws.
         */
        private Molecule getInputMolecule(boolean cloneRequested) throws PluginException {
            if (ostate == OuterStates.finished || ostate == OuterStates.running) {
            } else throw new PluginException("Internal error");
            if (mget && ostate == OuterStates.running)
                throw new PluginException("Internal error");
/* Cloning the input molecule is not allowed */
            if (cloneRequested) throw new PluginException("Internal error");
            mget = true;
            return molecule;
        }

    }


}

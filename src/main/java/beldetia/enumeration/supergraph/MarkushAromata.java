package beldetia.enumeration.supergraph;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.common.util.StringTools;
import beldetia.core.calculations.Aromata;
import beldetia.enumeration.AromUtil;
import beldetia.enumeration.ExpansionCounter;
import beldetia.enumeration.ExpansionException;
import beldetia.enumeration.MarkushEnumeratorFactory;
import beldetia.enumeration.MolEnumerator;
import beldetia.enumeration.SearchEnumerator;
import beldetia.formats.MolExporter;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.SelectionMolecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Utility class for Enumeration-based Daylight Aromata
 *
 */
@HasSpecialLicenseRule
public class MarkushAromata {

    private static final MarkushEnumeratorFactory factory
            = new MarkushEnumeratorFactory(6201);

    static {
        factory.setLicenseEnvironment("FreeMarkushEnumerationForInternalUseLicenseEnvironment");
    }

    private Aromata aromata = null;

    /** The logger used to log Aromaticity */
    private static final System.Logger LOGGER = System.getLogger(MarkushAromata.class.getName());

    public static final long MAX_ENUMERATION_COUNT = 100L;

    public static final int AROM_ORIG = 0;
    public static final int AROM_ANY = 1;
    public static final int AROM_SAME = 2;
    public static final int AROM_IMPLIES_AROM = 3;
    public static final int NONAROM_IMPLIES_NONAROM = 4;

    private static final String ENUMERATE = "ENUMERATE";

    /**
     * Ambiguous and query aromatization are switched off so that generalAromatize applies only the
     * general rules on concrete structures.
     */
    public MarkushAromata() {
        aromata = new Aromata();
        aromata.setAmbiguousGeneralAromatization(false);
        aromata.setQueryAromatization(false);

        expansionCounter.setLicenseEnvironment("FreeMarkushEnumerationForInternalUseLicenseEnvironment");
    }

    private final ExpansionCounter expansionCounter = new ExpansionCounter();

    private long maxCount = MAX_ENUMERATION_COUNT;

    private long currentCount = 0;

    /**
     * Aromatize single Molecule. The contracted attributes are reset to avoid
     * exceptions. In general aromatic rules are applied.
     * @param mol the molecule to be aromatized
     */
    private void generalAromatize(Molecule mol) {
        // reseting the Contracted attributes if it was true
        boolean hascg = mol.hasContractedSgroup();
        if (hascg) {
            mol.setGUIContracted(false);
        }
        try {
            aromata.setMol(mol);

            aromata.generalAromatize();
        } finally {
            if (hascg) {
                mol.setGUIContracted(true);
            }
        }
    }

    /**
     * Aromatize Markush molecule based on Daylight-aromaticity model. if the molecule is an RgMolecule
     * aromatizes its monomers, too.
     * @param mol the molecule to be aromatized
     * @return <code>int[][]</code> for each ambiguous ring the atom indexes
     */
    public int[][] aromatize(Molecule mol) {
        return aromatize(mol, MAX_ENUMERATION_COUNT);
    }

    /**
     * Aromatize Markush molecule based on Daylight-aromaticity model. if the molecule is an RgMolecule
     * aromatizes its monomers, too.
     * In case of ambiguous aromaticity the validity of the molecule is checked with enumerations.
     * @param mol the molecule to be aromatized
     * @param enumerationCount max number of enumerations during ambiguity check
     * @return <code>int[][]</code> for each ambiguous ring the atom indexes
     */
    public int[][] aromatize(Molecule mol, long enumerationCount) {
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule) mol;
            // process root
            generalAromatize(rgmol.getRoot());
            // process monomers
            for (int i = rgmol.getRgroupCount() - 1; i >= 0; i--) {
                for (int j = rgmol.getRgroupMemberCount(i) - 1; j >= 0; j--) {
                    generalAromatize(rgmol.getRgroupMember(i, j));
                }
            }
        } else {
            generalAromatize(mol);
        }
        // This sets the budget for later enumeration; it stays in the field after the call, so
        // instances are not meant to handle several molecules at once.
        this.maxCount = enumerationCount;

        /*
         * The union always considered for the aromatic analysis. If we have a
         * MoleculeGraph we get implicitly the union, the union get from the
         * Molecule is new
         */
        MoleculeGraph union = mol.getGraphUnion();
        ArrayList<int[]> ambiguousList = new ArrayList<>();

        // Process rings
        int atomCount = union.getAtomCount();
        int[][] sssr = AromUtil.getSSSR(union);
        BitSet allRingBondIdxes = union.getSSSRBondSet();
        for (int i = 0; i < sssr.length; i++) {
            int[] r = sssr[i];

            if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
                try {
                    LOGGER.log(System.Logger.Level.TRACE, "Processing:\n" + MolExporter.exportToFormat(mol, "mrv"));
                } catch (IOException e) {
                    LOGGER.log(System.Logger.Level.TRACE, "Error during MRV export: " + e);
                }
            }

            int dlArom;
            if (LOGGER.isLoggable(System.Logger.Level.DEBUG)) {
                LOGGER.log(System.Logger.Level.DEBUG, "Processing ring: " + StringTools.arrayToString(r, 1, " "));
            }

            if (isAromatic(union, r)) {
                // already marked aromatic
                if (LOGGER.isLoggable(System.Logger.Level.DEBUG)) {
                    LOGGER.log(System.Logger.Level.DEBUG, "ring is aromatic");
                }
                continue;
            } else {
                // dealing with not wholly marked rings
                // create BitSet and the array of ring atoms
                BitSet s = new BitSet(atomCount);
                for (int j = 0; j < r.length; j++) {
                    s.set(r[j]);
                }

                int k = ambiguousList.size();
                int[] edonation = new int[atomCount];

                // call Daylight aromaticity algorithm
                dlArom = Aromata.isDaylightAromatic(s, union, allRingBondIdxes, edonation, ENUMERATE);
                if (LOGGER.isLoggable(System.Logger.Level.DEBUG)) {
                    LOGGER.log(System.Logger.Level.DEBUG,
                            "Aromata.isDaylightAromatic(): " + getAromString(dlArom));
                }

                // unknown or ambiguous
                if (maxCount > 0 && (dlArom == -3 || dlArom == -4)) {

                    if (LOGGER.isLoggable(System.Logger.Level.DEBUG)) {
                        logEnumIndexes(mol);
                    }

                    // The budget counter is reset for every ring, so each ambiguous ring gets its
                    // own maxCount.
                    currentCount = 1;
                    Molecule m = mol.clone();

                    // create a copy of r, its indexes are remapped in buildBaseStructure()
                    int[] r0 = new int[r.length];
                    System.arraycopy(r, 0, r0, 0, r.length);

                    int[] atomIndexesToEnumerate = buildBaseStructure(m, union, r0);

                    if (atomIndexesToEnumerate.length > 0) {
                        AromUtil.markAtoms(m, r0);
                        dlArom = isDaylightAromaticByEnumeration(atomIndexesToEnumerate, m);
                        if (LOGGER.isLoggable(System.Logger.Level.DEBUG)) {
                            LOGGER.log(System.Logger.Level.DEBUG,
                                    "isDaylightAromaticByEnumeration(): " + getAromString(dlArom));
                        }
                    } else {
                        // With no enumeration points left, the ring's bond types are already fixed
                        // in the base structure, so only overlap with another SSSR ring decides
                        // between aliphatic and unknown.
                        if (!isOverlappingRing(r, sssr)) {
                            // single separated ring with ambiguous bonds is aliphatic
                            dlArom = -1;
                            LOGGER.log(System.Logger.Level.DEBUG, "Isolated ring considered aliphatic.");
                        } else {
                            // Overlaps with single rings -> unknown.
                            // This is highly theoretical since the base structure can be only unknown
                            // if it contains overlapping rings.
                            AromUtil.markAtoms(m, r0);
                            dlArom = -3;
                            LOGGER.log(System.Logger.Level.DEBUG, "Unknown.");
                        }
                    }
                }

                // ENUMERATE marks set on the union by isDaylightAromatic are cleared before the
                // next ring is analysed.
                AromUtil.unmarkMol(union, ENUMERATE);

                if (dlArom == -2) {
                    // do the aromatic correction
                    setAromatic(union, r);
                    LOGGER.log(System.Logger.Level.DEBUG, "Aromatic.");
                } else if (dlArom == -3 || dlArom == -4) {
                    // mark ambiguous atoms
                    AromUtil.markAtoms(union, r, k);
                    ambiguousList.add(r);
                    LOGGER.log(System.Logger.Level.DEBUG, "Unknown.");
                }
            }
        }

        // clear the remaining atom marks
        AromUtil.unmarkMol(union);

        // convert the list into array
        int[][] ambiguous = new int[ambiguousList.size()][];
        ambiguousList.toArray(ambiguous);

        // process ambiguous aromaticity paths in rgroup members
        if (mol instanceof RgMolecule) {
            AromUtil.markAmbigAromPathsInRgroupMembers((RgMolecule) mol);
        }

        return ambiguous;
    }

    private MolWithIndexes getMolWithIndexes(int[] indexes, Molecule mol) {
        return new MolWithIndexes() {
            @Override
            public Molecule getMolecule() {
                return mol;
            }

            @Override
            public int[] getIndexes() {
                return indexes;
            }
        };
    }

    /**
     * Returns the aromatic state of an arbitrary ring on base of enumeration test.
     */
    private int isDaylightAromaticByEnumeration(int[] indexes, Molecule mol) {

        // The queue starts with the base structure; each round either queues more structures or
        // returns early with -3.
        Queue<MolWithIndexes> molWithIndexesList = new LinkedList<>(Arrays.asList(getMolWithIndexes(indexes, mol)));
        // initial state
        int result = 0;

        do {
            MolWithIndexes currentElement = molWithIndexesList.remove();
            Molecule currentMolecule = currentElement.getMolecule();
            int[] currentIndexes = currentElement.getIndexes();

            if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {

                Molecule m
                        = (currentMolecule instanceof RgMolecule)
                                ? ((RgMolecule) currentMolecule).getRoot()
                                : currentMolecule;

                try {
                    LOGGER.log(System.Logger.Level.TRACE, "Processing:\n" + MolExporter.exportToFormat(m, "mrv"));

                } catch (IOException e) {
                    LOGGER.log(System.Logger.Level.TRACE, "Error during MRV export: " + e);
                }
            }

            expansionCounter.setMolecule(currentMolecule, currentIndexes);

            // Each popped structure has already been counted once as one of its parent's
            // expansions, so it is subtracted here before its own expansions are added. Example:
            // with maxCount 100, currentCount starts at 1; a root with 40 expansions gives 1 - 1 +
            // 40 = 40.
            currentCount--;
            try {
                long count = expansionCounter.countExpansions();
                // A count of one may still mean the positions cannot be expanded at all, so that
                // case is checked explicitly and treated like any other failure to enumerate.
                if (count == 1 && !SearchEnumerator.isEnumerable(currentMolecule, currentIndexes, 6201, false)) {
                    throw new SupergraphException("Molecule is not enumerable.");
                }
                currentCount += count;
            } catch (ExpansionException e) {
                LOGGER.log(System.Logger.Level.DEBUG, "Catching ExpansionException, returning DL_UNKNOWN");
                LOGGER.log(System.Logger.Level.TRACE, "THROW", e);
                // expansion was too complex
                return -3;
            } catch (SupergraphException e) {
                LOGGER.log(System.Logger.Level.DEBUG, "Catching SupergraphException, returning DL_UNKNOWN");
                LOGGER.log(System.Logger.Level.TRACE, "THROW", e);
                // molecule is not enumerable by default settings
                // in particular, not clear enough
                return -3;
            } catch (ExpansionCounter.ArithmeticOverflowException e) {
                LOGGER.log(System.Logger.Level.DEBUG,
                        "Catching ExpansionCounter.ArithmeticOverflowException, returning DL_UNKNOWN");
                LOGGER.log(System.Logger.Level.TRACE, "THROW", e);
                return -3;
            }

            // The budget covers the whole breadth-first search, not a single level, so deep
            // nesting of enumeration points also ends in unknown once the running total passes
            // maxCount.
            if (currentCount > maxCount) {
                return -3;
            }

            MolEnumerator enumerator = factory.createEnumerator(currentMolecule, currentIndexes);
            while (enumerator.hasMoreElements()) {
                Molecule eMol = enumerator.nextElement();
                if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
                    Molecule m
                            = (eMol instanceof RgMolecule)
                                    ? ((RgMolecule) eMol).getRoot()
                                    : eMol;

                    try {
                        LOGGER.log(System.Logger.Level.TRACE,
                                "Enumerate before arom:\n" + MolExporter.exportToFormat(m, "mrv"));

                    } catch (IOException e) {
                        LOGGER.log(System.Logger.Level.TRACE,
                                "Error during MRV export: " + e);
                    }
                }

                generalAromatize(eMol);
                if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
                    Molecule m
                            = (eMol instanceof RgMolecule)
                                    ? ((RgMolecule) eMol).getRoot()
                                    : eMol;

                    try {
                        LOGGER.log(System.Logger.Level.TRACE,
                                "Enumerate after arom:\n" + MolExporter.exportToFormat(m, "mrv"));

                    } catch (IOException e) {
                        LOGGER.log(System.Logger.Level.TRACE,
                                "Error during MRV export: " + e);
                    }
                }

                // test the aromaticity of the ring in enumerated structure
                int[] eRing = AromUtil.getMarkedRing(eMol);
                boolean markedAtomsFormARing = eRing != null;

                // A structure with no marked ring counts as aliphatic and still goes through
                // updateAromaticity, so mixing it with aromatic enumerates gives unknown.
                if (!markedAtomsFormARing) {
                    // this can happen with rgroup members that have a disconnected 'Rgroup' fragment
                    // in this case since that member was only aliphatic the result can be aliphatic
                    result = updateAromaticity(result, -1);
                    LOGGER.log(System.Logger.Level.TRACE, "Disconnected rgroup was enumerated.");
                    continue;

                } else if (isAromatic(eMol, eRing)) {
                    LOGGER.log(System.Logger.Level.TRACE, "Ring in enumerate: aromatic.");
                    result = updateAromaticity(result, -2);
                } else {
                    int atomCount = eMol.getAtomCount();
                    BitSet allRingBondIdxes = eMol.getSSSRBondSet();
                    BitSet s = new BitSet(atomCount);
                    for (int j = 0; j < eRing.length; j++) {
                        s.set(eRing[j]);
                    }
                    // call Daylight aromaticity algorithm
                    int[] edonation = new int[atomCount];
                    int aromaticityOfEnumerate = Aromata.isDaylightAromatic(s, eMol, allRingBondIdxes, edonation, ENUMERATE);
                    if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
                        LOGGER.log(System.Logger.Level.TRACE,
                                "Ring in enumerate: " + getAromString(aromaticityOfEnumerate));
                    }
                    int[] eIndexes = getEnumIndexes(eMol);
                    // Enumeration points left in this enumerate are queued for another round
                    // instead of deciding its ring now; their ENUMERATE marks are cleared first so
                    // they are not picked up again.
                    if (eIndexes.length > 0) {
                        // several rings might not be so easy
                        // further enumeration needed

                        LOGGER.log(System.Logger.Level.TRACE, "Enumerate further: " + eMol);

                        // mark pending molecule to be enumerated later
                        AromUtil.unmarkAtoms(eMol, eIndexes, ENUMERATE);
                        molWithIndexesList.add(getMolWithIndexes(eIndexes, eMol));

                    } else {

                        // An unknown verdict for a ring that shares no atom with another SSSR ring
                        // is lowered to aliphatic, matching how isolated rings are handled in
                        // aromatize.
                        if (aromaticityOfEnumerate == -3) {
                            int[][] sssr = eMol.getSSSR();
                            if (!isOverlappingRing(eRing, sssr)) {
                                // result has to be unknown or at most this aliphatic
                                // so here it this is a safe downgrade
                                aromaticityOfEnumerate = -1;
                            }
                        }
                        result = updateAromaticity(result, aromaticityOfEnumerate);
                    }
                }
                // Once any enumerate makes the result unknown, no later enumerate can change it,
                // so the search stops here.
                if (result == -3) {
                    // step out from loops
                    LOGGER.log(System.Logger.Level.TRACE, "Returning: unknown.");
                    return -3;
                }
            }
        } while (!molWithIndexesList.isEmpty());

        if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
            LOGGER.log(System.Logger.Level.TRACE, "Returning: " + getAromString(result));
        }
        return result;
    }

    /**
     * Returns <code>true</code> if any atom (or more) is common in more than one ring of the sssr.
     */
    private static boolean isOverlappingRing(int[] eRing, int[][] sssr) {
        for (int ringAtom : eRing) {
            boolean alreadyFound = false;
            for (int[] otherRing : sssr) {
                if (ArrayTools.contains(otherRing, ringAtom)) {
                    if (alreadyFound) {
                        return true;
                    }
                    alreadyFound = true;
                }
            }
        }
        return false;
    }

    /**
     * Folds one enumerate's verdict into the running result: 0 takes the first verdict, equal
     * verdicts keep it, and any disagreement or any unknown/ambiguous verdict gives -3. Example:
     * -2 then -2 stays -2, while -2 then -1 gives -3.
     */
    private static int updateAromaticity(int result, int dlArom) {
        try {
            if (dlArom == -3 || dlArom == -4) {
                return -3;
            }
            if (result == 0) {
                // this is the first result
                return dlArom;
            }
            if (result == dlArom) {
                // the new result is consistent with the previous aromaticity
                return result;
            }
            // switch between aromatic and aliphatic for example
            return -3;
        } finally {
            if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
                LOGGER.log(System.Logger.Level.TRACE, "Result: " + getAromString(result));
            }
        }
    }

    /**
     * Isolate base molecule.
     * @return <code>int[]</code> for the indexes of atoms marked in the base molecule.
     */
    private int[] buildBaseStructure(Molecule mol, MoleculeGraph union, int[] r) {
        // A single fragment (counted in mode 2) is already the base structure, so r keeps its
        // indexes; mol is left as the full clone.
        if (union.getFragCount(2) == 1) { // it's must be a single fragment molecule
            AromUtil.unmarkMol(mol);
            int[] enumIndexes = getEnumIndexes(mol);
            AromUtil.unmarkAtoms(mol, enumIndexes, ENUMERATE);
            return enumIndexes;
        }

        SelectionMolecule structure = new SelectionMolecule();
        // Only the fragment holding the ring's first atom is kept; r is then remapped into that
        // fragment's atom order.
        union.findFrag(r[0], 2, structure);

        for (int i = 0; i < r.length; i++) {
            r[i] = structure.indexOf(union.getAtom(r[i]));
        }
        structure = structure.clone();
        if (mol instanceof RgMolecule) {
            Molecule root = new Molecule();
            root.fuse(structure);
            ((RgMolecule) mol).setRoot(root);
        } else {
            mol.clear();
            mol.fuse(structure);
        }

        // Marks are cleared before collecting ENUMERATE atoms, and those atoms then lose their
        // ENUMERATE mark so they are returned only once.
        AromUtil.unmarkMol(mol);
        // looking for enumeration points
        int[] indexes = getEnumIndexes(mol);
        AromUtil.unmarkAtoms(mol, indexes, ENUMERATE);

        return indexes;
    }

    // __________________________ ENUMERATION BASED ______________________________
    private static int[] getEnumIndexes(Molecule mol) {
        int count = mol.getAtomCount();
        IntVector v = new IntVector(count);
        for (int i = 0; i < count; i++) {
            MolAtom a = mol.getAtom(i);
            if (AromUtil.isMarkedAtom(a, ENUMERATE)) {
                v.add(i);
            }
        }
        return v.toArray();
    }

    /**
     * Ring atoms are consecutive with wrap-around, so pairs (last, first), (0, 1), and so on cover
     * every ring bond; a non-adjacent pair would give a null bond.
     */
    private static boolean isAromatic(MoleculeGraph union, int[] r) {
        int j = r.length - 1;
        for (int i = 0; i < r.length; i++) {
            MolBond bond = union.getAtom(r[j]).getBondTo(union.getAtom(r[i]));
            if (bond.getType() != MolBond.AROMATIC) {
                return false;
            }
            j = i;
        }
        return true;
    }

    private static void setAromatic(MoleculeGraph union, int[] r) {
        int j = r.length - 1;
        for (int i = 0; i < r.length; i++) {
            MolBond bond = union.getAtom(r[j]).getBondTo(union.getAtom(r[i]));
            bond.setType(MolBond.AROMATIC);
            j = i;
        }
    }

    public static void setAllRingAtomIdxes(BitSet aAidxes, int[][] sssr) {
        int sssrL = sssr.length;
        for (int i = 0; i < sssrL; i++) {
            int[] r = sssr[i];
            int rl = r.length;
            for (int j = 0; j < rl; j++) {
                int idx = r[j];
                aAidxes.set(idx);
            }
        }
    }

    /**
     * Verdict codes: 0 initial, -1 aliphatic, -2 aromatic, -3 unknown, -4 ambiguous; any other
     * value gives null.
     */
    private static String getAromString(int dlArom) {
        switch (dlArom) {
            case 0:
                return "Initial";
            case -1:
                return "Aliphatic";
            case -2:
                return "Aromatic";
            case -4:
                return "Ambiguous";
            case -3:
                return "Unknown";
            default:
                return null;
        }
    }

    private static void logEnumIndexes(Molecule mol) {

        StringBuilder b = new StringBuilder();
        int count = mol.getAtomCount();
        for (int i = 0; i < count; i++) {
            if (mol.getAtom(i).containsPropertyKey(ENUMERATE)) {
                b.append(" " + (i + 1));
            }

        }
        LOGGER.log(System.Logger.Level.DEBUG, "Enum indexes: " + b);
    }

    /**
     * Links a structure with its still-unexpanded enumeration indexes for the breadth-first queue.
     */
    private interface MolWithIndexes {

        Molecule getMolecule();

        int[] getIndexes();
    }

}

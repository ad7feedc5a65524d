package com.beldetia.marvin.service.clean;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolFormatException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.util.LogStandardizer;
import com.beldetia.marvin.service.util.io.MolIOService;
import com.beldetia.marvin.service.util.uid.AtomUIdToIndexMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Service of cleaning a molecule.</p>
 */
public class CleanService {
    private static final Logger LOG = LoggerFactory.getLogger(CleanService.class);

    /**
     * The single-molecule and batch entry points both check against this list before any import
     * work is done.
     */
    private static final List<Integer> VALID_DIMS = Arrays.asList(0, 2, 3);

    private final MolIOService molIOService;

    public CleanService(MolIOService molIOService) {
      this.molIOService = molIOService;
    }

    /**
     * Cleans the molecule given in a {@link com.beldetia.marvin.service.clean.CleanRequest}.
     */
    public String clean(CleanRequest request) throws IOException {
        // The request is passed through LogStandardizer before logging because it contains
        // caller-supplied structure text.
        LOG.debug("Start processing clean request {}", LogStandardizer.safeString(request.toString()));
        if (!VALID_DIMS.contains(request.getDim())) {
            throw new IllegalArgumentException("Dimension: " + request.getDim() + " is not supported");
        }
        // A partial or full clean that fails throws RuntimeException, so that error reaches the
        // caller instead of being turned into an error result.
        Molecule cleaned = performeCleanMolecule(
                request.getStructure(),
                request.getDim(),
                request.getFixed(),
                request.getFixedUids(),
                request.getInputFormat(),
                request.getOpts());
        LOG.debug("Finished processing clean request");
        return molIOService.exportMol(cleaned, request.getOutputFormat());
    }

    /**
     * Clean molecules that are given as collection of {@link com.beldetia.marvin.service.clean.CleanBatchRequest}.
     */
    public CleanBatchResponse clean(CleanBatchRequest request) {
        LOG.debug("Start processing clean batch request {}", LogStandardizer.safeString(request.toString()));
        // An unsupported dimension rejects the whole batch; no entry is processed.
        if (!VALID_DIMS.contains(request.getDim())) {
            throw new IllegalArgumentException("Dimension: " + request.getDim() + " is not supported");
        }
        List<CleanBatchResult> results = new ArrayList<>();
        // Each entry uses its own structure and fixed atoms, while dim, formats and opts are
        // shared by the whole batch. Results keep the same order as the entries.
        for (CleanBatchEntry entry : request.getEntries()) {
            try {
                Molecule cleaned = performeCleanMolecule(
                        entry.getStructure(),
                        request.getDim(),
                        entry.getFixed(),
                        entry.getFixedUids(),
                        request.getInputFormat(),
                        request.getOpts());
                String cleanedStructure = molIOService.exportMol(cleaned, request.getOutputFormat());
                results.add(new CleanBatchResult(cleanedStructure, true, ""));
            } catch (MolFormatException | RuntimeException error) {
                results.add(new CleanBatchResult(null, false, error.getMessage()));
            }
        }
        LOG.debug("Finished processing clean request");
        return new CleanBatchResponse(results);
    }

    /**
     * <p>Clean the molecule.</p>
     *
     * @param mol molecule to clean
     * @param dim the dimension to clean into
     * @throws CleanException when it cannot be cleaned.
     * @see Cleaner
     */
    public static void cleanMolecule(Molecule mol, int dim) throws CleanException {
        // Unlike the private overload, this one applies no options and signals failure with the
        // checked CleanException.
        if (!Cleaner.clean(mol, dim)) {
            throw new CleanException("Molecule can not be cleaned.");
        }
    }

    /**
     * <p>Clean molecule with no fixed atoms.</p>
     *
     * @param mol the molecule to clean
     * @param dim the dimension to clean into
     * @param opts clean options
     * @return the cleaned molecule
     * @throws RuntimeException when clean fails
     * @see Cleaner
     */
    private Molecule cleanMolecule(Molecule mol, int dim, String opts) {
        LOG.debug("Performing full cleaning, no fixed atoms have been identified.");
        if (Cleaner.clean(mol, dim, opts)) {
            return mol;
        }
        LOG.debug("Clean failed for molecule");
        throw new RuntimeException("Clean failed for molecule");
    }

    /**
     * Atoms at the fixed indices keep their coordinates; the rest are laid out again with stereo
     * taken into account.
     */
    private static Molecule partialCleanMoleculeWithStereo(Molecule mol, int dim, int[] fixed, String opts) {
        LOG.debug("Performing partial cleaning as fixed atoms have been identified with indices: {}", fixed);
        if(Cleaner.partialCleanWithStereo(mol, dim, fixed, opts)) {
            return mol;
        }
        LOG.debug("Partial clean failed for molecule");
        throw new RuntimeException("Partial clean failed for molecule");
    }

    /**
     * <p>Clean molecule from structure string.</p>
     *
     * <p>Determines if fixed atoms are indicated using indices, unique identifiers (uid's) or none of the two.</p>
     * <p>If fixed atoms (indices) are indicated, sends the molecule to the
     * {@link Cleaner#partialCleanWithStereo(Molecule, int, int[], String)} method.</p>
     * <p>If fixed atoms (uid's) are indicated, first map the uid's to the indices, and then send the molecule and the
     * mapped indices to {@link Cleaner#partialCleanWithStereo(Molecule, int, int[], String)} method.</p>
     * <p>If no fixed atoms are indicated, sends the molecule to the {@link Cleaner#clean(Molecule, int, String)}
     * method.</p>
     *
     * @param structure string of molecule to clean
     * @param dim the dimension to clean into
     * @param fixed the indices of atoms which should stay in the same place
     * @param fixedUids atoms uid which should stay at the same location
     * @param inputFormat format of input structure
     * @param opts clean options
     * @throws RuntimeException when cleaning fails
     * @throws MolFormatException can not import molecule
     * @return the cleaned molecule
     */
    private Molecule performeCleanMolecule(String structure, int dim, int[] fixed,
                                           String[] fixedUids, String inputFormat, String opts)
            throws MolFormatException {
        Molecule mol = molIOService.importMol(structure, inputFormat);
        Molecule cleaned;
        // fixed atoms identified with uid's
        if (fixedUids != null && fixedUids.length > 0) {
            int[] fixedIndices = (new AtomUIdToIndexMapper()).mapUIdsToIndices(mol.atoms(), fixedUids);
            cleaned = partialCleanMoleculeWithStereo(mol, dim, fixedIndices, opts);
        }
        // fixed atoms identified with indices
        else if (fixed != null && fixed.length != 0) {
            cleaned = partialCleanMoleculeWithStereo(mol,  dim, fixed, opts);
        }
        // no fixed atoms indicated
        else {
            cleaned = cleanMolecule(mol, dim, opts);
        }
        return cleaned;
    }

    /**
     * <p>Cleans the S-group atoms in 2D while keeping all other atoms fixed.</p>
     */
    public static Molecule partialCleanAbbrevGroups(Molecule molecule) {
        // Indices here follow the order of the atom array, which is the index space the partial
        // clean uses.
        MolAtom[] allAtoms = molecule.getAtomArray();
        // Collecting into a set means an atom that belongs to several S-groups is counted once,
        // and lookups stay fast for large molecules.
        final Set<MolAtom> sgroupAtoms = Arrays.stream(molecule.getSgroupArray())
                .flatMap(sgroup -> Arrays.stream(sgroup.getAtomArray()))
                .collect(Collectors.toSet());
        // For example, with 5 atoms where atoms 3 and 4 are in S-groups, the fixed indices are [0,
        // 1, 2]. With no S-groups at all, every atom is fixed.
        int[] nonSgroupAtomIndexes = IntStream.range(0, allAtoms.length)
                .filter(i -> !sgroupAtoms.contains(allAtoms[i]))
                .toArray();
        // Always cleans in 2D with empty options; the molecule is changed in place, and failure
        // throws RuntimeException.
        partialCleanMoleculeWithStereo(molecule, 2, nonSgroupAtomIndexes, "");
        return molecule;
    }
}

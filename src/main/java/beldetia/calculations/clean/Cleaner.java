package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Cleans up molecule and reaction 2D coordinates. Arranges peptide, nucleotide structure in a default sequence representation
 */
@PublicApi
public class Cleaner {

    /**
     * Specifies the spacing between rows of sequence fragments.
     */
    static final double SEQUENCE_FRAGMENT_SPACING = 2.1;
    /**
     * Marks a numerical value used to set the length of the sequence represented as one-letter code.
     */
    private static final String SEQUENCE_ROW_LENGTH_OPTION = "srl";

    /**
     * Cleans up 2D structure.
     *
     * @param mg   the molecule to clean
     * @param dim  the new dimension
     * @param opts the options string (e.g. {@code "ep"}).
     * @param pmon a progress monitor to keep track of the cleanup progress. {@code null} can be used if not needed.
     * @return {@code true} if cleanup succeeded
     */
    public static boolean clean(MoleculeGraph mg, int dim, String opts, MProgressMonitor pmon) {
        // Every entry point builds a fresh cleaner through CleanerBuilder; the static methods keep
        // no state of their own.
        return new CleanerBuilder(mg)
                .of(dim)
                .withOptions(opts)
                .with(pmon)
                .build()
                .clean();
    }

    /**
     * Cleans up 2D structure.
     *
     * @param mg    the molecule to clean
     * @param dim   the new dimension
     * @param opts  the options string (e.g. {@code "ep"}).
     */
    public static boolean clean(MoleculeGraph mg, int dim, String opts) {
        return new CleanerBuilder(mg)
                .of(dim)
                .withOptions(opts)
                .build()
                .clean();
    }

    /**
     * Cleans up 2D structure.
     *
     * @param mg  the molecule to clean
     * @param dim the new dimension
     */
    public static boolean clean(MoleculeGraph mg, int dim) {
        return new CleanerBuilder(mg)
                .of(dim)
                .build()
                .clean();
    }


    /**
     * Cleans up 2D structure using pattern matching with a template.
     *
     * @param mg       the molecule to clean
     * @param template the template molecule to use as pattern
     * @param map      array of length {@code template.getAtomCount()} used as an output argument to store how atom indices map to those in {@code mg}
     * @param opts     the options string (e.g. {@code "ep"}).
     */
    public static boolean partialClean(MoleculeGraph mg, MoleculeGraph template, int[] map, String opts) {
        // No dimension is given here, so the builder's default applies.
        return new CleanerBuilder(mg)
                .withOptions(opts)
                .withTemplate(template, map)
                .build()
                .clean();
    }

    /**
     * Cleans up 2D structure using pattern matching with a template.
     *
     * @param mg       the molecule to clean
     * @param template the template molecule to use as pattern
     * @param map      array of length {@code template.getAtomCount()} used as an output argument to store how atom indices map to those in {@code mg}
     * @param opts     the options string (e.g. {@code "ep"}).
     * @param l        atom event listener
     */
    public static boolean partialClean(MoleculeGraph mg, MoleculeGraph template, int[] map, String opts, AtomChangeEventListener l) {
        return new CleanerBuilder(mg)
                .withOptions(opts)
                .withTemplate(template, map)
                .with(l)
                .build()
                .clean();
    }

    /**
     * Cleans up 2D structure. Regards the coordinates of the specified atoms fixed points.
     *
     * @param mg    the molecule to clean
     * @param dim   new dimension
     * @param fixed array of atom indices denoting which atom's coordinates should be left unchanged
     * @param opts  the options string (e.g. {@code "ep"}).
     */
    public static boolean partialClean(MoleculeGraph mg, int dim, int[] fixed, String opts) {
        return new CleanerBuilder(mg)
                .of(dim)
                .withOptions(opts)
                .withFixedAtoms(fixed)
                .build()
                .clean();
    }


    /**
     * Cleans up 2D structure. This function acts as {@link #partialClean(beldetia.struc.MoleculeGraph, int, int[], java.lang.String)}
     * with the exception that the stereo information is taken from the bond flags.
     *
     * @param mg    the molecule to clean
     * @param dim   new dimension
     * @param fixed array of atom indices denoting which atom's coordinates should be left unchanged
     * @param opts  the options string (e.g. {@code "ep"}).
     */
    public static boolean partialCleanWithStereo(MoleculeGraph mg, int dim, int[] fixed, String opts) {
        // Identical to partialClean with fixed atoms apart from withStereoFromFlags.
        return new CleanerBuilder(mg)
                .of(dim)
                .withOptions(opts)
                .withFixedAtoms(fixed)
                .withStereoFromFlags()
                .build()
                .clean();
    }


    /**
     * Cleans up 2D structure using pattern matching with multiple templates.
     *
     * @param m        the molecule to clean
     * @param template an array of templates used for matching
     * @param opts     the options string (e.g. {@code "ep"}).
     */
    public static boolean partialClean(Molecule m, Molecule[] template, String opts) {
        return new CleanerBuilder(m)
                .withOptions(opts)
                .withTemplates(template)
                .build()
                .clean();
    }

    /**
     * Cleans up 2D structure using pattern matching with multiple templates.
     *
     * @param m        the molecule to clean
     * @param template an array of templates used for matching
     * @param opts     the options string (e.g. {@code "ep"}).
     * @param l        atom event listener
     */
    public static boolean partialClean(Molecule m, Molecule[] template, String opts, AtomChangeEventListener l) {
        return new CleanerBuilder(m)
                .withOptions(opts)
                .withTemplates(template)
                .with(l)
                .build()
                .clean();
    }

    static int getSequenceRowLength(String options) {
        // The default is 20 when the options are null or contain no srl followed by digits.
        String rowLength = String.valueOf(20);
        if (options != null) {
            // Only the digits directly after the first "srl" are used, unlike CleanOptions, which
            // takes everything up to the next space.
            Pattern p = Pattern.compile(".*" + SEQUENCE_ROW_LENGTH_OPTION + "([0-9]+).*");
            Matcher matcher = p.matcher(options);
            if (matcher.find()) {
                rowLength = matcher.group(1);
            }
        }
        return SrlOptionValidator.getSrlValue(rowLength);
    }

}

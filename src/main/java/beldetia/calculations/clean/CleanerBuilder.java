/*
 * Gathers cleaning settings through chained setters, and build picks a cleaner by dimension.
 * Dimension 0 only sets the dimension; 3 uses Cleaner3D with the options and progress monitor. For
 * 2, TemplateBasedCleaner2D is used when fixed atoms, templates or a template map are set, and
 * Cleaner2D otherwise. A SelectionMolecule gets "2" appended to its 2D options. buildAndExecute
 * builds on the calling thread and runs clean on the executor.
 */
package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Builder for creating the appropriate {@link beldetia.calculations.clean.CleanerFunction} with the given parameters.
 */
public class CleanerBuilder {

    /**
     * Never null: withOptions ignores null or blank strings and keeps the previous value.
     */
    private String options = "";

    private AtomChangeEventListener listener;
    private Molecule[] templates;
    MoleculeGraph template;
    private int[] map;
    private int[] atomIndices;

    private final MoleculeGraph moleculeGraph;
    /**
     * Default 2; the of method accepts only 0, 2 or 3.
     */
    private int dimension = 2;
    private boolean useStereoFromFlags;

    private MProgressMonitor progressMonitor;


    public CleanerBuilder(MoleculeGraph moleculeGraph) {
        Objects.requireNonNull(moleculeGraph, "Molecule graph cannot be null");
        this.moleculeGraph = moleculeGraph;
    }

    public CleanerBuilder with(MProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
        return this;
    }

    /**
     * Set a listener which will get notifications about atom changes.
     *
     * @param listener the listener to set
     * @return this builder
     */
    public CleanerBuilder with(AtomChangeEventListener listener) {
        this.listener = listener;
        return this;
    }

    public CleanerBuilder of(int dimension) {
        if (dimension != 0 && dimension != 2 && dimension != 3) {
            throw new IllegalArgumentException("Invalid dimension");
        }
        this.dimension = dimension;
        return this;
    }

    public CleanerBuilder withOptions(String options) {
        if (options != null && !options.isBlank()) {
            this.options = options;
        }
        return this;
    }

    /**
     * 2D stereo {@link beldetia.struc.MolAtom#getFlags() atom flags} will be used (as opposed to atom coordinates)
     *
     * @return this builder
     */
    public CleanerBuilder withStereoFromFlags() {
        this.useStereoFromFlags = true;
        return this;
    }

    /**
     * Clears neither the fixed atoms nor the templates, and both take precedence over the map. A
     * null map leaves this template unused.
     */
    public CleanerBuilder withTemplate(MoleculeGraph template, int[] map) {
        this.template = template;
        this.map = map;
        return this;
    }

    public CleanerBuilder withTemplates(Molecule[] templates) {
        this.templates = templates;
        this.map = null;
        this.atomIndices = null;

        return this;
    }

    /**
     * withFixedAtoms and withTemplates each clear the other's setting and the map, so the later
     * call wins. The template graph is not cleared.
     */
    public CleanerBuilder withFixedAtoms(int[] atomIndices) {
        this.atomIndices = atomIndices;
        this.templates = null;
        this.map = null;
        return this;
    }

    /**
     * The Future yields clean's result; a null executor is rejected.
     */
    public Future<Boolean> buildAndExecute(ExecutorService executorService) {
        if (executorService == null) {
            throw new IllegalArgumentException("Only for threaded execution.");
        }
        CleanerFunction function = build();
        Callable<Boolean> callable = function::clean;
        return executorService.submit(callable);
    }

    public CleanerFunction build() {
        final CleanerFunction function;
        switch (dimension) {
            case 0:
                function = new Cleaner0D(this.moleculeGraph);
                break;
            case 2:
                // orElse constructs a Cleaner2D even when a template-based cleaner is returned;
                // that Cleaner2D is then discarded.
                function = this.buildTemplateBased2D().orElse(this.buildComplete2D());
                break;
            case 3:
                function = this.build3D();
                break;
            default:
                throw new IllegalStateException("Invalid dimension: " + dimension);
        }
        return function;
    }

    private Optional<CleanerFunction> buildTemplateBased2D() {
        TemplateBasedCleaner2D cleaner = null;
        // Checked in the order fixed atoms, templates, map; the first one that is set picks the
        // constructor.
        if (atomIndices != null) {
            cleaner = new TemplateBasedCleaner2D(this.moleculeGraph, atomIndices);
        } else if (templates != null) {
            cleaner = new TemplateBasedCleaner2D(this.moleculeGraph, templates);
        } else if (map != null) {
            cleaner = new TemplateBasedCleaner2D(this.moleculeGraph, template, map);
        }
        if (cleaner == null) {
            return Optional.empty();
        }
        String extendedOptions = moleculeGraph instanceof SelectionMolecule ? options + "2" : options;
        cleaner.setOptions(extendedOptions);
        // The template-based cleaner always uses stereo flags, whatever withStereoFromFlags was.
        // It is the only cleaner that receives the listener.
        cleaner.setUseStereoFromFlags();
        cleaner.setAtomChangeEventListener(listener);
        return Optional.of(cleaner);
    }

    private CleanerFunction buildComplete2D() {
        final Cleaner2D cleaner = new Cleaner2D(this.moleculeGraph);
        String extendedOptions = moleculeGraph instanceof SelectionMolecule ? options + "2" : options;
        cleaner.setOptions(extendedOptions);
        if (useStereoFromFlags) {
            cleaner.setUseStereoFromFlags();
        }
        return cleaner;
    }

    private CleanerFunction build3D() {
        final Cleaner3D cleaner = new Cleaner3D(this.moleculeGraph);
        // 3D options get no "2" suffix, and templates, fixed atoms and the listener are not used.
        cleaner.setOptions(this.options);
        cleaner.setProgressMonitor(this.progressMonitor);
        return cleaner;
    }
}

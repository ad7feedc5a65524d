package beldetia.checkers.runner;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.marvin.sketch.swing.modules.checker.result.CheckerResultWrapper;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * SketchCheckerRunner is part of the {@link beldetia.checkers Checkers API},
 * which performs {@link StructureChecker StructureChecker} operations on
 * Marvin Beans {@link Molecule Molecule}s.
 *
 * This is a {@link beldetia.marvin.sketch.swing sketcher} specific
 * implementation of the checker runner. This is suitable to be used
 * in {@link beldetia.marvin.sketch.swing.modules.checker sketcher's Checkers module},
 * which uses an auxiliary Marvin Beans molecule during the checkers calculation.
 *
 */
@PublicApi
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
public final class SketchCheckerRunner extends BasicCheckerRunner {

    /**
     * The checkers run on this copy; the caller's molecule stays in the inherited molecule field
     * and is what results are converted back onto.
     */
    private Molecule clonedMolecule;

    /**
     * Passed to each result's convert call so it can translate clone objects to originals. Keys
     * are the names the converter looks up, so renaming one silently breaks the mapping.
     */
    private final Map<String, Map<?, ?>> convertData = new HashMap<>();
    /**
     * Identity maps, because distinct atoms, bonds or sgroups may compare equal; keys are clone
     * objects and values are the matching originals.
     */
    private final Map<MolAtom, MolAtom> atomMap = new IdentityHashMap<>();
    private final Map<MolBond, MolBond> bondMap = new IdentityHashMap<>();
    private final Map<Sgroup, Sgroup> sgroupMap = new IdentityHashMap<>();

    /**
     * Create a new instance of {@link SketchCheckerRunner} with the {@link ConfigurationReader}.
     *
     * @param configurationReader {@link ConfigurationReader}
     */
    public SketchCheckerRunner(ConfigurationReader configurationReader) {
        super(configurationReader);
        // Configuration errors are ignored here so that a bad checker configuration does not stop
        // the sketcher.
        this.setIgnoreConfigurationErrors(true);

        // The same map instances are registered once and only cleared and refilled later, so these
        // entries stay valid across setMolecule calls.
        this.convertData.put("atomAtomMap", this.atomMap);
        this.convertData.put("bondBondMap", this.bondMap);
        this.convertData.put("sgroupSgroupMap", this.sgroupMap);
    }

    /**
     * Sets Marvin Beans {@link Molecule Molecule} for {@link SketchCheckerRunner SketchCheckerRunner}
     * and makes a clone. The processed and cloned molecules atoms, bonds, sgroups
     * will keep the indexes what the original molecules will have.
     *
     * @param mol Marvin Beans {@link Molecule @Molecule}, can't be null
     */
    @Override
    public void setMolecule(Molecule mol) {
        // The parent must store the original first, because the mapping below reads it through
        // this.molecule.
        super.setMolecule(mol);
        cloneAndMapSketchMolecule(mol);
    }

    /**
     * Checkers see the clone, never the sketch molecule, so a check cannot alter what the user is
     * editing.
     */
    protected Molecule getMolecule() {
        return this.clonedMolecule;
    }

    private void cloneAndMapSketchMolecule(Molecule mol) {
        this.clonedMolecule = mol.clone();
        // The maps are cleared so that no entry from a previous molecule can match an object of
        // the new clone.
        this.atomMap.clear();
        this.bondMap.clear();
        this.sgroupMap.clear();

        // Counts come from the graph union so that atoms and bonds of every fragment are mapped.
        // This relies on the clone keeping the original's index order, as the class comment
        // states.
        MoleculeGraph graphUnion = mol.getGraphUnion();
        for (int i = 0; i < graphUnion.getAtomCount(); i++) {
            this.atomMap.put(this.clonedMolecule.getAtom(i), this.molecule.getAtom(i));
        }
        for (int i = 0; i < graphUnion.getBondCount(); i++) {
            this.bondMap.put(this.clonedMolecule.getBond(i), this.molecule.getBond(i));
        }
        // Sgroups are counted on the clone, and the original is assumed to hold the same number.
        for (int i = 0; i < this.clonedMolecule.getSgroupCount(); i++) {
            this.sgroupMap.put(this.clonedMolecule.getSgroup(i), this.molecule.getSgroup(i));
        }
    }

    /**
     * This rewrites the result so that its atoms, bonds and sgroups refer to the original molecule
     * rather than the clone.
     */
    protected void convertResult(StructureCheckerResult result) {
        result.convert(this.molecule, this.convertData);
    }

    /**
     * Finds the {@link StructureFixer Fixers} for the given result. If the {@link StructureCheckerResult StructureCheckerResult}
     * is a {@link CheckerResultWrapper CheckerResultWrapper}, then it gets the wrapped
     * result and continues the processing with that result.
     *
     * @param result {@link StructureCheckerResult StructureCheckerResult}, can't be null
     * @return {@link List List} of {@link StructureFixer Fixers}.
     */
    @Override
    public List<StructureFixer> getFixers(StructureCheckerResult result) {
        // A wrapped result is unwrapped, because fixers are looked up for the underlying checker
        // result.
        return super.getFixers(result instanceof CheckerResultWrapper
                ? ((CheckerResultWrapper) result).getResult()
                : result);
    }
}

/*
 * Wraps a structure checker result together with a runner and two pieces of per-entry state: a
 * selected index and a highlighted flag. Every StructureCheckerResult getter and setter forwards
 * to the wrapped result, so setting the molecule, atoms or bonds through the wrapper changes that
 * shared result object. Only convert is refused, and it throws. The runner is kept, and the
 * constructor uses it once to choose the starting selected index.
 */
package beldetia.marvin.sketch.swing.modules.checker.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class CheckerResultWrapper implements StructureCheckerResult {

    private final StructureCheckerResult result;
    private final CheckerRunner runner;
    /**
     * -1 means nothing is selected; the constructor moves it to 0 when the runner reports fixers
     * for the result.
     */
    private int selectedIndex = -1;
    private boolean highlighted = false;

    public CheckerResultWrapper(CheckerRunner runner, StructureCheckerResult result) {
        this.runner = runner;
        this.result = result;

        // The runner is asked once for this result's fixers. With one or more, index 0 is
        // preselected; with none, the index stays -1. Later changes to the runner's fixers do not
        // update it. The runner must not be null.
        if (runner.getFixers(result).size() > 0) {
            this.selectedIndex = 0;
        }
    }

    @Override
    public StructureChecker getSource() {
        return result.getSource();
    }

    @Override
    public String getDescription() {
        return result.getDescription();
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        return result.getErrorType();
    }

    @Override
    public Molecule getMolecule() {
        return result.getMolecule();
    }

    @Override
    public void setMolecule(Molecule molecule) {
        result.setMolecule(molecule);
    }

    @Override
    public List<MolAtom> getAtoms() {
        return result.getAtoms();
    }

    @Override
    public void setAtoms(List<MolAtom> atoms) {
        result.setAtoms(atoms);
    }

    @Override
    public List<MolBond> getBonds() {
        return result.getBonds();
    }

    @Override
    public void setBonds(List<MolBond> bonds) {
        result.setBonds(bonds);
    }

    @Override
    public String getName() {
        return result.getName();
    }

    @Override
    public String getLocalMenuName() {
        return result.getLocalMenuName();
    }

    @Override
    public String getHelpText() {
        return result.getHelpText();
    }

    @Override
    public Icon getIcon() {
        return result.getIcon();
    }

    @Override
    public void convert(Molecule molecule, Map<String, Map<?, ?>> convertData) {
        // Always throws, so code that converts results must not be handed a wrapper. The wrapped
        // result is available through getResult.
        throw new UnsupportedOperationException("CheckerResultWrapper doesn't support convert mechanism");
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * No range check is made: any int is stored, including values past the number of fixers.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
    
    public StructureCheckerResult getResult() {
        return result;
    }

    public CheckerRunner getRunner() {
        return runner;
    }
}

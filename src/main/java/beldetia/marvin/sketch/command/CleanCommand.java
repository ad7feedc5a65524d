package beldetia.marvin.sketch.command;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.actions.structure.parameters.CleanCommandParameters;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Cleans the sketched structure in 2D or 3D. When the parameters ask for it and atoms are
 * selected, only the selected atoms move; the others stay fixed.
 */
public class CleanCommand extends DefaultRunnableSketchCommand {

    private final CleanCommandParameters parameters;
    private final boolean automaticReactionCalculation;

    public CleanCommand(CleanCommandParameters parameters, boolean automaticReactionCalculation) {
        this.parameters = parameters;
        this.automaticReactionCalculation = automaticReactionCalculation;
    }

    @Override
    public void execute(EditorContext context) {
        MolEditor editor = context.getEditor();
        Molecule mol = editor.getMol();
        if (mol == null || mol.isEmpty()) {
            return;
        }
        synchronized (mol.getLock()) {
            MoleculeGraph sel = context.getSelection().getMainMoleculeGraph();
            if (parameters.isSelectionOnly() && sel != null && sel.getAtomCount() > 0
                    && sel.getAtomCount() < mol.getAtomCount()) {
                List<Integer> fixed = new ArrayList<>();
                for (int i = 0; i < mol.getAtomCount(); i++) {
                    if (!sel.contains(mol.getAtom(i))) {
                        fixed.add(i);
                    }
                }
                Cleaner.partialClean(mol, parameters.getDim(), fixed.stream().mapToInt(Integer::intValue).toArray(),
                        parameters.getOptions());
            } else {
                Cleaner.clean(mol, parameters.getDim(), parameters.getOptions());
            }
            ReactionEditUtils.fixReaction(mol, automaticReactionCalculation, editor);
        }
        doHistorize(context);
    }
}

/*
 * Brings the document's analysis boxes back into line with the current molecules, pairing each box
 * with a molecule through the ID property that addBox wrote. A box whose molecule still matches is
 * refreshed, and that molecule is crossed off the list. A box with no match is removed from the
 * document. Any molecule left over gets a new box, unless every remaining molecule is empty. For
 * example, with boxes X and Y and molecules A, B and C, where only X carries A's ID, X is updated,
 * Y is removed, and B and C each get a new box.
 */
package beldetia.marvin.sketch.command.analysis;

import beldetia.marvin.paint.internal.properties.NonVisiblePropertyKey;
import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MAnalysisBox;

import java.util.List;

public class UpdateAnalysisBoxCommand extends AbstractAnalysisBoxCommand {
    public UpdateAnalysisBoxCommand(String termSettings) {
        super(termSettings, null);
    }

    @Override
    public void execute(EditorContext context) {
        if (context == null) {
            return;
        }

        List<Molecule> molecules = getMolecules(context);
        MDocument doc = context.getDocument();
        List<MAnalysisBox> boxes = getBoxes(doc);
        // When molecules exist but no box does, nothing is created, so this command only refreshes
        // existing boxes and never starts from an empty document. When there are no molecules and
        // no boxes, the code falls through and ends at the emptiness check below.
        if (!molecules.isEmpty() && boxes.isEmpty()) {
            return;
        }

        // The loop runs over the list returned by getBoxes, so removing a box from the document
        // does not disturb it.
        for (MAnalysisBox box : boxes) {
            boolean found = findMolecule(box, molecules);
            if (found) {
                // findMolecule returned true, so a molecule with the same ID exists and get()
                // finds it. Removing it keeps the molecule from getting a second box below.
                molecules.remove(molecules.stream()
                        .filter(src -> equalsId(box.getMolecule(), src))
                        .findFirst()
                        .get());
                updateContentAndPosition(box, context);
            } else {
                doc.removeObject(box);
            }
        }

        if (allMoleculesAreEmpty(molecules)) {
            return;
        }

        for (Molecule m : molecules) {
            MAnalysisBox b = addBox(m, doc);
            updateContentAndPosition(b, context);
        }
    }

    private boolean findMolecule(MAnalysisBox box, List<Molecule> molecules) {
        return findMolecule(box.getMolecule(), molecules);
    }

    private boolean findMolecule(Molecule m, List<Molecule> molecules) {
        for (Molecule src : molecules) {
            // A box whose molecule is empty never matches, so it is removed from the document in
            // execute.
            if (!m.isEmpty() && equalsId(m, src)) {
                return true;
            }
        }
        return false;
    }

    private boolean equalsId(Molecule target, Molecule src) {
        String targetId = getId(target);
        // A molecule with no ID property never matches, even when compared with another molecule
        // that also has no ID.
        return targetId != null && targetId.equals(getId(src));
    }

    private String getId(Molecule m) {
        return (String) m.getPropertyObject(
                NonVisiblePropertyKey.GRAPHICAL_PROPERTY_MOLECULE_ID.toString()
        );
    }

    private boolean allMoleculesAreEmpty(List<Molecule> molecules) {
        if (molecules.isEmpty()) {
            return true;
        }
        return molecules.stream().allMatch(Molecule::isEmpty);
    }
}

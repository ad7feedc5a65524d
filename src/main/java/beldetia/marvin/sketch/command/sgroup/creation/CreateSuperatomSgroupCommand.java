/*
 * Turns the selection into a superatom S-group labelled with arg. Each selected atom is attached
 * to the S-group, which is also connected to every document object holding that atom, except
 * chemical structures and molecule movies. Attachment points are computed only after all atoms are
 * in. The document is found from the first selected atom, so the selection must not be empty.
 */
package beldetia.marvin.sketch.command.sgroup.creation;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.struc.MDocument;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MMoleculeMovie;
import beldetia.struc.sgroup.SuperatomSgroup;

public class CreateSuperatomSgroupCommand extends AbstractSgroupCreationCommand{
    
    private final String arg;

    public CreateSuperatomSgroupCommand(String arg) {
        this.arg = arg;
    }

    @Override
    boolean executeSpecificCommand(EditorContext context) {
        MoleculeGraph sel = context.getSelection().getMainMoleculeGraph();
        Molecule molecule = (Molecule) sel.getAtom(0).getParent();
        MDocument doc = MDocumentUtil.getDocumentOfAtom(sel.getAtom(0));
        SuperatomSgroup sg = new SuperatomSgroup(molecule);
        SgroupUtilShadow.addToSgroupHierarchy(molecule, sg, null, context);
        SgroupUtilShadow.addSuperAtomLabel(arg, sg);
        for (int i = 0; i < sel.getAtomCount(); i++) {
            MolAtom a = sel.getAtom(i);
            molecule.setSgroupParent(a, sg, true);
            // This is a workaround for the calculation of the attachment points 
            // problem is when atoms belong to a molecule, but are deselected 
            // the attachments cannot be calculated
            addSGroupToMobjects(doc, a, sg);
        }
        // Attachment points are calculated once, after every atom and containing object has been
        // linked to the S-group.
        sg.calculateAttachmentPoints();
        return true;
    }

    private void addSGroupToMobjects(MDocument doc, MolAtom a, SuperatomSgroup sg) {
        for (int i = 0; i < doc.getObjectCount(); i++) {
            MObject mo = doc.getObject(i);
            // Each atom is checked against every document object, so the work grows with atoms
            // times objects. An object holding several selected atoms is connected once per atom.
            if (!(mo instanceof MChemicalStruct) && !(mo instanceof MMoleculeMovie) && mo.containsAtom(a)) {
                mo.connectToSgroupOfAtom(sg, a);
            }
        }
    }
}

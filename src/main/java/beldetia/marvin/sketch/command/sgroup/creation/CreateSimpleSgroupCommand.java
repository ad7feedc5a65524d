/*
 * Creates an S-group whose type is derived from cmd. Before that, the selection is widened to
 * whole fragments for MER and MONOMER, extended to a subgraph for GENERIC, and left unchanged for
 * other commands. Every selected atom joins the S-group, brackets are drawn in style type, and
 * arg's last character sets the charge location.
 */
package beldetia.marvin.sketch.command.sgroup.creation;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.sgroup.SgroupBracketGenerator;

import com.beldetia.marvin.editor.sgroup.creation.SgroupCreationConstants;
import com.beldetia.marvin.editor.sgroup.utils.SgroupTypeExchanger;
import com.beldetia.marvin.editor.sgroup.utils.SgroupUpdate;
import com.beldetia.marvin.editor.sgroup.utils.SgroupValidate;

public class CreateSimpleSgroupCommand extends AbstractSgroupCreationCommand{

    private final String arg;
    private final int cmd;
    private final int type;

    public CreateSimpleSgroupCommand(String arg, int cmd, int type) {
        this.arg = arg;
        this.cmd = cmd;
        this.type = type;
    }
    
    @Override
    boolean executeSpecificCommand(EditorContext context) {

        MSelectionDocument selection = context.getSelection();
        MoleculeGraph selGraph = selection.getMainMoleculeGraph();
        // The selection must contain at least one atom; its parent molecule owns the new S-group.
        Molecule molecule = (Molecule) selGraph.getAtom(0).getParent();
        if (cmd == SgroupCreationConstants.SGROUP_CREATE_MER || cmd == SgroupCreationConstants.SGROUP_CREATE_MONOMER) {
            //Make sure, that the full fragments are selected.
            SgroupUpdate.extendSgroupSelectionToWholeFragments(selGraph, selection, molecule);
        } else if (cmd == SgroupCreationConstants.SGROUP_CREATE_GENERIC) {
            SgroupUpdate.extendSgroupSelectionToSubgraph(selGraph, selection, molecule);
        }
        // cmd is converted twice: first to an S-group type number, then to the type the factory
        // accepts.
        Sgroup sg = SgroupFactory.createSgroup(molecule, SgroupTypeExchanger.getType(SgroupValidate.getSgroupType(cmd)));
        SgroupUtilShadow.addToSgroupHierarchy(molecule, sg, null, context);
        for (int i = 0; i < selGraph.getAtomCount(); i++) {
            MolAtom a = selGraph.getAtom(i);
            molecule.setSgroupParent(a, sg, true);
        }
        SgroupBracketGenerator.generateBracketCoords(sg, type, true);
        // arg must be non-empty and end in a digit, or substring or parseInt throws. For example,
        // arg "x1" sets charge location 1.
        sg.setChargeLocation(Integer.parseInt(arg.substring(arg.length() - 1)));
        return true;
    }
    
}

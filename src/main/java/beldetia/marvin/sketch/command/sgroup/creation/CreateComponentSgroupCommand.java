/*
 * Builds an S-group from the selection, with its type mapped from the int type. The selection is
 * first widened to whole fragments. The S-group is then added to the hierarchy, takes a subscript
 * and an optional charge location from arg, gets every selected atom and has its brackets
 * generated. In arg, every character but the last forms the subscript, and the last character is
 * the charge location digit.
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

import com.beldetia.marvin.editor.sgroup.utils.SgroupTypeExchanger;
import com.beldetia.marvin.editor.sgroup.utils.SgroupUpdate;

public class CreateComponentSgroupCommand extends AbstractSgroupCreationCommand {

    private final String arg;
    private final int type;
    private final boolean hasCharge;
    private final int bracketType;

    public CreateComponentSgroupCommand(int type, String arg, boolean hasCharge, int bracketType) {
        this.type = type;
        this.arg = arg;
        this.hasCharge = hasCharge;
        this.bracketType = bracketType;
    }

    @Override
    boolean executeSpecificCommand(EditorContext context) {
        // Example: arg "n2" gives the subscript "n", and, with hasCharge, charge location 2. When
        // hasCharge is set, arg must be non-empty and end in a digit, or substring or parseInt
        // throws.
        int length = arg.length();
        MSelectionDocument selection = context.getSelection();
        MoleculeGraph selGraph = selection.getMainMoleculeGraph();
        // The selection must hold at least one atom; the first atom's parent molecule receives the
        // S-group.
        Molecule molecule = (Molecule) selGraph.getAtom(0).getParent();
        //Make sure, that the full fragments are selected.
        SgroupUpdate.extendSgroupSelectionToWholeFragments(selGraph, selection, molecule);
        Sgroup sg = SgroupFactory.createSgroup(molecule, SgroupTypeExchanger.getType(type));
        SgroupUtilShadow.addToSgroupHierarchy(molecule, sg, null, context);
        if (length > 0) {
            // The last character is dropped from the subscript even when hasCharge is false.
            sg.setSubscript(arg.substring(0, length - 1));
        }
        if (hasCharge) {
            sg.setChargeLocation(Integer.parseInt(arg.substring(length - 1, length)));
        }
        // The atom count is read after the fragment widening, so atoms added by the widening join
        // the S-group too.
        for (int i = 0; i < selGraph.getAtomCount(); i++) {
            MolAtom a = selGraph.getAtom(i);
            molecule.setSgroupParent(a, sg, true);
        }
        SgroupBracketGenerator.generateBracketCoords(sg, bracketType, true);
        return true;
    }
}

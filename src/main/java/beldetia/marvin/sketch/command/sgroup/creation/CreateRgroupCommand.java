/*
 * Turns the selection into a new R-group definition. The selection is widened to whole fragments,
 * and an R-group number is parsed from arg and put on a new atom of atomic number 134 inside a
 * one-atom molecule. changeSelection then replaces the selected atoms with that R-group. The
 * command clears the inherited isChemicalChange flag before reporting success.
 */
package beldetia.marvin.sketch.command.sgroup.creation;

import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.util.ValenceUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.SelectionMolecule;

public class CreateRgroupCommand extends AbstractSgroupCreationCommand{
    
    private final String arg;

    public CreateRgroupCommand(String arg) {
        this.arg = arg;
    }

    @Override
    boolean executeSpecificCommand(EditorContext context) {
        MoleculeGraph sel = context.getSelection().getMainMoleculeGraph();
        Molecule molecule = (Molecule) sel.getAtom(0).getParent();

        //Make sure, that the full fragments are selected.
        extendMolGraph(sel, molecule);

        MolAtom a = new MolAtom(134);
        // "R" gives id 0, "R3" gives 3 and "5" gives 5; any other text makes parseInt throw
        // NumberFormatException.
        int rgid = 0;
        if (!arg.equals("R")) {
            String s = arg.startsWith("R") ? arg.substring(1) : arg;
            rgid = Integer.parseInt(s);
        }
        a.setRgroup(rgid);

        Molecule m = MoleculeDrawingUtil.createMolFromAtom(a);
        changeSelection(m, context);

        isChemicalChange = false;
        return true;
    }

    //Fetches the full fragements into the selected MoleculeGraph
    private void extendMolGraph(MoleculeGraph molGraph, Molecule molecule) {
        MoleculeGraph umol = molecule.getGraphUnion();
        for (int i = 0; i < molGraph.getAtomCount(); i++) {
            // The loop bound is read again on each pass, so atoms that findFrag adds to molGraph
            // are also visited.
            umol.findFrag(umol.indexOf(molGraph.getAtom(i)), 1, molGraph);
        }
    }

    /**
     * Replaces the selected atoms with a new R-group definition, turning the
     * contained molecule into an RgMolecule first if it is not one yet.
     *
     * @param m molecule holding the R-group atom
     * @param context the editor context
     */
    private void changeSelection(Molecule m, EditorContext context) {
        ValenceUtil.setValenceCheckIfEnabled(m);
        MolAtom aa = m.getAtom(0);
        RgMolecule rgmol = null;
        Molecule mol = context.getContainedMolecule();
        if (mol instanceof RgMolecule) {
            rgmol = (RgMolecule) mol;
        }
        SelectionMolecule sel = (SelectionMolecule) context.getSelection().getMainMoleculeGraph();
        // The selection takes the absolute stereo flag of the root when the root contains it,
        // otherwise that of an R-group member containing it; if several members match, the last
        // one wins.
        if (rgmol != null) {
            if (rgmol.getRoot().contains(sel)) {
                sel.setAbsStereo(rgmol.isAbsStereo());
            } else {
                int n = rgmol.getRgroupCount();
                for (int i = 0; i < n; ++i) {
                    int k = rgmol.getRgroupMemberCount(i);
                    for (int j = 0; j < k; ++j) {
                        if (rgmol.getRgroupMember(i, j).contains(sel)) {
                            sel.setAbsStereo(rgmol.getRgroupMember(i, j).isAbsStereo());
                        }
                    }
                }
            }
        }

        // A plain molecule is wrapped as the root of a new RgMolecule, which becomes the
        // document's main graph before the replacement.
        if (rgmol == null) {
            rgmol = new RgMolecule();
            rgmol.setRoot(mol);
            context.getDocument().setMainMoleculeGraph(rgmol);
            mol = rgmol;
        }

        // The R-group id comes from the atom built from arg.
        rgmol.replaceAtomsWithNewRgroup(sel, aa.getRgroup());
    }
}

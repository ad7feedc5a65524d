/*
 * Builds a repeating-unit S-group from the selection. arg supplies a three-character connectivity
 * and a subscript. For the MER and MONOMER commands, arg's last character also gives the charge
 * location. Every selected atom is attached, star atoms are added and a subtype is derived from
 * cmd. For LSRU and RSRU, the brackets are merged when the selection's left and right edges each
 * cross exactly two bonds. Bracket coordinates are then generated with type.
 */
package beldetia.marvin.sketch.command.sgroup.creation;

import beldetia.core.util.GeomUtil;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupBracketGenerator;

import com.beldetia.marvin.editor.sgroup.creation.SgroupCreationConstants;
import com.beldetia.marvin.editor.sgroup.utils.SgroupValidate;

public class CreatePolymerSgroupCommand extends AbstractSgroupCreationCommand {

    private final String arg;
    private final int type;
    private final int cmd;

    public CreatePolymerSgroupCommand(String arg, int cmd, int type) {
        this.arg = arg;
        this.cmd = cmd;
        this.type = type;
    }

    @Override
    boolean executeSpecificCommand(EditorContext context) {
        // Example: for MER, arg "abcn3" gives connectivity "abc", subscript "n" and charge
        // location 3. arg must have at least three characters, and at least four for MER or
        // MONOMER, or substring throws.
        int lenght = arg.length();

        MoleculeGraph selGraph = context.getSelection().getMainMoleculeGraph();
        Molecule molecule = (Molecule) selGraph.getAtom(0).getParent();
        String connectivity = arg.substring(0, 3);
        RepeatingUnitSgroup sg = new RepeatingUnitSgroup(molecule, connectivity, SgroupValidate.getSgroupType(cmd));
        SgroupUtilShadow.addToSgroupHierarchy(molecule, sg, null, context);
        // for commands 28 and 30 the last character of arg is the charge location
        if (cmd == SgroupCreationConstants.SGROUP_CREATE_MER || cmd == SgroupCreationConstants.SGROUP_CREATE_MONOMER) {
            sg.setSubscript(arg.substring(3, lenght - 1));
        } else {
            sg.setSubscript(arg.substring(3));
        }
        for (int i = 0; i < selGraph.getAtomCount(); i++) {
            MolAtom a = selGraph.getAtom(i);
            molecule.setSgroupParent(a, sg, true);
        }

        // Star atoms are added only after all selected atoms have joined the S-group.
        sg.addStarAtoms();

        // Alternating copolymer maps to 1, random to 2 and block to 3; any other command maps to
        // 0.
        sg.setSubType(getSgroupSubType(cmd));
        if (cmd == SgroupCreationConstants.SGROUP_CREATE_LSRU || cmd == SgroupCreationConstants.SGROUP_CREATE_RSRU) {

            double[] rectangle = getRectangleOfSelection(selGraph);
            if (rectangle != null) {
                // The head is the set of crossing bonds cut by the vertical line at the
                // selection's minimum x, and the tail is the set cut at its maximum x, each line
                // spanning min y to max y.
                final MolBond[] head = GeomUtil.getCrossingBonds(sg.findCrossingBonds(), new DPoint3(rectangle[0], rectangle[1], 0), new DPoint3(rectangle[0], rectangle[3], 0), true);
                final MolBond[] tail = GeomUtil.getCrossingBonds(sg.findCrossingBonds(), new DPoint3(rectangle[2], rectangle[1], 0), new DPoint3(rectangle[2], rectangle[3], 0), true);
                // Merging happens only when each side cuts exactly two bonds; otherwise the
                // brackets stay as they are.
                if (head.length == 2 && tail.length == 2) {
                    sg.mergeBrackets(head[0], head[1]);
                    sg.mergeBrackets(tail[0], tail[1]);
                }
            }
        }
        // Bracket coordinates are generated after any merge, so they reflect the merged brackets;
        // the charge location is set after them.
        SgroupBracketGenerator.generateBracketCoords(sg, type, true);
        if (cmd == SgroupCreationConstants.SGROUP_CREATE_MER || cmd == SgroupCreationConstants.SGROUP_CREATE_MONOMER) {
            sg.setChargeLocation(Integer.parseInt(arg.substring(lenght - 1, lenght)));
        }
        return true;
    }

    private int getSgroupSubType(int cmd) {
        switch (cmd) {
            case SgroupCreationConstants.SGROUP_CREATE_ALTERNATING_COPOLYMER:
                return 1;
            case SgroupCreationConstants.SGROUP_CREATE_BLOCK_COPOLYMER:
                return 3;
            case SgroupCreationConstants.SGROUP_CREATE_RANDOM_COPOLYMER:
                return 2;
            default:
        }
        return 0;
    }

    /**
     * Returns {min x, min y, max x, max y} over the atom locations, ignoring z. Example: atoms at
     * (0,0), (2,1) and (1,-1) give {0, -1, 2, 1}.
     */
    private double[] getRectangleOfSelection(MoleculeGraph selGraph) {
        DPoint3 minP = null;
        DPoint3 maxP = null;
        for (MolAtom atom : selGraph.getAtomArray()) {
            DPoint3 atomLocation = atom.getLocation();
            // The first atom seeds both corners with copies, so later updates never alter an
            // atom's own location.
            if (minP == null) {
                minP = new DPoint3(atomLocation.x, atomLocation.y, atomLocation.z);
            }
            if (minP.x > atomLocation.x) {
                minP.x = atomLocation.x;
            }
            if (minP.y > atomLocation.y) {
                minP.y = atomLocation.y;
            }

            if (maxP == null) {
                maxP = new DPoint3(atomLocation.x, atomLocation.y, atomLocation.z);
            }
            if (maxP.x < atomLocation.x) {
                maxP.x = atomLocation.x;
            }
            if (maxP.y < atomLocation.y) {
                maxP.y = atomLocation.y;
            }
        }

        return new double[]{minP.x, minP.y, maxP.x, maxP.y};
    }

}

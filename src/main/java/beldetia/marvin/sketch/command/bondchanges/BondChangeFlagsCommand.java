package beldetia.marvin.sketch.command.bondchanges;

import beldetia.marvin.paint.internal.util.sgroup.SgroupBondUtil;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.modules.BondUtil;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.marvin.util.ValenceUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

/**
 * Sets bond flags for a given bond.
 *
 * @see BondUtil
 *
 */
public class BondChangeFlagsCommand extends DefaultRunnableSketchCommand{
    
    private final MolBond bond;
    private final int value;
    private final boolean doHistorization;

    public BondChangeFlagsCommand(MolBond bond, int value, boolean doHistorization) {
        this.bond = bond;
        this.value = value;
        this.doHistorization = doHistorization;
    }

    /**
     * The bond may be null when there is no selected bond.
     */
    @Override
    public void execute(EditorContext editorContext) {
        Molecule mol = editorContext.getContainedMolecule();
        // When the bond is not in the contained molecule, the edit works on the piece instead; a
        // null bond keeps the contained molecule and nothing is changed.
        if (bond != null && mol.indexOf(bond) == -1) {
            // bond is not in molecule, so selection is in the piece
            mol = editorContext.getPiece();
        }
        // Valence setup, flag change and valence check all run under the molecule lock so no other
        // edit sees a half-updated state.
        synchronized (mol.getLock()) {
            MoleculeGraph umol = mol.getGraphUnion();
            ValenceUtil.setValenceCheckIfEnabled(umol);

            // A bond already holding the value, or one registered as an S-group bond, is left
            // alone and no history entry is made.
            if (bond != null
                && bond.getFlags() != value     // setBondFlags() won't change it
                && !SgroupBondUtil.isBondRegisteredAsSgroupBond(bond)) {

                // Ungrouping comes before the flag change so the new flags are not set on a bond
                // still inside the S-group.
                SgroupUtilShadow.ungroupSgroupOf(bond, editorContext);  // if necessary
                BondUtil.setBondFlags(bond, value, editorContext);
                mol.valenceCheck();

                if (doHistorization)
                    doHistorize(editorContext);
            }
        }
    }
}

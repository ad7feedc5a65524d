package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.tool.BondSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.uif.action.manager.EnumeratedAction2;
import beldetia.struc.MolBond;
import beldetia.struc.StereoConstants;

/**
 * Switches the sketcher to drawing bonds of one type ("bond.single", "bond.double", ...).
 */
public class BondAction extends AbstractSketchModeAction implements EnumeratedAction2<BondAction.Type> {

    private static final long serialVersionUID = 1L;

    /**
     * The bond types, each with the flags of the bond it draws.
     */
    public enum Type {
        SINGLE(MolBond.SINGLE),
        DOUBLE(MolBond.DOUBLE),
        TRIPLE(MolBond.TRIPLE),
        AROMATIC(MolBond.AROMATIC),
        SINGLE_UP(MolBond.SINGLE | MolBond.UP),
        SINGLE_DOWN(MolBond.SINGLE | MolBond.DOWN),
        SINGLE_EITHER(MolBond.SINGLE | MolBond.WIGGLY),
        DOUBLE_CT(MolBond.DOUBLE | StereoConstants.CIS_TRANS),
        DOUBLE_CTU(MolBond.DOUBLE | StereoConstants.CTUNSPEC),
        SINGLE_OR_DOUBLE(MolBond.SINGLE_OR_DOUBLE),
        SINGLE_OR_AROMATIC(MolBond.SINGLE_OR_AROMATIC),
        DOUBLE_OR_AROMATIC(MolBond.DOUBLE_OR_AROMATIC),
        ANY(MolBond.ANY),
        COORD(MolBond.COORDINATION);

        private final int flags;

        Type(int flags) {
            this.flags = flags;
        }

        public int getFlags() {
            return flags;
        }
    }

    private Type type = Type.SINGLE;

    @Override
    public Class<Type> getType() {
        return Type.class;
    }

    @Override
    public void setValue(Type value) {
        this.type = value;
    }

    @Override
    protected EditorTool createSketchMode() {
        return new BondSM(getEditor(), getPanel(), BondSM.createBond(type.getFlags()));
    }
}

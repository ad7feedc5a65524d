package beldetia.marvin.sketch.tool;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;

import java.awt.event.MouseEvent;

/**
 * Tool that places a template structure (a template, an abbreviated group, a copied fragment):
 * the structure floats with the pointer and a click joins a copy of it to the molecule where it
 * touches atoms of the molecule.
 */
public class MoleculeSM extends SketchMode {

    private final Molecule template;
    private DPoint3 origin;

    /**
     * @param e the editor
     * @param owner the panel of the tool
     * @param template the placed structure
     * @param origin where the structure is placed first, or null for where it is
     */
    public MoleculeSM(MolEditor e, ToolOwner owner, Molecule template, DPoint3 origin) {
        super(e, owner);
        this.template = template;
        this.origin = origin;
    }

    @Override
    protected TargetCollector[] getHitTargetCollectors() {
        return new TargetCollector[]{Collectors.atomCollector(), Collectors.bondCollector()};
    }

    @Override
    public boolean canPointToAtom() {
        return true;
    }

    @Override
    public boolean canPointToBond() {
        return true;
    }

    /**
     * @return the template, moved to the tool's origin when there is one
     */
    @Override
    public Molecule getMol() {
        if (origin != null && template != null) {
            template.moveTo(origin);
        }
        return template;
    }

    @Override
    public void moveTo(DPoint3 o) {
        origin = o.clone();
    }

    @Override
    public boolean containedObjectEquals(EditorTool o) {
        return o instanceof MoleculeSM && ((MoleculeSM) o).template == template;
    }

    @Override
    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        if (editor.isMoveModePersistent() || editor.getPiece() == null) {
            return 0;
        }
        return editor.putPiece() != null ? 2 : 0;
    }
}

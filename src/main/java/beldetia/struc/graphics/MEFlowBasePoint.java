package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * The tail point of an electron flow that starts from electrons of an atom: it lies at the base
 * electron (the electron container's centre for a pair), or at the atom when the container is
 * not found.
 */
@PublicApi
public class MEFlowBasePoint extends MPoint {
    private static final long serialVersionUID = 2750331006283046434L;

    private MolAtom atom;
    private int baseElectronContainerIndex = -1;
    private int baseElectronIndexInContainer;

    /**
     * Creates the base point on an atom.
     *
     * @param atom the source atom
     * @param other the other end of the flow
     */
    public MEFlowBasePoint(MolAtom atom, MPoint other) {
        super(0, 0, 0);
        this.atom = atom;
    }

    public MolAtom getAtom() {
        return atom;
    }

    public void setBaseElectronContainerIndex(int i) {
        baseElectronContainerIndex = i;
    }

    public int getBaseElectronContainerIndex() {
        return baseElectronContainerIndex;
    }

    public void setBaseElectronIndexInContainer(int i) {
        baseElectronIndexInContainer = i;
    }

    public int getBaseElectronIndexInContainer() {
        return baseElectronIndexInContainer;
    }

    @Override
    public void getLocation(DPoint3 p, CTransform3D t) {
        p.x = atom.getX();
        p.y = atom.getY();
        p.z = atom.getZ();
        if (baseElectronContainerIndex >= 0) {
            List<MElectronContainer> l = MElectronContainer.collectMElectronContainersOfAtom(atom);
            if (baseElectronContainerIndex < l.size()) {
                l.get(baseElectronContainerIndex).calcCenter(p, null);
            }
        }
        if (t != null) {
            t.transform(p);
        }
    }

    /**
     * The point follows its atom, so it is not moved by itself.
     */
    @Override
    public void transform(CTransform3D t, int options, CTransform3D trot) {
    }

    @Override
    public boolean containsAtom(MolAtom a) {
        return atom == a;
    }

    @Override
    public void replaceAtom(MolAtom orig, MolAtom a) {
        if (atom == orig) {
            atom = a;
        }
    }

    @Override
    public void finishCloning(MDocument olddoc, MDocument newdoc) {
        MoleculeGraph o = olddoc.getMainMoleculeGraph();
        MoleculeGraph n = newdoc.getMainMoleculeGraph();
        int k = o == null ? -1 : o.indexOf(atom);
        if (k >= 0 && n != null && k < n.getAtomCount()) {
            atom = n.getAtom(k);
        }
    }
}

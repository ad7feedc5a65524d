package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * A series of structures shown one after the other (for example conformers or the steps of a
 * trajectory). Its points are the atom locations of the first frame.
 */
@PublicApi
public class MMoleculeMovie extends MObject {
    private static final long serialVersionUID = 1690285131931394877L;

    private List<Molecule> frames = new ArrayList<>();

    /**
     * Creates a movie of the given frames.
     */
    public MMoleculeMovie(Molecule[] frames) {
        super(null, null, null);
        for (Molecule m : frames) {
            this.frames.add(m);
        }
    }

    private Molecule firstFrame() {
        return frames.isEmpty() ? null : frames.get(0);
    }

    @Override
    public MMoleculeMovie clone() {
        MMoleculeMovie c = (MMoleculeMovie) super.clone();
        c.frames = new ArrayList<>();
        for (Molecule m : frames) {
            c.frames.add(m.clone());
        }
        return c;
    }

    @Override
    public boolean isEmpty() {
        return frames.isEmpty();
    }

    @Override
    public boolean containsAtom(MolAtom a) {
        for (Molecule m : frames) {
            if (m.contains(a)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getPointCount() {
        Molecule m = firstFrame();
        return m == null ? 0 : m.getAtomCount();
    }

    @Override
    public MPoint getPoint(int i) {
        MolAtom a = firstFrame().getAtom(i);
        return new MPoint(a.getX(), a.getY(), a.getZ());
    }

    @Override
    public void transform(CTransform3D t, int options, CTransform3D trot) {
        for (Molecule m : frames) {
            m.transform(t);
        }
    }

    @Override
    public void calcCenter(DPoint3 c, CTransform3D trf) {
        Molecule m = firstFrame();
        DPoint3 p = m == null ? new DPoint3(0, 0, 0) : m.calcCenter();
        if (trf != null) {
            trf.transform(p);
        }
        c.x = p.x;
        c.y = p.y;
        c.z = p.z;
    }

    @Override
    public double distanceFrom(double x, double y, CTransform3D trf) {
        double d = Double.MAX_VALUE;
        for (int i = 0; i < getPointCount(); i++) {
            d = Math.min(d, getPoint(i).distanceFrom(x, y, trf));
        }
        return d;
    }
}

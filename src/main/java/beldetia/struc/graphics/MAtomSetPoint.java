package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;

import java.util.Arrays;

/**
 * A point attached to a set of atoms: it lies at their centre and follows them. One atom stands
 * for the atom, two atoms for their bond or an incipient bond.
 */
@PublicApi
public class MAtomSetPoint extends MPoint {
    private static final long serialVersionUID = -4203987745431960329L;

    private MolAtom[] atoms;

    /**
     * Creates a point at the centre of the atoms.
     */
    public MAtomSetPoint(MolAtom[] atoms) {
        super(0, 0, 0);
        this.atoms = atoms.clone();
    }

    /**
     * Returns the atoms.
     */
    public MolAtom[] getAtoms() {
        return atoms.clone();
    }

    @Override
    public void getLocation(DPoint3 p, CTransform3D t) {
        double x = 0;
        double y = 0;
        double z = 0;
        for (MolAtom a : atoms) {
            x += a.getX();
            y += a.getY();
            z += a.getZ();
        }
        int n = Math.max(1, atoms.length);
        p.x = x / n;
        p.y = y / n;
        p.z = z / n;
        if (t != null) {
            t.transform(p);
        }
    }

    /**
     * The point follows its atoms, so it is not moved by itself.
     */
    @Override
    public void transform(CTransform3D t, int options, CTransform3D trot) {
    }

    @Override
    public boolean containsAtom(MolAtom a) {
        for (MolAtom b : atoms) {
            if (a == b) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void replaceAtom(MolAtom orig, MolAtom a) {
        for (int i = 0; i < atoms.length; i++) {
            if (atoms[i] == orig) {
                atoms[i] = a;
            }
        }
    }

    @Override
    public void finishCloning(MDocument olddoc, MDocument newdoc) {
        MoleculeGraph o = olddoc.getMainMoleculeGraph();
        MoleculeGraph n = newdoc.getMainMoleculeGraph();
        if (o == null || n == null) {
            return;
        }
        for (int i = 0; i < atoms.length; i++) {
            int k = o.indexOf(atoms[i]);
            if (k >= 0 && k < n.getAtomCount()) {
                atoms[i] = n.getAtom(k);
            }
        }
    }

    @Override
    public MAtomSetPoint clone() {
        MAtomSetPoint c = (MAtomSetPoint) super.clone();
        c.atoms = atoms.clone();
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MAtomSetPoint && Arrays.equals(atoms, ((MAtomSetPoint) o).atoms);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(atoms);
    }
}

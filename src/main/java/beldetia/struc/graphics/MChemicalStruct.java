package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A chemical structure as an object of a document. Its points are the atom locations. It also
 * records which electron containers (lone pairs, radical electrons) belong to which atom.
 */
@PublicApi
public class MChemicalStruct extends MObject {
    private static final long serialVersionUID = 3152745946245934706L;

    private MoleculeGraph molecule;
    private transient Map<MolAtom, List<MElectronContainer>> electronContainers;

    /**
     * Creates the object of a structure.
     *
     * @param m the molecule graph
     */
    public MChemicalStruct(MoleculeGraph m) {
        super(null, null, null);
        molecule = m;
    }

    public MoleculeGraph getMoleculeGraph() {
        return molecule;
    }

    public void setMoleculeGraph(MoleculeGraph m) {
        molecule = m;
        electronContainers = null;
    }

    /**
     * Tells whether electron containers are recorded for the atom.
     */
    public boolean hasElectronContainer(MolAtom atom) {
        List<MElectronContainer> l = electronContainers == null ? null : electronContainers.get(atom);
        return l != null && !l.isEmpty();
    }

    /**
     * Returns the electron containers of the atom in the order they were recorded.
     */
    public List<MElectronContainer> getElectronContainersOf(MolAtom atom) {
        List<MElectronContainer> l = electronContainers == null ? null : electronContainers.get(atom);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /**
     * Records the container as one of the atom's electron containers.
     */
    public void setElectronToAtomMapping(MolAtom atom, MElectronContainer container) {
        if (electronContainers == null) {
            electronContainers = new LinkedHashMap<>();
        }
        List<MElectronContainer> l = electronContainers.computeIfAbsent(atom, k -> new ArrayList<>());
        if (!l.contains(container)) {
            l.add(container);
        }
    }

    /**
     * Forgets the container.
     */
    public void removeElectronToAtomMapping(MolAtom atom, MElectronContainer container) {
        List<MElectronContainer> l = electronContainers == null ? null : electronContainers.get(atom);
        if (l != null) {
            l.remove(container);
            if (l.isEmpty()) {
                electronContainers.remove(atom);
            }
        }
    }

    /**
     * Returns the index of the container among the atom's containers, or -1.
     */
    public int getMElectronContainerIndexInAtom(MolAtom atom, MElectronContainer container) {
        List<MElectronContainer> l = electronContainers == null ? null : electronContainers.get(atom);
        return l == null ? -1 : l.indexOf(container);
    }

    @Override
    public MChemicalStruct clone() {
        MChemicalStruct c = (MChemicalStruct) super.clone();
        c.molecule = molecule == null ? null : molecule.clone();
        c.electronContainers = null;
        return c;
    }

    @Override
    public boolean isEmpty() {
        return molecule == null || molecule.isEmpty();
    }

    @Override
    public boolean isInternalSelectable() {
        return true;
    }

    @Override
    public boolean containsAtom(MolAtom a) {
        return molecule != null && molecule.contains(a);
    }

    @Override
    public int getPointCount() {
        return molecule == null ? 0 : molecule.getAtomCount();
    }

    @Override
    public MPoint getPoint(int i) {
        MolAtom a = molecule.getAtom(i);
        return new MPoint(a.getX(), a.getY(), a.getZ());
    }

    @Override
    public void transform(CTransform3D t, int options, CTransform3D trot) {
        if (molecule != null) {
            molecule.transform(t);
        }
    }

    @Override
    public void calcCenter(DPoint3 c, CTransform3D trf) {
        DPoint3 p = molecule == null ? new DPoint3(0, 0, 0) : molecule.calcCenter();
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

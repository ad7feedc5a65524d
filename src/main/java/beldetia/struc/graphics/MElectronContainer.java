package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The electrons of a lone pair, a radical or a radical pair on an atom. Each electron is free or
 * occupied by an electron flow arrow starting from it. Added to a document, the container is
 * recorded as one of its atom's containers in the document's main structure.
 */
@PublicApi
public class MElectronContainer extends MObject {
    private static final long serialVersionUID = -1245387051837459105L;

    private MElectron[] electrons;
    private boolean[] occupied;
    private MolAtom atom;
    private boolean radical;

    /**
     * Creates a container of electrons at the given locations.
     *
     * @param locations electron locations
     * @param atom the atom
     * @param radical true for radical electrons, false for a lone pair
     */
    public MElectronContainer(DPoint3[] locations, MolAtom atom, boolean radical) {
        super(null, null, null);
        electrons = new MElectron[locations.length];
        for (int i = 0; i < locations.length; i++) {
            electrons[i] = new MElectron(locations[i]);
        }
        occupied = new boolean[locations.length];
        for (MElectron e : electrons) {
            e.setOwner(this);
        }
        this.atom = atom;
        this.radical = radical;
    }

    /**
     * Creates a container; see the constructor.
     */
    public static MElectronContainer createMElectronContainer(DPoint3[] locations, MolAtom atom, boolean radical) {
        return new MElectronContainer(locations, atom, radical);
    }

    /**
     * Returns the containers of the atom recorded in its document, in order; empty without a
     * document.
     */
    public static List<MElectronContainer> collectMElectronContainersOfAtom(MolAtom atom) {
        MDocument doc = atom == null ? null : MDocumentUtil.getDocumentOfAtom(atom);
        if (doc == null) {
            return new ArrayList<>();
        }
        List<MElectronContainer> l = doc.getMChemicalStruct().getElectronContainersOf(atom);
        for (int i = 0; i < doc.getObjectCount(); i++) {
            MObject o = doc.getObject(i);
            if (o instanceof MElectronContainer && ((MElectronContainer) o).atom == atom && !l.contains(o)) {
                l.add((MElectronContainer) o);
            }
        }
        return l;
    }

    /**
     * Returns the container holding the electron, or null.
     */
    public static MElectronContainer getContainerOfMelectron(MElectron e) {
        return e.getOwner();
    }

    public MolAtom getAtom() {
        return atom;
    }

    public boolean isRadical() {
        return radical;
    }

    /**
     * Returns the index of the electron in this container, or -1.
     */
    public int indexOf(MElectron e) {
        for (int i = 0; i < electrons.length; i++) {
            if (electrons[i] == e) {
                return i;
            }
        }
        return -1;
    }

    public boolean isOccupied(int i) {
        return occupied[i];
    }

    public void setOccupied(int i) {
        occupied[i] = true;
    }

    public void setOccupied(MElectron e) {
        int i = indexOf(e);
        if (i >= 0) {
            occupied[i] = true;
        }
    }

    public void setFree(int i) {
        occupied[i] = false;
    }

    public boolean isFree(MElectron e) {
        int i = indexOf(e);
        return i >= 0 && !occupied[i];
    }

    public int getFreeElectronCount() {
        int n = 0;
        for (boolean o : occupied) {
            if (!o) {
                n++;
            }
        }
        return n;
    }

    /** Tells whether no electron is occupied. */
    public boolean isContainerFree() {
        return getFreeElectronCount() == electrons.length;
    }

    /** Tells whether every electron is occupied. */
    public boolean isContainerFull() {
        return getFreeElectronCount() == 0;
    }

    public void setContainerFree() {
        Arrays.fill(occupied, false);
    }

    public void setContainerFull() {
        Arrays.fill(occupied, true);
    }

    @Override
    public void addNotify(MDocument doc) {
        if (atom != null) {
            doc.getMChemicalStruct().setElectronToAtomMapping(atom, this);
        }
    }

    @Override
    public void removeNotify(MDocument doc) {
        if (atom != null) {
            doc.getMChemicalStruct().removeElectronToAtomMapping(atom, this);
        }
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
        if (atom != null && olddoc.getMainMoleculeGraph() != null) {
            int i = olddoc.getMainMoleculeGraph().indexOf(atom);
            if (i >= 0) {
                atom = newdoc.getMainMoleculeGraph().getAtom(i);
                newdoc.getMChemicalStruct().setElectronToAtomMapping(atom, this);
            }
        }
    }

    @Override
    public MElectronContainer clone() {
        MElectronContainer c = (MElectronContainer) super.clone();
        c.electrons = new MElectron[electrons.length];
        for (int i = 0; i < electrons.length; i++) {
            c.electrons[i] = electrons[i].clone();
            c.electrons[i].setOwner(c);
        }
        c.occupied = occupied.clone();
        return c;
    }

    @Override
    public boolean isInternalSelectable() {
        return true;
    }

    @Override
    public int getPointCount() {
        return electrons.length;
    }

    @Override
    public MPoint getPoint(int i) {
        return electrons[i];
    }

    @Override
    public int getPointRefCount() {
        return electrons.length;
    }

    @Override
    public MElectron getPointRef(int i, CTransform3D trot) {
        return electrons[i];
    }

    @Override
    public void transform(CTransform3D t, int options, CTransform3D trot) {
        for (MElectron e : electrons) {
            e.transform(t, options, trot);
        }
    }

    @Override
    public void calcCenter(DPoint3 c, CTransform3D trf) {
        double x = 0;
        double y = 0;
        double z = 0;
        for (MElectron e : electrons) {
            DPoint3 p = e.getLocation(trf);
            x += p.x;
            y += p.y;
            z += p.z;
        }
        int n = Math.max(1, electrons.length);
        c.x = x / n;
        c.y = y / n;
        c.z = z / n;
    }

    @Override
    public double distanceFrom(double x, double y, CTransform3D trf) {
        double d = Double.MAX_VALUE;
        for (MElectron e : electrons) {
            d = Math.min(d, e.distanceFrom(x, y, trf));
        }
        return d;
    }
}

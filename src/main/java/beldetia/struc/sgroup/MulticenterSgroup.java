package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import com.beldetia.common.annotations.PublicApi;

/**
 * Multicenter S-group: a set of atoms (for example a delocalized ring) bonded as a whole through
 * a central pseudo atom, as in haptic metal complexes.
 */
@PublicApi
public class MulticenterSgroup extends Sgroup {
    private static final long serialVersionUID = -3404574150563012263L;

    /** Atomic number of multicenter pseudo atoms. */
    private static final int MULTICENTER_ATNO = 137;
    /** Bond type of coordinate bonds. */
    private static final int COORDINATE_BOND = 9;

    private MolAtom centralAtom;

    public MulticenterSgroup(Molecule parent) {
        super(parent, SgroupType.MULTICENTER, XSTATE_NONE);
    }

    protected MulticenterSgroup(MulticenterSgroup sg, Molecule m, Sgroup psg, int[] atomIndexMap) {
        super(sg, m, psg, atomIndexMap);
        if (sg.centralAtom != null && m != null && sg.getParentMolecule() != null) {
            int k = sg.getParentMolecule().indexOf(sg.centralAtom);
            int j = k;
            if (atomIndexMap != null) {
                j = -1;
                for (int i = 0; i < atomIndexMap.length; i++) {
                    if (atomIndexMap[i] == k) {
                        j = i;
                        break;
                    }
                }
            }
            if (k >= 0 && j >= 0 && j < m.getAtomCount()) {
                centralAtom = m.getAtom(j);
            }
        }
    }

    @Override
    protected Sgroup cloneSgroup(Molecule m, Sgroup psg, int[] atomIndexMap) {
        return new MulticenterSgroup(this, m, psg, atomIndexMap);
    }

    /**
     * Returns the central pseudo atom, or null.
     */
    public MolAtom getCentralAtom() {
        return centralAtom;
    }

    public void setCentralAtom(MolAtom a) {
        this.centralAtom = a;
    }

    /**
     * Creates the central pseudo atom at the centre of the group's atoms and adds it to the
     * parent molecule.
     */
    public void addCentralAtom() {
        MolAtom a = new MolAtom(MULTICENTER_ATNO);
        int n = getAtomCount();
        if (n > 0) {
            double x = 0;
            double y = 0;
            double z = 0;
            for (int i = 0; i < n; i++) {
                MolAtom ai = getAtom(i);
                x += ai.getX();
                y += ai.getY();
                z += ai.getZ();
            }
            a.setLocation(new DPoint3(x / n, y / n, z / n));
        }
        Molecule mol = getParentMolecule();
        if (mol != null) {
            mol.add(a);
        }
        centralAtom = a;
    }

    /**
     * Tells whether the central atom has a bond that is not a coordinate bond.
     */
    public boolean hasNonCoordinateBond() {
        if (centralAtom == null) {
            return false;
        }
        for (int i = 0; i < centralAtom.getBondCount(); i++) {
            MolBond b = centralAtom.getBond(i);
            if (b.getType() != COORDINATE_BOND) {
                return true;
            }
        }
        return false;
    }

    /**
     * The central atom belongs to the group as well.
     */
    @Override
    public boolean hasAtom(MolAtom a) {
        return super.hasAtom(a) || (a != null && a == centralAtom);
    }

    @Override
    public void replaceAtom(MolAtom oldAtom, MolAtom newAtom, int opts) {
        super.replaceAtom(oldAtom, newAtom, opts);
        if (centralAtom == oldAtom) {
            centralAtom = newAtom;
        }
    }

    /**
     * Multicenter groups have no brackets.
     */
    @Override
    public boolean hasBrackets() {
        return false;
    }
}

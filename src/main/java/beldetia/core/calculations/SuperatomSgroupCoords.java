package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculates coordinates when a superatom S-group is contracted or expanded. On
 * contraction the superatom takes the place of the attachment atoms; on expansion the
 * group atoms are moved to the place of the superatom and, with one crossing bond, turned
 * in 2D so that the group points away from its neighbour.
 */
public class SuperatomSgroupCoords {

    protected Molecule molecule;
    protected MolBond[] sgroupBonds = new MolBond[0];
    protected MoleculeGraph sgroupGraph;
    protected int options;
    protected SelectionMolecule otherSgroup;

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    /**
     * @param xbonds the crossing bonds of the group
     */
    public void setSgroupBonds(MolBond[] xbonds) {
        sgroupBonds = xbonds == null ? new MolBond[0] : xbonds;
    }

    public void setSgroupGraph(MoleculeGraph g) {
        sgroupGraph = g;
    }

    public void setOptions(int opts) {
        options = opts;
    }

    /**
     * @param otherSgroup the graph of another group expanded at the same time, may be null
     */
    public void setOtherSgroup(SelectionMolecule otherSgroup) {
        this.otherSgroup = otherSgroup;
    }

    /**
     * Places the superatom of the group at the centre of its bound attachment atoms (at the
     * attachment atom with one crossing bond), or at the centre of the group atoms.
     * @param sg the group being contracted
     */
    public void contract(SuperatomSgroup sg) {
        List<MolAtom> attach = new ArrayList<>();
        for (AttachmentPoint ap : sg.getAttachmentPoints()) {
            if (ap.getBond() != null && ap.getAtom() != null && !attach.contains(ap.getAtom())) {
                attach.add(ap.getAtom());
            }
        }
        if (attach.isEmpty() && sgroupGraph != null) {
            for (int i = 0; i < sgroupGraph.getAtomCount(); i++) {
                attach.add(sgroupGraph.getAtom(i));
            }
        }
        if (attach.isEmpty()) {
            return;
        }
        double[] c = centroid(attach);
        sg.getSuperAtom().setXYZ(c[0], c[1], c[2]);
    }

    /**
     * Moves the group atoms to the place of the superatom.
     * @param superAtom the superatom of the group
     */
    public void expand(SgroupAtom superAtom) {
        if (sgroupGraph == null || sgroupGraph.getAtomCount() == 0) {
            return;
        }
        List<MolAtom> groupAtoms = new ArrayList<>();
        for (int i = 0; i < sgroupGraph.getAtomCount(); i++) {
            groupAtoms.add(sgroupGraph.getAtom(i));
        }
        List<MolAtom> inner = new ArrayList<>();
        List<MolAtom> outer = new ArrayList<>();
        for (MolBond b : sgroupBonds) {
            MolAtom in = groupAtoms.contains(b.getAtom1()) ? b.getAtom1() : groupAtoms.contains(b.getAtom2()) ? b.getAtom2() : null;
            if (in != null) {
                inner.add(in);
                outer.add(b.getOtherAtom(in));
            }
        }
        double[] ref = centroid(inner.isEmpty() ? groupAtoms : inner);
        double[] target = {superAtom.getX(), superAtom.getY(), superAtom.getZ()};
        if (inner.size() == 1 && molecule != null && molecule.getDim() == 2 && groupAtoms.size() > 1) {
            // turn the group about its attachment atom so that it points away from the neighbour
            double[] c = centroid(groupAtoms);
            MolAtom o = outer.get(0);
            double have = Math.atan2(c[1] - ref[1], c[0] - ref[0]);
            double want = Math.atan2(target[1] - o.getY(), target[0] - o.getX());
            rotate(groupAtoms, ref, want - have);
        }
        double dx = target[0] - ref[0];
        double dy = target[1] - ref[1];
        double dz = target[2] - ref[2];
        for (MolAtom a : groupAtoms) {
            a.setXYZ(a.getX() + dx, a.getY() + dy, a.getZ() + dz);
        }
    }

    private static void rotate(List<MolAtom> atoms, double[] center, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        for (MolAtom a : atoms) {
            double x = a.getX() - center[0];
            double y = a.getY() - center[1];
            a.setXYZ(center[0] + x * cos - y * sin, center[1] + x * sin + y * cos, a.getZ());
        }
    }

    protected static double[] centroid(List<MolAtom> atoms) {
        double[] c = new double[3];
        for (MolAtom a : atoms) {
            c[0] += a.getX();
            c[1] += a.getY();
            c[2] += a.getZ();
        }
        for (int k = 0; k < 3; k++) {
            c[k] /= atoms.size();
        }
        return c;
    }
}

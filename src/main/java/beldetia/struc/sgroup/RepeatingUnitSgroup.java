package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Repeating unit S-group of polymers: structural repeating units and the other polymer kinds
 * (copolymer, crosslink, modification, graft, any). The crossing bonds of a ladder polymer are
 * paired into head and tail brackets.
 */
@PublicApi
public class RepeatingUnitSgroup extends Sgroup {
    private static final long serialVersionUID = -5254306051373818853L;

    /** Atomic number of star (polymer end) atoms. */
    private static final int STAR_ATNO = 133;

    private boolean flipped;
    private MolBond[] headCrossingBonds;
    private MolBond[] tailCrossingBonds;

    /**
     * Creates a repeating unit of the given type code with unknown connectivity.
     * @param type type code, see {@link Sgroup#getType()}
     */
    public RepeatingUnitSgroup(Molecule parent, int type) {
        this(parent, SgroupType.values()[type]);
    }

    /**
     * Creates a repeating unit.
     * @param connectivity "hh" head-to-head, "ht" head-to-tail, anything else either or unknown;
     *        surrounding blanks are ignored (the sketcher passes the code with its separator, "ht ")
     * @param type type code, see {@link Sgroup#getType()}
     */
    public RepeatingUnitSgroup(Molecule parent, String connectivity, int type) {
        this(parent, type);
        setConnectivity("hh".equalsIgnoreCase(connectivity.trim()) ? 1 : "ht".equalsIgnoreCase(connectivity.trim()) ? 2 : 0);
    }

    /**
     * Creates a repeating unit of the given type with unknown connectivity.
     */
    public RepeatingUnitSgroup(Molecule parent, SgroupType type) {
        super(parent, type, XSTATE_NONE);
    }

    protected RepeatingUnitSgroup(RepeatingUnitSgroup sg, Molecule m, Sgroup psg, int[] atomIndexMap) {
        super(sg, m, psg, atomIndexMap);
        flipped = sg.flipped;
        headCrossingBonds = mapBonds(sg, sg.headCrossingBonds, m, atomIndexMap);
        tailCrossingBonds = mapBonds(sg, sg.tailCrossingBonds, m, atomIndexMap);
    }

    private static MolBond[] mapBonds(Sgroup sg, MolBond[] bonds, Molecule m, int[] atomIndexMap) {
        if (bonds == null) {
            return null;
        }
        if (m == null || sg.getParentMolecule() == null || atomIndexMap != null) {
            return null;
        }
        MolBond[] res = new MolBond[bonds.length];
        for (int i = 0; i < bonds.length; i++) {
            int k = sg.getParentMolecule().indexOf(bonds[i]);
            if (k < 0 || k >= m.getBondCount()) {
                return null;
            }
            res[i] = m.getBond(k);
        }
        return res;
    }

    @Override
    protected Sgroup cloneSgroup(Molecule m, Sgroup psg, int[] atomIndexMap) {
        return new RepeatingUnitSgroup(this, m, psg, atomIndexMap);
    }

    /**
     * Tells whether head and tail are exchanged.
     */
    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Returns the crossing bonds of the head bracket of a ladder polymer, or null.
     */
    public MolBond[] getHeadCrossingBonds() {
        return headCrossingBonds;
    }

    public void setHeadCrossingBonds(MolBond[] bonds) {
        this.headCrossingBonds = bonds;
    }

    /**
     * Returns the crossing bonds of the tail bracket of a ladder polymer, or null.
     */
    public MolBond[] getTailCrossingBonds() {
        return tailCrossingBonds;
    }

    public void setTailCrossingBonds(MolBond[] bonds) {
        this.tailCrossingBonds = bonds;
    }

    /**
     * Tells whether both the head and the tail bracket are crossed by two bonds.
     */
    public boolean containsLadderTypePolymer() {
        return headCrossingBonds != null && tailCrossingBonds != null
                && headCrossingBonds.length == 2 && tailCrossingBonds.length == 2;
    }

    /**
     * Puts two crossing bonds under one bracket: the first call sets the head bracket, the next
     * the tail bracket.
     */
    public void mergeBrackets(MolBond b1, MolBond b2) {
        if (headCrossingBonds == null) {
            headCrossingBonds = new MolBond[] {b1, b2};
        } else {
            tailCrossingBonds = new MolBond[] {b1, b2};
        }
    }

    /**
     * Sets corresponding head and tail crossing bonds given as pairs: element 2i is a head bond,
     * element 2i+1 the tail bond that corresponds to it.
     */
    public void setBondCorrespondence(MolBond[] bonds) {
        int n = bonds.length / 2;
        MolBond[] head = new MolBond[n];
        MolBond[] tail = new MolBond[n];
        for (int i = 0; i < n; i++) {
            head[i] = bonds[2 * i];
            tail[i] = bonds[2 * i + 1];
        }
        headCrossingBonds = head;
        tailCrossingBonds = tail;
    }

    /**
     * Tells whether the atom is a star atom at the end of a crossing bond of this unit.
     */
    public boolean isStarAtom(MolAtom a) {
        if (a == null || a.getAtno() != STAR_ATNO || contains(a)) {
            return false;
        }
        for (MolBond b : findCrossingBonds()) {
            if (b.getAtom1() == a || b.getAtom2() == a) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the open ends of the unit with star atoms: while the unit has fewer than two
     * crossing bonds, a star atom is bonded to a terminal atom of the unit (the first and the
     * last atom having at most one bond inside the unit).
     */
    public void addStarAtoms() {
        Molecule mol = getParentMolecule();
        int n = getAtomCount();
        if (mol == null || n == 0) {
            return;
        }
        int missing = 2 - findCrossingBonds().length;
        if (missing <= 0) {
            return;
        }
        List<MolAtom> ends = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            MolAtom a = getAtom(i);
            int inner = 0;
            for (int j = 0; j < a.getBondCount(); j++) {
                if (contains(a.getLigand(j))) {
                    inner++;
                }
            }
            if (inner <= 1 && getExternalConnections(a) == 0) {
                ends.add(a);
            }
        }
        if (ends.isEmpty()) {
            ends.add(getAtom(0));
        }
        List<MolAtom> targets = new ArrayList<>();
        targets.add(ends.get(0));
        if (missing == 2) {
            targets.add(ends.size() > 1 ? ends.get(ends.size() - 1) : ends.get(0));
        }
        DPoint3 c = centre();
        for (int i = 0; i < targets.size(); i++) {
            MolAtom a = targets.get(i);
            MolAtom star = new MolAtom(STAR_ATNO);
            double dx = a.getX() - c.x;
            double dy = a.getY() - c.y;
            double len = Math.sqrt(dx * dx + dy * dy);
            if (len < 1e-6) {
                dx = i == 0 ? -1 : 1;
                dy = 0;
                len = 1;
            } else if (i > 0 && a == targets.get(0)) {
                // a second star on the same atom goes at a right angle to the first
                double t = dx;
                dx = -dy;
                dy = t;
            }
            double bl = 1.54;
            star.setLocation(new DPoint3(a.getX() + dx / len * bl, a.getY() + dy / len * bl, a.getZ()));
            mol.add(star);
            mol.add(new MolBond(a, star));
        }
    }

    private DPoint3 centre() {
        double x = 0;
        double y = 0;
        int n = getAtomCount();
        for (int i = 0; i < n; i++) {
            x += getAtom(i).getX();
            y += getAtom(i).getY();
        }
        return new DPoint3(x / n, y / n, 0);
    }

    /**
     * Tells whether the selected graph can form a polymer repeating unit: it is not empty and
     * connected.
     */
    public static boolean isAcceptablePolymerGraph(MoleculeGraph graph) {
        return graph != null && graph.getAtomCount() > 0 && isConnected(graph);
    }

    /**
     * Tells whether the selected graph can form a ladder (two brackets of two crossing bonds)
     * repeating unit: it is connected and has four crossing bonds.
     */
    public static boolean isAcceptableRSRUGraph(MoleculeGraph graph) {
        if (!isAcceptablePolymerGraph(graph)) {
            return false;
        }
        int nx = 0;
        for (int i = 0; i < graph.getAtomCount(); i++) {
            MolAtom a = graph.getAtom(i);
            for (int j = 0; j < a.getBondCount(); j++) {
                if (graph.indexOf(a.getLigand(j)) < 0) {
                    nx++;
                }
            }
        }
        return nx == 4;
    }

    /**
     * Tells whether the atoms of the graph are connected by bonds running inside the graph.
     */
    static boolean isConnected(MoleculeGraph graph) {
        int n = graph.getAtomCount();
        if (n == 0) {
            return true;
        }
        boolean[] seen = new boolean[n];
        List<MolAtom> stack = new ArrayList<>();
        stack.add(graph.getAtom(0));
        seen[0] = true;
        int count = 1;
        while (!stack.isEmpty()) {
            MolAtom a = stack.remove(stack.size() - 1);
            for (int j = 0; j < a.getBondCount(); j++) {
                MolAtom l = a.getLigand(j);
                int k = graph.indexOf(l);
                if (k >= 0 && !seen[k]) {
                    seen[k] = true;
                    count++;
                    stack.add(l);
                }
            }
        }
        return count == n;
    }
}

package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multiple group: a repeating unit written once with a multiplier. Contracted, the molecule
 * holds the repeating unit only; expanded, it holds the unit and multiplier - 1 copies of it,
 * chained through the crossing bonds of the unit.
 */
@PublicApi
public class MultipleSgroup extends Sgroup implements Expandable {
    private static final long serialVersionUID = 2306389264287612306L;

    private int multiplier = 1;
    private final List<MolAtom> unitAtoms = new ArrayList<>();

    /**
     * Creates a contracted multiple group.
     */
    public MultipleSgroup(Molecule parent) {
        this(parent, false);
    }

    /**
     * @param expanded true if the molecule holds all copies of the unit
     */
    public MultipleSgroup(Molecule parent, boolean expanded) {
        super(parent, SgroupType.MULTIPLE, expanded ? XSTATE_X : XSTATE_C);
    }

    protected MultipleSgroup(MultipleSgroup sg, Molecule m, Sgroup psg, int[] atomIndexMap) {
        super(sg, m, psg, atomIndexMap);
        multiplier = sg.multiplier;
        for (MolAtom a : sg.unitAtoms) {
            int k = sg.indexOf(a);
            if (k >= 0 && k < getAtomCount()) {
                unitAtoms.add(getAtom(k));
            }
        }
    }

    @Override
    protected Sgroup cloneSgroup(Molecule m, Sgroup psg, int[] atomIndexMap) {
        return new MultipleSgroup(this, m, psg, atomIndexMap);
    }

    public int getMultiplier() {
        return multiplier;
    }

    /**
     * Sets the multiplier, which is also the label of the group.
     */
    public void setMultiplier(int m) {
        this.multiplier = m;
        setSubscript(Integer.toString(m));
    }

    /**
     * Sets the label; a whole number label is also the multiplier.
     */
    @Override
    public void setSubscript(String s) {
        super.setSubscript(s);
        if (s != null && s.strip().matches("\\d{1,9}")) {
            multiplier = Integer.parseInt(s.strip());
        }
    }

    /**
     * Returns the atoms of the repeating unit.
     */
    public MolAtom[] getRepeatingUnitAtoms() {
        return unitAtoms.toArray(new MolAtom[0]);
    }

    public boolean isRepeatingUnitAtom(MolAtom a) {
        return unitAtoms.contains(a);
    }

    /**
     * Adds the atom to the group and to its repeating unit.
     */
    public void addRepeatingUnitAtom(MolAtom a) {
        setRepeatingUnitAtom(a, true);
    }

    /**
     * Removes the atom from the repeating unit; it stays in the group.
     */
    public void removeRepeatingUnitAtom(MolAtom a) {
        unitAtoms.remove(a);
    }

    /**
     * Marks or unmarks an atom as a repeating unit atom; a marked atom is added to the group.
     */
    public void setRepeatingUnitAtom(MolAtom a, boolean set) {
        if (set) {
            add(a);
            if (!unitAtoms.contains(a)) {
                unitAtoms.add(a);
            }
        } else {
            unitAtoms.remove(a);
        }
    }

    /**
     * Atoms added to a contracted group belong to the repeating unit.
     */
    @Override
    public void add(MolAtom a) {
        super.add(a);
        if (isContracted() && !unitAtoms.contains(a)) {
            unitAtoms.add(a);
        }
    }

    @Override
    protected void removeAtom(MolAtom a, int opts) {
        unitAtoms.remove(a);
        super.removeAtom(a, opts);
    }

    @Override
    public void replaceAtom(MolAtom oldAtom, MolAtom newAtom, int opts) {
        int k = unitAtoms.indexOf(oldAtom);
        super.replaceAtom(oldAtom, newAtom, opts);
        if (k >= 0) {
            unitAtoms.set(k, newAtom);
        }
    }

    @Override
    public boolean isExpanded() {
        return !isContracted();
    }

    /**
     * Adds multiplier - 1 copies of the repeating unit to the molecule. If the unit has two
     * crossing bonds, the copies are chained: the second crossing bond of each unit is replaced
     * by a bond to the next copy and the last copy takes the original second crossing bond.
     */
    @Override
    public boolean expand(int opts) {
        if (!isContracted()) {
            return false;
        }
        Molecule mol = getParentMolecule();
        if (mol == null || unitAtoms.isEmpty() || multiplier < 2) {
            return super.expand(opts);
        }
        MolBond[] xbonds = findCrossingBonds();
        MolAtom head = null;
        MolAtom tail = null;
        MolBond tailBond = null;
        if (xbonds.length == 2) {
            head = inner(xbonds[0]);
            tail = inner(xbonds[1]);
            tailBond = xbonds[1];
        }
        SelectionMolecule unit = new SelectionMolecule();
        for (MolAtom a : unitAtoms) {
            unit.add(a);
        }
        for (int i = 0; i < sgroupGraph.getBondCount(); i++) {
            MolBond b = sgroupGraph.getBond(i);
            if (unitAtoms.contains(b.getAtom1()) && unitAtoms.contains(b.getAtom2())) {
                unit.add(b);
            }
        }
        double[] shift = shift(head, tail, tailBond);
        int[] idx = new int[unit.getAtomCount()];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = i;
        }
        MolAtom prevTail = tail;
        for (int k = 1; k < multiplier; k++) {
            Molecule copy = new Molecule();
            unit.clonecopy(idx, copy);
            MolAtom[] atoms = copy.getAtomArray();
            MolBond[] bonds = copy.getBondArray();
            for (MolAtom a : atoms) {
                a.setLocation(new DPoint3(a.getX() + k * shift[0], a.getY() + k * shift[1], a.getZ()));
            }
            for (MolAtom a : atoms) {
                mol.add(a);
                super.add(a);
            }
            for (MolBond b : bonds) {
                mol.add(b);
            }
            if (tailBond != null) {
                MolAtom copyHead = atoms[unit.indexOf(head)];
                MolBond link = (MolBond) tailBond.clone();
                link.setAtom1(prevTail);
                link.setAtom2(copyHead);
                mol.add(link);
                prevTail = atoms[unit.indexOf(tail)];
            }
            for (MolAtom a : atoms) {
                checkBonds(a);
            }
        }
        if (tailBond != null && prevTail != tail) {
            moveEnd(mol, tailBond, tail, prevTail);
        }
        return super.expand(opts);
    }

    private MolAtom inner(MolBond b) {
        return contains(b.getAtom1()) ? b.getAtom1() : b.getAtom2();
    }

    /**
     * Moves the end <code>from</code> of the bond to <code>to</code>.
     */
    private static void moveEnd(Molecule mol, MolBond b, MolAtom from, MolAtom to) {
        int k = from.indexOf(b);
        if (k >= 0) {
            from.removeConnection(k);
        }
        if (b.getAtom1() == from) {
            b.setAtom1(to);
        } else {
            b.setAtom2(to);
        }
        to.add(b);
        mol.valenceCheck();
    }

    /**
     * Returns the translation from one copy to the next: along the head-to-tail direction for a
     * chain, else to the right of the unit.
     */
    private double[] shift(MolAtom head, MolAtom tail, MolBond tailBond) {
        double minx = Double.MAX_VALUE;
        double maxx = -Double.MAX_VALUE;
        for (MolAtom a : unitAtoms) {
            minx = Math.min(minx, a.getX());
            maxx = Math.max(maxx, a.getX());
        }
        if (tailBond != null) {
            MolAtom out = tailBond.getOtherAtom(tail);
            double bx = out.getX() - tail.getX();
            double by = out.getY() - tail.getY();
            return new double[] {tail.getX() - head.getX() + bx, tail.getY() - head.getY() + by};
        }
        return new double[] {maxx - minx + 1.54, 0};
    }

    /**
     * Removes the copies of the repeating unit from the molecule. A crossing bond of a copy is
     * moved back to the unit atom the copy atom corresponds to.
     */
    @Override
    public boolean contract(int opts) {
        if (isContracted()) {
            return false;
        }
        Molecule mol = getParentMolecule();
        int nu = unitAtoms.size();
        if (mol == null || nu == 0) {
            return super.contract(opts);
        }
        List<MolAtom> copies = new ArrayList<>();
        for (int i = 0; i < getAtomCount(); i++) {
            if (!unitAtoms.contains(getAtom(i))) {
                copies.add(getAtom(i));
            }
        }
        Map<MolAtom, MolAtom> original = new HashMap<>();
        for (int i = 0; i < copies.size(); i++) {
            original.put(copies.get(i), unitAtoms.get(i % nu));
        }
        for (MolBond b : findCrossingBonds()) {
            MolAtom in = inner(b);
            MolAtom target = original.get(in);
            if (target != null && !unitAtoms.contains(b.getOtherAtom(in))) {
                moveEnd(mol, b, in, target);
            }
        }
        for (MolAtom a : copies) {
            super.removeAtom(a, 0);
            mol.removeAtom(a);
        }
        return super.contract(opts);
    }

    /**
     * Tells whether the selected graph can form a multiple group: it is not empty and
     * connected.
     */
    public static boolean isAcceptableGraph(MoleculeGraph graph) {
        return graph != null && graph.getAtomCount() > 0 && RepeatingUnitSgroup.isConnected(graph);
    }
}

package beldetia.enumeration;

import beldetia.common.util.IntRange;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.util.MolFilter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Creates enumerators of Markush structures. Feature bits: 1 link nodes, 8 R-groups, 16 atom
 * lists, 32 bond lists, 2048 position variation bonds, 4096 repeating units. An R atom is replaced by each member of its R-group in turn
 * (members with R atoms are expanded further), an atom list by each of its elements, a query bond
 * by each bond type it stands for (see {@link ExpansionUtil#getEnumeratedBondTypes(MolBond,
 * boolean)}), a position variation bond by a bond to each atom of its multicenter group, and a link
 * node (with its substituents) or a repeating unit with a numeric range (such as "1-3") and two
 * crossing bonds by each of its repetition counts, after the other features.
 * Without selected atoms every position is enumerated, otherwise only the selected ones.
 */
public class MarkushEnumeratorFactory {

    /** Molecule property holding the enumeration code of an enumerated structure. */
    static final String CODE_PROPERTY = "Markush code";

    /** The R-group nesting depth beyond which a definition is taken as recursive. */
    private static final int MAX_DEPTH = 64;

    static final int LINK_NODES = 1;
    static final int RGROUPS = 8;
    static final int ATOM_LISTS = 16;
    static final int BOND_LISTS = 32;
    static final int POSITION_VARIATION = 2048;
    static final int REPEATING_UNITS = 4096;

    private final int features;
    private MolFilter filter = null;
    private boolean random = false;
    private boolean enumCodeNeeded = false;
    private String structureID = null;
    private boolean enumerateHomology = false;
    private Long randomSeed = null;
    private boolean keepSelectionMarkers = false;
    private String licenseEnvironment = "";

    /**
     * Factory enumerating link nodes, R-groups, atom lists, bond lists, position variation bonds
     * and repeating units.
     */
    public MarkushEnumeratorFactory() {
        this(LINK_NODES | RGROUPS | ATOM_LISTS | BOND_LISTS | POSITION_VARIATION | REPEATING_UNITS);
    }

    /**
     * @param features the feature bits to enumerate
     */
    public MarkushEnumeratorFactory(int features) {
        this.features = features;
    }

    public void setFilter(MolFilter filter) {
        this.filter = filter;
    }

    /** Random enumeration: each structure is built from random choices. */
    public void setRandom(boolean random) {
        this.random = random;
    }

    /** Whether each enumerated structure gets its enumeration code in the "Markush code" property. */
    public void setEnumCodeNeeded(boolean enumCodeNeeded) {
        this.enumCodeNeeded = enumCodeNeeded;
    }

    /**
     * The structure ID put in front of the enumeration codes, or the name of the molecule property
     * holding it.
     */
    public void setStructureID(String structureID) {
        this.structureID = structureID;
    }

    public void setEnumerateHomology(boolean enumerateHomology) {
        this.enumerateHomology = enumerateHomology;
    }

    public void setRandomSeed(long seed) {
        this.randomSeed = seed;
    }

    /** Whether the selection of the atoms is left on the enumerated structures. */
    public void setKeepSelectionMarkers(boolean keepSelectionMarkers) {
        this.keepSelectionMarkers = keepSelectionMarkers;
    }

    public void setLicenseEnvironment(String env) {
        this.licenseEnvironment = env;
    }

    public MolEnumerator createEnumerator(Molecule mol) {
        return createEnumerator(mol, null);
    }

    /**
     * @param mol the Markush structure
     * @param indexes graph union indexes of the atoms to enumerate, or null for all
     */
    public MolEnumerator createEnumerator(Molecule mol, int[] indexes) {
        return createEnumerator(mol, indexes, features, licenseEnvironment);
    }

    /**
     * Returns an enumerator for the given features if the molecule has anything to enumerate with
     * them, otherwise null.
     */
    public MolEnumerator getFirstEnumeratorClone(Molecule mol, int featuresP, String licenseEnvironmentP) {
        MarkushEnumerator me = createEnumerator(mol, null, featuresP, licenseEnvironmentP);
        return hasPosition(me.start, me.definitions, featuresP, me.selection) ? me : null;
    }

    private MarkushEnumerator createEnumerator(Molecule mol, int[] indexes, int featuresP, String env) {
        MarkushEnumerator me = new MarkushEnumerator(mol, indexes, featuresP);
        me.setFilter(filter);
        me.setLicenseEnvironment(env);
        return me;
    }

    private String getCodePrefix(Molecule mol) {
        if (structureID == null) {
            return "";
        }
        Object id = mol.getPropertyObject(structureID);
        return (id != null ? id.toString() : structureID) + ":";
    }

    // ------------------------------------------------------------------ expansion steps

    /**
     * Returns the index of the first position of the molecule to enumerate: atoms first (index),
     * then bonds (atom count + index), then link nodes (atom count + bond count + index), then
     * repeating units (2 * atom count + bond count + S-group index); -1 if there is none.
     */
    static int findPosition(Molecule m, RgMolecule defs, int featuresP, boolean selection) {
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            if (selection && !a.isSelected()) {
                continue;
            }
            if ((featuresP & RGROUPS) != 0 && isDefinedRAtom(a, defs)) {
                return i;
            }
            if ((featuresP & ATOM_LISTS) != 0 && a.getAtno() == 128 && a.getList() != null && a.getList().length > 0) {
                return i;
            }
            if ((featuresP & POSITION_VARIATION) != 0 && getMulticenter(m, a) != null) {
                return i;
            }
        }
        if ((featuresP & BOND_LISTS) != 0) {
            for (int i = 0; i < m.getBondCount(); i++) {
                MolBond b = m.getBond(i);
                if (selection && !(b.getAtom1().isSelected() && b.getAtom2().isSelected())) {
                    continue;
                }
                int t = b.getType();
                if (t == MolBond.ANY || t == MolBond.SINGLE_OR_DOUBLE || t == MolBond.SINGLE_OR_AROMATIC || t == MolBond.DOUBLE_OR_AROMATIC) {
                    return m.getAtomCount() + i;
                }
            }
        }
        if ((featuresP & LINK_NODES) != 0) {
            for (int i = 0; i < m.getAtomCount(); i++) {
                MolAtom a = m.getAtom(i);
                if ((!selection || a.isSelected()) && a.isLinkNode()) {
                    return m.getAtomCount() + m.getBondCount() + i;
                }
            }
        }
        if ((featuresP & REPEATING_UNITS) != 0) {
            for (int j = 0; j < m.getSgroupCount(); j++) {
                Sgroup sg = m.getSgroup(j);
                if ((!selection || Arrays.stream(sg.getAtomArray()).allMatch(MolAtom::isSelected))
                        && getRepetitions(sg) != null) {
                    return 2 * m.getAtomCount() + m.getBondCount() + j;
                }
            }
        }
        return -1;
    }

    static boolean hasPosition(Molecule m, RgMolecule defs, int featuresP, boolean selection) {
        return findPosition(m, defs, featuresP, selection) >= 0;
    }

    private static boolean isDefinedRAtom(MolAtom a, RgMolecule defs) {
        return a.getAtno() == 134 && defs != null && defs.findRgroupIndex(a.getRgroup()) >= 0;
    }

    /**
     * Returns the number of choices at the position.
     */
    static int getChoiceCount(Molecule m, int position, RgMolecule defs) {
        if (position >= 2 * m.getAtomCount() + m.getBondCount()) {
            return getRepetitions(m.getSgroup(position - 2 * m.getAtomCount() - m.getBondCount())).length;
        }
        if (position >= m.getAtomCount() + m.getBondCount()) {
            MolAtom a = m.getAtom(position - m.getAtomCount() - m.getBondCount());
            return a.getMaxRepetitions() - a.getMinRepetitions() + 1;
        }
        if (position >= m.getAtomCount()) {
            return ExpansionUtil.getEnumeratedBondTypes(m.getBond(position - m.getAtomCount()), true).length;
        }
        MolAtom a = m.getAtom(position);
        if (a.getAtno() == 134) {
            return defs.getRgroupMemberCount(defs.findRgroupIndex(a.getRgroup()));
        }
        if (a.getAtno() == 128) {
            return a.getList().length;
        }
        return getMulticenter(m, a).getAtomCount();
    }

    /**
     * Returns the multicenter group whose central atom is the given atom bonded by a position
     * variation (not coordinate) bond, or null.
     */
    static MulticenterSgroup getMulticenter(Molecule m, MolAtom atom) {
        if (atom.getAtno() != 137) {
            return null;
        }
        for (Sgroup sg : m.getSgroupArray()) {
            if (sg instanceof MulticenterSgroup mc && mc.getCentralAtom() == atom && mc.hasNonCoordinateBond()
                    && mc.getAtomCount() > 0) {
                return mc;
            }
        }
        return null;
    }

    /**
     * Returns the members of the R-group of the R atom at the position.
     */
    static List<Molecule> getMembers(Molecule m, int position, RgMolecule defs) {
        int rgIndex = defs.findRgroupIndex(m.getAtom(position).getRgroup());
        List<Molecule> members = new ArrayList<>();
        for (int j = 0; j < defs.getRgroupMemberCount(rgIndex); j++) {
            members.add(defs.getRgroupMember(rgIndex, j));
        }
        return members;
    }

    /**
     * Returns a new molecule with the given choice made at the position, and its code.
     */
    static Molecule applyChoice(Molecule m, int position, int choice, RgMolecule defs, StringBuilder code) {
        Molecule result = m.clone();
        if (position >= 2 * m.getAtomCount() + m.getBondCount()) {
            int index = position - 2 * m.getAtomCount() - m.getBondCount();
            Sgroup sg = result.getSgroup(index);
            int repetitions = getRepetitions(sg)[choice];
            MolBond[] crossing = sg.findCrossingBonds();
            List<MolAtom> unit = new ArrayList<>(List.of(sg.getAtomArray()));
            result.ungroupSgroup(sg);
            code.append('u').append(index + 1).append('.').append(choice + 1);
            repeat(result, unit, crossing[0], crossing[1], repetitions);
            return result;
        }
        if (position >= m.getAtomCount() + m.getBondCount()) {
            int index = position - m.getAtomCount() - m.getBondCount();
            MolAtom a = result.getAtom(index);
            code.append('l').append(index + 1).append('.').append(choice + 1);
            repeatLinkNode(result, a, a.getMinRepetitions() + choice);
            return result;
        }
        if (position >= m.getAtomCount()) {
            MolBond b = result.getBond(position - m.getAtomCount());
            b.setType(ExpansionUtil.getEnumeratedBondTypes(b, true)[choice]);
            code.append('b').append(position - m.getAtomCount() + 1).append('.').append(choice + 1);
            return result;
        }
        MolAtom a = result.getAtom(position);
        if (a.getAtno() == 128) {
            int atno = a.getList()[choice];
            a.setList(null);
            a.setAtno(atno);
            code.append('a').append(position + 1).append('.').append(choice + 1);
            return result;
        }
        if (a.getAtno() == 137) {
            MulticenterSgroup mc = getMulticenter(result, a);
            MolAtom center = mc.getAtom(choice);
            List<MolBond> newBonds = new ArrayList<>();
            for (int j = 0; j < a.getBondCount(); j++) {
                MolBond b = a.getBond(j);
                if (b.getType() != MolBond.COORDINATION) {
                    newBonds.add(b.cloneBond(center, b.getOtherAtom(a)));
                }
            }
            result.ungroupSgroup(mc);
            result.removeAtom(a);
            for (MolBond nb : newBonds) {
                result.add(nb);
            }
            code.append('m').append(position + 1).append('.').append(choice + 1);
            return result;
        }
        Molecule member = getMembers(m, position, defs).get(choice);
        code.append('R').append(a.getRgroup()).append('.').append(choice + 1);
        attachMember(result, a, member);
        return result;
    }

    /**
     * Repeats a link node with its substituents (the atoms reached from it not through its outer
     * bonds) the given number of times in a chain between its two outer atoms.
     */
    private static void repeatLinkNode(Molecule result, MolAtom node, int repetitions) {
        int i0 = node.getLinkNodeOuterAtom(0);
        int i1 = node.getLinkNodeOuterAtom(1);
        MolBond outer0 = i0 >= 0 && i0 < node.getBondCount() ? node.getBond(i0) : null;
        MolBond outer1 = i1 >= 0 && i1 < node.getBondCount() ? node.getBond(i1) : null;
        node.setMinRepetitions(1);
        node.setMaxRepetitions(1);
        node.setLinkNodeOuterAtom(0, -1);
        node.setLinkNodeOuterAtom(1, -1);
        List<MolAtom> unit = new ArrayList<>();
        Deque<MolAtom> todo = new ArrayDeque<>();
        todo.push(node);
        while (!todo.isEmpty()) {
            MolAtom a = todo.pop();
            if (unit.contains(a)) {
                continue;
            }
            unit.add(a);
            for (int j = 0; j < a.getBondCount(); j++) {
                MolBond b = a.getBond(j);
                if (b != outer0 && b != outer1) {
                    todo.push(b.getOtherAtom(a));
                }
            }
        }
        if (outer0 != null && unit.contains(outer0.getOtherAtom(node))
                || outer1 != null && unit.contains(outer1.getOtherAtom(node))) {
            return;
        }
        repeat(result, unit, outer0, outer1, repetitions);
    }

    /**
     * Returns the repetition counts of a repeating unit with a numeric range and two crossing
     * bonds, or null.
     */
    static int[] getRepetitions(Sgroup sg) {
        if (!(sg instanceof RepeatingUnitSgroup) || sg.findCrossingBonds().length != 2) {
            return null;
        }
        try {
            IntRange range = ExpansionUtil.getRepeatingUnitLimitedRange(sg);
            List<Integer> values = new ArrayList<>();
            while (range.hasNext()) {
                values.add(range.next());
            }
            return values.isEmpty() ? null : values.stream().mapToInt(Integer::intValue).toArray();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Puts the given number of copies of the unit (its atoms and the bonds among them) in a chain
     * between the outer atoms of its two outer bonds: the first outer bond stays on the unit, each
     * further copy is bonded to the one before it like the second outer bond, which moves to the
     * last copy. No copy joins the two outer atoms with the first outer bond.
     */
    private static void repeat(Molecule result, List<MolAtom> unit, MolBond outer0, MolBond outer1, int repetitions) {
        if (repetitions == 1 || outer0 == null && outer1 == null) {
            return;
        }
        MolBond link = outer1 != null ? outer1 : outer0;
        MolAtom head = outer0 != null ? (unit.contains(outer0.getAtom1()) ? outer0.getAtom1() : outer0.getAtom2()) : null;
        MolAtom tail = unit.contains(link.getAtom1()) ? link.getAtom1() : link.getAtom2();
        MolAtom outerAtom1 = outer1 != null ? outer1.getOtherAtom(tail) : null;
        if (repetitions == 0) {
            for (MolAtom a : unit) {
                result.removeAtom(a);
            }
            if (outer0 != null && outer1 != null) {
                result.add(outer0.cloneBond(outer0.getOtherAtom(head), outerAtom1));
            }
            return;
        }
        if (head == null) {
            head = tail;
        }
        double dx = outer0 != null ? tail.getX() - outer0.getOtherAtom(head).getX() : 1.54;
        double dy = outer0 != null ? tail.getY() - outer0.getOtherAtom(head).getY() : 0;
        List<MolBond> unitBonds = new ArrayList<>();
        for (int i = 0; i < result.getBondCount(); i++) {
            MolBond b = result.getBond(i);
            if (unit.contains(b.getAtom1()) && unit.contains(b.getAtom2())) {
                unitBonds.add(b);
            }
        }
        MolAtom last = tail;
        for (int k = 1; k < repetitions; k++) {
            Map<MolAtom, MolAtom> copies = new HashMap<>();
            for (MolAtom a : unit) {
                MolAtom c = a.clone();
                c.setXY(a.getX() + k * dx, a.getY() + k * dy);
                copies.put(a, c);
                result.add(c);
            }
            for (MolBond b : unitBonds) {
                result.add(b.cloneBond(copies.get(b.getAtom1()), copies.get(b.getAtom2())));
            }
            result.add(link.cloneBond(last, copies.get(head)));
            last = copies.get(tail);
        }
        if (outer1 != null) {
            MolBond moved = outer1.getAtom1() == tail ? outer1.cloneBond(last, outerAtom1)
                    : outer1.cloneBond(outerAtom1, last);
            result.removeBond(outer1);
            result.add(moved);
        }
    }

    /**
     * Replaces the R atom of the molecule with a copy of the R-group member, bonding its i-th
     * ligand to the member atom of attachment point i+1.
     */
    private static void attachMember(Molecule result, MolAtom rAtom, Molecule member) {
        Molecule part = member.clone();
        int k = rAtom.getBondCount();
        MolAtom[] attach = new MolAtom[Math.max(k, 2)];
        List<MolAtom> pointAtoms = new ArrayList<>();
        for (int i = 0; i < part.getAtomCount(); i++) {
            MolAtom pa = part.getAtom(i);
            if (pa.getAtno() == 138) {
                int order = pa.getRgroupAttachmentPointOrder();
                if (order >= 1 && order <= attach.length && pa.getBondCount() > 0) {
                    attach[order - 1] = pa.getLigand(0);
                }
                pointAtoms.add(pa);
            } else {
                int att = pa.getAttach();
                if ((att & 1) != 0 && attach[0] == null) {
                    attach[0] = pa;
                }
                if ((att & 2) != 0 && attach[1] == null) {
                    attach[1] = pa;
                }
            }
        }
        for (MolAtom pa : pointAtoms) {
            part.removeAtom(pa);
        }
        for (int i = 0; i < part.getAtomCount(); i++) {
            part.getAtom(i).setAttach(0);
            part.getAtom(i).setSelected(rAtom.isSelected());
        }
        if (attach[0] == null && part.getAtomCount() > 0) {
            attach[0] = part.getAtom(0);
        }
        for (int j = 1; j < attach.length; j++) {
            if (attach[j] == null) {
                attach[j] = attach[0];
            }
        }
        if (attach[0] != null) {
            double dx = rAtom.getX() - attach[0].getX();
            double dy = rAtom.getY() - attach[0].getY();
            for (int i = 0; i < part.getAtomCount(); i++) {
                MolAtom pa = part.getAtom(i);
                pa.setXY(pa.getX() + dx, pa.getY() + dy);
            }
        }
        List<MolAtom> partAtoms = new ArrayList<>();
        for (int i = 0; i < part.getAtomCount(); i++) {
            partAtoms.add(part.getAtom(i));
        }
        result.fuse(part, false);
        List<MolBond> newBonds = new ArrayList<>();
        for (int j = 0; j < k && attach[0] != null; j++) {
            MolBond b = rAtom.getBond(j);
            newBonds.add(b.cloneBond(b.getOtherAtom(rAtom), attach[j]));
        }
        result.removeAtom(rAtom);
        for (MolBond nb : newBonds) {
            result.add(nb);
        }
        assert partAtoms.stream().allMatch(pa -> result.indexOf(pa) >= 0);
    }

    // ------------------------------------------------------------------ enumerator

    /**
     * Enumerates the structures depth first, the first position varying slowest; in random mode
     * each structure is built from random choices.
     */
    private final class MarkushEnumerator extends MolEnumerator {

        private final RgMolecule definitions;
        private final Molecule start;
        private final boolean selection;
        private final int featuresP;
        private final String codePrefix;
        private final Random rnd;
        private Deque<Object[]> stack = new ArrayDeque<>();
        private Boolean randomEnumerable = null;

        MarkushEnumerator(Molecule mol, int[] indexes, int featuresP) {
            this.featuresP = featuresP;
            Molecule work = mol.clone();
            if (indexes != null) {
                SelectionUtil.select(work, indexes);
            }
            this.selection = indexes != null;
            this.definitions = work instanceof RgMolecule rg ? rg : null;
            this.start = definitions != null ? definitions.getRoot().clone() : work;
            this.codePrefix = getCodePrefix(mol);
            this.rnd = randomSeed != null ? new Random(randomSeed) : new Random();
            stack.push(new Object[] {start, ""});
        }

        @Override
        protected boolean hasMoreElements0() {
            if (random) {
                if (randomEnumerable == null) {
                    randomEnumerable = start.getAtomCount() > 0 || start.getBondCount() > 0;
                }
                return randomEnumerable;
            }
            return !stack.isEmpty();
        }

        @Override
        protected Molecule nextElement0() {
            if (random) {
                return randomStructure();
            }
            while (!stack.isEmpty()) {
                Object[] node = stack.pop();
                Molecule m = (Molecule) node[0];
                String code = (String) node[1];
                int position = findPosition(m, definitions, featuresP, selection);
                if (position < 0) {
                    return finish(m, code);
                }
                checkDepth(code);
                int n = getChoiceCount(m, position, definitions);
                for (int c = n - 1; c >= 0; c--) {
                    StringBuilder sb = new StringBuilder(code);
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    stack.push(new Object[] {applyChoice(m, position, c, definitions, sb), sb.toString()});
                }
            }
            return null;
        }

        private Molecule randomStructure() {
            Molecule m = start;
            StringBuilder code = new StringBuilder();
            int position;
            while ((position = findPosition(m, definitions, featuresP, selection)) >= 0) {
                checkDepth(code.toString());
                int n = getChoiceCount(m, position, definitions);
                if (n == 0) {
                    return null;
                }
                if (code.length() > 0) {
                    code.append(',');
                }
                m = applyChoice(m, position, rnd.nextInt(n), definitions, code);
            }
            return finish(m == start ? m.clone() : m, code.toString());
        }

        private void checkDepth(String code) {
            if (code.chars().filter(ch -> ch == ',').count() > MAX_DEPTH * 16L) {
                throw new IllegalArgumentException("Recursive R-group definition.");
            }
        }

        private Molecule finish(Molecule m, String code) {
            if (!keepSelectionMarkers) {
                for (int i = 0; i < m.getAtomCount(); i++) {
                    m.getAtom(i).setSelected(false);
                }
            }
            if (enumCodeNeeded) {
                m.setProperty(CODE_PROPERTY, codePrefix + code);
            }
            m.valenceCheck();
            return m;
        }

        @Override
        public Object clone() {
            MarkushEnumerator me = (MarkushEnumerator) super.clone();
            me.stack = new ArrayDeque<>();
            me.stack.push(new Object[] {start, ""});
            return me;
        }
    }
}

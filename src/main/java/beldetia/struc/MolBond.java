package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Bond between two atoms.
 * <p>
 * The flags hold the bond type in bits 0-3 (the ordinal of {@link BondType}: 1 single, 2 double,
 * 3 triple, 4 aromatic, 5-7 query types, 8 conjugated, 9 coordinate, 10 hydrogen bond, 0 any),
 * the wedge of the first atom in bits 4-5 ({@link #UP}, {@link #DOWN}, both for wiggly), the
 * cis/trans state in bits 6-8 ({@link StereoConstants#TRANS}, {@link StereoConstants#CIS},
 * {@link StereoConstants#CTUNSPEC}), the stereo care box in bit 9, the ring/chain topology in bits
 * 10-11, the reacting center in bits 12-15, bold in bit 30 and hashed in bit 31.
 * <p>
 * Without coordinates the cis/trans bits are stored relative to the default reference atoms
 * {@link #getCTAtom1()} and {@link #getCTAtom4()}, the first ligands of the two ends.
 */
@PublicApi
public class MolBond implements StereoConstants, Cloneable, Serializable {
    private static final long serialVersionUID = -3217456312957703441L;

    public static final int ANY = 0;
    public static final int SINGLE = 1;
    public static final int DOUBLE = 2;
    public static final int TRIPLE = 3;
    public static final int AROMATIC = 4;
    /**
     * Same as {@link #AROMATIC}.
     */
    public static final int AROM = AROMATIC;
    public static final int SINGLE_OR_DOUBLE = 5;
    public static final int SINGLE_OR_AROMATIC = 6;
    public static final int DOUBLE_OR_AROMATIC = 7;
    public static final int CONJUGATED = 8;
    public static final int COORDINATION = 9;
    public static final int HYDROGEN = 10;

    public static final int TYPE_MASK = 0xf;
    public static final int UP = 0x10;
    public static final int DOWN = 0x20;
    public static final int WIGGLY = UP | DOWN;
    public static final int STEREO1_MASK = 0x30;
    public static final int STEREO2_MASK = 0x1c0;
    public static final int STEREO_MASK = STEREO1_MASK | STEREO2_MASK;
    public static final int STEREO_CARE = 0x200;
    public static final int TOPOLOGY_MASK = 0xc00;
    public static final int REACTING_CENTER_MASK = 0xf000;
    public static final int BOLD = 0x40000000;
    public static final int HASHED = 0x80000000;

    /**
     * Bond types (indexed by type) that can be the double bond of a cis/trans center.
     */
    public static final boolean[] CAN_BE_CTDOUBLE = new boolean[16];

    /**
     * Bond types (indexed by type) that can join a cis/trans double bond to its reference atoms.
     */
    public static final boolean[] CAN_BE_CTSINGLE = new boolean[16];

    static {
        CAN_BE_CTDOUBLE[DOUBLE] = true;
        CAN_BE_CTDOUBLE[SINGLE_OR_DOUBLE] = true;
        CAN_BE_CTDOUBLE[DOUBLE_OR_AROMATIC] = true;
        CAN_BE_CTSINGLE[ANY] = true;
        CAN_BE_CTSINGLE[SINGLE] = true;
        CAN_BE_CTSINGLE[SINGLE_OR_DOUBLE] = true;
        CAN_BE_CTSINGLE[SINGLE_OR_AROMATIC] = true;
    }

    private MolAtom atom1;
    private MolAtom atom2;
    private int flags;
    private transient MoleculeGraph parent;
    private transient int index = -1;
    private int setSeq;
    private Map<String, Object> properties;

    /**
     * Creates a single bond.
     */
    public MolBond(MolAtom a1, MolAtom a2) {
        this(a1, a2, SINGLE);
    }

    /**
     * @param flags the bond type, optionally combined with stereo and other flag bits
     */
    public MolBond(MolAtom a1, MolAtom a2, int flags) {
        atom1 = a1;
        atom2 = a2;
        this.flags = flags;
    }

    public MolBond(MolAtom a1, MolAtom a2, BondType type) {
        this(a1, a2, type.ordinal());
    }

    /**
     * Copy constructor: same atoms, flags, set sequence and properties; no parent.
     */
    public MolBond(MolBond b) {
        atom1 = b.atom1;
        atom2 = b.atom2;
        flags = b.flags;
        setSeq = b.setSeq;
        properties = (b.properties != null) ? new LinkedHashMap<String, Object>(b.properties) : null;
    }

    /**
     * @return a copy of this bond between the given atoms, with the same flags and properties
     */
    public MolBond cloneBond(MolAtom a1, MolAtom a2) {
        MolBond b = (MolBond) clone();
        b.atom1 = a1;
        b.atom2 = a2;
        return b;
    }

    /**
     * @return a copy that still refers to the same atoms, not added to any graph
     */
    @Override
    public Object clone() {
        return new MolBond(this);
    }

    public final MolAtom getAtom1() {
        return atom1;
    }

    public final MolAtom getAtom2() {
        return atom2;
    }

    public void setAtom1(MolAtom a) {
        atom1 = a;
    }

    public void setAtom2(MolAtom a) {
        atom2 = a;
    }

    /**
     * @return the atom at the other end, or null if a is not an end of this bond
     */
    public final MolAtom getOtherAtom(MolAtom a) {
        if (a == atom1) {
            return atom2;
        } else if (a == atom2) {
            return atom1;
        }
        return null;
    }

    /**
     * Exchanges the two ends; the flags, including the wedge, stay.
     */
    public void swap() {
        MolAtom a = atom1;
        atom1 = atom2;
        atom2 = a;
    }

    public MoleculeGraph getParent() {
        return parent;
    }

    public void setParent(MoleculeGraph g) {
        parent = g;
    }

    int getIndex() {
        return index;
    }

    void setIndex(int i) {
        index = i;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int f) {
        int old = flags;
        flags = f;
        if (((old ^ f) & TYPE_MASK) != 0) {
            typeChanged();
        }
    }

    /**
     * Sets the bits of the mask to the corresponding bits of f.
     */
    public void setFlags(int f, int mask) {
        setFlags((flags & ~mask) | (f & mask));
    }

    private void typeChanged() {
        if (atom1 != null) {
            atom1.setIsValenceCheckNeeded(true);
        }
        if (atom2 != null) {
            atom2.setIsValenceCheckNeeded(true);
        }
    }

    public int getType() {
        return flags & TYPE_MASK;
    }

    public void setType(int t) {
        setFlags(t, TYPE_MASK);
    }

    public BondType getBondType() {
        int t = getType();
        return t < BondType.values().length ? BondType.convertToBondType(t) : BondType.NO_BOND;
    }

    /**
     * @return the wedge bits if a is the first atom (the narrow end of a wedge), otherwise 0
     */
    public int getStereo1(MolAtom a) {
        return (a == atom1) ? flags & STEREO1_MASK : 0;
    }

    /**
     * Advances the wedge of the bond: none, up, down, then none again.
     *
     * @return false when the states ran out, that is the wedge went back to none
     */
    public boolean stepWedge() {
        int s = flags & STEREO1_MASK;
        int next = (s == 0) ? UP : (s == UP) ? DOWN : 0;
        setFlags(next, STEREO1_MASK);
        return next != 0;
    }

    public boolean isQuery() {
        int t = getType();
        return t == ANY || t == SINGLE_OR_DOUBLE || t == SINGLE_OR_AROMATIC || t == DOUBLE_OR_AROMATIC
                || getQuerystr() != null;
    }

    public boolean isConjugated() {
        return getType() == CONJUGATED;
    }

    public boolean isCoordinate() {
        return getType() == COORDINATION;
    }

    /**
     * @return true for a bond to a multicenter atom (atomic number 137), which stands for a
     * variable attachment position
     */
    public boolean isPositionVariation() {
        return (atom1 != null && atom1.getAtno() == 137) || (atom2 != null && atom2.getAtno() == 137);
    }

    public boolean isBold() {
        return (flags & BOLD) != 0;
    }

    public boolean isHashed() {
        return (flags & HASHED) != 0;
    }

    /**
     * @return the query string of the bond; plain bonds have none
     */
    public String getQuerystr() {
        return null;
    }

    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int s) {
        setSeq = s;
    }

    /**
     * @return the distance of the two atoms
     */
    public double getLength() {
        return atom1.getLocation().distance(atom2.getLocation());
    }

    /**
     * Estimated bond length. In 3D the sum of the covalent radii for the bond order, otherwise
     * the standard 2D bond length 1.54.
     */
    public static double desiredLength(int atno1, int atno2, int type, int dim) {
        if (dim != 3) {
            return 1.54;
        }
        int order = (type == DOUBLE || type == TRIPLE) ? type : 1;
        double r1 = PeriodicSystem.getCovalentRadius(atno1, order);
        double r2 = PeriodicSystem.getCovalentRadius(atno2, order);
        if (r1 <= 0) {
            r1 = 0.77;
        }
        if (r2 <= 0) {
            r2 = 0.77;
        }
        return r1 + r2;
    }

    /**
     * @return the first ligand of the first atom other than the second atom, the default
     * cis/trans reference; null if there is none
     */
    public MolAtom getCTAtom1() {
        return firstOtherLigand(atom1, atom2);
    }

    /**
     * @return the first ligand of the second atom other than the first atom, the default
     * cis/trans reference; null if there is none
     */
    public MolAtom getCTAtom4() {
        return firstOtherLigand(atom2, atom1);
    }

    private static MolAtom firstOtherLigand(MolAtom a, MolAtom other) {
        if (a == null) {
            return null;
        }
        for (int i = 0; i < a.getBondCount(); i++) {
            MolAtom l = a.getLigand(i);
            if (l != other) {
                return l;
            }
        }
        return null;
    }

    /**
     * Re-expresses cis/trans flags stored for the default reference atoms for the reference atoms
     * a1 (ligand of one end) and a4 (ligand of the other end): each reference that is not the
     * default one flips cis and trans. Either/unspecified values are kept.
     */
    public int transformCT(MolAtom a1, MolAtom a4, int f) {
        if (a1 != null && !isLigand(atom1, a1) && isLigand(atom2, a1)) {
            MolAtom t = a1;
            a1 = a4;
            a4 = t;
        }
        int flips = 0;
        if (a1 != getCTAtom1()) {
            flips++;
        }
        if (a4 != getCTAtom4()) {
            flips++;
        }
        int ct = f & CIS_TRANS;
        if ((flips & 1) != 0 && (ct == CIS || ct == TRANS)) {
            f ^= CIS_TRANS;
        }
        return f;
    }

    private boolean isLigand(MolAtom end, MolAtom a) {
        return end != null && end.getBondTo(a) != null && a != getOtherAtom(end);
    }

    /**
     * Stores cis/trans flags given relative to the reference atoms a1 and a4.
     */
    public void setStereo2Flags(MolAtom a1, MolAtom a4, int f) {
        setFlags(transformCT(a1, a4, f), STEREO2_MASK);
    }

    /**
     * Cis/trans state computed from the coordinates for the default reference atoms.
     */
    public int calcStereo2() {
        return calcStereo2(getCTAtom1(), getCTAtom4());
    }

    /**
     * Cis/trans state computed from the coordinates: {@link StereoConstants#CIS} if the reference
     * atoms lie on the same side of the bond, {@link StereoConstants#TRANS} if on opposite sides,
     * 0 if undecidable.
     */
    public int calcStereo2(MolAtom a1, MolAtom a4) {
        if (a1 == null || a4 == null) {
            return 0;
        }
        if (!isLigand(atom1, a1) && isLigand(atom2, a1)) {
            MolAtom t = a1;
            a1 = a4;
            a4 = t;
        }
        DPoint3 p1 = atom1.getLocation();
        DPoint3 p2 = atom2.getLocation();
        DPoint3 d = DPoint3.subtract(p2, p1);
        double dd = DPoint3.scalar(d, d);
        if (dd == 0) {
            return 0;
        }
        DPoint3 u = DPoint3.subtract(a1.getLocation(), p1);
        DPoint3 v = DPoint3.subtract(a4.getLocation(), p2);
        double ud = DPoint3.scalar(u, d) / dd;
        double vd = DPoint3.scalar(v, d) / dd;
        u = new DPoint3(u.x - ud * d.x, u.y - ud * d.y, u.z - ud * d.z);
        v = new DPoint3(v.x - vd * d.x, v.y - vd * d.y, v.z - vd * d.z);
        double s = DPoint3.scalar(u, v);
        double eps = 1e-8 * Math.sqrt(u.lengthSquare() * v.lengthSquare());
        if (s > eps) {
            return CIS;
        } else if (s < -eps) {
            return TRANS;
        }
        return 0;
    }

    /**
     * When two bonds join the same atoms after a merge, tells whether this one is kept: a bond
     * with a higher order, or with stereo information the other lacks, wins.
     */
    public boolean overridesAtMerge(MolBond other) {
        int t = getType(), ot = other.getType();
        if (t != ot) {
            return t > ot && t <= TRIPLE || ot > TRIPLE && t <= TRIPLE && t != ANY;
        }
        return (flags & STEREO_MASK) != 0 && (other.flags & STEREO_MASK) == 0;
    }

    /**
     * @return true if the bonds have the same type, stereo and other flags and properties
     */
    public boolean haveEqualProperties(MolBond mb) {
        if (mb == null || flags != mb.flags) {
            return false;
        }
        Map<String, Object> p1 = properties != null ? properties : Collections.<String, Object>emptyMap();
        Map<String, Object> p2 = mb.properties != null ? mb.properties : Collections.<String, Object>emptyMap();
        return p1.equals(p2);
    }

    public Object getProperty(String key) {
        return properties != null ? properties.get(key) : null;
    }

    /**
     * Sets a property; a null value removes it.
     */
    public void putProperty(String key, Object value) {
        if (value == null) {
            removeProperty(key);
            return;
        }
        if (properties == null) {
            properties = new LinkedHashMap<String, Object>();
        }
        properties.put(key, value);
    }

    public Object removeProperty(String key) {
        if (properties == null) {
            return null;
        }
        Object o = properties.remove(key);
        if (properties.isEmpty()) {
            properties = null;
        }
        return o;
    }

    public int propertyCount() {
        return properties != null ? properties.size() : 0;
    }

    public Set<String> propertyKeySet() {
        return properties != null ? Collections.unmodifiableSet(properties.keySet()) : Collections.<String>emptySet();
    }

    public Set<Map.Entry<String, Object>> propertySet() {
        return properties != null ? Collections.unmodifiableSet(properties.entrySet())
                : Collections.<Map.Entry<String, Object>>emptySet();
    }

    @Override
    public String toString() {
        String s = super.toString();
        int i = s.lastIndexOf('.');
        return (i >= 0 ? s.substring(i + 1) : s) + "[" + atom1 + "-" + atom2 + ",t=" + getType() + "]";
    }
}

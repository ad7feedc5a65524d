package beldetia.struc;

import beldetia.core.calculations.ValenceCheck;
import beldetia.core.calculations.valencecheck.Valence;
import beldetia.core.calculations.valencecheck.ValenceCalculator;
import beldetia.core.calculations.valencecheck.ValenceException;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.util.atomutil.AtomSymbol;
import beldetia.struc.util.atomutil.QueryLabel;

import com.beldetia.common.annotations.PublicApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Atom of a molecule graph.
 * <p>
 * The atomic number is an element number (1-118) or one of the special values: 128 atom list,
 * 129 not-list, 130 lone pair, 131 any atom (A), 132 heteroatom (Q), 133 star atom (*), 134
 * R-group atom, 135 S-group (superatom) pseudo atom, 136 pseudo atom labelled by its alias, 137
 * multicenter, 138 R-group attachment point.
 * <p>
 * The flags hold the parity in bits 0-2, the chirality (R/S) in bits 3-4, the atom stereo
 * (specific/either) in bits 5-6, the radical in bits 7-10, "valence checked" in bit 14, the
 * valence error in bit 15 and "charge set by the user" in bit 16.
 * <p>
 * The implicit hydrogen count is computed by the valence check of the parent molecule; it is
 * recomputed when read after a change that affects it (bonds, charge, element, radical,
 * valence property).
 */
@PublicApi
public class MolAtom implements StereoConstants, HybridizationStateConsts, Cloneable, Serializable {
    private static final long serialVersionUID = 5765407290283960127L;

    private static final int STEREO_FLAGS = 0x7f;
    private static final int RADICAL_OFF = 7;
    private static final int RADICAL_MASK = 0xf << RADICAL_OFF;
    private static final int VALENCE_CHECKED = 0x4000;
    private static final int VALENCE_ERROR = 0x8000;
    private static final int CHARGE_SET = 0x10000;

    /**
     * Maximum of the valence property.
     */
    private static final int VALENCE_PROP_MAX = 14;

    int atno;
    private int massno;
    double xCoordinate;
    double yCoordinate;
    double zCoordinate;
    private int flags;
    MolBond[] theBonds = new MolBond[0];
    int bondCount;
    MoleculeGraph parentGraph;
    int index;
    ExtraAtomProperties extraProperties;
    private int atomMap;
    private int setSeq;
    private int extraLabelSetSeq;
    private int hybridizationState;
    private boolean selected;
    private int residueType;
    private int residueSeq;
    private int residueAtomId;
    private Map<String, Object> properties;
    /** Label rectangle (x1, y1, x2, y2) set by the painter for hit tests. */
    private transient double[] labelCorners;

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public MolAtom(int atno, double x, double y, double z) {
        this(atno);
        setXYZ(x, y, z);
    }

    /**
     * Returns a copy of the atom with all its properties and coordinates but without bonds and
     * parent.
     */
    @Override
    public MolAtom clone() {
        MolAtom a;
        try {
            a = (MolAtom) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
        a.theBonds = new MolBond[0];
        a.bondCount = 0;
        a.parentGraph = null;
        a.index = 0;
        a.labelCorners = null;
        a.extraProperties = (extraProperties != null) ? (ExtraAtomProperties) extraProperties.clone() : null;
        a.properties = (properties != null) ? new LinkedHashMap<String, Object>(properties) : null;
        return a;
    }

    /**
     * Copies the properties of the given atom (everything but bonds, parent and index) into this
     * one.
     */
    public void set(MolAtom a) {
        atno = a.atno;
        massno = a.massno;
        xCoordinate = a.xCoordinate;
        yCoordinate = a.yCoordinate;
        zCoordinate = a.zCoordinate;
        flags = a.flags & ~VALENCE_CHECKED;
        extraProperties = (a.extraProperties != null) ? (ExtraAtomProperties) a.extraProperties.clone() : null;
        atomMap = a.atomMap;
        setSeq = a.setSeq;
        extraLabelSetSeq = a.extraLabelSetSeq;
        hybridizationState = a.hybridizationState;
        residueType = a.residueType;
        residueSeq = a.residueSeq;
        residueAtomId = a.residueAtomId;
        properties = (a.properties != null) ? new LinkedHashMap<String, Object>(a.properties) : null;
    }

    /**
     * Clears the atom properties (charge, isotope, query properties, alias, flags, ...); bonds,
     * coordinates and parent stay.
     */
    public void clear() {
        massno = 0;
        flags = 0;
        extraProperties = null;
        atomMap = 0;
        extraLabelSetSeq = 0;
        hybridizationState = HS_UNKNOWN;
        residueType = 0;
        residueSeq = 0;
        residueAtomId = 0;
        properties = null;
    }

    /**
     * Clears the atom properties and sets the atomic number.
     */
    public void clear(int z) {
        clear();
        atno = z;
    }

    private ExtraAtomProperties ep() {
        if (extraProperties == null) {
            extraProperties = new ExtraAtomProperties();
        }
        return extraProperties;
    }

    // ------------------------------------------------------------------ element

    public int getAtno() {
        return atno;
    }

    public void setAtno(int z) {
        if (z != atno) {
            atno = z;
            setIsValenceCheckNeeded(true);
        }
    }

    /**
     * @return the element symbol, the alias of a pseudo atom, or the symbol of a special atom
     */
    /**
     * @return the element symbol; D or T for a hydrogen isotope written with its own symbol
     */
    public String getSymbol() {
        if (atno == 136) {
            return getAliasstr();
        }
        if (isSpecIsotopeSymbolUsed()) {
            return massno == 2 ? "D" : "T";
        }
        return symbolOf(atno);
    }

    public int getMassno() {
        return massno;
    }

    public void setMassno(int m) {
        massno = m;
    }

    /**
     * @return the mass of the isotope, or the average mass of the element if no isotope is set
     */
    public double getMass() {
        return (atno > 0 && atno <= PeriodicSystem.getElementCount()) ? PeriodicSystem.getMass(atno, massno) : 0;
    }

    public boolean isSpecIsotopeSymbolUsed() {
        return atno == 1 && (massno == 2 || massno == 3) && extraProperties != null
                && extraProperties.isSpecIsotopeSymbolPreferred();
    }

    public void setSpecIsotopeSymbolPreferred(boolean b) {
        ep().setSpecIsotopeSymbolPreferred(b);
    }

    public boolean isPseudo() {
        return atno == 136;
    }

    public boolean isLinkNode() {
        return extraProperties != null && (extraProperties.getMaxRepetitions() > 1 || extraProperties.getMinRepetitions() > 1);
    }

    /**
     * @return true for a hydrogen without isotope, charge, radical or map, with at most one
     * single bond to a non-hydrogen atom
     */
    public boolean isPlainHydrogen() {
        return atno == 1 && massno == 0 && getCharge() == 0 && getRadicalCount() == 0 && atomMap == 0
                && (bondCount == 0 || bondCount == 1 && theBonds[0].getType() == MolBond.SINGLE
                && theBonds[0].getOtherAtom(this).getAtno() != 1);
    }

    /**
     * Tells whether the atom is a hydrogen that can be turned into an implicit one. Each option
     * bit also allows a kind of hydrogen: 1 lonely, 2 isotope (D, T), 4 charged, 8 radical,
     * 0x10 mapped, 0x20 wedged, 0x40 bonded to hydrogen, 0x400 on an atom with valence error,
     * 0x8000 on a metal.
     */
    public boolean isImplicitizableH(int options) {
        if (atno != 1 || bondCount > 1 || isQuery() || bondCount == 0 && (options & 1) == 0
                || getCharge() != 0 && (options & 4) == 0 || getRadicalCount() != 0 && (options & 8) == 0) {
            return false;
        }
        if (massno != 0 && (options & 2) == 0) {
            return false;
        }
        if (atomMap != 0 && (options & 0x10) == 0) {
            return false;
        }
        if (bondCount == 0) {
            return true;
        }
        MolBond b = theBonds[0];
        MolAtom other = b.getOtherAtom(this);
        if (b.getType() != MolBond.SINGLE || other.getAtno() == 1 && (options & 0x40) == 0
                || other.hasValenceError() && (options & 0x400) == 0
                || PeriodicSystem.isMetal(other.getAtno()) && (options & 0x8000) == 0) {
            return false;
        }
        return (b.getFlags() & MolBond.STEREO1_MASK) == 0 || (options & 0x20) != 0;
    }

    public boolean isTerminalAtom() {
        return bondCount <= 1;
    }

    /**
     * @return true if the atom can carry an atom map
     */
    public boolean isMappable() {
        return atno != 130 && atno != 135 && atno != 137 && atno != 138;
    }

    // ------------------------------------------------------------------ charge, radical

    public int getCharge() {
        return (extraProperties != null) ? extraProperties.getCharge() : 0;
    }

    /**
     * Sets the charge and marks it as set by the user, so the valence check keeps it.
     */
    public void setCharge(int c) {
        if (c != getCharge() || extraProperties == null) {
            ep().setCharge(c);
            setIsValenceCheckNeeded(true);
        }
        flags |= CHARGE_SET;
    }

    public boolean hasCharge() {
        return getCharge() != 0;
    }

    public double getChargeAngle() {
        return (extraProperties != null) ? extraProperties.getChargeAngle() : Double.NaN;
    }

    public void setChargeAngle(double a) {
        ep().setChargeAngle(a);
    }

    public AtomProperty.Radical getRadicalValue() {
        AtomProperty.Radical r = AtomProperty.Radical.forIntValue((flags & RADICAL_MASK) >> RADICAL_OFF);
        return r != null ? r : AtomProperty.Radical.NO_RADICAL;
    }

    public void setRadicalValue(AtomProperty.Radical r) {
        int v = (r != null) ? r.getIntValue() : 0;
        flags = (flags & ~RADICAL_MASK) | ((v << RADICAL_OFF) & RADICAL_MASK);
        setIsValenceCheckNeeded(true);
    }

    /**
     * @return the number of unpaired electrons the radical takes from the valence
     */
    public int getRadicalCount() {
        int v = (flags & RADICAL_MASK) >> RADICAL_OFF;
        return v == 4 ? 4 : v & 3;
    }

    public int getElectronProp() {
        return (extraProperties != null) ? extraProperties.getElectronProp() : 0;
    }

    public void setElectronProp(int e) {
        ep().setElectronProp(e);
    }

    public int getHybridizationState() {
        return hybridizationState;
    }

    public void setHybridizationState(int hs) {
        hybridizationState = hs;
    }

    // ------------------------------------------------------------------ hydrogens and valence

    /**
     * @return the implicit hydrogen count; the valence check runs first if the atom changed since
     * the last check
     */
    public int getImplicitHcount() {
        checkValenceIfNeeded();
        return getNonQueryImplicitHcount();
    }

    /**
     * Sets the implicit hydrogen count and removes the "H" query property.
     */
    public void setImplicitHcount(int h) {
        ep().setImplicitHcount(h);
    }

    /**
     * @return the stored implicit hydrogen count, without running the valence check
     */
    public int getNonQueryImplicitHcount() {
        return (extraProperties != null) ? extraProperties.getImplicitHcount() : 0;
    }

    /**
     * Sets the implicit hydrogen count and keeps the "H" query property.
     */
    public void setNonQueryImplicitHcount(int h) {
        ep().setNonQueryImplicitHcount(h);
    }

    /**
     * @return the number of hydrogen ligands
     */
    public int getExplicitHcount() {
        int n = 0;
        for (int i = 0; i < bondCount; i++) {
            if (theBonds[i].getOtherAtom(this).getAtno() == 1) {
                n++;
            }
        }
        return n;
    }

    /**
     * Sets the implicit hydrogen count from a valence calculation result: an exact result adds
     * its free valence to the current count, a negative sum is a valence error; an ambiguous
     * result keeps the count.
     */
    public void setImplicitHBasedOnValence(Valence v) {
        if (v.isError()) {
            setValenceError(true);
        } else if (v.isExact()) {
            int h = getNonQueryImplicitHcount() + v.getFreeValenceElectronCount();
            if (h < 0) {
                setValenceError(true);
                setNonQueryImplicitHcount(0);
            } else {
                setValenceError(false);
                setNonQueryImplicitHcount(h);
            }
        } else {
            setValenceError(false);
        }
    }

    /**
     * Computes the implicit hydrogen count and the valence error flag of the atom with the
     * valence calculator of the parent molecule. Does nothing if the atom has no parent or the
     * parent's valence check is disabled.
     */
    public void valenceCheck() {
        MoleculeGraph m = parentGraph;
        if (m == null || !m.isValenceCheckEnabled()) {
            return;
        }
        flags |= VALENCE_CHECKED;
        if (this instanceof SgroupAtom && ((SgroupAtom) this).getSgroup() != null) {
            ValenceCheck.checkSgroupAtom((SgroupAtom) this);
            return;
        }
        if (getQPropAsInt("h") > -1 || getQPropAsInt("H") > -1) {
            setNonQueryImplicitHcount(0);
            qpropCheck();
            return;
        }
        try {
            Valence v = new ValenceCalculator(m.getValenceCheckOptions()).calculateFreeValenceElectronCount(m, this);
            setImplicitHBasedOnValence(v);
        } catch (ValenceException e) {
            throw new RuntimeException(e);
        }
        if (hasQProps() && !hasValenceError()) {
            qpropCheck();
        }
    }

    private void checkValenceIfNeeded() {
        if ((flags & VALENCE_CHECKED) == 0 && parentGraph != null && parentGraph.isValenceCheckEnabled()) {
            valenceCheck();
        }
    }

    /**
     * Marks the atom for a new valence check (or as checked).
     */
    public void setIsValenceCheckNeeded(boolean b) {
        if (b) {
            flags &= ~VALENCE_CHECKED;
        } else {
            flags |= VALENCE_CHECKED;
        }
    }

    public boolean hasValenceError() {
        checkValenceIfNeeded();
        return (flags & VALENCE_ERROR) != 0;
    }

    public void setValenceError(boolean b) {
        flags = b ? flags | VALENCE_ERROR : flags & ~VALENCE_ERROR;
    }

    /**
     * Sets the valence error flag if the query properties contradict the bonds: fewer
     * connections ("D", "X") or hydrogens ("H") allowed than present.
     */
    public void qpropCheck() {
        boolean error = false;
        int d = getQPropAsInt("D");
        if (d >= 0 && d <= ExtraAtomProperties.Q_MAX && d < bondCount) {
            error = true;
        }
        int x = getQPropAsInt("X");
        if (x >= 0 && x <= ExtraAtomProperties.Q_MAX && x < bondCount) {
            error = true;
        }
        int h = getQPropAsInt("H");
        if (h >= 0 && h <= ExtraAtomProperties.Q_MAX && h < getExplicitHcount()) {
            error = true;
        }
        setValenceError(error);
    }

    /**
     * Twice the sum of the bond orders (bonds to lone pairs excluded).
     *
     * @param aromAsOneAndHalf count aromatic bonds as 1.5 (else as 1)
     * @param withImplicitH    add the implicit hydrogens
     */
    public int twicesumbonds(boolean aromAsOneAndHalf, boolean withImplicitH) {
        int n = 0;
        for (int i = 0; i < bondCount; i++) {
            MolBond b = theBonds[i];
            if (b.getOtherAtom(this).getAtno() == 130) {
                continue;
            }
            int t = b.getType();
            if (t >= 1 && t <= 3) {
                n += 2 * t;
            } else if (t == MolBond.AROMATIC) {
                n += aromAsOneAndHalf ? 3 : 2;
            } else if (t != MolBond.COORDINATION && t != MolBond.HYDROGEN) {
                n += 2;
            }
        }
        if (withImplicitH) {
            n += 2 * getImplicitHcount();
        }
        return n;
    }

    /**
     * @return the sum of the bond orders (aromatic bonds 1.5, rounded up) plus the implicit
     * hydrogens
     */
    public int getValence() {
        return (twicesumbonds(true, false) + 1) / 2 + getImplicitHcount();
    }

    /**
     * @return the valence property, -1 if not set
     */
    public int getValenceProp() {
        return (extraProperties != null) ? extraProperties.valence1 - 1 : -1;
    }

    public void setValenceProp(int v) {
        ep().valence1 = (short) (v < 0 ? 0 : v + 1);
        setIsValenceCheckNeeded(true);
    }

    public int[] getValencePropMinMax() {
        return new int[]{0, VALENCE_PROP_MAX};
    }

    public void incValenceProp() {
        int v = getValenceProp();
        setValenceProp(v < 0 ? 1 : Math.min(v + 1, VALENCE_PROP_MAX));
    }

    public void decValenceProp() {
        int v = getValenceProp();
        if (v > 0) {
            setValenceProp(v - 1);
        }
    }

    // ------------------------------------------------------------------ query properties

    public boolean isQuery() {
        return atno == 128 || atno == 129 || atno == 131 || atno == 132 || atno == 134
                || (extraProperties != null && extraProperties.isQuery());
    }

    public Object getQProp(String key) {
        return (extraProperties != null) ? extraProperties.getQProp(key) : null;
    }

    /**
     * @return the integer query property, -1 ({@link ExtraAtomProperties#Q_NONE}) if not set
     */
    public int getQPropAsInt(String key) {
        return (extraProperties != null) ? extraProperties.getQPropAsInt(key) : ExtraAtomProperties.Q_NONE;
    }

    /**
     * Sets a query property; a null value removes it.
     */
    public void setQProp(String key, Object value) {
        if (value == null && extraProperties == null) {
            return;
        }
        ep().setQProp(key, value);
        setIsValenceCheckNeeded(true);
    }

    public void setQProp(String key, int value) {
        setQProp(key, Integer.valueOf(value));
    }

    public boolean hasQProps() {
        return extraProperties != null && extraProperties.qprops != null && !extraProperties.qprops.isEmpty();
    }

    /**
     * @return a copy of the query property names, which the caller may change
     */
    public Set<String> getQPropNameSet() {
        return hasQProps() ? new LinkedHashSet<>(extraProperties.qprops.keySet()) : new LinkedHashSet<>();
    }

    public String[] getQPropNames() {
        return getQPropNameSet().toArray(new String[0]);
    }

    public int[] getQPropMinMax(String key) {
        return new int[]{0, ExtraAtomProperties.Q_MAX};
    }

    public void incQProp(String key) {
        int v = getQPropAsInt(key);
        setQProp(key, v < 0 ? 1 : Math.min(v + 1, ExtraAtomProperties.Q_MAX));
    }

    public void decQProp(String key) {
        int v = getQPropAsInt(key);
        if (v > 0 && v <= ExtraAtomProperties.Q_MAX) {
            setQProp(key, v - 1);
        }
    }

    public void clearQProps() {
        if (extraProperties != null) {
            extraProperties.qprops = null;
            setIsValenceCheckNeeded(true);
        }
    }

    /**
     * @return the query aromaticity: 0 none, 1 aromatic, 2 aliphatic, 3 either
     */
    public int getQueryAromaticity() {
        int a = getQPropAsInt("a");
        return a < 0 ? 0 : a;
    }

    public void setQueryAromaticity(int a) {
        setQProp("a", a == 0 ? null : Integer.valueOf(a));
    }

    /**
     * Steps the query aromaticity: none, aromatic, aliphatic, either, none.
     */
    public void incQueryAromaticity() {
        setQueryAromaticity((getQueryAromaticity() + 1) % 4);
    }

    public String getQueryString() {
        return (extraProperties != null) ? extraProperties.querystr : null;
    }

    public void setQueryString(String s) {
        if (s != null || extraProperties != null) {
            ep().querystr = s;
        }
    }

    /**
     * @return the query label made of the query properties
     */
    public String getQueryLabel() {
        return QueryLabel.generate(this);
    }

    /**
     * @return the atom list of a list or not-list atom, null if empty
     */
    public int[] getList() {
        return (extraProperties != null) ? extraProperties.getList() : null;
    }

    public void setList(int[] list) {
        if (list != null || extraProperties != null) {
            ep().setList(list);
        }
    }

    public String getAliasstr() {
        return (extraProperties != null) ? extraProperties.aliasstr : null;
    }

    public void setAliasstr(String s) {
        if (s != null || extraProperties != null) {
            ep().aliasstr = s;
        }
    }

    public String getExtraLabel() {
        return (extraProperties != null) ? extraProperties.extrastr : null;
    }

    public void setExtraLabel(String s) {
        if (s != null || extraProperties != null) {
            ep().extrastr = s;
        }
    }

    public void clearExtraLabel() {
        setExtraLabel(null);
        if (extraProperties != null) {
            extraProperties.extrargbs = 0L;
        }
        extraLabelSetSeq = 0;
    }

    public long getExtraLabelColor() {
        return (extraProperties != null) ? extraProperties.extrargbs : 0L;
    }

    public void setExtraLabelColor(long rgb) {
        ep().extrargbs = rgb;
    }

    public int getExtraLabelSetSeq() {
        return extraLabelSetSeq;
    }

    public void setExtraLabelSetSeq(int s) {
        extraLabelSetSeq = s;
    }

    /**
     * @param opts       label options, see {@link AtomSymbol#generate}
     * @param aflags     atom flags to use, -1 for the atom's own
     * @param preTransform transformation applied before the label is placed, or null
     * @param context    not used
     * @return the label of the atom
     */
    public String getAtomSymbol(int opts, int aflags, CTransform3D preTransform, Object context) {
        return AtomSymbol.generate(this, opts, aflags, preTransform);
    }

    /**
     * Stores the label rectangle of the atom as drawn.
     */
    public void setCorners(double x1, double y1, double x2, double y2) {
        labelCorners = new double[]{Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)};
    }

    /**
     * @return true if the point lies in the label rectangle last stored by setCorners
     */
    public boolean insideLabel(double x, double y) {
        double[] c = labelCorners;
        return c != null && x >= c[0] && x <= c[2] && y >= c[1] && y <= c[3];
    }

    // ------------------------------------------------------------------ R-groups, link nodes, attachment

    public int getRgroup() {
        return (extraProperties != null) ? extraProperties.getRgroup() : 0;
    }

    public void setRgroup(int r) {
        ep().setRgroup(r);
    }

    public int getRgroupAttachmentPointOrder() {
        return (extraProperties != null) ? extraProperties.order : 0;
    }

    public void setRgroupAttachmentPointOrder(int order) {
        ep().order = order;
    }

    /**
     * Adds an R-group attachment point atom (atomic number 138) of the given order, bonded to this
     * atom with the given bond type, to the parent molecule.
     *
     * @return the new attachment point atom
     * @throws IllegalStateException if the atom is in no molecule
     */
    public MolAtom addRgroupAttachmentPoint(int order, int bondType) {
        MoleculeGraph m = parentGraph;
        if (m == null) {
            throw new IllegalStateException("The atom is not in a molecule");
        }
        double dx = 0, dy = 0;
        for (int i = 0; i < bondCount; i++) {
            MolAtom l = getLigand(i);
            dx += xCoordinate - l.xCoordinate;
            dy += yCoordinate - l.yCoordinate;
        }
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len == 0) {
            dx = 1;
            dy = 0;
            len = 1;
        }
        MolAtom ap = new MolAtom(138, xCoordinate + 1.54 * dx / len, yCoordinate + 1.54 * dy / len, zCoordinate);
        ap.setRgroupAttachmentPointOrder(order);
        m.add(ap);
        m.add(new MolBond(this, ap, bondType));
        return ap;
    }

    /**
     * Puts the bond to the given ligand at the given 1-based position of the bond list, which
     * defines the ligand order of R-group atoms.
     *
     * @return false if the atom is not bonded to the ligand
     */
    public boolean setLigandOrder(int order, MolAtom ligand) {
        MolBond b = getBondTo(ligand);
        if (b == null || order < 1 || order > bondCount) {
            return false;
        }
        int i = indexOf(b);
        removeConnection(i);
        insertBond(order - 1, b);
        return true;
    }

    public int getMinRepetitions() {
        return (extraProperties != null) ? extraProperties.getMinRepetitions() : 1;
    }

    public void setMinRepetitions(int v) {
        ep().setMinRepetitions(v);
    }

    public int getMaxRepetitions() {
        return (extraProperties != null) ? extraProperties.getMaxRepetitions() : 1;
    }

    public void setMaxRepetitions(int v) {
        ep().setMaxRepetitions(v);
    }

    /**
     * @param i 0 or 1
     * @return index (in the bond list of this atom) of the i-th outer bond of the link node, -1 if
     * not set
     */
    public int getLinkNodeOuterAtom(int i) {
        return (extraProperties != null) ? extraProperties.getLinkNodeOuterBondIdx(i) : -1;
    }

    public void setLinkNodeOuterAtom(int i, int bondIndex) {
        ep().setLinkNodeOuterBondIdx(i, bondIndex);
    }

    /**
     * Sets the first two ligands as the outer atoms of the link node.
     */
    public void setLinkNodeDefaultOuters() {
        setLinkNodeOuterAtom(0, bondCount >= 2 ? 0 : -1);
        setLinkNodeOuterAtom(1, bondCount >= 2 ? 1 : -1);
    }

    /**
     * @return the attachment point value of the atom (1 first, 2 second, 3 both): from the
     * attachment points of its superatom S-group if it has one, else the stored value
     */
    public int getAttach() {
        Sgroup sg = getAttachParentSgroup();
        if (sg instanceof SuperatomSgroup) {
            SuperatomSgroup sasg = (SuperatomSgroup) sg;
            if (sasg.getAttachmentPoints() != null) {
                int a = 0;
                for (int order : sasg.getAttachmentPointOrders(this)) {
                    if (order == 1) {
                        a |= 1;
                    } else if (order == 2) {
                        a |= 2;
                    }
                }
                return a;
            }
        }
        return getAttachFromExtraAtomProp();
    }

    /**
     * @return the stored attachment point value
     */
    public int getAttachFromExtraAtomProp() {
        return (extraProperties != null) ? extraProperties.getAttach() : 0;
    }

    public void setAttach(int attach) {
        if (attach != 0 || extraProperties != null) {
            ep().setAttach(attach);
        }
    }

    /**
     * Sets the stored attachment point value and, if sg is not null, the S-group it belongs to.
     */
    public void setAttach(int attach, Sgroup sg) {
        setAttach(attach);
        if (sg != null) {
            setAttachParentSgroup(sg);
        }
    }

    public Sgroup getAttachParentSgroup() {
        return (extraProperties != null) ? extraProperties.attachParentSgroup : null;
    }

    public void setAttachParentSgroup(Sgroup sg) {
        if (sg != null || extraProperties != null) {
            ep().attachParentSgroup = sg;
        }
    }

    // ------------------------------------------------------------------ stereo

    public int getFlags() {
        return flags;
    }

    public void setFlags(int f) {
        flags = f;
    }

    /**
     * Sets the bits of the mask to the corresponding bits of f.
     */
    public void setFlags(int f, int mask) {
        flags = (flags & ~mask) | (f & mask);
    }

    public int getStereoGroupType() {
        return (extraProperties != null) ? extraProperties.getStereoGroupType() : STGRP_NONE;
    }

    public void setStereoGroupType(int type) {
        ep().setStereoGroupType(type);
    }

    public int getStereoGroupNumber() {
        return (extraProperties != null) ? extraProperties.getStereoGroupNumber() : 1;
    }

    public void setStereoGroupNumber(int n) {
        ep().setStereoGroupNumber(n);
    }

    public int getReactionStereo() {
        return (extraProperties != null) ? extraProperties.getReactionStereo() : 0;
    }

    public void setReactionStereo(int s) {
        ep().setReactionStereo(s);
    }

    public BicycloStereoDescriptor[] getBicycloStereo() {
        return (extraProperties != null) ? extraProperties.getBicycloStereo() : null;
    }

    public void setBicycloStereo(BicycloStereoDescriptor[] desc) {
        if (desc != null || extraProperties != null) {
            ep().setBicycloStereo(desc);
        }
    }

    /**
     * Drops the bicyclo stereo descriptors that refer to the given atom.
     */
    public void removeBicycloStereoContainingAtom(MolAtom a) {
        BicycloStereoDescriptor[] d = getBicycloStereo();
        if (d == null) {
            return;
        }
        List<BicycloStereoDescriptor> kept = new ArrayList<BicycloStereoDescriptor>();
        for (BicycloStereoDescriptor bd : d) {
            if (bd.getConnectionAtom() != a && !contains(bd.bridge1, a) && !contains(bd.bridge2, a)) {
                kept.add(bd);
            }
        }
        setBicycloStereo(kept.isEmpty() ? null : kept.toArray(new BicycloStereoDescriptor[0]));
    }

    private static boolean contains(MolAtom[] atoms, MolAtom a) {
        if (atoms != null) {
            for (MolAtom x : atoms) {
                if (x == a) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ maps, sets, residues

    public int getAtomMap() {
        return atomMap;
    }

    public void setAtomMap(int m) {
        atomMap = m;
    }

    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int s) {
        setSeq = s;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public int getResidueType() {
        return residueType;
    }

    public void setResidueType(int t) {
        residueType = t;
    }

    public int getResidueSeq() {
        return residueSeq;
    }

    public void setResidueSeq(int s) {
        residueSeq = s;
    }

    public int getResidueAtomId() {
        return residueAtomId;
    }

    public void setResidueAtomId(int id) {
        residueAtomId = id;
    }

    // ------------------------------------------------------------------ properties

    public Object getProperty(String key) {
        return (properties != null) ? properties.get(key) : null;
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

    public boolean containsPropertyKey(String key) {
        return properties != null && properties.containsKey(key);
    }

    public int propertyCount() {
        return (properties != null) ? properties.size() : 0;
    }

    public Set<String> propertyKeySet() {
        return (properties != null) ? Collections.unmodifiableSet(properties.keySet()) : Collections.<String>emptySet();
    }

    public Set<Map.Entry<String, Object>> propertySet() {
        return (properties != null) ? Collections.unmodifiableSet(properties.entrySet())
                : Collections.<Map.Entry<String, Object>>emptySet();
    }

    public void clearProperties() {
        properties = null;
    }

    public Object getTemporaryObject(String key) {
        return (extraProperties != null) ? extraProperties.getTemporaryObject(key) : null;
    }

    public void storeTemporaryObject(String key, Object value) {
        if (value != null || extraProperties != null) {
            ep().storeTemporaryObject(key, value);
        }
    }

    // ------------------------------------------------------------------ coordinates

    public double getX() {
        return xCoordinate;
    }

    public double getY() {
        return yCoordinate;
    }

    public double getZ() {
        return zCoordinate;
    }

    public void setX(double x) {
        xCoordinate = x;
    }

    public void setY(double y) {
        yCoordinate = y;
    }

    public void setZ(double z) {
        zCoordinate = z;
    }

    public void setXY(double x, double y) {
        xCoordinate = x;
        yCoordinate = y;
    }

    public void setXYZ(double x, double y, double z) {
        xCoordinate = x;
        yCoordinate = y;
        zCoordinate = z;
    }

    public DPoint3 getLocation() {
        return new DPoint3(xCoordinate, yCoordinate, zCoordinate);
    }

    public void getLocation(DPoint3 p) {
        p.x = xCoordinate;
        p.y = yCoordinate;
        p.z = zCoordinate;
    }

    public void setLocation(DPoint3 p) {
        setXYZ(p.x, p.y, p.z);
    }

    /**
     * Transforms the coordinates; with incg the graph invariants of the parent are invalidated
     * too (e.g. for mirroring).
     */
    public void transform(CTransform3D t, boolean incg) {
        DPoint3 p = getLocation();
        t.transform(p);
        setLocation(p);
        if (incg && parentGraph != null) {
            parentGraph.incGrinvCC();
        }
    }

    // ------------------------------------------------------------------ bonds and ligands

    public MoleculeGraph getParent() {
        return parentGraph;
    }

    public int getBondCount() {
        return bondCount;
    }

    public MolBond getBond(int i) {
        if (i < 0 || i >= bondCount) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return theBonds[i];
    }

    public MolAtom getLigand(int i) {
        return getBond(i).getOtherAtom(this);
    }

    public MolBond[] getBondArray() {
        return Arrays.copyOf(theBonds, bondCount);
    }

    public MolAtom[] getLigands() {
        MolAtom[] l = new MolAtom[bondCount];
        for (int i = 0; i < bondCount; i++) {
            l[i] = theBonds[i].getOtherAtom(this);
        }
        return l;
    }

    /**
     * @return the bonds of the atom (a snapshot)
     */
    public List<MolBond> bonds() {
        return Collections.unmodifiableList(Arrays.asList(getBondArray()));
    }

    /**
     * @return the ligands of the atom (a snapshot)
     */
    public List<MolAtom> ligands() {
        return Collections.unmodifiableList(Arrays.asList(getLigands()));
    }

    /**
     * @return the number of bonds, bonds to lone pairs not counted
     */
    public int getRealBondCount() {
        int n = 0;
        for (int i = 0; i < bondCount; i++) {
            if (theBonds[i].getOtherAtom(this).getAtno() != 130) {
                n++;
            }
        }
        return n;
    }

    public int indexOf(MolBond b) {
        for (int i = 0; i < bondCount; i++) {
            if (theBonds[i] == b) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the bond to the given atom, or null
     */
    public MolBond getBondTo(MolAtom a) {
        for (int i = 0; i < bondCount; i++) {
            if (theBonds[i].getOtherAtom(this) == a) {
                return theBonds[i];
            }
        }
        return null;
    }

    public boolean isBoundTo(MolAtom a) {
        return getBondTo(a) != null;
    }

    public boolean hasAromaticBond() {
        for (int i = 0; i < bondCount; i++) {
            if (theBonds[i].getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    public boolean hasQueryBonds() {
        for (int i = 0; i < bondCount; i++) {
            if (theBonds[i].isQuery()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the bond to the bond list of the atom (not to the molecule).
     *
     * @return true if it was added, so the valence has to be checked; false if it was already
     * there
     */
    public boolean add(MolBond b) {
        if (indexOf(b) >= 0) {
            return false;
        }
        insertBond(bondCount, b);
        return true;
    }

    /**
     * Inserts the bond at position i of the bond list of the atom.
     */
    public void insertBond(int i, MolBond b) {
        if (bondCount == theBonds.length) {
            theBonds = Arrays.copyOf(theBonds, 2 * bondCount + 2);
        }
        System.arraycopy(theBonds, i, theBonds, i + 1, bondCount - i);
        theBonds[i] = b;
        bondCount++;
        setIsValenceCheckNeeded(true);
    }

    /**
     * Removes the bond from the bond list of the atom (not from the molecule).
     */
    public void removeBond(MolBond b) {
        int i = indexOf(b);
        if (i >= 0) {
            removeBond(i);
        }
    }

    /**
     * Removes the i-th bond from the bond list of the atom (not from the molecule).
     */
    public void removeBond(int i) {
        removeConnection(i);
    }

    /**
     * Removes the i-th bond from the bond list of the atom only.
     */
    public void removeConnection(int i) {
        if (i < 0 || i >= bondCount) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        System.arraycopy(theBonds, i + 1, theBonds, i, bondCount - i - 1);
        theBonds[--bondCount] = null;
        setIsValenceCheckNeeded(true);
    }

    public void removeAllBonds() {
        theBonds = new MolBond[0];
        bondCount = 0;
        setIsValenceCheckNeeded(true);
    }

    /**
     * Trims the bond array to the bond count.
     */
    public void pack() {
        if (theBonds.length != bondCount) {
            theBonds = Arrays.copyOf(theBonds, bondCount);
        }
    }

    /**
     * @return the size of the smallest ring containing the atom, Integer.MAX_VALUE if it is in
     * no ring or in no molecule
     */
    public int sringsize() {
        MoleculeGraph m = parentGraph;
        if (m == null) {
            return Integer.MAX_VALUE;
        }
        int i = m.indexOf(this);
        if (i < 0) {
            return Integer.MAX_VALUE;
        }
        int s = m.getSmallestRingSizeForIdx()[i];
        return s > 0 ? s : Integer.MAX_VALUE;
    }

    // ------------------------------------------------------------------ comparison

    /**
     * @return true if the atoms have the same element, isotope, charge, flags, coordinates are not
     * compared, atom map and extra properties
     */
    public boolean haveEqualProperties(MolAtom a) {
        if (a == null || atno != a.atno || massno != a.massno || atomMap != a.atomMap
                || (flags & ~(VALENCE_CHECKED | VALENCE_ERROR)) != (a.flags & ~(VALENCE_CHECKED | VALENCE_ERROR))) {
            return false;
        }
        ExtraAtomProperties e1 = extraProperties != null ? extraProperties : new ExtraAtomProperties();
        ExtraAtomProperties e2 = a.extraProperties != null ? a.extraProperties : new ExtraAtomProperties();
        return e1.equals(e2);
    }

    /**
     * @return true if the atoms have the same number of bonds of each type
     */
    public boolean haveSimilarBonds(MolAtom a) {
        if (a.bondCount != bondCount) {
            return false;
        }
        int[] t1 = new int[bondCount];
        int[] t2 = new int[bondCount];
        for (int i = 0; i < bondCount; i++) {
            t1[i] = theBonds[i].getType();
            t2[i] = a.theBonds[i].getType();
        }
        Arrays.sort(t1);
        Arrays.sort(t2);
        return Arrays.equals(t1, t2);
    }

    @Override
    public String toString() {
        String s = getSymbol();
        return (s != null ? s : "#" + atno) + (parentGraph != null ? String.valueOf(index + 1) : "");
    }

    // ------------------------------------------------------------------ static element helpers

    private static final String[] SPECIAL_SYMBOLS = {
        "L", "L", "LP", "A", "Q", "*", "R", "SGroup", "Pseudo", "*", "AP"};

    /**
     * @return the symbol of the element or special atom, or "#z" for an unknown number
     */
    public static String symbolOf(int z) {
        if (z >= 128 && z < 128 + SPECIAL_SYMBOLS.length) {
            return SPECIAL_SYMBOLS[z - 128];
        }
        if (z > 0 && z <= PeriodicSystem.getElementCount()) {
            return PeriodicSystem.getSymbol(z);
        }
        return "#" + z;
    }

    /**
     * @return the atomic number for an element or special atom symbol, 0 if unknown
     */
    public static int numOf(String s) {
        if (s == null) {
            return 0;
        }
        switch (s) {
            case "L":
                return 128;
            case "LP":
                return 130;
            case "A":
                return 131;
            case "Q":
                return 132;
            case "*":
                return 133;
            case "R":
                return 134;
            default:
                int z = PeriodicSystem.getAtomicNumber(s);
                return z > 0 ? z : 0;
        }
    }

    /**
     * Pauling electronegativities times ten, indexed by atomic number; 0 where unknown.
     */
    private static final int[] ELECTRONEG = {0,
        22, 0, 10, 16, 20, 26, 30, 34, 40, 0,
        9, 13, 16, 19, 22, 26, 32, 0,
        8, 10, 14, 15, 16, 17, 16, 18, 19, 19, 19, 17, 18, 20, 22, 26, 30, 30,
        8, 10, 12, 13, 16, 22, 19, 22, 23, 22, 19, 17, 18, 20, 21, 21, 27, 26,
        8, 9, 11, 11, 11, 11, 11, 12, 12, 12, 11, 12, 12, 12, 13, 11, 13,
        13, 15, 24, 19, 22, 22, 23, 25, 20, 16, 23, 20, 20, 22, 22,
        7, 9, 11, 13, 15, 14, 14, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13};

    /**
     * @return the Pauling electronegativity times ten, 0 if unknown
     */
    public static int electronegOf(int z) {
        return (z > 0 && z < ELECTRONEG.length) ? ELECTRONEG[z] : 0;
    }

    /**
     * Common oxidation states, indexed by atomic number; the first one gives the default
     * valence of main group elements.
     */
    private static final int[][] OXSTATES = {{},
        {1, -1}, {},
        {1}, {2}, {3}, {4, 2, -4}, {-3, 3, 5, 2, 4}, {-2}, {-1}, {},
        {1}, {2}, {3}, {4, -4}, {-3, 3, 5}, {-2, 2, 4, 6}, {-1, 1, 3, 5, 7}, {},
        {1}, {2}, {3}, {4, 3, 2}, {5, 4, 3, 2}, {3, 2, 6}, {2, 3, 4, 6, 7}, {2, 3}, {2, 3}, {2, 3}, {2, 1},
        {2}, {3}, {4, 2}, {-3, 3, 5}, {-2, 2, 4, 6}, {-1, 1, 3, 5, 7}, {2},
        {1}, {2}, {3}, {4}, {5, 3}, {6, 4, 3, 2}, {7, 4}, {3, 2, 4, 6, 8}, {3, 1}, {2, 4}, {1},
        {2}, {3, 1}, {4, 2}, {-3, 3, 5}, {-2, 2, 4, 6}, {-1, 1, 3, 5, 7}, {2, 4, 6},
        {1}, {2}, {3}, {3, 4}, {3}, {3}, {3}, {3, 2}, {3, 2}, {3}, {3, 4}, {3}, {3}, {3}, {3, 2}, {3, 2}, {3},
        {4}, {5}, {6, 4}, {7, 4, 6}, {4, 6, 8}, {4, 3}, {2, 4}, {3, 1}, {2, 1}, {1, 3}, {2, 4}, {3, 5},
        {2, 4}, {-1, 1}, {2},
        {1}, {2}, {3}, {4}, {5, 4}, {6, 3, 4, 5}, {5, 3, 4, 6}, {4, 3, 5, 6}, {3, 4, 5, 6}, {3}, {3, 4},
        {3}, {3}, {3}, {3, 2}, {2, 3}, {3}};

    /**
     * @return the number of tabulated oxidation states of the element
     */
    public static int numoxstatesOf(int z) {
        return (z > 0 && z < OXSTATES.length) ? OXSTATES[z].length : 0;
    }

    /**
     * @return the i-th tabulated oxidation state of the element
     */
    public static int oxstateOf(int z, int i) {
        return (z > 0 && z < OXSTATES.length && i < OXSTATES[z].length) ? OXSTATES[z][i] : 0;
    }

    /**
     * @return true for the elements written in lower case in aromatic SMILES (B, C, N, O, P, S,
     * As, Se)
     */
    public static boolean isAromaticSMILESSubset(int z) {
        return z == 5 || z == 6 || z == 7 || z == 8 || z == 15 || z == 16 || z == 33 || z == 34;
    }

    /** Residue type ids in the row order of {@link beldetia.core.util.ResidueInfo}; 0 is unknown. */
    private static final String[] RESIDUES = {null,
        "A", "+A", "C", "+C", "G", "+G", "T", "+T", "I", "+I", "U", "+U",
        "Ala", "Arg", "Asn", "Asp", "Cys", "Gln", "Glu", "Gly", "His", "Ile",
        "Leu", "Lys", "Met", "Phe", "Pro", "Ser", "Thr", "Trp", "Tyr", "Val", "Asx", "Glx"};

    /**
     * @return the residue type id of a residue name (case insensitive), 0 if unknown
     */
    public static int residueTypeOf(String name) {
        if (name != null) {
            for (int i = 1; i < RESIDUES.length; i++) {
                if (RESIDUES[i].equalsIgnoreCase(name.trim())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * @return the residue name of a residue type id, null if unknown
     */
    public static String residueSymbolOf(int id) {
        return (id > 0 && id < RESIDUES.length) ? RESIDUES[id] : null;
    }

    /**
     * Sign of the permutation that sorts the four values (ligand indexes or ranks): 1 for an even
     * permutation, -1 for an odd one, 0 if two values are equal. Missing ligands are given as -1 or
     * Integer.MAX_VALUE by the callers.
     */
    public static int paritySign(int i0, int i1, int i2, int i3) {
        int[] a = {i0, i1, i2, i3};
        int inv = 0;
        for (int i = 0; i < a.length; i++) {
            for (int j = i + 1; j < a.length; j++) {
                if (a[i] == a[j]) {
                    return 0;
                }
                if (a[i] > a[j]) {
                    inv++;
                }
            }
        }
        return (inv & 1) == 0 ? 1 : -1;
    }

    /**
     * Tells whether two orders of the same four ligands, each given by its own numbering (e.g.
     * old and new atom indexes), describe the same parity: their sorting permutations have the
     * same sign.
     */
    public static boolean isSameParityClass(int q0, int q1, int q2, int q3, int t0, int t1, int t2, int t3) {
        return paritySign(q0, q1, q2, q3) == paritySign(t0, t1, t2, t3);
    }
}

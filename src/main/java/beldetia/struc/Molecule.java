package beldetia.struc;

import beldetia.common.util.IntVector;
import beldetia.core.calculations.SequenceCollector;
import beldetia.core.spi.HydrogenizeIface;
import beldetia.core.spi.MPropHandlerIface;
import beldetia.core.spi.StructureExporterIface;
import beldetia.struc.gearch.MoleculeGearch;
import beldetia.struc.gearch.MoleculeGraphGearch;
import beldetia.struc.prop.MMoleculeProp;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.Expandable;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.sgroup.SuperatomSgroupUtil;
import beldetia.util.iterator.IteratorFactory;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Molecule class (general organic chemistry model).
 * 
 */
@PublicApi
public class Molecule extends MoleculeGraph implements MObjectContainer {

    /**
    * Cleanup flag: when an S-group atom is removed, its superatom S-group is removed as well.
    */
    public static final int RMCLEANUP_SGROUPATOMS = 8;


    /**
    * Cleanup flag: delete all references to the removed atoms from the S-groups that contain those atoms.
    * If the S-group becomes empty as a result, it will be removed as well.
    */
    public static final int RMCLEANUP_FROMSGROUPS = 16;


    protected static final int RMSG_DEFAULT = 0;
    protected static final int RMSG_KEEP_CHILDREN = 1;
    protected static final int RMSG_KEEP_PARENT = 2;
    protected static final int RMSG_KEEP_MULTICENTER = 4;
    protected static final int RMSG_KEEP_ALL = RMSG_KEEP_CHILDREN |
            RMSG_KEEP_PARENT | RMSG_KEEP_MULTICENTER;

    public static final int RECURSIVE_UNGROUP = 1;
    public static final int DEFAULT_UNGROUP = 0;

    private static final long serialVersionUID = 7275486436840296305L;


    private transient String moleculeName = "";
    private transient String moleculeComment = "";
    private transient String inputFormat;

    private transient SelectionMolecule unifiedStructure;
    private transient long unifiedStructureCC;

    /* vector of Sgroup objects */
    transient
    ArrayList<Sgroup> sgroupVector;

    private transient long fileStartPosition; /* start position in the import file */
    private transient long fileEndPosition;  /* end position in the import file */
    private String id;

    /**
     * Creates an empty molecule.
     * 
     */
    public Molecule() {
        this(null, 32, 32);
    }

    public Molecule(Molecule parent, int atomCapacity, int bondCapacity) {
        super(parent, atomCapacity, bondCapacity);
        // A child molecule inherits the parent's input format when it has one.
        if (parent != null && parent.getInputFormat() != null) {
            inputFormat = parent.getInputFormat();
        }
    }

    /**
     * Creates a structure containing atom a.
     * Note: this function only adds the atom, not its bonds to the structure.
     * 
     * @param a atom
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    public Molecule(Molecule p, MolAtom a) {
        this(p, 1, 0);
        add(a);
    }

    /**
     * Creates a structure containing bond b.
     * 
     * @param b bond
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    public Molecule(Molecule p, MolBond b) {
        this(p, 0, 1);
        add(b);
    }

    @Override
    public void setDim(int d) {
        if (getSgroupCount() > 0) {
            // With S-groups present, the dimension is set through the union selection so that
            // atoms held only inside S-group graphs are covered too.
            MoleculeGraph u = getGraphUnionAsSelection();
            u.setDim(d);
            for (Sgroup sg : sgroupVector) {
                // Only the two low flag bits carry the dimension. The rest of the flags are kept.
                // Example: flags 0b1101 with d = 2 becomes 0b1110.
                sg.sgroupGraph.setFlags((sg.sgroupGraph.getFlags() & ~3) | (d & 3));
            }
        } else {
            super.setDim(d);
        }
        setFlags((getFlags() & ~3) | (d & 3));
        // The dimension is part of the flags, so cached graph invariants of every enclosing parent
        // are invalidated.
        resetGrinvInParents();
    }

    /**
     * Removes all atoms, bonds and properties from the structure.
     * 
     */
    @Override
    public void clear() {
        // The S-groups of this component are removed from the parent molecule's list before the
        // structure is cleared.
        if (parentGraph != null && parentGraph instanceof Molecule && sgroupVector != null) {
            Molecule parentMolecule = (Molecule) parentGraph;
            if (parentMolecule.sgroupVector != null) {
                sgroupVector.forEach(parentMolecule.sgroupVector::remove);
            }
        }
        super.clear();
        fileStartPosition = 0;
    }

    @Override
    public void clearForImport(String format) {
        setInputFormat(format);
        super.clearForImport(format);
        fileEndPosition = 0;
        // Import resets S-groups, name and comment, and empties the cached union without dropping
        // it.
        sgroupVector = null;
        moleculeName = "";
        moleculeComment = "";
        if (unifiedStructure != null) {
            unifiedStructure.removeAll();
        }
    }

    /**
     * Returns the start position of the import block for this molecule.
     * 
     */
    public long getStartPosition() {
        return fileStartPosition;
    }

    public void setStartPosition(long off) {
        fileStartPosition = off;
    }

    /**
     * Returns the end position of the import block for this molecule.
     * 
     */
    public long getEndPosition() {
        return fileEndPosition;
    }


    public void setEndPosition(long off) {
        fileEndPosition = off;
    }

    @Override
    public String getName() {
        return moleculeName;
    }

    public void setName(String s) {
        // Null becomes the empty string, so the name is never null.
        moleculeName = (s != null) ? s : "";
    }

    public String getComment() {
        return moleculeComment;
    }

    public void setComment(String s) {
        moleculeComment = (s != null) ? s : "";
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }

    public boolean hasId(String id) {
        // Case-insensitive match; a null id never matches.
        return this.id != null && this.id.equalsIgnoreCase(id);
    }

    public final String getInputFormat() {
        return inputFormat;
    }

    public void setInputFormat(String format) {
        inputFormat = format;
    }

    /**
     * Removes all molecule properties.
     * 
     */
    public void clearProperties() {
        properties().clear();
    }

    public int getPropertyCount() {
        return properties().size();
    }


    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public Enumeration<?> getPropertyKeys() {
        return properties().getKeyEnumeration();
    }

    public String getPropertyKey(int i) {
        return properties().getKey(i);
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public String getProperty(String key) {
        MPropHandlerIface PIface = null;
        // Security exceptions propagate; other lookup failures are printed and an empty string is
        // returned.
        try {
            PIface = MPropHandlerIface.instanceOrNull();
        } catch (SecurityException sex) {
            throw sex;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (PIface != null) {
            return PIface.convertToString(properties(), key);
        }
        return "";
    }

    public Object getPropertyObject(String key) {
        return properties().getObject(key);
    }

    public void setProperty(String key, String value) {
        properties().setString(key, value);
    }

    public void setPropertyObject(String key, Object value) {
        properties().setObject(key, value);
    }


    /**
     * @see MolAtom#residueTypeOf(String) MolAtom.residueTypeOf(String)
     */
    public static int residueTypeOf(String name) {
        return MolAtom.residueTypeOf(name);
    }

    /**
     * @see MolAtom#residueSymbolOf(int) MolAtom.residueSymbolOf(int)
     */
    public static String residueSymbolOf(int id) {
        return MolAtom.residueSymbolOf(id);
    }


    @Override
    protected void setAtom0(int i, MolAtom newAtom) {

        MolAtom origAtom = getAtom(i);

        // For an S-group atom, the real atom index is looked up. The multicenter check applies
        // only when getAtno() is 137.
        if (origAtom instanceof SgroupAtom) {
            ((SgroupAtom) origAtom).getSgroup();
            i = indexOf(origAtom);
        } else if (origAtom != null && origAtom.getAtno() == 137) {
            throw new IllegalArgumentException("Multicenter atoms can't be modified by setAtom().");
        }

        super.setAtom0(i, newAtom);

        if (newAtom instanceof SgroupAtom) {
            SgroupAtom sgatom = (SgroupAtom) newAtom;
            SuperatomSgroup sg = sgatom.getSgroup();
            // A new superatom is registered with its S-group. Parent bookkeeping is requested only
            // when the S-group's superatom is this very atom.
            if (indexOf(sg) < 0) {
                boolean consistent = (sg.getSuperAtom() == sgatom);
                addSgroup(sg, consistent);
            }
        }

        if (origAtom != null && sgroupVector != null) {
            int sgroupIndexOfNewAtom = -1;
            int sgroupIndexOfOrigAtom = -1;
            // Scans all S-groups from the end. It substitutes the new atom for the old one in
            // every S-group containing it, and notes which superatom S-groups belong to the old
            // and the new atom.
            for (int j = sgroupVector.size() - 1; j >= 0; j--) {
                Sgroup sg = sgroupVector.get(j);

                if (sg instanceof SuperatomSgroup) {
                    SuperatomSgroup supsg = (SuperatomSgroup) sg;
                    SgroupAtom sa = supsg.getSuperAtom();

                    if (sa == newAtom) {
                        sgroupIndexOfNewAtom = j;
                    } else if (sa == origAtom) {
                        sgroupIndexOfOrigAtom = j;
                    }
                }

                if (sg.contains(origAtom)) {
                    int index = sg.indexOf(origAtom);
                    sg.setAtom(index, newAtom);

                    if (newAtom instanceof SgroupAtom) {
                        sg.addChildSgroup(((SgroupAtom) newAtom).getSgroup());
                    }
                }
            }

            // If the old atom headed a superatom S-group, the new atom's S-group takes over that
            // slot and its separate entry is removed. Otherwise the old atom's S-group is simply
            // removed.
            if (sgroupIndexOfOrigAtom >= 0) {
                if (newAtom instanceof SgroupAtom) {
                    setSgroupAt(((SgroupAtom) newAtom).getSgroup(), sgroupIndexOfOrigAtom);
                    removeSgroupAt(sgroupIndexOfNewAtom, 0);
                } else {
                    removeSgroupAt(sgroupIndexOfOrigAtom, 0);
                }
            }
        }
    }

    /**
    * Removes an atom and all the attached edges from the structure.
    * 
    */
    @Override
    public void removeAtom(MolAtom atom, int cleanupFlags) {
        int i = indexOf(atom);
        if (i >= 0) {
            removeAtom0(getAtom(i), cleanupFlags);
        }
    }


    @Override
    public void removeAtom(int i, int cleanupFlags) {
        if (i >= 0 && i < atomCount) {
            removeAtom0(getAtom(i), cleanupFlags);
        }
    }

    void removeAtom0(MolAtom atom, int cleanupFlags) {
        if (atom instanceof SgroupAtom) {
            remove((SgroupAtom) atom, cleanupFlags);
        } else {
            removeAtom00(indexOf(atom), cleanupFlags);
        }
    }

    private void removeAtom00(int i, int cleanupFlags) {
        MolAtom a = getAtom(i);
        int atomIndex = i;
        if (getSgroupCount() > 0) {
            if ((cleanupFlags & RMCLEANUP_FROMSGROUPS) != 0) {
                removeAtomFromSgroups(a);
                // Removing the atom from S-groups can delete S-groups, and with them atoms, so the
                // atom's index is looked up again before the base removal.
                atomIndex = indexOf(a);
            }
            // An emptied list is reset to null so that "no S-groups" is always represented as
            // null, which the null checks throughout this class rely on.
            if (sgroupVector.isEmpty()) {
                sgroupVector = null;
            }
        }
        super.removeAtom(atomIndex, cleanupFlags);
    }

    private void removeAtomFromSgroups(MolAtom a) {
        // Walks the S-group list from the end. The step k is normally 1. After a removal it
        // becomes the number of entries that disappeared, because removeSgroupAt also drops
        // descendants. Example: with j = 5, if removing S-group 5 also drops two children, the
        // count falls by 3 and the next j is 2.
        for (int j = getSgroupCount() - 1, k = 1; j >= 0; j -= k) {
            Sgroup sg = getSgroup(j);

            if (sg.contains(a)) {
                sg.removeAtom(a);
                k = 1;
                if (sg.isEmpty()) {
                    int c = getSgroupCount();
                    boolean isToRemove = true;
                    // An emptied multicenter S-group that still has a central atom is kept. Only
                    // one without a central atom is removed.
                    if (sg instanceof MulticenterSgroup) {
                        isToRemove = ((MulticenterSgroup) sg).getCentralAtom() == null;
                    }

                    if (isToRemove) {
                        // RMSG_KEEP_MULTICENTER stops this removal from deleting a central atom
                        // while an atom removal is already in progress.
                        removeSgroupAt(j, RMSG_KEEP_MULTICENTER);
                        // Measured as the difference in list size, so the index stays valid
                        // however many child S-groups went with the removed one.
                        k = c - getSgroupCount();
                    }
                }
            }
        }
    }

    @Override
    protected void removeBond(MolBond bond, int cleanupFlags) {
        for (int i = 0, n = bondCount; i < n; i++) {
            if (this.theBonds[i] == bond) {
                removeBond0(i, cleanupFlags);
                return;
            }
        }
    }

    @Override
    protected void removeBond(int i, int cleanupFlags) {
        removeBond0(i, cleanupFlags);
    }

    private void removeBond0(int i, int cleanupFlags) {
        MolBond b = this.theBonds[i];
        // Cleanup bit 1 unregisters the bond as a crossing bond of the smallest superatom S-group
        // on each end, when the other end lies outside that S-group.
        if (sgroupVector != null && (cleanupFlags & 1) != 0) {
            MolAtom a1 = b.getAtom1();
            MolAtom a2 = b.getAtom2();

            SuperatomSgroup sg = MoleculeUtil.getSmallestParentSuperatomSgroupOfAtom(this, a1);
            if (sg != null && !sg.contains(a2)) {
                SuperatomSgroupUtil.removeCrossingBond(sg, a1, theBonds[i]);
            }
            sg = MoleculeUtil.getSmallestParentSuperatomSgroupOfAtom(this, a2);
            if (sg != null && !sg.contains(a1)) {
                SuperatomSgroupUtil.removeCrossingBond(sg, a2, theBonds[i]);
            }

            // With RMCLEANUP_FROMSGROUPS, the bond is also removed from every S-group.
            if ((cleanupFlags & RMCLEANUP_FROMSGROUPS) != 0) {
                for (int j = getSgroupCount() - 1; j >= 0; j--) {
                    getSgroup(j).removeBond(b);
                }
            }
        }

        super.removeBond(i, cleanupFlags);
    }


    @Override
    public void removeAllBonds() {
        if (sgroupVector != null) {
            for (int i = 0; i < sgroupVector.size(); i++) {
                Sgroup sg = sgroupVector.get(i);
                if (sg instanceof SuperatomSgroup) {
                    // Attachment-point bond references are cleared first, so none of them refers
                    // to a removed bond.
                    SuperatomSgroupUtil.clearBondsFromAttachmentPoints((SuperatomSgroup) sg);
                }
                sg.removeBonds();
            }
        }
        super.removeAllBonds();
    }

    @Override
    public void removeAll() {
        sgroupVector = null;
        super.removeAll();
    }

    /**
     * Tells if the structure is empty.
     * 
     */
    @Override
    public boolean isEmpty() {
        if (!super.isEmpty()) {
            return false;
        }
        for (int i = 0; i < getSgroupCount(); i++) {
            if (!getSgroup(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void aromatize(int method) {
        aromatize(method, true);
    }

    @Override
    public void aromatize(int method, boolean checkAmbiguity) {
        // Aromatization runs on the expanded structure. The contracted state is restored in
        // finally, so it comes back even when an exception is thrown.
        boolean hascg = hasContractedSgroup();
        if (hascg) {
            setGUIContracted(false);
        }

        try {
            super.aromatize(method, checkAmbiguity);
        } finally {
            if (hascg) {
                setGUIContracted(true);
            }
        }
    }

    @Override
    public boolean dearomatize() {
        boolean hascg = hasContractedSgroup();
        boolean r = false;
        if (hascg) {
            setGUIContracted(false);
        }

        try {
            r = super.dearomatize();
        } finally {
            if (hascg) {
                setGUIContracted(true);
            }
        }
        return r;
    }

    @Override
    public void clonecopy(MoleculeGraph g) {
        if (g instanceof Molecule) {
            Molecule m = (Molecule) g;
            clonecopyWithoutSgroups(m);
            // S-groups, the attachment-bond fix and the id are copied only when this molecule has
            // an S-group list.
            if (sgroupVector != null) {
                clonecopySgroups(null, m, null);
                SuperatomSgroupUtil.fixClonedAttachmentBonds(this, m);
                m.id = id;
            }
        } else {
            super.clonecopy(g);
        }
    }


    @Override
    protected boolean fixSelfReferringProperty(MProp prop) {
        if (super.fixSelfReferringProperty(prop)) {
            return true;
        }
        MProp newprop = new MMoleculeProp(this);
        this.propertyContainer.replace(prop, newprop);
        return true;
    }

    private void addChildSgroupClonesRecursively(Sgroup origsg, Sgroup newsg) {
        int k;
        Sgroup origchild;
        Sgroup newchild;
        int n = newsg.getChildSgroupCount();
        Molecule origm = origsg.getParentMolecule();
        for (int i = 0; i < n; i++) {
            origchild = origsg.getChildSgroup(i);
            k = origm.indexOf(origchild);
            newchild = newsg.getChildSgroup(i);
            newchild.setParentMolecule(newsg.getParentMolecule());
            // Child clones are stored at the index their originals have in the original molecule.
            // This assumes the list was sized to match that molecule's S-group list.
            if (sgroupVector.get(k) != newchild) {
                sgroupVector.set(k, newchild);
            }
        }
        // The first pass places all direct children; the second pass then descends into each of
        // them.
        for (int i = 0; i < n; i++) {
            origchild = origsg.getChildSgroup(i);
            newchild = newsg.getChildSgroup(i);
            addChildSgroupClonesRecursively(origchild, newchild);
        }
    }


    protected final void addSgroupClones(
        Molecule originalParent, Molecule originalChild, Molecule newChild) {
        int n = originalParent.getSgroupCount();
        if (n == 0) {
            return;
        }

        if (sgroupVector == null) {
            sgroupVector = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                sgroupVector.add(null);
            }
        } else if (sgroupVector.size() < n) {
            // Pads or trims this list to exactly n entries so that index i lines up with
            // originalParent's S-group i. Trailing multicenter S-groups have their central atom
            // removed first.
            for (int i = n - sgroupVector.size(); i > 0; i--) {
                sgroupVector.add(null);
            }
        } else if (sgroupVector.size() > n) {
            for (int i = sgroupVector.size() - 1; i >= n; i--) {
                Sgroup sg = sgroupVector.get(i);
                if (sg instanceof MulticenterSgroup) {
                    removeMulticenterAtom((MulticenterSgroup) sg);
                }
                sgroupVector.remove(i);
            }
        }

        Sgroup origsg;
        for (int i = 0; i < n; i++) {
            origsg = originalParent.getSgroup(i);
            // Slot i takes the clone from newChild at the position where originalChild holds the
            // same S-group. S-groups that originalChild lacks leave the slot unchanged.
            final int k = originalChild.indexOf(origsg);
            if (k >= 0) {
                sgroupVector.set(i, newChild.getSgroup(k));
            }
        }
    }


    @Override
    public void clonecopy(int[] iatoms, MoleculeGraph g) {
        super.clonecopy(iatoms, g);
        if (g instanceof Molecule) {
            Molecule m = (Molecule) g;
            if (iatoms == null) {
                clonecopySgroups(null, m, null);
            } else {

                // Collects the indices of every S-group touched by the selected atoms, including
                // their ancestors. They are sorted so the clones keep the original relative order.
                IntVector sgvec = new IntVector();
                for (int i = 0, na = iatoms.length; i < na; i++) {
                    MolAtom a = theAtoms[iatoms[i]];

                    addSgroupIndices(a, iatoms, na, sgvec);
                }
                sgvec.sort();

                clonecopySgroups(sgvec, m, iatoms);
            }
        }
    }

    private void addSgroupIndices(final MolAtom a, final int[] iatoms, final int na, final IntVector sgvec) {
        Sgroup sg = findSgroupOf(a);
        int k = (sg != null) ? indexOf(sg) : -1;

        // Climbs from the atom's smallest S-group through its parents and stops at an index
        // already collected. An unexpanded expandable S-group also ends the climb. Its member
        // atoms are not checked against the selection, because they are not in the atom list.
        for (; k >= 0 && !sgvec.contains(k); k = (sg != null) ? indexOf(sg) : -1) {
            sgvec.add(k);
            if (sg instanceof Expandable && !((Expandable) sg).isExpanded()) {
                break;
            } else {
                for (int j = 0; j < sg.getAtomCount(); j++) {
                    MolAtom aa = sg.getAtom(j);
                    // An expanded S-group can only be cloned when all its atoms are among the
                    // cloned atoms. Otherwise an IllegalArgumentException is thrown.
                    if (findInArray(theAtoms, iatoms, na, aa) < 0) {
                        throw new IllegalArgumentException(sg + " cannot be cloned without cloning " + aa + " also");
                    }
                }
            }
            sg = sg.getParentSgroup();
        }
    }


    protected void clonecopyWithoutSgroups(Molecule m) {
        super.clonecopy(m);
        m.fileStartPosition = fileStartPosition;
        m.fileEndPosition = fileEndPosition;
        m.moleculeName = moleculeName;
        m.moleculeComment = moleculeComment;
        m.inputFormat = inputFormat;
    }


    @Override
    protected int cloneAtoms(int[] cnodes, MoleculeGraph graph) {
        if (!(graph instanceof Molecule)) {
            return super.cloneAtoms(cnodes, graph);
        }

        int na;
        MolAtom atom;
        if (cnodes != null) {
            na = cnodes.length;
            graph.theAtoms = new MolAtom[na];
            for (int i = 0; i < na; i++) {
                // Partial clone: atoms go through addAtom0 in the order of cnodes, so cnodes[i]
                // becomes atom i of the copy.
                atom = theAtoms[cnodes[i]];
                graph.addAtom0(atom.clone());
            }
        } else {
            // Full clone: the array is filled directly and each clone gets its parent and index
            // set by hand, bypassing addAtom0 and its S-group bookkeeping.
            na = atomCount;
            graph.theAtoms = new MolAtom[na];
            graph.atomCount = na;
            for (int i = 0; i < na; i++) {
                atom = theAtoms[i];
                MolAtom cloned = atom.clone();
                graph.theAtoms[i] = cloned;
                cloned.parentGraph = graph;
                cloned.index = i;
            }
        }

        return na;
    }

    /**
     * Fills m's list with one null slot per S-group to be cloned. Root S-groups are cloned into
     * their slots and children are placed recursively. Slots that remain null are dropped at the
     * end, so m holds no null entries.
     */
    private void clonecopySgroups(IntVector sgvec, Molecule m, int[] atomIndexMap) {
        if (sgroupVector != null) {
            // With sgvec, only the listed original indices are cloned, in ascending order.
            // Otherwise every S-group is cloned.
            int n = (sgvec != null) ? sgvec.size() : sgroupVector.size();

            if (m.sgroupVector == null) {
                m.sgroupVector = new ArrayList<>(n);
            } else {
                m.sgroupVector.clear();
            }
            for (int i = 0; i < n; i++) {
                m.sgroupVector.add(null);
            }

            if (sgvec != null) {
                for (int i = 0; i < n; i++) {
                    addSgroupClone(i, sgvec.get(i), m, atomIndexMap);
                }
            } else {
                for (int i = 0; i < n; i++) {
                    addSgroupClone(i, i, m, atomIndexMap);
                }
            }

            m.sgroupVector.removeIf(Objects::isNull);
        }
    }


    private void addSgroupClone(int i, int origi, Molecule m, int[] atomIndexMap) {
        Sgroup newsg;
        Sgroup sg = sgroupVector.get(origi);

        // Every S-group in this list must belong to this molecule; anything else means the list is
        // inconsistent.
        if (sg.getParentMolecule() != this) {
            throw new RuntimeException(this + " is not a parent of child S-group: " + sg
                    + ".parentMolecule=" + sg.getParentMolecule());
        }

        // Only root S-groups are cloned here. Child clones are reached through
        // addChildSgroupClonesRecursively.
        if (sg.getParentSgroup() == null) {
            if (sg instanceof SuperatomSgroup) {
                SuperatomSgroup sasg = (SuperatomSgroup) sg;
                // For a full clone of a contracted superatom S-group, the clone is the S-group of
                // the already cloned superatom at the same atom index, rather than a fresh copy.
                if (sasg.isContracted() && atomIndexMap == null) {
                    newsg = ((SgroupAtom) m.getAtom(indexOf(sasg.getSuperAtom()))).getSgroup();
                    newsg.setParentMolecule(m);
                } else {
                    newsg = sg.cloneSgroup(m, null, atomIndexMap);
                }
            } else {
                newsg = sg.cloneSgroup(m, null, atomIndexMap);
            }
            m.sgroupVector.set(i, newsg);

            m.addChildSgroupClonesRecursively(sg, newsg);
        }
    }

    /**
     * Makes a less deep copy of a molecule. The new struc.MoleculeGraph will
     * share the atoms/bonds of the original structure by reference.
     * Note: changes in the original structure WILL AFFECT the new one, and vice
     * versa.
     * 
     * @param g instance where the copy is placed
     */
    @Override
    @Deprecated
    public void clonelesscopy(MoleculeGraph g) {
        super.clonelesscopy(g);
        if (g instanceof Molecule) {
            Molecule m = (Molecule) g;
            m.fileStartPosition = fileStartPosition;
            m.fileEndPosition = fileEndPosition;
            m.moleculeName = moleculeName;
            m.moleculeComment = moleculeComment;
            m.inputFormat = inputFormat;
            if (m.getAtomCount() != 0) {
                clonecopySgroups(null, m, null);
            }
        }
    }


    public Molecule cloneMoleculeWithDocument() {
        MDocument doc = getDocument();
        if (doc == null) {
            return clone();
        }

        Molecule clonedMol;

        // A top-level molecule is cloned through its document. A component gets a plain clone with
        // a fresh document and all set sequence numbers reset to 0.
        if (parentGraph == null) {
            // top-level molecule: clone through its document
            clonedMol = doc.cloneMainMolecule();
        } else {
            // component of a parent structure: clone it and give it its own document
            clonedMol = clone();

            new MDocument(clonedMol);
            for (MolAtom atom : clonedMol.atoms()) {
                atom.setSetSeq(0);
            }
            for (MolBond bond : clonedMol.bonds()) {
                bond.setSetSeq(0);
            }
        }
        return clonedMol;
    }


    /**
     * @see #clone()
     * @deprecated Instead, use clone() method.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public Molecule cloneMolecule() {
        return clone();
    }

    /**
     * Makes a deep copy (clone) of a molecule. Both atoms and bonds, as
     * well as associated information are copied.
     * 
     */
    @Override
    public Molecule clone() {
        Molecule m = new Molecule(null, atomCount, bondCount);
        clonecopy(m);
        return m;
    }


    /**
     * Export structure to common chemical file format.
     * 
     * @deprecated use exportToFormat
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final String toFormat(String fmt) {
        try {
            return exportToFormat(fmt);
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Export the Molecule object to string format. With the {@code fmt} parameter the concrete serialization format can be chosen.
     * @param fmt The serialisation format
     * @return The molecule object as string
     * @throws IOException The serialisation failed for I/O reason.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final String exportToFormat(String fmt) throws IOException {
        return StructureExporterIface.instanceOrNull().exportToFormat(this, fmt);
    }

    /**
     * Generates a binary data from the molecule structure, in the specified format.
     * 
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final byte[] toBinFormat(String fmt) {
        try {
            return exportToBinFormat(fmt);
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
    }


    /**
     * Export the Molecule object to binary format. With the {@code fmt} parameter the concrete serialization format can be chosen.
     * @param fmt The serialisation format
     * @return The molecule object as bytes
     * @throws IOException The serialisation failed for I/O reason.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final byte[] exportToBinFormat(String fmt) throws IOException {
        return StructureExporterIface.instanceOrNull().exportToBinFormat(this, fmt);
    }


    /**
     * Export to object format. With the {@code fmt} parameter the concrete serialization format can be chosen.
     * @param fmt The serialisation format
     * @return The molecule object
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public Object toObject(String fmt) {
        try {
            return exportToObject(fmt);
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Export the Molecule object to object format. With the {@code fmt} parameter the concrete serialization format can be chosen.
     * @param fmt The serialisation format
     * @return The object representation of the molecule
     * @throws IOException The serialisation failed for any reason.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public Object exportToObject(String fmt) throws IOException {
        return StructureExporterIface.instanceOrNull().exportToObject(this, fmt);
    }


    /**
     * Reuse a MolAtom instance.
     * Call this method with increasing {@code idx} values starting with 0. Then in between (or at the end) call {@link #endReuse}.
     * @param z atomic number
     * @param idx index of the atom, starting with 0
     * @return reused (possibly altered) existing atom or new one on compatibility issues.
    */
    public MolAtom reuseAtom(int z, int idx) {
        MolAtom a;
        MolAtom[] v = theAtoms;
        // An existing slot is reused. A plain MolAtom is cleared in place, while subclass atoms
        // and S-group atoms are replaced by new instances. Callers must pass idx values in
        // increasing order starting at 0.
        if (atomCount > idx) {
            a = v[idx];
            if (z == 135) {
                v[idx] = a = new SgroupAtom(null);
            } else if (a.getClass() == MolAtom.class) {
                a.parentGraph = this;
                a.index = idx;
                a.clear(z);
            } else {
                v[idx] = a = new MolAtom(z);
            }
        } else {
            // An index past the current count appends a new atom.
            a = z == 135 ? new SgroupAtom(null) : new MolAtom(z);
            addAtom0(a);
        }
        return a;
    }

    /**
     * Call this method after calling {@link #reuseAtom reuseAtom(z, i)} in a loop. You must pass the {@code n} parameter which defines
     * the number of atoms in the structure.
     * @param n number of atoms in the structure, after this method call.
     */
    public void endReuse(int n) {
        // Atoms at index n and above are cut off by lowering the count alone; the array itself is
        // not cleared. resetCtab then rebuilds the connection table.
        this.atomCount = n;
        resetCtab();
    }


    /** @return new (empty) instance of Molecule */
    @Override
    public MoleculeGraph newInstance() {
        Molecule m = new Molecule();
        makeItSimilar(m);
        return (m);
    }


    public SelectionMolecule newSelectionMolecule() {
        return new SelectionMolecule();
    }


    @Override
    protected void makeItSimilar(MoleculeGraph g) {
        super.makeItSimilar(g);
        if (g instanceof Molecule) {
            Molecule m = (Molecule) g;
            m.inputFormat = inputFormat;
        }
    }


    /**
     * Returns the simplest molecule, which is represented by this molecule.
     * 
     */
    public final Molecule getSimplifiedMolecule() {
        MDocument doc = getDocument();
        if (doc == null || doc.isSimpleMolecule()) {
            return getMostSimplifiedMolecule();
        }
        return this;
    }

    protected Molecule getMostSimplifiedMolecule() {
        return this;
    }


    public boolean isReaction() {
        return false;
    }

    public boolean canBeReactionComponent() {
        return true;
    }


    /**
     * @return True if the molecule is a single S-group atom, or contains an S-group having the same number of atoms as the entire molecule.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isSgroup() {
        boolean isSgroup = false;
        MoleculeGraph umol = getGraphUnion();
        if (umol.atomCount == 1 && umol.getAtom(0) instanceof SgroupAtom) {
            isSgroup = true;
        } else {
            Sgroup[] sgroups = getSgroupArray();
            for (Sgroup sg : sgroups) {
                // Any S-group with as many atoms as the whole union counts.
                if (sg.getAtomCount() == umol.getAtomCount()) {
                    isSgroup = true;
                    break;
                }
            }
        }

        return isSgroup;
    }

    /**
     * Returns the ligands of the S-Group.
     * @return ligand atoms, ligands are the attached atoms of the S-Group but not the parts of the S-Group.
     * If S-Group has no ligands (e. g. it is the whole molecule), then an array of size zero is returned.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public MolAtom[] getSgroupLigands() {
        return MoleculeUtil.getSgroupLigands(this);
    }

    /**
     * @return the not expanded expandable S-group with the highest index,
     * or null if all expandable S-groups are expanded.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    public final Sgroup findExpandableSgroup() {
        if (sgroupVector != null) {
            for (int i = sgroupVector.size() - 1; i >= 0; i--) {
                Sgroup sg = sgroupVector.get(i);
                if (sg instanceof Expandable && !((Expandable) sg).isExpanded()) {
                    return sg;
                }
            }
        }
        return null;
    }

    /**
     * @return the expanded expandable S-group with the highest index, or null if there is none.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    public final Sgroup findContractableSgroup() {
        if (sgroupVector != null) {
            for (int i = sgroupVector.size() - 1; i >= 0; i--) {
                Sgroup sg = sgroupVector.get(i);
                if (sg instanceof Expandable && ((Expandable) sg).isExpanded()) {
                    return sg;
                }
            }
        }
        return null;
    }


    /**
     * Returns an array containing all the S-Groups of the molecule.
     * If there are no S-Groups, then an array of size zero is returned.
     */
    public final Sgroup[] getSgroupArray() {
        if (sgroupVector == null) {
            return new Sgroup[0];
        }
        return sgroupVector.toArray(new Sgroup[sgroupVector.size()]);
    }

    public final int getSgroupCount() {
        return sgroupVector == null ? 0 : sgroupVector.size();
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    public final int countExpandableContractableSgroups() {
        int count = 0;

        for (int i = 0; i < getSgroupCount(); i++) {
            Sgroup sg = getSgroup(i);
            if (sg instanceof Expandable) {
                count++;
            }
        }
        return count;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    public final int countOrderedComponentSgroups() {
        int count = 0;
        if (sgroupVector != null) {
            int n = getSgroupCount();
            for (int i = 0; i < n; i++) {
                if (getSgroup(i).isOrderedComponentSgroup()) {
                    count++;
                }

            }
        }
        return count;
    }


    /**
     * Gets the i-th S-Group of the molecule.
     * If i>=getSgroupCount(), then an exception is thrown.
     * @param i index of the Sgroup in the array (0..getSgroupCount()-1)
     */

    public final Sgroup getSgroup(int i) {
        return sgroupVector.get(i);
    }


    public final Sgroup[] getSortedSgroups() {
        if (sgroupVector == null) {
            return new Sgroup[0];
        }
        Sgroup[] sgroups = new Sgroup[sgroupVector.size()];
        sgroupVector.toArray(sgroups);
        // Sorted copy, so the list itself keeps its order.
        Sgroup.sort(sgroups, 1);
        return sgroups;
    }

    /**
    * Returns array of the root level SGroups
    */
    public final Sgroup[] getRootSgroups() {
        if (sgroupVector == null) {
            return new Sgroup[0];
        }
        Sgroup[] roots = new Sgroup[sgroupVector.size()];
        int nRoots = 0;
        // Roots are collected into an oversized array and then trimmed to their count.
        for (Sgroup sg : sgroupVector) {
            if (sg.getParentSgroup() == null) {
                roots[nRoots++] = sg;
            }
        }
        Sgroup[] toReturn = new Sgroup[nRoots];
        System.arraycopy(roots, 0, toReturn, 0, nRoots);
        return toReturn;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void sortSgroupXBonds() {
        for (int j = 0; j < getSgroupCount(); j++) {
            Sgroup sg = getSgroup(j);
            if (sg.getType() == 0) {
                ((SuperatomSgroup) sg).sortXBonds();
            }
        }
    }

    /**
     * Gets the index of an S-Group in the S-Group list.
     * Returns a non-negative value if the specified S-Group exists in the molecule and a negative value if not.
     * 
     * @param sg target S-Group
     * @return the index or position of the S-Group in the S-Group list if found, otherwise -1
     */
    public final int indexOf(Sgroup sg) {
        return sgroupVector != null ? sgroupVector.indexOf(sg) : -1;
    }


    /**
     * Finds the smallest S-Group containing i-th atom
     * @param a atom
     * @return the smallest s-group containing the given atom or null if there is no such s-group.
     * @deprecated
     * Use {@link MoleculeUtil#getSmallestParentSgroupOfAtom getSmallestParentSgroupOfAtom} instead.
     * In case of SuperatomSgroups the two methods behave differently. <br>
     * In case of sgroups defined by attachment atoms (method from MoleculeUtil) atoms of a children sgroup
     * may belong to a parent sgroup. <br>
     */
    @Deprecated
    public final Sgroup findSgroupOf(MolAtom a) {
        for (int i = getSgroupCount() - 1; i >= 0; i--) {
            Sgroup sg = getSgroup(i).findSmallestSgroupOf(a);
            if (sg != null) {
                return sg;
            }
        }
        return null;
    }

    /**
     * Finds the largest S-Group in the Graph containing i-th atom
     * @return biggest parent S-group containing the atom
     * @deprecated
     * Use {@link MoleculeUtil#getSmallestParentSgroupOfAtom getSmallestParentSgroupOfAtom} instead.
     * In case of SuperatomSgroups the two methods behave differently. <br>
     * In case of sgroups defined by attachment atoms (method from MoleculeUtil) atoms of a children sgroup
     * may belong to a parent sgroup. <br>
     */
    @Deprecated
    public final Sgroup findSgroupContaining(MolAtom a) {
        for (int i = getSgroupCount() - 1; i >= 0; i--) {
            Sgroup sg = getSgroup(i);
            if (sg.contains(a)) {
                Sgroup psg = sg.getParentSgroup();
                // Climbs parents as long as they still contain the atom, returning the largest
                // one.
                while (psg != null && psg.contains(a)) {
                    sg = psg;
                    psg = sg.getParentSgroup();
                }
                return sg;
            }
        }
        return null;
    }


    /**
     * Finds the smallest S-Group containing i-th atom
     * @param a atom
     * @return the smallest s-group containing the given atom or null if there is no such s-group.
     * @deprecated
     * Use {@link MoleculeUtil#getSmallestParentSgroupOfAtom getSmallestParentSgroupOfAtom} instead.
     * In case of SuperatomSgroups the two methods behave differently. <br>
     * In case of sgroups defined by attachment atoms (method from MoleculeUtil) atoms of a children sgroup
     * may belong to a parent sgroup. <br>
     */
    @Deprecated
    public final Sgroup findSmallestSgroupContaining(MolAtom a) {
        for (int i = getSgroupCount() - 1; i >= 0; i--) {
            Sgroup sg = getSgroup(i).findSmallestSgroupContaining(a);
            if (sg != null) {
                return sg;
            }
        }
        return null;
    }


    /**
     * Finds all the smallest s-groups that contain the given atom
     * @param a atom
     * @return an array of smallest s-groups
     * @deprecated
     * Use {@link #findSmallestSgroupsContaining findSmallestSgroupsContaining} instead to return a Set rather than an array.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    public Sgroup[] findAllSgroupContaining(MolAtom a) {
        Set<Sgroup> set = findSmallestSgroupsContaining(a);
        Sgroup[] sg = new Sgroup[set.size()];
        set.toArray(sg);
        return sg;
    }

    /**
     * Finds the smallest s-groups that contain the given atom.
     * @param a atom
     * @return set of the smallest s-groups containing the given atom
     */
    public Set<Sgroup> findSmallestSgroupsContaining(MolAtom a) {
        HashSet<Sgroup> set = new HashSet<>();
        Sgroup sg;
        for (int i = 0, count = getSgroupCount(); i < count; i++) {
            sg = getSgroup(i).findSmallestSgroupContaining(a);
            if (sg != null) {
                set.add(sg);
            }
        }
        return set;
    }
    /**
     * Finds all the s-groups that contain the given atom.
     * @param a atom
     * @return list of the s-groups containing the given atom
     */
    public List<Sgroup> findAllSgroupsContaining(MolAtom a) {
        ArrayList<Sgroup> list = new ArrayList<>();
        Sgroup sg;
        for (int i = 0, count = getSgroupCount(); i < count; i++) {
            sg = getSgroup(i);
            if (sg.contains(a)) {
                list.add(sg);
            }
        }
        return list;
    }

    @Override
    public boolean contains(MolAtom atom) {
        boolean contains = super.contains(atom);
        if (!contains) {
            contains = isParentOf(atom);
        }
        return contains;
    }


    /**
     * @param atom checked atom
     * @return true if the molecule containing the Sgroup that contains the atom, even if that is not an atom of the molecule itself.
     */
    private boolean isParentOf(MolAtom atom) {
        boolean hasParent = indexOf(atom) > -1;
        if (!hasParent) {
            for (int i = 0; i < getSgroupCount() && !hasParent; i++) {
                // An S-group atom is never matched against its own S-group. Only contracted
                // S-groups of getType() 0 are searched.
                if (atom instanceof SgroupAtom superAtom) {
                    if (superAtom.getSgroup() != getSgroup(i)) {
                        Sgroup sg = getSgroup(i);
                        if (sg.getType() == 0 && ((SuperatomSgroup) sg).isContracted()) {
                            hasParent = getSgroup(i).hasAtom(atom);
                        }
                    }
                } else {
                    Sgroup sg = getSgroup(i);
                    if (sg.getType() == 0 && ((SuperatomSgroup) sg).isContracted()) {
                        hasParent = getSgroup(i).hasAtom(atom);
                    }
                }
            }
        }
        return hasParent;
    }

    /**
    * Adds an MolAtom or an SgroupAtom to an Sgroup,
    * and adds the S-Group, if it's not already in the molecule (performs
    * consistency checks).
    */
    public void setSgroupParent(MolAtom a, Sgroup sg, boolean set) {
        // The atom must belong to this molecule or to one of its contracted superatom S-groups.
        if (!isParentOf(a)) {
            throw new IllegalArgumentException("Molecule does not contain atom " + a);
        }

        if (set) {
            addSgroup(sg, true);
            sg.add(a);
        } else {
            sg.removeAtom(a);
        }

        int atc = a.getAttachFromExtraAtomProp();
        if (atc != 0) {
            Sgroup p = a.getAttachParentSgroup();
            if (set && p == null) {
                p = sg;
                // The attachment parent is found by climbing past getType() 10 groups to the first
                // ancestor of another type.
                while (p != null && p.getType() == 10) {
                    p = p.getParentSgroup();
                }
            }
            a.setAttachParentSgroup(p);
        }
    }


    private void removeSgroup(Sgroup sg) {

        if (sg == null) {
            return;
        }

        int j = sgroupVector.indexOf(sg);
        if (j >= 0) {
            removeSgroupAt(j, 0);

            if (sgroupVector.isEmpty()) {
                sgroupVector = null;
            }
        }
    }


    protected final void reparentSgroups(Molecule p) {
        for (int i = 0; i < p.getAtomCount(); i++) {
            MolAtom a = p.getAtom(i);
            Sgroup sg = findSgroupOf(a);
            if (sg != null) {
                p.addSgroup(sg, true);
            }
        }
    }

    /**
     * Fuses identical atoms. Deletes redundant duplicates of matching atom
     * pairs during merging two structures.
     * 
     */
    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void mergeAtoms(MolAtom that, MolAtom node) {
        if (that == node) {
            return;
        }

        MolAtom a = node;
        Sgroup sg;
        Sgroup[] sgs = findAllSgroupContaining(a);
        for (int j = 0; j < sgs.length; j++) {
            sg = sgs[j];

            if (that instanceof SgroupAtom) {
                sg.addChildSgroup(((SgroupAtom) that).getSgroup());
            }
            sg.replaceAtom(a, that);
        }

        if (a instanceof SgroupAtom) {
            Sgroup nsg = ((SgroupAtom) a).getSgroup();
            int sgIndex = indexOf(nsg);
            if (sgIndex >= 0) {
                removeSgroupAt(sgIndex, 0);
            }
        }

        super.mergeAtoms(that, node);
    }


    @Override
    protected void addAtom0(MolAtom node) {
        if (node instanceof SgroupAtom) {
            addSgroupAtom0((SgroupAtom) node);
        }
        addContainingSgroups(node);
        super.addAtom0(node);
    }


    private void addSgroupAtom0(SgroupAtom sgatom) {
        SuperatomSgroup sg = sgatom.getSgroup();
        boolean consistent = (sg.getSuperAtom() == sgatom);
        addSgroup0(sg, consistent);
    }


    private void addContainingSgroups(MolAtom atom) {
        Sgroup sg;
        MoleculeGraph p = atom.getParent();
        if (p != null && (p instanceof Molecule)) {
            sg = ((Molecule) p).findSgroupContaining(atom);
            if (sg != null) {
                addSgroup0(sg, true);
            }
            Sgroup[] sgroups = ((Molecule) p).findAllSgroupContaining(atom);
            for (int i = 0; i < sgroups.length; i++) {
                sg = sgroups[i];
                // Besides the largest containing S-group, containing groups of getType() 10 are
                // added individually.
                if (sg.getType() == 10) {
                    addSgroup0(sg, true);
                }
            }
        }
    }


    @Override
    protected void addAtomToFragment(MolAtom atom) {
        if (atom instanceof SgroupAtom) {
            SgroupAtom sgatom = (SgroupAtom) atom;
            SuperatomSgroup sg = sgatom.getSgroup();
            boolean consistent = (sg.getSuperAtom() == sgatom);
            addSgroup0(sg, consistent);
        }
        MoleculeGraph p = atom.getParent();
        super.addAtom0(atom);
        // Contained S-groups are copied only when the atom comes from another Molecule.
        if (p != null && (p instanceof Molecule) && p != this) {
            addAllContainedSgroups((Molecule) p, atom);
        }
    }


    /**
     * @param sg Sgroup or child instance
     * @return true if all the atoms of the given Sgroup belong to the current molecule
     */
    private boolean containsSgroupAtoms(Sgroup sg) {
        if (sg instanceof MulticenterSgroup) {
            return contains(sg.getSgroupGraph()) && contains(((MulticenterSgroup) sg).getCentralAtom());
        } else if (sg instanceof SuperatomSgroup) {
            // A superatom S-group counts as contained when either its graph or its superatom is
            // here.
            return contains(sg.getSgroupGraph()) || contains(((SuperatomSgroup) sg).getSuperAtom());
        } else {
            return contains(sg.getSgroupGraph());
        }
    }

    private void addAllContainedSgroups(Molecule molecule, MolAtom atom) {

        MulticenterSgroup msg = molecule.findContainingMulticenterSgroup(atom);
        if (msg != null && containsSgroupAtoms(msg)) {
            addSgroup(msg, true);
        }
        Sgroup sg;
        Sgroup biggestContainingSgroup;
        Sgroup[] sgroups = molecule.findAllSgroupContaining(atom);
        for (int i = 0; i < sgroups.length; i++) {
            sg = sgroups[i];
            biggestContainingSgroup = null;
            /* climb to the biggest ancestor whose atoms all belong to this molecule */
            while (sg != null && containsSgroupAtoms(sg)) {
                biggestContainingSgroup = sg;
                sg = sg.getParentSgroup();
            }
            if (biggestContainingSgroup != null) {
                addSgroup0(biggestContainingSgroup, true);
            }
        }
    }

    @Override
    protected void addBond0(MolBond bond) {
        super.addBond0(bond);
        if (sgroupVector != null) {
            MolAtom a1 = bond.getAtom1();
            MolAtom a2 = bond.getAtom2();
            for (int i = getSgroupCount() - 1; i >= 0; i--) {
                Sgroup sg = getSgroup(i);
                if (sg.contains(a1) && sg.contains(a2)) {
                    sg.checkBonds(a1);
                }
            }
        }
    }


    /* Adds a new molecule to the current one */
    @Override
    protected void fuse0(MoleculeGraph graph, boolean check) {
        // Saved atom indices of contracted superatom S-groups would be stale after fusing.
        clearSgroupAtomIndices();
        super.fuse0(graph, check);
    }

    /**
     * Tries to contract all the expandable and contractable S-Groups in the molecule.
     *
     * @return true, if contraction was successful, i.e. if any S-Group has been contracted.
     */
    public final boolean contractSgroups() {
        return contractSgroups(0);
    }

    /**
     * Tries to contract all the visible root expandable S-Groups in the molecule.
     *
     * @param opts bit-maskable contraction options; with bit 2 set the graph
     * invariant change counters are restored after the contraction.
     *
     * @return true, if contraction was successful, i.e. if any S-Group has been contracted.
     */
    public final boolean contractSgroups(int opts) {
        // Prepares the S-groups by putting them into the GUI contracted state, unless some S-group
        // is already contracted.
        if (sgroupVector != null && !hasContractedSgroup()) {
            setGUIContracted(true); /* prepare */
        }
        boolean success = false;
        if (SequenceCollector.isSequence(this)) {
            success = SuperatomSgroupUtil.sequenceContract();
        }
        if (sgroupVector != null) {

            Sgroup sg;
            boolean r;
            long[] oldGrinvCC = null;
            if ((opts & 2) != 0) {
                oldGrinvCC = saveGrinvCC();
            }
            for (int i = 0; i < sgroupVector.size(); i++) {
                sg = sgroupVector.get(i);
                if (sg instanceof Expandable && sg.getParentSgroup() == null
                        && sg.isVisible()) {
                    Expandable x = (Expandable) sg;
                    r = x.contract(opts);
                    success = r || success;
                }
            }
            // With opts bit 2 set, the change counters of this molecule and its parents are
            // restored after contraction. The cache is then restored as well.
            if ((opts & 2) != 0) {
                restoreGrinvCC(oldGrinvCC);
            }
            if ((opts & 2) != 0) {
                restoreCache(0);
            }
        }

        return success;
    }

    /**
     * Tries to expand all the contracted S-Groups in the molecule.
     *
     * @return true if expansion was successful.
     */
    public final boolean expandSgroups() {
        return expandSgroups(0);
    }

    /**
     * Tries to expand all the contracted S-Groups in the molecule.
     *
     * @param opts bit-maskable expansion options; with bit 2 set the structure cache
     * and the graph invariant change counters are saved and restored around the expansion.
     *
     * @return true if an expansion happened.
     */
    public final boolean expandSgroups(int opts) {
        boolean success = false;
        if (SequenceCollector.isSequence(this)) {
            success = SuperatomSgroupUtil.sequenceExpand();
        }
        if (sgroupVector != null) {

            // With opts bit 2 set, the cache is saved before expansion and the change counters are
            // restored afterwards.
            if ((opts & 2) != 0) {
                saveCache(0);
            }
            long[] oldGrinvCC = null;
            if ((opts & 2) != 0) {
                oldGrinvCC = saveGrinvCC();
            }

            setGUIContracted(true);
            for (int i = 0; i < sgroupVector.size(); i++) {
                boolean r;
                Sgroup sg = sgroupVector.get(i);
                // Only root S-groups are expanded here. expandRecursively takes care of their
                // descendants.
                if (sg.getParentSgroup() == null) {
                    r = sg.expandRecursively(opts);
                    success |= r;
                }
            }

            if ((opts & 2) != 0) {
                restoreGrinvCC(oldGrinvCC);
            }
        }

        return success;
    }

    public final boolean isExpandable(int opts) {
        for (int i = 0; i < getSgroupCount(); i++) {
            Sgroup sg = getSgroup(i);
            if (sg instanceof Expandable) {
                Expandable xsg = (Expandable) sg;
                if (!xsg.isExpanded()) {
                    return true;
                }
                // An expanded group in x-state 3 still counts as expandable unless opts bit 2 is
                // set.
                if (sg.getXState() == 3
                        && (opts & 2) == 0) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     *
     * Sets the GUI state of the root S-Groups and, recursively, of their descendants.
     *
     * @param contract true for contracting, false otherwise
     */
    @Deprecated
    public final void setGUIContracted(boolean contract) {
        setGUIContracted(contract, 0);
    }

    @Deprecated
    public final void setGUIContracted(boolean contract, int opts) {
        long[] saved = null;
        int nsg = getSgroupCount();

        for (int i = 0; i < nsg; i++) {
            Sgroup sg;
            // Contraction visits S-groups from last to first and expansion from first to last, so
            // nested groups are handled in the reverse of their expansion order.
            sg = getSgroup(contract ? (nsg - i - 1) : i);

            if (sg.getParentSgroup() == null) {
                // Counters are saved lazily, only once a root S-group is actually found. Changing
                // GUI state then leaves the graph invariants of this molecule and its parents
                // unchanged.
                if (saved == null) {
                    saved = saveGrinvCC();
                }
                if (sg.setGUIStateRecursively(contract, opts)) {
                    // A change in GUI state alters which atoms are visible, so the cached union
                    // structure is dropped.
                    unifiedStructure = null; /* invalidate */
                }
            }
        }

        if (saved != null) {
            restoreGrinvCC(saved);
        }
    }

    /**
     * @return true if any of the S-Groups is contracted.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    public final boolean isGUIContracted() {
        return hasContractedSgroup();
    }


    public boolean hasContractedSgroup() {
        for (int i = 0; i < getSgroupCount(); i++) {
            Sgroup sg = getSgroup(i);
            if (sg.getXState() == 2) {
                return true;
            }
        }
        return false;
    }


    /**
     * Equivalent to ungroupSgroup(sg, RECURSIVE_UNGROUP)
     * @param sg the S-Group to ungroup.
     * @return true, if ungrouping was successful, i.e. if the S-Group has been removed.
     */
    public final boolean ungroupSgroup(Sgroup sg) {
        return ungroupSgroup(sg, RECURSIVE_UNGROUP);
    }

    /**
     * Ungroups the subgroup sg.
     *
     * @param sg the S-Group to ungroup.
     * @param opts ungrouping options (flags):
     *  <br><br>
     *  RECURSIVE_UNGROUP: this flag causes the ungrouping of the child S-Groups, too;<br><br>
     *  without RECURSIVE_UNGROUP the parent S-Group of the
     *  ungrouped S-Group will be the new parent of the child S-Groups.<br><br>
     *
     * @return true, if ungrouping was successful, i.e. if the S-Group has been removed.
     */
    public final boolean ungroupSgroup(Sgroup sg, int opts) {
        int i = (sgroupVector == null) ? -1 : sgroupVector.indexOf(sg);
        if (i >= 0) {
            Molecule pmol = sg.getParentMolecule();
            if (pmol == this) {
                return ungroupSgroup(i, opts);
            }
            return pmol.ungroupSgroup(sg, opts);
        }
        return false;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final boolean ungroupSgroup(int i) {
        return ungroupSgroup(i, RECURSIVE_UNGROUP);
    }


    /**
     * Ungroups all S-Groups of the given sgroup type.
     * This method checks for every S-Group if its type is equal to the given type and
     * if so, ungroups it by calling the default ungroup method.
     * @param type type of the S-Groups to ungroup
     * @return true, if ungrouping was successful, i.e. if the S-Group has been removed.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final boolean ungroupSgroups(int type) {
        // Type is used as an SgroupType ordinal. Type 0 also includes AMINOACID.
        EnumSet<SgroupType> types = EnumSet.of(SgroupType.values()[type]);
        if (type == 0) {
            types.add(SgroupType.AMINOACID);
        }
        return ungroupSgroups(types);
    }


    /**
     * Ungroups all S-Groups of the given sgroup types.
     * This method checks for every S-Group if its type is one of the given types and
     * if so, ungroups it by calling the default ungroup method.
     * @param types types of the S-Groups to ungroup
     * @return true, if ungrouping was successful, i.e. if the S-Group has been removed.
     */
    public final boolean ungroupSgroups(EnumSet<SgroupType> types) {
        int sgroupCount = getSgroupCount();
        Sgroup[] rootSgroups = getRootSgroups();

        for (Sgroup sg : rootSgroups) {
            ungroupSgroups(sg, types);
        }

        // Success means the S-group count changed.
        return sgroupCount != getSgroupCount();
    }

    private void ungroupSgroups(Sgroup sg, EnumSet<SgroupType> sgroupTypes) {
        if (sgroupTypes.contains(sg.getSgroupType())) {
            // The group is brought to the expanded state before it is ungrouped. Children are
            // ungrouped before the parent.
            if (sg.getXState() == 3) {
                sg.contract(2);
            }
            if (sg.getXState() == 2) {
                sg.expand(0);
            }
            ungroupChildSgroups(sg, sgroupTypes);
            this.ungroupSgroup(sg, DEFAULT_UNGROUP);
        } else {
            ungroupChildSgroups(sg, sgroupTypes);
        }
    }


    private void ungroupChildSgroups(Sgroup parent, EnumSet<SgroupType> sgroupTypes) {
        for (Sgroup child : parent.getChildSgroups()) {
            ungroupSgroups(child, sgroupTypes);
        }
    }


    @Deprecated
    public final boolean ungroupSgroup(int i, int opts) {
        Sgroup sg;
        if (sgroupVector == null || sgroupVector.isEmpty()) {
            return false;
        }

        sg = sgroupVector.get(i);
        // Expandable groups are expanded first so their atoms are back in the structure before the
        // group disappears. The visibility test applies only when getType() is 0.
        if (sg instanceof Expandable && (sg.getType() != 0 || sg.isVisible())) {
            ((Expandable) sg).expand(4);
        }

        if ((opts & RECURSIVE_UNGROUP) != 0) {
            // Same stepping scheme as removeAtomFromSgroups. k is 1 unless a recursive ungroup
            // shrank the list, in which case j jumps back by the number of entries removed.
            // Example: size 8 at j = 7, the ungroup drops 3 entries, so the next j is 4.
            for (int j = sgroupVector.size() - 1, k = 0; j >= 0; j -= k) {
                Sgroup sg2;
                sg2 = sgroupVector.get(j);
                k = 1;
                if (sg2.getParentSgroup() == sg) {
                    if (sg2 instanceof Expandable) {
                        int c = sgroupVector.size();
                        ungroupSgroup(j, RECURSIVE_UNGROUP);
                        k = c - sgroupVector.size();
                    } else {
                        sg.removeChildSgroup(sg2);
                    }
                }
            }
        }

        // Atoms whose attachment parent is this S-group lose that link and their attach value.
        // valenceCheck then re-evaluates them without it. This is skipped when getType() is 10.
        if (sg.getType() != 10) {
            for (int j = 0; j < sg.getAtomCount(); j++) {
                MolAtom a = sg.getAtom(j);
                if (a.getAttachParentSgroup() == sg) {
                    a.setAttach(0);
                    a.setAttachParentSgroup(null);
                    a.valenceCheck();
                }
            }
        }

        if ((opts & RECURSIVE_UNGROUP) != 0) {
            removeSgroupAt(indexOf(sg), 0);
        } else {
            // Non-recursive ungroup: children are detached from sg and handed to sg's own parent,
            // if it has one, before sg itself is removed with RMSG_KEEP_CHILDREN.
            Sgroup parent = sg.getParentSgroup();
            for (int j = sg.getChildSgroupCount() - 1; j >= 0; j--) {
                Sgroup child = sg.getChildSgroup(j);
                sg.removeChildSgroup(child);
                if (parent != null) {
                    parent.addChildSgroup(child);
                }
            }
            removeSgroupAt(indexOf(sg), RMSG_KEEP_CHILDREN);
        }

        return true;
    }

    /**
     * Collects one change counter per graph on the chain from this molecule up to its topmost
     * parent. Example: molecule, parent, grandparent gives an array of length 3, with this
     * molecule's counter at index 0.
     */
    private long[] saveGrinvCC() {
        MoleculeGraph p = this;
        int n = 1;
        while ((p = p.getParent()) != null) {
            n++;
        }

        long[] oldGrinvCC = new long[n];
        p = this;
        for (int i = 0; i < n; i++) {
            oldGrinvCC[i] = p.getGrinvCC();
            p = p.getParent();
        }

        return oldGrinvCC;
    }

    /**
     * Must receive an array from saveGrinvCC on the same parent chain. Entries are written back in
     * the same order, starting with this molecule.
     */
    private void restoreGrinvCC(long[] oldGrinvCC) {
        MoleculeGraph p = this;
        for (int i = 0; i < oldGrinvCC.length; i++) {
            p.setGrinvCC(oldGrinvCC[i]);
            p = p.getParent();
        }
    }


    /* cleanup method for the S-Groups only */

    public final boolean ungroupSgroups() {
        boolean expanded = expandSgroups();

        int i;
        MolAtom a;
        Sgroup sg;

        MoleculeGraph u = getGraphUnion();
        int nsg = getSgroupCount();

        // Atoms are removed from every S-group on their chain, from the smallest up. Multicenter
        // atoms (getAtno() 137) are removed together with their S-group's center.
        for (i = u.getAtomCount() - 1; i >= 0; i--) {
            a = u.getAtom(i);
            sg = findSmallestSgroupContaining(a);

            if (a.getAtno() == 137) {
                removeMulticenterAtom(findContainingMulticenterSgroup(a));
            } else {
                while (sg != null) {
                    sg.removeAtom(a);
                    sg = sg.getParentSgroup();
                }
            }
        }

        if (sgroupVector != null) {
            sgroupVector.clear();
        }

        return expanded || (getSgroupCount() != nsg);
    }


    protected final void addSgroupsOf(Molecule m) {
        ArrayList<Sgroup> v = m.sgroupVector;
        Sgroup sg;

        if (v != null) {
            if (sgroupVector == null) {
                sgroupVector = new ArrayList<>();
            }

            for (int i = 0; i < v.size(); i++) {
                sg = v.get(i);
                if (!sgroupVector.contains(sg)) {
                    sgroupVector.add(sg);
                }
            }

            // Added S-groups are also propagated to the parent molecule.
            if (parentGraph instanceof Molecule) {
                Molecule p = (Molecule) parentGraph;
                p.addSgroupsOf(m);
            }
        }
    }

    final void clearSgroupAtomIndices() {
        Sgroup[] sgroups = getSgroupArray();

        for (Sgroup sgroup : sgroups) {
            if (sgroup.getXState() == 2
                && sgroup instanceof SuperatomSgroup) {
                SuperatomSgroup sAtomSgroup = (SuperatomSgroup) sgroup;
                sAtomSgroup.clearSavedAtomIndices();
            }
        }
    }


    protected final void removeSgroupsOf(Molecule m, int rmflags) {
        ArrayList<Sgroup> v = m.sgroupVector;
        if (v != null) {
            // Stops when this list becomes null. Removal goes backwards so the indices of m's list
            // stay valid.
            for (int i = v.size() - 1; i >= 0 && sgroupVector != null; i--) {
                Sgroup sg = v.get(i);
                int j = sgroupVector.indexOf(sg);
                if (j >= 0) {
                    removeSgroupAt(j, rmflags);
                }
            }
        }
    }

    protected final void removeSgroupsOf(Molecule m) {
        removeSgroupsOf(m, RMSG_DEFAULT);
    }


    protected void removeAllSgroups() {
        sgroupVector = null;
    }


    protected void removeSgroupFromList(Sgroup sg) {
        var v = sgroupVector;
        if (v != null) {
            v.remove(sg);
        }
    }

    /**
     * Rearranges the s-groups of the molecule according to the given array of
     * new indexes.
     *
     * @param newIndexes
     *    array of size getSgroupCount() giving the new indexes
     *    to reorder the s-groups
     */
    public void rearrangeSgroups(int[] newIndexes) {
        validateNewIndexes(newIndexes);
        if (sgroupVector != null) {
            // Works on a copy, so every entry is read from the unchanged list. Example: newIndexes
            // {2,0,1} moves S-group 0 to slot 2, S-group 1 to slot 0 and S-group 2 to slot 1.
            ArrayList<Sgroup> orderedSgroups = new ArrayList<>(sgroupVector);
            for (int i = 0; i < orderedSgroups.size(); i++) {
                orderedSgroups.set(newIndexes[i], sgroupVector.get(i));
            }
            sgroupVector = orderedSgroups;
        }
    }

    private void validateNewIndexes(int[] newIndexes) {
        // The array must be a permutation of 0..count-1. Out-of-range and repeated values are
        // rejected.
        if (newIndexes.length != sgroupVector.size()) {
            throw new IllegalArgumentException("Illegal number of new indexes given.");
        }
        int nGroups = newIndexes.length;
        boolean[] indexesUsed = new boolean[nGroups];
        for (int index : newIndexes) {
            if (index >= nGroups || index < 0) {
                throw new IllegalArgumentException("Illegal new index given.");
            }
            if (indexesUsed[index]) {
                throw new IllegalArgumentException("Same new index given more than once.");
            }
            indexesUsed[index] = true;
        }
    }

    void remove(SgroupAtom atom, int cleanupFlags) {
        int i = indexOf(atom);
        if (i > -1) {
            if ((cleanupFlags & RMCLEANUP_FROMSGROUPS) != 0) {
                i = indexOf(atom);
            }

            // With RMCLEANUP_SGROUPATOMS, the superatom's S-group is removed before the atom.
            if ((cleanupFlags & RMCLEANUP_SGROUPATOMS) != 0) {
                SuperatomSgroup sasg = atom.getSgroup();
                int j = sgroupVector.indexOf(sasg);
                if (j > -1) {
                    removeSgroupAt(j, 0);
                }
            }

            removeAtom00(i, cleanupFlags);
        }
    }

    public void addSgroup(Sgroup sg, boolean setParent) {
        addSgroup0(sg, setParent);
    }


    private void addSgroup0(Sgroup sg, boolean setParent) {
        if (setParent) {
            final Molecule oldParent = sg.getParentMolecule();
            sg.setParentMolecule(this);
            // The S-group is moved from its previous molecule only if that molecule still lists
            // it. RMSG_KEEP_ALL keeps its children, parent link and central atom intact in the new
            // owner.
            if (oldParent != this && oldParent != null && oldParent.indexOf(sg) != -1) {
                oldParent.removeChildSgroupsRecursively(sg, RMSG_KEEP_ALL);
                oldParent.removeSgroupAt(oldParent.indexOf(sg), RMSG_KEEP_ALL);
            }
        }
        addSgroup00(sg);
        // New S-groups take this molecule's dimension.
        sg.sgroupGraph.setDim(getDim());
        this.resetCtab();
    }

    private void addSgroup00(Sgroup sg) {
        if (sgroupVector == null) {
            sgroupVector = new ArrayList<>();
        }

        if (!sgroupVector.contains(sg)) {
            sgroupVector.add(sg);
        }
        addChildSgroupsRecursively(sg);

        // Every enclosing parent molecule also lists the S-groups of its components, so additions
        // are propagated upwards.
        if (parentGraph instanceof Molecule) {
            Molecule p = (Molecule) parentGraph;
            p.addSgroup00(sg);
        }
    }

    private void addChildSgroupsRecursively(Sgroup sg) {

        // Children first receive the parent molecule of sg and are appended if they are not
        // already listed; the next level is handled in the second loop.
        int n = sg.getChildSgroupCount();
        for (int i = 0; i < n; i++) {
            Sgroup child = sg.getChildSgroup(i);
            child.setParentMolecule(sg.getParentMolecule());
            if (!sgroupVector.contains(child)) {
                sgroupVector.add(child);
            }
        }

        for (int i = 0; i < n; i++) {
            Sgroup child = sg.getChildSgroup(i);
            addChildSgroupsRecursively(child);
        }
    }


    private void setSgroupAt(Sgroup sg, int i) {
        Sgroup old;
        old = sgroupVector.get(i);
        sgroupVector.set(i, sg);

        // The replaced group's descendants leave the list and the new group's descendants join it.
        // The same swap is repeated at the old group's index in the parent molecule.
        removeChildSgroupsRecursively(old, 0);
        addChildSgroupsRecursively(sg);

        if (parentGraph instanceof Molecule) {
            Molecule p = (Molecule) parentGraph;
            p.setSgroupAt(sg, p.sgroupVector.indexOf(old));
        }
    }


    private void removeSgroupAt(int i, int rmflags) {
        Sgroup sg = getSgroup(i);

        // The recursive list removal runs first. The parent link is cut afterwards, unless
        // RMSG_KEEP_PARENT is set, and the child links unless RMSG_KEEP_CHILDREN is set.
        removeSgroupRecursivelyAt(i, rmflags);

        Sgroup p = sg.getParentSgroup();
        if (p != null && (rmflags & RMSG_KEEP_PARENT) == 0) {
            p.removeChildSgroup(sg);
        }

        if ((rmflags & RMSG_KEEP_CHILDREN) == 0) {
            sg.removeChildren();
        }
    }


    private void removeSgroupRecursivelyAt(int i, int rmflags) {
        if (sgroupVector != null) {
            Sgroup sg = sgroupVector.get(i);

            // Without RMSG_KEEP_MULTICENTER, the central atom of a multicenter S-group is deleted
            // along with the group.
            if ((rmflags & RMSG_KEEP_MULTICENTER) == 0
                    && sg instanceof MulticenterSgroup) {
                removeMulticenterAtom((MulticenterSgroup) sg);
            }
            sgroupVector.remove(i);

            if ((rmflags & RMSG_KEEP_CHILDREN) == 0) {
                this.removeChildSgroupsRecursively(sg, rmflags);
            }

            // Removal is mirrored in the parent molecule, whose list also contains this S-group.
            if (parentGraph != null && (parentGraph instanceof Molecule)) {
                Molecule p = (Molecule) parentGraph;
                if (p.sgroupVector != null) {
                    int k = p.sgroupVector.indexOf(sg);

                    if (k >= 0) {
                        p.removeSgroupRecursivelyAt(k, rmflags);
                    }

                    if ((rmflags & RMSG_KEEP_CHILDREN) == 0) {
                        p.removeChildSgroupsRecursively(sg, rmflags);
                    }
                }
            }
        }
    }


    private void removeMulticenterAtom(MulticenterSgroup sg) {
        MolAtom multicenterAtom = sg.getCentralAtom();
        // The central atom is detached before the atom is removed, then taken out of every
        // ancestor and descendant S-group.
        if (multicenterAtom != null) {
            sg.setCentralAtom(null);
            Sgroup parentSg = sg.getParentSgroup();
            while (parentSg != null) {
                parentSg.removeAtom(multicenterAtom);
                parentSg = parentSg.getParentSgroup();
            }
            removeAtomFromChildren(sg, multicenterAtom);
            removeAtom(multicenterAtom);
        }
    }


    protected void removeAtomFromChildren(Sgroup sgroup, MolAtom atom) {
        if (sgroup.contains(atom)) {
            sgroup.removeAtom(atom);
        }
        for (Sgroup sg : sgroup.getChildSgroups()) {
            removeAtomFromChildren(sg, atom);
        }
    }


    private void removeChildSgroupsRecursively(Sgroup sg, int rmflags) {

        for (int i = sg.getChildSgroupCount() - 1; i >= 0; i--) {
            Sgroup child = sg.getChildSgroup(i);

            // Depth first: grandchildren are removed before their parent child.
            removeChildSgroupsRecursively(child, rmflags);

            if ((rmflags & RMSG_KEEP_MULTICENTER) == 0
                    && child instanceof MulticenterSgroup) {
                removeMulticenterAtom((MulticenterSgroup) child);
            }

            sgroupVector.remove(child);

            if ((rmflags & RMSG_KEEP_CHILDREN) == 0) {
                if (parentGraph != null && (parentGraph instanceof Molecule)) {
                    Molecule p = (Molecule) parentGraph;

                    // When a parent molecule still lists sg, the child link is kept; it is cut
                    // only when sg is gone from the parent or there is no parent molecule.
                    int k = p.sgroupVector.indexOf(sg);
                    if (k < 0) {
                        sg.removeChildSgroup(child);
                    }
                } else {
                    sg.removeChildSgroup(child);
                }
            }
        }
    }


    protected final SelectionMolecule getGraphUnionAsSelection() {
        SelectionMolecule m = unifiedStructure;
        // The cached union is rebuilt when it is missing, when this graph's change counter has
        // moved, or when the cached selection itself was modified since it was built.
        if (m == null
                || grinvCC != unifiedStructureCC
                || m.getGrinvCC() != unifiedStructureCC) {
            unifiedStructure = m = new SelectionMolecule();
            fillSelectionMolecule(m);
            // Records the counter the cache was built against. The selection gets the same value,
            // so a later change to either one triggers a rebuild.
            unifiedStructureCC = m.grinvCC = grinvCC;
        }
        // Flags and location are copied on every call, not only on rebuild, because they can
        // change without bumping the change counter.
        m.setFlags(getFlags());
        m.setLocation(getLocation());
        return m;
    }


    @Override
    public double bondlength() {
        MoleculeGraph m = getGraphUnion();
        return (m == this) ? super.bondlength() : m.bondlength();
    }


    public final Molecule[] convertToFrags() {
        // Fragments are found on the expanded structure.
        setGUIContracted(false);
        return findFrags(Molecule.class, 1);
    }


    @Override
    public <C extends MoleculeGraph> C[] findFrags(Class<C> cl, int fragmentationType) {
        C[] frags = super.findFrags(cl, fragmentationType);
        // Child links are cut in the source after splitting into Molecule fragments.
        if (getSgroupCount() > 0 && Molecule.class.isAssignableFrom(cl)) {
            for (Sgroup sg : sgroupVector) {
                sg.removeChildren();
            }
        }
        return frags;
    }


    public final SelectionMolecule[] findFrags() {
        return findFrags(SelectionMolecule.class, 1);
    }


    protected void fillSelectionMolecule(SelectionMolecule s) {
        s.setFlags(getFlags());
        addAtomsAndBondsTo(s);
    }


    public void clearExtraLabels() {
        for (int i = 0; i < getAtomCount(); i++) {
            getAtom(i).clearExtraLabel();
        }
    }


    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void checkConsistency() {
        MoleculeUtil.checkConsistency(this);
    }

    protected void checkSgroupConsistency() {
        if (sgroupVector == null) {
            return;
        }

        for (int i = 0; i < sgroupVector.size(); i++) {
            Sgroup sg = sgroupVector.get(i);

            if (sg.getParentMolecule() != this) {
                String msg = sg + ".parent=" + sg.getParentMolecule()
                        + " != this=" + this;
                throw new RuntimeException(msg);
            }
            if (sg.getParentSgroup() != null
                    && sg.getParentSgroup().getParentMolecule() != this) {
                throw new RuntimeException("Parent S-group of " + sg
                        + " has a parent molecule " + sg.getParentSgroup().getParentMolecule()
                        + " instead of " + this);
            }
            if (sg.getType() == 0) {
                SuperatomSgroup superatomSgroup = (SuperatomSgroup) sg;
                if (superatomSgroup.isContracted()) {
                    MolAtom[] atoms = superatomSgroup.getAtomArray();
                    for (int j = 0; j < atoms.length; j++) {
                        if (!isParentOf(atoms[j])) {
                            String msg = "this=" + this + " is not a parent of atom=" + atoms[j]
                                    + " in " + sg;
                            throw new RuntimeException(msg);
                        }
                    }
                }
            }

            // Apart from S-groups of getType() 10, S-groups must nest or be disjoint: when one
            // contains all atoms of another, the other must be a descendant of it or hold the same
            // atoms.
            if (sg.getType() != 10) {
                for (int j = i + 1; j < sgroupVector.size(); j++) {
                    Sgroup otherGroup = sgroupVector.get(j);
                    if (otherGroup.getType() != 10) {

                        if (sg.containsAllAtomsOf(otherGroup)) {
                            if (otherGroup.containsAllAtomsOf(sg) || otherGroup.isDescendantOf(sg)) {
                                /* OK */
                            } else {
                                String msg =
                                    "Embedding error in Molecule " + this + " S-group "
                                    + otherGroup + " should be descendant of " + sg;
                                throw new RuntimeException(msg);
                            }
                        } else if (otherGroup.containsAllAtomsOf(sg)) {
                            if (sg.containsAllAtomsOf(otherGroup) || sg.isDescendantOf(otherGroup)) {
                                /*OK*/
                            } else {
                                String msg =
                                    "Embedding error in Molecule " + this + " S-group "
                                    + sg + " should be descendant of " + otherGroup;
                                throw new RuntimeException(msg);
                            }
                        } else {
                            checkOverlapping(sg, otherGroup);
                        }

                    }
                }
            }

            sg.checkConsistency();
        }
    }

    private void checkOverlapping(Sgroup sg, Sgroup otherGroup) {
        if (sg.getType() == 14 && otherGroup.getType() == 14) {
            if (checkLigandOverlapping((MulticenterSgroup) sg, (MulticenterSgroup) otherGroup)) {
                String msg = "In Molecule " + this + " the ligand connected to multicenters of S-groups "
                        + sg + " and " + otherGroup + " overlap.";
                throw new RuntimeException(msg);
            }
        } else {
            for (int k = 0; k < otherGroup.getAtomCount(); k++) {
                if (sg.hasAtom(otherGroup.getAtom(k))) {
                    System.out.println(sg + " atoms ");
                    for (int l = 0; l < sg.getAtomCount(); l++) {
                        System.out.print(sg.getAtom(l) + " ");
                    }
                    System.out.println();
                    System.out.println(otherGroup + " atoms ");
                    for (int l = 0; l < otherGroup.getAtomCount(); l++) {
                        System.out.print(otherGroup.getAtom(l) + " ");
                    }
                    System.out.println();
                    String msg = "In Molecule " + this + " S-groups " + sg + " and " + otherGroup + " overlap.";
                    throw new RuntimeException(msg);
                }
            }
        }

    }

    private boolean checkLigandOverlapping(MulticenterSgroup sg, MulticenterSgroup otherGroup) {
        // Two multicenter S-groups overlap when each central atom has one bond to the same ligand
        // and both have a non-coordinate bond.
        return sg.getCentralAtom().getBondCount() == 1 && otherGroup.getCentralAtom().getBondCount() == 1
                && (sg.getCentralAtom().getLigand(0)) == otherGroup.getCentralAtom().getLigand(0)
                && sg.hasNonCoordinateBond() && otherGroup.hasNonCoordinateBond();
    }

    @Override
    public double[] getVisibleCoords(MolAtom ma) {
        if (ma instanceof SgroupAtom) {
            return new double[] {ma.getX(), ma.getY(), ma.getZ()};
        }
        for (int i = 0; i < getSgroupCount(); ++i) {
            Sgroup sgroup = getSgroup(i);
            if (sgroup.getType() == 0) {
                int xState = sgroup.getXState();
                // An atom in a superatom S-group in x-state 0, 2 or 3 is shown at its superatom's
                // position.
                if ((xState == 3
                        || xState == 2
                        || xState == 0)
                        && sgroup.hasAtom(ma)) {
                    return getVisibleCoords(((SuperatomSgroup) sgroup).getSuperAtom());
                }
            }
        }
        return new double[] {ma.getX(), ma.getY(), ma.getZ()};
    }

    @Override
    public void transform(CTransform3D t, boolean incg) {
        super.transform(t, incg);
        for (int i = 0; i < getSgroupCount(); ++i) {
            Sgroup sg = sgroupVector.get(i);
            // Only S-groups owned by this molecule are transformed. In superatom S-groups in
            // x-state 2, the transform is skipped.
            if (sg.getParentMolecule() == this) {
                if (!((sg instanceof SuperatomSgroup) && sg.getXState() == 2)) {
                    sg.transformByParent(t, incg);
                }
            }
        }
    }

    public MulticenterSgroup findContainingMulticenterSgroup(MolAtom atom) {
        for (int i = getSgroupCount() - 1; i >= 0; i--) {
            Sgroup sg = getSgroup(i);
            if (sg instanceof MulticenterSgroup) {
                MulticenterSgroup msg = (MulticenterSgroup) sg;
                if (msg.getCentralAtom() == atom) {
                    return msg;
                }
            }
        }
        return null;
    }


    @Override
    protected MoleculeGraphGearch createGearch() {
        return new MoleculeGearch(this);
    }


    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Format version 1. The properties are not written here, and the sequence must match
        // readObject.
        oos.writeByte(1); /* serialization format version */
        oos.writeLong(getStartPosition());
        oos.writeLong(getEndPosition());
        oos.writeObject(getInputFormat());
        oos.writeObject(getName());
        oos.writeObject(getComment());

        int n = getSgroupCount();
        oos.writeInt(n);

        for (int i = 0; i < n; i++) {
            oos.writeObject(getSgroup(i));
        }

        int opts = 0;

        oos.writeByte(opts);
    }



    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        int version = ois.readByte();
        // Versions above 1 are rejected. Version 0 streams also carry the property container after
        // the comment.
        if (version > 1) {
            throw new IOException("Cannot deserialize molecule with future version (" + version + ")");
        }

        fileStartPosition = ois.readLong();
        fileEndPosition = ois.readLong();

        inputFormat = (String) ois.readObject();
        moleculeName = (String) ois.readObject();
        moleculeComment = (String) ois.readObject();

        if (version == 0) {
            this.propertyContainer.clear();
            this.propertyContainer.readExternal(ois);
        }

        int n = ois.readInt();
        // A count of zero leaves the list null, keeping the null-means-empty rule.
        if (n != 0) {
            sgroupVector = new ArrayList<>();
        }

        for (int i = 0; i < n; i++) {
            Sgroup sg = (Sgroup) ois.readObject();
            sgroupVector.add(sg);
            // Bonds of an S-group graph are regenerated only for S-groups owned by this molecule.
            if (sg.getParentMolecule() == this) {
                sg.sgroupGraph.regenBonds();
            }
        }

        // Attachment data is rebuilt only when every S-group graph has been deserialized.
        if (areSgroupsDeserialized()) {
            MoleculeUtil.calculateSgroupAttachParent(this);
            fixAttachmentPointsAfterDeserialization();
            for (final Sgroup sg : sgroupVector) {
                if (sg instanceof SuperatomSgroup) {
                    ((SuperatomSgroup)sg).calculateAttachmentPoints();
                }
            }
        }
    }

    private boolean areSgroupsDeserialized() {
        boolean result = true;
        if (sgroupVector == null) {
            result = false;
        } else {
            for (final Sgroup sgroup : sgroupVector) {
                if (sgroup.sgroupGraph == null) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

     private void fixAttachmentPointsAfterDeserialization() {
         for (MolAtom ma : theAtoms) {
             int attach0 = ma.getAttachFromExtraAtomProp();
             Sgroup sg = ma.getAttachParentSgroup();
             if (sg instanceof SuperatomSgroup) {
                 SuperatomSgroup sasg = (SuperatomSgroup) sg;
                 if (sasg.getAttachmentPoints() != null) {
                     int attach1 = ma.getAttach();
                     // An atom whose extra property holds an attach value but whose live attach
                     // value is 0 gets the attachment point re-added.
                     if (attach0 != 0 && attach1 == 0) {
                         sasg.addAttachmentPoint(ma, attach0);
                     }
                 }
             }
         }
     }

    @Override
    public void clearObjects() {
        if (sgroupVector != null) {
            for (int i = 0; i < sgroupVector.size(); i++) {
                sgroupVector.get(i).clearObjects();
            }
        }
    }

    @Override
    public int getObjectCount() {
        int count = 0;
        if (sgroupVector != null) {
            for (int i = 0; i < sgroupVector.size(); i++) {
                count += sgroupVector.get(i).getBracketCount();
            }
        }
        return count;
    }

    @Override
    public void removeObject(MObject mo) {
        if (sgroupVector != null) {
            for (int i = 0; i < sgroupVector.size(); i++) {
                sgroupVector.get(i).removeObject(mo);
            }
        }
    }

    @Override
    public void selectAllObjects(boolean s) {
        if (sgroupVector != null) {
            for (int i = 0; i < sgroupVector.size(); i++) {
                sgroupVector.get(i).selectAllObjects(s);
            }
        }
    }

    @Override
    public List<MObject> getAllObjects() {
        ArrayList<MObject> list = new ArrayList<>();
        if (sgroupVector != null) {
            for (int i = 0; i < sgroupVector.size(); i++) {
                // Brackets are listed only for visible S-groups that have brackets. For expandable
                // S-groups, only in x-state 2.
                if (!(sgroupVector.get(i).getBracketCount() == 0
                        || !sgroupVector.get(i).isVisible()
                        || ((sgroupVector.get(i) instanceof Expandable)
                            && sgroupVector.get(i).getXState() != 2)
                    )) {
                    list.addAll(sgroupVector.get(i).getBrackets());
                }
            }
        }
        return list;
    }


    /**
     * Replaces the given SGroup to the new SGroup in the Sgroup Vector even if the SGroups are not equal
     * @param sgroup - the SGroup which will be replaced
     * @param newSgroup - the new S Group which will be in the sgroup Vector
     */
    public void replaceSgroup(Sgroup sgroup, Sgroup newSgroup) {
        // The replaced S-group must be listed here. Replacement repeats in parent molecules, and
        // children move to the new group.
        final int index = sgroupVector.indexOf(sgroup);
        sgroupVector.set(index, newSgroup);
        if (this.parentGraph != null && (this.parentGraph instanceof Molecule)) {
            Molecule p = (Molecule) parentGraph;
            p.replaceSgroup(sgroup, newSgroup);
        }
        Sgroup parent = sgroup.getParentSgroup();
        // The new group joins the old parent only when it is not already below it.
        if (parent != null && !newSgroup.isDescendantOf(parent)) {
            parent.addChildSgroup(newSgroup);
            parent.removeChildSgroup(sgroup);
        }
        for (int i = sgroup.getChildSgroupCount() - 1; i >= 0; i--) {
            final Sgroup child = sgroup.getChildSgroup(i);
            sgroup.removeChildSgroup(child);
            newSgroup.addChildSgroup(child);
        }
    }


    /**
     * Removes explicit hydrogen atoms from the structure.
     * Hydrogen atoms linked to polymer S-groups are kept.
     * @param atoms if null, all hydrogens will be removed;
     *                        otherwise only the hydrogen atoms in the atom-set will be removed
     * @param check if true, returns false when there is a hydrogen in the array which can't be removed
     * @return true if all hydrogens removed
     */
    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    protected boolean implicitizeHydrogens0(int f, MolAtom[] atoms, boolean check) {
        HydrogenizeIface hydrogenize = HydrogenizeIface.instanceOrNull();
        if (hydrogenize != null) {
            BitSet h = null;
            // Unless f has bit 0x100 set, hydrogens bonded to atoms of S-groups they do not belong
            // to are temporarily given another atomic number so the removal keeps them. The
            // indices are remembered.
            if ((f & 0x100) == 0) {
                h = convertPolymerEndHtoPseudo();
            }
            List<MolAtom> pseudo = new ArrayList<>();
            if (h != null) {
                for (int j = h.nextSetBit(0); j >= 0; j = h.nextSetBit(j + 1)) {
                    pseudo.add(getAtom(j));
                }
            }

            boolean success = hydrogenize.removeHAtoms(this, atoms, f, check);

            if (h != null && ((f & 0x100) == 0)) {
                for (MolAtom H : pseudo) {
                    // An atom that is no longer in the molecule was removed, so it is not
                    // restored.
                    if (indexOf(H) >= 0) { // was not removed
                        H.setAtno(1); // restore H
                    }
                }
            }

            return success;
        }
        return false;
    }


    private BitSet convertPolymerEndHtoPseudo() {

        BitSet changed = new BitSet(getAtomCount());

        for (int i = 0, l = getSgroupCount(); i < l; i++) {
            Sgroup sg = getSgroup(i);
            // S-groups with getType() 0 or 10 are excluded.
            if (sg.getType() != 0
                    && sg.getType() != 10) { //do not handle polymer ends of superatoms
                for (int j = sg.getAtomCount() - 1; j >= 0; j--) {
                    MolAtom a = sg.getAtom(j);
                    for (int k = a.getBondCount() - 1; k >= 0; k--) {
                        MolAtom ligand = a.getLigand(k);
                        if (ligand.getAtno() == 1) {
                            // polymerend must not be a part of the sgroup
                            if (!sg.contains(ligand)) {
                                ligand.setAtno(136);
                                changed.set(indexOf(ligand));
                            }
                        }
                    }
                }
            }
        }
        return changed;
    }


    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    void update(MolBond bond) {
        if (isAutomaticUngroup()) {
            ungroupRemoveableSgroups(findAllSgroupContaining(bond.getAtom1()));
            ungroupRemoveableSgroups(findAllSgroupContaining(bond.getAtom2()));
        }
    }

    private void ungroupRemoveableSgroups(Sgroup[] sg) {
        for (int i = 0; i < sg.length; i++) {
            if (sg[i].isRemovable()) {
                ungroupSgroup(sg[i], 0);
            }
        }
    }

    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    void update(MolAtom atom) {
        if (isAutomaticUngroup()) {
            ungroupRemoveableSgroups(findAllSgroupContaining(atom));
        }
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    void setAutomaticUngroup(boolean on) {
        // The flag is always set; the argument has no effect.
        setFlags(16, 16);
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    boolean isAutomaticUngroup() {
        return (getFlags() & 0x10) != 0;
    }


    /**
     * Add a {@link MolBond} to the molecule.<br>
     * If the bond crosses the boundary of a superatom S-group of one of its atoms,
     * it is registered as a crossing bond of that S-group.
     *
     * @param bond a <code>MolBond</code>
     */
    @Override
    public void add(MolBond bond) {
        MolAtom a1 = bond.getAtom1();
        MolAtom a2 = bond.getAtom2();
        if (this.sgroupVector == null) {
            super.add(bond);
            return;
        }
        Sgroup attachParentSgroup1 = a1.getAttachParentSgroup();
        Sgroup attachParentSgroup2 = a2.getAttachParentSgroup();
        SuperatomSgroup sg1 = null;
        SuperatomSgroup sg2 = null;
        if (attachParentSgroup1 instanceof SuperatomSgroup) {
            sg1 = (SuperatomSgroup) attachParentSgroup1;
        }
        if (attachParentSgroup2 instanceof SuperatomSgroup) {
            sg2 = (SuperatomSgroup) attachParentSgroup2;
        }
        // When both ends share the same superatom S-group, including when neither has one, no
        // crossing bond is registered.
        if (sg1 == sg2) {
            super.add(bond);
            return;
        }
        boolean addCrossingBondToSg1 = false;
        boolean addCrossingBondToSg2 = false;
        // A crossing bond is recorded for each end whose superatom S-group does not contain the
        // other end. It is recorded after the base add, so the bond is already part of the
        // molecule.
        if (sg1 != null) {
            if (!sg1.contains(a2)) {
                addCrossingBondToSg1 = true;
            }
        }
        if (sg2 != null) {
            if (!sg2.contains(a1)) {
                addCrossingBondToSg2 = true;
            }
        }
        super.add(bond);
        if (addCrossingBondToSg1) {
            SuperatomSgroupUtil.addCrossingBond(sg1, a1, bond);
        }
        if (addCrossingBondToSg2) {
            SuperatomSgroupUtil.addCrossingBond(sg2, a2, bond);
        }
    }


    @Override
    int checkReplacement(int ind, MolAtom newAtom) {
        int newInd = super.checkReplacement(ind, newAtom);
        MolAtom orig = getAtom(newInd);
        checkAttachmentPoints(newAtom, orig);
        newInd = (orig instanceof SgroupAtom) ? indexOf(orig) : newInd;
        if (newAtom instanceof SgroupAtom) {
            // A replacing superatom is first removed from any other molecule, then its S-group is
            // added here.
            SuperatomSgroup sasg = removeObjectsFromTheOtherMolecule((SgroupAtom) newAtom);
            addSgroup(sasg, true);
        }
        return newInd;
    }


    private SuperatomSgroup removeObjectsFromTheOtherMolecule(SgroupAtom newAtom) {
        SuperatomSgroup sasg = newAtom.getSgroup();
        MoleculeGraph parent = newAtom.getParent();
        if (parent != null && parent != this) {
            parent.removeAtom(newAtom);
        }
        return sasg;
    }


    /**
     * Checks that a replacing S-group atom has enough free attachment points
     * to take over the connections of the original atom.
     */
    private void checkAttachmentPoints(MolAtom newAtom, MolAtom orig) {
        if (newAtom instanceof SgroupAtom) {
            SuperatomSgroup newSasg = ((SgroupAtom) newAtom).getSgroup();
            if (orig instanceof SgroupAtom) {
                List<Integer> freeApOrders = newSasg.getFreeAttachmentPointOrders();
                SuperatomSgroup origSasg = ((SgroupAtom) orig).getSgroup();
                for (AttachmentPoint origAp : origSasg.getAttachmentPoints()) {
                    // Each occupied attachment point of the old superatom needs a free point with
                    // the same order on the new one.
                    if (!origAp.isFree() && !freeApOrders.contains(origAp.getOrder())) {
                        throw new IllegalArgumentException("There is no free attachment point with the given order "
                                + origAp.getOrder() + ".");
                    }
                }
            } else {
                // Replacing a plain atom needs at least as many attachment points as the atom has
                // bonds. Example: an atom with 3 bonds cannot be replaced by a superatom with 2
                // points.
                if (orig.getBondCount() > newSasg.getAttachmentPointCount()) {
                    throw new IllegalArgumentException("The replacing SgroupAtom has not enough attachment points. "
                            + "Needed: " + orig.getBondCount() + ", has: " + newSasg.getAttachmentPointCount() + ".");
                }
            }
        }
    }


    /**
     * Replace the atom on {@code i} position with the {@code newAtom}. Takes care of the {@link beldetia.struc.sgroup.SgroupAtom}-s
     * and of the S-group membership of the original and the new atom.
     * @param i index of original atom
     * @param newAtom new atom
     */
    @Override
    public void replaceAtom(int i, MolAtom newAtom) {
        int ind = checkReplacement(i, newAtom);
        MoleculeGraph newAtomParent = newAtom.getParent();
        MolAtom orig = getAtom(ind);
        Sgroup sgroup = MoleculeUtil.getSmallestParentSgroupOfAtom(this, orig);
        Sgroup newAtomParentSgroup = null;
        if (newAtomParent instanceof Molecule) {
            newAtomParentSgroup = MoleculeUtil.getSmallestParentSgroupOfAtom((Molecule) newAtomParent, newAtom);
        }
        // The original atom leaves its smallest S-group and the new atom enters it after the
        // replacement.
        if (sgroup != null) {
            sgroup.removeAtom(orig);
        }
        // A single-atom S-group that owned the new atom elsewhere moves to this molecule with it.
        boolean lonelyAtomInSg = newAtomParentSgroup != null && newAtomParentSgroup.getAtomCount() == 1;
        if (lonelyAtomInSg && newAtomParentSgroup.getParentMolecule() != this) {
            addSgroup(newAtomParentSgroup, true);
        }
        replace(ind, newAtom);
        copySgroupHierarchy(ind, newAtom, orig, sgroup);
        if (lonelyAtomInSg) {
            setSgroupParent(newAtom, newAtomParentSgroup, true);
        }
        if (sgroup != null) {
            sgroup.add(newAtom);
        }
    }

    private void copySgroupHierarchy(int ind, MolAtom newAtom, MolAtom origAtom, Sgroup origAtomParetSgroup) {
        if (origAtom instanceof SgroupAtom) {
            SuperatomSgroup sasg = ((SgroupAtom) origAtom).getSgroup();
            removeSgroup(sasg);
        } else {
            Sgroup sg = origAtom.getAttachParentSgroup();
            //In case of a referenced atom
            if (sg != null) {
                getAtom(ind).setAttachParentSgroup(sg);
            }
        }
        if (newAtom instanceof SgroupAtom && origAtomParetSgroup != null) {
            SuperatomSgroup sasg = ((SgroupAtom) newAtom).getSgroup();
            origAtomParetSgroup.addChildSgroup(sasg);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected MolBond[] getBonds(MolAtom atom) {
        MolBond[] bonds;
        // The atom's own array is returned when it is exactly full; otherwise the base class
        // builds one.
        if (atom.theBonds.length == atom.bondCount) {
            bonds = atom.theBonds;
        } else {
            bonds = super.getBonds(atom);
        }

        return bonds;
    }

    public IteratorFactory.SgroupIterator getSgroupIterator() {
        if (factory == null) {
            factory = new IteratorFactory(this);
        }
        return factory.createSgroupIterator();
    }


    @Override
    protected void connectOriginalBondsToNewAtom(MolAtom newAtom, MolAtom orig, MolBond[] bonds) {
        if (newAtom instanceof SgroupAtom && orig instanceof SgroupAtom) {
            SuperatomSgroup sasg = ((SgroupAtom) orig).getSgroup();
            for (MolBond bond : bonds) {
                // Each bond keeps the attachment-point order it had on the old superatom, so
                // connections map order by order.
                int origOrder = SuperatomSgroupUtil.getAttachmentPointOfCrossingBond(sasg, bond).getOrder();
                if (bond.getAtom1() == orig) {
                    bond.setAtom1(newAtom);
                } else {
                    bond.setAtom2(newAtom);
                }
                newAtom.add(bond);
                SuperatomSgroup newSasg = ((SgroupAtom) newAtom).getSgroup();
                newSasg.setCrossingBond(origOrder, bond);
            }
        } else {
            super.connectOriginalBondsToNewAtom(newAtom, orig, bonds);
        }
    }

    @Override
    public boolean hasAtomSet() {
        boolean hasAtomSet = super.hasAtomSet();
        if (!hasAtomSet && sgroupVector != null) {
            for (Sgroup sg : sgroupVector) {
                if (sg instanceof SuperatomSgroup && ((SuperatomSgroup) sg).isExpanded()) {
                    // An expanded superatom counts when its set sequence number is nonzero.
                    hasAtomSet |= ((SuperatomSgroup) sg).getSuperAtom().getSetSeq() != 0;
                }
            }
        }
        return hasAtomSet;
    }

}

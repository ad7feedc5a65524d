package beldetia.struc;

import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MElectronContainer;
import beldetia.struc.graphics.MFont;
import beldetia.struc.util.MDocumentCloneable;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A document: the main structure with the graphical objects around it (arrows, text boxes,
 * brackets, electrons, further structures), and the atom and bond sets that colour parts of the
 * structure.
 * <p>
 * The first object is always the {@link MChemicalStruct} of the main molecule graph.
 * Atom and bond sets are indexed from 0 (the default set) to 63. A set's colour mode is 0 when the
 * set is not defined, 1 when the set has its own RGB colour and 2 when it keeps the default
 * colouring.
 */
@PublicApi
public class MDocument implements Serializable {
    private static final long serialVersionUID = 4376420158962101265L;

    /** Largest number of atom or bond sets. */
    public static final int MAX_SETS = 64;

    private final List<MObject> objects = new ArrayList<>();
    private MChemicalStruct mainStruct;

    private int[] atomSetModes = new int[0];
    private int[] atomSetRGBs = new int[0];
    private MFont[] atomSetFonts = new MFont[0];
    private int[] bondSetModes = new int[0];
    private int[] bondSetRGBs = new int[0];
    private double[] bondSetThicknesses = new double[0];

    private MPropertyContainer propertyContainer;
    private MPropertyContainer guiPropertyContainer;
    private PageSettings pageSettings = new PageSettings();
    private String inputFormat;
    private transient Map<String, Object> temporaryObjects;
    private transient MObject objectContainingSelection;
    private transient boolean beingSerialized;
    private transient MObject draggedObject;
    private transient MObject focus;

    /**
     * Creates a document around the given structure.
     *
     * @param m the main molecule graph
     */
    public MDocument(MoleculeGraph m) {
        mainStruct = new MChemicalStruct(m);
        objects.add(mainStruct);
        if (m != null) {
            m.setDocument(this);
        }
    }

    // ---------------------------------------------------------------- structures

    /**
     * Returns the main molecule graph.
     */
    public MoleculeGraph getMainMoleculeGraph() {
        return mainStruct.getMoleculeGraph();
    }

    /**
     * Replaces the main molecule graph. The old graph is detached from this document.
     *
     * @param m the new main graph
     */
    public void setMainMoleculeGraph(MoleculeGraph m) {
        MoleculeGraph old = mainStruct.getMoleculeGraph();
        if (old != null && old != m && old.getDocument() == this) {
            old.setDocument(null);
        }
        mainStruct.setMoleculeGraph(m);
        if (m != null) {
            m.setDocument(this);
        }
    }

    /**
     * Returns the structure object of the main molecule graph.
     */
    public MChemicalStruct getMChemicalStruct() {
        return mainStruct;
    }

    /**
     * Returns the main molecule graph if it is a {@link Molecule}, otherwise null.
     */
    public Molecule getPrimaryMolecule() {
        MoleculeGraph m = getMainMoleculeGraph();
        return m instanceof Molecule ? (Molecule) m : null;
    }

    /**
     * Returns the main molecule as an array, empty if the main graph is not a molecule.
     */
    public Molecule[] getPrimaryMolecules() {
        Molecule m = getPrimaryMolecule();
        return m == null ? new Molecule[0] : new Molecule[] {m};
    }

    /**
     * Returns the molecules of all structure objects, the main one first. The components of
     * reactions and the parts of R-group molecules are not listed separately: their atoms and
     * S-groups are those of the molecule that holds them.
     */
    public Molecule[] getAllMolecules() {
        List<Molecule> list = new ArrayList<>();
        for (MObject o : objects) {
            if (o instanceof MChemicalStruct) {
                MoleculeGraph g = ((MChemicalStruct) o).getMoleculeGraph();
                if (g instanceof Molecule) {
                    list.add((Molecule) g);
                }
            }
        }
        return list.toArray(new Molecule[0]);
    }

    /**
     * Tells whether the document holds only its main structure, with no other objects.
     */
    public boolean isSimpleMolecule() {
        return objects.size() == 1;
    }

    /**
     * Tells whether the document has neither atoms nor objects besides the main structure.
     */
    public boolean isEmpty() {
        MoleculeGraph m = getMainMoleculeGraph();
        return objects.size() == 1 && (m == null || m.isEmpty());
    }

    /**
     * Clones the main molecule through a clone of the whole document, so the clone has a document
     * with the same objects and sets.
     */
    public Molecule cloneMainMolecule() {
        return (Molecule) cloneDocument().getMainMoleculeGraph();
    }

    /**
     * Clones the document: the structures, the objects (remapped onto the cloned atoms by
     * {@link MObject#finishCloning}), the sets, properties and cloneable temporary objects.
     */
    public MDocument cloneDocument() {
        MoleculeGraph main = getMainMoleculeGraph();
        MoleculeGraph mainClone = main == null ? null : main.clone();
        MDocument d = newDocument(mainClone);
        for (int i = 1; i < objects.size(); i++) {
            MObject o = objects.get(i);
            MObject c = o.clone();
            d.objects.add(c);
        }
        for (int i = 1; i < d.objects.size(); i++) {
            d.objects.get(i).finishCloning(this, d);
        }
        d.cloneSets(this);
        d.pageSettings = pageSettings == null ? null : (PageSettings) pageSettings.clone();
        d.inputFormat = inputFormat;
        if (propertyContainer != null) {
            d.propertyContainer = propertyContainer.cloneContainer();
        }
        if (guiPropertyContainer != null) {
            d.guiPropertyContainer = guiPropertyContainer.cloneContainer();
        }
        if (temporaryObjects != null) {
            for (Map.Entry<String, Object> e : temporaryObjects.entrySet()) {
                if (e.getValue() instanceof MDocumentCloneable) {
                    MDocumentCloneable c = ((MDocumentCloneable) e.getValue()).clone();
                    c.updateReferences(this, d);
                    d.storeTemporayObject(e.getKey(), c);
                }
            }
        }
        return d;
    }

    /**
     * Creates the empty document a clone is built in; overridden by subclasses.
     */
    protected MDocument newDocument(MoleculeGraph main) {
        return new MDocument(main);
    }

    // ---------------------------------------------------------------- objects

    /**
     * Returns the number of top-level objects, the main structure included.
     */
    public int getObjectCount() {
        return objects.size();
    }

    /**
     * Returns the i-th top-level object; object 0 is the main structure.
     */
    public MObject getObject(int i) {
        return objects.get(i);
    }

    /**
     * Replaces the i-th object.
     */
    public void setObject(MObject o, int i) {
        MObject old = objects.set(i, o);
        if (old != null && old != o) {
            old.removeNotify(this);
        }
        if (i == 0 && o instanceof MChemicalStruct) {
            mainStruct = (MChemicalStruct) o;
        }
        o.addNotify(this);
    }

    /**
     * Returns the index of the object, or -1.
     */
    public int indexOf(MObject o) {
        return objects.indexOf(o);
    }

    /**
     * Tells whether the object is one of the top-level objects.
     */
    public boolean contains(MObject o) {
        return objects.contains(o);
    }

    /**
     * Tells whether the other document's main structure is a structure of this document.
     */
    public boolean contains(MDocument d) {
        if (d == this) {
            return true;
        }
        MoleculeGraph g = d.getMainMoleculeGraph();
        for (MObject o : objects) {
            if (o instanceof MChemicalStruct && ((MChemicalStruct) o).getMoleculeGraph() == g) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds an object. Objects that need others (for example points of other objects) get them
     * added as well through {@link MObject#checkValidity}.
     */
    public void addObject(MObject o) {
        objects.add(o);
        if (o instanceof MChemicalStruct) {
            MoleculeGraph g = ((MChemicalStruct) o).getMoleculeGraph();
            if (g != null && g.getDocument() == null) {
                g.setDocument(this);
            }
        }
        o.addNotify(this);
    }

    /**
     * Removes the i-th object; the main structure (object 0) stays.
     */
    public void removeObject(int i) {
        if (i == 0) {
            return;
        }
        MObject o = objects.remove(i);
        o.removeNotify(this);
        if (o == objectContainingSelection) {
            objectContainingSelection = null;
        }
    }

    /**
     * Removes the object if it is a top-level object, otherwise from the structures that hold it
     * (S-group brackets).
     */
    public void removeObject(MObject o) {
        int i = objects.indexOf(o);
        if (i > 0) {
            removeObject(i);
            return;
        }
        for (MObject so : objects) {
            if (so instanceof MChemicalStruct) {
                MoleculeGraph g = ((MChemicalStruct) so).getMoleculeGraph();
                if (g instanceof MObjectContainer) {
                    ((MObjectContainer) g).removeObject(o);
                }
            }
        }
    }

    /**
     * Returns the top-level objects followed by the objects the structures hold.
     */
    public List<MObject> getAllObjects() {
        List<MObject> list = new ArrayList<>(objects);
        for (MObject o : objects) {
            if (o instanceof MChemicalStruct) {
                MoleculeGraph g = ((MChemicalStruct) o).getMoleculeGraph();
                if (g instanceof MObjectContainer) {
                    list.addAll(((MObjectContainer) g).getAllObjects());
                }
            }
        }
        return list;
    }

    /**
     * Tells whether the object is shown with the document without being one of its top-level
     * objects: an object held by a structure, such as an S-group bracket or a reaction arrow.
     */
    public boolean isExtraObject(MObject o) {
        return !objects.contains(o) && getAllObjects().contains(o);
    }

    /**
     * Selects or unselects every object.
     */
    public void selectAllObjects(boolean s) {
        for (MObject o : objects) {
            o.setSelected(s);
            if (o instanceof MChemicalStruct) {
                MoleculeGraph g = ((MChemicalStruct) o).getMoleculeGraph();
                if (g instanceof MObjectContainer) {
                    ((MObjectContainer) g).selectAllObjects(s);
                }
            }
        }
    }

    /**
     * Removes every object but the main structure and empties the main structure.
     */
    public void clear() {
        for (int i = objects.size() - 1; i > 0; i--) {
            removeObject(i);
        }
        MoleculeGraph m = getMainMoleculeGraph();
        if (m != null) {
            m.clear();
        }
        objectContainingSelection = null;
    }

    /**
     * Called when an atom is removed from a structure of the document. With
     * {@link MoleculeGraph#RMCLEANUP_MOBJECT} the objects that refer to the atom are removed,
     * otherwise they only drop their references to it.
     */
    public void removeAtom(MolAtom a, int cleanupFlags) {
        for (int i = objects.size() - 1; i > 0; i--) {
            MObject o = objects.get(i);
            if (o instanceof MChemicalStruct || !o.containsAtom(a)) {
                continue;
            }
            if ((cleanupFlags & MoleculeGraph.RMCLEANUP_MOBJECT) != 0) {
                removeObject(i);
            } else {
                o.removeAtom(a);
            }
        }
    }

    /**
     * Makes the graphical objects that refer to an atom refer to its replacement.
     */
    public void replaceAtomInGraphicsObjects(MolAtom orig, MolAtom replacement) {
        for (MObject o : objects) {
            if (!(o instanceof MChemicalStruct) && o.containsAtom(orig)) {
                o.replaceAtom(orig, replacement);
            }
        }
    }

    /**
     * Returns the object inside which the current selection is, or null.
     */
    public MObject getObjectContainingSelection() {
        return objectContainingSelection;
    }

    public void setObjectContainingSelection(MObject o) {
        objectContainingSelection = o;
    }

    /**
     * Clears the marks of the objects the mouse points at: the pointed electrons.
     */
    public void unhighlightAll() {
        for (MObject o : objects) {
            if (o instanceof MElectronContainer c) {
                for (int i = 0; i < c.getPointRefCount(); i++) {
                    c.getPointRef(i, null).setPointed(false);
                }
            }
        }
    }

    /**
     * @param o the object being dragged, or null
     */
    public void setDraggedObject(MObject o) {
        draggedObject = o;
    }

    /**
     * @param o the object that has the keyboard focus, or null
     */
    public void setFocus(MObject o) {
        focus = o;
    }

    // ---------------------------------------------------------------- geometry

    /**
     * Returns the centre of the rectangle enclosing the atoms and object points.
     */
    public DPoint3 calcCenter() {
        return calcCenter(null);
    }

    /**
     * Returns the centre of the rectangle enclosing the atoms and object points, taken after
     * transforming them.
     *
     * @param t the transformation, or null for the coordinates as they are
     */
    public DPoint3 calcCenter(CTransform3D t) {
        double[] r = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        double zsum = 0;
        int n = 0;
        for (MObject o : objects) {
            if (o instanceof MChemicalStruct) {
                MoleculeGraph g = ((MChemicalStruct) o).getMoleculeGraph();
                if (g == null) {
                    continue;
                }
                for (MolAtom a : g.getAtomArray()) {
                    DPoint3 p = a.getLocation();
                    if (t != null) {
                        t.transform(p);
                    }
                    r[0] = Math.min(r[0], p.x);
                    r[1] = Math.min(r[1], p.y);
                    r[2] = Math.max(r[2], p.x);
                    r[3] = Math.max(r[3], p.y);
                    zsum += p.z;
                    n++;
                }
            } else {
                for (int i = 0; i < o.getPointCount(); i++) {
                    DPoint3 p = o.getPoint(i).getLocation(t);
                    r[0] = Math.min(r[0], p.x);
                    r[1] = Math.min(r[1], p.y);
                    r[2] = Math.max(r[2], p.x);
                    r[3] = Math.max(r[3], p.y);
                    zsum += p.z;
                    n++;
                }
            }
        }
        if (n == 0) {
            return new DPoint3(0, 0, 0);
        }
        return new DPoint3((r[0] + r[2]) / 2, (r[1] + r[3]) / 2, zsum / n);
    }

    /**
     * Transforms the structures and the objects.
     */
    public void transform(CTransform3D t) {
        for (MObject o : objects) {
            if (o instanceof MChemicalStruct) {
                MoleculeGraph g = ((MChemicalStruct) o).getMoleculeGraph();
                if (g != null) {
                    g.transform(t);
                }
            } else if (o.isTransformable()) {
                o.transform(t, 0, null);
            }
        }
    }

    // ---------------------------------------------------------------- properties

    /**
     * Returns the document properties.
     */
    public MPropertyContainer properties() {
        if (propertyContainer == null) {
            propertyContainer = new MPropertyContainer();
        }
        return propertyContainer;
    }

    /**
     * Returns the properties used by the graphical interface (for example the display settings
     * saved with the document), or null.
     */
    public MPropertyContainer getGUIPropertyContainer() {
        return guiPropertyContainer;
    }

    public void setGUIPropertyContainer(MPropertyContainer c) {
        guiPropertyContainer = c;
    }

    public PageSettings getPageSettings() {
        return pageSettings;
    }

    public void setPageSettings(PageSettings ps) {
        pageSettings = ps;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    public void setInputFormat(String fmt) {
        inputFormat = fmt;
    }

    /**
     * Stores an object under a key for the lifetime of the document (it is not serialized).
     * Objects implementing {@link MDocumentCloneable} follow the document into its clones.
     */
    public void storeTemporayObject(String key, Object o) {
        if (temporaryObjects == null) {
            temporaryObjects = new HashMap<>();
        }
        temporaryObjects.put(key, o);
    }

    public Object getTemporaryObject(String key) {
        return temporaryObjects == null ? null : temporaryObjects.get(key);
    }

    public void removeTemporaryObject(String key) {
        if (temporaryObjects != null) {
            temporaryObjects.remove(key);
        }
    }

    // ---------------------------------------------------------------- atom and bond sets

    private static void checkSetIndex(int i) {
        if (i < 0 || i >= MAX_SETS) {
            throw new IndexOutOfBoundsException("set index " + i);
        }
    }

    private void growAtomSets(int i) {
        checkSetIndex(i);
        if (i >= atomSetModes.length) {
            int n = i + 1;
            int old = atomSetModes.length;
            atomSetModes = Arrays.copyOf(atomSetModes, n);
            atomSetRGBs = Arrays.copyOf(atomSetRGBs, n);
            atomSetFonts = Arrays.copyOf(atomSetFonts, n);
            Arrays.fill(atomSetRGBs, old, n, -1);
        }
    }

    private void growBondSets(int i) {
        checkSetIndex(i);
        if (i >= bondSetModes.length) {
            int n = i + 1;
            int old = bondSetModes.length;
            bondSetModes = Arrays.copyOf(bondSetModes, n);
            bondSetRGBs = Arrays.copyOf(bondSetRGBs, n);
            bondSetThicknesses = Arrays.copyOf(bondSetThicknesses, n);
            Arrays.fill(bondSetRGBs, old, n, -1);
        }
    }

    /** Returns the number of atom set slots (the largest defined index plus one). */
    public int getAtomSetSize() {
        return atomSetModes.length;
    }

    /** Tells whether any atom set is defined. */
    public boolean isAtomSetColorModeSet() {
        return atomSetModes.length > 0;
    }

    public int getAtomSetColorMode(int i) {
        return i >= 0 && i < atomSetModes.length ? atomSetModes[i] : 0;
    }

    public void setAtomSetColorMode(int i, int mode) {
        growAtomSets(i);
        atomSetModes[i] = mode;
    }

    public int getAtomSetRGB(int i) {
        return i >= 0 && i < atomSetRGBs.length ? atomSetRGBs[i] : -1;
    }

    /** Sets the colour of an atom set; the set's colour mode becomes 1. */
    public void setAtomSetRGB(int i, int rgb) {
        growAtomSets(i);
        atomSetRGBs[i] = rgb;
        atomSetModes[i] = 1;
    }

    /** Returns the colour of an atom set with colour mode 1, otherwise null. */
    public Color getAtomSetColor(int i) {
        return getAtomSetColorMode(i) == 1 ? toColor(atomSetRGBs[i]) : null;
    }

    public MFont getAtomSetFont(int i) {
        return i >= 0 && i < atomSetFonts.length ? atomSetFonts[i] : null;
    }

    public void setAtomSetFont(int i, MFont f) {
        growAtomSets(i);
        atomSetFonts[i] = f;
        if (atomSetModes[i] == 0) {
            atomSetModes[i] = 2;
        }
    }

    public int getBondSetSize() {
        return bondSetModes.length;
    }

    public int getBondSetColorMode(int i) {
        return i >= 0 && i < bondSetModes.length ? bondSetModes[i] : 0;
    }

    public void setBondSetColorMode(int i, int mode) {
        growBondSets(i);
        bondSetModes[i] = mode;
    }

    public int getBondSetRGB(int i) {
        return i >= 0 && i < bondSetRGBs.length ? bondSetRGBs[i] : -1;
    }

    /** Sets the colour of a bond set; the set's colour mode becomes 1. */
    public void setBondSetRGB(int i, int rgb) {
        growBondSets(i);
        bondSetRGBs[i] = rgb;
        bondSetModes[i] = 1;
    }

    /** Returns the colour of a bond set with colour mode 1, otherwise null. */
    public Color getBondSetColor(int i) {
        return getBondSetColorMode(i) == 1 ? toColor(bondSetRGBs[i]) : null;
    }

    /** Returns the line thickness of a bond set, 0 for the default. */
    public double getBondSetThickness(int i) {
        return i >= 0 && i < bondSetThicknesses.length ? bondSetThicknesses[i] : 0;
    }

    public void setBondSetThickness(int i, double t) {
        growBondSets(i);
        bondSetThicknesses[i] = t;
        if (bondSetModes[i] == 0) {
            bondSetModes[i] = 2;
        }
    }

    /**
     * Returns the smallest atom set index above 0 that is neither defined nor used by an atom.
     */
    public int getFreeAtomSetIndex() {
        boolean[] used = new boolean[MAX_SETS];
        for (Molecule m : getAllMolecules()) {
            for (MolAtom a : m.getAtomArray()) {
                int s = a.getSetSeq();
                if (s >= 0 && s < MAX_SETS) {
                    used[s] = true;
                }
            }
        }
        for (int i = 1; i < MAX_SETS; i++) {
            if (!used[i] && getAtomSetColorMode(i) == 0) {
                return i;
            }
        }
        for (int i = 1; i < MAX_SETS; i++) {
            if (!used[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the smallest bond set index above 0 that is neither defined nor used by a bond.
     */
    public int getFreeBondSetIndex() {
        boolean[] used = new boolean[MAX_SETS];
        for (Molecule m : getAllMolecules()) {
            for (MolBond b : m.getBondArray()) {
                int s = b.getSetSeq();
                if (s >= 0 && s < MAX_SETS) {
                    used[s] = true;
                }
            }
        }
        for (int i = 1; i < MAX_SETS; i++) {
            if (!used[i] && getBondSetColorMode(i) == 0) {
                return i;
            }
        }
        for (int i = 1; i < MAX_SETS; i++) {
            if (!used[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the atom and bond sets of another document into this one.
     */
    public void cloneSets(MDocument d) {
        if (d == null) {
            return;
        }
        atomSetModes = d.atomSetModes.clone();
        atomSetRGBs = d.atomSetRGBs.clone();
        atomSetFonts = d.atomSetFonts.clone();
        bondSetModes = d.bondSetModes.clone();
        bondSetRGBs = d.bondSetRGBs.clone();
        bondSetThicknesses = d.bondSetThicknesses.clone();
    }

    /**
     * Puts every atom and bond back into the default set and drops the set definitions.
     */
    public void removeColorsFromMolecules() {
        for (Molecule m : getAllMolecules()) {
            for (MolAtom a : m.getAtomArray()) {
                a.setSetSeq(0);
            }
            for (MolBond b : m.getBondArray()) {
                b.setSetSeq(0);
            }
        }
        atomSetModes = new int[0];
        atomSetRGBs = new int[0];
        atomSetFonts = new MFont[0];
        bondSetModes = new int[0];
        bondSetRGBs = new int[0];
        bondSetThicknesses = new double[0];
    }

    private static Color toColor(int rgb) {
        return new Color(rgb, (rgb >>> 24) != 0);
    }

    // ---------------------------------------------------------------- electrons

    /**
     * Brings the lone pair electron containers of the main structure in line with the display
     * settings. Hidden lone pairs remove the lone pair containers; automatically calculated
     * visible lone pairs get one container per lone pair of each atom.
     *
     * @param doc the document
     * @param autoCalc whether lone pairs are calculated
     * @param visible whether lone pairs are shown
     */
    public static void fixElectronContainers(MDocument doc, boolean autoCalc, boolean visible) {
        if (doc == null) {
            return;
        }
        for (int i = doc.getObjectCount() - 1; i > 0; i--) {
            MObject o = doc.getObject(i);
            if (o instanceof MElectronContainer && !((MElectronContainer) o).isRadical()
                    && (!visible || autoCalc)) {
                doc.removeObject(i);
            }
        }
        MoleculeGraph g = doc.getMainMoleculeGraph();
        if (!visible || !autoCalc || g == null) {
            return;
        }
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            int n = g.getLonePairCount(i);
            for (int k = 0; k < n; k++) {
                double angle = 2 * Math.PI * k / Math.max(n, 1);
                DPoint3[] electrons = new DPoint3[2];
                for (int e = 0; e < 2; e++) {
                    double w = angle + (e == 0 ? -0.2 : 0.2);
                    electrons[e] = new DPoint3(a.getX() + 0.4 * Math.cos(w), a.getY() + 0.4 * Math.sin(w),
                            a.getZ());
                }
                MElectronContainer c = MElectronContainer.createMElectronContainer(electrons, a, false);
                doc.addObject(c);
            }
        }
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        beingSerialized = true;
        try {
            oos.defaultWriteObject();
        } finally {
            beingSerialized = false;
        }
    }

    /**
     * The structures were written without their document, so they are attached to it again, and
     * the electron containers are recorded for their atoms again.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        for (MObject o : objects) {
            if (o instanceof MChemicalStruct) {
                MoleculeGraph g = ((MChemicalStruct) o).getMoleculeGraph();
                if (g != null && g.getDocument() == null) {
                    g.setDocument(this);
                }
            }
        }
        for (MObject o : objects) {
            if (o instanceof MElectronContainer) {
                o.addNotify(this);
            }
        }
    }

    /**
     * Tells whether the document is being written by serialization right now.
     */
    public boolean isBeingSerialized() {
        return beingSerialized;
    }

    @Override
    public String toString() {
        return "MDocument[" + getMainMoleculeGraph() + ", " + (objects.size() - 1) + " objects]";
    }
}

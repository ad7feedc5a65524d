package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.AtomPairPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.tool.MObjectSM;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MPolyline;

import java.awt.event.MouseEvent;
import java.util.Arrays;

/**
 * Sketch tool for lines and arrows ({@link MPolyline} objects): the line goes from the press to
 * the release. An end put on an atom, a bond or an atom pair the tool can point to is bound to
 * those atoms ({@link MAtomSetPoint}); an end put on a point of a graphical object is that point;
 * elsewhere the end is a free point. Subclasses choose which atoms, bonds and pairs can be pointed
 * to and which ends are valid.
 */
public class LineSM extends MObjectSM {

    /** The start of the line being drawn, or null when no line is being drawn. */
    protected MPoint startPoint;
    /** The line last made by the tool, initially its prototype. */
    protected MPolyline polyline;
    /** The graphical object (or its point) under the pointer, or null. */
    protected MObject pointedMObject;
    /** The graphical object whose point is {@link #pointedMObject}, or null. */
    protected MObject pointedMObjectParent;

    /** Whether each click adds a point and a double click ends the line. */
    private final boolean multiPoint;
    private MPoint endPoint;

    /**
     * @param polyline the prototype of the lines made
     * @param multiPoint true if each click adds a point and a double click ends the line, false
     *        if the line is drawn by dragging from its start to its end
     */
    public LineSM(MolEditor editor, ToolOwner owner, MPolyline polyline, boolean multiPoint,
            PaintSettings paintSettings, MolPainterTransformations transformations) {
        super(editor, owner, polyline, paintSettings, transformations);
        this.polyline = polyline;
        this.multiPoint = multiPoint;
    }

    /**
     * @return the line last made by the tool, initially its prototype
     */
    public MPolyline getPolyline() {
        return polyline;
    }

    protected MPoint getStartPoint() {
        return startPoint;
    }

    protected void setStartPoint(MPoint p) {
        startPoint = p;
        if (p == null) {
            endPoint = null;
        }
    }

    // ------------------------------------------------------------ pointing

    /**
     * @return the atoms of the molecule an end of the line can be bound to
     */
    public MolAtom[] getPointableAtoms(Molecule m) {
        return m.getAtomArray();
    }

    /**
     * @return the bonds of the molecule an end of the line can be bound to
     */
    public MolBond[] getPointableBonds(Molecule m) {
        return m.getBondArray();
    }

    /**
     * @return true if an end of the line can be bound to an atom pair
     */
    public boolean canPointToAtomPair() {
        return false;
    }

    /**
     * @return the smallest distance of the pointer from the pair's line, relative to the pair's
     *         distance, at which the pair counts as pointed
     */
    public double getPointedAtomPairMinDstRatio() {
        return 0.5;
    }

    /**
     * @return the weights of the two atoms of a pointed pair in its location
     */
    public double[] getAtomPairLocationWeights() {
        return new double[] { 0.5, 0.5 };
    }

    /**
     * @return the atom pairs of the molecule an end of the line can be bound to
     */
    public MolAtom[][] getPointableAtomPairs(Molecule m) {
        return new MolAtom[0][];
    }

    /**
     * @return true if the line can start at the point
     */
    protected boolean isValidStartPoint(MPoint p) {
        return p != null;
    }

    /**
     * @return true if the line can end at the point
     */
    protected boolean isValidEndPoint(MPoint p) {
        return p != null && p != startPoint;
    }

    /**
     * Finds the graphical object under the pointer.
     *
     * @param x the pointer's x in molecule coordinates
     * @param y the pointer's y in molecule coordinates
     */
    protected void calculatePointedObjects(double x, double y) {
        pointedMObjectParent = null;
        double[] dist = new double[1];
        pointedMObject = findObjectAt(x, y, dist);
        if (pointedMObject != null) {
            MObject p = getPointedPointOfMObject(pointedMObject, x, y);
            if (p != null) {
                pointedMObjectParent = pointedMObject;
                pointedMObject = p;
            }
        }
    }

    /**
     * @param dist the distance of the found object is written in its first element
     * @return the nearest graphical object of the document within the hit distance, or null
     */
    protected MObject findObjectAt(double x, double y, double[] dist) {
        MDocument doc = editor.getDocument();
        CTransform3D t = getViewTransform();
        MObject best = null;
        double bestD = getHitDistance();
        for (int i = 0; doc != null && i < doc.getObjectCount(); i++) {
            MObject o = doc.getObject(i);
            if (o == getMObject()) {
                continue;
            }
            double d = o.distanceFrom(x, y, t);
            if (d <= bestD) {
                best = o;
                bestD = d;
            }
        }
        dist[0] = best != null ? bestD : Double.MAX_VALUE;
        return best;
    }

    /**
     * @return the point of the object within the hit distance of the pointer, or null
     */
    protected MObject getPointedPointOfMObject(MObject o, double x, double y) {
        CTransform3D t = getViewTransform();
        MPoint best = null;
        double bestD = getHitDistance();
        for (int i = 0; i < o.getPointRefCount(); i++) {
            MPoint p = o.getPointRef(i, null);
            double d = p.distanceFrom(x, y, t);
            if (d <= bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    private double getHitDistance() {
        double scale = paintSettings != null ? paintSettings.getScale() : 0;
        return scale > 0 ? HIT_RADIUS / scale : HIT_RADIUS;
    }

    private CTransform3D getViewTransform() {
        return transformations != null ? transformations.getViewTransform() : null;
    }

    /**
     * @return the end point the pointer stands for: the pointed atom, bond or atom pair if the
     *         tool can point to it, else the pointed point of a graphical object, else a free
     *         point at the pointer
     */
    private MPoint getPointerPoint() {
        DPoint3 pos = editor.getPointerPos();
        MoleculeGraph g = editor.getDocument() != null ? editor.getDocument().getMainMoleculeGraph() : null;
        Molecule m = g instanceof Molecule ? (Molecule) g : null;
        PointedObject po = editor.getPointedObject();
        if (m != null) {
            if (po instanceof AtomPO && contains(getPointableAtoms(m), ((AtomPO) po).getAtom())) {
                return new MAtomSetPoint(new MolAtom[] { ((AtomPO) po).getAtom() });
            }
            if (po instanceof BondPO && contains(getPointableBonds(m), ((BondPO) po).getBond())) {
                MolBond b = ((BondPO) po).getBond();
                return new MAtomSetPoint(new MolAtom[] { b.getAtom1(), b.getAtom2() });
            }
            if (po instanceof AtomPairPO && canPointToAtomPair()) {
                MolAtom[] pair = ((AtomPairPO) po).getAtoms();
                for (MolAtom[] p : getPointableAtomPairs(m)) {
                    if (Arrays.equals(p, pair) || p.length == 2 && p[0] == pair[1] && p[1] == pair[0]) {
                        return new MAtomSetPoint(pair);
                    }
                }
            }
        }
        calculatePointedObjects(pos.x, pos.y);
        if (pointedMObject instanceof MPoint) {
            return (MPoint) pointedMObject;
        }
        return new MPoint(new DPoint3(pos));
    }

    private static boolean contains(Object[] array, Object o) {
        return array != null && Arrays.asList(array).contains(o);
    }

    // ------------------------------------------------------------ the line

    /**
     * Makes the line between two end points; the prototype's properties are given to it.
     */
    protected MPolyline createLine(MPoint p1, MPoint p2) {
        MPolyline l = new MPolyline(p1, p2);
        initLine(l);
        return l;
    }

    /**
     * Makes the preview line between two locations.
     */
    protected MPolyline createLineBetween(DPoint3 p1, DPoint3 p2) {
        MPolyline l = new MPolyline(new MPoint(p1), new MPoint(p2));
        getPolyline().copyProperties(l);
        return l;
    }

    /**
     * Gives the prototype's properties (arrow heads, skips, arc) to a new line.
     */
    protected void initLine(MPolyline pl) {
        ((MPolyline) getMObject()).copyProperties(pl);
    }

    @Override
    protected MObject createTempObject() {
        if (startPoint == null || endPoint == null) {
            return null;
        }
        return createLineBetween(startPoint.getLocation(), endPoint.getLocation());
    }

    @Override
    public int buttonDown(boolean dblClick, int modifiers, MouseEvent ev) {
        if (multiPoint && startPoint != null) {
            return dblClick ? finishLine(true) : 0;
        }
        MPoint p = getPointerPoint();
        setStartPoint(isValidStartPoint(p) ? p : null);
        return 0;
    }

    @Override
    public boolean pointerMove(int modifiers, MouseEvent ev) {
        boolean changed = super.pointerMove(modifiers, ev);
        if (multiPoint && startPoint != null) {
            endPoint = getPointerPoint();
            return true;
        }
        return changed;
    }

    @Override
    public boolean pointerDrag(int modifiers, MouseEvent ev) {
        if (startPoint == null) {
            return false;
        }
        super.pointerMove(modifiers, ev);
        endPoint = getPointerPoint();
        return true;
    }

    @Override
    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        if (multiPoint) {
            return 0;
        }
        return finishLine(doHist);
    }

    private int finishLine(boolean doHist) {
        MPoint end = endPoint;
        MPoint start = startPoint;
        setStartPoint(null);
        if (start == null || end == null || !isValidEndPoint(end)) {
            return 0;
        }
        MPolyline line = createLine(start, end);
        editor.getDocument().addObject(line);
        if (doHist) {
            editor.historize(true);
        }
        return 1;
    }

    @Override
    public void reset() {
        super.reset();
        setStartPoint(null);
        pointedMObject = null;
        pointedMObjectParent = null;
    }
}

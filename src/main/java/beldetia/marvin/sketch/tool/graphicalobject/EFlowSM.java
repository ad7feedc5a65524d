/*
 * Interactive tool for drawing electron-flow arrows between atoms, atom pairs and electrons of
 * lone-pair or radical containers. A single MEFlow prototype, created with the requested electron
 * count, holds the arrow settings and the base electron indices. createLine and createLineBetween
 * build the real and preview arrows from it, and initLine copies those indices onto each arrow.
 * Before a start point exists, pointable atoms, bonds and pairs come from the source validators;
 * afterwards they come from the sink validators keyed to that source. The recorded drag path
 * decides which way the arc bends.
 */
package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MEFlow;
import beldetia.struc.graphics.MEFlowBasePoint;
import beldetia.struc.graphics.MElectron;
import beldetia.struc.graphics.MElectronContainer;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.util.EFlowPlacementValidators;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EFlowSM extends LineSM {

    /**
     * Default weights handed to the atom-pair hit collector; EFlow1SM returns 0.5/0.5 instead.
     */
    public static final double[] DEFAULT_ATOM_PAIR_LOCATION_WEIGHTS =
        new double[] { 0.25, 0.75 };

    /**
     * This is the prototype owned by the superclass. createLine also stores the base electron
     * indices here, so that initLine can copy them to every arrow it sets up.
     */
    private MEFlow eflow = null;

    /**
     * Pointer locations recorded since the start point was set, beginning with the start point
     * itself; the list is null while there is no start point.
     */
    private List<DPoint3> positions = null;

    public EFlowSM(
        MolEditor editor, ToolOwner owner, int numberOfElectrons,
        PaintSettings paintSettings,
        MolPainterTransformations transformations
        ){
        super(editor, owner, new MEFlow(numberOfElectrons), false,
              paintSettings, transformations);
        eflow = (MEFlow) getMObject();
        eflow.setArrowWidth(1, 0.4);
        eflow.setArrowLength(1, 0.5);
    }

    @Override
    protected TargetCollector[] getHitTargetCollectors() {
        // The atom-pair collector is appended after the inherited ones. It is rebuilt from the
        // current source atoms on each call, so it reflects whether a start point has been chosen
        // yet.
        TargetCollector[] collectors = super.getHitTargetCollectors();
        TargetCollector[] retval = new TargetCollector[collectors.length + 1];
        System.arraycopy(collectors, 0, retval, 0, collectors.length);
        retval[collectors.length] =
            Collectors.atomPairCollector(getAtomPairLocationWeights(), getSourceAtoms());
        return retval;
    }

    public MEFlow getEFlow() {
        return eflow;
    }

    @Override
    protected void setStartPoint(MPoint p) {
        super.setStartPoint(p);
        if (p != null) {
            positions = new ArrayList<DPoint3>();
            positions.add(p.getLocation());
            // Each new drag starts with a 120 degree arc that keeps the previous arc's direction;
            // an angle of zero counts as positive.
            double angle = getPolyline().getArcAngle();
            getPolyline().setArcAngle(angle >= 0 ? 120 : -120);
        } else {
            positions = null;
        }
    }

    @Override
    public boolean pointerMove(int modifiers, MouseEvent ev){
        // While a start point exists, each pointer move or drag adds to the recorded path before
        // the superclass handles the event.
        if (positions != null) {
            updatePosition();
        }
        return super.pointerMove(modifiers, ev);
    }

    @Override
    public boolean pointerDrag(int modifiers, MouseEvent ev){
        if (positions != null) {
            updatePosition();
        }
        return super.pointerDrag(modifiers, ev);
    }

    /**
     * Chooses the arc direction from the recorded path. With the start as p1 and the current
     * pointer as p2, it takes the intermediate point that scores nearest the chord midpoint. It
     * then sets the arc to +150 or -150 degrees, following the sign of calcCentralAngle. With
     * fewer than three points there is no intermediate point, and nothing changes.
     */
    private void updatePosition() {
        positions.add(editor.getPointerPos());

        int n = positions.size();
        if (n < 3) {
            return;
        }

        DPoint3 p1 = positions.get(0);
        DPoint3 p2 = positions.get(n-1);
        double x3 = (p1.x + p2.x) / 2.0;
        double y3 = (p1.y + p2.y) / 2.0;
        double z3 = (p1.z + p2.z) / 2.0;

        double r12 = p1.distance(p2);
        // When the start and the pointer coincide there is no chord direction, and dividing by r12
        // would not work.
        if (r12 < 1e-9) {
            return;
        }
        double e12x = (p2.x - p1.x) / r12;
        double e12y = (p2.y - p1.y) / r12;
        double e12z = (p2.z - p1.z) / r12;

        DPoint3 closest = null;
        double closestD = Double.MAX_VALUE;

        for (int i = 1; i < n - 1; ++i) {
            DPoint3 p = positions.get(i);
            // Each offset from the midpoint is scaled axis by axis by the unit chord direction
            // rather than combined as a dot product. Example: the chord (0,0)-(2,0) gives midpoint
            // (1,0) and direction (1,0,0). Point (1,1) then scores 0 and point (0.5,0.5) scores
            // 0.5, so (1,1) is chosen.
            double dx3 = (p.x - x3) * e12x;
            double dy3 = (p.y - y3) * e12y;
            double dz3 = (p.z - z3) * e12z;
            double d = Math.sqrt(dx3 * dx3 + dy3 * dy3 + dz3 * dz3);
            if (closest == null || d < closestD) {
                closest = p;
                closestD = d;
            }
        }

        double angle = calcCentralAngle(p1, closest, p2);
        // Collinear points yield 0, and the arc is left as it was.
        if (angle != 0) {
            getPolyline().setArcAngle(angle > 0 ? 150 : -150);
        }
    }

    /**
     * Finds the circle through the three points in the xy plane and returns the signed sweep from
     * p3 to p1. The result is positive when the counterclockwise sweep from p3 to p1 passes p2,
     * and otherwise it is the negative clockwise sweep. Example: (0,0), (1,1), (2,0) give centre
     * (1,0) and phi values π, π/2 and 0. That makes angle21 π/2, which is less than angle31 π, so
     * the result is π. With p2 at (1,-1), angle21 is 3π/2 and the result is -π.
     */
    private double calcCentralAngle(DPoint3 p1, DPoint3 p2, DPoint3 p3) {
        double r1sq = p1.x * p1.x + p1.y * p1.y;
        double r2sq = p2.x * p2.x + p2.y * p2.y;
        double r3sq = p3.x * p3.x + p3.y * p3.y;

        double a = (r3sq - r1sq) * (p2.y - p1.y)
                    - (r2sq - r1sq) * (p3.y - p1.y);
        double b = 2 * ((p3.x - p1.x) * (p2.y - p1.y)
                        - (p3.y - p1.y) * (p2.x - p1.x));

        // b is zero for collinear points, where no circle exists, and 0 is returned to mean no
        // direction.
        if (Math.abs(b) < 1e-9) {
            return 0;
        }

        double x = a / b;
        double y;

        double y12 = p2.y - p1.y;
        double y13 = p3.y - p1.y;

        // The centre's y is solved from the equation with the larger y difference, so that the
        // division uses the larger denominator.
        if (Math.abs(y12) > Math.abs(y13)) {
            y = (r2sq - r1sq - 2 * (p2.x - p1.x) * x) / (2 * y12);
        } else {
            y = (r3sq - r1sq - 2 * (p3.x - p1.x) * x) / (2 * y13);
        }

        double phi1 = Math.atan2(p1.y - y, p1.x - x);
        double phi2 = Math.atan2(p2.y - y, p2.x - x);
        double phi3 = Math.atan2(p3.y - y, p3.x - x);

        double angle21 = phi1 - phi2;
        if (angle21 < 0) {
            angle21 += 2 * Math.PI;
        }
        double angle31 = phi1 - phi3;
        if (angle31 < 0) {
            angle31 += 2 * Math.PI;
        }

        return angle21 < angle31 ? angle31 : angle31 - 2 * Math.PI;
    }

    @Override
    public MolAtom[] getPointableAtoms(Molecule m) {
        // Before a start point is chosen, every valid source atom is pointable. Afterwards, the
        // valid sinks depend on the source: the bond for a pair source, or the atom for a single
        // one. isValidStartPoint accepts a pair only when its atoms are bound, so getBondTo is
        // applied to a bonded pair.
        MolAtom[] src = getSourceAtoms();

        if (src == null) {
            return EFlowPlacementValidators.getValidSourceAtoms(m);
        }
        else {
            if (src.length == 2) {
                return EFlowPlacementValidators.getValidSinkAtoms(
                    m, src[0].getBondTo(src[1])
                );
            }
            else {
                return EFlowPlacementValidators.getValidSinkAtoms(m, src[0]);
            }
        }
    }

    @Override
    public MolBond[] getPointableBonds(Molecule m) {
        // Uses the same source/sink split as getPointableAtoms, here for bonds.
        MolAtom[] src = getSourceAtoms();

        if(src == null) {
            return EFlowPlacementValidators.getValidSourceBonds(m);
        }
        else {
            if(src.length == 2) {
                return EFlowPlacementValidators.getValidSinkBonds(
                    m, src[0].getBondTo(src[1])
                );
            }
            else{
                return EFlowPlacementValidators.getValidSinkBonds(m, src[0]);
            }
        }
    }

    @Override
    public boolean canPointToAtomPair() {
        // Atom pairs can be targeted only after a start point exists.
        return getStartPoint() != null;
    }

    @Override
    public double getPointedAtomPairMinDstRatio() {
        return 0.3;
    }

    @Override
    public double[] getAtomPairLocationWeights() {
        return DEFAULT_ATOM_PAIR_LOCATION_WEIGHTS;
    }

    @Override
    public MolAtom[][] getPointableAtomPairs(Molecule m) {
        // Uses the same source/sink split, here for atom pairs.
        MolAtom[] src = getSourceAtoms();

        if (src == null) {
            return EFlowPlacementValidators.getValidSourceAtomPairs(m);
        }
        else {
            if (src.length == 2) {
                return EFlowPlacementValidators.getValidSinkAtomPairs(
                    m, src[0].getBondTo(src[1])
                );
            }
            else {
                return EFlowPlacementValidators.getValidSinkAtomPairs(
                    m, src[0]
                );
            }
        }
    }

    private MolAtom[] getSourceAtoms() {
        // A null result means there is no source yet, which puts the pointable-target queries into
        // source mode.
        MAtomSetPoint p = (MAtomSetPoint) getStartPoint();
        return p != null ? p.getAtoms() : null;
    }

    // LineSM
    @Override
    protected MPolyline createLine(MPoint p1, MPoint p2) {
        // Builds the committed arrow with the prototype's electron count. When the start point is
        // an electron of a container that can take this flow, the electron's position is recorded
        // and the container is marked as used.
        MEFlow proto = getEFlow();
        MEFlow l = new MEFlow(p1, p2, proto.getNumElectrons());

        if (p1 instanceof MElectron) {
            MElectronContainer container =
                MElectronContainer.getContainerOfMelectron((MElectron)p1);
            if(container != null) {
                if(canBeConnected(l, container, (MElectron)p1)) {
                    // The position is the container's index among all containers of its atom, plus
                    // the electron's index inside that container. Both values go into the
                    // prototype as well as into the new arrow, so the copy that initLine makes
                    // from the prototype keeps them.
                    eflow.setBaseElectronContainerIndex(
                        MElectronContainer.collectMElectronContainersOfAtom(
                            container.getAtom()).indexOf(container)
                    );
                    eflow.setBaseElectronIndexInContainer(
                        container.indexOf((MElectron)p1)
                    );
    
                    polyline = eflow;
    
                    l.setBaseElectronContainerIndex(
                        MElectronContainer.collectMElectronContainersOfAtom(
                            container.getAtom()).indexOf(container)
                    );
                    l.setBaseElectronIndexInContainer(
                        container.indexOf((MElectron)p1)
                    );
    
                    // A flow with more than one electron uses up the whole container, while a
                    // single-electron flow occupies only its own electron.
                    if(l.getNumElectrons() > 1)//a lone pair
                        container.setContainerFull();
                    else
                        container.setOccupied((MElectron)p1);
                }
            }
        }

        initLine(l);
        return l;
    }

    private boolean canBeConnected(MEFlow l, MElectronContainer container,
                                   MElectron electron){
        // Example: a two-electron flow needs a container with exactly 2 free electrons, while a
        // one-electron flow needs only its own electron to be free.
        return (l.getNumElectrons() > 1) ?
               (container.getFreeElectronCount() == l.getNumElectrons()) :
               container.isFree(electron);
    }

    @Override
    protected MPolyline createLineBetween(DPoint3 p1, DPoint3 p2) {
        // Preview arrow; the prototype's properties are copied onto it so it matches the committed
        // arrow.
        MEFlow temp = new MEFlow(
            new MPoint(p1), new MPoint(p2), eflow.getNumElectrons()
        );
        eflow.copyProperties(temp);
        return temp;
    }

    @Override
    protected void initLine(MPolyline pl) {
        // The arc size from before super.initLine is restored afterwards, with the sign that
        // super.initLine chose, so only the direction comes from the superclass.
        double a = pl.getArcAngle();
        super.initLine(pl);
        pl.setArcAngle(a * Math.signum(pl.getArcAngle()));

        CTransform3D trot =
            editor.getPainter().getTransformations().getViewTransform();
        double angle = pl.getArcAngle();
        double sgn = Math.signum(angle);
        angle = Math.abs(angle);
        double l = pl.getArcRadius(trot) *
            Math.abs((angle * Math.PI) / 180);
        // widen the arc until it is at least this long
        final double minLength = 2;
        // The arc length is the radius times the angle in radians. Each pass closes 10% of the gap
        // to 360 degrees; for example, 120 becomes 144 and then 165.6.
        while (l  < minLength) {
            angle = 360 - (360 - angle) * 0.9;
            pl.setArcAngle(angle * sgn);
            l = pl.getArcRadius(trot) *
                Math.abs((angle * Math.PI) / 180);
        }

        setSkips(pl);

        // Copies the base electron indices that createLine stored in the prototype.
        if (pl instanceof MEFlow) {
            MEFlow efl = (MEFlow) pl;
            efl.setBaseElectronContainerIndex(eflow.getBaseElectronContainerIndex());
            efl.setBaseElectronIndexInContainer(eflow.getBaseElectronIndexInContainer());
        }
    }

    private void setSkips(MPolyline pl) {
        for (int i = 0; i < 2; ++i) {
            setSkipsForBeginOrEndPoint(pl, i);
        }
    }

    private void setSkipsForBeginOrEndPoint(MPolyline pl, int i) {
        final boolean lonePairsAndRadicalsOn = checkLonePairsAndRadicalsAreOn(pl);
        // Skips default to 0.25. The end point gets larger skips, 0.85 for a single atom and 0.9
        // for a pair, when the sink atom carries lone-pair or radical coordinates.
        final double askip = (i != 0 && lonePairsAndRadicalsOn) ? 0.85 : 0.25;
        final double bskip = (i != 0 && lonePairsAndRadicalsOn) ? 0.9 : 0.25;

        MPoint p = pl.getPointRef(i, null);
        if (p instanceof MAtomSetPoint) {
            MolAtom[] atoms = ((MAtomSetPoint)p).getAtoms();
            // An MEFlowBasePoint uses askip at the start and bskip at the end; points of any other
            // type keep their current skip.
            pl.setSkip(i, atoms.length == 1 ? askip : bskip);
        } else if (p instanceof MEFlowBasePoint) {
            pl.setSkip(i, i == 0 ? askip : bskip);
        }
    }

    private boolean checkLonePairsAndRadicalsAreOn(MPolyline pl) {
        // The check looks for temporary objects stored on the sink atom under these two keys.
        if(pl instanceof MEFlow && ((MEFlow)pl).sinkIsAtom()){
            if(null !=
               ((MEFlow)pl).getSinkAtom().getTemporaryObject("lonePairCoords") ||
               null !=
               ((MEFlow)pl).getSinkAtom().getTemporaryObject("radicalCoords")){
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isValidStartPoint(MPoint p) {
        // A start point must be either a single atom outside an R-group definition or two bonded
        // atoms forming an acceptable pair. Empty sets and sets of three or more atoms are
        // rejected.
        if (!(p instanceof MAtomSetPoint)) {
            return false;
        }
        MAtomSetPoint pp = (MAtomSetPoint)p;
        MolAtom[] atoms = pp.getAtoms();
        if (atoms.length == 2) {
            if (atoms[0].isBoundTo(atoms[1])) {
                return isAcceptableAtomPair(atoms[0], atoms[1]);
            }
            else {
                return false;
            }
        }
        else {
            return atoms.length == 1 &&
                    !atomIsPartOfRgroupDefinition(atoms[0]);
        }
    }

    @Override
    protected boolean isValidEndPoint(MPoint p) {
        if (!(p instanceof MAtomSetPoint)) {
            return false;
        }
        MAtomSetPoint pp = (MAtomSetPoint)p;
        MolAtom[] atoms = pp.getAtoms();
        // Unlike a start pair, an end pair does not need to be bonded.
        if (atoms.length == 2) {
            return isAcceptableAtomPair(atoms[0], atoms[1]);
        }
        else {
            return atoms.length == 1 &&
                    !atomIsPartOfRgroupDefinition(atoms[0]);
        }
    }
    
    private boolean atomIsPartOfRgroupDefinition(MolAtom atom) {
        MoleculeGraph m = atom.getParent();
        // Climbs to the top-level parent; only when that parent is an RgMolecule can the atom
        // belong to an R-group definition.
        while (m != null && m.getParent() != null) {
            m = m.getParent();
        }
        if (m != null && m instanceof RgMolecule) {
           return ((RgMolecule)m).rgroupIndexOf(atom) >= 0;
        } else {
           return false;
        }
    }

    @Override
    protected void calculatePointedObjects(double x, double y) {
        if (startPoint != null) {
            return;
        }

        double[] dist = new double[1];

        pointedMObject = findObjectAt(x, y, dist);
        pointedMObjectParent = null;

        // In this tool, containers with fewer than two points or fewer than two free electrons are
        // rejected outright.
        if(pointedMObject instanceof MElectronContainer &&
           (pointedMObject.getPointRefCount() < 2 ||
           ((MElectronContainer)pointedMObject).getFreeElectronCount() < 2)) {
                pointedMObject = null;
                return;
        }

        if (pointedMObject != null) {
            MObject o = getPointedPointOfMObject(pointedMObject, x, y);
            // Pointing at an electron makes it the target, with its container as the parent, and
            // marks every point of the container so the whole group shows as pointed.
            if(o instanceof MElectron){//pointing at lone pair or radical
                pointedMObjectParent = pointedMObject;
                pointedMObject = o;
                MElectronContainer mc = (MElectronContainer)pointedMObjectParent;
                for(int i = 0; i < mc.getPointRefCount(); ++i)
                    mc.getPointRef(i, null).setPointed(true);
            }
        }

        // A container that is not entirely free cancels the target, whether it was pointed at
        // directly or is the parent.
        if((pointedMObject instanceof MElectronContainer &&
            !((MElectronContainer)pointedMObject).isContainerFree()) ||
           (pointedMObjectParent instanceof MElectronContainer && 
            !((MElectronContainer)pointedMObjectParent).isContainerFree())){
            pointedMObject = null;
            pointedMObjectParent = null;
        }
    }

    /**
     * Atoms in the same Sgroup are accepted, and so are two atoms in no Sgroup. Otherwise, each
     * atom that lies in an Sgroup must be in a superatom Sgroup, be the atom that findAttachAtom
     * returns, and appear among that Sgroup's bound attach atoms.
     */
    private static boolean isAcceptableAtomPair(MolAtom a1, MolAtom a2) {
        Sgroup sg1 = getSgroupContaining(a1);
        Sgroup sg2 = getSgroupContaining(a2);

        if (sg1 == sg2) {
            return true;
        }

        if (sg1 != null) {
            if (!(sg1 instanceof SuperatomSgroup)) {
                return false;
            }
            MolAtom aa = ((SuperatomSgroup)sg1).findAttachAtom();
            if (aa != a1) {
                return false;
            }
        }
        if (sg2 != null) {
            if (!(sg2 instanceof SuperatomSgroup)) {
                return false;
            }
            MolAtom aa = ((SuperatomSgroup)sg2).findAttachAtom();
            if (aa != a2) {
                return false;
            }
        }

        boolean acceptable = true;

        if (sg1 != null && sg1 instanceof SuperatomSgroup) {
            acceptable &= Arrays.asList(
                ((SuperatomSgroup)sg1).getBoundAttachAtoms()
            ).contains(a1);
        }
        if (sg2 != null && sg2 instanceof SuperatomSgroup) {
            acceptable &= Arrays.asList(
                ((SuperatomSgroup)sg2).getBoundAttachAtoms()
            ).contains(a2);
        }

        return acceptable;
    }

    private static Sgroup getSgroupContaining(MolAtom a) {
        // An atom with no parent counts as being in no Sgroup; otherwise its parent is cast to
        // Molecule for the lookup.
        return a.getParent() == null ? null
            : ((Molecule)a.getParent()).findSgroupContaining(a);
    }
}

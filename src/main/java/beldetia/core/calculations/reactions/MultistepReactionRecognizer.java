/*
 * Splits a drawn document into single-step reactions, one per arrow polyline. Each molecule
 * fragment is placed by the x coordinate of its center. Fragments between an arrow's tail and the
 * nearest point of another arrow behind it become reactants, those under the arrow become agents,
 * and those between its head and the next arrow point ahead become products. Graphical objects
 * other than structures are copied into each step's document by the x of their first point. Within
 * reactants or products, fragments with no polyline point between them are fused into one
 * component. An input that is already a reaction comes back as a one-element list holding its
 * clone.
 */
package beldetia.core.calculations.reactions;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MPolyline;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MultistepReactionRecognizer {

    /**
     * Returns a new list. The RxnMolecule branch gives exactly one step; the other branch gives
     * one step per arrow, so the list is empty when the document has no arrows.
     */
    public static List<RxnMolecule> recognize(Molecule inputMol) {
        List<RxnMolecule> singleStepsReactions;

        if (inputMol instanceof RxnMolecule) {
            singleStepsReactions = new ArrayList<RxnMolecule>();
            singleStepsReactions.add((
                RxnMolecule)inputMol.cloneMoleculeWithDocument());
        } else {
            singleStepsReactions = resolveHorizontalReactionStepsBasedOnArrow(
                inputMol.getDocument());
        }

        return singleStepsReactions;
    }

    /**
     * Both resolvers delegate to resolveReactionSteps. The range tests compare only x coordinates,
     * so steps are told apart along the horizontal axis.
     */
    private static List<RxnMolecule> resolveHorizontalReactionStepsBasedOnArrow(
        MDocument mdoc) {
        return resolveReactionSteps(mdoc);
    }

    private static List<RxnMolecule> resolveReactionPathWays(MDocument mdoc) {
        return resolveReactionSteps(mdoc);
    }

    private static List<RxnMolecule> resolveReactionSteps(MDocument mDocument) {
        List<MPolyline> arrows = getArrows(mDocument);
        List<RxnMolecule> singleStepReactions = new ArrayList<RxnMolecule>();
        // Fragments are taken from a clone of the main graph, and their indices match
        // moleculeCenterOfMass. The same fragment object can be placed in more than one step, for
        // example as the product of one arrow and the reactant of the next.
        Molecule[] molecules = mDocument
            .getMainMoleculeGraph()
            .clone()
            .findFrags(Molecule.class, 1);
        DPoint3[] moleculeCenterOfMass = getMoleculeCenterOfMasses(molecules);

        // Arrows are handled in document object order, one step each. The range limits of each
        // arrow come from the points of all the other arrows, whatever their position in the list.
        for (int i = 0; i < arrows.size(); i++) {
            RxnMolecule reactionStep = new RxnMolecule();
            new MDocument(reactionStep); //RxnMols don't have a doc automatically

            // handle reactants:
            handleReactants(arrows, molecules, moleculeCenterOfMass, i,
                reactionStep, mDocument);

            // handle agents:
            handleAgents(arrows.get(i), mDocument, molecules,
                moleculeCenterOfMass, reactionStep);

            // handle products:
            handleProducts(arrows, molecules, moleculeCenterOfMass, i,
                reactionStep, mDocument);

            // Must run after the graphical objects are added, because the plus-sign positions are
            // read from the step's own document.
            mergeComponentsIfNeeded(reactionStep);

            singleStepReactions.add(reactionStep);
        }

        return singleStepReactions;
    }

    private static void mergeComponentsIfNeeded(RxnMolecule rxn) {

        LinkedList<DPoint3> plusSigns = getPlusSigns(rxn.getDocument());

        //products and reactants separately (0: reactants, 1: products):
        mergeComponents(0, rxn, plusSigns);
        mergeComponents(1, rxn, plusSigns);

    }

    /**
     * componentType 0 selects reactants and 1 selects products; any other value gives an empty
     * array and merges nothing. Agents use type 2 elsewhere and are never merged.
     */
    private static void mergeComponents(
        int componentType, RxnMolecule rxn, LinkedList<DPoint3> plusSignsCoords
    ) {
        Molecule[] molecules =
            componentType == 0 ? rxn.getReactants()
                : componentType == 1 ? rxn.getProducts()
                    : new Molecule[0];
        // Centers are computed once up front, so a fused fragment i keeps its original center for
        // all later comparisons.
        DPoint3[] moleculeCenterOfMass = getMoleculeCenterOfMasses(molecules);

        for (int i = 0; i < molecules.length; i++) {
            for (int j = i + 1; j < molecules.length; j++) {
                // Example: reactant centers at x=1, 3 and 7 with a plus sign at x=5. The pair 0,1
                // has no sign between them, so fragment 1 is fused into fragment 0. The pairs 0,2
                // and 1,2 are kept apart because x=5 lies between their centers.
                if (molecules[i] != null &&
                    molecules[j] != null &&
                    !hasPlusSignBetween(moleculeCenterOfMass[i],
                        moleculeCenterOfMass[j], plusSignsCoords)) {
                    // The reaction index of j is the count of fragments before it that are still
                    // present, since earlier removals shift the reaction's indices.
                    int index = 0;
                    for (int k = 0; k < j; k++) {
                        if (molecules[k] != null) {
                            index++;
                        }
                    }
                    // Removal uses the reaction's current index. After that, the fragment object
                    // is fused into fragment i, and nulling it keeps later index counts and pair
                    // checks correct.
                    rxn.removeComponent(componentType, index);
                    //merge j->i.
                    molecules[i].fuse(molecules[j], false);
                    molecules[j] = null; //will be skipped later
                }
            }
        }

    }

    /**
     * True when some point's x lies strictly between the two centers' x, in either order. A point
     * with the same x as a center does not count, and y is ignored.
     */
    private static boolean hasPlusSignBetween(
        DPoint3 cm1, DPoint3 cm2, LinkedList<DPoint3> plusSignsCoords
    ) {
        for (DPoint3 plusSignsCoord : plusSignsCoords) {
            if ((cm1.x < plusSignsCoord.x && cm2.x > plusSignsCoord.x)
                ||
                (cm1.x > plusSignsCoord.x && cm2.x < plusSignsCoord.x)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every polyline counts here, arrow or not, and its first point stands for the sign's
     * position.
     */
    private static LinkedList<DPoint3> getPlusSigns(MDocument doc) {
        LinkedList<DPoint3> coords = new LinkedList<DPoint3>();
        List<MObject> allObjects = doc.getAllObjects();
        for (final MObject o : allObjects) {
            if (o instanceof MPolyline) {
                coords.add(((MPolyline)o).getPoints()[0].getLocation());
            }
        }
        return coords;
    }

    private static void handleReactants(
        List<MPolyline> arrows,
        Molecule[] molecules,
        DPoint3[] moleculeCenterOfMass,
        int i,
        RxnMolecule reactionStep,
        MDocument mDocument
    ) {
        // The bounds are computed again inside addReactantObjects; molecules are added before the
        // graphical objects.
        double[] bounds = getBoundsForReactant(i, arrows);
        addReactants(molecules, moleculeCenterOfMass, reactionStep, bounds);
        addReactantObjects(mDocument, i, reactionStep, arrows);
    }

    private static void addReactants(
        Molecule[] molecules,
        DPoint3[] moleculeCenterOfMass,
        RxnMolecule reactionStep,
        double[] bounds
    ) {
        List<Molecule> reactants =
            getReactants(moleculeCenterOfMass, molecules, bounds);
        for (final Molecule m : reactants) {
            reactionStep.addComponent(m, 0);
        }
    }

    private static void addReactantObjects(
        MDocument mdoc, int i, RxnMolecule reactionStep,
        List<MPolyline> arrows
    ) {
        double[] bounds = getBoundsForReactant(i, arrows);
        List<MObject> graphicalObjects =
            getReactantGraphicalObjects(bounds, mdoc.getAllObjects());
        for (final MObject obj : graphicalObjects) {
            MDocument singleDoc = reactionStep.getDocument();
            // Structure objects are skipped because their molecules are added as components
            // instead.
            if (!(obj instanceof MChemicalStruct)) {
                singleDoc.addObject(obj);
            }
        }
    }

    private static List<Molecule> getReactants(
        DPoint3[] moleculeCenterOfMass,
        Molecule[] molecules,
        double[] bounds
    ) {
        List<Molecule> moleculeList = new LinkedList<Molecule>();
        for (int i = 0; i < moleculeCenterOfMass.length; i++) {
            final double x = moleculeCenterOfMass[i].x;
            // bounds[0] is the tail x and bounds[1] is the limit behind it, so this keeps centers
            // strictly between the two. For example, bounds {6, 2} keep a center at x=4 but not at
            // x=2 or x=6.
            if (x < bounds[0] && bounds[1] < x) {
                moleculeList.add(molecules[i]);
            }
        }
        return moleculeList;
    }

    private static List<Molecule> getAgents(
        double[] arrowBounds,
        DPoint3[] moleculeCenterOfMass,
        Molecule[] molecules
    ) {
        List<Molecule> moleculeList = new LinkedList<Molecule>();
        for (int i = 0; i < moleculeCenterOfMass.length; i++) {
            final double x = moleculeCenterOfMass[i].x;
            // The lower bound is inclusive here, unlike the reactant and product tests.
            if (isBetween(x, arrowBounds)) {
                moleculeList.add(molecules[i]);
            }
        }
        return moleculeList;
    }

    private static List<Molecule> getProducts(
        DPoint3[] moleculeCenterOfMass,
        Molecule[] molecules,
        double[] bounds
    ) {
        List<Molecule> moleculeList = new LinkedList<Molecule>();
        for (int i = 0; i < moleculeCenterOfMass.length; i++) {
            final double x = moleculeCenterOfMass[i].x;
            // Both ends are strict, so a center exactly at the head x or at the next arrow's x is
            // left out.
            if (bounds[0] < x && x < bounds[1]) {
                moleculeList.add(molecules[i]);
            }
        }
        return moleculeList;
    }

    /**
     * Example: arrow A runs from x=0 to 2 and arrow B from 6 to 8. For B the reversed direction
     * has x=-2. A's points score (0-6)/-2=3 and (2-6)/-2=2, so the closest is x=2 and the result
     * is {6, 2}.
     */
    private static double[] getBoundsForReactant(
        int idx, List<MPolyline> arrows
    ) {
        final MPolyline arrow = arrows.get(idx);
        final DPoint3 head = getArrowHead(arrow).getLocation();
        final DPoint3 tail = getArrowTail(arrow).getLocation();
        final DPoint3 direction = head.clone();
        direction.subtract(tail);
        // Reversed so that getClosestArrowEnd searches behind the tail rather than ahead of it.
        direction.scale(-1);
        DPoint3 nextArrowPoint = getClosestArrowEnd(
            tail, direction, idx, arrows);
        // With no other arrow behind, the reactant range is open to the left.
        if (nextArrowPoint == null) {
            nextArrowPoint = new DPoint3(-Double.MAX_VALUE, 0, 0);
        }
        return new double[] {tail.x, nextArrowPoint.x};
    }

    /**
     * Example: with the same arrows, for A the direction has x=2. B's points score (6-2)/2=2 and
     * (8-2)/2=3, so the closest is x=6 and the result is {2, 6}.
     */
    private static double[] getBoundsForProduct(int idx, List<MPolyline> arrows) {
        final MPolyline arrow = arrows.get(idx);
        final DPoint3 head = getArrowHead(arrow).getLocation();
        final DPoint3 tail = getArrowTail(arrow).getLocation();
        final DPoint3 direction = head.clone();
        direction.subtract(tail);
        DPoint3 nextArrowPoint = getClosestArrowEnd(
            head, direction, idx, arrows);
        // Open to the right when no arrow lies ahead.
        nextArrowPoint = nextArrowPoint == null
            ? new DPoint3(Double.MAX_VALUE, 0, 0) : nextArrowPoint;
        return new double[] {head.x, nextArrowPoint.x};
    }

    private static void handleAgents(
        MPolyline arrow,
        MDocument mdoc,
        Molecule[] molecules,
        DPoint3[] moleculeCenterOfMass,
        RxnMolecule reactionStep
    ) {
        double[] arrowBounds = getArrowBounds(arrow);
        addAgents(molecules, moleculeCenterOfMass, reactionStep, arrowBounds);
        addAgentObjects(mdoc, reactionStep, arrow);
    }

    private static void handleProducts(
        List<MPolyline> arrows,
        Molecule[] molecules,
        DPoint3[] moleculeCenterOfMass,
        int i,
        RxnMolecule reactionStep,
        MDocument mdoc
    ) {
        double[] boundsForProduct = getBoundsForProduct(i, arrows);
        addProducts(molecules, moleculeCenterOfMass, reactionStep,
            boundsForProduct);
        addProductObjects(mdoc, reactionStep, boundsForProduct);
    }

    private static void addProductObjects(
        MDocument mdoc,
        RxnMolecule reactionStep,
        double[] bounds
    ) {
        List<MObject> graphicalObjects =
            getProductGraphicalObjects(bounds, mdoc.getAllObjects());
        for (final MObject obj : graphicalObjects) {
            MDocument singleDoc = reactionStep.getDocument();
            if (!(obj instanceof MChemicalStruct)) {
                singleDoc.addObject(obj);
            }
        }
    }

    private static void addProducts(
        Molecule[] molecules,
        DPoint3[] moleculeCenterOfMass,
        RxnMolecule reactionStep,
        double[] boundsForProduct
    ) {
        List<Molecule> products = getProducts(moleculeCenterOfMass, molecules,
            boundsForProduct);
        for (final Molecule m : products) {
            reactionStep.addComponent(m, 1);
        }
    }

    private static void addAgents(
        Molecule[] molecules,
        DPoint3[] moleculeCenterOfMass,
        RxnMolecule reactionStep,
        double[] arrowBounds
    ) {
        List<Molecule> agents =
            getAgents(arrowBounds, moleculeCenterOfMass, molecules);
        for (final Molecule m : agents) {
            reactionStep.addComponent(m, 2);
        }
    }

    private static void addAgentObjects(
        MDocument mdoc,
        RxnMolecule reactionStep,
        MPolyline arrow
    ) {
        double[] arrowBounds = getArrowBounds(arrow);
        List<MObject> agentObjects =
            getAgentGraphicalObjects(arrowBounds, mdoc.getAllObjects());
        for (final MObject obj : agentObjects) {
            MDocument singleDoc = reactionStep.getDocument();
            // The arrow's own tail point falls inside its own range because isBetween is inclusive
            // at the tail, so the arrow is excluded explicitly.
            if (!(obj instanceof MChemicalStruct) && obj != arrow) {
                singleDoc.addObject(obj);
            }
        }
    }

    /**
     * Returns {tail.x, head.x}. For an arrow pointing left the range is empty, since isBetween
     * needs bounds[0] <= x < bounds[1].
     */
    private static double[] getArrowBounds(MPolyline arrow) {
        final DPoint3 head = getArrowHead(arrow).getLocation();
        final DPoint3 tail = getArrowTail(arrow).getLocation();
        return new double[] {tail.x, head.x};
    }

    private static boolean isBetween(double x, double[] bounds) {
        return bounds[0] <= x && x < bounds[1];
    }

    private static List<MObject> getReactantGraphicalObjects(
        double[] arrowBounds, List<MObject> mObjects
    ) {
        List<MObject> mObjectList = new LinkedList<MObject>();
        double x;
        for (final MObject mObject : mObjects) {
            x = mObject.getPoint(0).getLocation().x;
            // Same strict range test as getReactants, using the x of each object's first point.
            if (x < arrowBounds[0] && x > arrowBounds[1]) {
                mObjectList.add(mObject);
            }
        }
        return mObjectList;
    }

    private static List<MObject> getProductGraphicalObjects(
        double[] arrowBounds, List<MObject> mObjects
    ) {
        List<MObject> mObjectList = new LinkedList<MObject>();
        double x;
        for (final MObject mObject : mObjects) {
            x = mObject.getPoint(0).getLocation().x;
            if (arrowBounds[0] < x && x < arrowBounds[1]) {
                mObjectList.add(mObject);
            }
        }
        return mObjectList;
    }

    private static List<MObject> getAgentGraphicalObjects(
        double[] arrowBounds, List<MObject> mObjects
    ) {
        List<MObject> mObjectList = new LinkedList<MObject>();
        double x;
        for (final MObject mObject : mObjects) {
            x = mObject.getPoint(0).getLocation().x;
            if (isBetween(x, arrowBounds)) {
                mObjectList.add(mObject);
            }
        }
        return mObjectList;
    }

    /**
     * Distance is the x offset divided by direction.x, which measures how many arrow lengths along
     * x the point lies ahead. Only positive values count, so points level with or behind location
     * are ignored. Every point of every other arrow is checked, and the smallest distance wins;
     * null means no point qualifies.
     */
    private static DPoint3 getClosestArrowEnd(
        DPoint3 location, DPoint3 direction, int idx, List<MPolyline> arrows
    ) {
        DPoint3 closestPoint = null;
        double minDistance = Double.MAX_VALUE;
        for (int i = 0; i < arrows.size(); i++) {
            if (i == idx) {
                continue;
            }
            for (final MPoint arrowPoint : arrows.get(i).getPoints()) {
                DPoint3 point = arrowPoint.getLocation();
                double distance = (point.x - location.x) / direction.x;
                if (distance > 0 && distance < minDistance) {
                    minDistance = distance;
                    closestPoint = point;
                }
            }
        }
        return closestPoint;
    }

    /**
     * An arrow's tail is its point 0 and its head is its point 1; both range tests and bounds rely
     * on this.
     */
    private static MPoint getArrowTail(MPolyline arrow) {
        return arrow.getPoint(0);
    }

    private static MPoint getArrowHead(MPolyline arrow) {
        return arrow.getPoint(1);
    }

    /**
     * The returned array is index-aligned with molecules, and these centers feed every range test.
     */
    private static DPoint3[] getMoleculeCenterOfMasses(Molecule[] molecules) {
        DPoint3[] cm = new DPoint3[molecules.length];
        for (int i = 0; i < molecules.length; i++) {
            cm[i] = molecules[i].calcCenter();
        }
        return cm;
    }

    /**
     * Keeps only polylines flagged as arrows; plus signs are collected separately by getPlusSigns.
     */
    private static List<MPolyline> getArrows(MDocument m) {
        List<MPolyline> arrows = new ArrayList<MPolyline>();
        for (final MObject o : m.getAllObjects()) {
            if ((o instanceof MPolyline) && ((MPolyline)o).isArrow()) {
                arrows.add((MPolyline)o);
            }
        }
        return arrows;
    }

    /**
     * Collects fragments whose center lies in a triangle with one corner at the tail. threshold is
     * the arrow vector reversed and scaled by three. B is that vector rotated by a quarter of pi
     * about z and shifted to the tail.
     */
    private static Molecule[] getReactantsPathWay(
        int idx,
        List<MPolyline> arrows,
        DPoint3[] moleculeCenterOfMass,
        Molecule[] molecules
    ) {
        List<Molecule> moleculeList = new LinkedList<Molecule>();
        MPolyline arrow = arrows.get(idx);
        DPoint3 head = getArrowHead(arrow).getLocation();
        DPoint3 tail = getArrowTail(arrow).getLocation();
        DPoint3 direction = head.clone();
        direction.subtract(tail);
        DPoint3 threshold = direction.clone();
        threshold.scale(-3);

        //construct p0->ph -3* by 45 degrees
        DPoint3 A = tail;

        CTransform3D t1 = new CTransform3D();
        t1.setRotation(0, 0, 1, Math.PI / 4);
        DPoint3 B = threshold.clone();
        t1.transform(B);
        B.add(tail);

        DPoint3 C = threshold.clone();
        CTransform3D t2 = new CTransform3D();
        t1.setRotation(0, 0, 1, -Math.PI / 4);
        t2.transform(C);
        C.add(tail);
        DPoint3[] triangle = {A, B, C}; //get points inside
        for (int i = 0; i < moleculeCenterOfMass.length; i++) {
            if (isPointInTriangle(moleculeCenterOfMass[i], triangle)) {
                moleculeList.add(molecules[i]);
            }
        }
        Molecule[] molArray = new Molecule[moleculeList.size()];
        molArray = moleculeList.toArray(molArray);
        return molArray;
    }

    /**
     * Mirrors getReactantsPathWay on the head side: threshold is the arrow vector scaled by three,
     * and the triangle has its corner at the head.
     */
    private static Molecule[] getProductsPathWay(
        int idx,
        List<MPolyline> arrows,
        DPoint3[] moleculeCenterOfMass,
        Molecule[] molecules
    ) {
        List<Molecule> moleculeList = new LinkedList<Molecule>();
        MPolyline arrow = arrows.get(idx);
        DPoint3 head = getArrowHead(arrow).getLocation();
        DPoint3 tail = getArrowTail(arrow).getLocation();
        DPoint3 direction = head.clone();
        direction.subtract(tail);
        DPoint3 threshold = direction.clone();
        threshold.scale(3);

        //construct p0->ph 3* by 45 degrees
        DPoint3 A = head;

        CTransform3D t1 = new CTransform3D();
        t1.setRotation(0, 0, 1, Math.PI / 4);
        DPoint3 B = threshold.clone();
        t1.transform(B);
        B.add(head);

        DPoint3 C = threshold.clone();
        CTransform3D t2 = new CTransform3D();
        t1.setRotation(0, 0, 1, -Math.PI / 4);
        t2.transform(C);
        C.add(head);
        DPoint3[] triangle = {A, B, C}; //get points inside
        for (int i = 0; i < moleculeCenterOfMass.length; i++) {
            if (isPointInTriangle(moleculeCenterOfMass[i], triangle)) {
                moleculeList.add(molecules[i]);
            }
        }
        Molecule[] molArray = new Molecule[moleculeList.size()];
        molArray = moleculeList.toArray(molArray);
        return molArray;
    }

    /**
     * Each of a, b and c is a barycentric coordinate scaled by det. The point is inside when all
     * three lie within the same range, between 0 and det.
     */
    private static boolean isPointInTriangle(DPoint3 p, DPoint3[] triangle) {
        // barycentric coordinate test

        double x3 = triangle[2].x, y3 = triangle[2].y;

        double y23 = triangle[1].y - y3, x32 = x3 - triangle[1].x, y31 =
            y3 - triangle[0].y, x13 =
                triangle[0].x - x3;

        double det = y23 * x13 - x32 * y31;
        // The bounds follow det's sign, so the test works for either winding. Points on an edge
        // count as inside because the limits are inclusive.
        double minD = Math.min(det, 0), maxD = Math.max(det, 0);

        double dx = p.x - x3, dy = p.y - y3;
        double a = y23 * dx + x32 * dy;

        if (a < minD || a > maxD) {
            return false;
        }

        double b = y31 * dx + x13 * dy;
        if (b < minD || b > maxD) {
            return false;
        }
        // The third coordinate follows from a + b + c = det, so it needs no separate product.
        double c = det - a - b;
        if (c < minD || c > maxD) {
            return false;
        }
        return true;
    }

}

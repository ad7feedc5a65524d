/*
 * Flags each bond in a 2D molecule that crosses another bond or lies within a fixed distance of
 * one. check tests the bond against every other bond in turn. Coordination bonds and bonds listed
 * by StructureCheckerHelper.createNeighbourBonds are skipped. A pair is reported if the segments
 * intersect or if any endpoint lies closer than SHORTEST_BOND_LENGTH to the other segment.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.SGroupUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;
import java.util.Map;

/**
 * Detects bonds crossing each other or lying too close to each other.
 */
@CheckerInfo(
        name = "Overlapping Bonds Checker",
        localMenuName = "Overlapping Bonds",
        description = "Detects bonds that are too close to each other",
        noErrorMessage = "No overlapping bond found",
        oneErrorMessage = "overlapping bond found",
        moreErrorMessage = "overlapping bonds found",
        actionStringToken = "overlappingbonds",
        helpText = "Checker detects overlapping bonds: bonds crossing each other or bonds closer to each other than the set minimal value"
        )

@PublicApi
public class OverlappingBondsChecker extends BondChecker {

    public OverlappingBondsChecker() {
        super(StructureCheckerErrorType.OVERLAPPING_BONDS);
    }
    
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        int dim = molecule.getDim();
        // Only molecules whose getDim is neither 0 nor 3 are examined.
        if ((dim == 0) || (dim == 3)) {
            return null;
        }
        return super.check1(molecule);
    }
    
    @Override
    protected boolean check(Molecule molecule, MolBond bond) {

        // bonds of type 9 are skipped
        if (bond.getType() == MolBond.COORDINATION) {
            // Coordination bonds are skipped both as the bond being checked and as the partner
            // bond inside the loop.
            return false;
        }
        List<MolBond> neighbourBonds = StructureCheckerHelper.createNeighbourBonds(molecule, bond, false);
        for (int j=0; j<molecule.getBondCount(); j++) {
            MolBond bond2 = molecule.getBond(j);
            if (bond2.getType() == MolBond.COORDINATION) {
                continue;
            }
            
            if (bond.equals(bond2)) {
                continue;
            }
            
            // Skipping these bonds matters because the crossing and distance tests below would
            // otherwise fire for any bond sharing an endpoint.
            if (neighbourBonds.contains(bond2)) {
                continue;
            }
            
            // Returns at the first offending partner, so one overlap is enough to flag the bond.
            if (isBondCrossing(bond, bond2) || isBondOverlapping(bond, bond2)) {
                return true;
            }
        }
        return false;
        
    }
    
    /**
     * Calculates whether two given bonds are crossing.
     */
    private static boolean isBondCrossing(MolBond bond1, MolBond bond2) {

        double x1 = bond1.getAtom1().getX();
        double x2 = bond1.getAtom2().getX();
        double x3 = bond2.getAtom1().getX();
        double x4 = bond2.getAtom2().getX();
        double y1 = bond1.getAtom1().getY();
        double y2 = bond1.getAtom2().getY();
        double y3 = bond2.getAtom1().getY();
        double y4 = bond2.getAtom2().getY();

        double denominator = ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));

        // A zero denominator means the lines are parallel or collinear; these report no crossing
        // here and are left to isBondOverlapping.
        if (denominator == 0) {
            return false;
        }

        // ua is the position of the line intersection along bond1, where 0 is atom1 and 1 is
        // atom2.
        double ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / denominator;

        // intersectionX, intersectionY
        double interSectionX = x1 + ua * (x2 - x1);
        double interSectionY = y1 + ua * (y2 - y1);

        //line segment 1 = [(x1; y1); (x2; y2)]
        //line segment 2 = [(x3; y3); (x4; y4)]
        //
        //if ((intersectionX, intersectionY) is within line segment 1) AND ((intersectionX, intersectionY) is within line segment 2)
        //then
        //intersection point is on both line segments
        //else
        //intersection point is not on both line segments
        boolean result = (Math.min(x1, x2) <= interSectionX) && (Math.max(x1, x2) >= interSectionX) &&
                (Math.min(y1, y2) <= interSectionY) && (Math.max(y1, y2) >= interSectionY) &&
                (Math.min(x3, x4) <= interSectionX) && (Math.max(x3, x4) >= interSectionX) &&
                (Math.min(y3, y4) <= interSectionY) && (Math.max(y3, y4) >= interSectionY);
        // Example: (0,0)-(2,2) against (0,2)-(2,0) gives denominator −8 and ua 0.5, so the
        // intersection is (1,1), which lies inside both boxes. The tests are inclusive, so a
        // shared endpoint also counts as crossing.
        return result;
        // only works when bonds are not parallel
    }    

    
    /**
     * Minimal allowed distance between a bond end and another bond.
     */
    private static final double SHORTEST_BOND_LENGTH = 0.616;

    /**
     * Returns the distance from the atom to the nearest point of the bond segment. The projection
     * parameter is clamped so that points beyond either end measure to that endpoint.
     */
    private static double distanceAtomBond(MolAtom atom, MolBond bond) {
        double dx = bond.getAtom2().getX() - bond.getAtom1().getX();
        double dy = bond.getAtom2().getY() - bond.getAtom1().getY();

        double dpxx1 = atom.getX() - bond.getAtom1().getX();
        double dpyy1 = atom.getY() - bond.getAtom1().getY();

        // Both dx and dy are zero for a zero-length bond, so the method measures straight to atom1
        // instead of dividing by zero.
        if (Double.valueOf(dx).equals(0.0) && Double.valueOf(dx).equals(dy)) {
            return Math.hypot(dpxx1, dpyy1);
        }

        double param = (dpxx1 * dx + dpyy1 * dy) / (dx * dx + dy * dy);

        if (param < 0) {
            dx = dpxx1;
            dy = dpyy1;
        } else if (param > 1) {
            dx = atom.getX() - bond.getAtom2().getX();
            dy = atom.getY() - bond.getAtom2().getY();
        } else {
            dx = atom.getX() - (bond.getAtom1().getX() + param * dx);
            dy = atom.getY() - (bond.getAtom1().getY() + param * dy);
        }
        // Example: bond (0,0)-(2,0) and atom (1,0.5) give param 0.5, nearest point (1,0) and
        // distance 0.5.
        return Math.hypot(dx, dy);
    }

    private static boolean isBondOverlapping(MolBond bond1, MolBond bond2) {
        // Starting from the limit, the minimum of the four endpoint-to-segment distances is taken.
        // The pair overlaps only if that minimum falls strictly below 0.616, as with the 0.5 in
        // the example above.
        double distance = SHORTEST_BOND_LENGTH;
        distance = Math.min(distance, distanceAtomBond(bond1.getAtom1(), bond2));
        distance = Math.min(distance, distanceAtomBond(bond1.getAtom2(), bond2));
        distance = Math.min(distance, distanceAtomBond(bond2.getAtom1(), bond1));
        distance = Math.min(distance, distanceAtomBond(bond2.getAtom2(), bond1));
        return distance < SHORTEST_BOND_LENGTH;
    }

    @Override
    protected Molecule expandMolecule(Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        return SGroupUtil.formatGroupsForModelViewChecking(molecule, atomMap, bondMap);
    }
}

/*
 * Flags each atom whose drawn-label bounding circle intersects the circle of any other atom in a
 * 2D molecule. check1 first builds a circle for every atom and stores the map in a field, then
 * hands over to the AtomChecker flow. check reads that map, so it depends on check1 having filled
 * the map for the same molecule. Each circle starts at the atom's location with a default radius.
 * It is shrunk for carbons with more than one bond, then enlarged and shifted toward the hydrogen
 * label when the atom has implicit hydrogens.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.SGroupUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.util.atomutil.AtomLabelDirection;

import com.beldetia.common.annotations.PublicApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Detects atoms whose bounding circles intersect.
 */
@CheckerInfo(
        name = "Overlapping Atoms Checker",
        localMenuName = "Overlapping Atoms",
        description = "Detects atoms that are too close to each other",
        noErrorMessage = "No overlapping atom found",
        oneErrorMessage = "overlapping atom found",
        moreErrorMessage = "overlapping atoms found",
        actionStringToken = "overlappingatoms",
        helpText = "Checker detects overlapping atoms, i.e., atoms closer than the set percentage of default atom radius"
        )
@PublicApi
public class OverlappingAtomsChecker extends AtomChecker {

    /**
     * The offset added to the centre along x or y in the direction of the implicit-hydrogen label.
     */
    private static final double IMPLICIT_H_SHIFT = 0.07700000000000001;

    /**
     * Rebuilt on every check1 call; a molecule checked without going through check1 has no entries
     * here.
     */
    private Map<MolAtom, BoundingCircle> atomBoundMap;

    public OverlappingAtomsChecker() {
        super(StructureCheckerErrorType.OVERLAPPING_ATOMS);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        int dim = molecule.getDim();
        if ((dim == 0) || (dim == 3)) {
            return null;
        }

        // The map must exist before super.check1, because check looks up both atoms in it.
        atomBoundMap = createAtomBoundsMap(molecule);
        return super.check1(molecule);
    }



    /**
     * Creates a bounds for each atom to help calculate whether elements are overlapping 
     */
    private Map<MolAtom, BoundingCircle> createAtomBoundsMap(Molecule molecule) {
        Map<MolAtom, BoundingCircle> result = new HashMap<MolAtom, BoundingCircle>();

        for (MolAtom atom : molecule.getAtomArray()) {
            result.put(atom, calculateBounds(atom));
        }
        return result;
    }

    /**
     * Algorithm to calculate a bounding circle around an atom based on different properties
     * of the atom and its' bonds
     */
    private BoundingCircle calculateBounds(MolAtom atom) {
        BoundingCircle result = new BoundingCircle();
        result.center = atom.getLocation();
        // The order is fixed: the chain-carbon division comes first, then the hydrogen
        // enlargement. For example, a chain carbon with an implicit H gets 0.308 / 3 ≈ 0.1027,
        // then × 1.2 ≈ 0.1232.
        handleCarbonInChain(atom, result);

        handleImplicitHydrogen(atom, result);
        return result;
    }

    /**
     * Handling of implicit hydrogen during bounds calculations
     */
    private void handleImplicitHydrogen(MolAtom atom, BoundingCircle result) {
        // Atoms without implicit hydrogens keep their plain centre and radius.
        if (atom.getNonQueryImplicitHcount() == 0) {
            return;
        }
        int hydrogenDirection = calculateHydrogenDirection(atom);
        handleImplicitHydrogen(hydrogenDirection, result);
    }    

    /**
     * Direction 0 moves the centre +x, 1 moves it −x, 2 moves it −y and 3 moves it +y. Any other
     * value throws IllegalArgumentException, which ends the whole check.
     */
    private void handleImplicitHydrogen(int hydrogenDirection, BoundingCircle result) {
        result.radius *= 1.2;
        // shift the center towards the hydrogen label
        switch (hydrogenDirection) {
        case 0:
            result.center.add(new DPoint3(IMPLICIT_H_SHIFT, 0, 0));
            break;
        case 1:
            result.center.add(new DPoint3(-IMPLICIT_H_SHIFT, 0, 0));
            break;
        case 2:
            result.center.add(new DPoint3(0, -IMPLICIT_H_SHIFT, 0));
            break;
        case 3:
            result.center.add(new DPoint3(0, IMPLICIT_H_SHIFT, 0));
            break;
        default:
            throw new IllegalArgumentException("Failed to handle implicit hydrogens for Overlapping Atoms Check");
        }
    }

    private int calculateHydrogenDirection(MolAtom atom) {
        // Explicit hydrogens are added to the count used for the label direction, although only
        // implicit hydrogens trigger this path.
        int hydrogenCount = atom.getNonQueryImplicitHcount() + atom.getExplicitHcount();
        int hydrogenDirection = AtomLabelDirection.calculate(atom, null, hydrogenCount);
        // For a charged atom with more than one hydrogen, direction 2 is replaced by 3.
        if ((hydrogenDirection == 2) && (atom.getCharge() != 0) && hydrogenCount > 1 ) {
            hydrogenDirection = 3;
        }
        return hydrogenDirection;
    }



    private void handleCarbonInChain(MolAtom atom, BoundingCircle result) {
        if (isCarbonInChain(atom)) {
            result.radius /= 3;
        }
    }

    /**
     * C atoms are not displayed, if they have bonds joining
     */
    private boolean isCarbonInChain(MolAtom atom) {
        return (6 == atom.getAtno()) && (atom.getBondCount() > 1);
    }

    @Override
    protected boolean check(Molecule molecule, MolAtom atom) {
        // Compares the atom with every other atom, so the work per molecule grows with the square
        // of the atom count. Since intersects is symmetric, both atoms of an overlapping pair are
        // flagged.
        for (int i=0; i<molecule.getAtomCount(); i++) {
            MolAtom molAtom = molecule.getAtom(i);
            if (atom.equals(molAtom)) {
                continue;
            }
            
            if (atomBoundMap.get(molAtom).intersects(atomBoundMap.get(atom))) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected Molecule expandMolecule(Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        return SGroupUtil.formatGroupsForModelViewChecking(molecule, atomMap, bondMap);
    }

    /**
     * A simple circle to represent the bounds of an atom
     */
    private static class BoundingCircle {
        DPoint3 center;
        double radius = 0.30800000000000005;

        boolean intersects(BoundingCircle other) {
            // The inequality is strict. Two default circles (0.308 each) overlap only when their
            // centres are closer than 0.616; circles that exactly touch do not count.
            return StructureCheckerHelper.distance(center, other.center) < radius + other.radius;
        }
    }

}

/*
 * Rewrites metallocenes in multicenter coordination form. For each metal atom in a
 * MetalloceneCheckerResult, two rings from getFiveLongRings are chosen, preferring rings already
 * bonded to the metal and otherwise the nearest ones. Each chosen ring becomes a MulticenterSgroup
 * whose central atom is coordinated to the metal. Ring atoms and metals are neutralised, bonds
 * inside each ring become aromatic, and the reported bonds are removed last.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.MetalloceneCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixer for the {@code converttometalloceneform} action.
 *
 */
@Fixes({StructureCheckerErrorType.METALLOCENE_AMBIGUOUS, StructureCheckerErrorType.METALLOCENE})
@FixerInfo(
		name = "Fix Multiple Metallocenes",
		description = "Converts multiple metallocenes to coordinative multicenter representations by identifying corresponding parts by distances.",
		actionStringToken = "converttometalloceneform",
		priority = 25)
@PublicApi
public class DistanceBasedMetalloceneFixer extends AbstractStructureFixer{

	@Override
	public boolean fix(StructureCheckerResult result) {
		// The ring and metal lists come from MetalloceneCheckerResult, so any other result returns
		// false and leaves the molecule unchanged.
		if(!(result instanceof MetalloceneCheckerResult))
            return false;
		MetalloceneCheckerResult res = (MetalloceneCheckerResult) result;
        Molecule mol = res.getMolecule();

        List<MolBond> removableBonds = res.getBonds();
        List<List<MolAtom>> fiveLongRings = res.getFiveLongRings();
        List<MolAtom> metalAtoms = res.getMetalAtoms();
        Map<MolAtom, List<List<MolAtom>>> metalRingMap = new HashMap<>();
        // Assigns two rings to each metal, based on existing bonds and
        // distances.
        for (MolAtom metalAtom : metalAtoms) {
            List<List<MolAtom>> neighbourRings = new ArrayList<>();
            List<MolAtom> nearestRing = null;
            List<MolAtom> secondNearestRing = null;
            for (List<MolAtom> currentRing : fiveLongRings) {
                boolean foundNeighbour = false;
                for (int i = 0; i < currentRing.size() && !foundNeighbour; i++) {
                    MolAtom molAtom = currentRing.get(i);
                    if (molAtom.getBondTo(metalAtom) != null) {
                        neighbourRings.add(currentRing);
                        foundNeighbour = true;
                    }
                }
                // Keeps the two closest rings, and ties go to the later ring. For ring distances
                // 3, 2, 2, the third ring ends as nearest and the second ring as second nearest.
                if (nearestRing == null) {
                    nearestRing = currentRing;
                } else if (distance(metalAtom, currentRing) <= distance(metalAtom, nearestRing)) {
                    secondNearestRing = nearestRing;
                    nearestRing = currentRing;
                } else if (secondNearestRing == null
                        || distance(metalAtom, currentRing) <= distance(metalAtom, secondNearestRing)) {
                    secondNearestRing = currentRing;
                }
            }
            List<List<MolAtom>> rings = null;
            // Two bonded rings are used as they are. With one bonded ring, the nearest ring not
            // already in the list is added. With none, or with more than two, the two nearest
            // rings are used.
            if (neighbourRings.size() == 2) {
                rings = neighbourRings;
            } else if (neighbourRings.size() == 1) {
                if (!neighbourRings.contains(nearestRing)) {
                    neighbourRings.add(nearestRing);
                } else {
                    neighbourRings.add(secondNearestRing);
                }
                rings = neighbourRings;
            } else {
                rings = new ArrayList<>();
                rings.add(nearestRing);
                rings.add(secondNearestRing);
            }
            metalRingMap.put(metalAtom, rings);
        }

        // Each chosen ring gets its own MulticenterSgroup and one COORDINATION bond from the metal
        // to the central atom of that group, so a metal with two rings gains two such bonds.
        for (MolAtom molAtom : metalRingMap.keySet()) {
            for (List<MolAtom> ring : metalRingMap.get(molAtom)) {

                MulticenterSgroup group = new MulticenterSgroup(mol);

                for (MolAtom ringAtom : ring) {
                    ringAtom.setCharge(0);
                    group.add(ringAtom);
                    for (int i = 0; i < ringAtom.getBondCount(); i++) {
                        MolBond bond = ringAtom.getBond(i);
                        // Only bonds with both ends in the ring become AROMATIC; bonds to
                        // substituents or to the metal keep their type.
                        if (ring.contains(bond.getAtom1()) && ring.contains(bond.getAtom2())) {
                        	//Aromatizing
                        	bond.setType(MolBond.AROMATIC);
                        }
                    }
                }
                // The central atom is created after all ring atoms are in the group, and the group
                // is added to the molecule before the coordination bond that uses its central
                // atom.
                group.addCentralAtom();
                mol.addSgroup(group, true);
                mol.add(new MolBond(molAtom, group.getCentralAtom(), MolBond.COORDINATION));
            }
            molAtom.setCharge(0);
        }

        // Reported bonds are removed only after the ring choice has used getBondTo on the original
        // bonds.
        for (MolBond molBond : removableBonds) {
            mol.removeBond(molBond);
        }

        return true;
    }
	
	// The ring distance is the smallest metal-to-atom distance in the ring. It starts at
	// Double.MAX_VALUE, which an empty ring returns unchanged.
	private static double distance(MolAtom metalAtom, List<MolAtom> list) {
        double distance = Double.MAX_VALUE;
        for (MolAtom molAtom : list) {
            double newDistance = distance(metalAtom, molAtom);
            if (newDistance < distance) {
                distance = newDistance;
            }
        }
        return distance;
    }

    // Plain Euclidean distance over x, y and z. For atoms at (0,0,0) and (3,4,0), it gives 5.
    private static double distance(MolAtom a1, MolAtom a2) {
        double dx = a1.getX() - a2.getX();
        double dy = a1.getY() - a2.getY();
        double dz = a1.getZ() - a2.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}

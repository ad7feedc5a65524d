/*
 * Finds chiral centers that share a stereo group with at least one other center. Stereochemistry
 * supplies the chiral atom indexes. generateCenterHashMap keeps the centers whose stereo group
 * type is 2 or 3 and buckets them by a key built from type and group number. check1 then reports
 * every atom in a bucket holding two or more centers.
 */
package beldetia.checkers;

import beldetia.calculations.stereo.Stereochemistry;
import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checker detects only relative stereo center type on structures.
 */
@CheckerInfo(
    name = "Relative Stereo Checker",
    localMenuName = "Relative Stereo",
    description = "Detects molecules having multiple stereogenic center groups",
    noErrorMessage = "No stereogenic center group found",
    oneErrorMessage = "stereogenic center group found",
    moreErrorMessage = "stereogenic center groups found",
    severity = CheckerSeverity.WARNING,
    actionStringToken = "relativestereo",
    helpText = "Checker detects molecules having multiple stereogenic center groups"
)
@PublicApi
public class RelativeStereoChecker extends AbstractStructureChecker {
    public RelativeStereoChecker() {
        super(StructureCheckerErrorType.RELATIVE_STEREO);
    }
    @Override
    
    protected StructureCheckerResult check1(final Molecule mol) {

        List<MolAtom> stereoCenters = new ArrayList<>();

        // The Stereochemistry object is bound to mol before chiralCenters is called, so the
        // returned indexes refer to mol's atoms.
        Stereochemistry stereo = new Stereochemistry();
        stereo.setMolecule(mol);

        int[] atomIndexes = stereo.chiralCenters();

        Map<Integer, List<MolAtom>> stereogenicCenterMap = generateCenterHashMap(mol, atomIndexes);
        // A center alone in its group is not reported, but every center of a larger group is, so
        // the result count is a number of atoms, not of groups.
        for (int key : stereogenicCenterMap.keySet()) {
            if (stereogenicCenterMap.get(key).size() > 1) {
                stereoCenters.addAll(stereogenicCenterMap.get(key));
            }
        }

        return stereoCenters.isEmpty() ? null : new DefaultStructureCheckerResult(this, stereoCenters, new ArrayList<>(), errorType, mol, getErrorDescription(stereoCenters.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(), stereoCenters.size());
    }
    
    private static Map<Integer, List<MolAtom>> generateCenterHashMap(final Molecule mol, final int[] atomIndexes) {

        Map<Integer, List<MolAtom>> stereogenicCenterMap = new HashMap<>();
        if (atomIndexes != null) {

            for (int atomIndex : atomIndexes) {
                MolAtom center = mol.getAtom(atomIndex);
                // Only stereo group types 3 and 2 are grouped, so centers of any other type are
                // never reported.
                if ((center.getStereoGroupType() == 3) || (center.getStereoGroupType() == 2)) {
                    int key = createValue(center);
                    // A list is created the first time a key is seen, so centers with the same
                    // type and group number end up in one list.
                    if (!stereogenicCenterMap.containsKey(key)) {
                        stereogenicCenterMap.put(key, new ArrayList<>());
                    }
                    stereogenicCenterMap.get(key).add(center);
                }
            }


        }
        return stereogenicCenterMap;

    }
    /**
     * The key is 31*(31+t)+n, where t is 1 for type 3 and 2 for type 2 and n is the group number.
     * For example, type 3 group 1 gives 31*32+1 = 993, and type 2 group 1 gives 31*33+1 = 1024.
     */
    private static int createValue(MolAtom center) {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((center.getStereoGroupType() == 3) ? 1 : 2);
        result = prime * result + center.getStereoGroupNumber();
        return result;
    }
    

}

package beldetia.core.util.differ;

import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.List;

/**
 * Compares two R-group queries: the roots and the R-groups with their members, with the
 * structure differ.
 */
public class RgMoleculeDiffer extends MoleculeDiffer {

    private StructureDiffer structureDiffer;

    public RgMoleculeDiffer() {
    }

    public RgMoleculeDiffer(RgMoleculeDiffer prototype) {
        super(prototype);
        if (prototype != null) {
            structureDiffer = prototype.structureDiffer;
        }
    }

    public void setStructureDiffer(StructureDiffer structureDiffer) {
        this.structureDiffer = structureDiffer;
    }

    @Override
    protected boolean collect(MoleculeGraph mg1, MoleculeGraph mg2, List<DifferenceObject> result, boolean stopFirst) {
        RgMolecule r1 = (RgMolecule) mg1;
        RgMolecule r2 = (RgMolecule) mg2;
        if (addDifference(result, "root", structureDiffer.diffStopFirst(r1.getRoot(), r2.getRoot())) && stopFirst) {
            return true;
        }
        if (add(result, r1, r2, DifferUtils.compare("R-group count", r1.getRgroupCount(), r2.getRgroupCount()))) {
            return true;
        }
        for (int i = 0; i < r1.getRgroupCount(); i++) {
            if (add(result, r1, r2, DifferUtils.compare("R-group " + i + " id", r1.getRgroupId(i), r2.getRgroupId(i))) && stopFirst) {
                return true;
            }
            int n = r1.getRgroupMemberCount(i);
            if (add(result, r1, r2, DifferUtils.compare("R-group " + i + " member count", n, r2.getRgroupMemberCount(i)))) {
                if (stopFirst) {
                    return true;
                }
                continue;
            }
            for (int k = 0; k < n; k++) {
                if (addDifference(result, "R-group " + i + " member " + k,
                        structureDiffer.diffStopFirst(r1.getRgroupMember(i, k), r2.getRgroupMember(i, k))) && stopFirst) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean addDifference(List<DifferenceObject> result, String where, DifferenceObject d) {
        return d != null && add(result, d.getFirst(), d.getSecond(), where + " " + d.getDescription());
    }
}

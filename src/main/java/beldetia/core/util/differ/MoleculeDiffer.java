package beldetia.core.util.differ;

import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.List;

/**
 * Compares two molecules: the graphs, then the S-groups in order.
 */
public class MoleculeDiffer extends MoleculeGraphDiffer {

    public MoleculeDiffer() {
    }

    public MoleculeDiffer(MoleculeDiffer prototype) {
        super(prototype);
    }

    @Override
    protected boolean collect(MoleculeGraph mg1, MoleculeGraph mg2, List<DifferenceObject> result, boolean stopFirst) {
        if (super.collect(mg1, mg2, result, stopFirst)) {
            return true;
        }
        if (!(mg1 instanceof Molecule) || !(mg2 instanceof Molecule)) {
            return false;
        }
        Molecule m1 = (Molecule) mg1;
        Molecule m2 = (Molecule) mg2;
        if (add(result, m1, m2, DifferUtils.compare("S-group count", m1.getSgroupCount(), m2.getSgroupCount()))) {
            return true;
        }
        for (int i = 0; i < m1.getSgroupCount(); i++) {
            if (add(result, m1.getSgroup(i), m2.getSgroup(i),
                    prefix("S-group " + i, sgroupDiffer.diff(m1.getSgroup(i), m2.getSgroup(i)))) && stopFirst) {
                return true;
            }
        }
        return false;
    }
}

package beldetia.core.util.differ;

import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;

import java.util.List;

/**
 * Compares two reactions component by component (reactants, products, agents) with the
 * structure differ.
 */
public class RxnMoleculeDiffer extends MoleculeDiffer {

    private static final String[] ROLES = {"reactant", "product", "agent"};

    private StructureDiffer structureDiffer;

    public RxnMoleculeDiffer() {
    }

    public RxnMoleculeDiffer(RxnMoleculeDiffer prototype) {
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
        RxnMolecule r1 = (RxnMolecule) mg1;
        RxnMolecule r2 = (RxnMolecule) mg2;
        for (int role = 0; role < ROLES.length; role++) {
            int n = r1.getComponentCount(role);
            if (add(result, r1, r2, DifferUtils.compare(ROLES[role] + " count", n, r2.getComponentCount(role)))) {
                return true;
            }
            for (int i = 0; i < n; i++) {
                DifferenceObject d = structureDiffer.diffStopFirst(r1.getComponent(role, i), r2.getComponent(role, i));
                if (d != null) {
                    add(result, d.getFirst(), d.getSecond(), ROLES[role] + " " + i + " " + d.getDescription());
                    if (stopFirst) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

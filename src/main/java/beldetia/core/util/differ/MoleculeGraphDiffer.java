package beldetia.core.util.differ;

import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Compares two molecule graphs atom by atom and bond by bond, in index order.
 */
public class MoleculeGraphDiffer implements Differ {

    protected AtomDiffer atomDiffer = new AtomDiffer();
    protected BondDiffer bondDiffer = new BondDiffer();
    protected SgroupDiffer sgroupDiffer = new BasicSgroupDiffer();
    protected MDocumentDiffer documentDiffer = new MDocumentDiffer();

    public MoleculeGraphDiffer() {
    }

    /**
     * Creates a differ with the settings of the prototype.
     * @param prototype the prototype, may be null
     */
    public MoleculeGraphDiffer(MoleculeGraphDiffer prototype) {
        if (prototype != null) {
            atomDiffer = prototype.atomDiffer;
            bondDiffer = prototype.bondDiffer;
            sgroupDiffer = prototype.sgroupDiffer;
            documentDiffer = prototype.documentDiffer;
        }
    }

    public void setAtomDiffer(AtomDiffer atomDiffer) {
        this.atomDiffer = atomDiffer;
    }

    public void setBondDiffer(BondDiffer bondDiffer) {
        this.bondDiffer = bondDiffer;
    }

    public void setSgroupDiffer(SgroupDiffer sgroupDiffer) {
        this.sgroupDiffer = sgroupDiffer;
    }

    public void setMDocumentDiffer(MDocumentDiffer documentDiffer) {
        this.documentDiffer = documentDiffer;
    }

    @Override
    public Collection<DifferenceObject> diff(MoleculeGraph mg1, MoleculeGraph mg2) {
        List<DifferenceObject> result = new ArrayList<>();
        collect(mg1, mg2, result, false);
        return result.isEmpty() ? null : result;
    }

    @Override
    public DifferenceObject diffStopFirst(MoleculeGraph mg1, MoleculeGraph mg2) {
        List<DifferenceObject> result = new ArrayList<>(1);
        collect(mg1, mg2, result, true);
        return result.isEmpty() ? null : result.get(0);
    }

    @Override
    public boolean equals(MoleculeGraph mg1, MoleculeGraph mg2) {
        return diffStopFirst(mg1, mg2) == null;
    }

    /**
     * Collects the differences of the two structures.
     * @param stopFirst if true, stops after the first difference
     * @return true if the search should stop
     */
    protected boolean collect(MoleculeGraph mg1, MoleculeGraph mg2, List<DifferenceObject> result, boolean stopFirst) {
        if (add(result, mg1, mg2, DifferUtils.compare("dimension", mg1.getDim(), mg2.getDim())) && stopFirst) {
            return true;
        }
        if (add(result, mg1, mg2, DifferUtils.compare("atom count", mg1.getAtomCount(), mg2.getAtomCount()))) {
            return true;
        }
        for (int i = 0; i < mg1.getAtomCount(); i++) {
            if (add(result, mg1.getAtom(i), mg2.getAtom(i), prefix("atom " + i, atomDiffer.diff(mg1.getAtom(i), mg2.getAtom(i)))) && stopFirst) {
                return true;
            }
        }
        if (add(result, mg1, mg2, DifferUtils.compare("bond count", mg1.getBondCount(), mg2.getBondCount()))) {
            return true;
        }
        for (int i = 0; i < mg1.getBondCount(); i++) {
            if (add(result, mg1.getBond(i), mg2.getBond(i),
                    prefix("bond " + i, bondDiffer.diff(mg1, mg1.getBond(i), mg2, mg2.getBond(i)))) && stopFirst) {
                return true;
            }
        }
        return add(result, mg1.getDocument(), mg2.getDocument(), documentDiffer.diff(mg1.getDocument(), mg2.getDocument())) && stopFirst;
    }

    /**
     * Adds a difference if the description is not null.
     * @return true if a difference was added
     */
    protected static boolean add(List<DifferenceObject> result, Object o1, Object o2, String description) {
        if (description == null) {
            return false;
        }
        result.add(new SimpleDifference(o1, o2, description));
        return true;
    }

    protected static String prefix(String p, String description) {
        return description == null ? null : p + " " + description;
    }
}

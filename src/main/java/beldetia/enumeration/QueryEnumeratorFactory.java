package beldetia.enumeration;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Creates the enumerators of query features. Feature bits: 2 tautomers, 0x4044 ambiguous
 * aromaticity (see {@link AmbiguousAromaticEnumerator#setFeatures(int)}), 0x1c0 vague bonds
 * (see {@link VagueBondEnumerator}).
 */
public class QueryEnumeratorFactory {

    private final int features;

    private String licenseEnvironment = "";

    public QueryEnumeratorFactory(int features) {
        this.features = features;
    }

    public void setLicenseEnvironment(String env) {
        this.licenseEnvironment = env;
    }

    /**
     * Creates an enumerator of all combinations of the enumerated features of the molecule.
     */
    public QueryMolEnumerator createEnumerator(Molecule mol) {
        QueryCombinationEnumerator ce = new QueryCombinationEnumerator();
        ce.setFactory(this);
        ce.setFeatures(features);
        ce.setLicenseEnvironment(licenseEnvironment);
        ce.setMol(mol);
        return ce;
    }

    /**
     * Returns a new enumerator of the first feature that is not enumerated yet by one of the given
     * enumerators and that has something to enumerate in the molecule, or null.
     *
     * @param mol the molecule
     * @param used the enumerators already applied, may be null
     * @param featuresP the feature bits
     * @param markushSearch whether the enumeration serves a Markush search
     * @param licenseEnvironmentP the licence environment of the new enumerator
     */
    public QueryMolEnumerator getFirstEnumeratorClone(Molecule mol, Stack<QueryMolEnumerator> used, int featuresP,
            boolean markushSearch, String licenseEnvironmentP) {
        for (QueryMolEnumerator prototype : getPrototypes(featuresP)) {
            if (used != null && used.stream().anyMatch(e -> e.getClass() == prototype.getClass())) {
                continue;
            }
            prototype.setFeatures(featuresP);
            prototype.setMarkushSearch(markushSearch);
            prototype.setLicenseEnvironment(licenseEnvironmentP);
            prototype.setMol(mol);
            if (prototype.hasMoreElements()) {
                return prototype;
            }
        }
        return null;
    }

    private static List<QueryMolEnumerator> getPrototypes(int features) {
        List<QueryMolEnumerator> result = new ArrayList<>();
        if ((features & 2) != 0) {
            result.add(new TautomerEnumerator());
        }
        if ((features & 0x4044) != 0) {
            result.add(new AmbiguousAromaticEnumerator());
        }
        if ((features & 0x1c0) != 0) {
            result.add(new VagueBondEnumerator());
        }
        return result;
    }
}

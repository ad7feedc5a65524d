/*
 * Works out each atom's hybridization state on the molecule given through setInputMolecule and
 * reports the results as state names or as atom index lists. run must be called first because it
 * performs the calculation on that molecule. The "all" type then gives one state name per atom in
 * atom order, and any other type gives the indices of the atoms whose state name matches it,
 * ignoring case.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class HybridizationFunction extends CalculatorPlugin {

    private Molecule inputMolecule;


    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.inputMolecule = mol;
    }

    public boolean run() throws PluginException {
        if (this.inputMolecule != null) {
            this.inputMolecule.calcHybridization();
            return true;
        }
        // Thrown when setInputMolecule was never called or was given null.
        throw new PluginException("Input molecule is null or not set.");
    }

    public Object getResult(Object type, int index) throws PluginException {
        String typestr = type.toString();
        if (typestr.equalsIgnoreCase("all")) {
            // One entry per atom in atom order, and an unmapped state code shows as "unknown".
            return this.inputMolecule.atoms()
                                    .stream()
                                    .map(HybridizationFunction::hybridizationState)
                                    .toArray(String[]::new);
        }
        // For example, type "sp2" returns the molecule indices of all atoms whose state code is 3,
        // or an empty array if there are none.
        return this.inputMolecule.atoms()
                                 .stream()
                                 .filter(atom -> typestr.equalsIgnoreCase(hybridizationState(atom)))
                                 .mapToInt(this.inputMolecule::indexOf)
                                 .toArray();
    }

    public Object[] getResultTypes() {
        return new String[]{"all", "s", "sp", "sp2", "sp3"};
    }

    public int getResultDomain() {
        return 2;
    }

    public String getProductName() {
        return "Structural Calculations";
    }

    /**
     * Maps state codes 1 to 4 to "s", "sp", "sp2" and "sp3"; any other code gives "unknown", which
     * no result type except "all" reports.
     */
    private static String hybridizationState(MolAtom atom) {
        switch (atom.getHybridizationState()) {
            case 1:
                return "s";
            case 2:
                return "sp";
            case 3:
                return "sp2";
            case 4:
                return "sp3";
        }
        return "unknown";
    }
}

/*
 * Computes a molecule's refractivity and per-atom refractivity increments through a Refractivity
 * calculator and reports them through the calculator-plugin result protocol. After standardize and
 * checkMolecule, setInputMolecule hands the molecule to the calculator, run computes the atomic
 * values, and the getters read them back: the whole-molecule value as a single result, and
 * increments as one result per atom. The "type" parameter selects which results are reported, and
 * the "inch" flag decides whether hydrogen shares appear beside atom increments. getResultMolecule
 * writes these results onto the display molecule and keeps a clone that later hydrogen lookups
 * read.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.Refractivity;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Properties;
import java.util.StringTokenizer;

@PublicApi
public class RefractivityPlugin extends CalculatorPlugin {

    /**
     * Allowed tokens for the "type" parameter; setParameters checks each requested token against
     * this list.
     */
    private static final String[] TYPE_RANGE = {"refractivity", "increments", "inch"};

    /**
     * Result types to report, in request order; it stays the single whole-molecule value when
     * setParameters is never called.
     */
    private Object[] types = new Object[] {"refractivity"};

    private Refractivity refractivity = null;

    private boolean inch = false; // require calculation of hydrogen contributions

    /**
     * Assigned only by storeResultMolecule, so it holds the clone from the most recent
     * getResultMolecule call; getParentHeavyAtom reads hydrogens and their bonds from it.
     */
    private Molecule om; // output molecule

    public RefractivityPlugin() {
        refractivity = new Refractivity();
    }

    public String getProductName() {
        return "Refractivity Plugin";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        String chtypes = params.getProperty("type");
        if (chtypes == null) {
            chtypes = "refractivity";
        }
        // Lowercasing lets "Refractivity,Increments" match TYPE_RANGE and the lowercase
        // comparisons in getResult; types is sized to the token count, so no null slots remain.
        chtypes = chtypes.toLowerCase();
        StringTokenizer st = new StringTokenizer(chtypes, ",");
        types = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            String token = st.nextToken().toLowerCase();
            checkType(token, TYPE_RANGE);
            types[i++] = token;
        }
        // Either key turns on hydrogen shares; any other value, including absence, leaves it
        // false.
        inch = "true".equalsIgnoreCase(params.getProperty("inch")) || "true".equalsIgnoreCase(params.getProperty("implh"));

        String pr = params.getProperty("precision");
        setDoublePrecision(pr);
    }

    @Override
    public void checkMolecule(final Molecule mol) throws PluginException {
        super.checkMolecule(mol);
        if (mol.isReaction()) {
            throw new PluginException("Calculation is not defined for reactions.");
        }
        if (isRgrouped(mol)) {
            throw new PluginException("Calculation is not defined for molecules with R-groups.");
        }
    }

    protected void setInputMolecule(final Molecule mol) throws PluginException {
        refractivity.setMolecule(mol);
    }

    public boolean run() throws PluginException {
        checkLicense();
        refractivity.calcAtomicRefrac();
        return !refractivity.getCriticalErrorFlag();
    }

    @Override
    public String getErrorMessage() {
        if (refractivity.getCriticalErrorFlag()) {
            return "Inconsistent molecular structure.";
        }
        return "";
    }

    public double getRefractivity() {
        return refractivity.getRefractivity();
    }

    public double getRefractivityIncrement(int index) {
        // Maps the caller's index to the calculator's atom index; -1 means the atom has no
        // counterpart, which is reported as NaN.
        index = getAtomIndex(index);
        if (index == -1) {
            return Double.NaN;
        }
        int omolAtCount = refractivity.getMolecule().getAtomCount();
        // Indices at or beyond the calculator molecule's atom count belong to hydrogens present
        // only in the result molecule, so the value reported is the hydrogen share of the heavy
        // atom each is bonded to.
        if (index >= omolAtCount) {
            getParentHeavyAtom(index);
            return getRefractivityHIncrement(getParentHeavyAtom(index));
        }
        // Slot 1 of the increment array holds the atom's own increment, and slot 2 holds the
        // contribution of its hydrogens.
        return refractivity.getAtomRefracIncrement(index)[1];
    }

    /**
     * Takes the first bond of the hydrogen in the stored result molecule and returns the index of
     * the atom at its other end.
     */
    private int getParentHeavyAtom(int Hindex) { // search for H parent
        MolAtom hydrogen = om.getAtom(Hindex);
        MolAtom heavy = hydrogen.getBond(0).getOtherAtom(hydrogen);
        return om.indexOf(heavy);
    }

    public double getRefractivityHIncrement(int index) {
        index = getAtomIndex(index);
        if (index == -1) {
            return Double.NaN;
        }
        return refractivity.getAtomRefracIncrement(index)[2];
    }

    public Object[] getResultTypes() {
        return types;
    }

    public String getTypeString(final Object type) {
        final String typestr = type.toString();
        if (typestr.equalsIgnoreCase("refractivity")) {
            return "Refractivity";
        }
        return typestr;
    }

    /**
     * Domain 2 marks the single whole-molecule value and domain 1 marks per-atom values;
     * getResultMolecule stores the first as a molecule property and the second as atom labels.
     */
    public int getResultDomain(final Object type) {
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("refractivity")) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getResultCount(final Object type) {
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("refractivity")) {
            return 1;
        }
        return getAtomCount();
    }

    public Object getResult(final Object type, int index) throws PluginException {
        final String typestr = type.toString().toLowerCase();
        if (typestr.equals("refractivity")) {
            return getRefractivity();
        } else if (typestr.equals("increments")) {
            return getRefractivityIncrement(index);
        } else if (typestr.equals("inch") || typestr.equals("implh")) {
            return getRefractivityHIncrement(index);
        }
        throw new PluginException("Unknown type: " + typestr);
    }

    public String getResultAsString(final Object type, int index, final Object result) throws PluginException {
        final String typestr = type.toString().toLowerCase();
        if (typestr.equalsIgnoreCase("increments")) {
            index = getAtomIndex(index);
            if (index == -1) {
                return "";
            }
            double[] x = refractivity.getAtomRefracIncrement(index);
            // When hydrogen display is on and the hydrogen share is nonzero and defined, the label
            // combines both slots, so an increment of 3.1 with a hydrogen share of 1.2 reads "3.1
            // (1.2)" before precision formatting; otherwise only the atom increment is shown.
            if (inch && x[2] != 0.0 && !Double.isNaN(x[2])) {
                return format(x[1]) + " (" + format(x[2]) + ")";
            } else {
                return format(x[1]);
            }
        }
        if (result instanceof Double) {
            double x = (Double) result;
            // Zero or NaN hydrogen shares become blank labels, while the same values for other
            // types are still formatted.
            if (x == 0.0 || Double.isNaN(x)) {
                if (typestr.equalsIgnoreCase("inch") || typestr.equals("implh")) {
                    return "";
                }
            }
            return format(x);
        }
        throw new PluginException("Result is not a Double object: " + result);
    }

    public Molecule getResultMolecule() throws PluginException {
        Molecule mol = getDisplayMolecule();

        for (int t = 0; t < types.length; t++) {
            Object type = types[t];

            if (getResultDomain(type) == 1) {
                // The atom count is read before explicit hydrogens are restored, so the loop
                // covers only atoms already present in the display molecule.
                final int atomCount = mol.getAtomCount();

                if (keepHydrogens) {
                    restoreExplicitHydrogens(mol);
                }
                for (int i = atomCount - 1; i >= 0; i--) {
                    final Object result = getResult(type, i);
                    final String label = getResultAsString(type, i, result);
                    // Each label goes to its atom together with the hydrogen share from slot 2 of
                    // the increment array.
                    arrangeHydrogenIncerments(mol, i, label, refractivity.getAtomRefracIncrement(i)[2]);
                }
            } else {
                final Object result = getResult(type, 0);
                mol.setProperty(type.toString(), getResultAsString(type, 0, result));
            }
        }
        // Later lookups of hydrogen indices resolve against the clone kept here.
        storeResultMolecule(mol);
        return mol;
    }

    @Override
    public void standardize(Molecule mol) {
        mol.ungroupSgroups();
        // Explicit hydrogens are made implicit before the base standardization runs.
        Hydrogenize.convertExplicitHToImplicit(mol, 49151);
        CleanUtil.setCTWigglyBond(mol);
        super.standardize(mol);
    }

    private void storeResultMolecule(Molecule mol) {
        om = mol.cloneMoleculeWithDocument();
    }
}

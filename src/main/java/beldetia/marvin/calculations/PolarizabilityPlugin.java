/*
 * Computes atomic, molecular and principal-tensor polarizabilities along one of two paths, chosen
 * by geom3D or tensorTypes. The 3D path uses a TholePolarizability tensor. The other path uses
 * only AtomPolarizability plus a structure consistency check. setInputMolecule, run and
 * getErrorMessage all branch on the same two flags, so parameters must be set before a molecule is
 * supplied. Atomic results are per atom through getAtomIndex; molecular and tensor components are
 * whole-molecule values. getResultMolecule writes atom labels and molecule properties for every
 * configured type.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.AtomPolarizability;
import beldetia.calculations.CriticalErrorCalculation;
import beldetia.calculations.MolPolarizability;
import beldetia.calculations.TholePolarizability;
import beldetia.calculator.CalculatorTag;
import beldetia.common.util.EnumTools;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

@PublicApi
public class PolarizabilityPlugin extends MajorMicrospeciesAccessorPlugin
{
	private TholePolarizability tpol = null;
    private AtomPolarizability atomPolarizability = null;
	private boolean geom3D = false;
	private boolean tensorTypes = false;

	private static final String TYPE_RANGE[] = {"molecular", "atomic",
												"a(xx)", "a(yy)", "a(zz)"
	};
	/**
	 * Default result types when neither type nor thole is given.
	 */
	private Object[] types = {"atomic", "molecular"};
	private boolean criticalError = false;

	@Override
	public boolean isLicensed() {
		return LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment);
	}
	
	public String getProductName() {
		return "Charge Plugin Group";
	}

	public void setParameters(Properties params) throws PluginException {
		super.setParameters(params);
		
		// Either spelling of the key is read, and its value is compared case-insensitively with
		// "true".
		geom3D = "true".equalsIgnoreCase(params.getProperty("geom3D")) || "true".equalsIgnoreCase(params.getProperty("geom3d"));

		String chtypes = params.getProperty("type");
		// thole=true replaces any type parameter with molecular plus the three tensor components,
		// and forces geom3D on.
		if (params.getProperty("thole") != null) {
			if (params.getProperty("thole").equalsIgnoreCase("true")) {
				chtypes = "molecular,a(xx),a(yy),a(zz)";
				geom3D = true;
			}
		}
		if (chtypes != null) {
			StringTokenizer st = new StringTokenizer(chtypes, ",");
			types = new Object[st.countTokens()];
			// The flag is recomputed on each parse. It becomes true when any token starts with
			// "a(": for example, "atomic,a(zz)" sets it, while "atomic,molecular" leaves it false.
			tensorTypes = false;
			for (int i = 0; st.hasMoreTokens();) {
				// Tokens are lowercased before checkType but are not trimmed.
				String t = st.nextToken().toLowerCase();
				checkType(t, TYPE_RANGE);
				types[i++] = t;
				tensorTypes |= t.startsWith("a(");
			}
		}
		String pr = params.getProperty("precision");
		setDoublePrecision(pr);
	}

	public void setGeom3D(boolean geom3D) {
		this.geom3D = geom3D;
	}

	@Override
	public void checkMolecule(Molecule mol) throws PluginException {
		super.checkMolecule(mol);
		if (isRgrouped(mol)) {
			throw new PluginException(
					"Calculation result is not defined for molecules with R-groups.");
		}
	}

	protected void setInputMolecule(Molecule mol) throws PluginException {
		// The atomic calculator is prepared for each molecule; the 3D tensor when geom3D is set or a
		// tensor component is requested.
		if (geom3D || tensorTypes) {
			// The tensor calculator is created once and reused for later molecules.
			if (tpol == null) {
				tpol = new TholePolarizability();
			}
			tpol.setMolecule(mol);
			// The atomic calculator is rebuilt for every molecule on both paths.
			atomPolarizability = new AtomPolarizability(mol);
		} else {
			atomPolarizability = new AtomPolarizability(mol);
		}
	}

	public boolean run() throws PluginException {
		checkLicense();
		if (geom3D || tensorTypes) {
			tpol.calcPolTensor();
			return !tpol.getCriticalErrorFlag();
		} else {
			// On the non-3D path, only the structure check runs here. Its outcome is kept so
			// getErrorMessage can report it.
			criticalError = CriticalErrorCalculation.calculate(atomPolarizability.getMolecule());
			return !criticalError;
		}
	}

	public String getErrorMessage() {
		if (geom3D || tensorTypes) {
			if (tpol.getCriticalErrorFlag()) {
				return "Inconsistent molecular structure.";
			}
		} else {
			if (criticalError) {
				return "Inconsistent molecular structure.";
			}
		}
		return "";
	}

	public double getPolarizability(int index) {
		index = getAtomIndex(index);
		if (index == -1) {
			return Double.NaN;
		}
		return atomPolarizability.calculate(index);
	}
	
	public double getHPolarizability(int index){
		index = getAtomIndex(index);
		if (index == -1) {
			return Double.NaN;
		}
		Molecule mol=atomPolarizability.getMolecule();
		int hcount=mol.getAtom(index).getImplicitHcount();
		if(hcount==0)
			return 0;
		// Evaluates the calculator at an index equal to the atom count and multiplies the result
		// by the implicit hydrogen count; for example, 3 hydrogens give 3 × that value.
		return hcount*atomPolarizability.calculate(mol.getAtomCount()); 
	}

	public double getMolPolarizability(){
		// This branches on geom3D only. When tensor types are requested without geom3D, the
		// molecular value is summed from the atomic calculator.
		return geom3D?
		tpol.getAveragePolComp():
		MolPolarizability.calculate(atomPolarizability).doubleValue();
	}

	public double getAveragePolarizabilityComponent() {
		return tpol.getAveragePolComp();
	}

	public double[] getPrincipalPolarizabilityComponents() {
		return tpol.getPrincipalPolComp();
	}

    /**
     * Returns the result types applicable to molecules.
     */
    public Object[] getResultTypes() {
        return types;
    }

	/**
	 * Returns 1 (atom domain) in case of type=="atomic",
	 * 2 (whole molecule) otherwise.
	 */
	public int getResultDomain(Object type) {
		String typestr = type.toString().toLowerCase();
		// Only "atomic" is an atom-domain type; molecular and the a(..) components are
		// whole-molecule values.
		return typestr.equals("atomic") ? 1 : 2;
	}

    /**
     * Returns the number of atoms for type of "atomic", 1 otherwise.
     */
    public int getResultCount(Object type) {
		String typestr = type.toString().toLowerCase();
		return typestr.equals("atomic") ? getAtomCount() : 1;
    }

    /**
     * Returns the selected type of polarizability, for atomic types at the
     * selected atom of the processed molecule.
     */
    public Object getResult( Object type, int index ) throws PluginException {
		String typestr = type.toString().toLowerCase();

        if (typestr.equals("atomic")) {
            return getPolarizability(index);
        }
        // "implh" is not in TYPE_RANGE, so it is reached only when getResult is called directly
        // with that type.
        if (typestr.equals("implh")) {
            return getHPolarizability(index);
        }
        if(typestr.equals("molecular")) {
            return getMolPolarizability();
        }
        if(typestr.equals("a(xx)")) {
            // The principal components need the 3D calculator, which exists when geom3D is set or a
            // tensor component is requested.
            return getPrincipalPolarizabilityComponents()[0];
        }
        if(typestr.equals("a(yy)")) {
            return getPrincipalPolarizabilityComponents()[1];
        }
        if(typestr.equals("a(zz)")) {
            return getPrincipalPolarizabilityComponents()[2];
        }
        throw new PluginException( "Invalid type: " + typestr);
    }

	public String getResultAsString( Object type, int index, Object result)
		throws PluginException {
		if( !( result instanceof Double))
		{
			throw new PluginException( "Result is not a Double object: " + result);
		}

		double x = ((Double)result).doubleValue();
		return format(x);
	}

	public Molecule getResultMolecule() throws PluginException {
		Molecule mol = getDisplayMolecule();

		for (int t = 0; t < types.length; t++) {
			Object type = types[t];

			// Later atom-domain types overwrite earlier labels on the same atom. Whole-molecule
			// results are stored as molecule properties keyed by the type name, for example
			// "a(xx)".
			if (getResultDomain(type) == 1) { //atom
				for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
					Object result = getResult(type, i);
					String label = getResultAsString(type, i, result);

					mol.getAtom(i).setExtraLabel(label);
				}
			}
			else {
				Object result = getResult(type, 0);

				mol.setProperty(type.toString(), getResultAsString(type, 0, result));
			}
		}
		return mol;
	}

	@Override
	public Set<CalculatorTag> tags() {
		// The 3D tag is added only when geom3D is set, not for tensorTypes alone.
		return geom3D ?
			EnumTools.setOf(CalculatorTag.POLARIZABILITY, CalculatorTag.POLARIZABILITY_GEOM3D) :
			CalculatorTag.POLARIZABILITY.asSet();
	}
}

/*
 * Computes sigma or pi orbital electronegativity per atom by delegating to a Charge calculator.
 * setParameters fixes the result types, the resonance choice and the output precision. run
 * calculates either major-resonance charges or plain charges on the molecule given to
 * setInputMolecule, and reports success through the critical-error flag. Per-atom results go
 * through getAtomIndex and become NaN when an atom has no counterpart. getResultMolecule writes
 * the formatted values of the first type as atom labels.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.Charge;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Plugin working with OrbitalElectronegativity calculator.
 * Plugin parameters:
 * <ul>
 * <li><code>type = sigma|pi</code>
 * Type of electronegativity to calculate (default: sigma).</li>
 * <li><code>resonance = true|false</code>
 * If set to true, the plugin calculates charges on the major
 * resonance structure; otherwise, uses the input structure (default: false).</li>
 * <li><code>precision = String</code>
 * Floating point value precision string in the form '#.###', '#0.###'...</li>
 * </ul>
*/
@PublicApi
public class OrbitalElectronegativityPlugin extends MajorMicrospeciesAccessorPlugin {

    private static final String TYPE_RANGE[] = {"sigma", "pi"};

	private Charge oen = null;
	/**
	 * Default result type when the type parameter is absent.
	 */
	private Object[] types = {"sigma"};
	private boolean resonance = false;

    public OrbitalElectronegativityPlugin() {
		oen = new Charge();
	}

	@Override
	public boolean isLicensed() {
		return LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment);
	}
	
	public String getProductName() {
		return "Charge Plugin Group";
	}

    public void setParameters(Properties params) throws PluginException {
    	super.setParameters(params);

        String chtypes = params.getProperty("type");
        if (chtypes != null) {
            StringTokenizer st = new StringTokenizer(chtypes, ",");
            types = new Object[st.countTokens()];
            // The loop index advances in the body. types is sized by countTokens, so each
            // validated token fills exactly one slot.
            for (int i = 0; st.hasMoreTokens();) {
				String t = st.nextToken();
				t = removeWhitespace(t);
                checkType(t, TYPE_RANGE);
                types[i++] = t;
            }
        }
        // Only a case-insensitive "true" enables resonance. A missing or other value disables it,
        // overriding an earlier setTakeResonantStructures call.
        resonance = "true".equalsIgnoreCase(params.getProperty("resonance"));
		String pr = params.getProperty("precision");
		setDoublePrecision(pr);
    }

	public void setTakeResonantStructures(boolean resonance) {
		this.resonance = resonance;
	}
    
    protected void setInputMolecule( Molecule mol) throws PluginException {
		oen.setMolecule( mol);
    }

	public boolean run() throws PluginException {
		checkLicense();
		if (resonance) {
			oen.calcMajorResonanceCharge();
		}
		else {
			oen.calcCharges();
		}
		// Success is the negation of the calculator's critical-error flag, the same flag that
		// getErrorMessage reads.
		return ! oen.getCriticalErrorFlag();
	}

	public String getErrorMessage() {
	   if (oen.getCriticalErrorFlag()) {
		   return "Inconsistent molecular structure.";
	   }
	   return "";
	}

	public double getSigmaOEN(int index) {
		// Maps the requested index into the calculator's atom numbering. A result of -1 means
		// there is no counterpart, so the method returns NaN instead of querying Charge.
		index = getAtomIndex(index);
		if (index == -1) {
			return Double.NaN;
		}
		return oen.getSigmaOEN(index);
	}

	public double getPiOEN(int index) {
		index = getAtomIndex(index);
		if (index == -1) {
			return Double.NaN;
		}
		return oen.getPiOEN(index);
	}

    /**
     * Returns the result types applicable to molecules.
     */
    public Object[] getResultTypes() {
        return types;
    }

    /**
     * Returns 1 (atom domain).
     */
    public int getResultDomain( Object type) {
        return 1;
    }

    /**
     * Returns the number of atoms.
     */
    public int getResultCount(Object type) {
		// The count is the same for both types, since both are per-atom values.
		return getAtomCount();
    }

	public String getTypeString( Object type) {
        // Lowercasing makes the match case-insensitive. An unrecognised type falls back to its own
        // text.
        String typestr = type.toString().toLowerCase();

        if (typestr.equals("sigma")) {
            return "Sigma orbital electronegativity";
        }
		if (typestr.equals("pi")) {
			return "Pi orbital electronegativity";
		}
		return type.toString();
    }

    /**
     * Returns the selected type of orbital electronegativity at the selected atom
     * of the processed molecule.
     */
    public Object getResult( Object type, int index ) throws PluginException {
        String typestr = type.toString().toLowerCase();

        if (typestr.equals("sigma")) {
            // The double is autoboxed to Double, which getResultAsString requires.
            return getSigmaOEN(index);
        }
		if (typestr.equals("pi")) {
			return getPiOEN(index);
		}
		throw new PluginException("Unknown type: " + type);
    }

	public String getResultAsString( Object type, int index, Object result)
		throws PluginException {
		if( !( result instanceof Double))
		{
			throw new PluginException( "Result is not a Double object: " + result);
		}

		double x = ((Double)result).doubleValue();
		// NaN becomes an empty string, so atoms without a counterpart get a blank label.
		String str = Double.isNaN(x) ? "" : format(x);
		index = getAtomIndex(index);
		return str;
	}

	public Molecule getResultMolecule() throws PluginException {
		Molecule mol = getDisplayMolecule();
        // Only the first configured type is drawn. With type "pi,sigma", the labels show pi
        // values.
        Object type = types[0];

		for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            Object result = getResult(type, i);
			String label = getResultAsString( type, i, result);
            mol.getAtom(i).setExtraLabel(label);
        }
		return mol;
	}
}

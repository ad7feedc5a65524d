/*
 * Wraps an HLB calculation as a plugin. setInputMolecule hands the molecule to one calculator, run
 * computes all four values in one pass and caches them, and the getters read that cache.
 * setParameters picks the single result type from the "method" property, and getResult,
 * getResultAsString and getResultMolecule then report that type. Calls must go molecule, then run,
 * then the getters. getResultMolecule also needs setParameters first, because types stays null
 * until a method is accepted.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.HLBCalculation;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.text.WordUtils;

/**
 * Marvin Plugin that calculates the
 * <ul>
 * <li>BeldeTia HLB
 * <li>Davies' HLB
 * <li>Griffin's HLB
 * <li>required HLB
 * </ul>
 * 
 * values of surfactant molecules. In general HLB values are used to describe the surfactant capacity of molecules and
 * the RHLB values are used for rating the amount of necessary surfactants to make a complex system stable.
 * 
 */
public class HlbPluginImpl extends CalculatorPlugin implements HlbPlugin {

     /**
      * Created once per plugin; it keeps the current molecule and the RHLB flag between runs.
      */
     private final HLBCalculation calculator;
    /**
     * Kept only so run can refuse to start before a molecule has been set.
     */
    private Molecule data = null;

    /**
     * Each Optional stays empty until run fills it, which lets the getters tell "not run yet"
     * apart from a computed value.
     */
    private Optional<Double> cxnHlbValue = Optional.empty();
    private Optional<Double> daviesHlbValue = Optional.empty();
    private Optional<Double> griffinHlbValue = Optional.empty();
    private Optional<Double> requiredHlbValue = Optional.empty();

    public HlbPluginImpl() {
        this.calculator = new HLBCalculation();
    }

    protected void setInputMolecule(final Molecule molecule) throws PluginException {
        this.data = molecule;
        this.calculator.setMolecule(molecule);
    }

    @Override
    public void setRHLB(final boolean calculateRHLB) {
        // The flag must be set before run, since run reads the required value only once;
        // getRequiredHlbValue later checks it through isRHLBValueCalculated.
        this.calculator.setRHLBvalueCalculationFlag(calculateRHLB);
    }

    @Override
    public boolean run() throws PluginException {
        checkLicense();
        if (this.data == null) {
            throw new PluginException("Input molecule is not set!");
        }

        this.calculator.calculateHLBValues();

        // Each run overwrites all four values together, so they always come from the same molecule
        // and settings.
        this.cxnHlbValue = Optional.of(this.calculator.getHLBValueCxn());
        this.daviesHlbValue = Optional.of(this.calculator.getDaviesHLBValue());
        this.griffinHlbValue = Optional.of(this.calculator.getGriffinHLBValue());
        this.requiredHlbValue = Optional.of(this.calculator.getRequiredHLBValue());

        // Problems surface only as exceptions, from the license check, the missing molecule or the
        // calculator.
        return true;
    }

    @Override
    public double getHlbValue() {
        // This checks the Davies value, but run() fills all four values together, so the check
        // guards the BeldeTia value too.
        if (this.daviesHlbValue.isEmpty()) {
            throw new IllegalStateException("HlbPlugin.run() method is not called!");
        }
        return this.cxnHlbValue.get();
    }

    @Override
    public double getDaviesHlbValue() {
        if (this.daviesHlbValue.isEmpty()) {
            throw new IllegalStateException("HlbPlugin.run() method is not called!");
        }
        return this.daviesHlbValue.get();
    }

    @Override
    public double getGriffinHlbValue() {
        if (this.griffinHlbValue.isEmpty()) {
            throw new IllegalStateException("HlbPlugin.run() method is not called!");
        }
        return this.griffinHlbValue.get();
    }

    @Override
    public double getRequiredHlbValue() {
        if (this.requiredHlbValue.isEmpty()) {
            throw new IllegalStateException("HlbPlugin.run() method is not called!");
        }
        // run caches a required value even when the flag was off, so this second check stops that
        // value from being returned.
        if (!this.calculator.isRHLBValueCalculated()) {
            throw new IllegalStateException("HlbPlugin.setRHLB(true) method is not called!");
        }
        return this.requiredHlbValue.get();
    }

 
    /**
     * contains matches these names exactly, so a method of "Davies" is rejected here even though
     * getResult accepts any case.
     */
    private static final List<String> TYPE_RANGE = Arrays.asList("beldetia", "davies", "griffin", "required");

    /**
     * Holds the one accepted method name; null until setParameters succeeds.
     */
    private Object[] types;
    
    @Override
    public void setParameters(final Properties params) throws PluginException {
        final Object method = params.getProperty("method");

        // A missing "method" property gives null, which is not in the list and so leads to the
        // invalid-method exception.
        if (TYPE_RANGE.contains(method)) {
            this.types = new Object[] {
                params.getProperty("method")
            };

            // Choosing "required" also switches on RHLB calculation, so the next run produces that
            // value.
            if ("required".equals(method.toString())) {
                this.calculator.setRHLBvalueCalculationFlag(true);
            }

            try {
                String precisionString = params.getProperty("precision");
                // With no precision given, two decimals are used; text that is not an integer
                // becomes a PluginException.
                if (precisionString == null){
                    setDoublePrecision(2);
                } else {
                    int precision = Integer.parseInt(params.getProperty("precision"));
                    setDoublePrecision(precision);
                }
                
            } catch (NumberFormatException e) {
                throw new PluginException("The 'precision' parameter must be a positive integer!");
            }

        } else {
            throw new PluginException("Invalid HLB method name!");
        }
    }
    
    // molecule domain
    public int getResultDomain() {
        return 2;
    }

    public Object[] getResultTypes() {
        return this.types;
    }
    
    public Object getResult(final Object type, final int index) throws PluginException {
        final String typestr = type.toString();
        // Optional.get throws NoSuchElementException if run has not filled the value yet.
        if (typestr.equalsIgnoreCase("beldetia")) {
            return this.cxnHlbValue.get();
        }
        if (typestr.equalsIgnoreCase("davies")) {
            return this.daviesHlbValue.get();
        }
        if (typestr.equalsIgnoreCase("griffin")) {
            return this.griffinHlbValue.get();
        }
        if (typestr.equalsIgnoreCase("required")) {
            return this.requiredHlbValue.get();
        }
        throw new PluginException("Invalid HLB method name: '" + typestr + "'!");
    }

    public String getResultAsString(final Object type, final int index, final Object result) throws PluginException {
        // Works only on the Double values that getResult returns; anything else fails the cast.
        return format(((Double) result).doubleValue());
    }

    public Molecule getResultMolecule() throws PluginException {
        final Molecule mol = getDisplayMolecule();
        for (final Object o : this.types) {
            // For example, the method "davies" is stored under the property name "Davies HLB".
            mol.setProperty(WordUtils.capitalize(o.toString()) + " HLB", getResultAsString(o, 0, getResult(o, 0)));
        }
        return mol;
    }

    public String getProductName() {
        return "Partitioning Plugin Group";
    }

    @Override
    public void standardize(Molecule m) {
		// Changes the molecule in place, in this order: expands S-groups, makes explicit hydrogens
		// implicit, standardizes ionic groups, rebuilds aromaticity, then marks bonds as wiggly.
		m.ungroupSgroups();
		Hydrogenize.convertExplicitHToImplicit(m, 49151);
		standardizeIonicGroups(m);
		m.dearomatize();
		m.aromatize(1);
		CleanUtil.setCTWigglyBond(m);
	}
}

/*
 * Computes pKa values for a molecule. The Builder collects settings, and the calculator
 * constructor copies them into final fields. calculate checks the license and validates the input,
 * then standardizes the molecule with implicit hydrogens, a single fragment and an optional
 * tautomer plugin. It runs an Ionizer on the standardized copy, and also runs a PKaLargeModel when
 * the large model is chosen and the Ionizer reports ion overflow. Acidic, basic and per-atom
 * values are read back per original atom through the standardizer's index mapping. A separate
 * static path (getTautomerDependentPKa) uses pKaTautomer, and getFormatter renders results as one
 * delimited row.
 */
package beldetia.calculations.pka;

import beldetia.calculator.Calculator;
import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorError;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputChecker;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.CalculatorTag;
import beldetia.calculator.Command;
import beldetia.calculator.Parameter;
import beldetia.calculator.TaggedCalculator;
import beldetia.common.util.EnumTools;
import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Calculator for pKa-values.
 */
public class PKaCalculator implements Calculator<Molecule, PKaResult>, Licensable {

    /**
     * Mutable settings holder with defaults. build copies every field into a new calculator, so
     * changing the builder afterwards does not affect calculators already built, although the
     * logger reference is shared.
     */
    @Parameter(description = "pKa Calculator")
    public static class Builder implements CalculatorBuilder<PKaCalculator> {

        /**
         * SMALL by default; LARGE makes setProperties switch the Ionizer's model type and enables
         * the large-model overflow path in isOverflowCalculation.
         */
        @Parameter(name = "model", shortName = "d", description = "calculation model")
        protected PKaModelType model = PKaModelType.SMALL;

        @Parameter(name = "mode", shortName = "m", description = "")
        protected PKaCalculationMode mode = PKaCalculationMode.MACRO;

        @Parameter(name = "prefix", shortName = "P", description = "")
        protected PKaPrefix prefix = PKaPrefix.STATIC;

        /**
         * Passed unchanged to both the Ionizer and, on overflow, the large model as the lower
         * bound for basic pKa values.
         */
        @Parameter(name = "min", shortName = "i", description = "min basic pKa")
        protected double basicpKaLowerLimit = -10.0;

        @Parameter(name = "max", shortName = "x", description = "max acidic pKa")
        protected double acidicpKaUpperLimit = 20;

        @Parameter(name = "temperature", shortName = "T", description = "temperature in Kelvin")
        protected double temperature = 298;

        @Parameter(name = "considertautomerization", shortName = "M",
                description = "consider tautomerization and resonance")
        protected boolean considerTautomerization = false;

        @Parameter(name = "correctionlibrary", shortName = "L", description = "correction library ID")
        protected String correctionLibrary = "";

        /**
         * Integer.MAX_VALUE means no cap. The formatter still shows at most 10 columns, and a type
         * of BASIC forces this to 0 in the calculator constructor.
         */
        @Parameter(name = "na", shortName = "a", description = "number of acidic pKa values displayed")
        protected int acidicResultCount = Integer.MAX_VALUE;

        @Parameter(name = "nb", shortName = "b", description = "number of basic pKa values displayed")
        protected int basicResultCount = Integer.MAX_VALUE;

        /**
         * Only affects which result counts the constructor keeps: ACIDIC zeroes the basic count,
         * BASIC zeroes the acidic count, PKA keeps both.
         */
        @Parameter(name = "type", shortName = "t", description = "")
        protected PKaCalculationType type = PKaCalculationType.PKA;

        // not a CalculatorParameter. Only configurable at Builder, not through String config
        protected int maxIons = 8;
        /**
         * May stay null; calculate checks for null before each log call.
         */
        protected CalculatorLogger logger;

        /**
         * Each call creates an independent calculator from the current builder state.
         */
        @Override
        public PKaCalculator build() {
            return new PKaCalculator(this);
        }

        public Builder setModel(PKaModelType model) {
            this.model = model;
            return this;
        }

        public Builder setMode(PKaCalculationMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setPrefix(PKaPrefix prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder setBasicpKaLowerLimit(double basicpKaLowerLimit) {
            this.basicpKaLowerLimit = basicpKaLowerLimit;
            return this;
        }

        public Builder setAcidicpKaUpperLimit(double acidicpKaUpperLimit) {
            this.acidicpKaUpperLimit = acidicpKaUpperLimit;
            return this;
        }

        public Builder setTemperature(double temperature) {
            this.temperature = temperature;
            return this;
        }

        public Builder setConsiderTautomerization(boolean considerTautomerization) {
            this.considerTautomerization = considerTautomerization;
            return this;
        }

        public Builder setCorrectionLibrary(String correctionLibrary) {
            this.correctionLibrary = correctionLibrary;
            return this;
        }

        public Builder setType(PKaCalculationType type) {
            this.type = type;
            return this;
        }

        /**
         * Forwarded to Ionizer.setMaxIons in setProperties.
         */
        public Builder setMaxIons(int maxIons) {
            this.maxIons = maxIons;
            return this;
        }

        @Override
        public Builder setLogger(CalculatorLogger logger) {
            this.logger = logger;
            return this;
        }

        public int getAcidicResultCount() {
            return acidicResultCount;
        }

        public Builder setAcidicResultCount(int acidicResultCount) {
            this.acidicResultCount = acidicResultCount;
            return this;
        }

        public int getBasicResultCount() {
            return basicResultCount;
        }

        public Builder setBasicResultCount(int basicResultCount) {
            this.basicResultCount = basicResultCount;
            return this;
        }

        public PKaModelType getModel() {
            return model;
        }

        public PKaCalculationMode getMode() {
            return mode;
        }

        public PKaPrefix getPrefix() {
            return prefix;
        }

        public double getBasicpKaLowerLimit() {
            return basicpKaLowerLimit;
        }

        public double getAcidicpKaUpperLimit() {
            return acidicpKaUpperLimit;
        }

        public double getTemperature() {
            return temperature;
        }

        public boolean isConsiderTautomerization() {
            return considerTautomerization;
        }

        public String getCorrectionLibrary() {
            return correctionLibrary;
        }

        public PKaCalculationType getType() {
            return type;
        }

        public int getMaxIons() {
            return maxIons;
        }

        public CalculatorLogger getLogger() {
            return logger;
        }
    }


    /**
     * The id is the type code handed to getpKaSet when collecting values: -1 for acidic, 1 for
     * basic, 0 for PKA.
     */
    public enum PKaCalculationType {
        @Parameter(name = "pka")
        PKA(0),
        @Parameter(name = "acidic")
        ACIDIC(-1),
        @Parameter(name = "basic")
        BASIC(1);

        final int id;

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }

        PKaCalculationType(int id) {
            this.id = id;
        }
    }

    /**
     * Selects whether setProperties enables the Ionizer's large model and whether overflow falls
     * back to PKaLargeModel.
     */
    public enum PKaModelType {
        @Parameter(name = "small", description = "optimized for at most 8 ionizable atoms")
        SMALL,
        @Parameter(name = "large", description = "optimized for a large number of ionizable atoms")
        LARGE;

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    public enum PKaCalculationMode {
        @Parameter(name = "micro")
        MICRO,
        @Parameter(name = "macro")
        MACRO;

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    /**
     * Translated in both setProperties methods to the integer prefix type, 1 for STATIC and 2 for
     * DYNAMIC.
     */
    public enum PKaPrefix {
        @Parameter(name = "static")
        STATIC,
        @Parameter(name = "dynamic")
        DYNAMIC;

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }


    /**
     * Immutable pair of a molecule and its distribution value.
     */
    public static final class MolWithDistribution {
        private final Molecule molecule;
        private final double distribution;

        public MolWithDistribution(Molecule molecule, double distribution) {
            this.molecule = molecule;
            this.distribution = distribution;
        }

        public Molecule getMolecule() {
            return molecule;
        }

        public double getDistribution() {
            return distribution;
        }
    }

    /**
     * Logged, not thrown, when a calculation finds neither acidic nor basic values.
     */
    private static final String NO_IONIZABLE_ATOMS_FOUND = "No ionizable atoms found.";

    /**
     * Default input checks plus the R-group and valence checks; check runs this list against every
     * molecule before calculation.
     */
    private static final List<CalculatorInputChecker> CHECK_LIST = CalculatorInputValidator.getDefaultCheckListWith(
            CalculatorInputValidator.BasicChecker.RGROUP,
            CalculatorInputValidator.BasicChecker.VALENCE);


    @Parameter(name = "model", shortName = "d", description = "calculation model")
    private final PKaModelType model;

    @Parameter(name = "mode", shortName = "m", description = "")
    private final PKaCalculationMode mode;

    @Parameter(name = "prefix", shortName = "P", description = "")
    private final PKaPrefix prefix;

    @Parameter(name = "min", shortName = "i", description = "min basic pKa")
    private final double basicpKaLowerLimit;

    @Parameter(name = "max", shortName = "x", description = "max acidic pKa")
    private final double acidicpKaUpperLimit;

    @Parameter(name = "temperature", shortName = "T", description = "temperature in Kelvin")
    private final double temperature;

    @Parameter(name = "considertautomerization", shortName = "M",
            description = "consider tautomerization and resonance")
    private final boolean considerTautomerization;

    @Parameter(name = "correctionlibrary", shortName = "L", description = "correction library ID")
    private final String correctionLibrary;

    @Parameter(name = "na", shortName = "a", description = "number of acidic pKa values displayed")
    private final int acidicResultCount;

    @Parameter(name = "nb", shortName = "b", description = "number of basic pKa values displayed")
    private final int basicResultCount;

    @Parameter(name = "type", shortName = "t", description = "")
    private final PKaCalculationType type;

    // not a CalculatorParameter. Only configurable at Builder, not through String config
    private final int maxIons;
    /**
     * Optional; when null, validation errors are only thrown and the no-ionizable-atoms case is
     * silent.
     */
    private final CalculatorLogger logger;

    // License
    private String licenseEnvironment = "";

    public PKaModelType getModel() {
        return model;
    }

    public PKaCalculationMode getMode() {
        return mode;
    }

    public PKaPrefix getPrefix() {
        return prefix;
    }

    public double getBasicpKaLowerLimit() {
        return basicpKaLowerLimit;
    }

    public double getAcidicpKaUpperLimit() {
        return acidicpKaUpperLimit;
    }

    public double getTemperature() {
        return temperature;
    }

    public boolean isConsiderTautomerization() {
        return considerTautomerization;
    }

    public String getCorrectionLibrary() {
        return correctionLibrary;
    }

    public int getAcidicResultCount() {
        return acidicResultCount;
    }

    public int getBasicResultCount() {
        return basicResultCount;
    }

    public PKaCalculationType getType() {
        return type;
    }

    /**
     * Copies builder settings, then reconciles the result counts with the calculation type so a
     * restricted type yields no values of the other kind.
     */
    PKaCalculator(Builder builder) {
        model = builder.model;
        mode = builder.mode;
        prefix = builder.prefix;
        basicpKaLowerLimit = builder.basicpKaLowerLimit;
        acidicpKaUpperLimit = builder.acidicpKaUpperLimit;
        temperature = builder.temperature;
        considerTautomerization = builder.considerTautomerization;
        correctionLibrary = builder.correctionLibrary;
        maxIons = builder.maxIons;
        type = builder.type;
        logger = builder.logger;
        // Handle invalid settings
        switch (type) {
            // With type ACIDIC the basic count becomes 0, so setBasicPKaList receives a limit of 0
            // and the formatter emits no bpKa columns.
            case ACIDIC:
                basicResultCount = 0;
                acidicResultCount = builder.acidicResultCount;
                break;
            case BASIC:
                basicResultCount = builder.basicResultCount;
                acidicResultCount = 0;
                break;
            default:
                basicResultCount = builder.basicResultCount;
                acidicResultCount = builder.acidicResultCount;
                break;
        }
    }

    /**
     * Reads the result counts of this calculator at each call, so header and rows always have the
     * same number of columns.
     */
    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter() {
            // Builds one row: acidic value columns, basic value columns, then an atoms column.
            // Null or non-PKaResult input gives an empty row.
            public CalculatorFormatter.FormattedResult convert(Object o) {
                if (o == null) {
                    return new CalculatorFormatter.FormattedResult("");
                } else if (o instanceof PKaResult) {
                    PKaResult pkaa = (PKaResult) o;
                    // Limits are capped at 10, so at most 10 acidic and 10 basic values are
                    // requested.
                    PKaResult.SinglePKaResult[] acidics = pkaa.getMacroPKaValues(PKaCalculationType.ACIDIC,
                            getAcidicLimit());
                    PKaResult.SinglePKaResult[] basics = pkaa.getMacroPKaValues(PKaCalculationType.BASIC,
                            getBasicLimit());

                    StringBuilder stringFormat = new StringBuilder();
                    // Always writes getAcidicLimit columns and pads missing values with a space.
                    // With a limit of 2 and one acidic value, the row starts with the value, a
                    // separator, a space and another separator.
                    for (int i = 0; i < getAcidicLimit(); ++i) {
                        stringFormat.append(i < acidics.length ? format(acidics[i].getValue()) : " ")
                                .append(CalculatorFormatter.separator);
                    }
                    for (int i = 0; i < getBasicLimit(); ++i) {
                        stringFormat.append(i < basics.length ? format(basics[i].getValue()) : " ")
                                .append(CalculatorFormatter.separator);
                    }
                    // Writes 1-based atom indices of the acidic values, then the basic ones,
                    // comma-separated. A comma follows the last acidic index only when basic
                    // indices come after, e.g. acidic atoms 2 and 5 plus basic atom 7 give
                    // "3,6,8".
                    for (int i = 0; i < acidics.length; ++i) {
                        stringFormat.append((acidics[i].getIndex() + 1));
                        if (basics.length > 0 || i < acidics.length - 1) {
                            stringFormat.append(',');
                        }
                    }
                    for (int i = 0; i < basics.length; ++i) {
                        stringFormat.append((basics[i].getIndex() + 1));
                        if (i < basics.length - 1) {
                            stringFormat.append(',');
                        }
                    }
                    return new CalculatorFormatter.FormattedResult(stringFormat.toString());
                } else {
                    return new CalculatorFormatter.FormattedResult("");
                }
            }

            // For the "pkacalculator" command, returns the apKa1..apKaN and bpKa1..bpKaM labels,
            // matching the column counts of convert, followed by "atoms"; any other command uses
            // the default header.
            public String getHeader(String command) {
                if ("pkacalculator".equalsIgnoreCase(command)) {
                    StringBuilder header = new StringBuilder();
                    for (int i = 0; i < getAcidicLimit(); ++i) {
                        header.append("apKa").append(i + 1).append(CalculatorFormatter.separator);
                    }
                    for (int i = 0; i < getBasicLimit(); ++i) {
                        header.append("bpKa").append(i + 1).append(CalculatorFormatter.separator);
                    }
                    header.append("atoms");
                    return header.toString();
                } else {
                    return super.getHeader(command);
                }
            }

            // Same cap of 10 as getBasicLimit; with the default Integer.MAX_VALUE count, 10
            // columns are printed.
            private int getAcidicLimit() {
                return Math.min(getAcidicResultCount(), 10);
            }

            private int getBasicLimit() {
                return Math.min(getBasicResultCount(), 10);
            }

        };
    }

    @Override
    public List<CalculatorError> check(Molecule molecule) {
        return CalculatorInputValidator.getErrorList(this, molecule, CHECK_LIST);
    }

    /**
     * Returns null when tautomerization is off; otherwise returns a tautomer plugin that produces
     * canonical, normal tautomers and hides wiggly bonds, for use in standardization.
     */
    protected TautomerizationPlugin getStandardizationPlugin() {
        if (!considerTautomerization) {
            return null;
        }
        TautomerizationPlugin tplugin = new TautomerizationPlugin();
        tplugin.setLicenseEnvironment("LicenseEnvironmentForPartitioningPluginGroup");
        tplugin.setWigglyBondVisibility(false);
        tplugin.setTakeCanonicalForm(true);
        tplugin.setNormalTautomerGenerationMode(true);
        return tplugin;
    }

    /**
     * Maps the settings onto the Ionizer's flag and number setters; it must run before
     * calculatepKa, as getIonizer does.
     */
    protected void setProperties(Ionizer ionizer) {
        ionizer.setModelType(PKaModelType.LARGE.equals(model));
        ionizer.setmicropKaCalc(PKaCalculationMode.MICRO.equals(mode));
        // prefix type: 1 = static, 2 = dynamic
        ionizer.setpKaPrefixType(PKaPrefix.STATIC.equals(prefix)
                ? 1
                : 2);
        ionizer.setAcidicpKaUpperLimit(acidicpKaUpperLimit);
        ionizer.setBasicpKaLowerLimit(basicpKaLowerLimit);
        ionizer.setTemperature(temperature);
        ionizer.setCorrectionLibrary(correctionLibrary);
        ionizer.setMaxIons(maxIons);
    }

    /**
     * Reads the correction library path from the Ionizer, so it needs an Ionizer already
     * configured by the other setProperties overload; getLargeModel is only called after
     * getIonizer.
     */
    protected void setProperties(PKaLargeModel proteinIonization, Ionizer ionizer) {
        // prefix type: 1 = static, 2 = dynamic
        proteinIonization.setpKaPrefixType(PKaPrefix.STATIC.equals(prefix)
                ? 1
                : 2);
        proteinIonization.setAcidicpKaUpperLimit(acidicpKaUpperLimit);
        proteinIonization.setBasicpKaLowerLimit(basicpKaLowerLimit);
        proteinIonization.setCorrectionLibraryAbsolutePath(ionizer.getCorrectionLibraryAbsolutePath());
    }

    /**
     * The returned Ionizer has already run calculatepKa, so callers read results from it directly.
     */
    protected Ionizer getIonizer(Molecule molecule) {
        Ionizer ionizer = new Ionizer();
        ionizer.setMolecule(molecule);
        setProperties(ionizer);
        ionizer.calculatepKa();
        return ionizer;
    }

    /**
     * Configures and runs the large-model macro pKa calculation on the same standardized molecule
     * the Ionizer used.
     */
    protected PKaLargeModel getLargeModel(Molecule molecule, Ionizer ionizer) {
        PKaLargeModel proteinIonization = new PKaLargeModel();
        proteinIonization.setMolecule(molecule);

        setProperties(proteinIonization, ionizer);
        proteinIonization.calcMacropKa();
        return proteinIonization;
    }

    /**
     * True only for the LARGE model when the Ionizer reports ion overflow. Every value and type
     * getter uses this to choose between the large model and the Ionizer, so both are read from
     * one source per calculation.
     */
    boolean isOverflowCalculation(Ionizer ionizer) {
        return PKaModelType.LARGE.equals(model) && ionizer.getIonOverflowStatus();
    }

    /**
     * Maps an original atom index to the standardized molecule. An index of -1 (no counterpart) or
     * a null value set gives an empty list. Each value keeps the original atom index, so results
     * refer to the input molecule.
     */
    List<PKaResult.SinglePKaResult> getpKaValues(int index,
                                                 PKaCalculationType type,
                                                 StandardMoleculeCalculator standardizer,
                                                 Ionizer ionizer,
                                                 PKaLargeModel largeModel) {
        List<PKaResult.SinglePKaResult> pkaList = new ArrayList<>();
        int modifiedIndex = standardizer.getModifiedIndex(index);
        double[] values = new double[0];
        if (modifiedIndex > -1) {
            values = isOverflowCalculation(ionizer)
                    ? largeModel.getpKaSet(modifiedIndex, type.id)
                    : ionizer.getpKaSet(modifiedIndex, type.id);
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    pkaList.add(new PKaResult.SinglePKaResult(index, values[i], type));
                }
            }
        }
        return pkaList;
    }

    /**
     * Returns null when the atom has no standardized counterpart or its pKa is NaN; otherwise the
     * pKa is tagged with the acidic or basic type reported for that atom.
     */
    PKaResult.SinglePKaResult getpKa(int index,
                                     StandardMoleculeCalculator standardizer,
                                     Ionizer ionizer,
                                     PKaLargeModel largeModel) {
        int modifiedIndex = standardizer.getModifiedIndex(index);
        if (modifiedIndex == -1) {
            return null;
        }
        double pkaVal = getpKaValue(modifiedIndex, ionizer, largeModel);
        if (Double.isNaN(pkaVal)) {
            return null;
        }
        return new PKaResult.SinglePKaResult(index, pkaVal, getpKaType(modifiedIndex, ionizer, largeModel));
    }

    private double getpKaValue(int modifiedIndex, Ionizer ionizer, PKaLargeModel largeModel) {
        return isOverflowCalculation(ionizer)
                ? largeModel.getMacropKa(modifiedIndex)
                : ionizer.getpKa(modifiedIndex);
    }

    /**
     * Type code -2 gives null, -1 gives ACIDIC and any other code gives BASIC.
     */
    private PKaCalculationType getpKaType(Integer modifiedIndex,
                                          Ionizer ionizer,
                                          PKaLargeModel largeModel) {
        int type = isOverflowCalculation(ionizer)
                ? largeModel.getMacropKaType(modifiedIndex)
                : ionizer.getpKaType(modifiedIndex);
        if (type == -2) {
            return null;
        }
        return type == -1 ? PKaCalculationType.ACIDIC : PKaCalculationType.BASIC;
    }

    /**
     * Walks the atoms of the standardizer's original molecule in index order and concatenates each
     * atom's values, so the list is ordered by atom index rather than by pKa.
     */
    List<PKaResult.SinglePKaResult> getMacropKaValues(PKaCalculationType type,
                                                      StandardMoleculeCalculator standardizer,
                                                      Ionizer ionizer,
                                                      PKaLargeModel largeModel) {
        List<PKaResult.SinglePKaResult> pKaResults = new ArrayList<>();
        for (int i = 0; i < standardizer.getOriginal().getAtomCount(); i++) {
            List<PKaResult.SinglePKaResult> atomicResults = getpKaValues(i, type, standardizer, ionizer, largeModel);
            pKaResults.addAll(atomicResults);
        }
        return pKaResults;
    }

    /**
     * Joins the messages, each followed by a newline; an empty list gives an empty string.
     */
    static String getErrorMessage(List<CalculatorError> checkResults) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < checkResults.size(); i++) {
            builder.append(checkResults.get(i).getMessage()).append('\n');
        }
        return builder.toString();

    }

    /**
     * Validates, standardizes, ionizes and collects acidic, basic and per-atom pKa values into a
     * result for the input molecule. Invalid input throws IllegalArgumentException.
     */
    @Override
    @Command(name = "pkacalculator",
            description = "pka calculation",
            defaults = "a=2 b=2",
            example = "-i -15 -x 25 -a 3 -b 3 -d large test.mol",
            group = beldetia.calculator.Command.Group.PROTONATION,
            options = "")
    public PKaResult calculate(Molecule molecule) throws IllegalArgumentException {
        // Runs before validation, so a missing license fails before any work; LicenseException
        // must be unchecked for this method to compile with its throws clause.
        checkLicense();
        PKaResult result = new PKaResult(molecule);

        // Errors are logged, when a logger is set, with the same message that is then thrown.
        List<CalculatorError> checkResults = check(molecule);
        if (!checkResults.isEmpty()) {
            if (logger != null) {
                logger.log(molecule, "pka", new IllegalArgumentException(getErrorMessage(checkResults)));
            }
            throw new IllegalArgumentException(getErrorMessage(checkResults));
        }

        // Built fresh per call with the same configuration getStandardizer uses; the index mapping
        // used below depends on this instance.
        StandardMoleculeCalculator standardizer =
                StandardMoleculeCalculator.getBuilder()
                        .setImplicitizeHs(true)
                        .setMultiFragmentAllowed(false)
                        .setStandardizationPlugin(getStandardizationPlugin())
                        .build();
        // All calculation happens on the standardized copy; results are mapped back to the input's
        // atom indices through the standardizer.
        Molecule calcMolecule = standardizer.calculate(molecule);
        // reset the valence property of every atom
        calcMolecule.atoms().forEach(a -> a.setValenceProp(-1));

        Ionizer ionizer = getIonizer(calcMolecule);

        // Stays null unless overflow occurred; the getters only dereference it when
        // isOverflowCalculation is true.
        PKaLargeModel largeModel = null;
        if (isOverflowCalculation(ionizer)) {
            largeModel = getLargeModel(calcMolecule, ionizer);
        }
        List<PKaResult.SinglePKaResult> acidics = getMacropKaValues(PKaCalculationType.ACIDIC, standardizer, ionizer, largeModel);
        List<PKaResult.SinglePKaResult> basics = getMacropKaValues(PKaCalculationType.BASIC, standardizer, ionizer, largeModel);
        // The result counts are passed as limits, so a count of 0 set by the constructor leaves
        // that list empty in the result.
        result.setAcidicPKaList(acidics, getAcidicResultCount());
        result.setBasicPKaList(basics, getBasicResultCount());

        // No ionizable atoms is not an error: the empty result is still returned, and only a log
        // message is written.
        if (acidics.size() + basics.size() == 0) {
            if (logger != null) {
                logger.log(molecule, "pka", new String[]{NO_IONIZABLE_ATOMS_FOUND});
            }
        }

        // Per-atom values over the input molecule's atoms, skipping atoms without a counterpart or
        // with a NaN pKa.
        List<PKaResult.SinglePKaResult> microPKaValues = new ArrayList<>();
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            PKaResult.SinglePKaResult res = getpKa(i, standardizer, ionizer, largeModel);
            if (res != null) {
                microPKaValues.add(res);
            }
        }
        result.setSignificantPKaList(microPKaValues);

        return result;
    }

    /**
     * Builds a standardizer configured like the one in calculate; calculate builds its own and
     * does not call this.
     */
    StandardMoleculeCalculator getStandardizer() {
        StandardMoleculeCalculator standardizer =
                StandardMoleculeCalculator.getBuilder()
                        .setImplicitizeHs(true)
                        .setMultiFragmentAllowed(false)
                        .setStandardizationPlugin(getStandardizationPlugin())
                        .build();
        return standardizer;
    }

    //
    // License
    //

    public final boolean isLicensed() {
        // Uses the product name and the environment set through setLicenseEnvironment, whereas
        // checkLicense passes null as the environment and ignores licenseEnvironment.
        return LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment);
    }

    @Override
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    public String getProductName() {
        return "Protonation Plugin Group";
    }

    private void checkLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense("Protonation Plugin Group", null);
    }

    /**
     * Calculates the taut. dependent pKa from a marvin Molecule object
     *
     * @param mol the input molecule
     * @return the molecule's tautomer dependent pKa values
     */
    @Command(name = "pkat",
            description = "taut. dependent pka",
            group = beldetia.calculator.Command.Group.PROTONATION,
            example = "mol.sdf",
            exclude = "d m P i x T M L a b t")
    public static PKaResult getTautomerDependentPKa(Molecule mol) {
        // Standardizes with implicit hydrogens and a single fragment but no tautomer plugin, then
        // runs the dominant-tautomer pKa calculation on the result.
        Molecule standardized =
                StandardMoleculeCalculator.getBuilder()
                        .setImplicitizeHs(true)
                        .setMultiFragmentAllowed(false)
                        .build()
                        .calculate(mol);

        pKaTautomer calculation = new pKaTautomer();
        calculation.setMolecule(standardized);
        calculation.calcpKaFromDomTau();
        return processPKaTautomer(calculation, standardized);
    }


    /**
     * Validates with the PKAT tag and no extra checks, then sorts values by type code: 0 is
     * acidic, 1 is basic, other codes are dropped. These codes differ from PKaCalculationType ids.
     * The position in the calculation's list is stored as the index, and count is passed as the
     * limit, so neither list is cut short.
     */
    protected static PKaResult processPKaTautomer(pKaTautomer calculation, Molecule molecule) {
        List<CalculatorError> checkResults =
                CalculatorInputValidator.getErrorList(
                        TaggedCalculator.of(CalculatorTag.PKAT),
                        molecule,
                        List.of());
        if (!checkResults.isEmpty()) {
            throw new IllegalArgumentException(getErrorMessage(checkResults));
        }
        PKaResult result = new PKaResult(molecule);
        int count = calculation.getpKaCount();

        List<PKaResult.SinglePKaResult> acidics = new ArrayList<>();
        List<PKaResult.SinglePKaResult> basics = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int type = (int) calculation.getpKaType(i);
            if (type == 0) {
                acidics.add(new PKaResult.SinglePKaResult(i, calculation.getpKa(i),
                        PKaCalculationType.ACIDIC));
            } else if (type == 1) {
                basics.add(new PKaResult.SinglePKaResult(i, calculation.getpKa(i),
                        PKaCalculationType.BASIC));
            }
        }
        result.setAcidicPKaList(acidics, count);
        result.setBasicPKaList(basics, count);
        return result;
    }


    /**
     * Identifies this calculator by the pKa calculator tag alone.
     */
    public Set<CalculatorTag> tags() {
        return EnumTools.setOf(CalculatorTag.PKACALCULATOR);
    }
}

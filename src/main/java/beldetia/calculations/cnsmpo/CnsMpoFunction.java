package beldetia.calculations.cnsmpo;

import beldetia.license.HasSpecialLicenseRule;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.function.Function;

@HasSpecialLicenseRule
@PublicApi
public enum CnsMpoFunction {
    /**
     * Each constant pairs a molecule property with the score curve applied to it; adding a
     * constant adds one more term to the summed score.
     */
    LOGP(
            PhysChemFunctions.logP(),
            ScoreFunctions.monotonic(3, 5)),

    LOGD(
            PhysChemFunctions.logD(7.4),
            ScoreFunctions.monotonic(2, 4)),

    MW(
            PhysChemFunctions.molecularWeight(),
            ScoreFunctions.monotonic(360, 500)),

    TPSA(
            PhysChemFunctions.tpsa(),
            ScoreFunctions.hump(20, 40, 90, 120)),

    /**
     * The donor count is an Integer, widened here so it fits the Double-based scoring pipeline.
     */
    HBD(
            PhysChemFunctions.hbd().andThen(Integer::doubleValue),
            ScoreFunctions.monotonic(0, 4)),

    PKA(
            PhysChemFunctions.mostBasicPka(),
            ScoreFunctions.monotonic(8, 10)),
    ;

    private final Function<Molecule, Double> propertyFunction;
    private final Function<Double, Double> scoreFunction;

    CnsMpoFunction(Function<Molecule, Double> propertyFunction, Function<Double, Double> scoreFunction) {
        this.propertyFunction = propertyFunction;
        this.scoreFunction = scoreFunction;
    }

    /**
     * Returns both the raw property value and its 0..1 score; the score depends only on the value,
     * never on the molecule directly.
     */
    public CnsMpo.Property calculate(Molecule molecule) {
        double value = propertyFunction.apply(molecule);
        double score = scoreFunction.apply(value);
        return new CnsMpo.Property(value, score);
    }
}

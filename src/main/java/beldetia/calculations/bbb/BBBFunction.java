package beldetia.calculations.bbb;

import beldetia.license.HasSpecialLicenseRule;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.function.Function;

/**
 * Molecular properties and their score functions used in the BBB score.
 */
@HasSpecialLicenseRule
@PublicApi
public enum BBBFunction {

	/**
	 * The weights are 1.0, 1.0, 1.5, 2.0 and 0.5, so the highest possible total is 6.0 when every
	 * score is 1.
	 */
	ARO_R(1.0,
			PhysChemFunctions.aromaticRings().andThen(Integer::doubleValue),
			ScoreFunctions.discreteFunction(new double[] { 0.336376, 0.816016, 1.0, 0.691115, 0.199399, 0.0 })),

	/**
	 * Outside the range each polinom is given, above the low bound and up to and including the
	 * high bound, the score is 0.
	 */
	HA(1.0,
			PhysChemFunctions.heavyAtomCount().andThen(Integer::doubleValue),
			ScoreFunctions.polinom(5.0, 45.0,
					new double[] { -0.7417126031869613, 0.20465180357912377, -0.007298580173044915,
							7.096731818829888e-05 })),

	MWHBN(1.5,
			PhysChemFunctions.mwhbn(),
			ScoreFunctions.polinom(0.05, 0.45,
					new double[] { -0.1879376678014891, 13.175288549364778, -43.58686927399042, 36.99659553267458 })),

	/**
	 * Linear score: 1 just above zero area, falling by about 0.007 per unit and dropping to 0
	 * beyond 120.
	 */
	TPSA(2.0,
			PhysChemFunctions.tpsa(),
			ScoreFunctions.polinom(0.0, 120.0,
					new double[] {1.0, -0.006980620837211609})),

	PKA(0.5,
			PhysChemFunctions.bbbPka(),
			ScoreFunctions.polinom(3.0, 11.0,
					new double[] { 1.435844736630694, -1.1890280641619582, 0.3116045845272207, -0.027332766515812866,
							0.0007542912995742175 }));


	private final Function<Molecule, Double> propertyFunction;

	private final Function<Double, Double> scoreFunction;

	private final double multiplier;

	BBBFunction(double multiplier, Function<Molecule, Double> propertyFunction, Function<Double, Double> scoreFunction) {
		this.multiplier = multiplier;
		this.propertyFunction = propertyFunction;
		this.scoreFunction = scoreFunction;
	}

	/**
	 * Plugin failures in the property function arrive as IllegalArgumentException.
	 */
	public BBB.Property calculate(Molecule molecule) {
		double value = propertyFunction.apply(molecule);
		double score = scoreFunction.apply(value);
		return new BBB.Property(value, score, multiplier * score);
	}
}

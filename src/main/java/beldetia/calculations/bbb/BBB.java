package beldetia.calculations.bbb;

import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * Blood-brain barrier permeability score of a molecule.
 * </p>
 * <p>
 * The result of the method is the weighted sum of the scores of five molecular
 * properties.
 * </p>
 * <p>
 * Object can be obtained calling {@link BBB#calculate(Molecule)}
 * </p>
 */
@PublicApi
public class BBB {

	private final double score;

	private final Map<BBBFunction, Property> properties;

	private BBB(double score, Map<BBBFunction, Property> properties) {
		this.score = score;
		this.properties = properties;
	}

	/**
	 * Score by each molecular property; empty if the property calculators are
	 * not licensed.
	 */
	public Map<BBBFunction, Property> properties() {
		return properties;
	}

	/**
	 * BBB score calculated from all five properties.
	 */
	public double score() {
		return score;
	}

	public static BBB calculate(Molecule molecule) {
		// The ADMET licence is required before anything is computed; the other licences only
		// control what is exposed.
		LicenseHandler.getInstance().checkLicense("ADMET Plugin Group");
		LinkedHashMap<BBBFunction, Property> props = new LinkedHashMap<>();
		// EnumSet iterates in declaration order and LinkedHashMap keeps it, so properties() lists
		// them as BBBFunction declares them.
		EnumSet.allOf(BBBFunction.class).forEach(f -> props.put(f, f.calculate(molecule)));
		// The score is the sum of each property's score times its weight, so it always uses all
		// five properties, whatever the licence state.
		double score = props.values().stream().mapToDouble(Property::multipliedScore).sum();
		// Without the property calculator licences only the total is exposed, and the per-property
		// breakdown is replaced by an empty immutable map.
		return checkPropertyCalculatorLicenses() ? new BBB(score, props) : new BBB(score, Map.of());
	}

	private static boolean checkPropertyCalculatorLicenses() {
		LicenseHandler lh = LicenseHandler.getInstance();
		return lh.isLicensed("Protonation Plugin Group") && 
		       lh.isLicensed("Geometry Plugin Group") && 
		       lh.isLicensed("HBDA Plugin");
	}

	/**
	 * Holds the raw property value, its score, and that score multiplied by the property's weight.
	 */
	public static class Property {

		private final double value;

		private final double score;

		private final double multipliedScore;

		Property(double value, double score, double multipliedScore) {
			this.value = value;
			this.score = score;
			this.multipliedScore = multipliedScore;
		}

		public double value() {
			return value;
		}

		public double score() {
			return score;
		}

		public double multipliedScore() {
			return multipliedScore;
		}
	}

}

package beldetia.calculations.cnsmpo;

import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

@PublicApi
public class CnsMpo {
    /**
     * Sum of the scores of all properties, each between 0 and 1.
     */
    private final double score;
    private final Map<CnsMpoFunction, Property> properties;

    private CnsMpo(double score, Map<CnsMpoFunction, Property> properties) {
        this.score = score;
        this.properties = properties;
    }

    public Map<CnsMpoFunction, Property> properties() {
        return properties;
    }

    public double score() {
        return score;
    }

    /**
     * Runs every CnsMpoFunction in enum order and sums the per-property scores; with six functions
     * each scoring 0..1 the total lies in 0..6.
     */
    public static CnsMpo calculate(Molecule molecule) {
        LicenseHandler.getInstance().checkLicense("ADMET Plugin Group");
        // LinkedHashMap keeps the enum declaration order for callers iterating properties().
        LinkedHashMap<CnsMpoFunction, Property> props = new LinkedHashMap<>();
        EnumSet.allOf(CnsMpoFunction.class)
                .forEach(f -> props.put(f, f.calculate(molecule)));
        double score = props.values().stream()
                .mapToDouble(Property::score)
                .sum();
        // The summed score is always returned, but the per-property breakdown is only exposed when
        // all three calculator licenses are present; otherwise properties() is an empty immutable
        // map.
        return checkPropertyCalculatorLicenses()
                ? new CnsMpo(score, props)
                : new CnsMpo(score, Map.of());
    }

    private static boolean checkPropertyCalculatorLicenses() {
        LicenseHandler lh = LicenseHandler.getInstance();
        return lh.isLicensed("Protonation Plugin Group")
                && lh.isLicensed("Partitioning Plugin Group")
                && lh.isLicensed("HBDA Plugin");
    }

    public static class Property {
        private final double value;
        private final double score;

        Property(double value, double score) {
            this.value = value;
            this.score = score;
        }

        public double value() {
            return value;
        }

        public double score() {
            return score;
        }
    }
}

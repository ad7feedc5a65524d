package beldetia.enumeration.homology;

import beldetia.struc.PeriodicSystem;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The atom properties that refine a homology group, under their reserved property names, with
 * the form of their values:
 * <ul>
 * <li>BRANCHING: {@code STR} (straight) and/or {@code BRA} (branched)</li>
 * <li>SATURATION: {@code SAT} and/or {@code UNS}</li>
 * <li>SIZE: {@code LO}, {@code MID} and/or {@code HI}</li>
 * <li>RINGTYPE: {@code FU} (fused) and/or {@code MON} (monocyclic)</li>
 * <li>DTCOUNT: deuterium and tritium counts, such as {@code D2T1}, {@code D1} or {@code T3}</li>
 * <li>TEXTNOTES: atom counts separated by commas, semicolons or spaces, each an element symbol
 * or {@code HET} (any hetero atom) with a count or a range, such as {@code C1-6, N2, HET0-1}</li>
 * </ul>
 * Keywords are read ignoring letter case; an empty value is valid (no constraint).
 */
public enum HomologyPropertyTypes {
    Branching("BRANCHING", "STR", "BRA"),
    Saturation("SATURATION", "SAT", "UNS"),
    Size("SIZE", "LO", "MID", "HI"),
    Ringtype("RINGTYPE", "FU", "MON"),
    DeuteriumTritium("DTCOUNT") {
        private final Pattern pattern = Pattern.compile("(D\\d+)?(T\\d+)?");

        @Override
        public boolean isValidPropertyString(String value) {
            return pattern.matcher(value.trim().toUpperCase(Locale.ROOT)).matches();
        }
    },
    Textnotes("TEXTNOTES") {
        private final Pattern item = Pattern.compile("([A-Za-z]+)(\\d+)(-(\\d+))?");

        @Override
        public boolean isValidPropertyString(String value) {
            for (String part : value.trim().split("[,;\\s]+")) {
                if (part.isEmpty()) {
                    continue;
                }
                Matcher m = item.matcher(part);
                if (!m.matches()) {
                    return false;
                }
                String label = m.group(1);
                if (!"HET".equalsIgnoreCase(label) && PeriodicSystem.getAtomicNumber(label) <= 0) {
                    return false;
                }
                if (m.group(4) != null && Integer.parseInt(m.group(4)) < Integer.parseInt(m.group(2))) {
                    return false;
                }
            }
            return true;
        }
    };

    private final String propertyName;
    private final Set<String> keywords;

    HomologyPropertyTypes(String propertyName, String... keywords) {
        this.propertyName = propertyName;
        this.keywords = Set.of(keywords);
    }

    /**
     * Tells whether a value is valid for the property: keywords of the property separated by
     * spaces or commas.
     */
    public boolean isValidPropertyString(String value) {
        for (String word : value.trim().split("[,\\s]+")) {
            if (!word.isEmpty() && !keywords.contains(word.toUpperCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the reserved property names of all homology properties
     */
    public static String[] getAllReservedPropertyNames() {
        HomologyPropertyTypes[] types = values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].propertyName;
        }
        return names;
    }
}

/*
 * Markush screening types, each paired with a two-letter option string returned by toString and
 * getOptionString.
 */
package beldetia.sss.search.options;

public enum MarkushScreeningType implements HasOptionString {

    FINGERPRINT("fp"),
    ATOMSTAT("as");

    final String optionString;

    MarkushScreeningType(String optionString) {
        this.optionString = optionString;
    }

    @Override
    public String toString() {
        return optionString;
    }

    @Override
    public String getOptionString() {
            return optionString;
        }
    /**
     * Resolves an option string by delegating to OptionUtil with this enum's class; the signature
     * declares IllegalArgumentException.
     */
    public static MarkushScreeningType fromString(String str) throws IllegalArgumentException {
        return OptionUtil.fromOptionString(MarkushScreeningType.class, str);
    }
}

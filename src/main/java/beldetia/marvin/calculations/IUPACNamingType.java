package beldetia.marvin.calculations;

/**
 * The kinds of names {@link IUPACNamingPlugin} gives, each with its display label, its key in the
 * plugin's "type" parameter and the options of the "name" export that generates it.
 */
enum IUPACNamingType {
    PREFERRED("Preferred IUPAC name", "preferred", ""),
    TRADITIONAL("Traditional name", "traditional", "t"),
    CAS("CAS name", "CAS", "cas");

    private final String label;
    private final String typeKey;
    private final String queryCommand;

    IUPACNamingType(String label, String typeKey, String queryCommand) {
        this.label = label;
        this.typeKey = typeKey;
        this.queryCommand = queryCommand;
    }

    /**
     * @return the display name of the type
     */
    String getLabel() {
        return label;
    }

    /**
     * @return the key of the type in the "type" parameter
     */
    String getTypeKey() {
        return typeKey;
    }

    /**
     * @return the options of the "name" export
     */
    String getQueryCommand() {
        return queryCommand;
    }
}

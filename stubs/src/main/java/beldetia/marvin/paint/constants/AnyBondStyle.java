/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the styles of
 * the "any" query bond.
 */
package beldetia.marvin.paint.constants;

/**
 * Drawing styles of the any bond. The string form is the style name.
 */
public enum AnyBondStyle {

    AUTO("auto"),
    DASHED("dashed"),
    SOLID("solid");

    private final String name;

    AnyBondStyle(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * @return the style of the given name or constant name (case ignored)
     * @throws IllegalArgumentException if there is no such style
     */
    public static AnyBondStyle toAnyBondStyle(String s) {
        for (AnyBondStyle a : values()) {
            if (a.name.equalsIgnoreCase(s) || a.name().equalsIgnoreCase(s)) {
                return a;
            }
        }
        throw new IllegalArgumentException("Unknown any bond style: " + s);
    }
}

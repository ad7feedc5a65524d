/*
 * Stand-in for the renderer's property keys (beldetia.marvin.paint is a stand-in, see the README):
 * the graphical properties kept on atoms, bonds and molecules that the property editor does not show.
 * The keys are those the file formats store ("graphicalMarvinProperty::" plus the name).
 */
package beldetia.marvin.paint.internal.properties;

/**
 * Keys of the graphical properties that are stored on structure objects but not shown to the user.
 */
public enum NonVisiblePropertyKey {

    GRAPHICAL_PROPERTY_FORMATTED_LABEL("FormattedLabel"),
    GRAPHICAL_PROPERTY_LABEL_ALIGNMENT("LabelAlignment"),
    GRAPHICAL_PROPERTY_BOND_ALIGNMENT("BondAlignment"),
    GRAPHICAL_PROPERTY_MOLECULE_ID("MoleculeId");

    private static final String PREFIX = "graphicalMarvinProperty::";

    private final String key;

    NonVisiblePropertyKey(String name) {
        this.key = PREFIX + name;
    }

    /**
     * Returns the property key, as stored on the structure object.
     */
    @Override
    public String toString() {
        return key;
    }

    /**
     * Tells whether the given property key is one of the non-visible keys.
     *
     * @param key a property key
     * @return true if the key names a non-visible property
     */
    public static boolean isNonVisiblePropertyKey(String key) {
        for (NonVisiblePropertyKey k : values()) {
            if (k.key.equals(key)) {
                return true;
            }
        }
        return false;
    }
}

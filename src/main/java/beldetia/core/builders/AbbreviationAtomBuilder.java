package beldetia.core.builders;

/**
 * Builds the contracted atom of an abbreviation; {@link #add()} puts it into the molecule and
 * returns its reference.
 */
public interface AbbreviationAtomBuilder<A> {
    A add();

    void setLeftName(String leftName);

    void setRightName(String rightName);

    void setCoordinates(double x, double y);

    void setCoordinates(double x, double y, double z);

    void setExtraLabel(String value);
}

package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.BondType;

import java.util.Objects;

/**
 * Converter for CDXml specific bond types, by setting the display and order fields
 */
class CdxmlBondTypeConverter {

    /**
     * The defaults make an unconfigured converter yield SINGLE.
     */
    private String order = "1";
    private String display = "";

    /**
     * Set bond order, must be set
     * @param order typical values are 1,2,3,1.5 or "dative" mostly
     */
    public void setOrder(final String order) {
        // A null order is rejected here, so convert() never switches on null.
        Objects.requireNonNull(order, "order cannot be null");
        this.order = order;
    }

    /**
     * Set the display value
     * @param display typical Wavy, Bold, Dash, Hash, Hollow or Doubled values
     */
    public void setDisplay(final String display) {
        // A null display is rejected so the nested switch and equals in convert() cannot throw on
        // it.
        Objects.requireNonNull(display, "display cannot be null");
        this.display = display;
    }

    /**
     * convert the internal order value using the display value if need
     * @return BondType (far more limited set so core model functions can be designed uniformly)
     */
    public BondType convert() {
        final BondType type;
        // Matching is exact and case-sensitive, unlike the other converters in this package. For
        // example "Dative" reaches the default branch and throws.
        switch (order) {
            case ("dative"):
                type = BondType.COORDINATE;
                break;
            case ("1"):
                // The display only refines order "1" and "2". For other orders it is ignored.
                switch (display) {
                    case ("WedgeBegin"):
                        type = BondType.UP;
                        break;
                    case ("WedgedHashBegin"):
                        type = BondType.DOWN;
                        break;
                    case ("Wavy"):
                        type = BondType.UP_OR_DOWN;
                        break;
                    // These listed values fall through to the default on purpose, so they also
                    // become SINGLE.
                    case ("WedgeEnd"):
                    case ("HashEnd"):
                    case ("Bold"):
                    case ("Hash"):
                    case ("Dash"):
                    case ("Hollow"):

                    default:
                        // others
                        type = BondType.SINGLE;
                }
                break;
            case ("2"):
                // Only the exact string "Wavy" turns a double bond into CIS_OR_TRANS.
                if (display.equals("Wavy")) {
                    type = BondType.CIS_OR_TRANS;
                } else {
                    type = BondType.DOUBLE;
                }
                break;
            case ("3"):
                type = BondType.TRIPLE;
                break;
            case ("1.5"):
                type = BondType.AROMATIC;
                break;
            default:
                // Any order not listed, such as "4" or "1.0", throws here instead of falling back.
                throw new IllegalArgumentException(String.format("Unknown order [\"%s\"], cannot be converted", order));
        }
        return type;
    }
}

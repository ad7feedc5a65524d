/*
 * Chooses where a group's charge is shown: on the bracket or on the atoms.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.display.ChargeDisplayFlavor;
import com.beldetia.noam.tools.model.builders.converters.GroupChargeFlavorConverter;

import java.util.Objects;

class MrvGroupChargeFlavorConverter implements GroupChargeFlavorConverter {

    public ChargeDisplayFlavor convert(String chargeLocation) {
        String value = Objects.requireNonNull(chargeLocation).toUpperCase();

        ChargeDisplayFlavor flavor;
        // Only ONBRACKET after upper-casing picks ON_BRACKET. 'onAtom' or a misspelling such as
        // 'on-bracket' falls to ON_ATOMS, so this never throws for non-null input.
        switch (value) {
            case "ONBRACKET":
                flavor = ChargeDisplayFlavor.ON_BRACKET;
                break;
            case "ONATOM":
            default:
                flavor = ChargeDisplayFlavor.ON_ATOMS;
                break;
        }

        return flavor;
    }

}

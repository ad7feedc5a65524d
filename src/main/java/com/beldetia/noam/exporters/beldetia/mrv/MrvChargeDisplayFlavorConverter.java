/*
 * Maps a ChargeDisplayFlavor to onAtoms or onBracket; a null argument throws NullPointerException
 * from requireNonNull.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.display.ChargeDisplayFlavor;

import java.util.Objects;

class MrvChargeDisplayFlavorConverter {
	
	String convert(ChargeDisplayFlavor chargeDisplayFlavor) {
		var value = Objects.requireNonNull(chargeDisplayFlavor);
		return switch (value) {
			case ON_ATOMS -> "onAtoms";
			case ON_BRACKET -> "onBracket";
		};
	}
	
}

package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.display.DisplayPeptide;

import java.util.Objects;

/**
 * Provider for mrv conversion of document level display peptide field. 
 *
 */

class DisplayPeptideConverter {

	/**
	 * Returns the mrv string containing a standard peptide labeling name. 
	 * In case of THREE_LETTER it returns 3-letter 
	 * in case of ONE_LETTER returns 1-letter.
	 *  
	 * @param displayPeptide The value to be converted.
	 * @return The string containing either 3-letter or 1-letter.
	 */
	public String convert(DisplayPeptide displayPeptide) {
		
		// Stays empty only if the enum gains a constant not listed in the switch.
		String displayPeptideStr = "";
		
		// A null argument throws NullPointerException here instead of yielding an empty string.
		switch (Objects.requireNonNull(displayPeptide)) {
			case ONE_LETTER:
				displayPeptideStr = "1-letter";
				break;
			case THREE_LETTER:
				displayPeptideStr = "3-letter";
				break;
		}	
		return displayPeptideStr;

	}
}

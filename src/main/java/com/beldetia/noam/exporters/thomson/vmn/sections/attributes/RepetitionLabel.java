/*
 * Parses a repeating unit's repetition label into minimum and maximum occurrence counts, using -1
 * for any bound that is not given.
 */
package com.beldetia.noam.exporters.thomson.vmn.sections.attributes;

import com.beldetia.noam.model.groups.RepeatingUnit;

public final class RepetitionLabel {
    private final int minOccurence;
    private final int maxOccurence;

    public RepetitionLabel(RepeatingUnit group) {
        String repetitionLabel = group.getRepetitionLabel();
        // Spaces, tabs and line breaks are removed first, so " 2 - 5 " parses the same as "2-5".
        repetitionLabel = repetitionLabel.replaceAll("[ \n\r\t]", "");
        // Accepted forms: "2-5" gives 2 and 5, "-5" gives -1 and 5, "3-" gives 3 and -1, and "4"
        // gives 4 and 4. Any other label gives -1 for both. Digit runs too large for an int make
        // parseInt throw NumberFormatException.
        if (repetitionLabel.matches("[0-9]+\\-[0-9]+")) {
            String[] rep = repetitionLabel.split("\\-");
            minOccurence = Integer.parseInt(rep[0]);
            maxOccurence = Integer.parseInt(rep[1]);
        } else if (repetitionLabel.matches("\\-[0-9]+")) {
            String[] rep = repetitionLabel.split("\\-");
            minOccurence = -1;
            maxOccurence = Integer.parseInt(rep[1]);
        } else if (repetitionLabel.matches("[0-9]+\\-")) {
            String[] rep = repetitionLabel.split("\\-");
            minOccurence = Integer.parseInt(rep[0]);
            maxOccurence = -1;
        } else if (repetitionLabel.matches("[0-9]+")) {
            minOccurence = Integer.parseInt(repetitionLabel);
            maxOccurence = Integer.parseInt(repetitionLabel);
        } else {
            minOccurence = -1;
            maxOccurence = -1;
        }
    }

    /**
     * Returns the minimum occurence of the repetition.
     *
     * @return the minimum occurence or -1 if not set
     */
    public int getMinOccurence() {
        return minOccurence;
    }

    /**
     * Returns the maximum occurence of the repetition.
     *
     * @return the maximum occurence or -1 if not set
     */
    public int getMaxOccurence() {
        return maxOccurence;
    }
}

/*
 * Carries one repeating unit's index and occurrence bounds as text for the AMN output; a bound of
 * -1 or lower is stored as a single space so an open range prints blank, e.g. 2 and -1 give "2- ".
 */
package com.beldetia.noam.exporters.thomson.vmn;

final class MultipleGroupData {

    private int sruIndex;
    private String minOccurence;
    private String maxOccurence;

    MultipleGroupData(final int sruIndex, final int minOccurence, final int maxOccurence) {
        this.sruIndex = sruIndex;
        if (minOccurence > -1) {
            this.minOccurence = String.valueOf(minOccurence);
        } else {
            this.minOccurence = " ";
        }
        if (maxOccurence > -1) {
            this.maxOccurence = String.valueOf(maxOccurence);
        } else {
            this.maxOccurence = " ";
        }
    }

    int getSruIndex() {
        return sruIndex;
    }

    String getMinOccurence() {
        return minOccurence;
    }

    String getMaxOccurence() {
        return maxOccurence;
    }
}

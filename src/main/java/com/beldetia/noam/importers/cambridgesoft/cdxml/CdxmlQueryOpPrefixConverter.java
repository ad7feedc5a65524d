/*
 * Turns a CDXML query operator code into the text prefix for that operator, for example "<= " for
 * 4. Every non-empty prefix ends in a space so a value can follow directly. Null and unknown codes
 * give an empty string instead of an error.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

class CdxmlQueryOpPrefixConverter {

    public String convert(String queryOp) {
        // Checked first because a switch on a null string throws.
        if (null == queryOp) {
            return "";
        }

        final String s;

        switch (queryOp) {
            case "3":
                s = "< ";
                break;
            case "1":
                s = "> ";
                break;
            case "4":
                s = "<= ";
                break;
            case "2":
                s = ">= ";
                break;
            case "5":
                s = "<> ";
                break;
            case "8":
                s = "like ";
                break;
            case "6":
                s = "between ";
                break;
            case "7":
                s = "contains ";
                break;
            default:
                s = "";
        }

        return s;
    }

}

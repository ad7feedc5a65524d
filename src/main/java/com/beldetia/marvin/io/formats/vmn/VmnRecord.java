/*
 * Record holding one whole vmn input. It reports ISO-8859-1 as its encoding, the charset
 * VmnRecordReader uses to turn the record's bytes into its string.
 */
package com.beldetia.marvin.io.formats.vmn;

import beldetia.marvin.io.MRecord;

public class VmnRecord extends MRecord {

    public VmnRecord(final long startPos, final long endPos, final int lineCount, final String molString, final int[] offsets) {
        super(startPos, endPos, lineCount, molString, null, offsets);
    }

    @Override
    public String getEncoding() {
        return "ISO-8859-1";
    }
}

/*
 * Reads an entire vmn input as a single record. The first nextRecord call drains the stream into a
 * buffer, and every later call returns null.
 */
package com.beldetia.marvin.io.formats.vmn;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.formats.AbstractMRecordReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class VmnRecordReader extends AbstractMRecordReader {

    /**
     * Enforces the single-record rule: once true, nextRecord, and so skipRecord, return null.
     */
    private boolean hasRead = false;

    public VmnRecordReader(final InputStream istr, final String opts) throws IOException {
        super(istr, opts);
    }

    @Override
    public MRecord nextRecord() throws IOException {

        if (!this.hasRead) {
            long startPos = this.getFilePointer();
            final MolInputStream mis = this.getMolInputStream();
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            for (int b = mis.read(); b > -1; b = mis.read()) {
                buffer.write(b);
            }
            int lineCount = this.getLineCount() - 1;
            long endPos = this.getFilePointer();
            final int[] offsets = endRecord(false);
            this.hasRead = true;
            // ISO-8859-1 maps each byte to one char, so the string keeps every byte value; the raw
            // bytes are also stored on the record.
            final String molString = buffer.toString(StandardCharsets.ISO_8859_1);
            final MRecord mRecord = new VmnRecord(startPos, endPos, lineCount, molString, offsets);
            mRecord.setMolBytes(buffer.toByteArray());
            return mRecord;
        }
        return null;
    }

    @Override
    public MRecord skipRecord() throws IOException {
        return nextRecord(); // since there is only one record we can just return the record
    }

}

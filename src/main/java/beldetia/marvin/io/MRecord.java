package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

/**
 * One record of a molecule file, as cut out by an {@link MRecordReader}: its text (or bytes),
 * the data fields read with it and its place in the input.
 */
public class MRecord {

    private final long startPosition;
    private final long endPosition;
    private final int lineNumber;
    private final String molString;
    private final MPropertyContainer propertyContainer;
    private final int[] lineOffsets;
    private final int molStartLine;
    private final String name;
    private byte[] molBytes;
    private String format;
    private String encoding;

    /**
     * @param startPos    position of the first byte of the record in the input
     * @param endPos      position after the last byte of the record
     * @param lineNumber  the 0-based number of the first line of the record
     * @param molString   the record's text, or null when the record was skipped
     * @param props       the data fields of the record, or null
     * @param lineOffsets the offsets of the line starts in the record's text
     */
    public MRecord(long startPos, long endPos, int lineNumber, String molString,
                   MPropertyContainer props, int[] lineOffsets) {
        this(startPos, endPos, lineNumber, molString, props, lineOffsets, 0, null);
    }

    /**
     * @param molStartLine the line of the record's text where the structure starts
     * @param name         the name of the record, or null
     */
    public MRecord(long startPos, long endPos, int lineNumber, String molString,
                   MPropertyContainer props, int[] lineOffsets, int molStartLine, String name) {
        this.startPosition = startPos;
        this.endPosition = endPos;
        this.lineNumber = lineNumber;
        this.molString = molString;
        this.propertyContainer = props;
        this.lineOffsets = lineOffsets;
        this.molStartLine = molStartLine;
        this.name = name;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getMolString() {
        return molString;
    }

    /**
     * The record's raw bytes, for binary formats; null for text records.
     */
    public byte[] getMolBytes() {
        return molBytes;
    }

    public void setMolBytes(byte[] bytes) {
        molBytes = bytes;
    }

    public MPropertyContainer getPropertyContainer() {
        return propertyContainer;
    }

    public int[] getLineOffsets() {
        return lineOffsets;
    }

    public int getMolStartLine() {
        return molStartLine;
    }

    public String getName() {
        return name;
    }

    /**
     * The format of the record, set by the importer that read it.
     */
    public String getFormat() {
        return format;
    }

    public void setFormat(String fmt) {
        format = fmt;
    }

    /**
     * The text encoding of the input, or null for the default; set by the importer.
     */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String enc) {
        encoding = enc;
    }
}

package beldetia.marvin.io.formats;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Base of the record readers: reads the input line by line, counting lines and bytes, and
 * collects the line starts of the record being read.
 */
public abstract class AbstractMRecordReader implements MRecordReader {

    private final MolInputStream molInputStream;
    private final String options;
    private int lineCount = 0;
    private int[] lineOffsets = new int[16];
    private int lineOffsetCount = 0;

    /**
     * @param istr the input; wrapped in a {@link MolInputStream} unless it is one
     * @param opts the format options, or null
     */
    protected AbstractMRecordReader(InputStream istr, String opts) throws IOException {
        molInputStream = istr instanceof MolInputStream mis ? mis : new MolInputStream(istr);
        options = opts;
    }

    @Override
    public MolInputStream getMolInputStream() {
        return molInputStream;
    }

    /**
     * The format options given at construction, or null.
     */
    protected String getOptions() {
        return options;
    }

    /**
     * The number of bytes read so far.
     */
    protected long getFilePointer() {
        return molInputStream.getFilePointer();
    }

    @Override
    public int getLineCount() {
        return lineCount;
    }

    /**
     * Reads the next line and counts it.
     *
     * @return the line without its terminator, or null at the end of the input
     */
    protected String readLine() throws IOException {
        String line = molInputStream.readLine();
        if (line != null) {
            lineCount++;
        }
        return line;
    }

    /**
     * Appends a line and a newline to the record's text and notes where the line starts. Does
     * nothing when the buffer is null, as when a record is skipped.
     */
    protected void appendLine(StringBuffer sb, String line) {
        if (sb == null) {
            return;
        }
        if (lineOffsetCount == lineOffsets.length) {
            lineOffsets = Arrays.copyOf(lineOffsets, 2 * lineOffsetCount);
        }
        lineOffsets[lineOffsetCount++] = sb.length();
        sb.append(line).append('\n');
    }

    /**
     * Ends the record being read.
     *
     * @param skip whether the record was skipped
     * @return the offsets of the line starts in the record's text; null when skipped
     */
    protected int[] endRecord(boolean skip) {
        int[] map = skip ? null : Arrays.copyOf(lineOffsets, lineOffsetCount);
        lineOffsetCount = 0;
        return map;
    }

    @Override
    public void close() throws IOException {
        molInputStream.close();
    }
}

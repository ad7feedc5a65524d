package beldetia.marvin.io.formats.smiles;

import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.formats.AbstractMRecordReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Cuts line formats into records: each line that is not blank is a record. Lines starting with
 * {@code #} are skipped when the reader is made to skip comments, as for abbreviated group
 * files.
 */
public class SmilesRecordReader extends AbstractMRecordReader {

    private final boolean skipComments;

    public SmilesRecordReader(InputStream is, String opts) throws IOException {
        this(is, opts, false);
    }

    protected SmilesRecordReader(InputStream is, String opts, boolean skipComments) throws IOException {
        super(is, opts);
        this.skipComments = skipComments;
    }

    @Override
    public MRecord nextRecord() throws IOException {
        return read(false);
    }

    @Override
    public MRecord skipRecord() throws IOException {
        return read(true);
    }

    private MRecord read(boolean skip) throws IOException {
        String line;
        long start;
        do {
            start = getFilePointer();
            line = readLine();
            if (line == null) {
                return null;
            }
        } while (line.isBlank() || (skipComments && line.startsWith("#")));
        StringBuffer sb = skip ? null : new StringBuffer();
        appendLine(sb, line);
        int[] offsets = endRecord(skip);
        return new MRecord(start, getFilePointer(), getLineCount() - 1,
                sb == null ? null : sb.toString(), null, offsets);
    }
}

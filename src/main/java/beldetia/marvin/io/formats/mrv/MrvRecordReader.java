package beldetia.marvin.io.formats.mrv;

import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.formats.AbstractMRecordReader;
import beldetia.struc.MPropertyContainer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Cuts an MRV file into records: each {@code MDocument} element of the {@code cml} root is one
 * record, whose text is the element itself.
 */
public class MrvRecordReader extends AbstractMRecordReader {

    private static final String START = "<MDocument";
    private static final String END = "</MDocument>";

    /** Text read but not yet part of a record. */
    private final StringBuilder pending = new StringBuilder();

    public MrvRecordReader(InputStream istr, String opts) throws IOException {
        super(istr, opts);
    }

    @Override
    public MRecord nextRecord() throws IOException {
        return nextRecord(false);
    }

    @Override
    public MRecord skipRecord() throws IOException {
        return nextRecord(true);
    }

    /**
     * A record runs from {@code <MDocument} to its end tag, or to the end of a self-closing
     * start tag; an unterminated one runs to the end of the input.
     */
    private MRecord nextRecord(boolean skip) throws IOException {
        long startpos = getFilePointer();
        int lineno = getLineCount();
        int begin;
        while ((begin = pending.indexOf(START)) < 0) {
            if (!readMore()) {
                pending.setLength(0);
                return null;
            }
        }
        pending.delete(0, begin);
        int end;
        while ((end = endOfDocument()) < 0) {
            if (!readMore()) {
                end = pending.length();
                break;
            }
        }
        String text = pending.substring(0, end);
        pending.delete(0, end);
        int[] map = endRecord(skip);
        return new MRecord(startpos, getFilePointer(), lineno, skip ? null : text,
                skip ? null : new MPropertyContainer(), map);
    }

    private int endOfDocument() {
        int tagEnd = pending.indexOf(">");
        if (tagEnd > 0 && pending.charAt(tagEnd - 1) == '/') {
            return tagEnd + 1;
        }
        int i = pending.indexOf(END);
        return i < 0 ? -1 : i + END.length();
    }

    private boolean readMore() throws IOException {
        String line = readLine();
        if (line == null) {
            return false;
        }
        pending.append(line).append('\n');
        return true;
    }
}

package beldetia.marvin.io.formats.inchi;

import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.formats.AbstractMRecordReader;
import beldetia.struc.MPropertyContainer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Cuts InChI files into records: a line with an InChI (or RInChI) and the AuxInfo (or
 * RAuxInfo) lines that follow it. Blank lines are skipped.
 */
public class InChIRecordReader extends AbstractMRecordReader {

    /** Line read ahead: the first line of the next record. */
    private String pending;
    /** Position of the pending line. */
    private long pendingStart;

    public InChIRecordReader(InputStream istr, String opts) throws IOException {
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

    private MRecord nextRecord(boolean skip) throws IOException {
        long startpos = pending != null ? pendingStart : getFilePointer();
        int lineno = getLineCount() - (pending != null ? 1 : 0);
        String line = pending != null ? pending : readLine();
        while (line != null && line.isBlank()) {
            line = readLine();
        }
        pending = null;
        if (line == null) {
            return null;
        }
        StringBuffer sb = skip ? null : new StringBuffer();
        appendLine(sb, line.strip());
        long end = getFilePointer();
        while ((line = readLine()) != null
                && (line.startsWith("AuxInfo=") || line.startsWith("RAuxInfo="))) {
            appendLine(sb, line.strip());
            end = getFilePointer();
        }
        pending = line;
        pendingStart = end;
        int[] map = endRecord(skip);
        return new MRecord(startpos, end, lineno, skip ? null : sb.toString(),
                skip ? null : new MPropertyContainer(), map);
    }
}

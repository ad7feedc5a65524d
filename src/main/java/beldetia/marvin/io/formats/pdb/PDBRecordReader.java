package beldetia.marvin.io.formats.pdb;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.formats.AbstractMRecordReader;

import java.io.IOException;

/**
 * Cuts a PDB file into entries: each record runs to an END line (or to the end of the input).
 */
public class PDBRecordReader extends AbstractMRecordReader {

    public PDBRecordReader(MolInputStream mis, String opts) throws IOException {
        super(mis, opts);
    }

    @Override
    public MRecord nextRecord() throws IOException {
        return read(false);
    }

    @Override
    public MRecord skipRecord() throws IOException {
        return read(true);
    }

    /**
     * Reads the lines of the next entry; null when only blank lines are left.
     */
    private MRecord read(boolean skip) throws IOException {
        long start = getFilePointer();
        int lineNumber = getLineCount();
        StringBuffer sb = skip ? null : new StringBuffer();
        boolean content = false;
        String line;
        while ((line = readLine()) != null) {
            appendLine(sb, line);
            content |= !line.isBlank();
            if (line.startsWith("END") && line.substring(3).isBlank()) {
                break;
            }
        }
        int[] offsets = endRecord(skip);
        if (!content) {
            return null;
        }
        return new MRecord(start, getFilePointer(), lineNumber, skip ? null : sb.toString(), null, offsets);
    }
}

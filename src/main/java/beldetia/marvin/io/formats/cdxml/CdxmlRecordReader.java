package beldetia.marvin.io.formats.cdxml;

import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.formats.AbstractMRecordReader;
import beldetia.struc.MPropertyContainer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the records of a CDXML file: each CDXML document is one record, ending with the line
 * that closes its {@code CDXML} element (several structures are written one document after the
 * other).
 */
public class CdxmlRecordReader extends AbstractMRecordReader {

    public CdxmlRecordReader(InputStream istr, String opts) throws IOException {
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
        long startpos = getFilePointer();
        int lineno = getLineCount();
        StringBuffer sb = skip ? null : new StringBuffer();
        boolean any = false;
        String line;
        while ((line = readLine()) != null) {
            if (!any && line.isBlank()) {
                startpos = getFilePointer();
                lineno = getLineCount();
                continue;
            }
            any = true;
            appendLine(sb, line);
            if (line.contains("</CDXML>")) {
                break;
            }
        }
        if (!any) {
            return null;
        }
        int[] map = endRecord(skip);
        return new MRecord(startpos, getFilePointer(), lineno, skip ? null : sb.toString(),
                skip ? null : new MPropertyContainer(), map);
    }
}

package beldetia.formats;

import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.MRecordReader;
import beldetia.struc.MPropertyContainer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Scans molecule files without importing their structures.
 */
public final class MolFileHandler {

    private MolFileHandler() {
    }

    /**
     * Collects the names of the data fields of the first records of a file, in the order they
     * first appear.
     *
     * @param is         the file
     * @param maxRecords the number of records scanned
     * @param fields     receives the field names not in it yet
     * @return the record reader used, positioned after the records scanned
     * @throws MolFormatException if the format is not recognized or has no records
     */
    public static MRecordReader collectFileInfo(InputStream is, int maxRecords, List<String> fields)
            throws IOException {
        MolInputStream mis = new MolInputStream(is);
        MFileFormat f = MFileFormatUtil.getFormat(mis.getFormat());
        MRecordReader rr = f == null ? null : f.createRecordReader(mis, null);
        if (rr == null) {
            mis.close();
            throw new MolFormatException("Cannot read the records of the file");
        }
        try {
            MRecord rec;
            for (int i = 0; i < maxRecords && (rec = rr.nextRecord()) != null; i++) {
                MPropertyContainer pc = rec.getPropertyContainer();
                if (pc != null) {
                    for (String key : pc.getKeys()) {
                        if (!fields.contains(key)) {
                            fields.add(key);
                        }
                    }
                }
            }
        } catch (MRecordParseException e) {
            rr.close();
            throw new MolFormatException(e.getMessage(), e);
        }
        return rr;
    }
}

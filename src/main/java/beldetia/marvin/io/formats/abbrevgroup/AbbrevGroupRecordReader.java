package beldetia.marvin.io.formats.abbrevgroup;

import beldetia.marvin.io.formats.smiles.SmilesRecordReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Cuts abbreviated group files into records, one group a line; comment lines are skipped.
 */
public class AbbrevGroupRecordReader extends SmilesRecordReader {

    public AbbrevGroupRecordReader(InputStream is, String opts) throws IOException {
        super(is, opts, true);
    }
}

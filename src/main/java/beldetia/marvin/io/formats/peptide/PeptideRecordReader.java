package beldetia.marvin.io.formats.peptide;

import beldetia.marvin.io.formats.smiles.SmilesRecordReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Cuts peptide sequence files into records, one sequence a line.
 */
public class PeptideRecordReader extends SmilesRecordReader {

    public PeptideRecordReader(InputStream is, String opts) throws IOException {
        super(is, opts);
    }
}

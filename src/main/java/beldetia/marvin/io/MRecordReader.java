package beldetia.marvin.io;

import beldetia.formats.MolInputStream;

import java.io.Closeable;
import java.io.IOException;

/**
 * Cuts a molecule file into records, one structure each.
 */
public interface MRecordReader extends Closeable {

    /**
     * Reads the next record.
     *
     * @return the record, or null at the end of the input
     */
    MRecord nextRecord() throws IOException, MRecordParseException;

    /**
     * Skips the next record; the record returned holds its position but not necessarily its
     * text.
     *
     * @return the record, or null at the end of the input
     */
    MRecord skipRecord() throws IOException, MRecordParseException;

    /**
     * The stream read.
     */
    MolInputStream getMolInputStream();

    /**
     * The number of lines read so far.
     */
    int getLineCount();

    @Override
    void close() throws IOException;
}

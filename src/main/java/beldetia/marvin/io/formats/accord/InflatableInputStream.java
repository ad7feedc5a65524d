package beldetia.marvin.io.formats.accord;

import beldetia.formats.MolFormatException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * Decodes the encoded body of an Accord record: every 4 characters give 3 bytes (Base64; line
 * breaks are skipped). The position counts the decoded bytes read so far.
 */
public class InflatableInputStream extends FilterInputStream {

    private int position;

    public InflatableInputStream(InputStream input) {
        super(Base64.getMimeDecoder().wrap(input));
    }

    /**
     * Reads until the array is full or the input ends.
     *
     * @return the number of bytes read, less than the array's length only at the end of the input;
     *         -1 when the input ended before
     */
    @Override
    public int read(byte[] b) throws IOException {
        int n = in.readNBytes(b, 0, b.length);
        position += n;
        return n == 0 && b.length > 0 ? -1 : n;
    }

    /**
     * Reads one byte.
     *
     * @throws MolFormatException at the end of the input
     */
    public byte readByte() throws IOException {
        int c = in.read();
        if (c < 0) {
            throw new MolFormatException("Unexpected end of file.");
        }
        position++;
        return (byte) c;
    }

    /**
     * The number of decoded bytes read so far.
     */
    public int getPosition() {
        return position;
    }
}

package beldetia.formats;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * Input stream of molecule files. It knows the format of its contents (given, or recognized
 * from the first bytes), the text encoding, the path of the file it was opened from, and the
 * number of bytes read so far.
 * <p>
 * Leading {@code base64:} and {@code gzip:} parts of the format are decoded here, so
 * {@code "base64:gzip:mrv"} gives an MRV stream. Gzip input is also recognized from its magic
 * number.
 */
public class MolInputStream extends FilterInputStream {

    /** Number of bytes looked at when the format is recognized from the contents. */
    static final int RECOGNITION_LIMIT = 1 << 16;

    private String format;
    private final String encoding;
    private final String path;
    private long filePointer;
    private long markPointer;
    private boolean formatGuessed;
    /** A byte read after a lone {@code \r} line end, given back by the next read; -1 if none. */
    private int pending = -1;
    private int markPending = -1;

    public MolInputStream(InputStream in) throws IOException {
        this(in, null, null, null);
    }

    public MolInputStream(InputStream in, String fmt) throws IOException {
        this(in, fmt, null, null);
    }

    /**
     * @param in   the input
     * @param fmt  the format name, or null to recognize it from the contents
     * @param enc  the text encoding, or null for UTF-8
     * @param path the path of the input file, or null
     */
    public MolInputStream(InputStream in, String fmt, String enc, String path) throws IOException {
        super(buffered(in));
        this.encoding = enc;
        this.path = path;
        String f = fmt == null || fmt.isEmpty() ? null : fmt;
        while (f != null) {
            String lower = f.toLowerCase();
            if (lower.startsWith("base64:") || lower.equals("base64")) {
                this.in = buffered(Base64.getMimeDecoder().wrap(this.in));
            } else if (lower.startsWith("gzip:") || lower.equals("gzip")) {
                this.in = buffered(new GZIPInputStream(this.in));
            } else {
                break;
            }
            int i = f.indexOf(':');
            f = i < 0 ? null : f.substring(i + 1);
        }
        if (f == null && isGzip()) {
            this.in = buffered(new GZIPInputStream(this.in));
        }
        this.format = f;
    }

    private static InputStream buffered(InputStream in) {
        return in.markSupported() ? in : new BufferedInputStream(in, RECOGNITION_LIMIT);
    }

    private boolean isGzip() throws IOException {
        in.mark(2);
        int b0 = in.read();
        int b1 = in.read();
        in.reset();
        return b0 == 0x1f && b1 == 0x8b;
    }

    /**
     * The format of the contents. When none was given, it is recognized from the first bytes,
     * provided nothing has been read yet; null if it cannot be recognized.
     */
    public String getFormat() {
        if (format == null && !formatGuessed && filePointer == 0) {
            formatGuessed = true;
            try {
                // Reads what the input has at hand, so a terminal is not waited on for more.
                byte[] head = new byte[RECOGNITION_LIMIT];
                in.mark(RECOGNITION_LIMIT);
                int n = Math.max(0, in.read(head, 0, head.length));
                int r;
                while (n > 0 && n < head.length && in.available() > 0
                        && (r = in.read(head, n, head.length - n)) > 0) {
                    n += r;
                }
                in.reset();
                format = MFileFormatUtil.recognizeFormat(head, n);
            } catch (IOException e) {
                format = null;
            }
        }
        return format;
    }

    /**
     * The text encoding given at construction, or null.
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * The path of the input file, or null when the input is not a file.
     */
    public String getPath() {
        return path;
    }

    /**
     * The number of bytes read (or skipped) so far.
     */
    public long getFilePointer() {
        return filePointer;
    }

    /**
     * Reads a line of text, without its line terminator ({@code \n}, {@code \r\n} or {@code \r}).
     *
     * @return the line, or null at the end of the stream
     */
    public String readLine() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream(80);
        int c = read();
        if (c < 0) {
            return null;
        }
        while (c >= 0 && c != '\n') {
            if (c == '\r') {
                // the byte after a lone \r is kept back, not reread by a reset that would lose a
                // mark the caller has set
                c = read();
                if (c >= 0 && c != '\n') {
                    pending = c;
                    filePointer--;
                }
                break;
            }
            buf.write(c);
            c = read();
        }
        Charset cs = encoding != null ? Charset.forName(encoding) : StandardCharsets.UTF_8;
        return buf.toString(cs);
    }

    @Override
    public int read() throws IOException {
        int c = pending >= 0 ? pending : in.read();
        pending = -1;
        if (c >= 0) {
            filePointer++;
        }
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int p = 0;
        if (pending >= 0 && len > 0) {
            b[off] = (byte) read();
            p = 1;
        }
        int n = in.read(b, off + p, len - p);
        if (n > 0) {
            filePointer += n;
        }
        return p == 0 ? n : p + Math.max(n, 0);
    }

    @Override
    public long skip(long n) throws IOException {
        long p = 0;
        if (pending >= 0 && n > 0) {
            read();
            p = 1;
        }
        long k = in.skip(n - p);
        filePointer += k;
        return p + k;
    }

    @Override
    public int available() throws IOException {
        return in.available() + (pending >= 0 ? 1 : 0);
    }

    @Override
    public synchronized void mark(int readlimit) {
        in.mark(readlimit);
        markPointer = filePointer;
        markPending = pending;
    }

    @Override
    public synchronized void reset() throws IOException {
        in.reset();
        filePointer = markPointer;
        pending = markPending;
    }

    @Override
    public boolean markSupported() {
        return true;
    }
}

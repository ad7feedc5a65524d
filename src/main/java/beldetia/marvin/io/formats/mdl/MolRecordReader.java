package beldetia.marvin.io.formats.mdl;

import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.formats.AbstractMRecordReader;
import beldetia.struc.MPropertyContainer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Cuts MDL files into records: SDfiles (and molfiles, Rxnfiles and Rgfiles, which hold one
 * record) at their {@code $$$$} lines, RDfiles at their {@code $MFMT} and {@code $RFMT} lines
 * (or the registry number lines that stand for them).
 * <p>
 * The text of a record is the structure itself; its data fields ({@code > <name>} blocks after
 * the last {@code M  END} of an SDfile record, {@code $DTYPE}/{@code $DATUM} pairs of an RDfile
 * record) go into the record's property container as strings.
 */
public class MolRecordReader extends AbstractMRecordReader {

    private final boolean rdf;
    /** Line read ahead: the first line of the next RDfile record. */
    private String pending;
    /** Position of the pending line. */
    private long pendingStart;

    public MolRecordReader(InputStream is, String opts) throws IOException {
        super(is, opts);
        rdf = "rdf".equals(getMolInputStream().getFormat());
    }

    @Override
    public MRecord nextRecord() throws IOException {
        return rdf ? readRdfRecord(false) : readSdfRecord(false);
    }

    @Override
    public MRecord skipRecord() throws IOException {
        return rdf ? readRdfRecord(true) : readSdfRecord(true);
    }

    // SDfile ----------------------------------------------------------------------------------

    private MRecord readSdfRecord(boolean skip) throws IOException {
        long start = getFilePointer();
        int firstLine = getLineCount();
        StringBuffer mol = new StringBuffer();
        MPropertyContainer props = new MPropertyContainer();
        String name = null;
        boolean content = false;
        boolean afterEnd = false;
        String field = null;
        StringBuilder value = null;
        String line;
        while ((line = readLine()) != null && !line.startsWith("$$$$")) {
            if (name == null) {
                name = line.strip();
            }
            content |= !line.isBlank();
            if (field != null) {
                if (line.isEmpty()) {
                    props.setString(field, value.toString());
                    field = null;
                } else {
                    value.append(value.isEmpty() ? "" : "\n").append(line);
                }
            } else if (afterEnd && line.startsWith(">")) {
                field = fieldName(line);
                value = new StringBuilder();
            } else {
                // molfile lines; in Rxnfiles and Rgfiles further molfiles follow an M  END
                afterEnd |= line.startsWith("M  END");
                if (!skip) {
                    appendLine(mol, line);
                }
            }
        }
        if (field != null) {
            props.setString(field, value.toString());
        }
        if (!content) {
            endRecord(true);
            return null;
        }
        int[] offsets = endRecord(skip);
        return new MRecord(start, getFilePointer(), firstLine, skip ? null : mol.toString(),
                props, offsets, 0, name);
    }

    /**
     * The field name of a data header line: the text between the first angle brackets, or
     * what follows {@code >} when there are none.
     */
    static String fieldName(String line) {
        int i = line.indexOf('<');
        int j = i < 0 ? -1 : line.indexOf('>', i);
        if (i >= 0 && j > i) {
            return line.substring(i + 1, j);
        }
        return line.substring(1).strip();
    }

    // RDfile ----------------------------------------------------------------------------------

    private static boolean isRdfRecordStart(String line) {
        return line.startsWith("$MFMT") || line.startsWith("$RFMT")
                || line.startsWith("$MIREG") || line.startsWith("$MEREG")
                || line.startsWith("$RIREG") || line.startsWith("$REREG");
    }

    private MRecord readRdfRecord(boolean skip) throws IOException {
        String line = pending;
        pending = null;
        long start = line == null ? getFilePointer() : pendingStart;
        int firstLine = getLineCount() - (line == null ? 0 : 1);
        while (line == null || !isRdfRecordStart(line)) {
            // the file header ($RDFILE, $DATM) before the first record
            start = getFilePointer();
            firstLine = getLineCount();
            line = readLine();
            if (line == null) {
                endRecord(true);
                return null;
            }
        }
        StringBuffer mol = new StringBuffer();
        MPropertyContainer props = new MPropertyContainer();
        String field = null;
        StringBuilder value = null;
        String name = null;
        long end = getFilePointer();
        while ((line = readLine()) != null) {
            if (isRdfRecordStart(line)) {
                pending = line;
                pendingStart = end;
                break;
            }
            end = getFilePointer();
            if (line.startsWith("$DTYPE")) {
                if (field != null) {
                    props.setString(field, value.toString());
                }
                field = line.substring(6).strip();
                value = new StringBuilder();
            } else if (line.startsWith("$DATUM") && field != null) {
                value.append(line.length() > 7 ? line.substring(7) : "");
            } else if (field != null) {
                value.append('\n').append(line);
            } else {
                if (name == null && !line.startsWith("$RXN")) {
                    name = line.strip();
                }
                if (!skip) {
                    appendLine(mol, line);
                }
            }
        }
        if (field != null) {
            props.setString(field, value.toString());
        }
        int[] offsets = endRecord(skip);
        return new MRecord(start, end, firstLine, skip ? null : mol.toString(), props, offsets,
                0, name == null ? "" : name);
    }
}

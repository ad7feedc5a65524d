/*
 * Parses PDB-format text into a MacroMolecule, reading the same lines twice. Pass 1 runs only the
 * record handlers flagged for it. It counts chains, residues and atoms per chain, hetero groups,
 * waters and models, and builds modified-residue templates in PDBResidues, so the MacroMolecule
 * can be sized. Pass 2 rewinds to the saved stream position and runs every handler, feeding
 * headers, sequences, secondary structure, atoms and bonds into that molecule. Each line is
 * matched to an enum constant by its record name, and the constant's handler reads fixed columns
 * through the inner Line buffer. Handlers share cursor state (last residue, next chain id, model
 * flags), so record order matters, and setInput must come before read.
 */
package beldetia.marvin.io.formats.pdb;

import beldetia.core.util.PDBResidues;
import beldetia.formats.MolInputStream;
import beldetia.struc.MacroMolecule;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * One reader holds one input Line plus the counters gathered in pass 1; a call to read consumes
 * lines up to an END record or the end of input.
 */
public class PDBReader {

    /**
     * Lets each enum constant hold a method reference to a private handler; the reader passes
     * itself, so the handler works on that reader's fields.
     */
    @FunctionalInterface
    private interface Processor {
        void process(PDBReader reader) throws IOException, MacroMolecule.BadMoleculeException;
    }

    /**
     * Only SINGLE is read back, through single() in checkConsistency; the enum constructor also
     * permits a continuation column only for SINGLE or MULTIPLE.
     */
    private enum Multiplicity {
        SINGLE,    // at most one record per PDB entry
        MULTIPLE,  // multiple records allowed per PDB entry
        GROUPED,   // records of same type appear in group
        OTHER      // no restriction
    }

    /**
     * Constants follow the PDB record order, and checkConsistency relies on it: a SINGLE record
     * whose ordinal is not above the highest ordinal seen so far counts as repeated. The constant
     * name is the lookup key for the trimmed first six characters of a line. Arguments are the
     * multiplicity, an optional zero-based continuation column, the mandatory flag, the handler,
     * and whether that handler also runs in pass 1.
     */
    private enum PDBRecordType {

        // title
        HEADER(Multiplicity.SINGLE, true, PDBReader::processHEADER, true),
        /**
         * The 10 is the zero-based index of the last continuation digit, so Line.getContinuation
         * reads the number from indices 9 and 10 (PDB columns 9-10).
         */
        OBSLTE(Multiplicity.SINGLE, 10, false),
        TITLE(Multiplicity.SINGLE, 10, true, PDBReader::processTITLE, false),
        CAVEAT(Multiplicity.SINGLE, 10, false),
        /**
         * Flagged for pass 1 so that the CHAIN: lists fill the chain map before atoms are counted.
         */
        COMPND(Multiplicity.SINGLE, 10, true, PDBReader::processCOMPND, true),
        SOURCE(Multiplicity.SINGLE, 10, true, PDBReader::processSOURCE, false),
        KEYWDS(Multiplicity.SINGLE, 10, true, PDBReader::processKEYWDS, false),
        EXPDTA(Multiplicity.SINGLE, 10, true, PDBReader::processEXPDTA, false),
        AUTHOR(Multiplicity.SINGLE, 10, true, PDBReader::processAUTHOR, false),
        /**
         * Has a handler but no pass-1 flag, so it only runs in pass 2, where the handler does
         * nothing.
         */
        REVDAT(Multiplicity.MULTIPLE, true, PDBReader::processREVDAT, false),
        SPRSDE(Multiplicity.SINGLE, 10, false),
        JRNL(Multiplicity.OTHER, false),
        REMARK(Multiplicity.OTHER, false),
        // primary structure
        DBREF(Multiplicity.MULTIPLE, false, PDBReader::processDBREF, false),
        SEQADV(Multiplicity.MULTIPLE, false),
        /**
         * Runs in pass 1 so chains named only in sequence records can be registered before the
         * MacroMolecule is sized.
         */
        SEQRES(Multiplicity.MULTIPLE, false, PDBReader::processSEQRES, true),
        MODRES(Multiplicity.MULTIPLE, false, PDBReader::processMODRES, true),
        // heterogen
        FTNOTE(Multiplicity.MULTIPLE, 10, false),
        HET(Multiplicity.MULTIPLE, false, PDBReader::processHET, true),
        HETNAM(Multiplicity.MULTIPLE, 10, false, PDBReader::processHETNAM, true),
        HETSYN(Multiplicity.MULTIPLE, false),
        /**
         * Continuation digits sit at indices 17-18 for this record, unlike the index 9-10 records
         * above.
         */
        FORMUL(Multiplicity.MULTIPLE, 18, false),
        // secondary structure
        HELIX(Multiplicity.MULTIPLE, false, PDBReader::processHELIX, false),
        SHEET(Multiplicity.MULTIPLE, false, PDBReader::processSHEET, false),
        TURN(Multiplicity.MULTIPLE, false, PDBReader::processTURN, false),
        // connectivity annotation
        SSBOND(Multiplicity.MULTIPLE, false),
        LINK(Multiplicity.MULTIPLE, false),
        HYDBND(Multiplicity.MULTIPLE, false),
        SLTBRG(Multiplicity.MULTIPLE, false),
        CISPEP(Multiplicity.MULTIPLE, false),
        // miscellanious features
        SITE(Multiplicity.MULTIPLE, false),
        // crystallographic and coordinate transformation
        CRYST1(Multiplicity.SINGLE, true),
        ORIGX1(Multiplicity.SINGLE, true),
        ORIGX2(Multiplicity.SINGLE, true),
        ORIGX3(Multiplicity.SINGLE, true),
        SCALE1(Multiplicity.SINGLE, true),
        SCALE2(Multiplicity.SINGLE, true),
        SCALE3(Multiplicity.SINGLE, true),
        MTRIX1(Multiplicity.MULTIPLE, false),
        MTRIX2(Multiplicity.MULTIPLE, false),
        MTRIX3(Multiplicity.MULTIPLE, false),
        TVECT(Multiplicity.MULTIPLE, false),
        // coordinate
        MODEL(Multiplicity.GROUPED, false, PDBReader::processMODEL, true),
        ATOM(Multiplicity.MULTIPLE, false, PDBReader::processATOM, true),
        SIGATM(Multiplicity.MULTIPLE, false),
        ANISOU(Multiplicity.MULTIPLE, false),
        SIGUIJ(Multiplicity.MULTIPLE, false),
        /**
         * TER runs in both passes because pass 1 also needs nextChainId advanced for atoms with a
         * blank chain column.
         */
        TER(Multiplicity.GROUPED, false, PDBReader::processTER, true),
        HETATM(Multiplicity.MULTIPLE, false, PDBReader::processHETATM, true),
        ENDMDL(Multiplicity.GROUPED, false, PDBReader::processENDMDL, false),
        // connectivity
        CONECT(Multiplicity.MULTIPLE, false, PDBReader::processCONECT, true),
        // bookkeeping
        MASTER(Multiplicity.SINGLE, true),
        /**
         * END runs in both passes; it sets endOfCurrentMolecule, which ends each pass.
         */
        END(Multiplicity.SINGLE, true, PDBReader::processEND, true);

        private final Multiplicity mul;
        private final boolean mandatory;
        private final int continuationAt;
        private final boolean implementedInFirstPass;
        /**
         * Null for records that are recognised but not handled; processRecord returns at once for
         * those.
         */
        private Processor processor;


        PDBRecordType(Multiplicity mul, boolean mandatory) {
            this(mul, -1, mandatory);
        }

        PDBRecordType(Multiplicity mul, int continuationAt, boolean mandatory) {
            this(mul, continuationAt, mandatory, null, false);
        }

        PDBRecordType(Multiplicity mul, boolean mandatory, Processor processor, boolean implementedInFirstPass) {
            this(mul, -1, mandatory, processor, implementedInFirstPass);
        }

        /**
         * A continuation column of -1 means none. Giving one to a GROUPED or OTHER record throws
         * AssertionError while the constants are built, so the enum cannot load.
         */
        PDBRecordType(Multiplicity mul, int continuationAt, boolean mandatory,
                      Processor processor, boolean implementedInFirstPass) {
            if (continuationAt != -1 && (mul != Multiplicity.SINGLE && mul != Multiplicity.MULTIPLE)) {
                throw new AssertionError();
            }
            this.mul = mul;
            this.continuationAt = continuationAt;
            this.mandatory = mandatory;
            this.processor = processor;
            this.implementedInFirstPass = implementedInFirstPass;
        }

        boolean single() {
            return mul == Multiplicity.SINGLE;
        }

        boolean continued() {
            return continuationAt != -1;
        }

        boolean mandatory() {
            return mandatory;
        }

        int continuationAt() {
            return continuationAt;
        }
    }


    /**
     * Appended to the consistency error messages only.
     */
    private static final String NL = System.getProperty("line.separator");
    private static final String DEFAULT_CHAIN_ID = "A";

    /**
     * Wraps the input stream and holds the current line both as the String read and as a char
     * buffer. All column accessors read that buffer with zero-based, inclusive indices, so PDB
     * column n is index n-1. tokenPos and tokenTerm form the cursor shared by the getToken
     * methods, and each read clears them.
     */
    private static class Line {
        MolInputStream is;
        /**
         * Characters past index 99 are dropped, so every accessor sees at most 100 columns of a
         * line.
         */
        private final char[] line = new char[100];
        private String lineAsString = null;
        private int lineLen = 0;        // length of the current line
        private int lineCount = 0;      // current line #

        private PDBRecordType type = null;
        private int tokenPos = -1;      // current token position in line
        private String tokenTerm = null;// definition of token term chars

        /**
         * Marks the stream with an unlimited read-ahead limit so reset can rewind for pass 2; the
         * whole molecule must stay buffered from this mark.
         */
        Line(MolInputStream is) {
            this.is = is;
            this.is.mark(Integer.MAX_VALUE);
        }

        /**
         * Rewinds to the mark and skips filePosition, the position read saved before pass 1, so
         * pass 2 starts on the same first line. lineCount restarts at zero.
         */
        void reset(long filePosition) throws IOException {
            is.reset();
            is.skip(filePosition);
            lineCount = 0;
        }

        /**
         * Returns 0 for a known record, 1 at end of input and 2 for an unknown record name. On 2,
         * type keeps the previous line's value, which is why readPass tests the code as well as
         * the type.
         */
        int read() throws IOException {
            tokenPos = -1;
            tokenTerm = null;

            lineAsString = is.readLine();
            if (lineAsString == null) {
                return 1;//EOF
            }
            lineCount++;
            lineLen = Math.min(lineAsString.length(), line.length);
            lineAsString.getChars(0, lineLen, line, 0);

            // read record name, remove trailing spaces
            if (lineAsString.length() < 6) {
                // Pads short lines so substring(0, 6) cannot fail; for example "END" becomes "END"
                // followed by six spaces, which trims back to END.
                lineAsString = lineAsString.concat("      ");
            }
            // Record names are left-aligned in columns 1-6, so trimming turns "ATOM  " into ATOM
            // and "HETATM" stays whole.
            PDBRecordType t = pdbRecordTypeNameToId.get(lineAsString.substring(0, 6).trim());
            if (t == null) {
                return 2;//invalid
            }
            type = t;
            return 0;
        }

        PDBRecordType getType() {
            return type;
        }

        /**
         * Reads a right-aligned one- or two-digit number whose last digit is at continuationAt; a
         * blank last digit means the first line, 1. With continuationAt 10, " 2" at indices 9-10
         * gives 2, and "12" gives 1*10+2 = 12.
         */
        int getContinuation(int continuationAt) {
            if (line[continuationAt] == ' ') {
                return 1;
            }
            if (line[continuationAt-1] == ' ') {
                return line[continuationAt] - '0';
            }
            return (line[continuationAt-1] - '0')*10 + (line[continuationAt] - '0');
        }

        /**
         * Skips blanks from pos, then compares substr character by character. For "COMPND
         * MOL_ID: 1;" and pos 10, the match covers indices 10-16 and 17 is returned. A mismatch or
         * a blank remainder gives -1.
         */
        int strCompare(String substr, int pos) { // returns index of terminating character in last match
            for (; pos < lineLen && line[pos] == ' '; pos++) ;
            if (pos == lineLen) {
                return -1;
            }
            int i;
            for (i = 0; i < substr.length() && pos + i < lineLen; i++) {
                if (line[pos + i] != substr.charAt(i)) {
                    return -1;
                }
            }
            return pos + i;
        }

        /**
         * Skips every character that is neither a digit nor a minus sign, then reads digits until
         * a non-digit. Continuing the example, getInt(18, ';') skips the blank at index 18, reads
         * "1" and stops at ';', giving 1. It gives -1 when no digit or minus remains.
         */
        int getInt(int pos, char term) {
            int i;
            for (i = pos; i < lineLen && !('0' <= line[i] && line[i] <= '9') && line[i] != '-'; i++) ;
            if (i >= lineLen) {
                return -1;
            }
            int sign = 1;
            if (line[i] == '-') {
                sign = -1;
                i++;
            }
            int r = 0;
            for (; i < lineLen; i++) {
                char ch = line[i];
                if (ch < '0' || ch > '9' || ch == term) {
                    break;
                }
                r = 10 * r + (ch - '0');
            }
            return sign * r;
        }

        /**
         * Parses an integer inside the inclusive field from..to after leading blanks, stopping at
         * the first non-digit. "  42" in 22..25 gives 42 and " -3 " gives -3. A blank field or one
         * past the line end gives -1, and a field starting with a letter gives 0.
         */
        int getInt(int from, int to) {
            int i;
            for (i = from; i < lineLen && i <= to && line[i] == ' '; i++) ;
            if (i >= lineLen || i > to) {
                return -1;
            }
            int sign = 1;
            if (line[i] == '-') {
                sign = -1;
                i++;
            }
            int r = 0;
            for (; i < lineLen && i <= to; i++) {
                char ch = line[i];
                if (ch < '0' || ch > '9') {
                    break;
                }
                r = 10 * r + (ch - '0');
            }
            return sign * r;
        }

        /**
         * Returns the trimmed text from pos up to, but not including, the last occurrence of
         * terminator on the line, or to the line end if there is none. It is null when pos is past
         * the line, when the text is blank, or when the last terminator lies before pos. HETNAM
         * passes '\0', so unless the line holds that character it takes the rest of the line.
         */
        String getString(int pos, char terminator) {
            if (pos >= lineLen) {
                return null;
            }
            int lp;
            for (lp = lineLen - 1; lp >= 0 && line[lp] != terminator; lp--) ;
            return lp == -1 ? substring(pos) : substring(pos, lp);
        }

        /**
         * A field that runs past the line end is cut at the line end; the result is trimmed, and
         * all blanks give null. For example, 62..65 reads PDB columns 63-66 of a HEADER line.
         */
        String getString(int from, int to) {
            if (from >= lineLen) {
                return null;
            }
            return to >= lineLen ?
                    substring(from) :
                    substring(from, to + 1);
        }

        /**
         * Same range rules but untrimmed, so a blank one-column chain id comes back as " " instead
         * of null; callers test it with isEmpty. The result is null only when from is past the
         * line end.
         */
        String getStringNoStrip(int from, int to) {
            if (from >= lineLen) {
                return null;
            }
            return to >= lineLen ?
                    new String(line, from, lineLen - from) :
                    new String(line, from, to + 1 - from);
        }

        /**
         * Works on the half-open range [from, to) and trims blanks from both ends; it returns null
         * when nothing but blanks remains.
         */
        private String substring(int from, int to) {
            for (; from < lineLen && from <= to && line[from] == ' '; from++) ;
            for (; to <= lineLen && to > from && line[to - 1] == ' '; to--) ;
            return from == lineLen || from > to ? null : new String(line, from, to - from);
        }

        private String substring(int from) {
            return substring(from, lineLen);
        }

        /**
         * Starts the cursor one before pos because getToken() advances it before reading.
         */
        String getToken(int pos, String term) {
            tokenPos = pos - 1;
            tokenTerm = term;
            return getToken();
        }

        /**
         * Skips blanks, then collects characters up to the next separator in tokenTerm. For
         * "COMPND   3 CHAIN: A, B;" started at index 18, successive calls return A, B and then
         * null. A token with no separator after it before the line end also gives null.
         */
        String getToken() {
            tokenPos++;
            while (tokenPos < lineLen && line[tokenPos] == ' ') {
                tokenPos++;
            }
            if (tokenPos == lineLen) {
                return null;
            }
            int firstPos = tokenPos;
            while (tokenPos < lineLen && tokenTerm.indexOf(line[tokenPos]) == -1) {
                tokenPos++;
            }
            return tokenPos == lineLen ? null : new String(line, firstPos, tokenPos - firstPos);
        }

        /**
         * Continues from the cursor but reads no further than index maxPos. It gives null when
         * maxPos is past the line or only blanks remain up to it. SEQRES uses it to step through
         * blank-separated residue names.
         */
        String getToken(int maxPos) {
            if (maxPos > lineLen) {
                return null;
            }
            tokenPos++;
            while (tokenPos <= maxPos && line[tokenPos] == ' ') {
                tokenPos++;
            }
            if (tokenPos > maxPos) {
                return null;
            }
            int firstPos = tokenPos;
            while (tokenPos <= maxPos && tokenTerm.indexOf(line[tokenPos]) == -1) {
                tokenPos++;
            }
            return tokenPos - 1 > maxPos ? null : new String(line, firstPos, tokenPos - firstPos);
        }

        /**
         * Reads the buffer directly, so pos must be below 100.
         */
        char getChar(int pos) {
            return line[pos];
        }

        /**
         * Parses a fixed-width decimal by hand: digits accumulate into e, and once a point is seen
         * dec is multiplied by 10 for each further digit. "  12.345" gives 12345 / 1000 = 12.345.
         * A blank field gives 0, and characters other than digits, the point and a leading minus
         * are skipped.
         */
        float getFloat(int from, int to) {
            for (; from < lineLen && from <= to && line[from] == ' '; from++) ;
            if (from == lineLen || from > to) {
                return 0;
            }
            char ch = line[from];
            float e = 0;
            int sign = 1;
            if (ch == '-') {
                sign = -1;
                from++;
            }
            int dec = -1;
            for (; from < lineLen && from <= to; from++) {
                ch = line[from];
                if (ch == '.') {
                    dec = 1;
                } else if ('0' <= ch && ch <= '9') {
                    e = 10 * e + (ch - '0');
                    if (dec != -1) {
                        dec *= 10;
                    }
                }
            }
            // The sign applies to the whole quotient; "-1.50" gives -150 / 100 = -1.5.
            return sign * e / dec;
        }
    }


    /**
     * Fixed switches; with consistencyCheck false, checkConsistency returns at once and no record
     * order is enforced.
     */
    private final boolean consistencyCheck = false;
    private final boolean verbose = false;
    private final boolean suppressErrors = true;

    /**
     * Set by any HEADER; if pass 1 saw none, read treats the input as old format and guesses
     * elements from atom names.
     */
    private boolean headerProcessed = false;
    /**
     * Indexed by parent atom within the current residue: how many replacement hydrogen names that
     * atom has given out. Cleared whenever pass 2 meets a new residue, so parent indices must stay
     * below 100.
     */
    private final int[] fixedHydrogenCount = new int[100];

    /**
     * Maps a record name such as "HETATM" to its constant; Line.read looks up the trimmed columns
     * 1-6 here.
     */
    private static final Map<String, PDBRecordType> pdbRecordTypeNameToId =
            Arrays.stream(PDBRecordType.values()).collect(Collectors.toUnmodifiableMap(Enum::name, Function.identity()));

    /**
     * Incremented by each MODEL in pass 1; read raises it to 1 when there were no MODEL records.
     */
    private int modelCount = 0;
    /**
     * Serial of the latest MODEL; only atoms read while it is 1 add to the pass-1 counts.
     */
    private int modelSerial = 1;
    /**
     * Cleared only by processCOMPND2, which runs in pass 2. While it is true,
     * guessNumberOfChainsIfNeeded registers chain ids from DBREF and SEQRES.
     */
    private boolean noChainDefinition = true;
    /**
     * Ids are taken from the map size when a key is added, so they index residueCountPerChain and
     * atomCountPerChain.
     */
    private final Hashtable chains = new Hashtable(); //chainid (String) --> id (Integer)
    /**
     * Both arrays stay null until allocAtomCountArrays first runs, and they always grow together.
     */
    private int[] residueCountPerChain = null;
    private int[] atomCountPerChain = null;
    /**
     * Hetero group ids are assigned from the map size, the same way as chain ids, and index
     * atomCountPerHeteroGroup.
     */
    private final Hashtable heteroGroups = new Hashtable(); //hetid (String) --> id (Integer)
    private int[] atomCountPerHeteroGroup = null;

    /**
     * Residue names treated as water; the O and H counts below are kept per name at the same
     * index.
     */
    private static final String WATER_RESIDUE_NAME[] = {"HOH", "DOD", "TIP", "TIP3"};
    private final int[] waterOCount = new int[WATER_RESIDUE_NAME.length];
    private final int[] waterHCount = new int[WATER_RESIDUE_NAME.length];

    /**
     * Set by processEND; readPass stops after the line that set it.
     */
    private boolean endOfCurrentMolecule = false;
    /**
     * Identity of the last residue seen, shared by pass-1 counting and pass-2 hydrogen renaming; a
     * change in any part marks a new residue.
     */
    private String lastChainId = " ";
    private int lastResSeqNo = 0;
    private String lastResName = null;
    private char lastICode = ' ';
    /**
     * Atom serial to template atom index, and atom serial to residue name, for modified-residue
     * atoms. They are filled in pass 1 so CONECT can add bonds to the residue templates.
     */
    private final Hashtable modresSerialToIndex = new Hashtable();
    private final Hashtable modresSerialToResTypeId = new Hashtable();

    private Line line = null;
    private int pass = 0;
    /**
     * When true, element and charge columns are ignored and the element is guessed from the atom
     * name columns.
     */
    private boolean inOldFormat = false;
    private String idCode = null;
    /**
     * Chain id given to records whose chain column is blank. It restarts at A at the first atom of
     * each model and at serial 1 of SEQRES, HELIX, SHEET and TURN, and TER advances it.
     */
    private String nextChainId = DEFAULT_CHAIN_ID;
    /**
     * True until the first ATOM or HETATM after the start of a pass or a MODEL record.
     */
    private boolean firstATOM = true;

    /**
     * The current and previous record and continuation, plus the highest ordinal seen;
     * checkConsistency compares these.
     */
    private PDBRecordType recordType = null;
    private PDBRecordType lastRecordType = null;
    private int maxRecordTypeOrdinal = -1;
    private int continuation;
    private int lastContinuation;

    private MacroMolecule mm;

    /**
     * Passed to mm.end. The value 16 makes processATOM drop every atom that canBeHydrogen accepts,
     * in both passes.
     */
    private int hydrogenizeMode = 0;
    /**
     * mm.end runs only while this is true, and setHydrogenize forces it on for any non-zero mode.
     */
    private boolean fixBonds = true;
    private boolean fixBondTypes = true;
    private boolean omitConnect = false;

    /**
     * No input yet; setInput must be called before read or getFilePointer.
     */
    public PDBReader() {
        this.line = null;
    }

    /**
     * Marks the stream at its current position, which is the furthest point reset can rewind to.
     */
    public void setInput(MolInputStream is) {
        this.line = new Line(is);
    }

    /**
     * A non-zero mode needs mm.end, so fixBonds is switched on with it.
     */
    public void setHydrogenize(int hydrogenizeMode) {
        this.hydrogenizeMode = hydrogenizeMode;
        if (hydrogenizeMode != 0) {
            fixBonds = true;
        }
    }

    public void setOmitConnect(boolean omitConnect) {
        this.omitConnect = omitConnect;
    }

    public void setFixBondTypes(boolean fixBondTypes) {
        this.fixBondTypes = fixBondTypes;
    }

    /**
     * Reads with an observer that ignores every added atom.
     */
    public MacroMolecule read() throws IOException, MacroMolecule.BadMoleculeException {
        return read(new MacroMolecule.AtomAdditionObserver() {
            public void intercept(int serial, String name, char altLoc, String resName, String chainId, int resSeqNo,
                                  char iCode, float x, float y, float z, String element, int charge, boolean hetero, float bFactor) {
                // do nothing
            }
        });
    }

    /**
     * Saves the stream position, runs pass 1 to gather counts, builds the MacroMolecule from them,
     * adds waters, then rewinds to the saved position for pass 2.
     */
    public MacroMolecule read(MacroMolecule.AtomAdditionObserver aa) throws IOException, MacroMolecule.BadMoleculeException {
        long fp = getFilePointer();
        pass = 1;
        endOfCurrentMolecule = false;
        // Null when pass 1 reads no line at all, known or unknown.
        if (!readPass()) {
            return null;
        }
        // No HEADER record in pass 1 means the elements must be taken from the atom names.
        if (!headerProcessed) {
            inOldFormat = true;
        }
        // Input without MODEL records still holds one model.
        if (modelCount == 0) {
            modelCount = 1;
        }
        mm = new MacroMolecule(modelCount, chains, residueCountPerChain, atomCountPerChain, heteroGroups, atomCountPerHeteroGroup);
        mm.setAtomAdditionObserver(aa);
        // Water totals from pass 1 go in before any pass-2 atom is added.
        addWater();

        pass = 2;
        endOfCurrentMolecule = false;
        // Per-pass cursor state is reset so the chain ids given in pass 2 match those given in
        // pass 1.
        line.reset(fp);
        nextChainId = DEFAULT_CHAIN_ID;
        firstATOM = true;
        readPass();
        // Input that ends without an END record is still finished through the same path.
        if (!endOfCurrentMolecule) {
            processEND();
        }

        return mm;
    }

    /**
     * Clears the target molecule for a PDB import, then lets the MacroMolecule copy itself into
     * it.
     */
    public void convert(MacroMolecule mm, Molecule mol) {
        mol.clearForImport("pdb");
        mm.toMolecule(mol);
    }

    public long getFilePointer() {
        return line.is.getFilePointer();
    }

    /**
     * Reads lines until END sets the flag or the input ends, and skips unknown records. An
     * IOException or BadMoleculeException from a handler is swallowed, so one bad record does not
     * stop the pass. It returns true if any line was read.
     */
    private boolean readPass() throws IOException {
        boolean notEmpty = false;
        while (!endOfCurrentMolecule) {
            int lineOk = line.read();
            if (lineOk == 1) { //EOF
                break;
            }
            notEmpty = true;
            recordType = line.getType();
            if (lineOk == 2 || recordType == null) {
                continue;
            }
            // Records without a continuation column keep the previous continuation value.
            if (recordType.continued()) {
                continuation = line.getContinuation(recordType.continuationAt());
            }
            checkConsistency();
            // A MODEL with a bad serial throws here and so is ignored; its models are not counted.
            try {
                processRecord();
            } catch (IOException | MacroMolecule.BadMoleculeException e) {
                // errors in a single record are ignored
            }
            lastRecordType = recordType;
            lastContinuation = continuation;
            // Tracks the furthest record type reached, which checkConsistency uses for the
            // SINGLE-repeat test.
            if (lastRecordType.ordinal() > maxRecordTypeOrdinal) {
                maxRecordTypeOrdinal = lastRecordType.ordinal();
            }
        }
        return notEmpty;
    }

    /**
     * Pass 1 runs only the handlers flagged for it; pass 2 runs every handler.
     */
    private void processRecord() throws IOException, MacroMolecule.BadMoleculeException {
        if (recordType.processor == null) {
            return;
        }

        // The handlers excluded here use mm, which does not exist during pass 1.
        if (pass == 1 && !recordType.implementedInFirstPass) {
            return;
        }
        recordType.processor.process(this);
    }

    /**
     * Runs in both passes and reads the id code from PDB columns 63-66.
     */
    private void processHEADER() {
        idCode = line.getString(62, 65);
        // Old format is assumed when there is no id code, or when columns 73-76 repeat it exactly,
        // for example "1ABC" in both places.
        inOldFormat = idCode == null || idCode.equals(line.getStringNoStrip(72, 75));
        headerProcessed = true;
        // mm only exists in pass 2, so the header text is stored only then.
        if (pass == 2) {
            String classification = line.getString(10, 49);
            String depData = line.getString(50, 58);
            mm.addHeader(classification, depData, idCode);
        }
    }

    /**
     * Runs only in pass 2; the text of PDB columns 11-70 is trimmed, and a blank field is passed
     * as null.
     */
    private void processTITLE() {
        mm.addTitle(line.getString(10, 69));
    }

    private void processSOURCE() {
        mm.addSource(line.getString(10, 69));
    }

    private void processKEYWDS() {
        mm.addKeywords(line.getString(10, 69));
    }

    private void processEXPDTA() {
        mm.addExpData(line.getString(10, 69));
    }

    private void processAUTHOR() {
        mm.addAuthor(line.getString(10, 69));
    }

    private void processREVDAT() { //multiple
        // ignored
    }

    /**
     * Pass 1 only collects chain ids; pass 2 stores molecule ids, names and chains in mm.
     */
    private void processCOMPND() throws IOException, MacroMolecule.BadMoleculeException {
        switch (pass) {
            case 1:
                processCOMPND1();
                break;
            case 2:
                processCOMPND2();
                break;
        }
    }

    /**
     * Registers each id in a CHAIN: list, with "null" in any case mapped to A. On an empty map,
     * "CHAIN: A, B;" gives A=0 and B=1.
     */
    private void processCOMPND1() throws IOException, MacroMolecule.BadMoleculeException {
        int lastPos = line.strCompare("CHAIN:", 10);
        if (lastPos != -1) {
            String chainId = line.getToken(lastPos + 1, ",; ");
            while (chainId != null && chainId.length() > 0) {
                // put replaces the id of a chain listed again with the current map size.
                chains.put(chainId.equalsIgnoreCase("null") ? DEFAULT_CHAIN_ID : chainId, chains.size());
                chainId = line.getToken();
            }
        }
    }

    /**
     * A MOL_ID line only adds the id. Any other line goes either to addCompound, when it has
     * MOLECULE:, or to addMolName with raw columns 11-72.
     */
    private void processCOMPND2() throws IOException, MacroMolecule.BadMoleculeException {
        int lastPos = line.strCompare("MOL_ID:", 10);
        if (lastPos != -1) {
            mm.addMolId(line.getInt(lastPos + 1, ';'));
            return;
        }
        lastPos = line.strCompare("MOLECULE:", 10);
        if (lastPos != -1) {
            mm.addCompound(line.getString(lastPos + 1, ';'));
        } else {
            // This branch also receives CHAIN: lines, so their text reaches addMolName before the
            // ids reach addChain.
            mm.addMolName(line.getString(10, 71));
        }
        // A chain list found here stops guessNumberOfChainsIfNeeded from registering further
        // chains.
        lastPos = line.strCompare("CHAIN:", 10);
        if (lastPos != -1) {
            noChainDefinition = false;
            String chainId = line.getToken(lastPos + 1, ",; ");
            while (chainId != null && chainId.length() > 0) {
                mm.addChain(chainId.equalsIgnoreCase("null") ? DEFAULT_CHAIN_ID : chainId);
                chainId = line.getToken();
            }
        }
    }


    /**
     * The chain id is in PDB column 13; a blank one takes nextChainId. Only the chain registration
     * has an effect, and only in pass 1.
     */
    private void processDBREF() throws MacroMolecule.BadMoleculeException {
        String chainId = line.getStringNoStrip(12, 12);
        if (isEmpty(chainId)) {
            chainId = nextChainId;
        }
        guessNumberOfChainsIfNeeded(chainId);
        int seqBegin = line.getInt(14, 17);
        int seqEnd = line.getInt(20, 23);
    }

    /**
     * The chain id is in PDB column 12, and the serial in columns 9-10 (read from indices 8-9).
     */
    private void processSEQRES() throws IOException, MacroMolecule.BadMoleculeException {
        String chainId = line.getStringNoStrip(11, 11);
        int serNum = line.getInt(8, 9);
        // Serial 1 begins a new chain listing, so blank-chain numbering restarts at A.
        if (serNum == 1) {
            nextChainId = DEFAULT_CHAIN_ID;
        }
        if (isEmpty(chainId)) {
            chainId = nextChainId;
        }
        // Pass 1 only registers the chain, so pass 2 finds every chain id in the map.
        if (pass == 1) {
            guessNumberOfChainsIfNeeded(chainId);
            return;
        }

        String resName = line.getToken(19, " ");
        int chainNo = ((Integer) chains.get(chainId));
        // Chains with no residues counted from ATOM records in pass 1 are skipped.
        if (residueCountPerChain[chainNo] == 0) {
            return;
        }
        int numRes = line.getInt(13, 16);
        // The residue count comes from columns 14-17 and the first name from index 19. When mm
        // accepts the record, names are added until the first hetero group that is not a modified
        // residue; unknown names are registered as modified residues first.
        if (mm.addSeqres(chainId, numRes, resName)) {
            while (resName != null &&
                    (!heteroGroups.containsKey(resName) || PDBResidues.isModRes(resName))) {
                int resTypeId = PDBResidues.getResidueTypeId(resName);
                if (resTypeId == -1) {
                    resTypeId = PDBResidues.addModRes(resName);
                }
                mm.addSeqres(resTypeId);
                resName = line.getToken(69);
            }
        }
    }

    /**
     * Only pass 1 records the modified name (columns 13-15) against its standard residue (columns
     * 25-27), and only when PDBResidues knows the standard name.
     */
    private void processMODRES() {
        if (pass == 1) {
            String resName = line.getString(12, 14);
            String stdRes = line.getString(24, 26);
            String modCmnt = line.getString(29, 69);
            if (PDBResidues.isStandardResidue(stdRes)) {
                PDBResidues.addModResName(resName, stdRes);
            }
        }
    }

    /**
     * Modified residues are skipped. Pass 1 gives each new hetero id (columns 8-10) the next group
     * id. Pass 2 passes the chain (column 13), sequence number, insertion code and atom count to
     * mm.
     */
    private void processHET() {
        String hetId = line.getString(7, 9);
        if (PDBResidues.isModRes(hetId)) {
            return;
        }
        switch (pass) {
            case 1:
                if (!heteroGroups.containsKey(hetId)) {
                    heteroGroups.put(hetId, heteroGroups.size());
                }
                break;
            case 2: {
                String chainId = line.getStringNoStrip(12, 12);
                int numHetAtoms = line.getInt(20, 24);
                int seqNum = line.getInt(13, 16);
                char iCode = line.getChar(17);
                mm.addHet(hetId, chainId, seqNum, iCode, numHetAtoms);
                break;
            }
        }
    }

    /**
     * The id is in columns 12-14, and the name runs from index 15 to the line end.
     */
    private void processHETNAM() {
        String hetId = line.getString(11, 13);
        String name = line.getString(15, '\0');
        if (pass == 2 && !PDBResidues.isModRes(hetId)) {
            mm.addHetNam(hetId, name);
        }
        // In pass 1, a modified-residue template with no name yet takes this HETNAM text as its
        // name.
        if (pass == 1 && PDBResidues.isModRes(hetId)) {
            int id = PDBResidues.getResidueTypeId(hetId);
            Molecule residue = PDBResidues.getResidue(id);
            String resName = residue.getName();
            if (resName == null || resName.isEmpty()) {
                residue.setName(name);
            }
        }
    }

    /**
     * Runs only in pass 2. Serial 1 restarts blank-chain numbering at A, and a blank chain column
     * (column 20) takes nextChainId; start and end residues each carry an insertion code.
     */
    private void processHELIX() {
        int serNum = line.getInt(7, 9);
        if (serNum == 1) {
            nextChainId = DEFAULT_CHAIN_ID;
        }
        String helixId = line.getString(11, 13);
        String chainId = line.getStringNoStrip(19, 19);
        if (isEmpty(chainId)) {
            chainId = nextChainId;
        }
        int initSeqNum = line.getInt(21, 24);
        char initICode = line.getChar(25);
        int endSeqNum = line.getInt(33, 36);
        char endICode = line.getChar(37);
        int helixClass = line.getInt(38, 39);
        int length = line.getInt(71, 75);
        mm.addHelix(serNum, helixId, chainId, initSeqNum, initICode, endSeqNum,
                endICode, helixClass, length);
    }

    private void processSHEET() {
        int serNum = line.getInt(7, 9);
        if (serNum == 1) {
            nextChainId = DEFAULT_CHAIN_ID;
        }
        String sheetId = line.getString(11, 13);
        int numStrands = line.getInt(14, 15);
        String chainId = line.getStringNoStrip(21, 21);
        if (isEmpty(chainId)) {
            chainId = nextChainId;
        }
        int initSeqNum = line.getInt(22, 25);
        char initICode = line.getChar(26);
        int endSeqNum = line.getInt(33, 36);
        char endICode = line.getChar(37);
        int sense = line.getInt(38, 39);
        mm.addSheet(serNum, sheetId, chainId, initSeqNum, initICode, endSeqNum,
                endICode, sense, numStrands);
    }

    /**
     * Same chain rules as HELIX, with the TURN column layout; the chain is in column 20 and the
     * residues start at column 21.
     */
    private void processTURN() {
        int seq = line.getInt(7, 9);
        if (seq == 1) {
            nextChainId = DEFAULT_CHAIN_ID;
        }
        String turnId = line.getString(11, 13);
        String chainId = line.getStringNoStrip(19, 19);
        if (isEmpty(chainId)) {
            chainId = nextChainId;
        }
        int initSeqNum = line.getInt(20, 23);
        char initICode = line.getChar(24);
        int endSeqNum = line.getInt(31, 34);
        char endICode = line.getChar(35);
        mm.addTurn(seq, turnId, chainId, initSeqNum, initICode, endSeqNum, endICode);
    }

    /**
     * The model serial is read from PDB columns 11-14. Pass 1 counts models, and pass 2 opens the
     * model in mm.
     */
    private void processMODEL() throws IOException, MacroMolecule.BadMoleculeException {
        int m = line.getInt(10, 13);
        // A zero, negative or blank serial (blank reads as -1) throws, and readPass then skips the
        // line.
        if (m <= 0) {
            throw new IOException("PDB Error: Bad model serial number in line " + line.lineCount + ".");
        }
        modelSerial = m;
        if (pass == 1) {
            modelCount++;
        } else {
            mm.beginModel(m);
        }
        // Makes the next atom restart blank-chain numbering at A, so each model reuses the same
        // chain ids.
        firstATOM = true;
    }

    private void processENDMDL() throws IOException, MacroMolecule.BadMoleculeException {
        if (pass == 2) {
            mm.endModel();
        }
    }

    private void processATOM() throws MacroMolecule.BadMoleculeException {
        processATOM(false);
    }

    private void processHETATM() throws MacroMolecule.BadMoleculeException {
        processATOM(true);
    }

    /**
     * Shared by ATOM and HETATM, with het telling them apart. It reads the fixed PDB atom columns,
     * settles the chain id and element, then counts the atom in pass 1 or adds it to mm in pass 2.
     */
    private void processATOM(boolean het) throws MacroMolecule.BadMoleculeException {
        // The first atom of a pass or a model restarts blank-chain numbering at A.
        if (firstATOM) {
            nextChainId = DEFAULT_CHAIN_ID;
            firstATOM = false;
        }
        int serial = line.getInt(6, 10);
        String name = line.getString(12, 15);
        char altLoc = line.getChar(16);
        // The name is kept untrimmed to detect a blank field. A blank name or "UNK" marks an
        // unknown residue, which pass 1 counts like a hetero group.
        String resName = line.getStringNoStrip(17, 19);
        boolean unknownResidue = resName.equals("   ") || resName.equals("UNK");
        if (!resName.equals("   ")) {
            resName = resName.trim();
        }
        boolean modRes = PDBResidues.isModRes(resName);
        String chainId = line.getStringNoStrip(21, 21);
        int resSeqNo = line.getInt(22, 25);
        // A blank chain column takes nextChainId for ATOM and for modified-residue HETATM; other
        // HETATM keep the blank " ".
        boolean noStdChainId = isEmpty(chainId);
        if (noStdChainId && (!het || modRes)) {
            chainId = nextChainId;
        }
        char iCode = line.getChar(26);
        float x = line.getFloat(30, 37);
        float y = line.getFloat(38, 45);
        float z = line.getFloat(46, 53);
        float bfactor = line.getFloat(60, 65);
        String segId = line.getString(72, 75);
        // With a blank chain column, a segment id (columns 73-76) that charmmChainId accepts
        // serves as the chain id.
        if (noStdChainId && segId != null && segId.length() != 0 && charmmChainId(segId)) {
            chainId = segId;
        }
        String element = line.getString(76, 77);
        String chargeStr = line.getString(78, 79);

        // In old format, or with no element column, the element is guessed from the untrimmed atom
        // name in columns 13-16, and the charge is dropped.
        if (inOldFormat || element == null) {
            element = getElementSymbol(line.getStringNoStrip(12, 15));
            chargeStr = null;
        }
        // Mode 16 drops hydrogens before pass-1 counting too, so the sizes from both passes agree.
        if (hydrogenizeMode == 16 &&
                canBeHydrogen(element)) {
            return;
        }

        // In pass 2, hydrogens of standard residues whose names the template lacks are renamed
        // from their parent atom; the per-parent counters restart at each new residue.
        if (pass == 2 && canBeHydrogen(element) && PDBResidues.isStandardResidue(resName) && !modRes) {
            // check residue name for nonstandard hydrogen atoms
            if (isNewResidue(chainId, resSeqNo, resName, iCode)) {
                updateLastResidueProperties(chainId, resSeqNo, resName, iCode);
                Arrays.fill(fixedHydrogenCount, 0);
            }
            name = fixNonStandardHydrogen(resName, name, x, y, z);
        }

        // The charge is a digit followed by a sign in columns 79-80, for example "2-" gives -2 and
        // "1+" gives 1; a blank digit gives 0.
        int charge = chargeStr != null ?
                ((chargeStr.charAt(0) != ' ') ?  (chargeStr.charAt(0) - '0') : 0) :
                0;
        if (charge != 0) {
            charge *= chargeStr.charAt(1) == '-' ? -1 : 1;
        }
        // An element the periodic table lookup rejects, such as "C8H7", is reduced by
        // getElementSymbol.
        if (PeriodicSystem.getAtomicNumber(element) == -1) { //in some PDB files C and H atoms have no elements, but names like C8H7
            element = getElementSymbol(element);
        }
        // Pass 1 counts water per residue name, hetero and unknown residues per group, and
        // everything else per chain.
        switch (pass) {
            case 1: {
                if (isWater(resName)) {
                    updateWater(resName, element);
                } else if (het || unknownResidue) {
                    processHETATM1(resName, name, element, serial, chainId, resSeqNo);
                } else {
                    processATOM1(chainId, resName, resSeqNo, iCode, name, element, serial, x, y, z);
                }
                break;
            }
            case 2:
                // Atoms of modified residues are added as chain atoms, not hetero atoms, even when
                // they come from HETATM lines.
                mm.addAtom(serial, name, altLoc, resName, chainId, resSeqNo, iCode,
                        x, y, z, element, charge, het && !modRes, bfactor);
                break;
        }
    }

    private boolean isWater(String resName) {
        return waterResidueTypeIndex(resName) != -1;
    }

    /**
     * Decides whether a segment id can stand in for a missing chain id. "PRO1" passes, as does
     * "CNA1" ('C' with a digit at index 3), while "CA" fails.
     */
    private boolean charmmChainId(String segId) { //CHARMM uses segid instead of chainid:
        //PRO01,PRO02,PRO03 etc. for proteins,
        // CNA01, CNA 02.. etc for carbohydrates (notice that only the 4th character is unique),
        // DNA01, RNA01 etc for dna and rna respectively.
        if (segId.equals(idCode)) {
            // A segment field that only repeats the HEADER id code is not a chain name.
            return false;
        }
        return segId.startsWith("PRO") ||
                (segId.charAt(0) == 'C' && segId.length() > 3 && Character.isDigit(segId.charAt(3))) ||
                segId.startsWith("DNA") || segId.startsWith("RNA");
    }

    /**
     * Index into WATER_RESIDUE_NAME, or -1 when resName is not a water name.
     */
    private int waterResidueTypeIndex(String resName) {
        for (int i = 0; i < WATER_RESIDUE_NAME.length; i++) {
            if (WATER_RESIDUE_NAME[i].equals(resName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts by the element's first letter, so "O" adds to the oxygens and "H" to the hydrogens of
     * that water name.
     */
    private void updateWater(String resName, String element) {
        int wri = waterResidueTypeIndex(resName);
        if (element.charAt(0) == 'O') {
            waterOCount[wri]++;
        }
        if (element.charAt(0) == 'H') {
            waterHCount[wri]++;
        }
    }

    /**
     * Accepts H or D, or a digit followed by H as in an element guessed like "1H".
     */
    private boolean canBeHydrogen(String element) {
        int ch0 = element.charAt(0);
        return ((ch0 == 'H' || ch0 == 'D') ||
                (('0' <= ch0 && ch0 <= '9') && element.charAt(1) == 'H'));
    }

    /**
     * Keeps a name the residue template already has. Otherwise it asks mm for the parent atom at
     * these coordinates and takes that parent's next hydrogen name, counting per parent; for
     * example, the second renamed hydrogen on parent 5 uses count 1.
     */
    private String fixNonStandardHydrogen(String resName, String elementName, float x, float y, float z) {
        int resTypeId = PDBResidues.getResidueTypeId(resName);
        int hId = PDBResidues.getResidueAtomIndex(resTypeId, elementName);
        if (hId != -1) {
            return elementName;
        }
        // The count is increased after use, so the first hydrogen on each parent gets index 0.
        int resAtomId = mm.findParentAtom(x, y, z);
        return PDBResidues.getHydrogenOfAtom(resTypeId, resAtomId, fixedHydrogenCount[resAtomId]++);
    }

    /**
     * Counts one chain atom in pass 1 and keeps modified-residue templates up to date.
     */
    private void processATOM1(String chainId, String resName, int resSeqNo, char iCode, String atomName,
                              String element, int serial, float x, float y, float z) throws MacroMolecule.BadMoleculeException {
        // Only the first model registers chains and grows the arrays, and only it adds to the
        // counts.
        if (modelSerial == 1) {
            allocAtomCountArrays(chainId);
        }
        int chainNo = ((Integer) chains.get(chainId));
        // On a new residue, the chain gains one residue and the template's full atom count, not
        // one atom per line; unknown residue names are first registered as modified residues.
        if (isNewResidue(chainId, resSeqNo, resName, iCode)) {
            int resTypeId = PDBResidues.getResidueTypeId(resName);
            if (resTypeId == -1) {
                resTypeId = PDBResidues.addModRes(resName);
            }
            if (modelSerial == 1) {
                residueCountPerChain[chainNo]++;
                atomCountPerChain[chainNo] += PDBResidues.getResidueAtomCount(resTypeId);
            }
            updateLastResidueProperties(chainId, resSeqNo, resName, iCode);
        }
        // still return true if modResidue or nonStdRes and also modified
        if (PDBResidues.isModRes(resName)) {
            // The template atom is added by name and element when the standard residue is known,
            // and with coordinates otherwise. A returned index is stored under the atom serial for
            // CONECT.
            int index = PDBResidues.isStdResKnown(resName) ?
                    PDBResidues.addModResAtom(resName, atomName, element) :
                    PDBResidues.addModResAtom(resName, atomName, element, x, y, z);
            if (index != -1) {
                Integer s = serial;
                modresSerialToIndex.put(s, index);
                modresSerialToResTypeId.put(s, resName);
            }
            allocAtomCountArrays(chainId);
            if (!lastChainId.equals(chainId) || lastResSeqNo != resSeqNo || !lastResName.equals(resName)) {
                residueCountPerChain[chainNo]++;
                lastChainId = chainId;
                lastResSeqNo = resSeqNo;
                lastResName = resName;
            }
            atomCountPerChain[chainNo]++;
        }
    }

    /**
     * Registers the chain if it is new, then grows both arrays to exactly the chain count while
     * keeping the old counts. With A and B at length 2, a new chain C gets id 2 and both arrays
     * grow to 3.
     */
    private void allocAtomCountArrays(String chainId) {
        if (!chains.containsKey(chainId)) {
            chains.put(chainId, chains.size());
        }
        int cc = chains.size();
        if (residueCountPerChain == null) {
            residueCountPerChain = new int[cc];
            atomCountPerChain = new int[cc];
        }
        // The two arrays are always the same length, so checking one of them is enough.
        if (residueCountPerChain.length < cc) {
            int[] temp = new int[cc];
            System.arraycopy(atomCountPerChain, 0, temp, 0, atomCountPerChain.length);
            atomCountPerChain = temp;

            temp = new int[cc];
            System.arraycopy(residueCountPerChain, 0, temp, 0, residueCountPerChain.length);
            residueCountPerChain = temp;
        }
    }

    /**
     * The insertion code is part of the identity, so residue 52 and residue 52A count as two
     * residues.
     */
    private boolean isNewResidue(String chainId, int resSeqNo, String resName, char iCode) {
        return !lastChainId.equals(chainId) ||
                lastResSeqNo != resSeqNo ||
                !lastResName.equals(resName) ||
                lastICode != iCode;
    }

    private void updateLastResidueProperties(String chainId, int resSeqNo, String resName, char iCode) {
        lastChainId = chainId;
        lastResSeqNo = resSeqNo;
        lastResName = resName;
        lastICode = iCode;
    }

    /**
     * Counts one HETATM atom: modified residues count against their chain like in processATOM1,
     * other groups count in atomCountPerHeteroGroup.
     */
    private void processHETATM1(String resName, String atomName, String element,
                                int serial, String chainId, int resSeqNo) throws MacroMolecule.BadMoleculeException {
        // Later models repeat the first model's atoms, so counting them would inflate the sizes.
        if (modelSerial != 1) {
            return; // only the atoms from the first model count as hetero atom
        }
        if (PDBResidues.isModRes(resName)) {
            int index = PDBResidues.addModResAtom(resName, atomName, element);
            if (index != -1) {
                Integer s = serial;
                modresSerialToIndex.put(s, index);
                modresSerialToResTypeId.put(s, resName);
            }
            allocAtomCountArrays(chainId);

            int chainNo = ((Integer) chains.get(chainId));
            if (!lastChainId.equals(chainId) || lastResSeqNo != resSeqNo || !lastResName.equals(resName)) {
                residueCountPerChain[chainNo]++;
                lastChainId = chainId;
                lastResSeqNo = resSeqNo;
                lastResName = resName;
            }
            atomCountPerChain[chainNo]++;
        } else {
            // Groups missing from HET records are registered when their first atom is met.
            if (!heteroGroups.containsKey(resName)) {
                heteroGroups.put(resName, heteroGroups.size());
            }
            allocateAtomCountPerHeteroGroup();
            int htid = ((Integer) heteroGroups.get(resName));
            atomCountPerHeteroGroup[htid]++;
            lastChainId = chainId;
        }
    }

    /**
     * The first allocation is twice the group count, and the array doubles when it falls short.
     * With 3 groups the length is 6, and a seventh group makes it 12.
     */
    private void allocateAtomCountPerHeteroGroup() {
        if (atomCountPerHeteroGroup == null) {
            atomCountPerHeteroGroup = new int[2 * heteroGroups.size()];
        }
        if (atomCountPerHeteroGroup.length < heteroGroups.size()) {
            int[] na = new int[atomCountPerHeteroGroup.length * 2];
            System.arraycopy(atomCountPerHeteroGroup, 0, na, 0, atomCountPerHeteroGroup.length);
            atomCountPerHeteroGroup = na;
        }
    }

    /**
     * Guesses an element from a four-column atom name or a short symbol. " HB2" and "1HB " give H
     * through the second character, and a leading 'H' also gives H. For " CA ", a blank first
     * column gives the second character, so the result is C.
     */
    private String getElementSymbol(String elemString) {
        if (elemString.isEmpty()) {
            return elemString;
        }
        // A name shorter than two characters cannot be checked here.
        if (elemString.charAt(1) == 'H') {
            return elemString.substring(1, 2);
        }
        if (elemString.charAt(0) == 'H') {
            return elemString.substring(0, 1);
        }
        // A filled first column can hold a two-letter symbol, so known symbols are tried first.
        if (elemString.charAt(0) != ' ') {
            String e = findElementWithPrefix(elemString);
            if (e != null) {
                return e;
            }
        }
        // The fallback takes the first two characters when column 13 is filled, and the single
        // character in column 14 when it is blank.
        return (elemString.charAt(0) != ' ') ? elemString.substring(0, 2) : elemString.substring(1, 2);
    }

    /**
     * Tries an exact match against the symbols of atomic numbers 1-109, then a symbol that
     * prefixes the text after its first character, returning the first hit in atomic-number order.
     * It returns null when nothing matches.
     */
    private String findElementWithPrefix(String elemString) {
        for (int i = 1; i < 110; i++) {
            if (elemString.equals(PeriodicSystem.getSymbol(i))) {
                return PeriodicSystem.getSymbol(i);
            }
        }
        // The second search ignores the first character, so names such as "1HB" are tested from
        // the next character on.
        elemString = elemString.substring(1);
        for (int i = 1; i < 110; i++) {
            if (elemString.startsWith(PeriodicSystem.getSymbol(i))) {
                return PeriodicSystem.getSymbol(i);
            }
        }
        return null;
    }

    /**
     * Ends a chain. Pass 2 records it in mm, and both passes advance the blank-chain id to the
     * next character, for example A to B.
     */
    private void processTER() {
        if (pass == 2) {
            mm.addTer();
        }
        // The id is advanced in both passes, so atoms with a blank chain column get the same id in
        // pass 1 and pass 2.
        char cid = nextChainId.charAt(0);
        cid++;
        nextChainId = String.valueOf(cid);
    }

    /**
     * Reads the atom serial from PDB columns 7-11 and up to four bonded serials from the next
     * 5-column fields; a blank field gives -1.
     */
    private void processCONECT() throws MacroMolecule.BadMoleculeException {
        if (omitConnect) {
            return;
        }
        int[] atomIndex = new int[5];
        atomIndex[0] = line.getInt(6, 10);
        atomIndex[1] = line.getInt(11, 15);
        atomIndex[2] = line.getInt(16, 20);
        atomIndex[3] = line.getInt(21, 25);
        atomIndex[4] = line.getInt(26, 30);

        // Pass 1 only adds bonds between modified-residue template atoms, and only when both
        // serials were stored by the atom handlers.
        if (pass == 1) {
            Integer as = atomIndex[0];
            Integer ai = ((Integer) modresSerialToIndex.get(as));
            String resName = ((String) modresSerialToResTypeId.get(as));
            if (resName != null) {
                for (int i = 1; i < 5; i++) { //atom serial-index 
                    Integer ba = (Integer) modresSerialToIndex.get(atomIndex[i]);
                    if (ba != null) {
                        PDBResidues.addModResBond(resName, ai, ba);
                    }
                }
            }
        } else {
            // Pass 2 passes all five serials, blanks included, to mm.
            mm.addBond(atomIndex);
        }
    }

    /**
     * Runs only when consistencyCheck is set. Repeated SINGLE records and a continued run that
     * does not start at 1 throw, while a gap inside a run only warns when verbose.
     */
    private void checkConsistency() throws IOException {
        if (!consistencyCheck) {
            return;
        }

        // Uses the enum order: a SINGLE record at or below the furthest ordinal reached has
        // already appeared or is out of place.
        if (recordType.single() && recordType.ordinal() <= maxRecordTypeOrdinal) {
            throw new IOException("PDBFormat Error: Repeated single record " + recordType + " in line " + line.lineCount + NL);
        }
        // Continuation numbers must rise by one within a run of the same record type.
        if (recordType.continued()) {
            // just check.
            if (lastRecordType != recordType) {
                if (continuation != 1) {
                    throw new IOException("PDBFormat Error: Wrong continuation number at line " + line.lineCount + NL);
                }
            } else if (continuation != lastContinuation + 1) {
                if (verbose) {
                    System.err.println("PDBFormat Warning: Wrong continuation number " + continuation + " at line " + line.lineCount);
                }
            }
        }
    }

    /**
     * Both passes complete the modified-residue templates. Pass 2 first lets mm finish bonds and
     * hydrogens when fixBonds is set.
     */
    private void processEND() {
        if (pass == 1) {
            PDBResidues.completeModifiedResidues();
        } else {
            if (fixBonds) {
                mm.end(hydrogenizeMode, fixBondTypes);
            }
            PDBResidues.completeModifiedResidues();
        }
        // readPass stops after this line, leaving the stream at the end of this molecule.
        endOfCurrentMolecule = true;
    }

    /**
     * Only water names with at least one oxygen are added, together with their hydrogen count.
     */
    private void addWater() {
        for (int i = 0; i < WATER_RESIDUE_NAME.length; i++) {
            if (waterOCount[i] != 0) {
                mm.addWater(WATER_RESIDUE_NAME[i], waterOCount[i], waterHCount[i]);
            }
        }
    }

    /**
     * Registers a chain id seen in DBREF or SEQRES, but only in pass 1 and only while no COMPND
     * chain list has cleared noChainDefinition.
     */
    private void guessNumberOfChainsIfNeeded(String chainId) {
        if (pass != 1 || !noChainDefinition) {
            return;
        }
        if (!chains.containsKey(chainId)) {
            chains.put(chainId, chains.size());
        }
    }

    /**
     * Treats null, empty and all-blank text the same, which the untrimmed one-column chain fields
     * need.
     */
    private boolean isEmpty(String s) {
        return s == null || s.isEmpty() || s.trim().isEmpty();
    }

}

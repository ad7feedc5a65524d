/*
 * Turns a compact cleanup option string into typed settings, read through getters. The constructor
 * scans the string once from left to right: each letter is a flag, and some letters take the
 * digits or the braced text that follows them. Every case leaves the index on the last character
 * it used, and the shared increment then moves on to the next option. Anything not set keeps its
 * field default, and a null string keeps every default.
 */
package beldetia.calculations.clean;

import beldetia.common.util.IntVector;

import java.util.Optional;

public class CleanOptions {

    /**
     * Used until a 'b' option replaces it.
     */
    static final int DEFAULT_STEP_LIMIT = 4999;

    private int debugLevel;
    private int errorLevel;
    private boolean keepCTEither;
    private boolean use2DAlignment;
    /**
     * The only flag that starts as true; 'p' clears it.
     */
    private boolean setParities = true;
    private boolean addHydrogensToChiralAtoms;
    private boolean wedgeClean;
    private boolean onlyWedgeClean;
    private boolean useStereoFromFlags;

    /**
     * Effectively unlimited until an 'l' option sets it.
     */
    private int levelAheadLimit = Integer.MAX_VALUE;
    private int timeLimitStructure = 1000;
    private int stepLimit = DEFAULT_STEP_LIMIT;
    private int timeLimit = 2000;
    private String[] templateLocal;
    private IntVector[] moleculeInvariants;
    /**
     * Both default template lists are replaced by empty arrays when the "Toff" option is given.
     */
    private String[] templatefiles = new String[]{"/beldetia/marvin/templates/default_templates.ser"};
    private String[] cagetemplatefiles = new String[]{"/beldetia/marvin/templates/default_cage_templates.ser"};
    /**
     * Remains 0 unless an "srl" option with a value is given; this class applies no default row
     * length.
     */
    private int sequenceRowLength;
    private boolean useShortHBondLength;

    public CleanOptions(String options) {
        parse(options);
    }

    private void parse(String opts) {
        if (opts == null) {
            return;
        }
        int i = 0;
        int n;
        char c;
        while (i < opts.length()) {
            c = opts.charAt(i);
            switch (c) {
                case 'W':
                    onlyWedgeClean = true;
                    break;
                case 'w':
                    wedgeClean = true;
                    break;
                case 'e':
                    keepCTEither = true;
                    break;
                // Turning on hydrogen addition also turns on wedge cleaning.
                case 'H':
                    addHydrogensToChiralAtoms = true;
                    wedgeClean = true;
                    break;
                case 'p':
                    setParities = false;
                    break;
                case 'f':
                    useStereoFromFlags = true;
                    break;
                case 'l':
                    // Reads the digits that follow. "l12" gives 12, while a bare "l" or "l0" gives
                    // 1, so the limit is never 0.
                    levelAheadLimit = 0;
                    while (i < opts.length() - 1) {
                        c = opts.charAt(i + 1);
                        if (c < '0' || c > '9') {
                            break;
                        }
                        n = c - '0';
                        levelAheadLimit = levelAheadLimit * 10 + n;
                        i++;
                    }
                    if (levelAheadLimit == 0) {
                        levelAheadLimit = 1;
                    }
                    break;
                case 't':
                    // A trailing 't' is treated like 't' with no digits. "ts" plus digits sets the
                    // structure limit; otherwise the digits set timeLimit, and no digits give 0.
                    if (i < opts.length() - 1 && opts.charAt(i + 1) == 's') {
                        timeLimitStructure = 0;
                        i++;
                        while (i < opts.length() - 1) {
                            c = opts.charAt(i + 1);
                            if (c < '0' || c > '9') {
                                break;
                            }
                            n = c - '0';
                            timeLimitStructure = timeLimitStructure * 10 + n;
                            i++;
                        }
                    } else {
                        // For example, "t30" sets timeLimit to 30.
                        timeLimit = 0;
                        while (i < opts.length() - 1) {
                            c = opts.charAt(i + 1);
                            if (c < '0' || c > '9') {
                                break;
                            }
                            n = c - '0';
                            timeLimit = timeLimit * 10 + n;
                            i++;
                        }
                    }
                    break;
                case 'b':
                    // With no digits, stepLimit becomes 0; "b200" gives 200.
                    int st = 0;
                    while (i < opts.length() - 1) {
                        c = opts.charAt(i + 1);
                        if (c < '0' || c > '9') {
                            break;
                        }
                        n = c - '0';
                        st = st * 10 + n;
                        i++;
                    }
                    stepLimit = st;
                    break;
                case '2':
                    use2DAlignment = true;
                    break;
                case 's':
                    // Needs all three letters to fit in the string. The value is every character
                    // up to the next space or the end, not only digits, and the space is then
                    // skipped by the loop's increment. An 's' not followed by "rl" turns on the
                    // short hydrogen bond length.
                    if (i < opts.length() - 2 && opts.charAt(i + 1) == 'r' && opts.charAt(i + 2) == 'l') {
                        i += 3;
                        StringBuilder num = new StringBuilder();
                        while (i < opts.length() && opts.charAt(i) != ' ') {
                            num.append(opts.charAt(i++));
                        }
                        if (num.isEmpty()) {
                            System.err.println("srl option needs a number");
                            break;
                        }
                        sequenceRowLength = SrlOptionValidator.getSrlValue(num.toString());
                    } else {
                        useShortHBondLength = true;
                    }
                    break;
                case 'd':
                    // Takes a single digit only: "d3" gives 3. If a non-digit follows, the level
                    // is 1 and that character is parsed as its own option. A 'd' at the very end
                    // leaves the level at 0. 'E' works the same way.
                    if (i < opts.length() - 1) {
                        c = opts.charAt(i + 1);
                        if (c >= '0' && c <= '9') {
                            debugLevel = c - '0';
                            i++;
                        } else {
                            debugLevel = 1;
                        }
                    }
                    break;
                case 'E':
                    if (i < opts.length() - 1) {
                        c = opts.charAt(i + 1);
                        if (c >= '0' && c <= '9') {
                            errorLevel = c - '0';
                            i++;
                        } else {
                            errorLevel = 1;
                        }
                    }
                    break;
                case 'T':
                    // Takes any run of 'f', '{...}' and "off" after 'T'. Braced text is collected
                    // up to '}' and added to the front of templateLocal, so "T{a.ser}{b.ser}"
                    // gives ["b.ser", "a.ser"].
                    while (i + 1 < opts.length() && ((c = opts.charAt(i + 1)) == 'f' || c == '{' || c == 'o')) {
                        if (c == 'f') {
                            //use default files, continue
                        } else if (c == '{') {
                            i++;
                            String filenames = "";
                            while (i < opts.length() - 1) {
                                c = opts.charAt(i + 1);
                                if (c == '}') {
                                    break;
                                }
                                filenames += c;
                                i++;
                            }
                            int l = templateLocal == null ? 0 : templateLocal.length;
                            String[] tmp = new String[l + 1];
                            tmp[0] = filenames;
                            if (templateLocal != null) {
                                System.arraycopy(templateLocal, 0, tmp, 1, l);
                            }
                            templateLocal = tmp;

                            // Sized from the template lists as they stand at this point. With the
                            // one default file and two local entries it has 3 slots, but after an
                            // earlier "Toff" it has only as many slots as there are local entries.
                            moleculeInvariants = new IntVector[templatefiles.length + templateLocal.length];
                        } else if (c == 'o') {
                            if (opts.charAt(i + 2) == 'f' && opts.charAt(i + 3) == 'f') {
                                templatefiles = new String[0];
                                cagetemplatefiles = new String[0];
                                i += 2;
                            }
                        }
                        i++;
                    }
                    break;
                default:
                    // Unrecognised characters are reported and skipped, and parsing goes on.
                    System.err.println(c + ": bad Clean2D option");
            }
            i++;
        }
    }

    public int getTimeLimitStructure() {
        return timeLimitStructure;
    }

    public int getStepLimit() {
        return stepLimit;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getDebugLevel() {
        return debugLevel;
    }

    public int getErrorLevel() {
        return errorLevel;
    }

    public boolean isKeepCTEither() {
        return keepCTEither;
    }

    public boolean isUse2DAlignment() {
        return use2DAlignment;
    }

    public boolean isSetParities() {
        return setParities;
    }

    public boolean isAddHydrogensToChiralAtoms() {
        return addHydrogensToChiralAtoms;
    }

    public boolean isWedgeClean() {
        return wedgeClean;
    }

    public boolean isOnlyWedgeClean() {
        return onlyWedgeClean;
    }

    public boolean isUseStereoFromFlags() {
        return useStereoFromFlags;
    }

    public int getLevelAheadLimit() {
        return levelAheadLimit;
    }

    /**
     * Empty until a 'T{...}' option has been parsed.
     */
    public Optional<String[]> getTemplateLocal() {
        return Optional.ofNullable(templateLocal);
    }

    public Optional<IntVector[]> getMoleculeInvariants() {
        return Optional.ofNullable(moleculeInvariants);
    }

    public String[] getTemplatefiles() {
        return templatefiles;
    }

    public String[] getCagetemplatefiles() {
        return cagetemplatefiles;
    }

    public int getSequenceRowLength() {
        return sequenceRowLength;
    }

    public boolean isUseShortHBondLength() {
        return useShortHBondLength;
    }
}

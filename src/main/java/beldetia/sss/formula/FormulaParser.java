/*
 * Parses chemical formula strings into FormulaDescriptor trees by recursive descent over one
 * shared cursor. parseQuery and parseTarget reset the scan fields and start at level 0. The
 * formula walkers split input into '.'-separated components, each opened by an optional ratio from
 * getRatio. They fill each FormulaComponent with element codes and count ranges from parseAtom or
 * parseIsotope. A parenthesis at level 0 recurses one level deeper, and its result becomes a
 * multiplied unit, a group or a polymer. All state lives in instance fields, so one instance
 * handles one parse at a time, and every syntax error surfaces as IllegalArgumentException.
 */
package beldetia.sss.formula;

import beldetia.struc.PeriodicSystem;

class FormulaParser {

    private static final String PARSE_ERROR_MESSAGE = "Formula syntax error in %s at character %s!";
    /**
     * Length of every ratio and limit array: index 0 holds the lower bound, index 1 the upper.
     */
    private static final int BOUNDS = 2;

    private String formula;
    private char[] formulaChars;
    /**
     * Cursor into formulaChars shared by all helpers; each one starts reading at it and leaves it
     * just past what it consumed, so call order decides what each helper sees.
     */
    private int formulaIndex;
    private int formulaLength;

    /**
     * Resets all four scan fields before parsing, which lets one instance be reused for successive
     * formulas.
     */
    public FormulaDescriptor parseQuery(String formula) throws IllegalArgumentException {
        this.formula = formula;
        formulaChars = formula.toCharArray();
        formulaLength = formulaChars.length;
        formulaIndex = 0;

        return parseQueryFormula(0);
    }

    private FormulaDescriptor parseQueryFormula(int level) throws IllegalArgumentException {
        int i;
        if (level > 1) {
            throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
        }
        // An empty formula yields a descriptor with no components.
        if (formulaChars.length == 0) {
            return new FormulaDescriptor();
        }

        FormulaDescriptor fd = new FormulaDescriptor();
        FormulaComponent fc = new FormulaComponent();
        boolean isGroup = false;
        int groupMemberCount = 0;

        // Every component starts with an optional ratio such as 2, 1/2, 1-3 or x, read before its
        // first atom.
        fc.ratio = getRatio();
        while (formulaIndex < formulaLength) {
            if (formulaChars[formulaIndex] == '.') {
                if (fc.isValid()) {
                    fd.addComponent(fc);
                    fc = new FormulaComponent();
                    formulaIndex++;
                    skipSpaces();
                    fc.ratio = getRatio();
                } else {
                    throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                }
            } else if (formulaChars[formulaIndex] == '(') {
                // Parentheses may only open at the top level; a second one inside falls to the
                // error below.
                if (level == 0) {
                    formulaIndex++;
                    FormulaDescriptor subFd = parseQueryFormula(level + 1);
                    // The inner call has consumed ')' and trailing spaces, so reaching the end of
                    // input here means the parenthesis was unclosed or ended the formula; both are
                    // rejected.
                    if (formulaIndex >= formulaLength) {
                        throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                    }
                    // A single inner component followed by anything but a letter is a multiplied
                    // unit whose multiplier getLimits reads next, e.g. (CH2)3 gives limits 3..3
                    // applied to C 1..1 and H 2..2, so C becomes 3..3 and H 6..6.
                    if (subFd.getComponentCount() == 1 && !Character.isLetter(formulaChars[formulaIndex])) {
                        FormulaComponent subFc = subFd.getComponent(0);
                        int[] limits = getLimits();
                        if (subFc.isAtoms()) {
                            for (Integer atNo : subFc.atoms.keySet()) {
                                int[] subLimits = subFc.atoms.get(atNo);
                                // Bounds multiply in long and are capped at Integer.MAX_VALUE, so
                                // an open upper bound stays open: (C2-)3 gives C 6..MAX_VALUE.
                                subLimits[0] = (int) Math.min((long) subLimits[0] * limits[0], Integer.MAX_VALUE);
                                subLimits[1] = (int) Math.min((long) subLimits[1] * limits[1], Integer.MAX_VALUE);
                                fc.addAtom(atNo, subLimits);
                            }
                            subFc.atoms = null;
                            subFc = null;
                        } else if (subFc.isGroup()) {
                            // Each group from an (A+B) part takes the outer multiplier in place of
                            // its 1..1 range, e.g. (C+N)2-4 stores the group with 2..4; the same
                            // limits array is stored for every group added here.
                            for (int[] group : subFc.groups.keySet()) {
                                fc.groups.put(group, limits);
                            }
                            subFc.groups = null;
                            subFc = null;
                        } else {
                            throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                        }
                    } else {
                        formulaIndex++;
                        // A multi-component part is accepted only if it passes isValid and every
                        // inner component is made of atoms; it is then stored as a polymer on the
                        // current component.
                        if (subFd.isValid()) {
                            for (i = subFd.getComponentCount() - 1; i >= 0; i--) {
                                FormulaComponent subFc = subFd.getComponent(i);
                                if (!subFc.isAtoms()) {
                                    throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                                }
                            }
                            fc.polymers.add(subFd);
                        } else {
                            throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                        }
                    }
                } else {
                    throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                }
            } else if (formulaChars[formulaIndex] == ')') {
                // Closing a level-1 part consumes ')' and spaces, so the caller's cursor lands on
                // whatever follows, such as a multiplier.
                formulaIndex++;
                skipSpaces();
                // After a '+', the atoms read at this level become one group, and each must carry
                // exactly 1..1. So (C+N) becomes a group of the C and N codes with range 1..1,
                // while (C2+N) is rejected.
                if (isGroup) {
                    int groupMembers[] = new int[fc.atoms.size()];
                    int[] limits;
                    i = 0;
                    for (Integer atNo : fc.atoms.keySet()) {
                        limits = fc.atoms.get(atNo);
                        if (limits[0] == 1 && limits[1] == 1) {
                            groupMembers[i++] = atNo;
                        } else {
                            throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                        }
                    }
                    limits = new int[BOUNDS];
                    limits[0] = 1;
                    limits[1] = 1;
                    fc.groups.put(groupMembers, limits);
                    fc.atoms.clear();
                    isGroup = false;
                }
                if (fc.isValid()) {
                    // Returning here hands control back to the '(' branch of the level-0 call.
                    fd.addComponent(fc);
                    fc = null;
                    return fd;
                } else {
                    throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                }
            } else if (formulaChars[formulaIndex] == '[') {
                // An opening bracket starts an isotope such as [13C].
                parseIsotope(fc);
            } else if ((formulaChars[formulaIndex] == '+') && (level == 1)) {
                // Through short-circuit evaluation, groupMemberCount only advances when isAtoms()
                // is false, and only then is the atom count compared with it.
                if (!fc.isAtoms() && fc.atoms.size() != ++groupMemberCount) {
                    throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                }
                isGroup = true;
                formulaIndex++;
            } else if (Character.isLetter(formulaChars[formulaIndex])) {
                parseAtom(fc);
            } else if (formulaChars[formulaIndex] == ' ') {
                formulaIndex++;
            } else {
                throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
            }
        }
        // End of input closes the last component, which, like every component, must pass isValid.
        if (fc.isValid()) {
            fd.addComponent(fc);
        } else {
            throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
        }

        return fd;
    }

    /**
     * Reads a ratio as a two-element range: 2 gives 2..2, 1/2-3 gives 0.5..3, -3 gives
     * Float.MIN_VALUE..3, 2- gives 2..Float.MAX_VALUE and a lone x gives MIN_VALUE..MAX_VALUE. No
     * number leaves both ends NaN, and a lone '-' is rejected.
     */
    private float[] getRatio() {
        float[] ratio = new float[BOUNDS];
        boolean isInterval = false;

        ratio[0] = ratio[1] = Float.NaN;

        skipSpaces();
        ratio[0] = getFloat();

        skipSpaces();
        if ((formulaIndex < formulaLength) && formulaChars[formulaIndex] == '-') {
            isInterval = true;
            formulaIndex++;
            skipSpaces();
            ratio[1] = getFloat();
            if (Float.isNaN(ratio[0]) && Float.isNaN(ratio[1])) {
                throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
            }
            if (Float.isNaN(ratio[0])) {
                // Float.MIN_VALUE is the smallest positive float, so an open lower bound stays
                // above zero.
                ratio[0] = Float.MIN_VALUE;
            } else if (Float.isNaN(ratio[1])) {
                ratio[1] = Float.MAX_VALUE;
            }
        } else {
            ratio[1] = ratio[0];
        }

        // The wildcard x is read only when neither a number nor an interval preceded it; after 2
        // the x is left unread here.
        if (Float.isNaN(ratio[0]) && Float.isNaN(ratio[1])
                && !isInterval && (formulaIndex < formulaLength) && formulaChars[formulaIndex] == 'x') {
            formulaIndex++;
            ratio[0] = Float.MIN_VALUE;
            ratio[1] = Float.MAX_VALUE;
        }

        return ratio;
    }

    private void skipSpaces() {
        while (formulaIndex < formulaLength && formulaChars[formulaIndex] == ' ') {
            formulaIndex++;
        }
    }

    /**
     * Skips '[', reads mass number, symbol and ']' through getIsotope, then an optional count, so
     * [13C]2 adds the carbon code plus 13 with limits 2..2.
     */
    private void parseIsotope(FormulaComponent fc) {
        int[] bounds;
        int atNo;

        formulaIndex++;

        atNo = getIsotope();
        skipSpaces();
        bounds = getLimits();

        fc.addAtom(atNo, bounds);
    }

    /**
     * Reads a symbol and its count, with spaces allowed between them: H2 adds H's code with 2..2,
     * and O alone adds 1..1.
     */
    private void parseAtom(FormulaComponent fc) {
        int[] bounds;
        int atNo;
        atNo = getElement();
        skipSpaces();
        bounds = getLimits();

        fc.addAtom(atNo, bounds);
    }

    private int getIsotope() {
        int atNo;
        int isotopeNumber;
        StringBuilder sb = new StringBuilder();
        while ((formulaIndex < formulaLength) && Character.isDigit(formulaChars[formulaIndex])) {
            sb.append(formulaChars[formulaIndex++]);
        }
        isotopeNumber = 0;
        // With no digits before the symbol, parseInt on the empty string throws, which is reported
        // as a syntax error.
        try {
            isotopeNumber = Integer.parseInt(sb.toString());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
        }

        atNo = getElement();

        // Only D and T leave a remainder, since they already carry a mass number, so [2D] is
        // rejected.
        if (atNo % 1000 != 0) {
            throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
        }

        if (formulaIndex < formulaLength && formulaChars[formulaIndex] == ']') {
            formulaIndex++;
            // The mass number fills the low digits of the element code: if the lookup for C yields
            // 6, [13C] encodes as 6013.
            atNo += isotopeNumber;
        } else {
            throw new IllegalArgumentException("Formula syntax error");
        }

        return atNo;
    }

    /**
     * Takes one character, plus a following lowercase letter when the pair is a known symbol. An
     * uppercase letter next always starts a new element, so CO reads as C then O.
     */
    private int getElement() {
        String el;
        StringBuilder sb = new StringBuilder();

        int atNo = 0;

        if (formulaIndex < formulaLength) {
            sb.append(formulaChars[formulaIndex++]);
            if (formulaIndex < formulaLength) {
                if (Character.isLetter(formulaChars[formulaIndex])) {
                    if (Character.isLowerCase(formulaChars[formulaIndex])) {
                        sb.append(formulaChars[formulaIndex++]);
                        if (sb.length() == 2) {
                            if (!PeriodicSystem.isAtomicSymbol(sb.toString())) {
                                // The two-letter guess failed, so the second letter is given back
                                // and read later on its own.
                                sb.deleteCharAt(1);
                                formulaIndex--;
                            }
                        }
                    }
                }
            }
        }

        el = sb.toString();
        atNo = PeriodicSystem.getAtomicNumber(el);
        // Element codes keep the atomic number in the thousands and leave the lower digits for a
        // mass number.
        atNo *= 1000;

        if (atNo <= 0) {
            throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
        }

        // D and T get 2 and 3 added to their code, which getIsotope then uses to refuse them
        // inside brackets.
        if (el.equals("D")) {
            atNo += 2;
        } else if (el.equals("T")) {
            atNo += 3;
        }

        return atNo;
    }

    /**
     * Reads a count range: none gives 1..1, 3 gives 3..3, 2-5 gives 2..5, 2- gives
     * 2..Integer.MAX_VALUE and -5 gives 0..5. A lone '-', a number too large for int, or a lower
     * bound above the upper is rejected.
     */
    private int[] getLimits() {

        boolean isInterval = false;
        boolean hasFirst;
        boolean hasSecond;
        StringBuffer sb;
        int[] limits = new int[BOUNDS];

        sb = new StringBuffer();
        hasFirst = getInteger(sb);
        if (hasFirst) {
            try {
                limits[0] = Integer.parseInt(sb.toString());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
            }
        }

        if ((formulaIndex < formulaLength) && (formulaChars[formulaIndex] == '-')) {
            formulaIndex++;
            isInterval = true;
        }

        sb = new StringBuffer();
        // Without a '-', the first read consumed every digit, so this one finds none and the
        // single value is copied to both ends below.
        hasSecond = getInteger(sb);
        if (hasSecond) {
            try {
                limits[1] = Integer.parseInt(sb.toString());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
            }
        }

        if (!hasFirst && !hasSecond) {
            if (isInterval) {
                throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
            }
            limits[1] = 1;
            limits[0] = 1;
        } else if (!hasFirst) {
            limits[0] = 0;
        } else if (!hasSecond) {
            limits[1] = isInterval ? Integer.MAX_VALUE : limits[0];
        }

        if (limits[0] > limits[1]) {
            throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
        }

        return limits;
    }

    /**
     * Appends the digit run at the cursor to sb and moves past it; returns whether any digit was
     * read, leaving the cursor in place if none was.
     */
    private boolean getInteger(StringBuffer sb) {
        while ((formulaIndex < formulaLength) && Character.isDigit(formulaChars[formulaIndex])) {
            sb.append(formulaChars[formulaIndex++]);
        }
        return sb.length() > 0;
    }

    /**
     * Reads an integer or a fraction with optional spaces around '/': 3 gives 3.0, and 1 / 4 gives
     * 0.25. No leading digits returns NaN without moving the cursor, while a '/' with no digits
     * after it is an error.
     */
    private float getFloat() {
        float first, second = 1;
        StringBuffer sb = new StringBuffer();
        boolean isInteger = getInteger(sb);
        if (!isInteger) {
            return Float.NaN;
        }
        first = Float.parseFloat(sb.toString());

        skipSpaces();

        if ((formulaIndex < formulaLength) && formulaChars[formulaIndex] == '/') {
            formulaIndex++;
            skipSpaces();
            sb = new StringBuffer();
            isInteger = getInteger(sb);
            if (!isInteger) {
                throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
            }
            second = Float.parseFloat(sb.toString());
        }
        return first / second;
    }

    /**
     * Same reset as parseQuery, but the target walker accepts no '+' at its own level and no
     * multiplied parentheses.
     */
    public FormulaDescriptor parseTarget(String formula) throws IllegalArgumentException {
        this.formula = formula;
        formulaChars = formula.toCharArray();
        formulaLength = formulaChars.length;
        formulaIndex = 0;

        return parseTargetFormula(0);
    }

    private FormulaDescriptor parseTargetFormula(int level) throws IllegalArgumentException {
        FormulaDescriptor fd = new FormulaDescriptor();

        // Only an empty whole formula short-circuits; this walker is only called at level 0.
        if (formulaChars.length == 0 && level == 0) {
            return fd;
        }

        FormulaComponent fc = new FormulaComponent();

        fc.ratio = getRatio();
        while (formulaIndex < formulaLength) {
            if (formulaChars[formulaIndex] == '.') {
                if (fc.isValid()) {
                    fd.addComponent(fc);
                    fc = new FormulaComponent();
                    formulaIndex++;
                    // getRatio skips leading spaces itself, so none are skipped before it here.
                    fc.ratio = getRatio();
                } else {
                    throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                }
            } else if (formulaChars[formulaIndex] == '(') {
                if (level == 0) {
                    formulaIndex++;
                    // Inner parts reuse the query walker at level 1 and must then pass the checks
                    // below.
                    FormulaDescriptor subFd = parseQueryFormula(level + 1);
                    if (formulaIndex >= formulaLength) {
                        throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                    }
                    // A single inner component followed by a non-letter is a multiplied unit in a
                    // query; targets refuse it, as in (CH2)3.
                    if (subFd.getComponentCount() == 1 && !Character.isLetter(formulaChars[formulaIndex])) {
                        throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                    } else {
                        formulaIndex++;
                        if (subFd.isValid()) {
                            for (int i = subFd.getComponentCount() - 1; i >= 0; i--) {
                                FormulaComponent subFc = subFd.getComponent(i);
                                if (!subFc.isAtoms()) {
                                    throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                                }
                            }
                            fc.polymers.add(subFd);
                        } else {
                            throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                        }
                    }
                } else {
                    throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                }
            } else if (formulaChars[formulaIndex] == ')') {
                formulaIndex++;
                skipSpaces();
                if (fc.isValid()) {
                    fd.addComponent(fc);
                    fc = null;
                    return fd;
                } else {
                    throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
                }
            } else if (formulaChars[formulaIndex] == '[') {
                parseIsotope(fc);
            } else if (Character.isLetter(formulaChars[formulaIndex])) {
                parseAtom(fc);
            } else if (formulaChars[formulaIndex] == ' ') {
                formulaIndex++;
            } else {
                throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
            }
        }
        if (fc.isValid()) {
            fd.addComponent(fc);
        } else {
            throw new IllegalArgumentException(String.format(PARSE_ERROR_MESSAGE, formula, formulaIndex));
        }

        return fd;
    }
}

package beldetia.marvin.modules.smarts;

import beldetia.struc.PeriodicSystem;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a SMARTS atom expression (the text between the brackets) into a tree of
 * {@link SimpleNode}s. Operators from the weakest: {@code ;} (and), {@code ,} (or), {@code &}
 * and juxtaposition (and), {@code !} (not). The leaves are symbols ({@code C}, {@code c},
 * {@code #6}, {@code *}), properties ({@code A a D H h X x v R r}, charges, isotope masses),
 * chirality ({@code @ @@ @? @@?}), recursive SMARTS ({@code $(...)}, value without the
 * {@code $( )}) and atom maps ({@code :n}).
 */
public class SmartsAtomTreeParser implements SmartsAtomTreeParserTreeConstants {

    private static final String AROMATIC = "cnospb";
    private static final Pattern CHIRAL_CLASS = Pattern.compile("(TH|AL|SP|TB|OH)\\d+");

    private final String text;
    private int pos;
    private boolean elementSeen;

    public SmartsAtomTreeParser(Reader reader) {
        StringBuilder sb = new StringBuilder();
        try {
            int c;
            while ((c = reader.read()) != -1) {
                sb.append((char) c);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String s = sb.toString().trim();
        if (s.length() > 1 && s.startsWith("[") && s.endsWith("]")) {
            s = s.substring(1, s.length() - 1);
        }
        this.text = s;
    }

    /**
     * Parses the whole expression.
     *
     * @return the root of the expression tree
     * @throws ParseException if the expression is not valid SMARTS
     */
    public SimpleNode parseSmartsAtomExpression() throws ParseException {
        pos = 0;
        elementSeen = false;
        if (text.isEmpty()) {
            throw new ParseException("Empty SMARTS atom expression");
        }
        SimpleNode root = lowAnd();
        if (pos < text.length()) {
            throw new ParseException("Unexpected '" + text.charAt(pos) + "' at " + pos + " in " + text);
        }
        return root;
    }

    private SimpleNode lowAnd() throws ParseException {
        SimpleNode first = or();
        if (!peek(';')) {
            return first;
        }
        SimpleNode and = new SimpleNode(JJTAND, null);
        and.jjtAddChild(first);
        while (peek(';')) {
            pos++;
            and.jjtAddChild(or());
        }
        return and;
    }

    private SimpleNode or() throws ParseException {
        SimpleNode first = highAnd();
        if (!peek(',')) {
            return first;
        }
        SimpleNode or = new SimpleNode(JJTOR, null);
        or.jjtAddChild(first);
        while (peek(',')) {
            pos++;
            or.jjtAddChild(highAnd());
        }
        return or;
    }

    private SimpleNode highAnd() throws ParseException {
        SimpleNode first = not();
        if (!startsTerm() && !peek('&')) {
            return first;
        }
        SimpleNode and = new SimpleNode(JJTAND, null);
        and.jjtAddChild(first);
        while (startsTerm() || peek('&')) {
            if (peek('&')) {
                pos++;
            }
            and.jjtAddChild(not());
        }
        return and;
    }

    private SimpleNode not() throws ParseException {
        if (peek('!')) {
            pos++;
            SimpleNode not = new SimpleNode(JJTNOT, null);
            not.jjtAddChild(not());
            return not;
        }
        return primitive();
    }

    private boolean peek(char c) {
        return pos < text.length() && text.charAt(pos) == c;
    }

    private boolean startsTerm() {
        return pos < text.length() && ";,&".indexOf(text.charAt(pos)) < 0;
    }

    private SimpleNode primitive() throws ParseException {
        if (pos >= text.length()) {
            throw new ParseException("Unexpected end of " + text);
        }
        int start = pos;
        char c = text.charAt(pos);
        if (Character.isDigit(c)) {
            return new SimpleNode(JJTPROPERTY, text.substring(start, digits(pos)));
        }
        switch (c) {
            case '*':
                pos++;
                elementSeen = true;
                return new SimpleNode(JJTSYMBOL, "*");
            case '#':
                if (digits(start + 1) == start + 1) {
                    throw new ParseException("Atomic number expected at " + start + " in " + text);
                }
                elementSeen = true;
                return new SimpleNode(JJTSYMBOL, text.substring(start, pos));
            case '+':
            case '-':
                pos++;
                if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    digits(pos);
                } else {
                    while (peek(c)) {
                        pos++;
                    }
                }
                return new SimpleNode(JJTPROPERTY, text.substring(start, pos));
            case '@':
                pos++;
                if (peek('@')) {
                    pos++;
                } else {
                    Matcher m = CHIRAL_CLASS.matcher(text).region(pos, text.length());
                    if (m.lookingAt()) {
                        pos = m.end();
                    }
                }
                if (peek('?')) {
                    pos++;
                }
                return new SimpleNode(JJTCHIRALITY, text.substring(start, pos));
            case ':':
                if (digits(start + 1) == start + 1) {
                    throw new ParseException("Map number expected at " + start + " in " + text);
                }
                return new SimpleNode(JJTMAPPER, text.substring(start + 1, pos));
            case '$':
                return recursive();
            default:
                break;
        }
        if (Character.isUpperCase(c)) {
            if (c == 'H' && !elementSeen && isHydrogenSymbol()) {
                pos++;
                elementSeen = true;
                return new SimpleNode(JJTSYMBOL, "H");
            }
            if (pos + 1 < text.length() && Character.isLowerCase(text.charAt(pos + 1))
                    && PeriodicSystem.getAtomicNumber(text.substring(pos, pos + 2)) > 0) {
                pos += 2;
                elementSeen = true;
                return new SimpleNode(JJTSYMBOL, text.substring(start, pos));
            }
            if ("ADHXR".indexOf(c) >= 0) {
                return property();
            }
            if (PeriodicSystem.getAtomicNumber(String.valueOf(c)) > 0) {
                pos++;
                elementSeen = true;
                return new SimpleNode(JJTSYMBOL, String.valueOf(c));
            }
        } else if (Character.isLowerCase(c)) {
            if (text.startsWith("se", pos) || text.startsWith("as", pos)) {
                pos += 2;
                elementSeen = true;
                return new SimpleNode(JJTSYMBOL, text.substring(start, pos));
            }
            if (AROMATIC.indexOf(c) >= 0) {
                pos++;
                elementSeen = true;
                return new SimpleNode(JJTSYMBOL, String.valueOf(c));
            }
            if ("ahrvxu".indexOf(c) >= 0) {
                return property();
            }
        }
        throw new ParseException("Unknown SMARTS primitive at " + pos + " in " + text);
    }

    /** An H is the hydrogen atom when it starts the expression (after an isotope) and no count follows. */
    private boolean isHydrogenSymbol() {
        int i = 0;
        while (i < pos && Character.isDigit(text.charAt(i))) {
            i++;
        }
        boolean first = i == pos;
        boolean countFollows = pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1));
        return first && !countFollows && (pos + 1 == text.length() || "+-@;,&:".indexOf(text.charAt(pos + 1)) >= 0);
    }

    private SimpleNode property() {
        int start = pos;
        pos = digits(pos + 1);
        return new SimpleNode(JJTPROPERTY, text.substring(start, pos));
    }

    private SimpleNode recursive() throws ParseException {
        if (!text.startsWith("$(", pos)) {
            throw new ParseException("'$(' expected at " + pos + " in " + text);
        }
        int depth = 0;
        int i = pos + 1;
        for (; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                break;
            }
        }
        if (i >= text.length()) {
            throw new ParseException("Unclosed recursive SMARTS in " + text);
        }
        String inner = text.substring(pos + 2, i);
        pos = i + 1;
        return new SimpleNode(JJTRECURSIVE, inner);
    }

    /** Moves past the digits starting at {@code from} and returns the position after them. */
    private int digits(int from) {
        int i = from;
        while (i < text.length() && Character.isDigit(text.charAt(i))) {
            i++;
        }
        pos = i;
        return i;
    }
}

package beldetia.jep;

import beldetia.jep.ChemJEP.Node;
import beldetia.jep.context.MolContext;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Compiles Chemical Terms expressions: numbers, "strings", true and false, the operators
 * {@code + - * / < <= > >= == != && || !} (also written {@code and}, {@code or}, {@code not}),
 * parentheses and the molecule functions {@code mass()}, {@code exactMass()}, {@code formula()},
 * {@code atomCount()}, {@code atomCount(element)} (atomic number or symbol), {@code bondCount()}
 * and {@code formalCharge()}, which need a {@link MolContext}.
 */
public class Evaluator {

    /**
     * @param expression the expression
     * @param contextClass the type of the contexts it will be evaluated on
     * @return the compiled expression
     * @throws ParseException if the expression has a syntax error or names an unknown function
     */
    public <C> ChemJEP<C> compile(String expression, Class<C> contextClass) throws ParseException {
        Parser parser = new Parser(expression);
        Node root = parser.parseOr();
        if (parser.pos < parser.text.length()) {
            throw new ParseException("Unexpected '" + parser.text.charAt(parser.pos) + "' at " + parser.pos);
        }
        return new ChemJEP<>(root);
    }

    private static final class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        private boolean accept(String token) {
            skipSpaces();
            boolean word = Character.isLetter(token.charAt(0));
            if (text.startsWith(token, pos) && !(word && pos + token.length() < text.length()
                    && Character.isLetterOrDigit(text.charAt(pos + token.length())))) {
                pos += token.length();
                return true;
            }
            return false;
        }

        private void expect(String token) throws ParseException {
            if (!accept(token)) {
                throw new ParseException("Expected '" + token + "' at " + pos);
            }
        }

        private void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        Node parseOr() throws ParseException {
            Node left = parseAnd();
            while (accept("||") || accept("or")) {
                Node l = left;
                Node r = parseAnd();
                left = c -> bool(l.evaluate(c)) || bool(r.evaluate(c));
            }
            return left;
        }

        private Node parseAnd() throws ParseException {
            Node left = parseNot();
            while (accept("&&") || accept("and")) {
                Node l = left;
                Node r = parseNot();
                left = c -> bool(l.evaluate(c)) && bool(r.evaluate(c));
            }
            return left;
        }

        private Node parseNot() throws ParseException {
            if (accept("!=")) {
                throw new ParseException("Unexpected '!=' at " + (pos - 2));
            }
            if (accept("!") || accept("not")) {
                Node operand = parseNot();
                return c -> !bool(operand.evaluate(c));
            }
            return parseComparison();
        }

        private Node parseComparison() throws ParseException {
            Node l = parseSum();
            for (String op : new String[] {"<=", ">=", "==", "!=", "<", ">"}) {
                if (accept(op)) {
                    Node r = parseSum();
                    return c -> compare(op, l.evaluate(c), r.evaluate(c));
                }
            }
            return l;
        }

        private Node parseSum() throws ParseException {
            Node left = parseProduct();
            while (true) {
                Node l = left;
                if (accept("+")) {
                    Node r = parseProduct();
                    left = c -> num(l.evaluate(c)) + num(r.evaluate(c));
                } else if (accept("-")) {
                    Node r = parseProduct();
                    left = c -> num(l.evaluate(c)) - num(r.evaluate(c));
                } else {
                    return left;
                }
            }
        }

        private Node parseProduct() throws ParseException {
            Node left = parseUnary();
            while (true) {
                Node l = left;
                if (accept("*")) {
                    Node r = parseUnary();
                    left = c -> num(l.evaluate(c)) * num(r.evaluate(c));
                } else if (accept("/")) {
                    Node r = parseUnary();
                    left = c -> num(l.evaluate(c)) / num(r.evaluate(c));
                } else {
                    return left;
                }
            }
        }

        private Node parseUnary() throws ParseException {
            if (accept("-")) {
                Node operand = parseUnary();
                return c -> -num(operand.evaluate(c));
            }
            return parsePrimary();
        }

        private Node parsePrimary() throws ParseException {
            skipSpaces();
            if (accept("(")) {
                Node inner = parseOr();
                expect(")");
                return inner;
            }
            if (pos >= text.length()) {
                throw new ParseException("Unexpected end of expression");
            }
            char ch = text.charAt(pos);
            if (ch == '"') {
                int end = text.indexOf('"', pos + 1);
                if (end < 0) {
                    throw new ParseException("Unterminated string at " + pos);
                }
                String value = text.substring(pos + 1, end);
                pos = end + 1;
                return c -> value;
            }
            if (Character.isDigit(ch) || ch == '.') {
                int start = pos;
                while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                    pos++;
                }
                try {
                    Double value = Double.valueOf(text.substring(start, pos));
                    return c -> value;
                } catch (NumberFormatException e) {
                    throw new ParseException("Invalid number at " + start);
                }
            }
            if (Character.isLetter(ch)) {
                int start = pos;
                while (pos < text.length() && Character.isLetterOrDigit(text.charAt(pos))) {
                    pos++;
                }
                String name = text.substring(start, pos);
                if (name.equals("true") || name.equals("false")) {
                    Boolean value = Boolean.valueOf(name);
                    return c -> value;
                }
                expect("(");
                List<Node> args = new ArrayList<>();
                if (!accept(")")) {
                    do {
                        args.add(parseOr());
                    } while (accept(","));
                    expect(")");
                }
                return function(name, args);
            }
            throw new ParseException("Unexpected '" + ch + "' at " + pos);
        }
    }

    private static Node function(String name, List<Node> args) throws ParseException {
        int arity = args.size();
        switch (name) {
            case "mass":
                check(name, arity, 0);
                return c -> molecule(c).getMass();
            case "exactMass":
                check(name, arity, 0);
                return c -> molecule(c).getExactMass();
            case "formula":
                check(name, arity, 0);
                return c -> molecule(c).getFormula();
            case "bondCount":
                check(name, arity, 0);
                return c -> (double) molecule(c).getBondCount();
            case "formalCharge":
                check(name, arity, 0);
                return c -> (double) molecule(c).getFormalCharge();
            case "atomCount":
                if (arity == 0) {
                    return c -> (double) molecule(c).getAtomCount();
                }
                check(name, arity, 1);
                Node element = args.get(0);
                return c -> (double) molecule(c).getAtomCount(atomicNumber(element.evaluate(c)));
            default:
                throw new ParseException("Unknown function: " + name);
        }
    }

    private static void check(String name, int arity, int expected) throws ParseException {
        if (arity != expected) {
            throw new ParseException(name + " takes " + expected + " argument(s), got " + arity);
        }
    }

    private static Molecule molecule(Object context) throws ParseException {
        if (context instanceof MolContext molContext && molContext.getMolecule() != null) {
            return molContext.getMolecule();
        }
        throw new ParseException("Molecule functions need a molecule context");
    }

    private static int atomicNumber(Object element) throws ParseException {
        if (element instanceof Double d) {
            return d.intValue();
        }
        try {
            return PeriodicSystem.findAtomicNumber(String.valueOf(element));
        } catch (IllegalArgumentException e) {
            throw new ParseException("Unknown element: " + element);
        }
    }

    private static boolean bool(Object value) throws ParseException {
        if (value instanceof Boolean b) {
            return b;
        }
        if (value instanceof Double d && (d == 0.0 || d == 1.0)) {
            return d == 1.0;
        }
        throw new ParseException("Not a boolean: " + value);
    }

    private static double num(Object value) throws ParseException {
        if (value instanceof Double d) {
            return d;
        }
        throw new ParseException("Not a number: " + value);
    }

    private static Boolean compare(String op, Object left, Object right) throws ParseException {
        if (op.equals("==") || op.equals("!=")) {
            boolean equal = left instanceof Double && right instanceof Double
                    ? ((Double) left).doubleValue() == (Double) right
                    : Objects.equals(left, right);
            return op.equals("==") == equal;
        }
        int cmp = Double.compare(num(left), num(right));
        return switch (op) {
            case "<" -> cmp < 0;
            case "<=" -> cmp <= 0;
            case ">" -> cmp > 0;
            default -> cmp >= 0;
        };
    }
}

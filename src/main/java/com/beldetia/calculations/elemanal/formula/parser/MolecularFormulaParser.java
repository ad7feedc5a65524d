package com.beldetia.calculations.elemanal.formula.parser;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomGroup;
import com.beldetia.calculations.elemanal.formula.FormulaFragment;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Reads molecular formulas in the form {@link MolecularFormula#toString()} writes them: fragments
 * separated by dots, each with an optional leading coefficient, e.g. {@code 2C2H6O.H2O}; atoms
 * as element symbols or in brackets with mass number and charge ({@code [13C]}, {@code [Na+]},
 * {@code [O-2]}, the isotope group {@code [13CH3]}); counts as integers or parenthesized
 * decimals ({@code C(1.5)}); groups in parentheses with a numeric or symbolic multiplier
 * ({@code (CH2)n}); and a trailing formal charge of the fragment ({@code [+2]}).
 */
public final class MolecularFormulaParser {

    private final String text;
    private int pos = 0;

    private MolecularFormulaParser(String text) {
        this.text = text;
    }

    /**
     * @throws InvalidFormulaException if the text is not a valid formula
     */
    public static MolecularFormula parse(String formula) {
        if (formula == null || formula.isBlank()) {
            throw new InvalidFormulaException("Empty formula.");
        }
        MolecularFormulaParser p = new MolecularFormulaParser(formula.replaceAll("\\s", ""));
        List<FormulaFragment> fragments = new ArrayList<>();
        fragments.add(p.fragment());
        while (p.accept('.')) {
            fragments.add(p.fragment());
        }
        if (p.pos < p.text.length()) {
            throw p.error();
        }
        return new MolecularFormula(fragments);
    }

    private InvalidFormulaException error() {
        return new InvalidFormulaException("Invalid formula \"" + text + "\" at position " + pos + ".");
    }

    private boolean more() {
        return pos < text.length();
    }

    private char peek() {
        return text.charAt(pos);
    }

    private boolean accept(char c) {
        if (more() && peek() == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!accept(c)) {
            throw error();
        }
    }

    private String number() {
        int start = pos;
        while (more() && (Character.isDigit(peek()) || peek() == '.' && pos + 1 < text.length()
                && Character.isDigit(text.charAt(pos + 1)))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private String integer() {
        int start = pos;
        while (more() && Character.isDigit(peek())) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private FormulaFragment fragment() {
        String coeff = more() && Character.isDigit(peek()) ? number() : "";
        List<FormulaAtomGroup> groups = new ArrayList<>();
        groups.add(group(false));
        BigDecimal bonus = BigDecimal.ZERO;
        if (more() && peek() == '[' && pos + 1 < text.length()
                && (text.charAt(pos + 1) == '+' || text.charAt(pos + 1) == '-')) {
            pos++;
            boolean negative = text.charAt(pos++) == '-';
            String n = number();
            BigDecimal q = n.isEmpty() ? BigDecimal.ONE : new BigDecimal(n);
            bonus = negative ? q.negate() : q;
            expect(']');
        }
        return new FormulaFragment(coeff.isEmpty() ? BigDecimal.ONE : new BigDecimal(coeff), groups, bonus);
    }

    /**
     * Reads atoms and nested groups up to the end of the fragment, or up to the closing
     * parenthesis of a nested group.
     */
    private FormulaAtomGroup group(boolean nested) {
        ImmutableRealMultiset.Builder<FormulaAtom> atoms = ImmutableRealMultiset.builder();
        List<FormulaAtomGroup> groups = new ArrayList<>();
        boolean empty = true;
        while (more()) {
            char c = peek();
            if (c == '(') {
                pos++;
                FormulaAtomGroup inner = group(true);
                expect(')');
                groups.add(new FormulaAtomGroup(inner.groupAtoms(), Optional.ofNullable(multiplier()),
                        inner.nestedGroups()));
            } else if (c == '[' && pos + 1 < text.length() && text.charAt(pos + 1) != '+'
                    && text.charAt(pos + 1) != '-') {
                FormulaAtom atom = bracketAtom();
                if (more() && Character.isUpperCase(peek())) {
                    // an isotope group, [13CH3]: the mass number is that of its first atom
                    atoms.add(atom, count());
                    while (more() && Character.isUpperCase(peek())) {
                        atoms.add(FormulaAtom.from(symbol(), 0), count());
                    }
                    expect(']');
                } else {
                    expect(']');
                    atoms.add(atom, count());
                }
            } else if (Character.isUpperCase(c)) {
                atoms.add(FormulaAtom.from(symbol(), 0), count());
            } else {
                break;
            }
            empty = false;
        }
        if (empty || !nested && more() && peek() == ')') {
            throw error();
        }
        return new FormulaAtomGroup(atoms.build(), groups);
    }

    private String symbol() {
        int start = pos++;
        while (more() && Character.isLowerCase(peek())) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private FormulaAtom bracketAtom() {
        expect('[');
        String mass = number();
        if (!more() || !Character.isUpperCase(peek())) {
            throw error();
        }
        String symbol = symbol();
        int charge = 0;
        if (more() && (peek() == '+' || peek() == '-')) {
            int sign = text.charAt(pos++) == '-' ? -1 : 1;
            String n = number();
            charge = sign * (n.isEmpty() ? 1 : Integer.parseInt(n));
        }
        return mass.isEmpty() ? FormulaAtom.from(symbol, charge)
                : FormulaAtom.from(symbol, Integer.parseInt(mass), charge);
    }

    private BigDecimal count() {
        if (more() && Character.isDigit(peek())) {
            return new BigDecimal(integer());
        }
        if (more() && peek() == '(' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
            pos++;
            BigDecimal n = new BigDecimal(number());
            expect(')');
            return n;
        }
        return BigDecimal.ONE;
    }

    /**
     * @return the multiplier after a closing parenthesis, null if none
     */
    private String multiplier() {
        if (more() && Character.isDigit(peek())) {
            return integer();
        }
        int start = pos;
        while (more() && Character.isLowerCase(peek())) {
            pos++;
        }
        return start == pos ? null : text.substring(start, pos);
    }
}

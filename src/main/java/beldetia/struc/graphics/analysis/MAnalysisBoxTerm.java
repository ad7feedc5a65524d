package beldetia.struc.graphics.analysis;

import com.beldetia.common.annotations.PublicApi;

import java.io.Serializable;
import java.util.Objects;

/**
 * One line of an analysis box: a title, the expression of the calculated value, the formatter of
 * the value and whether the title is shown.
 * <p>
 * Its string form is {@code {title|expression|formatter|nameShown}}, where the formatter is
 * {@code default}, {@code formula} or {@code double:N}.
 */
@PublicApi
public class MAnalysisBoxTerm implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String term;
    private final Formatter formatter;
    private final boolean nameShown;

    /**
     * Creates a term.
     *
     * @param title the title
     * @param term the expression
     * @param formatter the value formatter
     * @param nameShown whether the title is shown
     */
    public MAnalysisBoxTerm(String title, String term, Formatter formatter, boolean nameShown) {
        this.title = title;
        this.term = term;
        this.formatter = formatter;
        this.nameShown = nameShown;
    }

    public String getTitle() {
        return title;
    }

    public String getTerm() {
        return term;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public boolean isNameShown() {
        return nameShown;
    }

    /**
     * Parses the string form written by {@link #toString()}.
     *
     * @param s the string form with its braces
     * @return the term
     * @throws IllegalArgumentException if the string is malformed
     */
    public static MAnalysisBoxTerm stringFrom(String s) {
        if (!s.startsWith("{") || !s.endsWith("}")) {
            throw new IllegalArgumentException("Bad analysis box term: " + s);
        }
        String[] p = s.substring(1, s.length() - 1).split("\\|", -1);
        if (p.length != 4) {
            throw new IllegalArgumentException("Bad analysis box term: " + s);
        }
        Formatter f;
        if (p[2].equals("formula")) {
            f = new FormulaFormatter();
        } else if (p[2].startsWith("double:")) {
            try {
                f = new DoubleFormatter(Integer.parseInt(p[2].substring(7)));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad analysis box term: " + s, e);
            }
        } else {
            f = new DefaultFormatter();
        }
        return new MAnalysisBoxTerm(p[0], p[1], f, Boolean.parseBoolean(p[3]));
    }

    @Override
    public String toString() {
        return "{" + title + "|" + term + "|" + formatter + "|" + nameShown + "}";
    }

    /**
     * Terms are equal when their titles and expressions are.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MAnalysisBoxTerm)) {
            return false;
        }
        MAnalysisBoxTerm t = (MAnalysisBoxTerm) o;
        return Objects.equals(title, t.title) && Objects.equals(term, t.term);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, term);
    }
}

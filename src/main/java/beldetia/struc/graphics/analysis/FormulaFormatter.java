package beldetia.struc.graphics.analysis;

import beldetia.struc.graphics.MTextAttributes;
import beldetia.struc.graphics.MTextDocument;

import com.beldetia.common.annotations.PublicApi;

/**
 * Writes a molecular formula with its counts as subscripts and a trailing charge sign as
 * superscript.
 */
@PublicApi
public class FormulaFormatter implements Formatter {
    private static final long serialVersionUID = 1L;

    private static final MTextAttributes SUB = new MTextAttributes(1, -1, null, null, 1, 0, 0);
    private static final MTextAttributes SUP = new MTextAttributes(1, 1, null, null, 1, 0, 0);

    @Override
    public String format(String value) {
        MTextDocument doc = new MTextDocument();
        String body = value;
        String charge = "";
        int k = value.length();
        if (k > 1 && (value.charAt(k - 1) == '+' || value.charAt(k - 1) == '-')) {
            body = value.substring(0, k - 1);
            charge = value.substring(k - 1);
        }
        int i = 0;
        while (i < body.length()) {
            int j = i;
            boolean digits = Character.isDigit(body.charAt(i));
            while (j < body.length() && Character.isDigit(body.charAt(j)) == digits) {
                j++;
            }
            String part = body.substring(i, j);
            boolean sub = digits && i > 0 && body.charAt(i - 1) != '.' && body.charAt(i - 1) != ' ';
            doc.append(part, sub ? SUB : MTextAttributes.DEFAULT);
            i = j;
        }
        if (!charge.isEmpty()) {
            doc.append(charge, SUP);
        }
        return doc.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FormulaFormatter;
    }

    @Override
    public int hashCode() {
        return FormulaFormatter.class.hashCode();
    }

    @Override
    public String toString() {
        return "formula";
    }
}

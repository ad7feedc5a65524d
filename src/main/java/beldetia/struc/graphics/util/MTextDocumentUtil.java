package beldetia.struc.graphics.util;

import beldetia.struc.graphics.MTextAttributes;
import beldetia.struc.graphics.MTextDocument;

import com.beldetia.common.annotations.PublicApi;

/**
 * Helpers for formatted text.
 */
@PublicApi
public final class MTextDocumentUtil {

    private MTextDocumentUtil() {
    }

    /**
     * Appends a chemical name in ASCII form to the document. In the ASCII form a superscript is
     * written after a caret, either as one character ({@code N^2}) or in braces ({@code λ^{5}});
     * it is appended as superscript text, the rest as plain text.
     *
     * @param name the name
     * @param doc the document
     */
    public static void addAsciiNameTerm(String name, MTextDocument doc) {
        MTextAttributes sup = new MTextAttributes(1, 1, null, null, 1, 0, 0);
        StringBuilder plain = new StringBuilder();
        int i = 0;
        while (i < name.length()) {
            char c = name.charAt(i);
            if (c == '^' && i + 1 < name.length()) {
                String script;
                if (name.charAt(i + 1) == '{' && name.indexOf('}', i + 2) > 0) {
                    int j = name.indexOf('}', i + 2);
                    script = name.substring(i + 2, j);
                    i = j + 1;
                } else {
                    script = name.substring(i + 1, i + 2);
                    i += 2;
                }
                flush(plain, doc);
                doc.append(script, sup);
            } else {
                plain.append(c);
                i++;
            }
        }
        flush(plain, doc);
    }

    private static void flush(StringBuilder plain, MTextDocument doc) {
        if (plain.length() > 0) {
            doc.append(plain.toString(), MTextAttributes.DEFAULT);
            plain.setLength(0);
        }
    }
}

package beldetia.common.util.tex.shorttex;

import beldetia.common.util.tex.AbstractTeXDocument;
import beldetia.common.util.tex.TokenExchanger;

/**
 * A styled document in the short label markup of {@link ShortTexTokenExchanger}.
 */
public class ShortTeXDocument extends AbstractTeXDocument {

    private static final long serialVersionUID = 1L;

    public ShortTeXDocument(String markup) {
        super(markup, new ShortTexTokenExchanger());
    }

    /**
     * Rewrites short markup in the markup of the given exchanger.
     */
    public static String replaceTokens(TokenExchanger target, String shortTeX) {
        return new ShortTeXDocument(shortTeX).replaceTokens(target);
    }
}

package beldetia.common.util.tex.simpletex;

import beldetia.common.util.tex.AbstractTeXDocument;

/**
 * A styled document in the label markup of {@link SimpleTeXTokenExchanger}.
 */
public class SimpleTeXDocument extends AbstractTeXDocument {

    private static final long serialVersionUID = 1L;

    public SimpleTeXDocument(String markup) {
        super(markup, new SimpleTeXTokenExchanger());
    }
}

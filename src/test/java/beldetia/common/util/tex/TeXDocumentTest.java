package beldetia.common.util.tex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.common.util.tex.shorttex.ShortTeXDocument;
import beldetia.common.util.tex.shorttex.ShortTexTokenExchanger;
import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.common.util.tex.simpletex.SimpleTeXTokenExchanger;

import org.junit.jupiter.api.Test;

class TeXDocumentTest {

    @Test
    void shortLabelMarkupConvertsToSimpleAndBack() throws Exception {
        ShortTeXDocument doc = new ShortTeXDocument("CH\\s{3}\\n\\b\\{x\\}");
        assertEquals("CH3{x}", doc.getDeFormattedContent());
        assertTrue(doc.isFormatted());
        String simple = ShortTeXDocument.replaceTokens(new SimpleTeXTokenExchanger(), "CH\\s{3}\\n\\b\\{x\\}");
        SimpleTeXDocument back = new SimpleTeXDocument(simple);
        assertEquals("CH3{x}", back.getDeFormattedContent());
        assertEquals("CH\\s{3}\\b{\\{x\\}}", back.replaceTokens(new ShortTexTokenExchanger()));
        assertEquals("^{\\1\\3}C", new SimpleTeXDocument("^{13}\\normal C").toString());
    }

    @Test
    void typedFormulaDigitsAreSubscriptedUnlessDisabled() throws Exception {
        SimpleTeXDocument doc = new SimpleTeXDocument("");
        doc.insertString(0, "CH3", null);
        assertEquals("CH_{\\3}", doc.toString());
        SimpleTeXDocument label = new SimpleTeXDocument("");
        label.disableAutoFormatting();
        label.insertString(0, "R1", null);
        assertFalse(label.isFormatted());
        assertEquals("R\\1", label.toString());
    }
}

package beldetia.marvin.modules.datatransfer.rtf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.graphics.MFont;
import beldetia.struc.graphics.MTextDocument;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DocumentConverterTest {

    @Test
    void htmlAndRtfKeepTextAndScripts() throws Exception {
        MTextDocument h = DocumentConverter.convertFromHTML("<html><body>H<sub>2</sub>O <b>x</b></body></html>");
        assertEquals("H2O x", h.getPlainText());
        assertEquals(-1, h.getSection(h.getSectionIndexOfCharAt(1)).getAttributes().getSubLevel());
        assertTrue(h.getAttrFont(h.getSection(h.getSectionIndexOfCharAt(4)).getAttributes()).isBold());

        String rtf = "{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0 CO{\\b 2}\\par}";
        MTextDocument r = DocumentConverter.convert(DocumentConverter.convertToDocument(
                new ByteArrayInputStream(rtf.getBytes(StandardCharsets.US_ASCII))));
        assertTrue(r.getPlainText().startsWith("CO2"), r.getPlainText());
        MFont f = r.getAttrFont(r.getSection(r.getSectionIndexOfCharAt(2)).getAttributes());
        assertTrue(f.isBold() && f.getFamily().equals("Helvetica"));

        MTextDocument back = new MTextDocument();
        back.readFromString(DocumentConverter.convertToCXNFormatted("<p>a<sup>3</sup></p>"));
        assertEquals("a3", back.getPlainText());
        assertEquals(1, back.getSection(back.getSectionIndexOfCharAt(1)).getAttributes().getSubLevel());
    }
}

package beldetia.marvin.io.formats.cdx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MTextBox;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

class CDXImportTest {

    /** Little-endian CDX writer. */
    private static final class Cdx {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Cdx tag(int tag, int id) {
            out.writeBytes(ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN)
                    .putShort((short) tag).putInt(id).array());
            return this;
        }

        Cdx prop(int tag, Object... values) {
            ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
            for (Object v : values) {
                if (v instanceof Integer i) {
                    b.putInt(i);
                } else if (v instanceof Short s) {
                    b.putShort(s);
                } else {
                    b.put(((String) v).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                    .putShort((short) tag).putShort((short) b.position()).array());
            out.write(b.array(), 0, b.position());
            return this;
        }

        Cdx end() {
            out.write(0);
            out.write(0);
            return this;
        }
    }

    /** A fragment of a C and an O joined by a double bond, and the text "Hello" in Arial. */
    private static byte[] cdx() {
        Cdx c = new Cdx();
        c.out.writeBytes("VjCD0100".getBytes(StandardCharsets.US_ASCII));
        c.out.writeBytes(new byte[] {4, 3, 2, 1});
        c.out.writeBytes(new byte[16]);
        int pt = 65536;
        c.tag(0x8000, 1).prop(0x0805, 30 * pt)
                .prop(0x0100, (short) 1, (short) 1, (short) 3, (short) 0, (short) 5, "Arial")
                .tag(0x8001, 2).tag(0x8003, 3)
                .tag(0x8004, 4).prop(0x0200, 100 * pt, 100 * pt).end()
                .tag(0x8004, 5).prop(0x0200, 100 * pt, 130 * pt).prop(0x0402, (short) 8).end()
                .tag(0x8005, 6).prop(0x0604, 4).prop(0x0605, 5).prop(0x0600, (short) 2).end()
                .end()
                .tag(0x8006, 7).prop(0x0204, 40 * pt, 40 * pt, 60 * pt, 80 * pt)
                .prop(0x0700, (short) 1, (short) 0, (short) 3, (short) 0, (short) 200, (short) 0, "Hello")
                .end()
                .end().end();
        return c.out.toByteArray();
    }

    private static final String CDXML = "<?xml version=\"1.0\"?>\n<CDXML BondLength=\"30\">"
            + "<fonttable><font id=\"3\" charset=\"iso-8859-1\" name=\"Arial\"/></fonttable>"
            + "<page id=\"2\"><fragment id=\"3\"><n id=\"4\" p=\"100 100\"/>"
            + "<n id=\"5\" p=\"130 100\" Element=\"8\"/><b id=\"6\" B=\"4\" E=\"5\" Order=\"2\"/></fragment>"
            + "<t id=\"7\" p=\"40 50\" BoundingBox=\"40 40 80 60\"><s font=\"3\" size=\"10\" face=\"0\">Hello</s></t>"
            + "</page></CDXML>";

    private static void assertFragmentAndText(MDocument doc) {
        Molecule m = doc.getPrimaryMolecule();
        assertEquals(2, m.getAtomCount());
        assertEquals("C", m.getAtom(0).getSymbol());
        assertEquals("O", m.getAtom(1).getSymbol());
        assertEquals(1, m.getBondCount());
        assertEquals(2, m.getBond(0).getType());
        assertEquals(1.54, m.getBond(0).getLength(), 1e-6);
        boolean text = false;
        for (int i = 0; i < doc.getObjectCount(); i++) {
            if (doc.getObject(i) instanceof MTextBox t) {
                text |= t.getText().equals("Hello") && t.getAttribute("text").contains("Arial");
            }
        }
        assertTrue(text);
    }

    @Test
    void readsCdx() throws Exception {
        assertFragmentAndText(MolImporter.importDoc(cdx()));
    }

    @Test
    void readsCdxml() throws Exception {
        assertFragmentAndText(MolImporter.importDoc(CDXML.getBytes(StandardCharsets.UTF_8)));
    }

    @ParameterizedTest
    @ValueSource(strings = {"cdx", "cdxml"})
    void refusesOtherFiles(String format) {
        assertThrows(MolFormatException.class,
                () -> MolImporter.importMol("HEADER    PROTEIN\nEND\n".getBytes(), format));
    }

    @Test
    void readsCdxmlWithAColorTable() throws Exception {
        String withColors = CDXML.replace("<fonttable>", "<colortable><color r=\"1\" g=\"1\" b=\"1\"/>"
                + "<color r=\"0\" g=\"0\" b=\"0\"/><color r=\"1\" g=\"0\" b=\"0\"/></colortable><fonttable>");
        assertFragmentAndText(MolImporter.importDoc(withColors.getBytes(StandardCharsets.UTF_8)));
    }
}

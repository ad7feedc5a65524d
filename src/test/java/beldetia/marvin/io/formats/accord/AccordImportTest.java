package beldetia.marvin.io.formats.accord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

class AccordImportTest {

    /**
     * A record: type byte, data type byte (with one length byte: the byte count of a TLV, the
     * element count of an array of 2-byte integers or of characters), data.
     */
    private static byte[] rec(int type, int dataType, byte[] data) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(type);
        b.write(dataType);
        if ((dataType & 0xc0) == 0x40) {
            b.write((dataType & 0x3f) == 6 ? data.length / 2 : data.length);
        }
        b.writeBytes(data);
        return b.toByteArray();
    }

    private static byte[] tlv(int type, byte[]... children) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] c : children) {
            b.writeBytes(c);
        }
        return rec(type, 0x41, b.toByteArray());
    }

    private static byte[] int16(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8)};
    }

    private static byte[] float32(float f) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(f).array();
    }

    private static byte[] atom(int id, String symbol, int charge, float x) {
        return tlv(19,
                tlv(250, rec(1, 6, int16(id))),
                tlv(17, rec(1, 10, float32(x)), rec(2, 10, float32(0))),
                rec(7, 0x4b, symbol.getBytes(StandardCharsets.US_ASCII)),
                rec(1, 5, new byte[] {(byte) charge}));
    }

    /**
     * Header, then the encoded body: a C+ and an O- atom with a double bond, and the molecule
     * name, whose length makes the body whole 3-byte groups.
     */
    private static byte[] accord() {
        byte[] bond = tlv(4,
                tlv(250, rec(1, 6, int16(3)), rec(2, 0x46, new byte[] {1, 0, 2, 0})),
                rec(1, 3, new byte[] {2}));
        byte[] body = null;
        for (String name = "m"; body == null || (6 + body.length) % 3 != 0; name += "m") {
            body = tlv(1, tlv(3, atom(1, "C", 1, 0), atom(2, "O", -1, 0.77f), bond,
                    tlv(7, rec(1, 0x4b, name.getBytes(StandardCharsets.US_ASCII)))));
        }
        byte[] decoded = new byte[6 + body.length];
        System.arraycopy(body, 0, decoded, 6, body.length);
        String encoded = Base64.getEncoder().encodeToString(decoded);
        String header = "aXlW" + " ".repeat(27) + String.format("%010d ", encoded.length());
        return (header + encoded).getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void readsAtomsBondsAndCharges() throws Exception {
        Molecule m = MolImporter.importMol(accord(), "accord");
        assertEquals(2, m.getAtomCount());
        assertEquals(1, m.getBondCount());
        assertEquals("C", m.getAtom(0).getSymbol());
        assertEquals("O", m.getAtom(1).getSymbol());
        assertEquals(1, m.getAtom(0).getCharge());
        assertEquals(-1, m.getAtom(1).getCharge());
        assertEquals(2, m.getBond(0).getType());
        assertEquals(1.54, m.getBond(0).getLength(), 1e-6);
    }

    @Test
    void refusesOtherFiles() {
        assertThrows(MolFormatException.class,
                () -> MolImporter.importMol("HEADER    PROTEIN".repeat(4).getBytes(), "accord"));
    }

    @Test
    void decodedBodyReadInPiecesEndsWithMinusOne() throws Exception {
        InflatableInputStream in = new InflatableInputStream(
                new ByteArrayInputStream(Base64.getEncoder().encode(new byte[] {1, 2, 3, 4, 5, 6})));
        byte[] buf = new byte[4];
        assertEquals(4, in.read(buf));
        assertEquals(2, in.read(buf));
        assertEquals(-1, in.read(buf));
    }
}

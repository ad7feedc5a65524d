package com.beldetia.noam.importers.cambridgesoft.cdx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.beldetia.noam.importers.DocumentImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ChemicalDocument;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CdxImporterTest {

    @Test
    void readsNodesOfNestedObjects() throws Exception {
        byte[] node1 = object(0x8004, 4, property(0x0200, ints(100 << 16, 100 << 16)));
        byte[] node2 = object(0x8004, 5, property(0x0200, ints(100 << 16, 130 << 16)), property(0x0402, new byte[] {8, 0}));
        byte[] page = object(0x8001, 2, object(0x8003, 3, node1, node2));
        ByteArrayOutputStream cdx = new ByteArrayOutputStream();
        cdx.write("VjCD0100".getBytes());
        cdx.write(new byte[] {4, 3, 2, 1});
        cdx.write(new byte[16]);
        cdx.write(object(0x8000, 1, page));

        ChemicalDocument document = new DocumentImporter().importDocument(cdx.toByteArray(),
                DocumentImporterContext.builder().asCdx().build());

        List<Atom> atoms = document.getMolecules().get(0).getAtomList();
        assertEquals(List.of("C", "O"), atoms.stream().map(Atom::getSymbol).toList());
        assertEquals(1.54, atoms.get(1).getLocation().orElseThrow().getX() - atoms.get(0).getLocation().orElseThrow().getX(), 1e-9);
    }

    private static byte[] object(int tag, int id, byte[]... content) {
        ByteBuffer buffer = ByteBuffer.allocate(8 + java.util.Arrays.stream(content).mapToInt(c -> c.length).sum())
                .order(ByteOrder.LITTLE_ENDIAN).putShort((short) tag).putInt(id);
        for (byte[] c : content) {
            buffer.put(c);
        }
        return buffer.putShort((short) 0).array();
    }

    private static byte[] property(int tag, byte[] data) {
        return ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) tag).putShort((short) data.length).put(data).array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    @Test
    void readsCdxFileByPathWithoutGivenFormat(@TempDir Path dir) throws Exception {
        byte[] node1 = object(0x8004, 4, property(0x0200, ints(100 << 16, 100 << 16)));
        byte[] node2 = object(0x8004, 5, property(0x0200, ints(100 << 16, 130 << 16)), property(0x0402, new byte[] {8, 0}));
        ByteArrayOutputStream cdx = new ByteArrayOutputStream();
        cdx.write("VjCD0100".getBytes());
        cdx.write(new byte[] {4, 3, 2, 1});
        cdx.write(new byte[16]);
        cdx.write(object(0x8000, 1, object(0x8001, 2, object(0x8003, 3, node1, node2))));
        Path file = dir.resolve("a.cdx");
        Files.write(file, cdx.toByteArray());

        ChemicalDocument document = new DocumentImporter().importDocument(file.toFile(), DocumentImporterContext.builder().build());

        assertEquals(List.of("C", "O"), document.getMolecules().get(0).getAtomList().stream().map(Atom::getSymbol).toList());
    }
}

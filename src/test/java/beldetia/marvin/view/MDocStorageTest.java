package beldetia.marvin.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.io.ArrayMDocSource;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MDocStorageTest {

    private static MDocument[] docs(int n) {
        MDocument[] d = new MDocument[n];
        for (int i = 0; i < n; i++) {
            Molecule m = new Molecule();
            m.setName("m" + i);
            d[i] = new MDocument(m);
        }
        return d;
    }

    @Test
    void readsOnDemandFromTheOffsetKeepsTheCacheBoundedAndRereadsDroppedRecords() throws Exception {
        MDocument[] d = docs(5);
        MDocStorage ds = new MDocStorage(2);
        List<String> events = new ArrayList<>();
        ds.addListener(new MDocStorage.Listener() {
            @Override
            public void docProduced(MDocStorage s, MDocument doc, int i) {
                events.add("doc" + i);
            }

            @Override
            public void storageSizeChanged(MDocStorage s, int oldsz, int newsz) {
            }

            @Override
            public void storageSizeFinalized(MDocStorage s) {
                events.add("final" + s.getSize());
            }
        });
        ds.setDocSource(new ArrayMDocSource(d), 1, 0);

        assertSame(d[1], ds.getMainDoc(0));
        assertSame(d[3], ds.getMainDoc(2));
        assertEquals(3, ds.getSize());
        assertArrayEquals(new int[]{1, 2}, ds.getCachedDocIndices());
        assertEquals("m2", ds.getDocLabel(1, ds.getMainDoc(1)));

        // record 0 was dropped from the cache and is read again from the rewound source
        assertSame(d[1], ds.getMainDoc(0));
        assertEquals(2, ds.getCachedDocIndices().length);

        assertFalse(ds.isSizeFinal());
        assertThrows(MDocStorage.RecordUnavailableException.class, () -> ds.getMainDoc(4));
        assertTrue(ds.isSizeFinal());
        assertEquals(4, ds.getSize());
        // record 1 was still in memory when the source passed it again; record 2 was not
        assertEquals(List.of("doc0", "doc1", "doc2", "doc0", "doc2", "doc3", "final4"), events);
    }

    @Test
    void storedDocumentsAreNeverDropped() throws Exception {
        MDocument[] d = docs(3);
        MDocStorage ds = new MDocStorage(1);
        for (int i = 0; i < 3; i++) {
            ds.storeMainDoc(d[i], i);
        }
        assertEquals(3, ds.getSize());
        assertSame(d[0], ds.getMainDoc(0));
        assertThrows(MDocStorage.RecordUnavailableException.class, () -> ds.getMainDoc(3));
    }
}

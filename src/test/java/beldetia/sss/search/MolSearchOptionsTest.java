package beldetia.sss.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.sss.search.options.HomologyTranslationOption;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class MolSearchOptionsTest {

    @Test
    void optionStringSetsOptionsAndListsTheChangedOnes() {
        MolSearchOptions o = new MolSearchOptions(2);
        o.setOptions("charge:1 stereoSearch:1 markush:y homologyBroadTranslation:a");
        assertEquals(1, o.getChargeMatching());
        assertEquals(1, o.getStereoSearchType());
        assertTrue(o.isMarkushEnabled());
        assertEquals(HomologyTranslationOption.ALL, o.getHomologyBroadTranslation());
        assertEquals(List.of("charge:1", "homologyBroadTranslation:a", "markush:y", "stereoSearch:1"), o.toList());
        assertThrows(IllegalArgumentException.class, () -> o.setOption("nonsense", "1"));
        assertThrows(IllegalArgumentException.class, () -> o.setOption("charge", "x"));
    }

    @Test
    void deserializedOptionsKeepTheirSettingsAndAcceptAUserComparator() throws Exception {
        MolSearchOptions o = new MolSearchOptions(2);
        o.setChargeMatching(1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        MolSearchOptions read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (MolSearchOptions) in.readObject();
        }
        assertEquals(1, read.getChargeMatching());
        assertFalse(read.hasUserComparators());
        read.addUserComparator(new MolComparator());
        assertTrue(read.hasUserComparators());
    }
}

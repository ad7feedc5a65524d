package beldetia.sss.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.sss.search.options.HomologyTranslationOption;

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
}

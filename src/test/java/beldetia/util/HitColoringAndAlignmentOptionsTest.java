package beldetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class HitColoringAndAlignmentOptionsTest {

    private static HitColoringAndAlignmentOptions parse(String s) {
        HitColoringAndAlignmentOptions o = new HitColoringAndAlignmentOptions();
        HitColoringAndAlignmentOptions.setOptions(o, s);
        return o;
    }

    @Test
    void optionStringIsReadAndWrittenBack() {
        HitColoringAndAlignmentOptions o = parse("hitColoring align:r hitColor:red similarity:d");
        assertTrue(o.isColoringEnabled());
        assertEquals(HitColoringAndAlignmentOptions.ALIGNMENT_ROTATE, o.getAlignmentMode());
        assertEquals(Color.RED, o.getHitColor());
        assertEquals(HitColoringAndAlignmentOptions.DISSIMILARITY, o.getSimilarityScoreDisplay());
        assertEquals(o.toString(), parse(o.toString()).toString());
        assertEquals(o.toString(), parse(o.toString(",")).toString());
    }

    @Test
    void unknownAlignmentAndContradictoryMarkushModesAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> parse("align:x"));
        assertThrows(IllegalArgumentException.class, () -> parse("markushDisplayMode:r enumerateMarkush:y"));
    }
}

package beldetia.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class TextFormatsTest {

    @Test
    void colorsRoundTrip() {
        Color c = new Color(0x3e, 0x00, 0x73);
        assertEquals("#3e0073", ColorPrinter.toString(c));
        assertEquals(c, ColorParser.parseColor(ColorPrinter.toString(c)));
        Color translucent = new Color(1, 2, 3, 4);
        assertEquals(translucent, ColorParser.parseColor(ColorPrinter.toString(translucent)));
        assertEquals(Color.LIGHT_GRAY, ColorParser.parseColor("lightGray"));
        assertThrows(IllegalArgumentException.class, () -> ColorParser.parseColor("#xyz"));
    }

    @Test
    void optionStringWithOwnSeparator() {
        CxOptions o = new CxOptions("sep=, align:r,coloring:n,queryDisplay");
        assertEquals("r", o.getStringValue("align"));
        assertFalse(o.getBoolValue("coloring", true));
        assertTrue(o.getBoolValue("queryDisplay", false));
        assertNull(o.getStringValue("similarity"));
    }

    @Test
    void atomListsAndLabels() {
        assertArrayEquals(new int[] {3, 12}, StringTools.parseInts("3-12"));
        assertArrayEquals(new int[] {1, 5, 7}, StringTools.parseInts("1,5 7"));
        assertThrows(NumberFormatException.class, () -> StringTools.parseInts("1,a"));
        assertEquals("HOOC", StringTools.reverseSubscript("COOH"));
        assertEquals("Me2N", StringTools.reverseSubscript("NMe2"));
        IntRange r = new IntRange("1,3-4");
        assertEquals(1, r.min());
        assertEquals(4, r.max());
        assertEquals(1, r.next());
        assertEquals(3, r.next());
    }
}

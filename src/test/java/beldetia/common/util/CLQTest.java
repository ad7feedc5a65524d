package beldetia.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CLQTest {

    @Test
    void optionsValuesAndInputFiles() {
        CLQ clq = new CLQ(new String[] {"a.sdf", "--max", "5", "-r", "b.sdf", "-o", "out.sdf"}, null);
        assertEquals(5, clq.lookup("-m", "--max", "", 2, false, false).getInt());
        assertNotNull(clq.lookup("-r", "--random", "", 1, false, false));
        assertNull(clq.lookup("-f", "--format", "", 2, false, false));
        assertEquals("out.sdf", clq.lookup("-o", "--output", "", 2, false, false).getString());
        // a later lookup finds the same short name again (Enumerator's "-o" for --code)
        assertNotNull(clq.lookup("-o", "--code", "", 1, false, false));
        assertArrayEquals(new String[] {"a.sdf", "b.sdf"}, clq.getUnusedArgs());
    }

    @Test
    void missingRequiredOptionOrValueIsAnError() {
        CLQ clq = new CLQ(new String[] {"in.smi", "-f"}, null);
        assertThrows(IllegalArgumentException.class, () -> clq.lookup("-c", "--config", "", 2, true, false));
        assertThrows(IllegalArgumentException.class, () -> clq.lookup("-f", "--format", "", 2, false, false));
    }
}

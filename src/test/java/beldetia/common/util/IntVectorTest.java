package beldetia.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IntVectorTest {

    @Test
    void growsAndRemovesByIndexOrValue() {
        IntVector v = new IntVector(1);
        for (int i = 0; i < 5; i++) {
            v.add(i * 10);
        }
        v.add(0, 7);
        assertEquals(20, v.remove(3));
        assertTrue(v.removeElement(40));
        assertFalse(v.removeElement(99));
        assertEquals(30, v.removeLast());
        assertArrayEquals(new int[] {7, 0, 10}, v.toArray());
    }

    @Test
    void setSizeFillsWithZeroAndEqualityIgnoresCapacity() {
        IntVector v = new IntVector(2);
        v.setSize(2);
        v.fill(-1);
        v.setSize(4);
        assertArrayEquals(new int[] {-1, -1, 0, 0}, v.toArray());
        Set<IntVector> set = new HashSet<>();
        set.add(new IntVector(new int[] {1, 2}));
        IntVector w = new IntVector(50);
        w.add(1);
        w.add(2);
        assertTrue(set.contains(w));
    }
}

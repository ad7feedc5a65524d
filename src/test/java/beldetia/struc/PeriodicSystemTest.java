package beldetia.struc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PeriodicSystemTest {

    @Test
    void elementAndIsotopeDataAreRead() {
        assertEquals(118, PeriodicSystem.getElementCount());
        assertEquals("Cl", PeriodicSystem.getSymbol(17));
        assertEquals(17, PeriodicSystem.findAtomicNumber("Cl"));
        assertEquals(12.011, PeriodicSystem.getMass(6), 0.001);
        assertEquals(12.0, PeriodicSystem.getMass(6, 12), 1e-9);
        assertEquals(13.00335, PeriodicSystem.getMass(6, 13), 1e-5);
        assertEquals(35, PeriodicSystem.getMostFrequentNaturalIsotope(17));
        // abundances are relative to the most frequent isotope, which the reader finds by its 100.0
        assertEquals(100.0, PeriodicSystem.getAbundance(17, 35), 1e-9);
        assertEquals(24.24 / 75.76 * 100, PeriodicSystem.getAbundance(17, 37), 0.05);
    }
}

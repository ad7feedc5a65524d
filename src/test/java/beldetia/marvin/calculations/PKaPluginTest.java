package beldetia.marvin.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.license.LicenseException;
import beldetia.marvin.plugin.PluginException;

import org.junit.jupiter.api.Test;

class PKaPluginTest {

    @Test
    void pKaPluginRefusesNamingItsProduct() throws PluginException {
        pKaPlugin plugin = new pKaPlugin();
        plugin.setMolecule(CalculatorPluginTest.ethanol());
        LicenseException e = assertThrows(LicenseException.class, plugin::run);
        assertEquals("Protonation Plugin Group", e.getProduct());
    }
}

package beldetia.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LicenseHandlerTest {

    private final LicenseHandler handler = LicenseHandler.getInstance();

    @Test
    void checkLicenseRefusesNamingTheProduct() {
        LicenseException e = assertThrows(LicenseException.class, () -> handler.checkLicense("Structure to Name"));
        assertEquals("Structure to Name", e.getProduct());
        assertTrue(e.getMessage().contains("Structure to Name"));
    }

    @Test
    void freePluginIsLicensed() {
        assertTrue(handler.isLicensed("Free Plugin"));
    }

    @Test
    void internalUseEnvironmentGrantsARefusedProduct() {
        assertFalse(handler.isLicensed("Structure Search", ""));
        assertFalse(handler.isLicensed("Structure Search", "LicenseEnvironmentForPartitioningPluginGroup"));
        handler.checkLicense("Structure Search", "StructureSearchForInternalMolSearchLicenseEnvironment");
        assertTrue(handler.isLicensed("Markush Enumeration", "FreeMarkushEnumerationForInternalUseLicenseEnvironment"));
    }
}

package beldetia.marvin.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UserSettingsTest {

    @Test
    void userValuesOverrideTheApplicationDefaults() {
        UserSettings settings = new UserSettings(
                new ByteArrayInputStream("viewLayout=2\n".getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(2, settings.getViewLayout());
        assertEquals(new Dimension(800, 600), settings.getLastViewFrameSize());
        assertEquals(1.54, settings.getBondLength());
    }
}

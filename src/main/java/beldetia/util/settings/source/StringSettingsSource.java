/*
 * Builds a fresh stream over the string's bytes in the platform default charset on every call, so
 * the source can be read repeatedly.
 */
package beldetia.util.settings.source;

import beldetia.util.settings.SettingsSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringSettingsSource implements SettingsSource {

    private final String src;

    public StringSettingsSource(final String src) {
        this.src = src;
    }

    @Override
    public InputStream toInputStream() {
        return new ByteArrayInputStream(src.getBytes());
    }

}

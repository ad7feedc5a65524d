/*
 * Wraps an existing InputStream and returns that same stream on every call, so it can be read only
 * once and may be null.
 */
package beldetia.util.settings.source;

import beldetia.util.settings.SettingsSource;

import java.io.InputStream;

public class StreamSettingsSource implements SettingsSource {

    private final InputStream stream;

    public StreamSettingsSource(final InputStream stream) {
        this.stream = stream;
    }

    @Override
    public InputStream toInputStream() {
        return stream;
    }

}

package beldetia.standardizer.configuration.writer;

import beldetia.standardizer.configuration.StandardizerConfiguration;

import com.beldetia.common.annotations.PublicApi;

import java.io.OutputStream;

/**
 * Writes a {@link StandardizerConfiguration} into a stream.
 */
@PublicApi
public interface StandardizerConfigurationWriter {

    /**
     * Writes the configuration into the output.
     *
     * @param configuration the configuration to be written
     * @param output the output stream
     */
    public void writeConfiguration(StandardizerConfiguration configuration, OutputStream output);
}

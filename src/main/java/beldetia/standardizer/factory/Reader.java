package beldetia.standardizer.factory;

import beldetia.standardizer.StandardizerActionFactory.StandardizerClassDescriptor;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * Reads a standardizer factory configuration.
 */
public interface Reader {

    /**
     * Reads the standardizer action descriptors and the override properties from the stream.
     *
     * @param inputStream input stream of the configuration
     * @param standardizerDescriptors list filled with the descriptors found
     * @param properties properties filled with the overrides found, or null
     */
    void read(InputStream inputStream, List<StandardizerClassDescriptor> standardizerDescriptors,
              Properties properties);
}

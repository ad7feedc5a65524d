package beldetia.standardizer.factory;

import beldetia.standardizer.StandardizerActionFactory.StandardizerClassDescriptor;

import java.io.OutputStream;
import java.util.List;

/**
 * Writes a standardizer factory configuration.
 */
public interface Writer {

    /**
     * Writes the standardizer action descriptors to the stream.
     *
     * @param standardizerDescriptors the descriptors to be written
     * @param outputStream the output stream
     */
    void write(List<StandardizerClassDescriptor> standardizerDescriptors, OutputStream outputStream);
}

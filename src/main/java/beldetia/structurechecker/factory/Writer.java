package beldetia.structurechecker.factory;

import java.io.OutputStream;
import java.util.List;

/**
 * Writes a checker fixer factory configuration.
 */
public interface Writer {

    /**
     * Writes the configuration to the stream.
     *
     * @param checkerDescriptors the checkers
     * @param fixerDescriptors the fixers
     * @param bundlePath the path of the properties bundle, or null
     * @param outputStream the stream written to
     */
    void write(List<CheckerFixerFactory.CheckerClassDescriptor> checkerDescriptors,
               List<CheckerFixerFactory.FixerClassDescriptor> fixerDescriptors,
               String bundlePath,
               OutputStream outputStream);
}

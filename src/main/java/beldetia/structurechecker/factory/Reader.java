package beldetia.structurechecker.factory;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * Reads a checker fixer factory configuration.
 */
public interface Reader {

    /**
     * Reads the configuration from the stream and closes it.
     *
     * @param inputStream the configuration
     * @param checkerDescriptors filled with the checkers read
     * @param fixerDescriptors filled with the fixers read
     * @param properties filled with the properties of the bundle named in the configuration
     * @return the path of the bundle named in the configuration, or null
     */
    String read(InputStream inputStream,
                List<CheckerFixerFactory.CheckerClassDescriptor> checkerDescriptors,
                List<CheckerFixerFactory.FixerClassDescriptor> fixerDescriptors,
                Properties properties);
}

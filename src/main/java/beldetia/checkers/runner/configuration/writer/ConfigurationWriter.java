package beldetia.checkers.runner.configuration.writer;

import beldetia.checkers.StructureChecker;

import com.beldetia.common.annotations.PublicApi;

import java.io.OutputStream;
import java.util.List;

/**
 * Writes a checker configuration in the form a matching
 * {@link beldetia.checkers.runner.configuration.reader.ConfigurationReader} reads.
 */
@PublicApi
public interface ConfigurationWriter {

    /**
     * @param checkerList the checkers with their settings and fixers
     * @param stream the stream written to
     */
    void writeConfiguration(List<StructureChecker> checkerList, OutputStream stream);
}

package beldetia.checkers.registry.configuration.reader;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.fixers.StructureFixer;

import java.util.List;
import java.util.Map;

/**
 * Supplies the fixers of a {@link beldetia.checkers.registry.CheckerFixerRegistry}, by error
 * type and by external error code.
 */
public interface ConfigurationReader {

    /**
     * @return the fixers of each error type, in priority order
     */
    Map<StructureCheckerErrorType, List<StructureFixer>> getRegistryMap();

    /**
     * @return the fixers of each external checker error code
     */
    Map<String, List<StructureFixer>> getExternalFixerMap();
}

package beldetia.checkers.registry;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.registry.configuration.reader.ConfigurationReader;
import beldetia.fixers.StructureFixer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for accessing the predefined {@link StructureFixer} implementations
 * for {@link StructureCheckerErrorType}.
 */
public class CheckerFixerRegistry {
  /**
   * Built lazily on the first getFixer call. The list constructor sets it to an empty map, so that
   * instance never consults a reader.
   */
  private Map<StructureCheckerErrorType, List<StructureFixer>> registry = null;
  private Map<String, List<StructureFixer>> externalRegistry = null;
  private ConfigurationReader reader;

  /**
   * Create an instance with the given {@link ConfigurationReader}.
   * 
   * @param reader reads the configuration files and store the listed classes
   */
  public CheckerFixerRegistry(ConfigurationReader reader) {
    this.reader = reader;
  }

  /**
   * Create an instance with the given {@link StructureChecker} list.
   * 
   * @param checkerList list which stores the available checkers
   */
  public CheckerFixerRegistry(List<StructureChecker> checkerList) {
    // The checker list is not stored or used. This instance always answers getFixer with null.
    this.registry = new EnumMap<>(StructureCheckerErrorType.class);
  }

  /**
   * Returns the {@link StructureFixer} list for the given
   * {@link StructureCheckerErrorType} where higher priority indicates more
   * importance.
   * 
   * @param error {@link StructureCheckerErrorType} to fix
   */
  public List<StructureFixer> getFixer(StructureCheckerErrorType error) {
    // Lazy load: a null reader gives an empty map, otherwise the reader's map is used as returned,
    // not copied.
    if (registry == null) {
      if (reader == null) {
        this.registry = new EnumMap<>(StructureCheckerErrorType.class);
      } else {
        this.registry = reader.getRegistryMap();
      }
    }
    // Can return null for a type the map has no key for.
    return this.registry.get(error);
  }

  /**
   * Returns the {@link StructureFixer} list for the given external error code
   * where higher priority indicates more importance.
   * 
   * @param errorCode external error code to fix
   */
  public List<StructureFixer> getExternalFixer(String errorCode) {
    // Lazy load like getFixer: a null reader gives an empty HashMap.
    if (externalRegistry == null) {
      if (reader == null) {
        this.externalRegistry = new HashMap<>();
      } else {
        this.externalRegistry = reader.getExternalFixerMap();
      }
    }
    // An unknown code gets an empty list stored under it, so the result is never null. Later calls
    // return that same list.
    List<StructureFixer> fixerList = externalRegistry.get(errorCode);
    if (fixerList == null) {
      fixerList = new ArrayList<>();
      externalRegistry.put(errorCode, fixerList);
    }

    return fixerList;
  }
}

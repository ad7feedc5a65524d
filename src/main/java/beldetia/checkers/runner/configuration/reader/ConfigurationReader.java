package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.common.util.DotfileUtil;
import beldetia.fixers.StructureFixer;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.List;
import java.util.Map;

/**
 * Reads a structure checker configuration.
 */
@PublicApi
public interface ConfigurationReader {

    /**
     * The default file to obtain user checker configurations.
     * Note: this file can be edited(modified, created, etc.) by the user.
     *
     * @deprecated This field is subject to removal.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String USER_CHECKERS_CONFIG_PATH = DotfileUtil.getDotFile("/checkers.xml").getAbsolutePath();

    /**
     * The default file name of the user checker configuration.
     */
    String DEFAULT_USER_CHECKER_FILENAME = "checkerconfig.xml";

    /**
     * The default checkers configuration for clients who won't want to configure the checker instances themselves.
     * This resource is an internal resource and it cannot be modified by the user.
     */
    String DEFAULT_CHECKERS_CONFIG_PATH = "/beldetia/marvin/sketch/swing/modules/checker/resources/default.xml";

    /**
     * Returns the list of StructureChecker objects based on the configuration.
     *
     * @return the list of StructureChecker objects
     */
    List<StructureChecker> getCheckerList();

    /**
     * Maps error types to the fixer applied by default. Implementations may return an empty map.
     */
    Map<StructureCheckerErrorType, StructureFixer> getErrorTypeDefaultFixerMap();
}

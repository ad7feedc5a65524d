package beldetia.checkers.result;

import com.beldetia.common.annotations.PublicApi;

/**
 * External checkers provide information about errors through this interface.
 */
@PublicApi
public interface ExternalStructureCheckerResult extends StructureCheckerResult {
    /**
     * Returns the error code. An error code identifies uniquely the error.
     *
     * @return {@code String} error code
     */
    String getErrorCode();
}

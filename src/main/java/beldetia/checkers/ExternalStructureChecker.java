package beldetia.checkers;

import com.beldetia.common.annotations.PublicApi;

/**
 * Base for checkers reported under the EXTERNAL type. Subclasses are told apart only by the error
 * code they pass in.
 */
@PublicApi
public abstract class ExternalStructureChecker extends AbstractStructureChecker {
    private final String errorCode;

    protected ExternalStructureChecker(String errorCode) {
        super(StructureCheckerErrorType.EXTERNAL);
        this.errorCode = errorCode;
    }

    /**
     * Returns the error code that identifies the external checker.
     *
     * @return the error code
     */
    @Override
    public String getErrorCode() {
        return errorCode;
    }
}

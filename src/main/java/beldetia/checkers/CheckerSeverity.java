package beldetia.checkers;

import com.beldetia.common.annotations.PublicApi;

/**
 * Enumeration to be used for denoting the severity of a StructureChecker.
 */
@PublicApi
public enum CheckerSeverity {

    /**
     * Listed from least to most severe.
     */
    INFO,

    WARNING,

    ERROR

}

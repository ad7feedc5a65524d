/*
 * Maps the integer return codes of the native calls to constants that carry error and warning
 * flags. Only WARNING counts as a warning, OKAY counts as neither, and every other constant counts
 * as an error. forIntValue returns empty for codes outside -2 to 5, which the call classes log as
 * unknown and otherwise ignore.
 */
package com.beldetia.inchi.connector.natives;

import java.util.Optional;

public enum InChINativeStatus {
    OKAY(0, false, false),
    WARNING(1, false, true),
    ERROR(2, true, false),
    FATAL(3, true, false),
    UNKNOWN(4, true, false),
    BUSY(5, true, false),
    EOF(-1, true, false),
    SKIP(-2, true, false);

    private int code;
    private boolean error;
    private boolean warn;

    InChINativeStatus(int code, boolean error, boolean warn) {
        this.code = code;
        this.error = error;
        this.warn = warn;
    }

    public boolean isError() {
        return error;
    }

    public boolean isWarning() {
        return warn;
    }

    /**
     * Example: 1 gives WARNING, -1 gives EOF, which is an error, and 7 gives an empty Optional.
     */
    public static Optional<InChINativeStatus> forIntValue(int status) {
        switch(status) {
            case 0:
                return Optional.of(OKAY);
            case 1:
                return Optional.of(WARNING);
            case 2:
                return Optional.of(ERROR);
            case 3:
                return Optional.of(FATAL);
            case 4:
                return Optional.of(UNKNOWN);
            case 5:
                return Optional.of(BUSY);
            case -1:
                return Optional.of(EOF);
            case -2:
                return Optional.of(SKIP);
            default:
                return Optional.empty();
        }
    }
}

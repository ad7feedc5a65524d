package beldetia.common.swing.io.output;

import com.beldetia.common.annotations.PublicApi;

/**
 * Result of the file save process.
 */
@PublicApi
public enum FileSaveResult {

    /**
     * Save was completed successfully.
     */
    SAVED,

    /**
     * Save was not completed.
     */
    NOT_SAVED,

    /**
     * Save was cancelled manually.
     */
    CANCELLED,

    /**
     * File could not be chosen by the file chooser.
     */
    FILE_CHOOSE_ERROR,

    /**
     * Saving process IO Exception.
     */
    IO_ERROR;

    /**
     * Returns {@code true} for cancelled or error results,
     * {@code false} otherwise.
     * 
     * @return boolean
     */
    public boolean isCancelledOrError() {
        // Each constant belongs to exactly one of the two groups, so this is always the negation
        // of isCompleted.
        return this == CANCELLED || this == FILE_CHOOSE_ERROR || this == IO_ERROR;
    }

    /**
     * Returns {@code true} for completed results,
     * {@code false} otherwise.
     * 
     * @return boolean
     */
    public boolean isCompleted() {
        // NOT_SAVED counts as completed, not as an error.
        return this == SAVED || this == NOT_SAVED;
    }

}

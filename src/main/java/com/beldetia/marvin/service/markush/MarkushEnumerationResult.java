package com.beldetia.marvin.service.markush;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The result of Markush enumeration
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MarkushEnumerationResult {

    /* List of the found molecule structures represented with the provided <code>resultStructureFormat</code> */
    private List<String> molecules;
    
    /**
     * Equals the number of molecules returned, so it never exceeds maxResultCount when that limit
     * is set.
     */
    @Schema(description = "Actual result count.")
    private Integer resultCount;
    
    /**
     * Taken from the iterator after enumeration stops, so it does not depend on the filter, the
     * timeout or the result limit.
     */
    @Schema(description = "It's an upper limit of count that is based on combinatorial calculation.\n"
      + "This value is returned unchanged even limit of iteration or result counts are set.")
    private Long combinatorialCount;

    /* Either COMPLETE or RESULT_LIMIT_REACHED or TIMEOUT. */
    private Status status;

    /** The possible status values for a enumeration process */
    public enum Status {
        /** The process finished the enumeration of all valid molecules. */
        COMPLETE,
        /** Given a non null value for maxResultCount and
         * the resultCount has reached this count.
         */
        RESULT_LIMIT_REACHED,
        /** A timeout threshold has been reached in markush enumeration. */
        TIMEOUT
    }
}

package com.beldetia.noam.model.attacheddata;

/**
 * Notated comparison operation for storing query values.
 */
public enum DataQueryOperator {
    /** Equal to */
    EQUAL_TO,
    /** Less than */
    LESS_THAN,
    /** Greater than */
    GREATER_THAN,
    /** Less than or equal to */
    LESS_THAN_OR_EQUAL_TO,
    /** Greater than or equal to */
    GREATER_THAN_OR_EQUAL_TO,
    /** Not */
    NOT,
    /** Between */
    BETWEEN,
    /** Like */
    LIKE,
    /** Contains */
    CONTAINS
}

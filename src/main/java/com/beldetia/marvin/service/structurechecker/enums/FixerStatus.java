package com.beldetia.marvin.service.structurechecker.enums;

/**
 * Outcome of a single fixer run, with three distinct cases.
 */
public enum FixerStatus {

    /**
     * The fixer fixed the structure successfully
     */
    FIXED,
    /**
     * The fixer ran successfully but couldn't fix the structure
     */
    NOT_FIXED,
    /**
     * The fixer couldn't run successfully due to errors
     */
    SKIPPED

}

package com.beldetia.common.annotations;

/**
 * Dates at which APIs marked {@link SubjectToRemoval} are removed.
 */
public enum RemovalDate {
    JUL_01_2025,
    JAN_01_2026,
    JUL_01_2026
}

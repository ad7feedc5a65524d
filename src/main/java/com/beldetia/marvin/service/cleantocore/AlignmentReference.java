/*
 * Chooses which imported molecule all the others are aligned against.
 */
package com.beldetia.marvin.service.cleantocore;

public enum AlignmentReference {
    FIRST,
    LARGEST,
    SMALLEST
}

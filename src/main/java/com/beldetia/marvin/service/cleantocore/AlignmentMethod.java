/*
 * Lists the two aligners that the service can send each molecule to.
 */
package com.beldetia.marvin.service.cleantocore;

public enum AlignmentMethod {
    ROTATING_BONDS,
    PARTIAL_CLEAN

}

/*
 * Lists the repetition patterns; the trailing notes show each shape.
 */
package com.beldetia.noam.model;

public enum RepetitionPattern {
    HEAD_TO_TAIL, //[]n
    HEAD_TO_HEAD, //n[]n
    UNKNOWN,
}

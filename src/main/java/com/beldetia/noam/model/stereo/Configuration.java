/*
 * Lists the cis, trans and unknown settings of a double-bond configuration.
 */
package com.beldetia.noam.model.stereo;

public enum Configuration {
    CIS,
    TRANS,
    UNKNOWN;
}

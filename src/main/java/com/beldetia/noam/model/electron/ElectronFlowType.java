/*
 * Two kinds of electron flow: single and double.
 */
package com.beldetia.noam.model.electron;

public enum ElectronFlowType {
    SINGLE, DOUBLE
}
